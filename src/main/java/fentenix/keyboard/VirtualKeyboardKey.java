package fentenix.keyboard;

/**
 * One key: texture size from the bitmap pass, screen rectangle from parse, and a label given by
 * text, symbol or image.
 */
public class VirtualKeyboardKey
{
    public float width, height; //size of the key in the keyboard texture
    public String text;
    /**
     * Small secondary label drawn in the top right corner of the key.
     */
    public String symbol; 
    /**
     * Drawable resource id; -1 means the text is drawn instead.
     */
    public int imageResource = -1;
    public float percentageWidth = 0f; //width of the key in percent of the keyboard width (used if the row is not proportional)
    public int keyCode;
    public int modifier = -1; //index of the modifier this key represents, -1 if the key is not a modifier
    /**
     * Screen coordinates set by parse and used for touch hits and overlays.
     */
    public float drawX, drawY, drawWidth, drawHeight;
    public boolean drawBackground = true;
    /**
     * Invisible keys still take up space but are not drawn and do not catch taps.
     */
    public boolean visible = true;

    public VirtualKeyboardKey()
    {

    }

    public VirtualKeyboardKey(int keyCode, String text)
    {
        this.keyCode = keyCode;
        this.text = text;
    }

    public VirtualKeyboardKey(int keyCode, String text, float percentageWidth)
    {
        this.keyCode = keyCode;
        this.text = text;
        this.percentageWidth = percentageWidth;
    }

    public VirtualKeyboardKey(int keyCode, String text, float percentageWidth, int mod)
    {
        this.keyCode = keyCode;
        this.text = text;
        this.percentageWidth = percentageWidth;
        this.modifier = mod;
    }

    //image constructors
    public VirtualKeyboardKey(int keyCode, int imageID)
    {
        this.keyCode = keyCode;
        this.imageResource = imageID;
    }

    public VirtualKeyboardKey(int keyCode, int imageID, float percentageWidth)
    {
        this.keyCode = keyCode;
        this.imageResource = imageID;
        this.percentageWidth = percentageWidth;
    }

    public VirtualKeyboardKey(int keyCode, int imageID, float percentageWidth, int mod)
    {
        this.keyCode = keyCode;
        this.imageResource = imageID;
        this.percentageWidth = percentageWidth;
        this.modifier = mod;
    }
}
