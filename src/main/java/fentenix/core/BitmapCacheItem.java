/*
 * Cache slot pairing a decoded bitmap with its name and list index.
 */
package fentenix.core;

import android.graphics.Bitmap;

public class BitmapCacheItem {
    public Bitmap bitmap;
    public String name;
    public int ID;
}
