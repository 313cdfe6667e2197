/*
 * Shows the outcome of a finished test. It reads the answer counts and test labels from the
 * launching Intent, fills the result views with the counts and a computed score, and offers three
 * ways to share the result. Meanwhile getAndShowAds posts a request through the shared Volley
 * queue. If the server returns at least one ad, the ad appears in a non-cancelable dialog whose
 * image opens WebViewActivity. The request is tagged with this activity so onDestroy can cancel it
 * and dismiss the dialog, while onResume and onPause report screen open and close to the usage
 * tracker.
 */
package com.evvorix.msis;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.CallbackManager;
import com.facebook.share.widget.ShareButton;
import com.evvorix.msis.fragments.ShowShareImageDialog;
import com.evvorix.msis.singletons.FacebookSingleton;
import com.evvorix.msis.utils.AppUsageTrackAPI;
import com.evvorix.msis.utils.Typefaces;
import com.evvorix.msis.utils.Utils;
import com.evvorix.msis.utils.VolleySingleton;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuizResult extends ActionBarActivity {
  

  private static final String TAG = QuizResult.class.getSimpleName();
  
  /**
   * Test labels and answer counts are copied from the Intent extras in onCreate; the share click
   * handlers read them later, so they must be set before any share button is used.
   */
  private String mmoduleName, mtestName, mtestType;
  private int mcorrect, mincorrect, munattempted;
  private CallbackManager mfbcallbackmanager;
  /**
   * Created only when the ad response holds at least one entry and null otherwise, which is why
   * the close handler and onDestroy check for null before dismissing.
   */
  private Dialog adDialog;
  
  
  
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    //track this event
    AppUsageTrackAPI.initTracker(this);
    
    //initialize Fb.
    FacebookSingleton.getInstance().initializeFacebookSdk();
    
    // The Facebook SDK is initialized before the layout is inflated, because the layout contains a
    // ShareButton from that SDK.
    setContentView(R.layout.activity_quiz_result);
    
    // Turns off the default title so the inflated action_bar_layout view, with its own title text
    // and font, is what appears in the bar.
    getSupportActionBar().setDisplayShowCustomEnabled(true);
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    LayoutInflater inflator = LayoutInflater.from(this);
    
    getSupportActionBar().setIcon(R.drawable.top_bar_icon);
    View v = inflator.inflate(R.layout.action_bar_layout, null);
    ((TextView)v.findViewById(R.id.actionBarTitle)).setText("Test Result");
    ((TextView)v.findViewById(R.id.actionBarTitle)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
    // The same purple is applied both to the custom view's background and to the bar itself so the
    // two match.
    v.findViewById(R.id.actionBarBackground).setBackgroundDrawable(new ColorDrawable(Color.parseColor("#9C27B0")));
    
    getSupportActionBar().setCustomView(v);
    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#9C27B0")));
    
    // Without extras there are no counts to show, so the screen sends the user to Home and returns
    // at once; without the return, the views below would be filled with zeros and null labels.
    if (getIntent() != null && getIntent().getExtras() != null){
      mmoduleName = getIntent().getExtras().getString("MODULE_NAME");
      // Bundle.getInt yields 0 for a missing key, so any count absent from the extras reads as
      // zero.
      mcorrect = getIntent().getExtras().getInt("CORRECT_ANS");
      mincorrect = getIntent().getExtras().getInt("INCORRECT_ANS");
      munattempted = getIntent().getExtras().getInt("UNATTEMPTED_ANS");
      mtestName = getIntent().getExtras().getString("TEST_NAME");
      mtestType = getIntent().getExtras().getString("TEST_TYPE");
    }
    
    else {
      Intent i = new Intent(getApplicationContext(), Home.class);
      startActivity(i);
      finish();
      return;
    }
    
    ((TextView)findViewById(R.id.correctOptions)).setText("Correct: "+mcorrect);
    ((TextView)findViewById(R.id.incorrectOptions)).setText("InCorrect: "+mincorrect);
    // A zero unattempted count hides its row entirely rather than showing "UnAttempted: 0".
    if (munattempted != 0)
      ((TextView)findViewById(R.id.unattemptedOptions)).setText("UnAttempted: "+munattempted);
    else 
      findViewById(R.id.unattemptedOptions).setVisibility(View.GONE);
    ((TextView)findViewById(R.id.score)).setText("Score: "+(((mcorrect)*3) + (mincorrect * -1))+"/"+(((mcorrect+mincorrect+munattempted))*3));
    // The ad request runs asynchronously, so the result views are already filled when any ad
    // dialog appears over them.
    getAndShowAds();
    
    // Declared final so the anonymous click listeners can capture it; it is built once and shared
    // by the two plain-text share buttons.
    final StringBuilder sharetext = new StringBuilder();
    
    // Uses the same score formula as the score view: each correct answer earns 3, each incorrect
    // answer costs 1, and unattempted earns 0, out of 3 per question. Example: 10 correct, 4
    // incorrect and 6 unattempted gives 30 - 4 = 26 out of 20 * 3 = 60. The score can go negative,
    // so 0 correct and 5 incorrect gives -5/15.
    sharetext.append("Yes! I scored "+(((mcorrect)*3) + (mincorrect * -1))+"/"+(((mcorrect+mincorrect+munattempted))*3));
    sharetext.append(" in Test Gym - "+ mmoduleName + " - "+mtestType+" - "+mtestName);
    sharetext.append(" with "+mcorrect+ " Correct, "+mincorrect+ " Incorrect, "+munattempted+ " Unattempted.");
    // Ends the message with the app's store listing address so recipients can find the app.
    sharetext.append(" https://play.google.com/store/apps/details?id=com.evvorix.msis");
    
    // This click listener replaces the button's own share action with a dialog fragment. The
    // fragment gets the same values under different keys (CORRECT, not CORRECT_ANS).
    ShareButton s = (ShareButton) findViewById(R.id.shareQuizResFb1);
    s.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        
        ShowShareImageDialog sd = new ShowShareImageDialog();
        Bundle b = new Bundle();
        b.putString("MODULE_NAME", mmoduleName);
        b.putInt("CORRECT", mcorrect);
        b.putInt("INCORRECT", mincorrect);
        b.putInt("UNATTEMPTED", munattempted);
        b.putString("TEST_NAME", mtestName);
        b.putString("TEST_TYPE", mtestType);
        sd.setArguments(b);
        sd.show(getFragmentManager(), "showshareimage");
        
      }
    });
    
    findViewById(R.id.shareQuizResWa).setOnClickListener(new OnClickListener() {
      
      @Override
      public void onClick(View v) {
        try {
          Intent sendIntent = new Intent();
          sendIntent.setAction(Intent.ACTION_SEND);
          sendIntent.putExtra(Intent.EXTRA_TEXT, sharetext.toString());
          sendIntent.setType("text/plain");
          // setPackage limits the send to one messaging app's package. If that app is absent,
          // startActivity throws ActivityNotFoundException, which the catch below turns into a
          // toast.
          sendIntent.setPackage("com.whatsapp");
          startActivity(sendIntent);
        }
        catch (Exception e) {
          Toast.makeText(QuizResult.this, "Please install Whatsapp to share.", Toast.LENGTH_LONG).show();
        }
        
      }
    });
    
    findViewById(R.id.shareQuizResAa).setOnClickListener(new OnClickListener() {
      
      @Override
      public void onClick(View v) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, sharetext.toString());
        sendIntent.setType("text/plain");
        // The chooser lets the user pick any installed app that accepts text/plain, so this path
        // does not depend on a particular app being present.
        startActivity(Intent.createChooser(sendIntent, "Pick an app to share with"));
      }
    });
    
  }
  
  /**
   * Posts three fixed form parameters to the ads service and builds the dialog from the first
   * array element only. Every failure path (no network, Volley error, non-zero errorCode, empty
   * array, malformed JSON) only records a tracking event, so the result screen works without ads.
   */
  private void getAndShowAds(){
    
    RequestQueue queue = VolleySingleton.getInstance(this).getRequestQueue();

    String url = "https://203.0.113.10:8081/mSISServer/rest/service/getAds";

    StringRequest requestObject = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

      @Override
      public void onResponse(String response) {
        try {
          JSONObject responseObject = new JSONObject(response);
          
          // has() is checked first so a missing errorCode takes the else branch instead of
          // throwing; a non-numeric errorCode still throws and lands in the catch.
          if (responseObject.has("errorCode") && responseObject.getInt("errorCode") == 0){
            final JSONArray adArray = responseObject.getJSONArray("responseObject");
            if (adArray.length() > 0 ){
              
              adDialog = new Dialog(QuizResult.this);
              // Window features must be requested before setContentView, so this call has to stay
              // ahead of the next two lines.
              adDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE); 
              
              View view = getLayoutInflater().inflate(R.layout.addialog_layout, null);
              adDialog.setContentView(view);
              // Not cancelable, so back presses and outside touches leave it open; only the
              // closeDialog button or onDestroy dismisses it.
              adDialog.setCancelable(false);
              

            
              // Picasso fills the image asynchronously and shows the logo both while loading and
              // if the ad image cannot be fetched.
              Picasso.with(QuizResult.this).
                      load(adArray.getJSONObject(0).getString("adURL")).
                      placeholder(R.drawable.logo).
                      error(R.drawable.logo).
                      into((ImageView)adDialog.findViewById(R.id.adImage));
              
              
              adDialog.findViewById(R.id.closeDialog).setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                  if (adDialog != null && adDialog.isShowing())
                  adDialog.dismiss();
                }
              });
              
              // Tapping the ad opens WebViewActivity with the first ad's title and action URL; the
              // dialog stays open underneath and is still there on return.
              adDialog.findViewById(R.id.adImage).setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                 
                  Intent intent = new Intent(QuizResult.this, WebViewActivity.class);
                  
                  try {
                    intent.putExtra("AD_WEBVIEW_NAME", adArray.getJSONObject(0).getString("adTitle"));
                    intent.putExtra("WEBVIEW_URL", adArray.getJSONObject(0).getString("action"));
                  } catch (JSONException e) {
                    AppUsageTrackAPI.trackErrorEvent("error","viewResultOfQuiz", "QuizResult getAndShowAds", System.currentTimeMillis(), e.getMessage(), "JSONEception");
                    e.printStackTrace();
                  }
                  
                  startActivity(intent);
                  
                  
                }
              });
              
              adDialog.show();
            }
            
            else {
              AppUsageTrackAPI.trackErrorEvent("error","viewResultOfQuiz", "QuizResult getAndShowAds", System.currentTimeMillis(), null, "Received empty response from server.");
            }
          }
          else {
            AppUsageTrackAPI.trackErrorEvent("error","viewResultOfQuiz", "QuizResult getAndShowAds", System.currentTimeMillis(), null, "ErrorCode != 0");
          }
          
        } catch (JSONException e) {
          
          AppUsageTrackAPI.trackErrorEvent("error","viewResultOfQuiz", "QuizResult getAndShowAds", System.currentTimeMillis(), e.getMessage(), "JSONEception");
          e.printStackTrace();
        }
      }

    }, new Response.ErrorListener() {

      @Override
      public void onErrorResponse(VolleyError error) {
        AppUsageTrackAPI.trackErrorEvent("error","viewResultOfQuiz", "QuizResult getAndShowAds", System.currentTimeMillis(), error.getMessage(), "VolleyError");
      }

    }) {

      // Volley calls this when it builds the POST body; the fixed values tell the server which
      // screen, exam category and app the ad is for.
      protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        
        params.put("appScreen", "TGYMSCORE");
        params.put("examCategory", "MBA");
        params.put("appName", "MBA Exam Guide");
        
        return params;
      }
    };
    
    // Sets a 15-second initial timeout and keeps Volley's default retry count and backoff
    // multiplier.
    requestObject.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    // The tag is the activity itself, matching cancelAll(this) in onDestroy.
    requestObject.setTag(this);
    // With no network, the request is never queued and only a tracking event is recorded.
    if (Utils.isNetworkAvailable(this))
      queue.add(requestObject);
    else {
      AppUsageTrackAPI.trackErrorEvent("error","viewResultOfQuiz", "QuizResult getAndShowAds", System.currentTimeMillis(), null, "Internet connection not available.");
    }


  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean returnValue = false;
    switch (item.getItemId()) {
      // Up simply finishes, returning to whichever activity started this one.
      case android.R.id.home:
        finish();
        returnValue = true;
        break;

      default:
        returnValue = super.onOptionsItemSelected(item);
        break;
    }
    return returnValue;
  }
  
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.activity_quiz_result, menu);
    return true;
  }
  
  
  @Override
  protected void onPause() {
    super.onPause();
    // hashCode() serves as an instance id, pairing this closeScreen event with the openScreen
    // event from onResume of the same activity instance.
    AppUsageTrackAPI.trackScreenView("QuizResult", ""+hashCode(), System.currentTimeMillis(), "closeScreen");
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    
    // Re-initialized here because onCreate does not run again when the activity comes back from
    // the background.
    AppUsageTrackAPI.initTracker(this);
    AppUsageTrackAPI.trackScreenView("QuizResult", ""+hashCode(), System.currentTimeMillis(), "openScreen");
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Cancelling by this tag stops a pending ad response from building a dialog on a destroyed
    // activity, and dismissing a showing dialog keeps its window from outliving the activity.
    VolleySingleton.getInstance(this).getRequestQueue().cancelAll(this);
    if (adDialog != null && adDialog.isShowing())
      adDialog.dismiss();
  }

}
