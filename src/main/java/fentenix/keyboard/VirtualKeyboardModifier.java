package fentenix.keyboard;

import fentenix.graphics.opengl.GLText;

public class VirtualKeyboardModifier
{
    public int code; //unique ID
    public VirtualKeyboardKey key; //the shift, Ctrl, alt, etc. key
    public int state = 0; //0 = normal button up, 1 = normal button down (push-hold), 2 = pressed permanently until next button hit
    public String[] texts; //modified texts
    public int itemsCount = 0; //number of used items

    //keys whose we need to modify the label
    public VirtualKeyboardKey[] keys; //keys to redraw with modifications

    public GLText normalText, modifiedText;
    public float[] normalTextsX, normalTextsY, modifiedTextsX, modifiedTextsY; //drawing coordinates for normal and modified texts

    /**
     * Arrays are reallocated only when growing, which drops all existing entries; when shrinking
     * they are kept and entries past itemsCount are ignored.
     */
    public void setItemsCount(int count)
    {
        if (count > itemsCount)
        {
            keys = new VirtualKeyboardKey[count];
            texts = new String[count];
            normalTextsX = new float[count];
            normalTextsY = new float[count];
            modifiedTextsX = new float[count];
            modifiedTextsY = new float[count];
        }

        itemsCount = count;
    }

    /**
     * index must be below the count last given to setItemsCount.
     */
    public void put(int index, String text, VirtualKeyboardKey key)
    {
        this.keys[index] = key;
        this.texts[index] = text;
    }

    /**
     * Compares by reference; returns the key itself or null.
     */
    public VirtualKeyboardKey contains(VirtualKeyboardKey key)
    {
        for(int i=0;i < itemsCount; i++)
        {
            if (keys[i] == key)
                return key;
        }

        return null;
    }
}
