/*
 * Stores Entrance records in the ENT_TABLE table of the app-private SQLite database AP_DB and
 * reads them back. Every public method runs the same cycle while holding a lock on the ENT_TABLE
 * string. It opens or creates the database through the App context, creates the table if it is
 * missing, runs one query or write, then closes the cursor and database in a finally block. The
 * isSecurity column splits rows into two groups, 1 and 0, and the count, delete and list methods
 * filter on it. Each method logs an SQLiteException and returns a fallback value instead of
 * throwing.
 */
package DataBases;

import Models.Entrance;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.seldelio.intercommonitorb.App;

import java.util.ArrayList;
import java.util.Arrays;

public class DBEntrance {

    /**
     * File name passed to openOrCreateDatabase; each method opens and closes it within one call,
     * so no connection is held between calls.
     */
    private static final String AP_DB = "AP_DB";
    /**
     * Table name, and also the monitor every method synchronizes on; a string literal constant is
     * the same object on each call, so the methods of this class never work on the table at the
     * same time.
     */
    private static final String ENT_TABLE = "ENT_TABLE";

    /**
     * Writes entrance as one row keyed by its PK: the lookup finds whether a row with that PK
     * exists, then the same ContentValues either update it or are inserted. The table declares no
     * key constraint, so this check alone chooses between the two; with PK 7 already stored, every
     * row with PK 7 is updated, while a new PK adds a row. Failures are logged and the write is
     * dropped.
     */
    public static void AddOrUpdateIfExist(Entrance entrance)
    {
        Context context = App.GetContext();
        SQLiteDatabase apprDB = null;
        Cursor c = null;

        synchronized (ENT_TABLE)
        {
            try
            {
                apprDB = context.openOrCreateDatabase(AP_DB, Context.MODE_PRIVATE, null);
                // The schema is created here and in every other method, so whichever method runs
                // first on a fresh database still finds the table.
                apprDB.execSQL("CREATE TABLE IF NOT EXISTS " + ENT_TABLE + " (PK INT, Name VARCHAR, DeviceToken VARCHAR, QBId VARCHAR, BuldingNumber INT, serial INT, QBPassword VARCHAR, isSecurity INT);");
                // PK is an int, so concatenating it into the SQL yields a plain number literal.
                c = apprDB.rawQuery("SELECT * FROM " + ENT_TABLE + " WHERE PK = " + entrance.PK, null);

                // All eight columns are filled, so an update overwrites every stored field,
                // including any null strings in entrance.
                ContentValues cv = new ContentValues();
                cv.put("PK", entrance.PK);
                cv.put("DeviceToken", entrance.DeviceToken);
                cv.put("Name", entrance.Name);
                cv.put("QBId", entrance.QBId);
                cv.put("BuldingNumber", entrance.BuldingNumber);
                cv.put("serial", entrance.serial);
                cv.put("QBPassword", entrance.QBPassword);
                cv.put("isSecurity", entrance.isSecurity);

                // moveToFirst returns false on an empty result, which selects the insert branch.
                if(c.moveToFirst())
                {
                    apprDB.update(ENT_TABLE,cv," PK = " + entrance.PK,null);
                }
                else
                {
                    apprDB.insert(ENT_TABLE, null ,cv);
                }


            }
            catch (SQLiteException se )
            {
                // Every method in this class logs this same message text, so only the appended
                // exception message tells the failing operations apart.
                Log.e("devuser",  "Could not create records" + se.getMessage());
            }
            finally   // finally used for releasing the cursor
            {
                if(c != null)
                    c.close();

                if(apprDB != null)
                    apprDB.close();
            }
        }
    }

    /**
     * Deletes every row whose PK equals pK and returns how many were removed: 0 when none match,
     * -1 only when an SQLiteException was caught.
     */
    public static int Remove(int pK)
    {
        Context context = App.GetContext();
        SQLiteDatabase apprDB = null;
        int res = -1;

        synchronized (ENT_TABLE)
        {
            try
            {
                apprDB = context.openOrCreateDatabase(AP_DB,  Context.MODE_PRIVATE, null);
                apprDB.execSQL("CREATE TABLE IF NOT EXISTS " + ENT_TABLE + " (PK INT, Name VARCHAR, DeviceToken VARCHAR, QBId VARCHAR, BuldingNumber INT, serial INT, QBPassword VARCHAR, isSecurity INT);");
                // delete returns the number of affected rows, which becomes the method's result.
                res = apprDB.delete(ENT_TABLE," PK = " + pK, null);

            }
            catch (SQLiteException se )
            {
                Log.e("devuser",  "Could not create records" + se.getMessage());
            }
            finally
            {
                if(apprDB != null)
                    apprDB.close();
            }
        }

        return res;
    }

