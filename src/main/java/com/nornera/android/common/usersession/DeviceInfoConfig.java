/*
 * Holds a fixed set of switches and limits for collecting device information: a sample size for
 * installed apps, a collection period in milliseconds, and one on/off flag for each information
 * category. Values are gathered in the nested Builder, whose boxed fields stay null until set. The
 * Builder-taking constructor turns each null into the matching default, so a caller only sets what
 * it wants to change. The no-argument constructor gives the same values as building an empty
 * Builder. toBuilder copies every field back into a Builder, so a config can be changed one field
 * at a time and rebuilt, and equals, hashCode and toString cover all seventeen fields.
 */
package com.nornera.android.common.usersession;

import java.util.concurrent.TimeUnit;

public class DeviceInfoConfig {
  /**
   * Default number of installed apps to sample when the Builder leaves the size null; nothing in
   * this class bounds the value, so any int a caller sets, zero or negative included, is stored as
   * given.
   */
  private static final int DEFAULT_INSTALLED_APPS_SAMPLE_SIZE = 20;
  /**
   * Default collection period in milliseconds: one day is 24 × 60 × 60 × 1000 = 86,400,000 ms,
   * computed once at class load by TimeUnit.
   */
  private static final long DEFAULT_COLLECTION_PERIOD = TimeUnit.DAYS.toMillis(1);

  //<editor-fold desc="Default values" optional>
  private static final boolean DEFAULT_DEVICE_INFO_COLLECTION_ENABLED = true;
  /**
   * Defaults for the category flags; each is used both by the no-argument constructor and as the
   * fallback when the matching Builder field is null.
   */
  private static final boolean DEFAULT_BATTERY_INFO_COLLECTION_ENABLED = true;
  private static final boolean DEFAULT_CONFIGURATION_INFO_COLLECTION_ENABLED = true;
  private static final boolean DEFAULT_DISPLAY_INFO_COLLECTION_ENABLED = true;
  private static final boolean DEFAULT_DRM_INFO_COLLECTION_ENABLED = true;
  private static final boolean DEFAULT_GENERAL_INFO_COLLECTION_ENABLED = true;
  private static final boolean DEFAULT_HARDWARE_INFO_COLLECTION_ENABLED = true;
  /**
   * Installed-apps collection is the only category that defaults to off; every other category flag
   * defaults to on, so an empty Builder enables all categories except this one.
   */
  private static final boolean DEFAULT_INSTALLED_APPS_INFO_COLLECTION_ENABLED = false;
  private static final boolean DEFAULT_MEMORY_INFO_COLLECTION_ENABLED = true;
  private static final boolean DEFAULT_STORAGE_INFO_COLLECTION_ENABLED = true;
  private static final boolean DEFAULT_NETWORK_INFO_COLLECTION_ENABLED = true;
  private static final boolean DEFAULT_NFC_INFO_COLLECTION_ENABLED = true;
  private static final boolean DEFAULT_RINGTONE_INFO_COLLECTION_ENABLED = true;
  private static final boolean DEFAULT_TELEPHONY_INFO_COLLECTION_ENABLED = true;
  private static final boolean DEFAULT_WALLPAPER_INFO_COLLECTION_ENABLED = true;
  //</editor-fold>

  //<editor-fold desc="Configuration attributes" optional>
  private final int installedAppsSampleSize;
  /**
   * Like every field here it is final and assigned once in a constructor, so a config never
   * changes after creation.
   */
  private final long collectionPeriod;
  /**
   * Fifteen per-category flags follow; each is returned unchanged by its is...Enabled getter and
   * is compared in equals, hashed in hashCode and printed by toString.
   */
  private final boolean deviceInfoCollectionEnabled;
  private final boolean batteryInfoCollectionEnabled;
  private final boolean configurationInfoCollectionEnabled;
  private final boolean displayInfoCollectionEnabled;
  private final boolean drmInfoCollectionEnabled;
  private final boolean generalInfoCollectionEnabled;
  private final boolean hardwareInfoCollectionEnabled;
  private final boolean installedAppsInfoCollectionEnabled;
  private final boolean memoryInfoCollectionEnabled;
  private final boolean storageInfoCollectionEnabled;
  private final boolean networkInfoCollectionEnabled;
  private final boolean nfcInfoCollectionEnabled;
  private final boolean ringtoneInfoCollectionEnabled;
  private final boolean telephonyInfoCollectionEnabled;
  private final boolean wallpaperInfoCollectionEnabled;
  //</editor-fold>

