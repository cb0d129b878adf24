/*
 * Keeps ids and values in two parallel lists that add fills together, so position i in one list
 * pairs with position i in the other.
 */
package com.nornera.android.core.database;

import java.util.ArrayList;
import java.util.List;

public class IdAndValueList<E>
{
  private ArrayList<Long> mIdList;
  private ArrayList<E> mValueList;

  public IdAndValueList()
  {
    mIdList = new ArrayList<>();
    mValueList = new ArrayList<>();
  }

  public void add(long id, E value)
  {
    mIdList.add(id);
    mValueList.add(value);
  }

  public long getId(int index)
  {
    return mIdList.get(index);
  }

  public E getValue(int index)
  {
    return mValueList.get(index);
  }

  /**
   * Finds the first value equal to the argument, using equals, and returns the id at the same
   * index, or -1 when nothing matches.
   */
  public long getIdFromValue(E object)
  {
    int index = mValueList.indexOf(object);
    if (index > -1)
    {
      return mIdList.get(index);
    }
    else
    {
      return -1;
    }
  }

  /**
   * Returns the backing list itself, so any change made through it must keep both lists the same
   * length.
   */
  public List<Long> getIds()
  {
    return mIdList;
  }

  public List<E> getValues()
  {
    return mValueList;
  }

  public int size()
  {
    return mIdList.size();
  }

  public boolean isEmpty()
  {
    return mIdList.size() == 0;
  }

  @Override
  public String toString()
  {
    return "IdAndValueList{" +
        "mIdList=" + mIdList +
        ", mValueList=" + mValueList +
        '}';
  }
}
