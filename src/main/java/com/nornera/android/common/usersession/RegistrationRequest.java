package com.nornera.android.common.usersession;

/**
 * Temporarily referenced object which holds the {@link Registration} in order to be sent to the
 * API.
 */
public class RegistrationRequest {

  private Registration registration;

  /**
   * Filled from RegistrationStorage.incrementVersion, whose int result is widened to long here.
   */
  private long version;

  /**
   * This class holds all the necessary information to send a registration
   *
   * @param registration a {@link Registration}
   * @param version      a long referent to the version of the current request
   */
  public RegistrationRequest(Registration registration, long version) {
    this.registration = registration;
    this.version = version;
  }

  /**
   * Returns the {@link Registration}.
   *
   * @return the registration in this request
   */
  public Registration getRegistration() {
    return registration;
  }

  /**
   * Returns the version property.
   *
   * @return the version property
   */
  public long getVersion() {
    return version;
  }

  /**
   * Two requests are equal only when they have the same version and equal registrations, so
   * identical content sent twice still gives distinct requests.
   */
  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    RegistrationRequest that = (RegistrationRequest) o;

    if (version != that.version) return false;
    return registration != null ? registration.equals(that.registration) : that.registration == null;
  }

  @Override public int hashCode() {
    int result = registration != null ? registration.hashCode() : 0;
    // Folds the 64-bit version into 32 bits the same way Long.hashCode does. For version 1 this
    // adds 1.
    result = 31 * result + (int) (version ^ (version >>> 32));
    return result;
  }

  @Override public String toString() {
    return "RegistrationRequest{" + "registration=" + registration + ", version=" + version + '}';
  }
}
