/*
 * Runs an on-screen layout editor that pauses emulation and lets the user select, move, resize,
 * duplicate, drop and configure widgets on one layer. Touch events drive it. DOWN grabs the resize
 * slider, places a pending duplicate or picks a widget. A long press unlocks the selected widgets
 * so MOVE shifts them by pointer deltas, and UP drops and relocks them and detects double taps.
 * Selection lives in both `selected`, the value returned by the last Widget.select, and
 * `selectedList`, the widgets being edited, and the mode toolbar is refreshed after changes. start
 * must run before close, because close reads the layer menu that start builds.
 */
package fentenix.gui_modes;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.PopupWindow;

import java.util.LinkedList;
import java.util.List;

import fentenix.CrossSettings;
import fentenix.Global;
import fentenix.controls.HelpViewer;
import fentenix.core.Align;
import fentenix.core.EmuConfig;
import fentenix.core.EmuManager;
import fentenix.graphics.EmuVideo;
import fentenix.graphics.opengl.GLTexture;
import fentenix.layout.Layer;
import fentenix.layout.LayerMenu;
import fentenix.layout.widgets.Widget;
import fentenix.logging.Log;
import fentenix.logging.MessageInfo;

public class DesignMode extends BaseMode {

    public DesignMode() {}

    /**
     * When false, select drops the previous selection before adding the new widget; when true,
     * selections accumulate in selectedList.
     */
    public boolean multiSelect;
    /**
     * May be a child of an entry in selectedList; the resize slider is used only while this is set
     * and the list holds exactly one widget.
     */
    public Widget selected;

    /**
     * Target of the previous tap-up, compared with the next tap-up to detect a double tap.
     */
    public Widget doubleTapStartWidget;

    /**
     * Event time in milliseconds of that tap-up; 0 means no tap is pending.
     */
    private long doubleTapStartTime;

    /**
     * Longest gap in milliseconds between two tap-ups that still counts as a double tap.
     */
    private int DOUBLE_TAP_INTERVAL;

    public LayerMenu layersMenu;
    /**
     * Placement and minimized state of the layer menu are kept here across close and start,
     * because close disposes the menu and start builds a new one.
     */
    private Align layerMenuAlign = Align.right;
    private boolean isLayerMenuMinimized = false;
    public WidgetConfigurationDialog buttonMenuDialog;

    public Layer currentLayer;
    /**
     * listHelper holds a copy of selectedList so loops can change selectedList while they iterate.
     */
    private List<Widget> selectedList, listHelper;

    /**
     * When set, the next DOWN places a copy of this widget at the touch point instead of picking
     * an existing widget.
     */
    public Widget duplicatedWidget;

    /**
     * Point of the last long press; UP resets it to -1, and MOVE drags the selection only while
     * longPressX is above -1.
     */
    private int longPressX, longPressY;
    /**
     * Pointer position at the previous drag step, or -1 before the first step after a long press.
     */
    private float lastMoveX, lastMoveY;

    @Override
    public void init() {
        super.init();

        DOUBLE_TAP_INTERVAL = 500;
        doubleTapStartTime = 0;

        // selection state members
        selected = null;
        isSliderPressed = false;
        doubleTapStartWidget = null;
        buttonMenuDialog = null;
        duplicatedWidget = null;
        multiSelect = false;
        lastMoveX = -1;
        lastMoveY = -1;

        // selected button list
        selectedList = new LinkedList<>();
        listHelper = new LinkedList<>();
    }

    /**
     * Pauses the emulator and switches to continuous rendering so the slider and dragged widgets
     * redraw every frame.
     */
    public void start() {
        EmuManager.pause();
        EmuVideo.setVideoRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        getSliderSize();
        if (currentLayer == null) {
            // Only the first start falls back to the first layer; later starts keep the layer that
            // was current before.
            currentLayer = EmuManager.current.layers.get(0);
        }
        layersMenu = new LayerMenu(EmuVideo.surface, layerMenuAlign);
        if (isLayerMenuMinimized) {
            layersMenu.showMinimized();
        } else {
            layersMenu.show();
        }
        MessageInfo.info("editmode_msg_start", true);
        if (CrossSettings.showDesignHelp) {
            // The viewer's start checkbox writes back to the setting and saves it, so turning it
            // off stops the help appearing on later starts.
            HelpViewer viewer = new HelpViewer("common_help", "help/tips/design/index.html", null, CrossSettings.showDesignHelp, false, true);
            viewer.setOnHelpEventListener(new HelpViewer.HelpEventListener() {
                @Override
                public void onStartEnable(boolean enable) {
                    CrossSettings.showDesignHelp = enable;
                    CrossSettings.save();
                }
            });
            viewer.show();
        }
    }

