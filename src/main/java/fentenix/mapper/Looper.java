/*
 * Holds an ordered list of keys, stored through Simple XML, and a cursor that steps through them
 * cyclically each time a bound control is pressed. init must run after the keys are loaded so the
 * cached size matches the list, and addKey keeps it in step afterwards.
 */
package fentenix.mapper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import fentenix.keyboard.Key;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Looper", strict = false)
public class Looper {
    @ElementList( name = "keys", required = false)
    public List<Key> keys = new ArrayList<>();
    @Element( name = "startIndex", required = false)
    public int startIndex = 0;
    @Element( name = "name", required = false)
    public String name;
    @Element( name = "title", required = false)
    public String title;

    /**
     * -1 means no step taken yet, so the next getNextIndex lands on startIndex; init and
     * resetPosition restore it.
     */
    public int index = -1;

    private int size;

    public Looper() {
        //needed for simple xml
    }

    public Looper(String title) {
        this.name = UUID.randomUUID().toString();
        this.title = title;
    }

    public void init(){
        this.size = keys.size();
        index = -1;
    }

    public int getNextIndex(boolean up) {
        //if index passes the start or the end, it wraps around to the other end
        if (size == 0) return -1;
        // With size 3 and index 2, an up step gives 3, which wraps to 0; a down step from 0 gives
        // -1, which wraps to 2.
        if (index == -1)
            index = startIndex;
        else {
            if (up) index++;
            else index--;
        }
        //can handle one negative overflow
        if (index < 0) index = size - 1;
        //this can also handle only one positive overflow.
        else if (index == size) index = 0;
        return index;
    }


    /**
     * Reuses the target's Key objects by position as copy destinations, creating new ones only
     * when the source is longer, then clears the old list; the target's index is left unchanged.
     */
    public void copyTo(Looper looper) {
        List<Key> recycleKeys = looper.keys;
        looper.keys = new ArrayList<>();
        int i = 0;
        for (Key key : keys) {
            Key recycledKey;
            if (i < recycleKeys.size())
                recycledKey = recycleKeys.get(i);
            else
                recycledKey = new Key();
            key.copyTo(recycledKey);
            looper.keys.add(recycledKey);
            i++;
        }
        looper.size = this.size;
        looper.startIndex = this.startIndex;
        looper.name = this.name;
        looper.title = this.title;
        recycleKeys.clear();
    }

    public void addKey(Key key) {
        keys.add(key);
        size = keys.size();
    }

    public Key getKey(int loopIndex) {
        return  keys.get(loopIndex);
    }

    public void resetPosition() {
        index = -1;
    }

}
