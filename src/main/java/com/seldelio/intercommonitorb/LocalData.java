/*
 * Keeps the app's persistent settings and identity values in one SharedPreferences instance held
 * in a static field, with a static getter and setter for each key. SetSP must run before any other
 * method, because every accessor uses that field directly. Each setter writes through commit(), so
 * the value is on disk when the call returns. Each getter supplies its own default for a missing
 * key. A few methods do more than one step: the restart counter increments in place, setDnd also
 * updates the silence flag, and getNeedToUpdate both reads and rewrites its stored date.
 */
package com.seldelio.intercommonitorb;

import android.content.SharedPreferences;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LocalData {
	/**
	 * Shared by every method here and null until SetSP is called; replacing it points all later
	 * reads and writes at the new preferences instance.
	 */
	private static SharedPreferences sp;
	public static void SetSP(SharedPreferences _sp){
		sp=_sp;
	}
	public static String GetQBId(){
		return sp.getString("QBId", null);
	}
	public static void resetRestartCount(){
		sp.edit().putInt("restartCount", 0).commit();                  
	}
	/**
	 * Reads the stored count, treating a missing value as 0, and writes back one more, so two
	 * calls on a cleared store leave 2. resetRestartCount and setRestartCount overwrite this same
	 * key.
	 */
	public static void addRestartCount(){
		int count = sp.getInt("restartCount", 0);
		count++;
		sp.edit().putInt("restartCount", count).commit();                  
	}
	public static int getRestartCount(){
		return sp.getInt("restartCount", 0);                 
	}
	public static void setRestartCount(int restartCount){
           sp.edit().putInt("restartCount", restartCount).commit();                  
	}
	public static String GetQBPassword(){
		return sp.getString("QBPassword", null);
	}
	/**
	 * Reads the exact key string "BuldingNumber" that SetBuldingNumber writes, so the two must
	 * change together; -1 means nothing has been stored.
	 */
	public static int GetBuildingNumber(){
		return sp.getInt("BuldingNumber", -1);
	}
	public static void  SetDeviceId(String regId){
		SharedPreferences.Editor editor=sp.edit();
		editor.putString("DeviceId", regId);
		editor.commit();
	}
	public static void  setTimeMillisecondOffSet(long timeMillisecondOffSet){
		sp.edit().putLong("timeMillisecondOffSet", timeMillisecondOffSet).commit();
	}
	public static long  getTimeMillisecondOffSet(){
		// With nothing stored, the offset defaults to 2*60*60*1000 = 7,200,000 ms, which is two
		// hours.
		return sp.getLong("timeMillisecondOffSet", 2*60*60*1000);
	}
	public static void  setTimeZone(String timeZone){
		SharedPreferences.Editor editor=sp.edit();
		editor.putString("TimeZone", timeZone);
		editor.commit();
	} 
	public static String getTimeZone(){
		// Returned as is whenever setTimeZone has never stored a value.
		return sp.getString("TimeZone", "Jerusalem");
	}
	public static void  setPTT(boolean pttEnable){
		SharedPreferences.Editor editor=sp.edit();
		editor.putBoolean("pttEnable", pttEnable);
		editor.commit();
	}
	public static boolean  getPTT(){
		return sp.getBoolean("pttEnable", true);
	}
	public static void  setFromPush(boolean FromPush){
		SharedPreferences.Editor editor=sp.edit();
		editor.putBoolean("FromPush", FromPush);
		editor.commit();
	}
	public static boolean  getSetSound(){
		return sp.getBoolean("SetSound", false);
	}
	public static void  setSetSound(boolean SetSound){
		SharedPreferences.Editor editor=sp.edit();
		editor.putBoolean("SetSound", SetSound);
		editor.commit();
	}
	
	public static boolean  getFromPush(){
		// Unlike most boolean flags here, FromPush reads as true until a value has been written.
		return sp.getBoolean("FromPush", true);
	}
	
	public static String GetDeviceId(){
		return sp.getString("DeviceId", null);
	}
	
	public static void SetAppartmentNumber(int apparmentNumber){
		SharedPreferences.Editor editor=sp.edit();
		editor.putInt("AppartmentNumber", apparmentNumber);
		editor.commit();
	}
	public static void setAppStartTimestamp(){
		SharedPreferences.Editor editor=sp.edit();
		editor.putLong("timestamp", System.currentTimeMillis());
		editor.commit();	
	}
	public static long getAppStartTimestamp(){
		return sp.getLong("timestamp", 0);	
	}
	public static int GetAppartmentNumber(){
		return sp.getInt("AppartmentNumber", -1);
	}
	
	public static void SetBuldingNumber(int buldingNumber){
		SharedPreferences.Editor editor=sp.edit();
		editor.putInt("BuldingNumber", buldingNumber);
		editor.commit();
	}
	
	public static void SetCellolar(String cellolar){
		SharedPreferences.Editor editor=sp.edit();
		editor.putString("Cellolar", cellolar);
		editor.commit();
	}
	
	public static String GetCellolar(){
		return sp.getString("Cellolar", null);
	}
	
	
	public static void SetName(String name){
		SharedPreferences.Editor editor=sp.edit();
		editor.putString("Name", name);
		editor.commit();
	}
	
	public static String GetName(){
		return sp.getString("Name", null);
	}
	
	
	public static void SetLastName(String lastName){
		SharedPreferences.Editor editor=sp.edit();
		editor.putString("LastName", lastName);
		editor.commit();
	}
	
	public static String GetLastName(){
		return sp.getString("LastName", null);
	}
	
	
	public static void SetPK(int pK){
		SharedPreferences.Editor editor=sp.edit();
		editor.putInt("PK", pK);
		editor.commit();
	}
	
	/**
	 * PK, Serial, AppartmentNumber and BuldingNumber all use -1 as the missing-value marker, so a
	 * stored -1 cannot be told apart from no value.
	 */
	public static int GetPK(){
		return sp.getInt("PK", -1);
	}
	
	
	public static void SetQBId(String qBId){
		SharedPreferences.Editor editor=sp.edit();
		editor.putString("QBId", qBId);
		editor.commit();
	}
	
	
	public static void SetQBPassword(String qBPassword){
		SharedPreferences.Editor editor=sp.edit();
		editor.putString("QBPassword", qBPassword);
		editor.commit();
	}
	
	
	public static void SetSerial(int serial){
		SharedPreferences.Editor editor=sp.edit();
		editor.putInt("Serial", serial);
		editor.commit();
	}
	
	
	public static int GetSerial(){
		return sp.getInt("Serial", -1);
	}
	
	public static void SetAuthPassword(String smsPassword){
		SharedPreferences.Editor editor=sp.edit();
		editor.putString("AuthPassword", smsPassword);
		editor.commit();
	}
	
	public static String GetAuthPassword(){
		return sp.getString("AuthPassword", null);
	}
	
	
	public static void SetIsAdmin(int isadmin){
		SharedPreferences.Editor editor=sp.edit();
		editor.putInt("IsAdmin", isadmin);
		editor.commit();
	}
	public static int GetIsAdmin(){
		return sp.getInt("IsAdmin", 0);
	}
	
	public static void SetRingTime(int time){
		SharedPreferences.Editor editor=sp.edit();
		editor.putInt("RingTime", time);
		editor.commit();
	}
	public static int GetRingTime(){
		// Returns 20 until SetRingTime stores another value.
		return sp.getInt("RingTime", 20);
	}
	
	public static void SetIsRegister(boolean isRegister){
		SharedPreferences.Editor editor=sp.edit();
		editor.putBoolean("IsRegister", isRegister);
		editor.commit();
	}
	public static boolean GetIsRegister(){
		return sp.getBoolean("IsRegister", false);
	}
	
	public static void SetTimeFrom(String time){
		SharedPreferences.Editor editor=sp.edit();
		editor.putString("TimeFrom", time);
		editor.commit();
	}
	public static void SetTimeTo(String time){
		SharedPreferences.Editor editor=sp.edit();
		editor.putString("TimeTo", time);
		editor.commit();
	}
	public static String GetTimeFrom(){
		// The defaults span 00:01 to 23:59 when neither bound has been set; the setters store
		// whatever string they are given, with no format check.
		return sp.getString("TimeFrom", "00:01");
	}
	public static String GetTimeTo(){
		return sp.getString("TimeTo", "23:59");
	}
	
	public static void SetIsSilenceMode(boolean isChecked){
		SharedPreferences.Editor editor=sp.edit();
		editor.putBoolean("IsSilenceMode", isChecked);
		editor.commit();
	}
	public static boolean GetIsSilenceMode(){
		return sp.getBoolean("IsSilenceMode", false);
	}
	
	
	public static void SetMissedCall(String missedCall){
		SharedPreferences.Editor editor=sp.edit();
		editor.putString("MissedCall", missedCall);
		editor.commit();
	}
	public static String GetMissedCall(){
		return sp.getString("MissedCall", "");
	}
	
	public static long GetLastCallId(){
		// Stays -1 until SetLastCallId has stored a call id.
		return sp.getLong("call_id", -1) ;
	}
	public static void SetLastCallId(long call_id){
		SharedPreferences.Editor editor=sp.edit();
		editor.putLong("call_id", call_id);
		editor.commit();
	}
	public static void Reset(){
		// Removes every key, so each getter then returns its own default. For example, the next
		// getNeedToUpdate call returns true and GetRingTime returns 20.
		sp.edit().clear().commit();  
	}
	
	public static void  SetIsNeedToLoadImage(){
		// Logs the previous value at error level before overwriting it; the reset and get methods
		// below log the same way.
		Log.e("yoob","imageTest LocalData SetIsNeedToLoadImage to-->true  before: "+ sp.getBoolean("IsNeedToLoadImage", false) );
		SharedPreferences.Editor editor=sp.edit();
		editor.putBoolean("IsNeedToLoadImage", true);
		editor.commit();
	}
	public static void  ResetIsNeedToLoadImage(){
		Log.e("yoob","imageTest LocalData ResetIsNeedToLoadImage to-->false  before: "+ sp.getBoolean("IsNeedToLoadImage", false) );
		SharedPreferences.Editor editor=sp.edit();
		editor.putBoolean("IsNeedToLoadImage", false);
		editor.commit();
	}
	public static boolean  GetIsNeedToLoadImage(){
		Log.e("yoob","imageTest LocalData GetIsNeedToLoadImage: "+ sp.getBoolean("IsNeedToLoadImage", false) );
		return sp.getBoolean("IsNeedToLoadImage", false);
	}
	// Returns true once per calendar day and records today's date as the last update.
	public static boolean getNeedToUpdate(){
		// Formats with the device's default time zone, not the zone or offset stored in this
		// class, so the day boundary follows the system clock.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		String sDate=sdf.format(new Date());
		String lastDate = sp.getString("LAST_UPDATE" ,"");
		// The date is written before the comparison, so only the first call on a given day sees a
		// difference, and a second call that day returns false. On first use the stored default is
		// empty, which never equals a formatted date, so that call returns true.
		sp.edit().putString("LAST_UPDATE", sDate).commit();
		if (!sDate.equals(lastDate)){
			return true;
		}
		return false;
	}
	public static boolean getIsIncomingCall() {

		return sp.getBoolean("IS_INCOMING_CALL", false);
	}
	public static void setIsIncomingCall(boolean isIncomingCall) {
		sp.edit().putBoolean("IS_INCOMING_CALL",isIncomingCall).commit();
	}
	public static int getDnd() {

		return sp.getInt("dnd", 0);
	}
	public static void setDnd(int dnd) {
		// The silence flag is written first and is true only for dnd == 1; any other value, such
		// as 0 or 2, sets it false. The two keys are committed separately.
		LocalData.SetIsSilenceMode(dnd == 1);
		sp.edit().putInt("dnd",dnd).commit();
	}
}
