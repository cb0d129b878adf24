/*
 * Answers permission questions for the SDK, checking each runtime grant through
 * Validator.isPermissionEnabled with the context stored in ContextHolder. Location answers depend
 * on the Android version and on the last app state received from the event bus. appState is set
 * only after subscribe() registers the handler; until then it is null, and location checks fall
 * back to the rule used before Android 10.
 */
package com.nornera.android.common.usersession;

import android.Manifest;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.common.core.SdkModules;
import com.nornera.android.private_.ContextHolder;
import com.nornera.android.core.util.Validator;

import java.util.Arrays;
import java.util.List;

public class PermissionManager
implements DeviceSettings
{

    private static final String ACTIVITY_RECOGNITION_PERMISSION = "com.google.android.gms.permission.ACTIVITY_RECOGNITION";

    /**
     * Last state string from an AppStateEvent; only "BACKGROUND" and "FOREGROUND" change the
     * location rules, and null or any other value takes the default branch.
     */
    String appState;

    private final EventManager eventBus;

    @VisibleForTesting
    protected EventSubscriber<AppStateEvent> appStateSubscriber;

    public PermissionManager(Context context, EventManager eventBus)
    {
        // isPermissionGranted reads the context back from ContextHolder rather than from a field,
        // so it must be set here before any check runs.
        ContextHolder.setContext(context);
        this.eventBus = eventBus;
        this.appStateSubscriber =
                new EventSubscriber<>(SdkModules.EVENTS_MODULE, PermissionManager.class.getSimpleName(),
                                      new EventHandler<AppStateEvent>()
                                      {

                                          @Override
                                          public void onEvent(AppStateEvent appStateEvent)
                                          {
                                              appState = appStateEvent.getState();
                                          }
                                      });
    }

    @Override
    public void subscribe()
    {
        eventBus.subscribe(AppStateEvent.class, appStateSubscriber);
    }

    @Override
    @Nullable
    public List<String> getManifestPermissions()
    {
        // A null permission array from ManifestInfo yields null rather than an empty list, and
        // Arrays.asList gives a fixed-size view.
        String[] permissions = ManifestInfo.getInstance().getRequestedPermissions();
        return permissions != null ? Arrays.asList(permissions) : null;
    }

    /**
     * On Android 10 and later in the background, fine and background location are required; in the
     * foreground, fine location is required and coarse alone is not enough. Otherwise fine or
     * coarse suffices. Example: API 30 with only coarse granted gives false when appState is
     * "FOREGROUND", but true while appState is still null.
     */
    @Override
    public boolean hasLocationAccess()
    {
        boolean hasFineOrCoarseLocation;
        if (Validator.isAboveOrEqualsAndroid29() && "BACKGROUND".equals(appState))
        {
            hasFineOrCoarseLocation = hasBackgroundOrPreciseLocation() && hasBackgroundLocation();
        }
        else if (Validator.isAboveOrEqualsAndroid29() && "FOREGROUND".equals(appState))
        {
            hasFineOrCoarseLocation = hasBackgroundOrPreciseLocation();
        }
        else
        {
            hasFineOrCoarseLocation = hasBackgroundOrPreciseLocation() || hasCoarseLocation();
        }

        return hasFineOrCoarseLocation;
    }

    @Override
    public boolean hasBackgroundOrPreciseLocation()
    {
        boolean hasFineOrCoarseLocation;

        // On Android 10 and later in the background, fine location counts only together with
        // background location.
        if (Validator.isAboveOrEqualsAndroid29() && "BACKGROUND".equals(appState))
        {
            hasFineOrCoarseLocation = hasFineLocation() && hasBackgroundLocation();
        }
        else
        {
            // for android before 10 and for any state other than background
            hasFineOrCoarseLocation = hasFineLocation();
        }

        return hasFineOrCoarseLocation;
    }

    @Override
    public boolean hasBackgroundLocation()
    {
        // Background location became a separate permission in Android 10, so on older versions it
        // is treated as granted.
        boolean hasLocation = true;
        if (Validator.isAboveOrEqualsAndroid29())
        {
            hasLocation = isPermissionGranted("android.permission.ACCESS_BACKGROUND_LOCATION");
        }

        return hasLocation;
    }

    @Override
    public boolean hasBluetooth()
    {
        return isPermissionGranted(Manifest.permission.BLUETOOTH)
                && isPermissionGranted(Manifest.permission.BLUETOOTH_ADMIN);
    }

    @Override
    public boolean hasExternalStorageWrite()
    {

        return isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public boolean hasActivityRecognition()
    {
        if (Validator.isAboveOrEqualsAndroid29())
        {
            // From Android 10 the platform activity-recognition permission is required in addition
            // to the Play services one; below that, only the latter is checked.
            return isPermissionGranted(ACTIVITY_RECOGNITION_PERMISSION) && isPermissionGranted("android.permission.ACTIVITY_RECOGNITION");
        }
        return isPermissionGranted(ACTIVITY_RECOGNITION_PERMISSION);
    }

    @Override
    public boolean hasCoarseLocation()
    {
        return isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Override
    public boolean isWriteStorageDeclared()
    {
        // Checks whether the manifest declares the permission, not whether it was granted; a null
        // manifest list gives false.
        List<String> permission = getManifestPermissions();
        return (permission != null && permission.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    @Override
    public boolean hasWifiStateAccess()
    {
        return isPermissionGranted(Manifest.permission.ACCESS_WIFI_STATE);
    }

    @Override
    public boolean hasWifiChangeAccess()
    {
        return isPermissionGranted(Manifest.permission.CHANGE_WIFI_STATE);
    }

    @Override
    public boolean hasBootCompletedAccess()
    {
        return isPermissionGranted(Manifest.permission.RECEIVE_BOOT_COMPLETED);
    }

    @Override
    public boolean isGranted(String permission)
    {
        // Below Android 6 permissions are granted at install time, so this returns true there; the
        // other has* methods don't apply this shortcut.
        return Validator.isBelowAndroid23() || isPermissionGranted(permission);
    }

    @Override
    public boolean hasFineLocation()
    {
        return isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Override
    public boolean hasReadExternalStorage()
    {
        return isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Override
    public boolean isPermissionGranted(String permission)
    {
        return Validator.isPermissionEnabled(ContextHolder.getContext(), permission);
    }

}
