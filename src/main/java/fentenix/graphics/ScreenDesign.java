package fentenix.graphics;

import android.graphics.Color;
import android.graphics.Rect;

import fentenix.graphics.opengl.GLRectangle;

/**
 * The frame drawn around the emulated screen's area, over the layout (aspect and zoom modes).
 */
public class ScreenDesign {
    private static GLRectangle frame;

    public static void draw() {
        Rect r = EmuVideo.getScreenRect();
        if (r == null) return;
        if (frame == null) frame = new GLRectangle();
        frame.set(Color.WHITE, r.left, r.top, r.width(), r.height());
        frame.draw();
    }
}
