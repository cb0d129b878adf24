/*
 * Turns geofence transitions into rate-limited notification ad requests and posts the ads that
 * come back as system notifications. setNotificationsEnabled checks the location permission and
 * registers this singleton as a geofence listener. From then on, dispatch calls
 * requestNotificationAd. Its callback validates the ad, loads it through NotificationAdLoader, and
 * then either stores it for the host app's receiver or shows it at once. A RequestLimiter permit
 * is taken before each request and released when the request fails or the loaded response has been
 * handled. Responses waiting for the host are kept in a synchronized map until they are consumed
 * or removed.
 */
package com.nornera.android.ads.notification;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.NotificationCompat;
import android.webkit.URLUtil;

import com.nornera.android.NorneRaReceiver;
import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.core.AdClickTarget;
import com.nornera.android.ads.core.AdRequest2;
import com.nornera.android.ads.core.InterstitialController;
import com.nornera.android.core.permissions.PermissionResult;
import com.nornera.android.core.permissions.PermissionsListener;
import com.nornera.android.location.geofencing.GeofenceCallback;
import com.nornera.android.location.geofencing.GeofenceUtils;
import com.nornera.android.location.geofencing.GeofencingRegistrar;
import com.nornera.android.location.geofencing.SimpleGeofence;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.log.Logger;
import com.nornera.android.log.Logger2;
import com.nornera.android.models.LocationData2;
import com.nornera.android.models.NotificationAd;
import com.nornera.android.private_.AdImpressionLogger;
import com.nornera.android.private_.AdRequestParams;
import com.nornera.android.private_.PermissionUtils;
import com.nornera.android.private_.RequestLimiter;
import com.nornera.android.private_.SdkInitializer;
import com.nornera.android.private_.SdkState;
import com.nornera.android.private_.ThreadUtils;
import com.nornera.android.profile.AdProfile;
import com.nornera.android.core.profile.UserProfile;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.permissions.PermissionRequester;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationAdManager implements GeofenceCallback
{
  private static final String TAG = LogHelper.getTag(NotificationAdManager.class);
  /**
   * Channel id for every notification this class posts; getNotificationChannel creates the channel
   * on demand.
   */
  private static final String NOTIFICATION_CHANNEL = "com.nornera.android.ads.notifications";
  /**
   * Lazily created singleton, guarded by the synchronized getInstance.
   */
  private static NotificationAdManager instance;
  private final Context appContext;

  /**
   * Not final because enabling notifications replaces it with a fresh limiter; permits taken in
   * requestNotificationAd are released by the request and loader callbacks.
   */
  private RequestLimiter requestLimiter;
  /**
   * Loaded responses awaiting the host app, keyed by the load timestamp as a decimal string, the
   * same value sent as NOTIFICATION_EXTRA_ID; wrapped so that put, get and remove are
   * synchronized.
   */
  private final Map<String, NotificationAdResponse> pendingResponses;

  @VisibleForTesting
  protected NotificationAdManager(Context context)
  {
    // Keeps the application context so the singleton does not hold on to an Activity.
    this.appContext = context.getApplicationContext();
    this.requestLimiter = new RequestLimiter(60000L);
    this.pendingResponses = Collections.synchronizedMap(new HashMap<String, NotificationAdResponse>());
  }

  /**
   * The first caller's context wins; later contexts are ignored once the instance exists.
   */
  public synchronized static NotificationAdManager getInstance(Context context)
  {
    if(instance == null)
    {
      instance = new NotificationAdManager(context);
    }
    return instance;
  }

  public static void setNotificationsEnabled(final Activity activity, final boolean enabled)
  {
    // Runs on a background thread through ThreadUtils. It acts only when the requested state
    // differs from the stored one and canToggleNotifications passes, so repeating the current
    // value does nothing.
    ThreadUtils.execute(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          SdkInitializer.initModules(activity.getApplicationContext(), SdkState.Module.SDK);
          boolean currentState = NotificationPreferences.isNotificationsEnabled(activity);
          boolean shouldToggleNotifications = currentState != enabled;
          // Because of the short-circuit, canToggleNotifications runs and logs its warnings only
          // when a change is actually needed.
          boolean start = shouldToggleNotifications && NotificationAdManager.canToggleNotifications(activity);

          if (start)
          {
            final NotificationAdManager manager = NotificationAdManager.getInstance
                (activity);
            if (enabled)
            {
              requestLocationPermission(activity, new PermissionsListener()
              {
                @Override
                public void onPermissionRequestCompleted(HashMap<String,
                    PermissionResult> permissionResultHashMap)
                {
                  // Only fine location is requested, so that key's result alone decides whether
                  // enabling goes ahead.
                  boolean authorized = permissionResultHashMap.get
                      ("android.permission.ACCESS_FINE_LOCATION").isAuthorized();
                  if(authorized)
                  {
                    if(GeofencingRegistrar.isEnabled(activity))
                    {
                      Logger2.info("Enabling Notifications");
                      // Each enable starts from a new 60000L limiter instead of keeping the
                      // previous one's state.
                      manager.requestLimiter = new RequestLimiter(60000L);
                      // Registering makes this manager receive dispatch calls; the enabled flag is
                      // stored only after registration succeeds.
                      GeofencingRegistrar.registerListener(activity, manager);
                      NotificationPreferences.setNotificationsEnabled(activity, true);
                    } else
                    {
                      Logger2.warn("Notifications could not be enabled. Did you add the 'com.google.android.gms:play-services-location' dependency?");
                    }
                  } else
                  {
                    Logger2.warn("Notification error: Missing required permission android.permission.ACCESS_FINE_LOCATION");
                  }
                }
              });
            } else
            {
              Logger2.info("Disabling notifications");
              // Disabling needs no permission; the listener is unregistered first, then the flag
              // that dispatch and showNotification check is cleared.
              GeofencingRegistrar.unregisterListener(activity, manager);
              NotificationPreferences.setNotificationsEnabled(activity, false);
            }
          }
        } catch (Throwable t)
        {
          // Failures in the background task are logged under the ADS module instead of being
          // thrown.
          Logger.logError(TAG, t, SdkState.Module.ADS);
        }
      }
    });
  }

  private static void requestLocationPermission(Activity activity, PermissionsListener
      listener)
  {
    // When the host turned on ask-for-permission, the requester is asked to handle the permission;
    // otherwise the listener is called at once on the calling thread with the current grant state.
    boolean explainUser = NotificationPreferences.isAskForPermissionEnabled(activity);

    PermissionRequester permissionsManager = PermissionRequester.getInstance();
    if(explainUser)
    {
      permissionsManager.requestPermissions(activity, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, true,
          listener);
    } else
    {
      // Only report the current permission state without asking the user
      HashMap<String, PermissionResult> resultHashMap =
          new HashMap<>();
      resultHashMap.put("android.permission.ACCESS_FINE_LOCATION", new PermissionResult
          (permissionsManager.isPermissionGranted(activity,
              "android.permission.ACCESS_FINE_LOCATION"), false));
      listener.onPermissionRequestCompleted(resultHashMap);
    }
  }

  public static void configure(Context context, NotificationAdRequest request)
  {
    // The null checks run outside the try, so whatever they raise is not caught and logged here.
    PermissionUtils.checkNotNull(context, "Context");
    PermissionUtils.checkNotNull(request, "Notification Ad Request");

    try
    {
      // Settings are written only on supported SDK versions; on others configure silently stores
      // nothing.
      if (PermissionUtils.isSdkVersionSupported())
      {
        NotificationPreferences.setAdUnitId(context, request.getAdUnitId());
        NotificationPreferences.setNotificationIconResourceId(context, request.getNotificationIconResourceId());
        NotificationPreferences.setAskForPermissionEnabled(context, request.isAskForPermissionEnabled());
      }
    }
    catch (Throwable t)
    {
      Logger.logError(TAG, t, SdkState.Module.ADS, true);
    }
  }

  public static boolean isNotificationsEnabled(Context context)
  {
    try
    {
      // Returns false instead of throwing when the preference cannot be read.
      return NotificationPreferences.isNotificationsEnabled(context);
    } catch (Throwable t)
    {
      Logger.logError(TAG, t, SdkState.Module.ADS, true);
      return false;
    }
  }

  public static void onNotificationClicked(Context context, Intent intent)
  {
    Logger2.info("Notification clicked");
    try
    {
      // The ad arrives as the serialized extra put there by showNotification; its target key
      // selects the click target. A missing extra ends in the catch and is only logged.
      NotificationAd notificationAd = (NotificationAd) intent
          .getSerializableExtra("NOTIFICATION_EXTRA_NOTIFICATION_AD");
      AdActivity.startActivityToManageAdClick(context, notificationAd, AdClickTarget
          .fromAdvertisementWithKey(notificationAd, notificationAd.getTargetKey()));
    } catch (Throwable t)
    {
      Logger.logError(TAG, t, SdkState.Module.ADS, true);
    }
  }

  @Override
  public String getCategory()
  {
    // Matched against each geofence's category in dispatch.
    return "push";
  }

  @Override
  public void dispatch(int transition, Collection<SimpleGeofence> geofences, LocationData2
      locationData)
  {
    try
    {

      // Checks the stored flag rather than listener registration, so transitions arriving after
      // disabling are ignored.
      if(!isNotificationsEnabled(appContext))
      {
        return;
      }
      // Transition values 1, 4 and 8 are each tested through GeofenceUtils.hasTransition; any one
      // of them is enough.
      if (GeofenceUtils.hasTransition(transition, 1) || GeofenceUtils.hasTransition
          (transition, 4) || GeofenceUtils.hasTransition(transition,
              8))
      {
        // A single matching push geofence is enough to request one notification
        boolean validSpot = false;
        for (SimpleGeofence geofence : geofences)
        {
          // For example, a geofence with type 1 and category "push" triggers one request and ends
          // the loop; any other geofence is skipped.
          validSpot = geofence.type == 1 && geofence.category.equals
              ("push");
          if (validSpot)
          {
            requestNotificationAd();
            break;
          }
        }
      }
    } catch (Throwable t)
    {
      Logger.logError(TAG, t, SdkState.Module.ADS, true);
    }
  }

  @VisibleForTesting
  protected void requestNotificationAd()
  {
    try
    {
      // Without a permit nothing is requested; once taken, the permit is held until a callback or
      // the catch releases it.
      if (requestLimiter.tryAcquire())
      {
        AdRequest adRequest = new AdRequest();
        // Uses the saved user profile and the ad unit id stored by configure, which is null if
        // configure never stored one.
        adRequest.setUserProfile(UserProfile.getSavedProfile(appContext));
        adRequest.setAdUnitId(NotificationPreferences.getAdUnitId(appContext));

        Logger2.info("Requesting Notification. " + adRequest);
        // From here, the callback built by createRequestCallback owns the release of the permit.
        InterstitialController.executeRequest(createRequestCallback(new AdRequestParams(AdType.NOTIFICATION, adRequest, 25)));
      }
    } catch (Throwable t)
    {
      Logger.logError(TAG, t, SdkState.Module.ADS, true);
      // A failure before or during submission gives the permit back, so later geofence events can
      // still make requests.
      requestLimiter.release();
    }
  }

  @VisibleForTesting
  protected AdRequest2<NotificationAd, Void>
  createRequestCallback(AdRequestParams adRequest)
  {
    return new AdRequest2<NotificationAd, Void>
        (appContext, adRequest)
    {
      @Override
      public void onAdLoaded(NotificationAd ad)
      {
        Logger2.info("NotificationAd received");
        // Undisplayable ads go through onAdFailed, so their permit is released the same way as
        // after a server failure.
        if (isDisplayable(ad))
        {
          NotificationAdLoader.Listener listener = createResponseListener();
          NotificationAdLoader adLoader =
              new NotificationAdLoader(listener);
          adLoader.load(appContext, ad);
        } else
        {
          onAdFailed(AdError.INVALID_REQUEST);
        }
      }

      @Override
      public void onAdFailed(AdError error)
      {
        Logger2.warn("Notification request has failed with error: " + error);
        requestLimiter.release();
      }

      private boolean isDisplayable(NotificationAd ad)
      {
        // An ad is displayable if any one of these holds: a registered listener for its listener
        // URL, non-empty display content, or a valid click URL.
        boolean hasListener = AdProfile.hasUrlListener(appContext, ad.getListenerUrl());
        boolean hasTitleAndDescription = !PermissionUtils.isNullOrEmpty(ad.getDisplayContent());
        boolean hasValidUrl = URLUtil.isValidUrl(ad.getClickUrl());

        if (!hasTitleAndDescription && !hasValidUrl && !hasListener)
        {
          // The warning names the listener URL when the ad has one; otherwise it reports the
          // missing content.
          if(ad.getListenerUrl() != null)
          {
            Logger2.warn("No listener for the url "+ ad.getListenerUrl());
          }else
          {
            Logger2.warn("The notification does not have any displayable content");
          }
          return false;
        }
        return true;
      }
    };
  }

  protected NotificationAdLoader.Listener createResponseListener()
  {
    // Loader listener whose success and error paths both release the request's permit.
    return new NotificationAdLoader.Listener()
    {
      @Override
      public void onAdLoaded(NotificationAdResponse response)
      {
        try
        {
          // The same timestamp is stored as the last receive time and serves as the response id
          // for the host's receiver.
          long loadedTimestamp = System.currentTimeMillis();
          NotificationPreferences.setLastReceivedTimestamp(appContext, loadedTimestamp);
          Intent intent = new Intent("com.nornera.android.ads.actions.NOTIFICATION_READY");
          intent.putExtra("NOTIFICATION_EXTRA_ID", Long.toString(loadedTimestamp));
          // Limiting the intent to the app's own package confines both the receiver lookup and the
          // broadcast to the host app.
          intent.setPackage(appContext.getPackageName());
          // Let the host app decide when to show it if it has a receiver, else show it now
          if(hasNotificationReceiver(appContext, intent))
          {
            storeAndBroadcast(loadedTimestamp, response, intent);
          }else
          {
            showNotification(response);
          }
        } catch (Throwable t)
        {
          Logger.logError(TAG, t, SdkState.Module.ADS, true);
        }
        // Released after the try, so a failure while storing or showing still frees the permit.
        requestLimiter.release();
      }

      @Override
      public void onAdError(NorneRaException error)
      {
        Logger2.info("Notification request has failed", error);
        requestLimiter.release();
      }
    };
  }

  @VisibleForTesting
  protected void storeAndBroadcast(long loadedTimestamp, NotificationAdResponse response,
      Intent intent)
  {
    // Stored before broadcasting so that a receiver calling getResponse with the broadcast id
    // finds it.
    pendingResponses.put(Long.toString(loadedTimestamp), response);
    appContext.sendBroadcast(intent);
  }

  @VisibleForTesting
  protected boolean hasNotificationReceiver(Context context, Intent intent)
  {
    PackageManager packageManager = context.getPackageManager();
    List<ResolveInfo> requiredReceivers = packageManager.queryBroadcastReceivers(intent,
        PackageManager.MATCH_DEFAULT_ONLY);
    // True when at least one receiver in the package matches the NOTIFICATION_READY action.
    return !requiredReceivers.isEmpty();
  }

  @Nullable
  public NotificationAdResponse getResponse(String id)
  {
    // Reads without removing, so the entry stays until consumeResponse or removeResponse; an
    // unknown id gives null.
    return pendingResponses.get(id);
  }

  public void consumeResponse(String id)
  {
    // Removing before showing means a second consume with the same id shows nothing.
    NotificationAdResponse response = pendingResponses.remove(id);
    if(response != null)
    {
      showNotification(response);
    }
  }

  public boolean removeResponse(String id)
  {
    // Discards the response without showing it; returns true only when the id was pending.
    return pendingResponses.remove(id) != null;
  }

  @VisibleForTesting
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  protected void showNotification(NotificationAdResponse response)
  {
    // Nothing is shown if notifications were disabled after the ad loaded, or below Honeycomb.
    if (NotificationPreferences.isNotificationsEnabled(appContext) && Build.VERSION.SDK_INT >= Build.VERSION_CODES
        .HONEYCOMB)
    {
      Intent receiverIntent = new Intent(appContext, NorneRaReceiver.class);
      receiverIntent.setAction("in.ubee.api.NOTIFICATION_CLICKED");
      receiverIntent.putExtra("NOTIFICATION_EXTRA_NOTIFICATION_AD", response
          .getNotificationAd());

      receiverIntent.getSerializableExtra("NOTIFICATION_EXTRA_NOTIFICATION_AD");

      int requestID = 0;
      // Request code 0 with FLAG_CANCEL_CURRENT replaces the earlier pending intent for the same
      // receiver and action, so an older notification's click intent is cancelled; FLAG_IMMUTABLE
      // keeps its extras from being changed by whoever fires it.
      PendingIntent contentIntent = PendingIntent.getBroadcast(appContext, requestID,
          receiverIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

      NotificationCompat.Builder builder =
          new NotificationCompat.Builder(appContext, getNotificationChannel(appContext));
      builder.setAutoCancel(true)
          .setContentIntent(contentIntent)
          .setContentTitle(response.getTitle())
          .setSmallIcon(NotificationPreferences.getNotificationIconResourceId(appContext))
          .setContentText(response.getDescription());

      if (response.getIcon() != null)
      {
        builder.setLargeIcon(response.getIcon());
      }

      // With an image, the expanded view shows the picture with the description as summary;
      // otherwise it shows the full description text. Each style attaches itself to the builder it
      // is given.
      if (response.getImage() != null)
      {
        NotificationCompat.BigPictureStyle bigStyle = new NotificationCompat.BigPictureStyle
            (builder);
        bigStyle.bigPicture(response.getImage());
        bigStyle.setSummaryText(response.getDescription());
      }else{
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle
            (builder);
        bigStyle.bigText(response.getDescription());
      }

      Notification notification = builder.build();
      // Sound and vibration are added to the defaults after build; vibration also requires the app
      // to hold the vibrate permission.
      if (response.getNotificationAd().isSoundEnabled())
      {
        notification.defaults |= Notification.DEFAULT_SOUND;
      }
      if (response.getNotificationAd().isVibrationEnabled() && PermissionUtils.hasVibratePermission(appContext))
      {
        notification.defaults |= Notification.DEFAULT_VIBRATE;
      }

      NotificationManager manager = (NotificationManager) appContext.getSystemService
          (Context.NOTIFICATION_SERVICE);

      // The fixed id 8233 makes each new notification ad replace any still showing; the impression
      // is logged only after posting.
      manager.notify(8233, notification);
      (new AdImpressionLogger(response.getNotificationAd())).log(appContext);
    }
  }

  /**
   * The channel notification ads are posted on, which Android 8 and later need; made on first use.
   */
  private static String getNotificationChannel(Context context)
  {
    // Android treats creating an existing channel id as an update, so calling this before every
    // notification does not add duplicate channels.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
    {
      NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL, "Ads", NotificationManager.IMPORTANCE_DEFAULT));
    }
    return NOTIFICATION_CHANNEL;
  }

  private static boolean canToggleNotifications(Context context)
  {
    // Checks run in order, and the first failure stops the toggle, both enabling and disabling;
    // the last check returns false without a warning of its own.
    if(!PermissionUtils.isSdkVersionSupported())
    {
      Logger2.warn("Notifications could not be toggled: " + AdError.INVALID_SDK_VERSION);
      return false;
    } else if(!PermissionUtils.isRegisteredForAds(context))
    {
      Logger2.warn("Notifications could not be enabled. You must register your application for ads before using this service");
      return false;
    } else if (!SdkState.Module.ADS.canStart())
    {
      Logger2.warn("Notifications could not be enabled: Invalid application state. Check your log for more details");
      return false;
    } else if(!PermissionUtils.hasRequiredPermissions(context))
    {
      return false;
    }
    return true;
  }

}
