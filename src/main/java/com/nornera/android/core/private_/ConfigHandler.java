package com.nornera.android.core.private_;

import android.content.Context;

import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.config.ConfigurationModel;
import com.nornera.android.core.data.remote.SerializedData;
import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.exception.NorneRaException;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The remote config of an SDK as ConfigManager reloads it: the server's config timestamp and the
 * sections every SDK has (privacy, core, reload), kept in the preferences store. A subclass adds
 * its own sections and names itself (getUniqueName).
 */
public abstract class ConfigHandler extends ConfigurationModel
        implements com.nornera.android.core.config.ConfigHandler
{
    private static final String KEY_PRIVACY = "privacy";
    private static final String KEY_CORE = "core";
    private static final String KEY_CONFIG_HANDLER = "config_handler";

    /**
     * The timestamp the server gave this config; sent back with each reload.
     */
    @JsonField(key = "timestamp")
    public long timestamp;

    /**
     * When the config was last updated from the server (the device's clock).
     */
    @JsonField(key = "update_timestamp")
    public long updateTimestamp;

    // No initializers: the constructor of ConfigurationModel already reset and restored them.
    protected PrivacyConfigSection privacySection;
    protected CoreConfigSection coreSection;
    protected ConfigHandlerConfigSection configHandlerSection;

    protected ConfigHandler(Context context, int version)
    {
        super(context, version);
    }

    @Override
    public void reset()
    {
        timestamp = 0;
        updateTimestamp = 0;
        privacySection = new PrivacyConfigSection();
        coreSection = new CoreConfigSection();
        configHandlerSection = new ConfigHandlerConfigSection();
    }

    /**
     * Hands the stored config, where there is one, to the listener.
     */
    @Override
    public boolean start(RequestListener<ConfigurationModel> listener)
    {
        boolean restored = restore(com.nornera.android.private_.ContextHolder.getContext());
        if (restored && listener != null)
        {
            listener.onRequestFinished(this);
        }
        return restored;
    }

    @Override
    public SerializedData generateRequestData(Context context, RequestListener<ConfigurationModel> listener)
    {
        try
        {
            JSONObject body = new JSONObject().put("config_timestamp", timestamp);
            return new SerializedData(body.toString().getBytes(StandardCharsets.UTF_8), SerializedData.SERIALIZATION_TYPE_JSON);
        }
        catch (JSONException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * An empty response leaves the config as it is. Otherwise the sections it holds replace the
     * current ones, and the config is stored before the listener hears of it.
     */
    @Override
    public void processReceivedData(Context context, byte[] response, RequestListener<ConfigurationModel> listener)
    {
        try
        {
            if (response != null && response.length > 0)
            {
                parseFromJSON(new JSONObject(new String(response, StandardCharsets.UTF_8)));
                updateTimestamp = System.currentTimeMillis();
                mLastUpdateTimestamp = updateTimestamp;
                save(context);
            }
            if (listener != null)
            {
                listener.onRequestFinished(this);
            }
        }
        catch (JSONException | InvalidMappingException e)
        {
            onError(e, listener);
        }
    }

    @Override
    public void onError(Throwable t, RequestListener<ConfigurationModel> listener)
    {
        if (listener != null)
        {
            listener.onRequestFailed(t instanceof NorneRaException ? (NorneRaException) t : new NorneRaException(t));
        }
    }

    @Override
    public void handleRequestOverview(Context context, RequestOverview overview)
    {
    }

    @Override
    public void parseFromJSON(JSONObject json) throws InvalidMappingException
    {
        super.parseFromJSON(json);
        try
        {
            if (!json.isNull(KEY_PRIVACY))
            {
                privacySection = new PrivacyConfigSection();
                privacySection.parseFromJSON(json.getJSONObject(KEY_PRIVACY));
            }
            if (!json.isNull(KEY_CORE))
            {
                coreSection = new CoreConfigSection();
                coreSection.parseFromJSON(json.getJSONObject(KEY_CORE));
            }
            if (!json.isNull(KEY_CONFIG_HANDLER))
            {
                configHandlerSection = new ConfigHandlerConfigSection();
                configHandlerSection.parseFromJSON(json.getJSONObject(KEY_CONFIG_HANDLER));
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
        JSONObject json = super.parseToJSON();
        try
        {
            json.put(KEY_PRIVACY, privacySection != null ? privacySection.parseToJSON() : null);
            json.put(KEY_CORE, coreSection != null ? coreSection.parseToJSON() : null);
            json.put(KEY_CONFIG_HANDLER, configHandlerSection != null ? configHandlerSection.parseToJSON() : null);
        }
        catch (JSONException e)
        {
            throw new InvalidMappingException("Failed to write json: " + e.getMessage(), e);
        }
        return json;
    }
}
