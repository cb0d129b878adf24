package com.nornera.android.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdsRig;
import com.nornera.android.ads.nativeads.NativeAdManager;
import com.nornera.android.ads.nativeads.NativeAdResponse;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.private_.LoadCallback;
import com.nornera.android.stubserver.Reply;
import com.nornera.android.stubserver.StubServerRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The analytics record of an ad request is uploaded to the ad analytics path and then deleted; a
 * failed upload keeps it for the next one.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsUploadTest
{
    @Rule
    public final StubServerRule server = new StubServerRule();

    private AdsRig rig;

    @Test
    public void recordsAreUploadedThenDeletedAndKeptAfterAFailure() throws Exception
    {
        rig = new AdsRig();
        AtomicReference<Object> ad = new AtomicReference<>();
        NativeAdManager.requestAd(rig.app, AdsRig.request(AdsRig.UNIT), new NativeAdManager.RequestListener()
        {
            @Override
            public void onAdReceived(NativeAdResponse response)
            {
                ad.set(response);
            }

            @Override
            public void onAdError(AdError error)
            {
                ad.set(error);
            }
        });
        rig.await(() -> ad.get() != null);

        server.get().override("ads/analytics", Reply.status(503));
        assertTrue(upload() instanceof NorneRaException);
        int failedPosts = posts();
        int failedRecords = records(failedPosts - 1);
        assertTrue(failedRecords > 0);
        server.get().clearOverrides();
        assertEquals("ok", upload());
        assertEquals(failedPosts + 1, posts());
        assertTrue(records(failedPosts) >= failedRecords);

        // nothing left to send
        assertEquals("ok", upload());
        assertEquals(failedPosts + 1, posts());
    }

    private int posts()
    {
        return server.get().received("ads/analytics").size();
    }

    private int records(int upload) throws Exception
    {
        return new JSONObject(server.get().received("ads/analytics").get(upload).bodyText()).getJSONArray("records").length();
    }

    private Object upload() throws Exception
    {
        AtomicReference<Object> result = new AtomicReference<>();
        AnalyticsLogger.sendAnalytics(rig.app, new LoadCallback<Void>()
        {
            @Override
            public void onSuccess(Void nothing)
            {
                result.set("ok");
            }

            @Override
            public void onFailure(NorneRaException exception)
            {
                result.set(exception);
            }
        });
        rig.await(() -> result.get() != null);
        return result.get();
    }
}
