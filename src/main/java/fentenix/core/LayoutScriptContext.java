/*
 * Gives layout scripts an API object and runs them on a Rhino engine. execute binds this instance
 * as thiz, evaluates the script with a call to main appended, and turns the result into an int.
 * Through that object a script toggles the system keyboard, picks a layer and shows or hides it,
 * reads pixel trigger states, shows toasts, presses or releases mouse buttons and keeps string
 * variables. The variables map is static, so values outlive any one context until init replaces
 * it. init must run before any variable method.
 */
package fentenix.core;

import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import fentenix.Global;
import fentenix.IO.AndroidFile;
import fentenix.dosbox.Input;
import fentenix.layout.Layer;
import fentenix.layout.widgets.Combo;
import fentenix.logging.MessageInfo;
import fentenix.mouse.MouseAction;
import fentenix.mouse.MouseButton;

public class LayoutScriptContext {

    private static HashMap<String, String> variables;
    private Layer currentLayer = null;

    private ScriptEngine engine = null;

    public static void init(){
        variables = new HashMap<>();
    }

    public LayoutScriptContext(){
        ScriptEngineManager manager = new ScriptEngineManager();
        this.engine = manager.getEngineByName("rhino");
    }

    public boolean isKeyboardVisible(){
        return EmuManager.systemKeyboard!=null && EmuManager.systemKeyboard.isVisible();
    }

    public void setKeyboardVisibility(boolean value){
        if(value)
            EmuManager.showSystemKeyboard();
        else
            EmuManager.hideSystemKeyboard();
    }

    /**
     * The lookup result is stored even when it is null, so a failed lookup drops an earlier choice
     * and later visibility calls do nothing.
     */
    public boolean setLayer(String name){
        this.currentLayer = EmuManager.findLayerByName(name);
        return this.currentLayer!=null;
    }

    public void setLayerVisibility(boolean value){
        if(currentLayer==null)
            return;
        currentLayer.setVisibility(value);
    }

    /**
     * Returns 1 when the trigger is on, 0 when it is off, and -1 when no trigger has that name.
     */
    public int getPixelTriggerState(String name){
        final PixelTrigger trigger = EmuManager.getPixelTrigger(name);
        if(trigger==null)
            return -1;
        return trigger.stateOn.get()?1:0;
    }

    public void showToast(String value){
        MessageInfo.showText(value, Toast.LENGTH_SHORT);
    }

    public void mouseDown(int val){
        if(val<0 || val>2)
            return;
        // 0 maps to left, 1 to right and 2 to middle, so mouseDown(1) sends a right-button press.
        // Values outside 0 to 2 are ignored.
        final MouseButton b = val==0?
                MouseButton.left:(val==1?
                MouseButton.right:
                MouseButton.middle);
        Input.setMouseValues(0, -1.0f, -1.0f, MouseAction.down, b, true);
    }

    public void mouseUp(int val){
        if(val<0 || val>2)
            return;
        final MouseButton b = val==0?
                MouseButton.left:(val==1?
                MouseButton.right:
                MouseButton.middle);
        Input.setMouseValues(0, -1.0f, -1.0f, MouseAction.up, b, true);
    }

    public void setVar(String name, String value){
        variables.put(name, value);
    }

    public String getVar(String name){
        return variables.get(name);
    }

    public void clearVar(String name){
        variables.remove(name);
    }

    /**
     * Returns main's result rounded to a whole number, or -1 when the script fails or main returns
     * no number.
     */
    public int execute(final String script, Combo combo){
        engine.put("thiz", this);
        int result = -1;
        try {
            // Appending main(); makes the evaluation's value main's return value. A script that
            // defines no main fails here with a ScriptException.
            Object retval = engine.eval(script + "\nmain();");
            // The value is parsed from its string form, so 2.6 gives 3. A null or non-numeric
            // result throws NumberFormatException and leaves -1.
            result = Math.round(Float.parseFloat(String.valueOf(retval)));
            Log.d("Calculator", "ScriptEngine : "+result );
        } catch (ScriptException | NumberFormatException e) {
            Log.d("Calculator", " ScriptEngine error: " + e.getMessage());
            // The failure message is written to error.txt in the scripts folder.
            File file =  new AndroidFile(Global.currentGameScriptsPath, "error.txt");
            Global.saveTextFile(file, e.getMessage());
        }
        // Because the layer is reset after each run, every script must call setLayer before it
        // changes visibility.
        currentLayer = null;
        return result;
    }
}
