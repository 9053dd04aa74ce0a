package fentenix.dosbox;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import fentenix.Global;
import fentenix.IO.AndroidFile;
import fentenix.logging.Log;

/**
 * The game's engine settings (CPU cycles and frame skip), kept in dosbox.xml in the game's folder
 * and handed to the engine.
 */
@Root(name = "dosboxConfig", strict = false)
public class DosboxConfig {
    public static DosboxConfig config;

    @Element(name = "cycles", required = false)
    private int cycles = 3000;
    @Element(name = "frameskip", required = false)
    private int frameskip = 0;

    private static native void nativeSetCycles(int cycles);
    private static native void nativeSetFrameskip(int frameskip);

    private static AndroidFile getFile() {
        return new AndroidFile(Global.currentGameRootPath, "dosbox.xml");
    }

    /**
     * Loads the current game's config (defaults when there is none) and hands it to the engine.
     */
    public static void load() {
        config = null;
        AndroidFile file = getFile();
        if (file.exists()) {
            try {
                config = Global.loadXml(DosboxConfig.class, file);
            } catch (Exception e) {
                Log.log("DosboxConfig " + e.getMessage());
            }
        }
        if (config == null)
            config = new DosboxConfig();
        nativeSetCycles(config.cycles);
        nativeSetFrameskip(config.frameskip);
    }

    private void save() {
        try {
            Global.writeXml(this, getFile());
        } catch (Exception e) {
            Log.log("DosboxConfig " + e.getMessage());
        }
    }

    public int getFrameskip() {
        return frameskip;
    }

    /**
     * Values outside 0..8 are ignored. With apply, the engine takes the value now.
     */
    public void setFrameskip(int frameskip, boolean apply) {
        if (frameskip < 0 || frameskip > 8)
            return;
        this.frameskip = frameskip;
        save();
        if (apply)
            nativeSetFrameskip(frameskip);
    }

    public int getCycles() {
        return cycles;
    }

    public String getCyclesInfo() {
        return String.valueOf(cycles);
    }

    /**
     * Returns whether the value was taken: it must be at least 1 and differ from the current one.
     * With apply, the engine takes the value now.
     */
    public boolean setCycles(int cycles, boolean apply) {
        if (cycles < 1 || cycles == this.cycles)
            return false;
        this.cycles = cycles;
        save();
        if (apply)
            nativeSetCycles(cycles);
        return true;
    }
}
