/*
 * Runs a class-feedback flow. On resume it makes sure feedback questions are loaded through
 * UserFeedbackSingleton. It then posts the stored user id to a server to get the classes awaiting
 * feedback and shows one RateClassFragment dialog per class. Questions come either from the
 * singleton's cached list or, when none is cached, from fetchFbQuesFromServer, which reports back
 * through questionsAvailable. A background task fills mclassDetailsList and then, on the main
 * thread, either shows the dialogs or shows a toast and finishes. Each dismissed dialog calls
 * dialogWasDismissed, and the activity finishes once the dismissals reach the number of classes
 * fetched.
 */
package com.evvorix.msis;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.evvorix.msis.fragments.RateClassFragment;
import com.evvorix.msis.singletons.Okhttp3Singleton;
import com.evvorix.msis.singletons.UserFeedbackSingleton;
import com.evvorix.msis.utils.AppUsageTrackAPI;
import com.evvorix.msis.utils.Preferences;
import com.evvorix.msis.utils.Typefaces;
import com.evvorix.msis.utils.Utils;
import com.evvorix.msis.vo.FeedbackClassDetVO;
import com.evvorix.msis.vo.FeedbackQuesVO;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UserFeedbackActivity extends AppCompatActivity implements UserFeedbackSingleton.SendFeedbackQuestionList, RateClassFragment.DismissedNotification {

    private static final String TAG = "UserFeedbackActivity";
    /**
     * Questions taken from the singleton; here they are only checked for emptiness, to choose
     * between fetching class details and fetching questions first.
     */
    private ArrayList<FeedbackQuesVO> mfeedbackQuesList;
    /**
     * Classes awaiting feedback, written by the background task and read on the main thread after
     * it ends; its size is the number of dismissals needed before finishing.
     */
    private ArrayList<FeedbackClassDetVO> mclassDetailsList;
    /**
     * Set in onSaveInstanceState and cleared in onResume; while true no dialog is shown, since a
     * fragment transaction after state is saved throws IllegalStateException.
     */
    private boolean mInstanceStateSaved;
    /**
     * Counts dismissed rating dialogs; with three classes fetched, the third dismissal finishes
     * the activity.
     */
    private int dismissedDialogCount = 0;
    /**
     * Shown while a request is in flight; dismissed in onPause, in onPostExecute, on an empty
     * question list, or when there is no network.
     */
    private ProgressDialog mprogressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUsageTrackAPI.initTracker(this);
        setContentView(R.layout.activity_user_feedback);
        setupActionBar();
    }

    private void setupActionBar() {
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.drawable.top_bar_icon);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        LayoutInflater inflator = LayoutInflater.from(this);
        View custom_view = inflator.inflate(R.layout.action_bar_layout, null);
        ((TextView) custom_view.findViewById(R.id.actionBarTitle)).setText("How was your class today ?");
        ((TextView) custom_view.findViewById(R.id.actionBarTitle)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
        custom_view.findViewById(R.id.actionBarBackground).setBackgroundDrawable(new ColorDrawable(Color.parseColor("#2196f3")));
        getSupportActionBar().setCustomView(custom_view);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#2196f3")));
    }


    @Override
    protected void onResume() {
        super.onResume();
        AppUsageTrackAPI.initTracker(this);
        mInstanceStateSaved = false;
        // Dialogs still open from the list fetched before stay as they are; no new set is fetched.
        if (mclassDetailsList != null && getSupportFragmentManager().findFragmentByTag("rateclassdialogAct") != null)
            return;
        // True when a network request was started; otherwise nothing will come back to close the
        // screen, so it finishes at once.
        boolean requestSubmitted;
        // Class details are fetched directly when questions are already at hand, here or cached in
        // the singleton; otherwise questions are fetched first and questionsAvailable continues
        // the chain.
        if (mfeedbackQuesList != null && mfeedbackQuesList.size() != 0
                || UserFeedbackSingleton.getInstance(this).getFeedbackQues() != null
                && UserFeedbackSingleton.getInstance(this).getFeedbackQues().size() != 0) {
            mfeedbackQuesList = UserFeedbackSingleton.getInstance(this).getFeedbackQues();
            requestSubmitted = fetchLastAttendedClassDetails();
        } else {
            requestSubmitted = UserFeedbackSingleton.getInstance(this).fetchFbQuesFromServer(this);
        }
        if (requestSubmitted) {
            // A fresh dialog is built for each request; being cancelable, the user can close it
            // without stopping the request.
            mprogressDialog = new ProgressDialog(this);
            mprogressDialog.setMessage("Fetching Question");
            mprogressDialog.setCancelable(true);
            mprogressDialog.show();
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Utils.dismissDialog(this, mprogressDialog);
    }

    private void showFeedbackPopupForCurrentClass() {
        // Each class gets its own dialog, all under the same tag, so the tag lookup in onResume
        // finds any one of them.
        for (FeedbackClassDetVO fcd : mclassDetailsList) {
            RateClassFragment rateclass = new RateClassFragment();
            Bundle b = new Bundle();
            b.putString("description", fcd.sessionDesc);
            b.putString("sessionId", "" + fcd.sessionID);
            b.putString("faculty", null);
            b.putString("date", fcd.endDate);
            b.putString("facultyId", "" + fcd.facultyID);
            // Passed as false; this activity does its own finishing in dialogWasDismissed.
            b.putBoolean("closeParentOnFinish", false);
            rateclass.setArguments(b);
            if (mInstanceStateSaved == false)
                rateclass.show(getSupportFragmentManager(), "rateclassdialogAct");
        }
    }

    @Override
    public void dialogWasDismissed() {
        dismissedDialogCount++;
        if (dismissedDialogCount == mclassDetailsList.size())
            finish();
    }

    @Override
    public void questionsAvailable() {
        // Called by the singleton once its question fetch ends; a null or empty list closes the
        // screen, otherwise class details are fetched next.
        mfeedbackQuesList = UserFeedbackSingleton.getInstance(this).getFeedbackQues();//Fetch updated Fb ques list
        if (mfeedbackQuesList == null || mfeedbackQuesList.size() <= 0) {
            Utils.dismissDialog(this, mprogressDialog);
            finish();
        } else {
            fetchLastAttendedClassDetails();
        }
    }

    /**
     * Starts the class-details request in the background only when the network is available and
     * returns whether it started; the outcome is handled in onPostExecute.
     */
    public boolean fetchLastAttendedClassDetails() {
        boolean requestSent = false;
        AsyncTask<Void, Void, Void> getData = new AsyncTask<Void, Void, Void>() {
            // Set on the worker thread and read in onPostExecute, which runs after doInBackground.
            private boolean failed;

            @Override
            protected Void doInBackground(Void... params) {
//                get userid from preference
                Preferences.getInstance().load(UserFeedbackActivity.this);
                String userid = Preferences.getInstance().userId;
                Log.i(TAG, "fetchLastAttendedClassDetails: Fetching questions for userid=" + userid);
//                Make a POST request
                OkHttpClient client = Okhttp3Singleton.getInstance(MBAApplication.getContext()).getClient();
                FormBody body = new FormBody.Builder().add("userID", userid)
                        .build();
                Request reqObj = new Request.Builder()
                        .url("https://www.feedback-server.example/mapp/service/GetLastClassForFeedback.jsp")
                        .post(body)
                        .build();
                try {
                    Response respObj = client.newCall(reqObj).execute();
                    // A non-success status or a missing body counts as failure, the same as an
                    // exception.
                    if (respObj != null && respObj.isSuccessful() && respObj.body() != null) {
                        Gson g = new Gson();
                        // The anonymous TypeToken subclass keeps the generic type so Gson builds
                        // an ArrayList of FeedbackClassDetVO.
                        Type t = new TypeToken<ArrayList<FeedbackClassDetVO>>() {
                        }.getType();
                        // An empty body or a JSON null gives null here, which onPostExecute treats
                        // as nothing left to rate.
                        mclassDetailsList = g.fromJson(respObj.body().string(), t);
                        Log.i(TAG, "doInBackground: Received object count="
                                + (mclassDetailsList == null ? 0 : mclassDetailsList.size()));
                    } else {
                        failed = true;
                    }
                } catch (IOException | JsonParseException e) {
                    // An I/O failure, an error status or an unreadable reply is reported in
                    // onPostExecute.
                    failed = true;
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The progress dialog is closed before any of the three outcomes is handled.
                Utils.dismissDialog(UserFeedbackActivity.this, mprogressDialog);
                if (failed) {
                    Utils.showToastOnUI(UserFeedbackActivity.this, "Error fetching data, please try after sometime!");
                    finish();
                } else if (mclassDetailsList == null || mclassDetailsList.size() == 0) {
                    Utils.showToastOnUI(UserFeedbackActivity.this, "All feedbacks given!");
                    finish();
                } else {
                    showFeedbackPopupForCurrentClass();
                }
            }
        };
        // Without network a toast is shown, and the false result makes onResume finish.
        if (Utils.isNetworkAvailable(UserFeedbackActivity.this)) {
            getData.execute();
            requestSent = true;
        } else {
            Utils.showToastOnUI(this, "Unable to fetch data, kindly enable internet settings!");
            Utils.dismissDialog(UserFeedbackActivity.this, mprogressDialog);
        }
        return requestSent;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mInstanceStateSaved = true;
    }
}
