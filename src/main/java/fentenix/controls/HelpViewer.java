package fentenix.controls;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;

import fentenix.Global;
import fentenix.IO.AndroidFile;
import fentenix.IO.FileBrowser;
import fentenix.IO.Files;
import fentenix.IO.StorageInfo;
import fentenix.IO.Storages;
import fentenix.R;
import fentenix.locales.Language;
import fentenix.locales.Localization;

//tutorial page window

/**
 * Html page viewer control
 */
public class HelpViewer extends Dialog {
	/**
	 * Negative so it cannot equal any generated resource id tested in the click handler.
	 */
	final int SETTINGS_MENU_ID = -1000;
	private String home;
	private TextView htmlContent;
	private ScrollView scroller;
	private boolean checkedStart;
	private android.widget.ImageView checked;
	// how many DPI of image size for the rendering as an icon
	private int imgSize;
	private View.OnClickListener onClick;
	/**
	 * Static and keyed by home page, so dialogs opened with the same home share one history until
	 * clear() is called.
	 */
	private static HashMap<String, LinkedList<String>> histories;
	private LinkedList<String> history;
	private String lastUrl;

	// localization
	private static Language language;

	/**
	 * Creates help viewer dialog
	 * 
	 * @param caption Dialog caption (localization key)
	 * @param home Asset path of the home html-page
	 * @param openFile File name html-page which you want to see immediately
	 * @param startPageEnabled Initial state of the show-on-start option
	 * @param hideStartPageEnable Hide option checkbox
	 * @param rememberCurrentLocation Memorize where you were when you closed
	 *            dialog (create history node)
	 */
	public HelpViewer(String caption, String home, String openFile, boolean startPageEnabled, boolean hideStartPageEnable, boolean rememberCurrentLocation) {
		super(Global.context);
		setContentView(R.layout.help);
		setCaption(caption);
		// The field is stored before the parameter is overwritten below, so the Home button always
		// returns to the original home page, not to the page opened first.
		this.home = home;
		checkedStart = startPageEnabled;
		imgSize = Global.DensityToPixels(45.0F);
		htmlContent = (TextView) findViewById(R.id.help_html);
		htmlContent.setMovementMethod(LinkMovementMethod.getInstance());
		checked = (android.widget.ImageView) findViewById(R.id.help_enabled_onstart);
		TextView text = (TextView) findViewById(R.id.help_enabled_onstart_text);
		scroller = (ScrollView) findViewById(R.id.help_scroller);

		if (!hideStartPageEnable) {
			checked.setOnClickListener(getOnClickEvent());
			text.setOnClickListener(getOnClickEvent());
			setCheckedImage();
		} else {
			checked.setVisibility(View.GONE);
			text.setVisibility(View.GONE);
		}

		if (Global.isDebuggable) {
			addToolButton(SETTINGS_MENU_ID, R.drawable.icon_settings_48, getOnClickEvent());
		}

		ImageButton btn = (ImageButton) findViewById(R.id.help_home);
		btn.setOnClickListener(getOnClickEvent());
		btn = (ImageButton) findViewById(R.id.help_back);
		btn.setOnClickListener(getOnClickEvent());

		if (rememberCurrentLocation) {
			if (histories == null) {
				histories = new HashMap<String, LinkedList<String>>();
			}

			history = histories.get(home);
			if (history == null) {
				history = new LinkedList<String>();
				histories.put(home, history);
			}
		} else {
			history = new LinkedList<String>();
		}

		if (openFile == null) {
			// Resumes at the page left last time. That entry is popped because it becomes the
			// current page.
			if (history.size() > 0) {
				home = history.getLast();
				history.removeLast();
			}
		} else {
			home = openFile;
		}

		setTextViewHTML(home);
		lastUrl = home;
	}

	@Override
	public void onSetLocalizedLayout() {
		localize(R.id.help_home, "common_home");
		localize(R.id.help_back, "common_back");
		localize(R.id.help_enabled_onstart_text, "help_show_on_start");
	}

	public HelpViewer(String caption, String home, String openFile, boolean startPageEnabled, boolean hideStartPageEnable) {
		this(caption, home, openFile, startPageEnabled, hideStartPageEnable, false);
	}

	public HelpViewer(String caption, String home, String openFile) {
		this(caption, home, openFile, false, true);
	}

	@Override
	protected void onStop() {
		// Pushes the current page before unregistering, so a remembered history resumes here next
		// time.
		addHistory();
		super.onStop();
	}

