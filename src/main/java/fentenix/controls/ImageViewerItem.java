/*
 * Holds the data for one grid cell: a foreground image picked by resource ID, theme ID or file
 * name, an optional background, a localized label, a text color, and the disabled, gray and
 * checked flags. A resource ID of -1 means the theme ID applies, and the two setters keep the two
 * ways of naming an image apart. The two bitmap methods decode whichever image the item points to.
 */
package fentenix.controls;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import fentenix.Global;
import fentenix.IO.AndroidFile;
import fentenix.core.Theme;
import fentenix.locales.Localization;

public class ImageViewerItem {
    /**
     * A resourceID of -1 selects the theme image. bgrResourceID is used only when
     * backgroundFromFile is false.
     */
    private int resourceID, bgrResourceID;
    private String themeID;
    private String name;
    private String description;
    private boolean fromFile;
    private boolean backgroundFromFile;
    // null means the default text color from Global
    private Integer textColor = null;
    /**
     * When an item comes from a static cache, the same object is shared by every dialog, including
     * its isChecked value.
     */
    public boolean isDisabled = false,
                    grayScale = false,
                    isChecked = false;

    /**
     * The file name of the background, used when backgroundFromFile is true.
     */
    public String bgrName;

    private Object tag;

    public ImageViewerItem() {
    }

    /**
     * Every constructor takes a localization key and stores the translated text, not the key
     * itself.
     */
    public ImageViewerItem(int resourceID, String name, String keyDescription) {
        this.resourceID = resourceID;
        this.themeID = null;
        this.name = name;
        this.description = Localization.getString(keyDescription);
    }

    public ImageViewerItem(int resourceID, String name, String keyDescription, int textColor, boolean fromFile) {
        this.resourceID = resourceID;
        this.themeID = null;
        this.name = name;
        this.description = Localization.getString(keyDescription);
        this.fromFile = fromFile;
        this.textColor = textColor;
    }

    public ImageViewerItem(int resourceID, String name, String keyDescription, Object tag) {
        this.resourceID = resourceID;
        this.themeID = null;
        this.name = name;
        this.description = Localization.getString(keyDescription);
        this.tag = tag;
    }

    public ImageViewerItem(String themeID, String name, String keyDescription) {
        this.resourceID = -1;
        this.themeID = themeID;
        this.name = name;
        this.description = Localization.getString(keyDescription);
    }

    public ImageViewerItem(String themeID, String name, String keyDescription, int textColor, boolean fromFile) {
        this.resourceID = -1;
        this.themeID = themeID;
        this.name = name;
        this.description = Localization.getString(keyDescription);
        this.fromFile = fromFile;
        this.textColor = textColor;
    }

    /**
     * A disabled item also gets gray text and the gray-scale flag. A disabled value of false
     * leaves the defaults unchanged.
     */
    public ImageViewerItem(String themeID, String name, String keyDescription, boolean fromFile, boolean isDisabled) {
        this.resourceID = -1;
        this.themeID = themeID;
        this.name = name;
        this.description = Localization.getString(keyDescription);
        this.fromFile = fromFile;
        this.isDisabled = isDisabled;
        if (isDisabled) {
            this.textColor = Color.GRAY;
            this.grayScale = true;
        }
    }

    /**
     * Setting a theme ID switches the item to theme mode by setting resourceID to -1.
     */
    public void setThemeID(String themeID) {
        this.themeID = themeID;
        this.resourceID = -1;
    }

    public String getThemeID() {
        return this.themeID;
    }

    /**
     * Setting a resource ID clears the theme ID, so the resource is what gets drawn.
     */
    public void setResourceID(int resourceID) {
        this.resourceID = resourceID;
        this.themeID = null;
    }

    public int getResourceID() {
        return this.resourceID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    /**
     * The argument is a key and is translated right away, and getDescription returns the
     * translated text.
     */
    public void setDescription(String keyDescription) {
        this.description = Localization.getString(keyDescription);
    }

    public String getDescription() {
        return this.description;
    }

    public boolean isFromFile() {
        return this.fromFile;
    }

    public void setFromFile(boolean fromFile) {
        this.fromFile = fromFile;
    }

    public boolean isBackgroundFromFile() {
        return this.backgroundFromFile;
    }

    public void setBackgroundFromFile(boolean fromFile) {
        this.backgroundFromFile = fromFile;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object o) {
        this.tag = o;
    }

    /**
     * Without its own color, the item uses Global.textColor1 as it is at the time of the call.
     */
    public int getTextColor() {
        return textColor == null ? Global.textColor1 : textColor;
    }

    public void setTextColor(int c) {
        textColor = c;
    }

    public void setBackgroundResourceID(int i) {
        bgrResourceID = i;
    }

    public int getBackgroundResourceID() {
        return bgrResourceID;
    }

    public void setBackgroundName(String name) {
        this.bgrName = name;
    }

    public void setGrayScale(boolean g) {
        this.grayScale = g;
    }

    /**
     * The order is file first, then a resource ID of 0 or more, then the theme image. File images
     * are always read from the game images folder.
     */
    public Bitmap getImageBitmap() {
        if (this.fromFile) {
            return Global.decodeFile(new AndroidFile(Global.currentGameImagesPath, this.name));
        }
        Bitmap bitmap;
        if (this.resourceID > -1) {
            bitmap = BitmapFactory.decodeResource(Global.context.getResources(), this.resourceID);
        } else {
            bitmap = Theme.getBitmap(this.themeID);
        }
        return bitmap;
    }

    /**
     * Decodes either the background file or the background resource. There is no theme case for
     * backgrounds.
     */
    public Bitmap getBackgroundImageBitmap() {
        if (this.backgroundFromFile) {
            return Global.decodeFile(new AndroidFile(Global.currentGameImagesPath, this.bgrName));
        }
        return BitmapFactory.decodeResource(Global.context.getResources(), this.bgrResourceID);
    }
}
