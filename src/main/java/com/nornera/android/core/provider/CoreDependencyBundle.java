/*
 * Declares the core services a DependencyBundle must expose, so code that fetches a bundle from
 * DependencyProvider can reach each service through one getter.
 */
package com.nornera.android.core.provider;

import com.nornera.android.core.log.ErrorNotifier;
import com.nornera.android.core.permissions.PermissionsHandler;
import com.nornera.android.core.profile.UserApplicationsManager;
import com.nornera.android.core.schedulers.Scheduler;
import com.nornera.android.core.util.MemoryCache;
import com.nornera.android.core.util.ScreenHelper;
import com.nornera.android.core.util.time.TimeProvider;

/**
 * These getters only extend DependencyBundle; how implementations create or share the instances is
 * left to them.
 */
public interface CoreDependencyBundle extends DependencyBundle
{

    ErrorNotifier getErrorNotifier();

    PermissionsHandler getPermissionsHandler();

    UserApplicationsManager getUserApplicationsManager();

    TimeProvider getTimeProvider();

    Scheduler getScheduler();

    MemoryCache getMemoryCache();

    ScreenHelper getScreenHelper();

}
