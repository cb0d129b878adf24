package com.nornera.android.ads.mraid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.AdView;
import com.nornera.android.ads.AdsRig;
import com.nornera.android.ads.core.AdClickTarget;
import com.nornera.android.ads.views.EnhancedView;
import com.nornera.android.stubserver.StubServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An MRAID banner (the unit's display ad, loaded with the stub server's bridge script): the bridge
 * is told the ad's placement, state and features; expand opens AdActivity and close collapses it;
 * a resize past the screen and a command needing a touch without one are error events; open with
 * a touch clicks the ad. Robolectric runs no script, so commands arrive as the bridge sends them,
 * as mraid:// navigations, and the calls to the bridge are read from what the web view ran.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MraidControllerTest.RecordingWebView.class)
public class MraidControllerTest
{
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView
    {
        static final List<String> scripts = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback)
        {
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    @Rule
    public final StubServerRule server = new StubServerRule();

    private AdsRig rig;

    private AdView adView;

    private WebView webView;

    @Before
    public void setUp() throws Exception
    {
        rig = new AdsRig();
        RecordingWebView.scripts.clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        adView = new AdView(activity);
        adView.setType(AdType.DISPLAY_BANNER_SMALL);
        adView.setAdUnitId(AdsRig.UNIT);
        activity.setContentView(adView);
        adView.loadAd();
        webView = rig.finishPageLoad(adView);
        rig.await(adView::isLoaded);
    }

    @Test
    public void theBridgeIsToldPlacementStateAndFeatures()
    {
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("window.mraidbridge = {"));
        List<String> scripts = RecordingWebView.scripts;
        assertTrue(scripts.contains("window.mraidbridge.setPlacementType('inline');"));
        assertTrue(scripts.contains("window.mraidbridge.setState('default');"));
        assertTrue(scripts.contains("window.mraidbridge.setSupports('calendar',false);"));
        assertTrue(scripts.contains("window.mraidbridge.setSupports('storePicture',true);"));
        assertEquals("window.mraidbridge.fireReadyEvent();", scripts.get(scripts.size() - 1));
    }

    @Test
    public void expandOpensTheExpandedAdAndCloseCollapsesIt()
    {
        touch();
        send("mraid://expand");
        Intent expand = shadowOf(rig.app).getNextStartedActivity();
        ActivityController<AdActivity> expanded = Robolectric.buildActivity(AdActivity.class, expand).setup();
        assertTrue(webView.getParent() instanceof EnhancedView);
        assertTrue(RecordingWebView.scripts.contains("window.mraidbridge.setState('expanded');"));

        send("mraid://close");
        assertTrue(expanded.get().isFinishing());
        expanded.pause().stop().destroy();
        assertSame(adView, webView.getParent());
        assertTrue(lastScriptStartingWith("window.mraidbridge.setState(").contains("'default'"));
        assertTrue(adView.isLoaded());
    }

    @Test
    public void resizeBeyondTheScreenIsAnErrorEvent()
    {
        touch();
        send("mraid://resize?width=5000&height=50&offsetX=0&offsetY=0&allowOffscreen=false");
        assertEquals("window.mraidbridge.fireErrorEvent('resize','The resized ad (5000x50) is larger than the screen');",
                lastScriptStartingWith("window.mraidbridge.fireErrorEvent("));
        assertSame(adView, webView.getParent());
    }

    @Test
    public void openNeedsATouchThenClicksTheAd() throws Exception
    {
        // seen for a second: the impression, which clicks need
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        String page = server.get().url("files/page.html");
        String open = "mraid://open?url=" + URLEncoder.encode(page, "UTF-8");

        send(open);
        assertTrue(lastScriptStartingWith("window.mraidbridge.fireErrorEvent(").contains("unless the user clicks"));
        assertNull(shadowOf(rig.app).getNextStartedActivity());

        touch();
        send(open);
        Intent click = shadowOf(rig.app).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), click.getComponent().getClassName());
        assertEquals(page, ((AdClickTarget) click.getSerializableExtra("adClickUrls")).getUrl());
    }

    private void touch()
    {
        long now = SystemClock.uptimeMillis();
        webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /**
     * A navigation of the ad's page, as the bridge script makes for each command.
     */
    private void send(String url)
    {
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String lastScriptStartingWith(String prefix)
    {
        String last = null;
        for (String script : RecordingWebView.scripts)
        {
            if (script.startsWith(prefix))
            {
                last = script;
            }
        }
        return last;
    }
}
