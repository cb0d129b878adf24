package com.nornera.android.common;

import static com.nornera.android.common.SdkStart.APP_ID;
import static com.nornera.android.common.SdkStart.context;
import static com.nornera.android.common.SdkStart.awaitEvents;
import static com.nornera.android.common.SdkStart.options;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Address;
import android.location.Geocoder;

import com.nornera.android.stubserver.StubServerRule;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = InLocoDemoTest.PlaceGeocoder.class)
public class InLocoDemoTest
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
    public void accountEventsReachTheServerAtOnceAndAnAddressWithoutCoordinatesIsGeocoded() throws Exception
    {
        InLoco.init(context(), options(APP_ID));
        InLocoDemo.trackSignUp(context(), "signup-1", address("Rua da Aurora, Recife", null));
        InLocoDemo.trackLogin(context(), "account-1", "login-1");
        InLocoDemo.trackTransaction(context(), "account-1", "tx-1",
                new TransactionAddress("billing", address("Rua do Sol, Olinda", -8.01)));

        JSONObject signUp = metadata("pov_sign_up_event");
        assertEquals("signup-1", signUp.getString("sign_up_id"));
        JSONObject home = signUp.getJSONObject("user_address");
        assertEquals(-8.05, home.getDouble("latitude"), 0);
        assertTrue(home.getBoolean("are_coordinates_from_geocoder"));

        JSONObject login = metadata("pov_login_event");
        assertEquals("account-1", login.getString("account_id"));
        assertEquals("login-1", login.getString("login_id"));

        JSONObject transaction = metadata("pov_transaction_event");
        assertEquals("tx-1", transaction.getString("transaction_id"));
        JSONObject billing = transaction.getJSONArray("transaction_addresses").getJSONObject(0);
        assertEquals("billing", billing.getString("type"));
        assertEquals(-8.01, billing.getJSONObject("address").getDouble("latitude"), 0);
        assertTrue(!billing.getJSONObject("address").getBoolean("are_coordinates_from_geocoder"));
    }

    private JSONObject metadata(String type) throws Exception
    {
        List<JSONObject> events = awaitEvents(server.get(), "events/critical", type, 1, null);
        assertEquals(1, events.size());
        assertEquals(0, events.get(0).getInt("version"));
        return events.get(0).getJSONObject("metadata");
    }

    private static Address address(String line, Double latitude)
    {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, line);
        if (latitude != null)
        {
            address.setLatitude(latitude);
            address.setLongitude(-34.85);
        }
        return address;
    }

    /**
     * A geocoder that finds every place at one spot of Recife.
     */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder
    {
        @Implementation
        protected static boolean isPresent()
        {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults)
        {
            return Collections.singletonList(address(name, -8.05));
        }
    }
}
