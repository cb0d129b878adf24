/*
 * Supplies a BrowserInfo; the provider in this package fills it with a user agent and a Wi-Fi
 * sleep policy.
 */
package com.nornera.android.common.usersession;

public interface UserAgentInfoSource
{
  BrowserInfo getUserAgentInfo();
}
