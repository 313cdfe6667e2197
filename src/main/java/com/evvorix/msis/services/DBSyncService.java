/*
 * Uploads vocabulary words that the DAO reports as unsynced. For each intent it initializes the
 * usage tracker, reads the unsynced words and queues one Volley POST per word carrying the user
 * name, word id and the word's status. When the server answers with errorcode 0 the word's sync
 * status is changed in the DAO. A non-zero or missing error code, unparseable JSON, a Volley error
 * or no network is only reported through AppUsageTrackAPI.trackErrorEvent, which leaves the word
 * for a later run. Requests are queued asynchronously, so onHandleIntent returns before any
 * response arrives.
 */
package com.evvorix.msis.services;

import android.app.IntentService;
import android.content.Intent;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evvorix.msis.dao.DAO;
import com.evvorix.msis.utils.AppUsageTrackAPI;
import com.evvorix.msis.utils.Preferences;
import com.evvorix.msis.utils.Utils;
import com.evvorix.msis.utils.VolleySingleton;
import com.evvorix.msis.vo.WordVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DBSyncService extends IntentService {
    public static final String SYNC_SERVICE_NOTIFICATION = "SYNC_PROCESS_DONE";
    private static final String TAG = "DBSyncService";

    public DBSyncService() {
        // The string names the IntentService worker thread.
        super("UploadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Initialized before any syncWord call can report an error through the tracker.
        AppUsageTrackAPI.initTracker(this);
        DAO dao = DAO.getInstance(this);
        List<WordVO> list = dao.getWordListUnSynced();
        // An empty list means no requests are queued.
        if (list.size() > 0) {
            for(WordVO vo:dao.getWordListUnSynced()){
                // The word's status is sent as the type parameter.
                syncWord(vo.getStatus(), vo.getId());
            }
        }

    }

    /**
     * Builds and queues one POST for a word. type and wordId are final so getParams and the
     * anonymous callbacks can capture them.
     */
    protected void syncWord(final String type, final String wordId) {
        Preferences.getInstance().load(this);
        RequestQueue requestQueue = VolleySingleton.getInstance(this).getRequestQueue();
        String url = "https://api.coaching.example/mapp/svc/UpdUserVocab.jsp";

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        printDebugMessage();
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            System.out.println(jsonObject.toString());

                            // Only an explicit errorcode 0 counts as success; a missing key is
                            // treated as a failure and the word keeps its status.
                            if (jsonObject.has("errorcode") && jsonObject.getInt("errorcode") == 0) {
                                DAO dao = DAO.getInstance(DBSyncService.this);
                                // Updates the word's sync status in the DAO by id.
                                dao.changeWordSyncStatus(wordId);
                            } else {
                                AppUsageTrackAPI.trackErrorEvent("error","viewHomePage",
                                        TAG + " syncWord", System.currentTimeMillis(), null, "ErrorCode" + " != 0");
                            }

                        } catch (JSONException e) {
                            AppUsageTrackAPI.trackErrorEvent("error","viewHomePage",
                                    TAG + " syncWord", System.currentTimeMillis(), e.getMessage(), "JSONEception");
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppUsageTrackAPI.trackErrorEvent("error","viewHomePage",
                                TAG + " syncWord", System.currentTimeMillis(), error.getMessage(), "VolleyError");
                    }
                } ) {

            @Override
            protected Map<String, String> getParams() {
                // Preferences are reloaded when Volley builds the body, and the stored userName is
                // sent as uId.
                Preferences.getInstance().load(getBaseContext());
                Map<String, String> params = new HashMap<String, String>();
                params.put("uId",Preferences.getInstance().userName);
                params.put("vocabId",wordId);
                params.put("type",type);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Declares the body as form-encoded, matching the key-value pairs from getParams.
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        // 25-second timeout per attempt with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                25000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        // The network is checked only at send time; when offline the request is dropped and the
        // failure tracked, leaving the word for a later run.
        if (Utils.isNetworkAvailable(this)) {
            requestQueue.add(stringRequest);
        }else{
            AppUsageTrackAPI.trackErrorEvent("error","viewHomePage",
                    TAG + " syncWord", System.currentTimeMillis(), null, "Internet connection not available.");
        }

    }

    public void printDebugMessage() {
        System.out.println("aaa");
    }
}
