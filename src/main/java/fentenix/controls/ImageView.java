package fentenix.controls;

import android.content.Context;
import android.util.AttributeSet;

import fentenix.Global;
import fentenix.IO.AndroidFile;
import fentenix.core.Theme;

/**
 * Image loader control with support for reads from android-file path
 */
public class ImageView extends android.widget.ImageView {
	/**
	 * Creates image view from defined context
	 * 
	 * @param context Activity context
	 */
	public ImageView(Context context) {
		super(context);
	}

	/**
	 * Creates image view from resource ID
	 * 
	 * @param context Activity context
	 * @param attrs Object used to set values
	 */
	public ImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Creates image view from resource ID
	 * 
	 * @param context Activity context
	 * @param attrs Object used to set values
	 * @param defStyle Style for control
	 */
	public ImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Sets standard image from theme
	 * 
	 * @param imageKey Image key from theme
	 */
	public void setThemeImage(String imageKey) {
		// A file from a custom theme takes precedence. When the theme is not custom or has no file
		// for the key, the bundled resource for the key is used.
		if (Theme.custom) {
			AndroidFile file = Theme.getFile(imageKey);
			if (file != null) {
				this.setImageBitmap(Global.decodeFile(file));
				return;
			}
		}
		this.setImageResource(Theme.get(imageKey));
	}
}
