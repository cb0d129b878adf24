package com.nornera.android.core.private_;

import android.content.Context;

import com.nornera.android.core.Module;
import com.nornera.android.core.log.LogSettings;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The core section of the remote config (its reload delay), and what an SDK's start hands the
 * core: its context, where its critical errors are kept and sent, the values every error report
 * carries (event params and device info) and the consent given at start.
 */
public class CoreConfig
{
    private final long reloadDelay;

    private final Context context;

    private final LogSettings errorLog;

    private final Map<String, Serializable> eventParams;

    private final Map<String, Serializable> deviceInfo;

    private final boolean privacyConsent;

    private CoreConfig(Builder builder)
    {
        reloadDelay = builder.reloadDelay;
        context = builder.context;
        errorLog = builder.errorLog;
        eventParams = builder.eventParams;
        deviceInfo = builder.deviceInfo;
        privacyConsent = builder.privacyConsent;
    }

    /**
     * How long a reload waits before it starts, in milliseconds (kept by ReloadDelayStorage).
     */
    public long getReloadDelay()
    {
        return reloadDelay;
    }

    public Context getContext()
    {
        return context;
    }

    public LogSettings getErrorLog()
    {
        return errorLog;
    }

    /**
     * The event params, then the device info: the extra values of each error report.
     */
    public Map<String, Serializable> getErrorParams()
    {
        Map<String, Serializable> params = new HashMap<>(eventParams);
        params.putAll(deviceInfo);
        return params;
    }

    public boolean hasPrivacyConsent()
    {
        return privacyConsent;
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof CoreConfig && ((CoreConfig) o).reloadDelay == reloadDelay;
    }

    @Override
    public int hashCode()
    {
        return Long.valueOf(reloadDelay).hashCode();
    }

    @Override
    public String toString()
    {
        return "CoreConfig{reloadDelay=" + reloadDelay + '}';
    }

    public static class Builder
    {
        private long reloadDelay;

        private Context context;

        private LogSettings errorLog;

        private Map<String, Serializable> eventParams = Collections.emptyMap();

        private Map<String, Serializable> deviceInfo = Collections.emptyMap();

        private boolean privacyConsent;

        public Builder setReloadDelay(long reloadDelay)
        {
            this.reloadDelay = reloadDelay;
            return this;
        }

        public Builder setContext(Context context)
        {
            this.context = context;
            return this;
        }

        public Builder setErrorLog(LogSettings errorLog)
        {
            this.errorLog = errorLog;
            return this;
        }

        public Builder setEventParams(Map<String, Serializable> eventParams)
        {
            this.eventParams = eventParams;
            return this;
        }

        public Builder setDeviceInfo(Map<String, Serializable> deviceInfo)
        {
            this.deviceInfo = deviceInfo;
            return this;
        }

        public Builder setPrivacyConsent(boolean privacyConsent)
        {
            this.privacyConsent = privacyConsent;
            return this;
        }

        /**
         * Nothing reads an SDK's modules from here, so they are not kept.
         */
        public Builder setModules(List<Module> modules)
        {
            return this;
        }

        public CoreConfig build()
        {
            return new CoreConfig(this);
        }
    }
}
