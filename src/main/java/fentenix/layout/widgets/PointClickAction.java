package fentenix.layout.widgets;

/**
 * What a target step does with the mouse at its point.
 */
public enum PointClickAction {
    click,
    down,
    up,
    move
}
