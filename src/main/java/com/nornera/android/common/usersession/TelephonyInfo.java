/*
 * Value object for the phone's SIM and network details, created only through its nested builder.
 * It holds the carrier names and country codes as lists, the network operator string, and the
 * network and phone type codes. Its fields are written only in the constructor, and equals,
 * hashCode and toString cover all seven of them.
 */
package com.nornera.android.common.usersession;

import java.util.List;

public class TelephonyInfo
{

  /**
   * Lists are stored as given, not copied. Later changes to a list passed to the builder show up
   * here and in equals and hashCode.
   */
  private List<String> simCarrierName, networkCarrierName;
  private List<String> simCountryIso, networkCountryIso;
  private String networkOperator;
  /**
   * Boxed, so a missing reading stays null. TelephonyInfoProvider leaves networkType null without
   * phone-state permission or below API 24, and leaves phoneType null if its lookup throws.
   */
  private Integer networkType;
  private Integer phoneType;

  private TelephonyInfo(TelephonyInfoBuilder builder)
  {
    this.simCarrierName = builder.simCarrierName;
    this.networkCarrierName = builder.networkCarrierName;
    this.simCountryIso = builder.simCountryIso;
    this.networkCountryIso = builder.networkCountryIso;
    this.networkOperator = builder.networkOperator;
    this.networkType = builder.networkType;
    this.phoneType = builder.phoneType;
  }

  public List<String> getSimCarrierName()
  {
    return simCarrierName;
  }

  public List<String> getNetworkCarrierName()
  {
    return networkCarrierName;
  }

  public List<String> getSimCountryIso()
  {
    return simCountryIso;
  }

  public List<String> getNetworkCountryIso()
  {
    return networkCountryIso;
  }

  public String getNetworkOperator()
  {
    return networkOperator;
  }

  public Integer getNetworkType()
  {
    return networkType;
  }

  public Integer getPhoneType()
  {
    return phoneType;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    TelephonyInfo that = (TelephonyInfo) o;

    // Every comparison is null-aware. List.equals compares element by element in order, so ["a",
    // "b"] and ["b", "a"] are unequal.
    if (simCarrierName != null ? !simCarrierName.equals(that.simCarrierName) : that.simCarrierName != null)
      return false;
    if (networkCarrierName != null ? !networkCarrierName.equals(that.networkCarrierName) : that.networkCarrierName != null)
      return false;
    if (simCountryIso != null ? !simCountryIso.equals(that.simCountryIso) : that.simCountryIso != null)
      return false;
    if (networkCountryIso != null ? !networkCountryIso.equals(that.networkCountryIso) : that.networkCountryIso != null)
      return false;
    if (networkOperator != null ? !networkOperator.equals(that.networkOperator) : that.networkOperator != null)
      return false;
    if (networkType != null ? !networkType.equals(that.networkType) : that.networkType != null)
      return false;
    return phoneType != null ? phoneType.equals(that.phoneType) : that.phoneType == null;

  }

  @Override
  public int hashCode()
  {
    // Folds each field's hash with multiplier 31 in declaration order, with null counting as 0.
    // With only networkType 13 and phoneType 1 set, the earlier fields stay 0, then the result
    // becomes 13, then 31 * 13 + 1 = 404.
    int result = simCarrierName != null ? simCarrierName.hashCode() : 0;
    result = 31 * result + (networkCarrierName != null ? networkCarrierName.hashCode() : 0);
    result = 31 * result + (simCountryIso != null ? simCountryIso.hashCode() : 0);
    result = 31 * result + (networkCountryIso != null ? networkCountryIso.hashCode() : 0);
    result = 31 * result + (networkOperator != null ? networkOperator.hashCode() : 0);
    result = 31 * result + (networkType != null ? networkType.hashCode() : 0);
    result = 31 * result + (phoneType != null ? phoneType.hashCode() : 0);
    return result;
  }

  @Override
  public String toString()
  {
    // Only networkOperator is quoted; the lists print in their own bracketed form.
    return "TelephonyInfo{" +
        "simCarrierName=" + simCarrierName +
        ", networkCarrierName=" + networkCarrierName +
        ", simCountryIso=" + simCountryIso +
        ", networkCountryIso=" + networkCountryIso +
        ", networkOperator='" + networkOperator + '\'' +
        ", networkType=" + networkType +
        ", phoneType=" + phoneType +
        '}';
  }

  /**
   * Fields left unset stay null. build passes the list references on, so a built object shares its
   * lists with the builder and with the caller.
   */
  public static class TelephonyInfoBuilder
  {
    private List<String> simCarrierName, networkCarrierName;
    private List<String> simCountryIso, networkCountryIso;
    private String networkOperator;
    private Integer networkType;
    private Integer phoneType;

    public TelephonyInfoBuilder setSimCarrierName(List<String> simCarrierName)
    {
      this.simCarrierName = simCarrierName;
      return this;
    }

    public TelephonyInfoBuilder setNetworkCarrierName(List<String> networkCarrierName)
    {
      this.networkCarrierName = networkCarrierName;
      return this;
    }

    public TelephonyInfoBuilder setSimCountryIso(List<String> simCountryIso)
    {
      this.simCountryIso = simCountryIso;
      return this;
    }

    public TelephonyInfoBuilder setNetworkCountryIso(List<String> networkCountryIso)
    {
      this.networkCountryIso = networkCountryIso;
      return this;
    }

    public TelephonyInfoBuilder setNetworkOperator(String networkOperator)
    {
      this.networkOperator = networkOperator;
      return this;
    }

    public TelephonyInfoBuilder setNetworkType(Integer networkType)
    {
      this.networkType = networkType;
      return this;
    }

    public TelephonyInfoBuilder setPhoneType(Integer phoneType)
    {
      this.phoneType = phoneType;
      return this;
    }

    public TelephonyInfo build()
    {
      return new TelephonyInfo(this);
    }
  }

}
