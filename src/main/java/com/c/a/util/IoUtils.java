/*
 * Copies a stream in fixed-size chunks, asking a progress callback after each chunk whether to go
 * on, and closes resources while ignoring errors. The copy never closes either stream.
 */
package com.c.a.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IoUtils
{
  public static boolean copyStream(InputStream is, OutputStream os, ProgressListener listener)
    throws IOException
  {
    return copyStream(is, os, listener, 32768);
  }

  public static boolean copyStream(InputStream is, OutputStream os, ProgressListener listener, int bufferSize)
    throws IOException
  {
    // available() is only an estimate and may be 0; a total of 0 or less lets the listener stop
    // the copy at any point.
    int total = is.available();
    int current = 0;
    byte[] buffer = new byte[bufferSize];
    // The listener is asked once with 0 before any read; stopping returns false and leaves in os
    // whatever was already written.
    if (shouldStopCopy(listener, current, total))
      return false;
    while (true)
    {
      int count = is.read(buffer, 0, bufferSize);
      if (count == -1)
        break;
      os.write(buffer, 0, count);
      current += count;
      if (shouldStopCopy(listener, current, total))
        return false;
    }
    return true;
  }

  public static void closeSilently(Closeable closeable)
  {
    try
    {
      // A null closeable throws NullPointerException here, which is swallowed like any other
      // failure.
      closeable.close();
      return;
    }
    catch (Exception ignored)
    {
    }
  }

  // True when the listener asks to stop and less than 75% has been copied, or the total is unknown
  private static boolean shouldStopCopy(ProgressListener listener, int current, int total)
  {
    return (listener != null) && (!listener.onProgress(current, total)) && (total <= 0 || current * 100 / total < 75);
  }

  public interface ProgressListener
  {
    boolean onProgress(int current, int total);
  }
}
