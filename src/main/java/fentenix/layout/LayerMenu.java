/*
 * Builds a toolbar whose scroll items mirror the saved layers of one layout, and whose fixed item
 * adds layers, moves the menu to the other side or minimises it. Each scroll item carries its
 * Layer as its tag. Every selection made after construction goes through the overridden
 * selectScrollItem, which clears the design-mode selection and sets DesignMode.currentLayer from
 * that tag. Dragging an item to a new place is forwarded to the layout's layer order. Minimising
 * hides the toolbar and shows a popup slider on the docked side, and tapping the slider brings the
 * toolbar back.
 */
package fentenix.layout;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fentenix.Global;
import fentenix.R;
import fentenix.controls.ToolBar;
import fentenix.controls.ToolBarItem;
import fentenix.controls.ToolBarItemPosition;
import fentenix.core.Align;
import fentenix.core.EmuManager;
import fentenix.graphics.EmuVideo;
import fentenix.gui_modes.DesignMode;
import fentenix.gui_modes.ModeManager;
import fentenix.gui_modes.ModeToolbar;
import fentenix.locales.Localization;

/**
 * The design mode's layer menu: one scroll item per layer of the current layout (the reserved
 * layer aside), with show/hide, settings and delete. The selected item is the layer design mode
 * edits; a fixed item adds a layer, docks the menu left or right or minimises it to a slider.
 */
public class LayerMenu extends ToolBar {
	private PopupWindow slider;
	private View sliderSlideLeft, sliderSlideRight;
	private final Layout layout;

