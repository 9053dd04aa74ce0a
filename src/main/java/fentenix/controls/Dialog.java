package fentenix.controls;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fentenix.Global;
import fentenix.IO.AndroidFile;
import fentenix.R;
import fentenix.core.EmuManager;
import fentenix.core.Screen;
import fentenix.locales.Localization;

/**
 * Custom dialog window class (with realized some principals for different
 * screen sizes)
 */
public class Dialog extends android.app.Dialog {
	/**
	 * Assigned only in setContentView, so setCaption, setCaptionEx and getCaption do nothing or
	 * return "" until the themed layout has been set.
	 */
	private TextView caption;
	private android.widget.ImageView icon;
	private static int logoIdentifier;
	private LinearLayout toolBar;
	/**
	 * Read only inside setContentView(int), so changing it after that call does not add or remove
	 * the close button.
	 */
	private boolean showCancelButton = true;

	private OnCloseDialogEventListener closeEvent;
	private OnLocalizationDialogEventListener localizeEvent;
	protected LinearLayout contentHolder = null;
	protected View content;

	/**
	 * Event that call when applications localization was changed
	 */
	public interface OnLocalizationDialogEventListener {
		/**
		 * Changing localization event
		 */
		void onLocalize();
	}

	/**
	 * Creates dialog
	 * 
	 * @param context Activity
	 */
	public Dialog(Context context) {
		// The title feature must be requested before any content is set, which is why it is done
		// here and not in setContentView.
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/**
	 * Changing localization event
	 * 
	 * @param event Event that call when applications localization was changed
	 */
	public void setOnLocalizationDialogEventListener(OnLocalizationDialogEventListener event) {
		localizeEvent = event;
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void show() {
		// While showing, the window is made non-focusable so that appearing does not take focus
		// before the main window's system UI flags are copied below. The flag is cleared
		// afterwards so the dialog still gets key and touch input.
		if (EmuManager.isImmersiveMode) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
		// Registered before showing so DialogManager forwards configuration changes to it. onStop
		// removes it again.
		DialogManager.add(this);
		super.show();

		if (EmuManager.isImmersiveMode) {

			// Copy the immersive mode setting of the main window.
			getWindow().getDecorView().setSystemUiVisibility(((Activity) Global.context).getWindow().getDecorView().getSystemUiVisibility());

			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		DialogManager.remove(this);
		System.gc();
	}

	/**
	 * Change localization in dialog contents
	 * 
	 * @param controlID Control identifier
	 * @param languageKey Locale key
	 */
	public void localize(int controlID, String languageKey) {
		localize(null, controlID, languageKey);
	}

	/**
	 * Change localization in dialog contents
	 * 
	 * @param root Root view for find target
	 * @param controlID Control identifier
	 * @param languageKey Locale key
	 */
	public void localize(View root, int controlID, String languageKey) {
		// A null root searches contentHolder, which is null until setContentView has run, so call
		// this only after that. Unknown ids are ignored.
		View item = root == null ? contentHolder.findViewById(controlID) : root.findViewById(controlID);
		if (item == null) {
			return;
		}

		if (item instanceof TextView) {
			((TextView) item).setText(getLocaleString(languageKey));
		} else if (item instanceof CompoundButton) {
			((CompoundButton) item).setText(getLocaleString(languageKey));
		}
	}

	private View.OnClickListener _onClick;

	/**
	 * One listener is created lazily and shared by the icon and the close button. It tells them
	 * apart by view id.
	 */
	private View.OnClickListener onClick() {
		if (_onClick == null) {
			_onClick = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (v.getId() == R.id.dialog_theme_close) {
						if (closeEvent != null) {
							// A close listener returning false keeps the dialog open. With no
							// listener, the close button always dismisses.
							if (closeEvent.onClose()) {
								dismiss();
							}
						} else {
							dismiss();
						}
					} else if (v.getId() == R.id.dialog_theme_image) {
						onIconClick();
					}
				}
			};
		}
		return _onClick;
	}

	@Override
	public void setContentView(int layoutResID) {
		// The caller's layout is not the window content. The dialog_theme frame is, and the given
		// layout is inflated into its dialog_theme_main holder further down.
		super.setContentView(R.layout.dialog_theme);
		caption = (TextView) findViewById(R.id.dialog_theme_caption);
		icon = (android.widget.ImageView) findViewById(R.id.dialog_theme_image);
		icon.setImageResource(Global.logo);
		icon.setOnClickListener(onClick());
		android.widget.ImageView close = (android.widget.ImageView) findViewById(R.id.dialog_theme_close);
		if (showCancelButton) {
			close.setBackgroundResource(R.layout.lastest_selector);
			close.setOnClickListener(onClick());
		} else {
			close.setVisibility(View.GONE);
		}

		contentHolder = (LinearLayout) findViewById(R.id.dialog_theme_main);
		contentHolder.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				int width = Dialog.this.getWindow().getDecorView().getWidth();
				int height = Dialog.this.getWindow().getDecorView().getHeight();
				int orientation = Dialog.this.getContext().getResources().getConfiguration().orientation;
				// Layout passes fire often, so onResize runs only when the decor size or
				// orientation really changed. The -1 start values make the first pass always call
				// it.
				if (lastResizeHeight != height || lastResizeWidth != width || lastResizeOrientation != orientation) {
					lastResizeWidth = width;
					lastResizeHeight = height;
					lastResizeOrientation = orientation;
					onResize(width, height);
				}
			}
		});

		content = getLayoutInflater().inflate(layoutResID, null);
		contentHolder.addView(content);
		// Runs after the content is added so that the localize calls can find the inflated
		// controls.
		onSetLocalizedLayout();
		if (localizeEvent != null) {
			localizeEvent.onLocalize();
		}
		setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return onKeyEvent(keyCode, event);
			}
		});

	}

	/**
	 * Sets dialog witdh and height
	 * 
	 * @param width It is specified in logical pixel
	 * @param height It is specified in pixel
	 */
	public void setSize(int width, int height) {
		// Width is given in dp, converted to pixels and capped at the shorter screen side so it
		// fits in either orientation. Height is passed to setLayout unchanged.
		int maxWidth = Math.min(Screen.systemWidth, Screen.systemHeight);
		width = Global.DensityToPixels(width);
		width = width > maxWidth ? maxWidth : width;
		getWindow().setLayout(width, height);
	}

	private int lastResizeWidth = -1;
	private int lastResizeHeight = -1;
	private int lastResizeOrientation = -1;

	public void onResize(int width, int height) {
	}

	public void onSetLocalizedLayout() {
	}

	/**
	 * Sets content for dialog
	 * 
	 * @param view View (control) for set
	 */
	@Override
	public void setContentView(View view) {
		// Reuses the holder if setContentView was already called, so the view is appended to the
		// existing content. This path does not wire the close button or icon clicks.
		if (contentHolder == null) {
			super.setContentView(R.layout.dialog_theme);
			contentHolder = (LinearLayout) findViewById(R.id.dialog_theme_main);
		}
		caption = (TextView) findViewById(R.id.dialog_theme_caption);
		icon = (android.widget.ImageView) findViewById(R.id.dialog_theme_image);
		icon.setImageResource(Global.logo);
		contentHolder.addView(view);
	}

	public void onConfigurationChanged(Configuration newConfiguration) {
	}

	/**
	 * Add button to dialog titlebar
	 * 
	 * @param id Button identification
	 * @param imageResource Image identification
	 * @param onClick Click event for button
	 */
	public void addToolButton(int id, int imageResource, View.OnClickListener onClick) {
		// The tool bar is built once, on the first button, and placed left of the close button in
		// the title bar. Later buttons are appended to it.
		if (toolBar == null) {
			toolBar = new LinearLayout(Global.context);
			toolBar.setOrientation(LinearLayout.HORIZONTAL);
			toolBar.setGravity(Gravity.CENTER_VERTICAL);
			android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, Global.DensityToPixels(5.0F), 0);
			params.addRule(RelativeLayout.LEFT_OF, R.id.dialog_theme_close);
			toolBar.setLayoutParams(params);
			RelativeLayout title = (RelativeLayout) findViewById(R.id.dialog_theme_titlebar);
			title.addView(toolBar);
		}

		android.widget.ImageView button = new android.widget.ImageView(Global.context);
		button.setId(id);
		button.setImageResource(imageResource);
		button.setOnClickListener(onClick);
		// Each tool button is a fixed 25dp square.
		button.setLayoutParams(new LinearLayout.LayoutParams(Global.DensityToPixels(25.0F), Global.DensityToPixels(25.0F)));
		toolBar.addView(button);
	}

	/**
	 * Returns a localized string
	 * 
	 * @param key Message key
	 * @return Localized string
	 */
	public String getLocaleString(String key) {
		return Localization.getString(key);
	}

	/**
	 * Set dialogs caption (a text will taken from dictionary)
	 * 
	 * @param key Message localization key
	 */
	public void setCaption(String key) {
		if (caption != null) {
			caption.setText(Localization.getString(key));
		}
	}

	/**
	 * Set dialogs caption (simple text)
	 * 
	 * @param text Text for set
	 */

	public void setCaptionEx(String text) {
		if (caption != null) {
			caption.setText(text);
		}
	}

	/**
	 * Get caption text
	 * 
	 * @return Caption text
	 */
	public String getCaption() {
		if (caption != null) {
			return caption.getText().toString();
		} else {
			return "";
		}
	}

	/**
	 * Sets dialogs icon (an image will taken from resources)
	 * 
	 * @param drawableID Image resource ID
	 */
	public void setIcon(int drawableID) {
		if (icon != null) {
			icon.setImageResource(drawableID);
		}
	}

	/**
	 * Sets dialogs icon (an image will taken from user device)
	 * 
	 * @param file File for open
	 */
	public void setIcon(AndroidFile file) {
		if (icon != null) {
			try {
				// Decoded at 40dp. Any failure is swallowed and leaves the current icon in place.
				icon.setImageBitmap(Global.decodeFile(file, Global.DensityToPixels(40.0F)));
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Gets dialog content view (for hide or show a control)
	 * 
	 * @return Dialog view
	 */
	public View getView() {
		// Returns the holder that wraps the content, not the inflated content view itself. It is
		// null before setContentView.
		return contentHolder;
	}

	/**
	 * Returns value indicating whether the Window of this Dialog is hidden
	 * 
	 * @return true if the window of this Dialog is hidden
	 */
	public boolean isHidden() {
		return this.getWindow().getDecorView().getVisibility() != View.VISIBLE;
	}

	/**
	 * Whether we show a cancel button in the dialog window
	 * 
	 * @return true if showing
	 */
	public boolean isShowCancelButton() {
		return showCancelButton;
	}

	/**
	 * Set show a cancel button (need update control)
	 * 
	 * @param value Value
	 */
	public void setShowCancelButton(boolean value) {
		showCancelButton = value;
	}

	/**
	 * Show or hide titlebar
	 * 
	 * @param value Show or hide
	 */
	public void setTitleBarVisible(boolean value) {
		RelativeLayout title = (RelativeLayout) findViewById(R.id.dialog_theme_titlebar);
		title.setVisibility(value ? View.VISIBLE : View.GONE);
	}

	/**
	 * Show or hide titlebar separate line
	 * 
	 * @param value Show or hide
	 */
	public void setTitleBarLineVisible(boolean value) {
		LinearLayout title = (LinearLayout) findViewById(R.id.dialog_theme_titlebarline);
		title.setVisibility(value ? View.VISIBLE : View.GONE);
	}

	/**
	 * Set padding in dip point for dialog contents
	 * 
	 * @param left Left padding
	 * @param top Top padding
	 * @param right Right padding
	 * @param bottom Bottom padding
	 */
	public void setPaddingInDP(int left, int top, int right, int bottom) {
		getView().setPadding(
				Global.DensityToPixels(left),
				Global.DensityToPixels(top),
				Global.DensityToPixels(right),
				Global.DensityToPixels(bottom));
	}

	/**
	 * Event that adds before dialog hiding
	 * 
	 * @param event Event listener
	 */
	public void setOnCloseDialogEventListener(OnCloseDialogEventListener event) {
		closeEvent = event;
	}

	/**
	 * Interface for handling event
	 */
	public interface OnCloseDialogEventListener {
		/**
		 * Invokes before dialog hiding
		 * 
		 * @return If true, the control will be hidden
		 */
		boolean onClose();
	}

	private View scrollableView;

	/**
	 * Gets the scrollable view of the dialog
	 * 
	 * @return Scrollable view
	 */
	public View getScrollableView() {
		return scrollableView;
	}

	protected void onIconClick() {
	}

	protected boolean onKeyEvent(int keyCode, KeyEvent event) {
		return false;
	}
}
