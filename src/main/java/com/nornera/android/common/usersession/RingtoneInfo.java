/*
 * Immutable value holding three ringtone title strings and a ringer mode code, created only
 * through its nested builder. RingtoneInfoProvider fills the titles with encrypted text and the
 * mode with a code from 0 to 3. equals and hashCode cover all four fields and treat two nulls as
 * equal.
 */
package com.nornera.android.common.usersession;

public class RingtoneInfo
{

  private final String ringtone;
  private final String ringtoneAlarm;
  private final String ringtoneNotification;
  /**
   * Boxed, so it is null when a builder never sets it; RingtoneInfoProvider always sets it.
   */
  private final Integer ringerMode;

  private RingtoneInfo(RingtoneInfoBuilder builder)
  {
    this.ringtone = builder.ringtone;
    this.ringtoneAlarm = builder.ringtoneAlarm;
    this.ringtoneNotification = builder.ringtoneNotification;
    this.ringerMode = builder.ringerMode;
  }

  public String getRingtone()
  {
    return ringtone;
  }

  public String getRingtoneAlarm()
  {
    return ringtoneAlarm;
  }

  public String getRingtoneNotification()
  {
    return ringtoneNotification;
  }

  public Integer getRingerMode()
  {
    return ringerMode;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    RingtoneInfo that = (RingtoneInfo) o;

    // Each field test is null-aware: two nulls match, but a null and a value do not.
    if (ringtone != null ? !ringtone.equals(that.ringtone) : that.ringtone != null) return false;
    if (ringtoneAlarm != null ? !ringtoneAlarm.equals(that.ringtoneAlarm) : that.ringtoneAlarm != null)
      return false;
    if (ringtoneNotification != null ? !ringtoneNotification.equals(that.ringtoneNotification) : that
        .ringtoneNotification != null)
      return false;
    return ringerMode != null ? ringerMode.equals(that.ringerMode) : that.ringerMode == null;

  }

  @Override
  public int hashCode()
  {
    // Standard multiplier-31 fold in field order, with null counting as 0. With only ringerMode
    // set to 2 the result is 2, since an Integer hashes to its own value.
    int result = ringtone != null ? ringtone.hashCode() : 0;
    result = 31 * result + (ringtoneAlarm != null ? ringtoneAlarm.hashCode() : 0);
    result = 31 * result + (ringtoneNotification != null ? ringtoneNotification.hashCode() : 0);
    result = 31 * result + (ringerMode != null ? ringerMode.hashCode() : 0);
    return result;
  }

  @Override
  public String toString()
  {
    // Prints the title fields under labels with an encrypted prefix, matching the encrypted values
    // the provider stores.
    return "RingtoneInfo{" +
        "encryptedRingtone='" + ringtone + '\'' +
        ", encryptedRingtoneAlarm='" + ringtoneAlarm + '\'' +
        ", encryptedRingtoneNotification='" + ringtoneNotification + '\'' +
        ", ringerMode=" + ringerMode +
        '}';
  }

  /**
   * Fields left unset stay null. build copies the current values, so changing the builder
   * afterwards does not affect objects already built.
   */
  public static class RingtoneInfoBuilder
  {
    private String ringtone;
    private String ringtoneAlarm;
    private String ringtoneNotification;
    private Integer ringerMode;


    public RingtoneInfoBuilder setRingtone(String ringtone)
    {
      this.ringtone = ringtone;
      return this;
    }

    public RingtoneInfoBuilder setRingtoneAlarm(String ringtoneAlarm)
    {
      this.ringtoneAlarm = ringtoneAlarm;
      return this;
    }

    public RingtoneInfoBuilder setRingtoneNotification(String ringtoneNotification)
    {
      this.ringtoneNotification = ringtoneNotification;
      return this;
    }

    public RingtoneInfoBuilder setRingerMode(Integer ringerMode)
    {
      this.ringerMode = ringerMode;
      return this;
    }

    public RingtoneInfo build()
    {
      return new RingtoneInfo(this);
    }
  }
}
