/*
 * A combo action of type send_key that holds a key and a KeyAction, which defaults to down_up,
 * both serialized as optional XML elements. Its text is the key's info from KeyCodeInfo, or the
 * localized "not set" string when there is no key.
 */
package fentenix.layout.widgets;

import fentenix.controls.ImageViewerItem;
import fentenix.core.Theme;
import fentenix.keyboard.Key;
import fentenix.keyboard.KeyAction;
import fentenix.keyboard.KeyCodeInfo;
import fentenix.locales.Localization;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "KeyComboAction", strict=false)
public class KeyComboAction extends ComboAction {
	
	@Element(name = "key", required = false)
	private Key key = new Key();
	
	@Element(name = "action", required = false)
	public KeyAction action = KeyAction.down_up;
	
	public KeyComboAction(){
		super();
		this.setType(ComboActionType.send_key);
	}
	
	@Override
	public void copyTo(ComboAction to) {
		// Copies into the target's own Key object rather than sharing this one; a null key leaves
		// the target's key unchanged.
		KeyComboAction keyComboAction = (KeyComboAction)to;
		if (key != null)
			key.copyTo(keyComboAction.getKey());
		
		keyComboAction.action = action;
	}
	
	@Override
	public String getText() {
		// A key code of -1 means unset; otherwise the name comes from the code and the shift flag.
		return (key == null || key.getKeyCode() == -1) ? Localization.getString("common_notset") : 
									KeyCodeInfo.getDosboxKeyInfo(key.getKeyCode(), key.isShift()); 
	}

	public Key getKey() {
		return key;
	}

	public void setKey(Key key) {
		this.key = key;
	}

	@Override
	public String getTitle() {		
		return Localization.getString("widget_edit_combo_key_icaption");
	}
	
	@Override
	public ImageViewerItem getImageViewerItem() {
		
		// Returns no image for an unset key; a set key gets a themed item with an empty
		// background.
		if (key.getKeyCode() == -1)
			return null;
		
		ImageViewerItem item = new ImageViewerItem();
		item.setThemeID("settings2");
		item.setBackgroundResourceID(Theme.get("empty"));
		return item;
	}

	@Override
	public String getIconID() {
		return "combo_key";
	}

}
