package com.nornera.android.ads.custom;

import android.content.Context;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.core.AdClickTarget;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.log.Logger;
import com.nornera.android.models.CustomAd;
import com.nornera.android.private_.AdImpressionLogger;
import com.nornera.android.private_.SdkState;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Read-only view of a received CustomAd. Field getters read its custom fields JSON with org.json
 * opt methods, so missing keys give null or the fallback instead of throwing.
 */
public final class CustomAdResponse {
	
	private static final String TAG = LogHelper.getTag(CustomAdResponse.class);

	/**
	 * One impression logger per response, bound to this ad.
	 */
	private final AdImpressionLogger mVisualizationManager;
	private final CustomAd mCustomAd;
	
	// ---------------------------------------------------------------------------------------------
	
	CustomAdResponse(CustomAd ad)
	{
		mVisualizationManager = new AdImpressionLogger(ad);
		mCustomAd = ad;
	}
	
	// ---------------------------------------------------------------------------------------------
	
	/**
	 * Returns received ad's primary image url.
	 */
	public String getPrimaryImageUrl()
	{
		return this.mCustomAd.getPrimaryImageUrl();
	}
	
	/**
	 * Returns received ad's secondary image url.
	 */
	public String getSecondaryImageUrl()
	{
		return this.mCustomAd.getSecondaryImageUrl();
	}
	
	/**
	 * Returns dynamic custom fields on the ad.
	 *
	 * @return A JSON object containing all custom fields.
	 */
	public JSONObject getCustomFields()
	{
		return this.mCustomAd.getCustomFields();
	}
	
	/**
	 * Return a field from the ad custom fields
	 *
	 * @param key A key string
	 * @return An object which is the value.
	 */
	public Object getField(String key)
	{
		// Returns null when the key is absent.
		return this.mCustomAd.getCustomFields().opt(key);
	}
	
	/**
	 * Returns an array from the ad custom fields
	 *
	 * @param key A key string
	 * @return A {@link JSONArray} which is the value.
	 */
	public JSONArray getJSONArrayField(String key)
	{
		// Returns null when the key is absent or its value is not a JSON array.
		return this.mCustomAd.getCustomFields().optJSONArray(key);
	}
	
	/**
	 * Returns an object from the ad custom fields
	 *
	 * @param key A key string
	 * @return A {@link JSONObject} which is the value.
	 */
	public JSONObject getJSONObjectField(String key)
	{
		// Returns null when the key is absent or its value is not a JSON object.
		return this.mCustomAd.getCustomFields().optJSONObject(key);
	}
	
	/**
	 * Get a string associated with a key. If the key does not exist or if there is no string
	 * mapped to this key, then the fallbackValue is returned.
	 *
	 * @param key A key string
	 * @param fallbackValue The default string
	 * @return A string which is the mapped to the key or the default string
	 */
	public String getStringField(String key, String fallbackValue)
	{
		// Non-string values are coerced to their string form, e.g. 5 becomes "5". The fallback is
		// used only when the key is absent.
		return this.mCustomAd.getCustomFields().optString(key, fallbackValue);
	}
	
	/**
	 * Get an integer value associated with a key. If the key does not exist or if there is no
	 * integer value mapped to this key, then the default value is returned.
	 *
	 * @param key A key string
	 * @param fallbackValue The default value
	 * @return An integer which is the mapped to the key or the default value
	 */
	public int getIntField(String key, int fallbackValue)
	{
		// Numeric values and numeric strings are coerced, e.g. 7.9 or "7.9" gives 7. The fallback
		// is used when coercion fails.
		return this.mCustomAd.getCustomFields().optInt(key, fallbackValue);
	}
	
	/**
	 * Get a long value associated with a key. If the key does not exist or if there is no long
	 * value mapped to this key, then the default value is returned.
	 *
	 * @param key A key string
	 * @param fallbackValue The default value
	 * @return A long which is the mapped to the key or the default value
	 */
	public long getLongField(String key, long fallbackValue)
	{
		return this.mCustomAd.getCustomFields().optLong(key, fallbackValue);
	}
	
	/**
	 * Get a boolean value associated with a key. If the key does not exist or if there is no
	 * boolean value mapped to this key, then the default value is returned.
	 *
	 * @param key A key string
	 * @param fallbackValue The default value
	 * @return A boolean which is the mapped to the key or the default value
	 */
	public boolean getBooleanField(String key, boolean fallbackValue)
	{
		// A string "true" or "false" is coerced, ignoring case. Other values give the fallback.
		return this.mCustomAd.getCustomFields().optBoolean(key, fallbackValue);
	}
	
	/**
	 * Get a double value associated with a key. If the key does not exist
	 * or if there is no double value mapped to this key, then the default
	 * value is returned.
	 *
	 * @param key A key string
	 * @param fallbackValue The default value
	 * @return A double which is the mapped to the key or the default value
	 */
	public double getDoubleField(String key, double fallbackValue)
	{
		return this.mCustomAd.getCustomFields().optDouble(key, fallbackValue);
	}
	
	// ---------------------------------------------------------------------------------------------
	
	/**
	 * This method should be called whenever you want to handle a custom ad click. An activity is started to handle the click to 
	 * the advertisement's destination. 
	 *
	 * @param context
	 *            The context used to start the activity.
	 * @return The result of starting the activity, or false if an exception occurs.
	 */
	public boolean performClick(Context context)
	{
		// Any failure, including building the click target, is logged under the ADS module and
		// reported as false. No exception reaches the caller.
		try
		{
			AdClickTarget adClickTarget = AdClickTarget.fromAdvertisementWithKey(mCustomAd, "");
			return AdActivity.startActivityToManageAdClick(context, mCustomAd, adClickTarget);
		}
		catch (Throwable e)
		{
			Logger.error(TAG, e, SdkState.Module.ADS);
			return false;
		}
	}
	
	//---------------------------------------------------------------------------------------------
	
	public void registerImpression(Context context)
	{
		// Delegates to the impression logger created with this ad.
		mVisualizationManager.logImpression(context);
	}
}
