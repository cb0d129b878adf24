/*
 * Hosts one full-screen ad-related screen, chosen by an ExecutionMode carried as an intent extra.
 * The static start methods check their input, put the mode and any payload into an intent and
 * launch it. Interstitial and expanded ads are handed over through the InterstitialController's
 * current ad instead, and onDestroy clears that ad again. onCreate starts the SDK, reads the mode,
 * applies a theme and adds the matching fragment under TAG. Back presses go to that fragment
 * first, and any error is logged and closes the activity.
 */
package com.nornera.android.ads;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.nornera.android.R;
import com.nornera.android.ads.core.InterstitialController;
import com.nornera.android.ads.core.AdClickTarget;
import com.nornera.android.ads.interstitial.InterstitialAd;
import com.nornera.android.ads.interstitial.InterstitialAdFragment;
import com.nornera.android.ads.notification.NotificationAdFragment;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.log.Logger;
import com.nornera.android.models.Advertisement;
import com.nornera.android.models.NotificationAd;
import com.nornera.android.private_.AdClickFragment;
import com.nornera.android.private_.AdClickHandler;
import com.nornera.android.private_.BaseFragment;
import com.nornera.android.private_.ExpandableAd;
import com.nornera.android.private_.ExpandedAdFragment;
import com.nornera.android.private_.MiniBrowserFragment;
import com.nornera.android.private_.PermissionUtils;
import com.nornera.android.private_.PictureStoreFragment;
import com.nornera.android.private_.SdkInitializer;
import com.nornera.android.private_.SdkState;

