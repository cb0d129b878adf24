/*
 * Turns a location, or a request naming specific geofences, into geofence transitions and acts on
 * them. processGeofences asks selectGeofences to group stored geofences under the integer codes 1,
 * 2, 4, 8 and 16. It then runs one handler per group; each handler updates the per-geofence times
 * kept in GeofenceDatabase and calls back the GeofenceListener. Groups are handled in ascending
 * code order, because SparseArray keeps its keys sorted.
 */
package com.nornera.android.location.geofencing;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.nornera.android.log.ErrorLogger;
import com.nornera.android.log.LogTagFactory;
import com.nornera.android.models.LocationInfo;
import com.nornera.android.private_.LogCategory;
import com.nornera.android.private_.MainThreadRunner;

import java.util.ArrayList;
import java.util.Collection;

public class GeofenceDispatcher
{

  private static final String TAG = LogTagFactory.create(GeofenceDispatcher.class);

  protected GeofenceListener listener;
  protected GeofenceDatabase geofenceStore;

  public GeofenceDispatcher(@NonNull GeofenceDatabase geofenceStore, @NonNull GeofenceListener listener)
  {
    this.listener = listener;
    this.geofenceStore = geofenceStore;
  }

  public void dispatchGeofences(final Context context, final GeofenceRequest request)
  {
    try
    {
      // The work is handed to MainThreadRunner, so this catch covers only failures while handing
      // it off; errors inside processGeofences are caught there.
      MainThreadRunner.execute(new Runnable()
      {
        @Override
        public void run()
        {
          processGeofences(context, request);
        }
      });
    } catch (Throwable throwable)
    {
      logError(Thread.currentThread(), throwable);
    }
  }

  /**
   * Synchronized so two dispatches cannot interleave their read, change and save of the stored
   * state. Returns the grouping it acted on, or an empty array when context is null or anything
   * throws.
   */
  @NonNull
  protected synchronized SparseArray<Collection<SimpleGeofence>> processGeofences(Context context, GeofenceRequest request)
  {
    try
    {
      if (context == null)
      {
        return new SparseArray<Collection<SimpleGeofence>>();
      }

      SparseArray<Collection<SimpleGeofence>> geofencesByEvent = selectGeofences(geofenceStore.getState(), request);
      for (int i = 0; i < geofencesByEvent.size(); i++)
      {
        int transition = geofencesByEvent.keyAt(i);
        Collection<SimpleGeofence> geofences = geofencesByEvent.valueAt(i);

        switch (transition)
        {
          case 1:
            handleNew(geofences, request.location);
            break;
          case 2:
            handleExited(geofences, request.location);
            break;
          case 4:
            handleEntered(geofences, request.location);
            break;
          case 8:
            handleDwelling(geofences, request.location);
            break;
          case 16:
            handleDeleted(geofences, request.location);
            break;
          default:
            break;
        }
      }

      // Only a request that selected nothing is reported as handled here; when groups exist, the
      // listener hears of them through the handlers' callbacks instead.
      if (geofencesByEvent.size() == 0)
      {
        listener.onRequestHandled(request);
      }

      return geofencesByEvent;
    } catch (Throwable throwable)
    {
      logError(Thread.currentThread(), throwable);

      return new SparseArray<Collection<SimpleGeofence>>();
    }
  }

  /**
   * Works in two modes. With no geofenceIds, every stored geofence is tested against
   * request.location. With ids, only those fences are checked against the stored state for
   * request.transition, and a transition other than 1, 2 or 4 selects nothing.
   */
  public SparseArray<Collection<SimpleGeofence>> selectGeofences(GeofenceState geofenceState, GeofenceRequest request)
  {
    SparseArray<Collection<SimpleGeofence>> geofencesByEvent = new SparseArray<Collection<SimpleGeofence>>();
    if (request.geofenceIds == null)
    {
      for (SimpleGeofence g : geofenceStore.getGeofences())
      {
        // Deleted fences go only to group 16 and are not tested against the location.
        if (g.isDeleted())
        {
          addToGroup(geofencesByEvent, 16, g);
          continue;
        }

        boolean isInsideGeofence = GeofenceUtils.isInside(g, request.location);
        GeofenceTimes times = geofenceState.get(g);

        if (isInsideGeofence)
        {
          // A fence with no saved times is reported only as new on this pass, so it cannot also
          // reach group 4 or 8 until its times exist.
          if (times == null)
          {
            addToGroup(geofencesByEvent, 1, g);
            continue;
          }

          // Counted from firstSeenTime. For example, first seen at 10 000, now 40 000 and
          // loiteringDelay 30 000 puts it in group 4. Geofences already flagged as entered are skipped.
          if (!times.entered && System.currentTimeMillis() - times.firstSeenTime >= g.loiteringDelay)
          {
            addToGroup(geofencesByEvent, 4, g);
          }

          // Dwell is measured from lastEventTime, which handleEntered and handleDwelling reset.
          // With a dwell time of 60 000, a last event at 100 000 and now at 170 000, 70 000 > 60
          // 000 selects group 8. A fence can land in groups 4 and 8 on the same pass, and a dwell
          // time of 0 or less never selects group 8.
          long dwellTime = GeofenceUtils.getDwellTime(g, request.location);
          long timeSinceEnter = System.currentTimeMillis() - times.lastEventTime;
          if (dwellTime > 0 && timeSinceEnter > dwellTime)
          {
            addToGroup(geofencesByEvent, 8, g);
          }
        } else
        {
          // Outside the fence, it counts as exited if state exists, or for the macro (type 2)
          // even without state.
          if (times != null || g.type == 2)
          {
            addToGroup(geofencesByEvent, 2, g);
          }
        }
      }
    } else
    {
      Collection<SimpleGeofence> fences = geofenceStore.findGeofences(request.geofenceIds);
      // Targeted requests keep only fences whose stored state fits the transition: 1 needs no
      // state, 2 needs existing state, and 4 needs either no state or one not yet entered.
      if (request.transition == 1)
      {
        for (SimpleGeofence g : fences)
        {
          GeofenceTimes times = geofenceState.get(g);
          if (times == null)
          {
            addToGroup(geofencesByEvent, request.transition, g);
          }
        }
      } else if (request.transition == 2)
      {
        for (SimpleGeofence g : fences)
        {
          GeofenceTimes times = geofenceState.get(g);
          if (times != null)
          {
            addToGroup(geofencesByEvent, request.transition, g);
          }
        }
      } else if (request.transition == 4)
      {
        for (SimpleGeofence g : fences)
        {
          GeofenceTimes times = geofenceState.get(g);
          if (times == null || !times.entered)
          {
            addToGroup(geofencesByEvent, request.transition, g);
          }
        }
      }
    }

    return geofencesByEvent;
  }

