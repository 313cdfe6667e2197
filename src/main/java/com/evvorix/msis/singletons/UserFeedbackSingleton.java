/*
 * Fetches feedback questions from the backend and keeps the last result for later reading.
 * fetchFbQuesFromServer posts prodCat=MBA through the shared OkHttp client on an AsyncTask, parses
 * the reply as a JSON array with Gson, then on the main thread stores the list and calls the
 * caller's questionsAvailable. Callers read the stored list with getFeedbackQues. Errors and empty
 * replies are reported through AppUsageTrackAPI and leave the list null.
 */
package com.evvorix.msis.singletons;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evvorix.msis.MBAApplication;
import com.evvorix.msis.utils.AppUsageTrackAPI;
import com.evvorix.msis.utils.Utils;
import com.evvorix.msis.vo.FeedbackClassDetVO;
import com.evvorix.msis.vo.FeedbackQuesVO;

import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UserFeedbackSingleton {

    private static UserFeedbackSingleton mInstance = null;
    private Context mcontext;
    private ArrayList<FeedbackQuesVO> mfeedbackQues;
    private ArrayList<FeedbackClassDetVO> listClassDetails;

    private static final String TAG = "UserFeedbackSingleton";

    private UserFeedbackSingleton(Context con){
        // Keeps the application context rather than the one passed in, so the singleton does not
        // hold on to an Activity.
        mcontext = con.getApplicationContext();
    }

    public static UserFeedbackSingleton getInstance(Context con){
        if (mInstance == null) {
            mInstance = new UserFeedbackSingleton(con);
        }
        return mInstance;
    }

    /**
     * Returns true once the request has started and false when there is no network; when it
     * returns false the listener is never called and mfeedbackQues is unchanged.
     */
    public boolean fetchFbQuesFromServer(final SendFeedbackQuestionList callingObj){
        AsyncTask<Void,Void,ArrayList<FeedbackQuesVO>> task = new AsyncTask<Void, Void, ArrayList<FeedbackQuesVO>>() {
            @Override
            protected ArrayList<FeedbackQuesVO> doInBackground(Void... params) {
                String url = "https://www.app-backend.example/mapp/service/GetFeedbackQuestions.jsp";
                OkHttpClient okclient = Okhttp3Singleton.getInstance(MBAApplication.getContext()).getClient();
                FormBody body = new FormBody.Builder()
                        .add("prodCat","MBA")
                        .build();
                Request reqObj = new Request.Builder()
                        .url(url)
                        .post(body)
                        .build();
                try {
                    Response resp = okclient.newCall(reqObj).execute();
                    if(resp != null && resp.body() != null) {
                        String respJson = resp.body().string();
                        Gson g = new Gson();
                        Type t = new TypeToken<ArrayList<FeedbackQuesVO>>() {
                        }.getType();
                        ArrayList<FeedbackQuesVO> list = g.fromJson(respJson,t);
                        // An empty array and a JSON null both fall through to the null return.
                        if(list != null && list.size() > 0){
                            return list;
                        }else{
                            AppUsageTrackAPI.trackErrorEvent("error","giveFeedback","UserFeedbackSingleton fetchFbQuesFromServer",System.currentTimeMillis(),"","serverResponseEmpty");
                        }
                    }
                } catch (Exception e) {
                    // Network, IO and parse errors all end here and are reported with their
                    // message.
                    AppUsageTrackAPI.trackErrorEvent("error","giveFeedback","UserFeedbackSingleton fetchFbQuesFromServer",System.currentTimeMillis(),e.getMessage(),"Exception");
                }
                return null;
            }

            @Override
            protected void onPostExecute(ArrayList<FeedbackQuesVO> feedbackQues) {
                super.onPostExecute(feedbackQues);
                // The previous list is replaced even by null, and the listener is called either
                // way, so it must handle a null result from getFeedbackQues.
                mfeedbackQues = feedbackQues;
                callingObj.questionsAvailable();
            }
        };
        boolean result = false;
        if(Utils.isNetworkAvailable(mcontext)){
            task.execute();
            result = true;
        }else{
            AppUsageTrackAPI.trackErrorEvent("error", "giveFeedback", "UserFeedbackSingleton fetchFbQuesFromServer", System.currentTimeMillis(), "Internet connection not available.", "serverResponseEmpty");
            // Called on the main thread, so the toast is shown directly with the application context.
            Toast.makeText(mcontext, "Unable to fetch data, kindly enable internet settings!", Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    /**
     * Null until a fetch finishes, and null again after a failed one.
     */
    public ArrayList<FeedbackQuesVO> getFeedbackQues(){
        return mfeedbackQues;
    }

    /**
     * Called on the main thread after a fetch started by fetchFbQuesFromServer completes, whether
     * or not questions were received.
     */
    public interface SendFeedbackQuestionList{
        void questionsAvailable();
    }
}
