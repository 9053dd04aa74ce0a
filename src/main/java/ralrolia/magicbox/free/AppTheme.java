package ralrolia.magicbox.free;

/**
 * The app's theme choice; the magic theme unless set otherwise.
 */
class AppTheme {
    public static ThemeType type = ThemeType.magic;
}