  public DeviceInfoConfig(Builder builder) {
    // Each field takes the Builder value when it is non-null and otherwise the default, so new
    // Builder().setNfcInfoCollectionEnabled(false).build() equals the default config except that
    // nfcInfoCollectionEnabled is false. Unboxing happens only after the null check, so a null
    // Builder field never throws here.
    installedAppsSampleSize =
        builder.installedAppsSampleSize != null ? builder.installedAppsSampleSize :
            DEFAULT_INSTALLED_APPS_SAMPLE_SIZE;
    // A Long of 0 or a negative period is not null, so it is kept rather than replaced by the
    // one-day default.
    collectionPeriod = builder.collectionPeriod != null ? builder.collectionPeriod :
        DEFAULT_COLLECTION_PERIOD;
    deviceInfoCollectionEnabled =
        builder.deviceInfoCollectionEnabled != null ? builder.deviceInfoCollectionEnabled :
            DEFAULT_DEVICE_INFO_COLLECTION_ENABLED;
    batteryInfoCollectionEnabled =
        builder.batteryInfoCollectionEnabled != null ? builder.batteryInfoCollectionEnabled :
            DEFAULT_BATTERY_INFO_COLLECTION_ENABLED;
    configurationInfoCollectionEnabled = builder.configurationInfoCollectionEnabled != null ?
        builder.configurationInfoCollectionEnabled :
        DEFAULT_CONFIGURATION_INFO_COLLECTION_ENABLED;
    displayInfoCollectionEnabled = builder.displayInfoCollectionEnabled != null ?
        builder.displayInfoCollectionEnabled : DEFAULT_DISPLAY_INFO_COLLECTION_ENABLED;
    drmInfoCollectionEnabled = builder.drmInfoCollectionEnabled != null ?
        builder.drmInfoCollectionEnabled : DEFAULT_DRM_INFO_COLLECTION_ENABLED;
    generalInfoCollectionEnabled = builder.generalInfoCollectionEnabled != null ?
        builder.generalInfoCollectionEnabled : DEFAULT_GENERAL_INFO_COLLECTION_ENABLED;
    hardwareInfoCollectionEnabled = builder.hardwareInfoCollectionEnabled != null ?
        builder.hardwareInfoCollectionEnabled : DEFAULT_HARDWARE_INFO_COLLECTION_ENABLED;
    // Unlike the other category flags, a null here falls back to false.
    installedAppsInfoCollectionEnabled = builder.installedAppsInfoCollectionEnabled != null ?
        builder.installedAppsInfoCollectionEnabled : DEFAULT_INSTALLED_APPS_INFO_COLLECTION_ENABLED;
    memoryInfoCollectionEnabled = builder.memoryInfoCollectionEnabled != null ?
        builder.memoryInfoCollectionEnabled : DEFAULT_MEMORY_INFO_COLLECTION_ENABLED;
    storageInfoCollectionEnabled = builder.storageInfoCollectionEnabled != null ?
        builder.storageInfoCollectionEnabled : DEFAULT_STORAGE_INFO_COLLECTION_ENABLED;
    networkInfoCollectionEnabled = builder.networkInfoCollectionEnabled != null ?
        builder.networkInfoCollectionEnabled : DEFAULT_NETWORK_INFO_COLLECTION_ENABLED;
    nfcInfoCollectionEnabled = builder.nfcInfoCollectionEnabled != null ?
        builder.nfcInfoCollectionEnabled : DEFAULT_NFC_INFO_COLLECTION_ENABLED;
    ringtoneInfoCollectionEnabled = builder.ringtoneInfoCollectionEnabled != null ?
        builder.ringtoneInfoCollectionEnabled : DEFAULT_RINGTONE_INFO_COLLECTION_ENABLED;
    telephonyInfoCollectionEnabled = builder.telephonyInfoCollectionEnabled != null ?
        builder.telephonyInfoCollectionEnabled : DEFAULT_TELEPHONY_INFO_COLLECTION_ENABLED;
    wallpaperInfoCollectionEnabled = builder.wallpaperInfoCollectionEnabled != null ?
        builder.wallpaperInfoCollectionEnabled : DEFAULT_WALLPAPER_INFO_COLLECTION_ENABLED;
  }

