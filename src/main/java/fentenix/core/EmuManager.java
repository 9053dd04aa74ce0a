package fentenix.core;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.List;

import fentenix.Global;
import fentenix.IO.AndroidFile;
import fentenix.collection.CollectionConfig;
import fentenix.collection.CollectionFolder;
import fentenix.collection.CollectionItem;
import fentenix.dosbox.Input;
import fentenix.graphics.EmuVideo;
import fentenix.graphics.opengl.GLLines;
import fentenix.graphics.opengl.GLRectangle;
import fentenix.gui_modes.Mode;
import fentenix.gui_modes.ModeManager;
import fentenix.keyboard.VirtualKeyboard;
import fentenix.layout.Layer;
import fentenix.layout.Layout;
import fentenix.layout.widgets.Combo;
import fentenix.layout.widgets.DungeonWidget;
import fentenix.layout.widgets.Folder;
import fentenix.layout.widgets.Journal;
import fentenix.layout.widgets.JoystickButton;
import fentenix.layout.widgets.KeyWidget;
import fentenix.layout.widgets.LooperWidget;
import fentenix.layout.widgets.TouchMouseAction;
import fentenix.layout.widgets.VirtualDpad;
import fentenix.layout.widgets.Walkthrough;
import fentenix.layout.widgets.Widget;
import fentenix.layout.widgets.WidgetSwitcher;
import fentenix.layout.widgets.WidgetDialog;
import fentenix.layout.widgets.WidgetType;
import fentenix.layout.widgets.ZoomWidget;
import fentenix.locales.Localization;
import fentenix.logging.Log;
import fentenix.logging.MessageInfo;
import fentenix.mouse.MouseButton;
import fentenix.mouse.MouseType;

/**
 * The running game's state: the engine's run state, the layouts, the mouse and the open dialogs.
 */
public class EmuManager {
    public static boolean isImmersiveMode = false;

    /** The engine was started and takes input. */
    public static boolean initialized = false;
    public static boolean isPaused = false;
    public static Mode mode;
    /** Open widget dialogs on the reserved layer (and the built-in keyboard); show ++, hide --. */
    public static int systemWidgetDialogsCount = 0;
    public static boolean double_click = false;
    public static boolean relMouseYLock = false;

    private static MouseType mouseType = MouseType.absolute;
    private static MouseType temporaryMouseType = MouseType.none; // none: not overridden
    private static MouseButton mouseButton = MouseButton.left;
    private static MouseButton temporaryMouseButton = MouseButton.disabled; // disabled: not overridden
    private static final List<Object> graphicTrash = new ArrayList<>();

    // The quick save/load of a combo uses slot 0, apart from the dialog's slots 1 to 6.
    private static final int QUICK_SLOT = 0;

    private static native void nativeStart(String gamePath);
    private static native void nativeStop();
    private static native void nativePause(boolean pause);
    private static native void nativeSetOption(int option, int value, String text);
    private static native int nativeGetPixel(int x, int y, int screen);

    /**
     * Starts the engine for the game in gamePath (its folder holds the save states).
     */
    public static void start(String gamePath) {
        isPaused = false;
        nativeStart(gamePath);
        initialized = true;
    }

    public static void stop() {
        if (!initialized)
            return;
        initialized = false;
        Input.stop();
        nativeStop();
    }

    public static void pause() {
        nativePause(true);
        isPaused = true;
    }

    public static void unPause() {
        nativePause(false);
        isPaused = false;
    }

    public static void quickSaveState(boolean save) {
        AndroidFile folder = new AndroidFile(Global.currentGameRootPath, "Save" + QUICK_SLOT);
        if (save) {
            if (!folder.exists())
                folder.mkdirs();
            Input.saveState(QUICK_SLOT);
        } else {
            AndroidFile file = new AndroidFile(folder, "save_v2.sav");
            if (!file.exists())
                return;
            try {
                Input.loadState(QUICK_SLOT, file.isSaf() ? file.getFD("r") : -1);
            } catch (Exception e) {
                Log.log("quickSaveState " + e.getMessage());
            }
        }
    }

    public static void setNativeOption(NativeOption option, int value, String text) {
        nativeSetOption(option.ordinal(), value, text);
    }

    /**
     * The RGB565 colour of pixel x,y of the emulated screen.
     */
    public static int getNativePixelRGB(int x, int y, int screen) {
        return nativeGetPixel(x, y, screen);
    }

    //region pixel triggers and widget options (design helper)
    /** Replaces the current layout's pixel triggers. */
    public static void setPixelTriggers(List<PixelTrigger> triggers) {
        current.triggers = triggers;
    }

    /** The current layout's trigger with this code (the ID its title dialog copies), or null. */
    public static PixelTrigger getPixelTrigger(String name) {
        if (current == null || name == null) return null;
        for (PixelTrigger t : current.triggers)
            if (name.equals(t.code)) return t;
        return null;
    }

