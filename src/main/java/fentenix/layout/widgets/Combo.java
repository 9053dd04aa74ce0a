/*
 * Runs a widget's list of combo actions in order, one per step, when the widget is released or
 * started. start marks the combo executing and calls executeNextAction. That method dispatches on
 * the action's type tag, performs the action and normally calls finish, which advances
 * currentIndex and either runs the next action or closes. Delay and execute_widget actions pause
 * the chain: a delay hands the combo to EmuSignal, and execute_widget starts child combos that
 * resume this one through a shared finish listener. close either requests its own render or passes
 * the accumulated refresh flag to the listener. init resolves the stored widget, layer and script
 * names into live references after loading.
 */
package fentenix.layout.widgets;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import fentenix.core.EmuManager;
import fentenix.core.EmuSignal;
import fentenix.core.LayoutScript;
import fentenix.core.LayoutScripts;
import fentenix.core.NativeOption;
import fentenix.dosbox.Input;
import fentenix.graphics.EmuVideo;
import fentenix.graphics.controls.BasicElement;
import fentenix.keyboard.Key;
import fentenix.keyboard.Keyboard;
import fentenix.layout.Layer;
import fentenix.logging.Log;
import fentenix.mouse.MouseAction;
import fentenix.mouse.MouseButton;
import fentenix.mouse.MouseType;
import fentenix.mouse.PhysicalMouse;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Combo button type widget. Executes its actions one by one.
 */
@Root(name = "combo", strict = false)
public class Combo extends Widget {

    /**
     * Triggered when all widget actions are finished
     */
    public interface onFinishEventListener {
        /**
         * needScreenRefresh tells the caller whether any action in the finished run changed
         * something visible.
         */
        void onFinish(Widget caller, boolean needScreenRefresh);
    }

    /**
     * Run in list order; each action's type tag picks its branch in executeNextAction and its
     * concrete class in copyTo.
     */
    @ElementList(name = "actions")
    public List<ComboAction> actions = new ArrayList<ComboAction>();
    /**
     * closed until start and executing until close; start ignores calls while executing, so a
     * running combo is never restarted.
     */
    private ComboState state = ComboState.closed;
    /**
     * Accumulates over all actions of a run; only updateScreen clears it.
     */
    private boolean needScreenRefresh = false;
    private ComboAction currentAction;
    /**
     * Index in actions of the action being run; finish advances it.
     */
    private int currentIndex;
    /**
     * Position inside the current execute_widget action's widget list; -1 until its first widget
     * is picked.
     */
    private int currentExecWidgetIndex;
    /**
     * Pointer ID from the last touch up, handed to Input by target actions.
     */
    private int pointerID;
    private onFinishEventListener onFinishEvent;
    /**
     * When false, updateScreen drops the refresh flag without requesting a render.
     */
    private boolean canRedraw;

    /**
     * Created lazily and shared by every child combo this one starts.
     */
    private onFinishEventListener widgetExecuteFinishEvent = null;

    public Combo() {
        super();
    }

    public Combo(float x, float y, int width, int height, String name) {
        super(x, y, width, height, name);
        setType(WidgetType.combo);
    }

    /**
     * Copy constructor
     *
     * @param fromWidget source widget to be copied
     */
    public Combo(Widget fromWidget) {
        super(fromWidget);
    }

    /**
     * Sets the listener called when the combo finishes its actions
     *
     * @param evt listener to be set
     */
    public void setOnFinishEventListener(onFinishEventListener evt) {
        this.onFinishEvent = evt;
    }

    public void clearOnFinishEventListener() {
        this.onFinishEvent = null;
    }

    @Override
    public void onTouchUp(final int pointerID, final int pointerIndex, final MotionEvent event) {
        super.onTouchUp(pointerID, pointerIndex, event);
        // Stored before start so target actions send mouse events under the pointer that released
        // the widget.
        this.pointerID = pointerID;
        start();
    }

    /**
     * Start combo action - execute all actions one by one.
     */
    public void start() {
        start(true);
    }

