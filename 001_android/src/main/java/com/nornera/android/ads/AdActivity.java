package com.nornera.android.ads;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.nornera.android.R;
import com.nornera.android.ads.core.AdClickUrls;
import com.nornera.android.ads.core.AdDisplayManager;
import com.nornera.android.ads.interstitial.InterstitialAd;
import com.nornera.android.ads.interstitial.InterstitialAdFactory;
import com.nornera.android.ads.notification.NotificationAdFragmentFactory;
import com.nornera.android.log.ErrorLogger;
import com.nornera.android.log.LogTagFactory;
import com.nornera.android.models.Ad;
import com.nornera.android.models.NotificationAd;
import com.nornera.android.private_.AdClickFragment;
import com.nornera.android.private_.AdClickValidator;
import com.nornera.android.private_.AdFragment;
import com.nornera.android.private_.ExpandableAd;
import com.nornera.android.private_.ExpandedAdFragment;
import com.nornera.android.private_.LogCategory;
import com.nornera.android.private_.MiniBrowserFragment;
import com.nornera.android.private_.PictureStoreFragment;
import com.nornera.android.private_.Preconditions;
import com.nornera.android.private_.SdkInitializer;

/**
 * Lint is told not to flag an unregistered Activity. The app manifest must still declare
 * AdActivity, or every startActivity here throws ActivityNotFoundException.
 */
@SuppressLint("Registered")
public class AdActivity extends Activity {

    /**
     * Stored as a Serializable in intents and in saved state, where Java enum serialization uses
     * the constant name. Renaming a constant breaks restoring an activity saved under the old
     * name.
     */
    protected enum DisplayMode {

        /**
         * Will manage an ad click.
         */
        MANAGE_AD_CLICK,

        /**
         * Will show an ad content inside an in-app mini browser.
         */
        SHOW_AD_CONTENT_IN_MINI_BROWSER,

        /**
         * Will show an interstitial ad.
         */
        SHOW_INTERSTITIAL_AD_BANNER,

        /**
         * Will show an expanded ad.
         */
        SHOW_EXPANDED_AD_BANNER,

        /**
         * Will show a notification ad.
         */
        SHOW_NOTIFICATION_AD_BANNER,

        /**
         * Will store a given picture.
         */
        STORE_PICTURE,
    }

    private static final String TAG = LogTagFactory.forClass(AdActivity.class);

    /**
     * This key is used both for the intent extra and for the saved-state entry read by
     * getExecutionMode.
     */
    private static final String EXTRA_PARAM_EXECUTION_MODE = "ExecutionMode";
    private static final String EXTRA_PARAM_ADVERTISEMENT = "advertisement";
    private static final String EXTRA_PARAM_AD_CLICK_URLS = "adClickUrls";
    private static final String EXTRA_PARAM_URL = "url";

    private DisplayMode mMode;
    private AdFragment mAdFragment;

    /**
     * Will start the {@link AdActivity} to manage the ad click.
     *
     * @param context    The context.
     * @param advert     The ad.
     * @param adClickUrl The ad click.
     * @return True if the activity was started. False, otherwise.
     */
    public static boolean startActivityToManageAdClick(Context context, Ad advert,
                                                       AdClickUrls adClickUrl) {
        // Short-circuits, so AdClickValidator only runs when both the ad and the click URLs are
        // non-null.
        boolean isStarted = advert != null
                && adClickUrl != null
                && AdClickValidator.validate(context, advert, adClickUrl);
        if (isStarted) {
            Intent intent = new Intent(context, AdActivity.class);
            intent.putExtra(EXTRA_PARAM_EXECUTION_MODE, DisplayMode.MANAGE_AD_CLICK);
            intent.putExtra(EXTRA_PARAM_ADVERTISEMENT, advert);
            intent.putExtra(EXTRA_PARAM_AD_CLICK_URLS, adClickUrl);
            startActivity(context, intent);
        }
        return isStarted;
    }

    /**
     * Will start the {@link AdActivity} to show a URL inside an in-app mini-browser.
     *
     * @param context The context.
     * @param url     The url.
     * @return True if the activity was started. False, otherwise.
     */
    public static boolean startActivityToShowAdContentInMiniBrowser(Context context, String url) {
        boolean isStarted = url != null;
        if (isStarted) {
            Intent intent = new Intent(context, AdActivity.class);
            intent.putExtra(EXTRA_PARAM_EXECUTION_MODE, DisplayMode.SHOW_AD_CONTENT_IN_MINI_BROWSER);
            intent.putExtra(EXTRA_PARAM_URL, url);
            startActivity(context, intent);
        }
        return isStarted;
    }

