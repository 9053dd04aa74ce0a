/*
 * Widget kinds, each with a fixed integer code from -1 to 15. get() returns a constant's code, and
 * the static get(int) maps a code back to its constant.
 */
package fentenix.layout.widgets;

// Enum for the types of widgets
public enum WidgetType
{
	none(-1), key(0), touch_action(1), mouse_type(2), dpad(3), folder(4),
	journal(5), walkthrough(6), combo(7), point_click(8), special(9), speech_to_text(10), 
	switcher(11), joybutton(12), zoom(13), looper(14), dungeon(15);
	
	private int value;
    private WidgetType(int value) 
    {
            this.value = value;
    }
    public int get() 
    {
            return value;
    }
    /**
     * Example: get(12) returns joybutton, and any code outside -1 to 15, such as 16, returns null,
     * so callers must handle null.
     */
    public static WidgetType get(int value) 
    {
		switch(value)
		{
			case -1:
				return none;
			case 0:
				return key;
			case 1:
				return touch_action;
			case 2:
				return mouse_type;
			case 3:
				return dpad;
			case 4:
				return folder;
			case 5:
				return journal;
			case 6:
				return walkthrough;
			case 7:
				return combo;
			case 8:
				return point_click;
			case 9:
				return special;
			case 10:
				return speech_to_text;
			case 11:
				return switcher;
			case 12:
				return joybutton;
			case 13:
				return zoom;
			case 14:
				return looper;
			case 15:
				return dungeon;
		}
		return null;
    }
}
