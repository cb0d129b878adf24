package com.nornera.android.core.private_;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.nornera.android.private_.ContextHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the app's activities through Android's activity lifecycle callbacks and hands them on as
 * actions ({@link AppEvent}, the activity's class name) to its listeners. An activity's action ends
 * when it stops. A listener registered as sticky first hears of the actions already started.
 */
public class ActionLifecycleMonitor implements Application.ActivityLifecycleCallbacks
{
    /**
     * Hears of the actions of the app.
     */
    public interface ActionLifecycleListener
    {
        void onActionCreated(AppEvent event);

        void onActionStarted(AppEvent event);

        void onActionResumed(AppEvent event);

        void onActionPaused(AppEvent event);

        void onActionStopped(AppEvent event);

        void onActionDestroyed(AppEvent event);

        void onActionEnded(AppEvent event);
    }

    private static ActionLifecycleMonitor instance;

    private final List<ActionLifecycleListener> listeners = new CopyOnWriteArrayList<>();

    private final List<String> startedActions = new ArrayList<>();

    private ActionLifecycleMonitor()
    {
    }

    /**
     * The monitor of the app, which follows its activities from the first call on.
     */
    public static synchronized ActionLifecycleMonitor getInstance()
    {
        if (instance == null)
        {
            instance = new ActionLifecycleMonitor();
            ((Application) ContextHolder.getContext().getApplicationContext())
                    .registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public void register(ActionLifecycleListener listener, boolean sticky)
    {
        List<String> started;
        synchronized (startedActions)
        {
            listeners.add(listener);
            started = new ArrayList<>(startedActions);
        }
        if (sticky)
        {
            for (String action : started)
            {
                listener.onActionStarted(new AppEvent(action));
            }
        }
    }

    public void unregister(ActionLifecycleListener listener)
    {
        listeners.remove(listener);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
        for (ActionLifecycleListener listener : listeners)
        {
            listener.onActionCreated(eventOf(activity));
        }
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
        synchronized (startedActions)
        {
            startedActions.add(eventOf(activity).getId());
        }
        for (ActionLifecycleListener listener : listeners)
        {
            listener.onActionStarted(eventOf(activity));
        }
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        for (ActionLifecycleListener listener : listeners)
        {
            listener.onActionResumed(eventOf(activity));
        }
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        for (ActionLifecycleListener listener : listeners)
        {
            listener.onActionPaused(eventOf(activity));
        }
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
        synchronized (startedActions)
        {
            startedActions.remove(eventOf(activity).getId());
        }
        for (ActionLifecycleListener listener : listeners)
        {
            listener.onActionStopped(eventOf(activity));
            listener.onActionEnded(eventOf(activity));
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
        for (ActionLifecycleListener listener : listeners)
        {
            listener.onActionDestroyed(eventOf(activity));
        }
    }

    private static AppEvent eventOf(Activity activity)
    {
        return new AppEvent(activity.getClass().getName());
    }
}
