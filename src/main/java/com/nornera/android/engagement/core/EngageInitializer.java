package com.nornera.android.engagement.core;

import android.content.Context;

import com.nornera.android.common.InLocoOptions;
import com.nornera.android.common.core.SdkInitializer;
import com.nornera.android.common.core.SdkRegistry;
import com.nornera.android.engagement.InLocoEngagementOptions;
import com.nornera.android.engagement.internal.EngageModules;

import java.util.Collections;
import java.util.List;

/**
 * Starts the engagement part from InLoco.init: the common options become the engagement options
 * (app id, logs, consent required, screen tracking, background wake-up, development devices), and
 * the engagement modules start as InLocoEngagement.init starts them.
 */
public class EngageInitializer implements SdkInitializer
{
    public static final List<SdkRegistry.SdkType> SUPPORTED_TYPES = Collections.singletonList(SdkRegistry.SdkType.ENGAGE);

    @Override
    public void initialize(Context context, InLocoOptions options)
    {
        InLocoEngagementOptions engageOptions = InLocoEngagementOptions.getInstance(context);
        if (options.getAppId() != null)
        {
            engageOptions.setApplicationId(options.getAppId());
        }
        engageOptions.setLogEnabled(options.isLogEnabled());
        engageOptions.setRequiresUserPrivacyConsent(options.isPrivacyConsentRequired());
        engageOptions.setScreenTrackingEnabled(options.isScreenTrackingEnabled());
        engageOptions.setBackgroundWakeupEnabled(options.isBackgroundWakeupEnabled());
        if (options.getDevelopmentDevices() != null)
        {
            engageOptions.setDevelopmentDevices(options.getDevelopmentDevices().toArray(new String[0]));
        }
        EngageModules.engageConfigurableModels.initialize(context, engageOptions);
    }

    @Override
    public List<SdkRegistry.SdkType> getSupportedTypes()
    {
        return SUPPORTED_TYPES;
    }
}