    /**
     * Begins the execution of this combo widget.
     *
     * @param canRedraw defines whether the UI screen is allowed to refresh while the actions are executed
     */
    public void start(boolean canRedraw) {
        // Set before the guard, so a call made while a run is going on still changes whether that
        // run may render.
        this.canRedraw = canRedraw;
        if (state == ComboState.executing) return; // important!
        // An empty combo never enters executing and never notifies its listener, which is why
        // execute_widget starts only child combos that have actions.
        if (actions.size() == 0) return;

        state = ComboState.executing;
        currentIndex = 0;
        currentExecWidgetIndex = -1; // with value -1 it means that widget index order is not set yet, so when executing a next action, it will set the first one as running. This value is used only when executing the "execute widget" action.
        executeNextAction();
    }

    public void finish() {
        // finish runs for an execute_widget action only after all its widgets are handled, so
        // resetting here lets the next such action start at its first widget.
        if (currentAction.getType() == ComboActionType.execute_widget) currentExecWidgetIndex = -1; // set only when finished
        currentIndex++;
        // For three actions, finish runs after indexes 0, 1 and 2, and the third call closes.
        if (currentIndex < actions.size()) executeNextAction();
        else close();
    }

    public void close() {
        // Without this guard a second close would notify the listener twice.
        if (state == ComboState.closed) return; // do not finish a finished widget!
        state = ComboState.closed;
        // With a listener, the flag is passed on uncleared and the parent merges it; without one,
        // the combo renders itself.
        if (onFinishEvent == null) updateScreen();
            // single "execute widget" event defined
        else onFinishEvent.onFinish(this, needScreenRefresh);
    }

    /**
     * Defines whether the screen is allowed to refresh while the actions are executed.
     */
    public void setCanRedraw(boolean b) {
        this.canRedraw = b;
    }

    private void updateScreen() {
        // Renders only when an action asked for it, and clears the flag even when canRedraw blocks
        // the render.
        if (needScreenRefresh) {
            needScreenRefresh = false;
            if (canRedraw) EmuVideo.surface.requestRender();
        }
    }

