/*
 * Mutable settings for writing page images, defaulting to PNG, quality 0.8, 72 dpi and prefix
 * "page". The type constants double as indexes into the format and extension arrays.
 */
package com.solvalio.pdf;

/**
 * How page images are written: image type, JPEG quality, resolution and the name prefix in a zip.
 */
public class ExtractOptions {
	public static final int JPEG = 0;
	public static final int PNG = 1;
	public static final int TIFF = 2;

	/**
	 * Both arrays are indexed by the type constants, so their order must stay JPEG, PNG, TIFF. Any
	 * other index throws ArrayIndexOutOfBoundsException.
	 */
	private static final String[] FORMATS = { "jpeg", "png", "tiff" };
	private static final String[] EXTENSIONS = { ".jpg", ".png", ".tif" };

	private int imageType = PNG;
	private float quality = 0.8f;
	private double dpi = 72;
	private String prefix = "page";

	/**
	 * @return The javax.imageio format name of an image type.
	 */
	public static String getFormatName(int imageType) {
		return FORMATS[imageType];
	}

	/**
	 * @return The file name extension of an image type.
	 */
	public static String getExtension(int imageType) {
		return EXTENSIONS[imageType];
	}

	public int getImageType() {
		return imageType;
	}

	public void setImageType(int imageType) {
		// Not range checked; a bad type fails only later, when its format or extension is looked
		// up.
		this.imageType = imageType;
	}

	/**
	 * @return JPEG quality, 0 to 1.
	 */
	public float getQuality() {
		return quality;
	}

	public void setQuality(float quality) {
		this.quality = quality;
	}

	public double getDpi() {
		return dpi;
	}

	public void setDpi(double dpi) {
		this.dpi = dpi;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
}
