/*
 * Keeps a static registry of languages and the string table the app reads texts from. loadLanguage
 * fills texts from XML translation files, always reading the default language first and then
 * overlaying the chosen one when the device has a matching locale. getString then returns the text
 * for a key, or the key itself. getLanguageBySystem picks a registered language from the device
 * locale, preferring a country-specific entry. setLanguages needs to run first, since every lookup
 * and load reads the registry and the default it sets.
 */
package fentenix.locales;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import fentenix.Global;
import fentenix.IO.AndroidFile;
import fentenix.logging.MessageInfo;

import org.xmlpull.v1.XmlPullParser;

public class Localization {
    // localizations
    public static HashMap<String, Language> localizations = new HashMap<String, Language>();
    /**
     * Maps each key to its text for the language loaded last, and is rebuilt on each load.
     */
    public static HashMap<String, String> texts = new HashMap<String, String>();
    /**
     * Set only by loadLanguage, and null until the first load.
     */
    public static Language current;
    public static Language defaultLocalization;

    /**
     * Filled once by getSupportedLanguages and not refreshed by later setLanguages calls.
     */
    private static List<Language> supportedLanguages = null;

    public static void setLanguages(Language[] languages, Language defaultLang) {
        localizations.clear();
        for (Language localization : languages) {
            // Entries are keyed by id, so a later language with the same id replaces an earlier
            // one.
            localizations.put(localization.id, localization);
        }
        defaultLocalization = defaultLang;
    }

    public static Language getLanguageBySystem() {
        String language_code = getSystemLanguageCode();
        String country_code = null;
        // A system code such as pt_BR splits into language pt and country BR, while a bare code
        // such as de leaves the country null.
        int c = language_code.indexOf("_");
        if (c>-1) {
            country_code = language_code.substring(c+1);
            language_code = language_code.substring(0,c);
        }

        List<Language> languages = getLanguagesByCode(language_code);
        // If no registered language has that code, the default is used.
        if (languages.size()==0) {
            return defaultLocalization;
        }

        // A language listing the device country wins. The loop follows HashMap order, so if
        // several list that country, which one is picked is not fixed.
        if (country_code!=null) {
            for (Language language : languages) {
                if (language.countries!=null) {
                    for (String country_test : language.countries) {
                        if (country_test.equals(country_code)==true) {
                            return language;
                        }
                    }
                }
            }
        }
        // Without a country match, getLanguageByCode prefers an entry with no country list. Its
        // result is not null here, because the list above was not empty.
        return getLanguageByCode(language_code);
    }

    public static Language getLanguageByID(String id) {
        return localizations.get(id);
    }

    /**
     * Makes two passes: the first checks only languages without countries, so a general entry wins
     * over a regional one, and the second accepts any language with the code. Returns null if none
     * matches.
     */
    public static Language getLanguageByCode(String code) {
        for (Map.Entry<String, Language> localization : localizations.entrySet()) {
            Language l = localization.getValue();
            if (l.countries==null) {
                if (l.code.equals(code)) {
                    return l;
                }
            }
        }
        for (Map.Entry<String, Language> localization : localizations.entrySet()) {
            Language l = localization.getValue();
            if (l.code.equals(code)) {
                return l;
            }
        }
        return null;
    }




    /**
     * Returns every registered language whose code matches exactly, in map order. The list can be
     * empty but is never null.
     */
    public static List<Language> getLanguagesByCode(String code) {
        List<Language> languages = new LinkedList<Language>();
        for (Map.Entry<String, Language> localization : localizations.entrySet()) {
            Language l = localization.getValue();
            if (l.code.equals(code)) {
                languages.add(l);
            }
        }
        return languages;
    }

    private static String getSystemLanguageCode() {
        Locale local = Locale.getDefault();
        String language = local.getLanguage();
        String country = local.getCountry();
        // The country part is added only when the locale has one, giving codes such as en_US or
        // en.
        if (country!=null && country.equals("")==false) {
            return language + "_" + country;
        } else {
            return language;
        }
    }

    ////////////////////////////////////////////////////
    // Parse Xml file
    ////////////////////////////////////////////////////

    private static void parseXml(Language language) {
        parseXml(null,language);
    }

