/*
 * Shows a 3-by-3 grid of tiles labelled 0 to 8 for choosing the frameskip and highlights the tile
 * matching the configured value. Tapping another tile resets the old tile's text, writes the new
 * value to DosboxConfig and highlights the new tile. Each tile's index in the child list equals
 * its frameskip value, and the click handler relies on this to find the previously selected tile.
 * show centres the grid and raises EmuManager.systemWidgetDialogsCount when tiles exist, and hide
 * lowers it again.
 */
package fentenix.dosbox;

import android.content.res.Configuration;
import android.graphics.Color;
import android.view.MotionEvent;

import fentenix.Global;
import fentenix.core.EmuManager;
import fentenix.core.Screen;
import fentenix.graphics.EmuVideo;
import fentenix.graphics.controls.BasicElement;
import fentenix.graphics.controls.TextControl;
import fentenix.layout.widgets.Widget;
import fentenix.layout.widgets.WidgetDialog;

public class FrameSkipDialog extends WidgetDialog {
    public FrameSkipDialog() {
        super();
        parentLayer = EmuManager.getReservedLayer();
        init();
    }
    @Override
    public void hide() {
        super.hide();
        // Pairs with the counter increment made in show.
        EmuManager.systemWidgetDialogsCount--;
    }

    @Override
    public void initialize() {
        super.initialize();

        // Tiles are added in order 0 to 8, so child index i holds frameskip i.
        for(int i=0;i<9;i++)
        {
            Widget widget=addSkip(i);
            if(DosboxConfig.config.getFrameskip()==i)
            {
                higlight(widget);
            }
        }
        setTransparency(50);
    }

    /**
     * Enlarges, colours and bolds the label; resetToDefault in the click handler undoes this.
     */
    private void higlight(Widget widget) {
        TextControl txt=widget.getTextData();
        txt.setTextSize(Global.widgetTextSize+5);
        txt.setTextColor(Color.YELLOW);
        txt.setBold(true);
        widget.update();
    }

    private Widget addSkip(int frameskip)
    {
        Widget widget= new Widget(0,0, Global.widgetSize, Global.widgetSize,""+frameskip);
        widget.setTag(frameskip);
        widget.setParent(this);
        widget.setNonLayout(true);
        widget.setTransparency(50);
        widget.setOnlyTappable(true);
        widget.getTextData().setAutosize(true);
        widget.setOnClickEvent(new BasicElement.OnClickListener() {
            @Override
            public void onClick(Object id) {
                // Requires the configured frameskip to lie within 0..8, the indexes of the nine
                // tiles.
                Widget old=getChildren().get(DosboxConfig.config.getFrameskip());
                Widget widget=(Widget)id;
                // Tapping the already highlighted tile changes nothing.
                if(old.equals(widget))
                {
                    return;
                }

                old.getTextData().resetToDefault();
                old.update();
                int f_skip=(Integer)widget.getTag();
                DosboxConfig.config.setFrameskip(f_skip,true);
                higlight(widget);
                EmuVideo.redraw();
            }
        });
        getChildren().add(widget);
        return widget;
    }

    private float middleLeft;
    private float middleTop;
    @Override
    public void show() {
        // Returns without showing when the dialog's left and top equal the saved centre values and
        // it is not marked non-layout.
        if(middleLeft==getLeft()&&middleTop==getTop()&&!isNonLayout()) return;
        middleLeft= Screen.emuWidth>>1;
        middleTop=Screen.emuHeight>>1;
        if(getChildren().size()>0) {
            EmuManager.systemWidgetDialogsCount++;

            int tileSize = Global.widgetSize;
            // Padding is a fixed 10 pixels per side: with widgetSize 80 the dialog is 260 square,
            // and tile 5 (column 2, row 1) sits at (170, 90).
            int width = tileSize * 3 + 20;
            int height = tileSize * 3 + 20;
            setPosition((middleLeft - width / 2), (middleTop - height / 2), width, height);

            int col = 0;
            int row = 0;
            for (Widget b : getChildren()) {
                if (col == 3) {
                    col = 0;
                    row++;
                }
                b.setPosition(col * tileSize + 10, row * tileSize + 10, tileSize, tileSize);
                b.init(false);
                b.setNonLayout(false);
                col++;
            }
        }
        else
        {
            setPosition(middleLeft-50,middleTop-50,100,100);
        }
        super.show();
    }

    @Override
    public boolean onTouchDown(int pointerID, int historyIndex, MotionEvent evt) {
        super.onTouchDown(pointerID,historyIndex,evt);
        float x = evt.getX(historyIndex)-getRawLeft();
        float y = evt.getY(historyIndex)-getRawTop();
        for (Widget element : getChildren()) {
            if (element.containsPoint(x, y)) {
                element.onTouchDown(pointerID,historyIndex,evt);
                break;
            }
        }
        return true;
    }

    @Override
    public void onTouchUp(int lastPointerID,int historyIndex, MotionEvent evt) {
        super.onTouchUp(lastPointerID,historyIndex,evt);
        for (Widget element : getChildren()) {
            if (element.hasPointerID(lastPointerID)) {
                element.onTouchUp(lastPointerID, historyIndex, evt);
                break;
            }
        }
    }

    @Override
    public void onOrientationChange(int _newOrientation) {
        if(_newOrientation== Configuration.ORIENTATION_PORTRAIT)
        {
            showAtLocation((int)(Screen.emuWidth-middleTop),(int)(middleLeft));
        }
        else
        {
            showAtLocation((int)(middleTop),(int)(Screen.emuHeight-middleLeft));
        }
    }
}
