package com.nornera.android.location.geofencing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.SystemClock;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.nornera.android.location.LocationRig;
import com.nornera.android.models.LocationData2;
import com.nornera.android.private_.ServiceLocator;
import com.nornera.android.private_.ThreadUtils;
import com.nornera.android.stubserver.Reply;
import com.nornera.android.stubserver.StubServerRule;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Geofencing by category against the stub server's geofences path (data/geofences): a callback's
 * category is fetched for the device's position (the location rig's known access points), stored
 * and registered with Play services; transitions reach the callback; alarms drop expired geofences
 * and fetch again; a failed fetch schedules the retry. The receiver's part (ReceiverBase) is played
 * by calling GeofenceManager's entry points off the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofencingTest
{
    private static final String REFRESH_ALARM = "nornera_jkbxenxlcgxeukjkqjk_sleep";
    private static final String EXPIRY_ALARM = "nornera_qxbkneuicgkethkxenokxe_mac_exp";

    @Rule
    public final StubServerRule server = new StubServerRule();

    private final Visits shops = new Visits("shops");

    private LocationRig rig;

    @Before
    public void setUp()
    {
        rig = new LocationRig("00:11:22:33:44:55", "00:11:22:33:44:66");
        ServiceLocator.initDefaultCommunicator(rig.app, "app-key");
    }

    @After
    public void tearDown() throws Exception
    {
        // the registrar's work runs in order on this executor
        GeofencingRegistrar.clearListeners(rig.app);
        CountDownLatch cleared = new CountDownLatch(1);
        ThreadUtils.post(cleared::countDown);
        rig.await(() -> cleared.getCount() == 0 && stored().isEmpty());
        rig.stop();
    }

    @Test
    public void registeringACategoryFetchesStoresAndRegistersItsGeofences() throws Exception
    {
        register();

        JSONObject sent = new JSONObject(server.get().received("geofences").get(0).bodyText());
        assertEquals("[\"shops\"]", sent.getJSONArray("categories").toString());
        assertEquals(-8.0632, sent.getDouble("latitude"), 1e-3);
        // the far one and other categories are not served; the area around the position is
        assertEquals("[area, shops-kiosk, shops-paco]", stored().toString());
        assertTrue(registered("shops-kiosk") && registered("area"));
        assertFalse(registered("push-cais"));
    }

    @Test
    public void aCategoryRegisteredDuringAFetchIsFetchedOnceItEnds() throws Exception
    {
        server.get().override("location", Reply.status(503));
        GeofencingRegistrar.registerListener(rig.app, shops);
        // as NotificationAdManager registers push right after the start's own fetch began, here
        // while its location is under way; that one fails (on the main thread, which waits)
        GeofencingRegistrar.registerListener(rig.app, new Visits("push"));
        rig.await(() -> server.get().received("location").size() == 1);
        server.get().clearOverrides();
        rig.await(() -> stored().contains("push-cais"));

        assertEquals(2, server.get().received("location").size());
        assertEquals(1, server.get().received("geofences").size());
        assertTrue(stored().contains("shops-paco"));
    }

    @Test
    public void transitionsReachTheCategoryCallbackAsItsVisitTypesFilterThem() throws Exception
    {
        register();

        transition(Geofence.GEOFENCE_TRANSITION_ENTER, "shops-paco", "shops-kiosk");
        rig.await(() -> shops.dispatched.size() == 1);
        transition(Geofence.GEOFENCE_TRANSITION_DWELL, "shops-paco");
        rig.await(() -> shops.dispatched.size() == 2);
        // the kiosk's visit types hold no exit
        transition(Geofence.GEOFENCE_TRANSITION_EXIT, "shops-paco", "shops-kiosk");
        rig.await(() -> shops.dispatched.size() == 3);

        assertEquals("[1 [shops-kiosk, shops-paco], 4 [shops-paco], 2 [shops-paco]]", shops.dispatched.toString());
        assertEquals(-8.0677, shops.locations.get(0).getLocation().getLatitude(), 1e-6);
    }

    @Test
    public void aStayDwellsOnceOverLaterPolls() throws Exception
    {
        server.get().override("geofences", Reply.json("{\"sleep\": 3600000, \"micro\": [{\"id\": \"shops-here\", "
                + "\"category\": \"shops\", \"lat\": -8.0632, \"lng\": -34.8711, \"radius\": 5000, \"ttl\": 86400000, "
                + "\"visit_types\": [\"dwell\"], \"visit_dwell_time\": 0, \"in_poll_rate\": 1}]}"));
        GeofencingRegistrar.registerListener(rig.app, shops);
        rig.await(() -> registered("shops-here"));
        rig.settle();
        // each poll refreshes the visit (in poll rate 1 ms); only the first dwells
        receive(() -> GeofenceManager.onBootCompleted(rig.app));
        rig.await(() -> shops.dispatched.size() == 2);
        receive(() -> GeofenceManager.onBootCompleted(rig.app));
        rig.await(() -> shops.dispatched.size() >= 3);
        rig.settle();

        assertEquals("[4 [shops-here], 8 [shops-here], 8 [shops-here]]", shops.dispatched.toString());
    }

    @Test
    public void anExpiredGeofenceIsDroppedAndTheRefreshAlarmFetchesAgain() throws Exception
    {
        register();
        rig.await(() -> alarm(EXPIRY_ALARM) != null);
        // the kiosk lives for a minute
        rig.advance(Duration.ofSeconds(61));
        assertTrue(alarm(EXPIRY_ALARM).triggerAtTime <= SystemClock.elapsedRealtime());

        receive(() -> GeofenceManager.onTimeChanged(rig.app));
        rig.await(() -> !stored().contains("shops-kiosk") && !registered("shops-kiosk"));
        assertTrue(stored().contains("shops-paco"));

        ShadowAlarmManager.ScheduledAlarm refresh = alarm(REFRESH_ALARM);
        assertEquals(SystemClock.elapsedRealtime() - 61000 + 3600000, refresh.triggerAtTime, 1000);
        receive(() -> GeofenceManager.onNetworkChanged(rig.app, null));
        rig.await(() -> server.get().received("geofences").size() == 2 && stored().contains("shops-kiosk"));
    }

    @Test
    public void aMicroGeofenceWithoutVisitTypesIsKept() throws Exception
    {
        server.get().override("geofences", Reply.json("{\"sleep\": 3600000, \"micro\": [{\"id\": \"shops-here\", "
                + "\"category\": \"shops\", \"lat\": -8.0632, \"lng\": -34.8711, \"radius\": 5000, \"ttl\": 86400000}]}"));
        GeofencingRegistrar.registerListener(rig.app, shops);
        // set after the store is filled, or by the retry of a failed fetch
        rig.await(() -> alarm(REFRESH_ALARM) != null);

        assertEquals("[shops-here]", stored().toString());
    }

    @Test
    public void aFailedFetchSchedulesTheRetry() throws Exception
    {
        server.get().override("geofences", Reply.status(503));
        GeofencingRegistrar.registerListener(rig.app, shops);
        rig.await(() -> !server.get().received("geofences").isEmpty() && alarm(REFRESH_ALARM) != null);

        // after the default sleep time, an hour
        assertEquals(SystemClock.elapsedRealtime() + 3600000, alarm(REFRESH_ALARM).triggerAtTime, 1000);
        assertTrue(stored().isEmpty());
    }

    private void register() throws Exception
    {
        GeofencingRegistrar.registerListener(rig.app, shops);
        rig.await(() -> registered("shops-paco") && stored().size() == 3);
        // the fetch's own check of the device's position runs before the test's transitions
        rig.settle();
    }

    /**
     * The intent Play services sends to the SDK's geofence PendingIntent, at the first geofence.
     */
    private void transition(int transition, String... requestIds) throws Exception
    {
        Location location = new Location("fused");
        location.setLatitude(-8.0677);
        location.setLongitude(-34.8711);
        location.setTime(System.currentTimeMillis());
        final Intent intent = new Intent("nornera_oeuxanuioeaogiatohexmxqjng_geo_trans")
                .putExtra("com.google.android.gms.location.extra.TRANSITION", transition)
                .putExtra("com.google.android.gms.location.extra.REQUEST_IDS", requestIds)
                .putExtra("com.google.android.gms.location.extra.TRIGGERING_LOCATION", location);
        receive(() -> GeofenceManager.onReceive(rig.app, intent));
    }

    /**
     * As ReceiverBase runs the receiver's work.
     */
    private static void receive(Runnable entry)
    {
        ThreadUtils.execute(entry);
    }

    private static boolean registered(String requestId)
    {
        Intent intent = new Intent().putExtra("com.google.android.gms.location.extra.REQUEST_IDS", new String[] {requestId});
        return !GeofencingEvent.fromIntent(intent).getTriggeringGeofences().isEmpty();
    }

    private List<String> stored() throws Exception
    {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try
        {
            return ids(executor.submit(() -> GeofencingRegistrar.getGeofences(rig.app)).get(5, TimeUnit.SECONDS));
        }
        finally
        {
            executor.shutdownNow();
        }
    }

    private ShadowAlarmManager.ScheduledAlarm alarm(String action)
    {
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf((AlarmManager) rig.app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
        {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction()))
            {
                return alarm;
            }
        }
        return null;
    }

    private static List<String> ids(Collection<SimpleGeofence> geofences)
    {
        List<String> ids = new ArrayList<>();
        for (SimpleGeofence geofence : geofences)
        {
            ids.add(geofence.geofenceId);
        }
        Collections.sort(ids);
        return ids;
    }

    private static final class Visits implements GeofenceCallback
    {
        final String category;
        final List<String> dispatched = new CopyOnWriteArrayList<>();
        final List<LocationData2> locations = new CopyOnWriteArrayList<>();

        Visits(String category)
        {
            this.category = category;
        }

        @Override
        public String getCategory()
        {
            return category;
        }

        @Override
        public void dispatch(int state, Collection<SimpleGeofence> geofences, LocationData2 location)
        {
            locations.add(location);
            dispatched.add(state + " " + ids(geofences));
        }
    }
}
