/*
 * A point with x, y and rgb565 values, each stored as an XML element and defaulting to 0. copyTo
 * copies all three and ignores a null target.
 */
package fentenix.core;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root()
public class PixelPoint {

    @Element(name="x")
    public int x = 0;

    @Element(name="y")
    public int y = 0;

    @Element(name="rgb565")
    public int rgb565 = 0;

    public PixelPoint(){

    }

    public void copyTo(PixelPoint value){
        if(value==null)
            return;
        value.x = this.x;
        value.y = this.y;
        value.rgb565 = this.rgb565;
    }
}
