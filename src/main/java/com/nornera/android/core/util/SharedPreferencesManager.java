package com.nornera.android.core.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.log.LogHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A helper class based around Android's SharedPreferences.
 * Instead of saving each property individually, it places them in a group (an Entry), stored as a
 * single serialized string value inside a common SharedPreferences file.
 * Even with a single string, we're able to store ints, booleans, doubles, floats, longs, Strings
 * and sets of strings.
 * <p/>
 * ***** USAGE
 * <p/>
 * Get the Entry using the correct key:
 * <pre>
 * SharedPreferencesManager.Entry entry =
 *    SharedPreferencesManager.getInstance(context).getEntry("key");
 * </pre>
 * You can now read/write your values, chaining the put calls and committing once:
 * <pre>
 * String myString = entry.getString("some string", "defaultValue");
 *
 * entry.put("some string", "here is another String")
 *      .remove("i don't need this anymore")
 *      .put("a key", new HashSet<String>())
 *      .commit();
 * </pre>
 */
public class SharedPreferencesManager {

  private static final String logTag = LogHelper.getTag(SharedPreferencesManager.class);

  /// Class fields

  // The singleton instance
  private static SharedPreferencesManager instance;

  // We need this for ... everything.
  private Context context;

  // This is a memory cache for our data.
  private ConcurrentHashMap<String, Entry> memoryCache = new ConcurrentHashMap<>();

  // This is our file on shared_prefs
  @VisibleForTesting
  protected SharedPreferences mSharedPreferences;
  @VisibleForTesting
  protected static final String SDK_PREFS_NAME = "SDK_SHARED_PREFERENCES";
  /**
   * Formatted with the package name and then the preferences name, e.g. "com.example" and
   * "SDK_SHARED_PREFERENCES" give /data/data/com.example/shared_prefs/SDK_SHARED_PREFERENCES.xml.
   */
  @SuppressLint("SdCardPath")
  @VisibleForTesting
  protected static final String PREFS_FILE_PATH = "/data/data/%s/shared_prefs/%s.xml";

  /**
   * Constructor for our base class.
   *
   * @param context the base context required to get the file on shared_prefs
   */
  private SharedPreferencesManager(Context context) {
    // Only the application context is kept, so the singleton does not hold on to a shorter-lived
    // context passed in.
    this.context = context.getApplicationContext();
    mSharedPreferences = context.getSharedPreferences(SDK_PREFS_NAME, Context.MODE_PRIVATE);
  }

  /**
   * Instantiates a SharedPreferences instance.
   * Please note: SharedPreferences data files are not multi-process safe.
   * Do not use this for info on multi process applications.
   *
   * @param context the base context required to get the file on shared_prefs
   * @return the instance of the shared prefs manager
   */
  synchronized public static SharedPreferencesManager getInstance(Context context) {
    // The context of the first call wins; contexts passed later are ignored.
    if (instance == null) {
      instance = new SharedPreferencesManager(context);
    }
    return instance;
  }

  /**
   * Common function to wipe the memory cache when needed (resetting the base caching hashmap).
   */
  @VisibleForTesting
  protected void resetMemory() {
    // A new map is swapped in instead of clearing the old one. Entries already handed out keep
    // their values, but getEntry no longer returns them and reloads from the stored string
    // instead.
    memoryCache = new ConcurrentHashMap<>();
  }