    /**
     * Returns a new Entrance filled from the first row with the given PK, or null when no row
     * matches or an SQLiteException occurs. Columns are looked up by name, so their order in the
     * table does not matter.
     */
    public static Entrance Get(int pk)
    {
        Context context = App.GetContext();
        SQLiteDatabase apprDB = null;
        Cursor c = null;

        synchronized (ENT_TABLE)
        {
            try
            {
                apprDB = context.openOrCreateDatabase(AP_DB,  Context.MODE_PRIVATE, null);
                apprDB.execSQL("CREATE TABLE IF NOT EXISTS " + ENT_TABLE + " (PK INT, Name VARCHAR, DeviceToken VARCHAR, QBId VARCHAR, BuldingNumber INT, serial INT, QBPassword VARCHAR, isSecurity INT);");
                Entrance entrance = new Entrance();

                c = apprDB.rawQuery("SELECT * FROM " + ENT_TABLE + " WHERE PK = " + pk, null);

                if (c.moveToFirst())
                {
                    entrance.serial = c.getInt(c.getColumnIndex("serial"));
                    entrance.PK = c.getInt(c.getColumnIndex("PK"));
                    entrance.BuldingNumber = c.getInt(c.getColumnIndex("BuldingNumber"));
                    entrance.Name = c.getString(c.getColumnIndex("Name"));
                    entrance.DeviceToken = c.getString(c.getColumnIndex("DeviceToken"));
                    entrance.QBId = c.getString(c.getColumnIndex("QBId"));
                    entrance.QBPassword = c.getString(c.getColumnIndex("QBPassword"));
                    entrance.isSecurity = c.getInt(c.getColumnIndex("isSecurity"));

                    // Returning inside try still runs finally, so the cursor and database are
                    // closed after the fields are copied out.
                    return entrance;
                }
                else
                {
                    return null;
                }
            }
            catch (SQLiteException se )
            {
                Log.e("devuser",  "Could not create records" + se.getMessage());
                return null;
            }
            finally
            {
                if(c != null)
                    c.close();

                if(apprDB != null)
                    apprDB.close();
            }
        }
    }

    /**
     * Counts rows whose isSecurity equals the argument, e.g. 1 for the rows GetAllGuards lists and
     * 0 for those GetAllEntrances lists; it returns 0 after an SQLiteException.
     */
    public static int GetCount(int isSecurity)
    {
        Context context = App.GetContext();
        SQLiteDatabase apprDB = null;
        Cursor c = null;

        synchronized (ENT_TABLE)
        {
            try
            {
                apprDB = context.openOrCreateDatabase(AP_DB,  Context.MODE_PRIVATE, null);
                apprDB.execSQL("CREATE TABLE IF NOT EXISTS " + ENT_TABLE + " (PK INT, Name VARCHAR, DeviceToken VARCHAR, QBId VARCHAR, BuldingNumber INT, serial INT, QBPassword VARCHAR, isSecurity INT);");
                Entrance entrance = new Entrance();

                c = apprDB.rawQuery("SELECT * FROM " + ENT_TABLE + " WHERE isSecurity =" + isSecurity, null);

                // getCount is evaluated before finally closes the cursor, so the returned number
                // is valid.
                return c.getCount();
            }
            catch (SQLiteException se )
            {
                Log.e("devuser",  "Could not create records" + se.getMessage());
            }
            finally
            {
                if(c != null)
                    c.close();

                if(apprDB != null)
                    apprDB.close();
            }

            // Reached only when the try block threw and the exception was caught.
            return 0;
        }
    }

    // Returns the smallest serial, counting from 1, that no row uses yet
    public static int GetNextSerial()
    {
        Context context = App.GetContext();
        SQLiteDatabase apprDB = null;
        Cursor c = null;
        // Starts empty so that, if opening or querying fails before the array is sized, the search
        // below still runs and returns 1.
        int[] serials = new int[0];

        synchronized (ENT_TABLE)
        {
            try
            {
                apprDB = context.openOrCreateDatabase(AP_DB,  Context.MODE_PRIVATE, null);
                apprDB.execSQL("CREATE TABLE IF NOT EXISTS " + ENT_TABLE + " (PK INT, Name VARCHAR, DeviceToken VARCHAR, QBId VARCHAR, BuldingNumber INT, serial INT, QBPassword VARCHAR, isSecurity INT);");

                c = apprDB.rawQuery("SELECT * FROM " + ENT_TABLE, null);

                // Sized from the row count; if reading stops early with an exception, the unfilled
                // slots stay 0.
                serials = new int[c.getCount()];

                if (c.moveToFirst())
                {
                    int i = 0;
                    do
                    {
                        // Row order does not matter here because the array is sorted afterwards.
                        serials[i++] = c.getInt(c.getColumnIndex("serial"));

                    } while (c.moveToNext());
                }
            }
            catch (SQLiteException se )
            {
                Log.e("devuser",  "Could not create records" + se.getMessage());
            }
            finally
            {
                if(c != null)
                    c.close();

                if(apprDB != null)
                    apprDB.close();
            }

            // After sorting, next counts up through the serials in use, passing over repeats. For
            // example, serials 4, 1, 2 sort to [1, 2, 4]; next reaches 3 and 4 is above it, so the
            // method returns 3, and [1, 1, 2] gives 3.
            Arrays.sort(serials);
            // Serials start at 1, so an empty table yields 1, and values of 0 or below, which sort
            // first, match neither test and are passed over.
            int next = 1;

            for(int i = 0 ; i < serials.length ; i++)
            {
                if(serials[i] == next)
                    next++;
                else if(serials[i] > next)
                    return next;
            }

            // Reached when no gap was found below the largest serial, e.g. [1, 2, 3] returns 4.
            return next;
        }
    }

