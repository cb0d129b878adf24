/*
 * Queues permission requests and handles them one at a time, so only one request is active at
 * once. requestPermissions enqueues on the main-thread executor and starts processing when idle.
 * processNextRequest settles already granted permissions immediately and opens the permissions
 * activity for the rest, and completeRequest delivers results before moving to the next queued
 * request. The dialog's outcome comes back through onPermissionsResult. Each permission's last
 * known status is stored as an int in shared preferences; isPermanentlyDenied reads it, and it
 * keeps permanently denied permissions out of later dialogs.
 */
package com.nornera.android.core.permissions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.nornera.android.core.Environment;
import com.nornera.android.private_.ContextHolder;
import com.nornera.android.core.log.ErrorLogger;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.private_.ErrorHandler;
import com.nornera.android.core.private_.Job;
import com.nornera.android.core.data.local.SharedPreferencesManager;
import com.nornera.android.core.private_.TaskExecutors;
import com.nornera.android.core.private_.TaskBuilder;
import com.nornera.android.core.util.FragmentBuilder;
import com.nornera.android.core.util.Validator;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;

public class PermissionsManager implements PermissionsApi, PermissionsHandler
{
    private final String TAG = LogHelper.getTag(PermissionsManager.class);

    private ErrorLogger logger;
    private FragmentBuilder fragmentBuilder;
    /**
     * Set when a request starts and cleared by completeRequest; new requests wait in the queue
     * while it is set.
     */
    private boolean requestInProgress;
    /**
     * The head is the request being handled; it stays in the queue until completeRequest removes
     * it.
     */
    private ArrayDeque<PermissionRequest> pendingRequests;

    public PermissionsManager(final ErrorLogger logger, final FragmentBuilder fragmentBuilder)
    {
        this.logger = logger;
        this.fragmentBuilder = fragmentBuilder;
        this.pendingRequests = new ArrayDeque<>();
        this.requestInProgress = false;
    }

    @Override
    public void requestPermissions(
            final Context context,
            final String[] permissions,
            final boolean showRationale,
            final PermissionsListener listener)
    {
        TaskBuilder.create()
                .withExecutor(TaskExecutors.mainThread())
                .withTask(new Job()
                {
                    @Override
                    public void run()
                    {
                        // Replaces the context stored in ContextHolder, which later steps read, so
                        // the most recent caller's context is used for the whole queue.
                        ContextHolder.setContext(context);

                        PermissionRequest request
                                = new PermissionRequest(permissions, listener, showRationale);

                        pendingRequests.add(request);

                        // Processing starts only when idle; otherwise the request runs after the
                        // ones ahead of it complete.
                        if (!requestInProgress)
                        {
                            processNextRequest();
                        }
                    }
                })
                .withErrorHandler(new ErrorHandler()
                {
                    @Override
                    public void onError(Throwable th) throws Throwable
                    {
                        // Failures while enqueuing or starting a request are logged under the
                        // permissions module.
                        logger.logError(TAG, th, Environment.CoreModulesManager.PERMISSIONS);
                    }
                })
                .submit();
    }

    @Override
    public boolean isPermanentlyDenied(Context context, final String permission)
    {
        // Reads only the stored status, not the live system state, so a permission this manager
        // never handled counts as not permanently denied.
        int permissionStatus = loadPermissionStatus(context, permission);
        return (permissionStatus == PermissionStatus.DENIED_FOREVER.getValue());
    }

