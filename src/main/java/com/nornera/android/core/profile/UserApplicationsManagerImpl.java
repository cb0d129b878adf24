/*
 * Tracks the package names installed on the device, keeps the last list handed out in shared
 * preferences, and decides when a new upload is due. getUserApplications reads the current
 * packages and stores them with a mode marker and the current time. The packages are stored
 * AES-encrypted via CryptographyUtils, or Base64-encoded if encryption throws, and the method
 * returns a Base64-encoded copy. thereWereChanges and isTimeForUploading compare the live package
 * list and the clock against that stored state. Every read and write goes through one preference
 * entry reached from ContextHolder's context, so the constructor must run before any other method.
 */
package com.nornera.android.core.profile;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.private_.ContextHolder;
import com.nornera.android.core.data.local.SharedPreferencesManager;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.util.Base64Utils;
import com.nornera.android.core.util.CryptographyUtils;
import com.nornera.android.core.util.Utils;

import java.security.GeneralSecurityException;
import java.util.HashSet;
import java.util.Set;

/**
 * Util class to manage user's applications information.
 */
public class UserApplicationsManagerImpl implements UserApplicationsManager
{

  private static final String logTag = LogHelper.getTag(UserApplicationsManager.class);

  private static final String KEY_PREF_LAST_TIME_SENT_APPS_RAW = "p3mra5t6sgehmjictkdoaiuorl3pyu8tdsharld";
  private static final String KEY_PREF_INSTALLED_APPS_RAW = "1sae$mdaaNde&gda2kgc6a4Pddnell9lka7thsgnsI";
  private static final String KEY_PREF_INSTALLED_APPS_ENCRYPTED_RAW = "ac4rgty56p6d6ytreyhnbab9l4esd";
  private static final String SHARED_PREFERENCES_DEFAULT_ENTRY_NAME_RAW = "rdekg1aun5ayM7a5tgafDmr4evsaU";

  //  Markers stored next to the application set telling how it was encoded
  private static final int ENCRYPTION_MODE_AES = 1;
  private static final int ENCRYPTION_MODE_BASE64 = 2;

  /**
   * Read again on every use, so comparisons and uploads see the packages installed at that moment.
   */
  private Set<String> installedPackageNames;

  /**
   * The context is handed to AppContext; every later read here goes through ContextHolder.getContext().
   */
  public UserApplicationsManagerImpl(Context context)
  {
    // The context is kept globally rather than in a field; getInstalledApplications and
    // getPreferencesEntry read it back from ContextHolder.
    ContextHolder.setContext(context);
  }

  /*
  (non-Javadoc)
  @see com.nornera.android.core.profile.UserApplicationsManager#getUserApplications()
   */
  @Override
  public synchronized UserApplications getUserApplications()
  {
    Set<String> userApplications = getInstalledApplications();
    // Saving and time-stamping before the result is built means a later thereWereChanges compares
    // against exactly this list, and the upload interval restarts now.
    saveApplications(userApplications);
    setLastUploadTime(System.currentTimeMillis());
    Set<String> encodedApplications = new HashSet<>();
    Base64Utils.encode(userApplications, encodedApplications);
    return new UserApplications(encodedApplications);
  }

  @Override
  public boolean isTimeForUploading(long intervalBetweenEachUpload)
  {
    // With no stored time the default 0 makes the difference the whole current epoch time, so the
    // first check passes. Example: last upload at 1,000 ms and an interval of 500 ms give true
    // from 1,500 ms onwards.
    return (System.currentTimeMillis() - getLastUploadTime()) >= intervalBetweenEachUpload;
  }

  @Override
  public boolean thereWereChanges()
  {
    // The stored side is what saveApplications last wrote; before any save getStoredApplications
    // yields null.
    return !Utils.equals(getStoredApplications(), getInstalledApplications());
  }

  @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
  long getLastUploadTime()
  {
    return getPreferencesEntry().getLong(KEY_PREF_LAST_TIME_SENT_APPS_RAW, 0l);
  }

  @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
  void setLastUploadTime(long lastUploadTime)
  {
    getPreferencesEntry().put(KEY_PREF_LAST_TIME_SENT_APPS_RAW, lastUploadTime).commit();
  }

  @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
  Set<String> getStoredApplications()
  {
    SharedPreferencesManager.Entry entry = getPreferencesEntry();
    Set<String> rawApplications = entry.getStringSet(KEY_PREF_INSTALLED_APPS_RAW, null);

    if (rawApplications == null)
    {
      return null;
    }

    Set<String> applications = new HashSet<>();
    // A missing marker is treated as AES.
    int encryptionType = entry.getInt(KEY_PREF_INSTALLED_APPS_ENCRYPTED_RAW, ENCRYPTION_MODE_AES);
    switch (encryptionType)
    {
      case ENCRYPTION_MODE_AES:
      {
        try
        {
          CryptographyUtils.decrypt(rawApplications, applications);
          break;
        }
        catch (GeneralSecurityException e)
        {
          // A decryption failure is swallowed, so the caller receives the set built so far instead
          // of null.
          break;
        }
      }
      case ENCRYPTION_MODE_BASE64:
        Base64Utils.decode(rawApplications, applications);
        break;
      // Any other marker leaves the returned set empty.
      default:
        break;
    }

    return applications;
  }

  @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
  void saveApplications(Set<String> applications)
  {
    Set<String> aes64EncodedApplicationList = new HashSet<>();

    int encryptionMode;
    try
    {
      // Any exception from encryption, not only security ones, switches to Base64 encoding into
      // the same output set.
      CryptographyUtils.encrypt(applications, aes64EncodedApplicationList);
      encryptionMode = ENCRYPTION_MODE_AES;
    }
    catch (Exception e)
    {
      Base64Utils.encode(applications, aes64EncodedApplicationList);
      encryptionMode = ENCRYPTION_MODE_BASE64;
    }

    // The data and its mode marker are committed together, so getStoredApplications picks the
    // matching decoder.
    getPreferencesEntry()
        .put(KEY_PREF_INSTALLED_APPS_RAW, aes64EncodedApplicationList)
        .put(KEY_PREF_INSTALLED_APPS_ENCRYPTED_RAW, encryptionMode)
        .commit();
  }

  private Set<String> getInstalledApplications()
  {
    installedPackageNames = Device.getInstalledPackageNames(ContextHolder.getContext());
    return installedPackageNames;
  }

  private SharedPreferencesManager.Entry getPreferencesEntry()
  {
    return SharedPreferencesManager.getInstance(
        ContextHolder.getContext())
        .getEntry(SHARED_PREFERENCES_DEFAULT_ENTRY_NAME_RAW);
  }

}
