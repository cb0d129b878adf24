/*
 * Event recording an SDK initialization time, whether it ran on the main thread, and a module
 * name. It is built through the Builder, read-only afterwards, and compared across all three
 * fields.
 */
package com.nornera.android.common.usersession;

public class SdkInitializationTimeEvent implements Event
{

    /**
     * Holds whatever value the caller gave the builder, or 0 if the setter was never called.
     */
    private long sdkInitializationTime;
    private boolean mainThread;
    private String module;

    /**
     * Reachable only through Builder.build, which copies the builder's three fields as they are at
     * that moment.
     */
    private SdkInitializationTimeEvent(Builder builder)
    {
        sdkInitializationTime = builder.sdkInitializationTime;
        mainThread = builder.mainThread;
        module = builder.module;
    }

    public long getSdkInitializationTime()
    {
        return sdkInitializationTime;
    }

    public boolean isMainThread()
    {
        return mainThread;
    }

    public String getModule()
    {
        return module;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        SdkInitializationTimeEvent that = (SdkInitializationTimeEvent) o;

        // The primitive fields are compared first, then the module name null-safely.
        if (sdkInitializationTime != that.sdkInitializationTime)
        {
            return false;
        }
        if (mainThread != that.mainThread)
        {
            return false;
        }
        return module != null ? module.equals(that.module) : that.module == null;

    }

    @Override
    public int hashCode()
    {
        // Example: a time of 5 on the main thread gives 5, then 31 * 5 + 1 = 156, then 31 * 156
        // plus the module's hash, or plus 0 when the module is null.
        int result = (int) (sdkInitializationTime ^ (sdkInitializationTime >>> 32));
        result = 31 * result + (mainThread ? 1 : 0);
        result = 31 * result + (module != null ? module.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder("SdkInitializationTimeEvent{");
        sb.append("sdkInitializationTime=").append(sdkInitializationTime);
        sb.append(", isMainThread=").append(mainThread);
        sb.append(", module='").append(module).append('\'');
        sb.append('}');
        return sb.toString();
    }

    public static class Builder
    {
        private long sdkInitializationTime;
        private boolean mainThread;
        private String module;

        public Builder setSdkInitializationTime(long sdkInitializationTime)
        {
            this.sdkInitializationTime = sdkInitializationTime;
            return this;
        }

        public Builder setMainThread(boolean mainThread)
        {
            this.mainThread = mainThread;
            return this;
        }

        public Builder setModule(String module)
        {
            this.module = module;
            return this;
        }

        /**
         * No validation: an unset module stays null and mainThread stays false.
         */
        public SdkInitializationTimeEvent build()
        {
            return new SdkInitializationTimeEvent(this);
        }
    }
}
