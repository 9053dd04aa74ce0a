/*
 * Maps the settings of a root XML element named config with the Simple XML library; strict = false
 * skips unknown elements, and a field whose element is absent keeps its initializer.
 */
package fentenix;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "config", strict = false)
public class GlobalConfig {

    /**
     * The serializer needs this no-argument constructor to create an instance before it fills in
     * the fields.
     */
    public GlobalConfig() {

    }

    @Element(name = "language", required = false)
    public String languageID;

    @Element(name = "themeCode", required = false)
    public String themeCode;

    @Element(name = "enableDebugging", required = false)
    public boolean enableDebugging = false;

    @Element(name = "cacheFileDescriptors", required = false)
    public boolean cacheFileDescriptors = true;

    @Element(name = "threadAffinityCpu", required = false)
    public int threadAffinityCpu = -1;


}