  /**
   * Stores fresh times taken from the location's timestamp with entered false, which starts both
   * the loitering and dwell clocks for the next selectGeofences pass. It then notifies the
   * listener with the fences that filterByTransition keeps for code 1.
   */
  protected void handleNew(Collection<SimpleGeofence> g, LocationInfo location)
  {
    GeofenceDatabase store = geofenceStore;
    GeofenceState state = new GeofenceState();
    for (SimpleGeofence geofence : g)
    {
      state.put(geofence, new GeofenceTimes(location.getTimestamp(), location.getTimestamp(), false));
    }
    store.saveState(state);

    Collection<SimpleGeofence> geofences = GeofenceUtils.filterByTransition(g, 1);
    if (geofences.size() > 0)
    {
      listener.onGeofencesEntered(geofences, location);
    }
  }

  /**
   * Marks each fence entered so group 4 is not selected for it again, and moves lastEventTime to
   * the current clock, which restarts the dwell wait. A fence with no state gets one created
   * already entered.
   */
  protected void handleEntered(Collection<SimpleGeofence> g, LocationInfo location)
  {
    GeofenceDatabase store = geofenceStore;
    GeofenceState state = store.getState();
    for (SimpleGeofence geofence : g)
    {
      GeofenceTimes times = state.get(geofence);
      if (times == null)
      {
        state.put(geofence, new GeofenceTimes(System.currentTimeMillis(), System.currentTimeMillis(), true));
      } else
      {
        times.entered = true;
        times.lastEventTime = System.currentTimeMillis();
      }
    }
    store.saveState(state);

    // The listener is called only when at least one fence survives the filter for code 4.
    Collection<SimpleGeofence> geofences = GeofenceUtils.filterByTransition(g, 4);
    if (geofences.size() > 0)
    {
      listener.onGeofencesExited(geofences, location);
    }
  }

  /**
   * Dropping the saved times makes the fence new again the next time it is found inside. Outside,
   * it is then reported as exited again only if its type is 2.
   */
  protected void handleExited(Collection<SimpleGeofence> g, LocationInfo location)
  {
    geofenceStore.removeStates(g);
    Collection<SimpleGeofence> geofences = GeofenceUtils.filterByTransition(g, 2);
    if (geofences.size() > 0)
    {
      listener.onGeofencesDwelling(geofences, location);
    }
  }

  protected void handleDwelling(Collection<SimpleGeofence> g, LocationInfo location)
  {
    GeofenceDatabase store = geofenceStore;
    GeofenceState state = store.getState();
    for (SimpleGeofence geofence : g)
    {
      GeofenceTimes times = state.get(geofence);
      if (times != null)
      {
        // Moving lastEventTime forward means group 8 is selected again only after another full
        // dwell time. Unlike the other handlers, this one gives the listener every fence in the
        // group without filtering.
        times.lastEventTime = System.currentTimeMillis();
      }
    }
    store.saveState(state);
    listener.onGeofencesTriggered(g, location);
  }

  protected void handleDeleted(Collection<SimpleGeofence> g, LocationInfo location)
  {
    // Once removed from the store, the fences no longer appear as deleted in the next full scan.
    geofenceStore.removeGeofences(g);
    listener.onGeofencesRemoved(g, location);
  }

  /**
   * Creates each group's list on first use, and fences keep the order in which they were added.
   */
  private void addToGroup(SparseArray<Collection<SimpleGeofence>> g, Integer eventType, SimpleGeofence geofence)
  {
    Collection<SimpleGeofence> geofences = g.get(eventType);
    if (geofences == null)
    {
      geofences = new ArrayList<SimpleGeofence>();
      g.put(eventType, geofences);
    }
    geofences.add(geofence);
  }

  private static void logError(Thread thread, Throwable throwable)
  {
    ErrorLogger.log(TAG, throwable, LogCategory.Module.GEOFENCING);
  }

}
