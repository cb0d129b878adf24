/*
 * Reads this app's standby bucket and usage events from the platform UsageStatsManager and turns
 * each platform event into a UsageEvent. The manager is looked up once in the constructor behind
 * one version check, while both query methods run behind a second check and return null when it
 * fails. Event types are reduced to the string constants in UsageEvent.UsageEventTypes.
 */
package com.nornera.android.common.usersession;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.private_.ContextHolder;
import com.nornera.android.core.util.Validator;

import java.util.ArrayList;
import java.util.List;

public class AndroidUsageSource implements UsageSource
{

    private UsageStatsManager usageStatsManager;

    public AndroidUsageSource(Context context)
    {
        // Stores the context through ContextHolder as a side effect of creating this source,
        // before the version check.
        ContextHolder.setContext(context);
        if (Validator.isAboveOrEqualsToAndroid22())
        {
            // The lookup goes through the application context; when the version check fails the
            // manager field stays null.
            usageStatsManager = (UsageStatsManager) context.getApplicationContext().getSystemService(Context.USAGE_STATS_SERVICE);
        }
    }

    @VisibleForTesting
    static String eventTypeName(int eventType)
    {
        if (eventType == UsageEvents.Event.STANDBY_BUCKET_CHANGED)
        {
            return UsageEvent.UsageEventTypes.STANDBY_BUCKET_CHANGED;
        }
        else
        {
            return UsageEvent.UsageEventTypes.UNKNOWN;
        }
    }

    @Override
    public Integer getStandbyBucket()
    {
        if (Validator.isAboveOrEqualsAndroid28())
        {
            return usageStatsManager.getAppStandbyBucket();
        }
        return null;
    }

    @Nullable
    @Override
    public List<UsageEvent> queryEvents(long startTime, long endTime)
    {
        // Stays null when the version check fails, so callers must tell null (not queried) apart
        // from an empty list (no events in the range).
        List<UsageEvent> events = null;

        if (Validator.isAboveOrEqualsAndroid28())
        {
            UsageEvents usageEvents = usageStatsManager.queryEventsForSelf(startTime, endTime);
            events = new ArrayList<>();
            while (usageEvents.hasNextEvent())
            {
                // getNextEvent fills the passed Event in place, so its values are copied into an
                // immutable UsageEvent before the loop moves on.
                UsageEvents.Event usageEvent = new UsageEvents.Event();
                usageEvents.getNextEvent(usageEvent);
                events.add(new UsageEvent.UsageEventBuilder()
                        .withEventType(
                                eventTypeName(usageEvent.getEventType()))
                        .withStandbyBucket(usageEvent.getAppStandbyBucket())
                        .withTimestamp(usageEvent.getTimeStamp())
                        .build());
            }
        }
        return events;
    }

}
