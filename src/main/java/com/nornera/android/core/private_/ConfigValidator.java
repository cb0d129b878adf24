package com.nornera.android.core.private_;

/**
 * Checks the SDK's own sections of a remote config. A reload section with an interval that is not
 * positive, or a core section with a negative reload delay, is invalid and is left out of the
 * valid builder, so the defaults apply.
 */
public class ConfigValidator
{
    public boolean isValidConfig(SdkConfig config)
    {
        return config.getPrivacyConfig() != null
                && isValid(config.getConfigHandlerConfig())
                && isValid(config.getCoreConfig());
    }

    @SuppressWarnings("unchecked")
    public SdkConfig.Builder toValidBuilder(SdkConfig config)
    {
        return config.toBaseBuilder()
                .setTimestamp(config.getTimestamp())
                .setPrivacyConfig(config.getPrivacyConfig())
                .setCoreConfig(isValid(config.getCoreConfig()) ? config.getCoreConfig() : null)
                .setConfigHandlerConfig(isValid(config.getConfigHandlerConfig()) ? config.getConfigHandlerConfig() : null);
    }

    private static boolean isValid(ConfigHandlerConfig config)
    {
        return config == null || (config.getSuccessInterval() > 0 && config.getFailureInterval() > 0);
    }

    private static boolean isValid(CoreConfig config)
    {
        return config == null || config.getReloadDelay() >= 0;
    }
}
