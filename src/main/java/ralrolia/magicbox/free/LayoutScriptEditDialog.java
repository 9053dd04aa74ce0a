package ralrolia.magicbox.free;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import fentenix.controls.Dialog;
import fentenix.core.LayoutScript;

/*
 * Dialog for editing a layout script.
 */
class LayoutScriptEditDialog extends Dialog
{
	/*
	 * Layout script.
	 */
	private LayoutScript script;
	
	/*
	 * Text field with script text.
	 */
	private EditText scriptEdit;
	
	/*
	 * Object notified when the dialog is confirmed.
	 */
	private LayoutScriptEditEventListener eventListener;
	
	/*
	 * Is the script changed.
	 */
	private boolean isScriptChanged = false;
	
	
	/*
	 * Interface for object on which layout script dialog should throw events.
	 */
	interface LayoutScriptEditEventListener
	{
		/**
		 * isChanged tells whether script.text was overwritten from the text field.
		 */
		void onConfirm(boolean isChanged);
	}
	
	//	init
	
	/*
	 * Initializes a new instance of the class.
	 * 
	 * @param context - application's context.
	 * @param script - layout script.
	 */
	public LayoutScriptEditDialog(Context context, LayoutScript script)
	{
		super(context);

		this.script = script;
				
		// caption
		
		setContentView(R.layout.combo_script_edit);
		setCaption("common_script");

		// script text

		scriptEdit = (EditText)findViewById(R.id.script);
		// The text is set before the watcher is attached, so loading it does not mark the script
		// as changed.
		scriptEdit.setText(script.text);
		scriptEdit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s){}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Any edit marks the script as changed, even one that restores the original text.
				isScriptChanged = true;
			}
		});
		
		// buttons

		findViewById(R.id.combo_folder_edit_confirm).setOnClickListener(getConfirmEvent());
	}

	//	events
	
	/*
	 * Returns callback for the "Confirm" button click.
	 */
	private View.OnClickListener getConfirmEvent()
	{
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(eventListener != null)
				{
					// The text is only written back when a listener is set and the text was
					// edited; otherwise edits are dropped.
					if(isScriptChanged)
						script.text = scriptEdit.getText().toString();
					
					eventListener.onConfirm(isScriptChanged);
				}
				
				// The dialog closes on confirm whether or not a listener is set.
				dismiss();
			}
		};
	}
	
	/*
	 * Sets an object on which dialog events must be raised.
	 *
	 * @param listener - object on which events should be thrown.
	 */
	public void setOnLayoutScriptEditEventListener(LayoutScriptEditEventListener listener)
	{
		eventListener = listener;
	}
}