  /**
   * Gets the Entry for the given key, from the memory cache if present, otherwise from the
   * serialized value stored on the SDK SharedPreferences, migrating an old SharedPreferences file
   * with the same name if there is one.
   *
   * @param key the key to identify the entry
   * @return the Entry based on the passed key, null if the key is null or the stored value can't
   * be deserialized
   */
  public synchronized Entry getEntry(String key) {
    // If our key is invalid, return
    if (key == null) {
      return null;
    }

    // Re-use things from the stored cache if possible!
    Entry entry = memoryCache.get(key);
    // On a cache miss, the stored group string takes priority over an old standalone file with the
    // same name.
    if (entry == null) {
      // Try getting the serialized hashmap from the SharedPreference
      String serializedHash = mSharedPreferences.getString(key, null);

      // Try to deserialize any cached values.
      if (serializedHash != null) {
        // Actually try to deserialize the values from the SharedPreferences
        ConcurrentHashMap<String, Object> cachedHash =
            Serializer.deserialize(serializedHash);

        // Deserialization yields null only on an encoding failure. In that case nothing is cached
        // and null is returned.
        if (cachedHash != null) {
          // Create the actual entry, using the given editor
          entry = new Entry(key, mSharedPreferences.edit(), cachedHash);

          // Put our new cached item
          memoryCache.put(key, entry);
        }
      } else if (hasSharedPreferencesFile(key, context.getPackageName())) {
        // Nothing is stored on the SDK SharedPreferences, so we move to cache the ones from the
        // possible old file
        SharedPreferences sharedPreferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        // Migrated values keep their original types here, unlike values reloaded from the
        // serialized string, which all come back as Strings.
        entry = retrieveOldFileContent(sharedPreferences, key);
        // If that worked, release this potential file
        if (entry.commit()) {
          memoryCache.put(key, entry);
          // The old file is emptied and deleted only after the migrated group is committed to the
          // SDK file. If that commit fails, the old file stays on disk.
          commitEditor(sharedPreferences.edit().clear());
          deleteSharedPreferencesFile(key, context.getPackageName());
        }
      } else {
        // Return an empty but consistent entry
        entry = new Entry(key, mSharedPreferences.edit());
        // Caching the empty entry makes later calls return this same instance, so values put
        // before commit are seen by every holder.
        memoryCache.put(key, entry);
      }
    } else {
      // An entry exists inside memory, but that's no reason to keep the "old" file alive, remove
      // it
      deleteSharedPreferencesFile(key, context.getPackageName());
    }

    return entry;
  }

  /**
   * Copies every pair with a non-null key and value from an old preferences file into a new Entry
   * bound to the SDK file. Nothing is written until the caller commits.
   */
  @SuppressLint("CommitPrefEdits")
  @VisibleForTesting
  protected Entry retrieveOldFileContent(SharedPreferences oldSharedPreferences, String key) {
    // Store the old values on cache!
    ConcurrentHashMap<String, Object> cachedHash = new ConcurrentHashMap<>();

    // Migrate the old SharedPreferences into our new hash!
    Set<? extends Map.Entry<String, ?>> entries = oldSharedPreferences.getAll().entrySet();

    for (Map.Entry<String, ?> entry : entries) {
      String stringKey = entry.getKey();
      Object value = entry.getValue();

      // The old SharedPreferences allow for null values, but our cache doesn't
      if (stringKey != null && value != null) {
        cachedHash.put(stringKey, value);
      }
    }

    // Create the entry with the migrated values
    return new Entry(key, mSharedPreferences.edit(), cachedHash);
  }

  /**
   * Looks for the XML file of a preferences name under the app's shared_prefs folder.
   */
  @VisibleForTesting
  protected static boolean hasSharedPreferencesFile(String name, String packageName) {
    File file = new File(String.format(PREFS_FILE_PATH, packageName, name));
    return file.exists();
  }

  private static void deleteSharedPreferencesFile(String name, String packageName) {
    File file = new File(String.format(PREFS_FILE_PATH, packageName, name));
    if (file.exists()) {
      // A failed delete is ignored; the file is tried again on a later getEntry for the same key.
      file.delete();
    }
  }

  /**
   * Common Entry class to serve sharedpreferences-like functionality.
   * The entry can be queried like a SharedPreferences object. Its values are kept in a memory
   * cache and only persisted, grouped into a single serialized value on the SDK
   * SharedPreferences file, when commit() is called.
   */
  public static class Entry {

    /// Instance fields

    private String key;

    /**
     * Bound to the SDK preferences file; every commit writes this entry's whole group under its
     * key.
     */
    private SharedPreferences.Editor editor;
    /**
     * A ConcurrentHashMap rejects null keys and values, which is why every setter drops nulls
     * instead of storing them.
     */
    private ConcurrentHashMap<String, Object> values;

    /**
     * Base construction for the Entry class, assigning a key to this group of data.
     *
     * @param key    the actual key to identify this group of data
     * @param editor a shared preferences editor to commit the data to the system file
     */
    public Entry(String key, SharedPreferences.Editor editor) {
      this.key = key;
      this.editor = editor;

      // Create a hash for our values
      this.values = new ConcurrentHashMap<>();
    }

