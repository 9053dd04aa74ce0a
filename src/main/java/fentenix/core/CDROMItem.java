/*
 * Holds one CD-ROM drive mapping as a Simple XML element: an id and label, the drive letter, a
 * source path, whether it maps an image, and a checked flag. Every element is optional, so one
 * missing from the XML keeps its field initializer, and unknown elements are ignored. The getters
 * and setters read and write the same public fields.
 */
package fentenix.core;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="CDROMItem",strict=false)
public class CDROMItem {
    @Element(name="id", required=false)
    public String id = "";

    @Element(name="label", required=false)
    public String label = "";

    /**
     * New items default to drive D: and to mapping an image.
     */
    @Element(name="driveLetter", required=false)
    public String driveLetter = "D:";
    @Element(name="mapImage", required=false)
    public boolean mapImage = true;
    @Element(name="sourcePath", required=false)
    public String sourcePath = "";
    @Element(name="checked", required=false)
    public boolean checked = false;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDriveLetter() {
        return driveLetter;
    }

    public void setDriveLetter(String driveLetter) {
        this.driveLetter = driveLetter;
    }

    public boolean isMappedImage() {
        return mapImage;
    }

    public void setMapImage(boolean mapImage) {
        this.mapImage = mapImage;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

}
