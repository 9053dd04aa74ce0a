/*
 * Callback that receives three integers picked together in one step.
 */
package ralrolia.magicbox.free;

interface SoundSettingsEventListener {
    void onPick(final int first, final int second, final int third);
}
