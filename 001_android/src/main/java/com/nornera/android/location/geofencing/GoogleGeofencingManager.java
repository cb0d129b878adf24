/*
 * Registers and removes geofences through LocationServices.GeofencingApi over a GoogleApiClient,
 * and turns incoming geofence broadcasts into per-category callbacks. It keeps a persisted set of
 * request groups, each tying a category to its request ids. start builds the client, loads the
 * saved groups and starts a task handler, and it must run before anything else because those
 * fields are created there. Add and remove calls first update and save the group set on the thread
 * manager. They then connect, with a blocking wait of up to 20 seconds, and report results either
 * by awaiting each PendingResult or through result callbacks reposted to the thread manager. For
 * an incoming event, each triggering id is mapped to the first group that contains it, and one
 * GeofenceRequest per category goes to that category's listener.
 */
package com.nornera.android.location.geofencing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.nornera.android.location.LocationComponent;
import com.nornera.android.location.LocationController;
import com.nornera.android.log.LogUtils;
import com.nornera.android.private_.CollectionUtils;
import com.nornera.android.private_.ComponentLocator;
import com.nornera.android.private_.MapUtils;
import com.nornera.android.private_.PreferencesStore;
import com.nornera.android.private_.ProviderFactory;
import com.nornera.android.private_.TaskHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Acts as its own client connection listener and as the uncaught-exception handler for its task
 * handler's thread.
 */
public class GoogleGeofencingManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationComponent, Thread.UncaughtExceptionHandler
{

    private static final String LOG_TAG = LogUtils.getTag( GoogleGeofencingManager.class );

    /**
     * One refresh PendingIntent, shared by every add request and by the remove-all call, so
     * removing by this intent drops every geofence registered through it.
     */
    private final PendingIntent pendingIntent;

    private final LocationController locationModule;

    /**
     * Worker created in the constructor and started in start; listener map edits and the shutdown
     * sequence run on it.
     */
    private final TaskHandler taskQueue;

    /**
     * 20000 ms, the upper bound for the blocking connect and for each synchronous await.
     */
    private static final long TIMEOUT = TimeUnit.SECONDS.toMillis( 20 );

    private GoogleApiClient apiClient;
    /**
     * Category to callback; edited on taskQueue, read when geofence events arrive, and set to null
     * by stop.
     */
    protected Map<String, GeofenceCallback> geofenceListeners;
    /**
     * Category-to-ids groups, saved to and loaded from preferences in their toString form; null
     * until start calls loadRequests.
     */
    protected Set<GeofenceRequestGroup> requests;

    /**
     * Returns the product of the factory registered with ComponentLocator for this class when
     * there is one, otherwise a plain instance; the cast expects that factory to create a
     * GoogleGeofencingManager or a subclass.
     */
    public static GoogleGeofencingManager getInstance( LocationController locationController )
    {
        ProviderFactory providerFactory = ComponentLocator.getFactory( GoogleGeofencingManager.class );
        if ( providerFactory == null )
        {
            return new GoogleGeofencingManager( locationController );
        }
        else
        {
            return ( GoogleGeofencingManager ) providerFactory.create
                    ( locationController );
        }
    }

    protected GoogleGeofencingManager( @NonNull LocationController locationModule )
    {

        this.locationModule = locationModule;

        // Passes this as the owner and as the uncaught-exception handler for the handler's thread.
        this.taskQueue = locationModule
                .getThreadManager().createTaskHandler( this, "ILMGeo", this );

        this.pendingIntent = GeofenceIntents.createRefreshPendingIntent( locationModule.getAppContext() );

        this.geofenceListeners = new HashMap<>();
    }

    @Override
    public void start()
    {
        apiClient = new GoogleApiClient.Builder( locationModule.getAppContext() )
                .addConnectionCallbacks( this )
                .addOnConnectionFailedListener( this )
                .addApi( LocationServices.API )
                .build();

        // Loaded before the handler starts, because add, remove and incoming events all read
        // requests.
        loadRequests();

        taskQueue.start();

        // Only the client is built above; the first blocking connect is posted to taskQueue rather
        // than run on the caller's thread.
        taskQueue.post( new Runnable()
        {
            @Override
            public void run()
            {
                ensureConnected();
            }
        } );
    }

