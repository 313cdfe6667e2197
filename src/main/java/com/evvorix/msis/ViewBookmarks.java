/*
 * Shows a user's bookmarked questions one at a time, with the option the user marked and the
 * correct option coloured. onCreate reads the module, product and difficulty from the intent
 * extras and calls getBookmarkedQuestionsv1, which posts them with the stored user id to the
 * server. The returned question ids are resolved through DAO into questionList, and showTest then
 * builds the first screen on the UI thread. The next and previous handlers move the shared counter
 * and rebuild the instruction, the question and five option rows, while the solution button and
 * the bookmark menu item both act on questionList.get(counter). A failed or unusable fetch shows a
 * toast and finishes the activity.
 */
package com.evvorix.msis;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evvorix.msis.dao.DAO;
import com.evvorix.msis.singletons.Okhttp3Singleton;
import com.evvorix.msis.utils.AppUsageTrackAPI;
import com.evvorix.msis.utils.Preferences;
import com.evvorix.msis.utils.Typefaces;
import com.evvorix.msis.utils.Utils;
import com.evvorix.msis.vo.BookmarkQuestionVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets the bookmarked questions and display question solution on click
 */

public class ViewBookmarks extends ActionBarActivity {
    /**
     * Log tag, used by the bookmark callback when a removal succeeds.
     */
    private static final String TAG = "ViewBookmarks";
    /**
     * Assigned on the OkHttp callback thread before the UI runnable that reads it is posted, so it
     * stays null until the fetch succeeds. Once set, it is only read, never replaced.
     */
    private List<BookmarkQuestionVO> questionList;
    /**
     * All three come from the launching intent's extras. moduleName is also sent with both
     * requests and hides the solution button when it equals "VOCAB".
     */
    private String moduleName, productId, mdifflevel;
    /**
     * Index into questionList of the question on screen. showTest sets it to 0, next stops at len
     * - 1 and previous stops at 0, so it stays in [0, len - 1]. The click handlers, the error
     * trackers and the bookmark menu all read it.
     */
    private int counter;
    /**
     * Copy of questionList.size() taken in showTest, used for the "Ques. n/len" title and the
     * navigation bounds.
     */
    private int len;
    private Button nextNavigation, prevNavigation, viewSolution;
    private TextView testTitle;
    /**
     * iWebView and qWebView point at the views currently at positions 0 and 1 of the question
     * container, and are replaced on every navigation. oWebView only holds the most recently built
     * option view.
     */
    private WebView qWebView, oWebView, iWebView;
    private RadioButton opt1, opt2, opt3, opt4, opt5;
    /**
     * One dialog shared by the question fetch and the bookmark removal. The network callbacks
     * dismiss it through Utils.dismissDialog.
     */
    private ProgressDialog mprogressDialog;
    /**
     * Base URL for the HTML loaded into every WebView, so relative image paths resolve against it.
     * setImagePath resets it before each question is loaded.
     */
    private String imageBaseURL;

    /**
     * Sets up the action bar and the view references, then starts the asynchronous fetch. The
     * screen itself is only filled once showTest runs from the fetch callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUsageTrackAPI.initTracker(this);

        // A window feature has to be requested before setContentView; Android throws if it is
        // requested after the content is set.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.testgymscores);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The module, product and difficulty extras are all read here. Without extras there is
        // nothing to query, so the user is sent to Home instead.
        if (getIntent() != null && getIntent().getExtras() != null) {
            moduleName = getIntent().getExtras().getString("MODULE_NAME");
            productId = getIntent().getExtras().getString("PRODUCT_ID");
            mdifflevel = getIntent().getExtras().getString("DIFFICULTY_LEVEL");
        } else {
            Intent i = new Intent(getApplicationContext(), Home.class);
            startActivity(i);
            finish();
            // The early return keeps the rest of onCreate from running with a null moduleName,
            // which would throw at the VOCAB check further down.
            return;
        }

        // The custom view below replaces the default title, which is why the title display is
        // turned off.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setIcon(R.drawable.top_bar_icon);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        /* Adding action bar background color and text with module name */
        View v = LayoutInflater.from(this).inflate(R.layout.action_bar_layout, null);
        ((TextView) v.findViewById(R.id.actionBarTitle)).setText("My Bookmarks" + " > " + moduleName);
        (((TextView) v.findViewById(R.id.actionBarTitle))).setTypeface(Typefaces.get(this, "Roboto-Regular"));
        // The same fixed colour is set both on the custom view's background and on the action bar
        // itself, so the two match.
        v.findViewById(R.id.actionBarBackground).setBackgroundDrawable(new ColorDrawable(Color.parseColor("#9C27B0")));
        getSupportActionBar().setCustomView(v);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#9C27B0")));

        // The five option radio buttons. Each one is checked individually by the display code,
        // never through a group id.
        opt1 = (RadioButton) findViewById(R.id.resultopt1);
        opt2 = (RadioButton) findViewById(R.id.resultopt2);
        opt3 = (RadioButton) findViewById(R.id.resultopt3);
        opt4 = (RadioButton) findViewById(R.id.resultopt4);
        opt5 = (RadioButton) findViewById(R.id.resultopt5);

        prevNavigation = (Button) findViewById(R.id.resultPrevious);
        nextNavigation = (Button) findViewById(R.id.resultNext);
        testTitle = (TextView) findViewById(R.id.scoreTestName);
        viewSolution = (Button) findViewById(R.id.viewSolution);

        prevNavigation.setTypeface(Typefaces.get(this, "Roboto-Light"));
        nextNavigation.setTypeface(Typefaces.get(this, "Roboto-Light"));
        viewSolution.setTypeface(Typefaces.get(this, "Roboto-Light"));

        // Initial state only. showTest decides the button's visibility again from the first
        // question's solution.
        if (moduleName.equals("VOCAB")) {
            viewSolution.setVisibility(View.INVISIBLE);
        }

