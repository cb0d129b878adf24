/*
 * Holds limits and switches for storing and sending events: byte sizes, an interval in
 * milliseconds, counts, a global enable flag, a v2 flag, a gzip flag, and a map from an
 * origin-source string to its EventConfig. An instance comes either from the nested Builder, where
 * null fields take defaults, or from the no-argument constructor, which delegates to reset().
 * reset() also lets an existing instance return to its defaults in place. The
 * isEvent...(originSource) methods look the source up in the map and fall back to EventConfig's
 * defaults when the map is null or has no entry. Unlike DeviceInfoConfig, the fields are not
 * final, and the map is held by reference rather than copied.
 */
package com.nornera.android.common.usersession;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class EventsConfig {

  //<editor-fold desc="Default values" optional>
  private static final long DEFAULT_MIN_FREE_SPACE_REQUIRED = 10 * 1024 * 1024; // 10 Mb
  private static final int DEFAULT_MAX_MEMORY_SIZE = 10;
  /**
   * Computed in int arithmetic and then widened to long: 1024 × 1024 = 1,048,576, and the
   * free-space product above, 10 × 1024 × 1024 = 10,485,760, is also well within int range.
   */
  private static final long DEFAULT_MAX_FILE_SIZE = 1024 * 1024; // 1 Mb
  private static final int DEFAULT_MAX_DATABASE_ROWS = 500;
  private static final boolean DEFAULT_GZIP_ENABLED = false;
  //</editor-fold>

  //<editor-fold desc="Configuration values" optional>
  public static final long DEFAULT_MAX_REQUEST_SIZE = 300 * 1024;
  /**
   * 30 × 1024 = 30,720, and the request-size default above is 300 × 1024 = 307,200.
   */
  public static final int DEFAULT_LIMIT_WWAN_SIZE = 30 * 1024;
  /**
   * 24 hours is 86,400,000 ms.
   */
  public static final long DEFAULT_TENTATIVE_TRANSMISSIONS_INTERVAL =
      (long) (TimeUnit.HOURS.toMillis(24)); // Milliseconds
  public static final boolean DEFAULT_EVENTS_ENABLED = true;
  public static final boolean DEFAULT_V2_ENABLED = true;
  //</editor-fold>

  private int limitWWANSize;
  private long tentativeTransmissionsInterval;
  private long minimumFreeSpaceRequired;

  private int maxMemorySize;
  private long maxFileSize;
  private int maxDatabaseRows;

  @VisibleForTesting
  public boolean enabled;
  @VisibleForTesting
  private boolean v2Enabled;

  /**
   * Constructors and reset() always leave this map non-null, but setEventConfigs can store null,
   * which is why every lookup below checks for it.
   */
  private Map<String, EventConfig> eventConfigs;

  private long maxRequestSize;
  private boolean gzipEnabled;

  public EventsConfig() {
    // Starts from reset(), so the no-argument constructor and reset() always produce the same
    // defaults.
    reset();
  }

  public EventsConfig(Builder builder) {
    // Each Builder field overrides its default only when non-null; for example,
    // setLimitWWANSize(0) keeps 0 rather than 30,720.
    this.limitWWANSize =
        builder.limitWWANSize != null ? builder.limitWWANSize : DEFAULT_LIMIT_WWAN_SIZE;
    this.tentativeTransmissionsInterval = builder.tentativeTransmissionsInterval != null ?
        builder.tentativeTransmissionsInterval :
        DEFAULT_TENTATIVE_TRANSMISSIONS_INTERVAL;
    this.minimumFreeSpaceRequired =
        builder.minimumFreeSpaceRequired != null ? builder.minimumFreeSpaceRequired :
            DEFAULT_MIN_FREE_SPACE_REQUIRED;
    this.maxMemorySize = builder.maxMemorySize != null ? builder.maxMemorySize :
        DEFAULT_MAX_MEMORY_SIZE;
    this.maxFileSize = builder.maxFileSize != null ? builder.maxFileSize :
        DEFAULT_MAX_FILE_SIZE;
    this.maxDatabaseRows = builder.maxDatabaseRows != null ? builder.maxDatabaseRows :
        DEFAULT_MAX_DATABASE_ROWS;
    this.enabled = builder.enabled != null ? builder.enabled : DEFAULT_EVENTS_ENABLED;
    this.v2Enabled = builder.v2Enabled != null ? builder.v2Enabled : DEFAULT_V2_ENABLED;
    this.maxRequestSize =
        builder.maxRequestSize != null ? builder.maxRequestSize : DEFAULT_MAX_REQUEST_SIZE;
    // The Builder's map is stored by reference, not copied; only a null map is replaced by a fresh
    // empty HashMap.
    this.eventConfigs = builder.eventConfigs != null ? builder.eventConfigs : new HashMap<>();
    this.gzipEnabled = builder.gzipEnabled != null ? builder.gzipEnabled : DEFAULT_GZIP_ENABLED;
  }

  public Builder toBuilder() {
    // Copies all eleven fields. The map goes over by reference, so configs built from the result
    // share one map with this instance until one side replaces it. build() on the result equals
    // this config whenever the map is non-null; a null map comes back as an empty HashMap instead.
    return (new Builder()).setLimitWWANSize(limitWWANSize)
        .setTentativeTransmissionsInterval(tentativeTransmissionsInterval)
        .setMinimumFreeSpaceRequired(minimumFreeSpaceRequired)
        .setMaxMemorySize(maxMemorySize)
        .setMaxFileSize(maxFileSize)
        .setMaxDatabaseRows(maxDatabaseRows)
        .setEnabled(enabled)
        .setV2Enabled(v2Enabled)
        .setMaxRequestSize(maxRequestSize)
        .setEventConfigs(eventConfigs)
        .setGzipEnabled(gzipEnabled);
  }

  /**
   * Restores every field to its default in place and swaps in a new empty map. A map obtained
   * earlier from getEventConfigs no longer belongs to this config, and edits to it have no effect
   * here.
   */
  public void reset() {
    this.limitWWANSize = DEFAULT_LIMIT_WWAN_SIZE;
    this.tentativeTransmissionsInterval = DEFAULT_TENTATIVE_TRANSMISSIONS_INTERVAL;
    this.minimumFreeSpaceRequired = DEFAULT_MIN_FREE_SPACE_REQUIRED;
    this.maxMemorySize = DEFAULT_MAX_MEMORY_SIZE;
    this.maxFileSize = DEFAULT_MAX_FILE_SIZE;
    this.maxDatabaseRows = DEFAULT_MAX_DATABASE_ROWS;
    this.enabled = DEFAULT_EVENTS_ENABLED;
    this.v2Enabled = DEFAULT_V2_ENABLED;
    this.maxRequestSize = DEFAULT_MAX_REQUEST_SIZE;
    this.eventConfigs = new HashMap<>();
    this.gzipEnabled = DEFAULT_GZIP_ENABLED;
  }

  public int getLimitWWANSize() {
    return limitWWANSize;
  }

  public long getTentativeTransmissionsInterval() {
    return tentativeTransmissionsInterval;
  }

  public long getMinimumFreeSpaceRequired() {
    return minimumFreeSpaceRequired;
  }

  public int getMaxMemorySize() {
    return maxMemorySize;
  }

  public long getMaxFileSize() {
    return maxFileSize;
  }

  public int getMaxDatabaseRows() {
    return maxDatabaseRows;
  }

  public boolean isEnabled() {
    return enabled;
  }

  //<editor-fold desc="Configuration getters" optional>
  public long getMaxRequestSize() {
    return maxRequestSize;
  }

  public boolean isV2Enabled() {
    return v2Enabled;
  }

  public boolean isGzipEnabled() {
    return gzipEnabled;
  }

  /**
   * Returns the live map, not a copy. Puts and removes through it change what the isEvent...()
   * lookups below report, and they also change the results of equals and hashCode.
   */
  public Map<String, EventConfig> getEventConfigs() {
    return eventConfigs;
  }

  @VisibleForTesting
  public void setEventConfigs(Map<String, EventConfig> eventConfigs) {
    this.eventConfigs = eventConfigs;
  }

  /**
   * Looks originSource up in the map; a null map or a missing entry yields
   * EventConfig.DEFAULT_REAL_TIME. A null key goes straight to Map.get, which the HashMaps created
   * in this class accept.
   */
  public boolean isEventRealTime(String originSource) {
    if (eventConfigs != null) {
      EventConfig eventConfig = eventConfigs.get(originSource);
      if (eventConfig != null) {
        return eventConfig.isRealTime();
      }
    }
    return EventConfig.DEFAULT_REAL_TIME;
  }

  public boolean isEventCritical(String originSource) {
    if (eventConfigs != null) {
      EventConfig eventConfig = eventConfigs.get(originSource);
      if (eventConfig != null) {
        return eventConfig.isCritical();
      }
    }
    return EventConfig.DEFAULT_CRITICAL;
  }

  /**
   * Same lookup as the other three, but the fallback is on: an unknown source reports enabled,
   * while isEventRealTime, isEventCritical and isEventForced report false for it.
   */
  public boolean isEventEnabled(String originSource) {
    if (eventConfigs != null) {
      EventConfig eventConfig = eventConfigs.get(originSource);
      if (eventConfig != null) {
        return eventConfig.isEnabled();
      }
    }
    return EventConfig.DEFAULT_ENABLED;
  }

  public boolean isEventForced(String originSource) {
    if (eventConfigs != null) {
      EventConfig eventConfig = eventConfigs.get(originSource);
      if (eventConfig != null) {
        return eventConfig.isForced();
      }
    }
    return EventConfig.DEFAULT_FORCED;
  }
  //</editor-fold>

  @Override public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    EventsConfig that = (EventsConfig) o;
    if (limitWWANSize != that.limitWWANSize) {
      return false;
    }
    if (tentativeTransmissionsInterval != that.tentativeTransmissionsInterval) {
      return false;
    }
    if (minimumFreeSpaceRequired != that.minimumFreeSpaceRequired) {
      return false;
    }
    if (maxMemorySize != that.maxMemorySize) {
      return false;
    }
    if (maxFileSize != that.maxFileSize) {
      return false;
    }
    if (maxDatabaseRows != that.maxDatabaseRows) {
      return false;
    }
    if (enabled != that.enabled) {
      return false;
    }
    if (v2Enabled != that.v2Enabled) {
      return false;
    }
    if (maxRequestSize != that.maxRequestSize) {
      return false;
    }
    if (gzipEnabled != that.gzipEnabled) {
      return false;
    }
    // Map equality compares entries through EventConfig.equals, so two configs holding separately
    // built but field-equal EventConfig values are equal; a null map equals only another null map.
    return eventConfigs != null ? eventConfigs.equals(that.eventConfigs) :
        (that.eventConfigs == null);
  }

  @Override public int hashCode() {
    int result = limitWWANSize;
    result =
        31 * result + (int) (tentativeTransmissionsInterval ^ (tentativeTransmissionsInterval
            >>> 32));
    result = 31 * result + (int) (minimumFreeSpaceRequired ^ (minimumFreeSpaceRequired >>> 32));
    result = 31 * result + maxMemorySize;
    result = 31 * result + (int) (maxFileSize ^ (maxFileSize >>> 32));
    result = 31 * result + maxDatabaseRows;
    result = 31 * result + (enabled ? 1 : 0);
    result = 31 * result + (v2Enabled ? 1 : 0);
    // The map's hash changes whenever its entries change, so a config held in a hashed collection
    // must not have its map edited.
    result = 31 * result + (eventConfigs != null ? eventConfigs.hashCode() : 0);
    result = 31 * result + (int) (maxRequestSize ^ (maxRequestSize >>> 32));
    result = 31 * result + (gzipEnabled ? 1 : 0);
    return result;
  }

  @Override @NonNull public String toString() {
    // Prints the map through its own toString, which uses EventConfig.toString for each value.
    return "EventsConfig{"
        + "limitWWANSize=" + limitWWANSize
        + ", tentativeTransmissionsInterval=" + tentativeTransmissionsInterval
        + ", minimumFreeSpaceRequired=" + minimumFreeSpaceRequired
        + ", maxMemorySize=" + maxMemorySize
        + ", maxFileSize=" + maxFileSize
        + ", maxDatabaseRows=" + maxDatabaseRows
        + ", enabled=" + enabled
        + ", v2Enabled=" + v2Enabled
        + ", eventConfigs=" + eventConfigs
        + ", maxRequestSize=" + maxRequestSize
        + ", gzipEnabled=" + gzipEnabled
        + '}';
  }

  /**
   * Boxed fields stay null until set, and build() hands this Builder to the public constructor,
   * which applies the defaults. The Builder keeps its state after build(), and the map it holds
   * ends up shared with every config built from it.
   */
  public static class Builder {
    private Integer limitWWANSize;
    private Long tentativeTransmissionsInterval;
    private Long minimumFreeSpaceRequired;
    private Integer maxMemorySize;
    private Long maxFileSize;
    private Integer maxDatabaseRows;
    private Boolean enabled;

    private Boolean v2Enabled;
    private Long maxRequestSize;
    private Map<String, EventConfig> eventConfigs;
    private Boolean gzipEnabled;

    public Builder setLimitWWANSize(Integer limitWWANSize) {
      this.limitWWANSize = limitWWANSize;
      return this;
    }

    public Builder setTentativeTransmissionsInterval(Long tentativeTransmissionsInterval) {
      this.tentativeTransmissionsInterval = tentativeTransmissionsInterval;
      return this;
    }

    public Builder setMinimumFreeSpaceRequired(Long minimumFreeSpaceRequired) {
      this.minimumFreeSpaceRequired = minimumFreeSpaceRequired;
      return this;
    }

    public Builder setMaxMemorySize(Integer maxMemorySize) {
      this.maxMemorySize = maxMemorySize;
      return this;
    }

    public Builder setMaxFileSize(Long maxFileSize) {
      this.maxFileSize = maxFileSize;
      return this;
    }

    public Builder setMaxDatabaseRows(Integer maxDatabaseRows) {
      this.maxDatabaseRows = maxDatabaseRows;
      return this;
    }

    public Builder setEnabled(Boolean enabled) {
      this.enabled = enabled;
      return this;
    }

    public Builder setV2Enabled(Boolean v2Enabled) {
      this.v2Enabled = v2Enabled;
      return this;
    }

    public Builder setMaxRequestSize(Long maxRequestSize) {
      this.maxRequestSize = maxRequestSize;
      return this;
    }

    public Builder setEventConfigs(Map<String, EventConfig> eventConfigs) {
      this.eventConfigs = eventConfigs;
      return this;
    }

    public Builder setGzipEnabled(Boolean gzipEnabled) {
      this.gzipEnabled = gzipEnabled;
      return this;
    }

    public EventsConfig build() {
      return new EventsConfig(this);
    }
  }
}