    @Override
    public void stop()
    {
        // Shutdown runs as a task on taskQueue: it stops the handler, drops the listeners,
        // disconnects the client and then tells the dispatcher this component has stopped.
        taskQueue.post( new Runnable()
        {
            @Override
            public void run()
            {
                taskQueue.stop();

                geofenceListeners = null;

                disconnectClient();

                locationModule.getDispatcher().onComponentStopped( GoogleGeofencingManager.this );
            }
        } );
    }

    /**
     * The intent is handled on the thread manager; only the one recognized action is processed and
     * any other action is ignored.
     */
    public void handleIntent( final Intent intent )
    {
        locationModule.getThreadManager().
                post( this, new Runnable() {
                    @Override
                    public void run()
                    {
                        switch ( intent.getAction() )
                        {
                            case "com.nornera.android.OA2HSMW8HPZXK5Q6RNIW":
                                processGeofenceIntent( locationModule.getAppContext(), intent );
                                break;
                        }
                    }
                } );
    }

    public void removeGeofences( @NonNull Collection<SimpleGeofence> geofences,
                                 final String category, final GeofenceCallback callback, final boolean sync )
    {
        doRemoveGeofences( geofences, category, callback, sync );
    }

    protected void processGeofenceIntent( Context context, Intent intent )
    {

        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent( intent );
        // An event that reports an error is dropped without notifying any listener.
        if ( geofencingEvent.hasError() )
        {
            return;
        }

        Map<String, Collection<String>> map = mapTriggeredRequests(geofencingEvent);
        notifyListeners(geofencingEvent, map);
    }

    /**
     * For each category in the map that has a non-null registered callback, builds one
     * GeofenceRequest holding that category's triggered ids and delivers it on the thread manager;
     * categories with no listener are skipped.
     */
    protected void notifyListeners( GeofencingEvent geofencingEvent, Map<String, Collection<String>> map )
    {

        for ( String category : map.keySet() )
        {

            if ( geofenceListeners.containsKey( category ) )
            {
                final GeofenceCallback callback = geofenceListeners.get( category );

                if ( callback != null )
                {
                    final GeofenceRequest geofenceRequest = buildEvent( geofencingEvent, map.get( category ) );
                    locationModule.getThreadManager().post( this, new Runnable() {
                        @Override
                        public void run()
                        {
                            callback.onGeofenceEvent( geofenceRequest );
                        }
                    } );
                }
            }
        }
    }

    /**
     * Each triggering id takes its category from the first group in requests whose ids contain it,
     * and the inner loop stops there. An id held by several groups is therefore reported once,
     * under whichever group the HashSet yields first, and an id in no group is dropped. E.g. ids a
     * and b in group x and c in group y give {x:[a,b], y:[c]}.
     */
    protected Map<String, Collection<String>> mapTriggeredRequests( GeofencingEvent geofencingEvent )
    {
        List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
        Map<String, Collection<String>> result = new HashMap<>();


        for ( Geofence geofence : triggeringGeofences )
        {
            String requestId = geofence.getRequestId();
            for ( GeofenceRequestGroup group : requests )
            {
                Collection<String> requestIds = group.getRequestIds();
                String category = group.getCategory();
                if ( requestIds.contains( requestId ) )
                {
                    Collection<String> requestIdList = result.get( category );
                    if ( requestIdList == null )
                    {
                        requestIdList = new ArrayList<>();
                    }
                    requestIdList.add( requestId );
                    result.put( category, requestIdList );
                    break;
                }
            }
        }
        return result;
    }

    private GeofenceRequest buildEvent( GeofencingEvent geofencingEvent, Collection<String> requestIds )
    {
        GeofenceRequest event = new GeofenceRequest( 4 );
        event.setLocation( geofencingEvent.getTriggeringLocation() );
        event.setRequestIds( requestIds );
        event.setTransition( geofencingEvent.getGeofenceTransition() );
        // The event time is the triggering location's fix time, not the moment of delivery.
        event.setTime( geofencingEvent.getTriggeringLocation().getTime() );
        return event;
    }

