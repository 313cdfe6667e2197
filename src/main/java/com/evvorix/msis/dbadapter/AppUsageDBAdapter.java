/*
 * Opens the appusage.db SQLite database through SQLiteAssetHelper in a caller-chosen directory and
 * names the columns of its events table, grouped by protocol prefix. Callers build the adapter
 * with a context and directory, call openDataBase for a writable handle, which is null if opening
 * failed, and call close when done. The last handle opened is kept in a field so that close can
 * release it together with the helper.
 */
package com.evvorix.msis.dbadapter;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.io.File;

public class AppUsageDBAdapter extends SQLiteAssetHelper {
	private static final String TAG = "AppUsageDBAdapter";
	private Context mcontext;

	public static final String DB_NAME = "appusage.db";
	/**
	 * Boxed as Integer but unboxed to the int version argument of the superclass constructor, so
	 * it must never be null.
	 */
	public static final Integer DB_VERSION = 1;
	
	/**
	 * Set by each openDataBase call and closed by close; stays null before the first open and
	 * after a failed one.
	 */
	private SQLiteDatabase myDataBase;
	
	/**
	 * Row key, event kind and event time; the prefixed constants below name the per-section
	 * columns of the same events table.
	 */
	public static final String APPUSAGE_EVENTS_TABLE = "events";
	public static final String COLUMN_EVENT_ID = "event_id";
	public static final String COLUMN_EVENT_TYPE = "event_type";
	public static final String COLUMN_EVENT_TSTAMP = "event_datetime";

	/**
	 * Protocol
	 *  g - General Tracking Data (Generic)
	 *  p - User Params
	 *  b - Build Params
	 *  se - Session Data
	 *  pv - Page View Data (Activity)
	 *  sv - Screen View Data (Fragment/Dialog/Etc.)
	 *  t - Timings Data
	 *  ec - Ecommerce --> followed by
	 *  eci - Ecommerce (items) 
	 */

	//g - General/Global
	public static final String COLUMN_G_PROTO_VERSION	= "g_protocol_version";
	public static final String COLUMN_G_DATA_SOURCE		= "g_data_source";
	public static final String COLUMN_G_INSTALLATION_ID	= "g_installation_id";
	public static final String COLUMN_G_GEO_DATA = "g_geo_data";
	public static final String COLUMN_G_SCREEN_DATA = "g_screen_data";

	
	//p - Params
	public static final String COLUMN_P_USERLOCALE = "p_user_locale";
	
	//b - Build
	public static final String COLUMN_B_ID = "b_ID";
	public static final String COLUMN_B_DEVICE = "b_DEVICE";
	public static final String COLUMN_B_BRAND = "b_BRAND";
	public static final String COLUMN_B_MODEL = "b_MODEL";
	public static final String COLUMN_B_MANUFACTURER = "b_MANUFACTURER";
	public static final String COLUMN_B_DISPLAY = "b_DISPLAY";
	public static final String COLUMN_B_HARDWARE = "b_HARDWARE";
	public static final String COLUMN_B_RELEASE = "b_RELEASE";
	public static final String COLUMN_B_PRODUCT = "b_PRODUCT";
	public static final String COLUMN_B_CODENAME = "b_CODENAME";
	public static final String COLUMN_B_FINGERPRINT = "b_FINGERPRINT";
	public static final String COLUMN_B_BOARD = "b_BOARD";
	public static final String COLUMN_B_TIME = "b_TIME";
	public static final String COLUMN_B_BOOTLOADER = "b_BOOTLOADER";
	public static final String COLUMN_B_HOST = "b_HOST";
	public static final String COLUMN_B_SERIAL = "b_SERIAL";
	public static final String COLUMN_B_INCREMENTAL = "b_INCREMENTAL";
	public static final String COLUMN_B_USER = "b_USER";
	public static final String COLUMN_B_SDK_INT = "b_SDK_INT";

