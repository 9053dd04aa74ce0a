/*
 * Declares a single callback, onPick, whose boolean flags a quick import.
 */
package ralrolia.magicbox.free;

interface ClipboardEventListener {
    void onPick(boolean isQuickImport);
}
