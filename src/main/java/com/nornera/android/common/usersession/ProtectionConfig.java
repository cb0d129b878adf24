package com.nornera.android.common.usersession;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.private_.JsonSerializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The JSON form of a {@link CoreConfig}. Keys are the builder's names in snake case; a missing key
 * keeps the config's default.
 */
public class ProtectionConfig implements JsonSerializable
{
    private static final String[] LIST_KEYS = {"root_apps_package_names", "root_only_apps_package_names",
            "paths_not_writable", "root_props", "root_files", "emulator_models", "emulator_hardware",
            "emulator_products"};

    Long serverTimestamp;
    Long irregularityEventSendingInterval;
    Long irregularityEventSafetySendingInterval;
    Boolean requestSigningEnabled;
    Boolean connectivityCheckEnabled;
    Boolean jobSchedulerEnabled;
    Boolean allowWhileIdleEnabled;
    Integer storageMaxSize;
    Long storageMaxAge;
    List<List<String>> lists = new ArrayList<>();

    public ProtectionConfig()
    {
        for (String ignored : LIST_KEYS)
        {
            lists.add(null);
        }
    }

    public ProtectionConfig(CoreConfig config)
    {
        this();
        if (config == null)
        {
            return;
        }
        serverTimestamp = config.getServerTimestamp();
        irregularityEventSendingInterval = config.getIrregularityEventSendingInterval();
        irregularityEventSafetySendingInterval = config.getIrregularityEventSafetySendingInterval();
        requestSigningEnabled = config.isRequestSigningEnabled();
        connectivityCheckEnabled = config.isConnectivityCheckEnabled();
        jobSchedulerEnabled = config.isJobSchedulerEnabled();
        allowWhileIdleEnabled = config.isAllowWhileIdleEnabled();
        storageMaxSize = config.getStorageMaxSize();
        storageMaxAge = config.getStorageMaxAge();
        lists.set(0, config.getRootAppsPackageNames());
        lists.set(1, config.getRootOnlyAppsPackageNames());
        lists.set(2, config.getPathsNotWritable());
        lists.set(3, config.getRootProps());
        lists.set(4, config.getRootFiles());
        lists.set(5, config.getEmulatorModels());
        lists.set(6, config.getEmulatorHardware());
        lists.set(7, config.getEmulatorProducts());
    }

    public CoreConfig snapshot()
    {
        return new CoreConfig.CoreConfigBuilder()
                .setServerTimestamp(serverTimestamp)
                .setIrregularityEventSendingInterval(irregularityEventSendingInterval)
                .setIrregularityEventSafetySendingInterval(irregularityEventSafetySendingInterval)
                .setRequestSigningEnabled(requestSigningEnabled)
                .setConnectivityCheckEnabled(connectivityCheckEnabled)
                .setJobSchedulerEnabled(jobSchedulerEnabled)
                .setAllowWhileIdleEnabled(allowWhileIdleEnabled)
                .setStorageMaxSize(storageMaxSize)
                .setStorageMaxAge(storageMaxAge)
                .setRootAppsPackageNames(lists.get(0))
                .setRootOnlyAppsPackageNames(lists.get(1))
                .setPathsNotWritable(lists.get(2))
                .setRootProps(lists.get(3))
                .setRootFiles(lists.get(4))
                .setEmulatorModels(lists.get(5))
                .setEmulatorHardware(lists.get(6))
                .setEmulatorProducts(lists.get(7))
                .build();
    }

    @Override
    public void parseFromJSON(JSONObject json) throws InvalidMappingException
    {
        try
        {
            if (!json.isNull("server_timestamp")) { serverTimestamp = json.getLong("server_timestamp"); }
            if (!json.isNull("irregularity_event_sending_interval")) { irregularityEventSendingInterval = json.getLong("irregularity_event_sending_interval"); }
            if (!json.isNull("irregularity_event_safety_sending_interval")) { irregularityEventSafetySendingInterval = json.getLong("irregularity_event_safety_sending_interval"); }
            if (!json.isNull("request_signing_enabled")) { requestSigningEnabled = json.getBoolean("request_signing_enabled"); }
            if (!json.isNull("connectivity_check_enabled")) { connectivityCheckEnabled = json.getBoolean("connectivity_check_enabled"); }
            if (!json.isNull("job_scheduler_enabled")) { jobSchedulerEnabled = json.getBoolean("job_scheduler_enabled"); }
            if (!json.isNull("allow_while_idle_enabled")) { allowWhileIdleEnabled = json.getBoolean("allow_while_idle_enabled"); }
            if (!json.isNull("storage_max_size")) { storageMaxSize = json.getInt("storage_max_size"); }
            if (!json.isNull("storage_max_age")) { storageMaxAge = json.getLong("storage_max_age"); }
            for (int i = 0; i < LIST_KEYS.length; i++)
            {
                JSONArray array = json.optJSONArray(LIST_KEYS[i]);
                if (array != null)
                {
                    List<String> values = new ArrayList<>();
                    for (int j = 0; j < array.length(); j++)
                    {
                        values.add(array.getString(j));
                    }
                    lists.set(i, values);
                }
            }
        }
        catch (JSONException e)
        {
            throw new InvalidMappingException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    @Override
    public JSONObject parseToJSON() throws InvalidMappingException
    {
        try
        {
            JSONObject json = new JSONObject()
                    .putOpt("server_timestamp", serverTimestamp)
                    .putOpt("irregularity_event_sending_interval", irregularityEventSendingInterval)
                    .putOpt("irregularity_event_safety_sending_interval", irregularityEventSafetySendingInterval)
                    .putOpt("request_signing_enabled", requestSigningEnabled)
                    .putOpt("connectivity_check_enabled", connectivityCheckEnabled)
                    .putOpt("job_scheduler_enabled", jobSchedulerEnabled)
                    .putOpt("allow_while_idle_enabled", allowWhileIdleEnabled)
                    .putOpt("storage_max_size", storageMaxSize)
                    .putOpt("storage_max_age", storageMaxAge);
            for (int i = 0; i < LIST_KEYS.length; i++)
            {
                if (lists.get(i) != null)
                {
                    json.put(LIST_KEYS[i], new JSONArray(lists.get(i)));
                }
            }
            return json;
        }
        catch (JSONException e)
        {
            throw new InvalidMappingException("Failed to parse json: " + e.getMessage(), e);
        }
    }
}