	private View.OnClickListener getOnClickEvent() {
		if (onClick == null) {
			onClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getId() == R.id.help_home) {
						try {
							// addHistory must run before lastUrl is reassigned, so the page being
							// left is pushed, not the new one.
							setTextViewHTML(home);
							addHistory();
							lastUrl = home;
						} catch (Exception e) {
						}
					} else if (v.getId() == R.id.help_back) {
						// Back pops without pushing the page being left, so it only walks
						// backwards.
						if (history.size() > 0) {
							try {
								setTextViewHTML(history.getLast());
								lastUrl = history.getLast();
								history.removeLast();
							} catch (Exception e) {
							}
						}
					} else if (v.getId() == R.id.help_enabled_onstart || v.getId() == R.id.help_enabled_onstart_text) {
						checkedStart = !checkedStart;
						setCheckedImage();
						if (event != null) {
							event.onStartEnable(checkedStart);
						}
					} else if (v.getId() == SETTINGS_MENU_ID) {

						Storages.onDrivePick(getContext(), new Storages.onDrivePickListener() {
							@Override
							public void onPick(StorageInfo drive) {
								FileBrowser fs = new FileBrowser(getContext(), drive.path, null, new String[] { ".html", ".HTML" }, false);
								fs.setCaption("Html test");
								fs.setOnPickFileEvent(new FileBrowser.OnPickFileClickListener() {
									@Override
									public boolean onPick(String filename) {
										try {
											AndroidFile file = new AndroidFile(filename);
											htmlContent.setText(Html.fromHtml(Files.readTextFile(file)));
										} catch (IOException e) {
											e.printStackTrace();
										}
										return true;
									}
								});
								fs.show();
							}
						});

					}
				}
			};
		}
		return onClick;
	}

	/**
	 * Hide the panel with standard navigation buttons: To top, To Menu
	 */
	public void hideNavigationPanel() {
		findViewById(R.id.help_navigation_panel).setVisibility(View.GONE);
	}

	/**
	 * Set the default settings (localization, histories)
	 */
	public static void clear() {
		histories = null;
		language = Localization.defaultLocalization;
	}

	/**
	 * Set the localization for some words
	 * 
	 * @param language Current application language
	 */
	public static void setLocalization(Language language) {
		HelpViewer.language = language;
	}

	// loads html images from assets, a "_<size>dp." part in the name sets the size
	private class ImageGetter implements Html.ImageGetter {
		@Override
		public Drawable getDrawable(String source) {
			Drawable d = null;
			try {
				// A source such as "arrow_48dp.png" is sized from the digits between the last
				// underscore before "dp." and "dp.", here 48dp. Any other name uses imgSize (45dp).
				InputStream is = Global.context.getAssets().open("help/images/" + source);
				d = Drawable.createFromStream(is, null);
				is.close();
				int ind = source.indexOf("dp.");
				int size;
				int underscore;
				if (ind > -1 && (underscore = source.lastIndexOf("_", ind)) > -1) {
					size = Global.DensityToPixels(Integer.parseInt(source.substring(underscore + 1, ind)));
					d.setBounds(0, 0, size, size);
				} else {
					size = imgSize;
				}
				d.setBounds(0, 0, size, size);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return d;
		}
	}

	/**
	 * Interface for passing dialog events
	 */
	public interface HelpEventListener {
		/**
		 * Invoked when the show-on-start option is toggled
		 * 
		 * @param enabled Show flag
		 */
		void onStartEnable(boolean enabled);
	}

	private HelpEventListener event;

	private void setCheckedImage() {
		checked.setImageResource(checkedStart ? R.drawable.checkbox1_03_checked : R.drawable.checkbox1_03_unchecked);
	}

	private void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
		int start = strBuilder.getSpanStart(span);
		int end = strBuilder.getSpanEnd(span);
		int flags = strBuilder.getSpanFlags(span);
		// URLSpan would hand the link to another app. Replacing it with a ClickableSpan over the
		// same range and flags loads the target from assets inside this viewer.
		ClickableSpan clickable = new ClickableSpan() {
			@Override
			public void onClick(View view) {
				// As with home and back, a target that is not an asset leaves the page as it is.
				try {
					setTextViewHTML(span.getURL());
					addHistory();
					lastUrl = span.getURL();
				} catch (Exception e) {
				}
			}
		};
		strBuilder.setSpan(clickable, start, end, flags);
		strBuilder.removeSpan(span);
	}

	private void addHistory() {
		if (lastUrl == null) {
			return;
		}
		// protective against double
		if (history.size() > 0 && history.getLast().equals(lastUrl)) {
			return;
		}
		history.add(lastUrl);
	}

	private void setTextViewHTML(String url) {
		CharSequence sequence = Html.fromHtml(loadHtmlFromAssets(url), new ImageGetter(), null);
		SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
		URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
		for (URLSpan span : urls) {
			makeLinkClickable(strBuilder, span);
		}
		htmlContent.setText(strBuilder);
		// Posted so the scroll reset runs after the new text has been laid out. Otherwise the old
		// scroll position could remain.
		scroller.post(new Runnable() {
			@Override
			public void run() {
				scroller.scrollTo(0, 0);
			}
		});
	}

	// you can load local localized pages
	private String loadHtmlFromAssets(String url) {
		String html = null;
		try {
			InputStream is = null;
			// A localized copy named url + "." + language id is tried first. If it is missing, the
			// plain asset is used, and null is returned when neither exists.
			if (language != Localization.defaultLocalization) {
				try {
					is = Global.context.getAssets().open(url + "." + language.id);
				} catch (IOException ignored) {
				}
			}
			// default localization
			if (is == null) {
				try {
					is = Global.context.getAssets().open(url);
				} catch (IOException ignored) {
				}
			}
			if (is == null) {
				return null;
			}
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			html = new String(buffer);
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
		return html;
	}

	/**
	 * Set listener for passing various events
	 * 
	 * @param event Listener
	 */
	public void setOnHelpEventListener(HelpEventListener event) {
		this.event = event;
	}
}
