/*
 * Builds a toolbar that lists a trigger's pixels, one scroll item each with a color swatch and
 * edit and delete buttons, plus one fixed item with add, move-to-side and minimize buttons.
 * Selecting a scroll item hands its pixel to the find-pixel mode and redraws it. Adding and
 * deleting items are reported through the listener set with setOnPixelsMenuEventListener, which
 * must be set before those buttons are clicked. Minimizing hides the toolbar and shows a small
 * popup at the screen edge; tapping the popup brings the toolbar back.
 */
package fentenix.gui_modes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import fentenix.Global;
import fentenix.R;
import fentenix.controls.ToolBar;
import fentenix.controls.ToolBarItem;
import fentenix.controls.ToolBarItemPosition;
import fentenix.core.Align;
import fentenix.core.PixelPoint;
import fentenix.core.PixelTrigger;
import fentenix.graphics.EmuVideo;

public class PixelsMenu extends ToolBar {
	/**
	 * Per-item state kept in the ToolBarItem tag: the pixel it stands for, its swatch view and
	 * bitmap, and the edit and delete buttons whose visibility follows the selection.
	 */
	private class Holder {
		public PixelPoint pixelRef;
		public ImageView colorRef;
		public View deleteRef;
		public View editRef;
		public Bitmap bitmap;

		public Holder(PixelPoint pixelRef, ImageView colorRef, View deleteRef, View editRef, Bitmap b) {
			this.pixelRef = pixelRef;
			this.colorRef = colorRef;
			this.deleteRef = deleteRef;
			this.editRef = editRef;
			this.bitmap = b;
		}
	}

	/**
	 * Popup sized to its own content; it holds the minimized slider view.
	 */
	private class SliderWindow extends PopupWindow {
		public SliderWindow(View contentView) {
			super(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		}
	}

	/**
	 * Created on the first showSlider call and reused afterwards, so isMinimized is false until
	 * then.
	 */
	private SliderWindow slider;
	private View sliderView;
	private View sliderSlideLeft;
	private View sliderSlideRight;
	/**
	 * One canvas is shared by every swatch; each draw first points it at the target bitmap with
	 * setBitmap.
	 */
	private Canvas canvas = new Canvas();
	private PixelsMenuEventListener events;