    @Override
    public void close() {
        // Menu state is saved before dispose so the next start can rebuild the menu the same way.
        isLayerMenuMinimized = layersMenu.isMinimized();
        layerMenuAlign = layersMenu.getAlign();
        layersMenu.dispose();
        ModeToolbar.dispose();
        unselectAll();
        EmuManager.resetZIndexes();
    }

    @Override
    public void dispose() {
        if (selectedList != null) {
            selectedList.clear();
            selectedList = null;
        }
        if (listHelper != null) {
            listHelper.clear();
            listHelper = null;
        }
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        // Touches on a hidden layer are consumed without any effect.
        if (!currentLayer.isVisible) return true;

        // Masked actions of extra fingers (pointer down/up) match no case and are ignored.
        int action = (event.getAction() & MotionEvent.ACTION_MASK);
        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                try {
                    if (isSliderPressed) {
                        int index = getIndex(event);
                        float x = event.getX(index);
                        float y = event.getY(index);
                        // The slider is drawn centred on the bottom-right corner, so pointer minus
                        // grab offset plus sliderHalf gives the new corner; e.g. rawLeft 100, grab
                        // offset 10, sliderHalf 20, pointer x 300 gives corner 310 and width 210.
                        if (x > selected.getRawLeft() && y > selected.getRawTop()) {
                            x = x - sliderPressShiftX;
                            y = y - sliderPressShiftY;
                            x = x + sliderHalf;
                            y = y + sliderHalf;
                            selected.setSize(Math.abs(x - selected.getRawLeft()), Math.abs(y - selected.getRawTop()));
                            selected.flushPercentage();
                            selected.update();
                        }

                    } else {
                        // Moving only drags after a long press has unlocked the selection.
                        if (longPressX > -1) {
                            int selectedListSize = selectedList.size();
                            if (selectedListSize > 0) {
                                // The first step after a long press measures its delta from the
                                // long-press point.
                                if (lastMoveX == -1) {
                                    lastMoveX = longPressX;
                                    lastMoveY = longPressY;
                                }
                                int index = getIndex(event);
                                float x = event.getX(index);
                                float y = event.getY(index);
                                // Every selected widget gets the same delta, keeping their
                                // relative positions; e.g. last point (100,100) and pointer
                                // (110,95) move each widget by +10 and -5.
                                for (int k = 0; k < selectedListSize; k++) {
                                    Widget selected = selectedList.get(k);
                                    selected.onMove(selected.getLeft() + (x - lastMoveX), selected.getTop() + (y - lastMoveY), event);
                                }
                                lastMoveX = x;
                                lastMoveY = y;
                            }
                        }
                    }
                    ModeToolbar.setSelectedInfo();
                } catch (Exception ex) {
                    Log.logError("onDesign MOVE event : " + ex.getMessage());
                }
            }
            break;

