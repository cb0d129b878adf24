package com.nornera.android.ads.nativeads;

import com.nornera.android.ads.core.CachedAdModel;
import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.models.util.Persistence;

import org.json.JSONObject;

/**
 * Configuration for native ads placed in lists.
 */
public class NativeListAdConfig extends CachedAdModel
{

	/**
	 * All four keys are required, so a JSON object missing any of them makes the JSON constructor
	 * throw InvalidMappingException.
	 */
	@Persistence.SerializedField(key = "items_interval", required = true)
	protected int itemsInterval;

	@Persistence.SerializedField(key = "initial_position", required = true)
	protected int initialPosition;

	@Persistence.SerializedField(key = "ads_count_limit", required = true)
	protected int adsCountLimit;

	@Persistence.SerializedField(key = "exhibition_type", required = true)
	protected String exhibitionType;


	/**
	 * Constructs a configuration object with all required properties filled with default-values.
	 */
	public NativeListAdConfig()
	{
		// Both constructors pass the same 0 to the superclass. The integer fields stay 0 and
		// exhibitionType stays null.
		super(0);
	}

	/**
	 * Constructs a configuration object with all required properties filled with values coming from the
	 * <code>configJson</code>. If the properties on the <code>configJson</code> do not match the required properties
	 * an exception will be thrown.
	 *
	 * @param configJson that will be parsed by the model and used to fill the properties
	 * @throws InvalidMappingException when the <code>configJson</code> does not match the required properties
	 */
	public NativeListAdConfig(JSONObject configJson) throws InvalidMappingException
	{
		super(0, configJson);
	}

	/**
	 * No migration is done, so stored data from another version is neither converted nor dropped
	 * here.
	 */
	@Override
	protected void onUpgrade(int oldVersion, String oldAdModelString)
	{
		// Do nothing
	}

	@Override
	protected void onDowngrade(int oldVersion, String oldAdModelString)
	{
		// Do nothing
	}

	@Override
	public String getUniqueName()
	{
		return "nativeListAdConfigFileUniqueNameFmDU0pFECo4CqmIKrEB0pFECo4Q";
	}

	public int getItemsInterval()
	{
		return itemsInterval;
	}

	public int getInitialPosition()
	{
		return initialPosition;
	}

	public int getAdsCountLimit()
	{
		return adsCountLimit;
	}

	/**
	 * Only "immediately" and "after_scrolling" pass through. Anything else, including null, yields
	 * null; for example, "never" returns null.
	 */
	public String getExhibitionType()
	{
		return ("immediately".equals(exhibitionType)
				|| "after_scrolling".equals(exhibitionType)
				? exhibitionType : null);
	}

}