        // enqueue returns at once, so the dialog below appears while the request is still running.
        // Whichever callback fires dismisses it.
        getBookmarkedQuestionsv1();
        mprogressDialog = new ProgressDialog(this);
        mprogressDialog.setMessage("Getting Questions");
        mprogressDialog.show();
    }

    /**
     * Adds nothing; the menu keeps the items inflated in onCreateOptionsMenu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The OkHttp callbacks run on a background thread, and finish is posted to the UI thread from
     * there, so this helper can be called from any thread.
     */
    private void closeCurrentActivity() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewBookmarks.this.finish();
            }
        });
    }

    /**
     * Posts the module, the difficulty and the user id, and expects a JSON body shaped like
     * ApiResponse. code 0 means success, and respObj holds the bookmarked question ids as strings.
     * The ids are turned into full questions by DAO on the callback thread, and only the screen
     * building is posted to the UI thread.
     */
    protected void getBookmarkedQuestionsv1() {
        String url = "https://www.examprep.example/mapp/api/GetTgymQuestionsV1.jsp";
        OkHttpClient client = Okhttp3Singleton.getInstance(this).getClient();

        // Adding post variables
        Preferences.getInstance().load(this);
        // Form field names are the ones the server reads. The user id comes from Preferences,
        // which the load call above fills in first.
        FormBody body = new FormBody.Builder()
                .add("tgymmodule", moduleName)
                .add("tgymdiff",mdifflevel)
                .add("tgymuid", Preferences.getInstance().userId)
                .build();

        Request reqObj = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        // The callbacks run on OkHttp's dispatcher threads, not the main thread. That is why every
        // UI change in them goes through runOnUiThread, Utils.showToastOnUI or
        // closeCurrentActivity.
        client.newCall(reqObj).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure ends the screen: the user gets a toast and the activity is
                // finished.
                Utils.dismissDialog(ViewBookmarks.this, mprogressDialog);
                Utils.showToastOnUI(ViewBookmarks.this, "Error fetching data from server.");
                closeCurrentActivity();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // dismiss progress dialog
                Utils.dismissDialog(ViewBookmarks.this, mprogressDialog);
                try {
                    // When response is null, the else branch below treats it as a failed fetch.
                    if (response!=null) {
                        // string() reads and consumes the whole body, so it can only be read once.
                        String respStr = response.body().string();
                        Gson g = new Gson();
                        // Gson fills ApiResponse by field name. If the body is the JSON literal
                        // null, apiresp is null. If code is missing, unboxing the null Integer in
                        // the comparison throws NullPointerException. Both cases, and any
                        // malformed JSON, end in the catch block: a "Server Error!" toast and the
                        // activity closes.
                        ApiResponse apiresp = g.fromJson(respStr, ApiResponse.class);
                        // Server responded with success code.
                        if (apiresp.code == 0) {
                            // respObj is handed to DAO as is. Only ids that DAO resolves locally
                            // end up in questionList.
                            ArrayList<String> listq = apiresp.respObj;
                            // Getting the questions for the returned list.
                            questionList = DAO.getInstance(ViewBookmarks.this).getQuestions(listq);
                            // showTest touches views, so it must run on the UI thread.
                            // questionList is already assigned by the time this runnable reads it.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // An empty result, for example when none of the ids are found
                                    // locally, shows "No Bookmarks" and closes the screen instead
                                    // of building an empty one.
                                    if (questionList.size() > 0) {
                                        showTest();
                                    } else {
                                        // Server responded with success but no questions.
                                        Utils.showToastOnUI(ViewBookmarks.this, "No Bookmarks");
                                        ViewBookmarks.this.finish();
                                    }
                                }
                            });
                        } else {
                            // Server code not correct
                            Utils.showToastOnUI(ViewBookmarks.this, "Server Error");
                            // Closing the current activity
                            closeCurrentActivity();
                        }
                    } else {
                        // No response from server
                        Utils.showToastOnUI(ViewBookmarks.this, "Error fetching data from server.");
                        // Closing the current activity
                        closeCurrentActivity();
                    }
                } catch (Exception ex) {
                    // Reading or parsing the response failed
                    Utils.showToastOnUI(ViewBookmarks.this, "Server Error! Please try again!");
                    // Closing the current activity
                    closeCurrentActivity();
                }
            }
        });
    }

    private void setImagePath(BookmarkQuestionVO q) {
        // Setting the img base url for webview
        if (q.getTestType().toLowerCase().equals("free")) {
            imageBaseURL = "file:///android_asset/";
        } else {
            imageBaseURL = "file://" + Preferences.getInstance().downloadDirectoryPath + "MBA_Guide/" + q.getProductId() + "/";
        }
    }

    /**
     * Builds the first question and wires up the three buttons. Layout rule the handlers depend
     * on: the question container keeps the instruction view at child 0 and the question view at
     * child 1. Each resultNLayout row holds its option WebView at child 2. showTest only adds
     * views; it never removes any.
     */
    public void showTest() {
        final LinearLayout questionContainer = (LinearLayout) findViewById(R.id.questionResultContainer);
        counter = 0;
        len = questionList.size();
        // Counter is 0 here, so five questions give the title "Ques. 1/5".
        testTitle.setText("Ques. " + (counter + 1) + "/" + len);
        iWebView = getInstructionWebView();
        qWebView = getQuestionWebView();

        // The base URL has to be set before any loadDataWithBaseURL call below. Each question may
        // use a different test type or product, so it is set per question.
        setImagePath(questionList.get(counter));

        // An instruction that is empty, or the literal text "null", counts as missing.
        if (!questionList.get(counter).getInstruction().equals("") &&
                !questionList.get(counter).getInstruction().equals("null")) {
            iWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getInstruction(), "text/html", "UTF-8", null);
            questionContainer.addView(iWebView, 0);
        } else {
            // A missing instruction still gets a hidden WebView at index 0. That keeps the
            // question view at index 1, where the handlers' removeViewAt(0) and removeViewAt(1)
            // expect it.
            iWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getInstruction(), "text/html", "UTF-8", null);
            iWebView.setVisibility(View.GONE);
            questionContainer.addView(iWebView, 0);
            // Records that the instruction slot was hidden for this question index.
            AppUsageTrackAPI.trackErrorEvent("error", "viewBookmarks", "ViewBookmarks showTest", System.currentTimeMillis(), "Counter=" + counter, "Question instruction visibility gone");
        }

        // The question body is loaded with no emptiness check, so it always fills index 1.
        qWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getDescription(), "text/html", "UTF-8", null);
        questionContainer.addView(qWebView, 1);


        // Each of the five option blocks follows the same rule: a row is shown only when its
        // option text is neither empty nor "null".
        if (!questionList.get(counter).getOption1().equals("") &&
                !questionList.get(counter).getOption1().equals("null")) {
            // The transparent reset comes first. The red is then applied for the marked option and
            // the green for the correct one.
            findViewById(R.id.result1Layout).setBackgroundColor(Color.TRANSPARENT);

            // The marked option is checked and shown red, the correct option green

            if (questionList.get(counter).getOptionMarked().equals("1") ||
                    questionList.get(counter).getOptionMarked().toLowerCase().equals("a")) {
                findViewById(R.id.result1Layout).setBackgroundResource(R.drawable.red);
                opt1.setChecked(true);
            }
            if (questionList.get(counter).getCorrectOption().equals("1") ||
                    questionList.get(counter).getCorrectOption().toLowerCase().equals("a")) {
                findViewById(R.id.result1Layout).setBackgroundResource(R.drawable.green);
            }

            // A fresh WebView goes in at index 2 of the row. addView throws
            // IndexOutOfBoundsException when the index is larger than the child count, so the row
            // must already hold at least two children.
            oWebView = getOptionWebView();
            oWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getOption1(), "text/html", "UTF-8", null);
            ((LinearLayout) findViewById(R.id.result1Layout)).addView(oWebView, 2);
        } else {
            // A missing option hides its whole row, radio button included, and logs the event.
            findViewById(R.id.result1Layout).setVisibility(View.GONE);
            AppUsageTrackAPI.trackErrorEvent("error", "viewBookmarks", "ViewBookmarks showTest", System.currentTimeMillis(), "Counter=" + counter, "Result1 visibility gone");
        }
        if (!questionList.get(counter).getOption2().equals("") &&
                !questionList.get(counter).getOption2().equals("null")) {
            findViewById(R.id.result2Layout).setBackgroundColor(Color.TRANSPARENT);

            if (questionList.get(counter).getOptionMarked().equals("2") ||
                    questionList.get(counter).getOptionMarked().toLowerCase().equals("b")) {
                findViewById(R.id.result2Layout).setBackgroundResource(R.drawable.red);
                opt2.setChecked(true);
            }
            if (questionList.get(counter).getCorrectOption().equals("2") ||
                    questionList.get(counter).getCorrectOption().toLowerCase().equals("b")) {
                findViewById(R.id.result2Layout).setBackgroundResource(R.drawable.green);
            }
            oWebView = getOptionWebView();
            oWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getOption2(), "text/html", "UTF-8", null);
            ((LinearLayout) findViewById(R.id.result2Layout)).addView(oWebView, 2);
        } else {
            findViewById(R.id.result2Layout).setVisibility(View.GONE);
            AppUsageTrackAPI.trackErrorEvent("error", "viewBookmarks", "ViewBookmarks showTest", System.currentTimeMillis(), "Counter=" + counter, "Result2 visibility gone");
        }
        if (!questionList.get(counter).getOption3().equals("") &&
                !questionList.get(counter).getOption3().equals("null")) {
            findViewById(R.id.result3Layout).setBackgroundColor(Color.TRANSPARENT);

            if (questionList.get(counter).getOptionMarked().equals("3") ||
                    questionList.get(counter).getOptionMarked().toLowerCase().equals("c")) {
                findViewById(R.id.result3Layout).setBackgroundResource(R.drawable.red);
                opt3.setChecked(true);
            }
            if (questionList.get(counter).getCorrectOption().equals("3") ||
                    questionList.get(counter).getCorrectOption().toLowerCase().equals("c")) {
                findViewById(R.id.result3Layout).setBackgroundResource(R.drawable.green);
            }
            oWebView = getOptionWebView();
            oWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getOption3(), "text/html", "UTF-8", null);
            ((LinearLayout) findViewById(R.id.result3Layout)).addView(oWebView, 2);
        } else {
            findViewById(R.id.result3Layout).setVisibility(View.GONE);
            AppUsageTrackAPI.trackErrorEvent("error", "viewBookmarks", "ViewBookmarks showTest", System.currentTimeMillis(), "Counter=" + counter, "Result3 visibility gone");
        }
        if (!questionList.get(counter).getOption4().equals("") &&
                !questionList.get(counter).getOption4().equals("null")) {
            findViewById(R.id.result4Layout).setBackgroundColor(Color.TRANSPARENT);

            if (questionList.get(counter).getOptionMarked().equals("4") ||
                    questionList.get(counter).getOptionMarked().toLowerCase().equals("d")) {
                findViewById(R.id.result4Layout).setBackgroundResource(R.drawable.red);
                opt4.setChecked(true);
            }
            if (questionList.get(counter).getCorrectOption().equals("4") ||
                    questionList.get(counter).getCorrectOption().toLowerCase().equals("d")) {
                findViewById(R.id.result4Layout).setBackgroundResource(R.drawable.green);
            }
            oWebView = getOptionWebView();
            oWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getOption4(), "text/html", "UTF-8", null);
            ((LinearLayout) findViewById(R.id.result4Layout)).addView(oWebView, 2);
        } else {
            findViewById(R.id.result4Layout).setVisibility(View.GONE);
            AppUsageTrackAPI.trackErrorEvent("error", "viewBookmarks", "ViewBookmarks showTest", System.currentTimeMillis(), "Counter=" + counter, "Result4 visibility gone");
        }
        if (!questionList.get(counter).getOption5().equals("") &&
                !questionList.get(counter).getOption5().equals("null")) {
            findViewById(R.id.result5Layout).setBackgroundColor(Color.TRANSPARENT);
            if (questionList.get(counter).getOptionMarked().equals("5") ||
                    questionList.get(counter).getOptionMarked().toLowerCase().equals("e")) {
                findViewById(R.id.result5Layout).setBackgroundResource(R.drawable.red);
                opt5.setChecked(true);
            }
            if (questionList.get(counter).getCorrectOption().equals("5") ||
                    questionList.get(counter).getCorrectOption().toLowerCase().equals("e")) {
                findViewById(R.id.result5Layout).setBackgroundResource(R.drawable.green);
            }
            oWebView = getOptionWebView();
            oWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getOption5(), "text/html", "UTF-8", null);
            ((LinearLayout) findViewById(R.id.result5Layout)).addView(oWebView, 2);
        } else {
            findViewById(R.id.result5Layout).setVisibility(View.GONE);
            AppUsageTrackAPI.trackErrorEvent("error", "viewBookmarks", "ViewBookmarks showTest", System.currentTimeMillis(), "Counter=" + counter, "Result5 visibility gone");
        }

        // Advances one question and rebuilds the screen in place. The guard makes taps on the last
        // question do nothing. Before incrementing, a move away from the first question makes the
        // previous button visible.
        nextNavigation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (counter < len - 1) {
                    if (counter == 0) {
                        prevNavigation.setVisibility(View.VISIBLE);
                    }
                    counter++;
                    testTitle.setText("Ques. " + (counter + 1) + "/" + len);
                    // The new question may come from another test type or product, so the image
                    // base is reset before anything loads.
                    setImagePath(questionList.get(counter));
                    if (!questionList.get(counter).getInstruction().equals("") &&
                            !questionList.get(counter).getInstruction().equals("null")) {
                        // The old instruction view is dropped and a new one inserted at the same
                        // index. The question view therefore stays at index 1.
                        questionContainer.removeViewAt(0);
                        iWebView = null;
                        iWebView = getInstructionWebView();
                        questionContainer.addView(iWebView, 0);
                        iWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getInstruction(), "text/html", "utf-8", null);
                    } else {
                        // Same replacement for a missing instruction. The hidden placeholder keeps
                        // the index layout intact.
                        questionContainer.removeViewAt(0);
                        iWebView = null;
                        iWebView = getInstructionWebView();
                        questionContainer.addView(iWebView, 0);
                        iWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getInstruction(), "text/html", "utf-8", null);
                        iWebView.setVisibility(View.GONE);
                        AppUsageTrackAPI.trackErrorEvent("error", "viewBookmarks", "ViewBookmarks showTest", System.currentTimeMillis(), "Counter=" + counter, "Next question instruction visibility gone");
                    }

                    // After the instruction swap, index 1 is still the old question view. It is
                    // replaced the same way.
                    questionContainer.removeViewAt(1);
                    qWebView = getQuestionWebView();
                    qWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getDescription(), "text/html", "utf-8", null);
                    questionContainer.addView(qWebView, 1);

                    // Each option is only ever set to checked, so the checks from the previous
                    // question must be cleared first.
                    clearRadioGroup();

                    if (!questionList.get(counter).getOption1().equals("") &&
                            !questionList.get(counter).getOption1().equals("null")) {
                        // The transparent reset also clears a red or green background left on this
                        // row by the previous question.
                        findViewById(R.id.result1Layout).setBackgroundColor(Color.TRANSPARENT);
                        if (questionList.get(counter).getOptionMarked().equals("1") ||
                                questionList.get(counter).getOptionMarked().toLowerCase().equals("a")) {
                            findViewById(R.id.result1Layout).setBackgroundResource(R.drawable.red);
                            opt1.setChecked(true);
                        }
                        if (questionList.get(counter).getCorrectOption().equals("1") ||
                                questionList.get(counter).getCorrectOption().toLowerCase().equals("a")) {
                            findViewById(R.id.result1Layout).setBackgroundResource(R.drawable.green);
                        }
                        oWebView = getOptionWebView();
                        oWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getOption1(), "text/html", "UTF-8", null);
                        // This removes the option view left by an earlier question, so rows do not
                        // pile up WebViews. A row that showTest hid never got a WebView, so it
                        // still has only two children and nothing is removed.
                        if (((LinearLayout) findViewById(R.id.result1Layout)).getChildCount() > 2) {
                            ((LinearLayout) findViewById(R.id.result1Layout)).removeViewAt(2);
                        }
                        ((LinearLayout) findViewById(R.id.result1Layout)).addView(oWebView, 2);
                        // Makes visible again a row that an earlier question had hidden.
                        findViewById(R.id.result1Layout).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.result1Layout).setVisibility(View.GONE);
                        AppUsageTrackAPI.trackErrorEvent("error", "viewBookmarks", "ViewBookmarks showTest", System.currentTimeMillis(), "Counter=" + counter, "Next Result1 visibility gone");
                    }
                    if (!questionList.get(counter).getOption2().equals("") &&
                            !questionList.get(counter).getOption2().equals("null")) {
                        findViewById(R.id.result2Layout).setBackgroundColor(Color.TRANSPARENT);
                        if (questionList.get(counter).getOptionMarked().equals("2") ||
                                questionList.get(counter).getOptionMarked().toLowerCase().equals("b")) {
                            findViewById(R.id.result2Layout).setBackgroundResource(R.drawable.red);
                            opt2.setChecked(true);
                        }
                        if (questionList.get(counter).getCorrectOption().equals("2") ||
                                questionList.get(counter).getCorrectOption().toLowerCase().equals("b")) {
                            findViewById(R.id.result2Layout).setBackgroundResource(R.drawable.green);
                        }
                        oWebView = getOptionWebView();
                        oWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getOption2(), "text/html", "UTF-8", null);
                        if (((LinearLayout) findViewById(R.id.result2Layout)).getChildCount() > 2) {
                            ((LinearLayout) findViewById(R.id.result2Layout)).removeViewAt(2);
                        }
                        ((LinearLayout) findViewById(R.id.result2Layout)).addView(oWebView, 2);
                        findViewById(R.id.result2Layout).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.result2Layout).setVisibility(View.GONE);
                        AppUsageTrackAPI.trackErrorEvent("error", "viewBookmarks", "ViewBookmarks showTest", System.currentTimeMillis(), "Counter=" + counter, "Next Result2 visibility gone");
                    }
                    if (!questionList.get(counter).getOption3().equals("") &&
                            !questionList.get(counter).getOption3().equals("null")) {
                        findViewById(R.id.result3Layout).setBackgroundColor(Color.TRANSPARENT);
                        if (questionList.get(counter).getOptionMarked().equals("3") ||
                                questionList.get(counter).getOptionMarked().toLowerCase().equals("c")) {
                            findViewById(R.id.result3Layout).setBackgroundResource(R.drawable.red);
                            opt3.setChecked(true);
                        }
                        if (questionList.get(counter).getCorrectOption().equals("3") ||
                                questionList.get(counter).getCorrectOption().toLowerCase().equals("c")) {
                            findViewById(R.id.result3Layout).setBackgroundResource(R.drawable.green);
                        }
                        oWebView = getOptionWebView();
                        oWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getOption3(), "text/html", "UTF-8", null);
                        if (((LinearLayout) findViewById(R.id.result3Layout)).getChildCount() > 2) {
                            ((LinearLayout) findViewById(R.id.result3Layout)).removeViewAt(2);
                        }
                        ((LinearLayout) findViewById(R.id.result3Layout)).addView(oWebView, 2);
                        findViewById(R.id.result3Layout).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.result3Layout).setVisibility(View.GONE);
                        AppUsageTrackAPI.trackErrorEvent("error", "viewBookmarks", "ViewBookmarks showTest", System.currentTimeMillis(), "Counter=" + counter, "Next Result3 visibility gone");
                    }
                    if (!questionList.get(counter).getOption4().equals("") &&
                            !questionList.get(counter).getOption4().equals("null")) {
                        findViewById(R.id.result4Layout).setBackgroundColor(Color.TRANSPARENT);
                        if (questionList.get(counter).getOptionMarked().equals("4") ||
                                questionList.get(counter).getOptionMarked().toLowerCase().equals("d")) {
                            findViewById(R.id.result4Layout).setBackgroundResource(R.drawable.red);
                            opt4.setChecked(true);
                        }
                        if (questionList.get(counter).getCorrectOption().equals("4") ||
                                questionList.get(counter).getCorrectOption().toLowerCase().equals("d")) {
                            findViewById(R.id.result4Layout).setBackgroundResource(R.drawable.green);
                        }
                        oWebView = getOptionWebView();
                        oWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getOption4(), "text/html", "UTF-8", null);
                        if (((LinearLayout) findViewById(R.id.result4Layout)).getChildCount() > 2) {
                            ((LinearLayout) findViewById(R.id.result4Layout)).removeViewAt(2);
                        }
                        ((LinearLayout) findViewById(R.id.result4Layout)).addView(oWebView, 2);
                        findViewById(R.id.result4Layout).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.result4Layout).setVisibility(View.GONE);
                        AppUsageTrackAPI.trackErrorEvent("error", "viewBookmarks", "ViewBookmarks showTest", System.currentTimeMillis(), "Counter=" + counter, "Next Result4 visibility gone");
                    }
                    if (!questionList.get(counter).getOption5().equals("") &&
                            !questionList.get(counter).getOption5().equals("null")) {
                        findViewById(R.id.result5Layout).setBackgroundColor(Color.TRANSPARENT);
                        if (questionList.get(counter).getOptionMarked().equals("5") ||
                                questionList.get(counter).getOptionMarked().toLowerCase().equals("e")) {
                            findViewById(R.id.result5Layout).setBackgroundResource(R.drawable.red);
                            opt5.setChecked(true);
                        }
                        if (questionList.get(counter).getCorrectOption().equals("5") ||
                                questionList.get(counter).getCorrectOption().toLowerCase().equals("e")) {
                            findViewById(R.id.result5Layout).setBackgroundResource(R.drawable.green);
                        }
                        oWebView = getOptionWebView();
                        oWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getOption5(), "text/html", "UTF-8", null);
                        if (((LinearLayout) findViewById(R.id.result5Layout)).getChildCount() > 2) {
                            ((LinearLayout) findViewById(R.id.result5Layout)).removeViewAt(2);
                        }
                        ((LinearLayout) findViewById(R.id.result5Layout)).addView(oWebView, 2);
                        findViewById(R.id.result5Layout).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.result5Layout).setVisibility(View.GONE);
                        AppUsageTrackAPI.trackErrorEvent("error", "viewBookmarks", "ViewBookmarks showTest", System.currentTimeMillis(), "Counter=" + counter, "Next Result5 visibility gone");
                    }
                    // The button shows only outside VOCAB and when the solution is non-null and
                    // non-empty. Unlike options and instructions, the text "null" is not treated
                    // as missing here.
                    if (moduleName.equals("VOCAB") || questionList.get(counter).getSolution() == null || questionList.get(counter).getSolution().equals("")) {
                        viewSolution.setVisibility(View.INVISIBLE);
                    } else {
                        viewSolution.setVisibility(View.VISIBLE);
                    }
                    // On the last question the next button hides, and the guard above keeps
                    // counter from moving past len - 1.
                    if (counter == len - 1) {
                        nextNavigation.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        // Mirror of the next handler for moving back. Next becomes visible again. Leaving index 1
        // for index 0 hides the previous button, and the guard keeps counter from going below 0.
        prevNavigation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (counter > 0) {
                    nextNavigation.setVisibility(View.VISIBLE);
                    if (counter == 1) {
                        prevNavigation.setVisibility(View.INVISIBLE);
                    }
                    counter--;
                    testTitle.setText("Ques. " + (counter + 1) + "/" + len);
                    // Image base reset for the question being returned to, as in the next handler.
                    setImagePath(questionList.get(counter));
                    if (!questionList.get(counter).getInstruction().equals("") &&
                            !questionList.get(counter).getInstruction().equals("null")) {
                        // The WebView is loaded before it is added here, while the next handler
                        // adds first. Either way it ends up at index 0.
                        questionContainer.removeViewAt(0);
                        iWebView = null;
                        iWebView = getInstructionWebView();
                        iWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getInstruction(), "text/html", "utf-8", null);
                        questionContainer.addView(iWebView, 0);
                    } else {
                        questionContainer.removeViewAt(0);
                        iWebView = null;
                        iWebView = getInstructionWebView();
                        iWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getInstruction(), "text/html", "utf-8", null);
                        questionContainer.addView(iWebView, 0);
                        iWebView.setVisibility(View.GONE);
                        AppUsageTrackAPI.trackErrorEvent("error", "viewBookmarks", "ViewBookmarks showTest", System.currentTimeMillis(), "Counter=" + counter, "Prev question instruction visibility gone");
                    }

                    // Question view replaced at index 1 once the instruction swap is done.
                    questionContainer.removeViewAt(1);
                    qWebView = getQuestionWebView();

                    qWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getDescription(), "text/html", "utf-8", null);
                    questionContainer.addView(qWebView, 1);

                    // Clears the checks from the question being left before the marked option is
                    // applied.
                    clearRadioGroup();

                    // Same per-row rule as on the way forward: hide empty or "null" options,
                    // otherwise reset, colour, replace the child-2 WebView and make the row
                    // visible.
                    if (!questionList.get(counter).getOption1().equals("") &&
                            !questionList.get(counter).getOption1().equals("null")) {
                        findViewById(R.id.result1Layout).setBackgroundColor(Color.TRANSPARENT);
                        if (questionList.get(counter).getOptionMarked().equals("1") ||
                                questionList.get(counter).getOptionMarked().toLowerCase().equals("a")) {
                            findViewById(R.id.result1Layout).setBackgroundResource(R.drawable.red);
                            opt1.setChecked(true);
                        }
                        if (questionList.get(counter).getCorrectOption().equals("1") ||
                                questionList.get(counter).getCorrectOption().toLowerCase().equals("a")) {
                            findViewById(R.id.result1Layout).setBackgroundResource(R.drawable.green);
                        }
                        oWebView = getOptionWebView();
                        oWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getOption1(), "text/html", "UTF-8", null);
                        // Removes the previous option view before adding the new one, so each row
                        // holds one option WebView.
                        if (((LinearLayout) findViewById(R.id.result1Layout)).getChildCount() > 2) {
                            ((LinearLayout) findViewById(R.id.result1Layout)).removeViewAt(2);
                        }
                        ((LinearLayout) findViewById(R.id.result1Layout)).addView(oWebView, 2);
                        findViewById(R.id.result1Layout).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.result1Layout).setVisibility(View.GONE);
                        AppUsageTrackAPI.trackErrorEvent("error", "viewBookmarks", "ViewBookmarks showTest", System.currentTimeMillis(), "Counter=" + counter, "Previous Result1 visibility gone");
                    }

                    if (!questionList.get(counter).getOption2().equals("") &&
                            !questionList.get(counter).getOption2().equals("null")) {
                        findViewById(R.id.result2Layout).setBackgroundColor(Color.TRANSPARENT);
                        if (questionList.get(counter).getOptionMarked().equals("2") ||
                                questionList.get(counter).getOptionMarked().toLowerCase().equals("b")) {
                            findViewById(R.id.result2Layout).setBackgroundResource(R.drawable.red);
                            opt2.setChecked(true);
                        }
                        if (questionList.get(counter).getCorrectOption().equals("2") ||
                                questionList.get(counter).getCorrectOption().toLowerCase().equals("b")) {
                            findViewById(R.id.result2Layout).setBackgroundResource(R.drawable.green);
                        }
                        oWebView = getOptionWebView();
                        oWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getOption2(), "text/html", "UTF-8", null);
                        if (((LinearLayout) findViewById(R.id.result2Layout)).getChildCount() > 2) {
                            ((LinearLayout) findViewById(R.id.result2Layout)).removeViewAt(2);
                        }
                        ((LinearLayout) findViewById(R.id.result2Layout)).addView(oWebView, 2);
                        findViewById(R.id.result2Layout).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.result2Layout).setVisibility(View.GONE);
                        AppUsageTrackAPI.trackErrorEvent("error", "viewBookmarks", "ViewBookmarks showTest", System.currentTimeMillis(), "Counter=" + counter, "Previous Result2 visibility gone");
                    }
                    if (!questionList.get(counter).getOption3().equals("") &&
                            !questionList.get(counter).getOption3().equals("null")) {
                        findViewById(R.id.result3Layout).setBackgroundColor(Color.TRANSPARENT);
                        if (questionList.get(counter).getOptionMarked().equals("3") ||
                                questionList.get(counter).getOptionMarked().toLowerCase().equals("c")) {
                            findViewById(R.id.result3Layout).setBackgroundResource(R.drawable.red);
                            opt3.setChecked(true);
                        }
                        if (questionList.get(counter).getCorrectOption().equals("3") ||
                                questionList.get(counter).getCorrectOption().toLowerCase().equals("c")) {
                            findViewById(R.id.result3Layout).setBackgroundResource(R.drawable.green);
                        }
                        oWebView = getOptionWebView();
                        oWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getOption3(), "text/html", "UTF-8", null);
                        if (((LinearLayout) findViewById(R.id.result3Layout)).getChildCount() > 2) {
                            ((LinearLayout) findViewById(R.id.result3Layout)).removeViewAt(2);
                        }
                        ((LinearLayout) findViewById(R.id.result3Layout)).addView(oWebView, 2);
                        findViewById(R.id.result3Layout).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.result3Layout).setVisibility(View.GONE);
                        AppUsageTrackAPI.trackErrorEvent("error", "viewBookmarks", "ViewBookmarks showTest", System.currentTimeMillis(), "Counter=" + counter, "Previous Result3 visibility gone");
                    }
                    if (!questionList.get(counter).getOption4().equals("") &&
                            !questionList.get(counter).getOption4().equals("null")) {
                        findViewById(R.id.result4Layout).setBackgroundColor(Color.TRANSPARENT);
                        if (questionList.get(counter).getOptionMarked().equals("4") ||
                                questionList.get(counter).getOptionMarked().toLowerCase().equals("d")) {
                            findViewById(R.id.result4Layout).setBackgroundResource(R.drawable.red);
                            opt4.setChecked(true);
                        }
                        if (questionList.get(counter).getCorrectOption().equals("4") ||
                                questionList.get(counter).getCorrectOption().toLowerCase().equals("d")) {
                            findViewById(R.id.result4Layout).setBackgroundResource(R.drawable.green);
                        }
                        oWebView = getOptionWebView();
                        oWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getOption4(), "text/html", "UTF-8", null);
                        if (((LinearLayout) findViewById(R.id.result4Layout)).getChildCount() > 2) {
                            ((LinearLayout) findViewById(R.id.result4Layout)).removeViewAt(2);
                        }
                        ((LinearLayout) findViewById(R.id.result4Layout)).addView(oWebView, 2);
                        findViewById(R.id.result4Layout).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.result4Layout).setVisibility(View.GONE);
                        AppUsageTrackAPI.trackErrorEvent("error", "viewBookmarks", "ViewBookmarks showTest", System.currentTimeMillis(), "Counter=" + counter, "Previous Result4 visibility gone");
                    }
                    if (!questionList.get(counter).getOption5().equals("") &&
                            !questionList.get(counter).getOption5().equals("null")) {
                        findViewById(R.id.result5Layout).setBackgroundColor(Color.TRANSPARENT);
                        if (questionList.get(counter).getOptionMarked().equals("5") ||
                                questionList.get(counter).getOptionMarked().toLowerCase().equals("e")) {
                            findViewById(R.id.result5Layout).setBackgroundResource(R.drawable.red);
                            opt5.setChecked(true);
                        }
                        if (questionList.get(counter).getCorrectOption().equals("5") ||
                                questionList.get(counter).getCorrectOption().toLowerCase().equals("e")) {
                            findViewById(R.id.result5Layout).setBackgroundResource(R.drawable.green);
                        }
                        oWebView = getOptionWebView();
                        oWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getOption5(), "text/html", "UTF-8", null);
                        if (((LinearLayout) findViewById(R.id.result5Layout)).getChildCount() > 2) {
                            ((LinearLayout) findViewById(R.id.result5Layout)).removeViewAt(2);
                        }
                        ((LinearLayout) findViewById(R.id.result5Layout)).addView(oWebView, 2);
                        findViewById(R.id.result5Layout).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.result5Layout).setVisibility(View.GONE);
                        AppUsageTrackAPI.trackErrorEvent("error", "viewBookmarks", "ViewBookmarks showTest", System.currentTimeMillis(), "Counter=" + counter, "Previous Result5 visibility gone");
                    }
                    // Solution visibility is decided again for the question just shown, with the
                    // same three conditions as the next handler.
                    if (moduleName.equals("VOCAB") || questionList.get(counter).getSolution() == null || questionList.get(counter).getSolution().equals("")) {
                        viewSolution.setVisibility(View.INVISIBLE);
                    } else {
                        viewSolution.setVisibility(View.VISIBLE);
                    }
                    if (counter == len - 1) {
                        nextNavigation.setText("Submit");
                    }
                }
            }

        });
        // counter is 0 at this point, so the first question's solution decides the button state;
        // the navigation handlers decide it again for each question they show.
        if (moduleName.equals("VOCAB") || questionList.get(counter).getSolution() == null || questionList.get(counter).getSolution().equals("")) {
            viewSolution.setVisibility(View.INVISIBLE);
            // Records that the first question opened without a usable solution button.
            AppUsageTrackAPI.trackErrorEvent("error", "viewBookmarks", "ViewBookmarks showTest", System.currentTimeMillis(), "Counter=" + counter, "Solution visibility gone");
        } else {
            viewSolution.setVisibility(View.VISIBLE);
        }

        viewSolution.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // counter is read when the button is clicked, so the extras describe the question
                // on screen at that moment. TEST_TYPE and PRODUCT_ID are the question's own, so
                // ViewSolution finds its pictures where setImagePath does.
                Intent intent = new Intent(ViewBookmarks.this, ViewSolution.class);
                intent.putExtra("QUESTION_INSTRUCTION", questionList.get(counter).getInstruction());
                intent.putExtra("QUESTION_QUESTION", questionList.get(counter).getDescription());
                intent.putExtra("QUESTION_SOLUTION", questionList.get(counter).getSolution());
                intent.putExtra("MODULE_NAME", moduleName);
                intent.putExtra("PRODUCT_ID", questionList.get(counter).getProductId());
                intent.putExtra("TEST_TYPE", questionList.get(counter).getTestType().toUpperCase());
                startActivity(intent);
            }
        });
    }

    /**
     * Unchecks all five options. The display code only sets checks and never clears them, so
     * without this the checks from the question left behind would stay on screen.
     */
    private void clearRadioGroup() {
        opt1.setChecked(false);
        opt2.setChecked(false);
        opt3.setChecked(false);
        opt4.setChecked(false);
        opt5.setChecked(false);
    }

    /**
     * Full-width question view with height set by its content and a 20 pixel bottom margin.
     * Caching is off, so content is loaded fresh each time.
     */
    private WebView getQuestionWebView() {
        WebView webview = new WebView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 20);
        webview.setLayoutParams(params);
        webview.setHorizontalScrollBarEnabled(true);
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The logged counter is the one current when the error arrives, which may be after
                // the user has moved to another question.
                AppUsageTrackAPI.trackErrorEvent("error", "viewBookmarks", "ViewBookmarks getQuestionWebView", System.currentTimeMillis(), "failingUrl=" + failingUrl + " description=" + description + " errorCode=" + errorCode + " counter=" + counter, "Webview errors");
            }
        });
        return webview;
    }

    /**
     * Option views wrap their content and have a transparent background, so the row's red or green
     * colour shows through behind the text.
     */
    private WebView getOptionWebView() {
        WebView webview = new WebView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        webview.setLayoutParams(params);
        webview.setBackgroundColor(Color.TRANSPARENT);
        // Swallow move events so the option webview does not scroll
        webview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // Returns true only for ACTION_MOVE, consuming drags. Taps and all other events
                // return false and reach the WebView as usual.
                return e.getAction() == MotionEvent.ACTION_MOVE;
            }

        });
        // No caching, as for the question and instruction views.
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                AppUsageTrackAPI.trackErrorEvent("error", "viewBookmarks", "ViewBookmarks getOptionWebView", System.currentTimeMillis(), "failingUrl=" + failingUrl + " description=" + description + " errorCode=" + errorCode + " counter=" + counter, "Webview errors");
            }

        });

        return webview;
    }

    /**
     * Built the same way as the question view. Only its error-tracking label differs, so logs show
     * which slot failed.
     */
    private WebView getInstructionWebView() {
        WebView webview = new WebView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 20);
        webview.setLayoutParams(params);
        webview.setHorizontalScrollBarEnabled(true);
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                AppUsageTrackAPI.trackErrorEvent("error", "viewBookmarks", "ViewBookmarks getInstructionWebView", System.currentTimeMillis(), "failingUrl=" + failingUrl + " description=" + description + " errorCode=" + errorCode + " counter=" + counter, "Webview errors");
            }
        });

        return webview;
    }


    /**
     * Removes every carriage return, newline and tab anywhere in the string, then trims the ends;
     * no HTML characters are escaped. For example, "  a\r\nb\t " becomes "ab". A null argument
     * throws NullPointerException at the first replaceAll.
     */
    public String escapeHTML(String json) {
        json = json.replaceAll("\r", "");
        json = json.replaceAll("\n", "");
        json = json.replaceAll("\t", "");
        json = json.trim();
        return json;
    }


    /**
     * Returning true makes the inflated menu, which holds the bookmark item handled below, appear.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_test_gym_score, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Both handled items return true, and so does any other item, so super is never consulted.
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; goto parent activity.
                this.finish();
                break;
            case R.id.action_menu_bookmark:
                // Acts on the question currently on screen. false asks the server to unset the
                // bookmark. The question stays in questionList and on screen afterward.
                String qid = questionList.get(counter).getQuestionId();
                // The boolean returned is not used here; the outcome reaches the user through the
                // toasts in the callbacks.
                toogleBookmark(false, qid);
                // The dialog is shown after the request is enqueued, and both callbacks dismiss
                // it.
                mprogressDialog.setMessage("Removing Bookmark");
                mprogressDialog.show();
                break;
        }
        return true;
    }

    /**
     * Posts the module, the user id, the question id and a set or unset flag. The reply is JSON,
     * and an "errorcode" of 0 means success. result is a MutableBoolean because the anonymous
     * callback can only capture final locals, yet still needs to record success.
     */
    private boolean toogleBookmark(boolean setunset, String questionId) {
        final MutableBoolean result = new MutableBoolean();
        result.value = false;
        String url = "https://www.examprep.example/mapp/api/AddTGymBookmarkNoComment.jsp";
        OkHttpClient client = Okhttp3Singleton.getInstance(this).getClient();

        // Adding post variables
        Preferences.getInstance().load(this);
        FormBody bodyObj = new FormBody.Builder()
                .add("moduleName", moduleName)
                .add("userid", Preferences.getInstance().userId)
                .add("questionId",questionId)
                .add("setunset", setunset ? "1" : "0")
                .build();

        Request reqObj = new Request.Builder()
                .post(bodyObj)
                .url(url)
                .build();

        client.newCall(reqObj).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Unlike a failed question fetch, a failed removal only shows a toast and keeps
                // the screen open.
                Utils.dismissDialog(ViewBookmarks.this, mprogressDialog);
                Utils.showToastOnUI(ViewBookmarks.this, "Error removing bookmarking. Please try again.");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Utils.dismissDialog(ViewBookmarks.this, mprogressDialog);
                if (response!=null) {
                    // The body is read before the try block. Only JSON parsing and key errors are
                    // caught below.
                    String respStr = response.body().string();
                    try {
                        JSONObject jsonResp = new JSONObject(respStr);
                        // Success needs the key to be present and equal to 0. A missing key goes
                        // to the else branch. A non-numeric value makes getInt throw
                        // JSONException, which is caught below.
                        if (jsonResp.has("errorcode") && jsonResp.getInt("errorcode") == 0) {
                            Log.i(TAG, "onResponse: Bookmark toggled successfully.");
                            result.value = true;
                            Utils.showToastOnUI(ViewBookmarks.this, "Bookmark removed.");
                        } else {
                            Utils.showToastOnUI(ViewBookmarks.this, "Error while bookmarking. Please try again.");
                        }
                    } catch (JSONException e) {
                        // Malformed JSON is reported with the same message as a server-side error.
                        Utils.showToastOnUI(ViewBookmarks.this, "Error while bookmarking. Please try again.");
                    }
                } else {
                    Utils.showToastOnUI(ViewBookmarks.this, "Error while bookmarking. Please try again.");
                }
            }
        });
        return result.value;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Screen-close event keyed by this instance's hashCode, so it pairs with the open event
        // logged in onResume.
        AppUsageTrackAPI.trackScreenView("ViewBookmarks","" + this.hashCode() , System.currentTimeMillis(),"closeScreen");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The tracker is set up again on every resume before the open event is sent, as it is at
        // the start of onCreate.
        AppUsageTrackAPI.initTracker(this);
        AppUsageTrackAPI.trackScreenView("ViewBookmarks","" + this.hashCode() , System.currentTimeMillis(),"openScreen");
    }

    /**
     * Mutable holder that lets the anonymous OkHttp callback in toogleBookmark write a result into
     * a local captured as final.
     */
    class MutableBoolean {
        boolean value = false;
    }

    /**
     * Gson maps the server's JSON onto these fields by name: code (0 means success), message, and
     * respObj, the list of question ids. Fields missing from the JSON stay null.
     */
    private class ApiResponse {
        public Integer code;
        public String message;
        public ArrayList<String> respObj;
    }
}