	//se - Session data
	public static final String COLUMN_SE_EVENTID = "se_eventID";
	public static final String COLUMN_SE_TIMESTAMP = "se_timestamp";
	public static final String COLUMN_SE_CATEGORY = "se_category";
	public static final String COLUMN_SE_ACTION = "se_action";
	public static final String COLUMN_SE_LABEL = "se_label";
	public static final String COLUMN_SE_PROPERTY = "se_property";
	public static final String COLUMN_SE_ISFATAL = "se_isfatal";

	//pv - Page view
	public static final String COLUMN_PV_EVENTID = "pv_eventId";
	public static final String COLUMN_PV_TIMESTAMP = "pv_timeStamp";
	public static final String COLUMN_PV_TITLE = "pv_title";
	public static final String COLUMN_PV_URL = "pv_url";
	public static final String COLUMN_PV_REFERRER = "pv_referrer";
	public static final String COLUMN_PV_VIEWPORT_SIZE = "pv_viewport_size";
	
	//SV - Screen View
	public static final String COLUMN_SV_ID = "sv_id";
	public static final String COLUMN_SV_NAME = "sv_name";
	public static final String COLUMN_SV_EVENTID = "sv_eventid";

	//T - Timing
	public static final String COLUMN_T_EVENTID = "t_eventid";
	public static final String COLUMN_T_CATEGORY = "t_category";
	public static final String COLUMN_T_TIMING = "t_timing";
	public static final String COLUMN_T_VARIABLE = "t_variable";
	public static final String COLUMN_T_LABEL = "t_label";

	/**
	 * Order-level ecommerce columns (ec), whose rows are followed by the item columns (eci) below.
	 */
	public static final String COLUMN_EC_CURRENCY = "ec_currency";
	public static final String COLUMN_EC_AFFILIATION = "ec_affiliation";
	public static final String COLUMN_EC_TOTALVALUE = "ec_totalValue";
	public static final String COLUMN_EC_TIMESTAMP = "ec_timeStamp";
	public static final String COLUMN_EC_ORDERID = "ec_orderId";

	/**
	 * Item-level ecommerce columns; eci_eventId carries the event an item belongs to.
	 */
	public static final String COLUMN_ECI_CURRENCY = "eci_currency";
	public static final String COLUMN_ECI_NAME = "eci_name";
	public static final String COLUMN_ECI_PRICE = "eci_price";
	public static final String COLUMN_ECI_QUANTITY = "eci_quantity";
	public static final String COLUMN_ECI_SKU = "eci_sku";
	public static final String COLUMN_ECI_TIMESTAMP = "eci_timestamp";
	public static final String COLUMN_ECI_EVENTID = "eci_eventId";
	public static final String COLUMN_ECI_ITEMID = "eci_itemid";

	

	/**
	 * The database file lives under myFilesDir rather than the default location, so myFilesDir
	 * must not be null. Passing a null cursor factory selects SQLite's default cursors.
	 */
	public AppUsageDBAdapter(Context context, File myFilesDir) {
		super(context, DB_NAME, myFilesDir.getAbsolutePath(), null, DB_VERSION);
		this.mcontext = context;
		
	}

	
	/**
	 * Failures are caught and logged here rather than thrown to the caller, so every caller must
	 * check the result for null before using it.
	 */
	public SQLiteDatabase openDataBase() throws SQLException {
		
		try {
			// SQLiteOpenHelper caches its open database, so repeated calls normally yield the same
			// handle rather than opening a new one.
			myDataBase = getWritableDatabase();
			
			
		} catch (Exception e) {
			Log.e(TAG,"openDataBase: Error creating database.", e);
			// Clearing the field keeps a handle from an earlier successful call from being
			// returned, or closed twice, after a later failure.
			myDataBase = null;
		}
		
		return myDataBase;

	}
	
	/**
	 * Matches the synchronized close of the superclass so closing cannot interleave with another
	 * synchronized helper call.
	 */
	@Override
	public synchronized void close() {
		
		// The null check covers adapters that were never opened or whose open failed; the helper's
		// own close then runs in every case.
		if(myDataBase != null)myDataBase.close();
		super.close();
	}

}
