package com.nornera.android.models;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.models.util.JsonMapper;
import com.nornera.android.models.util.Persistence;
import com.nornera.android.private_.DebugLog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Maps are equal exactly when their identifiers are equal. Version, floor, name, image URL and
 * loaded state do not affect equals or hashCode.
 */
public class RetailMap extends Persistence
{
  private static final long serialVersionUID = -3278490226897002853L;

  @SerializedField(key = "id")
  private String identifier;

  @SerializedField(key = "version")
  private long version;

  @SerializedField(key = "floor")
  private int floor;

  @SerializedField(key = "name")
  private String name;

  @SerializedField(key = "img_url")
  private String imageUrl;

  private boolean loaded;

  public RetailMap()
  {
    super();
  }

  /**
   * A mapping failure is caught here and does not reach the caller, so the object may be returned
   * only partly filled. The stack trace is printed only while DebugLog is enabled.
   */
  public RetailMap(JSONObject json)
  {
    try
    {
      this.parseFromJSON(json);
    }
    catch (InvalidMappingException e)
    {
      if (DebugLog.isEnabled())
        e.printStackTrace();
    }
  }

  public static List<RetailMap> parseListFromJSON(JSONObject json) throws InvalidMappingException
  {
    return parseListFromJSON(RetailMap.class, json);
  }

  public static List<RetailMap> parseListFromJSON(Class<? extends RetailMap> clazz, JSONObject json)
          throws InvalidMappingException
  {
    // The list is read from the array under the key "retail_maps" in the given object.
    return (List<RetailMap>) JsonMapper.fromJSON(json, clazz, "retail_maps", new ArrayList<>());
  }

  public static List<RetailMap> parseListFromJSONArray(JSONArray json) throws InvalidMappingException
  {
    return (List<RetailMap>) JsonMapper.fromJSONArray(json, RetailMap.class, new ArrayList<RetailMap>());
  }

  public static JSONArray parseListToJSONArray(List<RetailMap> model) throws InvalidMappingException
  {
    return JsonMapper.toJSONArray(model);
  }

  /**
   * Whether this is a newer version than another {@link RetailMap}
   * @param serializableRetailMap The seralizable retail map to check
   * @return If this version is newer
   */
  public boolean hasNewerVersion(RetailMap serializableRetailMap)
  {
    // The comparison is strict, so equal versions give false. For example, 5 against 5 is false
    // and 6 against 5 is true. The argument must not be null.
    return this.version > serializableRetailMap.version;
  }

  /**
   * Gets retail map id
   * @return Id
   */
  public String getId()
  {
    return identifier;
  }

  /**
   * Sets map id
   * @param id The map id
   */
  public void setId(String id)
  {
    this.identifier = id;
  }

  /**
   * Gets map version
   * @return Version
   */
  public long getVersion()
  {
    return version;
  }

  /**
   * Sets map version
   * @param version The map version
   */
  public void setVersion(long version)
  {
    this.version = version;
  }

  /**
   * Gets map floor
   * @return The map floor
   */
  public int getFloor()
  {
    return floor;
  }

  /**
   * Sets map floor
   * @param floor The map floor
   */
  public void setFloor(int floor)
  {
    this.floor = floor;
  }

  /**
   * Gets the map name
   * @return The map name
   */
  public String getName()
  {
    return name;
  }

  /**
   * Sets the map name
   * @param name The map name
   */
  public void setName(String name)
  {
    this.name = name;
  }

  /**
   * Gets the map image url
   * @return The map image url
   */
  public String getImageUrl()
  {
    return imageUrl;
  }

  /**
   * Sets the map image url
   * @param imageUrl The map image url
   */
  public void setImageUrl(String imageUrl)
  {
    this.imageUrl = imageUrl;
  }

  @Override
  public String toString()
  {
    return this.getName();
  }

  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((identifier == null) ? 0 : identifier.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    RetailMap other = (RetailMap) obj;
    if (identifier == null)
    {
      if (other.identifier != null)
        return false;
    }
    else if (!identifier.equals(other.identifier))
      return false;
    return true;
  }

  /**
   * Gets stored load state
   * @return Whether the mapped was loaded
   */
  public boolean isLoaded()
  {
    return loaded;
  }

  /** 
   * Sets the load state
   * @param loaded Whether the mapped was loaded
   */
  public void setLoaded(boolean loaded)
  {
    this.loaded = loaded;
  }

  /**
   * Gets comparator by floor
   * @return The comparator 
   */
  public static Comparator<RetailMap> getComparatorByFloor()
  {
    return new Comparator<RetailMap>()
            {
      @Override
      public int compare(RetailMap lhs, RetailMap rhs)
      {
        // Sorts by ascending floor, for example -1, 0, 2. Integer.compareTo is used rather than
        // subtraction, so extreme floor values cannot overflow.
        return Integer.valueOf(lhs.getFloor()).compareTo(Integer.valueOf(rhs.getFloor()));
      }
            };
  }

  /**
   * Gets retail map with given floor
   * @param maps List of retail maps
   * @param floor Floor to look
   * @return Map with given floor
   */
  public static RetailMap getRetailMapByFloor(List<RetailMap> maps,
          int floor)
  {
    // Returns the first match in list order, or null when no map has that floor or the list is
    // empty. The list and its elements must not be null.
    for (RetailMap map : maps)
    {
      if (map.getFloor() == floor)
      {
        return map;
      }
    }
    return null;
  }
}
