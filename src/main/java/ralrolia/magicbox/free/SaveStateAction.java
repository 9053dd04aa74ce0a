/*
 * Chooses between writing a save state and restoring one.
 */
package ralrolia.magicbox.free;

enum SaveStateAction {
    save, load
}
