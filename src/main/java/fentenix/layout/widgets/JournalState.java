/*
 * Tracks whether the journal dialog is open or closed.
 */
package fentenix.layout.widgets;

enum JournalState {opened, closed}
