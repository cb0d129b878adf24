/*
 * Models a category as an id and a display name, with equality and hashing based on the id alone.
 * Static helpers pass lists and sets to JsonMapper for JSON conversion; the set form is stored
 * under the key "categories". getComparator returns a comparator that places the "other" category
 * last and orders the rest by normalized name.
 */
package com.nornera.android.models;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.models.util.JsonMapper;
import com.nornera.android.models.util.Persistence;
import com.nornera.android.private_.StringNormalizer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class Category extends Persistence
{

  private static final long serialVersionUID = -1858487642117862196L;

  /**
   * The id that getComparator places after every other category, whatever its name.
   */
  private static final String OTHER_CATEGORY = "other";

  @SerializedField(key = "id")
  private String id;

  @SerializedField(key = "name")
  private String name;

  public Category()
  {
    super();
  }

  public Category(String id, String name)
  {
    super();
    this.id = id;
    this.name = name;
  }

  public String getId()
  {
    return id;
  }

  public void setId(String id)
  {
    this.id = id;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  /**
   * Only id is hashed, which keeps hashCode consistent with equals; categories with id "5" named
   * "Food" and "Shops" are equal and hash alike.
   */
  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((id == null) ? 0 : id.hashCode());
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
    Category other = (Category) obj;
    if (id == null)
    {
      if (other.id != null)
        return false;
    }
    else if (!id.equals(other.id))
      return false;
    return true;
  }

  /**
   * Parses a JSON representation of a list of Category into their respective java model.
   * 
   * @param json JSON representation of those model objects.
   * @return The model objects.
   * @throws InvalidMappingException Provides cause of the error.
   */
  public static List<Category> parseListFromJSONArray(JSONArray json) throws InvalidMappingException
  {
    return (List<Category>) JsonMapper.fromJSONArray(json, Category.class, new ArrayList<Category>());
  }

  /**
   * Parses a list of Category into its JSON representation.
   * 
   * @param model The model objects.
   * @return JSON representation of those model objects.
   * @throws InvalidMappingException Provides cause of the error.
   */
  public static JSONArray parseListToJSONArray(List<Category> model) throws InvalidMappingException
  {
    return JsonMapper.toJSONArray(model);
  }

  /**
   * Reads the array under "categories" into a HashSet, so entries that share an id end up as one
   * element.
   */
  public static Set<Category> parseSetFromJSON(JSONObject json) throws InvalidMappingException
  {
    return (Set<Category>) JsonMapper.fromJSON(json, Category.class, "categories", new HashSet<Category>());
  }

  /**
   * Writes under the same "categories" key that parseSetFromJSON reads.
   */
  public static JSONObject parseSetToJSON(Set<Category> set) throws InvalidMappingException
  {
    return JsonMapper.toJSON(set, "categories");
  }

  @Override
  public String toString()
  {
    return this.getName();
  }

  public static Comparator<Category> getComparator()
  {
    return new Comparator<Category>()
            {
      @Override
      public int compare(Category lhs, Category rhs)
      {
        // The "other" check comes before the name comparison, so that id sorts last. Every
        // category compared needs a non-null id, or getId().equals throws a NullPointerException.
        if (lhs.getId().equals(OTHER_CATEGORY))
          return 1;
        else if (rhs.getId().equals(OTHER_CATEGORY))
          return -1;
        // The remaining names are compared after StringNormalizer.normalize, not as raw strings.
        return StringNormalizer.normalize(lhs.getName()).compareTo(StringNormalizer.normalize(rhs.getName()));
      }
            };
  }

}
