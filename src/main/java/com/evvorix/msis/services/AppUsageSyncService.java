/*
 * Uploads recorded app-usage events to a server in batches and deletes them locally only after the
 * server answers. Each start command launches a LooperThread that loops forever: it sleeps for
 * status.retryDelay, then, if the network is up and no batch is pending, fetches events from the
 * DAO, remembers their ids, serializes them with Gson and queues a Volley POST. The success
 * callback removes the sent ids and shortens the delay to 2 seconds so a backlog drains quickly.
 * The error callback restores the 10-second delay and keeps the rows. The pending flag keeps at
 * most one batch in flight per loop thread.
 */
package com.evvorix.msis.services;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.evvorix.msis.MBAApplication;
import com.evvorix.msis.dao.AppUsageDao;
import com.evvorix.msis.utils.AppUsageTrackEvent;
import com.evvorix.msis.utils.Preferences;
import com.evvorix.msis.utils.Utils;
import com.evvorix.msis.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppUsageSyncService extends Service{

    private static final String TAG = "AppUsageSyncService";
    /**
     * Set in onCreate, which runs before onStartCommand, so the loop thread and its callbacks can
     * use it.
     */
    private AppUsageDao mdao;
    /**
     * Holds the most recently started loop thread; each start command replaces it with a new one.
     */
    private Thread mloopingThread;
    private int mStartid;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "Service created");
        mdao = AppUsageDao.getInstance(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "Service Started");
        super.onStartCommand(intent, flags, startId);

        // Each call starts its own LooperThread with its own NetworkRequestStatus. START_STICKY
        // asks the system to recreate the service after it is killed.
        mloopingThread = new Thread(new LooperThread());
        mloopingThread.start();
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    /**
     * Shared between the loop and the Volley callbacks. pending is true while a batch is in
     * flight; retryDelay is the sleep before the next pass, in milliseconds.
     */
    class NetworkRequestStatus{
        boolean pending;

        int retryDelay = 10000;
        /**
         * Batch JSON built by the loop and read by getParams when Volley builds the request body.
         */
        String jsonStr;
    }

    @Override
    public boolean stopService(Intent name) {
        return super.stopService(name);
    }

    /**
     * Gives the JSON an object root with one array, e.g. {"events":[...]}.
     */
    class RecordedEventsWrapper{
        List<AppUsageTrackEvent> events;
    }

    class LooperThread implements Runnable {
        @Override
        public void run() {

            NetworkRequestStatus status = new NetworkRequestStatus();
            // Ids of the batch in flight: filled before the request is queued and emptied in
            // either callback, so removeEvents deletes only rows that were sent.
            List<Long> listSendIds = new ArrayList<>();
            Gson g = new Gson();
            do{
                try {
                    // Sleeping first delays the first batch by 10 seconds; after a success the
                    // next pass comes 2 seconds later.
                    Thread.sleep(status.retryDelay);
                    // Skipped while pending, so no new batch is built until the previous request's
                    // callback has run.
                    if(Utils.isNetworkAvailable(getApplicationContext()) && !status.pending){
                        // Rows stay in the DAO until the server acknowledges them, so a failed
                        // send leaves them stored for a later pass.
                        List<AppUsageTrackEvent> recordedEvents = mdao.getMoreEvents();
                        if(recordedEvents != null && recordedEvents.size() > 0) {
                            for (AppUsageTrackEvent e : recordedEvents){
                                // Collected before sending so the success callback knows which
                                // rows to delete.
                                listSendIds.add(Long.valueOf(e.event_id));
                            }
                            RecordedEventsWrapper rw = new RecordedEventsWrapper();
                            rw.events = recordedEvents;
                            status.jsonStr = g.toJson(rw);
                            StringRequest request = new StringRequest(
                                    Request.Method.POST,
                                    "https://api.coaching.example/mapp/svc/InsMappUsesv1.jsp",
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            // Deletes the ids collected for this batch, then
                                            // clears the list for the next one.
                                            mdao.removeEvents(listSendIds);
                                            listSendIds.clear();
                                            status.retryDelay = 2000;
                                            // Cleared last, so the next pass starts after the rows are gone.
                                            status.pending = false;
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {

                                            // Back off to 10 seconds; nothing is deleted, so the
                                            // events remain stored and can be sent again.
                                            status.retryDelay = 10000;
                                            listSendIds.clear();
                                            status.pending = false;

                                        }
                                    }
                            ) {
                                @Override
                                protected Map<String, String> getParams() throws AuthFailureError {
                                    Map<String, String> params = new HashMap<>();
                                    // Reloads stored preferences so userId reflects the saved
                                    // value when the body is built.
                                    Preferences.getInstance().load(getApplicationContext());
                                    try {
                                        // If the package lookup fails, appVersion is simply left
                                        // out of the body.
                                        params.put("appVersion", MBAApplication.getContext().getPackageManager().getPackageInfo(MBAApplication.getContext().getPackageName(), 0).versionName);
                                    } catch (PackageManager.NameNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                    params.put("userid", Preferences.getInstance().userId);
                                    // Set before the request is queued and not changed while
                                    // pending, so this is the batch whose ids are in listSendIds.
                                    params.put("events", status.jsonStr);
                                    params.put("appName", "MBA");
                                    return params;
                                }
                            };

                            // Set before queuing so the next pass cannot start a second batch even
                            // if the callback is slow.
                            status.pending = true;
                            // 25-second timeout per attempt with Volley's default retry count and
                            // backoff multiplier.
                            request.setRetryPolicy(new DefaultRetryPolicy(
                                    25000,
                                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                            ));
                            VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(request);
                        }else{
                            // Nothing to send: poll again in 10 seconds.
                            status.retryDelay = 10000;
                        }
                    }else{
                        // No network or a batch still pending: check again in 10 seconds.
                        status.retryDelay = 10000;
                    }
                } catch (InterruptedException e) {
                    // An interrupt is only printed; the loop continues and the thread never exits.
                    e.printStackTrace();
                }
            }while(true);
        }
    }
}
