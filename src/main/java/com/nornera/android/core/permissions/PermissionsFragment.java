/*
 * Shows the system permission dialog for the permissions passed in its arguments and turns the
 * answer into parallel boolean arrays for the abstract onPermissionsResult. It reads the
 * permission list in onCreate, requests the permissions once its activity is created, and closes
 * itself after handling the result. Failures in either step go to its uncaughtException handler.
 * IntentBuilder builds the intent that starts NorneRaActivity, carrying the permission list and a
 * fragment builder as extras.
 */
package com.nornera.android.core.permissions;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.nornera.android.private_.BaseFragment;
import com.nornera.android.core.NorneRaActivity;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.util.FragmentBuilder;
import com.nornera.android.core.util.Validator;

import java.io.Serializable;

public abstract class PermissionsFragment
        extends BaseFragment
        implements
            Thread.UncaughtExceptionHandler
{
    /**
     * Bundle key shared by IntentBuilder, which writes the permission array, and onCreate, which
     * reads it back.
     */
    public static final String PERMISSIONS_EXTRA_KEY = "DSAHJKFGSLIKJFGKUJ";
    /**
     * Request code for the dialog; results carrying any other code go to the superclass.
     */
    public static final int REQUEST_CODE = 1;

    private String[] requestedPermissions;

    private static final String TAG = LogHelper.getTag(PermissionsFragment.class);

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without arguments there is nothing to ask, so the fragment closes at once;
        // requestedPermissions stays null and onActivityCreated skips the request.
        Bundle args = getArguments();

        if (args != null)
        {
            requestedPermissions = args.getStringArray(PERMISSIONS_EXTRA_KEY);
        }
        else
        {
            close();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        if (requestedPermissions != null)
        {
            try
            {
                // Fragment.requestPermissions needs API 23, hence the TargetApi annotation; any
                // failure goes to uncaughtException instead of propagating.
                requestPermissions(requestedPermissions, REQUEST_CODE);
            }
            catch (Throwable th)
            {
                this.uncaughtException(Thread.currentThread(), th);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        try
        {
            if (requestCode == REQUEST_CODE)
            {
                // Both arrays follow the order of permissions. A grant sets both to true; a denial
                // takes the platform's answer on whether to show a rationale; any other result
                // leaves both false. For example, grants [GRANTED, DENIED] with the platform
                // returning false for the second give responses [true, false] and
                // shouldShowRationale [true, false].
                boolean[] responses = new boolean[permissions.length];
                boolean[] shouldShowRationale = new boolean[permissions.length];

                for (int i = 0; i < permissions.length; i++)
                {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                    {
                        responses[i] = true;
                        shouldShowRationale[i] = true;
                    }
                    else if (grantResults[i] == PackageManager.PERMISSION_DENIED)
                    {
                        responses[i] = false;
                        shouldShowRationale[i] = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i]);
                    }
                }

                onPermissionsResult(permissions, responses, shouldShowRationale);
            }
            else
            {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }

            // Reached after either branch; if anything above throws, close is skipped and the
            // error goes to uncaughtException.
            close();
        }
        catch (Throwable th)
        {
            this.uncaughtException(Thread.currentThread(), th);
        }
    }

    /**
     * Receives the arrays built above, indexed like permissions.
     */
    public abstract void onPermissionsResult(String[] permissions, boolean[] responses, boolean[] shouldShowRationale);

    public static class IntentBuilder implements Serializable
    {
        private String[] permissions;
        private FragmentBuilder fragmentBuilder;

        public IntentBuilder setPermissions(String[] permissions)
        {
            this.permissions = permissions;
            return this;
        }

        public IntentBuilder setFragmentBuilder(FragmentBuilder builder)
        {
            this.fragmentBuilder = builder;
            return this;
        }

        /**
         * Validator rejects missing permissions, a missing fragment builder or a missing context
         * before anything is built.
         */
        public Intent build(Context context)
        {
            Validator.notNull(permissions, "Permissions");
            Validator.notNull(fragmentBuilder, "Fragment Builder");
            Validator.notNull(context, "Context");

            Intent intent = new Intent(context, NorneRaActivity.class);
            if (!(context instanceof Activity))
            {
                // A context that is not an Activity has no task to join, so the activity is
                // started in a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            Bundle extras = new Bundle();
            extras.putStringArray(PERMISSIONS_EXTRA_KEY, permissions);
            intent.putExtras(extras);

            // The fragment builder travels as a Serializable extra under its own key, separate
            // from the permissions bundle.
            intent.putExtra("Y2Y500DEYHIFAYWWFDWC", fragmentBuilder);

            return intent;
        }
    }
}
