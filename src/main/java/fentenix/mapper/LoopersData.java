/*
 * Serializable holder for the looper list, with a deep copy into another holder and lookup by
 * name.
 */
package fentenix.mapper;

import java.util.LinkedList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Loopers", strict = false)
public class LoopersData {
    @ElementList(name = "keyLoops", required = false)
    public List<Looper> keyLoops;

    public LoopersData() {
        // Starts with an empty list so a file without a keyLoops element still reads as empty, not
        // null.
        keyLoops = new LinkedList<>();
    }

    public void copyTo(LoopersData dest) {
        dest.keyLoops.clear();

        for (Looper looper : keyLoops) {
            Looper nLooper = new Looper();
            looper.copyTo(nLooper);
            dest.keyLoops.add(nLooper);
        }
    }

    public Looper getLooperByName(String loopName) {
        for(Looper lpr: keyLoops) {

            if(lpr.name.equals(loopName)) return lpr;
        }
        return null;
    }
}
