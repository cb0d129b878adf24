/*
 * Persists the set of geofence categories through PersistableModel while keeping the registered
 * callbacks in memory only, so after a restart the restored categories can exist with no
 * listeners. Categories are recomputed from the live listeners whenever listeners change, and
 * changes are saved.
 */
package com.nornera.android.location.geofencing;

import android.content.Context;
import android.support.annotation.NonNull;

import com.nornera.android.core.log.LogHelper;
import com.nornera.android.models.util.PersistableModel;
import com.nornera.android.models.util.Persistence;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class GeofenceCategoryStore extends PersistableModel
{
    private static final String logTag = LogHelper.getTag(GeofenceCategoryStore.class);
    @Persistence.SerializedField(key = "categories")
    Set<String> categories;

    final Set<GeofenceCallback> listeners;

    /**
     * restore runs before listeners is assigned; when nothing was restored, categories is null and
     * starts empty.
     */
    public GeofenceCategoryStore(Context context)
    {
        super(0, false);
        restore(context);
        listeners = new HashSet<>();
        if(categories == null)
        {
            categories = new HashSet<>();
        }
    }

    /**
     * Compares the categories of all listeners, old and new, with the saved set, so the result is
     * true only if some category was not saved yet; it saves even when nothing changed.
     */
    public synchronized boolean addListeners(Context context, Collection<GeofenceCallback> callbacks)
    {
        listeners.addAll(callbacks);
        Set<String> newCategories = getCategories();

        boolean newCategoryAdded = categories.addAll(newCategories);
        save(context);
        return newCategoryAdded;
    }

    public synchronized boolean addListener(Context context, GeofenceCallback listener)
    {
        listeners.add(listener);
        boolean newCategoryAdded = categories.add(listener.getCategory());
        save(context);
        return newCategoryAdded;
    }

    /**
     * A category is dropped only when no remaining listener has it. Example: two listeners in
     * "food"; removing the first returns false without saving, removing the second drops "food",
     * saves and returns true.
     */
    public synchronized boolean removeListener(Context context, GeofenceCallback listener)
    {
        if(listeners.contains(listener))
        {
            listeners.remove(listener);

            if(!getCategories().contains(listener.getCategory()))
            {
                categories.remove(listener.getCategory());
                save(context);
                return true;
            }

        }

        return false;
    }

    @NonNull
    public synchronized Set<String> getCategories()
    {
        Set<String> categories = new HashSet<>();

        for(GeofenceCallback listener : listeners)
        {
            categories.add(listener.getCategory());
        }

        return categories;
    }

    @Override
    public String getUniqueName()
    {
        return "0pFECo4CqmIKrEBFmDUQ";
    }

    @Override
    protected void onUpgrade(int i, String s)
    {

    }

    @Override
    protected void onDowngrade(int i, String s)
    {

    }

    public synchronized boolean hasNoListeners()
    {
        return listeners.isEmpty();
    }
    /**
     * Returns the field itself, not a copy, so callers see and change the same set outside the
     * lock.
     */
    public synchronized Set<GeofenceCallback> getListeners()
    {
        return listeners;
    }

    @Override
    public synchronized boolean clear(Context context)
    {
        categories.clear();
        listeners.clear();
        return super.clear(context);
    }
}
