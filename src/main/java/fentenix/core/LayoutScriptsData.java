/*
 * Root of the serialized script list. strict = false lets unknown XML elements be skipped, and
 * required = false accepts a file that has no scripts element.
 */
package fentenix.core;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="LayoutScripts", strict = false)
public class LayoutScriptsData {

    @ElementList(name = "scripts", required = false)
    public List<LayoutScript> scripts;

    public LayoutScriptsData() {
        scripts = new ArrayList<>();
    }

    /**
     * The target's list is cleared, then each script is copied into a new LayoutScript, so later
     * edits to either list's items leave the other alone.
     */
    public void copyTo(LayoutScriptsData data){
        data.scripts.clear();
        for(LayoutScript script : this.scripts){
            LayoutScript item = new LayoutScript();
            script.copyTo(item);
            data.scripts.add(item);
        }
    }

    public LayoutScript getScriptByCode(String code){
        for (LayoutScript script : scripts){
            // When codes repeat, the first match wins. A null code matches nothing and gives null.
            if(script.code.equals(code))
                return script;
        }
        return null;
    }
}
