package com.nornera.android.engagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;

import com.nornera.android.common.InLoco;
import com.nornera.android.common.InLocoOptions;
import com.nornera.android.common.SdkStart;
import com.nornera.android.core.Environment;
import com.nornera.android.core.NorneRaActivity;
import com.nornera.android.core.data.local.SharedPreferencesManager;
import com.nornera.android.core.util.ThreadPool;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.permissions.PermissionResult;
import com.nornera.android.engagement.internal.DeviceRegistryStore;
import com.nornera.android.engagement.internal.EngageConfigHandler;
import com.nornera.android.engagement.internal.EngageModules;
import com.nornera.android.engagement.internal.EngageServices;
import com.nornera.android.engagement.request.AirshipPushProvider;
import com.nornera.android.engagement.user.EngageUser;
import com.nornera.android.stubserver.Exchange;
import com.nornera.android.stubserver.Reply;
import com.nornera.android.stubserver.StubServerRule;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class InLocoEngagementTest
{
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;

    @Rule
    public final StubServerRule server = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp()
    {
        // InLoco.init (other tests) starts the engagement part too
        stop();
    }

    @After
    public void tearDown() throws InterruptedException
    {
        stop();
        // the SDK's tasks still running (a late answer writing the installation id) end before the
        // preferences and Robolectric's pending writes are reset
        ThreadPool.waitForThreadsToFinish();
        InLocoEngagementOptions.reset(app);
        SharedPreferencesManager.reset(app);
    }

    @Test
    public void initRegistersTheDeviceAndAnUnchangedRegistrationWaitsForTheInterval() throws Exception
    {
        start(false);
        JSONObject first = registration(1);
        assertEquals("app-1", first.getString("app_id"));
        assertEquals(1, first.getInt("register_count"));
        assertTrue(first.getBoolean("push_notifications_enabled"));

        // A restart within seven days sends nothing; one after them sends the same registration.
        restart();
        new DeviceRegistryStore(app).setRegisteredConfigTimestamp(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8));
        restart();
        assertEquals(2, registration(2).getInt("register_count"));
        assertEquals(2, server.get().received("engage/register").size());
    }

    @Test
    public void aRefusedRegistrationIsSentAgainAtTheNextStart() throws Exception
    {
        server.get().override("engage/register", Reply.status(500));
        start(false);
        registration(1);
        server.get().clearOverrides();
        restart();
        assertEquals(2, registration(2).getInt("register_count"));
    }

    @Test
    public void inLocoInitStartsTheEngagementAndItsPushFacadeSendsTheProvider() throws Exception
    {
        try
        {
            InLoco.init(app, new InLocoOptions.Builder().appId(SdkStart.APP_ID).build());
            assertEquals(SdkStart.APP_ID, registration(1).getString("app_id"));
            InLocoPush.setPushProvider(app, AirshipPushProvider.newProvider("channel-2"));
            assertEquals("channel-2", registration(2).getString("provider_token"));
        }
        finally
        {
            SdkStart.reset();
        }
    }

    @Test
    public void pushProviderIsSentAndCleared() throws Exception
    {
        start(false);
        registration(1);
        InLocoEngagement.setPushProvider(app, AirshipPushProvider.newProvider("channel-1"));
        JSONObject withProvider = registration(2);
        assertEquals("AIRSHIP", withProvider.getString("provider"));
        assertEquals("channel-1", withProvider.getString("provider_token"));

        InLocoEngagement.clearPushProvider(app);
        JSONObject cleared = registration(3);
        assertFalse(cleared.has("provider"));
        assertFalse(cleared.has("provider_token"));
    }

    @Test
    public void userIsSentAndClearedAndTheAddressOnlyWithConsent() throws Exception
    {
        start(true);
        registration(1);
        InLocoEngagement.setUser(app, new EngageUser("user-1"));
        JSONObject withUser = registration(2);
        assertEquals("user-1", withUser.getString("user_id"));

        Address address = new Address(Locale.US);
        address.setLatitude(-8.05);
        address.setLongitude(-34.9);
        address.setAddressLine(0, "Rua da Aurora 1");
        InLocoEngagement.setUserAddress(app, address);
        Thread.sleep(500);
        assertEquals(2, server.get().received("engage/register").size());

        InLocoEngagement.givePrivacyConsent(app, true);
        JSONObject withAddress = registration(3).getJSONObject("user_attributes").getJSONObject("address");
        assertEquals("Rua da Aurora 1", withAddress.getString("address_line"));
        assertEquals(-8.05, withAddress.getDouble("latitude"), 0);

        InLocoEngagement.clearUser(app);
        JSONObject cleared = registration(4);
        assertFalse(cleared.has("user_id"));
        assertTrue(cleared.has("user_attributes"));
    }

    @Test
    public void consentStateTellsNotYetAskedFromDeniedFromGiven() throws Exception
    {
        start(true);
        assertEquals("undefined", registration(1).getString("consent_state"));
        InLocoEngagement.givePrivacyConsent(app, false);
        assertEquals("denied", registration(2).getString("consent_state"));
        InLocoEngagement.givePrivacyConsent(app, true);
        assertEquals("given", registration(3).getString("consent_state"));
    }

    @Test
    public void logsOnLogTheStartAndTheDiagnostics() throws Exception
    {
        Environment.setLogEnabled(false);
        InLocoEngagementOptions.getInstance(app).setLogEnabled(true);
        start(false);
        assertTrue(logged("In Loco Engage 4.7.0 is running"));
        long end = System.nanoTime() + 5_000_000_000L;
        while (!logged("In Loco Engage diagnostics") && System.nanoTime() < end)
        {
            Thread.sleep(50);
        }
        assertTrue(logged("In Loco Engage diagnostics"));
    }

    @Test
    public void requestPermissionsWithoutNorneRaAsksAndHandsTheAnswer() throws Exception
    {
        start(false);
        List<HashMap<String, PermissionResult>> results = new CopyOnWriteArrayList<>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InLocoEngagement.requestPermissions(activity, new String[]{FINE}, true, results::add);
        Intent intent = null;
        for (long end = System.nanoTime() + 5_000_000_000L; intent == null && System.nanoTime() < end; Thread.sleep(50))
        {
            ShadowLooper.idleMainLooper();
            intent = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(NorneRaActivity.class.getName(), intent.getComponent().getClassName());

        Activity host = Robolectric.buildActivity(NorneRaActivity.class, intent).setup().get();
        ShadowActivity.IntentForResult dialog = shadowOf(host).getNextStartedActivityForResult();
        shadowOf(app).grantPermissions(FINE);
        shadowOf(host).receiveResult(dialog.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{FINE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED}));
        for (long end = System.nanoTime() + 5_000_000_000L; results.isEmpty() && System.nanoTime() < end; Thread.sleep(50))
        {
            ShadowLooper.idleMainLooper();
        }
        assertTrue(results.get(0).get(FINE).isAuthorized());
        assertTrue(host.isFinishing());
        // with nothing to show, the host closes
        assertTrue(Robolectric.buildActivity(NorneRaActivity.class, new Intent(app, NorneRaActivity.class)).setup().get()
                .isFinishing());
    }

    @Test
    public void disablingPushSendsTheOptOut() throws Exception
    {
        start(false);
        registration(1);
        InLocoEngagement.setPushNotificationsEnabled(app, false);
        assertFalse(registration(2).getBoolean("push_notifications_enabled"));
    }

    @Test
    public void engageConfigIsStoredAndKeptWhenTheServerFails() throws Exception
    {
        start(false);
        awaitConfig(1700000000000L);

        server.get().override("engage/config", Reply.status(500));
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        restart();
        List<Exchange> fetches = server.get().awaitReceived("engage/config", 2, 5000);
        assertEquals(1700000000000L, new JSONObject(fetches.get(1).bodyText()).getLong("config_timestamp"));
        Thread.sleep(300);
        awaitConfig(1700000000000L);
    }

    private void start(boolean consentRequired)
    {
        InLocoEngagementOptions options = InLocoEngagementOptions.getInstance(app);
        options.setApplicationId("app-1");
        options.setRequiresUserPrivacyConsent(consentRequired);
        InLocoEngagement.init(app, options);
    }

    static void stop()
    {
        EngageServices.reset();
        EngageModules.reset();
    }

    private void restart()
    {
        stop();
        InLocoEngagement.init(app, InLocoEngagementOptions.getInstance(app));
    }

    private JSONObject registration(int count) throws Exception
    {
        List<Exchange> received = server.get().awaitReceived("engage/register", count, 5000);
        assertEquals(count, received.size());
        // The SDK compares the next registration with this one once it has stored its success.
        Thread.sleep(200);
        return new JSONObject(received.get(count - 1).bodyText());
    }

    private static boolean logged(String text)
    {
        return ShadowLog.getLogsForTag(LogHelper.TAG).stream().anyMatch(item -> item.msg.contains(text));
    }

    private void awaitConfig(long timestamp) throws InterruptedException
    {
        long end = System.nanoTime() + 5_000_000_000L;
        while (new EngageConfigHandler(app).buildConfig().getTimestamp() != timestamp && System.nanoTime() < end)
        {
            Thread.sleep(50);
        }
        assertEquals(timestamp, new EngageConfigHandler(app).buildConfig().getTimestamp());
    }
}
