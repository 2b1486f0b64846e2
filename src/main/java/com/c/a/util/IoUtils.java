package com.c.a.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IoUtils
{
  public static boolean copyStream(InputStream paramInputStream, OutputStream paramOutputStream, ProgressListener paramProgressListener)
    throws IOException
  {
    return copyStream(paramInputStream, paramOutputStream, paramProgressListener, 32768);
  }

  public static boolean copyStream(InputStream paramInputStream, OutputStream paramOutputStream, ProgressListener paramProgressListener, int paramInt)
    throws IOException
  {
    int i = paramInputStream.available();
    int j = 0;
    byte[] arrayOfByte = new byte[paramInt];
    if (shouldContinueCopy(paramProgressListener, j, i))
      return false;
    while (true)
    {
      int k = paramInputStream.read(arrayOfByte, 0, paramInt);
      if (k == -1)
        break;
      paramOutputStream.write(arrayOfByte, 0, k);
      j += k;
      if (shouldContinueCopy(paramProgressListener, j, i))
        return false;
    }
    return true;
  }

  public static void closeSilently(Closeable paramCloseable)
  {
    try
    {
      paramCloseable.close();
      return;
    }
    catch (Exception localException)
    {
    }
  }

  // True when the listener asks to stop and less than 75% has been copied, or the total is unknown
  private static boolean shouldContinueCopy(ProgressListener paramProgressListener, int paramInt1, int paramInt2)
  {
    return (paramProgressListener != null) && (!paramProgressListener.onProgress(paramInt1, paramInt2)) && (paramInt2 <= 0 || paramInt1 * 100 / paramInt2 < 75);
  }

  public static abstract interface ProgressListener
  {
    public abstract boolean onProgress(int paramInt1, int paramInt2);
  }
}
