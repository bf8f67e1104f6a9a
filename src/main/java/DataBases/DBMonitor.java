/*
 * Stores Monitor records in one SQLite table of the app's private database and reads them back,
 * through static methods that share no state but a lock. Each call opens the database from the app
 * context, creates the table if it is absent, runs one query or change, and then closes the cursor
 * and database in a finally block, so no connection outlives a call. Every method synchronizes on
 * the same string constant, so calls in this class run one at a time. SQLite errors are only
 * logged, and the caller gets a default result instead: -1, null, 0, or an empty or partly filled
 * list.
 */
package DataBases;

import Models.Monitor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.seldelio.intercommonitorb.App;
import com.seldelio.intercommonitorb.LocalData;

import java.util.ArrayList;
import java.util.Arrays;

public class DBMonitor {
	/**
	 * Name of the database file that every method opens; the table lives inside it.
	 */
	private static final String AP_DB = "AP_DB";
	/**
	 * Doubles as the table name and as the lock object for all methods.
	 */
	private static final String MON_TABLE = "MON_TABLE";

	/**
	 * Writes the monitor's fields as one row keyed by PK. It inserts when no row has that PK and
	 * otherwise updates. PK has no unique constraint in the table, so this lookup is what keeps
	 * rows from being duplicated for a PK.
	 */
	static public void AddOrUpdateIfExist(Monitor monitor) {
		Context context = App.GetContext();
		SQLiteDatabase apprDB = null;
		Cursor c = null;

		synchronized (MON_TABLE) {
			try {

				apprDB = context.openOrCreateDatabase(AP_DB, Context.MODE_PRIVATE, null);
				// The table is created before each use, so the first call on a fresh database
				// still finds it.
				apprDB.execSQL("CREATE TABLE IF NOT EXISTS " + MON_TABLE
						+ " (PK INT, LastName VARCHAR, Name VARCHAR, DeviceToken VARCHAR," +
						" QBId VARCHAR, ApparmentNumber INT, BuldingNumber INT, serial INT, QBPassword VARCHAR);");
				// The cursor is used only to learn whether a matching row exists; its columns are
				// never read.
				c = apprDB.rawQuery("SELECT * FROM " + MON_TABLE + " WHERE PK = " + monitor.PK, null);
				ContentValues cv = new ContentValues();

				cv.put("PK", monitor.PK);
				cv.put("DeviceToken", monitor.DeviceToken);
				cv.put("Name", monitor.Name);
				cv.put("LastName", monitor.LastName);
				cv.put("QBId", monitor.QBId);
				cv.put("ApparmentNumber", monitor.ApparmentNumber);
				cv.put("BuldingNumber", monitor.BuldingNumber);
				cv.put("serial", monitor.serial);
				cv.put("QBPassword", monitor.QBPassword);
				if (c.moveToFirst()) {
					// Overwrites every column of each row whose PK matches, including the PK
					// column itself, with the same value.
					apprDB.update(MON_TABLE, cv, "PK = " + monitor.PK, null);
				} else {
					apprDB.insert(MON_TABLE, null, cv);
				}

			} catch (SQLiteException se) {
				Log.e("ronen", "Could not create records" + se.getMessage());
			} finally {
				// The cursor is closed before the database that produced it.
				if (c != null) {
					c.close();
				}
				if (apprDB != null) {
					apprDB.close();
				}
			}
		}
	}

	/**
	 * Returns how many rows were deleted: 0 when no row has that PK, and -1 when a SQLiteException
	 * is caught.
	 */
	static public int Remove(int pK) {
		Context context = App.GetContext();
		SQLiteDatabase apprDB = null;
		int res = -1;
		synchronized (MON_TABLE) {
			try {
				apprDB = context.openOrCreateDatabase(AP_DB, Context.MODE_PRIVATE, null);
				apprDB.execSQL("CREATE TABLE IF NOT EXISTS " + MON_TABLE
						+ " (PK INT, LastName VARCHAR, Name VARCHAR, DeviceToken VARCHAR," +
						" QBId VARCHAR, ApparmentNumber INT, BuldingNumber INT, serial INT, QBPassword VARCHAR);");
				res = apprDB.delete(MON_TABLE, " PK = " + pK, null);
			} catch (SQLiteException se) {
				Log.e("ronen", "Could not create records" + se.getMessage());
			} finally {
				if (apprDB != null) {
					apprDB.close();
				}
			}
		}

		return res;

	}

