package fentenix.core;

import java.util.HashMap;
import java.util.Map;

import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;

/**
 * A custom theme's config.xml: image key to file (relative to the theme folder), and text overrides.
 */
@Root(name = "theme", strict = false)
public class CustomThemeConfig {
    @ElementMap(name = "images", entry = "image", key = "key", attribute = true, required = false)
    public Map<String, String> images = new HashMap<String, String>();

    @ElementMap(name = "texts", entry = "text", key = "key", attribute = true, required = false)
    public Map<String, String> texts = new HashMap<String, String>();
}
