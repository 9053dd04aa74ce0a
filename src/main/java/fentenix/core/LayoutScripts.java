/*
 * Keeps the current game's script list and one shared script context as static state. load resets
 * both, reads scripts.xml from the game's scripts folder, and then loads each script's text. save
 * writes the list back and creates the folder first if needed. The other methods look up scripts
 * by code, replace the list, refresh the script references of combo widgets, and run a script's
 * text through the shared context. items, setScripts and executeScript need clear or load to have
 * run first.
 */
package fentenix.core;

import java.io.File;
import java.util.List;

import fentenix.Global;
import fentenix.IO.AndroidFile;
import fentenix.layout.widgets.Combo;
import fentenix.layout.widgets.Widget;
import fentenix.layout.widgets.WidgetFinder;
import fentenix.layout.widgets.WidgetType;
import fentenix.logging.MessageInfo;

public class LayoutScripts {
    public static LayoutScriptsData data;
    public static LayoutScriptContext api;

    public static void clear(){
        data = new LayoutScriptsData();
        api = new LayoutScriptContext();
    }

    public static void load(){
        // Clearing first means a missing file or a failed read leaves an empty list and a fresh
        // context.
        clear();

        AndroidFile file =  new AndroidFile(Global.currentGameScriptsPath, "scripts.xml");
        if(!file.exists())
            return;
        try {
            LayoutScriptsData data = Global.loadXml(LayoutScriptsData.class,file);
            // A null result keeps the empty data set of clear().
            if(data == null)
                return;
            LayoutScripts.data = data;
            // Each script reads its own .js file by its code, after the whole list has been
            // deserialized.
            for(LayoutScript lscript : data.scripts){
                lscript.load();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void save(){
        File folder = new AndroidFile(Global.currentGameScriptsPath);
        if(!folder.exists())
            folder.mkdirs();

        AndroidFile file =  new AndroidFile(folder, "scripts.xml");
        try{
            Global.writeXml(data, file);
        }catch(Exception e){
            e.printStackTrace();
            // When writing fails, the user is shown the scripts_msg_save_failed message.
            MessageInfo.info("scripts_msg_save_failed");
        }
    }

    public static LayoutScript getScriptByCode(String code){
        if(data==null)
            return null;
        // A null or empty code returns null without searching the list.
        if(code==null)
            return null;
        if(code.equals(""))
            return null;
        return data.getScriptByCode(code);
    }

    public static List<LayoutScript> items(){
        return data.scripts;
    }

    public static void setScripts(List<LayoutScript> list){
        data.scripts = list;
    }

    public static boolean isEmpty(){
        // Returns true before clear or load has run, as well as for an empty list.
        return data == null || data.scripts.size() == 0;
    }

    public static void fixAllReferences(){
        final WidgetType[] wt = new WidgetType[]{WidgetType.combo};
        WidgetFinder finder = new WidgetFinder();
        finder.setOnWidgetFinderEventListener(new WidgetFinder.WidgetFinderEventListener() {
            @Override
            public boolean onFind(Widget widget) {
                // The finder is asked only for combo widgets, so this cast matches what it
                // reports.
                Combo combo = (Combo)widget;
                combo.updateScriptReference();
                return false;
            }
        });
        finder.get(wt, true, true);
    }

    public static int executeScript(LayoutScript layoutScript, Combo combo){
        return LayoutScripts.api.execute(layoutScript.text, combo);
    }
}