  /**
   * Assigns every field its default directly, which gives a config equal to new Builder().build().
   * A field added to the class must get its default here as well as in the Builder constructor,
   * because a final field left unassigned in any constructor fails compilation.
   */
  public DeviceInfoConfig() {
    this.installedAppsSampleSize = DEFAULT_INSTALLED_APPS_SAMPLE_SIZE;
    this.collectionPeriod = DEFAULT_COLLECTION_PERIOD;
    this.deviceInfoCollectionEnabled = DEFAULT_DEVICE_INFO_COLLECTION_ENABLED;
    this.batteryInfoCollectionEnabled = DEFAULT_BATTERY_INFO_COLLECTION_ENABLED;
    this.configurationInfoCollectionEnabled = DEFAULT_CONFIGURATION_INFO_COLLECTION_ENABLED;
    this.displayInfoCollectionEnabled = DEFAULT_DISPLAY_INFO_COLLECTION_ENABLED;
    this.drmInfoCollectionEnabled = DEFAULT_DRM_INFO_COLLECTION_ENABLED;
    this.generalInfoCollectionEnabled = DEFAULT_GENERAL_INFO_COLLECTION_ENABLED;
    this.hardwareInfoCollectionEnabled = DEFAULT_HARDWARE_INFO_COLLECTION_ENABLED;
    this.installedAppsInfoCollectionEnabled = DEFAULT_INSTALLED_APPS_INFO_COLLECTION_ENABLED;
    this.memoryInfoCollectionEnabled = DEFAULT_MEMORY_INFO_COLLECTION_ENABLED;
    this.networkInfoCollectionEnabled = DEFAULT_NETWORK_INFO_COLLECTION_ENABLED;
    this.nfcInfoCollectionEnabled = DEFAULT_NFC_INFO_COLLECTION_ENABLED;
    this.ringtoneInfoCollectionEnabled = DEFAULT_RINGTONE_INFO_COLLECTION_ENABLED;
    this.telephonyInfoCollectionEnabled = DEFAULT_TELEPHONY_INFO_COLLECTION_ENABLED;
    this.wallpaperInfoCollectionEnabled = DEFAULT_WALLPAPER_INFO_COLLECTION_ENABLED;
    this.storageInfoCollectionEnabled = DEFAULT_STORAGE_INFO_COLLECTION_ENABLED;
  }

  //<editor-fold desc="Public getters" optional>
  public int getInstalledAppsSampleSize() {
    return installedAppsSampleSize;
  }

  /**
   * Returns milliseconds: 86,400,000 unless the Builder supplied another value.
   */
  public long getCollectionPeriod() {
    return collectionPeriod;
  }

  public boolean isDeviceInfoCollectionEnabled() {
    return deviceInfoCollectionEnabled;
  }

  public boolean isBatteryInfoCollectionEnabled() {
    return batteryInfoCollectionEnabled;
  }

  public boolean isConfigurationInfoCollectionEnabled() {
    return configurationInfoCollectionEnabled;
  }

  public boolean isDisplayInfoCollectionEnabled() {
    return displayInfoCollectionEnabled;
  }

  public boolean isDrmInfoCollectionEnabled() {
    return drmInfoCollectionEnabled;
  }

  public boolean isGeneralInfoCollectionEnabled() {
    return generalInfoCollectionEnabled;
  }

  public boolean isHardwareInfoCollectionEnabled() {
    return hardwareInfoCollectionEnabled;
  }

  /**
   * False unless the Builder explicitly set true, because this category's default is off.
   */
  public boolean isInstalledAppsInfoCollectionEnabled() {
    return installedAppsInfoCollectionEnabled;
  }

  public boolean isMemoryInfoCollectionEnabled() {
    return memoryInfoCollectionEnabled;
  }

  public boolean isStorageInfoCollectionEnabled() {
    return storageInfoCollectionEnabled;
  }

  public boolean isNetworkInfoCollectionEnabled() {
    return networkInfoCollectionEnabled;
  }

  public boolean isNfcInfoCollectionEnabled() {
    return nfcInfoCollectionEnabled;
  }

