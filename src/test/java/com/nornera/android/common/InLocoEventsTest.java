package com.nornera.android.common;

import static com.nornera.android.common.SdkStart.APP_ID;
import static com.nornera.android.common.SdkStart.context;
import static com.nornera.android.common.SdkStart.events;
import static com.nornera.android.common.SdkStart.logged;
import static com.nornera.android.common.SdkStart.options;
import static com.nornera.android.common.SdkStart.EVENTS_UPLOAD;
import static com.nornera.android.common.SdkStart.awaitEvents;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.nornera.android.common.core.SdkSession;
import com.nornera.android.stubserver.StubServerRule;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InLocoEventsTest
{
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
    public void trackedEventsReachTheServerWithNameAndPropertiesAndANullNameIsRefused() throws Exception
    {
        InLoco.init(context(), options(APP_ID));
        InLocoEvents.trackEvent(context(), "purchase", Collections.singletonMap("item", "book"));
        InLocoEvents.trackEvent(context(), "opened");
        InLocoEvents.trackEvent(context(), null);
        assertTrue(logged("Could not track event null"));

        List<JSONObject> events = awaitEvents(server.get(), "analytics", "custom_event", 2, EVENTS_UPLOAD);
        assertEquals(2, events.size());
        JSONObject purchase = events.get(0).getString("event_name").equals("purchase") ? events.get(0) : events.get(1);
        JSONObject opened = purchase == events.get(0) ? events.get(1) : events.get(0);
        assertEquals("book", purchase.getJSONObject("custom_properties").getString("item"));
        assertEquals(APP_ID, purchase.getString("app_id"));
        assertEquals("opened", opened.getString("event_name"));
        assertFalse(opened.has("custom_properties"));
    }

    @Test
    public void eventsCarryTheSessionOfTheSdkInThisProcess() throws Exception
    {
        InLoco.init(context(), options(APP_ID));
        InLocoEvents.trackEvent(context(), "opened");

        JSONObject event = awaitEvents(server.get(), "analytics", "custom_event", 1, EVENTS_UPLOAD).get(0);
        assertEquals(SdkSession.SESSION_ID, event.getString("app_session_id"));
    }

    @Test
    public void anAppOpenAfterTheSessionEndedStartsANewSession() throws Exception
    {
        InLoco.init(context(), options(APP_ID));
        server.get().awaitReceived("events/critical", 1, 10000);
        openAndLeave();
        openAndLeave();

        List<JSONObject> sessions = awaitEvents(server.get(), "analytics", "user_session_event", 2, EVENTS_UPLOAD);
        assertNotEquals(sessions.get(0).getString("user_session_id"), sessions.get(1).getString("user_session_id"));
        assertTrue(sessions.get(1).getLong("session_start_time") >= sessions.get(0).getLong("session_end_time"));
        assertEquals(1, events(server.get().received("analytics"), "first_opening_event").size());
        assertEquals(1, awaitEvents(server.get(), "events/critical", "app_open_event", 1, null).size());
    }

    /**
     * An activity of the app starts and stops; the app counts as in the background two seconds
     * later (the SDK's threads follow Robolectric's clock).
     */
    private static void openAndLeave() throws Exception
    {
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        settle();
        activity.pause().stop();
        settle();
    }

    private static void settle() throws Exception
    {
        for (int i = 0; i < 3; i++)
        {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }
}