    /**
     * Registration is queued on taskQueue, so it takes effect after this returns; a later call for
     * the same category replaces the earlier callback.
     */
    public void addListener( final GeofenceCallback callback, final String category )
    {
        taskQueue.enqueue( new Runnable() {
            @Override
            public void run()
            {
                geofenceListeners.put( category, callback );
            }
        } );
    }

    /**
     * Queued on taskQueue in the same way, so it is ordered with addListener calls.
     */
    public void removeListener( final String category )
    {
        taskQueue.enqueue( new Runnable() {
            @Override
            public void run()
            {
                geofenceListeners.remove( category );
            }
        } );
    }

    /**
     * Returns early when the dispatcher reports this component is not running, or when given an
     * empty collection; a null collection means remove everything. The stored groups are changed
     * on the thread manager, while the removal request is issued from the calling thread. That
     * thread may block up to 20 s in ensureConnected and, when sync, up to 20 s more for the
     * status.
     */
    private void doRemoveGeofences( Collection<SimpleGeofence> geofences, final String category,
                                    final GeofenceCallback callback, final boolean sync )
    {


        if ( !locationModule.getDispatcher().isRunning( GoogleGeofencingManager.this ) )
        {
            return;
        }

        if ( geofences != null && geofences.isEmpty() )
        {
            return;
        }

        final Collection<SimpleGeofence> finalGeofences = geofences;

        locationModule.getThreadManager().
                post( this, new Runnable() {
                    @Override
                    public void run()
                    {


                        //if geofences is null will remove all
                        if ( finalGeofences == null )
                        {
                            //will clear the requests
                            requests.clear();
                        }
                        else
                        {
                            // Removes whichever stored group equals one built from this category
                            // and these ids, as GeofenceRequestGroup's equality decides.
                            GeofenceRequestGroup requestGroup = new GeofenceRequestGroup(category,
                                    GeofenceUtils.extractRequestIds( finalGeofences ) );
                            requests.remove( requestGroup );
                        }

                        //save requests
                        saveRequests();
                    }
                } );

        // Without a connection, the stored groups are still changed, but no removal reaches the
        // location service and the callback receives nothing.
        if ( !ensureConnected() )
        {
            return;
        }

        PendingResult result = buildRemoveRequest( geofences );

        if ( result == null )
        {
            return;
        }

        if ( sync )
        {
            // Blocking path: the caller's thread waits for the status and the callback runs on
            // that thread.
            notifyStatus( callback, ( Status ) result.await( TIMEOUT, TimeUnit.MILLISECONDS ) );
        }
        else
        {
            //noinspection unchecked
            result.setResultCallback( new ResultCallback<Status>() {
                @Override
                public void onResult( @NonNull final Status r )
                {
                    // Async path: the status is reposted so the callback runs on the thread
                    // manager rather than on the result's thread.
                    locationModule.getThreadManager().post( GoogleGeofencingManager.this, new Runnable() {
                        @Override
                        public void run()
                        {
                            notifyStatus( callback, r );
                        }
                    } );
                }
            } );
        }
    }

    /**
     * Follows the same guard and flow as doRemoveGeofences, but the new group is added and saved
     * before the geofences are submitted. In sync mode each PendingResult is awaited in turn. The
     * first failure ends the loop and its text becomes the error, while the success messages
     * gathered so far are kept; e.g. statuses ok, fail, ok report one message plus the fail text,
     * and the third result is never awaited.
     */
    public void addGeofences2( @NonNull Collection<SimpleGeofence> geofences, final String category,
                              @NonNull final GeofenceCallback callback, final boolean sync )
    {

        if ( !locationModule.getDispatcher().isRunning( GoogleGeofencingManager.this ) )
        {
            return;
        }

        // No null case here, unlike removal, where null means all.
        if ( geofences.isEmpty() )
        {
            return;
        }

        final Collection<SimpleGeofence> finalGeofences = geofences;
        locationModule.getThreadManager().
                post( this, new Runnable() {
                    @Override
                    public void run()
                    {


                        GeofenceRequestGroup requestGroup = new GeofenceRequestGroup(category,
                                GeofenceUtils.extractRequestIds( finalGeofences ) );

                        // requests is a HashSet, so adding a group equal to a stored one leaves a
                        // single copy.
                        requests.add( requestGroup );

                        //save requests
                        saveRequests();
                    }
                } );

        if ( !ensureConnected() )
        {
            return;
        }

        Collection<PendingResult<Status>> results = buildAddResults( geofences );

        // No request was submitted, so the callback is not called.
        if ( results.isEmpty() )
        {
            return;
        }

        if ( sync )
        {
            Collection<String> messages = new ArrayList<>();
            String errorMessage = null;

            for ( PendingResult<Status> result : results )
            {
                Status r = result.await( TIMEOUT, TimeUnit.MILLISECONDS );

                if ( !r.isSuccess() )
                {
                    errorMessage = r.getStatusMessage();
                    break;
                }

                // Appending "" turns a null status message into the text "null".
                messages.add( r.getStatusMessage() + "" );
            }

            notifyResult( callback, messages, errorMessage );
        }
        else
        {
            notifyAfterAll( callback, results );
        }
    }

