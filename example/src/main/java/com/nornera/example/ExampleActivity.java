package com.nornera.example;

import android.app.Activity;
import android.location.Address;
import android.os.Bundle;

import com.nornera.android.common.InLoco;
import com.nornera.android.common.InLocoOptions;
import com.nornera.android.common.listener.InLocoListener;
import com.nornera.android.common.listener.Result;
import com.nornera.android.engagement.InLocoPush;
import com.nornera.android.engagement.request.AirshipPushProvider;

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
        InLoco.getInstallationId(this, new InLocoListener<String>()
        {
            @Override
            public void onResult(Result<String> result)
            {
                results.add("getInstallationId: " + result.getResult());
            }
        });
    }
}
