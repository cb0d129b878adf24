/*
 * Runs a module and its dependency graph in two phases: every eligible module is configured on the
 * calling thread in dependency-first order, then the same ordered set is started on a background
 * executor. Three atomic flags hold the state. The enabled flag gates availability, while
 * configured and started record finished phases, and a module counts as active only when both are
 * set. Subclasses fill in the on* template hooks; a throw inside a phase disables the failing
 * module and reports through onError. Active or unavailable modules are left out of the order, so
 * a repeated initAll does not reconfigure them.
 */
package com.nornera.android.common.core;

import com.nornera.android.core.private_.Job;
import com.nornera.android.core.private_.TaskBuilder;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;

import com.nornera.android.common.InLocoOptions;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.private_.TaskExecutors;
import com.nornera.android.core.util.Validator;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class SdkModule
{
    private static final String TAG = LogHelper.getTag(SdkModule.class);

    /**
     * Cleared by disable(), including after any failed phase; once it is false, isAvailable()
     * returns false and configure/start skip this module until enable() is called.
     */
    private AtomicBoolean enabled = new AtomicBoolean(true);
    private AtomicBoolean configured = new AtomicBoolean(false);
    private AtomicBoolean started = new AtomicBoolean(false);

    private String name;
    /**
     * Direct dependencies; visit() walks them depth-first so each one is ordered before this
     * module.
     */
    private List<SdkModule> dependencies;

    /**
     * Separate locks let one thread configure while another starts, and because the flag check and
     * the hook run under the same lock, concurrent callers cannot run the same hook twice.
     */
    private final Object configLock = new Object();
    private final Object startLock = new Object();

    public SdkModule(String name, SdkModule... dependencies)
    {
        this.name = name;
        this.dependencies = Arrays.asList(dependencies);
    }

    /**
     * Returns false on devices below the minimum Android version, logging the minimum and current
     * levels, before it looks at the enabled flag.
     */
    public boolean isAvailable()
    {
        if (!Validator.isValidSDKVersion())
        {
            DevLogger.w(String.format(Locale.US, "This device SDK version is below the minimum required version. Minimum: %s, Current %s",
                    Build.VERSION_CODES.ICE_CREAM_SANDWICH, Build.VERSION.SDK_INT));

            return false;
        }

        return enabled.get();
    }

    /**
     * The name other callers use for {@link #isAvailable()}.
     */
    public boolean isEnabled()
    {
        return isAvailable();
    }

    public boolean initIfAvailable()
    {
        if (isAvailable())
        {
            disable();
            return true;
        }

        return false;
    }

    /**
     * Clears both phase flags without touching enabled; SdkModules.resetModules pairs it with
     * enable() to return modules to their starting state.
     */
    public void reset()
    {
        configured.set(false);
        started.set(false);
    }

    /**
     * Marks both phases done without running any hook, so canInitialize() becomes false and
     * initAll skips this module.
     */
    public void activate()
    {
        configured.set(true);
        started.set(true);
    }

    public boolean isActive()
    {
        return configured.get() && started.get();
    }

    private void markConfigured()
    {
        configured.set(true);
    }

    private boolean isConfigured()
    {
        return configured.get();
    }

    private void markStarted()
    {
        started.set(true);
    }

    private boolean isStarted()
    {
        return started.get();
    }

    public void disable()
    {
        enabled.set(false);
    }

    public void enable()
    {
        enabled.set(true);
    }

    /**
     * Extension point folded into canInitialize(); an override returning false keeps the module
     * out of initAll and out of the resolved order.
     */
    public boolean checkRequirements()
    {
        // No extra requirements by default
        return true;
    }

    /**
     * Checked for the root in initAll and for every node in visit(), so an already active module
     * is not initialized again.
     */
    private boolean canInitialize()
    {
        return !isActive() && isAvailable() && checkRequirements();
    }

    @NonNull
    @Override
    public String toString()
    {
        return name;
    }

    public String getName()
    {
        return name;
    }

    public List<SdkModule> getDependencies()
    {
        return dependencies;
    }

    /**
     * Entry point on the root module. onPrepare and onFinish bracket the synchronous configure
     * pass, and onComplete runs after the background start pass. Only the root's prepare, finish
     * and complete hooks fire here; dependencies get just their configure and start hooks.
     */
    protected void initAll(final Context context, final InLocoOptions options)
    {
        try
        {
            boolean canInitialize = canInitialize();

            if (canInitialize)
            {
                onPrepare();

                // Computed after onPrepare, so the order reflects availability at that moment. For
                // SDK_MODULE in SdkModules it yields BASE, STREAM, REMOTE_CONFIG, CONFIGURATION,
                // ERROR_UPLOAD, EVENTS, then SDK_MODULE itself.
                final LinkedHashSet<SdkModule> modulesInOrder = resolveOrder();

                // Configuring all modules
                for (SdkModule module : modulesInOrder)
                    module.configure(context, options);

                // Every available module has been configured before any of them starts, so a start
                // hook can rely on all configure hooks of the pass having run.
                onFinish();

                // Starting all modules in exact same order as configuration
                TaskBuilder.create().withExecutor(TaskExecutors.background()).withTask(new Job()
                {
                    @Override
                    public void run()
                    {
                        // Runs on a background thread after initAll has returned. A failing start
                        // only disables that module and the loop moves on, and onComplete still
                        // runs afterwards.
                        for (SdkModule module : modulesInOrder)
                            module.start(context, options);

                        onComplete();
                    }

                }).submit();
            }
        }
        catch (Throwable error)
        {
            // Reached when a root-level step such as onPrepare, resolveOrder, onFinish or the task
            // submission throws; per-module configure and start failures are caught inside those
            // methods instead.
            disable();
            onError(error);
        }
    }

    private void configure(Context context, InLocoOptions options)
    {
        synchronized (configLock)
        {
            try
            {
                // Re-checks availability inside the lock because an earlier module in the same
                // pass may have disabled this one, either directly or, for a CommonModule, by
                // disabling SDK_MODULE.
                if (isAvailable() && !isConfigured())
                {
                    onConfigure(context, options);
                    // Set only after onConfigure returns normally, so a throwing hook leaves the
                    // module unconfigured as well as disabled.
                    markConfigured();
                }
            }
            catch (Throwable error)
            {
                disable();
                onError(error);
            }
        }
    }

    private void start(Context context, InLocoOptions options)
    {
        synchronized (startLock)
        {
            try
            {
                // A module disabled during the configure pass, or by another module's failure
                // since then, is skipped here and stays unstarted.
                if (isAvailable() && !isStarted())
                {
                    onStart(context, options);
                    markStarted();
                }
            }
            catch (Throwable error)
            {
                disable();
                onError(error);
            }
        }
    }

    protected void onConfigure(Context context, InLocoOptions options)
    {
        // Template method
    }

    protected void onStart(Context context, InLocoOptions options)
    {
        // Template method
    }

    protected void onPrepare()
    {
        // Template method
    }

    protected void onFinish()
    {
        // Template method
    }

    protected void onComplete()
    {
        // Template method
    }

    /**
     * The default reaction only logs; CommonModule and BASE_MODULE add error reporting and
     * disabling on top of it.
     */
    protected void onError(Throwable error)
    {
        DevLogger.e("Module " + name + " failed to initialize. Error: " + error.getLocalizedMessage());
    }

    /**
     * Collects this module and its transitive dependencies in post-order; the LinkedHashSet keeps
     * insertion order and drops repeats of shared dependencies.
     */
    private LinkedHashSet<SdkModule> resolveOrder()
    {
        LinkedHashSet<SdkModule> modulesInOrder = new LinkedHashSet<SdkModule>();
        this.visit(modulesInOrder, new HashSet<SdkModule>());

        return modulesInOrder;
    }

    private void visit(LinkedHashSet<SdkModule> modulesInOrder, HashSet<SdkModule> visitedModules)
    {
        // Marked before recursing, so a cycle or a diamond in the graph is walked at most once per
        // node.
        visitedModules.add(this);

        for (SdkModule dependency : dependencies)
        {
            if (!visitedModules.contains(dependency))
                dependency.visit(modulesInOrder, visitedModules);
        }

        // Added after its dependencies, giving a dependencies-first order; an active or
        // unavailable module is skipped here, but its dependencies were still visited and may be
        // added.
        if (canInitialize())
            modulesInOrder.add(this);
    }
}
