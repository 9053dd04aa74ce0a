/*
 * Runs the app under Robolectric the way a launcher would and reports what ends up on screen. It
 * first presets the default shared preferences from system properties, then starts
 * CollectionActivity. If -Dtap is given, it clicks each grid item with that title and builds the
 * activity the click started, if any. Finally it draws the window into a PNG, adds the engine
 * frame over the game surface, and prints every visible non-empty text. The preferences are
 * written before any activity is built.
 */
package ralrolia.magicbox.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import fentenix.Global;
import fentenix.IO.AndroidFile;
import fentenix.graphics.EmuVideo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import fentenix.collection.CollectionActivity;

/**
 * The start command (not a test: surefire runs it only by name). Launches CollectionActivity as
 * Android does, writes a screenshot to <buildDir>/screen.png and prints the texts on screen.
 * -Ddata=DIR: the data folder; -Dtap=TITLE: taps the item with that title first;
 * -Dpicker: shows the storage picker as on a first start.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        android.content.SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(app).edit();
        // Unless -Dpicker is given, StorageMode is set to "set" so the start skips the storage
        // picker.
        if (System.getProperty("picker") == null) prefs.putString("StorageMode", "set");
        if (System.getProperty("data") != null) prefs.putString("datadirectory", new File(System.getProperty("data")).getAbsolutePath());
        // commit writes synchronously, so the values are on disk before the activity is created.
        prefs.commit();
        // the host has no shared storage folder of its own (Environment.isExternalStorageManager needs one)
        ShadowEnvironment.addExternalDir("storage");

        // setup drives the activity through create, start and resume; the idle then runs any work
        // it posted.
        Activity activity = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String tap = System.getProperty("tap");
        if (tap != null) {
            GridView grid = activity.findViewById(R.id.collection_grid);
            // Only the grid's current child views are searched, and every matching title is
            // clicked.
            for (int i = 0; i < grid.getChildCount(); i++) {
                TextView text = grid.getChildAt(i).findViewById(R.id.collection_item_text);
                if (tap.equals(text.getText().toString())) grid.performItemClick(grid.getChildAt(i), i, i);
            }
            shadowOf(Looper.getMainLooper()).idle();
            // Robolectric records the started intent without starting the activity, so it is built
            // here from the same intent.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                activity = Robolectric.buildActivity(type, next).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }

        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        // The PNG goes into the folder named by java.library.path.
        File png = new File(System.getProperty("java.library.path"), "screen.png");
        if (EmuVideo.surface != null && EmuVideo.surface.isShown()) {
            // GL draws nothing here: the game screen shows the engine's frame in its place
            File frame = new File(png.getParent(), "frame.png");
            AndroidFile file = new AndroidFile(frame.getAbsolutePath());
            EmuVideo.createScreenshot(file);
            Bitmap b = Global.decodeFile(file);
            // If the frame cannot be decoded, the screenshot keeps only what the views drew;
            // otherwise the frame is scaled into the engine's screen rectangle.
            if (b != null) canvas.drawBitmap(b, null, EmuVideo.getScreenRect(), null);
        }
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
        printTexts(decor);
    }

    private static void printTexts(View view) {
        // A hidden view's whole subtree is skipped; visible views are walked depth first in child
        // order.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("text: " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