    private void processNextRequest()
    {
        // An empty queue ends the chain that completeRequest starts.
        if (pendingRequests.isEmpty())
        {
            return;
        }

        // When the SDK version is rejected or the module is disabled, the head request completes
        // with an empty result map, and completeRequest then does the same for each remaining
        // request in turn.
        if (Validator.isValidSDKVersion() && Environment.CoreModulesManager.PERMISSIONS.isEnabled())
        {
            PermissionRequest peek = pendingRequests.peek();
            requestInProgress = true;

            ArrayList<String> authorizationToShowRationale = new ArrayList<>(peek.permissions.length);

            Context context = ContextHolder.getContext();
            for (String permission : peek.permissions)
            {
                int savedPermissionStatus = loadPermissionStatus(context, permission);

                // Granted permissions are settled here with changed false, and their stored status
                // is brought up to GRANTED.
                if (hasPermission(context, permission))
                {
                    if (savedPermissionStatus != PermissionStatus.GRANTED.getValue())
                    {
                        savePermissionStatus(context, permission, PermissionStatus.GRANTED);
                    }

                    peek.results.put(
                            permission,
                            new PermissionResult(true, false));
                }
                else
                {
                    // A permission goes to the dialog only on API 23 or later, when it is not
                    // stored as permanently denied and the caller allowed the dialog. It starts as
                    // not granted, and the dialog's outcome may overwrite that.
                    if (isRuntimePermissionSupported()
                            && savedPermissionStatus != PermissionStatus.DENIED_FOREVER.getValue()
                            && peek.showRationale)
                    {
                        // Permission has not been permanently denied
                        authorizationToShowRationale.add(permission);
                    }

                    peek.results.put(
                            permission,
                            new PermissionResult(false, false));
                }
            }

            // If nothing needs asking, results are delivered now. For example, A granted and B
            // stored as permanently denied gives A (true, false) and B (false, false) with no
            // dialog.
            if (authorizationToShowRationale.isEmpty())
            {
                completeRequest();
            }
            else
            {
                startPermissionsActivity(
                        context,
                        authorizationToShowRationale.toArray(new String[authorizationToShowRationale.size()]));
            }
        }
        else
        {
            completeRequest();
        }
    }

    /**
     * If the intent cannot be built or the activity cannot be started, the error is logged and the
     * request completes with its current results, so the queue keeps moving.
     */
    private void startPermissionsActivity(Context context, String[] authorizationToShowRationale)
    {
        try
        {
            Intent intentToStartActivity =
                    new PermissionsFragment.IntentBuilder()
                            .setPermissions(authorizationToShowRationale)
                            .setFragmentBuilder(fragmentBuilder)
                            .build(context);

            context.startActivity(intentToStartActivity);
        }
        catch (Exception ex)
        {
            android.util.Log.e(
                    TAG,
                    "Could not create Intent from PermissionsFragment.IntentBuilder",
                    ex);

            logger.logError(TAG, ex, Environment.CoreModulesManager.PERMISSIONS);
            completeRequest();
        }
    }

