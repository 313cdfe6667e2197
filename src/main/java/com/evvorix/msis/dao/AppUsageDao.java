/*
 * Stores app usage tracking events as rows of a SQLite "events" table kept in the app's external
 * files directory, and reads and deletes them by event_id. One shared instance is used. Each
 * public data method calls open first. open builds the shared AppUsageDBAdapter the first time it
 * finds a storage path, and opens the database only while external storage is mounted. When open
 * fails, addAppUsageEvent and removeEvents return false and getMoreEvents returns null, without
 * touching the database. addAppUsageEvent inserts one row, getMoreEvents reads up to ten rows into
 * AppUsageTrackEvent objects, and removeEvents deletes the rows whose event_id values it is given.
 */
package com.evvorix.msis.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.evvorix.msis.dbadapter.AppUsageDBAdapter;
import com.evvorix.msis.utils.AppUsageTrackEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppUsageDao {

	private static final String TAG = "AppUsageDao";
	private static AppUsageDao mInstance=null;
	/**
	 * Set only when the first instance is made; later getInstance calls with another Context leave
	 * it unchanged.
	 */
	private static Context context;
	/**
	 * Replaced by each successful open and used by the insert, query and delete that follow it.
	 */
	private SQLiteDatabase database;
	/**
	 * Static, so it is built once per process and reused by every later open.
	 */
	private static AppUsageDBAdapter dbAdapter;
	
	private AppUsageDao(Context context){
		AppUsageDao.context=context;
	}
	
	public static AppUsageDao getInstance(Context mcon){
		if(mInstance==null){
			mInstance=new AppUsageDao(mcon);
            context=mcon;
		}
		return mInstance;
	}
	
	/**
	 * Returns null when external storage is not mounted, and open then reports failure.
	 */
	private File getExternalWritableMediaPath(){
		File dbPath = null;
		
		//use the app's external files directory if external storage is mounted
        Log.i(TAG, "External Storage state = " + Environment.getExternalStorageState());
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
       	 dbPath = context.getExternalFilesDir(null);
        }
        return dbPath;
	}
	
	/*
	 * Open the AppUsage database
	 */
	public boolean open() throws SQLException {
		
		// The path lookup runs only until an adapter exists; after that it is skipped.
		if (dbAdapter == null) {
            File dbPath = getExternalWritableMediaPath();
            
            //sdcard not available
            if (dbPath == null) {
                return false;
            }
            Log.i(TAG, "Setting appusage db path to "+dbPath.getAbsolutePath());
       	 
            dbAdapter =new AppUsageDBAdapter(context, dbPath);
           
        }
        
		boolean isOpen = false;
		// Checked on every call, even with an adapter already built, so unmounted storage makes
		// open return false.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			database = dbAdapter.openDataBase();
	    	isOpen = (database == null) ? false : true;
		}
    	
		return isOpen;
	}
	
	/*
	 * Close the AppUsage database
	 */
	public void close() {
        // Closes through the shared adapter; the adapter reference is kept for the next open to
        // reuse.
        dbAdapter.close();
	}
	
	
	/*
	 * Insert an event into the AppUsage database
	 */
	public boolean addAppUsageEvent(Map<String, Object> appUsageEvent) {
		boolean isopen;
		boolean result = false;
		isopen = open();
		if(isopen){

			ContentValues values = new ContentValues();
			
			// Only String, Integer, Double and Long values are copied, and keys holding any other
			// type or null are left out of the row. For example, {event_type:"sv", t_timing:120,
			// flag:true} gives a row with two values.
			for (String key : appUsageEvent.keySet()) {
				if(appUsageEvent.get(key) instanceof String){
					values.put(key, (String)appUsageEvent.get(key));
				}else if(appUsageEvent.get(key) instanceof Integer){
					values.put(key, (Integer)appUsageEvent.get(key));
				}else if(appUsageEvent.get(key) instanceof Double){
					values.put(key, (Double)appUsageEvent.get(key));
				}else if(appUsageEvent.get(key) instanceof Long){
					values.put(key, (Long)appUsageEvent.get(key));
				}
			}
			
			// insert returns -1 on failure, and a thrown exception also leaves -1 here, so both
			// cases give false.
			long insertId = -1;
			try{
			insertId = database.insert("events", null, values);
			}catch(Exception e){
				
			}
			result = (insertId == -1) ? false : true;
		}
		
		return result;
	}
	
	/*
	 * Gather up to 10 events from the AppUsage database
	 */
	public List<AppUsageTrackEvent> getMoreEvents(){
		boolean isopen;
		
		List<AppUsageTrackEvent> events = null;
		
		isopen = open();
		if(isopen){
			events = new ArrayList<AppUsageTrackEvent>();
		
			if(database != null){
				try{
					// Without ORDER BY, SQLite chooses which ten rows come back and in what order.
					String sql = "SELECT * FROM events LIMIT 10";
		            Cursor cursor = database.rawQuery(sql, null);
		            // The getCount check keeps the loop from reading a cursor with no rows.
		            cursor.moveToFirst();
		            if (cursor.getCount() > 0) {
		            	while (!cursor.isAfterLast()) {
		            		AppUsageTrackEvent appEvent = new AppUsageTrackEvent();
		            		
		            		// getColumnIndex gives -1 for a column the table lacks; reading -1
		            		// throws, which ends the loop early through the catch below.
		            		appEvent.event_id = cursor.getLong(cursor.getColumnIndex("event_id"));
		            		appEvent.event_type = cursor.getString(cursor.getColumnIndex("event_type"));
		            		appEvent.event_datetime = cursor.getString(cursor.getColumnIndex("event_datetime"));
		            		
		            		appEvent.sv_name = cursor.getString(cursor.getColumnIndex("sv_name"));
		            		appEvent.sv_id = cursor.getString(cursor.getColumnIndex("sv_id"));
		            		appEvent.sv_eventid = cursor.getString(cursor.getColumnIndex("sv_eventid"));
		            		
		            		appEvent.pv_url = cursor.getString(cursor.getColumnIndex("pv_url"));
		            		appEvent.pv_eventId = cursor.getString(cursor.getColumnIndex("pv_eventId"));
		            		appEvent.pv_referrer = cursor.getString(cursor.getColumnIndex("pv_referrer"));
		            		appEvent.pv_title = cursor.getString(cursor.getColumnIndex("pv_title"));
		            		appEvent.pv_viewport_size = cursor.getString(cursor.getColumnIndex("pv_viewport_size"));
		            		
		            		// Numeric columns are read with getLong, getDouble or getInt to match
		            		// the event's field types; the rest are read as strings.
		            		appEvent.ec_orderId = cursor.getLong(cursor.getColumnIndex("ec_orderId"));
		            		appEvent.ec_totalValue = cursor.getDouble(cursor.getColumnIndex("ec_totalValue"));
		            		appEvent.ec_affiliation = cursor.getString(cursor.getColumnIndex("ec_affiliation"));
		            		appEvent.ec_currency = cursor.getString(cursor.getColumnIndex("ec_currency"));

		            		appEvent.eci_itemid = cursor.getString(cursor.getColumnIndex("eci_itemid"));
		            		appEvent.eci_eventId = cursor.getString(cursor.getColumnIndex("eci_eventId"));
		            		
		            		
		            		appEvent.se_category = cursor.getString(cursor.getColumnIndex("se_category"));
		            		appEvent.se_action = cursor.getString(cursor.getColumnIndex("se_action"));
		            		appEvent.se_label = cursor.getString(cursor.getColumnIndex("se_label"));
		            		appEvent.se_property = cursor.getString(cursor.getColumnIndex("se_property"));
		            		appEvent.se_eventID = cursor.getString(cursor.getColumnIndex("se_eventID"));
		            		appEvent.se_isfatal = cursor.getString(cursor.getColumnIndex("se_isfatal"));
		            		
		            		appEvent.t_category = cursor.getString(cursor.getColumnIndex("t_category"));
		            		appEvent.t_label = cursor.getString(cursor.getColumnIndex("t_label"));
		            		appEvent.t_timing = cursor.getInt(cursor.getColumnIndex("t_timing"));
		            		appEvent.t_variable = cursor.getString(cursor.getColumnIndex("t_variable"));
		            		appEvent.t_eventid = cursor.getString(cursor.getColumnIndex("t_eventid"));

		            		appEvent.b_BOARD = cursor.getString(cursor.getColumnIndex("b_BOARD"));
		            		appEvent.b_BOOTLOADER = cursor.getString(cursor.getColumnIndex("b_BOOTLOADER"));
		            		appEvent.b_BRAND = cursor.getString(cursor.getColumnIndex("b_BRAND"));
		            		appEvent.b_DEVICE = cursor.getString(cursor.getColumnIndex("b_DEVICE"));
		            		appEvent.b_DISPLAY = cursor.getString(cursor.getColumnIndex("b_DISPLAY"));
		            		appEvent.b_HARDWARE = cursor.getString(cursor.getColumnIndex("b_HARDWARE"));
		            		appEvent.b_HOST = cursor.getString(cursor.getColumnIndex("b_HOST"));
		            		appEvent.b_ID = cursor.getString(cursor.getColumnIndex("b_ID"));
		            		appEvent.b_MANUFACTURER = cursor.getString(cursor.getColumnIndex("b_MANUFACTURER"));
		            		appEvent.b_MODEL = cursor.getString(cursor.getColumnIndex("b_MODEL"));
		            		appEvent.b_TIME = cursor.getLong(cursor.getColumnIndex("b_TIME"));
		            		appEvent.b_USER = cursor.getString(cursor.getColumnIndex("b_USER"));
		            		
		            		appEvent.b_PRODUCT = cursor.getString(cursor.getColumnIndex("b_PRODUCT"));
		            		appEvent.b_SERIAL = cursor.getString(cursor.getColumnIndex("b_SERIAL"));
		            		appEvent.b_INCREMENTAL = cursor.getString(cursor.getColumnIndex("b_INCREMENTAL"));
		            		appEvent.b_RELEASE = cursor.getString(cursor.getColumnIndex("b_RELEASE"));
		            		appEvent.b_SDK_INT = cursor.getInt(cursor.getColumnIndex("b_SDK_INT"));
		            		appEvent.b_CODENAME = cursor.getString(cursor.getColumnIndex("b_CODENAME"));
		            		
		            		appEvent.g_protocol_version = cursor.getString(cursor.getColumnIndex("g_protocol_version"));
		            		appEvent.g_data_source = cursor.getString(cursor.getColumnIndex("g_data_source"));
		            		appEvent.g_geo_data = cursor.getString(cursor.getColumnIndex("g_geo_data"));
		            		appEvent.g_screen_data = cursor.getString(cursor.getColumnIndex("g_screen_data"));
		            		appEvent.g_installation_id = cursor.getString(cursor.getColumnIndex("g_installation_id"));
		            		
		            		events.add(appEvent);
		            		
		            		cursor.moveToNext();
		            	}
		            }
		            cursor.close();
				}catch(Exception e){
	            }
	        }
	       	
		}
		
		return events;
	}
	
	/*
	 * Delete events from AppUsage database based on eventId
	 */
	public boolean removeEvents(List<Long> eventIds){
		
		boolean isopen;
		boolean result = false;
		isopen = open();
		if(isopen){

			// The loop appends one "?," fewer than the number of ids, then the closing "?)". For
			// three ids this gives "event_id in (?,?,?)".
			StringBuilder builder = new StringBuilder("event_id in (");
			for(int i=0; i<eventIds.size()-1; i++){
				builder.append("?,");
			}
			builder.append("?)");
			
			// Each id is passed as its decimal string, in list order, to match the placeholders.
			String[] selectionArgs = new String[eventIds.size()];
			for(int i=0; i<eventIds.size(); i++){
				selectionArgs[i] = String.valueOf(eventIds.get(i));
			}
			
			int count = 0;
			try{
				count = database.delete("events", builder.toString(), selectionArgs);
			}catch(Exception e){
				
			}
			// True only if the number of deleted rows equals the list size. Ids already gone, or
			// repeated ids such as [5,5], which delete at most one row, give false.
			result = (count == eventIds.size()) ? true : false;
		}
		
		return result;
		
	}
	
}
