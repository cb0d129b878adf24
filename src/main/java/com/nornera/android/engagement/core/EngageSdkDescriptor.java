/*
 * Describes the engagement SDK to the common core: its name, description, initializer, required
 * components and database names. All of these come from static constants, so every instance
 * returns the same objects.
 */
package com.nornera.android.engagement.core;

import android.support.annotation.NonNull;

import com.nornera.android.common.core.SdkDescriptor;
import com.nornera.android.common.core.SdkInitializer;
import com.nornera.android.core.annotations.ApiAccess;

import java.util.Arrays;
import java.util.List;

@ApiAccess
public class EngageSdkDescriptor implements SdkDescriptor
{
    /**
     * Created once when the class loads, so every descriptor instance shares this single
     * initializer.
     */
    private static final EngageInitializer INITIALIZER = new EngageInitializer();

    public static final String NAME = "engage";

    private static final String DESCRIPTION = "In Loco Engage SDK";

    /**
     * The engagement logs' databases (LogConfigs) and the events database the main module deletes.
     */
    private static final List<String> DATABASE_NAMES = Arrays.asList("NorneRaEngageEventsLogs",
            "NorneRaEngageCriticalErrorLogs", "NorneRaEngageAnalyticsLogs");

    /**
     * The components the engagement part's alarms and clicks reach.
     */
    private static final List<String> REQUIRED_COMPONENTS = Arrays.asList(
            "com.nornera.android.engagement.InLocoEngagementReceiver",
            "com.nornera.android.core.schedulers.alarm.AlarmHelperReceiver",
            "com.nornera.android.engagement.EngagementReceiverJobService");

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

    public SdkInitializer getInitializer()
    {
        return INITIALIZER;
    }

    @Override
    public List<String> getRequiredComponents()
    {
        // Arrays.asList returns a fixed-size list, so callers cannot add or remove components,
        // though set() could still replace an entry.
        return REQUIRED_COMPONENTS;
    }

    @NonNull
    @Override
    public List<String> getDatabaseNames()
    {
        // The same fixed-size list is returned on every call, and the NonNull contract holds
        // because the constant is always initialized.
        return DATABASE_NAMES;
    }
}
