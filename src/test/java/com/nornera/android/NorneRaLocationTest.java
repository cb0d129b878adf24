package com.nornera.android;

import static org.junit.Assert.assertEquals;

import com.nornera.android.ads.AdsRig;
import com.nornera.android.location.LocationError;
import com.nornera.android.location.LocationRig;
import com.nornera.android.location.listeners.LocationListener;
import com.nornera.android.models.Location;
import com.nornera.android.private_.LocationDispatcher;
import com.nornera.android.private_.LocationModule;
import com.nornera.android.private_.BackgroundHandler;
import com.nornera.android.private_.SdkState;
import com.nornera.android.stubserver.StubServerRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * NorneRa's location calls as an app makes them after NorneRa.init: the app's LocationListener
 * gets the stub server's position for the Wi-Fi scan, or the error; updates until removed.
 */
@RunWith(RobolectricTestRunner.class)
public class NorneRaLocationTest
{
    @Rule
    public final StubServerRule server = new StubServerRule();

    /**
     * What the listener was given, in order: Locations and LocationErrors.
     */
    private final List<Object> got = new CopyOnWriteArrayList<>();

    private final LocationListener listener = new LocationListener()
    {
        @Override
        public void onLocationChanged(Location location)
        {
            got.add(location);
        }

        @Override
        public void onLocationError(LocationError error)
        {
            got.add(error);
        }
    };

    private LocationRig rig;

    /**
     * Starts the SDK on a device whose Wi-Fi scan holds the given access points.
     */
    private void start(String... bssids) throws Exception
    {
        rig = new LocationRig(bssids);
        forgetLocationStart();
        new AdsRig();
        rig.await(() -> SdkState.Module.SDK.isCompleted() && SdkState.Module.LOCATION.isCompleted());
    }

    @After
    public void tearDown() throws Exception
    {
        rig.stop();
        forgetLocationStart();
    }

    /**
     * The SDK's start runs once per process, but each test has an application of its own: the
     * location part of the start (the dispatcher, registered with the application) is dropped so
     * that NorneRa.init runs it again.
     */
    private static void forgetLocationStart() throws Exception
    {
        Field instance = LocationDispatcher.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object dispatcher = instance.get(null);
        if (dispatcher != null)
        {
            Field handler = LocationDispatcher.class.getDeclaredField("handler");
            handler.setAccessible(true);
            ((BackgroundHandler) handler.get(dispatcher)).quit();
            instance.set(null, null);
        }
        Field completed = SdkState.Module.class.getDeclaredField("completed");
        completed.setAccessible(true);
        ((AtomicBoolean) completed.get(SdkState.Module.SDK)).set(false);
        ((AtomicBoolean) completed.get(SdkState.Module.LOCATION)).set(false);
    }

    @Test
    public void aLocationRequestGetsTheServersPositionOfTheKnownAccessPoints() throws Exception
    {
        start("00:11:22:33:44:55", "00:11:22:33:44:66", "12:34:56:78:9a:bc");
        // Android 14 refuses a receiver registered without an export flag by an app targeting 34,
        // as Robolectric does while this is set: the start's dispatcher registers again under it
        forgetLocationStart();
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        LocationModule.initialize(rig.app);
        System.clearProperty("robolectric.validateReceiverExportFlags");

        NorneRa.requestLocation(rig.app, listener);
        rig.await(() -> !got.isEmpty());

        assertEquals(-8.0632, ((Location) got.get(0)).getLatitude(), 1e-4);
        assertEquals(-34.8711, ((Location) got.get(0)).getLongitude(), 1e-4);
    }

    @Test
    public void noKnownAccessPointGivesTheListenerTheError() throws Exception
    {
        start("12:34:56:78:9a:bc");

        NorneRa.requestLocation(rig.app, listener);
        rig.await(() -> !got.isEmpty());

        assertEquals(LocationError.LOCATION_UNAVAILABLE, got.get(0));
    }

    @Test
    public void updatesComeUntilRemoved() throws Exception
    {
        start("66:77:88:99:aa:bb");

        NorneRa.requestLocationUpdates(rig.app, listener);
        // beyond the first location (and one the start may have asked for), one a fine interval
        rig.await(() ->
        {
            rig.advance(Duration.ofSeconds(1));
            return got.size() > 2;
        });
        assertEquals(-23.5614, ((Location) got.get(2)).getLatitude(), 1e-4);

        NorneRa.removeLocationUpdates(rig.app, listener);
        rig.settle();
        int delivered = got.size();
        for (int i = 0; i < 3; i++)
        {
            rig.advance(Duration.ofSeconds(10));
            rig.settle();
        }
        assertEquals(delivered, got.size());
    }

    @Test
    public void updatesAskedForAgainComeOnceAnInterval() throws Exception
    {
        start("66:77:88:99:aa:bb");
        NorneRa.requestLocationUpdates(rig.app, listener);
        rig.await(() -> !got.isEmpty());
        NorneRa.removeLocationUpdates(rig.app, listener);
        rig.settle();
        NorneRa.requestLocationUpdates(rig.app, listener);
        rig.settle();

        // the fine interval is 7 s: 14 s more give two locations, not twice as many
        int delivered = got.size();
        for (int i = 0; i < 14; i++)
        {
            rig.advance(Duration.ofSeconds(1));
            rig.settle();
        }
        assertEquals(delivered + 2, got.size());
    }
}