    /**
     * Will start the {@link AdActivity} to show an interstitial ad.
     *
     * @param context            The context.
     * @param interstitialAdData The interstitial ad data.
     * @return True if the activity was started. False, otherwise.
     */
    public static boolean startActivityToShowInterstitialAd(Context context, InterstitialAd interstitialAdData) {
        // The interstitial travels through the AdDisplayManager singleton rather than an intent
        // extra. It is therefore stored before launch, and onDestroy clears it.
        boolean isStarted = interstitialAdData != null && interstitialAdData.isLoaded();
        if (isStarted) {
            AdDisplayManager.getInstance().setInterstitialAd(interstitialAdData);

            Intent intent = new Intent(context, AdActivity.class);
            intent.putExtra(EXTRA_PARAM_EXECUTION_MODE, DisplayMode.SHOW_INTERSTITIAL_AD_BANNER);
            startActivity(context, intent);
        }
        return isStarted;
    }

    /**
     * Will start the {@link AdActivity} to show an expanded ad.
     *
     * @param context        The context.
     * @param expandableAd   The expandable ad data.
     * @return True if the activity was started. False, otherwise.
     */
    public static boolean startActivityToShowExpandedAd(Context context, ExpandableAd expandableAd) {

        boolean isStarted = expandableAd != null;

        if (isStarted) {
            // Handed over through AdDisplayManager, like the interstitial, and cleared in
            // onDestroy.
            AdDisplayManager.getInstance().setExpandableAd(expandableAd);

            Intent intent = new Intent(context, AdActivity.class);
            intent.putExtra(EXTRA_PARAM_EXECUTION_MODE, DisplayMode.SHOW_EXPANDED_AD_BANNER);
            startActivity(context, intent);
        }

        return isStarted;
    }

    /**
     * Will start the {@link AdActivity} to show the notification ad.
     *
     * @param context        The context.
     * @param notificationAd The notification ad data.
     * @return True if the activity was started. False, otherwise.
     */
    public static boolean startActivityToShowNotificationAd(Context context, NotificationAd notificationAd) {

        // Put into the intent as the generic advertisement extra. newAdFragmentByMode casts it
        // back to NotificationAd.
        boolean isStarted = notificationAd != null;

        if (isStarted) {

            Intent intent = new Intent(context, AdActivity.class);
            intent.putExtra(EXTRA_PARAM_EXECUTION_MODE, DisplayMode.SHOW_NOTIFICATION_AD_BANNER);
            intent.putExtra(EXTRA_PARAM_ADVERTISEMENT, notificationAd);
            startActivity(context, intent);
        }

        return isStarted;
    }

    /**
     * Will start the {@link AdActivity} to store a picture given its URL.
     *
     * @param context       The context.
     * @param pictureUrl    The picture URL.
     * @return True if the activity was started. False, otherwise.
     */
    public static boolean startActivityToStorePicture(Context context,  String pictureUrl) {
        boolean isStarted = Preconditions.isValid(pictureUrl);

        if(isStarted) {
            Intent intent = new Intent(context, AdActivity.class);
            intent.putExtra(EXTRA_PARAM_EXECUTION_MODE, DisplayMode.STORE_PICTURE);
            intent.putExtra(EXTRA_PARAM_URL, pictureUrl);
            startActivity(context, intent);
        }

        return isStarted;
    }

