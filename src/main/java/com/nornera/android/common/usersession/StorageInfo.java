/*
 * Immutable value with the total and available internal storage sizes, built only through its
 * nested builder. StorageInfoProvider fills both in bytes, or leaves them null when they cannot be
 * read.
 */
package com.nornera.android.common.usersession;

public class StorageInfo
{

  private final Long totalInternalStorageSize;
  private final Long availableInternalStorageSize;

  private StorageInfo(StorageInfoBuilder builder)
  {
    this.totalInternalStorageSize = builder.totalInternalStorageSize;
    this.availableInternalStorageSize = builder.availableInternalStorageSize;
  }

  public Long getTotalInternalStorageSize()
  {
    return totalInternalStorageSize;
  }

  public Long getAvailableInternalStorageSize()
  {
    return availableInternalStorageSize;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    StorageInfo that = (StorageInfo) o;

    // Null-aware per field: two nulls match, but a null and a number do not.
    if (totalInternalStorageSize != null ? !totalInternalStorageSize
        .equals(that.totalInternalStorageSize) : that.totalInternalStorageSize != null)
      return false;
    return availableInternalStorageSize != null ? availableInternalStorageSize
        .equals(that.availableInternalStorageSize) : that.availableInternalStorageSize == null;

  }

  @Override
  public int hashCode()
  {
    // Folds the two Long hashes with multiplier 31, with null counting as 0. Total 4096 and
    // available null give 31 * 4096 = 126976, because a Long below 2^32 hashes to its own value.
    int result = totalInternalStorageSize != null ? totalInternalStorageSize.hashCode() : 0;
    result = 31 * result + (availableInternalStorageSize != null ? availableInternalStorageSize.hashCode() : 0);
    return result;
  }

  @Override
  public String toString()
  {
    return "StorageInfo{" +
        "totalInternalStorageSize=" + totalInternalStorageSize +
        ", availableInternalStorageSize=" + availableInternalStorageSize +
        '}';
  }

  /**
   * Unset fields stay null; build copies the values, so reusing the builder does not alter earlier
   * objects.
   */
  public static class StorageInfoBuilder
  {
    private Long totalInternalStorageSize;
    private Long availableInternalStorageSize;

    public StorageInfoBuilder setTotalInternalStorageSize(Long totalInternalStorageSize)
    {
      this.totalInternalStorageSize = totalInternalStorageSize;
      return this;
    }

    public StorageInfoBuilder setAvailableInternalStorageSize(Long availableInternalStorageSize)
    {
      this.availableInternalStorageSize = availableInternalStorageSize;
      return this;
    }

    public StorageInfo build()
    {
      return new StorageInfo(this);
    }
  }

}
