/*
 * Keeps named key/value entries for the SDK as serialized strings inside one private preferences
 * file, with an in-memory cache so every caller of a name shares one Entry. getEntry gets an entry
 * in one of four ways: from the cache, from the stored string (decrypting it if it carries the
 * encrypted prefix), from a legacy per-name preferences file that it migrates and deletes, or by
 * creating it empty. Entry holds its values in a concurrent map. Its commit serializes them with
 * ValueSerializer, encrypts them when encryption at rest is on, and writes them through
 * commitEditor. The singleton, the cache and the static encryption flag are shared state that
 * reset clears together.
 */
package com.nornera.android.core.data.local;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.util.CryptographyUtils;
import com.nornera.android.core.util.Validator;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SharedPreferencesManager
{

	private static final String logTag = LogHelper.getTag(SharedPreferencesManager.class);

	private Context appContext;

	private static SharedPreferencesManager instance;

	@VisibleForTesting
	SharedPreferences preferences;

	/**
	 * Cache of loaded entries by name, filled only through cache(), so lookups of one name return
	 * the same Entry object until deleteStore, resetEntries or reset drops it.
	 */
	private ConcurrentHashMap<String, Entry> entries = new ConcurrentHashMap<String, Entry>();

	/**
	 * Once encryptStores has run, every entry but the one holding the SDK's key is kept encrypted
	 * under that key, marked by this prefix ('#' never starts a serialized entry, which is
	 * URL-encoded). The flag itself is kept in the preferences file.
	 */
	private static final String ENCRYPTED_PREFIX = "#e#";

	private static final String ENCRYPTED_FLAG = "#encrypted";

	private static final String KEY_ENTRY = "com.nornera.android.core.util.CryptographyUtils";

	/**
	 * Static and volatile so the static encryptForStorage sees the value set by encryptStores or
	 * the constructor; the constructor restores it from the stored flag, so encryption stays on
	 * across restarts.
	 */
	private static volatile boolean encryptAtRest;

	private SharedPreferencesManager(Context context)
	{
		this.appContext = context.getApplicationContext();
		// Every entry lives in this one file, stored under its own name as the key, rather than in
		// a file per name.
		preferences = context.getSharedPreferences("SDK_SHARED_PREFERENCES", Context.MODE_PRIVATE);
		encryptAtRest = preferences.getBoolean(ENCRYPTED_FLAG, false);
	}

	/**
	 * The first context passed decides the application context and preferences file; later calls
	 * ignore their argument until reset clears the instance.
	 */
	public static synchronized SharedPreferencesManager getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new SharedPreferencesManager(context);
		}
		return instance;
	}

	@VisibleForTesting
	void resetEntries()
	{
		entries = new ConcurrentHashMap<String, Entry>();
	}

	@SuppressLint("CommitPrefEdits")
	public Entry getEntry(String entryKey)
	{
		if (entryKey == null) return null;
		Entry entry = entries.get(entryKey);
		if (entry == null)
		{
			// Create the Entry reference
			String encodedResult = decryptStored(preferences.getString(entryKey, null));
			if (encodedResult != null)
			{
				// We have serialization
				ConcurrentHashMap<String, Object> values = ValueSerializer.deserializeMap(encodedResult);
				// deserializeMap returns null only on an encoding failure; then nothing is cached
				// and null is returned.
				if (values != null)
				{
					entry = cache(entryKey, new Entry(entryKey, preferences.edit(), values));
				}
			}
			else if (hasPreferencesFile(entryKey, appContext.getPackageName()))
			{
				// backwards compatibility with old SharedPreferences
				SharedPreferences oldPreferences = appContext
						.getSharedPreferences(entryKey, Context.MODE_PRIVATE);
				// The legacy values are copied into an Entry bound to the shared file and
				// committed at once, so they are written under the name before the legacy file is
				// removed.
				entry = cache(entryKey, readEntry(oldPreferences, entryKey));

				boolean entryCommitSuccess = entry.commit();
				// The legacy data is cleared and its file deleted only after a successful commit,
				// so a failed write leaves it for the next attempt; on the main thread
				// commitEditor reports success without waiting for the disk.
				if (entryCommitSuccess)
				{
					commitEditor(oldPreferences.edit().clear());
					deletePreferencesFile(entryKey, appContext.getPackageName());
				}
			}
			else
			{
				entry = cache(entryKey, new Entry(entryKey, preferences.edit()));
			}
		}
		else
		{
			// On a cache hit any leftover legacy file for this name is deleted too.
			deletePreferencesFile(entryKey, appContext.getPackageName());
		}
		return entry;
	}

	/**
	 * Concurrent first reads of a key all get the Entry cached first, so no update is lost.
	 */
	private Entry cache(String entryKey, Entry entry)
	{
		Entry cached = entries.putIfAbsent(entryKey, entry);
		return cached != null ? cached : entry;
	}

	public Entry getStore(String name)
	{
		return getEntry(name);
	}

	public Entry open(String name)
	{
		return getEntry(name);
	}

	/**
	 * Drops a named entry and its stored data.
	 */
	@SuppressLint("CommitPrefEdits")
	public void deleteStore(String name)
	{
		// Dropping the cached Entry as well as the stored string means a later getEntry for this
		// name builds a fresh empty entry.
		if (name == null) return;
		entries.remove(name);
		commitEditor(preferences.edit().remove(name));
	}

	/**
	 * From now on keeps every entry encrypted, and rewrites the ones already stored.
	 */
	@SuppressLint("CommitPrefEdits")
	public void encryptStores()
	{
		// The flag is set before rewriting so that each commit below encrypts, and it is persisted
		// only after all entries have been rewritten.
		encryptAtRest = true;
		// Keys are copied into a new set because the commits below write to the same preferences
		// during the loop; the flag is a boolean rather than a serialized entry, and the key entry
		// stays in plain text.
		for (String name : new HashSet<String>(preferences.getAll().keySet()))
		{
			if (!ENCRYPTED_FLAG.equals(name) && !KEY_ENTRY.equals(name))
			{
				// getEntry loads and decrypts each entry (a cached one is used as it stands in
				// memory) and commit writes it back with the encrypted prefix; if encryption
				// fails, that entry stays as it was stored.
				Entry entry = getEntry(name);
				if (entry != null)
				{
					entry.commit();
				}
			}
		}
		commitEditor(preferences.edit().putBoolean(ENCRYPTED_FLAG, true));
	}

	private static String decryptStored(String stored)
	{
		// Unprefixed strings are plain serialized entries written while encryption was off, so
		// they pass through unchanged; null stays null.
		if (stored == null || !stored.startsWith(ENCRYPTED_PREFIX))
		{
			return stored;
		}
		try
		{
			return CryptographyUtils.decrypt(stored.substring(ENCRYPTED_PREFIX.length()));
		}
		catch (GeneralSecurityException e)
		{
			LogHelper.logError(logTag, "Stored entry could not be decrypted", e);
			return null;
		}
	}

	private static String encryptForStorage(String entryKey, String serialized)
	{
		// Returning null on failure makes Entry.commit write nothing rather than store plain text;
		// on success the stored form is the prefix followed by encrypt's output, which
		// decryptStored strips before decrypting.
		if (!encryptAtRest || KEY_ENTRY.equals(entryKey))
		{
			return serialized;
		}
		try
		{
			return ENCRYPTED_PREFIX + CryptographyUtils.encrypt(serialized);
		}
		catch (GeneralSecurityException e)
		{
			LogHelper.logError(logTag, "Entry could not be encrypted", e);
			return null;
		}
	}

	@SuppressLint("CommitPrefEdits")
	@VisibleForTesting
	Entry readEntry(SharedPreferences oldPreferences, String entryKey)
	{
		// Values keep the types the legacy preferences returned (Integer, Boolean and so on),
		// except string sets, which are encoded as the set setter does, while deserialized
		// entries hold only Strings. The typed getters accept both. Null keys
		// and null values are dropped.
		ConcurrentHashMap<String, Object> newHash = new ConcurrentHashMap<String, Object>();
		Set<? extends Map.Entry<String, ?>> entrySet = oldPreferences.getAll().entrySet();
		for (Map.Entry<String, ?> oldEntry : entrySet)
		{
			String key = oldEntry.getKey();
			Object value = oldEntry.getValue();
			if (key != null && value != null)
				newHash.put(key, value instanceof Set
						? ValueSerializer.serializeSet((Set<String>) value) : value);
		}

		// The returned entry writes to the shared SDK file, not to the legacy one it was read
		// from.
		return new Entry(entryKey, preferences.edit(), newHash);
	}

	@VisibleForTesting
	static boolean hasPreferencesFile(String entryKey, String packageName)
	{
		// The path expects the app's data under /data/data/<package>, with the name.xml file that
		// getSharedPreferences(entryKey) uses.
		File file = new File(String.format("/data/data/%s/shared_prefs/%s.xml", packageName,
				entryKey));
		return file.exists();
	}

	private static void deletePreferencesFile(String entryKey, String packageName)
	{
		File file = new File(String.format("/data/data/%s/shared_prefs/%s.xml", packageName,
				entryKey));
		if (file.exists())
		{
			file.delete();
		}
	}


	/**
	 * A named map of values with its own editor on the shared file; put and remove change only
	 * memory until commit or save writes the whole map as one string.
	 */
	public static class Entry
	{

		private String key;

		private SharedPreferences.Editor editor;

		/**
		 * ConcurrentHashMap rejects null values, which is why the String and Set setters ignore
		 * null.
		 */
		private ConcurrentHashMap<String, Object> values;

		public Entry(String key, SharedPreferences.Editor editor)
		{
			this.key = key;
			this.editor = editor;
			this.values = new ConcurrentHashMap<String, Object>();
		}

		public Entry(String key, SharedPreferences.Editor editor, ConcurrentHashMap<String, Object> hash)
		{
			this.key = key;
			this.editor = editor;
			this.values = hash;
		}

		public String getKey()
		{
			return this.key;
		}

		public boolean isEmpty()
		{
			return values.size() == 0;
		}

		/**
		 * Values reloaded from storage are Strings and are parsed; values put in this process or
		 * migrated keep their boxed type. A missing key gives null, which throws on unboxing, and
		 * a value of another boxed type, such as a Long, throws on the cast, so use the default
		 * overload when the key may be absent.
		 */
		public int getInt(String key)
		{
			if (key == null)
			{
				return 0;
			}

			Object value = values.get(key);
			if (value instanceof String)
			{
				return Integer.parseInt((String) value);
			}
			else
			{
				return (Integer) value;
			}
		}

		public int getInt(String key, int defaultValue)
		{
			if (key == null)
			{
				return defaultValue;
			}

			Object value = values.get(key);
			if (value == null)
			{
				return defaultValue;
			}
			if (value instanceof String)
			{
				return Integer.parseInt((String) value);
			}
			else
			{
				return (Integer) value;
			}
		}

		public Entry put(String key, int value)
		{
			if (key != null)
			{
				values.put(key, value);
			}
			return this;
		}

		public boolean getBoolean(String key)
		{
			if (key == null)
			{
				return false;
			}

			Object value = values.get(key);
			if (value instanceof String)
			{
				return Boolean.parseBoolean((String) value);
			}
			else
			{
				return (Boolean) value;
			}
		}

		public boolean getBoolean(String key, boolean defaultValue)
		{
			if (key == null)
			{
				return defaultValue;
			}

			Object value = values.get(key);
			if (value == null)
			{
				return defaultValue;
			}

			if (value instanceof String)
			{
				return Boolean.parseBoolean((String) value);
			}
			else
			{
				return (Boolean) value;
			}
		}

		public Entry put(String key, boolean value)
		{
			if (key != null)
			{
				values.put(key, value);
			}
			return this;
		}

		public double getDouble(String key)
		{
			if (key == null)
			{
				return 0.0;
			}

			Object value = values.get(key);
			if (value instanceof String)
			{
				return Double.parseDouble((String) values.get(key));
			}
			else
			{
				return (Double) value;
			}
		}

		public double getDouble(String key, double defaultValue)
		{
			if (key == null)
			{
				return defaultValue;
			}

			Object value = values.get(key);
			if (value == null)
			{
				return defaultValue;
			}
			if (value instanceof String)
			{
				return Double.parseDouble((String) value);
			}
			else
			{
				return (Double) value;
			}
		}

		public Entry put(String key, double value)
		{
			if (key != null)
			{
				values.put(key, value);
			}
			return this;
		}

		/**
		 * A float written and reloaded comes back in string form, for example 1.5f stored as
		 * "1.5", and is parsed back to 1.5f.
		 */
		public float getFloat(String key, float defaultValue)
		{
			if (key == null)
			{
				return defaultValue;
			}

			Object value = values.get(key);
			if (value == null)
			{
				return defaultValue;
			}
			if (value instanceof String)
			{
				return Float.parseFloat((String) value);
			}
			else
			{
				return (Float) value;
			}
		}

		public Entry put(String key, float value)
		{
			if (key != null)
			{
				values.put(key, value);
			}
			return this;
		}

		public long getLong(String key)
		{
			if (key == null)
			{
				return 0;
			}

			Object value = values.get(key);
			if (value instanceof String)
			{
				return Long.parseLong((String) value);
			}
			else
			{
				return (Long) value;
			}
		}

		public long getLong(String key, long defaultValue)
		{
			if (key == null)
			{
				return defaultValue;
			}

			Object value = values.get(key);
			if (value == null)
			{
				return defaultValue;
			}
			if (value instanceof String)
			{
				return Long.parseLong((String) value);
			}
			else
			{
				return (Long) value;
			}
		}

		public Entry put(String key, long value)
		{
			if (key != null)
			{
				values.put(key, value);
			}
			return this;
		}

		/**
		 * A number or boolean put in this process is not a String, so this cast throws for it
		 * until the entry is reloaded from storage, where every value is a String.
		 */
		public String getString(String key)
		{
			if (key == null)
			{
				return null;
			}
			return (String) values.get(key);
		}


		public String getString(String key, String defaultValue)
		{
			if (key == null)
			{
				return defaultValue;
			}

			Object value = values.get(key);
			if (value != null)
			{
				return (String) value;
			}

			return defaultValue;
		}

		public Entry put(String key, String value)
		{
			if (key != null && value != null)
			{
				values.put(key, value);
			}
			return this;
		}

		Set<String> parseStringSet(String key)
		{
			if (key == null)
			{
				return null;
			}

			String encodedResult = (String) values.get(key);
			return ValueSerializer.deserializeSet(encodedResult);
		}

		public Set<String> getStringSet(String key, Set<String> defaultValue)
		{
			if (key == null)
			{
				return defaultValue;
			}

			Object value = values.get(key);
			if (value == null)
			{
				return defaultValue;
			}

			// Sets are held in their serialized string form; a value of any other type yields the
			// default.
			if (value instanceof String)
			{
				return parseStringSet(key);
			}
			else
			{
				return defaultValue;
			}
		}

		public Entry put(String key, Set<String> value)
		{
			if (key != null && value != null)
			{
				// Example: {"a", "b c"} is held as {"a","b+c",}, in the set's iteration order.
				String serialized = ValueSerializer.serializeSet(value);
				values.put(key, serialized);
			}
			return this;
		}

		public Entry remove(String key)
		{
			if (key != null)
			{
				values.remove(key);
			}
			return this;
		}

		public boolean commit()
		{
			// The whole map is rewritten under the entry's name each time; if the string to write
			// comes back null, nothing is written and false is returned.
			String serializedMap = encryptForStorage(key, ValueSerializer.serializeMap(values));

			if (serializedMap != null)
			{
				editor.putString(key, serializedMap);
				return commitEditor(editor);
			}

			return false;
		}

		/**
		 * The same as commit (the name engagement's options use).
		 */
		public boolean save()
		{
			return commit();
		}

		/**
		 * Empties the values and removes the name from the file; the Entry stays cached, so a
		 * later commit writes an empty map under the name again.
		 */
		public boolean clear()
		{
			values.clear();

			if (editor != null)
			{
				editor.remove(key);
				return commitEditor(editor);
			}

			return false;
		}

		public String readString(String key)
		{
			return getString(key);
		}

		public boolean readBoolean(String key)
		{
			return getBoolean(key);
		}

		public boolean contains(String key)
		{
			return values != null && values.containsKey(key);
		}
	}

	static class ValueSerializer
	{

		private static final String logTag = LogHelper.getTag(ValueSerializer.class);

		/**
		 * Each entry becomes key:value; with the key URL-encoded, String values URL-encoded inside
		 * double quotes, and other values written with toString. Example: count=3 and name="a b"
		 * give count:3;name:"a+b"; in the map's iteration order. URL encoding turns ':', ';' and
		 * '"' into %-escapes, so these appear only as separators.
		 */
		static String serializeMap(ConcurrentHashMap<String, Object> map)
		{

			StringBuilder builder = new StringBuilder();

			try
			{
				for (Map.Entry<String, Object> entry : map.entrySet())
				{
					Object value = entry.getValue();
					builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append(":");

					if (value != null && value instanceof String)
					{
						builder.append('"').append(URLEncoder.encode(value.toString(), "UTF-8"))
								.append('"');
					}
					else
					{
						builder.append(value);
					}

					builder.append(";");
				}
			}
			catch (UnsupportedEncodingException e)
			{
				return null;
			}

			return builder.toString();
		}

		static ConcurrentHashMap<String, Object> deserializeMap(String string)
		{
			ConcurrentHashMap<String, Object> map = new ConcurrentHashMap<String, Object>();
			// Splitting on ';' then ':' is exact because encoded keys and values contain neither;
			// a piece without exactly one ':' is skipped. Every value comes back as a String, so
			// types return only through the typed getters' parsing.
			String[] rawKeyValues = string.split(";");
			for (String rawKeyValue : rawKeyValues)
			{
				String[] entry = rawKeyValue.split(":");

				try
				{
					if (entry.length == 2)
					{
						// Quotes are stripped by position; an unquoted value is a number or
						// boolean written by toString.
						if (entry[1].length() >= 2 && entry[1].charAt(0) == '"')
						{
							String value = entry[1].substring(1, entry[1].length() - 1);
							map.put(URLDecoder.decode(entry[0], "UTF-8"),
									URLDecoder.decode(value, "UTF-8"));
						}
						else
						{
							map.put(URLDecoder.decode(entry[0], "UTF-8"),
									URLDecoder.decode(entry[1], "UTF-8"));
						}
					}
				}
				catch (UnsupportedEncodingException e)
				{
					return null;
				}
			}

			return map;
		}

		static String serializeSet(Set<String> set)
		{
			if (set == null) return null;

			StringBuilder builder = new StringBuilder();

			builder.append("{");
			for (String s : set)
			{
				try
				{
					if (s == null)
					{
						// A null element is written as the bare word null, which deserializeSet
						// turns back into a null element.
						builder.append((String) null).append(",");
					}
					else
					{
						builder.append('"').append(URLEncoder.encode(s, "UTF-8")).append('"').append(",");
					}
				}
				catch (UnsupportedEncodingException e)
				{
				}
			}
			builder.append("}");

			return builder.toString();
		}

		static Set<String> deserializeSet(String s)
		{
			if (s == null) return null;

			Set<String> deserializedSet = new HashSet<String>();

			if (!s.startsWith("{") || !s.endsWith("}"))
			{
				return deserializedSet;
			}
			else if (s.length() == 2) { return deserializedSet; }

			// The braces are removed and the rest split on ','; the trailing comma leaves an empty
			// last piece that split drops. Example: {"a","b+c",} yields a and b c; other unquoted
			// pieces than null are ignored.
			String[] stringEntries = s.substring(1, s.length() - 1).split(",");
			for (String stringEntry : stringEntries)
			{
				try
				{
					if (stringEntry.equals("null"))
					{
						deserializedSet.add(null);
					}
					else if (stringEntry.length() >= 2 && stringEntry.charAt(0) == '"'
							&& stringEntry.charAt(stringEntry.length() - 1) == '"')
					{
						deserializedSet.add(URLDecoder.decode(stringEntry.substring(1,
								stringEntry.length() - 1), "UTF-8"));
					}
				}
				catch (UnsupportedEncodingException e)
				{
					return null;
				}
			}

			return deserializedSet;
		}
	}

	/**
	 * On the main thread apply queues the write without blocking and true is returned before the
	 * outcome is known; elsewhere commit writes synchronously and its result is returned.
	 */
	private static boolean commitEditor(SharedPreferences.Editor editor)
	{
		if (Validator.isMainThread())
		{
			editor.apply();
			return true;
		}
		else
		{
			return editor.commit();
		}
	}

	@VisibleForTesting
	@SuppressLint("CommitPrefEdits")
	public static void reset(Context context)
	{
		// Clears the cache, turns encryption off, empties and deletes the SDK file, then drops the
		// singleton so the next getInstance reads the flag again.
		if (instance != null)
		{
			instance.resetEntries();
			encryptAtRest = false;
			commitEditor(instance.preferences.edit().clear());
			deletePreferencesFile("SDK_SHARED_PREFERENCES", context.getPackageName());
			instance = null;
		}
	}

}
