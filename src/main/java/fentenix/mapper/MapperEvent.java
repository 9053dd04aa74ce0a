/*
 * A MapperProfileItem under its own XML root, used as an item's onFinish.
 */
package fentenix.mapper;

import org.simpleframework.xml.Root;

@Root(name = "MapperEvent", strict = false)
public class MapperEvent extends MapperProfileItem {
    public MapperEvent() {

    }
}
