package com.nornera.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.nornera.android.private_.PermissionUtils;
import com.nornera.android.private_.StringNormalizer;
import com.nornera.android.profile.AdProfile;

/**
 * Options of the SDK, kept in the application's shared preferences.
 */
@SuppressLint("CommitPrefEdits")
public final class NorneRaOptions
{
	/**
	 * The name of the preferences for this class.
	 */
	private static final String PREFS_NAME = "in.ubee.api.UbeeOptios"; //$NON-NLS-1$
	
	/**
	 * These key names are what is stored on the device, so renaming one drops values already saved
	 * under it.
	 */
	private static final String PREFS_DEVELOPMENT_ENABLED = "in.ubee.api.UbeeOptios#DEVELOPMENT"; //$NON-NLS-1$
	private static final String PREFS_MAPS_KEY = "in.ubee.api.UbeeOptios#MAPS_KEY"; //$NON-NLS-1$
	private static final String PREFS_MAPS_SECRET = "in.ubee.api.UbeeOptios#MAPS_SECRET"; //$NON-NLS-1$
	private static final String PREFS_ADS_KEY = "in.ubee.api.UbeeOptios#ADS_KEY"; //$NON-NLS-1$
	private static final String PREFS_LOGS_ENABLED = "in.ubee.api.UbeeOptios#LOGS_ENABLED"; //$NON-NLS-1$
	private static final String PREFS_CACHE_SIZE = "in.ubee.api.UbeeOptios#CACHE_SIZE"; //$NON-NLS-1$

	/**
	 * The default cache size: 10Mb.
	 */
	private static final long CACHE_SIZE_DEFAULT = 10 * 1024 * 1024;

	private static NorneRaOptions sInstance;
	private final Context mContext;

	/**
	 * Constructs the options class to the given context, clearing all stored options.
	 *
	 * @param context the application or activity context.
	 */
	public static synchronized NorneRaOptions newInstance(Context context)
	{
		// Replaces the shared instance and erases every stored option. Older references still read
		// the same preferences file.
		sInstance = new NorneRaOptions(context, true);
		return sInstance;
	}

	
	/**
	 * The context is used only on the first call. Later calls return the existing instance
	 * whatever context they pass.
	 */
	public static synchronized NorneRaOptions getInstance(Context context)
	{
		if (sInstance == null)
		{
			sInstance = new NorneRaOptions(context, false);
		}
		return sInstance;
	}
	
	private NorneRaOptions(Context context, boolean clear)
	{
		// Only the application context is kept, so the long-lived instance never holds on to an
		// Activity.
		mContext = context.getApplicationContext();
		if(clear)
		{
			// clearing just if new instance
			StringNormalizer.apply(getPrefs().edit().clear());
		}
	}

	/**
	 * Retrieves the currently set Map key.
	 *
	 * @return the currently set Map key.
	 */
	public String getMapsKey()
	{
		// Null until a key has been set.
		return getString(PREFS_MAPS_KEY, null);
	}

	/**
	 * Retrieves the currently set maps secret key.
	 *
	 * @return the currently set maps secret key.
	 */
	public String getMapsSecret()
	{
		return getString(PREFS_MAPS_SECRET, null);
	}

	/**
	 * Sets the maps keys to be used by this application.
	 *
	 * @param mapsProductionKey the maps production key to set.
	 * @param mapsProductionSecret the maps production secret to set.
	 */
	public void setMapsKey(String mapsProductionKey, String mapsProductionSecret)
	{
		// Key and secret are saved in two separate edits, not as one change.
		put(PREFS_MAPS_KEY, mapsProductionKey);
		put(PREFS_MAPS_SECRET, mapsProductionSecret);
	}

	/**
	 * Retrieves the currently set ads key.
	 *
	 * @return the currently set ads key.
	 */
	public String getAdsKey()
	{
		return getString(PREFS_ADS_KEY, null);
	}

	/**
	 * Sets the ads key to be used by this application.
	 *
	 * @param adsProductionKey the ads production key to set.
	 */
	public void setAdsKey(String adsProductionKey)
	{
		put(PREFS_ADS_KEY, adsProductionKey);
	}

