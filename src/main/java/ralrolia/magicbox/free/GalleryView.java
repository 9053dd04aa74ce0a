/*
 * An image view that copies its image matrix into a public nine-value array after each layout
 * pass, so other code can read scale and translation directly.
 */
package ralrolia.magicbox.free;

import android.content.Context;
import android.util.AttributeSet;

import fentenix.controls.ImageView;

public class GalleryView extends ImageView
{
	/*
	 * Matrix for image position.
	 */
	public float[] matrix = new float[9];
	
	
	public GalleryView(Context context)
	{
		super(context);
	}
	
	public GalleryView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public GalleryView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	
	@Override
	protected void onLayout(boolean hasChanged, int left, int top, int right, int bottom)
	{
		super.onLayout(hasChanged, left, top, right, bottom);
		
		// Runs after the base layout, so the array holds the matrix as it is afterwards.
		getImageMatrix().getValues(matrix);
	}
}
