package com.nornera.android.private_;

import com.nornera.android.location.LocationController;
import com.nornera.android.location.LocationModules;
import com.nornera.android.models.ErrorMessage;
import com.nornera.android.models.LocationData2;

/**
 * Hands the service's locations to its controller for delivery, and knows whether a session of
 * continuous updates (any mode above POWER_SAVING) is going on. Stopping ends the session and lets
 * the controller stop once it is idle.
 */
public class LocationCoordinator
{
    private final LocationController controller;
    private LocationMode mode;

    public LocationCoordinator(LocationModules modules, LocationController controller)
    {
        this.controller = controller;
        this.mode = LocationMode.POWER_SAVING;
    }

    public void onLocation(LocationData2 location, ErrorMessage errorMessage)
    {
        controller.handleLocation(location, errorMessage);
    }

    public synchronized void setMode(LocationMode mode)
    {
        this.mode = mode;
    }

    public synchronized boolean isActive()
    {
        return mode != LocationMode.POWER_SAVING;
    }

    public void stop()
    {
        setMode(LocationMode.POWER_SAVING);
        controller.stopIfIdle();
    }
}
