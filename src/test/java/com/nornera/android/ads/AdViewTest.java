package com.nornera.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.nornera.android.R;
import com.nornera.android.core.views.NorneRaWebView;
import com.nornera.android.stubserver.Exchange;
import com.nornera.android.stubserver.StubServerRule;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A banner AdView made from its layout attributes (ilmAdUnitId, ilmAdType) loads the unit's display
 * ad from the stub server, tells its listener and loads again after the ad's refresh interval; a
 * no-fill reaches the listener as NO_FILL; a click on the shown ad opens AdActivity, which calls the
 * click URL, opens the target and reports the time away when the user comes back. An ad web view
 * asked for a page with extra headers loads it with them.
 */
@RunWith(RobolectricTestRunner.class)
public class AdViewTest
{
    @Rule
    public final StubServerRule server = new StubServerRule();

    private final List<String> events = new CopyOnWriteArrayList<>();

    private AdsRig rig;

    private Activity activity;

    @Before
    public void setUp()
    {
        rig = new AdsRig();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void loadsTheUnitsAdFromItsLayoutAndRefreshes() throws Exception
    {
        AdView adView = show(AdsRig.UNIT);
        adView.loadAd();
        rig.finishPageLoad(adView);
        rig.await(() -> events.contains("ready"));

        Exchange request = server.get().received("ads").get(0);
        assertEquals(AdsRig.UNIT, request.param("ad_unit_id"));
        assertEquals("display_small", new JSONObject(request.bodyText()).getString("type"));
        assertTrue(adView.isLoaded());

        // the ad's config asks for a new ad every 30 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(2, server.get().awaitReceived("ads", 2, 5000).size());
    }

    @Test
    public void noFillReachesTheListener() throws Exception
    {
        show("unknown-unit").loadAd();
        rig.await(() -> events.contains("error NO_FILL"));
    }

    @Test
    public void clickOpensAdActivityWhichCallsTheClickUrlAndOpensTheTarget() throws Exception
    {
        AdView adView = show(AdsRig.UNIT);
        adView.loadAd();
        WebView webView = rig.finishPageLoad(adView);
        rig.await(() -> events.contains("ready"));
        // seen for a second: the impression, which clicks need
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(1, server.get().awaitReceived("ads/view/cp-display-1", 1, 5000).size());

        String page = server.get().url("files/page.html");
        // the user's tap on the link, then the navigation it makes
        long now = SystemClock.uptimeMillis();
        webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, page);
        assertTrue(events.contains("left"));

        Intent click = shadowOf(activity).getNextStartedActivity();
        ActivityController<AdActivity> adActivity = Robolectric.buildActivity(AdActivity.class, click).setup();
        assertEquals(1, server.get().awaitReceived("ads/click/cp-display-1", 1, 5000).size());
        assertEquals(page, shadowOf(adActivity.get()).getNextStartedActivity().getDataString());

        adActivity.pause().stop().restart().start().resume();
        List<Exchange> back = server.get().awaitReceived("ads/back/cp-display-1", 1, 5000);
        assertTrue(Long.parseLong(back.get(0).param("duration")) >= 0);
        assertTrue(adActivity.get().isFinishing());
    }

    @Test
    public void aPageAskedForWithHeadersIsLoadedWithThem()
    {
        NorneRaWebView webView = new NorneRaWebView(activity);
        Map<String, String> headers = Collections.singletonMap("Authorization", "Bearer t");
        webView.loadUrl(server.get().url("files/page.html"), headers);
        assertEquals(headers, shadowOf(webView).getLastAdditionalHttpHeaders());
    }

    private AdView show(String unit)
    {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ilmAdUnitId, unit)
                .addAttribute(R.attr.ilmAdType, "display_small")
                .build();
        AdView adView = new AdView(activity, attrs);
        adView.setAdListener(new AdViewListener()
        {
            @Override
            public void onAdViewReady(AdView view)
            {
                events.add("ready");
            }

            @Override
            public void onAdError(AdView view, AdError adError)
            {
                events.add("error " + adError.name());
            }

            @Override
            public void onAdLeftApplication(AdView view)
            {
                events.add("left");
            }
        });
        activity.setContentView(adView);
        return adView;
    }
}
