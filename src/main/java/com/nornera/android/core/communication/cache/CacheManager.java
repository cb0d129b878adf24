/*
 * Key-value storage on disk for request data, built on one DiskCache that every method delegates
 * to. Byte reads and writes swallow IOException and log it only in communication debug mode, so a
 * failed read shows up as null. Streamed downloads are written under a temporary key, which is
 * renamed to the real key once complete. A lazily created shared instance serves requests, and the
 * public constructors make other instances for any directory or name.
 */
package com.nornera.android.core.communication.cache;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import com.nornera.android.core.Environment;
import com.nornera.android.core.log.LogHelper;

import java.io.File;
import java.io.IOException;

public class CacheManager
{

  private final DiskCache cache;

  /**
   * The requests' shared cache, in the app's cache directory; its entries last three days.
   */
  private static CacheManager instance;

  /**
   * Synchronized so two first callers cannot create two instances. The application context keeps
   * an Activity out of the static field, and later calls ignore their context argument.
   */
  public static synchronized CacheManager getInstance ( Context context )
  {
    if ( instance == null )
    {
      // 259200000 ms = 3 × 24 × 3600 × 1000.
      instance = new CacheManager( context.getApplicationContext(), "requests", 259200000L );
    }
    return instance;
  }

  public CacheManager ( Context context, String name )
  {
    this( context.getCacheDir(), name );
  }

  public CacheManager ( Context context, String name, long expirationTime )
  {
    this( context.getCacheDir(), name, expirationTime );
  }


  public CacheManager ( File cacheDir, String name )
  {
    // Both strings are built from the name; for "requests" they are "<requests name=\"" and
    // "\"><\requests>".
    cache = new DiskCache( cacheDir, "<" + name + " name=\"", "\"><\\" + name + ">" );
  }

  public CacheManager ( File cacheDir, String name, long expirationTime )
  {
    cache = new DiskCache( cacheDir, "<" + name + " name=\"", "\"><\\" + name + ">", expirationTime );
  }

  public boolean isCached ( String key )
  {
    return cache.contains( key );
  }

  public File getFile ( String key )
  {
    return cache.getFile( key );
  }

  public File getTempFile ( String key )
  {
    return getFile( key + ".temp" );
  }

  /**
   * Renames key.temp to key, so readers of the real key never see a partial download; returns
   * DiskCache's result.
   */
  public boolean setTempFileCompleted ( String key )
  {
    return cache.renameFile( key + ".temp", key );
  }

  public String getFilePath ( String key )
  {
    return cache.getFilePath( key );
  }

	@Nullable
  public byte[] get ( String key )
  {
	  try
	  {
		  return cache.read(key);
	  }
	  catch (IOException e)
	  {
		  if (Environment.isCommunicationDebug())
		  {
			  Log.w(logTag, "Reading the key '" + key + "' from the cache has failed", e);
		  }
	  }
		// in case of IOException
	    return null;
  }
  
  public void put ( File file )
  {
    cache.addFile(file);
  }

  /**
   * Write failures are not reported to the caller.
   */
  public void put ( String key, byte[] data )
  {
    try
    {
      cache.write( key, data );
    }
    catch ( IOException e )
    {
      if ( Environment.isCommunicationDebug() )
      {
        Log.w( logTag, "Writing the key '" + key + "' from the cache has failed", e );
      }
    }
  }
  
  public void clear ( String key )
  {
    cache.remove( key );
  }
  
  public void waitForCacheThreads () throws InterruptedException
  {
	  cache.waitForThreads();
  }

  public synchronized void clear ()
  {
    cache.clear();
  }

  public void setSizeLimit ( long sizeLimit )
  {
    cache.setSizeLimit( sizeLimit );
  }

  /**
   * The size in bytes the cache is trimmed to (NorneRaOptions.setCacheSize).
   */
  public void setCacheSize ( long cacheSize )
  {
    setSizeLimit( cacheSize );
  }

  public long getSizeLimit ()
  {
    return cache.getSizeLimit();
  }

  public void setAutoTrimFrequency ( int autoTrimFrequency )
  {
    cache.setAutoTrimFrequency( autoTrimFrequency );
  }
  
  private static final String logTag = LogHelper.getTag( CacheManager.class );

}
