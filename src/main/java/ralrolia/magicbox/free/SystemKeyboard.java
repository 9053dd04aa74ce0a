/*
 * Switches between a main and a numpad virtual keyboard, one of which is current at a time. The
 * main keyboard is built as soon as the object is created, and the numpad only on the first switch
 * to it. Showing, hiding and visibility checks go to the current keyboard, while dispose and
 * invalidate reach both keyboards if they exist.
 */
package ralrolia.magicbox.free;

import fentenix.keyboard.VirtualKeyboard;

public class SystemKeyboard extends fentenix.keyboard.SystemKeyboard {
    /**
     * This initializer also assigns mainKeyboard. The field below has no initializer of its own,
     * so it keeps the same instance.
     */
    private VirtualKeyboard currentKeyboard = mainKeyboard = new MainKeyboard();
    private MainKeyboard mainKeyboard;
    private NumpadKeyboard numpadKeyboard;

    public void show() {
        if (currentKeyboard == null)
            return;
        currentKeyboard.show();
    }

    /**
     * Returns false when there is no current keyboard; otherwise it returns that keyboard's own
     * hide result.
     */
    public boolean hide() {
        if (currentKeyboard == null)
            return false;
        return currentKeyboard.hide();
    }

    /**
     * Disposes both keyboards, not just the current one, but leaves the fields set.
     */
    public void dispose() {
        if (mainKeyboard != null)
            mainKeyboard.dispose();
        if (numpadKeyboard != null)
            numpadKeyboard.dispose();
    }

    public boolean isVisible() {
        if (currentKeyboard == null)
            return false;
        else
            return currentKeyboard.isVisible();
    }

    public void invalidate() {
        if (mainKeyboard != null)
            mainKeyboard.invalidate();
        if (numpadKeyboard != null)
            numpadKeyboard.invalidate();
    }

    /**
     * Hides the old keyboard before switching, so only one is shown. true selects the main
     * keyboard and false the numpad, and each is created at most once and reused on later
     * switches.
     */
    public void setCurrentKeyboard(final boolean isDefault) {
        if (currentKeyboard != null)
            currentKeyboard.hide();
        if (isDefault) {
            if (mainKeyboard == null)
                mainKeyboard = new MainKeyboard();
            currentKeyboard = mainKeyboard;
        } else {
            if (numpadKeyboard == null)
                numpadKeyboard = new NumpadKeyboard();
            currentKeyboard = numpadKeyboard;
        }
        currentKeyboard.show();
    }
}
