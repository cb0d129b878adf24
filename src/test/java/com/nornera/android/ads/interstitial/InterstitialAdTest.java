package com.nornera.android.ads.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdsRig;
import com.nornera.android.stubserver.StubServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An interstitial loads the unit's full-screen ad (onAdReady), show() opens it in AdActivity
 * (onAdOpened) and closing that calls onAdClosed; show() before a load reports INVALID_REQUEST and
 * opens nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest
{
    @Rule
    public final StubServerRule server = new StubServerRule();

    private final List<String> events = new CopyOnWriteArrayList<>();

    private AdsRig rig;

    private InterstitialAd interstitial;

    @Before
    public void setUp()
    {
        rig = new AdsRig();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        interstitial = new InterstitialAd(activity);
        interstitial.setInterstitialAdListener(new InterstitialAdListener()
        {
            @Override
            public void onAdReady(InterstitialAd ad)
            {
                events.add("ready");
            }

            @Override
            public void onAdError(InterstitialAd ad, AdError adError)
            {
                events.add("error " + adError.name());
            }

            @Override
            public void onAdOpened(InterstitialAd ad)
            {
                events.add("opened");
            }

            @Override
            public void onAdLeftApplication(InterstitialAd ad)
            {
                events.add("left");
            }

            @Override
            public void onAdClosed(InterstitialAd ad)
            {
                events.add("closed");
            }
        });
    }

    @Test
    public void loadShowAndClose() throws Exception
    {
        interstitial.loadAd(AdsRig.request(AdsRig.UNIT));
        rig.await(() -> interstitial.getInterstitialAdView() != null);
        rig.finishPageLoad(interstitial.getInterstitialAdView());
        rig.await(() -> events.contains("ready"));

        interstitial.show();
        Intent[] started = new Intent[1];
        rig.await(() -> (started[0] = shadowOf(rig.app).getNextStartedActivity()) != null);
        assertEquals(AdActivity.class.getName(), started[0].getComponent().getClassName());
        ActivityController<AdActivity> adActivity = Robolectric.buildActivity(AdActivity.class, started[0]).setup();
        assertEquals("opened", events.get(events.size() - 1));

        // the close button shows another image while pressed; a click closes the ad
        ImageView close = null;
        for (int i = 0; i < interstitial.getInterstitialAdView().getChildCount(); i++)
        {
            if (interstitial.getInterstitialAdView().getChildAt(i) instanceof ImageView)
            {
                close = (ImageView) interstitial.getInterstitialAdView().getChildAt(i);
            }
        }
        Drawable shown = close.getDrawable().getCurrent();
        close.setPressed(true);
        assertNotSame(shown, close.getDrawable().getCurrent());
        close.performClick();
        adActivity.pause().stop().destroy();
        assertEquals(List.of("ready", "opened", "closed"), events);
    }

    @Test
    public void aFailedLoadCanBeRetried() throws Exception
    {
        interstitial.loadAd(AdsRig.request("unknown-unit"));
        rig.await(() -> events.contains("error NO_FILL"));
        interstitial.loadAd(AdsRig.request(AdsRig.UNIT));
        rig.await(() -> interstitial.getInterstitialAdView() != null);
        rig.finishPageLoad(interstitial.getInterstitialAdView());
        rig.await(() -> events.contains("ready"));
    }

    @Test
    public void showBeforeLoadIsAnInvalidRequest() throws Exception
    {
        interstitial.show();
        rig.await(() -> events.contains("error INVALID_REQUEST"));
        assertNull(shadowOf(rig.app).getNextStartedActivity());
    }
}
