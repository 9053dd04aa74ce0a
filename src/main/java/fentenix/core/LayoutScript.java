/*
 * Describes one layout script. Its code and name are stored in XML by Simple XML, while its text
 * comes from a .js file named after the code in the current game's scripts folder. The name-taking
 * constructor gives each new script a random UUID as its code.
 */
package fentenix.core;

import java.util.UUID;

import fentenix.Global;
import fentenix.IO.AndroidFile;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root()
public class LayoutScript {

    @Element(name="code")
    public String code = "";

    @Element(name="name")
    public String name = "";

    //not serialized, loaded from the script file
    public String text = "";

    public LayoutScript() {
    }

    public LayoutScript(String name) {
        this.code = UUID.randomUUID().toString();
        this.name = name;
    }

    public void copyTo(LayoutScript script){
        if(script==null)
            return;
        script.code = this.code;
        script.name = this.name;
        script.text = this.text;
    }

    /**
     * If the code's .js file is missing, text keeps its current value, which is empty for a new
     * script.
     */
    public void load(){
        AndroidFile file =  new AndroidFile(Global.currentGameScriptsPath, this.code+".js");
        if(!file.exists())
            return;
        this.text = Global.loadTextFile(file);
    }
}
