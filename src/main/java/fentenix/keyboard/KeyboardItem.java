package fentenix.keyboard;

/**
 * Tracked state of one key: press time, down flag and the modifiers held with it.
 */
public class KeyboardItem
{
    public long downTime = 0; //time when the key was pushed

    //key already got up or down event
    public boolean isDown = false;

    //whether ctrl, alt or shift are pushed along with the key
    public boolean isCtrl = false;
    public boolean isAlt = false;
    public boolean isShift = false;

    /**
     * True only when the down flag and all three modifier flags match; downTime is not compared.
     */
    public boolean equals(boolean isDown, boolean isCtrl, boolean isAlt, boolean isShift)
    {
        if (this.isDown != isDown)
            return false;
        
        if (this.isCtrl != isCtrl)
            return false;

        if (this.isAlt != isAlt)
            return false;
        
        if (this.isShift != isShift)
            return false;

        return true;
    }
}
