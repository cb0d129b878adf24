package com.nornera.android.common.core;

import com.nornera.android.core.private_.Job;
import com.nornera.android.core.private_.TaskBuilder;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.common.InLocoOptions;
import com.nornera.android.common.usersession.CachedPermissions;
import com.nornera.android.common.usersession.InstallStateManager;
import com.nornera.android.common.usersession.SdkOptionsStore;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.private_.ContextHolder;
import com.nornera.android.core.private_.TaskExecutors;

import java.util.List;

/**
 * Init work runs on the serial executor, so concurrent init calls run one after another. Only a
 * run that completes without error sets the initialized flag.
 */
public class InLocoInitializer
{
    /**
     * Set only after every SDK initializer returns without throwing, so a failed run leaves it
     * false and a later init retries. initFromStoredOptions also sets it, from the caller's
     * thread.
     */
    private static volatile boolean initialized = false;

    private static final String TAG = LogHelper.getTag(InLocoInitializer.class);

    /**
     * Initializes the In Loco SDK using a {@link Context}. Initialize behavior is idempotent so calling it several times will only
     * initialize the SDK once.
     * @param context
     *         the {@link Context} from which the SDK will be initialized.
     */
    public static void init(@NonNull final Context context)
    {
        initInternal(context, null, null);
    }

    /**
     * Initializes the In Loco SDK using a {@link Context} and a {@link InitCallback}. The {@link InitCallback} is notified when
     * the SDK finishes initializing. Initialize behavior is idempotent so calling it several times will only initialize the SDK once.
     * @param context
     *         the {@link Context} from which the SDK will be initialized.
     * @param callback
     *         a {@link InitCallback} that will be called when the initialization finishes
     */
    public static void init(@NonNull final Context context, @Nullable final InitCallback callback)
    {
        initInternal(context, null, callback);
    }

    /**
     * Initializes the In Loco SDK using a {@link Context} and a {@link InLocoOptions}. Initialize behavior is idempotent so calling it
     * several times will only initialize the SDK once.
     * @param context
     *         the {@link Context} from which the SDK will be initialized.
     * @param options
     *         the {@link InLocoOptions} with which the SDK will be initialized
     */
    public static void init(@NonNull final Context context, @NonNull final InLocoOptions options)
    {
        initInternal(context, options, null);
    }

    /**
     * Initializes the SDKs of the given types only (until the whole SDK is initialized, which
     * covers them), with the stored or resource options, then tells the callback: onFailure when
     * an initializer failed.
     */
    public static void init(@NonNull final Context context, @NonNull final List<SdkRegistry.SdkType> types,
                            @Nullable final InitCallback callback)
    {
        final Context appContext = context.getApplicationContext();

        ContextHolder.setContext(context);

        TaskBuilder.create().withExecutor(TaskExecutors.getSerialExecutor()).withTask(new Job()
        {
            @Override
            public void run()
            {
                boolean success = true;
                if (!initialized)
                {
                    try
                    {
                        InLocoOptions resolvedOptions = resolveOptions(appContext, null);
                        for (SdkRegistry.SdkType type : types)
                            initSdk(type, appContext, resolvedOptions);
                    }
                    catch (Throwable error)
                    {
                        DevLogger.e("In Loco SDK Initialization error: " + error.getMessage());
                        SdkModules.BASE_MODULE.uncaughtException(Thread.currentThread(), error);
                        success = false;
                    }
                }
                if (callback == null)
                    return;
                try
                {
                    if (success)
                        callback.onSuccess();
                    else
                        callback.onFailure();
                }
                catch (Throwable error)
                {
                    DevLogger.w("Could not complete operation", error);
                }
            }
        }).withErrorHandler(SdkModules.BASE_MODULE).submit();
    }


    /**
     * Initialize the SDK reading options from the storage
     *
     * @param context the context currently running
     */
    public static void initFromStoredOptions(@NonNull final Context context)
    {
        // Initialize using the resolved options
        initModules(context, SdkOptionsStore.getInstance(context).getOptions());
    }

