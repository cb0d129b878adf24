package com.nornera.android.ads.core;

import android.content.Context;
import android.support.annotation.NonNull;

import com.nornera.android.NorneRaOptions;
import com.nornera.android.common.InLocoOptions;
import com.nornera.android.common.core.SdkDescriptor;
import com.nornera.android.common.core.SdkInitializer;
import com.nornera.android.common.core.SdkRegistry;
import com.nornera.android.private_.SdkState;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The ads part as InLoco.init starts it: SdkRegistry loads this class by name (no-argument
 * constructor). Its initializer hands the app id to the ads part as its ads key and starts the ADS
 * module, as NorneRa.init does.
 */
public class AdsSdkDescriptor implements SdkDescriptor
{
    public static final String NAME = "ads";

    private static final String DESCRIPTION = "NorneRa Ads SDK";

    private static final List<String> DATABASE_NAMES = Collections.singletonList("adsdk_oehkxth.db");

    private static final List<String> REQUIRED_COMPONENTS = Arrays.asList(
            "com.nornera.android.ads.AdActivity",
            "com.nornera.android.ads.InstallTrackerReceiver"
    );

    private static final SdkInitializer INITIALIZER = new SdkInitializer()
    {
        @Override
        public void initialize(Context context, InLocoOptions options)
        {
            NorneRaOptions adsOptions = NorneRaOptions.getInstance(context);
            if (options.getAppId() != null)
            {
                adsOptions.setAdsKey(options.getAppId());
            }
            adsOptions.setLogEnabled(options.isLogEnabled());
            com.nornera.android.private_.SdkInitializer.initialize(context, adsOptions, SdkState.Module.ADS);
        }

        @Override
        public List<SdkRegistry.SdkType> getSupportedTypes()
        {
            return Collections.singletonList(SdkRegistry.SdkType.ADS);
        }
    };

    @Override
    public String getName()
    {
        return NAME;
    }

    @Override
    public String getDescription()
    {
        return DESCRIPTION;
    }

    @Override
    public List<String> getRequiredComponents()
    {
        return REQUIRED_COMPONENTS;
    }

    @Override
    public SdkInitializer getInitializer()
    {
        return INITIALIZER;
    }

    @NonNull
    @Override
    public List<String> getDatabaseNames()
    {
        return DATABASE_NAMES;
    }
}
