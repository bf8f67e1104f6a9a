/*
 * Keeps Tenant records in one table of an app-private SQLite database and reads them back by key,
 * by apartment number or by phone number. Every static method follows the same steps. It takes a
 * lock on the table-name constant, opens the database, runs CREATE TABLE IF NOT EXISTS so the call
 * also works on a fresh install, does one query or change, and closes the cursor and database in
 * finally. Because each call opens and closes its own connection under the same lock, calls from
 * different threads run one at a time through this class. A caught SQLiteException is logged and
 * turned into a default result (empty list, null or -1) instead of being thrown.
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

import java.util.ArrayList;
import java.util.Arrays;

public class DBTenants {
    /**
     * Database file name opened with MODE_PRIVATE, which keeps the file private to this app; every
     * method opens this same file.
     */
    private final static String AP_DB = "AP_DB";

    /**
     * Name of the table and also the monitor for every synchronized block here. As a string
     * literal it is interned, so any code synchronizing on the same literal shares this lock.
     */
    private final static String TEN_TABLE = "TEN_TABLE";

    /**
     * Returns one new Tenant per row, in the order the cursor yields them. The list is empty both
     * when the table has no rows and when a SQLiteException was caught, so callers cannot tell the
     * two apart.
     */
    public static ArrayList<Tenant> GetAll(){
        Context context = App.GetContext();
        SQLiteDatabase db =  null;
        Cursor c = null;
        ArrayList<Tenant> tenants = new  ArrayList<Tenant>();

        // Holding the lock across open, create, read and close keeps another method of this class
        // from closing or changing the database mid-read.
        synchronized (TEN_TABLE){
            try{
                // Creates the database file on first use, so no separate setup call is needed
                // before any method here.
                db = context.openOrCreateDatabase(AP_DB,context.MODE_PRIVATE, null);
                //PK,LastName,Name,Cellolar,DeviceToken,QBId,ApparmentNumber,BuldingNumber,serial,QBPassword
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TEN_TABLE + " (PK INT, " +
                        "LastName VARCHAR, " +
                        "Name VARCHAR, " +
                        "Cellolar VARCHAR, " +
                        "DeviceToken VARCHAR, " +
                        "QBId VARCHAR, " +
                        "ApparmentNumber INT, " +
                        "BuldingNumber INT, " +
                        "serial INT, QBPassword VARCHAR);");


                c = db.rawQuery("SELECT * FROM " + TEN_TABLE, null);
                // moveToFirst returns false for an empty result, so the do-while body never runs
                // on zero rows.
                if (c.moveToFirst()) {
                    do {
                        Tenant tenant = new Tenant();
                        // Columns are looked up by name, so this mapping does not depend on column
                        // order in the CREATE statement; the same ten-field copy is repeated in
                        // Get, GetTenantInAppartment and GetTanantByPhoneNumber and must be kept
                        // in step with the schema.
                        tenant.ApparmentNumber = c.getInt(c.getColumnIndex("ApparmentNumber"));
                        tenant.serial = c.getInt(c.getColumnIndex("serial"));
                        tenant.PK = c.getInt(c.getColumnIndex("PK"));
                        tenant.BuldingNumber = c.getInt(c.getColumnIndex("BuldingNumber"));
                        tenant.Name = c.getString(c.getColumnIndex("Name"));
                        tenant.LastName = c.getString(c.getColumnIndex("LastName"));
                        tenant.Cellolar = c.getString(c.getColumnIndex("Cellolar"));
                        tenant.DeviceToken= c.getString(c.getColumnIndex("DeviceToken"));
                        tenant.QBId =c.getString(c.getColumnIndex("QBId"));
                        tenant.QBPassword =c.getString(c.getColumnIndex("QBPassword"));
                        tenants.add(tenant);

                    } while(c.moveToNext());
                }


            }catch(SQLiteException se){
                // Only SQLiteException is caught; any other runtime exception still runs finally
                // and then propagates to the caller.
                Log.e("dev_user", "Could not create records"+se.getMessage());
            } finally {
                if (c != null)
                    c.close();

                if (db != null)
                    db.close();
            }
        }
        // The list is local to this call, so returning it outside the lock shares nothing with
        // other threads.
        return tenants;
    }


    /**
     * Upsert keyed on PK: updates every row whose PK matches if one exists, else inserts a new
     * row. The schema has no PRIMARY KEY or UNIQUE constraint on PK, so one row per PK holds only
     * while rows are written through this method. For example, PK 7 absent inserts a row; a second
     * call with PK 7 and a changed Name overwrites that row.
     */
    public static void AddOrUpdateIfExist(Tenant tenant){
        Context context = App.GetContext();
        SQLiteDatabase db =  null;
        Cursor c = null;
        synchronized (TEN_TABLE){
            try{
                    db = context.openOrCreateDatabase(AP_DB,context.MODE_PRIVATE, null);
                    db.execSQL("CREATE TABLE IF NOT EXISTS " + TEN_TABLE + " (PK INT, " +
                            "LastName VARCHAR, " +
                            "Name VARCHAR, " +
                            "Cellolar VARCHAR, " +
                            "DeviceToken VARCHAR, " +
                            "QBId VARCHAR, " +
                            "ApparmentNumber INT, " +
                            "BuldingNumber INT, " +
                            "serial INT, QBPassword VARCHAR);");


                    // PK is an int, so concatenation places a plain numeric literal in the SQL
                    // text.
                    c = db.rawQuery("SELECT * FROM " + TEN_TABLE + " WHERE PK = " + tenant.PK, null);

                    // The values are built once before the branch, so update and insert write the
                    // same ten columns; the update also rewrites PK with the value it already has.
                    ContentValues cv = new ContentValues();
                    cv.put("PK",                tenant.PK);
                    cv.put("Cellolar",          tenant.Cellolar);
                    cv.put("DeviceToken",       tenant.DeviceToken);
                    cv.put("Name",              tenant.Name);
                    cv.put("LastName",          tenant.LastName);
                    cv.put("QBId",              tenant.QBId);
                    cv.put("ApparmentNumber",   tenant.ApparmentNumber);
                    cv.put("BuldingNumber",     tenant.BuldingNumber);
                    cv.put("serial",            tenant.serial);
                    cv.put("QBPassword",        tenant.QBPassword);


                // True when at least one row with this PK exists; the cursor is used only for this
                // existence check.
                if(c.moveToFirst()){ //already in the db
                    db.update(TEN_TABLE, cv, "PK = "+tenant.PK, null);
                }else{
                    // The row id returned by insert is not used.
                    db.insert(TEN_TABLE, null, cv);
                }

            }catch(SQLiteException se){
                Log.e("dev_user", "Could not create records"+se.getMessage());
            } finally {
                if (c != null)
                    c.close();

                if (db != null)
                    db.close();
            }
        }
    }

    /**
     * Returns the number of rows deleted, which is 0 when no row has this PK, or -1 when opening,
     * creating or deleting threw.
     */
    public static int Remove(int pk){
        Context context = App.GetContext();
        SQLiteDatabase db =  null;
        int res = -1;
        synchronized (TEN_TABLE){
            try{
                db = context.openOrCreateDatabase(AP_DB,context.MODE_PRIVATE, null);
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TEN_TABLE + " (PK INT, " +
                        "LastName VARCHAR, " +
                        "Name VARCHAR, " +
                        "Cellolar VARCHAR, " +
                        "DeviceToken VARCHAR, " +
                        "QBId VARCHAR, " +
                        "ApparmentNumber INT, " +
                        "BuldingNumber INT, " +
                        "serial INT, QBPassword VARCHAR);");

                // Removes every row with this PK, so if several share it, all of them go.
                res = db.delete(TEN_TABLE, "PK = "+pk, null);

            }catch(SQLiteException se){
                Log.e("dev_user", "Could not create records"+se.getMessage());
            } finally {
                if (db != null)
                    db.close();
            }
        }
        return res;
    }

    /**
     * Returns the first row with a matching PK as a Tenant, or null when none matches or a
     * SQLiteException was caught. The returns inside try still run finally, so the cursor and
     * database are closed only after the fields were copied.
     */
    public static Tenant Get(int pk){
        Context context = App.GetContext();
        SQLiteDatabase db =  null;
        Cursor c = null;
        synchronized (TEN_TABLE){
            try{
                db = context.openOrCreateDatabase(AP_DB,context.MODE_PRIVATE, null);
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TEN_TABLE + " (PK INT, " +
                        "LastName VARCHAR, " +
                        "Name VARCHAR, " +
                        "Cellolar VARCHAR, " +
                        "DeviceToken VARCHAR, " +
                        "QBId VARCHAR, " +
                        "ApparmentNumber INT, " +
                        "BuldingNumber INT, " +
                        "serial INT, QBPassword VARCHAR);");

                // Created before the query but handed out only if a row is found.
                Tenant tenant = new Tenant();
                c = db.rawQuery("SELECT * FROM " + TEN_TABLE + " WHERE PK = " + pk , null);

                if (c.moveToFirst()) {
                    tenant.ApparmentNumber = c.getInt(c.getColumnIndex("ApparmentNumber"));
                    tenant.serial = c.getInt(c.getColumnIndex("serial"));
                    tenant.PK = c.getInt(c.getColumnIndex("PK"));
                    tenant.BuldingNumber = c.getInt(c.getColumnIndex("BuldingNumber"));
                    tenant.Name = c.getString(c.getColumnIndex("Name"));
                    tenant.LastName = c.getString(c.getColumnIndex("LastName"));
                    tenant.Cellolar = c.getString(c.getColumnIndex("Cellolar"));
                    tenant.DeviceToken= c.getString(c.getColumnIndex("DeviceToken"));
                    tenant.QBId =c.getString(c.getColumnIndex("QBId"));
                    tenant.QBPassword =c.getString(c.getColumnIndex("QBPassword"));
                    // All fields are copied into plain Java fields before returning because
                    // finally closes the cursor right after.
                    return tenant;

                } else {
                    return null;

                }

            }catch(SQLiteException se){
                Log.e("dev_user", "Could not create records"+se.getMessage());
                return null;
            } finally {
                if (c != null)
                    c.close();

                if (db != null)
                    db.close();
            }
        }

    }

    /**
     * Counts rows with the given apartment number, returning 0 when none match and -1 on
     * SQLiteException. Building number is not part of the filter, so tenants with the same
     * apartment number in different buildings are counted together.
     */
    public static int GetNumTenantInAppartment(int numApa){
        Context context = App.GetContext();
        SQLiteDatabase db =  null;
        Cursor c = null;
        synchronized (TEN_TABLE){
            try{
                db = context.openOrCreateDatabase(AP_DB,context.MODE_PRIVATE, null);
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TEN_TABLE + " (PK INT, " +
                        "LastName VARCHAR, " +
                        "Name VARCHAR, " +
                        "Cellolar VARCHAR, " +
                        "DeviceToken VARCHAR, " +
                        "QBId VARCHAR, " +
                        "ApparmentNumber INT, " +
                        "BuldingNumber INT, " +
                        "serial INT, QBPassword VARCHAR);");

                c = db.rawQuery("SELECT * FROM " + TEN_TABLE + " WHERE ApparmentNumber = " + numApa , null);

                // getCount is read before finally closes the cursor, so the returned int stays
                // valid.
                return c.getCount();


            }catch(SQLiteException se){
                Log.e("dev_user", "Could not create records"+se.getMessage());
                return -1;
            } finally {
                if (c != null)
                    c.close();

                if (db != null)
                    db.close();
            }
        }
    }

    /**
     * Returns the smallest positive serial not used by any row. It reads all serials, sorts them
     * and scans upward. For example, rows with serials 3, 1, 5 sort to {1,3,5}: 1 matches, so next
     * becomes 2; then 3 is greater than 2, so 2 is returned.
     */
    public static int GetNextSerial(){
        Context context = App.GetContext();
        SQLiteDatabase db =  null;
        Cursor c = null;
        // Starts empty so that, if reading fails, the scan below sees no serials and returns 1.
        int[] serials = new int[0];
        synchronized (TEN_TABLE){
            try{
                db = context.openOrCreateDatabase(AP_DB,context.MODE_PRIVATE, null);
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TEN_TABLE + " (PK INT, " +
                        "LastName VARCHAR, " +
                        "Name VARCHAR, " +
                        "Cellolar VARCHAR, " +
                        "DeviceToken VARCHAR, " +
                        "QBId VARCHAR, " +
                        "ApparmentNumber INT, " +
                        "BuldingNumber INT, " +
                        "serial INT, QBPassword VARCHAR);");


                c = db.rawQuery("SELECT * FROM " + TEN_TABLE, null);
                // Sized from the row count, so each row gets exactly one slot and the index never
                // runs past the end.
                serials = new int[c.getCount()];
                if (c.moveToFirst()) {
                    int i=0;
                    do {
                        serials[i] = c.getInt(c.getColumnIndex("serial"));
                        i++;
                    } while(c.moveToNext());
                }


            }catch(SQLiteException se){
                Log.e("dev_user", "Could not create records"+se.getMessage());
            } finally {
                if (c != null)
                    c.close();

                if (db != null)
                    db.close();
            }

            // The sort runs after the database is closed but still under the lock; the scan relies
            // on ascending order to stop at the first gap.
            Arrays.sort(serials);
            // Starting next at 1 makes 1 the smallest value this method can return, so an empty
            // table yields 1.
            int i, next = 1;
            for(i=0; i<serials.length; i++){
                // next is the lowest serial not seen yet; duplicates and values below it are passed
                // over, so {1,1,2} yields 3 and {0,1} yields 2.
                if(serials[i]==next)
                    next++;
                else if(serials[i]>next)
                    return next; //found the empty serial index
            }
            // Reached when serials 1..k are all present with no gap, e.g. {1,2,3} returns 4.
            return next; //if didnt found an empty serial so return the first serial that isnt used yet
        }
    }


    /**
     * Deletes only rows with PK greater than 0. Rows with PK 0, a negative PK or a NULL PK stay,
     * since NULL > 0 is not true in SQL.
     */
    public static void DeleteAll(){
        Context context = App.GetContext();
        SQLiteDatabase db =  null;
        synchronized (TEN_TABLE){
            try{
                db = context.openOrCreateDatabase(AP_DB,context.MODE_PRIVATE, null);
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TEN_TABLE + " (PK INT, " +
                        "LastName VARCHAR, " +
                        "Name VARCHAR, " +
                        "Cellolar VARCHAR, " +
                        "DeviceToken VARCHAR, " +
                        "QBId VARCHAR, " +
                        "ApparmentNumber INT, " +
                        "BuldingNumber INT, " +
                        "serial INT, QBPassword VARCHAR);");

                db.delete(TEN_TABLE, "PK > 0", null);
            }catch(SQLiteException se){
                Log.e("dev_user", "Could not create records"+se.getMessage());
            } finally {
                if (db != null)
                    db.close();
            }
        }
    }

    /**
     * Same row-to-Tenant mapping as GetAll, filtered by apartment number only, so matching
     * apartments in different buildings are all included. The list is empty on no match or on
     * SQLiteException.
     */
    public static ArrayList<Tenant> GetTenantInAppartment(int appNumber){
        Context context = App.GetContext();
        SQLiteDatabase db =  null;
        Cursor c = null;
        ArrayList<Tenant> tenants = new  ArrayList<Tenant>();

        synchronized (TEN_TABLE){
            try{
                db = context.openOrCreateDatabase(AP_DB,context.MODE_PRIVATE, null);
                //PK,LastName,Name,Cellolar,DeviceToken,QBId,ApparmentNumber,BuldingNumber,serial,QBPassword
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TEN_TABLE + " (PK INT, " +
                        "LastName VARCHAR, " +
                        "Name VARCHAR, " +
                        "Cellolar VARCHAR, " +
                        "DeviceToken VARCHAR, " +
                        "QBId VARCHAR, " +
                        "ApparmentNumber INT, " +
                        "BuldingNumber INT, " +
                        "serial INT, QBPassword VARCHAR);");


                c = db.rawQuery("SELECT * FROM " + TEN_TABLE + " WHERE ApparmentNumber = " + appNumber, null);
                // The body runs only when rawQuery returned a cursor; its rows are then copied as
                // in GetAll.
                if (c != null) {
                    if (c.moveToFirst()) {
                        do {
                            Tenant tenant = new Tenant();
                            tenant.ApparmentNumber = c.getInt(c.getColumnIndex("ApparmentNumber"));
                            tenant.serial = c.getInt(c.getColumnIndex("serial"));
                            tenant.PK = c.getInt(c.getColumnIndex("PK"));
                            tenant.BuldingNumber = c.getInt(c.getColumnIndex("BuldingNumber"));
                            tenant.Name = c.getString(c.getColumnIndex("Name"));
                            tenant.LastName = c.getString(c.getColumnIndex("LastName"));
                            tenant.Cellolar = c.getString(c.getColumnIndex("Cellolar"));
                            tenant.DeviceToken = c.getString(c.getColumnIndex("DeviceToken"));
                            tenant.QBId = c.getString(c.getColumnIndex("QBId"));
                            tenant.QBPassword = c.getString(c.getColumnIndex("QBPassword"));
                            tenants.add(tenant);

                        } while (c.moveToNext());
                    }
                }


            }catch(SQLiteException se){
                Log.e("dev_user", "Could not create records"+se.getMessage());
            } finally {
                if (c != null)
                    c.close();

                if (db != null)
                    db.close();
            }
        }

        return tenants;
    }

    /**
     * Looks up a tenant by exact match on the Cellolar text, returning the first matching row or
     * null when none matches or a SQLiteException was caught. Stored and given numbers must be
     * formatted identically; one with spaces or a prefix will not match one without.
     */
    public static Tenant GetTanantByPhoneNumber(String phoneNumber){
        Context context = App.GetContext();
        SQLiteDatabase db =  null;
        Cursor c = null;
        synchronized (TEN_TABLE){
            try{
                db = context.openOrCreateDatabase(AP_DB,context.MODE_PRIVATE, null);
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TEN_TABLE + " (PK INT, " +
                        "LastName VARCHAR, " +
                        "Name VARCHAR, " +
                        "Cellolar VARCHAR, " +
                        "DeviceToken VARCHAR, " +
                        "QBId VARCHAR, " +
                        "ApparmentNumber INT, " +
                        "BuldingNumber INT, " +
                        "serial INT, QBPassword VARCHAR);");

                Tenant tenant = new Tenant();
                // The phone number is bound through the ? placeholder, so it is passed to SQLite
                // as a value rather than spliced into the SQL text.
                c = db.rawQuery("SELECT * FROM " + TEN_TABLE +
                        "  WHERE Cellolar = ?; ", new String[]{phoneNumber});

                // If several rows share the number, only the first cursor row is returned, and
                // without ORDER BY SQLite sets no fixed order for which one that is.
                if (c.moveToFirst()) {
                    tenant.ApparmentNumber = c.getInt(c.getColumnIndex("ApparmentNumber"));
                    tenant.serial = c.getInt(c.getColumnIndex("serial"));
                    tenant.PK = c.getInt(c.getColumnIndex("PK"));
                    tenant.BuldingNumber = c.getInt(c.getColumnIndex("BuldingNumber"));
                    tenant.Name = c.getString(c.getColumnIndex("Name"));
                    tenant.LastName = c.getString(c.getColumnIndex("LastName"));
                    tenant.Cellolar = c.getString(c.getColumnIndex("Cellolar"));
                    tenant.DeviceToken= c.getString(c.getColumnIndex("DeviceToken"));
                    tenant.QBId =c.getString(c.getColumnIndex("QBId"));
                    tenant.QBPassword =c.getString(c.getColumnIndex("QBPassword"));
                    return tenant;

                } else {
                    return null;

                }

            }catch(SQLiteException se){
                Log.e("dev_user", "Could not create records"+se.getMessage());
                return null;
            } finally {
                if (c != null)
                    c.close();

                if (db != null)
                    db.close();
            }
        }

    }

}
