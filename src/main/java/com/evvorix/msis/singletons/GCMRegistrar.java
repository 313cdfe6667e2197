/*
 * Registers the device for Google Cloud Messaging push and reports the resulting registration ID
 * to the backend. registerForGCM checks that Google Play Services is usable, reads any cached ID,
 * and starts a background task that calls gcm.register up to five times, sleeping five seconds
 * after each IOException. On success the ID is saved to the app-wide Preferences, posted with
 * Volley together with the user name, and stored in a private SharedPreferences file next to the
 * app versionCode. The backend's userId reply is written back to Preferences, and the singleton
 * uses the first Context it was given for all of these steps.
 */
package com.evvorix.msis.singletons;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.evvorix.msis.Home;
import com.evvorix.msis.utils.Preferences;
import com.evvorix.msis.utils.Utils;
import com.evvorix.msis.utils.VolleySingleton;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMRegistrar {
    /**
     * SharedPreferences key for the stored ID; it is paired with PROPERTY_APP_VERSION so a stored
     * ID can be tied to the build that obtained it.
     */
    public final static String PROPERTY_REG_ID = "registration_id";
    private static GCMRegistrar mInstance = null;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static final String TAG = "GCMRegistrar";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * Set by checkPlayServices to Google's readable error text when the Play Services problem is
     * one the user can resolve; otherwise it keeps its previous value, which starts as null.
     */
    public  String merrorString = null;
    private GoogleCloudMessaging gcm;
    private Context mcontext;
    private String regid;

    private GCMRegistrar(Context con){
        mcontext = con;
    }

    /**
     * The Context from the first call is kept for the life of the process; contexts passed on
     * later calls are ignored.
     */
    public static GCMRegistrar getInstance(Context con) {
        if (mInstance == null) {
            mInstance = new GCMRegistrar(con);
        }
        return mInstance;
    }

    /**
     * Returns this package's versionCode; the NameNotFoundException for its own package is turned
     * into an unchecked RuntimeException.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * True means the background registration was started, not that it succeeded; false means Play
     * Services is missing or unusable.
     */
    public boolean registerForGCM(){
        boolean result = false;
        // Check device for Play Services APK. If check succeeds, proceed with
        //  GCM registration.
        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(mcontext);
            // The cached ID read here is replaced by the background task, which runs whether or
            // not an ID was found.
            regid = getRegistrationId(mcontext);
            registerInBackground();
            result = true;
        } else {
           Log.i(TAG, "No valid Google Play Services APK found.");
        }
        return result;
    }

    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mcontext);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                merrorString = GooglePlayServicesUtil.getErrorString(resultCode);
            } else {
                Log.i(TAG, "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGcmPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        // A missing key yields the empty default, so missing and blank IDs both count as not
        // registered.
        if (registrationId.trim().equals("")) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        // An ID saved without a version reads Integer.MIN_VALUE and never matches; an ID stored
        // under versionCode 3 while the app is at 4 also returns empty.
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    private void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                int i = 0;
                int maxretries = 5;
                // i counts attempts; it rises by one per IOException and is jumped to maxretries
                // after a success, so there are at most five register calls.
                while (i < maxretries) {
                    try {
                        if (gcm == null) {
                            gcm = GoogleCloudMessaging.getInstance(mcontext);
                        }
                       regid = gcm.register("YOUR_GCM_SENDER_ID");
                        msg = "Device registered, registration ID=" + regid;

                        // Send the registration ID to the backend.
                        sendRegistrationIdToBackend(regid);

                        // Persist the regID - no need to register again.
                        storeRegistrationId(mcontext, regid);
                        // Ends the loop after the ID has been sent and persisted.
                        i=maxretries;
                    } catch (IOException ex) {
                        // Only the last error message is kept, and onPostExecute does nothing with
                        // the returned text.
                        msg = "Error :" + ex.getMessage();
                        // Wait before retrying.
                        try {
                            // The sleep follows every failure including the fifth, so five
                            // failures take at least 25 seconds; an interrupt only cuts the
                            // current wait short and still counts as an attempt.
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        i++;
                    }
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
            }
        }.execute(null, null, null);
    }

    /**
     * Reads from the stored mcontext, not the context argument; the preferences file is named
     * after the Home class's simple name.
     */
    private SharedPreferences getGcmPreferences(Context context) {
        // The registration ID is persisted in shared preferences.
        return mcontext.getSharedPreferences(Home.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }

    /**
     * Sends the registration ID to the backend server over HTTPS and stores
     * the returned user ID.
     */

    private void sendRegistrationIdToBackend(String registrationId) {
        final String regId = registrationId;
        long startTime = System.currentTimeMillis();
        RequestQueue queue = VolleySingleton.getInstance(mcontext).getRequestQueue();
        // The ID is saved to Preferences before the request is built, so it is kept even when no
        // request is sent or the request fails.
        Preferences.getInstance().gcmRegistrationId = regId;
        Preferences.getInstance().save(mcontext);
        StringRequest requestObject = new StringRequest(Request.Method.POST, "https://www.app-backend.example/mapp/service/SaveUserDeviceV1.jsp",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject responseObject = new JSONObject(response);
                            // userId changes only when the reply has errorcode 0; another code, a
                            // missing errorcode or unparseable JSON leaves Preferences as they
                            // were.
                            if(responseObject.has("errorcode")) {
                                int errorCode = responseObject.getInt("errorcode");
                                if (errorCode == 0) {
                                    // Reloads Preferences before setting userId, so the save
                                    // writes the freshly loaded values plus the new userId.
                                    Preferences.getInstance().load(mcontext);
                                    Preferences.getInstance().userId = responseObject.getString("userId");
                                    Preferences.getInstance().save(mcontext);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley asks for these form fields when it sends the request, so userName is read
                // at that moment, not when the request object is built.
                Map<String, String> params = new HashMap<>();
                params.put("username", Preferences.getInstance().userName);
                params.put("userType", "STUDENT");
                params.put("deviceId", regId);
                params.put("deviceOSType", "Android");
                params.put("appName", "MBA Exam Guide");
                return params;
            }
        };
        // 15-second timeout per attempt, with Volley's default retry count and backoff multiplier.
        requestObject.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // With no network the request is dropped; the caller still stores the ID in
        // SharedPreferences afterwards.
        if(Utils.isNetworkAvailable(mcontext)){
            queue.add(requestObject);
        }
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId   registration ID
     */
    private void storeRegistrationId(Context context, String regId) {
        // The versionCode stored here is what getRegistrationId compares on later launches.
        final SharedPreferences prefs = getGcmPreferences(context);
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // commit writes to disk synchronously on the background thread that calls this method.
        editor.commit();
    }
}
