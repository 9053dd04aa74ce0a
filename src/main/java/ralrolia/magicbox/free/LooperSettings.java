/*
 * Dialog for editing a looper's title and key list: the constructor fills a fresh Looper through
 * copyTo and shows one row per key, or a centred hint when there are none. One shared click
 * listener dispatches by view id to add, edit, delete and confirm. Every key change updates both
 * looper.keys and buttonsLayout so the two stay in step. The deleteMode flag decides, through
 * setUIByMode, which toolbar buttons and per-row delete icons are visible. On confirm the
 * registered LooperEventListener receives the title text and key list before the dialog closes.
 */
package ralrolia.magicbox.free;

import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import fentenix.core.Theme;
import fentenix.keyboard.Key;
import fentenix.keyboard.KeyCodeInfo;
import fentenix.locales.Localization;
import fentenix.mapper.Looper;

class LooperSettings extends MapperDialog {

	public LooperSettings(Looper looper) {
		super(AppGlobal.context, null);

		setContentView(R.layout.mapper_looper);
		setCaption("common_loopers");

		this.looper = new Looper();
		looper.copyTo(this.looper);

		buttonsLayout = (LinearLayout)findViewById(R.id.items);

		addButton = findViewById(R.id.mapper_addbutton);
		addButton.setOnClickListener(onClick());

		delModeStart = findViewById(R.id.mapper_delmodestart);
		delModeStart.setOnClickListener(onClick());
		delModeEnd = findViewById(R.id.mapper_delmodeend);
		delModeEnd.setOnClickListener(onClick());

		findViewById(R.id.confirm).setOnClickListener(onClick());

		looperTitle = (TextView)findViewById(R.id.title);
		looperTitle.setText(looper.title);

		if (this.looper.keys.size() == 0)
			addEmptyListInformation();
		else
			for (Key key : this.looper.keys)
				buttonsLayout.addView(getButton(key));

		deleteMode = false;
		delModeStart.setVisibility(View.VISIBLE);
		addButton.setVisibility(View.VISIBLE);
		delModeEnd.setVisibility(View.GONE);

	}

	@Override
	public void onSetLocalizedLayout() {
		localize(R.id.section_title, "common_title");
		localize(R.id.section_keys, "common_keys");
	}

	private final int INFORMATION_ID = -1000;

	private TextView information;

	/**
	 * Builds the hint TextView on first use and reuses it afterwards; the findViewById check on
	 * INFORMATION_ID stops it being added to buttonsLayout a second time.
	 */
	private void addEmptyListInformation() {

		if (information == null) {

			information = new TextView(getContext());
			information.setId(INFORMATION_ID);
			information.setText(Html.fromHtml("<html><head><meta charset=\"UTF-8\"></head><body>" + Localization.getString("msg_press_plus_add_item") + "</body></html>"));
			information.setGravity(Gravity.CENTER);

		} else if (findViewById(INFORMATION_ID) != null)
			return;

		buttonsLayout.addView(information);

	}

	private void removeEmptyListInformation() {
		if (information== null) return;
		buttonsLayout.removeView(information);
	}

	private LinearLayout buttonsLayout;
	private Looper looper;
	private TextView looperTitle;

	private View getButton(Key key) {

		View v = li.inflate(R.layout.mapper_looper_item, null);
		// Every row gets id 1000, which is how the shared listener's case 1000 recognises a row
		// tap; the Key itself travels in the tag.
		v.setId(1000);
		v.setTag(key);
		v.setOnClickListener(onClick());

		((TextView)v.findViewById(R.id.item_title)).setText(KeyCodeInfo.getDosboxKeyInfo(key.keyCode, false));
		v.findViewById(R.id.item_delete).setOnClickListener(onClick());

		((ImageView) v.findViewById(R.id.item_icon)).setImageResource(Theme.get("mapper_key"));

		return v;

	}

	private View addButton, delModeStart, delModeEnd;

	private void addNewKey() {
		uiKeyCodesDialog d = new uiKeyCodesDialog(getContext());
		d.setOnKeyCodeListener(new KeyCodeListener() {
			@Override
			public void onPick(KeyCodeItem keyCodeItem) {

				// The size check must come before looper.addKey, because once the first key is
				// added the list is no longer empty and the hint would stay.
				if (looper.keys.size() == 0)
					removeEmptyListInformation();

				Key key = new Key();
				key.keyCode = keyCodeItem.getKeyCode();

				buttonsLayout.addView(getButton(key));
				looper.addKey(key);

			}
		});
		d.show();
	}

	private LooperEventListener event;
	public void setOnLooperEventListener(LooperEventListener listener) {
		event = listener;
	}

	private View.OnClickListener onClick;
	/**
	 * Creates the listener on the first call and returns that same instance afterwards, so all
	 * buttons and rows share it and are told apart only by view id.
	 */
	private View.OnClickListener onClick() {
		if (onClick == null) {
			onClick = new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					switch (v.getId()) {
						case R.id.mapper_addbutton:
							addNewKey();
							break;
						case R.id.mapper_delmodestart:
							// Delete mode is refused when there are no keys, as there would be
							// nothing to remove.
							if (looper.keys.size() == 0) return;
							deleteMode = true;
							setUIByMode();
							break;
						case R.id.mapper_delmodeend:
							deleteMode = false;
							setUIByMode();
							break;
						case R.id.confirm:
							if (event != null) event.onPick(looperTitle.getText().toString(), looper.keys);
							dismiss();
							break;
						case R.id.item_delete: {
							// The delete icon sits inside a row, so its parent is the row view
							// whose tag is the Key to remove.
							Key tag = (Key) ((View)v.getParent()).getTag();
							looper.keys.remove(tag);
							buttonsLayout.removeView((View)v.getParent());
							if (looper.keys.size() == 0) {
								deleteMode = false;
								// Leaving delete mode runs before the hint is added, since
								// setUIByMode looks for item_delete in every child of
								// buttonsLayout.
								setUIByMode();
								addEmptyListInformation();
							}
							break;
						}
						case 1000:
							// Row taps are ignored in delete mode; otherwise the chosen code
							// overwrites this Key in place, so looper.keys sees the change without
							// re-adding it.
							if (deleteMode) return;
							final uiKeyCodesDialog d = new uiKeyCodesDialog(getContext());
							d.setOnKeyCodeListener(new KeyCodeListener() {
								@Override
								public void onPick(KeyCodeItem keyCodeItem) {

									Key tag = (Key)v.getTag();

									tag.keyCode = keyCodeItem.getKeyCode();

									((TextView)v.findViewById(R.id.item_title)).setText(KeyCodeInfo.getDosboxKeyInfo(tag.keyCode, false));

								}
							});
							d.show();
							break;
					}
				}
			};
		}
		return onClick;
	}

	private boolean deleteMode = false;

	private void setUIByMode() {

		if (deleteMode) {
			delModeStart.setVisibility(View.GONE);
			addButton.setVisibility(View.GONE);
			delModeEnd.setVisibility(View.VISIBLE);
		} else {
			delModeStart.setVisibility(View.VISIBLE);
			addButton.setVisibility(View.VISIBLE);
			delModeEnd.setVisibility(View.GONE);
		}

		int c = buttonsLayout.getChildCount();
		for (int i = 0; i < c; i++)
			buttonsLayout.getChildAt(i).findViewById(R.id.item_delete).setVisibility(deleteMode ? View.VISIBLE : View.INVISIBLE);
	}

	interface LooperEventListener {
		void onPick(String title, List<Key> keys);
	}
}
