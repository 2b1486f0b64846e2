/*
 * Adapts an ImageView for an image loader: it holds the view only through a weak reference,
 * reports a target size for decoding, and puts a bitmap or drawable into the view while the view
 * still exists. Every method reads the reference again, so once the view is collected the sizes
 * become 0, getImageSize gives null, the setters return false and isCollected turns true. Width
 * and height use the same fallback chain: laid-out size, then layout params, then the view's max
 * size.
 */
package com.c.a.b.imageaware;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.utils.L;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class ImageViewAware
  implements ImageAware
{
  /**
   * When false, the measured size is skipped and only the layout params and the max size are
   * consulted.
   */
  protected boolean checkActualViewSize;
  protected Reference<ImageView> viewRef;

  public ImageViewAware(ImageView imageView)
  {
    this(imageView, true);
  }

  public ImageViewAware(ImageView imageView, boolean checkActualViewSize)
  {
    this.viewRef = new WeakReference<ImageView>(imageView);
    this.checkActualViewSize = checkActualViewSize;
  }

  // Reads one of ImageView's private max size fields by reflection
  private static int getMaxSizeField(Object object, String fieldName)
  {
    int value = 0;
    try
    {
      Field field = ImageView.class.getDeclaredField(fieldName);
      field.setAccessible(true);
      int fieldValue = (Integer) field.get(object);
      // Only a value strictly between 0 and Integer.MAX_VALUE is kept; any other value, a missing
      // field or a failed read (which is logged) yields 0.
      if ((fieldValue > 0) && (fieldValue < Integer.MAX_VALUE))
        value = fieldValue;
    }
    catch (Exception e)
    {
      L.e(e);
    }
    return value;
  }

  @Override
  public int getHeight()
  {
    ImageView imageView = this.viewRef.get();
    int height = 0;
    if (imageView != null)
    {
      ViewGroup.LayoutParams params = imageView.getLayoutParams();
      // The measured height is skipped for WRAP_CONTENT; a view not yet laid out reports 0 and
      // falls through to the params.
      if ((this.checkActualViewSize) && (params != null) && (params.height != ViewGroup.LayoutParams.WRAP_CONTENT))
        height = imageView.getHeight();
      // MATCH_PARENT and WRAP_CONTENT are negative, so they fall through as well: params height
      // 200 gives 200, while MATCH_PARENT leads on to the mMaxHeight lookup.
      if ((height <= 0) && (params != null))
        height = params.height;
      if (height <= 0)
        height = getMaxSizeField(imageView, "mMaxHeight");
      return height;
    }
    return 0;
  }

  @Override
  public ImageSize getImageSize()
  {
    ImageView imageView = this.viewRef.get();
    if (imageView != null)
      return new ImageSize(getWidth(), getHeight());
    return null;
  }

  public ImageView getImageView()
  {
    return this.viewRef.get();
  }

  @Override
  public int getViewHashCode()
  {
    ImageView imageView = this.viewRef.get();
    // A collected view falls back to this wrapper's own identity hash rather than one value shared
    // by every dead wrapper.
    if (imageView == null)
      return super.hashCode();
    return imageView.hashCode();
  }

  @Override
  public View getWrappedView()
  {
    return getImageView();
  }

  @Override
  public int getWidth()
  {
    ImageView imageView = this.viewRef.get();
    int width = 0;
    if (imageView != null)
    {
      ViewGroup.LayoutParams params = imageView.getLayoutParams();
      if ((this.checkActualViewSize) && (params != null) && (params.width != ViewGroup.LayoutParams.WRAP_CONTENT))
        width = imageView.getWidth();
      if ((width <= 0) && (params != null))
        width = params.width;
      if (width <= 0)
        width = getMaxSizeField(imageView, "mMaxWidth");
      return width;
    }
    return 0;
  }

  @Override
  public boolean isCollected()
  {
    return this.viewRef.get() == null;
  }

  @Override
  public boolean setBitmap(Bitmap bitmap)
  {
    ImageView imageView = this.viewRef.get();
    if (imageView != null)
    {
      imageView.setImageBitmap(bitmap);
      return true;
    }
    return false;
  }

  @Override
  public boolean setDrawable(Drawable drawable)
  {
    ImageView imageView = this.viewRef.get();
    if (imageView != null)
    {
      imageView.setImageDrawable(drawable);
      return true;
    }
    return false;
  }
}