    @Override
    public boolean hasPermission(Context ctx, final String permission)
    {
        // Live check against the system, unlike isPermanentlyDenied.
        return ContextCompat.checkSelfPermission(ctx, permission) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Applies the dialog's outcome to the head request, stores each status and completes the
     * request. A grant stores GRANTED and marks changed when the permission was not granted
     * before. A denial with a rationale stores DENIED; one without stores DENIED_FOREVER, so later
     * requests skip it. For example, A and B asked with responses [true, false] and rationale
     * [true, false] give A (true, true), and B (false, false) stored as permanently denied.
     */
    @Override
    public void onPermissionsResult(String[] permissions, boolean[] responses, boolean[] shouldShowRationale)
    {
        try
        {
            PermissionRequest peek = pendingRequests.peek();
            Context ctx = ContextHolder.getContext();

            if (peek != null)
            {
                for (int i = 0; i < permissions.length; i++)
                {
                    // Each permission returned here must already have a result from
                    // processNextRequest.
                    boolean permissionGrantedBeforeRequest =
                            peek.results.get(permissions[i]).isAuthorized();

                    if (responses[i])
                    {
                        savePermissionStatus(ctx, permissions[i], PermissionStatus.GRANTED);
                        PermissionResult result =
                                new PermissionResult(true, !permissionGrantedBeforeRequest);
                        peek.results.put(permissions[i], result);
                    }
                    else if (shouldShowRationale[i])
                    {
                        savePermissionStatus(ctx, permissions[i], PermissionStatus.DENIED);
                        PermissionResult result
                                = new PermissionResult(false, permissionGrantedBeforeRequest);
                        peek.results.put(permissions[i], result);
                    }
                    else
                    {
                        savePermissionStatus(ctx, permissions[i], PermissionStatus.DENIED_FOREVER);
                        PermissionResult result
                                = new PermissionResult(false, permissionGrantedBeforeRequest);
                        peek.results.put(permissions[i], result);
                    }
                }
            }

            // Also called when the queue is empty, in which case it only moves on.
            completeRequest();
        }
        catch (Throwable th)
        {
            logger.logError(TAG, th, Environment.CoreModulesManager.PERMISSIONS);
        }
    }

    // PermissionsHandler names of the same calls.
    @Override
    public boolean isPermissionDeniedForever(Context context, String permission)
    {
        return isPermanentlyDenied(context, permission);
    }

    @Override
    public boolean isPermissionEnabled(Context context, String permission)
    {
        return hasPermission(context, permission);
    }

    @Override
    public void onPermissionRequestCompleted(String[] permissions, boolean[] authorized, boolean[] stateToggleable)
    {
        onPermissionsResult(permissions, authorized, stateToggleable);
    }

    private boolean isRuntimePermissionSupported()
    {
        // Runtime permissions exist from API 23 onward; below that, ungranted permissions are
        // never sent to the dialog.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Removes the head, hands its listener call to the main-thread executor, clears the busy flag
     * and starts the next request. The flag is cleared before the next request sets it again, so
     * it stays false when the queue is empty.
     */
    private void completeRequest()
    {
        final PermissionRequest finishedRequest = pendingRequests.poll();

        if (finishedRequest != null)
        {
            // Notifies listeners about the requests result
            TaskExecutors.mainThread().execute(new Runnable()
            {
                @Override
                public void run()
                {
                    PermissionsListener listener = finishedRequest.listener;
                    // A null listener is allowed; its results are discarded.
                    if (listener != null)
                    {
                        listener.onPermissionRequestCompleted(finishedRequest.results);
                    }
                }
            });
        }

        requestInProgress = false;
        processNextRequest();
    }

    /**
     * One preferences entry holds every permission's status, keyed by permission name.
     */
    private static SharedPreferencesManager.Entry getPreferences(Context context)
    {
        return SharedPreferencesManager.getInstance(context)
                .getEntry("com.nornera.android.core.permissions.PermissionsManager");
    }

    private static void savePermissionStatus(Context context, final String permission, PermissionStatus permissionStatus)
    {
        getPreferences(context)
                .put(permission, permissionStatus.getValue())
                .commit();
    }

    private static int loadPermissionStatus(Context context, final String permission)
    {
        // A permission with no stored status reads as NOT_ASKED (-2).
        return getPreferences(context)
                .getInt(permission, PermissionStatus.NOT_ASKED.getValue());
    }

    /**
     * The int values are what preferences store, so changing them would misread statuses saved
     * earlier.
     */
    private enum PermissionStatus
    {
        NOT_ASKED(-2),
        DENIED_FOREVER(-1),
        DENIED(0),
        GRANTED(1);

        private final Integer value;

        PermissionStatus(int value)
        {
            this.value = value;
        }

        public Integer getValue()
        {
            return value;
        }

        @Override
        public String toString()
        {
            return value.toString();
        }
    }

    /**
     * One queued call: the permissions asked for, the caller's listener, whether ungranted
     * permissions may go to the dialog, and the results gathered so far, keyed by permission.
     */
    private class PermissionRequest
    {
        private HashMap<String, PermissionResult> results;
        private PermissionsListener listener;
        private String[] permissions;
        private boolean showRationale;

        PermissionRequest(final String[] permissions, final PermissionsListener listener, boolean showRationale)
        {
            this.permissions = permissions;
            this.listener = listener;
            this.results = new HashMap<>();
            this.showRationale = showRationale;
        }
    }
}
