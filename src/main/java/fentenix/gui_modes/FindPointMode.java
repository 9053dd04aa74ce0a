/*
 * Lets the user place a point on the emulator screen while editing a layout, in units scaled so
 * that the screen rectangle from EmuVideo.getScreenRect spans 1000 on each axis. start hides the
 * design mode's widget options and layers menu, remembers the selected widget and switches to
 * continuous rendering. Touches and arrow steps then move a red full-screen crosshair drawn over
 * the normal frame texture. close returns to design mode, restores the selection and menus, goes
 * back to render-when-dirty and hands the final point to the listener.
 */
package fentenix.gui_modes;

import android.graphics.Color;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import fentenix.core.Direction;
import fentenix.core.EmuManager;
import fentenix.core.Screen;
import fentenix.graphics.EmuVideo;
import fentenix.graphics.opengl.GLLines;
import fentenix.graphics.opengl.GLTexture;
import fentenix.layout.widgets.Widget;

public class FindPointMode extends BaseMode {
    /**
     * Widget selected in design mode at start, reselected in close.
     */
    private Widget selectedBackup;
    private GLLines lines;
    private float[] points;
    private short[] orders;

    private float displayX, displayY;
    /**
     * Point in screen units where 1000 equals the full rectangle width or height; touches and
     * arrow steps keep it within 0..1005.
     */
    private float textureX, textureY;

    private ModeManager.OnFindPointModeListener event;

    {
        selectedBackup = null;

        displayX = displayY = 0;
        textureX = textureY = 0;

        event = null;
    }

    @Override
    public void draw(GLTexture texture, boolean screenVisible) {

        // lines is built lazily on the first draw after start, since close drops it;
        // setDisplayPosition and movePoint call updateLines and so rely on this having run.
        if(lines == null){
            lines = new GLLines();

            points = new float[]{
                    0, 0, 0,
                    0, 0, 0,
                    0, 0, 0,
                    0, 0, 0};

            orders = new short[]{0, 1, 2, 3};
            updateLines();
        }
        // Draws the live emulator frame passed in, then the crosshair on top.
        texture.draw();
        lines.draw();
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        int action = (event.getAction() & MotionEvent.ACTION_MASK);

        switch (action) {
            // Only a finger lifting moves the point; no redraw is requested because rendering is
            // continuous during this mode.
            case MotionEvent.ACTION_UP:
                int ithPointerForOnTouchEvent = event.getActionIndex();
                float x = event.getX(ithPointerForOnTouchEvent);
                float y = event.getY(ithPointerForOnTouchEvent);
                setDisplayPosition( x, y);

                break;
        }
        return true;
    }

    @Override
    public void dispose() {

    }

    @Override
    public Mode code() {
        return Mode.findPoint;
    }