    /**
     * Executes a next action in the list of actions
     */
    private void executeNextAction() {
        // finish reads currentAction later to decide whether to reset the widget index.
        currentAction = actions.get(currentIndex);
        boolean executed = true; // a flag whether the current action has been executed, so the "next action" method can be called

        if (currentAction.getType() == ComboActionType.send_key) {
            KeyComboAction action = (KeyComboAction) currentAction;
            if (Log.DEBUG)
                Log.log("combo key down :" + ((KeyComboAction) currentAction).getKey().getKeyCode());
            Key key = action.getKey();
            switch (action.action) {
                case down_up:
                    // emulate a fast key stroke
                    Keyboard.sendEvent(key.getKeyCode(), true, key.ctrl, key.alt, key.shift);
                    Keyboard.sendEvent(key.getKeyCode(), false, key.ctrl, key.alt, key.shift);
                    break;
                // A lone down leaves the key held across later actions, such as a delay, until an
                // up action releases it.
                case down:
                    Keyboard.sendEvent(key.getKeyCode(), true, key.ctrl, key.alt, key.shift);
                    break;
                case up:
                    Keyboard.sendEvent(key.getKeyCode(), false, key.ctrl, key.alt, key.shift);
                    break;
            }
        } else if (currentAction.getType() == ComboActionType.special) {
            SpecialComboAction scAction = (SpecialComboAction) currentAction;
            switch (scAction.getAction()) {
                // The variants ending in _enabled or _disabled set a fixed state, while the plain
                // capture_pointer and disable_mouse toggle it.
                case capture_pointer_enabled:
                    PhysicalMouse.capture();
                    break;
                case capture_pointer_disabled:
                    PhysicalMouse.release();
                    break;
                case capture_pointer:
                    PhysicalMouse.toggleCapturePointer();
                    break;
                case disable_mouse_disabled:
                    EmuManager.setTemporaryMouseType(MouseType.disabled);
                    break;
                case disable_mouse_enabled:
                    EmuManager.setTemporaryMouseType(MouseType.none);
                    break;
                case disable_mouse:
                    if (EmuManager.isMouseDisabled()) EmuManager.setTemporaryMouseType(MouseType.none);
                    else EmuManager.setTemporaryMouseType(MouseType.disabled);
                    break;
                // Both share one call; true saves the state and false loads it.
                case load_state:
                    EmuManager.quickSaveState(false);
                    break;
                case save_state:
                    EmuManager.quickSaveState(true);
                    break;
                case pause:
                    if (EmuManager.isPaused) EmuManager.unPause();
                    else EmuManager.pause();
                    needScreenRefresh = true;
                    break;
                case hide_screen:
                    EmuVideo.setScreenVisibility(!EmuVideo.isScreenVisible());
                    needScreenRefresh = true;
                    break;
                case turboMode:
                    EmuManager.setNativeOption(NativeOption.unlockSpeed, 0, null);
                    break;
                case hide_buttons:
                    EmuManager.hideAllButtons(this);
                    needScreenRefresh = true;
                    break;
                case reset_mouse_position:
                    Input.mouseCalibration();
                    break;
                case show_keyboard:
                    EmuManager.showOsKeyboard();
                    break;
                case show_built_in_keyboard:
                    EmuManager.toggleSystemKeyboard();
                    break;
                // Flips the shared flag first and then hands the new value to Input, so both stay
                // in step.
                case lock_relmouse_y:
                    EmuManager.relMouseYLock = !EmuManager.relMouseYLock;
                    Input.lockRelativeMouseY(EmuManager.relMouseYLock);
                    break;
            }
        } else if (currentAction.getType() == ComboActionType.mouse_navigation) {
            MouseNavigationComboAction navigation = (MouseNavigationComboAction) currentAction;
            // type 2 toggles the mouse mode, type 0 sets absolute, anything else sets relative
            if (navigation.type == 2) {
                // In toggle mode a mouse type that is neither absolute nor relative stays
                // unchanged.
                if (EmuManager.getMouseType() == MouseType.absolute) EmuManager.setMouseType(MouseType.relative);
                else if (EmuManager.getMouseType() == MouseType.relative) EmuManager.setMouseType(MouseType.absolute);
            } else if (navigation.type == 0) EmuManager.setMouseType(MouseType.absolute);
            else EmuManager.setMouseType(MouseType.relative);
        } else if (currentAction.getType() == ComboActionType.close_parent_folder) {
            // Outside a folder the action does nothing; inside one, the parent is cast to
            // WidgetDialog and hidden.
            if (isInFolder()) {
                ((WidgetDialog) getParent()).hide();
                needScreenRefresh = true;
            }
        } else if (currentAction.getType() == ComboActionType.folder) {
            FolderComboAction action = (FolderComboAction) currentAction;
            Widget w = action.getWidget();
            // A missing target or a widget that is not a folder makes the action a no-op.
            if (w != null && w.getType() == WidgetType.folder) {
                boolean stateChanged = false;
                // open and close return a flag that decides the refresh; the toggle branch always
                // asks for one.
                if (action.getAction() == EFolderComboAction.open_folder) stateChanged = ((Folder) w).open();
                else if (action.getAction() == EFolderComboAction.close_folder) {
                    stateChanged = ((Folder) w).close();
                } else if (action.getAction() == EFolderComboAction.open_or_close_folder) {
                    if (((Folder) w).getState() == FolderState.opened) ((Folder) w).close();
                    else ((Folder) w).open();
                    stateChanged = true;
                }
                if (stateChanged) needScreenRefresh = true;
            }
        } else if (currentAction.getType() == ComboActionType.nonlayout) {
            NonLayoutComboAction action = (NonLayoutComboAction) currentAction;

            // Refresh is flagged if setNonLayout returns true for at least one widget; the toggle
            // variant flips each widget on its own state, so a mixed list stays mixed, inverted.
            if (action.widgets.size() > 0) {
                boolean refreshed = false;
                for (Widget w : action.widgets) {
                    if (action.getAction() == ENonLayoutComboAction.set_nonlayout) {
                        if (w.setNonLayout(true)) refreshed = true;
                    } else if (action.getAction() == ENonLayoutComboAction.unset_nonlayout) {
                        if (w.setNonLayout(false)) refreshed = true;
                    } else if (action.getAction() == ENonLayoutComboAction.set_or_unset_nonlayout) {
                        if (w.setNonLayout(!w.isNonLayout())) refreshed = true;
                    }
                }
                if (refreshed) needScreenRefresh = true;
            }
        } else if (currentAction.getType() == ComboActionType.layers) {
            LayersComboAction action = (LayersComboAction) currentAction;
            // Same pattern as the nonlayout action, with setVisibility's return value deciding the
            // refresh.
            if (action.layers.size() > 0) {
                boolean refreshNeeded = false;
                for (Layer layer : action.layers) {
                    if (action.getAction() == ELayersComboAction.hide) {
                        if (layer.setVisibility(false)) refreshNeeded = true;
                    } else if (action.getAction() == ELayersComboAction.show) {
                        if (layer.setVisibility(true)) refreshNeeded = true;
                    } else if (action.getAction() == ELayersComboAction.toggle) {
                        if (layer.setVisibility(!layer.isVisible)) refreshNeeded = true;
                    }
                }
                if (refreshNeeded) needScreenRefresh = true;
            }
        } else if (currentAction.getType() == ComboActionType.execute_widget) {
            WidgetExecComboAction recursion = (WidgetExecComboAction) currentAction;
            int listSize = recursion.widgets.size();
            // Each pass handles one widget: for [A, B] the index goes from -1 to 0 for A and from
            // 0 to 1 for B; the third pass fails this test, leaves executed true, and finish
            // resets the index.
            if (listSize > 0 && currentExecWidgetIndex + 1 < listSize) {
                currentExecWidgetIndex++;
                Widget w = recursion.widgets.get(currentExecWidgetIndex);
                // A child combo reports back through the shared listener, which calls
                // executeNextAction() and re-enters this same action to pick the next widget. A
                // widget that will not report back (no combo, no actions, already running) is
                // passed over at once the same way.
                if (w.getType() == WidgetType.combo && ((Combo) w).actions.size() > 0 && ((Combo) w).getState() != ComboState.executing) {
                    ((Combo) w).setOnFinishEventListener(getWidgetExecuteFinishEvent());
                    ((Combo) w).start();
                } else executeNextAction();
                // The chain advances only from the listener or the nested call above; calling
                // finish here as well would advance a second time and skip actions.
                executed = false;
            }
        } else if (currentAction.getType() == ComboActionType.mouse_toggle) {
            if (Log.DEBUG) Log.log("running mouse toggle");
            MouseToggleComboAction mtAction = (MouseToggleComboAction) currentAction;
            switch (mtAction.getAction()) {
                case mouse_toggle:
                    // Toggle only swaps left and right; any other button is left unchanged.
                    if (EmuManager.getMouseButton() == MouseButton.left) EmuManager.setMouseButton(MouseButton.right);
                    else if (EmuManager.getMouseButton() == MouseButton.right) EmuManager.setMouseButton(MouseButton.left);
                    break;
                case mouse_left:
                    EmuManager.setMouseButton(MouseButton.left);
                    break;
                case mouse_right:
                    EmuManager.setMouseButton(MouseButton.right);
                    break;
            }
        } else if (currentAction.getType() == ComboActionType.delay) {
            // This method does not advance the run. The combo passes itself to EmuSignal together
            // with the delay value; with no delay the run goes on at once.
            executed = false;
            DelayComboAction d = (DelayComboAction) currentAction;
            if (d.delay > 0) wait(d.delay);
            else executed = true;
            // Requests a render before the wait so changes made by earlier actions can show during
            // the delay; with no pending refresh this does nothing.
            updateScreen();
        } else if (currentAction.getType() == ComboActionType.target) {
            // While the mouse is disabled the target action is skipped, but the run still goes on
            // to the next action.
            if (!EmuManager.isMouseDisabled()) solveTargetActions();
        } else if (currentAction.getType() == ComboActionType.script) {
            ScriptComboAction action = (ScriptComboAction) currentAction;
            // A script action with no resolved script does nothing, and the run goes on.
            if (action.script != null) {
                // A script result of 0 requests a refresh. Any other result closes the combo and
                // skips its remaining actions.
                if (LayoutScripts.executeScript(action.script, this) == 0) needScreenRefresh = true;
                else {
                    close();
                    // Returns without finish, so currentIndex stays on the script action.
                    return;
                }
            }
        }
        if (executed) finish();
    }

