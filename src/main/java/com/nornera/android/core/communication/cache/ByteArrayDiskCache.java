/*
 * Stores string-keyed byte arrays in a disk cache by supplying the write and read steps: each
 * value's bytes are written unchanged to the given stream, and reading turns the stream back into
 * a byte array through StreamHelper.
 */
package com.nornera.android.core.communication.cache;

import android.util.Log;

import com.nornera.android.core.Environment;
import com.nornera.android.core.util.StreamHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteArrayDiskCache extends DiskCache<String, byte[]>
{

  public ByteArrayDiskCache(File cacheBase, String cachePrefix, String cacheSufix,
                            long expirationTime)
  {
    super(cacheBase, cachePrefix, cacheSufix, expirationTime);
  }

  /**
   * The default expiration works out as 3 × 24 × 3600 × 1000 = 259200000 ms.
   */
  public ByteArrayDiskCache(File cacheBase, String cachePrefix, String cacheSufix)
  {
    // Three days in milliseconds
    super(cacheBase, cachePrefix, cacheSufix, 259200000L);
  }

  /**
   * A failed write is only logged, and only in communication debug mode; it is never rethrown.
   */
  @Override
  protected void toDisk(String s, byte[] bytes, OutputStream os)
  {
    try
    {
      os.write(bytes);
    }
    catch (IOException e)
    {
      if (Environment.isCommunicationDebug())
      {
        Log.w(TAG, "Writing the key '" + s + "' to the cache has failed", e);
      }
    }
  }

  /**
   * Returns null when reading fails, logging the key only in communication debug mode.
   */
  @Override
  protected byte[] fromDisk(String s, InputStream is)
  {
    try
    {
      return StreamHelper.toByteArray(is);
    }
    catch (IOException e)
    {
      if (Environment.isCommunicationDebug())
      {
        Log.w(TAG, "Reading the key '" + s + "' from the cache has failed", e);
      }
      return null;
    }
  }
}
