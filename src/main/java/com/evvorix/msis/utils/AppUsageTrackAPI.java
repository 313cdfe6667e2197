/*
 * Records app-usage events in two ways: trackAppScreenUsage posts a module name with the user id,
 * app version and a timestamp to a remote endpoint through the shared Volley queue, while the
 * other track methods build a key-value map per event and hand it to insertIntoDb. insertIntoDb
 * adds a timestamp, Build fields, protocol and installation data and screen metrics, then queues
 * the write to AppUsageDao on one background thread, so events are stored one at a time in call
 * order. All state is static, and initTracker must run before any map-building method, because
 * insertIntoDb uses the DAO and the executor wrapper that initTracker creates. None of the string
 * constants below is read by any method in this class.
 */
package com.evvorix.msis.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evvorix.msis.MBAApplication;
import com.evvorix.msis.dao.AppUsageDao;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUsageTrackAPI {
	
	/**
	 * Runs DAO writes off the calling thread; it is null until initTracker runs, so every
	 * insertIntoDb call depends on initTracker having been called first.
	 */
	private static AppUsageEventsManager mappEventsManager=null;
	/**
	 * Context handed to initTracker; together with mdao and mappEventsManager it decides whether
	 * initTracker sets the tracker up again.
	 */
	private static Context mcontext;
	/**
	 * Receives every event map built here; it is obtained in initTracker and used only inside the
	 * Runnable that runs on the executor's thread.
	 */
	private static AppUsageDao mdao;

	// Constants
	public final static String CATEGORY_ERROR		=	"error";
	public final static String CATEGORY_TIME		=	"time";
	public final static String LABEL_PAGELOAD_TIME	=	"pageLoadTime";
	public final static String LABEL_SERVER_RESPONSE_TIME	=	"serverResponseTime";	
	// A list of action code constants	
	public final static String ACTION_APP_TRACKING	=	"appTracking";
	// Messages
	public final static String EMPTY_RESP_SERV		=	"Received empty response from server.";
	public final static String DATA_NOT_AVAIL		=	"No data available.";
	public final static String NOTIF_NOT_AVAIL		=	"No notifications available.";
	public final static String APP_VER_CHNG		=	"App version changed.";
	public final static String NEW_VER_APP_AVAIL	=	"A newer version of app is available. Please update.";
	public final static String REG_NOT_FOUND		=	"User registration not found.";
	public final static String NO_VALID_PS_APK_FND	=	"No valid Google Play Services APK found.";
	public final static String PS_DEV_NOT_SUPP		=	"Google play services: This device is not supported.";
	public final static String PS_NON_USER_REC_ERR	=	"Non user recoverable error: ";
	public final static String INTERNET_CONN_UNAVAIL=	"Internet connection not available.";	
	public final static String RESPONSE_NULL_BODY_NULL = "Either response or response-body is null";
	public final static String TRAN_ERR_PAYMENT	=	"Error initiating Payment. Please try after some time.";		
	public final static String TRAN_ERR_SUB_PAYMENT=	"Error submitting payment! Please try after sometime.";
	public final static String TRAN_CANC_BAK_PRES	=	"Ecommerce trans cancelled due to back pressed.";
	public final static String TG_TOPIC_ARR_NUL	=	"Topic array is null.";
	public final static String BM_VIS_GONE			=	"Bookmark visibility gone";
	public final static String QUES_VIS_GONE		=	"Question visibility gone";
	public final static String OPT1_VIS_GONE		=	"Option1 visibility gone";
	public final static String OPT2_VIS_GONE		=	"Option2 visibility gone";
	public final static String OPT3_VIS_GONE		=	"Option3 visibility gone";
	public final static String OPT4_VIS_GONE		=	"Option4 visibility gone";
	public final static String OPT5_VIS_GONE		=	"Option5 visibility gone";
	public final static String RES1_VIS_GONE		=	"Result1 visibility gone";
	public final static String RES2_VIS_GONE		=	"Result2 visibility gone";
	public final static String RES3_VIS_GONE		=	"Result3 visibility gone";
	public final static String RES4_VIS_GONE		=	"Result4 visibility gone";
	public final static String RES5_VIS_GONE		=	"Result5 visibility gone";
	public final static String SOL_VIS_GONE		=	"Solution visibility gone";
	public final static String QUES_DESC_VIS_GONE	=	"Quetion description visibility gone";
	public final static String QUES_INS_VIS_GONE	=	"Question instruction visibility gone";
	public final static String PRE_BM_VIS_GONE		=	"Bookmark previous visibility gone";
	public final static String PREV_OPT1_VIS_GONE	=	"Prev option1 visibility gone";
	public final static String PREV_OPT2_VIS_GONE	=	"Prev option2 visibility gone";
	public final static String PREV_OPT3_VIS_GONE	=	"Prev option3 visibility gone";
	public final static String PREV_OPT4_VIS_GONE	=	"Prev option4 visibility gone";
	public final static String PREV_OPT5_VIS_GONE	=	"Prev option5 visibility gone";
	public final static String PRE_RES1_VIS_GONE	=	"Previous Result1 visibility gone";
	public final static String PRE_RES2_VIS_GONE	=	"Previous Result2 visibility gone";
	public final static String PRE_RES3_VIS_GONE	=	"Previous Result3 visibility gone";
	public final static String PRE_RES4_VIS_GONE	=	"Previous Result4 visibility gone";
	public final static String PRE_RES5_VIS_GONE	=	"Previous Result5 visibility gone";
	public final static String PRE_SOL_VIS_GONE	=	"Solution previous visibility gone";
	public final static String PREV_QUES_INS_VIS_GONE	=	"Prev question instruction visibility gone";
	public final static String PREV_QUES_DESC_VIS_GONE	=	"Prev quetion description visibility gone";
	public final static String NEX_BM_VIS_GONE		=	"Bookmark next visibility gone";
	public final static String NEX_OPT1_VIS_GONE	=	"Next option1 visibility gone";
	public final static String NEX_OPT2_VIS_GONE	=	"Next option2 visibility gone";
	public final static String NEX_OPT3_VIS_GONE	=	"Next option3 visibility gone";
	public final static String NEX_OPT4_VIS_GONE	=	"Next option4 visibility gone";
	public final static String NEX_OPT5_VIS_GONE	=	"Next option5 visibility gone";
	public final static String NEX_RES1_VIS_GONE	=	"Next Result1 visibility gone";
	public final static String NEX_RES2_VIS_GONE	=	"Next Result2 visibility gone";
	public final static String NEX_RES3_VIS_GONE	=	"Next Result3 visibility gone";
	public final static String NEX_RES4_VIS_GONE	=	"Next Result4 visibility gone";
	public final static String NEX_RES5_VIS_GONE	=	"Next Result5 visibility gone";
	public final static String NEX_SOL_VIS_GONE	=	"Solution next visibility gone";
	public final static String NEX_QUES_INS_VIS_GONE	=	"Next question instruction visibility gone";
	public final static String NEX_QUES_DESC_VIS_GONE	=	"Next quetion description visibility gone";
	public final static String ERR_CODE_NOT_0		=	"ErrorCode != 0";	
	public final static String TRANSACTION_FAILURE_ERROR = "transactionFailure";
	public final static String DATABASE_IS_NULL	=	"Database is null";
	public final static String ACTION_SYNC_MODULE_TOSERVER="syncModule";
	public final static String TESTATTEMPT_DOWNLOAD_ERROR="testAttemptDownloadError";
	public final static String TESTATTEMPT_SUBMIT_ERROR="testAttemptSubmitError";	
	public final static String SOME_UI_ERROR		= "someUIErrorOccurred";
	public final static String ACTION_REPORTERROR 	= "reportError";
	public final static String ACTION_SUBMIT_FEEDBACK = "submitFeedback";
	public final static String ACTION_GIVE_FEEDBACK = "giveFeedback";
	
	

	public final static String ACTION_VIEWPAGE		=	"viewPage";
	public final static String ACTION_VIEWNOTIFICATIONS=	"viewNotifications";
	public final static String ACTION_TAKETEST		=	"takeTest";
	public final static String ACTION_SUBMIT_TEST	=	"submitTest";
	public final static String ACTION_VIEWTESTRESULT=	"viewTestResults";
	public final static String ACTION_DOWNLOADING_PRODUCT	=	"downloadingProduct";
	public final static String ACTION_PRODUCT_PURCHASE		=	"productPurchase";
	public final static String ACTION_DONE_PAYMENT	=	"donePayment";
	public final static String ACTINO_VIEW_GA_SOLUTIONS	=	"viewGASolution";
	public final static String ACTION_TAKE_GATEST	=	"takeGeneralAwarenessTest";
	public final static String ACTION_DOWNLOAD_DIGIDCARD	=	"downDigiCard";
	public final static String ACTION_VIEW_DIGIDCARD	=	"viewDigiCard";
	public final static String ACTION_VIEW_BOOKMARKS	=	"viewBookmarks";
	public final static String ACTION_VIEW_DIAG_SOLUTIONS	=	"viewDiagnosticSolution";
	public final static String ACTION_VIEW_QUESSET	=	"viewQuesSet";

	public final static String ACTION_TAKE_DIAGNOSTICTEST	= "takeDiagnosticTest";
	public final static String ACTION_VIEW_SOLUTION	= "viewSolution";
	public final static String ACTION_VIEW_RESULTOF_QUIZ = "viewResultOfQuiz";
	public final static String ACTION_VIEW_LISTOF_DIAGTEST	= "viewListofDiagnosticTest";
	
	public final static String ACTION_VIEW_GKOFDAY	= "viewGKOfDay";
	public final static String ACTION_VIEW_EBOOK_CONTENTS	= "viewEbookContents";
	public final static String ACTION_VIEW_WEBPAGE			= "viewWebPage";
	public final static String ACTION_VIEW_HOMEPAGE			= "viewHomePage";
	
	public final static String MODULE_IMAGES_ERROR	= "moduleImagesError";
	
	// Exceptions list is here
	public final static String BACKUP_ONDISK_ERROR	= "backupOnDiskError";
	public final static String SERVER_RESPONSE_ERROR	= "serverResponseError";
	public final static String SERVER_RESPONSE_EMPTY	= "serverResponseEmpty";
	public final static String FILE_SYS_ERROR			= "filesystemError";
	public final static String EXT_MEDIA_UNWRITABLE	= "External filesystem is not mounnted/writable";	
	public final static String DATABASE_ERROR			= "databaseError";
	public final static String LOADING_WEBPAGE_ERROR	= "errorLoadingWebPage";
	public final static String VOLLEY_ERROR			= "VolleyError";
	public final static String JSON_EXCEPTION			= "JSONEception";
	public final static String IO_EXCEPTION			= "IOException";
	public final static String EXCEPTION				= "Exception";
	public final static String NAME_NOTFOUND_EXCEPTION	= "NameNotFoundException";
	public final static String ACTIVITY_NOTFOUND_EXCEPTION	= "android.content.ActivityNotFoundException";
	public final static String WEB_VIEW_ERR				= "Webview errors";
	public final static String NULL_IN_TOC_REF				= "Recived null in tableofcontents References";
	public final static String WL_SIZ_0				= "Wordlist size = 0";
	
	
	
	/**
	 * Product line for trackEcommTransaction, which copies itemid and eventId into the eci_itemid
	 * and eci_eventId keys; the fields are package-private, so only code in this package reads
	 * them.
	 */
	public static class ECommItem {
		String itemid;
		String eventId;
		public ECommItem(String itemid,String eventId){
				this.itemid=itemid;
				this.eventId=eventId;
		}
	}

	/**
	 * Sends one form-encoded POST per call and returns at once, and Volley delivers the reply
	 * later. If Utils.isNetworkAvailable reports no network, the request is built but never
	 * queued, so the record is dropped rather than kept for a later send.
	 */
	public static void trackAppScreenUsage(final String moduleName)
	{
		RequestQueue queue = VolleySingleton.getInstance(MBAApplication.getContext()).getRequestQueue();
		String url = "https://usage-tracker.example/mapp/InsMappUses.jsp";
		StringRequest requestObject = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String> () {
			@Override
			public void onResponse(String response) {

				// Replies are only parsed and printed; a body that is not JSON ends up in the
				// catch, and nothing is passed back to the caller either way.
				try {
					JSONObject responseObject = new JSONObject(response);
					System.out.println(responseObject.toString());
					if (responseObject.has("errorcode"))
					{
						responseObject.getInt("errorcode");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {}
		}) {

			// Volley calls this while building the request body, so recordDate reflects when the
			// request is written, not when trackAppScreenUsage was called, in the device's default
			// time zone with the day first.
			@Override
			protected Map<String, String> getParams() 
			{
				Preferences.getInstance().load(MBAApplication.getContext());
				PackageInfo pInfo = null;
				Calendar c = Calendar.getInstance();
				SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
				String time = formatter.format(c.getTime());
				// Reads the versionName of this app's own package for the appVersion parameter.
				try {
					pInfo = MBAApplication.getContext().getPackageManager().getPackageInfo(MBAApplication.getContext().getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				// remarks is always sent empty and appName is fixed; userId comes from the
				// preferences loaded at the top of this method.
				Map<String, String>  params = new HashMap<String, String>();
				params.put("moduleName", moduleName);
				params.put("recordDate", time);
				params.put("userId", Preferences.getInstance().userId);
				params.put("remarks", "");
				params.put("appVersion", pInfo.versionName);
				params.put("appName", "MBA");
				return params;
			}

			// Replaces Volley's default headers with a single Content-Type entry matching the form
			// encoding of the params body.
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String>  params = new HashMap<String, String>();
				params.put("Content-Type", "application/x-www-form-urlencoded");
				return params;
			}
		};

		// Each attempt waits up to 25000 ms; Volley's default retry count and backoff multiplier
		// decide how many more tries follow and how the timeout grows between them.
		requestObject.setRetryPolicy(new DefaultRetryPolicy(25000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		if (Utils.isNetworkAvailable(MBAApplication.getContext()))
		{
			queue.add(requestObject);
		}
	}
	

	
	/**
	 * Stores a ScreenView event under the sv_ keys; the event time stored is the one insertIntoDb
	 * takes from the system clock.
	 */
	public static void trackScreenView(String svname,String svid,long svtimeStamp,String sveventid) {
		
		Map<String, Object> vals=new HashMap<String, Object>();
		vals.put("event_type", "ScreenView");
		vals.put("sv_name",svname);
		vals.put("sv_id", svid);
		vals.put("sv_eventid", sveventid);
		
		insertIntoDb(vals);
	}
	
	/**
	 * pv_viewport_size is always stored as an empty string; the other pv_ keys take the arguments
	 * as given, including nulls, since HashMap accepts null values.
	 */
	public static void trackPageView(String pvurl, long pvtimeStamp,String pveventId,String pvreferrer,String pvtitle){
		
		Map<String, Object> vals=new HashMap<String, Object>();
		vals.put("event_type", "PageView");
		vals.put("pv_url",pvurl);
		vals.put("pv_eventId", pveventId);
		vals.put("pv_referrer", pvreferrer);
		vals.put("pv_title", pvtitle);
		vals.put("pv_viewport_size", "");
		
		insertIntoDb(vals);
		
	}
	
	/**
	 * ec_proItem must be non-null because its two fields are read directly; revenue goes into the
	 * map as the boxed Double and may be null.
	 */
	public static void trackEcommTransaction(
			String analyticsId,
			Double revenue,
			String ec_affiliation,
			String ec_currency,
			ECommItem ec_proItem,
			long ec_timestamp){
		
		Map<String, Object> vals=new HashMap<String, Object>();
		vals.put("event_type", "EcommTransaction");
		vals.put("ec_orderId",analyticsId);
		vals.put("ec_totalValue", revenue);
		vals.put("ec_affiliation", ec_affiliation);
		vals.put("ec_currency", ec_currency);
		vals.put("eci_itemid", ec_proItem.itemid);
		vals.put("eci_eventId", ec_proItem.eventId);
		
		insertIntoDb(vals);
		
	}

	/**
	 * se_isfatal is always the string "false", so every event recorded through this method is
	 * marked non-fatal.
	 */
	public static void trackErrorEvent(String se_category,String se_action,String se_label,long se_timeStamp,String se_property,String se_eventID){
		
		Map<String, Object> vals=new HashMap<String, Object>();
		vals.put("event_type", "ErrorEvent");
		vals.put("se_category",se_category);
		vals.put("se_action", se_action);
		vals.put("se_label", se_label);		
		vals.put("se_property", se_property);
		vals.put("se_eventID", se_eventID);
		vals.put("se_isfatal", "false");
		
		insertIntoDb(vals);
				
	}
	
	/**
	 * t_timing is boxed to an Integer in the map; its unit is whatever the caller measured, since
	 * nothing here converts it.
	 */
	public static void trackTimingEvent(String t_category,String t_label,int t_timing,String t_variable,String t_eventid){
		
		Map<String, Object> vals=new HashMap<String, Object>();
		vals.put("event_type", "TimingEvent");
		vals.put("t_category", t_category);
		vals.put("t_label", t_label);
		vals.put("t_timing",t_timing);
		vals.put("t_variable",t_variable);
		vals.put("t_eventid", t_eventid);
		
		insertIntoDb(vals);
		
	}
	

	
	/**
	 * Runs on the caller's thread for everything except the database write: it reads the clock,
	 * Build fields, preferences and display metrics, then hands a Runnable to the single-thread
	 * executor. That Runnable captures the map, so the map must not be changed after this method
	 * returns.
	 */
	private static void insertIntoDb(final Map<String, Object> values) {

		// The pattern yields year.month.day, the era designator, the literal word at, the time and
		// the time-zone name, all in the device's default locale and zone.
		SimpleDateFormat s = new SimpleDateFormat("yyyy.MM.dd G 'at' HH:mm:ss z");  
        Date d = new Date(System.currentTimeMillis());
        
        values.put("event_datetime",s.format(d));
        
      //information about device
        
        //Device Static Information
		values.put("b_BOARD", Build.BOARD);
		values.put("b_BOOTLOADER", Build.BOOTLOADER);
		values.put("b_BRAND", Build.BRAND);
		values.put("b_DEVICE", Build.DEVICE);
		values.put("b_DISPLAY", Build.DISPLAY);
		values.put("b_HARDWARE", Build.HARDWARE);
		values.put("b_HOST", Build.HOST);
		values.put("b_ID", Build.ID);
		values.put("b_MANUFACTURER", Build.MANUFACTURER);
		values.put("b_MODEL", Build.MODEL);
		values.put("b_TIME", Build.TIME);
		values.put("b_USER", Build.USER);
		values.put("b_PRODUCT", Build.PRODUCT);
		values.put("b_SERIAL", Build.SERIAL);
		values.put("b_INCREMENTAL", Build.VERSION.INCREMENTAL);
		values.put("b_RELEASE", Build.VERSION.RELEASE);
		values.put("b_SDK_INT", Build.VERSION.SDK_INT);
		values.put("b_CODENAME", Build.VERSION.CODENAME);
		
		// The protocol version comes from AppConstants; the data source is fixed as mobile and geo
		// data is left empty.
		values.put("g_protocol_version", AppConstants.APPUSAGE_PROTOCOL_VERSION);
		values.put("g_data_source", "mobile");
		values.put("g_geo_data", "");
		
		//Installation ID
		Preferences.getInstance().load(MBAApplication.getContext());
        // The installation id is created once and saved, then reused for every later event until
        // the stored value is cleared.
        if(Preferences.getInstance().installationID==null || Preferences.getInstance().installationID.length()==0){
			
				UUID randomUUID = UUID.randomUUID();
	        	// This is string concatenation, not addition: the two 64-bit halves are appended
	        	// as signed decimals, so halves of -5 and 12 give "-512".
	        	Preferences.getInstance().installationID="" + randomUUID.getLeastSignificantBits()+randomUUID.getMostSignificantBits();
	        	Preferences.getInstance().save(MBAApplication.getContext());
	        }
		values.put("g_installation_id", Preferences.getInstance().installationID);
		
		//Screen Information
		WindowManager wm = (WindowManager) MBAApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
	    DisplayMetrics dm = new DisplayMetrics();
	    wm.getDefaultDisplay().getMetrics(dm);
	    // For a 1080x1920 display at densityDpi 480, with xdpi and ydpi of 480.0, this stores
	    // "1080x1920 pixels 480 dpi 480.0x480.0 dpis"; xdpi and ydpi are floats, hence the .0.
	    values.put("g_screen_data", dm.widthPixels + "x" + dm.heightPixels + " pixels "+dm.densityDpi+" dpi "+dm.xdpi+"x"+dm.ydpi+" dpis");
		
		// The single worker thread runs queued writes one after another in submission order, so
		// events reach the DAO in the order insertIntoDb was called.
		mappEventsManager.addEvent(new Runnable(){

			@Override
			public void run() {
				mdao.addAppUsageEvent(values);
				
			} 
		});
	}
	
	/**
	 * Sets all three static fields when any of them is null; once all are set, later calls are
	 * ignored, so the first context passed stays in use. It must be called before any track method
	 * that goes through insertIntoDb.
	 */
	public static void initTracker(Context con)
	{	
		if (mcontext==null || mdao==null|| mappEventsManager==null)
		{
			mcontext=con;
			mdao = AppUsageDao.getInstance(con);
			mappEventsManager = new AppUsageEventsManager();
		}
	}
	
	/**
	 * Queues Runnables on one worker thread that takes them in the order they were added.
	 */
	private static class AppUsageEventsManager{

		private final ExecutorService mexecutorService = Executors.newSingleThreadExecutor();

		public AppUsageEventsManager() {
		}

		/**
		 * Any exception from execute, such as a RejectedExecutionException, is swallowed, and that
		 * event is lost without notice.
		 */
		void addEvent(Runnable r) {
            
			try {
				mexecutorService.execute(r);
			} catch (Exception e) {
			}
		}
	}

}
