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
  protected boolean checkActualViewSize;
  protected Reference<ImageView> viewRef;

  public ImageViewAware(ImageView paramImageView)
  {
    this(paramImageView, true);
  }

  public ImageViewAware(ImageView paramImageView, boolean paramBoolean)
  {
    this.viewRef = new WeakReference(paramImageView);
    this.checkActualViewSize = paramBoolean;
  }

  // Reads one of ImageView's private max size fields by reflection
  private static int getMaxSizeField(Object paramObject, String paramString)
  {
    int i = 0;
    try
    {
      Field localField = ImageView.class.getDeclaredField(paramString);
      localField.setAccessible(true);
      int j = ((Integer)localField.get(paramObject)).intValue();
      if ((j > 0) && (j < 2147483647))
        i = j;
    }
    catch (Exception localException)
    {
      L.e(localException);
    }
    return i;
  }

  @Override
  public int getHeight()
  {
    ImageView localImageView = (ImageView)this.viewRef.get();
    int i = 0;
    if (localImageView != null)
    {
      ViewGroup.LayoutParams localLayoutParams = localImageView.getLayoutParams();
      if ((this.checkActualViewSize) && (localLayoutParams != null) && (localLayoutParams.height != -2))
        i = localImageView.getHeight();
      if ((i <= 0) && (localLayoutParams != null))
        i = localLayoutParams.height;
      if (i <= 0)
        i = getMaxSizeField(localImageView, "mMaxHeight");
      return i;
    }
    return 0;
  }

  @Override
  public ImageSize getImageSize()
  {
    ImageView localImageView = (ImageView)this.viewRef.get();
    if (localImageView != null)
      return new ImageSize(getWidth(), getHeight());
    return null;
  }

  public ImageView getImageView()
  {
    return (ImageView)this.viewRef.get();
  }

  @Override
  public int getViewHashCode()
  {
    ImageView localImageView = (ImageView)this.viewRef.get();
    if (localImageView == null)
      return super.hashCode();
    return localImageView.hashCode();
  }

  @Override
  public View getWrappedView()
  {
    return getImageView();
  }

  @Override
  public int getWidth()
  {
    ImageView localImageView = (ImageView)this.viewRef.get();
    int i = 0;
    if (localImageView != null)
    {
      ViewGroup.LayoutParams localLayoutParams = localImageView.getLayoutParams();
      if ((this.checkActualViewSize) && (localLayoutParams != null) && (localLayoutParams.width != -2))
        i = localImageView.getWidth();
      if ((i <= 0) && (localLayoutParams != null))
        i = localLayoutParams.width;
      if (i <= 0)
        i = getMaxSizeField(localImageView, "mMaxWidth");
      return i;
    }
    return 0;
  }

  @Override
  public boolean isCollected()
  {
    return this.viewRef.get() == null;
  }

  @Override
  public boolean setBitmap(Bitmap paramBitmap)
  {
    ImageView localImageView = (ImageView)this.viewRef.get();
    if (localImageView != null)
    {
      localImageView.setImageBitmap(paramBitmap);
      return true;
    }
    return false;
  }

  @Override
  public boolean setDrawable(Drawable paramDrawable)
  {
    ImageView localImageView = (ImageView)this.viewRef.get();
    if (localImageView != null)
    {
      localImageView.setImageDrawable(paramDrawable);
      return true;
    }
    return false;
  }
}
