/*
 * Pairs an sdk string with an EventsConfig as an Event value; both are set once in the constructor
 * and have no setters. equals and hashCode accept null for either field and compare the
 * EventsConfig through its own field-by-field equals, map included.
 */
package com.nornera.android.common.usersession;

public class EventsConfigEvent implements Event {
  private String sdk;
  private EventsConfig eventsConfig;

  public EventsConfigEvent(String sdk, EventsConfig eventsConfig) {
    this.sdk = sdk;
    this.eventsConfig = eventsConfig;
  }

  public String getSdk() {
    return sdk;
  }

  public EventsConfig getEventsConfig() {
    return eventsConfig;
  }

  @Override public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    EventsConfigEvent that = (EventsConfigEvent) o;

    if (sdk != null ? !sdk.equals(that.sdk) : that.sdk != null) {
      return false;
    }
    // Two events with equal sdk strings and equal configs are equal even when the configs are
    // different instances.
    return eventsConfig != null ? eventsConfig.equals(that.eventsConfig) :
        that.eventsConfig == null;
  }

  @Override public int hashCode() {
    int result = sdk != null ? sdk.hashCode() : 0;
    result = 31 * result + (eventsConfig != null ? eventsConfig.hashCode() : 0);
    return result;
  }

  @Override public String toString() {
    return "EventsConfigEvent{"
        + "sdk='"
        + sdk
        + '\''
        + ", eventsConfig="
        + eventsConfig
        + '}';
  }
}
