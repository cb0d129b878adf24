package com.nornera.android.ads.notification;

/**
 * Settings for a notification ad request. By default there is no ad unit id, the icon is
 * DEFAULT_NOTIFICATION_ICON, and asking for permission is off.
 */
public class NotificationAdRequest
{

	/**
	 * Default value for the notification icon resource if not overridden through the
	 * {@link NotificationAdRequest#setNotificationIconResourceId} method.
	 */
	static final int DEFAULT_NOTIFICATION_ICON = 17301651;

	private boolean mAskForPermissionEnabled = false;

	private String mAdUnitId;

	private int mNotificationIconResourceId;

	public NotificationAdRequest()
	{
		this.mNotificationIconResourceId = DEFAULT_NOTIFICATION_ICON;
		// Stays null until setAdUnitId is called.
		this.mAdUnitId = null;
	}

	/**
	 * @return the adUnitId defined by the publisher
	 */
	public String getAdUnitId()
	{
		return mAdUnitId;
	}

	/**
	 * Sets the ad unit id.
	 *
	 * @param adUnitId with the desired ad unit id defined by the publisher
	 */
	public void setAdUnitId(String adUnitId)
	{
		mAdUnitId = adUnitId;
	}

	/**
	 * @return the resource id of the notification icon.
	 */
	public int getNotificationIconResourceId()
	{
		return mNotificationIconResourceId;
	}

	/**
	 * Used to change the default notification icon.
	 */
	public void setNotificationIconResourceId(int notificationIconResourceId)
	{
		mNotificationIconResourceId = notificationIconResourceId;
	}

	public boolean isAskForPermissionEnabled()
	{
		return mAskForPermissionEnabled;
	}

	public void setAskForPermissionEnabled(boolean askForPermissionEnabled)
	{
		mAskForPermissionEnabled = askForPermissionEnabled;
	}

}
