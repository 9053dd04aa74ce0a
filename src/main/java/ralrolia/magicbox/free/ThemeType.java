/*
 * Lists the two theme choices, magic and conservative.
 */
package ralrolia.magicbox.free;

enum ThemeType {
    magic,
    conservative
}
