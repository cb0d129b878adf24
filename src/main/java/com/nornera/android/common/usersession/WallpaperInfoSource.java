package com.nornera.android.common.usersession;

/**
 * The device's wallpaper: its hash and id.
 */
public interface WallpaperInfoSource
{
    WallpaperInfo getWallpaperInfo();
}