	public LayerMenu(View surface, Align align) {
		super(surface, align);
		// Captured once, so the menu keeps acting on the layout that was current when it was
		// built.
		layout = EmuManager.current;
		setMainViewResourceID(R.layout.layer_group);

		// Sizes are given in density-independent units and converted to pixels: fixed items are
		// 96x30 dp, layer items are 96x48 dp, and four layer items are visible before scrolling.
		setFixedItemsSize(Global.DensityToPixels(96), Global.DensityToPixels(30));
		setScrollItemsSize(Global.DensityToPixels(96), Global.DensityToPixels(48));
		allowScrollItemsReorder(true);
		setScrollItemsVisibleCount(4);

		LayoutInflater inflater = (LayoutInflater) Global.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout item = (RelativeLayout) inflater.inflate(R.layout.layer_fixed_item_add, null);
		addItem(ToolBarItemPosition.fixed, new ToolBarItem(0, item));

		final View toLeft = item.findViewById(R.id.toLeft);
		final View toRight = item.findViewById(R.id.toRight);
		final View slideLeft = item.findViewById(R.id.slideLeft);
		final View slideRight = item.findViewById(R.id.slideRight);
		// The arrows are set for the starting alignment before the menu is first shown.
		setDockButtons(toLeft, toRight, slideLeft, slideRight);

		View.OnClickListener fixedClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One listener serves all five fixed buttons and dispatches on the id of the view
				// clicked.
				int id = v.getId();
				if (id == R.id.add) {
					addLayer();
				} else if (id == R.id.toLeft || id == R.id.toRight) {
					// hidden and shown again, so it is laid out on the new side
					hide();
					alignment = id == R.id.toLeft ? Align.left : Align.right;
					// The arrows are refreshed to match the new side: docked left shows the
					// move-right arrow and the left slider button.
					setDockButtons(toLeft, toRight, slideLeft, slideRight);
					show();
				} else if (id == R.id.slideLeft || id == R.id.slideRight) {
					hide();
					// The slider opens on the side the menu was docked to, so restoring it keeps
					// the same alignment.
					showSlider(alignment);
				}
			}
		};
		item.findViewById(R.id.add).setOnClickListener(fixedClick);
		toLeft.setOnClickListener(fixedClick);
		toRight.setOnClickListener(fixedClick);
		slideLeft.setOnClickListener(fixedClick);
		slideRight.setOnClickListener(fixedClick);

		DesignMode dm = ModeManager.getDesignMode();
		for (Layer layer : layout.layers) {
			// Layers not marked for serialization, such as the reserved layer, get no item and
			// cannot be edited from the menu.
			if (!layer.serializeToXml) continue;
			ToolBarItem layerItem = addNewItem(layer);
			// The superclass method is called directly so that building the menu does not clear
			// the design-mode selection or reassign the current layer.
			if (layer == dm.currentLayer) super.selectScrollItem(layerItem);
		}

		setOnItemClickListener(new ItemClickListener() {
			@Override
			public void onItemClick(ToolBarItem item) {
				// Only layer items are selected by a click; the fixed item's buttons handle their
				// own clicks.
				if (item.getPosition() == ToolBarItemPosition.scroll) selectScrollItem(item);
			}
		});
	}

	/** Right docking offers the move-left arrow and a right slider, left docking the opposite. */
	private void setDockButtons(View toLeft, View toRight, View slideLeft, View slideRight) {
		boolean right = alignment == Align.right;
		toLeft.setVisibility(right ? View.VISIBLE : View.GONE);
		toRight.setVisibility(right ? View.GONE : View.VISIBLE);
		slideLeft.setVisibility(right ? View.GONE : View.VISIBLE);
		slideRight.setVisibility(right ? View.VISIBLE : View.GONE);
	}

	private ToolBarItem addNewItem(final Layer layer) {
		LayoutInflater inflater = (LayoutInflater) Global.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.layer_scroll_item, null);
		final ToolBarItem item = addItem(ToolBarItemPosition.scroll, new ToolBarItem(0, view));
		// The tag is the link back to the layer, read by selectScrollItem and deleteLayer.
		item.setTag(layer);

		final TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(layer.name);
		final ImageView visible = (ImageView) view.findViewById(R.id.visible);
		setEye(visible, layer.isVisible);

		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.visible) {
					// Through setVisibility, the layout's modal index is recomputed whenever the
					// visibility changes.
					layer.setVisibility(!layer.isVisible);
					setEye(visible, layer.isVisible);
					// Hiding the layer being edited clears the selection, so no widget of a hidden
					// layer stays selected.
					if (!layer.isVisible && layer == ModeManager.getDesignMode().currentLayer)
						ModeManager.getDesignMode().unselectAll(true);
					EmuVideo.redraw();
				} else if (id == R.id.edit) {
					// The callback refreshes the title after editing, because the name may have
					// changed.
					ModeToolbar.editLayer(layer, new Runnable() {
						@Override
						public void run() {
							title.setText(layer.name);
							EmuVideo.redraw();
						}
					});
				} else if (id == R.id.delete) {
					deleteLayer(item);
				}
			}
		};
		visible.setOnClickListener(click);
		view.findViewById(R.id.edit).setOnClickListener(click);
		view.findViewById(R.id.delete).setOnClickListener(click);
		return item;
	}

	private void setEye(ImageView eye, boolean visible) {
		eye.setImageResource(visible ? R.drawable.icon_eye_white : R.drawable.icon_eye_disabled_white);
	}

	/** A new layer goes on top of the others, under the reserved layer, and becomes the selected one. */
	private void addLayer() {
		// The number is the count of layer items plus one; with three layers listed, the new one
		// is named with the localized layer word followed by 4.
		Layer layer = new Layer(Localization.getString("common_layer") + " " + (scrollChildren.size() + 1));
		// init runs before the layer is added, so it already has its layout and its visibility
		// taken from visibleAtStart.
		layer.init(layout);
		// The item count, taken before the new item exists, equals the number of listed layers;
		// with two layers the new one goes in at index 2.
		layout.addLayer(scrollChildren.size(), layer);
		layout.updateModalIndex();
		// Selecting through the override makes the new layer the current layer of design mode.
		selectScrollItem(addNewItem(layer));
	}

	/** The last layer is kept. When the edited layer goes, the one at its place is selected. */
	private void deleteLayer(ToolBarItem item) {
		// With fewer than two layer items, a delete does nothing, so a layout never loses its last
		// editable layer.
		if (scrollChildren.size() < 2) return;
		Layer layer = (Layer) item.getTag();
		// The index is read before removal, so a neighbour can be chosen afterwards.
		int index = scrollChildren.indexOf(item);
		boolean wasSelected = item == getSelectedItem();
		// The selection is cleared while the layer still exists, so nothing stays selected on a
		// deleted layer.
		if (wasSelected) ModeManager.getDesignMode().unselectAll(true);
		removeItem(item);
		layout.deleteLayer(layer);
		layout.updateModalIndex();
		if (wasSelected)
			selectScrollItem(scrollChildren.get(index >= scrollChildren.size() ? index - 1 : index));
		EmuVideo.redraw();
	}

	@Override
	public boolean selectScrollItem(ToolBarItem item) {
		boolean result = super.selectScrollItem(item);
		// Design mode is changed only when the superclass reports that the selection succeeded.
		if (result) {
			DesignMode dm = ModeManager.getDesignMode();
			dm.unselectAll(true);
			dm.currentLayer = (Layer) item.getTag();
		}
		return result;
	}

	@Override
	protected void onScrollItemMoved(int from, int to) {
		// The moved item's old and new positions are passed on unchanged, and the layout is marked
		// as edited.
		layout.reorderLayers(from, to);
		layout.setEdited();
		layout.updateModalIndex();
		EmuVideo.redraw();
	}

	private void showSlider(Align type) {
		// The slider popup is inflated once and reused on later minimises; only its arrows are
		// updated each time.
		if (slider == null) {
			LayoutInflater inflater = (LayoutInflater) Global.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View sliderView = inflater.inflate(R.layout.layer_slider, null);
			sliderSlideLeft = sliderView.findViewById(R.id.sliderLeft);
			sliderSlideRight = sliderView.findViewById(R.id.sliderRight);
			sliderView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping anywhere on the slider closes it and shows the full menu again.
					slider.dismiss();
					show();
				}
			});
			slider = new PopupWindow(sliderView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		}
		boolean left = type == Align.left;
		// When docked left, only the right arrow of the slider shows; when docked right, only the
		// left arrow.
		sliderSlideLeft.setVisibility(left ? View.GONE : View.VISIBLE);
		sliderSlideRight.setVisibility(left ? View.VISIBLE : View.GONE);
		// The popup sits at the docked screen edge, centred vertically, and is anchored to the
		// toolbar's parent view.
		slider.showAtLocation(parentView, (left ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL, 0, 0);
	}

	public void showMinimized() {
		showSlider(alignment);
	}

	public boolean isMinimized() {
		// The menu counts as minimised only while a slider exists and is on screen.
		return slider != null && slider.isShowing();
	}

	public Align getAlign() {
		return alignment;
	}

	@Override
	public void dispose() {
		super.dispose();
		// The slider is its own popup window, so it is dismissed here or it would stay on screen.
		if (slider != null) slider.dismiss();
	}
}
