/*
 * Publishes a GeneralData event and a DependenciesInfo event when each is due under a one-day
 * interval. start loads the time each event was last sent from a shared-preferences store, then
 * calls the two send methods. Each send method checks isDue, builds its event from ConfigSettings,
 * publishes it on the EventManager and writes the current clock time back to the store. Instances
 * come only from the Builder, which passes each dependency through Validator.notNull first.
 */
package com.nornera.android.common.usersession;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.common.core.SdkModules;
import com.nornera.android.private_.ContextHolder;
import com.nornera.android.core.util.time.TimeProvider;
import com.nornera.android.core.data.local.SharedPreferencesManager;
import com.nornera.android.core.util.TimeUtils;
import com.nornera.android.core.util.Validator;

import java.util.concurrent.TimeUnit;

public class PeriodicEventsManager implements PeriodicTask
{
    /**
     * Name of the preferences store holding both last-sent timestamps. Changing it makes every
     * install read both timestamps as the 0 default.
     */
    @VisibleForTesting
    static final String PREFS_NAME = "com.nornera.android.common.core.events" +
            ".CommonPeriodicEventsManager";

    @VisibleForTesting
    static final String LAST_GENERAL_DATA_EVENT_KEY = "last_general_data_event";

    @VisibleForTesting
    static final String LAST_DEPENDENCIES_EVENT_KEY = "last_dependencies_info_event";

    @VisibleForTesting
    static final long ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1);

    /**
     * Set by start and only read afterwards. After a send, only the stored preference is updated;
     * this field keeps its old value.
     */
    @VisibleForTesting
    long lastGeneralDataEvent;
    @VisibleForTesting
    long lastDependenciesEvent;

    private TimeProvider timeProvider;
    private EventManager stream;
    private ConfigSettings userParams;


    private PeriodicEventsManager(Builder builder)
    {
        this.userParams = builder.userParams;
        this.stream = builder.stream;
        this.timeProvider = builder.timeProvider;
    }

    @Override
    public void start()
    {
        // When the events module is unavailable, nothing is loaded or published and the stored
        // timestamps stay unchanged.
        if (!SdkModules.EVENTS_MODULE.isAvailable())
        {
            return;
        }

        // A missing key defaults to 0, the earliest possible timestamp, which is what a first run
        // sees for both events.
        lastGeneralDataEvent = getPreferences().getLong(LAST_GENERAL_DATA_EVENT_KEY, 0L);
        lastDependenciesEvent = getPreferences().getLong(LAST_DEPENDENCIES_EVENT_KEY, 0L);

        sendGeneralData();
        sendDependenciesInfo();
    }

    @NonNull
    private SharedPreferencesManager.Entry getPreferences()
    {
        try
        {
            return SharedPreferencesManager.getInstance(ContextHolder.getContext()).getStore
                    (PREFS_NAME);
        }
        catch (IllegalArgumentException exception)
        {
            return SharedPreferencesManager.getInstance(ContextHolder.getContext()).getStore
                    (PREFS_NAME);
        }
    }

    /**
     * The event is due when either TimeUtils check passes: enough time has elapsed for the one-day
     * interval, or the stored time is judged stale. The clock is read separately for each check.
     */
    private boolean isDue(long lastUpload)
    {
        return TimeUtils.hasElapsedEnoughTime(lastUpload, timeProvider.getCurrentTimeMillis(), ONE_DAY_MILLIS)
                || TimeUtils.isStale(lastUpload, timeProvider.getCurrentTimeMillis());
    }

    private void sendGeneralData()
    {
        if (!isDue(lastGeneralDataEvent))
        {
            return;
        }

        Event event = new GeneralData(userParams.getGeneralData());

        // Publishing comes before the timestamp is written. If the process dies between the two
        // steps, the event is published again on the next start.
        stream.publish(event);

        // The stored time is read from the clock again after publishing, instead of reusing the
        // value checked in isDue.
        getPreferences().put(LAST_GENERAL_DATA_EVENT_KEY, timeProvider.getCurrentTimeMillis()).commit();
    }

    private void sendDependenciesInfo()
    {
        if (!isDue(lastDependenciesEvent))
        {
            return;
        }

        Event event = new DependenciesInfo(userParams.getDependenciesInfo());
        stream.publish(event);

        // Same publish-then-record order as sendGeneralData, under its own key, so the two events
        // keep independent schedules.
        getPreferences().put(LAST_DEPENDENCIES_EVENT_KEY, timeProvider.getCurrentTimeMillis()).commit();
    }

    public static class Builder
    {

        private ConfigSettings userParams;
        private EventManager stream;
        private TimeProvider timeProvider;

        public Builder setUserParams(ConfigSettings userParams)
        {
            this.userParams = userParams;
            return this;
        }

        public Builder setStream(EventManager stream)
        {
            this.stream = stream;
            return this;
        }

        public Builder setTimeProvider(TimeProvider timeProvider)
        {
            this.timeProvider = timeProvider;
            return this;
        }

        /**
         * Each dependency goes through Validator.notNull with a label naming it before the private
         * constructor runs.
         */
        public PeriodicEventsManager build()
        {
            Validator.notNull(userParams, "User Params Provider");
            Validator.notNull(stream, "Stream");
            Validator.notNull(timeProvider, "Time Provider");

            return new PeriodicEventsManager(this);
        }
    }
}
