/*
 * Describes one selectable translation: its locale language code and id, optional country codes
 * narrowing it, the asset file name, and a display name filled in later.
 */
package fentenix.locales;

public class Language {
    public String id;
    public String[] countries = null;
    public String code;
    public String displayName;
    public String file;

    public Language(String code, String file) {
        this(code, code, null, file);
    }

    public Language(String code, String id, String[] countries, String file){
        this.code = code;
        this.id = id;
        this.countries = countries;
        this.file = file;
    }
}
