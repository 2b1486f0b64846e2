/*
 * Declares methods only, with no state or defaults, so each implementer decides how size, identity
 * and collection are reported; both setters return a boolean to their caller.
 */
package com.c.a.b.imageaware;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.ImageSize;

/**
 * A view that an image is loaded into: its size, its identity and the setters for the result.
 */
public interface ImageAware {
	int getWidth();

	int getHeight();

	ImageSize getImageSize();

	int getViewHashCode();

	View getWrappedView();

	boolean isCollected();

	boolean setBitmap(Bitmap bitmap);

	boolean setDrawable(Drawable drawable);
}
