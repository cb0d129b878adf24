package com.nornera.android.core;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.util.Validator;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A part of the SDK that can be switched off. A module is valid (enabled) until it is disabled or
 * an error is recorded on it. initialize runs its dependencies and then the module itself, once:
 * onInit for each in order, then onStart for each, bracketed by onBeforeStart and onAfterStart.
 * Errors disable the module and go to onError.
 */
public class Module<T> implements Thread.UncaughtExceptionHandler
{
    private final String name;

    private final List<Module> dependencies;

    private final AtomicBoolean enabled = new AtomicBoolean(true);

    private final AtomicBoolean initialized = new AtomicBoolean(false);

    public Module(String name, Module... dependencies)
    {
        this.name = name;
        this.dependencies = Arrays.asList(dependencies);
    }

    public String getName()
    {
        return name;
    }

    public boolean isEnabled()
    {
        return enabled.get() && Validator.isValidSDKVersion();
    }

    public void enable()
    {
        enabled.set(true);
    }

    public void disable()
    {
        enabled.set(false);
    }

    public boolean isValid()
    {
        return isEnabled();
    }

    public void setInvalid()
    {
        disable();
    }

    /**
     * Returns whether the module was valid, and leaves it invalid.
     */
    public synchronized boolean isValidAndInvalidate()
    {
        boolean valid = isValid();
        setInvalid();
        return valid;
    }

    /**
     * Leaves the module enabled and not initialized, as it was made.
     */
    @VisibleForTesting
    public void reset()
    {
        enabled.set(true);
        initialized.set(false);
    }

    /**
     * Records an error on the module, which leaves it invalid.
     */
    public void recordError()
    {
        setInvalid();
    }

    /**
     * Initializes the dependencies and this module, each once.
     */
    public void initialize(Context context, Object options)
    {
        try
        {
            if (!isEnabled() || initialized.get())
            {
                return;
            }

            LinkedHashSet<Module> modules = new LinkedHashSet<>();
            collect(modules);

            onBeforeStart();
            for (Module module : modules)
            {
                module.init(context, options);
            }
            for (Module module : modules)
            {
                module.start(context, options);
            }
            onAfterStart();
            onStartFinished();
        }
        catch (Throwable error)
        {
            disable();
            onError(error);
        }
    }

    /**
     * Runs onInit once, while the module is enabled.
     */
    public void init(Context context, Object options)
    {
        try
        {
            if (isEnabled() && initialized.compareAndSet(false, true))
            {
                onInit(context, options);
            }
        }
        catch (Throwable error)
        {
            disable();
            onError(error);
        }
    }

    private void start(Context context, Object options)
    {
        try
        {
            if (isEnabled() && initialized.get())
            {
                onStart(context, options);
            }
        }
        catch (Throwable error)
        {
            disable();
            onError(error);
        }
    }

    private void collect(LinkedHashSet<Module> modules)
    {
        for (Module dependency : dependencies)
        {
            if (!modules.contains(dependency) && dependency != this)
            {
                dependency.collect(modules);
            }
        }
        if (!initialized.get())
        {
            modules.add(this);
        }
    }

    protected void onInit(Context context, Object options)
    {
    }

    protected void onStart(Context context, Object options)
    {
    }

    protected void onBeforeStart()
    {
    }

    protected void onAfterStart()
    {
    }

    protected void onStartFinished()
    {
    }

    protected void onError(Throwable error)
    {
        DevLogger.w("Module " + name + " failed. Error: " + error.getMessage());
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error)
    {
        recordError();
        onError(error);
    }

    @Override
    public String toString()
    {
        return name;
    }
}
