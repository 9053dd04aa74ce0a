/*
 * Screen orientation choices, each carrying a numeric value that getTitle maps to a localized
 * title.
 */
package fentenix.core;

import fentenix.locales.Localization;

public enum ScreenOrientation {
    landscape(0),
    portrait(1),
    rotate(2),
    reverse_lansdcape(3);

    private int value;

    ScreenOrientation(int value) {
        this.value = value;
    }

    public String getTitle() {
        // Switches on the stored value, so each value from 0 to 3 picks its localization key, and
        // any other value yields an empty string.
        switch (value) {
            case 0: return Localization.getString("common_landscape");
            case 1: return Localization.getString("common_portrait");
            case 2: return Localization.getString("common_rotate");
            case 3: return Localization.getString("common_landscape_reverse");
            default: return "";
        }
    }
}