    /**
     * A null collection removes by the shared pendingIntent, clearing every geofence registered
     * with it; otherwise removal is by request id.
     */
    private PendingResult<Status> buildRemoveRequest( @Nullable Collection<SimpleGeofence> geofences )
    {
        PendingResult result;

        if ( geofences != null )
        {
            result = LocationServices.GeofencingApi.removeGeofences
                    ( apiClient, GeofenceUtils.extractRequestIds( geofences ) );
        }
        else
        {
            result = LocationServices.GeofencingApi.removeGeofences
                    ( apiClient, pendingIntent );
        }
        return result;
    }

    /**
     * A GeofencingRequest carries a single initial trigger, so geofences are bucketed by
     * initialTrigger; e.g. triggers ENTER, ENTER, DWELL give two add requests.
     */
    private Collection<PendingResult<Status>> buildAddResults( Collection<SimpleGeofence> geofences )
    {

        // one request per initial trigger
        ArrayList<PendingResult<Status>> results = new ArrayList<>();
        Map<Integer, List<Geofence>> group = new HashMap<>();

        for ( SimpleGeofence geofence : geofences )
        {
            MapUtils.addToList( group, geofence.initialTrigger, geofence.toGeofence() );
        }

        for ( Map.Entry<Integer, List<Geofence>> listEntry: group.entrySet() )
        {
            //add result into results
            CollectionUtils.addIfNotNull( results, addGeofencesRequest( listEntry.getValue(), listEntry.getKey() ) );

        }

        return results;
    }

    private void notifyResult( GeofenceCallback callback, Collection<String> successMessages, String errorMessage )
    {

        RequestResult requestResult = new RequestResult( successMessages, errorMessage );

        if ( callback != null )
        {
            callback.onRequestResult( requestResult );
        }
    }

    private void notifyStatus( GeofenceCallback callback, Status status )
    {
        if ( callback != null )
        {
            callback.onStatus( status );
        }
    }

    /**
     * Counts results down on the thread manager. The first failure sets the counter to 0 and
     * reports its error with the messages collected so far; later results then drive the counter
     * below zero and are ignored. With all successes the callback fires once, when the last result
     * arrives, e.g. after the third of three.
     */
    private void notifyAfterAll( final GeofenceCallback callback, final Collection<PendingResult<Status>> results )
    {

        final Collection<String> messages = new ArrayList<>();

        // A one-element array lets the anonymous callbacks share and change the count.
        final int[] remaining = {results.size()};

        for ( PendingResult<Status> result : results )
        {

            //noinspection unchecked
            result.setResultCallback( new ResultCallback<Status>() {
                @Override
                public void onResult( @NonNull final Status status )
                {
                    locationModule.getThreadManager().
                            post( GoogleGeofencingManager.this, new Runnable() {
                                @Override
                                public void run()
                                {
                                    remaining[ 0 ]--;

                                    if ( remaining[ 0 ] < 0 )
                                    {
                                        return;
                                    }

                                    String statusMessage = status.getStatusMessage();

                                    if ( !status.isSuccess() )
                                    {
                                        //error happened so stop other calls
                                        remaining[ 0 ] = 0;
                                        notifyResult( callback, messages, statusMessage );
                                    }
                                    else
                                    {
                                        messages.add( statusMessage );

                                        if ( remaining[ 0 ] == 0 )
                                        {
                                            notifyResult( callback, messages, null );
                                        }
                                    }
                                }
                            } );
                }
            } );
        }
    }

