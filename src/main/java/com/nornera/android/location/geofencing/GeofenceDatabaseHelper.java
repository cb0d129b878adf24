/*
 * Stores geofences, the retail ids each one monitors, and per-geofence visit state in three SQLite
 * tables, and rebuilds SimpleGeofence and GeofenceVisits objects from those rows. The three tables
 * are linked only by the geofence_id text, never by _id. Each method opens the database through
 * the openDatabase override and calls closeDatabase in a finally block. Writes run inside a
 * transaction, and reads turn every geofences row into a SimpleGeofence with a second query for
 * its retail ids. Errors are caught and passed to onUnexpectedError, so the read methods hand back
 * empty results instead of throwing.
 */
package com.nornera.android.location.geofencing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.nornera.android.exception.GeofenceException;
import com.nornera.android.private_.AdValidatorBase;
import com.nornera.android.core.database.LazyCloseSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeofenceDatabaseHelper extends LazyCloseSQLiteOpenHelper
{
	/**
	 * Schema version 6 goes to the parent helper; when the stored version differs from it,
	 * onUpgrade or onDowngrade runs and rebuilds every table.
	 */
	GeofenceDatabaseHelper(Context context, Thread.UncaughtExceptionHandler exceptionHandler)
	{
		super(context, "nornera_bxxuif", null, 6/*version*/, exceptionHandler);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		try
		{
			// The columns mirror SimpleGeofence's fields except monitoredRetailIds, which are
			// stored one row per id in monitored_retails; geofence_id carries no unique
			// constraint, so storing the same geofence twice gives two rows.
			String CREATE_GEOFENCES_TABLE = "CREATE TABLE geofences(_id INTEGER PRIMARY KEY AUTOINCREMENT, category TEXT, type INTEGER, geofence_id TEXT, latitude REAL, longitude REAL, radius REAL, expiration_date INTEGER, in_poll_rate INTEGER, out_poll_rate INTEGER, transition_types INTEGER, initial_trigger INTEGER, monitored_transition INTEGER, track_transition INTEGER, register_transition_url TEXT, loitering_delay INTEGER, resp_delay INTEGER);";
			db.execSQL(CREATE_GEOFENCES_TABLE);
			String CREATE_MONITORED_REDTAILS_TABLE = "CREATE TABLE monitored_retails(_id INTEGER PRIMARY KEY AUTOINCREMENT, geofence_id TEXT, retail_id TEXT);";
			db.execSQL(CREATE_MONITORED_REDTAILS_TABLE);
			// Timestamps live in TEXT columns but are read back with getLong, and triggered_dwell
			// is read with getInt and compared to zero.
			String CREATE_VISITING_GEOFENCES_TABLE = "CREATE TABLE visiting_geofences(_id INTEGER PRIMARY KEY AUTOINCREMENT, geofence_id TEXT,last_polling_timestamp TEXT, visit_timestamp TEXT, triggered_dwell TEXT);";
			db.execSQL(CREATE_VISITING_GEOFENCES_TABLE);
		}
		catch(Throwable t)
		{
			onUnexpectedError(t);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		try
		{
			// A version change throws away every stored geofence and visit and then recreates
			// empty tables; no rows are migrated.
			db.execSQL("DROP TABLE IF EXISTS geofences");
			db.execSQL("DROP TABLE IF EXISTS monitored_retails");
			db.execSQL("DROP TABLE IF EXISTS visiting_geofences");
			onCreate(db);
		}
		catch(Throwable t)
		{
			onUnexpectedError(t);
		}
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		try
		{
			// A downgrade is handled exactly like an upgrade: drop all three tables, then recreate
			// them.
			db.execSQL("DROP TABLE IF EXISTS geofences");
			db.execSQL("DROP TABLE IF EXISTS monitored_retails");
			db.execSQL("DROP TABLE IF EXISTS visiting_geofences");
			onCreate(db);
		}
		catch(Throwable t)
		{
			onUnexpectedError(t);
		}
	}

	protected void insertGeofences(Collection<SimpleGeofence> geofences)
	{
		try
		{
			// An empty collection returns before the database is opened, so no open/close pair
			// happens.
			if(geofences.size() <= 0)
			{
				return;
			}

			SQLiteDatabase db = openDatabase();
			// Geofence rows and retail rows share one transaction; if any insert throws,
			// setTransactionSuccessful is skipped and endTransaction rolls all of them back.
			db.beginTransaction();
			try
			{
				for(SimpleGeofence geofence : geofences)
				{
					db.insert("geofences", null, geofenceToValues(geofence));
				}
				// Retail rows point to their geofence by geofenceId; a geofence with three retail
				// ids adds three rows here.
				for(SimpleGeofence geofence : geofences)
				{
					for(String retailId : geofence.monitoredRetailIds)
					{
						ContentValues values = new ContentValues();
						values.put("geofence_id", geofence.geofenceId);
						values.put("retail_id", retailId);
						db.insert("monitored_retails", null, values);
					}
				}
				db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
				// closeDatabase sits in the finally block so every openDatabase is matched, even
				// when an insert fails.
				closeDatabase();
			}
		}
		catch(Throwable t)
		{
			onUnexpectedError(t);
		}
	}

	protected void insertVisits(GeofenceVisits geofenceVisits)
	{
		try
		{
			if(geofenceVisits.size() <= 0)
			{
				return;
			}

			// This lookup opens and closes the database on its own and finishes before this method
			// opens its write transaction.
			Collection<SimpleGeofence> geofences = getGeofencesByIds(GeofenceUtils.getIdsFromGroup(geofenceVisits));
			// With visits for 3 geofences but only 2 found, the exception is thrown, caught below
			// and passed to onUnexpectedError, and no visit row is written; duplicate geofence
			// rows for one id also make the counts differ.
			if(geofences == null || geofences.size() != geofenceVisits.size())
			{
				throw new GeofenceException("Trying to register a geofence visit but the geofence was not saved on the database");
			}

			SQLiteDatabase db = openDatabase();
			db.beginTransaction();
			try
			{
				// The entries are raw Map.Entry objects, so key and value are cast back to
				// SimpleGeofence and GeofenceState.
				for(Map.Entry geofenceEntry : geofenceVisits.getEntries())
				{
					db.insert("visiting_geofences", null, visitToValues((SimpleGeofence) geofenceEntry.getKey(), (GeofenceState) geofenceEntry.getValue()));
				}
				db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
				closeDatabase();
			}
		}
		catch(Throwable t)
		{
			onUnexpectedError(t);
		}
	}

	/**
	 * Visit rows go first, then the retail-id rows, then the geofence rows.
	 */
	protected void deleteGeofences(Collection<SimpleGeofence> geofences)
	{
		// Each call commits its own transaction, so a failure in a later call leaves the tables
		// before it already cleared.
		deleteByIds("visiting_geofences", geofences);
		deleteByIds("monitored_retails", geofences);
		deleteByIds("geofences", geofences);
	}

	/**
	 * Only visit state is removed; the geofence and its retail rows stay stored.
	 */
	protected void deleteVisits(Collection<SimpleGeofence> geofences)
	{
		deleteByIds("visiting_geofences", geofences);
	}

	protected void deleteByIds(String tableName, Collection<SimpleGeofence> geofences)
	{
		try
		{
			if(geofences.size() <= 0)
			{
				return;
			}

			SQLiteDatabase db = openDatabase();
			db.beginTransaction();
			try
			{
				// For request ids a and o'b this builds DELETE FROM visiting_geofences WHERE
				// geofence_id IN ('a', 'o''b');
				String ids = joinEscaped(GeofenceUtils.getRequestIds(geofences));
				String QUERY = "DELETE FROM %s WHERE %s IN ('%s');";
				String sql = String.format(QUERY, tableName, "geofence_id", ids);
				db.execSQL(sql);
				db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
				closeDatabase();
			}
		}
		catch(Throwable t)
		{
			onUnexpectedError(t);
		}
	}

	protected void clearAll()
	{
		try
		{
			// No transaction here, so each delete commits separately.
			SQLiteDatabase db = openDatabase();
			db.delete("geofences", null, null);
			db.delete("monitored_retails", null, null);
			db.delete("visiting_geofences", null, null);
			closeDatabase();
		}
		catch(Throwable t)
		{
			onUnexpectedError(t);
		}
	}

	@NonNull
	protected Collection<SimpleGeofence> getAllGeofences()
	{
		Cursor resultCursor = null;
		Collection<SimpleGeofence> geofences = null;
		try
		{
			SQLiteDatabase db = openDatabase();
			String[] columns = null;
			// The cursor is passed straight in because readGeofences moves it to the first row
			// itself.
			resultCursor = db.query("geofences", columns, null, null, null, null, null);
			geofences = readGeofences(db, resultCursor);
		}
		catch(Throwable t)
		{
			onUnexpectedError(t);
		}
		finally
		{
			if(resultCursor != null)
			{
				resultCursor.close();
			}
			closeDatabase();
		}

		// geofences is still null when the query threw, so callers always receive a collection.
		if(geofences == null)
		{
			geofences = new ArrayList<SimpleGeofence>();
		}

		return geofences;
	}

	@NonNull
	protected Collection<SimpleGeofence> getTypeOneGeofences()
	{
		Cursor resultCursor = null;
		Collection<SimpleGeofence> geofences = null;
		try
		{
			SQLiteDatabase db = openDatabase();
			String[] columns = null;
			// The type value is bound as the string argument "1" rather than being written into
			// the SQL.
			resultCursor = db.query("geofences", columns, "type=?", new String[] { String.valueOf(1) }, null, null, null);
			if(resultCursor.moveToFirst())
			{
				geofences = readGeofences(db, resultCursor);
			}
		}
		catch(Throwable t)
		{
			onUnexpectedError(t);
		}
		finally
		{
			if(resultCursor != null)
			{
				resultCursor.close();
			}
			closeDatabase();
		}

		if(geofences == null)
		{
			geofences = new ArrayList<SimpleGeofence>();
		}

		return geofences;
	}

	protected Collection<SimpleGeofence> getGeofencesByIds(Collection<String> geofenceIds)
	{
		return queryGeofencesBy("geofence_id", geofenceIds);
	}

	protected Collection<SimpleGeofence> getGeofencesByCategories(Collection<String> categories)
	{
		return queryGeofencesBy("category", categories);
	}

	protected Collection<SimpleGeofence> queryGeofencesBy(String column, Collection<?> values)
	{
		Cursor resultCursor = null;
		Collection<SimpleGeofence> geofences = null;
		try
		{
			SQLiteDatabase db = openDatabase();
			// Values are quoted and escaped as in deleteByIds, while the column name is placed
			// into the SQL as given.
			String ids = joinEscaped(values);
			String QUERY = "SELECT * FROM %s WHERE %s IN ('%s');";
			String sql = String.format(QUERY, "geofences", column, ids);
			resultCursor = db.rawQuery(sql, null);

			// No matching rows leaves geofences null, and the check below turns that into an empty
			// list.
			if(resultCursor.moveToFirst())
			{
				geofences = readGeofences(db, resultCursor);
			}
		}
		catch(Throwable t)
		{
			onUnexpectedError(t);
		}
		finally
		{
			if(resultCursor != null)
			{
				resultCursor.close();
			}
			closeDatabase();
		}

		if(geofences == null)
		{
			geofences = new ArrayList<SimpleGeofence>();
		}

		return geofences;
	}

	protected GeofenceVisits getVisits()
	{
		Cursor resultCursor = null;
		GeofenceVisits geofenceVisits = new GeofenceVisits();
		try
		{
			SQLiteDatabase db = openDatabase();
			String[] columns = null;
			resultCursor = db.query("visiting_geofences", columns, null, null, null, null, null);
			// Rows are keyed by geofence_id, so when two visit rows share an id the one read later
			// replaces the earlier one.
			HashMap<String, GeofenceState> visits = new HashMap<String, GeofenceState>();
			if(resultCursor.moveToFirst())
			{
				int idCol = resultCursor.getColumnIndex("geofence_id");
				int lastTriggerCol = resultCursor.getColumnIndex("visit_timestamp");
				int lastPollingCol = resultCursor.getColumnIndex("last_polling_timestamp");
				int triggeredDwellCol = resultCursor.getColumnIndex("triggered_dwell");

				do
				{
					// The first two constructor arguments are visit_timestamp and then
					// last_polling_timestamp, the reverse of how the columns are declared.
					visits.put(resultCursor.getString(idCol), new GeofenceState(resultCursor.getLong(lastTriggerCol), resultCursor.getLong(lastPollingCol), resultCursor.getInt(triggeredDwellCol)!=0));
				}
				while(resultCursor.moveToNext());
			}

			// This nested lookup opens and closes the database while this method's own cursor is
			// still open.
			Collection<SimpleGeofence> geofences = getGeofencesByIds(visits.keySet());

			if(geofences != null)
			{
				for(SimpleGeofence geofence : geofences)
				{
					// Only visits whose geofence is still in the geofences table come out; a visit
					// row for a deleted geofence is dropped here.
					geofenceVisits.putVisit(geofence, visits.get(geofence.geofenceId));
				}
			}
		}
		catch(Throwable t)
		{
			onUnexpectedError(t);
		}
		finally
		{
			if(resultCursor != null)
			{
				resultCursor.close();
			}
			closeDatabase();
		}
		return geofenceVisits;
	}

	public SQLiteDatabase openDatabase()
	{
		// Every open in this class goes through this override, so the validator runs on each
		// database handle before it is used.
		SQLiteDatabase mDatabase = super.openDatabase();
		AdValidatorBase.validate(mDatabase, "Geofence Database");
		return mDatabase;
	}

	// Builds the body of a quoted SQL IN list, doubling single quotes so a value cannot end its literal
	private static String joinEscaped(Iterable<?> values)
	{
		List<String> escaped = new ArrayList<String>();
		for(Object value : values)
		{
			escaped.add(String.valueOf(value).replace("'", "''"));
		}
		// Joining with "', '" leaves the outer quotes to the caller, so ["a", "b"] becomes a', 'b
		// and fits inside ('%s') as ('a', 'b').
		return TextUtils.join("', '", escaped);
	}

	/**
	 * Reading starts from the first row whatever the cursor's position, and each row triggers its
	 * own retail-id query, so N geofences cost N+1 queries on the same open database.
	 */
	private static Collection<SimpleGeofence> readGeofences(SQLiteDatabase db, Cursor cursor)
	{
		Collection<SimpleGeofence> geofences = new ArrayList<SimpleGeofence>();
		if(cursor.moveToFirst())
		{
			// Column indexes are looked up once and reused for every row.
			final int typeCol = cursor.getColumnIndex("type");
			final int categoryCol = cursor.getColumnIndex("category");
			final int idCol = cursor.getColumnIndex("geofence_id");
			final int latCol = cursor.getColumnIndex("latitude");
			final int lngCol = cursor.getColumnIndex("longitude");
			final int radCol = cursor.getColumnIndex("radius");
			final int expirationDateCol = cursor.getColumnIndex("expiration_date");
			final int inRateCol = cursor.getColumnIndex("in_poll_rate");
			final int outRateCol = cursor.getColumnIndex("out_poll_rate");
			final int triggerTransitionCol = cursor.getColumnIndex("transition_types");
			final int initialTriggerCol = cursor.getColumnIndex("initial_trigger");
			final int monitoredTransitionCol = cursor.getColumnIndex("monitored_transition");
			final int trackTransitionCol = cursor.getColumnIndex("track_transition");
			final int registerTransitionCol = cursor.getColumnIndex("register_transition_url");
			final int loiteringDelayCol = cursor.getColumnIndex("loitering_delay");
			final int responsivenessDelayCol = cursor.getColumnIndex("resp_delay");

			do
			{
				SimpleGeofence.Builder builder = new SimpleGeofence.Builder();
				builder.setType(cursor.getInt(typeCol));
				builder.setCategory(cursor.getString(categoryCol));
				builder.setGeofenceId(cursor.getString(idCol));
				builder.setLatitude(cursor.getDouble(latCol));
				builder.setLongitude(cursor.getDouble(lngCol));
				builder.setRadius(cursor.getDouble(radCol));
				builder.setExpirationDate(cursor.getLong(expirationDateCol));
				builder.setInPollRate(cursor.getLong(inRateCol));
				builder.setOutPollRate(cursor.getLong(outRateCol));
				builder.setTriggeringTransitionTypes(cursor.getInt(triggerTransitionCol));
				builder.setInitialTriggerTransitions(cursor.getInt(initialTriggerCol));
				builder.setMonitoredTransitions(cursor.getInt(monitoredTransitionCol));
				// track_transition holds 1 or 0, as written by geofenceToValues.
				builder.setTrackTransition(cursor.getInt(trackTransitionCol) != 0);
				builder.setRegisterTransitionUrl(cursor.getString(registerTransitionCol));
				builder.setLoiteringDelay(cursor.getInt(loiteringDelayCol));
				builder.setResponsivenessDelay(cursor.getInt(responsivenessDelayCol));
				// The retail ids are fetched using this row's geofence_id, through the same
				// database handle the caller opened.
				List<String> monitoredRetailIds = readMonitoredRetailIds(db, cursor.getString(idCol));
				builder.setMonitoredRetailIds(monitoredRetailIds);
				SimpleGeofence geofence = builder.build();
				geofences.add(geofence);
			}
			while(cursor.moveToNext());
		}
		return geofences;
	}

	private static List<String> readMonitoredRetailIds(SQLiteDatabase db, String geofenceId)
	{
		Cursor c = null;
		try
		{
			String[] columns = null;
			String WHERE_CLAUSE = "geofence_id=?";
			String[] whereArgs = new String[] { geofenceId };
			// This closes only its own cursor; opening and closing the database belongs to the
			// caller.
			c = db.query("monitored_retails", columns, WHERE_CLAUSE, whereArgs, null, null, null);
			List<String> retailIds = new ArrayList<String>();
			int idCol = c.getColumnIndex("_id");
			int retailIdCol = c.getColumnIndex("retail_id");
			// A new cursor starts before its first row, so moveToNext alone visits every row.
			while(c.moveToNext())
			{
				// Rows with a null retail_id are skipped instead of adding null to the list.
				if(!c.isNull(idCol) && !c.isNull(retailIdCol))
				{
					retailIds.add(c.getString(retailIdCol));
				}
			}
			return retailIds;
		}
		finally
		{
			if(c != null)
			{
				c.close();
			}
		}
	}

	/**
	 * monitoredRetailIds are not part of these values; insertGeofences writes them separately into
	 * monitored_retails.
	 */
	static ContentValues geofenceToValues(SimpleGeofence geofence)
	{
		ContentValues values = new ContentValues();
		values.put("type", geofence.type);
		values.put("category", geofence.category);
		values.put("geofence_id", geofence.geofenceId);
		values.put("latitude", geofence.latitude);
		values.put("longitude", geofence.longitude);
		values.put("radius", geofence.radius);
		values.put("expiration_date", geofence.expirationDate);
		values.put("in_poll_rate", geofence.inPollRate);
		values.put("out_poll_rate", geofence.outPollRate);
		values.put("transition_types", geofence.triggeringTransitionTypes);
		values.put("initial_trigger", geofence.initialTriggerTransitions);
		values.put("monitored_transition", geofence.monitoredTransitions);
		values.put("track_transition", geofence.trackTransition ? 1 : 0);
		values.put("register_transition_url", geofence.registerTransitionUrl);
		values.put("loitering_delay", geofence.loiteringDelay);
		values.put("resp_delay", geofence.responsivenessDelay);
		return values;
	}

	/**
	 * entryTime goes to visit_timestamp and lastUpdate to last_polling_timestamp; getVisits reads
	 * them back in that order.
	 */
	static ContentValues visitToValues(SimpleGeofence geofence, GeofenceState visit)
	{
		ContentValues values = new ContentValues();
		values.put("geofence_id", geofence.geofenceId);
		values.put("visit_timestamp", visit.entryTime);
		values.put("last_polling_timestamp", visit.lastUpdate);
		values.put("triggered_dwell", visit.dwelling);
		return values;
	}
}