    private static boolean parseXml(AndroidFile file, Language language) {
        XmlPullParser parser;
        InputStream stream = null;
        boolean result = true;
        try {
            parser = Xml.newPullParser();
            if (file==null) {
                stream = Global.context.getAssets().open("translation/"+language.file+".xml");
                parser.setInput(stream, null);
            } else {
                stream = file.openInputStream();
                parser.setInput(stream, null);
            }
            int event = parser.getEventType();
            String key = null;

            // Each string start tag stores its name attribute as the key, and the next text event
            // is saved under that key. Later entries overwrite earlier ones with the same key.
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && parser.getName()!=null && parser.getName().equals("string")){
                    key = parser.getAttributeValue(null,"name");
                } else
                if (event == XmlPullParser.TEXT && key!=null) {
                    texts.put(key, parser.getText());
                    key = null;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            // Any failure stops parsing and returns false, but strings read before the failure
            // stay in texts.
            e.printStackTrace();
            result = false;
        } finally {
            // The stream is closed in every case, and a failure to close is only logged.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public static void reloadLanguage() {
        // While current is still null, this loads the default language.
        loadLanguage(current);
    }

    public static Language loadLanguage(Language language) {
        // Clearing first drops every string of the previous language.
        texts.clear();

        if (language==null) {
            language = defaultLocalization;
        }


        parseXml(defaultLocalization);      // first load default language so that all strings are defined

        // A non-default language is only applied when the device has a matching locale. Otherwise
        // current falls back to the default, whose strings are already loaded.
        if (language.id.equals(defaultLocalization.id)==false) {
            if (isLanguageSupported(language)!=null) {
                parseXml(language);
                current = language;
            } else {
                current = defaultLocalization;
            }
        } else {
            current = defaultLocalization;
        }
        return current;
    }


    ///////////////////////////////////
    // Strings
    ///////////////////////////////////
    public static String getString(String key) {
        String text = texts.get(key);
        // A missing key returns the key itself, so a lookup without a translation shows the key
        // rather than null.
        return text != null ? text : key;
    }

    /**
     * Replaces one text until the next load clears texts.
     */
    public static void setString(String key, String text) {
        texts.put(key, text);
    }


    ////////////////////////////////////
    // Device support
    ////////////////////////////////////


    public static Locale isLanguageSupported(Language language) {
        // Returns the first available locale whose language equals the code and, when countries is
        // set, whose country is in that list, or null otherwise. As a side effect, it sets
        // displayName once from that locale's own name for itself, in lower case.
        for (final Locale locale : Locale.getAvailableLocales()) {
            if (locale.getLanguage().equals(language.code)) {
                boolean countryOk = false;
                if (language.countries!=null) { // if country is set, we have to verify it
                    String local_country_code = locale.getCountry();
                    for (String country : language.countries) {
                        if (local_country_code != null) {
                            countryOk = local_country_code.equals(country);
                            if (countryOk == true) break;
                        }
                    }
                }
                if (language.countries==null || (language.countries!=null && countryOk == true)) {

                    if (language.displayName==null)  {
                        language.displayName = locale.getDisplayName(locale).toLowerCase(locale);
                    }
                    return locale;
                }
            }
        }

        return null;
    }

    public static List<Language> getSupportedLanguages() {
        // Built on the first call from the registry, in map order.
        if (supportedLanguages==null) {
            supportedLanguages = new ArrayList<Language>();
            for (Map.Entry<String, Language> language : localizations.entrySet()) {
                if (language != null) {
                    if (isLanguageSupported(language.getValue()) != null) {
                        supportedLanguages.add(language.getValue());
                    }
                }
            }
        }
        return supportedLanguages;
    }




    /////////////////////////////////
    // Test language file
    /////////////////////////////////

    public static void loadLanguageTestFile(String file) {
        // The test file is laid over the freshly reloaded default strings without clearing texts
        // first. Its keys replace the default ones, while any other loaded text stays. The message
        // key reports whether the file parsed.
        parseXml(defaultLocalization);
        boolean result = parseXml(new AndroidFile(file), null);
        if (result==true) {
            MessageInfo.info("gls_msg_language_pack_loaded");
        } else {
            MessageInfo.info("gls_msg_language_pack_failed_load");
        }
    }


    public static Language getCurrentLanguage() {
        return current;
    }



}
