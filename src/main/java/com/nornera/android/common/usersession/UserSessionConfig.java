/*
 * Holds two intervals in milliseconds, a user-session update interval and a minimum interval
 * between app-open events; each defaults to 10,000 ms when its argument is null or when the
 * no-argument constructor is used.
 */
package com.nornera.android.common.usersession;

import java.util.concurrent.TimeUnit;

public class UserSessionConfig {
  //<editor-fold desc="Default values" optional>
  public static long DEFAULT_USER_SESSION_UPDATE_INTERVAL = TimeUnit.SECONDS.toMillis(10);
  public static long DEFAULT_APP_OPEN_EVENT_MIN_INTERVAL = TimeUnit.SECONDS.toMillis(10);
  //</editor-fold>

  private long userSessionUpdateInterval;
  private long appOpenEventMinInterval;

  /**
   * Null arguments take the defaults, read from the public static fields at construction time; a
   * value of 0 is kept as given.
   */
  public UserSessionConfig(Long userSessionUpdateInterval, Long appOpenEventMinInterval) {
    this.userSessionUpdateInterval = userSessionUpdateInterval != null ?
        userSessionUpdateInterval : DEFAULT_USER_SESSION_UPDATE_INTERVAL;
    this.appOpenEventMinInterval = appOpenEventMinInterval != null ?
        appOpenEventMinInterval : DEFAULT_APP_OPEN_EVENT_MIN_INTERVAL;
  }

  public UserSessionConfig() {
    this.userSessionUpdateInterval = DEFAULT_USER_SESSION_UPDATE_INTERVAL;
    this.appOpenEventMinInterval = DEFAULT_APP_OPEN_EVENT_MIN_INTERVAL;
  }

  public long getUserSessionUpdateInterval() {
    return userSessionUpdateInterval;
  }

  public long getAppOpenEventMinInterval() {
    return appOpenEventMinInterval;
  }

  @Override public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    UserSessionConfig that = (UserSessionConfig) o;

    if (userSessionUpdateInterval != that.userSessionUpdateInterval) {
      return false;
    }
    return appOpenEventMinInterval == that.appOpenEventMinInterval;
  }

  @Override public int hashCode() {
    // Folds each long into an int by XORing its top 32 bits into its bottom 32. For 10,000 ms the
    // top half is zero, so with defaults the result is 31 × 10,000 + 10,000 = 320,000.
    int result = (int) (userSessionUpdateInterval ^ (userSessionUpdateInterval >>> 32));
    result = 31 * result + (int) (appOpenEventMinInterval ^ (appOpenEventMinInterval >>> 32));
    return result;
  }

  @Override public String toString() {
    return "UserSessionConfig{"
        + "userSessionUpdateInterval=" + userSessionUpdateInterval
        + ", appOpenEventMinInterval=" + appOpenEventMinInterval
        + '}';
  }
}
