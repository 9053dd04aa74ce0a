package fentenix.mapper;

/**
 * Saved profiles store these by constant name, so renaming one breaks existing files.
 */
public enum MapperControlType {
    none,//completely disabled
    keypad,
    mouse,
    twoAxis,
    keypadDiagonal,
    keypad8way,//keypad 8-way movement blocker fix
}
