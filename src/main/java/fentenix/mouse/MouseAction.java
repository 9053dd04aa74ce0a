package fentenix.mouse;

/**
 * Mouse actions; get() gives the engine's action code (down 0, up 1, move 2).
 */
public enum MouseAction {
    down(0),
    up(1),
    move(2);

    private final int code;

    MouseAction(int code) {
        this.code = code;
    }

    public int get() {
        return code;
    }
}
