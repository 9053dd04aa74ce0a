/*
 * A dialog that shows a grid of image items and lets the user pick one, or tick several in
 * multi-select mode. The items come from three places: static lists that the add hooks fill once
 * and that are copied into this dialog's list, files in the game images folder whose names start
 * with "user_", or a caller's list given through initAdapter or the items setter in show. In
 * single mode, a tap goes to the disabled listener or the pick listener, and the pick listener can
 * keep the dialog open. setImageSize must run before construction, because the constructor and the
 * adapter read the static sizes it sets.
 */
package fentenix.controls;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import fentenix.Global;
import fentenix.IO.AndroidFile;
import fentenix.R;
import fentenix.core.Theme;
import fentenix.layout.widgets.Widget;
import fentenix.logging.MessageInfo;

public class ImageViewer extends Dialog {

	/**
	 * Backs the grid adapter. The load methods append to it, initAdapter replaces it with the
	 * caller's list, and onStop empties it unless that list came from outside.
	 */
	public List<ImageViewerItem> images = new ArrayList<ImageViewerItem>();
	protected GridView grid;
	private ImageViewerAdapter adapter;
	/**
	 * OnPickListener CallBack
	 */
	public interface ImageViewerEventListener {
		boolean onPick(ImageViewerItem item);
	}

	public enum ImageViewerItemStyle {
		style1,
		style2
	}
	/**
	 * Read only when getView inflates a new cell, so set it before the grid first draws.
	 */
	public ImageViewerItemStyle itemStyle = ImageViewerItemStyle.style1;
	
	public boolean useItemBackground = false;
	/**
	 * When set, file items in getView are read from this folder instead of
	 * Global.currentGameImagesPath. ImageViewerItem.getImageBitmap does not use it.
	 */
	public String customImagesPath = null;
	
	private ImageViewerEventListener imageViewerEventListener = null;


	public interface ImageViewerItemsSetter {
		boolean onSet(List<ImageViewerItem> itemList);
	}
	private ImageViewerItemsSetter imageViewerItemsSetter = null;


	public interface ImageViewerDisabledEventListener {
		void onPick(ImageViewerItem item);
	}
	private ImageViewerDisabledEventListener imageViewerDisabledEventListener = null;


	/**
	 * static images caches
	 */
	public static List<ImageViewerItem> systemImages;
	public static List<ImageViewerItem> systemCrosshairs;
	public static List<ImageViewerItem> systemBackgrounds;

	/**
	 * Set only by setImageSize. Until it runs, the ints are 0, textSize is 0 and imageSize is
	 * null.
	 */
	public static int imageSizeinPx;
	public static ImageSize imageSize;
	public static float textSize;
	public static int textViewHeight;

	/**
	 * Interface for multiselection dialog
	 */
	public interface ImageViewerMultiEventListener {
		void onPick(List<ImageViewerItem> images);
	}
	private ImageViewerMultiEventListener imageViewerMultiEventListener = null;

	public interface ImageViewerItemLongPressEventListener {
		void onPick(ImageViewerItem item, View view);
	};

	private ImageViewerItemLongPressEventListener imageViewerItemLongPressEventListener = null;


	/**
	 * True after initAdapter, so that onStop leaves the caller's list untouched.
	 */
	private boolean externList = false;
	private boolean multiSelect = false;

	// constructors
	public ImageViewer() {
		this(Global.context);
	}
	public ImageViewer(Context context) {
		this(context, false);
	}
	
