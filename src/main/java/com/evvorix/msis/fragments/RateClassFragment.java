/*
 * Shows a class-feedback dialog in which each question row has six rating icons. Lifting a finger
 * off an icon records a rating, drops that question from the list, and once no questions remain
 * shows a thank-you toast and closes. onCreate copies the questions from UserFeedbackSingleton,
 * and onCreateDialog reads the class details that getView fills into the question text. Ratings
 * collect in a list shared by the row touch listener and onDestroy, which stamps each one with the
 * user, session, faculty and date and posts them all as JSON. On dismissal, a host activity that
 * implements DismissedNotification is told.
 */
package com.evvorix.msis.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evvorix.msis.MBAApplication;
import com.evvorix.msis.R;
import com.evvorix.msis.singletons.Okhttp3Singleton;
import com.evvorix.msis.singletons.UserFeedbackSingleton;
import com.evvorix.msis.utils.Preferences;
import com.evvorix.msis.utils.Typefaces;
import com.evvorix.msis.utils.Utils;
import com.evvorix.msis.vo.FeedbackQuesVO;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RateClassFragment extends DialogFragment
{
    private final static String TAG = "RateClassFragment";
    /**
     * Set in onAttach, which runs before onCreate, so it is ready when onCreate reads the
     * singleton.
     */
    private Activity mactIns;
    /**
     * Questions still unanswered. onCreate fills this from a clone, so removing answered rows here
     * leaves the singleton's own list unchanged.
     */
    private ArrayList<FeedbackQuesVO> mfeedbackQuesList;
    /**
     * One entry per finger-up on a rating icon, kept in tap order. It is only sent to the server
     * when the fragment is destroyed.
     */
    private ArrayList<FeedbackQuesResponseVO> mfeedbackQuesRespList;
    private String classDesc;
    private String classSessId;
    private String classFaculty;
    private String classDate;
    private String classfacultyID;
    private FeedbackQuesListViewAdapter feedbackQLAdapter;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mactIns = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mfeedbackQuesRespList = new ArrayList<>();
        mfeedbackQuesList = (ArrayList<FeedbackQuesVO>) UserFeedbackSingleton.getInstance(mactIns).getFeedbackQues().clone();
    }

    /**
     * Fills the shared fields on every response, turns the whole list into JSON with Gson, and
     * posts it as the single form field "resp". An empty list is sent as "[]". The call is queued
     * on OkHttp, so this returns at once, and the outcome is only logged.
     */
    private void sendFeedbackToServer(ArrayList<FeedbackQuesResponseVO> respObj)
    {
        Gson g = new Gson();
        String url = "http://www.classfeedback.example/mapp/api/SubmitFeedbackQuestionResponse.jsp";
        // Reloads stored preferences so the userId written into each response matches what is
        // saved.
        Preferences.getInstance().load(MBAApplication.getContext());
        for (FeedbackQuesResponseVO fro : respObj)
        {
            fro.userID = Preferences.getInstance().userId;
            fro.sessionID = classSessId;
            fro.facultyID = classfacultyID;
            fro.sessionDate = classDate;
        }
        String respStr = g.toJson(respObj);

        OkHttpClient client = Okhttp3Singleton.getInstance(MBAApplication.getContext()).getClient();
        FormBody body = new FormBody.Builder().add("resp", respStr).build();
        Request reqObj = new Request.Builder().post(body).url(url).build();
        client.newCall(reqObj).enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                Log.e(TAG, "onFailure: " + e.getMessage(), e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                // Runs on an OkHttp background thread. The body can be read only once, and here it
                // is read just for the log line.
                Log.i(TAG, "onResponse: responseCode=" + response.code() + " body=" + response.body().string().trim());
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Builds the adapter before reading the arguments. getView runs only once the list is laid
        // out, by which time the class fields below are set.
        AlertDialog.Builder builder = new AlertDialog.Builder(mactIns);
        View inflatedDialog = mactIns.getLayoutInflater().inflate(R.layout.dialog_rate_class,null);
        ListView mquesList = (ListView) inflatedDialog.findViewById(R.id.dataList);
        feedbackQLAdapter = new FeedbackQuesListViewAdapter(mactIns);
        mquesList.setAdapter(feedbackQLAdapter);
        Bundle argBund = getArguments();
        // getView puts the description, faculty and date into every question with replaceAll, so
        // these argument keys are expected to be present.
        classDesc = argBund.getString("description");
        classSessId = argBund.getString("sessionId");
        classFaculty = argBund.getString("faculty");
        classDate  = argBund.getString("date");
        classfacultyID = argBund.getString("facultyId");
        builder.setView(inflatedDialog);
        return builder.create();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Sends whatever has been collected, whether every question was answered or the dialog was
        // closed partway through.
        sendFeedbackToServer(mfeedbackQuesRespList);
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        // The callback fires only when the hosting activity implements the interface, so other
        // hosts can show this dialog without it.
        if (getActivity() instanceof DismissedNotification)
        {
            ((DismissedNotification)getActivity()).dialogWasDismissed();
        }
    }

    public interface DismissedNotification
    {
        void dialogWasDismissed();
    }

    /**
     * View holder stored in each row's tag so recycled rows skip the findViewById lookups.
     */
    class FeedbackQuesListViewItems
    {
        View ques;
        View rateclassaverage;
        View rateclassexcellent;
        View rateclassgood;
        View rateclasspoor;
        View ratenice;
        View ratevpoor;
    }

    /**
     * Gson writes each public field as a JSON key with the same name, so renaming a field changes
     * what the server receives.
     */
    class FeedbackQuesResponseVO
    {
        public String sessionID;
        public String quesID;
        public String userID;
        public String optSel;
        public String facultyID;
        public String sessionDate;
    }

    public class FeedbackQuesListViewAdapter extends BaseAdapter
    {
        private Context mcontext;

        public FeedbackQuesListViewAdapter(Context con)
        {
            mcontext = con;
        }

        @Override
        public int getCount()
        {
            return (mfeedbackQuesList) == null ? 0:mfeedbackQuesList.size();
        }

        @Override
        public Object getItem(int position)
        {
            // Returns the position, not the question, so callers must index mfeedbackQuesList
            // themselves.
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            FeedbackQuesListViewItems holder;
            // A new row gets its views looked up once and one shared touch listener on all six
            // icons. A recycled row reuses its holder, and only the text and tags are bound again
            // below.
            if (convertView == null)
            {
                holder = new FeedbackQuesListViewItems();
                convertView = LayoutInflater.from(mcontext).inflate(R.layout.dialog_rate_class_listitem,parent,false);

                holder.ques = convertView.findViewById(R.id.rateclassques);
                holder.rateclassaverage = convertView.findViewById(R.id.rateclassaverage);
                holder.rateclassexcellent = convertView.findViewById(R.id.rateclassexcellent);
                holder.rateclassgood = convertView.findViewById(R.id.rateclassgood);
                holder.rateclasspoor = convertView.findViewById(R.id.rateclasspoor);
                holder.ratevpoor = convertView.findViewById(R.id.rateclassverypoor);
                holder.ratenice = convertView.findViewById(R.id.rateclassnice);

                View.OnTouchListener ontouch = new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        // Returning true for every event keeps the touch stream, so ACTION_UP
                        // reaches this listener after ACTION_DOWN.
                        switch(event.getAction())
                        {
                            case MotionEvent.ACTION_DOWN:
                                ((ImageView)v).setColorFilter(v.getResources().getColor(R.color.rating_red_tint));
                                break;
                            case MotionEvent.ACTION_UP:
                                FeedbackQuesResponseVO respObj = new FeedbackQuesResponseVO();
                                // Maps the touched icon to a rating from 1 (very poor) to 6
                                // (excellent). A finger lifted on the good icon of a row tagged
                                // "Q7" records quesID "Q7" with optSel "5".
                                switch (v.getId())
                                {
                                    case R.id.rateclassverypoor:
                                        respObj.optSel = "1";
                                        break;
                                    case R.id.rateclasspoor:
                                        respObj.optSel = "2";
                                        break;
                                    case R.id.rateclassaverage:
                                        respObj.optSel = "3";
                                        break;
                                    case R.id.rateclassnice:
                                        respObj.optSel = "4";
                                        break;
                                    case R.id.rateclassgood:
                                        respObj.optSel = "5";
                                        break;
                                    case R.id.rateclassexcellent:
                                        respObj.optSel = "6";
                                        break;
                                }
                                // getView last set this tag to the question id the row shows, so
                                // the rating goes to the visible question.
                                respObj.quesID = (String)(v.getTag());

                                mfeedbackQuesRespList.add(respObj);

                                ((ImageView)v).clearColorFilter();
                                // The row view may be recycled, so remove the question it currently shows
                                for (int i = 0; i < mfeedbackQuesList.size(); i++)
                                {
                                    if (respObj.quesID != null && respObj.quesID.equals(mfeedbackQuesList.get(i).ques_id))
                                    {
                                        mfeedbackQuesList.remove(i);
                                        break;
                                    }
                                }
                                // Refreshes the list so the remaining questions move into the
                                // freed row.
                                feedbackQLAdapter.notifyDataSetChanged();

                                // Once the last question is answered, closes the dialog with
                                // dismissAllowingStateLoss, which does not throw if the activity
                                // has already saved its state.
                                if(mfeedbackQuesList.size() == 0)
                                {
                                    Utils.showToastOnUI(mactIns, "Thanks for giving feedback.");
                                    dismissAllowingStateLoss();
                                }

                                break;
                        }
                        return true;
                    }
                };

                holder.rateclassexcellent.setOnTouchListener(ontouch);
                holder.rateclassaverage.setOnTouchListener(ontouch);
                holder.rateclassgood.setOnTouchListener(ontouch);
                holder.rateclasspoor.setOnTouchListener(ontouch);
                holder.ratenice.setOnTouchListener(ontouch);
                holder.ratevpoor.setOnTouchListener(ontouch);
                convertView.setTag(holder);
            }
            else
            {
                holder = (FeedbackQuesListViewItems)(convertView.getTag());
            }

            // Fills in the placeholders: %c becomes the class description, %f the faculty and %d
            // the date. "Rate %c by %f" turns into "Rate Finance by <faculty>". replaceAll reads
            // its arguments as regex and treats "$" and "\" in the replacement specially.
            String quesText = mfeedbackQuesList.get(position).ques.replaceAll("%c", classDesc);
            quesText = quesText.replaceAll("%f", classFaculty);
            quesText = quesText.replaceAll("%d", classDate);
            ((TextView)holder.ques).setText(quesText);
            ((TextView)holder.ques).setTypeface(Typefaces.get(mcontext,"Roboto-Regular"));
            // Rows are recycled, so every icon is tagged again with the current question's id each
            // time the row is bound.
            holder.rateclassaverage.setTag(mfeedbackQuesList.get(position).ques_id);
            holder.rateclassexcellent.setTag(mfeedbackQuesList.get(position).ques_id);
            holder.rateclassgood.setTag(mfeedbackQuesList.get(position).ques_id);
            holder.rateclasspoor.setTag(mfeedbackQuesList.get(position).ques_id);
            holder.ratenice.setTag(mfeedbackQuesList.get(position).ques_id);
            holder.ratevpoor.setTag(mfeedbackQuesList.get(position).ques_id);

            return convertView;
        }
    }
}
