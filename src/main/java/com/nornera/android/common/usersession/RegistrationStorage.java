package com.nornera.android.common.usersession;

/**
 * Interface for storing the Registration manager data.
 */
public interface RegistrationStorage {

  /**
   * Returns the current Registration.
   *
   * @return Registration
   */
  Registration getRegistration();

  /**
   * Stores the current Registration.
   *
   * @param registration the Registration
   */
  void setRegistration(Registration registration);

  /**
   * Sets the timestamp in which the stored Registration was emitted.
   *
   * @param timestamp timestamp
   */
  void setTimestamp(long timestamp);

  /**
   * Returns the timestamp in which the stored Registration was last emitted.
   *
   * @return timestamp
   */
  long getTimestamp();

  /**
   * Increments the current version value and returns the new value.
   *
   * @return the latest version
   */
  int incrementVersion();

}
