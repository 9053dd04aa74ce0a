/*
 * Holds the app's shared static state (the current Android context, the data folder paths, widget
 * sizes and flags) and small helpers built on it. The helpers cover dp conversion, bitmap decoding
 * and tinting, drawable lookup by reflection, XML files through Simple XML's Persister, UTF-8 text
 * files and the default shared preferences. CollectionActivity fills context and the folder paths
 * at start, so helpers that read them depend on that having run. Image header reads go through the
 * shared imageHeaderOptions field, which each read replaces.
 */
package fentenix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import fentenix.IO.AndroidFile;
import fentenix.core.ClientProject;
import fentenix.layout.widgets.WidgetType;
import fentenix.locales.Localization;

/**
 * Process-wide state of the app: the current context, data folders, metrics and small helpers.
 */
public class Global {
    /**
     * Set by CollectionActivity in onCreate and again in onResume; DensityToPixels and the
     * preference helpers read it, so they need it set first.
     */
    public static Context context;
    public static Vibrator vibrator;
    /** The app's drawables, listed for getImageID. */
    public static ClientProject project;
    /**
     * Taken from global.xml's enableDebugging at start, and changed by saveGlobalConfig when apply
     * is true.
     */
    public static boolean isDebuggable = false;
    /** Nothing in the program sets it: features behind it stay off. */
    public static boolean isDonated = false;
    public static boolean dungeonRecordingEnabled = false;

    public static int widgetSize = 64;
    public static int widgetTextSize = 14;
    public static int textColor1 = Color.WHITE;
    public static int logo;
    public static int empty_image;
    public static String defaultBackgroundImage = "img_empty";
    /**
     * Holds only the result of the latest getImageHeaderOptions call, which swaps in a new object
     * each time.
     */
    public static BitmapFactory.Options imageHeaderOptions = new BitmapFactory.Options();

    // folders (see DosboxActivity and CollectionActivity)
    public static String gamesRootPath;
    /**
     * Each collection item gets its own folder here, named by its ID (see
     * CollectionActivity.onAdd).
     */
    public static String gamesDataPath;
    public static String gamesPath;
    public static String appThemesPath;
    public static String currentGameRootPath;
    public static String currentGameImagesPath;
    public static String currentGameJournalsPath;
    public static String currentGameScriptsPath;
    public static String currentGameTriggersPath;
    public static String currentGameFontsPath;
    public static String currentGameCachePath;

    public static int DensityToPixels(float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 1.5 gives
        // 15.5, which becomes 15, and 64 dp at 2.75 gives 176.5, which becomes 176.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static Bitmap decodeFile(AndroidFile file) {
        try (InputStream in = file.openInputStream()) {
            // Null when the file gives no stream, when decodeStream cannot decode the data, or
            // (below) when opening or reading throws.
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Decoded with a sample size that keeps the image at least sizePx on its shorter side.
     */
    public static Bitmap decodeFile(AndroidFile file, int sizePx) {
        // Refreshes the shared imageHeaderOptions, so this file's size is in it once this returns.
        getImageHeaderOptions(file);
        BitmapFactory.Options options = new BitmapFactory.Options();
        int side = Math.min(imageHeaderOptions.outWidth, imageHeaderOptions.outHeight);
        while (sizePx > 0 && side / (options.inSampleSize * 2) >= sizePx) options.inSampleSize *= 2;
        try (InputStream in = file.openInputStream()) {
            return in == null ? null : BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            return null;
        }
    }

    /** Fills imageHeaderOptions with the image's size only. */
    public static void getImageHeaderOptions(AndroidFile file) {
        imageHeaderOptions = new BitmapFactory.Options();
        // With inJustDecodeBounds only outWidth and outHeight are filled and no bitmap is built.
        imageHeaderOptions.inJustDecodeBounds = true;
        try (InputStream in = file.openInputStream()) {
            if (in != null) BitmapFactory.decodeStream(in, null, imageHeaderOptions);
        } catch (Exception e) {
            // -1 on both sides tells callers the size could not be read.
            imageHeaderOptions.outWidth = imageHeaderOptions.outHeight = -1;
        }
    }

    public static void setGrayScale(ImageView view) {
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 turns the image gray; setColorScale undoes it by clearing the filter.
        matrix.setSaturation(0);
        view.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    public static void setColorScale(ImageView view) {
        view.clearColorFilter();
    }

    public static void setBackgroundDrawable(ImageView view, BitmapDrawable drawable) {
        view.setBackground(drawable);
    }

    public static void setHtmlTextCode(TextView view, String code) {
        // code is a localization key: its text is looked up first, then parsed as HTML.
        view.setText(Html.fromHtml(Localization.getString(code)));
    }

    /** A drawable of the app by its name, 0 when there is none. */
    public static int getImageID(String name) {
        // With no name or no project there is nothing to search, so 0 is returned.
        if (name == null || project == null) return 0;
        try {
            // Linear scan by field name; the first match wins, and the fields are static, so they
            // are read with a null instance.
            for (Field field : project.getDrawableFields())
                if (field.getName().equals(name)) return field.getInt(null);
        } catch (IllegalAccessException e) {
            return 0;
        }
        return 0;
    }

    public static <T> T loadXml(Class<T> type, AndroidFile file) throws Exception {
        try (InputStream in = file.openInputStream()) {
            // A missing stream becomes an exception here, so callers see the same failure path as
            // a parse error.
            if (in == null) throw new java.io.FileNotFoundException(file.getAbsolutePath());
            Serializer serializer = new Persister();
            // Parse errors from Persister propagate to the caller unchanged.
            return serializer.read(type, in);
        }
    }

    public static void writeXml(Object object, AndroidFile file) throws Exception {
        Serializer serializer = new Persister();
        try (OutputStream out = file.openOutputStream()) {
            // As in loadXml, a missing stream fails with the file's path in the message.
            if (out == null) throw new java.io.FileNotFoundException(file.getAbsolutePath());
            serializer.write(object, out);
        }
    }

    /** The file's text, or null when it can't be read. */
    public static String loadTextFile(AndroidFile file) {
        try (InputStream in = file.openInputStream()) {
            // The whole file is read into memory and decoded as UTF-8.
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public static void saveTextFile(File file, String text) {
        try (OutputStream out = new FileOutputStream(file)) {
            // A null text writes an empty file; FileOutputStream truncates any old content first.
            out.write((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Write errors are only printed, so callers cannot tell the save failed.
            e.printStackTrace();
        }
    }

    public static String getSharedString(String key) {
        // Null when the key was never saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }

    public static void saveSharedPreferences(String key, String value) {
        // apply() writes to disk in the background and does not report failure.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    /** dst becomes a copy of src. */
    public static <T> void copyList(List<T> src, List<T> dst) {
        // src and dst must be different lists: clear runs first, so passing the same list empties
        // it.
        dst.clear();
        dst.addAll(src);
    }

    public static int indexOfIgnoreCase(String text, String s, int from) {
        // Both sides are lowercased, so the match ignores case; -1 when s is not found from index
        // from on.
        return text.toLowerCase().indexOf(s.toLowerCase(), from);
    }

    public static void vibrate(int ms) {
        // Does nothing until a vibrator has been assigned.
        if (vibrator != null) vibrator.vibrate(ms);
    }

    /** Widget types that only the donated version may set up. */
    public static boolean isDonatedWidget(WidgetType type) {
        return type == WidgetType.combo;
    }
}