	/**
	 * Multi-select uses a different layout that has a take button, which collects the ticked
	 * items.
	 */
	public ImageViewer(Context context, boolean multiSelect) {
		super(context);
		this.multiSelect = multiSelect;
		if (multiSelect) {
			setContentView(R.layout.image_viewer_multi);
			findViewById(R.id.image_viewer_take).setOnClickListener(pickSelected());
		}
		else {
			setContentView(R.layout.image_viewer);
		}
		grid = findViewById(R.id.image_viewer_gridview);
		
		// Uses the static size, so setImageSize must already have been called.
		grid.setColumnWidth(imageSizeinPx);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				ImageViewerItem item = (ImageViewerItem) grid.getItemAtPosition(position);
				if (!multiSelect) {
					// A disabled item goes to the disabled listener and the dialog stays open.
					// With no disabled listener, disabled items are picked like any other.
					if ((imageViewerDisabledEventListener != null) && (item.isDisabled)) {
						imageViewerDisabledEventListener.onPick(item);
					} else {
						if (imageViewerEventListener != null) {
							// A pick listener that returns false keeps the dialog open, for
							// example to reject a choice.
							if (!imageViewerEventListener.onPick(item)) {
								return;
							}
						}
						ImageViewer.this.dismiss();
					}
				}
				else {
					// Updates the tapped cell's check box directly, because the adapter only sets
					// it when the cell is redrawn.
					item.isChecked = !item.isChecked;
					((CheckBox)v.findViewById(R.id.image_viewer_item_checked)).setChecked(item.isChecked);
				}
			}
		});

	}

	/**
	 * Gathers ticked items in list order. It passes an empty list when none are ticked, and the
	 * dialog closes either way.
	 */
	private View.OnClickListener pickSelected() {
		return new View.OnClickListener() 	{
			public void onClick(View v) {
				List <ImageViewerItem> pickedImages = new ArrayList <ImageViewerItem>();
				for (ImageViewerItem image: images) {
					if (image.isChecked) pickedImages.add(image);
				}
				if (imageViewerMultiEventListener != null)
					imageViewerMultiEventListener.onPick(pickedImages);
				ImageViewer.this.dismiss();
			}
		};
	}

	/**
	 * For predefined, the three sizes come from dimension resources. Otherwise the pixel size
	 * comes from the enum and each named size chooses a font and a label height, for example 45 dp
	 * for small_medium. A size not named in the switch leaves textSize and textViewHeight at their
	 * earlier values.
	 */
	public static void setImageSize(ImageSize imageSize) {
		ImageViewer.imageSize = imageSize;
		if (imageSize == ImageSize.predefined) {
			Resources res = Global.context.getResources();
			imageSizeinPx = (int) res.getDimension(R.dimen.imgviewer_itemsize);
			textSize = (int) res.getDimension(R.dimen.imgviewer_textsize);
			textViewHeight = (int) res.getDimension(R.dimen.imgviewer_textviewheight);
		} else {
			imageSizeinPx = imageSize.getInPixels();
			switch (imageSize) {
			case small:
				textSize = Global.context.getResources().getDimension(R.dimen.fb_font_small);
				textViewHeight = Global.DensityToPixels(35);
				break;
			case small_medium:
				textSize = Global.context.getResources().getDimension(R.dimen.fb_font_medium);
				textViewHeight = Global.DensityToPixels(45);
				break;
			case medium:
				textSize = Global.context.getResources().getDimension(R.dimen.fb_font_large);
				textViewHeight = Global.DensityToPixels(55);
				break;
			}
		}
	}

	/**
	 * Files are listed again on every load, so new user images show up without touching the static
	 * caches. Each one gets a theme-style item with a null theme, green text, the localized "User"
	 * label and fromFile true.
	 */
	private void addUserImages() {
		AndroidFile imgDir = new AndroidFile(Global.currentGameImagesPath);
		AndroidFile[] aImages = imgDir.listFiles();
		if (aImages != null) {
			for (AndroidFile f : aImages) {
				String fileName = f.getName();
				if (!fileName.startsWith("user_")) continue;
				// Fills the shared Global.imageHeaderOptions, which the next line reads. A file
				// whose header gives no positive width and height is skipped.
				Global.getImageHeaderOptions(f);
				if ((Global.imageHeaderOptions.outWidth > 0) && (Global.imageHeaderOptions.outHeight > 0)) {
					images.add(new ImageViewerItem(null, f.getName(), "User", Color.GREEN, true));
				}
			}
		}
	}
	
	/**
	 * Loads background images
	 */
	public void loadBackgrounds() {
		if (systemBackgrounds == null) {
			systemBackgrounds = new ArrayList<ImageViewerItem>();
			addBackgrounds();
		}
		// Copies the cache items into this dialog's own list, so clearing it in onStop keeps the
		// cache. Calling a load method twice on one dialog appends every item twice.
		for (ImageViewerItem item:systemBackgrounds) {
			images.add(item);
		}
		addUserImages();
		// A new adapter is built on the same images list each time.
		adapter = new ImageViewerAdapter(this.getContext(),android.R.layout.simple_list_item_1, images);
		grid.setAdapter(adapter);
	}

	/**
	 * Loads crosshair images
	 */
	public void loadCrosshairs() {
		if (systemCrosshairs == null) {
			systemCrosshairs = new ArrayList<ImageViewerItem>();
			addCrosshairs();
		}
		for (ImageViewerItem item:systemCrosshairs) {
			images.add(item);
		}
		addUserImages();
		adapter = new ImageViewerAdapter(this.getContext(),android.R.layout.simple_list_item_1, images);
		grid.setAdapter(adapter);
	}

	/**
	 * Loads images
	 */
	public void loadImages() {
		if (systemImages == null) {
			systemImages = new ArrayList<ImageViewerItem>();
			addImages();
		}
		for (ImageViewerItem item: systemImages) {
			images.add(item);
		}
		addUserImages();
		adapter = new ImageViewerAdapter(this.getContext(), android.R.layout.simple_list_item_1, images);
		grid.setAdapter(adapter);
	}

	/**
	 * Runs once per process, when the matching static list is first created. As shown, each of
	 * these three hooks adds nothing.
	 */
	public void addBackgrounds() {
	}

	public void addCrosshairs() {
	}

	public void addImages() {
	}

	/* Call on any update */
	public void refresh() {
		// Rebinds the visible cells, so field changes such as check marks or text become visible.
		grid.invalidateViews();
	}


	/**
	 * Init GridView with extern List
	 * @param itemList
	 */
	public void initAdapter(List<ImageViewerItem> itemList) {
		// A null list is ignored, and the previous list and adapter stay in place.
		if (itemList == null) return;
		externList = true;
		// The caller's list is used as it is, so later changes made by the caller show after
		// refresh.
		this.images = itemList;

		adapter = new ImageViewerAdapter(this.getContext(), android.R.layout.simple_list_item_1, itemList);
		grid.setAdapter(adapter);
	}

	public void setOnImageViewerEventListener(ImageViewerEventListener imageViewerEventListener) {
		this.imageViewerEventListener = imageViewerEventListener;
	}

	/**
	 * Multiselect
	 * @param imageViewerMultiEventListener
	 */
	public void setOnImageViewerMultiEventListener(ImageViewerMultiEventListener imageViewerMultiEventListener) {
		this.imageViewerMultiEventListener = imageViewerMultiEventListener;
	}

	@Override
	protected void onStop() {
		// Clearing images leaves the static caches intact, because their items were copied into a
		// separate list. The items themselves are shared, so their check marks are cleared first.
		if (!externList) {
			if (images != null) {
				for (ImageViewerItem image : images) image.isChecked = false;
				images.clear();
			}
		}
		super.onStop();
	}

	/**
	 * Set adapter when showing ImageViewer
	 */
	@Override
	public void show() {
		// The setter may fill or change images right before display. A true result rebuilds the
		// adapter on that same list, and a false result closes the dialog without showing it.
		if (imageViewerItemsSetter != null) {
			if (!imageViewerItemsSetter.onSet(images)){
				// If onSet returns False, do not show ImageViewer at all
				dismiss();
				return;
			} else {
				grid.setAdapter(new ImageViewerAdapter(this.getContext(), android.R.layout.simple_list_item_1, images));
			}
		}
		super.show();
	}
	public void setOnImageViewerItemsSetter(ImageViewerItemsSetter n) {
		imageViewerItemsSetter = n;
	}
	public void setOnImageViewerDisabledEventListener(ImageViewerDisabledEventListener n) {
		imageViewerDisabledEventListener = n;
	}
	public void setOnImageViewerItemLongPressEventListener(ImageViewerItemLongPressEventListener n) {
		// Passing null does nothing, so an existing long-press listener stays registered.
		if (n == null) return;
		imageViewerItemLongPressEventListener = n;
		grid.setOnItemLongClickListener(new GridView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				// Reads from images, which is the list the current adapter was built on.
				ImageViewerItem item = images.get(position);
				imageViewerItemLongPressEventListener.onPick(item, v);
				return true;
			}
		});
	}


	/*
	 * Adapters
	 */
	public class ImageViewerAdapter extends ArrayAdapter<ImageViewerItem> {
		/**
		 * The adapter's own list, which getView reads items from by position.
		 */
		private List<ImageViewerItem> items;
		public ImageViewerAdapter(Context context, int textViewResourceId, List<ImageViewerItem> objects) {
			super(context, textViewResourceId, objects);
			this.items = objects;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;
			// Size and style setup happens only for a new view. Recycled cells keep the setup from
			// when they were first inflated.
			if (v == null) {
				// Style1 cells have an image plus a label below it. Style2 cells are only a square
				// label.
				if (itemStyle == ImageViewerItemStyle.style1) {
					if (multiSelect)
						v = getLayoutInflater().inflate(R.layout.image_viewer_item_multi, null);
					else
						v = getLayoutInflater().inflate(R.layout.image_viewer_item, null);

					android.widget.ImageView image = v.findViewById(R.id.image_viewer_item_image);
					TextView text = v.findViewById(R.id.image_viewer_item_text);
					text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
					text.getLayoutParams().height = textViewHeight;
					text.getLayoutParams().width = imageSizeinPx;
					image.getLayoutParams().height = imageSizeinPx;
					image.getLayoutParams().width = imageSizeinPx;
				} else if (itemStyle == ImageViewerItemStyle.style2) {
					v = getLayoutInflater().inflate(R.layout.image_viewer_item2, null);
					TextView text = v.findViewById(R.id.image_viewer_item_text);
					text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
					text.getLayoutParams().height = imageSizeinPx;
					text.getLayoutParams().width = imageSizeinPx;
				}
			}

			// Binding runs for every position, new or recycled, so each field below must be set
			// again each time.
			ImageViewerItem item = items.get(position);
			if (item != null) {
				if (itemStyle == ImageViewerItemStyle.style1) {
					ImageView image = v.findViewById(R.id.image_viewer_item_image);
					TextView text = v.findViewById(R.id.image_viewer_item_text);
					if (text != null) {
						text.setText(item.getDescription());
						text.setTextColor(item.getTextColor());
					}
					if (image != null) {
						if (!item.isFromFile()) {
							int resourceID = item.getResourceID();
							// A resource ID of -1 marks an item drawn from the theme by its theme
							// ID.
							if (resourceID == -1) image.setThemeImage(item.getThemeID()); else image.setImageResource(resourceID);
						} else {
							Bitmap bitmap;
							// File images are decoded again every time a cell is bound.
							String path = (customImagesPath != null) ? customImagesPath : Global.currentGameImagesPath;
							bitmap = Global.decodeFile(new AndroidFile(path, item.getName()));
							image.setImageBitmap(bitmap);
						}
						// Gray shading is applied only when a disabled listener is set.
						// setColorScale resets a recycled cell that an earlier gray item had made
						// gray.
						if (imageViewerDisabledEventListener != null) {
							if (item.grayScale)
								Global.setGrayScale(image);
							else
								Global.setColorScale(image);
						}



						if (useItemBackground) {
							// The background resource ID comes from the item. A file background is
							// decoded by its bgrName and then set as a drawable.
							if (!item.isBackgroundFromFile()) {
								image.setBackgroundResource(item.getBackgroundResourceID());
							} else {
								Bitmap bitmap;
								String path = (customImagesPath != null) ? customImagesPath : Global.currentGameImagesPath;
								bitmap = Global.decodeFile(new AndroidFile(path, item.bgrName));
								Global.setBackgroundDrawable(image, new BitmapDrawable(Global.context.getResources(), bitmap));
							}
						}
					}
					// A recycled cell's check box must take the state of its new item.
					if (multiSelect)
						((CheckBox)v.findViewById(R.id.image_viewer_item_checked)).setChecked(item.isChecked);
				} else if (itemStyle == ImageViewerItemStyle.style2) {
					TextView text = v.findViewById(R.id.image_viewer_item_text);
					if (text != null) {
						text.setText(item.getDescription());
						text.setTextColor(item.getTextColor());
						// In style2, the item's resource ID is used as the label's background.
						text.setBackgroundResource(item.getResourceID());
					}
				}
			}
			return v;
		}
	}

	/**
	 * Builds an item that mirrors a widget's foreground and background images and keeps the widget
	 * as its tag. The widget text is passed as a localization key.
	 */
	public static ImageViewerItem getImageViewerItemFromWidget(Widget widget) {
		ImageViewerItem item = new ImageViewerItem();
		if (widget==null) MessageInfo.info("is null");
		item.setDescription(widget.getText());

		int usedLayers=0;
		// When bitmapEnabled is set or there is no bitmap, the foreground becomes the "empty"
		// theme image.
		if ((widget.bitmapEnabled != null) || (widget.getBitmap()==null)) {
			item.setThemeID("empty");
			item.setName("");
			item.setFromFile(false);
		} else {
			// A name containing "user_" is handled as a file read by name. setThemeID(null) also
			// sets the resource ID to -1.
			if (widget.getBitmap().getResourceName().contains("user_")) { // without path
				item.setThemeID(null);
				item.setFromFile(true);
			} else {
				int imgID = widget.getBitmapID();
				// A widget bitmap ID of -1 means the resource is looked up by its name instead.
				if (imgID==-1) imgID = Global.getImageID(widget.getBitmap().getResourceName());
				item.setResourceID(imgID);
				item.setFromFile(false);
			}
			item.setName(widget.getBitmap().getResourceName());
			usedLayers++;
		}

		// With no bgrBitmapEnabled, the background is the theme's "empty" resource.
		if (widget.bgrBitmapEnabled == null) {
			item.setBackgroundResourceID(Theme.get("empty"));
			item.setBackgroundName("");
			item.setBackgroundFromFile(false);
		} else {

			// A widget with no background name falls back to Global.defaultBackgroundImage.
			String bn = widget.getBackgroundBitmap()==null?Global.defaultBackgroundImage:widget.getBackgroundBitmap();
			if (bn.contains("user_")) { // without path
				item.setBackgroundResourceID(-1);
				item.setBackgroundFromFile(true);
			} else {
				item.setBackgroundResourceID(Global.getImageID(bn));
				item.setBackgroundFromFile(false);
			}
			item.setBackgroundName(bn);
			usedLayers++;
		}
		// usedLayers counts the foreground and background layers that were set, from 0 to 2.
		if (usedLayers==0) item.setThemeID("empty");
		item.setTag(widget);
		return item;
	}

}