	/**
	 * Returns a new Monitor filled from the first row with this PK, or null when no row matches or
	 * the query fails.
	 */
	static public Monitor Get(int pk) {
		Context context = App.GetContext();
		SQLiteDatabase apprDB = null;
		Cursor c = null;
		Monitor monitor = null;

		synchronized (MON_TABLE) {
			try {

				apprDB = context.openOrCreateDatabase(AP_DB, Context.MODE_PRIVATE, null);
				apprDB.execSQL("CREATE TABLE IF NOT EXISTS " + MON_TABLE
						+ " (PK INT, LastName VARCHAR, Name VARCHAR, DeviceToken VARCHAR," +
						" QBId VARCHAR, ApparmentNumber INT, BuldingNumber INT, serial INT, QBPassword VARCHAR);");
				// Created before the query so the row can be copied into it; it is set back to
				// null when no row is found.
				monitor = new Monitor();

				c = apprDB.rawQuery("SELECT * FROM " + MON_TABLE + " WHERE PK = " + pk, null);
				if (c.moveToFirst()) {

					// Columns are looked up by name, so the order of columns in the table does not
					// matter here.
					monitor.ApparmentNumber = c.getInt(c.getColumnIndex("ApparmentNumber"));
					monitor.serial = c.getInt(c.getColumnIndex("serial"));
					monitor.PK = c.getInt(c.getColumnIndex("PK"));
					monitor.BuldingNumber = c.getInt(c.getColumnIndex("BuldingNumber"));

					monitor.Name = c.getString(c.getColumnIndex("Name"));
					monitor.LastName = c.getString(c.getColumnIndex("LastName"));
					monitor.DeviceToken = c.getString(c.getColumnIndex("DeviceToken"));
					monitor.QBId = c.getString(c.getColumnIndex("QBId"));
					monitor.QBPassword = c.getString(c.getColumnIndex("QBPassword"));

				} else {
					monitor = null;

				}

			} catch (SQLiteException se) {
				Log.e("ronen", "Could not create records" + se.getMessage());
				monitor = null;
			} finally {
				if (c != null) {
					c.close();
				}
				if (apprDB != null) {
					apprDB.close();
				}
			}
		}
		return monitor;
	}

	// Returns the smallest positive serial not yet used by a stored monitor.
	static public int GetNextSerial() {
		Context context = App.GetContext();
		SQLiteDatabase apprDB = null;
		Cursor c = null;
		// Serials start at 1. Stored values of 0 or below are neither greater than nor equal to
		// serial, so the loop passes over them.
		int serial = 1;
		// An empty array lets the sort and loop still run when the query fails, which yields 1.
		int serials[] = new int[0];

		synchronized (MON_TABLE) {
			try {

				apprDB = context.openOrCreateDatabase(AP_DB, Context.MODE_PRIVATE, null);
				apprDB.execSQL("CREATE TABLE IF NOT EXISTS " + MON_TABLE
						+ " (PK INT, LastName VARCHAR, Name VARCHAR, DeviceToken VARCHAR," +
						" QBId VARCHAR, ApparmentNumber INT, BuldingNumber INT, serial INT, QBPassword VARCHAR);");

				c = apprDB.rawQuery("SELECT * FROM " + MON_TABLE, null);
				// Sized to the row count before filling. If an exception stops the fill early, the
				// unfilled slots stay 0 and are ignored.
				serials = new int[c.getCount()];
				int i = 0;
				if (c.moveToFirst()) {
					do {
						serials[i++] = c.getInt(c.getColumnIndex("serial"));
					} while (c.moveToNext());

				}

			} catch (SQLiteException se) {
				Log.e("ronen", "Could not create records" + se.getMessage());
			} finally {
				if (c != null) {
					c.close();
				}
				if (apprDB != null) {
					apprDB.close();
				}
			}
		}

		// Sorting lets the loop raise serial past each value it meets in turn. For example, stored
		// serials 3, 1, 5 sort to 1, 3, 5. After 1 the next entry 3 is above 2, so 2 is returned.
		// Shared serials are passed over: 1, 1, 2 give 3.
		Arrays.sort(serials);

		int i = 0;
		for (i = 0; i < serials.length; i++) {
			// Because the array is sorted, no later value can equal serial once one value is above
			// it, so the gap is final.
			if (serials[i] > serial) {
				break;
			}
			if (serials[i] == serial)
				serial++;
		}
		// When no gap is found serial follows the highest one. Serials 1, 2, 3 give 4, and an
		// empty table gives 1.
		return serial;
	}

