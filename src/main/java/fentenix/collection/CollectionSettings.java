/*
 * Dialog for editing the collection's title, its item size and whether last started entries show.
 * The current size lives as the tag of the size text view; the minus and plus buttons step it
 * along predefined, small, medium and large. Confirming closes the dialog and passes title, tag
 * and check box state to the listener.
 */
package fentenix.collection;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import fentenix.Global;
import fentenix.R;
import fentenix.controls.Dialog;
import fentenix.controls.ImageSize;
import fentenix.locales.Localization;

class CollectionSettings extends Dialog
{
	private OnConfirmEventListener event;
	private EditText title;
	private CheckBox showLastStarted;
	private TextView collectionSizeText;
	
	public void onSetLocalizedLayout()
	{
		localize(R.id.collection_title, "collection_title");
		localize(R.id.collection_itemsize, "collection_itemssize");
		localize(R.id.collection_others, "common_other");
		localize(R.id.collection_show_laststarted, "collection_laststarted");
	}
	
	public interface OnConfirmEventListener
	{
		public abstract void onSave(String title, ImageSize size, boolean showLastStarted);
	}
	
	public CollectionSettings(String currentTitle, ImageSize currentSize, boolean laststartedChecked)
	{
		super(Global.context);
        setContentView(R.layout.collection_settings);
        setCaption("common_settings");
        
        // A null title is shown as the localized common_games text.
        if (currentTitle==null)
        	currentTitle = Localization.getString("common_games");
        
        title = (EditText) getView().findViewById(R.id.collection_name);
        title.setText(currentTitle);
        
        // One listener serves all three buttons and picks the action by view id.
        View.OnClickListener ev = new View.OnClickListener()
        {
			
			@Override
			public void onClick(View v)
			{
				if (v.getId()==R.id.collection_itemsize_minus)
					decreaseCollectionSize();
				else if (v.getId()==R.id.collection_itemsize_plus)
					increaseCollectionSize();
				else if (v.getId()==R.id.collection_confirm)
					confirm();
			}
        };
        
        collectionSizeText = (TextView) findViewById(R.id.collection_itemsize_value);
        // The tag holds the size that confirm returns; the text only shows it.
        collectionSizeText.setTag(currentSize);
        ((ImageButton)getView().findViewById(R.id.collection_itemsize_minus)).setOnClickListener(ev);
        ((ImageButton)getView().findViewById(R.id.collection_itemsize_plus)).setOnClickListener(ev);
        setCollectionSizeDescription(currentSize);
        showLastStarted = (CheckBox) findViewById(R.id.collection_show_laststarted);
        showLastStarted.setChecked(laststartedChecked);
        ((ImageButton)findViewById(R.id.collection_confirm)).setOnClickListener(ev);
	}
	
	private void confirm()
	{
		// The dialog closes even when no listener is set.
		dismiss();
		if (event!=null)
		event.onSave(title.getText().toString(), (ImageSize) collectionSizeText.getTag(), showLastStarted.isChecked());	
	}
	
	/**
	 * A size outside these four cases leaves the text as it was, but the tag is still updated.
	 */
	private void setCollectionSizeDescription(ImageSize size)
	{
		switch (size)
		{
		case predefined:
			collectionSizeText.setText(Localization.getString("common_default")); break;
			
		case small:
			collectionSizeText.setText(Localization.getString("size_small")); break;
			
		case medium:
			collectionSizeText.setText(Localization.getString("size_medium")); break;
			
		case large:
			collectionSizeText.setText(Localization.getString("size_large")); break;
		}
		collectionSizeText.setTag(size);
	}
	
	/**
	 * Steps one size up: predefined to small, small to medium, medium to large; at large nothing
	 * happens, and a value outside this chain stays the same.
	 */
	private void increaseCollectionSize()
	{
		ImageSize size = (ImageSize) collectionSizeText.getTag();
		if (size == ImageSize.large)
			return;
		if (size == ImageSize.predefined)
			size = ImageSize.small;
		else if (size == ImageSize.small)
			size = ImageSize.medium;
		else if (size == ImageSize.medium)
			size = ImageSize.large;
		setCollectionSizeDescription(size);
	}
	
	/**
	 * Steps one size down: large to medium, medium to small, small to predefined, shown as
	 * common_default; at predefined nothing happens.
	 */
	private void decreaseCollectionSize()
	{
		ImageSize size = (ImageSize) collectionSizeText.getTag();
		if (size == ImageSize.predefined)
			return;
		else
		if (size == ImageSize.large)
			size = ImageSize.medium;
		else if (size == ImageSize.medium)
			size = ImageSize.small;
		else if (size == ImageSize.small)
			size = ImageSize.predefined;
		setCollectionSizeDescription(size);
	}
	
    public void setOnConfirmEventListener(OnConfirmEventListener listener)
    {
    	event = listener;
    }
}
