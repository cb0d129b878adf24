package com.nornera.android.ads.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.AdType;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.private_.AdRequestExtras;
import com.nornera.android.private_.AdRequestParams;
import com.nornera.android.private_.LoadCallback;
import com.nornera.android.stubserver.StubServerRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The ad path: the ad of the requested type for the ad unit, or the no-fill error, which the SDK
 * maps to AdError.NO_FILL.
 */
@RunWith(RobolectricTestRunner.class)
public class AdRequestServiceTest
{
    @Rule
    public final StubServerRule server = new StubServerRule();

    private final BlockingQueue<Object> results = new ArrayBlockingQueue<>(2);

    @Test
    public void adOfTheUnitAndTypeOrNoFill() throws Exception
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        AdRequestParams custom = new AdRequestParams(AdType.CUSTOM, new AdRequest().setAdUnitId("example-unit"), 7);
        custom.setExtras(AdRequestExtras.collect(RuntimeEnvironment.getApplication()));
        fetch(custom);
        assertEquals("cp-custom-1", ((JSONObject) results.poll(5, TimeUnit.SECONDS)).getString("id"));
        JSONObject body = new JSONObject(server.get().received("ads").get(0).bodyText());
        assertEquals("custom", body.getString("type"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), body.getJSONObject("extras").getString("package_name"));

        fetch(new AdRequestParams(AdType.CUSTOM, new AdRequest().setAdUnitId("unknown-unit"), 7));
        assertEquals(AdError.NO_FILL, AdError.fromThrowable((Throwable) results.poll(5, TimeUnit.SECONDS)));
    }

    private void fetch(AdRequestParams request)
    {
        AdRequestService.fetchAd(RuntimeEnvironment.getApplication(), request, new LoadCallback<JSONObject>()
        {
            @Override
            public void onSuccess(JSONObject result)
            {
                results.add(result);
            }

            @Override
            public void onFailure(NorneRaException exception)
            {
                results.add(exception);
            }
        });
    }
}
