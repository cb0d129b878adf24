package com.nornera.android.common;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.nornera.android.common.core.InLocoInitializer;
import com.nornera.android.common.core.SdkModules;
import com.nornera.android.common.usersession.CoreServices;
import com.nornera.android.common.usersession.SdkOptionsStore;
import com.nornera.android.common.usersession.ServiceFactory;
import com.nornera.android.common.usersession.UserSessionManager;
import com.nornera.android.core.private_.ActionLifecycleMonitor;
import com.nornera.android.core.data.local.SharedPreferencesManager;
import com.nornera.android.core.util.WorkerThread;
import com.nornera.android.core.util.ThreadPool;
import com.nornera.android.engagement.internal.EngageModules;
import com.nornera.android.engagement.internal.EngageServices;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.stubserver.Exchange;
import com.nornera.android.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Test support for the SDK's start: an app id the SDK accepts, waits, and a reset of the state
 * the SDK keeps for its process, so that each test starts it afresh.
 */
public final class SdkStart
{
    public static final String APP_ID = "4a1c2f3e-5b6d-4e7f-8a9b-0c1d2e3f4a5b";

    private SdkStart()
    {
    }

    static Context context()
    {
        return RuntimeEnvironment.getApplication();
    }

    static InLocoOptions options(String appId)
    {
        return new InLocoOptions.Builder().appId(appId).logEnabled(true).build();
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    static <T> T await(Callable<T> condition) throws Exception
    {
        return await(condition, 10000);
    }

    static <T> T await(Callable<T> condition, long timeoutMillis) throws Exception
    {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end)
        {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value))
            {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /**
     * The events of one type among those the server received on a path, oldest first.
     */
    static List<JSONObject> events(List<Exchange> received, String type) throws Exception
    {
        List<JSONObject> events = new ArrayList<>();
        for (Exchange exchange : received)
        {
            JSONArray list = new JSONObject(exchange.bodyText()).getJSONArray("records");
            for (int i = 0; i < list.length(); i++)
            {
                if (type.equals(list.getJSONObject(i).optString("event_type")))
                {
                    events.add(list.getJSONObject(i));
                }
            }
        }
        return events;
    }

    /**
     * The events of one type the server got on a path once the SDK's events reached it. The events
     * manager holds events back for 10 s after the start: the SDK's worker threads follow
     * Robolectric's clock, which moves a second a round. With an action (the periodic upload's),
     * it is sent each round, so that stored events go too.
     */
    static List<JSONObject> awaitEvents(final StubServer server, final String path, final String type,
                                        final int count, final String action) throws Exception
    {
        return await(new Callable<List<JSONObject>>()
        {
            @Override
            public List<JSONObject> call() throws Exception
            {
                if (action != null)
                {
                    sendAction(action);
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                Thread.sleep(300);
                List<JSONObject> events = events(server.received(path), type);
                return events.size() >= count ? events : null;
            }
        }, 25000);
    }

    static final String EVENTS_UPLOAD = "com.nornera.android.common.1WWDRBGQB1DXFRHOHO6C";

    static void sendAction(String action)
    {
        context().sendBroadcast(new Intent(action).setClass(context(), InLocoCommonReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean logged(String text)
    {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(LogHelper.TAG))
        {
            if (item.msg.contains(text))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Forgets everything the SDK kept in this process: its threads stop, and the next init
     * starts it again.
     */
    public static void reset() throws Exception
    {
        // the SDK's tasks still running (a late answer writing the installation id) end before the
        // preferences and Robolectric's pending writes are reset
        ThreadPool.waitForThreadsToFinish();
        ServiceFactory factory = (ServiceFactory) staticField(CoreServices.class, "factory").get(null);
        if (factory != null)
        {
            factory.getEventBus().stop();
            Object eventsManager = field(factory, "eventsManager");
            stopApiClient(field(eventsManager, "primarySender"));
            stopApiClient(field(eventsManager, "secondarySender"));
            stopApiClient(field(field(factory, "errorReporter"), "eventManager"));
            UserSessionManager sessions = (UserSessionManager) field(factory, "userSessionManager");
            sessions.stop();
            WorkerThread sessionThread = (WorkerThread) field(sessions, "looperThread");
            if (sessionThread != null)
            {
                sessionThread.quit();
            }
        }
        staticField(ActionLifecycleMonitor.class, "instance").set(null, null);
        // InLoco.init starts the engagement part as well
        EngageServices.reset();
        EngageModules.reset();
        staticField(CoreServices.class, "factory").set(null, null);
        staticField(InLocoInitializer.class, "initialized").set(null, false);
        SdkModules.resetModules();
        SdkOptionsStore.reset(context());
        clearInstance(com.nornera.android.common.usersession.CachedPermissions.class);
        clearInstance(com.nornera.android.common.usersession.InstallStateManager.class);
        SharedPreferencesManager.reset(context());
    }

    /**
     * Stops the worker thread of an events sender's API client.
     */
    private static void stopApiClient(Object sender) throws Exception
    {
        ((WorkerThread) field(field(sender, "apiClient"), "worker")).quit();
    }

    private static Object field(Object owner, String name) throws Exception
    {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void clearInstance(Class<?> type) throws Exception
    {
        ((java.util.concurrent.atomic.AtomicReference<?>) staticField(type, "instance").get(null)).set(null);
    }

    private static Field staticField(Class<?> type, String name) throws Exception
    {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
