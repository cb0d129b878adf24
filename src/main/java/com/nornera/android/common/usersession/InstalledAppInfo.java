/*
 * Describes one installed package by name, version name, and first-install and last-update times.
 * It is built through the nested Builder and returned in lists by RecentRecordsSource. The times
 * are boxed Long values, so a missing time is null rather than 0.
 */
package com.nornera.android.common.usersession;

public class InstalledAppInfo
{

    /**
     * Not final, but no setters exist, so these fields are written only in the constructor.
     */
    private String packageName;

    private String versionName;

    private Long firstInstallTime;

    private Long lastUpdateTime;


    private InstalledAppInfo(Builder builder)
    {
        this.packageName = builder.packageName;
        this.versionName = builder.versionName;
        this.firstInstallTime = builder.firstInstallTime;
        this.lastUpdateTime = builder.lastUpdateTime;
    }

    public String packageName()
    {
        return packageName;
    }

    public String versionName()
    {
        return versionName;
    }

    public Long firstInstallTime()
    {
        return firstInstallTime;
    }

    public Long lastUpdateTime()
    {
        return lastUpdateTime;
    }

    /**
     * The Long fields are compared with Long.equals, so two separately boxed but equal times
     * match, whereas == on boxed large values could differ.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        InstalledAppInfo that = (InstalledAppInfo) o;

        if (packageName != null ? !packageName.equals(that.packageName) : that.packageName != null)
            return false;
        if (versionName != null ? !versionName.equals(that.versionName) : that.versionName != null)
            return false;
        if (firstInstallTime != null ? !firstInstallTime.equals(that.firstInstallTime) : that.firstInstallTime != null)
            return false;
        return !(lastUpdateTime != null ? !lastUpdateTime.equals(that.lastUpdateTime) : that.lastUpdateTime != null);

    }

    @Override
    public int hashCode()
    {
        int result = packageName != null ? packageName.hashCode() : 0;
        result = 31 * result + (versionName != null ? versionName.hashCode() : 0);
        result = 31 * result + (firstInstallTime != null ? firstInstallTime.hashCode() : 0);
        // A null time adds 0, the same as any other null field.
        result = 31 * result + (lastUpdateTime != null ? lastUpdateTime.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "EncryptedAppInfo{" +
                "packageName='" + packageName + '\'' +
                ", versionName='" + versionName + '\'' +
                ", firstInstallTime=" + firstInstallTime +
                ", lastUpdateTime=" + lastUpdateTime +
                '}';
    }

    public static class Builder
    {

        private String packageName;

        private String versionName;

        private Long firstInstallTime;

        private Long lastUpdateTime;

        public Builder packageName(String packageName)
        {
            this.packageName = packageName;
            return this;
        }

        public Builder versionName(String versionName)
        {
            this.versionName = versionName;
            return this;
        }

        public Builder firstInstallTime(Long firstInstallTime)
        {
            this.firstInstallTime = firstInstallTime;
            return this;
        }

        public Builder lastUpdateTime(Long lastUpdateTime)
        {
            this.lastUpdateTime = lastUpdateTime;
            return this;
        }

        /**
         * Each call returns a new instance built from the builder's current values; unset fields
         * stay null.
         */
        public InstalledAppInfo build()
        {
            return new InstalledAppInfo(this);
        }

    }

}