    /**
     * Will start the {@link AdActivity} class.
     *
     * @param context The context.
     * @param intent  The params to pass to {@link AdActivity}.
     */
    private static void startActivity(Context context, Intent intent) {
        // Starting an Activity from a non-Activity Context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Gets the current execution mode.
     *
     * @param savedInstanceState The saved state bundle.
     * @param intent             The intent.
     * @return The execution mode.
     */
    private static DisplayMode getExecutionMode(Bundle savedInstanceState, Intent intent) {
        // Saved state wins over the intent. It returns null when neither has the key, and a null
        // mode makes the switch in getThemeResIdByMode throw; onCreate catches that and finishes.
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_PARAM_EXECUTION_MODE)) {
            return (DisplayMode) savedInstanceState.getSerializable(EXTRA_PARAM_EXECUTION_MODE);
        } else if (intent != null && intent.hasExtra(EXTRA_PARAM_EXECUTION_MODE)) {
            return (DisplayMode) intent.getSerializableExtra(EXTRA_PARAM_EXECUTION_MODE);
        } else {
            return null;
        }
    }

    /**
     * Instantiates a new fragment based on the given execution mode.
     *
     * @param executionMode The execution mode.
     * @param intent        The intent.
     * @return The new fragment.
     */
    private static AdFragment newAdFragmentByMode(@NonNull DisplayMode executionMode, @NonNull Intent intent) {
        AdFragment fragment = null;
        Ad advert = (Ad) intent.getSerializableExtra(EXTRA_PARAM_ADVERTISEMENT);
        AdClickUrls adClickUrl = (AdClickUrls) intent.getSerializableExtra(EXTRA_PARAM_AD_CLICK_URLS);
        String url = intent.getStringExtra(EXTRA_PARAM_URL);
        // Returns null for any mode not listed.
        switch (executionMode) {
            case MANAGE_AD_CLICK:
                fragment = AdClickFragment.newInstance(advert, adClickUrl);
                break;
            case SHOW_AD_CONTENT_IN_MINI_BROWSER:
                fragment = MiniBrowserFragment.newInstance(url);
                break;
            case SHOW_INTERSTITIAL_AD_BANNER:
                fragment = InterstitialAdFactory.create();
                break;
            case SHOW_EXPANDED_AD_BANNER:
                fragment = ExpandedAdFragment.newInstance();
                break;
            case SHOW_NOTIFICATION_AD_BANNER:
                // Assumes the advertisement extra holds a NotificationAd. Any other Ad type throws
                // ClassCastException here.
                fragment =  NotificationAdFragmentFactory.create(((NotificationAd) advert).getAd());
                break;
            case STORE_PICTURE:
                fragment = PictureStoreFragment.newInstance(url);
                break;
            default:
                break;
        }
        return fragment;
    }

    /**
     * Gets a generic message log regarding a new fragment.
     *
     * @param executionMode The execution mode.
     * @return The message.
     */
    private static String getLogMessageByMode(@NonNull DisplayMode executionMode, boolean recreated) {
        String message = "%s AdActivity";
        String action = recreated ? "Restarting" : "Creating";
        message = String.format(message, action);
        switch (executionMode) {
            case MANAGE_AD_CLICK:
                message = message + " for managing ad click";
                break;
            case SHOW_AD_CONTENT_IN_MINI_BROWSER:
                message = message + " to show content using web view";
                break;
            case SHOW_INTERSTITIAL_AD_BANNER:
                message = message + " to show interstitial ad";
                break;
            case SHOW_EXPANDED_AD_BANNER:
                message = message + " to show expanded ad";
                break;
            case SHOW_NOTIFICATION_AD_BANNER:
                message = message + " to show notification ad";
                break;
            case STORE_PICTURE:
                message = message + " to store picture";
                break;
            default:
                break;
        }
        return message;
    }

    /**
     * Gets the theme id by execution mode.
     *
     * @param executionMode The execution mode.
     * @return The resource id.
     */
    private static int getThemeResIdByMode(@NonNull DisplayMode executionMode) {
        // Only the mini-browser mode gets an action bar, and only picture storing is
        // non-fullscreen. Every other mode is fullscreen without an action bar.
        int themeResId;
        switch (executionMode) {
            case SHOW_AD_CONTENT_IN_MINI_BROWSER:
                themeResId = R.style.Theme_NorneRa_ActionBar;
                break;
            case STORE_PICTURE:
                themeResId = R.style.Theme_NorneRa_NoActionBar;
                break;
            default:
                themeResId = R.style.Theme_NorneRa_NoActionBar_Fullscreen;
                break;
        }
        return themeResId;
    }

    /**
     * getFragmentManager needs API 11.
     */
    @TargetApi(11)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Initialization comes before the ADS check. While ADS is disabled, no mode, theme or
            // fragment is set up, and onResume then finishes.
            SdkInitializer.initialize(this, LogCategory.Module.SDK);

            if (LogCategory.Module.ADS.isEnabled()) {
                // Getting the execution mode
                mMode = getExecutionMode(savedInstanceState, getIntent());

                // Setting the theme according to the execution mode
                setTheme(getThemeResIdByMode(mMode));

                // Instantiating the fragment (if necessary)
                mAdFragment = (AdFragment) getFragmentManager().findFragmentByTag(TAG);
                // After recreation the FragmentManager restores the fragment under TAG, so adding
                // a new one would stack a duplicate.
                boolean recreated = (mAdFragment != null);
                if (!recreated) {
                    mAdFragment = newAdFragmentByMode(mMode, getIntent());
                    // Adding the fragment
                    getFragmentManager().beginTransaction()
                            .add(android.R.id.content, mAdFragment, TAG).commit();
                }
            }
        } catch (Throwable throwable) {
            // Any failure during setup is logged and closes the activity.
            onError(throwable);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also covers an activity resumed after ADS was disabled, including one whose onCreate
        // skipped setup.
        if (!LogCategory.Module.ADS.isEnabled()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears only the shared ad that this mode stored. mMode is null when setup was skipped,
        // and then nothing is cleared.
        if(mMode == DisplayMode.SHOW_INTERSTITIAL_AD_BANNER) {
            AdDisplayManager.getInstance().setInterstitialAd((InterstitialAd) null);
        } else if(mMode == DisplayMode.SHOW_EXPANDED_AD_BANNER) {
            AdDisplayManager.getInstance().setExpandableAd(null);
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        try {
            boolean handled = false;
            // The fragment gets the first chance to handle back. mAdFragment is null when setup
            // was skipped or failed.
            if (mAdFragment != null) {
                handled = mAdFragment.handleBackPressed();
            }
            if (!handled) {
                super.onBackPressed();
            }
        } catch (Throwable throwable) {
            onError(throwable);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves the mode so getExecutionMode can restore it. It is null if setup never set it.
        outState.putSerializable(EXTRA_PARAM_EXECUTION_MODE, mMode);
        super.onSaveInstanceState(outState);
    }

    /**
     * Handles an exception.
     *
     * @param throwable The throwable.
     */
    private void onError(Throwable throwable) {
        ErrorLogger.log(TAG, throwable, LogCategory.Module.ADS, true);
        finish();
    }
}
