/*
 * Holds a title and path that Simple XML maps to a UserStorage element; both children are
 * optional, and strict = false makes the mapping ignore unknown content.
 */
package fentenix.IO;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "UserStorage", strict = false)
public class UserStorage {
    @Element(name = "title", required = false)
    public String title;

    @Element(name = "path", required = false)
    public String path;

    public UserStorage() {
    }

    public UserStorage(String title, String path) {
        this.title = title;
        this.path = path;
    }

    public void setStorage(String title, String path) {
        this.title = title;
        this.path = path;
    }

    /**
     * Returns null if the title or path is null or blank, such as "  "; otherwise it fills the
     * given instance in place, or builds a new one when that instance is null.
     */
    public static UserStorage create(final UserStorage userStorage, final String title, final String path) {
        if (title == null || title.trim().equals(""))
            return null;
        if (path == null || path.trim().equals(""))
            return null;
        if (userStorage == null)
            return new UserStorage(title, path);
        userStorage.title = title;
        userStorage.path = path;
        return userStorage;
    }
}
