/*
 * Builds a BrowserInfo from the WebView user agent joined with the http.agent system property,
 * plus the Wi-Fi sleep policy setting. Each part is read on its own and becomes null on any
 * exception.
 */
package com.nornera.android.common.usersession;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.nornera.android.private_.ContextHolder;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.util.Validator;

public class UserAgentInfoProvider implements UserAgentInfoSource
{
  final static String LOG_TAG = LogHelper.getTag(UserAgentInfoProvider.class);

  private static final String HTTP_AGENT_PROPERTY = "http.agent";

  public UserAgentInfoProvider(Context context)
  {
    ContextHolder.setContext(context);
  }

  @Override
  public BrowserInfo getUserAgentInfo()
  {
    String userAgent = getUserAgentString();
    String wifiSleepPolicy = getWifiSleepPolicy();
    return new BrowserInfo(userAgent, wifiSleepPolicy);
  }

  @Nullable
  private String getUserAgentString()
  {
    try
    {
      // The result is the WebView agent, an underscore, then http.agent; an unset property appears
      // as the text null. Below API 17, a WebView is created just to read its settings.
      String httpAgent = System.getProperty(HTTP_AGENT_PROPERTY);
      return Validator.isAboveOrEqualsAndroid17() ? WebSettings.getDefaultUserAgent(ContextHolder.getContext()) + "_" + httpAgent :
          new WebView(ContextHolder.getContext()).getSettings().getUserAgentString() + "_" + httpAgent;
    }
    catch (Exception e)
    {
      return null;
    }
  }

  @Nullable
  private String getWifiSleepPolicy()
  {
    try
    {
      // The setting is read only from API 17 through 29; other versions give null.
      if (Validator.isAboveOrEqualsAndroid17() && !Validator.isAboveOrEqualsToAndroid30())
      {
        ContentResolver contentResolver = ContextHolder.getContext().getContentResolver();
        return Settings.Global.getString(contentResolver, Settings.Global.WIFI_SLEEP_POLICY);
      }
      return null;
    }
    catch (Exception e)
    {
      return null;
    }
  }
}
