/*
 * XML config holding a list of Layout entries; when the layouts element is missing, the list stays
 * empty.
 */
package fentenix.core;

import java.util.ArrayList;
import java.util.List;

import fentenix.layout.Layout;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="config",strict=false)
class CollectionItemLayouts{
    @ElementList(name="layouts",required=false)
    public List<Layout> layouts = new ArrayList<>();
}
