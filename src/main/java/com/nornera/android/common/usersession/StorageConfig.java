/*
 * Holds the storage settings for one event pipeline: manager id, database name and version, and
 * endpoint. They are fixed at build time and only readable afterwards.
 */
package com.nornera.android.common.usersession;

import com.nornera.android.core.private_.Endpoint;
import com.nornera.android.core.util.Validator;

public class StorageConfig
{
    private String managerId;
    private String dbName;
    private Endpoint endpoint;
    private int dbVersion;

    private StorageConfig(Builder builder)
    {
        this.managerId = builder.managerId;
        this.dbName = builder.dbName;
        this.endpoint = builder.endpoint;
        this.dbVersion = builder.dbVersion;
    }

    public String getManagerId()
    {
        return managerId;
    }

    public String getDbName()
    {
        return dbName;
    }

    public Endpoint getEndpoint()
    {
        return endpoint;
    }

    public int getDbVersion()
    {
        return dbVersion;
    }

    public static class Builder
    {
        private String managerId;
        private String dbName;
        private int dbVersion;
        private Endpoint endpoint;

        public Builder setManagerId(String name)
        {
            this.managerId = name;
            return this;
        }

        public Builder setDbName(String name)
        {
            this.dbName = name;
            return this;
        }

        public Builder setEndpoint(Endpoint endpoint)
        {
            this.endpoint = endpoint;
            return this;
        }

        public Builder setDbVersion(int dbVersion)
        {
            this.dbVersion = dbVersion;
            return this;
        }

        /**
         * managerId, dbName and endpoint are each passed to Validator.notNull. dbVersion is an
         * int, boxed for the check, so it can never be null; an unset version stays 0 and passes.
         */
        public StorageConfig build()
        {
            Validator.notNull(managerId, "manager id");
            Validator.notNull(dbName, "Db name");
            Validator.notNull(endpoint, "Endpoint");
            Validator.notNull(dbVersion, "Db version");

            return new StorageConfig(this);
        }
    }
}
