package fentenix.keyboard;

/**
 * Kind of key event to send; down_up sends press and release together.
 */
public enum KeyAction
{
    down,
    up,
    down_up; //key is pushed and released immediately
}
