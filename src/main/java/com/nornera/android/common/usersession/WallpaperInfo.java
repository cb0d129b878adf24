/*
 * Immutable pair of a wallpaper hash string and a wallpaper id, either of which may be null.
 * equals and hashCode treat two nulls as equal.
 */
package com.nornera.android.common.usersession;

public class WallpaperInfo
{

  private final String wallpaperHash;
  private final Integer wallpaperId;

  public WallpaperInfo(String wallpaperHash, Integer wallpaperId)
  {
    this.wallpaperHash = wallpaperHash;
    this.wallpaperId = wallpaperId;
  }

  public String getWallpaperHash()
  {
    return wallpaperHash;
  }

  public Integer getWallpaperId()
  {
    return wallpaperId;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    WallpaperInfo that = (WallpaperInfo) o;

    if (wallpaperHash != null ? !wallpaperHash.equals(that.wallpaperHash) : that.wallpaperHash != null)
      return false;
    return wallpaperId != null ? wallpaperId.equals(that.wallpaperId) : that.wallpaperId == null;

  }

  @Override
  public int hashCode()
  {
    // The hash and id fold with multiplier 31, with null counting as 0. A null hash with id 7
    // gives 7, since an Integer hashes to its own value.
    int result = wallpaperHash != null ? wallpaperHash.hashCode() : 0;
    result = 31 * result + (wallpaperId != null ? wallpaperId.hashCode() : 0);
    return result;
  }

  @Override
  public String toString()
  {
    return "WallpaperInfo{" +
        "wallpaperHash='" + wallpaperHash + '\'' +
        ", wallpaperId=" + wallpaperId +
        '}';
  }
}
