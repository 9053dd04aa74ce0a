package fentenix.controls;

import fentenix.Global;

/**
 * Various icon sizes in DPI
 */
public enum ImageSize {
	/**
	 * Image size as original
	 */
	predefined(0),
	/**
	 * Very small image size
	 */
	very_small(48),
	/**
	 * Small image size
	 */
	small(72),
	/**
	 * Real small image size (96)
	 */
	small_medium(96),
	/**
	 * Medium image size
	 */
	medium(128),
	/**
	 * Real medium image size (160)
	 */
	medium_large(160),
	/**
	 * Large image size
	 */
	large(192);
	private int value;

	ImageSize(int size) {
		value = size;
	}

	public int get() {
		return value;
	}

	/**
	 * Computed on the first call and cached per enum constant. It holds the pixel result of
	 * Global.DensityToPixels.
	 */
	private int valueInPixels = -1;

	/**
	 * Get image height and width in pixels
	 * 
	 * @return Image size
	 */
	public int getInPixels() {
		if (valueInPixels == -1) {
			valueInPixels = Global.DensityToPixels(value);
		}
		return valueInPixels;
	}
}
