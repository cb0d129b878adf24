package com.nornera.android.common;

import static com.nornera.android.common.SdkStart.APP_ID;
import static com.nornera.android.common.SdkStart.context;
import static com.nornera.android.common.SdkStart.logged;
import static com.nornera.android.common.SdkStart.options;
import static com.nornera.android.common.SdkStart.EVENTS_UPLOAD;
import static com.nornera.android.common.SdkStart.awaitEvents;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nornera.android.stubserver.StubServerRule;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
