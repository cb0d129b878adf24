/*
 * Describes the current wallpaper as a hash of its image and the system wallpaper id. Both are
 * collected only when the DeviceInfoConfig enables wallpaper collection. Each value is computed
 * separately and becomes null when collection is disabled, the API is unsupported, or the lookup
 * fails.
 */
package com.nornera.android.common.usersession;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import com.nornera.android.private_.ContextHolder;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.util.ImageHashUtils;
import com.nornera.android.core.util.Validator;

public class WallpaperInfoProvider implements WallpaperInfoSource
{

  private static final String LOG_TAG = LogHelper.getTag(WallpaperInfoProvider.class);
  private static final int HASH_SIZE = 50;
  private DeviceInfoConfig config;

  /**
   * The config passed as textListeningListener gates both readings.
   */
  public WallpaperInfoProvider(Context context, DeviceInfoConfig textListeningListener)
  {
    ContextHolder.setContext(context);
    this.config = textListeningListener;
  }

  @Override public WallpaperInfo getWallpaperInfo()
  {
    return new WallpaperInfo(getWallpaperHash(), getWallpaperId());
  }

  @Nullable private String getWallpaperHash()
  {
    if (config.isWallpaperInfoCollectionEnabled())
    {
      try
      {
        WallpaperManager wallManager =
            WallpaperManager.getInstance(ContextHolder.getContext());
        if (wallManager == null) return null;
        Drawable wallDrawable = wallManager.getDrawable();
        // The drawable is hashed with size 50 through ImageHashUtils; forgetLoadedWallpaper then
        // drops the manager's reference to the loaded image.
        String hash = wallDrawable != null ? ImageHashUtils.computeHash(wallDrawable, HASH_SIZE) : null;
        wallManager.forgetLoadedWallpaper();
        return hash;
      }
      catch (Exception e)
      {
        return null;
      }
    }
    return null;

  }

  @Nullable private Integer getWallpaperId()
  {
    // getWallpaperId exists from API 24. FLAG_SYSTEM asks for the home-screen wallpaper rather
    // than the lock-screen one.
    if (!Validator.isAboveOrEqualsToAndroid24()) return null;
    if (!config.isWallpaperInfoCollectionEnabled()) return null;

    try
    {
      WallpaperManager wallManager =
          WallpaperManager.getInstance(ContextHolder.getContext());
      if (wallManager == null) return null;
      return wallManager.getWallpaperId(
          WallpaperManager.FLAG_SYSTEM);
    }
    catch (Exception e)
    {
      return null;
    }
  }

}