    /**
     * Deletes every row whose isSecurity equals the argument and leaves the other group untouched;
     * the number of deleted rows is not returned.
     */
    public static void DeleteAll(int isSecurity)
    {
        Context context = App.GetContext();
        SQLiteDatabase apprDB = null;
        synchronized (ENT_TABLE)
        {
            try
            {
                apprDB = context.openOrCreateDatabase(AP_DB,  Context.MODE_PRIVATE, null);
                apprDB.execSQL("CREATE TABLE IF NOT EXISTS " + ENT_TABLE + " (PK INT, Name VARCHAR, DeviceToken VARCHAR, QBId VARCHAR, BuldingNumber INT, serial INT, QBPassword VARCHAR, isSecurity INT);");

                apprDB.delete(ENT_TABLE,"isSecurity = " + isSecurity ,null);
            }
            catch (SQLiteException se )
            {
                Log.e("devuser",  "Could not create records" + se.getMessage());
            }
            finally
            {
                if(apprDB != null)
                    apprDB.close();
            }
        }
    }

    /**
     * Removes rows with a PK above 0; rows whose PK is 0, negative or NULL do not match the
     * condition and stay in the table.
     */
    public static void DeleteAll()
    {
        Context context = App.GetContext();
        SQLiteDatabase apprDB = null;
        synchronized (ENT_TABLE)
        {
            try
            {
                apprDB = context.openOrCreateDatabase(AP_DB,  Context.MODE_PRIVATE, null);
                apprDB.execSQL("CREATE TABLE IF NOT EXISTS " + ENT_TABLE + " (PK INT, Name VARCHAR, DeviceToken VARCHAR, QBId VARCHAR, BuldingNumber INT, serial INT, QBPassword VARCHAR, isSecurity INT);");

                apprDB.delete(ENT_TABLE,"PK > 0" ,null);
            }
            catch (SQLiteException se )
            {
                Log.e("devuser",  "Could not create records" + se.getMessage());
            }
            finally
            {
                if(apprDB != null)
                    apprDB.close();
            }
        }
    }

    /**
     * Lists rows with isSecurity = 1, one new Entrance per row in the order SQLite returns them;
     * the list is never null and is empty when no rows match. If an SQLiteException stops the
     * loop, the entrances already added are still returned.
     */
    public static ArrayList<Entrance> GetAllGuards()
    {
        Context context = App.GetContext();
        SQLiteDatabase apprDB = null;
        Cursor c = null;

        ArrayList<Entrance> guards = new ArrayList<>();
        synchronized (ENT_TABLE)
        {
            try
            {
                apprDB = context.openOrCreateDatabase(AP_DB,  Context.MODE_PRIVATE, null);
                apprDB.execSQL("CREATE TABLE IF NOT EXISTS " + ENT_TABLE + " (PK INT, Name VARCHAR, DeviceToken VARCHAR, QBId VARCHAR, BuldingNumber INT, serial INT, QBPassword VARCHAR, isSecurity INT);");

                c = apprDB.rawQuery("SELECT * FROM " + ENT_TABLE + " WHERE isSecurity = 1", null);

                if(c.moveToFirst())
                {

                    do
                    {
                        // A new object is created for each row because the list keeps references;
                        // reusing one would leave every element showing the last row.
                        Entrance entrance = new Entrance();

                        entrance.serial = c.getInt(c.getColumnIndex("serial"));
                        entrance.PK = c.getInt(c.getColumnIndex("PK"));
                        entrance.BuldingNumber = c.getInt(c.getColumnIndex("BuldingNumber"));
                        entrance.Name = c.getString(c.getColumnIndex("Name"));
                        entrance.DeviceToken = c.getString(c.getColumnIndex("DeviceToken"));
                        entrance.QBId = c.getString(c.getColumnIndex("QBId"));
                        entrance.QBPassword = c.getString(c.getColumnIndex("QBPassword"));
                        entrance.isSecurity = c.getInt(c.getColumnIndex("isSecurity"));

                        guards.add(entrance);

                    }while (c.moveToNext());
                }
            }
            catch (SQLiteException se )
            {
                Log.e("devuser",  "Could not create records" + se.getMessage());
            }
            finally
            {
                if(c != null)
                    c.close();

                if(apprDB != null)
                    apprDB.close();
            }

            return guards;
        }
    }

