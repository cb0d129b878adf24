/*
 * Mutable counterpart of PeriodicRequestSettings, used to convert settings to and from JSON. Its
 * fields are package-private so that PeriodicRequestSettingsJson, in the same package, can read
 * and write them directly. toSettings then fixes the values into an immutable
 * PeriodicRequestSettings through its builder. Settings go to JSON through new
 * MutablePeriodicRequestSettings(settings).parseToJSON() and come back through new
 * MutablePeriodicRequestSettings(json).toSettings().
 */
package com.nornera.android.common.usersession;

import android.support.annotation.NonNull;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.private_.JsonSerializable;

import org.json.JSONObject;

public class MutablePeriodicRequestSettings implements JsonSerializable
{

    /**
     * Every field starts at its Java default (null, 0 or false); parsing overwrites only those
     * whose keys are present and hold non-null values.
     */
    String periodicTaskAction;
    String periodicTaskDescription;
    int periodicTaskId;
    long period;
    long periodFlex;
    String retryTaskAction;
    String retryTaskDescription;
    int retryTaskId;
    int maxRetries;
    long backoffTime;
    boolean opportunisticUpdatesEnabled;

    public MutablePeriodicRequestSettings()
    {
    }

    /**
     * A key absent from json leaves its field at the default. If parsing fails, the constructor
     * throws InvalidMappingException and no object is produced.
     */
    public MutablePeriodicRequestSettings(@NonNull JSONObject json) throws InvalidMappingException
    {
        this();
        parseFromJSON(json);
    }

    /**
     * Copies all eleven values, so toSettings on the copy yields settings equal to the argument.
     */
    public MutablePeriodicRequestSettings(@NonNull PeriodicRequestSettings settings)
    {
        periodicTaskAction = settings.getPeriodicTaskAction();
        periodicTaskDescription = settings.getPeriodicTaskDescription();
        periodicTaskId = settings.getPeriodicTaskId();
        period = settings.getPeriod();
        periodFlex = settings.getPeriodFlex();

        retryTaskAction = settings.getRetryTaskAction();
        retryTaskDescription = settings.getRetryTaskDescription();
        retryTaskId = settings.getRetryTaskId();
        maxRetries = settings.getMaxRetries();
        backoffTime = settings.getBackoffTime();

        opportunisticUpdatesEnabled = settings.isOpportunisticUpdatesEnabled();
    }

    /**
     * Builds a new PeriodicRequestSettings on each call; changing this object's fields afterwards
     * does not affect settings already returned.
     */
    public PeriodicRequestSettings toSettings()
    {
        return new PeriodicRequestSettings.PeriodicRequestSettingsBuilder()
                .setPeriodicTaskAction(periodicTaskAction)
                .setPeriodicTaskDescription(periodicTaskDescription)
                .setPeriodicTaskId(periodicTaskId)
                .setPeriod(period)
                .setPeriodFlex(periodFlex)
                .setRetryTaskAction(retryTaskAction)
                .setRetryTaskDescription(retryTaskDescription)
                .setRetryTaskId(retryTaskId)
                .setMaxRetries(maxRetries)
                .setBackoffTime(backoffTime)
                .setOpportunisticUpdatesEnabled(opportunisticUpdatesEnabled)
                .build();

    }

    @Override
    public void parseFromJSON(JSONObject json) throws InvalidMappingException
    {
        PeriodicRequestSettingsJson.fromJson(this, json);
    }

    @Override
    public JSONObject parseToJSON() throws InvalidMappingException
    {
        return PeriodicRequestSettingsJson.toJson(this);
    }

}
