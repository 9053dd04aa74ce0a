/*
 * Button widget that, on touch up, sends a fixed dungeon command as a broadcast intent or flips
 * the global recording flag. Movement and turning go out as "pivot" commands and undo and back go
 * out as "common" commands, but only while recording is on; the toggle action switches that flag.
 */
package fentenix.layout.widgets;

import android.content.Intent;
import android.view.MotionEvent;

import fentenix.Global;
import fentenix.graphics.controls.BasicElement;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "DungeonWidget", strict = false)
public class DungeonWidget extends Widget{
    @Element(name = "call", required = false)
    private Action action = Action.move_forward;

    public DungeonWidget(){
        super();
    }

    public DungeonWidget(float fTopLeftX, float fTopLeftY, int iWidth, int iHeight, String caption) {
        super(fTopLeftX, fTopLeftY, iWidth, iHeight, caption);
        setType(WidgetType.dungeon);
    }

    @Override
    public void onTouchUp(int pointerID, int actionIndex, MotionEvent event) {
        super.onTouchUp(pointerID, actionIndex, event);
        // Runs the action after the base widget has handled the release.
        start();
    }

    public void start(){
        switch (action){
            case move_forward:
            case move_backward:
            case move_left:
            case move_right:
            case turn_left:
            case turn_right:
                // The enum name becomes part of the command: turn_left is sent as
                // "pivot_turn_left".
                sendPivotAction(action.toString());
                break;
            case undo:
            case back_button:
                sendCommonAction(action.toString());
                break;
            case toggle_recording:
                // Flips the flag itself and sends nothing; sendBroadCast checks this flag for
                // every other action.
                Global.dungeonRecordingEnabled = !Global.dungeonRecordingEnabled;
                break;
        }
    }

    public enum Action{
        move_forward,
        move_backward,
        move_left,
        move_right,
        turn_left,
        turn_right,
        undo,
        toggle_recording,
        back_button
    }

    public Action getCall() {
        return action;
    }

    public void setCall(Action action) {
        this.action = action;
    }

    private void sendPivotAction(String call){
        sendBroadCast("pivot", call);
    }

    private void sendCommonAction(String call){
        sendBroadCast("common", call);
    }

    private void sendBroadCast(String type, String call) {
        // While recording is off, nothing is sent.
        if (!Global.dungeonRecordingEnabled) return;
        Intent intent = new Intent();
        intent.putExtra("action", "command");
        // The data extra is the type and call joined by an underscore, for example "common_undo".
        intent.putExtra("data", String.format("%s_%s", type, call));
        intent.setAction("ralrolia.magicbox");
        // Android delivers the broadcast to apps that are in the stopped state as well.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        Global.context.sendBroadcast(intent);
    }

    @Override
    public void copyTo(BasicElement destination, boolean deep) {
        // The destination must be a DungeonWidget; the cast throws otherwise.
        super.copyTo(destination, deep);
        ((DungeonWidget)destination).action = action;
    }
}