            case MotionEvent.ACTION_UP: {
                try {
                    // Ending a resize skips drop and double-tap handling.
                    if (isSliderPressed) {
                        isSliderPressed = false;
                    } else {
                        cancelLongPress();
                        int index = getIndex(event);
                        int pointerId = event.getPointerId(index);
                        // Widget that took this pointer on DOWN; it is null when DOWN hit empty
                        // space, and then drop and double-tap handling are skipped.
                        Widget startWidget = EmuManager.findWidgetByPointerID(pointerId);
                        if (startWidget != null) {
                            startWidget.removePointerID(pointerId);
                            // The drop target is found with raw screen coordinates, whereas DOWN
                            // and MOVE use view coordinates.
                            float x = event.getRawX();
                            float y = event.getRawY();
                            Widget endWidget = EmuManager.findWidget(x, y, currentLayer);
                            // A copy is iterated because the loop swaps entries of selectedList
                            // for their parents.
                            Global.copyList(selectedList, listHelper);
                            for (Widget selected : listHelper) {
                                // Locked widgets were not unlocked by the long press, so they were
                                // not dragged and are not dropped.
                                if (selected.isLocked()) continue;
                                onDrop(selected, endWidget, x, y);
                                selected.lock();
                                // If the drop gave the widget a parent, that parent takes its
                                // place in the list, and it is added only once.
                                Widget parent = selected.getParent();
                                if (parent != null) {
                                    selectedList.remove(selected);
                                    if (!selectedList.contains(parent)) {
                                        selectedList.add(parent);
                                    }
                                }
                            }
                            // The double-tap target is the child under the finger when there is
                            // one, so taps on two different children of one widget do not pair.
                            Widget child = startWidget.getChildAtCoordinate(x, y);
                            Widget target = child != null ? child : startWidget;
                            long time = event.getEventTime();
                            // E.g. a tap-up at 1000 ms and another on the same target at 1300 ms
                            // are 300 apart, under 500, so a double tap fires and the time resets
                            // to 0, and a third tap starts a new pair.
                            if (time - doubleTapStartTime < DOUBLE_TAP_INTERVAL && target.equals(doubleTapStartWidget)) {
                                doubleTapStartTime = 0;
                                onDoubleTap(event);
                            } else {
                                doubleTapStartTime = event.getEventTime();
                                doubleTapStartWidget = target;
                            }
                        }
                        // Clears drag state so later MOVE events do nothing until the next long
                        // press.
                        longPressX = -1;
                        longPressY = -1;
                        lastMoveX = -1;
                        lastMoveY = -1;
                    }
                } catch (Exception ex) {
                    Log.logError("onDesign UP event : " + ex.getMessage());
                }
            }
            break;

