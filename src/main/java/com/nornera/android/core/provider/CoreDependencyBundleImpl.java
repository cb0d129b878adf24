/*
 * Assembles one set of core services from a builder that carries the context, an error config and
 * optional extras. build() checks the required values and fills defaults, then the private
 * constructor creates each service once, sharing one time provider and one error manager between
 * them. The getters hand out those same instances for the bundle's lifetime, and each build() call
 * makes a fresh, independent set.
 */
package com.nornera.android.core.provider;

import android.content.Context;

import com.nornera.android.core.config.DataControllerConfig;
import com.nornera.android.core.log.CriticalErrorManager;
import com.nornera.android.core.log.ErrorNotifier;
import com.nornera.android.core.permissions.PermissionsHandler;
import com.nornera.android.core.permissions.PermissionsManager;
import com.nornera.android.core.profile.UserApplicationsManager;
import com.nornera.android.core.profile.UserApplicationsManagerImpl;
import com.nornera.android.core.schedulers.Scheduler;
import com.nornera.android.core.schedulers.SchedulerImpl;
import com.nornera.android.core.schedulers.alarm.AlarmHelper;
import com.nornera.android.core.schedulers.job_scheduler.JobSchedulerWrapper;
import com.nornera.android.core.util.FragmentBuilder;
import com.nornera.android.core.util.MemoryCache;
import com.nornera.android.core.util.MemoryCacheImpl;
import com.nornera.android.core.util.ScreenHelper;
import com.nornera.android.core.util.ScreenHelperImpl;
import com.nornera.android.core.util.Validator;
import com.nornera.android.core.util.time.TimeProvider;
import com.nornera.android.core.util.time.TimeProviderImpl;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Only Builder.build() can create an instance, since the constructor is private.
 */
public class CoreDependencyBundleImpl implements CoreDependencyBundle
{

    /**
     * Each field is assigned once in the constructor, and the getters only return it and never
     * create anything.
     */
    private final ErrorNotifier errorNotifier;
    private final PermissionsHandler permissionsHandler;
    private final UserApplicationsManager userApplicationsManager;
    private final TimeProvider timeProvider;
    private final Scheduler scheduler;
    private final MemoryCache memoryCache;
    private final ScreenHelper screenHelper;

    /**
     * Order matters: timeProvider must exist before CriticalErrorManager, and errorNotifier before
     * PermissionsManager.
     */
    private CoreDependencyBundleImpl(Builder builder)
    {
        // getTimeProvider returns this same instance, so callers and the error manager share one
        // clock.
        timeProvider = new TimeProviderImpl();
        CriticalErrorManager criticalErrorManager = new CriticalErrorManager(builder.context, builder.errorConfig, timeProvider);
        // build() replaces a null map with an empty one, so this loop never sees null.
        for (Map.Entry<String, Serializable> entry : builder.extraErrorParams.entrySet())
        {
            // Extras are added before the manager is handed to any other service, so errors
            // reported through the bundle already carry them.
            criticalErrorManager.addExtraParam(entry.getKey(), entry.getValue());
        }
        // The notifier returned by getErrorNotifier and the permissions handler below both work
        // with this one error manager object.
        errorNotifier = criticalErrorManager;
        // permissionsFragmentBuilder is not checked by build() and may be null here.
        permissionsHandler = new PermissionsManager(criticalErrorManager, builder.permissionsFragmentBuilder);
        // Constructing this also passes the context to AppContext.
        userApplicationsManager = new UserApplicationsManagerImpl(builder.context);
        // These three services are built from the same context given to the builder.
        scheduler = new SchedulerImpl(builder.context, new JobSchedulerWrapper(), new AlarmHelper(builder.context));
        memoryCache = new MemoryCacheImpl(builder.context);
        screenHelper = new ScreenHelperImpl(builder.context);
    }

    @Override
    public ErrorNotifier getErrorNotifier()
    {
        return errorNotifier;
    }

    @Override
    public PermissionsHandler getPermissionsHandler()
    {
        return permissionsHandler;
    }

    @Override
    public UserApplicationsManager getUserApplicationsManager()
    {
        return userApplicationsManager;
    }

    @Override
    public TimeProvider getTimeProvider()
    {
        return timeProvider;
    }

    @Override
    public Scheduler getScheduler()
    {
        return scheduler;
    }

    @Override
    public MemoryCache getMemoryCache()
    {
        return memoryCache;
    }

    @Override
    public ScreenHelper getScreenHelper()
    {
        return screenHelper;
    }

    /**
     * Collects the inputs for one bundle, and every field stays null until its setter runs.
     */
    public static class Builder
    {

        /**
         * Package-private so the constructor reads them directly.
         */
        DataControllerConfig errorConfig;

        Map<String, Serializable> extraErrorParams;

        FragmentBuilder permissionsFragmentBuilder;

        Context context;

        /**
         * Each setter returns the builder for chaining, and calling one twice keeps only the last
         * value.
         */
        public Builder errorConfig(DataControllerConfig errorConfig)
        {
            this.errorConfig = errorConfig;
            return this;
        }

        public Builder extraErrorParams(Map<String, Serializable> errorParams)
        {
            // The map is kept by reference, so changes made before build() still reach the error
            // manager.
            this.extraErrorParams = errorParams;
            return this;
        }

        public Builder permissionsFragmentBuilder(FragmentBuilder permissionsFragmentBuilder)
        {
            this.permissionsFragmentBuilder = permissionsFragmentBuilder;
            return this;
        }

        public Builder context(Context context)
        {
            this.context = context;
            return this;
        }

        /**
         * Only errorConfig and context are required. extraErrorParams defaults to an empty map,
         * and permissionsFragmentBuilder may stay unset.
         */
        public CoreDependencyBundleImpl build()
        {
            // Both checks run before any service is created.
            Validator.notNull(errorConfig, "Error Config");
            Validator.notNull(context, "Context");
            if (extraErrorParams == null)
            {
                extraErrorParams = new HashMap<>();
            }
            // The constructor reads the builder's fields only while it runs, so values set on the
            // builder afterwards do not reach this bundle.
            return new CoreDependencyBundleImpl(this);
        }

    }


}
