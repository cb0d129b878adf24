/*
 * Keeps the persisted set of geofence category names. The constructor restores it through
 * PersistentModel, and each mutator changes the set, saves it and reports whether anything changed
 * so callers can decide to refresh. Every public method synchronizes on the instance.
 */
package com.nornera.android.location.geofencing;

import android.content.Context;

import com.nornera.android.log.LogTagFactory;
import com.nornera.android.models.util.PersistentModel;
import com.nornera.android.models.util.Persisted;
import com.nornera.android.private_.Preconditions;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class GeofenceCategories extends PersistentModel
{

  private static final String TAG = LogTagFactory.create(GeofenceCategories.class);

  @Persisted.Field(name = "categories")
  private Set<String> categories;

  public GeofenceCategories(Context context)
  {
    super(0, false);
    restore(context);
    // If restore leaves the field null, as when nothing was saved, an empty set is used so the
    // other methods never see null.
    if (categories == null)
    {
      categories = new HashSet<String>();
    }
  }

  @Override
  public String getUniqueName()
  {
    return "com.nornera.android.location.0pFECo4CqmIKrEBFmDUQ";
  }

  @Override
  protected void onUpgrade(int oldVersion, String previousModel)
  {
    // nothing to do
  }

  @Override
  protected void onDowngrade(int newVersion, String newModel)
  {
    // nothing to do
  }

  public synchronized boolean isEmpty()
  {
    return categories.isEmpty();
  }

  public synchronized Set<String> getCategories()
  {
    return categories;
  }

  public synchronized boolean setCategories(Context context, Collection<String> cats)
  {
    // The comparison ignores order, so {a,b} against [b,a] returns false without saving.
    // Duplicates in cats pass the size test wrongly, so [a,a,b] against {a,b} rewrites and saves
    // the same set and returns true.
    if (cats.size() == categories.size() && categories.containsAll(cats) && cats.containsAll(categories))
    {
      return false;
    }

    categories.clear();
    categories.addAll(cats);
    save(context);
    return true;
  }

  public synchronized boolean addCategory(Context context, String cat)
  {
    Preconditions.checkNotEmpty(cat, "Geofence Category");
    // Saves even when cat was already present; the result still tells whether the set grew.
    boolean changes = categories.add(cat);
    save(context);
    return changes;
  }

  public synchronized boolean removeCategory(Context context, String cat)
  {
    Preconditions.checkNotEmpty(cat, "Geofence Category");

    if (categories.contains(cat))
    {
      categories.remove(cat);
      save(context);
      return true;
    }

    return false;
  }

}
