package com.nornera.android.core.communication.cache;

import com.nornera.android.core.util.StreamHelper;
import com.nornera.android.core.util.ThreadPool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Files in one directory under the cache base, one per key. The directory is named by the SHA-1 of
 * the prefix and suffix, and a key's file by the SHA-1 of the prefix, the key and the suffix, so any
 * key makes a valid name and caches with other wrappers never share a file or a clear().
 * Entries older than the expiration time count as absent. With a size limit, every
 * autoTrimFrequency-th write deletes the oldest files (in the background) until the rest fit.
 * Subclasses choose how a value is written and read (toDisk, fromDisk); by default the value is
 * the bytes themselves.
 */
public class DiskCache<K, V>
{
    protected static final String TAG = "DiskCache";

    private final File directory;

    private final String prefix;

    private final String suffix;

    private final long expirationTime;

    private long sizeLimit = Long.MAX_VALUE;

    private int autoTrimFrequency = 1;

    private int writes;

    private final ThreadPoolExecutor trimExecutor;

    public DiskCache(File cacheBase, String cachePrefix, String cacheSuffix)
    {
        this(cacheBase, cachePrefix, cacheSuffix, Long.MAX_VALUE);
    }

    public DiskCache(File cacheBase, String cachePrefix, String cacheSuffix, long expirationTime)
    {
        this.prefix = cachePrefix;
        this.suffix = cacheSuffix;
        this.directory = new File(cacheBase, sha1(cachePrefix + "|" + cacheSuffix));
        this.expirationTime = expirationTime;
        this.trimExecutor = ThreadPool.cacheExecutor();
        this.trimExecutor.allowCoreThreadTimeOut(true);
    }

    public File getFile(K key)
    {
        directory.mkdirs();
        return new File(directory, fileName(String.valueOf(key)));
    }

    public String getFilePath(K key)
    {
        return getFile(key).getAbsolutePath();
    }

    public synchronized boolean contains(K key)
    {
        File file = getFile(key);
        if (!file.exists())
        {
            return false;
        }
        if (System.currentTimeMillis() - file.lastModified() > expirationTime)
        {
            file.delete();
            return false;
        }
        return true;
    }

    public synchronized boolean renameFile(K from, K to)
    {
        File target = getFile(to);
        target.delete();
        return getFile(from).renameTo(target);
    }

    @SuppressWarnings("unchecked")
    public synchronized byte[] read(K key) throws IOException
    {
        InputStream is = new FileInputStream(getFile(key));
        try
        {
            return (byte[]) fromDisk(key, is);
        }
        finally
        {
            is.close();
        }
    }

    @SuppressWarnings("unchecked")
    public void write(K key, byte[] data) throws IOException
    {
        synchronized (this)
        {
            OutputStream os = new FileOutputStream(getFile(key));
            try
            {
                toDisk(key, (V) data, os);
            }
            finally
            {
                os.close();
            }
        }
        onWrite();
    }

    /**
     * Takes in a file already written in the cache directory (a finished download), for trimming.
     */
    public void addFile(File file)
    {
        onWrite();
    }

    public synchronized void remove(K key)
    {
        getFile(key).delete();
    }

    public synchronized void clear()
    {
        File[] files = directory.listFiles();
        if (files != null)
        {
            for (File file : files)
            {
                file.delete();
            }
        }
    }

    /**
     * Waits for the trims already started.
     */
    public void waitForThreads() throws InterruptedException
    {
        try
        {
            trimExecutor.submit(new Runnable()
            {
                @Override
                public void run()
                {
                }
            }).get();
        }
        catch (ExecutionException ignored)
        {
        }
    }

    public void setSizeLimit(long sizeLimit)
    {
        this.sizeLimit = sizeLimit;
    }

    public long getSizeLimit()
    {
        return sizeLimit;
    }

    public void setAutoTrimFrequency(int autoTrimFrequency)
    {
        this.autoTrimFrequency = Math.max(1, autoTrimFrequency);
    }

    protected void toDisk(K key, V value, OutputStream os) throws IOException
    {
        os.write((byte[]) value);
    }

    @SuppressWarnings("unchecked")
    protected V fromDisk(K key, InputStream is) throws IOException
    {
        return (V) StreamHelper.toByteArray(is);
    }

    private void onWrite()
    {
        boolean trim;
        synchronized (this)
        {
            trim = sizeLimit != Long.MAX_VALUE && ++writes % autoTrimFrequency == 0;
        }
        if (trim)
        {
            trimExecutor.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    trim();
                }
            });
        }
    }

    private synchronized void trim()
    {
        File[] files = directory.listFiles();
        if (files == null)
        {
            return;
        }
        long size = 0;
        for (File file : files)
        {
            size += file.length();
        }
        Arrays.sort(files, new Comparator<File>()
        {
            @Override
            public int compare(File a, File b)
            {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < files.length && size > sizeLimit; i++)
        {
            size -= files[i].length();
            files[i].delete();
        }
    }

    private String fileName(String key)
    {
        return sha1(prefix + key + suffix);
    }

    private static String sha1(String text)
    {
        try
        {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
            return String.format("%040x", new BigInteger(1, digest));
        }
        catch (NoSuchAlgorithmException | IOException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
