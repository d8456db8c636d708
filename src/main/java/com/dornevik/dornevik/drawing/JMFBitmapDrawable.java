/*
 * Wraps the bitmap with no Resources, so its density is not taken from the app's display metrics.
 */
package com.dornevik.dornevik.drawing;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * Drawable of one client image, used as a frame of the toolbar's processing animation.
 */
public class JMFBitmapDrawable extends BitmapDrawable {

	public JMFBitmapDrawable(Bitmap bitmap) {
		super(null, bitmap);
	}
}
