/*
 * Collects the device's default ringtone, alarm and notification sound titles, each encrypted,
 * plus the ringer mode as a small code, into a RingtoneInfo. Each reading is taken separately and
 * swallows its own exceptions. A failed lookup leaves only its own field null, or sets the mode to
 * 3, while the other fields are still filled.
 */
package com.nornera.android.common.usersession;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.nornera.android.private_.ContextHolder;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.util.CryptographyUtils;

public class RingtoneInfoProvider implements RingtoneInfoSource
{
  final static String LOG_TAG = LogHelper.getTag(RingtoneInfoProvider.class);

  /**
   * Stores the context in ContextHolder, and every lookup below reads it from there.
   */
  public RingtoneInfoProvider(Context context)
  {
    ContextHolder.setContext(context);
  }

  @Override
  public RingtoneInfo getRingtoneInfo()
  {
    String ringtone = getRingtoneTitle();
    String ringtoneAlarm = getAlarmTitle();
    String ringtoneNotification = getNotificationTitle();
    // An int, so the built RingtoneInfo never has a null ringer mode.
    int ringerMode = getRingerMode();

    return new RingtoneInfo.RingtoneInfoBuilder()
        .setRingtone(ringtone)
        .setRingtoneAlarm(ringtoneAlarm)
        .setRingtoneNotification(ringtoneNotification)
        .setRingerMode(ringerMode)
        .build();
  }

  @Nullable
  private String getRingtoneTitle()
  {
    try
    {
      return getTitleForType(RingtoneManager.TYPE_RINGTONE);
    }
    catch (Exception e)
    {
      return null;
    }
  }

  @Nullable
  private String getNotificationTitle()
  {
    try
    {
      return getTitleForType(RingtoneManager.TYPE_NOTIFICATION);
    }
    catch (Exception e)
    {
      return null;
    }
  }

  @Nullable
  private String getAlarmTitle()
  {
    try
    {
      return getTitleForType(RingtoneManager.TYPE_ALARM);
    }
    catch (Exception e)
    {
      return null;
    }
  }

  // Result codes: 0 normal, 1 silent, 2 vibrate, 3 unknown
  private int getRingerMode()
  {
    try
    {
      AudioManager audio = (AudioManager) ContextHolder.getContext().getSystemService(Context.AUDIO_SERVICE);
      // Code 3 covers a missing audio service, any ringer value outside the three constants, and
      // any exception.
      if (audio == null) return 3;
      switch (audio.getRingerMode())
      {
        case AudioManager.RINGER_MODE_NORMAL:
          return 0;
        case AudioManager.RINGER_MODE_SILENT:
          return 1;
        case AudioManager.RINGER_MODE_VIBRATE:
          return 2;
      }
      return 3;
    }
    catch (Exception e)
    {
      return 3;
    }
  }

  private String getTitleForType(int type) throws Exception
  {
    // When no actual default is set for the type, this falls back to RingtoneManager's generic
    // default URI for it. A missing Ringtone or title yields null instead of an encrypted string.
    Uri defaultUri = RingtoneManager.getActualDefaultRingtoneUri(ContextHolder.getContext(), type);
    if (defaultUri == null)
      defaultUri = RingtoneManager.getDefaultUri(type);
    Ringtone ringtoneDef = RingtoneManager.getRingtone(ContextHolder.getContext(), defaultUri);
    String ringtone = ringtoneDef != null ? ringtoneDef.getTitle(ContextHolder.getContext()) : null;
    return ringtone != null ? CryptographyUtils.encrypt(ringtone) : null;
  }

}
