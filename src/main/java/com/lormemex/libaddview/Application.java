/*
 * Holds one game entry as Gson fills it from the list JSON; mBitmap is transient, so Gson skips it
 * both when reading and when writing.
 */
package com.lormemex.libaddview;

import android.graphics.Bitmap;

/**
 * One game of the list. The field names are the JSON keys.
 */
public class Application {
	public String name;
	public String description;
	public String packageName;
	public String url;
	// The icon, Base64.
	public String imageData;
	// A colour string for Color.parseColor.
	public String backgroundColor;
	public int sortOrder;
	public boolean enabled;

	// The decoded icon, not part of the JSON.
	public transient Bitmap mBitmap;
}
