package com.nornera.example;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.DataSetObserver;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;
import com.nornera.android.NorneRa;
import com.nornera.android.NorneRaOptions;
import com.nornera.android.R;
import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.AdView;
import com.nornera.android.ads.AdViewListener;
import com.nornera.android.ads.custom.CustomAdManager;
import com.nornera.android.ads.custom.CustomAdResponse;
import com.nornera.android.ads.interstitial.InterstitialAd;
import com.nornera.android.ads.interstitial.InterstitialAdListener;
import com.nornera.android.ads.nativeads.NativeAdManager;
import com.nornera.android.ads.nativeads.NativeAdResponse;
import com.nornera.android.ads.nativeads.adapters.NativeAdListAdapter;
import com.nornera.android.common.ConsentDialogOptions;
import com.nornera.android.common.ConsentResult;
import com.nornera.android.common.ConsentTypes;
import com.nornera.android.common.InLoco;
import com.nornera.android.common.InLocoDemo;
import com.nornera.android.common.InLocoEvents;
import com.nornera.android.common.InLocoOptions;
import com.nornera.android.common.listener.ConsentListener;
import com.nornera.android.common.listener.InLocoListener;
import com.nornera.android.common.listener.Result;
import com.nornera.android.core.Environment;
import com.nornera.android.core.communication.listeners.RetailMapImageRequestListener;
import com.nornera.android.core.communication.listeners.RetailsRequestListener;
import com.nornera.android.engagement.InLocoPush;
import com.nornera.android.engagement.request.AirshipPushProvider;
import com.nornera.android.location.listeners.LocationListener;
import com.nornera.android.models.Location;
import com.nornera.android.models.Retail;
import com.nornera.android.models.RetailMapData;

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

    private static final String APP_ID = "4a1c2f3e-5b6d-4e7f-8a9b-0c1d2e3f4a5b";

    InterstitialAd interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // First: the SDK takes its keys from the first start, and an ad request made before it has
        // an ads key switches it off.
        NorneRaOptions options = NorneRaOptions.newInstance(this);
        options.setAdsKey(APP_ID);
        options.setMapsKey("example-maps-key", "example-maps-secret");
        NorneRa.init(this, options);
        useNorneRa();

        InLoco.init(this, new InLocoOptions.Builder().appId(APP_ID).logEnabled(true).build());
        InLoco.setUserId(this, "example-user");
        Address address = new Address(Locale.US);
        address.setLocality("Recife");
        InLoco.setAddress(this, address);
        InLocoEvents.trackEvent(this, "example_opened", Collections.singletonMap("screen", "main"));
        InLocoDemo.trackLogin(this, "example-account", "example-login");
        // the dialog shows while the type is undecided; ExampleRun answers it as the user would
        InLoco.requestPrivacyConsent(new ConsentDialogOptions.Builder(this).title("Privacy")
                .message("May the example use your events and location?").acceptText("Yes").denyText("No")
                .consentTypes(ConsentTypes.EVENTS, ConsentTypes.LOCATION).build(), listener(ConsentListener.class, "requestPrivacyConsent"));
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
     * One call of each of NorneRa's parts: a location, the retails, a map image, a custom and a
     * native ad, an interstitial, and a layout holding a banner AdView and a list with native ads.
     */
    private void useNorneRa()
    {
        NorneRa.requestLocation(this, listener(LocationListener.class, "requestLocation"));
        NorneRa.requestRetails(this, listener(RetailsRequestListener.class, "requestRetails"));
        NorneRa.requestMapImage(this, "norte", "norte-1", listener(RetailMapImageRequestListener.class, "requestMapImage"));

        AdRequest request = new AdRequest().setAdUnitId("example-unit");
        CustomAdManager.requestAd(this, request, listener(CustomAdManager.RequestListener.class, "custom ad"));
        NativeAdManager.requestAd(this, request, listener(NativeAdManager.RequestListener.class, "native ad"));
        interstitial = new InterstitialAd(this);
        interstitial.setInterstitialAdListener(listener(InterstitialAdListener.class, "interstitial"));
        interstitial.loadAd(request);

        // made in code, as an app without layout resources makes it
        AdView adView = new AdView(this);
        adView.setAdUnitId("example-unit");
        adView.setType(AdType.DISPLAY_BANNER_SMALL);
        adView.setLoadOnAttach(true);
        adView.setAdListener(listener(AdViewListener.class, "AdView"));
        List<String> items = new ArrayList<>();
        for (int i = 1; i <= 10; i++)
        {
            items.add("item " + i);
        }
        final NativeAdListAdapter adapter = new NativeAdListAdapter(adItemLayout(),
                new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items), android.R.layout.simple_list_item_2);
        adapter.registerDataSetObserver(new DataSetObserver()
        {
            @Override
            public void onChanged()
            {
                results.add("native ad list: " + adapter.getCount() + " rows for 10 items");
            }
        });
        ListView list = new ListView(this);
        list.setAdapter(adapter);
        adapter.loadAds(request);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(adView);
        layout.addView(list);
        setContentView(layout);
    }

    /**
     * A context whose layout inflater builds the app's native ad item in code (a title and an image,
     * by the SDK's view ids): this example has no compiled layouts of its own.
     */
    private Context adItemLayout()
    {
        final LayoutInflater inflater = new LayoutInflater(this)
        {
            @Override
            public LayoutInflater cloneInContext(Context newContext)
            {
                return this;
            }

            @Override
            public View inflate(int resource, ViewGroup root, boolean attachToRoot)
            {
                LinearLayout item = new LinearLayout(ExampleActivity.this);
                TextView title = new TextView(ExampleActivity.this);
                title.setId(R.id.ilm_title);
                item.addView(title);
                ImageView image = new ImageView(ExampleActivity.this);
                image.setId(R.id.ilm_image);
                item.addView(image);
                return item;
            }
        };
        return new ContextWrapper(this)
        {
            @Override
            public Object getSystemService(String name)
            {
                return LAYOUT_INFLATER_SERVICE.equals(name) ? inflater : super.getSystemService(name);
            }
        };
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
        MediationRewardedVideoAdAdapter rewarded = (MediationRewardedVideoAdAdapter) dfpAdapter("NorneRaRewardedVideoAdapter");
        Bundle parameter = new Bundle();
        parameter.putString("parameter", "{\"app_id\": \"" + APP_ID + "\", \"ad_unit_id\": \"rewarded-unit\"}");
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
     * A listener of the given type that notes each call, with what it was given: an ad's headline or
     * title, an error, a reward, a position, the first of a list, an image's size.
     */
    private static <T> T listener(Class<T> type, final String name)
    {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) ->
        {
            if (method.getDeclaringClass() == Object.class)
            {
                // a listener kept in a map (location) is hashed
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? (Object) System.identityHashCode(proxy) : name;
            }
            Object last = args == null ? null : args[args.length - 1];
            String detail = last instanceof UnifiedNativeAdMapper ? ((UnifiedNativeAdMapper) last).getHeadline()
                    : last instanceof NativeContentAdMapper ? ((NativeContentAdMapper) last).getHeadline()
                    : last instanceof RewardItem ? ((RewardItem) last).getAmount() + " " + ((RewardItem) last).getType()
                    : last instanceof Integer ? "error " + last
                    : last instanceof NativeAdResponse ? ((NativeAdResponse) last).getTitle()
                    : last instanceof CustomAdResponse ? ((CustomAdResponse) last).getStringField("headline", "")
                    : last instanceof Location ? ((Location) last).getLatitude() + ", " + ((Location) last).getLongitude()
                    : last instanceof List ? ((List<?>) last).size() + (((List<?>) last).isEmpty() ? "" : ", the first " + ((Retail) ((List<?>) last).get(0)).getName())
                    : last instanceof ConsentResult ? String.valueOf(((ConsentResult) last).getResult())
                    : last instanceof RetailMapData ? imageSize(((RetailMapData) last).getData())
                    : last instanceof Enum || last instanceof Exception ? String.valueOf(last) : "";
            results.add(name + ": " + method.getName() + " " + detail);
            return null;
        }));
    }

    private static String imageSize(byte[] image)
    {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(image, 0, image.length, bounds);
        return bounds.outWidth + "x" + bounds.outHeight + " image";
    }
}