	public PixelsMenu(View surface, PixelTrigger trigger, Align align) {
		super(surface, align);
		setMainViewResourceID(R.layout.layer_group);

		setFixedItemsSize(Global.DensityToPixels(96), Global.DensityToPixels(30));
		setScrollItemsSize(Global.DensityToPixels(96), Global.DensityToPixels(48));
		allowScrollItemsReorder(true);
		setScrollItemsVisibleCount(4);

		LayoutInflater inflater = (LayoutInflater) Global.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout item = (RelativeLayout) inflater.inflate(R.layout.layer_fixed_item_add, null);
		ToolBarItem fixedItem = new ToolBarItem(0, item);
		addItem(ToolBarItemPosition.fixed, fixedItem);

		final View toLeft = item.findViewById(R.id.toLeft);
		final View toRight = item.findViewById(R.id.toRight);
		final View slideRight = item.findViewById(R.id.slideRight);
		final View slideLeft = item.findViewById(R.id.slideLeft);

		toRight.setVisibility(View.GONE);
		// The fixed item shows only the button that moves the toolbar to the other side, and only
		// the slide button for the side it is on.
		if (alignment == Align.right) {
			toLeft.setVisibility(View.VISIBLE);
			toRight.setVisibility(View.GONE);

			slideLeft.setVisibility(View.GONE);
			slideRight.setVisibility(View.VISIBLE);
		} else {
			toLeft.setVisibility(View.GONE);
			toRight.setVisibility(View.VISIBLE);

			slideLeft.setVisibility(View.VISIBLE);
			slideRight.setVisibility(View.GONE);
		}

		View.OnClickListener itemsClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.edit) {
					RelativeLayout itemEdit = (RelativeLayout)v.getParent();
					ToolBarItem toolBarItem = (ToolBarItem)itemEdit.getTag();
					editTitle(toolBarItem);
				} else if (v.getId() == R.id.visible) {
					ImageView visible = (ImageView) v;
					ToolBarItem toolBarItem = (ToolBarItem) ((RelativeLayout)v.getParent()).getTag();
					Holder holder = (Holder) toolBarItem.getTag();

					// The tag holds 1 while the eye shows as visible; hiding also clears every
					// selection in design mode.
					if (v.getTag().equals(1)) {
						visible.setImageResource(R.drawable.icon_eye_disabled_white);
						visible.setTag(0);
						ModeManager.getDesignMode().unselectAll(true);
					} else {
						visible.setImageResource(R.drawable.icon_eye_white);
						visible.setTag(1);
					}

					EmuVideo.redraw();
				} else if (v.getId() == R.id.delete) {
					// The last remaining item can't be deleted, so the list never becomes empty.
					if (scrollChildren.size() > 1) {
						int index = getSelectedScrollItemIndex();

						ToolBarItem toolBarItem = getSelectedItem();

						Holder holder = (Holder) getSelectedItem().getTag();
						PixelPoint pixelRef = holder.pixelRef;

						removeItem(toolBarItem);

						events.onDelete(pixelRef);

						// Keeps the same position unless the deleted item was last; e.g. with
						// three items and index 2 deleted, the size drops to 2, so index 1 is
						// selected.
						int nextIndex = index >= scrollChildren.size() ? index - 1 : index;
						selectScrollItem(scrollChildren.get(nextIndex));
						EmuVideo.redraw();
						showHideLayerEditTools(getSelectedItem(), true);
					}
				} else if (v.getId() == R.id.add) {
					showHideLayerEditTools(getSelectedItem(), false);

					PixelPoint pixelPoint = new PixelPoint();
					// The new item gets the same click listener, so its edit and delete buttons
					// are handled here too.
					ToolBarItem newItem = addNewItem(pixelPoint, this);
					selectScrollItem(newItem);
					showHideLayerEditTools(newItem, true);

					events.onAdd(pixelPoint);
				} else if (v.getId() == R.id.toLeft) {
					toLeft.setVisibility(View.GONE);
					toRight.setVisibility(View.VISIBLE);

					// The toolbar is hidden before the alignment changes and shown after it, so it
					// reappears on the other side.
					hide();
					alignment = Align.left;
					slideLeft.setVisibility(View.VISIBLE);
					slideRight.setVisibility(View.GONE);
					show();
				} else if (v.getId() == R.id.toRight) {
					toRight.setVisibility(View.GONE);
					toLeft.setVisibility(View.VISIBLE);

					hide();
					alignment = Align.right;
					slideLeft.setVisibility(View.GONE);
					slideRight.setVisibility(View.VISIBLE);
					show();
				} else if (v.getId() == R.id.slideRight) {
					// Minimizes: the toolbar is hidden and only the edge slider stays on screen
					// until it is tapped.
					hide();
					showSlider(Align.right);
				} else if (v.getId() == R.id.slideLeft) {
					hide();
					showSlider(Align.left);
				}
			}

		};

		item.findViewById(R.id.add).setOnClickListener(itemsClick);
		item.findViewById(R.id.toLeft).setOnClickListener(itemsClick);
		item.findViewById(R.id.toRight).setOnClickListener(itemsClick);
		item.findViewById(R.id.slideLeft).setOnClickListener(itemsClick);
		item.findViewById(R.id.slideRight).setOnClickListener(itemsClick);

		// Each swatch bitmap is filled with the stored pixel color converted from RGB565.
		for (PixelPoint pixel : trigger.pixels) {
			ToolBarItem toolBarItem = addNewItem(pixel, itemsClick);
			Holder holder = (Holder) toolBarItem.getTag();
			canvas.setBitmap(holder.bitmap);
			canvas.drawColor(getRGB888(pixel.rgb565));
			holder.colorRef.setImageBitmap(holder.bitmap);
		}

		setOnItemClickListener(getItemClickEvent());

		// Assumes the trigger holds at least one pixel; the first one starts out selected.
		ToolBarItem firstScrollItem = scrollChildren.get(0);
		selectScrollItem(firstScrollItem);
		showHideLayerEditTools(firstScrollItem, true);
	}

	/**
	 * Splits the 16-bit value into 5-bit red, 6-bit green and 5-bit blue, then copies each
	 * channel's top bits into its low bits. E.g. red 31 becomes (31<<3)|(31>>2) = 248|7 = 255, and
	 * 16 becomes 128|4 = 132.
	 */
	private int getRGB888(int rgb565) {
		int b=(rgb565 & 0x1F);
		int g=(rgb565 >> 5) & 0x3F;
		int r=(rgb565 >> 11) & 0x1F;

		// expand the 5/6-bit channels to 8 bits
		r = (r << 3) | (r >> 2);
		g = (g << 2) | (g >> 4);
		b = (b << 3) | (b >> 2);

		return Color.rgb(r,g,b);
	}

	/**
	 * Inflates one scroll item with a 20 dp square RGB565 bitmap for its swatch; the caller fills
	 * the bitmap with a color.
	 */
	private ToolBarItem addNewItem(PixelPoint pixel, View.OnClickListener itemsClick) {
		LayoutInflater inflater = (LayoutInflater) Global.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout item = (RelativeLayout) inflater.inflate(R.layout.pixelpoint_scroll_item, null);

		final ImageView color = (ImageView) item.findViewById(R.id.color);

		int size = Global.DensityToPixels(20);
		Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
		View delete = item.findViewById(R.id.delete);
		View edit = item.findViewById(R.id.edit);

		delete.setOnClickListener(itemsClick);
		edit.setOnClickListener(itemsClick);

		ToolBarItem toolBarItem = addItem(ToolBarItemPosition.scroll, new ToolBarItem(0, item));
		toolBarItem.setTag(new Holder(pixel, color, delete, edit, b));

		return toolBarItem;
	}

	@Override
	public boolean selectScrollItem(ToolBarItem item) {
		// The previous selection is read before the base class changes it, so its edit tools can
		// be hidden afterwards.
		ToolBarItem prevItem = getSelectedItem();
		boolean result = super.selectScrollItem(item);
		if (result) {
			showHideLayerEditTools(prevItem, false);
			showHideLayerEditTools(getSelectedItem(), true);

			Holder itemHolder = (Holder) item.getTag();

			// Creates the find-pixel mode through ModeManager if it doesn't exist yet.
			FindPixelMode mode = ModeManager.getFindPixelMode();
			mode.setPixelPoint(itemHolder.pixelRef);
			mode.redraw();
		}

		return result;
	}

	/**
	 * With left, only the sliderRight view is shown at the left edge; with right, the reverse. Any
	 * other Align value shows nothing.
	 */
	private void showSlider(Align type) {
		if (slider == null) {
			View.OnClickListener onClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					slider.dismiss();
					show();
				}
			};
			LayoutInflater inflater = (LayoutInflater) Global.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			sliderView = inflater.inflate(R.layout.layer_slider, null);
			sliderSlideLeft = sliderView.findViewById(R.id.sliderLeft);
			sliderSlideRight = sliderView.findViewById(R.id.sliderRight);
			sliderView.setOnClickListener(onClick);
			slider = new SliderWindow(sliderView);
		}

		if(type == Align.left) {
			sliderSlideLeft.setVisibility(View.GONE);
			sliderSlideRight.setVisibility(View.VISIBLE);
			slider.showAtLocation(EmuVideo.surface, Gravity.LEFT
					| Gravity.CENTER_VERTICAL, 0, 0);
		} else if(type == Align.right) {
			sliderSlideLeft.setVisibility(View.VISIBLE);
			sliderSlideRight.setVisibility(View.GONE);
			slider.showAtLocation(EmuVideo.surface, Gravity.RIGHT
					| Gravity.CENTER_VERTICAL, 0, 0);
		}

	}

	public void showMinimized() {
		showSlider(alignment);
	}

	public boolean isMinimized() {
		return slider != null && slider.isShowing();
	}

	public Align getAlign() {
		return alignment;
	}

	/**
	 * Repaints the selected item's swatch; there must be a selected item.
	 */
	public void setPixelColor(int rgb565) {
		ToolBarItem toolBarItem = getSelectedItem();
		Holder holder = (Holder) toolBarItem.getTag();
		ImageView iv = holder.colorRef;

		canvas.setBitmap(holder.bitmap);
		canvas.drawColor(getRGB888(rgb565));

		iv.setImageBitmap(holder.bitmap);
	}

	/**
	 * Edit and delete are shown only on the selected item; a null item is ignored.
	 */
	private void showHideLayerEditTools(ToolBarItem item, boolean value) {
		if(item == null)
			return;

		Holder selectedItemHolder = (Holder)item.getTag();
		selectedItemHolder.editRef.setVisibility(value ? View.VISIBLE : View.GONE);
		selectedItemHolder.deleteRef.setVisibility(value ? View.VISIBLE : View.GONE);
	}

	protected void editTitle(ToolBarItem item) {
	}

	private ItemClickListener getItemClickEvent()
	{
		return new ItemClickListener() {
			@Override
			public void onItemClick(ToolBarItem item) {
				// Fixed items are not selectable; only scroll items change the selection.
				if(item.getPosition() == ToolBarItemPosition.scroll) {
					selectScrollItem(item);
				}
			}
		};
	}

	@Override
	public void dispose() {
		super.dispose();

		// The popup is dismissed here so it isn't left on screen after the toolbar goes.
		if(slider != null)
			slider.dismiss();
	}

	public void setOnPixelsMenuEventListener(PixelsMenuEventListener events) {
		this.events = events;
	}
}
