package com.nornera.android.private_;

import android.content.Context;

import com.nornera.android.NorneRaOptions;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds the start state of the SDK modules
 */
public class SdkState
{
    private static SdkState instance = new SdkState();
    private static boolean enabled = true;

    static
    {
        // Debug flags per build type
        switch (3)
        {
            case 3:
                DebugLog.setLogEnabled(false);
                DebugLog.setDebugEnabled(false);
                DebugLog.setTraceEnabled(false);
                DebugMode.setEnabled(false);
                break;
            case 4:
                DebugLog.setLogEnabled(true);
                DebugLog.setDebugEnabled(true);
                DebugLog.setTraceEnabled(true);
                DebugMode.setEnabled(true);
                break;
            default:
                BackgroundTask.corePoolSize = 2;
                BackgroundTask.maximumPoolSize = 2;
                DebugLog.setLogEnabled(true);
                DebugLog.setDebugEnabled(true);
                DebugLog.setTraceEnabled(true);
                DebugMode.setEnabled(true);
                break;
        }
    }

    private SdkState()
    {
    }

    public static boolean isReady()
    {
        return instance.isActive();
    }

    /**
     * Enabled by default.
     */
    public static void setEnabled(boolean enabled)
    {
        SdkState.enabled = enabled;
    }

    public static boolean isEnabled()
    {
        return enabled;
    }

    public static boolean isDevelopmentEnvironment(Context context)
    {
        return NorneRaOptions.getInstance(context).isDevelopmentEnvironment();
    }

    public static boolean isSupported(Context context)
    {
        return PermissionUtils.hasCommunicatorId(ServiceLocator.getDefaultCommunicator(context));
    }

    /**
     * An active state
     *
     * @return true
     */
    public boolean isActive()
    {
        return true;
    }

    /**
     * Modules containing independent components that must be initialized only once
     */
    public enum Module
    {
        /**
         * Main Module of the SDK
         */
        SDK,
        /**
         * Ad Module of the SDK
         */
        ADS,
        /**
         * Location Module of the SDK
         */
        LOCATION,
        /**
         * Ad analytics of the SDK
         */
        ADS_ANALYTICS,
        /**
         * Error Module of the SDK
         */
        ERROR_UPLOAD,
        /**
         * Module for cache of configurations
         */
        CONFIGURABLE_MODELS,
        /**
         * Geofencing and its listeners
         */
        GEOFENCING,
        CROWDSOURCING,
        PERMISSIONS;

        private AtomicBoolean completed = new AtomicBoolean(false);
        private boolean pending = true;

        public boolean canStart()
        {
            return pending && SDK.pending && PermissionUtils.isSdkVersionSupported();
        }

        public boolean tryStart()
        {
            if (pending && SDK.pending)
            {
                pending = false;
                return true;
            }

            return false;
        }

        public void markCompleted()
        {
            completed.set(true);
        }

        public boolean isCompleted()
        {
            return completed.get();
        }

        public void disable()
        {
            this.pending = false;
        }

        public boolean isTrackable()
        {
            switch (this)
            {
                case PERMISSIONS:
                    return false;
            }
            return true;
        }

        @Override
        public String toString()
        {
            switch (this)
            {
                case SDK:
                    return "Sdk";
                case ADS:
                    return "Ads";
                case LOCATION:
                    return "Location";
                case ADS_ANALYTICS:
                    return "Ads Analytics";
                case ERROR_UPLOAD:
                    return "Error Upload";
                case CONFIGURABLE_MODELS:
                    return "Configurable Models";
                case GEOFENCING:
                    return "Geofencing";
                case CROWDSOURCING:
                    return "Crowdsourcing";
                case PERMISSIONS:
                    return "Permissions";
            }
            return null;
        }
    }
}
