/*
 * Lists the layouts that Keyboard.setLayout picks from a language string.
 */
package fentenix.keyboard;

public enum KeyboardLayout
{
    standard,
    sk, //czech/slovak
    sp //spanish
}