  public boolean isRingtoneInfoCollectionEnabled() {
    return ringtoneInfoCollectionEnabled;
  }

  public boolean isTelephonyInfoCollectionEnabled() {
    return telephonyInfoCollectionEnabled;
  }

  public boolean isWallpaperInfoCollectionEnabled() {
    return wallpaperInfoCollectionEnabled;
  }

  //</editor-fold>

  public Builder toBuilder() {
    // Copies all seventeen fields into a fresh Builder as non-null boxed values, so build() on the
    // result gives a config equal to this one, and a single setter call before build() changes
    // just that field. The order of the chained setters does not matter because each writes a
    // separate field.
    return new Builder()
        .setStorageInfoCollectionEnabled(storageInfoCollectionEnabled)
        .setNfcInfoCollectionEnabled(nfcInfoCollectionEnabled)
        .setNetworkInfoCollectionEnabled(networkInfoCollectionEnabled)
        .setMemoryInfoCollectionEnabled(memoryInfoCollectionEnabled)
        .setInstalledAppsSampleSize(installedAppsSampleSize)
        .setInstalledAppsInfoCollectionEnabled(installedAppsInfoCollectionEnabled)
        .setHardwareInfoCollectionEnabled(hardwareInfoCollectionEnabled)
        .setGeneralInfoCollectionEnabled(generalInfoCollectionEnabled)
        .setDrmInfoCollectionEnabled(drmInfoCollectionEnabled)
        .setDisplayInfoCollectionEnabled(displayInfoCollectionEnabled)
        .setDeviceInfoCollectionEnabled(deviceInfoCollectionEnabled)
        .setConfigurationInfoCollectionEnabled(configurationInfoCollectionEnabled)
        .setBatteryInfoCollectionEnabled(batteryInfoCollectionEnabled)
        .setRingtoneInfoCollectionEnabled(ringtoneInfoCollectionEnabled)
        .setCollectionPeriod(collectionPeriod)
        .setTelephonyInfoCollectionEnabled(telephonyInfoCollectionEnabled)
        .setWallpaperInfoCollectionEnabled(wallpaperInfoCollectionEnabled);
  }

  /**
   * Compares all seventeen fields one by one. getClass() rather than instanceof means an instance
   * of a subclass never equals a plain DeviceInfoConfig. A new field must be added here and in
   * hashCode together, or equal configs could hash differently.
   */
  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    DeviceInfoConfig that = (DeviceInfoConfig) o;

