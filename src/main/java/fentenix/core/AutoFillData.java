/*
 * XML model for autofill.xml: a string map written inline, each entry's key held as an attribute.
 */
package fentenix.core;

import java.util.Map;

import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;

@Root(name = "config", strict = false)
class AutoFillData {

    @ElementMap(entry = "paths", key = "key", attribute = true, inline = true)
    public Map<String, String> paths;
}