	/**
	 * Removes only rows whose PK is above 0. Rows with a zero, negative or null PK stay in the
	 * table.
	 */
	static public void DeleteAll() {
		Context context = App.GetContext();
		SQLiteDatabase apprDB = null;

		synchronized (MON_TABLE) {
			try {

				apprDB = context.openOrCreateDatabase(AP_DB, Context.MODE_PRIVATE, null);
				apprDB.execSQL("CREATE TABLE IF NOT EXISTS " + MON_TABLE
						+ " (PK INT, LastName VARCHAR, Name VARCHAR, DeviceToken VARCHAR," +
						" QBId VARCHAR, ApparmentNumber INT, BuldingNumber INT, serial INT, QBPassword VARCHAR);");
				apprDB.delete(MON_TABLE, "PK > 0", null);

			} catch (SQLiteException se) {
				Log.e("ronen", "Could not create records" + se.getMessage());
			} finally {
				if (apprDB != null) {
					apprDB.close();
				}
			}
		}
	}
	/**
	 * Counts the rows whose ApparmentNumber equals numApa. It returns 0 when the query throws a
	 * SQLiteException.
	 */
	static public int GetNumMonitorInAppartment(int numApa) {
		Context context = App.GetContext();
		SQLiteDatabase apprDB = null;
		Cursor c = null;

		synchronized (MON_TABLE) {
			try {

				apprDB = context.openOrCreateDatabase(AP_DB, Context.MODE_PRIVATE, null);
				apprDB.execSQL("CREATE TABLE IF NOT EXISTS " + MON_TABLE
						+ " (PK INT, LastName VARCHAR, Name VARCHAR, DeviceToken VARCHAR," +
						" QBId VARCHAR, ApparmentNumber INT, BuldingNumber INT, serial INT, QBPassword VARCHAR);");
				Monitor monitor = new Monitor();

				c = apprDB.rawQuery("SELECT * FROM " + MON_TABLE + " WHERE ApparmentNumber = " + numApa, null);
			// The count is taken before the finally block closes the cursor and database, even
			// though the return sits inside the try.
			return c.getCount();
			} catch (SQLiteException se) {
				Log.e("ronen", "Could not create records" + se.getMessage());
			} finally {
				if (c != null) {
					c.close();
				}
				if (apprDB != null) {
					apprDB.close();
				}
			}
		}
		return 0;
	}

	/**
	 * Returns only the monitors whose ApparmentNumber equals LocalData.GetAppartmentNumber(),
	 * which is read when the query string is built. If an exception stops the loop partway, the
	 * monitors already added are still returned.
	 */
	static public ArrayList<Monitor> GetAll() {
		Context context = App.GetContext();
		SQLiteDatabase apprDB = null;
		Cursor c = null;
		ArrayList<Monitor> monitors = new ArrayList<Monitor>();

		synchronized (MON_TABLE) {
			try {

				apprDB = context.openOrCreateDatabase(AP_DB, Context.MODE_PRIVATE, null);
				apprDB.execSQL("CREATE TABLE IF NOT EXISTS " + MON_TABLE
						+ " (PK INT, LastName VARCHAR, Name VARCHAR, DeviceToken VARCHAR," +
						" QBId VARCHAR, ApparmentNumber INT, BuldingNumber INT, serial INT, QBPassword VARCHAR);");
				Monitor monitor = null;

				c = apprDB.rawQuery("SELECT * FROM " + MON_TABLE + " WHERE ApparmentNumber = "+LocalData.GetAppartmentNumber(), null);
				if (c.moveToFirst()) {
					do {
						// A new Monitor is made for each row, so every list entry is a separate
						// object.
						monitor = new Monitor();
						monitor.ApparmentNumber = c.getInt(c.getColumnIndex("ApparmentNumber"));
						monitor.serial = c.getInt(c.getColumnIndex("serial"));
						monitor.PK = c.getInt(c.getColumnIndex("PK"));
						monitor.BuldingNumber = c.getInt(c.getColumnIndex("BuldingNumber"));
						monitor.Name = c.getString(c.getColumnIndex("Name"));
						monitor.LastName = c.getString(c.getColumnIndex("LastName"));
						monitor.DeviceToken = c.getString(c.getColumnIndex("DeviceToken"));
						monitor.QBId = c.getString(c.getColumnIndex("QBId"));
						monitor.QBPassword = c.getString(c.getColumnIndex("QBPassword"));
						monitors.add(monitor);
					} while (c.moveToNext());
				}
			} catch (SQLiteException se) {
				Log.e("ronen", "Could not create records" + se.getMessage());
			} finally {
				if (c != null) {
					c.close();
				}
				if (apprDB != null) {
					apprDB.close();
				}
			}
		}

		return monitors;
	}

