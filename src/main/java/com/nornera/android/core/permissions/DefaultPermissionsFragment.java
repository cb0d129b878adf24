package com.nornera.android.core.permissions;

import android.app.Activity;
import android.os.Bundle;

import com.nornera.android.core.Environment;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.provider.CoreDependencyBundle;
import com.nornera.android.core.provider.DependencyProvider;
import com.nornera.android.core.util.FragmentBuilder;
import com.nornera.android.private_.BaseFragment;

/**
 * The PermissionsFragment of the core: hands the dialog's outcome to the PermissionsHandler of the
 * CoreDependencyBundle registered in DependencyProvider under CoreDependencyBundle's class name.
 */
public class DefaultPermissionsFragment extends PermissionsFragment
{
    private static final String TAG = LogHelper.getTag(DefaultPermissionsFragment.class);

    @Override
    public void onPermissionsResult(String[] permissions, boolean[] responses, boolean[] shouldShowRationale)
    {
        getBundle().getPermissionsHandler().onPermissionRequestCompleted(permissions, responses, shouldShowRationale);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        CoreDependencyBundle bundle = getBundle();
        if (bundle != null)
        {
            bundle.getErrorNotifier().notifyError(TAG, ex, Environment.CoreModulesManager.PERMISSIONS);
        }
        else
        {
            LogHelper.logError(TAG, "Permission request failed", ex);
        }
        close();
    }

    private static CoreDependencyBundle getBundle()
    {
        return DependencyProvider.getDependencyBundle(CoreDependencyBundle.class.getName());
    }

    public static class Builder implements FragmentBuilder
    {
        @Override
        public BaseFragment createFragment(Activity activity, Bundle extras)
        {
            BaseFragment fragment = new DefaultPermissionsFragment();
            // The extras hold the permission list under PERMISSIONS_EXTRA_KEY.
            fragment.setArguments(extras);
            return fragment;
        }
    }
}