    /**
     * Returns every row of both groups, built the same way as GetAllGuards but without a filter.
     */
    public static ArrayList<Entrance> GetAll()
    {
        Context context = App.GetContext();
        SQLiteDatabase apprDB = null;
        Cursor c = null;

        ArrayList<Entrance> entrances = new ArrayList<>();

        synchronized (ENT_TABLE)
        {
            try
            {
                apprDB = context.openOrCreateDatabase(AP_DB,  Context.MODE_PRIVATE, null);
                apprDB.execSQL("CREATE TABLE IF NOT EXISTS " + ENT_TABLE + " (PK INT, Name VARCHAR, DeviceToken VARCHAR, QBId VARCHAR, BuldingNumber INT, serial INT, QBPassword VARCHAR, isSecurity INT);");

                c = apprDB.rawQuery("SELECT * FROM " + ENT_TABLE, null);

                if(c.moveToFirst())
                {

                    do
                    {
                        Entrance entrance = new Entrance();

                        entrance.serial = c.getInt(c.getColumnIndex("serial"));
                        entrance.PK = c.getInt(c.getColumnIndex("PK"));
                        entrance.BuldingNumber = c.getInt(c.getColumnIndex("BuldingNumber"));
                        entrance.Name = c.getString(c.getColumnIndex("Name"));
                        entrance.DeviceToken = c.getString(c.getColumnIndex("DeviceToken"));
                        entrance.QBId = c.getString(c.getColumnIndex("QBId"));
                        entrance.QBPassword = c.getString(c.getColumnIndex("QBPassword"));
                        entrance.isSecurity = c.getInt(c.getColumnIndex("isSecurity"));

                        entrances.add(entrance);

                    }while (c.moveToNext());
                }
            }
            catch (SQLiteException se )
            {
                Log.e("devuser",  "Could not create records" + se.getMessage());
            }
            finally
            {
                if(c != null)
                    c.close();

                if(apprDB != null)
                    apprDB.close();
            }

            return entrances;
        }
    }

    /**
     * Same as GetAllGuards, but for rows with isSecurity = 0.
     */
    public static ArrayList<Entrance> GetAllEntrances()
    {
        Context context = App.GetContext();
        SQLiteDatabase apprDB = null;
        Cursor c = null;

        ArrayList<Entrance> entrances = new ArrayList<>();
        synchronized (ENT_TABLE)
        {
            try
            {
                apprDB = context.openOrCreateDatabase(AP_DB,  Context.MODE_PRIVATE, null);
                apprDB.execSQL("CREATE TABLE IF NOT EXISTS " + ENT_TABLE + " (PK INT, Name VARCHAR, DeviceToken VARCHAR, QBId VARCHAR, BuldingNumber INT, serial INT, QBPassword VARCHAR, isSecurity INT);");

                c = apprDB.rawQuery("SELECT * FROM " + ENT_TABLE + " WHERE isSecurity = 0", null);

                if(c.moveToFirst())
                {

                    do
                    {
                        Entrance entrance = new Entrance();

                        entrance.serial = c.getInt(c.getColumnIndex("serial"));
                        entrance.PK = c.getInt(c.getColumnIndex("PK"));
                        entrance.BuldingNumber = c.getInt(c.getColumnIndex("BuldingNumber"));
                        entrance.Name = c.getString(c.getColumnIndex("Name"));
                        entrance.DeviceToken = c.getString(c.getColumnIndex("DeviceToken"));
                        entrance.QBId = c.getString(c.getColumnIndex("QBId"));
                        entrance.QBPassword = c.getString(c.getColumnIndex("QBPassword"));
                        entrance.isSecurity = c.getInt(c.getColumnIndex("isSecurity"));

                        entrances.add(entrance);

                    }while (c.moveToNext());
                }
            }
            catch (SQLiteException se )
            {
                Log.e("devuser",  "Could not create records" + se.getMessage());
            }
            finally
            {
                if(c != null)
                    c.close();

                if(apprDB != null)
                    apprDB.close();
            }

            return entrances;
        }
    }
}
