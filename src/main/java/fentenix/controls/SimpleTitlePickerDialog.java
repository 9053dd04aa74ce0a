/*
 * A dialog with a text field prefilled with the given title. Its confirm button passes the text as
 * it is to the listener and then closes the dialog.
 */
package fentenix.controls;

import android.view.View;
import android.widget.EditText;

import fentenix.Global;
import fentenix.R;

public class SimpleTitlePickerDialog extends Dialog {

  public interface SimpleTitlePickerEventListener {
    void onPick(String result);
  };
  private SimpleTitlePickerEventListener event;


  @Override
  public void onSetLocalizedLayout() {
    // Sets the localized label for the title field.
    localize(R.id.title_title, "common_title");
  }

  private EditText titleText;

  public SimpleTitlePickerDialog(String title) {
    super(Global.context);

    setContentView(R.layout.title_picker);
    setCaption("common_title");
    titleText = findViewById(R.id.title_titlevalue);
    titleText.setText(title);


    android.widget.ImageView confirm = findViewById(R.id.title_confirm);
    confirm.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v)  {
        // The text is passed without any check, so an empty string is possible. The dialog closes
        // even when no listener is set.
        if (event!=null) event.onPick(titleText.getText().toString());
        SimpleTitlePickerDialog.this.dismiss();
      }
    });
  }

  public void setOnSimpleTitlePickerEventListener(SimpleTitlePickerEventListener eventListener) {
    event = eventListener;
  }

}
