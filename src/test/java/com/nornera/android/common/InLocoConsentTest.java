package com.nornera.android.common;

import static com.nornera.android.common.SdkStart.APP_ID;
import static com.nornera.android.common.SdkStart.await;
import static com.nornera.android.common.SdkStart.context;
import static com.nornera.android.common.SdkStart.events;
import static com.nornera.android.common.SdkStart.options;
import static com.nornera.android.common.SdkStart.awaitEvents;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Looper;

import com.nornera.android.common.listener.ConsentListener;
import com.nornera.android.common.usersession.CoreServices;
import com.nornera.android.stubserver.StubServerRule;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class InLocoConsentTest
{
    @Rule
    public final StubServerRule server = new StubServerRule();

    private ConsentResult result;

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
    public void theDialogShowsWhileARequestedTypeIsUndecidedAndItsAnswerReachesTheListener() throws Exception
    {
        InLoco.init(context(), new InLocoOptions.Builder().appId(APP_ID).privacyConsentRequired(true).build());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(CoreServices.getConsentManager().getPrivacyConsent());

        request(activity, ConsentTypes.EVENTS, ConsentTypes.LOCATION);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(awaitResult().areAllConsentTypesGiven());
        assertEquals(ConsentState.GIVEN, result.getResult().get(ConsentTypes.LOCATION));
        assertTrue(CoreServices.getConsentManager().getPrivacyConsent());

        request(activity, ConsentTypes.EVENTS, ConsentTypes.LOCATION);
        assertTrue(awaitResult().hasFinished());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        request(activity, ConsentTypes.ADVERTISEMENT);
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(ConsentState.DENIED, awaitResult().getResult().get(ConsentTypes.ADVERTISEMENT));
        assertFalse(result.isWaitingConsent());
    }

    @Test
    public void withdrawnConsentIsReportedAndDropsTheStoredEventsThatNeedIt() throws Exception
    {
        InLoco.init(context(), options(APP_ID));
        InLocoEvents.trackEvent(context(), "opened");
        await(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return storedEvents("custom_event") == 1 && storedEvents("general_data_event") == 1;
            }
        }, 25000);

        InLoco.givePrivacyConsent(context(), false);
        List<JSONObject> privacy = awaitEvents(server.get(), "analytics", "privacy_event", 2, null);
        assertEquals("not_given", privacy.get(1).getString("privacy_consent_status"));
        List<JSONObject> registrations = events(server.get().awaitReceived("events/critical", 2, 10000), "registration_event");
        assertEquals("not_given", registrations.get(1).getString("consent_state"));
        await(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return storedEvents("general_data_event") == 0;
            }
        });
        // custom events are sent without consent too (the events configuration's forced types)
        assertEquals(1, storedEvents("custom_event"));
    }

    private void request(Activity activity, String... types)
    {
        ShadowAlertDialog.reset();
        result = null;
        InLoco.requestPrivacyConsent(new ConsentDialogOptions.Builder(activity).title("Privacy")
                .message("May we?").acceptText("Yes").denyText("No").consentTypes(types).build(), new ConsentListener()
        {
            @Override
            public void onConsentResult(ConsentResult consentResult)
            {
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                result = consentResult;
            }
        });
    }

    private void answer(final int button) throws Exception
    {
        AlertDialog dialog = await(new Callable<AlertDialog>()
        {
            @Override
            public AlertDialog call()
            {
                AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && dialog.isShowing() ? dialog : null;
            }
        });
        assertNull(result);
        dialog.getButton(button).performClick();
    }

    private ConsentResult awaitResult() throws Exception
    {
        return await(new Callable<ConsentResult>()
        {
            @Override
            public ConsentResult call()
            {
                return result;
            }
        });
    }

    private static int storedEvents(String type)
    {
        File file = context().getDatabasePath("NorneRaAnalyticsLogs");
        if (!file.exists())
        {
            return 0;
        }
        SQLiteDatabase database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM events WHERE event_type = ?", new String[] {type}))
        {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
        catch (SQLiteException e)
        {
            // the SDK is creating its table
            return 0;
        }
        finally
        {
            database.close();
        }
    }
}
