/*
 * Draws extra content over the stock keyboard after the base class paints it: resource icons on
 * the Shift, Ctrl and Alt keys whose keyIcon field is above zero, and each other key's
 * popupCharacters in orange at its bottom-right corner. invalidateKeyByCode maps a modifier key
 * code to its key index for redraw. When reflection yields the base class's mCanvas, drawing goes
 * there and each icon field is cleared after one paint. Otherwise drawing uses the onDraw canvas.
 */
package fentenix.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.Keyboard.Key;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.KeyEvent;

import java.lang.reflect.Field;
import java.util.List;

import fentenix.Global;

/**
 * 自定义键盘视图
 * 
 * 在基类 KeyboardView 的 onDraw 之后，为指定按键绘制图标，
 * 并在带有 popupCharacters 的按键右下角绘制橙色字符。
 */
class CustomKeyboardView extends KeyboardView {

	private Context context;

	/* 按键图标的资源 id，大于 0 时在下一次绘制中画到对应按键上 */
	public int keyIcon59;
	public int keyIcon60;
	public int keyIcon113;
	public int keyIcon114;
	public int keyIcon57;
	public int keyIcon58;

	/* 通过反射取得的基类 mCanvas，为 null 时使用 onDraw 传入的画布 */
	private Canvas superCanvas;

	/* 绘制 popupCharacters 的画笔 */
	private Paint popupPaint;

	/* 用来存放多个按键的图标，使其在绘制的时候避免重复生成 drawable 对象 */
	private SparseArray<Drawable> drawableCache;

	/* 根据key code，找出按键在键盘按键列表中的位置 */
	private SparseArray<Integer> keyIndexByCode;
	/* 用来绘制 */
	private Drawable currentDrawable;

	public CustomKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * 刷新指定 key code 对应的按键。
	 * 
	 * @param keyCode
	 */
	public void invalidateKeyByCode(int keyCode) {
		// Built once, on the first call, from the keyboard attached then, and only for the six
		// modifier codes; each value is the key's position in the full key list, since index
		// counts every key.
		if (keyIndexByCode == null) {
			keyIndexByCode = new SparseArray<Integer>();
			Keyboard keyboard = this.getKeyboard();
			List<Key> keyList = keyboard.getKeys();
			int index = 0;
			for (Key key : keyList) {
				if (key.codes[0] == KeyEvent.KEYCODE_ALT_LEFT || key.codes[0] == KeyEvent.KEYCODE_ALT_RIGHT
						|| key.codes[0] == KeyEvent.KEYCODE_SHIFT_LEFT || key.codes[0] == KeyEvent.KEYCODE_SHIFT_RIGHT
						|| key.codes[0] == KeyEvent.KEYCODE_CTRL_LEFT || key.codes[0] == KeyEvent.KEYCODE_CTRL_RIGHT) {
					keyIndexByCode.append(key.codes[0], index);
				}
				index++;
			}
		}
		// keyCode must be one of those codes present on the keyboard; otherwise get returns null
		// and unboxing it throws NullPointerException.
		super.invalidateKey(keyIndexByCode.get(keyCode));
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// If the field lookup fails, superCanvas keeps its earlier value, which starts as null.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			try {
				Field field = getClass().getSuperclass().getDeclaredField(
						"mCanvas");
				field.setAccessible(true);

				superCanvas = (Canvas) field.get(this);
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}

		// Setup
		Keyboard keyboard = this.getKeyboard();
		List<Key> keyList = keyboard.getKeys();
		int textSpace = Global.DensityToPixels(6.0F);