    private onFinishEventListener getWidgetExecuteFinishEvent() {
        // The listener merges the child's refresh flag into this combo, detaches itself from the
        // child and re-enters executeNextAction, which is still on the same execute_widget action
        // and so picks the next widget.
        if (widgetExecuteFinishEvent == null) widgetExecuteFinishEvent = new onFinishEventListener() {

            @Override
            public void onFinish(Widget w, boolean needScreenRefresh) {
                if (needScreenRefresh) Combo.this.needScreenRefresh = true;
                ((Combo) w).clearOnFinishEventListener(); // important - a recursive usage of object shouldn't be used
                executeNextAction();
            }
        };

        return widgetExecuteFinishEvent;
    }

    /**
     * Execute target action (moving the mouse, clicking) through {@link fentenix.dosbox.Input}.
     */
    private void solveTargetActions() {
        TargetComboAction target = (TargetComboAction) currentAction;
        // A click sends down then up at one point, and a move sends no button; an action value
        // matching none of these sends nothing.
        if (target.action == PointClickAction.click) {
            Input.setMouseValues(pointerID, target.x, target.y, MouseAction.down, target.mouseButton, false);
            Input.setMouseValues(pointerID, target.x, target.y, MouseAction.up, target.mouseButton, false);
        } else if (target.action == PointClickAction.down) Input.setMouseValues(pointerID, target.x, target.y, MouseAction.down, target.mouseButton, false);
        else if (target.action == PointClickAction.up) Input.setMouseValues(pointerID, target.x, target.y, MouseAction.up, target.mouseButton, false);
        else if (target.action == PointClickAction.move) Input.setMouseValues(pointerID, target.x, target.y, MouseAction.move, null, false);
    }