    /**
     * Base construction for the Entry class, assigning a key to this group of data.
     * A starting hash is also supplied.
     *
     * @param key    the actual key to identify this group of data
     * @param editor a shared preferences editor to commit the data to the system file
     * @param hash   initial hashmap, eventually from the shared preferences
     */
    public Entry(String key, SharedPreferences.Editor editor, ConcurrentHashMap<String, Object>
        hash) {
      this.key = key;
      this.editor = editor;
      this.values = hash;
    }

    /// Basic usage methods, like getters and to give more info about the inner state

    /**
     * User-based method for getting the key from this entry.
     *
     * @return the key from this Entry
     */
    public String getKey() {
      return key;
    }

    /**
     * Common method for accessing the editor from the behind.
     *
     * @return the editor object which is being held by this class.
     */
    @VisibleForTesting
    protected SharedPreferences.Editor getEditor() {
      return editor;
    }

    /**
     * Basic method to identify if the underlying hash is empty or not, to reflect if there is
     * SharedPreferences information to be restored.
     *
     * @return true if the cache is empty, false otherwise.
     */
    public boolean isEmpty() {
      return values.size() == 0;
    }

    /// GETTERS

    /**
     * Getter for a int value inside the SharedPreferences group, read from the local cache of
     * this Entry.
     *
     * @param key the key to get the int value
     * @return the int value, 0 if the key is null
     */
    public int getInt(String key) {
      if (key == null) {
        return 0;
      } else {
        Object result = values.get(key);
        // A value reloaded from storage is always a String, while one put in this session keeps
        // its boxed type, so both forms are accepted. A missing key unboxes null and throws; use
        // the overload with a default when the key may be absent.
        return (result instanceof String) ? Integer.parseInt((String) result) : (Integer) result;
      }
    }

    /**
     * Getter for a int value inside the SharedPreferences group, read from the local cache of
     * this Entry.
     *
     * @param key          the key to get the int value
     * @param defaultValue the default value to be returned if the value is not present
     * @return the int value
     */
    public int getInt(String key, int defaultValue) {
      if (key == null) {
        return defaultValue;
      } else {
        Object result = values.get(key);
        if (result == null) {
          return defaultValue;
        } else {
          if (result instanceof String) {
            return Integer.parseInt((String) result);
          } else {
            // The boxed type must match. A value put as a long is cast to Integer here and throws
            // until it has been committed and reloaded as a String.
            return (Integer) result;
          }
        }
      }
    }

    /**
     * Setter for a int value inside the SharedPreferences group.
     * The value is kept in memory until commit() is called.
     *
     * @param key   the key to put the value, must not be null
     * @param value the actual value to store
     * @return the Entry from which the method was called, to be able to  chain calls
     */
    public Entry put(String key, int value) {
      // If the key is valid
      if (key != null) {
        values.put(key, value);
      }

      return this;
    }

    /**
     * Getter for a boolean value inside the SharedPreferences group, read from the local cache of
     * this Entry.
     *
     * @param key the key to get the boolean value
     * @return the boolean value, false if the key is null
     */
    public boolean getBoolean(String key) {
      if (key == null) {
        return false;
      }
      Object result = values.get(key);

      // TODO see if using concurrent is clever in here

      return (result instanceof String) ? Boolean.parseBoolean((String) result) :
          (Boolean) result;
    }

    /**
     * Getter for a boolean value inside the SharedPreferences group, read from the local cache of
     * this Entry.
     *
     * @param key          the key to get the boolean value
     * @param defaultValue the default value to be returned if the value is not present
     * @return the boolean value
     */
    public boolean getBoolean(String key, boolean defaultValue) {
      if (key == null) {
        return defaultValue;
      }
      Object result = values.get(key);
      if (result == null) {
        return defaultValue;
      } else {
        if (result instanceof String) {
          return Boolean.parseBoolean((String) result);
        } else {
          return (Boolean) result;
        }
      }
    }

