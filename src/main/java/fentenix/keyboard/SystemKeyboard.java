/*
 * Declares the show, hide, refresh, dispose and visibility calls a keyboard provides.
 */
package fentenix.keyboard;

public abstract class SystemKeyboard
{
    abstract public void show();
    abstract public boolean hide();
    abstract public void invalidate();
    abstract public void dispose();
    abstract public boolean isVisible();
}
