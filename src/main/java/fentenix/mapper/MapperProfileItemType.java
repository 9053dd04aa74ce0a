/*
 * Actions an item can map to; none means unmapped, as isMapped checks.
 */
package fentenix.mapper;

public enum MapperProfileItemType {
    none,
    key,
    mouse,
    keyboard,
    gamepadButton,
    widget,
    keyLoop,
    keyLoopReset,
}
