/*
 * Turns the app records held by an AppRecordCache into InstalledAppInfo objects. The list is
 * sorted by first-install time, loses every record that shares its install time with another, is
 * cut to the requested size, and has its package and version names encrypted. A static builder()
 * supplies the context, EventLogger and cache. The context goes to ContextHolder, which the other
 * providers in this package also set.
 */
package com.nornera.android.common.usersession;

import android.content.Context;
import android.support.annotation.Nullable;

import com.nornera.android.common.core.SdkModules;
import com.nornera.android.private_.ContextHolder;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.private_.AppRecord;
import com.nornera.android.core.private_.AppRecordCache;
import com.nornera.android.core.util.CryptographyUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RecentRecordsProvider implements RecentRecordsSource
{

  private final static String LOG_TAG = LogHelper.getTag(RecentRecordsProvider.class);

  private final EventLogger logger;
  private final AppRecordCache cache;

  public static RecentRecordsBuilder builder()
  {
    return new RecentRecordsBuilder();
  }

  private RecentRecordsProvider(RecentRecordsBuilder builder)
  {
    ContextHolder.setContext(builder.context);

    this.logger = builder.logger;
    this.cache = builder.cache;
  }

  /**
   * Returns null when the cache yields null or when any step throws; a throw is logged with
   * instantSend false. The list from the cache is sorted and trimmed in place.
   */
  @Nullable
  @Override
  public List<InstalledAppInfo> getRecords(int maxRecords)
  {
    List<AppRecord> list = cache.getRecords(true);
    if (list != null)
    {
      try
      {
        // Order matters: removal compares only neighbours, so it needs the sort first, and
        // truncating after removal makes maxRecords count only surviving records. With maxRecords
        // 2, times [5, 7, 7, 9] give [5, 9].
        sortByTimestamp(list);
        removeDuplicateTimestamps(list);
        truncateRecords(list, maxRecords);
        return convertRecords(list);
      }
      catch (Throwable e)
      {
        logger.logErrorWithFlag(LOG_TAG, e, SdkModules.SDK_MODULE, false);
      }
    }
    return null;
  }

  private List<InstalledAppInfo> convertRecords(List<AppRecord> records)
      throws Throwable
  {
    List<InstalledAppInfo> installedAppInfos = new ArrayList<>();
    for (AppRecord record : records)
      installedAppInfos.add(convertRecord(record));

    return installedAppInfos;
  }

  private InstalledAppInfo convertRecord(AppRecord record)
    throws Throwable
  {
    // Null names stay null rather than being encrypted; an encryption exception propagates and
    // makes getRecords return null for the whole list.
    return new InstalledAppInfo.Builder()
        .packageName(
            record.getPackageName() != null ? CryptographyUtils.encrypt(record.getPackageName()) : null)
        .versionName(
            record.getVersionName() != null ? CryptographyUtils.encrypt(record.getVersionName()) : null)
        .firstInstallTime(record.getFirstInstallTime())
        .lastUpdateTime(record.getLastUpdateTime())
        .build();
  }

  /*
  Removes records that have the same timestamp.
   */
  private void removeDuplicateTimestamps(List<AppRecord> list)
  {
    Set<AppRecord> recordsToRemove = new HashSet<>();
    // Both records of an equal pair are marked, so a whole group goes, not just its extra copies:
    // [5, 7, 7, 7, 9] becomes [5, 9]. An empty list gives a bound of -1 and skips the loop.
    for (int index = 0; index < list.size() - 1; index++)
    {
      AppRecord currentRecord = list.get(index);
      AppRecord nextRecord = list.get(index + 1);
      if (currentRecord.getFirstInstallTime() == nextRecord.getFirstInstallTime())
      {
        recordsToRemove.add(currentRecord);
        recordsToRemove.add(nextRecord);
      }
    }
    list.removeAll(recordsToRemove);
  }

  private void truncateRecords(List<AppRecord> list, int maxRecords)
  {
    // After the ascending sort, this keeps the entries with the smallest install times. Zero
    // clears the list, and a negative value makes subList throw, which getRecords catches and
    // logs.
    if (list.size() > maxRecords)
      list.subList(maxRecords, list.size()).clear();
  }

  private void sortByTimestamp(List<AppRecord> records)
  {
    Collections.sort(records, new Comparator<AppRecord>()
    {
      @Override
      public int compare(AppRecord x, AppRecord y)
      {
        return Long.valueOf(x.getFirstInstallTime()).compareTo(Long.valueOf(y.getFirstInstallTime()));
      }
    });
  }

  public static class RecentRecordsBuilder
  {
    private Context context;
    private EventLogger logger;
    private AppRecordCache cache;

    private RecentRecordsBuilder()
    {
    }

    public RecentRecordsBuilder withContext(Context context)
    {
      this.context = context;
      return this;
    }

    public RecentRecordsBuilder withLogger(EventLogger eventLogger)
    {
      this.logger = eventLogger;
      return this;
    }

    public RecentRecordsBuilder withCache(AppRecordCache cache)
    {
      this.cache = cache;
      return this;
    }

    /**
     * build does no checks; getRecords needs the cache set, and it needs the logger whenever a
     * processing step throws.
     */
    public RecentRecordsProvider build()
    {
      return new RecentRecordsProvider(this);
    }
  }

}
