package com.nornera.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.nornera.android.ads.interstitial.InterstitialAd;
import com.nornera.android.core.Environment;
import com.nornera.android.core.schedulers.SchedulerTest;
import com.nornera.android.location.LocationRig;
import com.nornera.android.stubserver.Exchange;
import com.nornera.android.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Runs the example app in Robolectric against the stub server and prints what came back: to the
 * app, and to the server. The device's part: the permissions (the manifest's, and location as the
 * user would grant it), a Wi-Fi scan of two access points the server knows, the location service
 * run (LocationRig), and the pages of the ads' web views finished loading (Robolectric's WebView
 * loads none), and the privacy consent dialog accepted. README says how to start it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun
{
    @Test
    public void run() throws Exception
    {
        StubServer server = StubServer.start(0);
        Environment.setBaseUrl(server.url());
        LocationRig device = new LocationRig("00:11:22:33:44:55", "00:11:22:33:44:66");
        try
        {
            long started = SystemClock.uptimeMillis();
            ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            waitUntilQuiet(server, device, activity);
            // the SDK holds the app's events back until 10 s after its start (EventsManager): its
            // worker threads follow Robolectric's clock, so that time passes on it
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, started + 11000 - SystemClock.uptimeMillis())));
            waitUntilQuiet(server, device, activity);
            // the time of the SDK's alarms and jobs comes (the periodic upload of the tracked events among them)
            for (JobInfo job : activity.getSystemService(JobScheduler.class).getAllPendingJobs())
            {
                Robolectric.setupService(Class.forName(job.getService().getClassName()).asSubclass(JobService.class))
                        .onStartJob(SchedulerTest.parameters(job));
            }
            for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms())
            {
                if (alarm.operation != null)
                {
                    alarm.operation.send();
                }
            }
            waitUntilQuiet(server, device, activity);
            for (String result : ExampleActivity.results)
            {
                System.out.println("app    <- " + result);
            }
            for (Exchange exchange : server.received())
            {
                System.out.println("server <- " + exchange.method + " /" + exchange.path + " " + exchange.bodyText());
            }
        }
        finally
        {
            device.stop();
            Environment.setBaseUrl(null);
            server.stop();
        }
    }

    /**
     * Waits until nothing new has reached the server or the app for two seconds (at most 30 s).
     */
    private static void waitUntilQuiet(StubServer server, LocationRig device, ExampleActivity activity) throws Exception
    {
        long end = System.currentTimeMillis() + 30000;
        long quietSince = System.currentTimeMillis();
        int seen = -1;
        Set<WebView> loaded = new HashSet<>();
        Method interstitialView = InterstitialAd.class.getDeclaredMethod("getInterstitialAdView");
        interstitialView.setAccessible(true);
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 2000)
        {
            device.settle();
            // time passes for what the app's main thread delays (an AdView loads 50 ms after it shows)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            finishPageLoads(activity.getWindow().getDecorView(), loaded);
            finishPageLoads((View) interstitialView.invoke(activity.interstitial), loaded);
            // the user accepts the privacy consent dialog once it shows
            AlertDialog consent = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            if (consent != null && consent.isShowing())
            {
                consent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
            List<Exchange> received = server.received();
            int now = received.size() + ExampleActivity.results.size();
            if (now != seen)
            {
                seen = now;
                quietSince = System.currentTimeMillis();
            }
        }
    }

    /**
     * Finishes loading the pages given to the web views under root, once each.
     */
    private static void finishPageLoads(View root, Set<WebView> loaded)
    {
        if (root instanceof WebView && shadowOf((WebView) root).getLastLoadDataWithBaseURL() != null
                && loaded.add((WebView) root))
        {
            shadowOf((WebView) root).getWebViewClient().onPageFinished((WebView) root, "about:blank");
        }
        if (root instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
            {
                finishPageLoads(((ViewGroup) root).getChildAt(i), loaded);
            }
        }
    }
}