@SuppressLint("Registered")
public class AdActivity
    extends Activity
{

  /**
   * Used both as the log tag and as the fragment tag, so onCreate can find a fragment restored
   * after recreation.
   */
  private static final String TAG = LogHelper.getTag(AdActivity.class);

  // Execution modes properties:

  private static final String EXTRA_PARAM_EXECUTION_MODE = "ExecutionMode";

  // Execution parameters properties:

  private static final String EXTRA_PARAM_ADVERTISEMENT = "advertisement";

  /**
   * Intent key for the AdClickTarget; only the ad-click mode puts it.
   */
  private static final String EXTRA_PARAM_AD_CLICK_URLS = "adClickUrls";

  /**
   * Intent key shared by the mini browser and picture-store modes, which each put one URL.
   */
  private static final String EXTRA_PARAM_URL = "url";

  // Members:

  private ExecutionMode mMode;

  /**
   * Fragment for the current mode, either restored by the fragment manager or newly created in
   * onCreate.
   */
  private BaseFragment mAdFragment;

  // Static create methods:

  public static boolean startActivityToManageAdClick(Context context, Advertisement advertisement, AdClickTarget adClickUrls)
  {
    // The null checks short-circuit, so canManageAdClick is only reached with both arguments
    // present, and nothing is launched unless it agrees.
    boolean requestAccepted = advertisement != null && adClickUrls != null
                              && AdClickHandler.canManageAdClick(context, advertisement, adClickUrls);
    if (requestAccepted)
    {
      Intent intent = new Intent(context, AdActivity.class);
      intent.putExtra(EXTRA_PARAM_EXECUTION_MODE, ExecutionMode.MANAGE_AD_CLICK);
      intent.putExtra(EXTRA_PARAM_ADVERTISEMENT, advertisement);
      intent.putExtra(EXTRA_PARAM_AD_CLICK_URLS, adClickUrls);
      startActivity(context, intent);
    }
    return requestAccepted;
  }

  public static boolean startActivityToShowAdContentInMiniBrowser(Context context, String url)
  {
    boolean requestAccepted = url != null;
    if (requestAccepted)
    {
      Intent intent = new Intent(context, AdActivity.class);
      intent.putExtra(EXTRA_PARAM_EXECUTION_MODE, ExecutionMode.SHOW_AD_CONTENT_IN_MINI_BROWSER);
      intent.putExtra(EXTRA_PARAM_URL, url);
      startActivity(context, intent);
    }
    return requestAccepted;
  }

  public static boolean startActivityToShowInterstitialAd(Context context, InterstitialAd interstitialAd)
  {
    // Only an interstitial that reports itself loaded is accepted; otherwise no activity starts
    // and false is returned.
    boolean requestAccepted = interstitialAd != null && interstitialAd.isLoaded();
    if (requestAccepted)
    {
      // InterstitialAdFragment.newInstance takes no arguments, so the ad reaches the screen
      // through the controller's current ad rather than through the intent; it must be set before
      // launching.
      InterstitialController.getInstance()
          .setCurrentAd(interstitialAd);

      Intent intent = new Intent(context, AdActivity.class);
      intent.putExtra(EXTRA_PARAM_EXECUTION_MODE, ExecutionMode.SHOW_INTERSTITIAL_AD_BANNER);
      startActivity(context, intent);
    }
    return requestAccepted;
  }

  public static boolean startActivityToShowExpandedAd(Context context, ExpandableAd expandableAd)
  {
    boolean requestAccepted = expandableAd != null;
    if (requestAccepted)
    {
      // Same hand-over as for interstitials: ExpandedAdFragment.newInstance takes no arguments, so
      // the ad is passed through the controller.
      InterstitialController.getInstance()
          .setCurrentAd(expandableAd);

      Intent intent = new Intent(context, AdActivity.class);
      intent.putExtra(EXTRA_PARAM_EXECUTION_MODE, ExecutionMode.SHOW_EXPANDED_AD_BANNER);
      startActivity(context, intent);
    }
    return requestAccepted;
  }

  public static boolean startActivityToShowNotificationAd(Context context, NotificationAd notificationAd)
  {
    boolean requestAccepted = notificationAd != null;
    if (requestAccepted)
    {
      Intent intent = new Intent(context, AdActivity.class);
      intent.putExtra(EXTRA_PARAM_EXECUTION_MODE, ExecutionMode.SHOW_NOTIFICATION_AD_BANNER);
      // Stored under the advertisement key; newAdFragmentByMode casts it back to NotificationAd
      // for this mode.
      intent.putExtra(EXTRA_PARAM_ADVERTISEMENT, notificationAd);
      startActivity(context, intent);
    }
    return requestAccepted;
  }

  public static boolean startActivityToStorePicture(Context context, String url)
  {
    // Acceptance depends only on PermissionUtils.canStorePicture for the URL; a null URL is passed
    // to it as is.
    boolean requestAccepted = PermissionUtils.canStorePicture(url);
    if (requestAccepted)
    {
      Intent intent = new Intent(context, AdActivity.class);
      intent.putExtra(EXTRA_PARAM_EXECUTION_MODE, ExecutionMode.STORE_PICTURE);
      intent.putExtra(EXTRA_PARAM_URL, url);
      startActivity(context, intent);
    }
    return requestAccepted;
  }

  private static void startActivity(Context context, Intent intent)
  {
    // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that is
    // not an Activity, such as an application or service context.
    if (!(context instanceof Activity))
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  //@formatter:off

  private static ExecutionMode getExecutionMode(Bundle savedInstanceState, Intent intent)
  {
    ExecutionMode mode = null;
    // Saved state is checked first because onSaveInstanceState writes the mode there; the intent
    // is the fallback on first creation, and null is returned if neither holds it.
    if ((savedInstanceState != null) && savedInstanceState.containsKey(EXTRA_PARAM_EXECUTION_MODE))
      mode = (ExecutionMode) savedInstanceState.getSerializable(EXTRA_PARAM_EXECUTION_MODE);
    else if (intent != null && intent.hasExtra(EXTRA_PARAM_EXECUTION_MODE))
      mode = (ExecutionMode) intent.getSerializableExtra(EXTRA_PARAM_EXECUTION_MODE);
    return mode;
  }

  private static BaseFragment newAdFragmentByMode(@NonNull ExecutionMode mode, @NonNull Intent intent)
  {
    BaseFragment fragment = null;
    // All extras are read whatever the mode; the ones a mode does not use come back null and are
    // ignored.
    Advertisement advertisement = (Advertisement) intent.getSerializableExtra(EXTRA_PARAM_ADVERTISEMENT);
    AdClickTarget adClickUrls = (AdClickTarget) intent.getSerializableExtra(EXTRA_PARAM_AD_CLICK_URLS);
    String url = intent.getStringExtra(EXTRA_PARAM_URL);
    switch (mode)
    {
      case MANAGE_AD_CLICK:
        fragment = AdClickFragment.create(advertisement, adClickUrls);
        break;
      case SHOW_AD_CONTENT_IN_MINI_BROWSER:
        fragment = MiniBrowserFragment.newInstance(url);
        break;
      case SHOW_INTERSTITIAL_AD_BANNER:
        fragment = InterstitialAdFragment.newInstance();
        break;
      case SHOW_EXPANDED_AD_BANNER:
        fragment = ExpandedAdFragment.newInstance();
        break;
      case SHOW_NOTIFICATION_AD_BANNER:
        // The cast relies on startActivityToShowNotificationAd having stored a NotificationAd
        // under the advertisement key.
        fragment = NotificationAdFragment.newInstance(((NotificationAd) advertisement).getUrl());
        break;
      case STORE_PICTURE:
        fragment = PictureStoreFragment.newInstance(url);
        break;
    }
    return fragment;
  }

  private static String getLogMessageByMode(@NonNull ExecutionMode mode, boolean isRestarting)
  {
    // Builds the prefix from isRestarting; for example, true with STORE_PICTURE gives "Restarting
    // AdActivity to store picture".
    String message = (isRestarting ? "Restarting" : "Creating") + " AdActivity ";
    switch (mode)
    {
      case MANAGE_AD_CLICK:
        message += "for managing ad click";
        break;
      case SHOW_AD_CONTENT_IN_MINI_BROWSER:
        message += "to show content using web view";
        break;
      case SHOW_INTERSTITIAL_AD_BANNER:
        message += "to show interstitial ad";
        break;
      case SHOW_EXPANDED_AD_BANNER:
        message += "to show expanded ad";
        break;
      case SHOW_NOTIFICATION_AD_BANNER:
        message += "to show notification ad";
        break;
      case STORE_PICTURE:
        message += "to store picture";
        break;
    }
    return message;
  }

  private static int getThemeResIdByMode(@NonNull ExecutionMode mode)
  {
    switch (mode)
    {
      case SHOW_AD_CONTENT_IN_MINI_BROWSER:
        // Only the mini browser keeps an action bar, picture storing has none, and every other
        // mode runs full screen.
        return R.style.Theme_NorneRa_ActionBar;
      case STORE_PICTURE:
        return R.style.Theme_NorneRa_NoActionBar;
      default:
        return R.style.Theme_NorneRa_NoActionBar_Fullscreen;
    }
  }

  // Activity overloads:

  @Override
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    try
    {
      SdkInitializer.initModules(this, SdkState.Module.SDK);

      if (SdkState.Module.ADS.canStart())
      {
        // get execution mode, set theme and initialize fragment according to it:

        mMode = getExecutionMode(savedInstanceState, getIntent());
        // If no mode was found, mMode is null and the switch in getThemeResIdByMode throws; the
        // catch below then logs the error and finishes.
        setTheme(getThemeResIdByMode(mMode));

        // After a configuration change the fragment manager has already restored the fragment
        // under TAG, so reusing it avoids stacking a second copy.
        mAdFragment = (BaseFragment) getFragmentManager().findFragmentByTag(TAG);
        boolean shouldCreateFragment = mAdFragment == null;

        if (shouldCreateFragment)
        {
          mAdFragment = newAdFragmentByMode(mMode, getIntent());
          getFragmentManager().beginTransaction()
              .add(android.R.id.content, mAdFragment, TAG)
              .commit();
        }
      }
    }
    catch (Throwable error)
    {
      onError(error);
    }
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    // The ads module can become unavailable while the activity is in the background, so the check
    // is repeated on every resume.
    if (!SdkState.Module.ADS.canStart())
    {
      finish();
    }
  }

  @Override
  protected void onDestroy()
  {
    // Only the interstitial and expanded modes set a current ad, so only those clear it; the casts
    // pick the setCurrentAd overload for each ad type.
    if(mMode == ExecutionMode.SHOW_INTERSTITIAL_AD_BANNER)
      InterstitialController.getInstance()
          .setCurrentAd((InterstitialAd) null);
    else if(mMode == ExecutionMode.SHOW_EXPANDED_AD_BANNER)
      InterstitialController.getInstance()
          .setCurrentAd((ExpandableAd) null);

    super.onDestroy();
  }

  @Override
  public void onBackPressed()
  {
    try
    {
      // The fragment gets the first chance to consume back; the activity's default handling runs
      // only if it returns false or no fragment exists.
      boolean handled = false;
      if (mAdFragment != null)
        handled = mAdFragment.handleBackPressed();

      if (!handled) super.onBackPressed();
    }
    catch (Throwable error)
    {
      onError(error);
    }
  }

  @Override
  protected void onSaveInstanceState(@NonNull Bundle outState)
  {
    // Read back first by getExecutionMode when the activity is recreated; this may be null if the
    // ads module could not start in onCreate.
    outState.putSerializable(EXTRA_PARAM_EXECUTION_MODE, mMode);
    super.onSaveInstanceState(outState);
  }

  //@formatter:on

  // Utils methods:

  private void onError(Throwable error)
  {
    // The activity is finished after logging, so a failure closes the screen instead of leaving it
    // empty.
    Logger.log(TAG, error, SdkState.Module.ADS, true);
    finish();
  }

  // Types:

  protected enum ExecutionMode
  {
    /**
     * Constants are passed as Serializable extras and saved-state values.
     */
    MANAGE_AD_CLICK,
    SHOW_AD_CONTENT_IN_MINI_BROWSER,
    SHOW_INTERSTITIAL_AD_BANNER,
    SHOW_EXPANDED_AD_BANNER,
    SHOW_NOTIFICATION_AD_BANNER,
    STORE_PICTURE
  }

}
