/*
 * The two states a walkthrough dialog is tracked in.
 */
package fentenix.layout.widgets;

enum WalkthroughState {opened, closed}
