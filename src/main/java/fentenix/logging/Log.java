package fentenix.logging;

/**
 * The program's log: one line a message on the system log under the tag "fentenix".
 */
public class Log {
    public static boolean DEBUG = false;

    public static void log(String text) {
        android.util.Log.d("fentenix", text);
    }

    public static void logError(String text) {
        android.util.Log.e("fentenix", text);
    }
}
