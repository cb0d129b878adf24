/*
 * Turns geofence signals into transitions and applies them to the stored geofences and visits.
 * handleGeofenceEvent wraps a Play services intent into a GeofenceMonitoringEvent for process,
 * which first obtains a location if the event has none and then runs dispatchTransitions on
 * ThreadUtils. dispatchTransitions asks classify which geofences enter (1), exit (2), dwell (4),
 * refresh (8) or are removed (16), then calls the matching handler, which updates the listener's
 * store and then notifies the listener. A stored visit means the device counts as inside that
 * geofence; its dwelling flag records a reported dwell.
 */
package com.nornera.android.location.geofencing;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.nornera.android.location.LocationError;
import com.nornera.android.location.listeners.LocationCallback;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.log.Logger;
import com.nornera.android.models.ErrorMessage;
import com.nornera.android.models.LocationData2;
import com.nornera.android.private_.LocationRequestConfig;
import com.nornera.android.private_.LocationRetriever;
import com.nornera.android.private_.SdkState;
import com.nornera.android.private_.ThreadUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GeofenceEventHandler
{
    private static final String logTag = LogHelper.getTag(GeofenceEventHandler.class);
    // -------------------------------------------------------------------------------------------
    // [Fields]
    // -------------------------------------------------------------------------------------------

    private GeofenceListener listener;

    // -------------------------------------------------------------------------------------------
    // [Constructor]
    // -------------------------------------------------------------------------------------------

    public GeofenceEventHandler(GeofenceListener geofenceListener)
    {
        this.listener = geofenceListener;
    }

    // -------------------------------------------------------------------------------------------
    // [Methods]
    // -------------------------------------------------------------------------------------------

    public void process(final Context context, final GeofenceMonitoringEvent event)
    {
        // Errors while starting the work are only logged. When a location must be requested,
        // dispatch waits for its result; on a location error nothing is dispatched and
        // GeofenceManager.retryRefresh is called instead.
        try
        {
            // check if a location is available
            if(event.locationData == null)
            {
                LocationRetriever.requestLocation(context, new LocationCallback()
                {
                    @Override
                    public void onResult(LocationData2 result, ErrorMessage error)
                    {
                        // The fetched location is stored on the event so classify and every
                        // handler use the same one.
                        event.locationData = result;

                        ThreadUtils.execute(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                dispatchTransitions(context, event);
                            }
                        });
                    }

                    @Override
                    public void onError(LocationError e, ErrorMessage message)
                    {
                        GeofenceManager.getInstance(context).retryRefresh();
                    }
                }, new LocationRequestConfig(), GeofenceManager.CLASS_NAME);
            }
            else
            {
                ThreadUtils.execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        dispatchTransitions(context, event);
                    }
                });
            }
        }
        catch(Throwable t)
        {
            logError(Thread.currentThread(), t);
        }

    }

    /**
     * Synchronized so two dispatches cannot interleave their reads and writes of the visits.
     * Returns the classified transitions, or an empty array when the context is null or any step
     * throws; a throw midway keeps the store changes of handlers that already ran.
     */
    @NonNull
    protected synchronized SparseArray<Collection<SimpleGeofence>> dispatchTransitions(Context context,
                                                                          GeofenceMonitoringEvent event)
    {
        try
        {
            // Validate context
            if(context == null)
            {
                return new SparseArray<>();
            }

            GeofenceDatabaseHelper store = listener.getStore();

            GeofenceVisits visits = store.getVisits();
            SparseArray<Collection<SimpleGeofence>> transitionsGeofences = classify(store, visits, event);

            // SparseArray keeps its keys in ascending order, so handlers run as enter, exit,
            // dwell, refresh, remove. When a geofence gets both dwell and refresh, onDwell saves
            // its visit first and onRefresh reloads it.
            for(int i = 0; i < transitionsGeofences.size(); i++)
            {
                int transition = transitionsGeofences.keyAt(i);
                Collection<SimpleGeofence> geofences = transitionsGeofences.valueAt(i);

                switch(transition)
                {
                    // enter
                    case 1:
                        onEnter(geofences, event.locationData);
                        break;

                    // dwell
                    case 4:
                        onDwell(geofences, event.locationData);
                        break;

                    // exit
                    case 2:
                        onExit(geofences, event.locationData);
                        break;

                    // remove
                    case 16:
                        onRemove(geofences, event.locationData);
                        break;

                    // refresh
                    case 8:
                        onRefresh(geofences, event.locationData);
                        break;
                }
            }

            if(transitionsGeofences.size() == 0)
            {
            }

            return transitionsGeofences;
        }
        catch(Throwable t)
        {
            logError(Thread.currentThread(), t);
        }

        return new SparseArray<>();

    }


    /**
     * With no triggering ids (a polling check) every stored geofence is tested against the event
     * location; with ids, only the platform's reported transition is checked against the stored
     * visits, and transitions other than enter, exit and dwell yield nothing. In polling mode an
     * inside geofence with a visit can land under both 4 and 8.
     */
    public SparseArray<Collection<SimpleGeofence>> classify(GeofenceDatabaseHelper store, GeofenceVisits visits,
                                               GeofenceMonitoringEvent event)
    {
        SparseArray<Collection<SimpleGeofence>> transitionGeofences = new SparseArray
                <>();
        // no platform trigger: check every stored geofence against the location
        if (event.triggeringGeofences == null)        {

            Collection<SimpleGeofence> geofences = store.getAllGeofences();

            for (SimpleGeofence geofence : geofences)
            {
                // Expired geofences go only under remove and are not tested for position.
                if (geofence.isExpired())
                {
                    addGeofence(transitionGeofences, 16, geofence);
                    continue;
                }
                boolean isInside;

                isInside = GeofenceUtils.isInside(geofence, event.locationData);

                GeofenceState visit = visits.getVisit(geofence);
                if (isInside)
                {
                    if(visit == null)
                    {
                        addGeofence(transitionGeofences, 1, geofence);
                        continue;
                    }
                    else
                    {
                        // Dwell once time since entry reaches loiteringDelay, unless the visit is
                        // already dwelling. Example: entry at 0 with a delay of 300,000 dwells once
                        // from 300,000 on.
                        if (!visit.dwelling
                                && System.currentTimeMillis() - visit.entryTime >= geofence.loiteringDelay)
                        {
                            addGeofence(transitionGeofences, 4, geofence);
                        }

                        // A period of 0 or less turns refresh off. Example: period 60,000 and
                        // lastUpdate 1,000,000; at 1,060,001 the elapsed 60,001 exceeds the period
                        // and a refresh is added, while at exactly 1,060,000 it is not.
                        long reportPeriod = GeofenceUtils.getEffectiveDelay(geofence, event
                                .locationData);
                        long reportElapsed = System.currentTimeMillis() - visit.lastUpdate;
                        if (reportPeriod > 0 && reportElapsed > reportPeriod)
                        {
                            addGeofence(transitionGeofences, 8, geofence);
                            continue;
                        }
                    }

                }
                else
                {
                    // Outside with no visit means nothing changed, unless the geofence's initial
                    // triggers include EXIT, in which case an exit is reported even without an
                    // entry. Outside with a visit is always an exit.
                    if(visit == null &&
                            !GeofenceUtils.hasFlag(geofence.initialTriggerTransitions, Geofence
                        .GEOFENCE_TRANSITION_EXIT))
                    {
                        continue;
                    }
                    addGeofence(transitionGeofences, 2, geofence);
                }

            }
        }
        else
        // transitions reported for the triggering geofences
        {
            Collection<SimpleGeofence> triggeringGeofences = store.getGeofencesByIds(event
                    .triggeringGeofences);
            // Checking the visit keeps platform repeats from being reported twice: enter only
            // without a visit, exit only with one, dwell only when not already dwelling.
            if (event.transitionEvent == Geofence.GEOFENCE_TRANSITION_ENTER)
            {
                for (SimpleGeofence geofence : triggeringGeofences)
                {
                    GeofenceState visit = visits.getVisit(geofence);
                    if (visit == null)
                    {
                        addGeofence(transitionGeofences, event.transitionEvent, geofence);
                    }
                }
            }
            else if (event.transitionEvent == Geofence.GEOFENCE_TRANSITION_EXIT)
            {
                for (SimpleGeofence geofence : triggeringGeofences)
                {
                    GeofenceState visit = visits.getVisit(geofence);
                    if (visit != null)
                    {
                        addGeofence(transitionGeofences, event.transitionEvent, geofence);
                    }
                }
            }
            else if(event.transitionEvent == Geofence.GEOFENCE_TRANSITION_DWELL)
            {
                for (SimpleGeofence geofence : triggeringGeofences)
                {
                    GeofenceState visit = visits.getVisit(geofence);
                    if (visit == null || !visit.dwelling)
                    {
                        addGeofence(transitionGeofences, event.transitionEvent, geofence);
                    }
                }
            }
        }

        return transitionGeofences;
    }

    /**
     * Records a visit for every entered geofence, stamped with the location timestamp as both
     * entry time and last update, before notifying; geofences that filterByTransition leaves out
     * still get a visit and count as inside. The location must be non-null since its timestamp is
     * read.
     */
    protected void onEnter(Collection<SimpleGeofence> geofences, LocationData2 location)
    {
        GeofenceDatabaseHelper store = listener.getStore();

        // generate new visits
        GeofenceVisits newVisits = new GeofenceVisits();
        for (SimpleGeofence geofence : geofences)
        {
            newVisits.putVisit(geofence, new GeofenceState(location.getTimestamp(),
                    location.getTimestamp(), false));
        }

        // append new visits
        store.insertVisits(newVisits);

        // filter and notify
        Collection<SimpleGeofence> appliable = GeofenceUtils.filterByTransition(geofences,
                1);
        // The listener is not called when the filter leaves nothing.
        if(appliable.size() > 0) listener.onEnter(appliable, location);
    }

    /**
     * Loads all visits, marks each geofence dwelling and writes the whole set back. A geofence
     * without a visit, as with a platform dwell with no recorded entry, gets a new visit set to
     * now with dwelling true, so classify will not report its dwell again.
     */
    protected void onDwell(Collection<SimpleGeofence> geofences, LocationData2 location)
    {
        GeofenceDatabaseHelper store = listener.getStore();

        GeofenceVisits persistedVisits = store.getVisits();
        for (SimpleGeofence geofence : geofences)
        {
            GeofenceState visit = persistedVisits.getVisit(geofence);
            if(visit == null)
            {
                persistedVisits.putVisit(geofence, new GeofenceState(System.currentTimeMillis(),
                        System.currentTimeMillis(), true));
            }
            else
            {
                visit.dwelling = true;
                visit.lastUpdate = System.currentTimeMillis();
            }

        }
        store.insertVisits(persistedVisits);

        // filter and notify
        Collection<SimpleGeofence> appliable = GeofenceUtils.filterByTransition(geofences,
                4);
        if(appliable.size() > 0) listener.onDwell(appliable, location);
    }

    /**
     * Deleting the visits makes the next inside result for these geofences a fresh enter.
     */
    protected void onExit(Collection<SimpleGeofence> geofences, LocationData2 location)
    {
        GeofenceDatabaseHelper store = listener.getStore();
        // delete current visits
        store.deleteVisits(geofences);

        // filter and notify
        Collection<SimpleGeofence> appliable = GeofenceUtils.filterByTransition(geofences,
                2);
        if(appliable.size() > 0) listener.onExit(appliable, location);
    }


    /**
     * Only lastUpdate moves, restarting the period classify checks; geofences without a visit are
     * skipped in the store but still passed, unfiltered, to the listener.
     */
    protected void onRefresh(Collection<SimpleGeofence> geofences, LocationData2 location)
    {
        GeofenceDatabaseHelper store = listener.getStore();

        GeofenceVisits persistedVisits = store.getVisits();
        // update last update time

        for (SimpleGeofence geofence : geofences)
        {
            GeofenceState state = persistedVisits.getVisit(geofence);
            if(state != null)
            {
                state.lastUpdate = System.currentTimeMillis();
            }

        }

        store.insertVisits(persistedVisits);

        listener.onRefresh(geofences, location);
    }

    /**
     * Deletes the geofences from the store before the listener hears of them; no transition filter
     * is applied.
     */
    protected void onRemove(Collection<SimpleGeofence> geofences, LocationData2 location)
    {
        GeofenceDatabaseHelper store = listener.getStore();
        store.deleteGeofences(geofences);

        listener.onRemove(geofences, location);
    }

    // -------------------------------------------------------------------------------------------
    // [Utils]
    // -------------------------------------------------------------------------------------------

    private void addGeofence(SparseArray<Collection<SimpleGeofence>> transitionGeofences, Integer state,
                             SimpleGeofence geofence)
    {
        // Buckets are created on first use, so the result only holds keys that received a
        // geofence.
        Collection<SimpleGeofence> stateGeofences = transitionGeofences.get(state);

        if(stateGeofences == null)
        {
            stateGeofences = new ArrayList<>();
            transitionGeofences.put(state, stateGeofences);
        }

        stateGeofences.add(geofence);
    }

    // -------------------------------------------------------------------------------------------
    // [Other methods]
    // -------------------------------------------------------------------------------------------

    public void handleGeofenceEvent(Context context, Intent intent)
    {
        try
        {
            GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
            // An event with an error is dropped without logging or dispatch.
            if (geofencingEvent.hasError())
            {
                return;
            }

            // fetch triggering geofences
            List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();

            // get transition
            int transition = geofencingEvent.getGeofenceTransition();

            // get location where the trigger happened
            Location location = geofencingEvent.getTriggeringLocation();

            // An empty trigger list is ignored. Otherwise the event carries the platform location,
            // its time as timestamp, the triggering request ids and the transition, which puts
            // classify into its platform mode.
            if(!triggeringGeofences.isEmpty())
            {
                GeofenceMonitoringEvent event = new GeofenceMonitoringEvent
                        (4);
                event.setLocation(location);
                event.setTriggeringGeofences(GeofenceUtils.toRequestIds(triggeringGeofences));
                event.setTransitionEvent(transition);
                event.setTimestamp(location.getTime());
                process(context, event);
            }
        }
        catch (Throwable t)
        {
            logError(Thread.currentThread(), t);
        }
    }

    private static void logError(Thread thread, Throwable t)
    {
        Logger.error(logTag, t, SdkState.Module.GEOFENCING);
    }

}