    /**
     * Blocks up to TIMEOUT to connect when needed, then reports the resulting state; a failed or
     * timed-out connect gives false rather than an exception.
     */
    private boolean ensureConnected()
    {
        if ( !isConnected() )
        {
            apiClient.blockingConnect( TIMEOUT, TimeUnit.MILLISECONDS );
        }

        return isConnected();
    }

    protected boolean isConnected()
    {
        return apiClient.isConnected();
    }

    /**
     * Accepts a null client, as before start, and disconnects only a client that is connected or
     * connecting.
     */
    private void disconnectClient()
    {
        if ( apiClient != null && ( apiClient.isConnected() || apiClient.isConnecting() ) )
        {
            apiClient.disconnect();
        }
    }

    /**
     * Returns null for an empty list, so buildAddResults skips it via addIfNotNull; otherwise
     * submits one request with the given initial trigger and the shared pendingIntent.
     */
    private PendingResult<Status> addGeofencesRequest( List<Geofence> geofences, int type )
    {
        PendingResult<Status> addGeofenceResult = null;

        if ( geofences.size() > 0 )
        {
            GeofencingRequest request = new GeofencingRequest.Builder()
                    .addGeofences( geofences )
                    .setInitialTrigger( type )
                    .build();


            addGeofenceResult = LocationServices.GeofencingApi
                    .addGeofences( apiClient, request, pendingIntent );
        }

        return addGeofenceResult;
    }

    /**
     * Rebuilds the group set from the strings stored under bundle_set, parsing each with
     * GeofenceRequestGroup's string constructor; with nothing stored the set starts empty.
     */
    private void loadRequests()
    {
        requests = new HashSet<>();

        Set<String> stringSet = getStore( locationModule
                .getAppContext() ).getStringSet( "bundle_set", new HashSet<String>() );
        for ( String requestGroup : stringSet )
        {
            requests.add( new GeofenceRequestGroup( requestGroup ) );
        }
    }

    private void saveRequests()
    {
        // Replaces the whole stored set with the toString form of every current group, the same
        // form loadRequests parses back.
        Set<String> stringSet = new HashSet<>();
        for ( GeofenceRequestGroup requestGroup : requests )
        {
            stringSet.add( requestGroup.toString() );
        }
        getStore( locationModule.getAppContext() ).putStringSet( "bundle_set", stringSet ).apply();
        Set<String> bundles = getStore( locationModule.getAppContext() ).getStringSet( "bundle_set", new HashSet<String>() );
        for ( String b: bundles ) {
        }
    }

    /**
     * All persisted state lives in one preferences file named after this class.
     */
    protected static PreferencesStore.Preferences getStore( Context context )
    {
        return PreferencesStore.getInstance( context ).getPreferences( "com.nornera.android.location.geofencing.GoogleGeofencingManager" );
    }

    /**
     * Connection callbacks and onReady take no action; connection state is checked on demand
     * through isConnected.
     */
    @Override
    public void onConnected( Bundle bundle )
    {

    }

    @Override
    public void onConnectionSuspended( int i )
    {

    }

    @Override
    public void onConnectionFailed( @NonNull ConnectionResult connectionResult )
    {

    }

    @Override
    public void onReady()
    {

    }

    /**
     * Outcome of an add: success when errorMessage is null, with messages holding the success
     * texts gathered before any failure.
     */
    public static class RequestResult
    {
        final Collection<String> messages;
        final String errorMessage;

        protected RequestResult( Collection<String> messages, String errorMessage )
        {
            this.messages = messages;
            this.errorMessage = errorMessage;
        }

        public boolean isSuccess()
        {
            return ( errorMessage == null );
        }

        @Override
        public String toString()
        {
            if ( errorMessage != null )
            {
                return "Request error message: " + errorMessage;
            }
            else
            {
                return "Request success messages: " + messages;
            }
        }
    }

    /**
     * Crashes on the task handler's thread are passed to the controller together with this
     * component.
     */
    @Override
    public void uncaughtException( Thread t, Throwable e )
    {
        locationModule.onUncaughtException( t, e, this );
    }
}