	/**
	 * Sets the desired cache size.
	 *
	 * @param cacheSize the desired cache size in bytes.
	 */
	public void setCacheSize(long cacheSize)
	{
		put(PREFS_CACHE_SIZE, cacheSize);
	}

	/**
	 * Returns the desired cache size.
	 *
	 * @return the desired cache size. The default value is 10MB.
	 */
	public long getCacheSize()
	{
		// When nothing is stored this is 10 * 1024 * 1024 = 10,485,760 bytes.
		return getLong(PREFS_CACHE_SIZE, CACHE_SIZE_DEFAULT);
	}

	/**
	 * This method is used to enable or disable the logs.
	 *
	 * @param enable {@code true} to enable logs, {@code false} to disable logs.
	 */
	public void setLogEnabled(boolean enable)
	{
		put(PREFS_LOGS_ENABLED, enable);
	}

	/**
	 * Retrieves if the logs are enabled or not. Default is {@code true}.
	 *
	 * @return {@code true} if the logs are enabled, {@code false} otherwise.
	 */
	public boolean isLogEnabled()
	{
		// Logs stay on unless they were switched off explicitly.
		return getBoolean(PREFS_LOGS_ENABLED, true);
	}
	
	/**
	 * Indicate if current environment is for test/production.
	 *
	 * @param developmentEnabled set to true for test environment.
	 * @deprecated Use {@link NorneRaOptions#setDevelopmentDevices(String...)} to define test devices.
	 */
	@Deprecated
	public void setDevelopmentEnvironment(boolean developmentEnabled)
	{
		put(PREFS_DEVELOPMENT_ENABLED, developmentEnabled);
	}

	/**
	 * Retrieves if the current environment is for test/production.
	 *
	 * @return true if current environment is for test, false if is for production (default is false).
	 */
	public boolean isDevelopmentEnvironment()
	{
		return getBoolean(PREFS_DEVELOPMENT_ENABLED, false);
	}
	
	/**
	 * Sets the devices that will be used for testing the SDK. The development environment is enabled only when
	 * this device's id is among the given ids. Use {@link AdProfile#getDeviceId(Context)} to get the device id.
	 *
	 * @param developmentDevices variable length of device ids.
	 */
	public void setDevelopmentDevices(String... developmentDevices)
	{
		boolean isTestDevice = false;
		String deviceId = AdProfile.getDeviceId(mContext);
		// A null or empty device id, or a null array, never matches, so the flag is written as
		// false.
		if(!PermissionUtils.isEmpty(deviceId) && developmentDevices != null)
		{
			for(String devId : developmentDevices)
			{
				if(deviceId.equals(devId))
				{
					isTestDevice = true;
					break;
				}
			}
		}
		// Always written, so a call without a match turns off a flag set earlier through
		// setDevelopmentEnvironment.
		StringNormalizer.apply(getPrefs().edit().putBoolean(PREFS_DEVELOPMENT_ENABLED, isTestDevice));
	}

	/**
	 * Clears all current options and return them to the default state.
	 *
	 * @return true if all options were successfully cleared, false otherwise.
	 */
	public boolean clear()
	{
		// Uses commit() rather than the path the setters use, so the result can be returned to the
		// caller.
		return getPrefs().edit().clear().commit();
	}
	
	/**
	 * Returns the reference of the application's shared preferences.
	 *
	 * @return the reference of the application's shared preferences.
	 */
	private SharedPreferences getPrefs()
	{
		return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private void put(final String key, final String value)
	{
		StringNormalizer.apply(getPrefs().edit().putString(key, value));
	}

	private void put(final String key, final boolean value)
	{
		StringNormalizer.apply(getPrefs().edit().putBoolean(key, value));
	}

	private void put(final String key, final long value)
	{
		StringNormalizer.apply(getPrefs().edit().putLong(key, value));

	}

	private String getString(final String key, final String def)
	{
		return getPrefs().getString(key, def);
	}

	private long getLong(final String key, final long def)
	{
		return getPrefs().getLong(key, def);
	}

	private boolean getBoolean(final String key, final boolean def)
	{
		return getPrefs().getBoolean(key, def);
	}
		
}
