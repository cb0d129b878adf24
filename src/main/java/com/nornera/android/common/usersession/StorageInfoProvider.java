/*
 * Measures the data partition with StatFs and packs the total and available bytes into a
 * StorageInfo. The two values come from separate StatFs reads. Each is null on Android versions
 * below 18 or on any exception.
 */
package com.nornera.android.common.usersession;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.Nullable;

import com.nornera.android.private_.ContextHolder;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.util.Validator;

import java.io.File;

public class StorageInfoProvider implements StorageInfoSource
{
  final static String LOG_TAG = LogHelper.getTag(StorageInfoProvider.class);

  public StorageInfoProvider(Context context)
  {
    ContextHolder.setContext(context);
  }

  @Override
  public StorageInfo getStorageInfo()
  {
    Long totalStorage = getTotalStorage();
    Long availableStorage = getAvailableStorage();
    return new StorageInfo.StorageInfoBuilder()
        .setTotalInternalStorageSize(totalStorage)
        .setAvailableInternalStorageSize(availableStorage)
        .build();
  }

  @Nullable
  private Long getTotalStorage()
  {
    try
    {
      // The Long block getters on StatFs need API 18, so earlier versions report null.
      if (!Validator.isAboveOrEqualsToAndroid18()) return null;

      File path = Environment.getDataDirectory();
      StatFs stat = new StatFs(path.getPath());
      long blockSize = stat.getBlockSizeLong();
      long blockCount = stat.getBlockCountLong();
      // The multiplication is done in long: 1,000,000 blocks of 4096 bytes give 4,096,000,000
      // bytes, which is beyond int range.
      return blockCount * blockSize;
    }
    catch (Exception e)
    {
      return null;
    }
  }

  @Nullable
  private Long getAvailableStorage()
  {
    try
    {
      if (!Validator.isAboveOrEqualsToAndroid18()) return null;

      File path = Environment.getDataDirectory();
      StatFs stat = new StatFs(path.getPath());
      long blockSize = stat.getBlockSizeLong();
      // Available blocks are those usable by ordinary apps, which can be fewer than the free
      // blocks.
      long availableBlocks = stat.getAvailableBlocksLong();
      return availableBlocks * blockSize;
    }
    catch (Exception e)
    {
      return null;
    }
  }

}
