/*
 * Keeps a process-wide registry mapping string keys to DependencyBundle instances. Static methods
 * lazily create the single provider and delegate to synchronized instance methods over one
 * HashMap. reset drops the provider, so the next call starts with an empty registry.
 */
package com.nornera.android.core.provider;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.log.LogHelper;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

public class DependencyProvider
{

  private static final String logTag = LogHelper.getTag(DependencyProvider.class);

  private static AtomicReference<DependencyProvider> instance = new AtomicReference<>();

  private HashMap<String, DependencyBundle> bundles;

  private DependencyProvider()
  {
    bundles = new HashMap<>();
  }

  private static DependencyProvider getInstance()
  {
    if (instance.get() == null)
    {
      // If two threads both see null, compareAndSet lets only one new provider in, and both then
      // read that same one.
      instance.compareAndSet(null, new DependencyProvider());
    }
    return instance.get();
  }

  public static void registerDependencyBundle(String key, DependencyBundle bundle)
  {
    getInstance().putBundle(key, bundle);
  }

  private synchronized void putBundle(String key, DependencyBundle bundle)
  {
    // The first registration for a key wins; a later one is logged and ignored, so replacing a
    // bundle requires clearDependencyBundle first.
    if (!bundles.containsKey(key))
    {
      bundles.put(key, bundle);
    }
    else
    {
      LogHelper.logInfo(logTag, "DependencyProvider already contains a service for key " + key);
    }
  }

  public static void clearDependencyBundle(String key)
  {
    getInstance().removeBundle(key);
  }

  private synchronized void removeBundle(String key)
  {
    if (bundles.containsKey(key))
    {
      bundles.remove(key);
    }
  }

  public static synchronized <T extends DependencyBundle> T getDependencyBundle(String key)
  {
    return getInstance().findBundle(key);
  }

  private synchronized <T extends DependencyBundle> T findBundle(String key)
  {
    try
    {
      // The cast is unchecked, and an unknown key yields null.
      return (T) bundles.get(key);
    }
    catch (NullPointerException | ClassCastException e)
    {
      LogHelper.logError(logTag, e.getMessage(), e);
    }
    return null;
  }

  @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
  public static void reset()
  {
    // Registered bundles are not cleared individually; they become unreachable with the old
    // provider.
    instance.set(null);
  }

}
