package com.nornera.android.private_;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.core.AdClickTarget;
import com.nornera.android.ads.core.AdRequestService;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.util.IntentUtils;
import com.nornera.android.log.AnalyticsLogger;
import com.nornera.android.log.Logger2;
import com.nornera.android.models.Advertisement;
import com.nornera.android.profile.AdProfile;

/**
 * Handles a click on an ad, with AdActivity showing nothing behind it: calls the ad's click URL,
 * opens the target (the deep link when an app takes it, else the URL, in the mini browser when no
 * app opens it) and, when the user comes back to AdActivity, reports the time spent away to the
 * ad's back-to-app URL and closes.
 */
public class AdClickFragment extends BaseFragment
{
    private static final String TAG = LogHelper.getTag(AdClickFragment.class);

    private static final String ARG_AD = "advertisement";
    private static final String ARG_TARGET = "target";
    private static final String STATE_LEFT_AT = "leftAt";

    /**
     * When the target was opened (elapsed realtime), or 0 while it is not.
     */
    private long leftAt;

    /**
     * Whether the activity was covered since the fragment started.
     */
    private boolean stopped;

    public static AdClickFragment create(Advertisement ad, AdClickTarget target)
    {
        Bundle args = new Bundle();
        args.putSerializable(ARG_AD, ad);
        args.putSerializable(ARG_TARGET, target);
        AdClickFragment fragment = new AdClickFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
        {
            leftAt = savedInstanceState.getLong(STATE_LEFT_AT);
            // Recreated after the target covered the activity.
            stopped = true;
            return;
        }
        Advertisement ad = getAdvertisement();
        registerClick(getActivity().getApplicationContext(), ad);
        if (openTarget(getActivity(), ad, (AdClickTarget) getArguments().getSerializable(ARG_TARGET)))
        {
            leftAt = SystemClock.elapsedRealtime();
        }
        else
        {
            close();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Resumed after the target covered the activity: the user is back.
        if (leftAt > 0 && stopped)
        {
            onBackToApplication();
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        stopped = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putLong(STATE_LEFT_AT, leftAt);
    }

    /**
     * Reports the time spent on the target, then closes.
     */
    private void onBackToApplication()
    {
        final long duration = SystemClock.elapsedRealtime() - leftAt;
        leftAt = 0;
        final Advertisement ad = getAdvertisement();
        final Context context = getActivity().getApplicationContext();
        if (ad.getBackToApplicationUrl() != null)
        {
            AdRequestService.trackBackToApplication(context, ad.getBackToApplicationUrl(), duration, new LoadCallback<Void>()
            {
                @Override
                public void onSuccess(Void result)
                {
                    AnalyticsLogger.getInstance(context).addBackToAppEvent(ad.getSentTime(), duration);
                }

                @Override
                public void onFailure(NorneRaException exception)
                {
                    AnalyticsLogger.getInstance(context).addBackToAppError(ad.getSentTime(), exception);
                }
            });
        }
        close();
    }

    private Advertisement getAdvertisement()
    {
        return (Advertisement) getArguments().getSerializable(ARG_AD);
    }

    private static void registerClick(final Context context, final Advertisement ad)
    {
        if (ad.getRegisterClickUrl() == null)
        {
            return;
        }
        AdRequestService.registerUrl(context, ad.getRegisterClickUrl(), new LoadCallback<Void>()
        {
            @Override
            public void onSuccess(Void result)
            {
                AnalyticsLogger.getInstance(context).addClick(ad.getSentTime());
            }

            @Override
            public void onFailure(NorneRaException exception)
            {
                AnalyticsLogger.getInstance(context).addClickError(ad.getSentTime(), exception);
            }
        });
    }

    /**
     * Opens the click's target; false when there is none to open.
     */
    private static boolean openTarget(Activity activity, Advertisement ad, AdClickTarget target)
    {
        String deeplink = target.getDeeplink();
        if (deeplink != null && AdProfile.canHandleUrl(activity, deeplink) && start(activity, deeplink))
        {
            return true;
        }
        String url = target.getUrl();
        if (AdValidatorBase.isNullOrEmpty(url))
        {
            Logger2.warn("The ad " + ad.getId() + " has no click target");
            return false;
        }
        return start(activity, url) || AdActivity.startActivityToShowAdContentInMiniBrowser(activity, url);
    }

    private static boolean start(Activity activity, String url)
    {
        try
        {
            activity.startActivity(IntentUtils.getIntentForUri(activity, url));
            return true;
        }
        catch (ActivityNotFoundException e)
        {
            Logger2.info("No activity opens " + url);
            return false;
        }
    }
}