    if (installedAppsSampleSize != that.installedAppsSampleSize) return false;
    if (collectionPeriod != that.collectionPeriod) return false;
    if (deviceInfoCollectionEnabled != that.deviceInfoCollectionEnabled) return false;
    if (batteryInfoCollectionEnabled != that.batteryInfoCollectionEnabled) return false;
    if (configurationInfoCollectionEnabled != that.configurationInfoCollectionEnabled)
      return false;
    if (displayInfoCollectionEnabled != that.displayInfoCollectionEnabled) return false;
    if (drmInfoCollectionEnabled != that.drmInfoCollectionEnabled) return false;
    if (generalInfoCollectionEnabled != that.generalInfoCollectionEnabled) return false;
    if (hardwareInfoCollectionEnabled != that.hardwareInfoCollectionEnabled) return false;
    if (installedAppsInfoCollectionEnabled != that.installedAppsInfoCollectionEnabled)
      return false;
    if (memoryInfoCollectionEnabled != that.memoryInfoCollectionEnabled) return false;
    if (storageInfoCollectionEnabled != that.storageInfoCollectionEnabled) return false;
    if (networkInfoCollectionEnabled != that.networkInfoCollectionEnabled) return false;
    if (nfcInfoCollectionEnabled != that.nfcInfoCollectionEnabled) return false;
    if (ringtoneInfoCollectionEnabled != that.ringtoneInfoCollectionEnabled) return false;
    if (telephonyInfoCollectionEnabled != that.telephonyInfoCollectionEnabled) return false;
    return wallpaperInfoCollectionEnabled == that.wallpaperInfoCollectionEnabled;
  }

  @Override public int hashCode() {
    int result = installedAppsSampleSize;
    // Folds the 64-bit period into 32 bits by XORing its high half into its low half; for the
    // default 86,400,000 ms the high half is zero, so this term is 86,400,000 itself.
    result = 31 * result + (int) (collectionPeriod ^ (collectionPeriod >>> 32));
    // Each flag adds 1 or 0 after the running value is multiplied by 31, so position matters: two
    // configs that swap the values of two flags usually hash differently. Overflow wraps silently
    // in int arithmetic, which does not affect a hash.
    result = 31 * result + (deviceInfoCollectionEnabled ? 1 : 0);
    result = 31 * result + (batteryInfoCollectionEnabled ? 1 : 0);
    result = 31 * result + (configurationInfoCollectionEnabled ? 1 : 0);
    result = 31 * result + (displayInfoCollectionEnabled ? 1 : 0);
    result = 31 * result + (drmInfoCollectionEnabled ? 1 : 0);
    result = 31 * result + (generalInfoCollectionEnabled ? 1 : 0);
    result = 31 * result + (hardwareInfoCollectionEnabled ? 1 : 0);
    result = 31 * result + (installedAppsInfoCollectionEnabled ? 1 : 0);
    result = 31 * result + (memoryInfoCollectionEnabled ? 1 : 0);
    result = 31 * result + (storageInfoCollectionEnabled ? 1 : 0);
    result = 31 * result + (networkInfoCollectionEnabled ? 1 : 0);
    result = 31 * result + (nfcInfoCollectionEnabled ? 1 : 0);
    result = 31 * result + (ringtoneInfoCollectionEnabled ? 1 : 0);
    result = 31 * result + (telephonyInfoCollectionEnabled ? 1 : 0);
    result = 31 * result + (wallpaperInfoCollectionEnabled ? 1 : 0);
    return result;
  }

  /**
   * Lists every field by name; the period is printed as raw milliseconds.
   */
  @Override public String toString() {
    return "DeviceInfoConfig{"
        + "installedAppsSampleSize=" + installedAppsSampleSize
        + ", collectionPeriod=" + collectionPeriod
        + ", deviceInfoCollectionEnabled=" + deviceInfoCollectionEnabled
        + ", batteryInfoCollectionEnabled=" + batteryInfoCollectionEnabled
        + ", configurationInfoCollectionEnabled=" + configurationInfoCollectionEnabled
        + ", displayInfoCollectionEnabled=" + displayInfoCollectionEnabled
        + ", drmInfoCollectionEnabled=" + drmInfoCollectionEnabled
        + ", generalInfoCollectionEnabled=" + generalInfoCollectionEnabled
        + ", hardwareInfoCollectionEnabled=" + hardwareInfoCollectionEnabled
        + ", installedAppsInfoCollectionEnabled=" + installedAppsInfoCollectionEnabled
        + ", memoryInfoCollectionEnabled=" + memoryInfoCollectionEnabled
        + ", storageInfoCollectionEnabled=" + storageInfoCollectionEnabled
        + ", networkInfoCollectionEnabled=" + networkInfoCollectionEnabled
        + ", nfcInfoCollectionEnabled=" + nfcInfoCollectionEnabled
        + ", ringtoneInfoCollectionEnabled=" + ringtoneInfoCollectionEnabled
        + ", telephonyInfoCollectionEnabled=" + telephonyInfoCollectionEnabled
        + ", wallpaperInfoCollectionEnabled=" + wallpaperInfoCollectionEnabled
        + '}';
  }

  /**
   * Mutable collector whose boxed fields tell "not set" (null) apart from an explicit value. Every
   * setter returns this same Builder for chaining, and passing null to a setter clears an earlier
   * value so that the default applies again at build().
   */
  public static class Builder {
    //<editor-fold desc="Fields" optional>
    private Integer installedAppsSampleSize;
    private Long collectionPeriod;
    private Boolean deviceInfoCollectionEnabled;
    private Boolean batteryInfoCollectionEnabled;
    private Boolean configurationInfoCollectionEnabled;
    private Boolean displayInfoCollectionEnabled;
    private Boolean drmInfoCollectionEnabled;
    private Boolean generalInfoCollectionEnabled;
    private Boolean hardwareInfoCollectionEnabled;
    private Boolean installedAppsInfoCollectionEnabled;
    private Boolean memoryInfoCollectionEnabled;
    private Boolean storageInfoCollectionEnabled;
    private Boolean networkInfoCollectionEnabled;
    private Boolean nfcInfoCollectionEnabled;
    private Boolean ringtoneInfoCollectionEnabled;
    private Boolean telephonyInfoCollectionEnabled;
    private Boolean wallpaperInfoCollectionEnabled;
    //</editor-fold>

    //<editor-fold desc="Setters" optional>
    public Builder setInstalledAppsSampleSize(Integer installedAppsSampleSize) {
      this.installedAppsSampleSize = installedAppsSampleSize;
      return this;
    }

    /**
     * Takes milliseconds, the same unit as the one-day default; the constructor copies the value
     * with no unit conversion.
     */
    public Builder setCollectionPeriod(Long collectionPeriod) {
      this.collectionPeriod = collectionPeriod;
      return this;
    }

    public Builder setDeviceInfoCollectionEnabled(Boolean deviceInfoCollectionEnabled) {
      this.deviceInfoCollectionEnabled = deviceInfoCollectionEnabled;
      return this;
    }

    public Builder setBatteryInfoCollectionEnabled(Boolean batteryInfoCollectionEnabled) {
      this.batteryInfoCollectionEnabled = batteryInfoCollectionEnabled;
      return this;
    }

    public Builder setConfigurationInfoCollectionEnabled(
        Boolean configurationInfoCollectionEnabled) {
      this.configurationInfoCollectionEnabled = configurationInfoCollectionEnabled;
      return this;
    }

    public Builder setDisplayInfoCollectionEnabled(Boolean displayInfoCollectionEnabled) {
      this.displayInfoCollectionEnabled = displayInfoCollectionEnabled;
      return this;
    }

    public Builder setDrmInfoCollectionEnabled(Boolean drmInfoCollectionEnabled) {
      this.drmInfoCollectionEnabled = drmInfoCollectionEnabled;
      return this;
    }

    public Builder setGeneralInfoCollectionEnabled(Boolean generalInfoCollectionEnabled) {
      this.generalInfoCollectionEnabled = generalInfoCollectionEnabled;
      return this;
    }

    public Builder setHardwareInfoCollectionEnabled(Boolean hardwareInfoCollectionEnabled) {
      this.hardwareInfoCollectionEnabled = hardwareInfoCollectionEnabled;
      return this;
    }

    public Builder setInstalledAppsInfoCollectionEnabled(
        Boolean installedAppsInfoCollectionEnabled) {
      this.installedAppsInfoCollectionEnabled = installedAppsInfoCollectionEnabled;
      return this;
    }

    public Builder setMemoryInfoCollectionEnabled(Boolean memoryInfoCollectionEnabled) {
      this.memoryInfoCollectionEnabled = memoryInfoCollectionEnabled;
      return this;
    }

    public Builder setStorageInfoCollectionEnabled(Boolean storageInfoCollectionEnabled) {
      this.storageInfoCollectionEnabled = storageInfoCollectionEnabled;
      return this;
    }

    public Builder setNetworkInfoCollectionEnabled(Boolean networkInfoCollectionEnabled) {
      this.networkInfoCollectionEnabled = networkInfoCollectionEnabled;
      return this;
    }

    public Builder setNfcInfoCollectionEnabled(Boolean nfcInfoCollectionEnabled) {
      this.nfcInfoCollectionEnabled = nfcInfoCollectionEnabled;
      return this;
    }

    public Builder setRingtoneInfoCollectionEnabled(Boolean ringtoneInfoCollectionEnabled) {
      this.ringtoneInfoCollectionEnabled = ringtoneInfoCollectionEnabled;
      return this;
    }

    public Builder setTelephonyInfoCollectionEnabled(Boolean telephonyInfoCollectionEnabled) {
      this.telephonyInfoCollectionEnabled = telephonyInfoCollectionEnabled;
      return this;
    }

    public Builder setWallpaperInfoCollectionEnabled(Boolean wallpaperInfoCollectionEnabled) {
      this.wallpaperInfoCollectionEnabled = wallpaperInfoCollectionEnabled;
      return this;
    }
    //</editor-fold>

    public DeviceInfoConfig build() {
      // Builds a new config from the Builder's current fields on each call. The Builder is not
      // reset, so it can be changed and built again, and configs built earlier are unaffected
      // because their fields are primitives copied at construction.
      return new DeviceInfoConfig(this);
    }
  }
}
