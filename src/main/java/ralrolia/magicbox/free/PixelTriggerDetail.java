/*
 * Dialog that edits a PixelTrigger's on-appear and on-disappear actions in place on the trigger
 * object passed in. Each side shows an image and caption drawn by updateImageView from the first
 * entry of its action list. Tapping an image opens a picker to unmap, assign a key or, when
 * AppGlobal.isDonated is set, assign a combo widget. Key and widget choices clear that side's list
 * and add a single action, reusing the existing first action object when there is one. Confirm
 * only closes the dialog, since each change has already been written to the trigger.
 */
package ralrolia.magicbox.free;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import fentenix.controls.Dialog;
import fentenix.controls.ImageViewer;
import fentenix.controls.ImageViewerItem;
import fentenix.core.PixelTrigger;
import fentenix.core.PixelTriggerAction;
import fentenix.core.PixelTriggerActionType;
import fentenix.core.Theme;
import fentenix.keyboard.Key;
import fentenix.keyboard.KeyCodeInfo;
import fentenix.layout.widgets.Widget;
import fentenix.layout.widgets.WidgetType;
import fentenix.logging.MessageInfo;

class PixelTriggerDetail extends Dialog {

	public PixelTriggerDetail(PixelTrigger trigger) {
		super(AppGlobal.context);

		this.trigger = trigger;

		setContentView(R.layout.pixel_trigger_detail);
		setCaption("common_title");

		onAppearImageView = (ImageView)findViewById(R.id.on_appear_widget);
		onDisappearImageView = (ImageView)findViewById(R.id.on_disappear_widget);
		onAppearImageViewText = (TextView)findViewById(R.id.on_appear_widget_text);
		onDisappearImageViewText = (TextView)findViewById(R.id.on_disappear_widget_text);

		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
					case R.id.confirm:
						dismiss();
						break;
					case R.id.on_appear_widget:
						setWidget(true);
						break;
					case R.id.on_disappear_widget:
						setWidget(false);
						break;
				}
			}

		};

		findViewById(R.id.confirm).setOnClickListener(click);
		onAppearImageView.setOnClickListener(click);
		onDisappearImageView.setOnClickListener(click);

		// Both sides are drawn once at start so existing actions show before any edit.
		updateImageView(true);
		updateImageView(false);

	}

	@Override
	public void onSetLocalizedLayout() {
		localize(R.id.title, "common_title");
		localize(R.id.on_appear_title, "pixeltriggers_onappear");
		localize(R.id.on_disappear_title, "pixeltriggers_ondisappear");
	}

	private PixelTrigger trigger;

	private ImageView onAppearImageView, onDisappearImageView;
	private TextView onAppearImageViewText, onDisappearImageViewText;

	/**
	 * onAppear selects which of the trigger's two lists, and which image view, the chosen item
	 * applies to.
	 */
	private void setWidget(final boolean onAppear) {

		uiImageViewer d = new uiImageViewer(getContext());
		d.setCaption("common_choose");
		d.setOnImageViewerItemsSetter(new ImageViewer.ImageViewerItemsSetter() {
			@Override
			public boolean onSet(List setter) {
				setter.add(new ImageViewerItem("mapper_unmap", "unmap", "common_unmap"));
				setter.add(new ImageViewerItem("mapper_keypad", "keypad", "common_key"));
				if (AppGlobal.isDonated)
					setter.add(new ImageViewerItem("widget_combo", "widget", "common_combo"));
				return true;
			}
		});
		d.setOnImageViewerEventListener(new ImageViewer.ImageViewerEventListener() {
			@Override
			public boolean onPick(final ImageViewerItem item) {

				List<PixelTriggerAction> actions;
				PixelTriggerAction action = null;

				// Only the first action of the list is read or replaced here; it stays null when
				// the list is empty.
				if (onAppear) {
					actions = trigger.onAppearActions;
					if (actions.size() > 0) action = actions.get(0);
				} else {
					actions = trigger.onDisappearActions;
					if (actions.size() > 0) action = actions.get(0);
				}

				if (item.getName().equals("unmap")) {

					// The action's fields are reset and the view redrawn while it is still in the
					// list, so the image becomes icon_noimage; the list is then emptied either
					// way.
					if (action != null) {
						action.type = PixelTriggerActionType.none;
						action.key = null;
						action.widgetID = null;
						action.widget = null;
						updateImageView(onAppear);
					}

					actions.clear();

				} else if (item.getName().equals("keypad")) {

					showKeyViewer(onAppear, actions, action);

				} else if (item.getName().equals("widget")) {

					showWidgetsViewer(onAppear, actions, action);

				}

				return true;

			}
		});
		d.show();

	}

	private void showKeyViewer(final boolean onAppear, final List<PixelTriggerAction> actions, final PixelTriggerAction action) {

		uiKeyCodesDialog d = new uiKeyCodesDialog(getContext());
		d.setOnKeyCodeListener(new KeyCodeListener() {
			@Override
			public void onPick(KeyCodeItem keyCodeItem) {
				// An existing action object is reused and its Key kept, so only keyCode changes;
				// clearing then adding leaves exactly one action in the list.
				PixelTriggerAction a = action == null ? new PixelTriggerAction() : action;
				a.type = PixelTriggerActionType.key;
				a.widget = null;
				a.widgetID = null;
				if (a.key == null) a.key = new Key();
				a.key.keyCode = keyCodeItem.getKeyCode();
				actions.clear();
				actions.add(a);
				updateImageView(onAppear);
			}
		});
		d.show();

	}

	/**
	 * Built on first use by buildWidgetsList and kept for the rest of the dialog's life;
	 * allowedWidgets limits it to combo widgets.
	 */
	private List<ImageViewerItem> widgets;
	private WidgetType[] allowedWidgets = {
			WidgetType.combo
	};

	private void buildWidgetsList() {
		if (widgets == null)
			AppGlobal.addAvailableMappings(widgets = new LinkedList<ImageViewerItem>(), allowedWidgets, true);
	}

	private void showWidgetsViewer(final boolean onAppear, final List<PixelTriggerAction> actions, final PixelTriggerAction action) {

		buildWidgetsList();

		// An empty list shows msg_no_widgets instead of opening an empty picker.
		if (widgets.size() == 0) {
			MessageInfo.info("msg_no_widgets");
			return;
		}

		uiImageViewer d = new uiImageViewer(getContext());
		d.setCaption("common_widgets");
		d.useItemBackground = true;
		d.initAdapter(widgets);
		d.setOnImageViewerEventListener(new ImageViewer.ImageViewerEventListener() {
			@Override
			public boolean onPick(ImageViewerItem item) {

				PixelTriggerAction a = action == null ? new PixelTriggerAction() : action;
				a.type = PixelTriggerActionType.widget;
				a.key = null;
				a.widget = (Widget)item.getTag();
				// The widget's name is stored as widgetID beside the widget object, and key is
				// cleared so only the widget applies.
				a.widgetID = a.widget.getName();
				actions.clear();
				actions.add(a);
				updateImageView(onAppear);

				return true;

			}
		});
		d.show();

	}

	private void updateImageView(boolean onAppear) {

		ImageView imageView = onAppear ? onAppearImageView : onDisappearImageView;
		TextView imageViewText = onAppear ? onAppearImageViewText : onDisappearImageViewText;

		PixelTriggerAction action = null;

		if (onAppear) {
			if (trigger.onAppearActions.size() > 0) action = trigger.onAppearActions.get(0);
		} else {
			if (trigger.onDisappearActions.size() > 0) action = trigger.onDisappearActions.get(0);
		}

		// A null action and type none look the same; any type other than none or key is drawn as a
		// widget through its viewer item's bitmap and description.
		if (action == null || action.type == PixelTriggerActionType.none) {
			imageView.setImageResource(R.drawable.icon_noimage);
			imageViewText.setText("");
		} else if (action.type == PixelTriggerActionType.key) {
			imageView.setImageResource(Theme.get("mapper_key"));
			imageViewText.setText(KeyCodeInfo.getDosboxKeyInfo(action.key.keyCode, false));
		} else {
			ImageViewerItem item = uiImageViewer.getImageViewerItemFromWidget(action.widget);
			imageView.setImageBitmap(item.getImageBitmap());
			imageViewText.setText(item.getDescription());
		}

	}

}