    /**
     * Setter for a boolean value inside the SharedPreferences group.
     * The value is kept in memory until commit() is called.
     *
     * @param key   the key to put the value, must not be null
     * @param value the actual value to store
     * @return the Entry from which the method was called, to be able to  chain calls
     */
    public Entry put(String key, boolean value) {
      if (key != null) {
        values.put(key, value);
      }
      return this;
    }

    /**
     * Getter for a double value inside the SharedPreferences group, read from the local cache of
     * this Entry.
     *
     * @param key the key to get the double value
     * @return the double value, 0 if the key is null
     */
    public double getDouble(String key) {
      if (key == null) {
        return 0.0d;
      }
      Object result = values.get(key);

      return (result instanceof String) ? Double.parseDouble((String) values.get(key))
          : (Double) result;
    }

    /**
     * Getter for a double value inside the SharedPreferences group, read from the local cache of
     * this Entry.
     *
     * @param key          the key to get the double value
     * @param defaultValue the default value to be returned if the value is not present
     * @return the double value
     */
    public double getDouble(String key, double defaultValue) {
      if (key == null) {
        return defaultValue;
      }
      Object result = values.get(key);
      if (result == null) {
        return defaultValue;
      } else {
        if (result instanceof String) {
          return Double.parseDouble((String) result);
        } else {
          return (Double) result;
        }
      }
    }

    /**
     * Setter for a double value inside the SharedPreferences group.
     * The value is kept in memory until commit() is called.
     *
     * @param key   the key to put the value, must not be null
     * @param value the actual value to store
     * @return the Entry from which the method was called, to be able to  chain calls
     */
    public Entry put(String key, double value) {
      if (key != null) {
        values.put(key, value);
      }
      return this;
    }

    /**
     * Getter for a float value inside the SharedPreferences group, read from the local cache of
     * this Entry.
     *
     * @param key the key to get the float value
     * @return the float value, 0 if the key is null
     */
    public float getFloat(String key) {
      if (key == null) {
        return 0f;
      }
      Object result = values.get(key);

      return (result instanceof String) ? Float.parseFloat((String) values.get(key)) :
          (Float) result;
    }

    /**
     * Getter for a float value inside the SharedPreferences group, read from the local cache of
     * this Entry.
     *
     * @param key          the key to get the float value
     * @param defaultValue the default value to be returned if the value is not present
     * @return the float value
     */
    public float getFloat(String key, float defaultValue) {
      if (key == null) {
        return defaultValue;
      }
      Object result = values.get(key);
      if (result == null) {
        return defaultValue;
      } else {
        if (result instanceof String) {
          return Float.parseFloat((String) result);
        } else {
          return (Float) result;
        }
      }
    }

    /**
     * Setter for a float value inside the SharedPreferences group.
     * The value is kept in memory until commit() is called.
     *
     * @param key   the key to put the value, must not be null
     * @param value the actual value to store
     * @return the Entry from which the method was called, to be able to  chain calls
     */
    public Entry put(String key, float value) {
      if (key != null) {
        values.put(key, value);
      }
      return this;
    }

    /**
     * Getter for a long value inside the SharedPreferences group, read from the local cache of
     * this Entry.
     *
     * @param key the key to get the long value
     * @return the long value, 0 if the key is null
     */
    public long getLong(String key) {
      if (key == null) {
        return 0l;
      }
      Object result = values.get(key);

      // Example: after put(key, 5), this casts an Integer to Long and throws. After a commit and
      // reload, the stored "5" parses to 5L.
      return (result instanceof String) ? Long.parseLong((String) result) : (Long) result;
    }

    /**
     * Getter for a long value inside the SharedPreferences group, read from the local cache of
     * this Entry.
     *
     * @param key          the key to get the long value
     * @param defaultValue the default value to be returned if the value is not present
     * @return the long value
     */
    public long getLong(String key, long defaultValue) {
      if (key == null) {
        return defaultValue;
      }
      Object result = values.get(key);
      if (result == null) {
        return defaultValue;
      } else {
        if (result instanceof String) {
          return Long.parseLong((String) result);
        } else {
          return (Long) result;
        }
      }
    }

    /**
     * Setter for a long value inside the SharedPreferences group.
     * The value is kept in memory until commit() is called.
     *
     * @param key   the key to put the value, must not be null
     * @param value the actual value to store
     * @return the Entry from which the method was called, to be able to  chain calls
     */
    public Entry put(String key, long value) {
      if (key != null) {
        values.put(key, value);
      }

      return this;
    }

