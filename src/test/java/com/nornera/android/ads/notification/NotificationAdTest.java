package com.nornera.android.ads.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.nornera.android.NorneRa;
import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.AdsRig;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.location.geofencing.SimpleGeofence;
import com.nornera.android.models.LocationData2;
import com.nornera.android.stubserver.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Notification ads: enabling without the location permission registers nothing and stores nothing
 * as enabled, so enabling again once it is granted takes effect. With notifications enabled,
 * entering a "push" geofence requests the unit's notification ad and shows it as a system
 * notification; another transition within the limiter's minute requests nothing; a click on the
 * notification opens AdActivity for the ad; once the minute is over and the app has a receiver for
 * NOTIFICATION_READY, the app is handed the ad instead.
 * (One test: the manager is a singleton of the first app.)
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationAdTest
{
    private static final String READY = "com.nornera.android.ads.actions.NOTIFICATION_READY";

    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void pushGeofenceShowsTheAdOncePerMinuteAndItsClickOpensIt() throws Exception
    {
        AdsRig rig = new AdsRig();
        // the ad's deep link opens an app, so only its images are fetched
        resolves(rig, new Intent(Intent.ACTION_VIEW, Uri.parse("examplebakery://offers/bread")));
        NotificationAdRequest request = new NotificationAdRequest();
        request.setAdUnitId(AdsRig.UNIT);
        request.setNotificationIconResourceId(android.R.drawable.ic_dialog_info);
        request.setAskForPermissionEnabled(false);
        NorneRa.setNotificationAdRequest(rig.app, request);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NorneRa.setNotificationAdEnabled(activity, true);
        rig.await(() -> ShadowLog.getLogsForTag(LogHelper.TAG).stream().anyMatch(l -> l.msg.contains("Missing required permission")));
        Thread.sleep(300);
        assertFalse(NorneRa.isNotificationAdEnabled(rig.app));

        shadowOf(rig.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        NorneRa.setNotificationAdEnabled(activity, true);
        rig.await(() -> NorneRa.isNotificationAdEnabled(rig.app));

        NotificationAdManager manager = NotificationAdManager.getInstance(rig.app);
        enterPushGeofence(manager);
        NotificationManager notifications = (NotificationManager) rig.app.getSystemService(Context.NOTIFICATION_SERVICE);
        rig.await(() -> shadowOf(notifications).getNotification(8233) != null);
        Notification notification = shadowOf(notifications).getNotification(8233);
        assertEquals("Corner Bakery", notification.extras.getString(Notification.EXTRA_TITLE));

        enterPushGeofence(manager);
        Thread.sleep(300);
        assertEquals(1, server.get().received("ads").size());

        notification.contentIntent.send();
        Intent[] click = new Intent[1];
        rig.await(() -> (click[0] = shadowOf(rig.app).getNextStartedActivity()) != null);
        assertEquals(AdActivity.class.getName(), click[0].getComponent().getClassName());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        resolves(rig, new Intent(READY).setPackage(rig.app.getPackageName()));
        AtomicReference<String> readyId = new AtomicReference<>();
        rig.app.registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                readyId.set(intent.getStringExtra("NOTIFICATION_EXTRA_ID"));
            }
        }, new IntentFilter(READY), Context.RECEIVER_NOT_EXPORTED);
        enterPushGeofence(manager);
        rig.await(() -> readyId.get() != null);
        assertEquals("Corner Bakery", NorneRa.getNotificationById(rig.app, readyId.get()).getTitle());
    }

    private static void enterPushGeofence(NotificationAdManager manager)
    {
        SimpleGeofence push = new SimpleGeofence.Builder().setType(1).setCategory("push").setGeofenceId("g1")
                .setLatitude(-8.05).setLongitude(-34.9).setRadius(100).setExpirationDate(Long.MAX_VALUE)
                .setInPollRate(0).setOutPollRate(0).setTriggeringTransitionTypes(1).setMonitoredTransitions(1)
                .setInitialTriggerTransitions(1).setTrackTransition(false).setLoiteringDelay(0).setResponsivenessDelay(0).build();
        manager.dispatch(1, Collections.singletonList(push), new LocationData2());
    }

    private static void resolves(AdsRig rig, Intent intent)
    {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = rig.app.getPackageName();
        info.activityInfo.name = "App";
        shadowOf(rig.app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }
}