    private static void initInternal(@NonNull final Context context, @Nullable final InLocoOptions options, @Nullable final InitCallback callback)
    {
        final Context appContext = context.getApplicationContext();

        ContextHolder.setContext(context);

        // BASE_MODULE is the task's error handler. As a CommonModule it reports errors to the
        // error notifier against SDK_MODULE.
        TaskBuilder.create().withExecutor(TaskExecutors.getSerialExecutor()).withTask(new Job()
        {
            @Override
            public void run()
            {
                // Later calls only report the result; the callback gets onSuccess because
                // initialized is true.
                if (initialized)
                {
                    notifyCallback(callback);
                    return;
                }

                InstallStateManager.getInstance(context).track();

                // Resolving options whether they are passed or defined on inloco.xml
                InLocoOptions resolvedOptions = resolveOptions(appContext, options);

                // Initialize using the resolved options
                initModules(appContext, resolvedOptions);

                notifyCallback(callback);
            }
        }).withErrorHandler(SdkModules.BASE_MODULE).submit();
    }

    private static synchronized void initModules(@NonNull Context context, @NonNull InLocoOptions options)
    {
        if (initialized)
            return;

        try
        {
            // COMMON is initialized before LOCATION, ADS and ENGAGE. An exception in any
            // initializer skips the rest and leaves initialized false.
            for (SdkRegistry.SdkType type : SdkRegistry.getInstance().getTypes())
                initSdk(type, context.getApplicationContext(), options);

            initialized = true;
        }
        catch (Throwable error)
        {
            DevLogger.e("In Loco SDK Initialization error: " + error.getMessage());

            // Reported through BASE_MODULE, which notifies the error against SDK_MODULE.
            SdkModules.BASE_MODULE.uncaughtException(Thread.currentThread(), error);
        }
    }

    /**
     * Types without a registered descriptor or initializer are skipped. Missing manifest
     * components only produce a warning, and initialization still proceeds.
     */
    private static void initSdk(SdkRegistry.SdkType type, Context context, @NonNull InLocoOptions options)
    {
        SdkDescriptor descriptor = SdkRegistry.getInstance().getDescriptor(type);

        if (descriptor != null)
        {
            // Only warns when the SDK's required manifest components are missing
            if (!CachedPermissions.getInstance(context).hasAllPermissions(descriptor.getRequiredComponents()))
            {
                DevLogger.w("Missing required manifest components for " + descriptor.getDescription() + ".");
            }

            SdkInitializer initializer = descriptor.getInitializer();

            if (initializer != null)
                initializer.initialize(context, options);
        }
    }

    /**
     * When the store has app ID metadata, options from the file win over passed ones, with a
     * warning. Otherwise passed options are stored. With neither, whatever the store already holds
     * is returned.
     */
    private static InLocoOptions resolveOptions(Context context, InLocoOptions options)
    {
        SdkOptionsStore store = SdkOptionsStore.getInstance(context);

        if (store.hasInLocoAppIdMetadata())
        {
            if (options != null)
            {
                DevLogger.w("Both InLocoOptions and inloco.xml provided. Options present on inloco.xml will be used. Please provide a single options source.");
            }

            store.loadOptionsFromFile();
        }
        else if (options != null)
        {
            // Kept in SdkOptionsStore, which initFromStoredOptions and initWithStoredOptions read
            // later.
            store.setOptions(options);
        }

        return store.getOptions();
    }

    /**
     * Calls onSuccess or onFailure according to the initialized flag. Exceptions thrown by the
     * callback are logged and swallowed, so they never reach the task's error handler.
     */
    private static void notifyCallback(InitCallback callback)
    {
        if (callback == null)
            return;

        try
        {
            if (initialized)
            {
                callback.onSuccess();
            }
            else
            {
                callback.onFailure();
            }
        }
        catch (Throwable error)
        {
            DevLogger.w("Could not complete operation", error);
        }
    }
}
