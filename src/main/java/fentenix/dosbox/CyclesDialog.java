/*
 * Shows a 3-by-3 grid of tiles for adjusting the emulated CPU cycles and applies each change at
 * once through DosboxConfig.config. initialize loads the current value and adds the tiles in row
 * order, and show centres the dialog and lays the tiles out three per row. A tap reaches the
 * shared click listener, which reads the tile's tag, adjusts the working value and calls setCycles
 * to clamp it, apply it and refresh the label. The edit tile opens a CyclesInput window whose
 * confirmed values come back through a listener. show raises EmuManager.systemWidgetDialogsCount
 * when tiles exist, and hide lowers it and closes any open entry window.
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
import fentenix.locales.Localization;

public class CyclesDialog extends WidgetDialog{
    /**
     * Pixel gap between the dialog edge and the tile grid on every side, so it is added twice to
     * the width and height.
     */
    private int padding=10;
    /**
     * Working cycle value changed by the tiles; loaded from the config in initialize and clamped
     * before every apply.
     */
    private Integer cycles;
    /**
     * Text-entry window created the first time the edit tile is tapped; disposed and cleared in
     * hide.
     */
    private CyclesInput input;
    /**
     * Screen centre captured in show and reused to place the dialog after an orientation change.
     */
    private float middleLeft;
    private float middleTop;
    /**
     * Places the dialog on EmuManager's reserved layer before init() builds it.
     */
    public CyclesDialog()
    {
        super();
        parentLayer=EmuManager.getReservedLayer();
        init();
    }
    /**
     * Pairs with the counter increment in show, and closes the entry window so it does not outlive
     * the dialog.
     */
    @Override
    public void hide() {
        super.hide();
        EmuManager.systemWidgetDialogsCount--;
        if(input!=null)
        {
            input.dispose();
            input=null;
        }
    }

    /**
     * The order of the addControl calls decides each tile's grid cell, since show places children
     * three per row: the top row steps by 500, the middle row by 100 plus the edit tile, the
     * bottom row by 10. Tag 0 tiles are blank fillers that do nothing when tapped.
     */
    @Override
    public void initialize() {
        super.initialize();
        cycles = DosboxConfig.config.getCycles();
        BasicElement.OnClickListener onClick = onClick();
        addControl(1,"-500",Color.YELLOW,Color.BLACK,onClick);
        addControl(2,"+500",Color.GREEN,Color.BLACK,onClick);
        addControl(0,"",Color.GREEN,Color.BLACK,onClick);

        addControl(3,"-100",Color.YELLOW,Color.BLACK,onClick);
        addControl(4,"+100",Color.GREEN,Color.BLACK,onClick);
        addControl(7,Localization.getString("common_edit"),Color.GREEN,Color.BLACK,onClick);

        addControl(5,"-10",Color.YELLOW,Color.BLACK,onClick);
        addControl(6,"+10",Color.GREEN,Color.BLACK,onClick);
        addControl(0,"",Color.GREEN,Color.BLACK,onClick);

        setTransparency(50);

        // The label is created once and reused if initialize runs again.
        if(text==null)
        {
            text=new TextControl(null);
        }
        text.setAutosize(true);
        text.setPosition(Global.DensityToPixels(15),Global.DensityToPixels(15));
        text.setBold(true);
        text.setTextSize(Global.widgetTextSize+5);
        text.setTextColor(Color.YELLOW);
        text.setText(Localization.getString("cycles_current")+" : "+ DosboxConfig.config.getCyclesInfo());
        text.update();
    }
    /**
     * Builds one square tile tagged with its action code; the click listener switches on this tag,
     * so tags here must match the cases there.
     */
    private void addControl(int tag, String text, int textColor, int backColor, BasicElement.OnClickListener onClick)
    {
        Widget control= new Widget(0,0, Global.widgetSize, Global.widgetSize,text);
        control.setParent(this);
        control.getTextData().setTextColor(textColor);
        control.setBackgroundColor(backColor);
        control.setTag(tag);
        // Kept out of layout until show positions the tile and switches this off.
        control.setNonLayout(true);
        control.setOnlyTappable(true);
        control.setTransparency(50);
        control.setOnClickEvent(onClick());
        getChildren().add(control);
    }
    /**
     * Clamps to 0..150000 before handing the value to the config: 149800 + 500 = 150300 becomes
     * 150000, and 300 - 500 = -200 becomes 0. The label and the video are refreshed only when the
     * config reports that it accepted the value.
     */
    private void setCycles()
    {
        if(cycles > 150000 ) {
            cycles = 150000;
        }
        else if(cycles < 0) {
            cycles = 0;
        }

        if(DosboxConfig.config.setCycles(cycles,true))
        {
            text.setText(Localization.getString("cycles_current")+" : "+ DosboxConfig.config.getCyclesInfo());
            text.update();
            EmuVideo.redraw();
        }
    }
    private BasicElement.OnClickListener onClick()
    {
        return new BasicElement.OnClickListener() {
            @Override
            public void onClick(Object id) {
                synchronized (cycles) {
                    Widget br = (Widget)id;
                    int b = (Integer) br.getTag();

                    // Tags 1 to 6 step by -500, +500, -100, +100, -10 and +10; tag 0 returns
                    // before anything is applied.
                    switch (b) {
                        case 0: {
                            return;
                        }
                        case 1:
                            cycles -= 500;
                            break;
                        case 2:
                            cycles += 500;
                            break;
                        case 3: {
                            cycles -= 100;
                            break;
                        }
                        case 4:
                            cycles += 100;
                            break;
                        case 5:
                            cycles -= 10;
                            break;
                        case 6: {
                            cycles += 10;
                            break;
                        }
                        case 7:
                            // One entry window is kept per dialog session and seeded with the
                            // current value. Typed values of 100 or less are ignored by the
                            // listener; accepted ones replace cycles and are applied immediately.
                            if(input==null)
                            {
                                input=new CyclesInput();
                                input.setCycles(cycles);
                                input.setOnCyclesInputEventListener(new CyclesInput.CyclesInputEventListener() {
                                    @Override
                                    public void onSet(int cycles) {
                                        if(cycles>100)
                                        {
                                            CyclesDialog.this.cycles=cycles;
                                            setCycles();
                                        }
                                    }
                                });
                            }
                            input.show();
                            break;
                    }
                    // Runs for every tag except 0, including 7, so opening the entry window also
                    // re-applies the current value; the window is then synced to the clamped
                    // result.
                    setCycles();
                    if(input!=null)
                    {
                        input.setCycles(cycles);
                    }
                }
            }
        };
    }
    /**
     * Centres the grid on the emulator screen. With Global.widgetSize 80 and padding 10 the dialog
     * is 260 by 260, and the tile at column 1, row 2 sits at (90, 170). With no tiles a 100-pixel
     * placeholder is centred and the dialog counter is left unchanged.
     */
    @Override
    public void show() {
        middleLeft= Screen.emuWidth>>1;
        middleTop=Screen.emuHeight>>1;
        if(getChildren().size()>0) {
            EmuManager.systemWidgetDialogsCount++;

            int tileSize = Global.widgetSize;
            int width = tileSize * 3 + padding * 2;
            int height = tileSize * 3 + padding * 2;
            setPosition((middleLeft - width / 2), (middleTop - height / 2), width, height);

            int col = 0;
            int row = 0;
            // Walks tiles in insertion order and wraps after every third, so the ninth tile lands
            // at column 2, row 2.
            for (Widget b : getChildren()) {
                if (col == 3) {
                    col = 0;
                    row++;
                }
                b.setPosition(col * tileSize + padding, row * tileSize + padding, tileSize, tileSize);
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


    TextControl text;
    boolean invalidated=true;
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

    @Override
    public void update() {
        super.update();
        invalidated=true;
    }

    @Override
    public boolean draw() {
        super.draw();
        text.draw();
        return true;
    }
}
