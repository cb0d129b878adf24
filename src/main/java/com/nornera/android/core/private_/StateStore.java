package com.nornera.android.core.private_;

import android.content.Context;

import com.nornera.android.core.data.local.SharedPreferencesManager;

/**
 * Keeps the scheduling flags that the remote configuration sets.
 */
public class StateStore
{
    private static final String STORE = StateStore.class.getName();

    private final Context context;

    public StateStore(Context context)
    {
        this.context = context.getApplicationContext();
    }

    public void setJobSchedulerEnabled(boolean enabled)
    {
        store().put("job_scheduler_enabled", enabled).commit();
    }

    public void setAllowWhileIdleEnabled(boolean enabled)
    {
        store().put("allow_while_idle_enabled", enabled).commit();
    }

    private SharedPreferencesManager.Entry store()
    {
        return SharedPreferencesManager.getInstance(context).getEntry(STORE);
    }
}
