/*
 * Shows an HTML file in a full-width WebView dialog, or a localized placeholder page when no path
 * is given, with back, forward, close and in-page search controls. The constructor does all the
 * wiring. The WebViewClient keeps workingDir set to the folder of the latest SAF page and loads
 * clicked links itself. search() keeps the last query in the search box's tag, which decides
 * whether to start a new find or step to the next match.
 */
package fentenix.layout.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import fentenix.Global;
import fentenix.IO.AndroidFile;
import fentenix.controls.Dialog;
import fentenix.locales.Localization;

// Dialog class to view HTML files
@SuppressWarnings("deprecation")
class WebViewDialog extends Dialog
{
	// Constructor: create the dialog with full width and wrapped height
	public WebViewDialog(final Context context, String title, String filePath)
	{
		super(context);
		setContentView(fentenix.R.layout.walkthrough);
		setTitleBarVisible(false);
		setTitleBarLineVisible(false);
		// Copies the current window attributes first so that only the width and height change.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(lp);

		viewer = (WebView) getView().findViewById(fentenix.R.id.html);
		// show default zoom controls (+/-)
		viewer.getSettings().setBuiltInZoomControls(true);
		viewer.getSettings().setSupportZoom(true);
		// In API 11 and above can remove the default zoom (+/-) controls
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			viewer.getSettings().setDisplayZoomControls(false);
		// Javascript may open windows automatically
		viewer.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		// A null path becomes an empty string so that AndroidFile always gets a non-null argument.
		AndroidFile source = new AndroidFile(filePath == null ? "" : filePath);
		// Stays null or empty when no file was given, which selects the placeholder page below;
		// otherwise it is the absolute path.
		String finalPath = filePath == null || filePath.equals("") ? filePath : source.getAbsolutePath();
		// For SAF sources the parent folder is remembered so that relative links can be resolved
		// against it later.
		if (source.isSaf())
			workingDir = source.getParent();

		viewer.getSettings().setAllowContentAccess(true);
		viewer.getSettings().setAllowFileAccess(true);
		if (finalPath != null && !finalPath.equals(""))
		{
			viewer.loadUrl(finalPath);
		}
		else
		{
			// Placeholder page shown when no file path is set; the message text comes from
			// Localization.
			String html = "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"></head><html><body bgcolor='#000000'><font color='#EBB16C' size=4><strong><center><br/>" + Localization.getString("walkthrough_not_set_html") + "</strong></font></body></html>";
			viewer.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		}
		viewer.setWebViewClient(new WebViewClient()
		{
			// After each page load, a SAF URL moves workingDir to that page's parent, so links
			// follow the page being shown.
			public void onPageFinished(WebView view, String url)
			{
				AndroidFile p = new AndroidFile(url);
				if (p.isSaf())
					workingDir = p.getParent();
			}

			// Returns true once the link has been loaded here, so the WebView does not also load
			// it.
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				try
				{
					view.getSettings().setAllowContentAccess(true);
					view.getSettings().setAllowFileAccess(true);
					
					// SAF links are rebuilt against workingDir before loading; any other URL is
					// loaded as it is.
					AndroidFile f = new AndroidFile(url);
					if (f.isSaf())
					{
						String local = url.substring(Global.gamesPath.indexOf("/document/") + 10);
						f = new AndroidFile(workingDir, local);
						view.loadUrl(f.getAbsolutePath());						
					}
					else
						view.loadUrl(url);
				}
				catch(Exception e)
				{
					// The WebView opens the link itself, and shows its own error page if it fails.
					return false;
				}
				return true;
			}
		});
		// Click handling for the forward, back, close and search buttons
		View.OnClickListener buttonsOnClick = new View.OnClickListener() 
		{
			// One listener serves all four buttons and dispatches on the view ID; any exception is
			// swallowed so a failed navigation cannot crash the dialog.
			public void onClick(View v) 
			{
				try
				{
					if (v.getId() == fentenix.R.id.forward)
					{
						if (viewer != null)
							viewer.goForward();
					}
					else if (v.getId() == fentenix.R.id.back)
					{
						if (viewer != null)
							viewer.goBack();
					}
					else if (v.getId() == fentenix.R.id.close)
					{
						hide();
					}
					else if (v.getId() == fentenix.R.id.search)
					{
						search();
					}
				}
				catch(Exception e)
				{
				}
			}
		};

	    // Set up the forward, back and close buttons
		ImageView btn = (ImageView) getView().findViewById(fentenix.R.id.forward);
	    btn.setBackgroundResource(fentenix.R.layout.lastest_selector);
		btn.setOnClickListener(buttonsOnClick);
		btn = (ImageView) getView().findViewById(fentenix.R.id.back);
	    btn.setBackgroundResource(fentenix.R.layout.lastest_selector);
		btn.setOnClickListener(buttonsOnClick);
		btn = (ImageView) getView().findViewById(fentenix.R.id.close);
	    btn.setBackgroundResource(fentenix.R.layout.lastest_selector);
		btn.setOnClickListener(buttonsOnClick);
		ImageView searchBtn = (ImageView) getView().findViewById(fentenix.R.id.search);
		// The text in this box is the query, and its tag holds the previous query for search().
		searchText = (EditText) getView().findViewById(fentenix.R.id.searchText);
		// Search not available in older android sdk's
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
		{
			// Hidden below API 16 because the findAllAsync call used by search() needs that level.
			searchText.setVisibility(View.INVISIBLE);
			searchBtn.setVisibility(View.INVISIBLE);
		}
		else
		{
			searchBtn.setBackgroundResource(fentenix.R.layout.lastest_selector);
			searchBtn.setOnClickListener(buttonsOnClick);
			searchText.setOnEditorActionListener(new TextView.OnEditorActionListener()
			{
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
				{
					boolean handled = false;
					if (actionId == EditorInfo.IME_ACTION_SEARCH) 
					{
						// Clears focus and hides the soft keyboard before searching, so the
						// highlighted matches are not covered.
						searchText.clearFocus();
						InputMethodManager in = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						in.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
						search();
						handled = true;
					}
					return handled;
				}
			});
		}
		// Back key hides the dialog
		setOnKeyListener(new DialogInterface.OnKeyListener() 
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
			{
				// Acts only on ACTION_UP so that one press hides the dialog once; returning true
				// for every key keeps all keys from the default dialog handling.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
					((Dialog)dialog).hide();
				return true;
			}
		});
	}

	// Starts a new search when the text changed, otherwise moves to the next match
	private void search()
	{
		// Example: tag "cave" and text "cave" steps to the next match; text "cavern" starts a new
		// find and stores "cavern" in the tag. The first call has no tag, so it is always a new
		// search.
		boolean newSearch = true;
		String oldText = null;
		if (searchText.getTag() != null)
			oldText = (String)searchText.getTag();
		String newText = searchText.getText().toString();
		if (oldText != null && (oldText == null || oldText.equals(newText)))
			newSearch = false;
		// A new search highlights every match asynchronously; a repeated query moves forward to
		// the next match.
		if (newSearch)
		{
			viewer.findAllAsync(newText);
			searchText.setTag(newText);
		}
		else
			viewer.findNext(true);
	}
	
	/**
	 * Left empty, so configuration changes such as rotation get no handling in this class.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	private WebView viewer;
	/**
	 * Parent folder of the latest SAF page; it stays null until a SAF source or page is seen.
	 */
	private String workingDir;
	private EditText searchText;
}
