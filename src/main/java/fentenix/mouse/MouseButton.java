package fentenix.mouse;

/**
 * Mouse buttons; get() gives the engine's button index (left 0, right 1, middle 2, -1 for none).
 */
public enum MouseButton {
    none(-1),
    left(0),
    right(1),
    middle(2),
    left_plus_right(-1),
    disabled(-1);

    private final int index;

    MouseButton(int index) {
        this.index = index;
    }

    public int get() {
        return index;
    }
}