		// Branches are exclusive, so a modifier key whose icon field is 0 falls through to the
		// popupCharacters check.
		for (Key key : keyList) {
			if (key.codes[0] == KeyEvent.KEYCODE_SHIFT_LEFT && keyIcon59 > 0) {
				drawKeyIcon(canvas, key, keyIcon59);// 绘制按键图标

				// The icon is cleared only after drawing into superCanvas; with the onDraw canvas
				// it stays set and is drawn again on every frame.
				if (superCanvas != null)
					keyIcon59 = 0; // 设置为0，避免重复绘制

			} else if (key.codes[0] == KeyEvent.KEYCODE_SHIFT_RIGHT && keyIcon60 > 0) {
				drawKeyIcon(canvas, key, keyIcon60);// 绘制按键图标
				if (superCanvas != null)
					keyIcon60 = 0; // 设置为0，避免重复绘制
			} else if (key.codes[0] == KeyEvent.KEYCODE_CTRL_LEFT && keyIcon113 > 0) {// Ctrl
				drawKeyIcon(canvas, key, keyIcon113);// 绘制按键图标
				if (superCanvas != null)
					keyIcon113 = 0; // 设置为0，避免重复绘制
			} else if (key.codes[0] == KeyEvent.KEYCODE_CTRL_RIGHT && keyIcon114 > 0) {// Ctrl
				drawKeyIcon(canvas, key, keyIcon114);// 绘制按键图标
				if (superCanvas != null)
					keyIcon114 = 0; // 设置为0，避免重复绘制
			} else if (key.codes[0] == KeyEvent.KEYCODE_ALT_LEFT && keyIcon57 > 0) {// Alt
				drawKeyIcon(canvas, key, keyIcon57);// 绘制按键图标
				if (superCanvas != null)
					keyIcon57 = 0; // 设置为0，避免重复绘制
			} else if (key.codes[0] == KeyEvent.KEYCODE_ALT_RIGHT && keyIcon58 > 0) {// Alt
				drawKeyIcon(canvas, key, keyIcon58);// 绘制按键图标
				if (superCanvas != null)
					keyIcon58 = 0; // 设置为0，避免重复绘制

			} else if (key.popupCharacters != null) {

				// 上浮Key 的绘制
				if (popupPaint == null) {
					// Built once, so its size stays fixed even if the key text size changes later.
					popupPaint = new Paint();
					popupPaint.setTextSize(20);
					popupPaint.setAntiAlias(false);
					popupPaint.setAlpha(255);
					popupPaint.setColor(Color.parseColor("#ffa500"));
					popupPaint.setTypeface(Typeface.create(Typeface.DEFAULT,
							Typeface.BOLD));

					// 设置字体大小为按键字体的一半
					Field field;
					try {
						field = getClass().getSuperclass().getDeclaredField(
								"mKeyTextSize");
						field.setAccessible(true);
						// Half the base class's mKeyTextSize, e.g. 36 >> 1 = 18; if reflection
						// fails the size stays 20.
						popupPaint.setTextSize(field.getInt(this) >> 1);
					} catch (NoSuchFieldException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
				Canvas canvasOrSuperCanvas = superCanvas == null ? canvas
						: superCanvas;

				String popCharacter = key.popupCharacters.toString();
				// Right-aligns the text inside a textSpace margin: x 100, width 80, text width 10,
				// textSpace 9 gives x = 161; y is the baseline, textSpace above the key's bottom
				// edge.
				float x = key.x + key.width
						- popupPaint.measureText(popCharacter) - textSpace;
				float y = key.y + key.height - textSpace;
				canvasOrSuperCanvas
						.drawText(popCharacter, x, y, popupPaint);
			}
		}
	}

	/**
	 * 绘制Key图标
	 * 
	 * @param canvas
	 *            画布
	 * @param key
	 *            Key对象
	 * @param drawableId
	 *            图标的resId
	 */
	private void drawKeyIcon(Canvas canvas, Key key, int drawableId) {
		if (drawableCache == null) {
			drawableCache = new SparseArray<Drawable>();
		}

		// One Drawable is shared per resource id, so setBounds below moves that shared instance
		// onto the current key.
		currentDrawable = drawableCache.get(drawableId);// 先从Cache中获取Drawable对象
		if (currentDrawable == null) {
			currentDrawable = getResources().getDrawable(
					drawableId);// 如果Cache中为空，那么重新创建一个
			drawableCache.append(drawableId, currentDrawable);
		}
		currentDrawable.setBounds(key.x, key.y, key.x + key.width, key.y
				+ key.height);// 设置Key图标绘制区域
		currentDrawable.draw(superCanvas != null ? superCanvas : canvas);// 绘制
	}

}
