/*
 * Uploads one stored question-set attempt for each intent it handles. It fetches an unsynced
 * attempt from the DAO and posts its level, question ids, marked answers, time per question, set
 * id and module name together with the stored user id. Before JSON parsing, line breaks and tabs
 * are stripped from the response. When errorcode is 0 the set's sync status is updated by its
 * qSetId. The request is queued only when the network is available. The attempt is captured by the
 * callbacks, so the reply is applied to the same set that was sent.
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
import com.evvorix.msis.vo.QSetAttemptVO;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QSetSyncService extends IntentService {
    public static final String SYNC_SERVICE_NOTIFICATION = "SYNC_PROCESS_DONE";
    private static final String TAG = "QSetSyncService";
    /**
     * Set in onHandleIntent and read later by the response listener.
     */
    private DAO dao;

    public QSetSyncService() {
        // The string names the IntentService worker thread.
        super("QSetSyncService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        dao = DAO.getInstance(this);
        QSetAttemptVO vo = dao.getUnsyncedQSetAttemptVO();
        // Only one attempt is sent per intent.
        submitTestGymTest(vo);
    }


    /**
     * vo is final so getParams and the listener both read from this same attempt.
     */
    protected void submitTestGymTest(final QSetAttemptVO vo) {
        Preferences.getInstance().load(this);
        RequestQueue requestQueue = VolleySingleton.getInstance(this).getRequestQueue();
        String url = "https://api.coaching.example/mapp/svc/SubmitTestGymApi.jsp";


        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            String data= escapeHTML(response);
                            JSONObject jsonObject = new JSONObject(data);

                            System.out.println(jsonObject.toString());

                            // Only an explicit errorcode 0 counts as success; a missing key leaves
                            // the attempt unsynced.
                            if (jsonObject.has("errorcode") && jsonObject.getInt("errorcode") == 0) {
                                // Updates the sync status of the attempt that was sent, keyed by
                                // its qSetId.
                                dao.updateQsetSyncStatus(vo.getqSetId());
                            } else {
                                AppUsageTrackAPI.trackErrorEvent("error","viewHomePage",TAG + " syncWord", System.currentTimeMillis(), null, "Internet connection not available.");
                            }

                        } catch (JSONException e) {
                            // A parse failure is only printed; the attempt keeps its status.
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                } ) {

            @Override
            protected Map<String, String> getParams() {
                Preferences.getInstance().load(getApplicationContext());
                Map<String, String> params = new HashMap<String, String>();
                // All values come from the captured attempt; a HashMap is used, so field order in
                // the body is not fixed.
                params.put("userId",Preferences.getInstance().userId);
                params.put("queslevel",vo.getQuestionLevel());
                params.put("quesIds",vo.getQuestionIds());
                params.put("ansStr",vo.getAnsMarked());
                params.put("time",vo.getTimePerQuestion());
                params.put("qSetId",vo.getqSetId());
                params.put("moduleName",vo.getModuleName());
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
        // When offline nothing is queued or recorded, and the attempt stays unsynced for a later
        // intent.
        if (Utils.isNetworkAvailable(this)) {
            requestQueue.add(stringRequest);
        }

    }

    // Strips line breaks and tabs so the response parses as JSON
    public String escapeHTML(String code) {
        code = code.replaceAll("\r","");
        code = code.replaceAll("\n","");
        code = code.replaceAll("\t","");
        // trim also drops leading and trailing spaces. For example, "  {\"a\":1}\r\n" loses \r and
        // \n in the replaceAll steps and then its leading spaces here, leaving "{\"a\":1}".
        code = code.trim();
        return code;
    }

}
