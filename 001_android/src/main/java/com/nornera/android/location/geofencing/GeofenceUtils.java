/*
 * Static helpers that filter, group and summarize SimpleGeofence collections for the geofencing
 * code. Geofences can be selected by whether a point lies inside their circle, by transition
 * flags, or by active state and session. isWithinRadius does the distance test behind
 * filterByLocation, filterByHolderLocation and isInside. getDelay decides each geofence's
 * effective delay, and the two minimum-delay methods fold those values. The rest extract request
 * ids and tags, bucket geofences by groupId, choose the receiver class for geofence intents and
 * render a transition bitmask as text.
 */
package com.nornera.android.location.geofencing;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.location.Geofence;
import com.nornera.android.NorneRaReceiver;
import com.nornera.android.location.LocationReceiver;
import com.nornera.android.private_.ValidationUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public final class GeofenceUtils
{
    /**
     * True when at least one geofence's transition field equals the exit constant; null or empty
     * input gives false.
     */
    public static boolean hasExitTransition( @Nullable Collection<SimpleGeofence> geofences )
    {
        return containsTransition( geofences, Geofence.GEOFENCE_TRANSITION_EXIT );
    }

    /**
     * Compares the single transition field by equality, unlike filterByTransition, which bit-tests
     * transitionMask.
     */
    private static boolean containsTransition( @Nullable Collection<SimpleGeofence> geofences, int transition )
    {
        if ( geofences != null)
        {
            for ( SimpleGeofence simpleGeofence : geofences )
            {
                if ( simpleGeofence.transition == transition )
                {
                    return true;
                }

            }
        }
        return false;
    }

    /**
     * Returns a new list, never null, of the geofences whose circle contains the given point, in
     * the input's iteration order; null input gives an empty list.
     */
    public static Collection<SimpleGeofence> filterByLocation( Collection<SimpleGeofence> geofences, double latitude,
                                                               double longitude )
    {
        List<SimpleGeofence> varPeriodGeofences = new ArrayList<>();

        if ( geofences != null )
        {
            for ( SimpleGeofence simpleGeofence : geofences )
            {
                if ( isWithinRadius( simpleGeofence, latitude, longitude ) )
                {
                    varPeriodGeofences.add( simpleGeofence );
                }
            }
        }

        return varPeriodGeofences;
    }

    /**
     * Every bit of flag must be set in bitmap, not just one: bitmap 0b011 with flag 0b010 gives
     * true, with flag 0b110 gives 0b010 != 0b110 and so false; a zero flag always gives true.
     */
    public static boolean hasFlag( int bitmap, int flag )
    {
        return ( bitmap & flag ) == flag;
    }

    /**
     * Smallest getDelay value among the geofences that contain the holder's position, with 0
     * standing for "none found yet"; e.g. two containing geofences with delays 30000 and 10000
     * give 10000, and no containing geofence gives 0. geofences is iterated directly, so it must
     * not be null.
     */
    public static long getMinimumDelay( Collection<SimpleGeofence> geofences,
                                        com.nornera.android.models.LocationInfo holder )
    {
        long delay = 0;

        for ( SimpleGeofence simpleGeofence : geofences )
        {
            if ( isInside( simpleGeofence, holder ) )
            {
                long _delay = getDelay( simpleGeofence, holder );

                // Set the minimum delay
                delay = ( delay == 0 ) ? _delay : Math.min( _delay, delay );
            }
        }

        return delay;
    }
    /**
     * Same folding as getMinimumDelay but over every geofence regardless of the holder's position;
     * an empty collection gives 0.
     */
    public static long getMinimumDelayAll( Collection<SimpleGeofence> geofences,
                                        com.nornera.android.models.LocationInfo holder )
    {
        long delay = 0;

        for ( SimpleGeofence simpleGeofence : geofences )
        {

                long _delay = getDelay( simpleGeofence, holder );

                // Set the minimum delay
                delay = ( delay == 0 ) ? _delay : Math.min( _delay, delay );

        }

        return delay;
    }

    /**
     * The session delay applies only when the holder has a session, sessionDelay is positive, and
     * the geofence lists either no session ids or the holder's id. In that case the smaller of
     * delay and sessionDelay wins, e.g. delay 60000 and sessionDelay 15000 give 15000; otherwise
     * delay is returned as is.
     */
    public static long getDelay( SimpleGeofence simpleGeofence, com.nornera.android.models.LocationInfo holder )
    {
        return ( holder.hasSession()
                && ( simpleGeofence.sessionDelay > 0 )
                && ( ( simpleGeofence.sessionIds.isEmpty() )
                || ( simpleGeofence.sessionIds.contains( holder.getSessionId() ) ) ) )
                ? Math.min( simpleGeofence.delay, simpleGeofence.sessionDelay ) : simpleGeofence.delay;
    }

    public static boolean isInside( SimpleGeofence simpleGeofence, com.nornera.android.models.LocationInfo holder )
    {
        return isWithinRadius( simpleGeofence, holder.getLatitude(), holder.getLongitude() );
    }

    /**
     * Location.distanceBetween writes the distance in meters into distance[0], so radius is
     * compared as meters. The boundary counts as inside: a point exactly radius meters away
     * returns true.
     */
    public static boolean isWithinRadius( SimpleGeofence simpleGeofence, double latitude, double longitude )
    {
        float[] distance = new float[1];

        Location.distanceBetween( simpleGeofence.latitude, simpleGeofence.longitude, latitude, longitude, distance );

        return simpleGeofence.radius >= distance[ 0 ];
    }

    public static Collection<SimpleGeofence> filterByHolderLocation( @NonNull com.nornera.android.models.LocationInfo holder,
                                                                     @NonNull Collection<SimpleGeofence> geofences )
    {
        return filterByLocation( geofences, holder.getLatitude(), holder.getLongitude() );
    }


    /**
     * Buckets geofences by groupId into a new map, creating each list the first time its key
     * appears. Geofences keep their input order within a bucket, and a null groupId becomes its
     * own key, since HashMap accepts null. Input that ValidationUtils.isEmpty reports as empty
     * gives an empty map.
     */
    public static HashMap<String, List<SimpleGeofence>> groupByRequestId( Collection<SimpleGeofence> geofences )
    {
        HashMap<String, List<SimpleGeofence>> group = new HashMap<>();

        if ( !ValidationUtils.isEmpty( geofences ) )
        {
            for ( SimpleGeofence simpleGeofence : geofences )
            {
                List<SimpleGeofence> requestGeofences = group.get( simpleGeofence.groupId );
                if ( requestGeofences == null )
                {
                    requestGeofences = new ArrayList<>();
                    group.put( simpleGeofence.groupId, requestGeofences );
                }
                requestGeofences.add( simpleGeofence );
            }
        }

        return group;
    }

    /**
     * Keeps the geofences whose transitionMask holds every bit of type, via hasFlag; e.g. a mask
     * of enter|exit matches type exit, but a mask of exit alone does not match enter|exit.
     */
    public static Collection<SimpleGeofence> filterByTransition( Collection<SimpleGeofence> geofences, int type )
    {
        List<SimpleGeofence> matches = new ArrayList<>();

        if ( geofences != null )
        {
            for ( SimpleGeofence simpleGeofence : geofences )
            {
                if ( hasFlag( simpleGeofence.transitionMask, type ) )
                {
                    matches.add( simpleGeofence );
                }
            }
        }

        return matches;
    }

    /**
     * One requestId per geofence held by the state, in iteration order, with duplicates kept.
     */
    public static List<String> getRequestIds( GeofenceState geofenceState )
    {
        List<String> requestIds = new ArrayList<>();
        for ( SimpleGeofence simpleGeofence : geofenceState.getGeofences() )
        {
            requestIds.add( simpleGeofence.requestId );
        }
        return requestIds;
    }

    /**
     * Same as getRequestIds but over a bare collection; GoogleGeofencingManager uses it to build
     * request groups and the id lists for removal.
     */
    public static List<String> extractRequestIds( Collection<SimpleGeofence> geofences )
    {
        List<String> requestIds = new ArrayList<>();
        for ( SimpleGeofence simpleGeofence : geofences )
        {
            requestIds.add( simpleGeofence.requestId );
        }
        return requestIds;
    }

    /**
     * A geofence passes only if its active flag is set, its tag is non-empty, and it is either
     * unrestricted by session (no session ids) or lists the holder's current session. A geofence
     * with session ids is therefore dropped whenever the holder has no session.
     */
    static Collection<SimpleGeofence> filterActive( Collection<SimpleGeofence> simpleGeofences, com.nornera.android.models.LocationInfo holder )
    {
        List<SimpleGeofence> active = new ArrayList<>();
        for ( SimpleGeofence simpleGeofence : simpleGeofences )
        {
            //check if is active
            if ( simpleGeofence.active )
            {
                //if has a tag and either no sessions or the current session
                if ( !ValidationUtils.isNullOrEmpty( simpleGeofence.tag ) && ( ValidationUtils.isEmpty( simpleGeofence.sessionIds ) || ( holder.hasSession() && simpleGeofence.sessionIds.contains( holder.getSessionId() ) ) ) )
                {
                    active.add( simpleGeofence );
                }
            }
        }
        return active;
    }

    /**
     * One tag per geofence, in order, with duplicates and null tags kept as they are.
     */
    static Collection<String> getTags( Collection<SimpleGeofence> simpleGeofence )
    {
        List<String> tags = new ArrayList<>();
        for ( SimpleGeofence geofence : simpleGeofence )
        {
            tags.add( geofence.tag );
        }
        return tags;
    }

    public static Intent getReceiverIntent( Context context )
    {
        Intent intent;

        // Use LocationReceiver when it is registered for boot broadcasts, else the generic receiver.
        if ( ValidationUtils.isReceiverRegistered( context, LocationReceiver.class, Intent.ACTION_BOOT_COMPLETED ) )
        {
            intent = new Intent( context, LocationReceiver.class );
        }
        else
        {
            intent = new Intent( context, NorneRaReceiver.class );
        }

        return intent;
    }

    /**
     * Switches on the whole value, so only the exact combinations listed get a name; a value
     * carrying any other bit falls to the default text.
     */
    public static String transitionToString( int transitionType )
    {
        switch ( transitionType )
        {
            case com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_ENTER:
                return "Enter";
            case com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_EXIT:
                return "Exit";
            case Geofence.GEOFENCE_TRANSITION_DWELL:
                return "Dwell";
            case Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT:
                return "Enter|Exit";
            case Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_DWELL:
                return "Enter|Dwell";
            case Geofence.GEOFENCE_TRANSITION_EXIT | Geofence.GEOFENCE_TRANSITION_DWELL:
                return "Exit|Dwell";
            case Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT | Geofence.GEOFENCE_TRANSITION_DWELL:
                return "Enter|Exit|Dwell";
            case 0:
                return "None";
            default:
                return "Unrecognized Transition";
        }
    }
}
