/*
 * Keeps house committee members, each a Tenant with PK, name and cellular number, in the HC_TABLE
 * table of the same AP_DB database file that DBEntrance uses. Every method holds a lock on the
 * HC_TABLE string, opens the database and creates the table if it is missing. It then runs one
 * statement and closes everything in finally, logging any SQLiteException instead of throwing.
 * This lock is a different object from the one DBEntrance holds, so calls to the two classes are
 * not serialized against each other. Lookups and removal by phone number pass the number as a
 * bound argument, while PK lookups concatenate the int into the SQL.
 */
package DataBases;

import Models.Tenant;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.seldelio.intercommonitorb.App;

public class DBHouseCommittee {
    private static final String AP_DB = "AP_DB";
    private static final String HC_TABLE = "HC_TABLE";

    /**
     * Inserts a row for tenant without looking for an existing one, so adding the same member
     * twice stores two rows; IsCellularExist can be checked first. Failures are logged and nothing
     * is written.
     */
    public static void Add(Tenant tenant)
    {
        Context context = App.GetContext();
        SQLiteDatabase apprDB = null;
        Cursor c = null;

        synchronized (HC_TABLE)
        {
            try
            {
                apprDB = context.openOrCreateDatabase(AP_DB, Context.MODE_PRIVATE, null);
                apprDB.execSQL("CREATE TABLE IF NOT EXISTS " + HC_TABLE +  " (PK INT, Name VARCHAR, Cellolar VARCHAR);");

                ContentValues cv = new ContentValues();
                cv.put("PK", tenant.PK);
                cv.put("Cellolar", tenant.Cellolar);
                cv.put("Name", tenant.Name);

                // insert returns the new row id or -1, and that value is discarded here.
                apprDB.insert(HC_TABLE, null, cv);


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
        }
    }

    /**
     * Deletes every row whose Cellolar equals cellular and returns the number removed: 0 when none
     * match, and -1 only after a caught SQLiteException.
     */
    public static int Remove(String cellular)
    {
        Context context = App.GetContext();
        SQLiteDatabase apprDB = null;
        int res = -1;

        synchronized (HC_TABLE)
        {
            try
            {
                apprDB = context.openOrCreateDatabase(AP_DB,  Context.MODE_PRIVATE, null);
                apprDB.execSQL("CREATE TABLE IF NOT EXISTS " + HC_TABLE + " (PK INT, Name VARCHAR, Cellolar VARCHAR);");
                // The ? placeholder is filled from the argument array, so the characters of the
                // number are not parsed as SQL.
                res = apprDB.delete(HC_TABLE," Cellolar =  ?", new String[] {cellular});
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
     * Returns a Tenant built from the first row with that PK, or null when none matches or the
     * query fails; finally still closes the cursor and database after either return.
     */
    public static Tenant Get(int pk)
    {
        Context context = App.GetContext();
        SQLiteDatabase apprDB = null;
        Cursor c = null;

        synchronized (HC_TABLE)
        {
            try
            {
                apprDB = context.openOrCreateDatabase(AP_DB,  Context.MODE_PRIVATE, null);
                apprDB.execSQL("CREATE TABLE IF NOT EXISTS " + HC_TABLE + " (PK INT, Name VARCHAR, Cellolar VARCHAR);");
                Tenant tenant = new Tenant();

                c = apprDB.rawQuery("SELECT * FROM " + HC_TABLE + " WHERE PK = " + pk, null);

                if (c.moveToFirst())
                {
                    tenant.PK = c.getInt(c.getColumnIndex("PK"));
                    tenant.Name = c.getString(c.getColumnIndex("Name"));
                    tenant.Cellolar = c.getString(c.getColumnIndex("Cellolar"));

                    return tenant;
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
     * Returns true when at least one row has exactly this Cellolar value, and false when none does
     * or when the query throws.
     */
    public static boolean IsCellularExist(String cellular)
    {
        boolean res = false;
        Context context = App.GetContext();
        SQLiteDatabase apprDB = null;
        Cursor c = null;

        synchronized (HC_TABLE)
        {
            try
            {
                apprDB = context.openOrCreateDatabase(AP_DB, Context.MODE_PRIVATE, null);
                apprDB.execSQL("CREATE TABLE IF NOT EXISTS " + HC_TABLE + " (PK INT, Name VARCHAR, Cellolar VARCHAR);");
                Tenant tenant = new Tenant();

                String p_query = "SELECT * FROM " + HC_TABLE + " WHERE Cellolar = ?";

                c = apprDB.rawQuery(p_query, new String[]{cellular});

                if(c.getCount() != 0)
                {
                    res = true;
                }
                else
                {
                    res = false;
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
        }

        return res;
    }

    /**
     * Returns the total number of member rows, or 0 after a caught SQLiteException.
     */
    public static int GetCount()
    {
        int res = 0;
        Context context = App.GetContext();
        SQLiteDatabase apprDB = null;
        Cursor c = null;

        synchronized (HC_TABLE)
        {
            try
            {
                apprDB = context.openOrCreateDatabase(AP_DB,  Context.MODE_PRIVATE, null);
                apprDB.execSQL("CREATE TABLE IF NOT EXISTS " + HC_TABLE + " (PK INT, Name VARCHAR, Cellolar VARCHAR);");
                Tenant tenant = new Tenant();

                String p_query = "SELECT * FROM " + HC_TABLE;

                c = apprDB.rawQuery(p_query, null);

                res = c.getCount();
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
        }

        return res;
    }


    /**
     * Deletes rows with a PK above 0; rows with a PK of 0, below 0 or NULL remain.
     */
    public static void DeleteAll()
    {
        Context context = App.GetContext();
        SQLiteDatabase apprDB = null;
        synchronized (HC_TABLE)
        {
            try
            {
                apprDB = context.openOrCreateDatabase(AP_DB,  Context.MODE_PRIVATE, null);
                apprDB.execSQL("CREATE TABLE IF NOT EXISTS " + HC_TABLE + " (PK INT, Name VARCHAR, Cellolar VARCHAR);");

                apprDB.delete(HC_TABLE,"PK > 0" ,null);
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


}
