package fentenix.core;

/**
 * The eight directions of a dpad or swipe, indexed clockwise from left_up (0) to left (7).
 */
public enum Direction {
    none(-1),
    left_up(0),
    up(1),
    right_up(2),
    right(3),
    right_down(4),
    down(5),
    left_down(6),
    left(7);

    private final int index;

    Direction(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public static Direction getDirectionByIndex(int index) {
        for (Direction d : values()) {
            if (d.index == index) return d;
        }
        return none;
    }
}