    /**
     * Getter for a String value inside the SharedPreferences group, read from the local cache of
     * this Entry.
     *
     * @param key the key to get the String value
     * @return the String value
     */
    public String getString(String key) {
      if (key == null) {
        return null;
      }
      // Before a reload, a value put as a number or boolean makes this cast throw. After a reload,
      // every value is a String.
      return (String) values.get(key);
    }

    /**
     * Getter for a String value inside the SharedPreferences group, read from the local cache of
     * this Entry.
     *
     * @param key          the key to get the String value
     * @param defaultValue the default String value to return in the case the value is not present
     * @return the String value
     */
    public String getString(String key, String defaultValue) {
      if (key == null) {
        return defaultValue;
      }
      Object value = values.get(key);
      return (value != null) ? (String) value : defaultValue;
    }

    /**
     * Setter for a String value inside the SharedPreferences group.
     * The value is kept in memory until commit() is called.
     *
     * @param key   the key to put the value, must not be null
     * @param value the actual value to store, must not be null
     * @return the Entry from which the method was called, to be able to  chain calls
     */
    public Entry put(String key, String value) {
      if (key != null && value != null) {
        values.put(key, value);
      }

      return this;
    }

    /**
     * Getter for a Set of Strings inside the SharedPreferences group, read from the local cache
     * of this Entry.
     *
     * @param key the key to get the Set value
     * @return the Set value
     */
    public Set<String> getStringSet(String key) {
      if (key == null) {
        return null;
      }

      // Each call builds a new HashSet, so changing the returned set has no effect until it is put
      // back. A missing key yields null.
      return Serializer.deserializeSet((String) values.get(key));
    }

    /**
     * Getter for a Set of Strings inside the SharedPreferences group, read from the local cache
     * of this Entry.
     *
     * @param key          the key to get the Set value
     * @param defaultValue the default value in case there's no value stored with the supplied key
     * @return the Set value
     */
    public Set<String> getStringSet(String key, Set<String> defaultValue) {
      if (key == null) {
        return defaultValue;
      }

      Object value = values.get(key);
      if (value == null) {
        return defaultValue;
      } else {
        // make sure it's a serialized set
        if (value instanceof String) {
          // Only string values can hold serialized sets. A Set object migrated from an old file
          // falls back to the default.
          return getStringSet(key);
        } else {
          return defaultValue;
        }
      }
    }

    /**
     * Setter for a Set of Strings value inside the SharedPreferences group.
     * The set is stored serialized in memory until commit() is called.
     *
     * @param key   the key to put the value, must not be null
     * @param value the actual value to store, must not be null
     * @return the Entry from which the method was called, to be able to  chain calls
     */
    public Entry put(String key, Set<String> value) {
      if (key != null && value != null) {
        // The set is kept already serialized, so the outer serialize treats it as a plain quoted
        // string.
        String serializedSet = Serializer.serializeSet(value);

        values.put(key, serializedSet);
      }

      return this;
    }

    /**
     * Method for removing a property from the cached values.
     *
     * @param key the key to remove
     * @return the Entry from which the method was called, to be able to  chain calls
     */
    public Entry remove(String key) {
      if (key != null) {
        values.remove(key);
      }
      return this;
    }

    /// Save the data on SharedPreferences
    public boolean commit() {
      String result = Serializer.serialize(values);
      // The serialized group replaces any earlier value under this key, so removed properties
      // disappear from storage as well.
      if (result != null) {
        // work on the local editor
        editor.putString(key, result);
        return SharedPreferencesManager.commitEditor(editor);
      } else {
        return false;
      }
    }

    /// Clearing the data on memory and file

    /**
     * Clear all data stored through cache and into the editor.
     *
     * @return true if success
     */
    public boolean clear() {
      // The emptied entry stays in the memory cache, so getEntry keeps returning it rather than
      // reloading.
      values.clear();
      if (editor != null) {
        editor.remove(key);
        return SharedPreferencesManager.commitEditor(editor);
      }
      return false;
    }

