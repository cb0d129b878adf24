package com.nornera.android.common.usersession;

import android.content.Context;

import com.nornera.android.core.data.local.Storage;
import com.nornera.android.core.data.local.database.LazyCloseSQLiteOpenHelper;
import com.nornera.android.core.private_.EventStorage;
import com.nornera.android.core.util.Validator;

import java.util.List;

/**
 * Builds the asynchronous event storage of one upload pipeline: an EventStorage in the database
 * its StorageConfig names, with the row and size limits of its EventsConfig.
 */
public class StorageBuilder
{
    private Context context;
    private EventsConfig config;
    private StorageConfig storageConfig;
    private Thread.UncaughtExceptionHandler uncaughtExceptionHandler;
    private List<List<String>> priorityGroups;
    private Storage.StorageOperationListener operationListener;

    public StorageBuilder setContext(Context context)
    {
        this.context = context;
        return this;
    }

    public StorageBuilder setConfig(EventsConfig config)
    {
        this.config = config;
        return this;
    }

    public StorageBuilder setStorageConfig(StorageConfig storageConfig)
    {
        this.storageConfig = storageConfig;
        return this;
    }

    public StorageBuilder setUncaughtExceptionHandler(Thread.UncaughtExceptionHandler uncaughtExceptionHandler)
    {
        this.uncaughtExceptionHandler = uncaughtExceptionHandler;
        return this;
    }

    /**
     * The storage's errors go to this reporter.
     */
    public StorageBuilder setErrorReporter(Thread.UncaughtExceptionHandler errorReporter)
    {
        return setUncaughtExceptionHandler(errorReporter);
    }

    /**
     * Event types by priority, most important first; the list is read each time the events are.
     */
    public StorageBuilder setPriorityGroups(List<List<String>> priorityGroups)
    {
        this.priorityGroups = priorityGroups;
        return this;
    }

    public StorageBuilder setOperationListener(Storage.StorageOperationListener operationListener)
    {
        this.operationListener = operationListener;
        return this;
    }

    public AsyncEventStorage build()
    {
        Validator.notNull(context, "Context");
        Validator.notNull(config, "Events Config");
        Validator.notNull(storageConfig, "Storage Config");
        LazyCloseSQLiteOpenHelper helper = new LazyCloseSQLiteOpenHelper(context.getApplicationContext(),
                storageConfig.getDbName(), null, storageConfig.getDbVersion(), uncaughtExceptionHandler);
        EventStorage storage = new EventStorage(helper, config.getMaxDatabaseRows(), config.getMaxFileSize(),
                priorityGroups, operationListener);
        return new AsyncEventStorage.Builder()
                .setStorage(storage)
                .setUncaughtExceptionHandler(uncaughtExceptionHandler)
                .build();
    }
}