    private void wait(int value) {
        if (Log.DEBUG) Log.log("combo delay : " + value);
        // Returns at once; executeNextAction then leaves the run paused on the delay action.
        EmuSignal.sendComboWidgetMessage(value, this);
    }

    public ComboAction getCurrentAction() {
        return currentAction;
    }

    /**
     * Get the state of the combo widget
     *
     * @return current combo state
     */
    public ComboState getState() {
        return state;
    }

    public List<ComboAction> getActionList() {
        return actions;
    }

    @Override
    public void copyTo(BasicElement le, boolean deep) {
        super.copyTo(le, deep);
        Combo w = (Combo) le;
        // Rebuilds the target's list from scratch with new instances of the same classes, and each
        // action copies its own data into its new instance.
        w.getActionList().clear();
        for (ComboAction action : actions) {
            ComboAction newAction = null;
            if (action.getType() == ComboActionType.send_key) newAction = new KeyComboAction();
            else if (action.getType() == ComboActionType.delay) newAction = new DelayComboAction();
            else if (action.getType() == ComboActionType.script) newAction = new ScriptComboAction();
            else if (action.getType() == ComboActionType.close_parent_folder) newAction = new CloseParentFolderComboAction();
            else if (action.getType() == ComboActionType.folder) newAction = new FolderComboAction();
            else if (action.getType() == ComboActionType.nonlayout) newAction = new NonLayoutComboAction();
            else if (action.getType() == ComboActionType.mouse_toggle) newAction = new MouseToggleComboAction();
            else if (action.getType() == ComboActionType.special) newAction = new SpecialComboAction();
            else if (action.getType() == ComboActionType.target) newAction = new TargetComboAction();
            else if (action.getType() == ComboActionType.mouse_navigation) newAction = new MouseNavigationComboAction();
            else if (action.getType() == ComboActionType.execute_widget) newAction = new WidgetExecComboAction();
            else if (action.getType() == ComboActionType.layers) newAction = new LayersComboAction();

            // An action whose type matches none of the tests above is left out of the copy.
            if (newAction != null) {
                action.copyTo(newAction);
                w.getActionList().add(newAction);
            }
        }
    }

    /**
     * Drops this combo's references to the given widget: folder actions lose their target, and
     * nonlayout actions remove it from both lists; other action types are left unchanged.
     */
    public void unset(Widget widget) {
        for (ComboAction action : actions) {
            if (action.getType() == ComboActionType.folder) {
                FolderComboAction folderAction = (FolderComboAction) action;
                if (folderAction.getWidget() != null && folderAction.getWidget().equals(widget)) folderAction.setWidget(null);
            } else if (action.getType() == ComboActionType.nonlayout) {
                NonLayoutComboAction nonlayoutAction = (NonLayoutComboAction) action;
                // The name is removed only when the widget itself was in the list, so both lists
                // keep the equal length that init treats as already resolved.
                if (nonlayoutAction.widgets.remove(widget)) nonlayoutAction.widgetsID.remove(widget.getName());
            }
        }
    }