	/**
	 * Returns every stored monitor, whatever its apartment, in the order the cursor yields them;
	 * the list is empty when the table has no rows.
	 */
	static public ArrayList<Monitor> GetAllBuilding() {
		Context context = App.GetContext();
		SQLiteDatabase apprDB = null;
		Cursor c = null;
		ArrayList<Monitor> monitors = new ArrayList<Monitor>();

		synchronized (MON_TABLE) {
			try {

				apprDB = context.openOrCreateDatabase(AP_DB, Context.MODE_PRIVATE, null);
				apprDB.execSQL("CREATE TABLE IF NOT EXISTS " + MON_TABLE
						+ " (PK INT, LastName VARCHAR, Name VARCHAR, DeviceToken VARCHAR," +
						" QBId VARCHAR, ApparmentNumber INT, BuldingNumber INT, serial INT, QBPassword VARCHAR);");
				Monitor monitor = null;
				c = apprDB.rawQuery("SELECT * FROM " + MON_TABLE, null);
				if (c.moveToFirst()) {
					do {
						monitor = new Monitor();
						monitor.ApparmentNumber = c.getInt(c.getColumnIndex("ApparmentNumber"));
						monitor.serial = c.getInt(c.getColumnIndex("serial"));
						monitor.PK = c.getInt(c.getColumnIndex("PK"));
						monitor.BuldingNumber = c.getInt(c.getColumnIndex("BuldingNumber"));
						monitor.Name = c.getString(c.getColumnIndex("Name"));
						monitor.LastName = c.getString(c.getColumnIndex("LastName"));
						monitor.DeviceToken = c.getString(c.getColumnIndex("DeviceToken"));
						monitor.QBId = c.getString(c.getColumnIndex("QBId"));
						monitor.QBPassword = c.getString(c.getColumnIndex("QBPassword"));
						monitors.add(monitor);
					} while (c.moveToNext());
				}
			} catch (SQLiteException se) {
				Log.e("ronen", "Could not create records" + se.getMessage());
			} finally {
				if (c != null) {
					c.close();
				}
				if (apprDB != null) {
					apprDB.close();
				}
			}
		}

		return monitors;
	}

	/**
	 * Works like GetAll, but the caller supplies the apartment number. An empty list means no row
	 * matched or the query failed before any row was read.
	 */
	public static ArrayList<Monitor> GetMonitorByAppartmentID(int numApa) {
		Context context = App.GetContext();
		SQLiteDatabase apprDB = null;
		Cursor c = null;
		ArrayList<Monitor> monitors = new ArrayList<Monitor>();

		synchronized (MON_TABLE) {
			try {

				apprDB = context.openOrCreateDatabase(AP_DB, Context.MODE_PRIVATE, null);
				apprDB.execSQL("CREATE TABLE IF NOT EXISTS " + MON_TABLE
						+ " (PK INT, LastName VARCHAR, Name VARCHAR, DeviceToken VARCHAR," +
						" QBId VARCHAR, ApparmentNumber INT, BuldingNumber INT, serial INT, QBPassword VARCHAR);");
				Monitor monitor = null;

				c = apprDB.rawQuery("SELECT * FROM " + MON_TABLE + " WHERE ApparmentNumber = " + numApa, null);
				// The null check also keeps a null cursor out of the loop; when there are no rows,
				// moveToFirst is false and the list stays empty.
				if (c != null && c.moveToFirst()) {
					do {
						monitor = new Monitor();
						monitor.ApparmentNumber = c.getInt(c.getColumnIndex("ApparmentNumber"));
						monitor.serial = c.getInt(c.getColumnIndex("serial"));
						monitor.PK = c.getInt(c.getColumnIndex("PK"));
						monitor.BuldingNumber = c.getInt(c.getColumnIndex("BuldingNumber"));
						monitor.Name = c.getString(c.getColumnIndex("Name"));
						monitor.LastName = c.getString(c.getColumnIndex("LastName"));
						monitor.DeviceToken = c.getString(c.getColumnIndex("DeviceToken"));
						monitor.QBId = c.getString(c.getColumnIndex("QBId"));
						monitor.QBPassword = c.getString(c.getColumnIndex("QBPassword"));
						monitors.add(monitor);
					} while (c.moveToNext());
				}
			} catch (SQLiteException se) {
				Log.e("ronen", "Could not create records" + se.getMessage());
			} finally {
				if (c != null) {
					c.close();
				}
				if (apprDB != null) {
					apprDB.close();
				}
			}
		}

		return monitors;
	}
}
