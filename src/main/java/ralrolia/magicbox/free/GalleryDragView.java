/*
 * Covers the whole view with translucent white, then draws a red circle of radius 50 centred on
 * the bottom-right corner, so only one quarter of it shows. Every constructor calls init, so the
 * Paint exists before the first onDraw.
 */
package ralrolia.magicbox.free;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class GalleryDragView extends View
{
	Paint paint;

	
	public GalleryDragView (Context context)
	{
		super(context);
		init();
	}
	
	public GalleryDragView (Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}
	
	public GalleryDragView (Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init();
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public GalleryDragView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}
	
	@Override
	public void onDraw (Canvas canvas)
	{
		super.onDraw(canvas);
		
		// draw background
		paint.setStyle(Style.FILL);
		paint.setColor(Color.WHITE);
		// Alpha is set after the color because setColor also replaces alpha; 180 of 255 lets
		// whatever is below show partly through.
		paint.setAlpha(180);
		canvas.drawPaint(paint);
		
		// draw circle
		paint.setColor(Color.RED);
		// Restores full opacity, because the paint still has alpha 180 from the background pass.
		paint.setAlpha(255);
		canvas.drawCircle(getWidth(), getHeight(), 50, paint);
	}
	
	//	init
	
	private void init()
	{
		paint = new Paint();
	}
}
