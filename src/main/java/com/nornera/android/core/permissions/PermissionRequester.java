package com.nornera.android.core.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.nornera.android.core.log.LogHelper;
import com.nornera.android.log.Logger;
import com.nornera.android.private_.ContextHolder;
import com.nornera.android.private_.PermissionUtils;
import com.nornera.android.private_.SdkState;
import com.nornera.android.private_.ThreadUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Singleton that queues permission requests and serves them one at a time. The last known state of
 * each permission is kept in SharedPreferences.
 */
public final class PermissionRequester
{

  private final String logTag = LogHelper.getTag(PermissionRequester.class);
  private static PermissionRequester instance;
  /**
   * FIFO queue. The head stays queued while it is in progress (peek) and is only removed by
   * finishCurrentRequest (poll). handleRequestResults relies on the head being the request that
   * opened the dialog.
   */
  private ArrayDeque<PendingRequest> pendingRequests = new ArrayDeque<>();
  /**
   * While true, new requests are only queued; they are picked up when the current one finishes.
   */
  private boolean requestInProgress = false;

  // State saved in preferences
  private enum PermissionStatus
  {
    /**
     * The codes are stored as ints, so changing them would misread saved states. NOT_ASKED is
     * returned for permissions with no saved entry.
     */
    NOT_ASKED(-2), DENIED_FOREVER(-1), DENIED(0), GRANTED(1);

    private final Integer code;

    PermissionStatus(int code)
    {
      this.code = code;
    }

    public Integer getCode()
    {
      return this.code;
    }

    @Override
    public String toString()
    {
      return code.toString();
    }
  }

  // Singleton
  private PermissionRequester()
  {
  }

  /**
   * Synchronized so concurrent first calls still create a single instance.
   */
  public static synchronized PermissionRequester getInstance()
  {
    if (instance == null)
    {
      instance = new PermissionRequester();
    }

    return instance;
  }