    public void start(float textureX, float textureY, ModeManager.OnFindPointModeListener event)  {
        ModeManager.getDesignMode().hide();

        // The display position is derived from the given units; with a screen rect left of 100 and
        // width of 500, textureX 500 maps to 350.
        this.displayX = textureXToDisplayX(textureX);
        this.displayY = textureYToDisplayY(textureY);
        this.textureX = textureX;
        this.textureY = textureY;
        this.event = event;

        DesignMode designMode = ModeManager.getDesignMode();
        designMode.hideWidgetOptions();
        designMode.hideLayersMenu();
        ModeToolbar.setFindPointLayout();

        selectedBackup = designMode.getSelected();
        // Continuous rendering makes crosshair moves appear without explicit redraw calls.
        EmuVideo.setVideoRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    @Override
    public void close() {
        // setMode returns the design mode, which is restored before its selection and menus are
        // shown again.
        DesignMode designMode = (DesignMode) ModeManager.setMode(Mode.design);
        ModeToolbar.rollbackFindPointLayout();
        designMode.select(selectedBackup);
        EmuVideo.setVideoRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        EmuVideo.redraw();

        designMode.buttonMenuDialog.show();
        designMode.showLayersMenu();
        // The listener is told once; clearing it keeps later closes from reporting again.
        if(event != null)
            event.onFinish(textureX, textureY);
        event = null;

        displayX = displayY = 0;
        // The lines are handed to EmuManager for disposal and cleared, so the next draw rebuilds
        // them.
        EmuManager.addGraphicTrash(lines);
        lines = null;
    }

    private void setDisplayPosition( float newDisplayX, float newDisplayY) {
        setDisplayX(newDisplayX);
        setDisplayY(newDisplayY);

        updateLines();
    }

    /**
     * Each axis is checked on its own, and a touch outside 0..1005 units leaves that axis
     * unchanged: with left 100 and width 500, x 350 gives 500 units and is taken, while x 50 gives
     * -100 and is ignored.
     */
    private void setDisplayX(float newDisplayX) {
        float i = displayXToTextureX(newDisplayX);

        if (i >= 0 && i <= 1005) {
            displayX = newDisplayX;
            textureX = i;
        }
    }

    private void setDisplayY(float newDisplayY) {
        float i = displayYToTextureY(newDisplayY);

        if (i >= 0 && i <= 1005) {
            displayY = newDisplayY;
            textureY = i;
        }
    }

    // texture coordinates are relative to a 1000-unit screen span
    private float textureXToDisplayX(float textureX) {
        Rect screenDstRect = EmuVideo.getScreenRect();

        return (textureX * screenDstRect.width() / 1000f) + screenDstRect.left;
    }

    private float textureYToDisplayY(float textureY) {
        Rect screenDstRect = EmuVideo.getScreenRect();

        return (textureY * screenDstRect.height() / 1000f) + screenDstRect.top;
    }

    /**
     * Inverse of textureXToDisplayX, without rounding.
     */
    private float displayXToTextureX(float displayX) {
        Rect screenDstRect = EmuVideo.getScreenRect();

        return ((displayX - screenDstRect.left) * 1000f) / screenDstRect.width();
    }

    private float displayYToTextureY(float displayY) {
        Rect screenDstRect = EmuVideo.getScreenRect();

        return ((displayY - screenDstRect.top) * 1000f) / screenDstRect.height();
    }

    /**
     * A horizontal segment at displayY across the emulator width and a vertical one at displayX
     * down its height.
     */
    private void updateLines() {
        points[0] = 0.0f;
        points[1] = displayY;
        points[3] = Screen.emuWidth;
        points[4] = displayY;

        points[6] = displayX;
        points[7] = 0.0f;
        points[9] = displayX;
        points[10] = Screen.emuHeight;

        lines.set(Color.RED, points, orders);
    }

    /**
     * Steps one unit, a thousandth of the screen span, clamps to 0..1005 and updates the crosshair
     * at once.
     */
    public void movePoint( Direction direction) {
        float fx = 0;
        float fy = 0;

        switch (direction) {
            case left:
                fx = textureX - 1;

                if (fx < 0)
                    fx = 0;

                if (fx != textureX) {
                    textureX = fx;
                    displayX = textureXToDisplayX(textureX);
                }
                break;

            case right:
                fx = textureX + 1;

                if (fx > 1005)
                    fx = 1005;

                if (fx != textureX) {
                    textureX = fx;
                    displayX = textureXToDisplayX(textureX);
                }
                break;

            case up:
                fy = textureY - 1;

                if (fy < 0)
                    fy = 0;

                if (fy != textureY) {
                    textureY = fy;
                    displayY = textureYToDisplayY(textureY);
                }
                break;

            case down:
                fy = textureY + 1;

                if (fy > 1005)
                    fy = 1005;

                if (fy != textureY) {
                    textureY = fy;
                    displayY = textureYToDisplayY(textureY);
                }
                break;
        }

        updateLines();
    }
}