            case MotionEvent.ACTION_DOWN: {
                try {
                    int index = getIndex(event);
                    float x = event.getX(index);
                    float y = event.getY(index);
                    // The slider is tested first so grabbing it wins over any widget underneath
                    // it.
                    isSliderPressed = isPressedSlider(x, y);
                    if (isSliderPressed) {
                        // Offset of the finger inside the slider, used by MOVE to find the corner.
                        sliderPressShiftX = x - slider.position[0];
                        sliderPressShiftY = y - slider.position[1];
                    } else {
                        Widget startWidget = null;
                        // A pending duplicate is created centred under the finger and becomes the
                        // touched widget.
                        if (duplicatedWidget != null) {
                            startWidget = duplicateWidget(x, y);
                        }
                        if (startWidget == null) {
                            startWidget = EmuManager.findWidget(x, y, currentLayer);
                        }
                        if (startWidget != null) {
                            // The pointer id is recorded on the widget so UP can find it again by
                            // EmuManager.findWidgetByPointerID.
                            currentLayer.bringToFront(startWidget);
                            int pointerId = event.getPointerId(index);
                            startWidget.addPointerID(pointerId);
                            select(startWidget, x, y);
                            if (selected != null) {
                                ModeToolbar.resetByWidget();
                            }
                        } else {
                            // A touch on empty space clears the selection and any pending double
                            // tap and hides the toolbar.
                            unselectAll();
                            clearDoubleTap();
                            ModeToolbar.hide();
                        }
                        // The long-press timer starts for hits and for empty space; a long press
                        // on empty space creates a new widget.
                        onLongPressStart(event);
                    }
                } catch (Exception ex) {
                    Log.logError("onDesign DOWN event : " + ex.getMessage());
                }
            }
            break;
        }
        return true;
    }

    @Override
    public boolean isPressedSlider(float x, float y) {
        // The hit test treats the slider as square, using size[0] for both width and height.
        return selected != null && selectedList.size() == 1 && selected.isResizableByUser() && slider != null &&
                x >= slider.position[0] && x <= slider.position[0] + slider.size[0] &&
                y >= slider.position[1] && y <= slider.position[1] + slider.size[0];
    }

    @Override
    public void draw(GLTexture currentFrame, boolean screenVisible) {
        currentFrame.draw();
        EmuManager.current.draw();
        if (selected != null && selectedList.size() == 1 && selected.isResizableByUser()) {
            // E.g. rawLeft 100, width 200 and sliderHalf 20 put the slider's left edge at 280,
            // centred on the right edge.
            sliderLeft = (selected.getRawLeft() + selected.getWidth()) - sliderHalf;
            sliderTop = (selected.getRawTop() + selected.getHeight()) - sliderHalf;
            if (slider != null) {
                slider.set(sliderLeft, sliderTop);
            }
            drawSlider();
        }
    }

    @Override
    public Mode code() {
        return Mode.design;
    }

    @Override
    public boolean onKey(int keyCode, boolean pressed, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // Releasing back closes an open dialog first and opens the main menu only when
                // none was open. The press is consumed as well.
                if (!pressed) {
                    if (!EmuManager.closeDialog()) {
                        EmuManager.showMainMenu();
                    }
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean equals(Mode mode) {
        return false;
    }

    /**
     * Creates a widget of the same type, copies the source's settings into it and centres it on
     * the touch; e.g. width 80 at x 300 gives left 260. It is unlocked so it can be dragged at
     * once, and it is added to the current layer.
     */
    private Widget duplicateWidget(float x, float y) {
        Widget newWidget = EmuManager.createWidgetByType(duplicatedWidget.getType(), 0, 0);
        duplicatedWidget.copyTo(newWidget, true);
        newWidget.init();
        newWidget.setPosition(x - newWidget.getWidth() / 2f, y - newWidget.getHeight() / 2f, newWidget.getWidth(), newWidget.getHeight());
        newWidget.unLock();
        newWidget.bringToFront();
        newWidget.setParentLayer(currentLayer);
        newWidget.update();
        EmuManager.addNewWidget(newWidget);
        return newWidget;
    }

    /**
     * Toggles multiSelect. Leaving multi-select keeps only the top-most parent of `selected` and,
     * inside it, only `selected` among its selected children.
     */
    public void switchSelectionMode() {
        multiSelect = !multiSelect;
        if (!multiSelect) {
            // return to single selection mode
            // keep only the top-most parent of the selected widget selected
            // unselect other

            if (selected != null) {
                Widget mostTopParent = selected.getTopMostParent();

                for (Widget w : currentLayer.widgets) {
                    if (!mostTopParent.equals(w)) {
                        w.unselect();
                    } else {
                        if (w.hasSelectedChildren()) {
                            List<Widget> selectedChildren = w.getSelectedChildren();

                            // i advances only when a child is kept; after a removal the same index
                            // is read again.
                            int i = 0;
                            while (i < selectedChildren.size()) {
                                Widget selectedChild = selectedChildren.get(i);
                                if (!selectedChild.equals(selected)) {
                                    selectedChild.unselect();
                                    w.removeSelectedChild(selectedChild);
                                } else {
                                    i++;
                                }
                            }
                        }
                    }
                }
                selectedList.clear();
                selectedList.add(mostTopParent);
            }
        }
    }

    /**
     * With a selection, unlocks each selected widget at the press point so MOVE can drag it.
     * Without one, creates a new widget 50 units up and left of the press. Either case vibrates
     * for 150 ms when enabled in the config.
     */
    @Override
    public void onLongPress(int x, int y) {
        super.onLongPress(x, y);

        longPressX = x;
        longPressY = y;
        if (selected != null) {
            Global.copyList(selectedList, listHelper);
            for (Widget widget : listHelper) {
                widget.unLock(longPressX, longPressY);
            }
            if (EmuConfig.vibrateInDesignMode) {
                Global.vibrate(150);
            }
        } else {
            if (EmuConfig.vibrateInDesignMode) {
                Global.vibrate(150);
            }
            EmuManager.createNewWidget(longPressX - 50, longPressY - 50);
        }
    }

    public void select(Widget top) {
        select(top, -1, -1);
    }

    /**
     * In single-select mode, picking a different widget first unselects the previous one's parent,
     * or the widget itself when it has no parent. `selected` then takes the value that
     * Widget.select returns.
     */
    public void select(Widget top, float x, float y) {
        if (!multiSelect) {
            if (selected != null) {
                if (!selected.equals(top)) {
                    unselect(selected.getParent() == null ? selected : selected.getParent());
                }
            }
        }
        if (!selectedList.contains(top)) {
            selectedList.add(top);
        }
        selected = top.select(x, y);
        ModeToolbar.setSelectedInfo();
    }

    public void unselect(Widget top) {
        // Only acts when the widget was in the list, but the toolbar is refreshed either way.
        if (selectedList.remove(top)) {
            top.unselect();
            if (selected.equals(top)) {
                selected = null;
            }
        }
        ModeToolbar.setSelectedInfo();
    }

    /**
     * Disposes every selected widget, then clears the whole selection.
     */
    public void deleteSelected() {
        if (selectedList == null) return;
        if (selectedList.size() == 0) return;
        for (Widget widget : selectedList) {
            widget.dispose();
        }
        unselectAll();
    }

    public Widget getSelected() {
        return selected;
    }

    public List<Widget> getSelectedList() {
        return selectedList;
    }

    public void unselectAll() {
        unselectAll(true);
    }

    /**
     * Passing false keeps the toolbar visible after the selection is cleared.
     */
    public void unselectAll(boolean hideTb) {
        for (Widget widget : currentLayer.widgets) {
            widget.unselect();
        }
        selectedList.clear();
        selected = null;
        if (hideTb) {
            ModeToolbar.hide();
        }
    }

    private void clearDoubleTap() {
        doubleTapStartWidget = null;
        doubleTapStartTime = 0;
    }

    /**
     * Forwards the event once to the stored widget and clears it so a following tap does not
     * repeat it.
     */
    public void onDoubleTap(MotionEvent event) {
        if (doubleTapStartWidget == null) return;
        try {
            doubleTapStartWidget.onDoubleTap(event);
            doubleTapStartWidget = null;
        } catch (Exception e) {
            Log.logError("onDoubleTap : " + e.getMessage());
        }
    }

    /**
     * Converts the drop point into the end widget's local coordinates, or -1 when there is no end
     * widget. Then every widget on the layer is told the drag has stopped.
     */
    public void onDrop(Widget startWidget, Widget endWidget, float x, float y) {
        float xPercentage = endWidget != null ? endWidget.rawToLocalLeft(x) : -1;
        float yPercentage = endWidget != null ? endWidget.rawToLocalTop(y) : -1;
        startWidget.flushPercentage();
        startWidget.onDrop(endWidget, x, y, xPercentage, yPercentage);
        onStopWidgetDrag(startWidget);
        ModeToolbar.setSelectedInfo();
    }

    /**
     * Tells every widget on the layer except the dragged one that a drag has begun.
     */
    public void onStartWidgetDrag(Widget fromWidget) {
        for (Widget widget : currentLayer.widgets) {
            if (widget != fromWidget) {
                widget.onDragAnotherWidget(fromWidget);
            }
        }
    }

    public void onStopWidgetDrag(Widget fromWidget) {
        for (Widget widget : currentLayer.widgets) {
            widget.onDropAnotherWidget(fromWidget);
        }
    }

    public void showWidgetOptions() {
        showWidgetOptions(selected);
    }

    /**
     * Widget types flagged by Global.isDonatedWidget open no dialog unless Global.isDonated is
     * set. Rendering switches to when-dirty while the dialog is open and back to continuous when
     * it is dismissed, and errors are only printed.
     */
    public void showWidgetOptions(Widget widget) {
        if (widget == null) return;
        // for Demo or Donated functionality
        if (!Global.isDonated && Global.isDonatedWidget(widget.getType())) {
            return;
        }
        try {
            buttonMenuDialog = EmuManager.getWidgetConfigurationDialog(widget);
            EmuVideo.setVideoRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            buttonMenuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    EmuVideo.setVideoRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
                }
            });
            buttonMenuDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideWidgetOptions() {
        if (buttonMenuDialog != null) {
            buttonMenuDialog.hide();
        }
    }

    public void hideLayersMenu() {
        if (layersMenu != null) {
            layersMenu.hide();
        }
    }

    public void showLayersMenu() {
        if (layersMenu == null) return;
        if (layersMenu.isMinimized()) {
            layersMenu.showMinimized();
        } else {
            layersMenu.show();
        }
    }

    public void enableMultiselect() {
        multiSelect = true;
    }

    public void disableMultiselect() {
        multiSelect = false;
    }

    public void removeSelected(Widget widget) {
        removeSelected(widget, true);
    }

    /**
     * With removeChildren false the widget only leaves the list, and its own selected state and
     * `selected` stay untouched.
     */
    public void removeSelected(Widget widget, boolean removeChildren) {
        if (widget == null) return;
        selectedList.remove(widget);
        if (removeChildren) {
            if (selected != null && selected.equals(widget)) {
                selected = null;
            }
            widget.unselect();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        PopupWindow mtWindow = ModeToolbar.getWindow();
        if (mtWindow == null) return;
        // Re-lays out the toolbar popup after a configuration change; -1 keeps its current width
        // and height, and true forces the update.
        mtWindow.update(0, 0, -1, -1, true);
    }

    /**
     * Hides the dialog and the layer menu without disposing them.
     */
    public void hide() {
        hideWidgetOptions();
        hideLayersMenu();
    }
}
