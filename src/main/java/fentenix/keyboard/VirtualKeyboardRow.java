package fentenix.keyboard;

/**
 * One row of an on-screen keyboard: its keys, how many are used, and whether they share the width
 * evenly.
 */
public class VirtualKeyboardRow
{
    public VirtualKeyboardKey[] keys;
    public int keysCount;
    public boolean proportial; //true: the keys split the row evenly, false: each key takes its percentageWidth
}