  public void requestPermissions(final Activity activity,
                                 final String[] permissions,
                                 final boolean showRationale,
                                 final PermissionsListener listener)
  {

    // Work runs on a background thread. The listener is later called on the main thread from
    // finishCurrentRequest.
    ThreadUtils.runOnBackground(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          // Verifies if the permissions module was stopped
          if (!PermissionUtils.isAvailable() && !SdkState.Module.PERMISSIONS
                  .canStart()) return;

          // Save current activity
          ContextHolder.setContext(activity);

          final PendingRequest pending = new PendingRequest(permissions, listener, showRationale);
          pendingRequests.add(pending);

          // When a request is already running, this one waits in the queue.
          if (!requestInProgress)
          {
            processNextRequest();
          }
        }
        catch (Throwable e)
        {
          Logger.logError(logTag, e, SdkState.Module.PERMISSIONS);
        }
      }
    });
  }

  /**
   * Every permission of the head request gets a result up front: granted ones are marked granted,
   * all others denied. Only denied ones that may still be prompted go to the dialog. If none
   * qualify, the request completes immediately with those results.
   */
  private void processNextRequest()
  {
    // Verifies if the permissions module was stopped
    if (!PermissionUtils.isAvailable() && !SdkState.Module.PERMISSIONS
            .canStart()) return;

    if (!pendingRequests.isEmpty())
    {
      // Peek, not poll: the request must stay at the head until handleRequestResults fills in the
      // answers.
      PendingRequest pending = pendingRequests.peek();
      requestInProgress = true;

      ArrayList<String> permissionsNeedingRequest = new ArrayList<>(pending.permissions.length);

      final Context context = ContextHolder.getContext();

      // check if we have all permissions
      for (String permission : pending.permissions)
      {
        int permissionStatus = loadPermissionState(context, permission);

        if (isPermissionGranted(context, permission))
        {
          // If there is some (external) mismatch between this data and the actual Android permissions,
          // we make the state accurate as the manager expects it to continue working.
          if (permissionStatus != PermissionStatus.GRANTED.getCode())
          {
            // Keeps the saved state in step when the permission was granted outside this manager.
            savePermissionState(context, permission, PermissionStatus.GRANTED);
          }

          // Add the permission to the list of granted
          pending.results.put(permission, new PermissionResult(true, false));
        }
        else
        {
          // We do not need to ask the user again if the permission has been denied forever (permission will be
          // denied directly). Otherwise we add it to the list of permissions that have to be requested, which
          // will be resolved by the PermissionRequestFragment.
          if (isRuntimePermissionSupported() && permissionStatus != PermissionStatus.DENIED_FOREVER.getCode() && pending.showRationale)
          {
            permissionsNeedingRequest.add(permission);
          }

          // Add the permission to the list of denied
          pending.results.put(permission, new PermissionResult(false, false));
        }
      }


      if (permissionsNeedingRequest.isEmpty())
      {
        // If there is no permission to be requested, finish the process
        finishCurrentRequest();
      }
      else
      {
        // Launch the permission request state
        PermissionRequestFragment.launchPermissionRequest(context,
                permissionsNeedingRequest.toArray(new String[permissionsNeedingRequest.size()]));
      }
    }
  }

  /**
   * Below API 23 this reflects the install-time grant.
   */
  public boolean isPermissionGranted(Context context, String permission)
  {
    return ContextCompat.checkSelfPermission(context, permission) ==
            PackageManager.PERMISSION_GRANTED;
  }

  /**
   * The three arrays are parallel. Each permission must already have an entry in the head
   * request's results, which holds for those sent to the dialog by processNextRequest.
   */
  public void handleRequestResults(String[] permissions,
                                   boolean[] permissionsGranted,
                                   boolean[] permissionsRequestedAgain)
  {
    try
    {
      final PendingRequest pending = pendingRequests.peek();
      final Context context = ContextHolder.getContext();

      if (pending != null)
      {
        for (int i = 0; i < permissions.length; i++)
        {
          // Permissions sent to the dialog were pre-marked denied, so this is false for them. A
          // grant then yields (true, true) and a denial yields (false, false).
          final boolean alreadyGranted = pending.results.get(permissions[i]).isAuthorized();

          if (permissionsGranted[i])
          {
            savePermissionState(context, permissions[i], PermissionStatus.GRANTED);
            PermissionResult result = new PermissionResult(true, !alreadyGranted);
            pending.results.put(permissions[i], result);
          }
          else if (permissionsRequestedAgain[i])
          {
            // Permission has been requested and user has not selected "never ask again" yet.
            savePermissionState(context, permissions[i], PermissionStatus.DENIED);
            PermissionResult result = new PermissionResult(false, alreadyGranted);
            pending.results.put(permissions[i], result);
          }
          else
          {
            // Permission has been denied forever.
            savePermissionState(context, permissions[i], PermissionStatus.DENIED_FOREVER);
            PermissionResult result = new PermissionResult(false, alreadyGranted);
            pending.results.put(permissions[i], result);
          }
        }
      }

      // Runs even when the queue is empty, so requestInProgress is cleared.
      finishCurrentRequest();
    }
    catch (Throwable e)
    {
      Logger.logError(logTag, e, SdkState.Module.PERMISSIONS);
    }
  }

  /**
   * Runtime permission prompts exist only from API 23 (M).
   */
  public static boolean isRuntimePermissionSupported()
  {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
  }

  /**
   * Removes the head, posts its callback to the main thread, and starts the next request right
   * away without waiting for that callback.
   */
  private void finishCurrentRequest()
  {
    final PendingRequest pending = pendingRequests.poll();

    // Inform listener the permissions results
    if (pending != null)
    {
      // Callbacks are executed on the main thread
      ThreadUtils.runOnMainThread(new Runnable()
      {
        @Override
        public void run()
        {
          pending.listener.onPermissionRequestCompleted(pending.results);
        }
      });
    }

    requestInProgress = false;
    processNextRequest();
  }

  // Preferences for request history
  private static SharedPreferences getPreferences(Context context)
  {
    // Mode 0 is MODE_PRIVATE.
    return context.getSharedPreferences("com.nornera.android.core.permissions.PermissionsManager", Context.MODE_PRIVATE);
  }

  private static void savePermissionState(Context context, String permission,
                                          PermissionStatus state)
  {
    // apply() writes asynchronously; a load right after still sees the new value in memory.
    getPreferences(context).edit().putInt(permission, state.getCode()).apply();
  }

  private static int loadPermissionState(Context context, String permission)
  {
    return getPreferences(context).getInt(permission, PermissionStatus.NOT_ASKED
            .getCode());
  }

  // Class to represent the permissions request state
  private class PendingRequest
  {
    private String[] permissions;
    private PermissionsListener listener;
    /**
     * Keyed by permission name, so duplicate names in permissions collapse into one entry.
     */
    private HashMap<String, PermissionResult> results;
    private boolean showRationale;

    public PendingRequest(String[] permissions, PermissionsListener listener, boolean showRationale)
    {
      this.permissions = permissions;
      this.listener = listener;
      this.results = new HashMap<>();
      this.showRationale = showRationale;
    }
  }

}
