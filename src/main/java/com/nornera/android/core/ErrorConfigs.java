package com.nornera.android.core;

/**
 * The error configs of each SDK's entry points.
 */
public final class ErrorConfigs
{
    private ErrorConfigs()
    {
    }

    public static final class Engagement
    {
        /**
         * Errors of the engagement start are uploaded at once.
         */
        public static final ErrorConfig DEFAULT = new ErrorConfig(true);

        private Engagement()
        {
        }
    }
}
