package com.nornera.android.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nornera.android.location.LocationError;
import com.nornera.android.location.LocationRig;
import com.nornera.android.location.listeners.LocationListener;
import com.nornera.android.models.Location;
import com.nornera.android.stubserver.StubServerRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The location calls of NorneRa, as it makes them on LocationDispatcher, through the service to the
 * stub server's location path and back to the app's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationDispatcherTest
{
    @Rule
    public final StubServerRule server = new StubServerRule();

    private final List<Object> results = new CopyOnWriteArrayList<>();

    private final LocationListener listener = new LocationListener()
    {
        @Override
        public void onLocationChanged(Location location)
        {
            results.add(location);
        }

        @Override
        public void onLocationError(LocationError error)
        {
            results.add(error);
        }
    };

    private LocationRig rig;

    /**
     * The part of NorneRa.init these calls need: the app's key and the dispatcher's start.
     */
    private void start(String... bssids)
    {
        rig = new LocationRig(bssids);
        ServiceLocator.initDefaultCommunicator(rig.app, "app-key");
        LocationModule.initialize(rig.app);
    }

    @After
    public void tearDown() throws Exception
    {
        rig.stop();
    }

    @Test
    public void oneShotLocationFromKnownAccessPoints() throws Exception
    {
        start("00:11:22:33:44:55", "00:11:22:33:44:66", "12:34:56:78:9a:bc");

        // NorneRa.requestLocation
        LocationDispatcher.updateListener(rig.app, listener, new LocationRequest2());
        rig.await(() -> !results.isEmpty());

        Location location = (Location) results.get(0);
        assertEquals(-8.0632, location.getLatitude(), 1e-4);
        assertEquals(-34.8711, location.getLongitude(), 1e-4);
        LocationProto.LocationProtoBuilder sent =
                LocationProto.LocationProtoBuilder.parseFrom(server.get().received("location").get(0).body);
        assertEquals("app-key", sent.getIdentifier());
        assertEquals(3, sent.getWifiScan().getRecordsCount());
        assertEquals(2, sent.getPermissionLevel());
    }

    @Test
    public void oneShotLocationWithNoKnownAccessPointGivesTheError() throws Exception
    {
        start("12:34:56:78:9a:bc");

        LocationDispatcher.updateListener(rig.app, listener, new LocationRequest2());
        rig.await(() -> !results.isEmpty());

        assertEquals(LocationError.LOCATION_UNAVAILABLE, results.get(0));
    }

    @Test
    public void continuousUpdatesUntilRemoved() throws Exception
    {
        start("66:77:88:99:aa:bb");

        // NorneRa.requestLocationUpdates
        LocationDispatcher.addActiveListener(rig.app, listener, new LocationRequest2()
        {
            @Override
            public LocationMode getPriority()
            {
                return LocationMode.FINE;
            }
        });
        rig.await(() -> !results.isEmpty());
        final int first = results.size();
        rig.advance(Duration.ofMillis(ConfigManager.getLocationConfig(rig.app).getFineLocationRequestInterval()));
        rig.await(() -> results.size() > first);
        assertTrue(results.get(results.size() - 1) instanceof Location);

        // NorneRa.removeLocationUpdates: the service goes back to power saving
        LocationDispatcher.unregisterListener(rig.app, listener);
        rig.settle();
        int received = results.size();
        int requests = server.get().received("location").size();
        rig.advance(Duration.ofMinutes(1));
        rig.settle();
        assertEquals(received, results.size());
        assertEquals(requests, server.get().received("location").size());
    }
}