    /**
     * Lookups that find nothing are left out, so a reference list can end up shorter than its name
     * list and is then resolved again on the next init.
     */
    @Override
    public void init(boolean importXml) {
        super.init(importXml);

        for (ComboAction action : actions) {
            // An action without a name gets a random UUID string.
            if (action.name == null) action.name = UUID.randomUUID().toString();

            if (action.getType() == ComboActionType.folder) {
                FolderComboAction folderAction = (FolderComboAction) action;
                // Resolves only when no widget is linked yet and a non-empty name is stored.
                if (folderAction.widget == null && folderAction.widgetID != null && !folderAction.widgetID.equals("")) { // wasn't initialized yet
                    folderAction.setWidget(EmuManager.findWidgetByName(folderAction.widgetID));
                }
            } else if (action.getType() == ComboActionType.nonlayout) {
                NonLayoutComboAction nonlayoutAction = (NonLayoutComboAction) action;
                // A length mismatch or a leftover old widgetID makes the action resolve again from
                // scratch.
                if (nonlayoutAction.widgets.size() != nonlayoutAction.widgetsID.size() || nonlayoutAction.widgetID != null) { // not initialized properly, need to initialize
                    nonlayoutAction.widgets.clear();

                    // the following "if" handles backward compatibility (initialize from the old widgetID variable)
                    if (nonlayoutAction.widgetID != null) {
                        String widgetName = nonlayoutAction.widgetID;
                        // A blank old ID is dropped without touching widgetsID.
                        if (!widgetName.trim().equals("")) {
                            nonlayoutAction.widgetsID.clear();
                            nonlayoutAction.widgetsID.add(widgetName); // ... use that string as the only widget ID
                        }
                        nonlayoutAction.widgetID = null;
                    }

                    // Main initialization part is here:
                    for (String id : nonlayoutAction.widgetsID) {
                        Widget w = EmuManager.findWidgetByName(id);
                        if (w != null) nonlayoutAction.widgets.add(w);
                    }
                }
            } else if (action.getType() == ComboActionType.execute_widget) {
                WidgetExecComboAction recursionAction = (WidgetExecComboAction) action;
                // Same length test as the nonlayout action, without the old single-ID case.
                if (recursionAction.widgets.size() != recursionAction.widgetsID.size()) { // not initialized properly, need to initialize
                    recursionAction.widgets.clear();
                    for (String id : recursionAction.widgetsID) {
                        Widget w = EmuManager.findWidgetByName(id);
                        if (w != null) recursionAction.widgets.add(w);
                    }
                }
            } else if (action.getType() == ComboActionType.layers) {
                LayersComboAction layerAction = (LayersComboAction) action;
                if (layerAction.layers.size() != layerAction.layersID.size() || layerAction.layersID != null) { // not initialized properly, need to initialize
                    layerAction.layers.clear();
                    for (String id : layerAction.layersID) {
                        Layer layer = EmuManager.findLayerByName(id);
                        if (layer != null) layerAction.layers.add(layer);
                    }
                }
            } else if (action.getType() == ComboActionType.script) {
                ScriptComboAction scriptAction = (ScriptComboAction) action;
                // Script references are looked up again on every init, whatever was linked before.
                scriptAction.script = LayoutScripts.getScriptByCode(scriptAction.scriptID);
            }
        }
    }

    public void updateScriptReference() {
        for (ComboAction action : actions) {
            if (action.getType() == ComboActionType.script) {
                ScriptComboAction scriptAction = (ScriptComboAction) action;
                LayoutScript layoutScript = LayoutScripts.getScriptByCode(scriptAction.scriptID);
                // An ID with no matching script clears both the ID and the reference, so the
                // action then does nothing when run.
                if (layoutScript == null) {
                    scriptAction.scriptID = null;
                    scriptAction.script = null;
                } else scriptAction.setScript(layoutScript);
            }
        }
    }
}
