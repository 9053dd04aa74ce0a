/*
 * Serializable root pairing the list of mapper profiles with an enabled flag.
 */
package fentenix.mapper;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Mapper", strict = false)
class MapperData {
    @ElementList(name = "profiles", required = false)
    public List<MapperProfile> profiles = new ArrayList<>();

    @Element(name = "enabled", required = false)
    public boolean enabled;

    public MapperData(List<MapperProfile> _profiles, boolean _enabled) {
        // Keeps the caller's list object itself, so later changes to it show here.
        profiles = _profiles;
        enabled = _enabled;
    }

    public MapperData() {

    }
}
