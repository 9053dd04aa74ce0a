/*
 * Three preset d-pad sizes, each with a size and radius in dp, and their pixel values.
 */
package fentenix.layout.widgets;

import fentenix.Global;

//in DP
enum DpadSize {
    small(128, 55),
    medium(192, 85),
    large(256, 119);

    private int size;
    private int radius;

    /**
     * -1 means the pixel value has not been computed yet; it is computed on the first call and
     * reused after that.
     */
    private int sizeInPixels = -1;
    private int radiusInPixels = -1;

    DpadSize(int size, int radius) {
        this.size = size;
        this.radius = radius;

    }

    public int getSize() {
        return this.size;
    }

    public int getRadius() {
        return this.radius;
    }


    public int getSizeInPixels() {
        if (sizeInPixels == -1)
            sizeInPixels = Global.DensityToPixels((float) size);

        return sizeInPixels;
    }

    public int getRadiusInPixels() {
        if (radiusInPixels == -1)
            radiusInPixels = Global.DensityToPixels((float) radius);

        return radiusInPixels;
    }


};
