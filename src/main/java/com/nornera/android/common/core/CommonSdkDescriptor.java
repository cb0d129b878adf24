/*
 * Describes the common SDK to the registry, which creates it by reflection from its class name. It
 * supplies a name, a description, the shared initializer, the database names it owns and the
 * manifest components it expects. InLocoInitializer checks those components before calling the
 * initializer, but a missing component only produces a warning.
 */
package com.nornera.android.common.core;

import android.support.annotation.NonNull;

import com.nornera.android.core.annotations.ApiAccess;

import java.util.Arrays;
import java.util.List;

@ApiAccess
public class CommonSdkDescriptor implements SdkDescriptor {

    /**
     * Also tags the initialization-time analytics event that SDK_MODULE sends.
     */
    public static final String NAME = "common";

    private final static CommonInitializer INITIALIZER = new CommonInitializer();

    private static final String DESCRIPTION = "In Loco Common SDK";

    private final static List<String> DATABASE_NAMES = Arrays.asList("NorneRaCriticalEventsDB",
            "InLocoErrorNotifierDB", "NorneRaAnalyticsLogs");

    private static final List<String> REQUIRED_COMPONENTS = Arrays.asList(
            "com.nornera.android.common.InLocoCommonReceiver",
            "com.nornera.android.common.CommonReceiverJobService",
            "com.nornera.android.core.schedulers.alarm.AlarmHelperReceiver",
            "com.nornera.android.core.schedulers.jobscheduler.JobTriggeredService"
    );

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    @Override
    public SdkInitializer getInitializer() {
        return INITIALIZER;
    }

    @Override
    @NonNull
    public List<String> getDatabaseNames() {
        return DATABASE_NAMES;
    }

    @Override
    public List<String> getRequiredComponents() {
        return REQUIRED_COMPONENTS;
    }
}
