/*
 * Per-event settings: a priority plus enabled, forced, real-time and critical flags. They are
 * built through the nested Builder, whose null fields fall back to the public DEFAULT_ values when
 * build() calls the private constructor. Instances have no setters, so once built they do not
 * change.
 */
package com.nornera.android.common.usersession;

public class EventConfig {
  /**
   * The default priority is the largest int, 2,147,483,647.
   */
  public static int DEFAULT_PRIORITY = Integer.MAX_VALUE;
  public static boolean DEFAULT_FORCED = false;
  public static boolean DEFAULT_REAL_TIME = false;
  public static boolean DEFAULT_ENABLED = true;
  public static boolean DEFAULT_CRITICAL = false;

  private int priority;
  private boolean enabled;
  private boolean forced;
  private boolean realTime;
  private boolean critical;

  /**
   * Reachable only through Builder.build(). Each null Builder field takes its DEFAULT_ value, so
   * new Builder().build() has priority Integer.MAX_VALUE, enabled true and the other three flags
   * false.
   */
  private EventConfig(Builder builder) {
    this.priority = builder.priority != null ? builder.priority : DEFAULT_PRIORITY;
    this.enabled = builder.enabled != null ? builder.enabled : DEFAULT_ENABLED;
    this.forced = builder.forced != null ? builder.forced : DEFAULT_FORCED;
    this.realTime = builder.realTime != null ? builder.realTime : DEFAULT_REAL_TIME;
    this.critical = builder.critical != null ? builder.critical : DEFAULT_CRITICAL;
  }

  public int getPriority() {
    return priority;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public boolean isForced() {
    return forced;
  }

  public boolean isRealTime() {
    return realTime;
  }

  public boolean isCritical() {
    return critical;
  }

  @Override public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // instanceof, unlike the getClass() checks in the other classes of this package, lets a
    // subclass instance compare equal when its fields match; it also rejects null.
    if (!(o instanceof EventConfig)) {
      return false;
    }

    EventConfig that = (EventConfig) o;

    if (priority != that.priority) {
      return false;
    }
    if (enabled != that.enabled) {
      return false;
    }
    if (forced != that.forced) {
      return false;
    }
    if (realTime != that.realTime) {
      return false;
    }
    return critical == that.critical;
  }

  @Override public int hashCode() {
    // With default values the first multiplication, 31 × Integer.MAX_VALUE, overflows and wraps;
    // int overflow is defined in Java, so the hash stays deterministic.
    int result = priority;
    result = 31 * result + (enabled ? 1 : 0);
    result = 31 * result + (forced ? 1 : 0);
    result = 31 * result + (realTime ? 1 : 0);
    result = 31 * result + (critical ? 1 : 0);
    return result;
  }

  @Override public String toString() {
    return "EventConfig{"
        + "priority=" + priority
        + ", enabled=" + enabled
        + ", forced=" + forced
        + ", realTime=" + realTime
        + ", critical=" + critical
        + '}';
  }

  public static class Builder {
    private Integer priority;
    private Boolean forced;
    private Boolean realTime;
    private Boolean enabled;
    private Boolean critical;

    public Builder setPriority(Integer priority) {
      this.priority = priority;
      return this;
    }

    public Builder setForced(Boolean forced) {
      this.forced = forced;
      return this;
    }

    public Builder setRealTime(Boolean realTime) {
      this.realTime = realTime;
      return this;
    }

    public Builder setEnabled(Boolean enabled) {
      this.enabled = enabled;
      return this;
    }

    public Builder setCritical(Boolean critical) {
      this.critical = critical;
      return this;
    }

    public EventConfig build() {
      return new EventConfig(this);
    }
  }
}
