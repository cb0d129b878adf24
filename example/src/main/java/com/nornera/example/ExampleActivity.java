package com.nornera.example;

import android.app.Activity;
import android.location.Address;
import android.os.Bundle;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.MediationBannerAdapter;
import com.google.android.gms.ads.mediation.MediationBannerListener;
import com.google.android.gms.ads.mediation.MediationInterstitialAdapter;
import com.google.android.gms.ads.mediation.MediationInterstitialListener;
import com.google.android.gms.ads.mediation.MediationNativeAdapter;
import com.google.android.gms.ads.mediation.MediationNativeListener;
import com.google.android.gms.ads.mediation.NativeContentAdMapper;
import com.google.android.gms.ads.mediation.NativeMediationAdRequest;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.google.android.gms.ads.mediation.customevent.CustomEventNative;
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;
import com.nornera.android.common.InLoco;
import com.nornera.android.common.InLocoOptions;
import com.nornera.android.common.listener.InLocoListener;
import com.nornera.android.common.listener.Result;
import com.nornera.android.core.Environment;
import com.nornera.android.engagement.InLocoPush;
import com.nornera.android.engagement.request.AirshipPushProvider;
import com.nornera.android.mediation.google.NorneRaRewardedVideoAdapter;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The host's part: starts the SDK and makes one call of each part, noting what comes back.
 */
public class ExampleActivity extends Activity
{
    /**
     * What the SDK's calls gave back to the app, in the order it came.
     */
    public static final List<String> results = Collections.synchronizedList(new ArrayList<String>());

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        InLoco.init(this, new InLocoOptions.Builder().appId("4a1c2f3e-5b6d-4e7f-8a9b-0c1d2e3f4a5b").logEnabled(true).build());
        InLoco.setUserId(this, "example-user");
        Address address = new Address(Locale.US);
        address.setLocality("Recife");
        InLoco.setAddress(this, address);
        // InLoco.init started the engagement part too (EngageSdkDescriptor); its push facade runs
        // once that start is done.
        InLocoPush.setPushProvider(this, AirshipPushProvider.newProvider("example-channel"));
        // a push message as the provider hands it over (its data map): the SDK shows it
        results.add("presentNotification: " + InLocoPush.presentNotification(this,
                Collections.singletonMap(InLocoPush.KEY_PUSH_DATA, samplePushMessage()), android.R.drawable.ic_dialog_info, 1,
                null));
        InLoco.getInstallationId(this, new InLocoListener<String>()
        {
            @Override
            public void onResult(Result<String> result)
            {
                results.add("getInstallationId: " + result.getResult());
            }
        });
        requestMediatedAds();
    }

    /**
     * The payload of a push message, with its icon and trackers on the backend.
     */
    private static String samplePushMessage()
    {
        String base = Environment.getBaseUrl();
        return "{\"id\": \"example-message\", \"content\": {\"title\": \"Hello\", \"message\": \"A message from the example\", "
                + "\"icon_url\": \"" + base + "engage/images/icon?w={width}&h={height}&dpr={dpr}\", \"image_url\": \"\"}, "
                + "\"actions\": {\"main_action\": [\"example://home\"]}, \"trackers\": {\"received_urls\": [\"" + base
                + "engage/trackers/received\"], \"impression_urls\": [\"" + base + "engage/trackers/impression\"], "
                + "\"engaged_urls\": [\"" + base + "engage/trackers/engaged\"]}}";
    }

    /**
     * Google Mobile Ads' part for the mediation adapters: makes each as it would (the dfp ones by
     * class name) and requests an ad of its kind; what the adapters tell their listeners is noted.
     */
    private void requestMediatedAds()
    {
        NativeMediationAdRequest request = mediationAdRequest();
        // initializing the rewarded adapter starts the SDK with the app id as its ads key
        NorneRaRewardedVideoAdapter rewarded = new NorneRaRewardedVideoAdapter("admob");
        Bundle parameter = new Bundle();
        parameter.putString("parameter", "{\"app_id\": \"4a1c2f3e-5b6d-4e7f-8a9b-0c1d2e3f4a5b\", \"ad_unit_id\": \"rewarded-unit\"}");
        rewarded.initialize(this, request, null, listener(MediationRewardedVideoAdListener.class, "rewarded"), parameter,
                null);
        Bundle unit = new Bundle();
        unit.putString("ad_unit_id", "example-unit");
        ((MediationNativeAdapter) dfpAdapter("NorneRaNativeAdapter")).requestNativeAd(this,
                listener(MediationNativeListener.class, "native adapter"), unit, request, null);
        ((CustomEventNative) dfpAdapter("NorneRaNativeCustomEvent")).requestNativeAd(this,
                listener(CustomEventNativeListener.class, "native custom event"), "example-unit", request, null);
        ((MediationBannerAdapter) dfpAdapter("NorneRaBannerAdapter")).requestBannerAd(this,
                listener(MediationBannerListener.class, "banner"), unit, new AdSize(320, 50), request, null);
        ((MediationInterstitialAdapter) dfpAdapter("NorneRaInterstitialAdapter")).requestInterstitialAd(this,
                listener(MediationInterstitialListener.class, "interstitial"), unit, request, null);
        rewarded.loadAd(request, parameter, null);
    }

    private static Object dfpAdapter(String name)
    {
        try
        {
            return Class.forName("com.nornera.android.mediation.dfp." + name).getConstructor().newInstance();
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A request for a unified native ad with its images, as an app would make through Google.
     */
    private static NativeMediationAdRequest mediationAdRequest()
    {
        final NativeAdOptions options = new NativeAdOptions.Builder().build();
        return (NativeMediationAdRequest) Proxy.newProxyInstance(NativeMediationAdRequest.class.getClassLoader(),
                new Class<?>[]{NativeMediationAdRequest.class}, (proxy, method, args) ->
                {
                    switch (method.getName())
                    {
                        case "getNativeAdOptions":
                            return options;
                        case "isUnifiedNativeAdRequested":
                            return true;
                        case "taggedForChildDirectedTreatment":
                            return MediationAdRequest.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED;
                        default:
                            return method.getReturnType() == boolean.class ? false : null;
                    }
                });
    }

    /**
     * A listener of the given type that notes each call, with its ad's headline, error code or reward.
     */
    private static <T> T listener(Class<T> type, final String name)
    {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) ->
        {
            Object last = args == null ? null : args[args.length - 1];
            String detail = last instanceof UnifiedNativeAdMapper ? ((UnifiedNativeAdMapper) last).getHeadline()
                    : last instanceof NativeContentAdMapper ? ((NativeContentAdMapper) last).getHeadline()
                    : last instanceof RewardItem ? ((RewardItem) last).getAmount() + " " + ((RewardItem) last).getType()
                    : last instanceof Integer ? "error " + last : "";
            results.add(name + ": " + method.getName() + " " + detail);
            return null;
        }));
    }
}
