/*
 * Stores Call records in the CALL_TABLE table of the private AP_DB SQLite database through three
 * static methods: Add inserts one row, RemoveAll deletes every row, and GetAll reads all rows back
 * into Call objects. Each method gets its context from App.GetContext(), opens the database, and
 * creates the table if it is missing. It then works inside a block synchronized on the CALL_TABLE
 * constant and closes the database in finally. As a result the methods can be called in any order,
 * and calls from several threads in this process do not overlap.
 */
package DataBases;

import Models.Call;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.seldelio.intercommonitorb.App;

import java.util.ArrayList;

public class DBCall {
	private final static String CALL_TABLE = "CALL_TABLE" ;
	private final static String AP_DB = "AP_DB" ;

	public static void Add(Call call) 
	{
		Context context = App.GetContext();

		SQLiteDatabase apprDB = null ;
		Cursor c = null;
		synchronized(CALL_TABLE)
		{
			try
			{


				apprDB = context.openOrCreateDatabase(AP_DB, Context.MODE_PRIVATE, null);
				apprDB.execSQL(" CREATE TABLE IF NOT EXISTS " + CALL_TABLE +
						" ( Data VARCHAR, Sender VARCHAR, Date VARCHAR);");

				ContentValues cv = new ContentValues();
				cv.put("Data", call.Data);
				// The Call field From is stored in the Sender column, and GetAll maps it back the
				// same way.
				cv.put("Sender", call.From);
				cv.put("Date", call.Date);

				apprDB.insert(CALL_TABLE, null, cv);


			}

			catch(SQLiteException se)
			{
				Log.e("yosi", "Could not create records" + se.getMessage());
			}
			finally {
				if (c!=null)
					c.close();
				if (apprDB != null)
					apprDB.close();
			}
		}
	}

	public static int RemoveAll() 
	{
		Context context = App.GetContext();

		SQLiteDatabase apprDB = null ;
		int res = -1;
		synchronized(CALL_TABLE)
		{
			try
			{
				apprDB = context.openOrCreateDatabase(AP_DB, Context.MODE_PRIVATE, null);
				apprDB.execSQL(" CREATE TABLE IF NOT EXISTS " + CALL_TABLE +
						" ( Data VARCHAR, Sender VARCHAR, Date VARCHAR);");

				// res stays -1 only when a SQLiteException was caught; otherwise it holds whatever
				// delete returned.
				res =  apprDB.delete(CALL_TABLE,null,null);
			}

			catch(SQLiteException se)
			{
				Log.e("yosi", "Could not create records" + se.getMessage());
			}
			finally {
				if (apprDB != null)
					apprDB.close();
			}
		}
		return res;
	}


	public static ArrayList<Call> GetAll() 
	{
		Context c = App.GetContext();

		SQLiteDatabase apprDB = null ;
		Cursor cur = null;
		ArrayList<Call> calls = new ArrayList<Call>();

		synchronized(CALL_TABLE)
		{

			try
			{
				apprDB = c.openOrCreateDatabase(AP_DB, Context.MODE_PRIVATE, null);
				apprDB.execSQL(" CREATE TABLE IF NOT EXISTS " + CALL_TABLE +
						" ( Data VARCHAR, Sender VARCHAR, Date VARCHAR);");

				String selectQuery = "SELECT * FROM " + CALL_TABLE;

				cur = apprDB.rawQuery(selectQuery, null);

				// looping through all rows and adding to list
				if (cur.moveToFirst()) {
					do {
						Call call = new Call();

						call.Data = cur.getString(cur.getColumnIndex("Data"));
						call.From = cur.getString(cur.getColumnIndex("Sender"));
						call.Date = cur.getString(cur.getColumnIndex("Date"));
						
						calls.add(call);

					} while (cur.moveToNext());
				}
				
			}
			catch(SQLiteException se)
			{
				Log.e("yosi", "Could not create records" + se.getMessage());
			}
			finally {
				if (cur!=null)
					cur.close();
				if (apprDB != null)
					apprDB.close();
			}
		}

		return calls;
	}
}