    public boolean contains(String keySearch) {
      // ConcurrentHashMap rejects a null lookup key, so keySearch must not be null.
      return values != null && values.containsKey(keySearch);
    }
  }

  /**
   * Class to serialize Entry structures.
   */
  public static class Serializer {

    private static final String logTag = LogHelper.getTag(Serializer.class);

    /**
     * Method for serializing the base caching mechanism.
     * This serializes the HashMap into a single string.
     *
     * @param hash the ConcurrentHashMap to be serialized
     * @return the String which identifies the hashmap, null on encoding problems
     */
    public static String serialize(ConcurrentHashMap<String, Object> hash) {
      // Build the serialized string
      StringBuilder serializationBuilder = new StringBuilder();

      // Enumerate the cached values
      Set<Map.Entry<String, Object>> entries = hash.entrySet();

      // Now add them to the serialized string
      for (Map.Entry<String, Object> entry : entries) {
        // Each property becomes key:value followed by a semicolon, in whatever order the map
        // iterates. For example, "name" with "a b" and "n" with 5 give name:"a+b";n:5;
        Object value = entry.getValue();

        // Check for encoding problems
        // This controls how things get put in the SharedPreferences!
        try {
          // Identify and serialize the type into the SharedPreferences
          serializationBuilder.append(URLEncoder.encode(entry.getKey(), "UTF-8") + ":");
          // We are "encoding" the blank spaces, so this is not a valid delimiter
          // For strings, we are enclosing it in quotes so we can include spaces inside them
          if (value instanceof Set) {
            value = serializeSet((Set<String>) value);
          }
          if (value != null && value instanceof String) {
            // URL encoding turns spaces into '+' and ':', ';' and '"' into percent escapes, so
            // these delimiters appear only as separators.
            serializationBuilder.append('"').append(URLEncoder.encode(value.toString(), "UTF-8"))
                .append('"');
          } else {
            // Non-strings are written with toString, e.g. true or 1.5, and come back as Strings on
            // reload.
            serializationBuilder.append(value);
          }
          serializationBuilder.append(";");
        } catch (UnsupportedEncodingException e) {
          // TODO review this
          return null;
        }
      }

      // Get the final value from the builder
      return serializationBuilder.toString();
    }

    /**
     * Method for deserializing a string into a tupple HashMap, the basic caching structure
     * for this class.
     *
     * @param serializedString String identifying all values in a HashMap
     * @return the hashmap, null if invalid
     */
    public static ConcurrentHashMap<String, Object> deserialize(String serializedString) {
      ConcurrentHashMap<String, Object> deserializedHash = new ConcurrentHashMap<>();

      // Get the tuples between ";"
      String[] properties = serializedString.split(";");
      // Splitting on ';' and ':' works only because serialize URL-encodes keys and strings. An
      // empty input gives one empty piece and so an empty map.
      for (String pair : properties) {
        // Now get the 2 parts
        String[] split = pair.split(":");

        try {
          // Pieces that do not split into exactly two parts are skipped without error. Quoted and
          // unquoted values both come back as Strings, so 5 is restored as "5" and the typed
          // getters parse it.
          if (split.length == 2) {
            // We can assume we have key and value, now just check the value's type
            if (split[1].length() >= 2 && split[1].charAt(0) == '"') {
              // Quoted string, removing the first and last characters from the value
              deserializedHash.put(URLDecoder.decode(split[0], "UTF-8"), URLDecoder.decode
                  (split[1].substring(1, split[1].length() - 1), "UTF-8"));
            } else {
              // Unquoted value, stored as its decoded string
              deserializedHash.put(URLDecoder.decode(split[0], "UTF-8"),
                  URLDecoder.decode(split[1], "UTF-8"));
            }
          }
        } catch (UnsupportedEncodingException e) {
          // TODO review this
          return null;
        }
      }

      return deserializedHash;
    }

