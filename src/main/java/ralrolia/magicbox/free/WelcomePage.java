/*
 * Names the seven welcome pages, from home through data directory, theme and console setup to
 * hints.
 */
package ralrolia.magicbox.free;

enum WelcomePage {
    home,
    data_dir_setup,
    data_dir_games,
    theme,
    console,
    console_detail,
    hints
}
