package ralrolia.magicbox.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fentenix.core.EmuManager;
import fentenix.graphics.controls.BitmapControl;
import fentenix.layout.widgets.Widget;

/**
 * A widget's image named in the game's layout is the app's drawable of that name, found through
 * the ProjectSpecificData that the game screen sets as Global.project.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectDrawablesTest {
    private GameSession game;

    @After
    public void stop() {
        if (game != null) game.stop();
    }

    @Test
    public void widgetImageIsTheAppDrawable() throws Exception {
        game = new GameSession();
        game.write("layouts.xml", "<config><layouts><layout><name>Main</name><layers><layer><name>L</name><widgets>"
                + "<uiWidget class=\"fentenix.layout.widgets.KeyWidget\"><name>k</name><type>key</type><bitmap>keyb_hide</bitmap>"
                + "<width>64</width><height>32</height><percLeftL>0</percLeftL><percTopL>0</percTopL><percLeftP>0</percLeftP>"
                + "<percTopP>0</percTopP><nonLayout>false</nonLayout><keys><key><keyCode>29</keyCode></key></keys></uiWidget>"
                + "</widgets></layer></layers></layout></layouts></config>");
        game.start();
        Widget w = EmuManager.findWidgetByName("k");
        BitmapControl image = w.getBitmap();
        // the square keyb_hide.png is fitted into the wide widget: as high as it, centred
        assertTrue(w.getWidth() > w.getHeight());
        assertEquals(w.getHeight(), image.bitmapWidth, 0.5f);
        assertEquals((w.getWidth() - w.getHeight()) / 2f, image.bitmapLeft, 0.5f);
    }
}