    /**
     * Called for each frame: while the game runs with triggers enabled, a trigger whose pixels
     * appeared or disappeared since the last frame runs its action for that.
     */
    public static void checkPixelTriggers() {
        if (current == null || !current.triggersEnabled || isPaused) return;
        for (PixelTrigger t : current.triggers) {
            if (!t.enabled) continue;
            boolean wasOn = t.stateOn.get();
            if (t.check(0, 0) && t.stateOn.get() != wasOn) t.execute();
        }
    }

    /** The settings dialog of a widget: the base one, whatever the widget type. */
    public static fentenix.gui_modes.WidgetConfigurationDialog getWidgetConfigurationDialog(Widget widget) {
        fentenix.gui_modes.WidgetConfigurationDialog dialog = new fentenix.gui_modes.WidgetConfigurationDialog(Global.context, widget);
        dialog.setContentView(fentenix.R.layout.widget_options);
        dialog.setCaptionEx(widget.getName());
        return dialog;
    }
    //endregion

    /**
     * In immersive mode, hides the navigation bar again after delayMs.
     */
    public static void setNavigationbarVisibility(int delayMs) {
        if (!isImmersiveMode || !(Global.context instanceof Activity))
            return;
        final View decor = ((Activity) Global.context).getWindow().getDecorView();
        decor.postDelayed(new Runnable() {
            @Override
            public void run() {
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }, delayMs);
    }

    /**
     * Closes the top widget dialog (or built-in keyboard) of the reserved layer. Returns whether
     * one was closed.
     */
    public static boolean closeDialog() {
        if (systemWidgetDialogsCount <= 0)
            return false;
        Widget top = null;
        for (Widget w : getReservedLayer().widgets) {
            if (!w.isNonLayout() && (w instanceof WidgetDialog || w instanceof VirtualKeyboard)
                    && (top == null || w.getZIndex() > top.getZIndex()))
                top = w;
        }
        if (top instanceof WidgetDialog)
            ((WidgetDialog) top).hide();
        else if (top instanceof VirtualKeyboard)
            ((VirtualKeyboard) top).hide();
        return top != null;
    }

    /** Shows the Android soft keyboard over the emulator's view. */
    public static void showOsKeyboard() {
        InputMethodManager imm = (InputMethodManager) Global.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        EmuVideo.surface.requestFocus();
        imm.showSoftInput(EmuVideo.surface, InputMethodManager.SHOW_FORCED);
    }

    /** Opens the game's settings menu; the game screen sets it (the menu is the app's). */
    public static Runnable mainMenu;

    /** The game's settings menu. */
    public static void showMainMenu() {
        if (Log.DEBUG) Log.log("showMainMenu");
        if (mainMenu != null) mainMenu.run();
    }

    //region import widgets (menu helper)
    /**
     * Lets the user pick another item of the collection and copies the widgets of its layouts
     * into the current layout's first layer.
     */
    public static void importWidgets() {
        CollectionConfig config = null;
        try {
            config = Global.loadXml(CollectionConfig.class, new AndroidFile(Global.gamesRootPath, "collection.xml"));
        } catch (Exception e) {
            Log.log("importWidgets " + e.getMessage());
        }
        if (config == null || !hasOtherItem(config.items)) {
            MessageInfo.info("import_msg_no_items");
            return;
        }
        CollectionBrowser browser = new CollectionBrowser(Global.context, config);
        browser.setCaption("genset_menu_import_widgets");
        browser.setOnCollectionBrowserListener(new CollectionBrowserListener() {
            @Override
            public boolean onPick(CollectionItem item) {
                if (isCurrentGame(item)) {
                    MessageInfo.info("import_msg_same_item");
                    return false;
                }
                importWidgets(new AndroidFile(Global.gamesDataPath + "/" + item.getID(), LAYOUTS_FILE));
                return true;
            }
        });
        browser.show();
    }

    private static boolean isCurrentGame(CollectionItem item) {
        return (Global.gamesDataPath + "/" + item.getID() + "/").equals(Global.currentGameRootPath);
    }

    private static boolean hasOtherItem(List<CollectionItem> items) {
        for (CollectionItem item : items)
            if (item.isFolder() ? hasOtherItem(((CollectionFolder) item).items) : !isCurrentGame(item)) return true;
        return false;
    }

    private static void importWidgets(AndroidFile file) {
        if (!file.exists()) return;
        try {
            Layer target = current.layers.get(0);
            for (Layout l : Global.loadXml(CollectionItemLayouts.class, file).layouts) {
                l.init();
                for (Layer layer : l.getLayers())
                    for (Widget w : layer.widgets) addWidget(target, w);
            }
            saveLayouts();
        } catch (Exception e) {
            Log.logError("importWidgets : " + e.getMessage());
        }
    }
    //endregion

    /**
     * GL objects handed over here are disposed on the GL thread by disposeGraphicTrash.
     */
    public static void addGraphicTrash(GLLines lines) {
        synchronized (graphicTrash) {
            graphicTrash.add(lines);
        }
    }

    public static void addGraphicTrash(GLRectangle rectangle) {
        synchronized (graphicTrash) {
            graphicTrash.add(rectangle);
        }
    }

    /** Called by the renderer on the GL thread. */
    public static void disposeGraphicTrash() {
        synchronized (graphicTrash) {
            for (Object o : graphicTrash) {
                if (o instanceof GLLines) ((GLLines) o).dispose();
                else ((GLRectangle) o).dispose();
            }
            graphicTrash.clear();
        }
    }

    public static MouseType getMouseType() {
        return temporaryMouseType != MouseType.none ? temporaryMouseType : mouseType;
    }

    public static void setMouseType(MouseType type) {
        mouseType = type;
    }

    /** MouseType.none ends the temporary type. */
    public static void setTemporaryMouseType(MouseType type) {
        temporaryMouseType = type;
    }

    public static boolean isMouseDisabled() {
        return getMouseType() == MouseType.disabled;
    }

    public static MouseButton getMouseButton() {
        return temporaryMouseButton != MouseButton.disabled ? temporaryMouseButton : mouseButton;
    }

    public static void setMouseButton(MouseButton button) {
        mouseButton = button;
    }

    /** MouseButton.disabled ends the temporary button. */
    public static void setTemporaryMouseButton(MouseButton button) {
        temporaryMouseButton = button;
    }

    /**
     * The on-screen PC keyboard; the game screen sets it to the app's keyboard.
     */
    public static fentenix.keyboard.SystemKeyboard systemKeyboard;

    public static void showSystemKeyboard() {
        if (systemKeyboard != null)
            systemKeyboard.show();
    }

    public static void hideSystemKeyboard() {
        if (systemKeyboard != null)
            systemKeyboard.hide();
    }

    public static void toggleSystemKeyboard() {
        if (systemKeyboard == null)
            return;
        if (systemKeyboard.isVisible())
            systemKeyboard.hide();
        else
            systemKeyboard.show();
    }
    //region layouts, layers and widgets (the game's layouts, from its folder)
    private static final String LAYOUTS_FILE = "layouts.xml";
    private static List<Layout> layouts = new ArrayList<>();
    /** The layout in use; its layers are drawn over the emulator's screen. */
    public static Layout current;

    /**
     * Reads the game's layouts from its folder (none yet: one empty layout) and sets up the
     * first one.
     */
    public static void loadLayouts() {
        layouts = null;
        AndroidFile file = new AndroidFile(Global.currentGameRootPath, LAYOUTS_FILE);
        if (file.exists()) {
            try {
                layouts = Global.loadXml(CollectionItemLayouts.class, file).layouts;
            } catch (Exception e) {
                Log.logError("loadLayouts : " + e.getMessage());
            }
        }
        if (layouts == null) layouts = new ArrayList<>();
        if (layouts.size() == 0) layouts.add(new Layout());
        current = layouts.get(0);
        current.init();
        // the swipes find their widgets once the layout is loaded
        if (current.swipes != null) current.swipes.init();
        // and the pixel triggers their combos
        for (PixelTrigger t : current.triggers) t.bindWidgets();
    }

    /**
     * Writes the layouts to the game's folder. Widgets made since the last save get onFirstSave
     * first (a new journal's file takes its final name).
     */
    public static boolean saveLayouts() {
        for (Layout l : layouts)
            for (Layer layer : l.layers)
                for (Widget w : layer.widgets) {
                    if (w.isNew()) w.onFirstSave();
                    if (w instanceof Folder)
                        for (Widget c : ((Folder) w).getWidgets())
                            if (c.isNew()) c.onFirstSave();
                }
        CollectionItemLayouts data = new CollectionItemLayouts();
        data.layouts = layouts;
        try {
            Global.writeXml(data, new AndroidFile(Global.currentGameRootPath, LAYOUTS_FILE));
            return true;
        } catch (Exception e) {
            Log.logError("saveLayouts : " + e.getMessage());
            return false;
        }
    }

    public static List<Layout> getLayouts() {
        return layouts;
    }

    public static Layout getCurrentLayout() {
        return current;
    }

    /** The current layout's hidden layer for dialogs and keyboards (never saved). */
    public static Layer getReservedLayer() {
        return current == null ? null : current.reservedLayer;
    }

    public static Layer findLayerByName(String name) {
        if (current == null || name == null) return null;
        for (Layer l : current.layers)
            if (name.equals(l.name)) return l;
        return null;
    }

    /** Looks in every layer of the current layout, and in folders. */
    public static Widget findWidgetByName(String name) {
        if (current == null || name == null) return null;
        for (Layer l : current.layers)
            for (Widget w : l.widgets) {
                if (name.equals(w.getName())) return w;
                if (w instanceof Folder)
                    for (Widget c : ((Folder) w).getWidgets())
                        if (name.equals(c.getName())) return c;
            }
        return null;
    }

    public static Widget findWidgetByPointerID(int pointerID) {
        if (current == null) return null;
        for (Layer l : current.layers)
            for (Widget w : l.widgets)
                if (w.hasPointerID(pointerID)) return w;
        return null;
    }

    /**
     * The shown widget on top at the screen point, in play: visible layers from the top down, and
     * none below a visible modal layer.
     */
    public static Widget findWidget(float x, float y) {
        if (current == null) return null;
        int last = Math.max(0, current.currentModalLayerIndex);
        for (int i = current.layers.size() - 1; i >= last; i--) {
            Layer l = current.layers.get(i);
            if (!l.isVisible) continue;
            for (int j = l.widgets.size() - 1; j >= 0; j--) {
                Widget w = l.widgets.get(j);
                if (!w.isNonLayout() && l.isShown(w) && w.containsPoint(x, y)) return w;
            }
        }
        return null;
    }

    /**
     * The editable widget on top at the screen point in one layer (design mode).
     */
    public static Widget findWidget(float x, float y, Layer layer) {
        for (int j = layer.widgets.size() - 1; j >= 0; j--) {
            Widget w = layer.widgets.get(j);
            // widgets being dragged (unlocked) are skipped: a drop goes to the widget below
            if (w.isLocked() && !w.isNonLayout() && !w.isUndetectable() && !w.isOnlyTappable() && w.containsPoint(x, y)) return w;
        }
        return null;
    }

    /** A null layer means the reserved one. */
    public static void addWidget(Layer layer, Widget widget) {
        if (layer == null) layer = getReservedLayer();
        layer.addWidget(widget);
    }

    /** Returns whether the widget was in a layer of the current layout. */
    public static boolean removeWidget(Widget widget) {
        if (current == null) return false;
        for (Layer l : current.layers) {
            if (l.removeWidget(widget)) {
                current.setEdited();
                return true;
            }
        }
        return false;
    }

    /** Adds a widget made in design mode to its layer, keeping its place as percentages. */
    public static void addNewWidget(Widget widget) {
        widget.flushPercentage();
        addWidget(widget.parentLayer, widget);
    }

    /**
     * A long press on free space in design mode: a new key widget there, selected.
     */
    public static Widget createNewWidget(int x, int y) {
        Widget w = createWidgetByType(WidgetType.key, x, y);
        w.init(false);
        w.setParentLayer(ModeManager.getDesignMode().currentLayer);
        w.update();
        addNewWidget(w);
        ModeManager.getDesignMode().select(w);
        return w;
    }

    /**
     * A new widget of the type at x,y, or null for the types without a class (mouse_type,
     * point_click, special, speech_to_text).
     */
    public static Widget createWidgetByType(WidgetType type, float x, float y) {
        int s = Global.widgetSize;
        String text = Localization.getString("widget_type_" + type.name());
        switch (type) {
            case key: return new KeyWidget(x, y, s, s, "widget_type_key");
            case touch_action: return new TouchMouseAction(x, y, s, s, text);
            case dpad: return new VirtualDpad(x, y, text);
            case folder: return new Folder(x, y, s, s, text);
            case journal: return new Journal(x, y, s, s, text);
            case walkthrough: return new Walkthrough(x, y, s, s, text);
            case combo: return new Combo(x, y, s, s, text);
            case switcher: return new WidgetSwitcher(x, y, s, s, text);
            case joybutton: return new JoystickButton(x, y, s, s, text);
            case zoom: return new ZoomWidget(x, y, s, s, text);
            case looper: return new LooperWidget(x, y, s, s, text);
            case dungeon: return new DungeonWidget(x, y, s, s, text);
            default: return null;
        }
    }

    /** Numbers the widgets of every layer in their drawing order. */
    public static void resetZIndexes() {
        if (current == null) return;
        for (Layer l : current.layers) l.resetZIndexes();
    }

    public static void hideAllButtons(Widget caller) {
        if (current != null) current.hideAllButtons(caller);
    }

    /**
     * The emulator's view got its size, or turned (a Configuration.ORIENTATION_* value): every
     * widget of the current layout takes its place for it.
     */
    public static void onOrientationChange(int orientation) {
        if (current == null) return;
        for (Layer l : current.layers)
            for (Widget w : new ArrayList<>(l.widgets)) w.onOrientationChange(orientation);
    }
    //endregion
}
