package com.nornera.android.ads;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.nornera.android.NorneRa;
import com.nornera.android.NorneRaOptions;
import com.nornera.android.private_.SdkState;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * The app's part for the ad tests: the SDK started with an ads key (the app id the stub server
 * knows no ads for; tests ask for the unit "example-unit"), the main looper run while the SDK works
 * in the background, and the page load a web view would report (Robolectric's WebView loads
 * nothing).
 */
public final class AdsRig
{
    public static final String UNIT = "example-unit";

    public final Application app = RuntimeEnvironment.getApplication();

    public AdsRig()
    {
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        NorneRaOptions options = NorneRaOptions.newInstance(app);
        options.setAdsKey("example-app");
        NorneRa.init(app, options);
        // The start's modules (once per process) are set going before the test's own work.
        try
        {
            await(() -> SdkState.Module.ADS.isCompleted() && SdkState.Module.ADS_ANALYTICS.isCompleted()
                    && SdkState.Module.GEOFENCING.isCompleted() && SdkState.Module.CONFIGURABLE_MODELS.isCompleted());
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    public static AdRequest request(String unit)
    {
        return new AdRequest().setAdUnitId(unit);
    }

    /**
     * Runs the main looper until the condition holds; fails after 10 s.
     */
    public void await(Callable<Boolean> condition) throws Exception
    {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call())
        {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Waits for the ad web view under root to be given its page, then finishes loading it.
     */
    public WebView finishPageLoad(final View root) throws Exception
    {
        final WebView[] webView = new WebView[1];
        await(() -> (webView[0] = findLoadedWebView(root)) != null);
        shadowOf(webView[0]).getWebViewClient().onPageFinished(webView[0], "about:blank");
        return webView[0];
    }

    private static WebView findLoadedWebView(View view)
    {
        if (view instanceof WebView)
        {
            return shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null ? (WebView) view : null;
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                WebView found = findLoadedWebView(((ViewGroup) view).getChildAt(i));
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }
}
