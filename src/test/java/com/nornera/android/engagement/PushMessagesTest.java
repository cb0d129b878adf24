package com.nornera.android.engagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.nornera.android.core.data.local.SharedPreferencesManager;
import com.nornera.android.core.util.ThreadPool;
import com.nornera.android.core.schedulers.SchedulerTest;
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
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest
{
    @Rule
    public final StubServerRule server = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp()
    {
        InLocoEngagementTest.stop();
        InLocoEngagementOptions options = InLocoEngagementOptions.getInstance(app);
        options.setApplicationId("app-1");
        InLocoEngagement.init(app, options);
    }

    @After
    public void tearDown() throws InterruptedException
    {
        InLocoEngagementTest.stop();
        // the SDK's tasks still running (a late answer writing the installation id) end before the
        // preferences and Robolectric's pending writes are reset
        ThreadPool.waitForThreadsToFinish();
        InLocoEngagementOptions.reset(app);
        SharedPreferencesManager.reset(app);
    }

    @Test
    public void aPayloadWithItsDataDecodesAndOneWithoutGivesNull()
    {
        PushMessage message = InLocoEngagement.decodeReceivedMessage(app, data(payload()));
        assertEquals("Sale", message.getTitle());
        assertEquals("Half price today", message.getMessage());
        assertEquals(server.get().url("engage/images/icon?w=44&h=44&dpr=1.0"), message.getIconUrl());
        assertEquals("example://offers/1", message.getMainAction());

        assertNull(InLocoEngagement.decodeReceivedMessage(app, Collections.singletonMap("other", payload())));
        assertNull(InLocoPush.decodeReceivedMessage(app, Collections.singletonMap("other", payload())));
        assertNull(InLocoEngagement.decodeReceivedMessage(app, "{\"id\": \"m-1\"}"));
    }

    @Test
    public void presentedNotificationShowsTheMessageWithItsDownloadedIconAndABadMapShowsNothing() throws Exception
    {
        assertFalse(InLocoPush.presentNotification(app, Collections.singletonMap("in_loco_data", "{}"),
                android.R.drawable.ic_dialog_info, 7, null));
        PushMessage message = InLocoEngagement.decodeReceivedMessage(app, data(payload()));
        InLocoEngagement.presentNotification(app, message, android.R.drawable.ic_dialog_info, 7, null);

        Notification notification = await(() -> shadowOf(notificationManager()).getNotification(7));
        assertEquals("Sale", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Half price today", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(44, notification.getLargeIcon().loadDrawable(app).getIntrinsicWidth());
        assertEquals(1, server.get().received("engage/images/icon").size());
        // showing it registers the impression
        assertEquals(1, server.get().awaitReceived("engage/trackers/impression/m-1", 1, 5000).size());
    }

    @Test
    public void aMessageWhoseIconFailsToDownloadIsNotShown() throws Exception
    {
        server.get().override("engage/images/icon", Reply.status(404));
        InLocoEngagement.presentNotification(app, InLocoEngagement.decodeReceivedMessage(app, payload()),
                android.R.drawable.ic_dialog_info, 8, null);
        assertEquals(1, server.get().awaitReceived("engage/images/icon", 1, 5000).size());
        Thread.sleep(300);
        assertEquals(0, shadowOf(notificationManager()).size());
        assertTrue(server.get().received("engage/trackers/impression/m-1").isEmpty());
    }

    @Test
    public void receivedAndPresentedCallsReachTheirTrackerUrls() throws Exception
    {
        InLocoEngagement.registerNotificationReceived(app, payload());
        InLocoEngagement.registerNotificationPresented(app, payload());
        List<Exchange> received = server.get().awaitReceived("engage/trackers/received/m-1", 1, 5000);
        assertTrue(new JSONObject(received.get(0).bodyText()).has("timestamp"));
        assertEquals(1, server.get().awaitReceived("engage/trackers/impression/m-1", 1, 5000).size());
        assertTrue(server.get().received("engage/trackers/engaged/m-1").isEmpty());
    }

    @Test
    public void aClickOnAnEarlierNotificationTracksItsEngagedUrlsAndOpensItsMainAction() throws Exception
    {
        InLocoEngagement.presentNotification(app, InLocoEngagement.decodeReceivedMessage(app, payload()),
                android.R.drawable.ic_dialog_info, 7, null);
        Notification first = await(() -> shadowOf(notificationManager()).getNotification(7));
        // a second message shown after it leaves its click intent valid
        InLocoEngagement.presentNotification(app, InLocoEngagement.decodeReceivedMessage(app,
                payload().replace("m-1", "m-2")), android.R.drawable.ic_dialog_info, 8, null);
        await(() -> shadowOf(notificationManager()).getNotification(8));
        first.contentIntent.send();

        Intent opened = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(1, server.get().awaitReceived("engage/trackers/engaged/m-1", 1, 5000).size());
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("example://offers/1", opened.getDataString());
    }

    @Test
    public void theScheduledWakeUpUploadsPendingAnalytics() throws Exception
    {
        // the registration is recorded and waits for the next upload
        server.get().awaitReceived("engage/register", 1, 5000);
        Thread.sleep(300);
        assertTrue(server.get().received("engage/analytics").isEmpty());

        // PushAlarmHelper's daily job, as the platform runs it
        JobInfo job = await(() -> ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()
                .stream().filter(info -> info.getService().getClassName().equals(EngagementReceiverJobService.class.getName()))
                .findFirst().orElse(null));
        Robolectric.setupService(EngagementReceiverJobService.class).onStartJob(SchedulerTest.parameters(job));
        Exchange upload = server.get().awaitReceived("engage/analytics", 1, 5000).get(0);
        assertTrue(upload.bodyText().contains("device_registered_event"));
    }

    private String payload()
    {
        String trackers = server.get().url("engage/trackers/");
        return "{\"id\": \"m-1\", \"content\": {\"title\": \"Sale\", \"message\": \"Half price today\", "
                + "\"icon_url\": \"" + server.get().url("engage/images/icon?w={width}&h={height}&dpr={dpr}") + "\", "
                + "\"image_url\": \"\"}, \"actions\": {\"main_action\": [\"example://offers/1\"]}, "
                + "\"trackers\": {\"received_urls\": [\"" + trackers + "received/m-1\"], "
                + "\"impression_urls\": [\"" + trackers + "impression/m-1\"], "
                + "\"engaged_urls\": [\"" + trackers + "engaged/m-1\"]}}";
    }

    private static Map<String, String> data(String payload)
    {
        return Collections.singletonMap(InLocoEngagement.KEY_PUSH_DATA, payload);
    }

    private NotificationManager notificationManager()
    {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static <T> T await(Callable<T> value) throws Exception
    {
        long end = System.currentTimeMillis() + 5000;
        T result = value.call();
        while (result == null && System.currentTimeMillis() < end)
        {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            result = value.call();
        }
        assertTrue(result != null);
        return result;
    }
}
