/*
 * Keyboard layout choices: full and simple, each with a Russian variant.
 */
package fentenix.keyboard;

public enum VirtualKeyboardType {
    full, simple,
    /**
     * 俄语的键盘。
     */
    full_ru, simple_ru
}