    /**
     * Methods for serializing the string set value inside SharedPreferences.
     * Remember that this is not thread safe, at all.
     *
     * @param set the set of String to be serialized
     * @return the serialized string
     */
    public static String serializeSet(Set<String> set) {
      String result = null;

      if (set == null) {
        return null;
      } else {
        // The elements inside the Set are separated by comma, and the whole Set is delimited by
        // the brackets
        StringBuilder setSerializationBuilder = new StringBuilder();
        // Example: a set with "a" and "b c" gives {"a","b+c",} in the set's iteration order. The
        // trailing comma is dropped again by the split in deserializeSet.
        setSerializationBuilder.append("{");
        for (String entry : set) {
          if (entry == null) {
            // A null element is written unquoted, so it can be told apart from the string "null",
            // which is written quoted.
            setSerializationBuilder.append((String) null).append(",");
          } else {
            // An element that fails to encode is left out silently.
            try {
              setSerializationBuilder.append('"')
                  .append(URLEncoder.encode(entry, "UTF-8"))
                  .append('"')
                  .append(",");
            } catch (UnsupportedEncodingException e) {
            }
          }
        }
        setSerializationBuilder.append("}");

        result = setSerializationBuilder.toString();
      }

      return result;
    }

    /**
     * We need to deserialize back the shared preferences' do play with them as we do with Sets
     * of String.
     *
     * @param setSerialized the serialized set of strings obtained from the shared preferences
     * @return the deserialized Set, null if the serialized set of Strings is null or can't be
     * decoded
     */
    public static Set<String> deserializeSet(String setSerialized) {
      // Deserialize the whole string set
      if (setSerialized == null) {
        return null;
      }

      // Initialize the string set to be returned
      // It does not need to be concurrent
      Set<String> stringSet = new HashSet<>();

      // A string not wrapped in braces yields an empty set rather than null.
      if (setSerialized.startsWith("{") && setSerialized.endsWith("}")) {

        // Empty set, to avoid weird behaviors
        if (setSerialized.length() == 2) {
          return stringSet;
        }

        // Get the big result string to deserialize the hash
        setSerialized = setSerialized.substring(1, setSerialized.length() - 1);

        // Now try to loop at each single string
        // We can just separate the sub-parts if the whole set is enclosed in braces, since we are
        // welcoming null... but not strings containing "null"
        String innerSplits[] = setSerialized.split(",");

        // Now try to build the Set
        for (String sub : innerSplits) {
          // String.split drops the empty piece left after the final comma, so no empty element is
          // added.
          try {
            // Now, finally, we have our deserialized String, or null if the element is null
            if (sub.equals("null")) {
              // Legit null
              stringSet.add(null);
            } else {
              // Check if it has quotes
              if (sub.length() >= 2 && sub.charAt(0) == '"' && sub.charAt(sub.length() - 1)
                  == '"') {
                // Inner deserialized decoded string
                String inner = URLDecoder.decode(sub.substring(1, sub.length() - 1), "UTF-8");
                // Only quoted pieces get here; any other piece that is not a bare null is ignored.
                stringSet.add(inner);
              }
            }

          } catch (UnsupportedEncodingException e) {
            return null;
          }
        }
      }
      return stringSet;
    }

  }

  /**
   * Method for commiting a SharedPreferences.Editor depending on the android build version and
   * the thread the
   * user is calling it from
   * @param editor the editor to commit
   * @return true if the operation was successful, false otherwise
   */
  private static boolean commitEditor(SharedPreferences.Editor editor) {
    // On Android 8 and above, the main thread uses apply so the disk write does not block it. The
    // returned true then only means the in-memory update happened.
    if (Validator.isAboveOrEqualsAndroid26() && Validator.isMainThread()) {
      editor.apply();
      // from android docs: Unlike commit(), which writes its preferences out to persistent storage
      // synchronously, apply() commits its changes to the in-memory SharedPreferences immediately but
      // starts an asynchronous commit to disk and you won't be notified of any failures
      return true;
    } else {
      // Off the main thread, or below Android 8, the write is synchronous and returns its real
      // result.
      return editor.commit();
    }
  }

  /**
   * Clears the cache, empties and deletes the SDK file, and drops the singleton so the next
   * getInstance starts from scratch. Entries still held by callers keep their old editor.
   */
  @SuppressLint("CommitPrefEdits")
  @VisibleForTesting
  public static void reset(Context context) {
    if (instance != null) {
      instance.resetMemory();
      commitEditor(instance.mSharedPreferences.edit().clear());
      deleteSharedPreferencesFile(SDK_PREFS_NAME, context.getPackageName());
      instance = null;
    }
  }

}
