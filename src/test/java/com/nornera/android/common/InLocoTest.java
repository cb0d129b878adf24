package com.nornera.android.common;

import static com.nornera.android.common.SdkStart.APP_ID;
import static com.nornera.android.common.SdkStart.await;
import static com.nornera.android.common.SdkStart.context;
import static com.nornera.android.common.SdkStart.events;
import static com.nornera.android.common.SdkStart.options;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.os.Looper;

import com.nornera.android.common.listener.InLocoListener;
import com.nornera.android.common.listener.Result;
import com.nornera.android.common.usersession.CoreServices;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.stubserver.Exchange;
import com.nornera.android.stubserver.Reply;
import com.nornera.android.stubserver.StubServerRule;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class InLocoTest
{
    private static final String REGISTRATION_PATH = "events/critical";

    @Rule
    public final StubServerRule server = new StubServerRule();

    @Before
    public void setUp() throws Exception
    {
        SdkStart.reset();
    }

    @After
    public void tearDown() throws Exception
    {
        SdkStart.reset();
    }

    @Test
    public void initStartsTheSdkOnceAndOnlyWarnsOfAnAppIdItRefuses() throws Exception
    {
        InLoco.init(context(), options("not-an-app-id"));
        InLoco.init(context(), options("not-an-app-id"));

        server.get().awaitReceived("config", 1, 10000);
        assertTrue(logged("Error: Invalid application ID"));
        Thread.sleep(1000);
        int fetches = 0;
        for (Exchange exchange : server.get().received("config"))
        {
            fetches += "not-an-app-id".equals(new JSONObject(exchange.bodyText()).getString("app_id")) ? 1 : 0;
        }
        assertEquals(1, fetches);
    }

    @Test
    public void userIdReachesTheServerWithTheRegistrationAndAnEmptyOneIsRefused() throws Exception
    {
        start();
        InLoco.setUserId(context(), "user-7");
        assertEquals("user-7", awaitRegistration(2).getJSONObject("properties").getString("user_id"));

        InLoco.setUserId(context(), "");
        assertTrue(logged("Invalid UserId received"));
        InLoco.clearUserId(context());
        assertFalse(awaitRegistration(3).has("properties"));
    }

    @Test
    public void storedAddressIsSentWithTheRegistrationAndCleared() throws Exception
    {
        start();
        Address address = new Address(Locale.US);
        address.setLocality("Recife");
        address.setLatitude(-8.05);
        address.setLongitude(-34.9);
        InLoco.setAddress(context(), address);
        JSONObject sent = awaitRegistration(2).getJSONObject("properties").getJSONObject("user_address");
        assertEquals("Recife", sent.getString("locality"));

        InLoco.clearAddress(context());
        assertFalse(awaitRegistration(3).has("properties"));
    }

    @Test
    public void installationIdIsTheSameOnEachCallOnTheMainThread() throws Exception
    {
        start();
        final List<String> ids = new ArrayList<>();
        InLocoListener<String> listener = new InLocoListener<String>()
        {
            @Override
            public void onResult(Result<String> result)
            {
                assertTrue(result.isSuccess());
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                ids.add(result.getResult());
            }
        };
        InLoco.getInstallationId(context(), listener);
        InLoco.getInstallationId(context(), listener);
        await(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return ids.size() == 2;
            }
        });
        assertNotNull(ids.get(0));
        assertEquals(ids.get(0), ids.get(1));
    }

    @Test
    public void remoteConfigIsAppliedAndAnUnchangedRegistrationIsNotSentAgain() throws Exception
    {
        start();
        await(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return CoreServices.getConfigurationManager().getCoreConfig().getStorageMaxSize() == 300;
            }
        });

        sendRecoveryAction();
        Thread.sleep(1500);
        assertEquals(1, registrations().size());
    }

    @Test
    public void recoveryActionSendsAFailedRegistrationAgain() throws Exception
    {
        server.get().override(REGISTRATION_PATH, Reply.status(503));
        InLoco.init(context(), options(APP_ID));
        server.get().awaitReceived(REGISTRATION_PATH, 1, 10000);
        server.get().clearOverrides();
        Thread.sleep(1000);
        assertEquals(1, registrations().size());

        sendRecoveryAction();
        List<JSONObject> sent = events(server.get().awaitReceived(REGISTRATION_PATH, 2, 10000), "registration_event");
        assertEquals(2, sent.get(1).getInt("registration_version"));
    }

    private void start() throws Exception
    {
        InLoco.init(context(), options(APP_ID));
        awaitRegistration(1);
    }

    private JSONObject awaitRegistration(final int count) throws Exception
    {
        server.get().awaitReceived(REGISTRATION_PATH, count, 10000);
        // the registration counts as delivered (and is compared with) once the SDK has its answer
        await(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return logCount("Event sent: registration_event") >= count;
            }
        });
        List<JSONObject> registrations = registrations();
        assertEquals(count, registrations.size());
        return registrations.get(count - 1);
    }

    private List<JSONObject> registrations() throws Exception
    {
        return events(server.get().received(REGISTRATION_PATH), "registration_event");
    }

    private static void sendRecoveryAction()
    {
        context().sendBroadcast(new Intent("com.nornera.android.common.9XH4P7LCQ1GPNZB8K4DV")
                .setClass(context(), InLocoCommonReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean logged(String text)
    {
        return logCount(text) > 0;
    }

    private static int logCount(String text)
    {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(LogHelper.TAG))
        {
            if (item.msg.contains(text))
            {
                count++;
            }
        }
        return count;
    }
}
