/*
 * Shows the instruction, question and solution of a GA question, each as HTML in its own WebView,
 * using strings from the starting intent's extras. onCreate styles the action bar and reads those
 * extras, plus module name and product id, or starts GAHome when no extras exist, then calls
 * showSolution. showSolution hides each WebView whose text is null, empty or the literal "null"
 * and logs an error event for it. Otherwise it loads the HTML with the assets folder as base URL
 * so relative image paths resolve there. onResume and onPause log screen open and close events
 * keyed by this instance's hash code.
 */
package com.evvorix.msis;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvorix.msis.utils.AppUsageTrackAPI;
import com.evvorix.msis.utils.Typefaces;

public class ViewGASolution extends ActionBarActivity {

    private static final String TAG = "ViewGASolution";

    private WebView iWebView, solutionWebView, qWebView;

    /**
     * Filled from the starting intent's extras in onCreate; a missing key leaves the field null.
     */
    private String moduleName, productId, question, solution, instruction, imageBaseURL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Tracking Call for Analytics
        AppUsageTrackAPI.initTracker(this);

        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.testgymsolution);

        //Customizing Action Bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setIcon(R.drawable.top_bar_icon);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        LayoutInflater inflator = LayoutInflater.from(this);
        View custom_view = inflator.inflate(R.layout.action_bar_layout, null);
        ((TextView) custom_view.findViewById(R.id.actionBarTitle)).setText("Solution");
        ((TextView) custom_view.findViewById(R.id.actionBarTitle)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
        // The same color is set on the custom view and on the bar itself.
        custom_view.findViewById(R.id.actionBarBackground).setBackgroundDrawable(new ColorDrawable(Color.parseColor("#9C27B0")));
        getSupportActionBar().setCustomView(custom_view);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#9C27B0")));

        //end

        if (getIntent() != null && getIntent().getExtras() != null) {

            //Bundled Extras Received
             instruction = getIntent().getExtras().getString("QUESTION_INSTRUCTION");
             question =getIntent().getExtras().getString("QUESTION_QUESTION");
             solution= getIntent().getExtras().getString("QUESTION_SOLUTION");
            moduleName = getIntent().getExtras().getString("MODULE_NAME");
             productId= getIntent().getExtras().getString("PRODUCT_ID");

            //end

        } else {

            //Invalid Call of Activity, redirected to GA Home

            Intent i = new Intent(getApplicationContext(), GAHome.class);
            // onCreate goes on after this, so showSolution runs with null strings and hides and
            // logs all three views.
            startActivity(i);

        }

        //Change Details
        imageBaseURL = "file:///android_asset/";
        //end


        showSolution();

    }

    public void showSolution ()
    {
        // The three WebViews are looked up inside this container from the shared testgymsolution
        // layout.
        LinearLayout questionContainer = (LinearLayout) findViewById(R.id.questionSolutionContainer);

        iWebView = (WebView) questionContainer
                .findViewById(R.id.solutionInstruction);

        qWebView = (WebView) questionContainer
                .findViewById(R.id.solutionQuestion);


        solutionWebView = (WebView) questionContainer
                .findViewById(R.id.solution);


        // The literal text "null" counts as missing for each of the three parts.
        if (instruction == null || instruction.equals("null") || instruction.equals("")) {


            //Error tracking for Question Instruction

            AppUsageTrackAPI.trackErrorEvent("error",
                    "viewGASolution",
                    "ViewGASolution showSolution",
                    System.currentTimeMillis(), "instruction="
                            + instruction,
                    "Question instruction visibility gone");

            iWebView.setVisibility(View.GONE);
        } else {
            // Relative image sources in the HTML resolve under the assets folder given as base
            // URL; no history URL is set.
            iWebView.loadDataWithBaseURL(imageBaseURL, instruction, "text/html", "UTF-8", null);

        }


        // Unlike the diagnostic screen, the question also treats the literal "null" as missing.
        if (question == null || question.equals("") || question.equals("null")) {
            //Error tracking for Question

            AppUsageTrackAPI.trackErrorEvent("error",
                    "viewGASolution",
                    "ViewGASolution showSolution",
                    System.currentTimeMillis(), "question="
                            + question,
                    "Question visibility gone");

            qWebView.setVisibility(View.GONE);
        } else {
            qWebView.loadDataWithBaseURL(imageBaseURL, question,
                    "text/html", "UTF-8", null);


        }

        // A hidden solution view leaves only the instruction and question visible, each under the
        // same rule.
        if (solution == null || solution.equals("") || solution.equals("null")) {

            //Error tracking for Solution

            AppUsageTrackAPI.trackErrorEvent("error",
                    "viewGASolution",
                    "ViewGASolution showSolution",
                    System.currentTimeMillis(), "solution="
                            + solution,
                    "Solution visibility gone");

            solutionWebView
                    .setVisibility(View.GONE);
        } else {
            solutionWebView.loadDataWithBaseURL(imageBaseURL,
                    solution, "text/html", "UTF-8", null);

        }



    }


    @Override
    protected void onPause() {
        super.onPause();
        //Tracking Screen Closed Event
        AppUsageTrackAPI.trackScreenView("ViewGASolution", "" + hashCode(),
                System.currentTimeMillis(), "closeScreen");
        //end
    }

    @Override
    protected void onResume() {
        super.onResume();
        //Tracking Screen Opened Event
        AppUsageTrackAPI.initTracker(this);
        // initTracker runs again on each resume before the open event is logged.
        AppUsageTrackAPI.trackScreenView("ViewGASolution", "" + hashCode(),
                System.currentTimeMillis(), "openScreen");
        //end
    }
}
