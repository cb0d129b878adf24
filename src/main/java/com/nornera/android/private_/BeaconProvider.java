package com.nornera.android.private_;

import android.content.Context;

import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.location.LocationApi;
import com.nornera.android.location.LocationLifecycle;
import com.nornera.android.location.LocationModules;
import com.nornera.android.log.Logger2;
import com.nornera.android.models.ErrorMessage;
import com.nornera.android.models.LocationData;
import com.nornera.android.models.LocationData2;
import com.nornera.android.models.MessageInfo;

import java.util.Collections;
import java.util.List;

/**
 * Computes the device's location for its receivers, on a thread of its own: takes a Wi-Fi scan and
 * the device fix, adds the profile and permission level, and asks the backend
 * (LocationApi.fetchLocationData) for the position. A receiver registered once gets one location;
 * one registered with an interval gets one at once and then one every interval, until unregistered.
 */
public class BeaconProvider implements LocationLifecycle
{
    private final LocationModules modules;
    private final BackgroundHandler handler;
    private final TimedBatchBuffer<LocationReceiver> periodicReceivers;

    public BeaconProvider(LocationModules modules)
    {
        this.modules = modules;
        this.handler = new BackgroundHandler("BeaconProvider");
        this.periodicReceivers = new TimedBatchBuffer<LocationReceiver>(handler)
        {
            @Override
            public void flush(List<LocationReceiver> receivers)
            {
                computeLocation(receivers, true);
            }
        };
    }

    /**
     * One location; force asks for a new Wi-Fi scan instead of a recent one.
     */
    public void register(final LocationReceiver receiver, final boolean force)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                computeLocation(Collections.singletonList(receiver), force);
            }
        });
    }

    public void register(final LocationReceiver receiver, final long intervalMs)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                periodicReceivers.schedule(intervalMs, receiver);
            }
        });
    }

    public void unregister(final LocationReceiver receiver)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                periodicReceivers.cancel(receiver);
            }
        });
    }

    private void computeLocation(List<LocationReceiver> receivers, boolean force)
    {
        Context context = modules.getAppContext();
        LocationData data = new LocationData();
        ErrorMessage errorMessage = new ErrorMessage();

        ScanDataFiller.addWifiData(errorMessage, data, modules.getWifiScanner().scan(force), modules.getWifiScanner().isAvailable());
        ScanDataFiller.addGpsData(errorMessage, data, modules.getGpsProvider().getLocation());
        ScanDataFiller.addProfileData(context, data);
        ScanDataFiller.addPermissionLevel(context, data);

        MessageInfo locationInfo = new MessageInfo(MessageInfo.MessageSource.UBEE_LOCATION);
        LocationData2 location;
        try
        {
            location = LocationApi.fetchLocationData(context, data);
            locationInfo.setSuccessful(location.hasLocation());
        }
        catch (NorneRaException e)
        {
            Logger2.info("Location request failed", e);
            location = new LocationData2();
            locationInfo.setSuccessful(false);
        }
        locationInfo.setTimestamp(System.currentTimeMillis());
        errorMessage.addInfo(locationInfo);

        for (LocationReceiver receiver : receivers)
        {
            try
            {
                receiver.onLocationReceived(location, data, errorMessage);
            }
            catch (Throwable throwable)
            {
                receiver.uncaughtException(Thread.currentThread(), throwable);
            }
        }
    }

    @Override
    public void start()
    {
        handler.start();
    }

    @Override
    public void stop()
    {
        handler.execute(new Runnable()
        {
            @Override
            public void run()
            {
                handler.quit();
                modules.getLifecycle().notifyStopped(BeaconProvider.this);
            }
        });
    }

    @Override
    public void destroy()
    {
    }
}
