package com.nornera.android.core.permissions;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.nornera.android.NorneRaActivity;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.log.Logger;
import com.nornera.android.private_.BaseFragment;
import com.nornera.android.core.util.FragmentBuilder;
import com.nornera.android.private_.SdkState;

/**
 * Fragment with no UI of its own. It shows the system permission dialog, passes the answers to
 * PermissionRequester, then removes itself.
 */
@TargetApi(11)
public class PermissionRequestFragment
    extends BaseFragment
    implements Thread.UncaughtExceptionHandler
{

  private final static String logTag = LogHelper.getTag(PermissionRequestFragment.class);
  private String[] requestedPermissions;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    Bundle arguments = getArguments();
    
    if (arguments != null)
    {
      // This key must match the one written in launchPermissionRequest.
      requestedPermissions = arguments.getStringArray("DSAHJKFGSLIKJFGKUJ");
    }
    else
    {
      // Without arguments there is nothing to request. requestedPermissions stays null, so
      // onActivityCreated skips the request.
      removeFragment();
    }
  }

  @Override
  @TargetApi(23)
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);

    if (requestedPermissions != null)
    {
      try
      {
        // Request code 1 must match the check in onRequestPermissionsResult; any other code goes
        // to super and the manager is never told.
        requestPermissions(requestedPermissions, 1);
      }
      catch (Throwable e)
      {
        // Failures are logged and the fragment is removed instead of crashing the host activity.
        uncaughtException(Thread.currentThread(), e);
      }
    }
  }

  /**
   * Turns each answer into two flags. A grant sets both to true. For a denial, "requested again"
   * follows shouldShowRequestPermissionRationale; false is treated by the manager as denied
   * forever.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
  {
    try
    {
      if (requestCode == 1)
      {
        // Both arrays are parallel to permissions. grantResults is read with the same index, so it
        // must be at least as long.
        final boolean[] permissionsGranted = new boolean[permissions.length];
        final boolean[] permissionsRequestedAgain = new boolean[permissions.length];

        final PermissionRequester manager = PermissionRequester.getInstance();

        for (int i = 0; i < permissions.length; i++)
        {
          if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
          {
            permissionsGranted[i] = true;
            // For grants the manager checks permissionsGranted first, so this flag does not change
            // the outcome.
            permissionsRequestedAgain[i] = true;
          }
          else if (grantResults[i] == PackageManager.PERMISSION_DENIED)
          {
            permissionsGranted[i] = false;

            // Returns true when permission was previously denied. Returns false on two different situations:
            // * Permission request has not been made yet
            // * Permission was denied with "never ask again" selected
            // This method should only be used to determine whether to display a rationale of why the permission is
            // needed or not.
            if (ActivityCompat
                    .shouldShowRequestPermissionRationale(getActivity(), permissions[i]))
            {
              permissionsRequestedAgain[i] = true;
            }
            else
            {
              permissionsRequestedAgain[i] = false;
            }
          }
        }

        // The manager saves the states, finishes its head request and starts the next one.
        manager.handleRequestResults(permissions, permissionsGranted, permissionsRequestedAgain);
      }
      else
      {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }

      // The fragment is removed for every request code, including ones not handled here.
      removeFragment();
    }
    catch (Throwable e)
    {
      uncaughtException(Thread.currentThread(), e);
    }
  }

  /**
   * Opens NorneRaActivity, which is handed a factory that builds this fragment with the
   * permission list as its arguments.
   */
  static void launchPermissionRequest(Context context, String[] permissions)
  {
    Intent intent = new Intent(context, NorneRaActivity.class);

    // Starting an activity from outside an activity context needs a new task
    if (!(context instanceof Activity))
    {
      // Without this flag, startActivity from an application or service context throws.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    Bundle args = new Bundle();
    // Same key that onCreate reads.
    args.putStringArray("DSAHJKFGSLIKJFGKUJ", permissions);
    intent.putExtras(args);

    FragmentBuilder factory = new FragmentBuilder()
    {
      @Override
      public BaseFragment createFragment(Activity activity, Bundle extras)
      {
        BaseFragment fragment = new PermissionRequestFragment();
        // The extras become the fragment arguments, so onCreate finds the permission list.
        fragment.setArguments(extras);

        return fragment;
      }
    };
    intent.putExtra("Y2Y500DEYHIFAYWWFDWC", factory);

    context.startActivity(intent);
  }

  /**
   * Called directly from the catch blocks above: logs under the PERMISSIONS module and removes the
   * fragment.
   */
  @Override
  public void uncaughtException(Thread thread, Throwable ex)
  {
    Logger.logError(logTag, ex, SdkState.Module.PERMISSIONS);
    removeFragment();
  }
}
