/*
 * Shows one "word of the day" screen: it posts the current word's date and a direction to a
 * server, renders the returned JSON, and lets the user step to neighbouring words and like or
 * dislike the shown word. onCreate wires the views and click handlers and then calls getWord once.
 * Every fetch goes through getWord, whose response handler calls populateData and
 * populateDetailLayout. The currentDate, type and likeState fields are shared between the click
 * handlers, the request parameters and the response handlers. Like and dislike taps update the
 * icons and count locally first, then post the vote with sendLikeToBackend.
 */
package com.evvorix.msis;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evvorix.msis.utils.AppUsageTrackAPI;
import com.evvorix.msis.utils.Preferences;
import com.evvorix.msis.utils.Typefaces;
import com.evvorix.msis.utils.Utils;
import com.evvorix.msis.utils.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WordOfDay extends ActionBarActivity {
   private static final String TAG = "WordOfDay";
   private String url = "https://www.exam-prep.example/mapp/app/Wod.jsp";
   private String likeurl = "https://www.exam-prep.example/mapp/app/LikeObject.jsp";
   private LinearLayout containerView;
   private Button previous;
   private Button next;
   private TextView wordName;
   private TextView date;
   private ImageView mlike;
   private ImageView mdislike;
   private TextView mlikecount;
   
   /**
    * Date of the word now on screen as sent by the server. It is empty until the first successful
    * response, and it is the id sent with both fetches and votes.
    */
   private String currentDate;
   /**
    * Direction sent with the next fetch. "Y" is used for the first load; the next and previous
    * buttons overwrite it with "NEXT" or "BACK" before calling getWord.
    */
   private String type;

   /**
    * Starts at -1, so until a response carries "likedstatus", a first like tap takes the -1 branch
    * and adds 2 to the count.
    */
   private Integer likeState = new Integer(-1);//0 --neutral,1 -- liked, -1 disliked
   
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      AppUsageTrackAPI.initTracker(this);
      // Has to come before setContentView, because window features cannot be requested once
      // content is set; getWord and its handlers toggle this indeterminate progress spinner.
      supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
      setContentView(R.layout.activity_wordofday);
      // An empty date together with type "Y" makes up the parameters of the very first fetch
      // below.
      currentDate = "";
      type = "Y";
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	  getSupportActionBar().setHomeButtonEnabled(true);
      getSupportActionBar().setIcon(R.drawable.top_bar_icon);		
      getSupportActionBar().setDisplayShowCustomEnabled(true);
      getSupportActionBar().setDisplayShowTitleEnabled(false);
      LayoutInflater mInflater = LayoutInflater.from(this);
      View mCustomView = mInflater.inflate(R.layout.action_bar_layout, null);
      ((TextView)mCustomView.findViewById(R.id.actionBarTitle)).setText("Word of the day");
      ((TextView)mCustomView.findViewById(R.id.actionBarTitle)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
      mCustomView.findViewById(R.id.actionBarBackground).setBackgroundDrawable(new ColorDrawable(Color.parseColor("#3F51B5")));
      getSupportActionBar().setCustomView(mCustomView);
      getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#3F51B5")));
      containerView = (LinearLayout)findViewById(R.id.wordContentLayout);
      this.previous = (Button)findViewById(R.id.wordPrevious);
      this.next = (Button)findViewById(R.id.wordNext);
      wordName = (TextView)findViewById(R.id.wordName);
      date = (TextView)findViewById(R.id.wordDate); 
      mlike = (ImageView) findViewById(R.id.likewod);
	  mdislike = (ImageView) findViewById(R.id.dislikewod);
	  mlikecount = (TextView) findViewById(R.id.likecountwod);
	  
	  wordName.setTypeface(Typefaces.get(this, "Roboto-Bold"));
      date.setTypeface(Typefaces.get(this, "Roboto-Regular"));
      previous.setTypeface(Typefaces.get(this, "Roboto-Regular"));
      next.setTypeface(Typefaces.get(this, "Roboto-Regular"));
      this.next.setOnClickListener(new OnClickListener(){
      @Override
         public void onClick(View v) {
            type = "NEXT";
            getWord();
         }
      });
      this.previous.setOnClickListener(new OnClickListener(){
      @Override
         public void onClick(View v) {
            type = "BACK";
            getWord();
         }
      });
      
      this.mlike.setOnClickListener(new OnClickListener(){
         @Override
             public void onClick(View v) {
        	 	// The like tap is a three-way transition on likeState: -1 goes to 1 with count +2,
        	 	// 0 goes to 1 with +1, and 1 goes to 0 with -1. For example, a shown count of 150
        	 	// in state 0 becomes 151 and state 1. Any other likeState keeps newstate at -1 and
        	 	// leaves the count unchanged.
        	 	int newstate = -1;
                CharSequence cs = mlikecount.getText(); 
                // Reads the count back from the label, so the label text is the only store of the
                // current count.
                int likecount = Integer.valueOf(cs.toString());
                switch(likeState){
                  case -1:
                     mlike.setColorFilter(getResources().getColor(R.color.like_background));
                     mdislike.clearColorFilter();
                     newstate = 1;
                     likecount += 2;
                     break;
                   case 0:
                      mdislike.clearColorFilter();
                      mlike.setColorFilter(getResources().getColor(R.color.like_background));
                      newstate = 1;
                      likecount++;
                      break;
                   case 1:
                      newstate = 0;
                      mlike.clearColorFilter();
                      mdislike.clearColorFilter();
                     likecount--;
                     break;
                }
                
                mlikecount.setText(likecount+"");
                likeState = newstate;
              
                // Posts 1 whatever the resulting state is. A tap that un-likes (state 1 to 0)
                // still sends likeNum=1.
                sendLikeToBackend(currentDate,1);
                
             }
      });
      
      this.mdislike.setOnClickListener(new OnClickListener(){
         @Override
             public void onClick(View v) {
            // The dislike tap mirrors the like tap: -1 goes to 0 with +1, 0 goes to -1 with -1,
            // and 1 goes to -1 with -2. For example, 150 in state 1 becomes 148 and state -1.
            CharSequence cs = mlikecount.getText();
            int newstate = -1 ;
            int likecount = Integer.valueOf(cs.toString());
            
   
            switch(likeState){
               case -1:
                  mdislike.clearColorFilter();
                  mlike.clearColorFilter();
                 likecount ++;
                 newstate = 0 ;
                 break;
               case 0:
                  newstate = -1 ;
                  likecount --;
                  mlike.clearColorFilter();
                  mdislike.setColorFilter(getResources().getColor(R.color.like_background));
                  break;
               case 1 :
                  mlike.clearColorFilter();
                  likecount -=2;
                  mdislike.setColorFilter(getResources().getColor(R.color.like_background));
                  newstate = -1 ;
                  break;
               
            }
            
            mlikecount.setText(likecount+"");
            likeState = newstate ;
            // Posts -1 for every dislike tap. The icons and count above change before the request,
            // and they stay changed whether or not it is sent or succeeds.
            sendLikeToBackend(currentDate,-1);
                          
             }
      });
      getWord();
      AppUsageTrackAPI.trackAppScreenUsage("WORD_OF_DAY");
   }
   
   /**
    * Posts one vote for the word with date wordDate, where like is the tapped direction (1 or -1).
    * The response and errors are only logged or toasted, so the screen is never reconciled with
    * the server's count.
    */
   private void sendLikeToBackend(final String wordDate, final int like) {
	   StringRequest req = new StringRequest(Request.Method.POST, likeurl, new Response.Listener<String>() {
  	     @Override
		public void onResponse(String response) {
  	    	 Log.i(TAG, "onResponse: Like submitted. "+response);
  	     }
  	 }, new Response.ErrorListener() {
  	    @Override
		public void onErrorResponse(VolleyError error) 
  	    	{
  	    		Log.e(TAG, "onErrorResponse: Error submitting like."+error.getMessage(), null);
  	    		Toast.makeText(WordOfDay.this, "Please try again later. Error submitting like." , Toast.LENGTH_LONG).show();
  	    	}
  	   }){
  	    		@Override
  	    	 	protected Map<String, String> getParams() throws AuthFailureError
  	    	 	{
  	    	 		Map<String, String> params = new HashMap<String, String>();
  	    	 		params.put("appCategory", "MBA");
  	    	 		params.put("appName",getResources().getString(R.string.app_name));
  	    	 		try {
						// If the package lookup fails, the stack trace is printed and the request
						// goes out without an "appVersion" field.
						params.put("appVersion", MBAApplication.getContext().getPackageManager().getPackageInfo(MBAApplication.getContext().getPackageName(), 0).versionName);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
  	    	 		// Reloads stored preferences before reading userId, so the id sent is the one
  	    	 		// currently persisted.
  	    	 		Preferences.getInstance().load(MBAApplication.getContext());
  	    	 		params.put("userid", Preferences.getInstance().userId);
  	    	 		params.put("section", "wordOfDay");
  	    	 		params.put("id", wordDate);
  	    	 		params.put("likeNum", like+"");
  	    	        return params;
  	    	      		
  	    	    } 
  	    };
  	   // With no network the vote is not queued or retried; only an error event is tracked.
  	   if (Utils.isNetworkAvailable(MBAApplication.getContext())) 
  	     VolleySingleton.getInstance(MBAApplication.getContext()).getRequestQueue().add(req);
  	    else 
			AppUsageTrackAPI.trackErrorEvent("error", "takeTest", "WordOfDay userReportedError", System.currentTimeMillis(), null, "Internet connection not available.");
  	    
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Goes to the parent activity declared for this one and finishes this screen,
                // instead of simply popping back.
                NavUtils.navigateUpFromSameTask(this);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
   public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Fetches the word for currentDate in direction type and shows the spinner. Every exit path
     * (success, server error code, JSON failure, network error, no connectivity) hides the spinner
     * again. Volley delivers both listeners on the main thread, so they can touch views directly.
     */
    protected void getWord(){
        Preferences.getInstance().load(this);
         setSupportProgressBarIndeterminateVisibility(true);
         RequestQueue queue = VolleySingleton.getInstance(this).getRequestQueue();
         StringRequest requestObject = new StringRequest( Request.Method.POST,
            this.url, new Response.Listener<String>(){
               public void onResponse(String response) {
               try{
               printDebugMessage();
               JSONObject responseObject =  new JSONObject(response);
               System.out.println(responseObject.toString());
               // A response counts as good only when "errorcode" is present and equals 0. A
               // missing code is treated the same as a nonzero one, and then nothing on screen
               // changes.
               if(!responseObject.has("errorcode") || responseObject.getInt("errorcode") != 0){
            	   if(responseObject.has("errorMessage") && responseObject.getString("errorMessage")!=null)
            		   Toast.makeText(WordOfDay.this, responseObject.getString("errorMessage"), Toast.LENGTH_LONG).show();
            	   AppUsageTrackAPI.trackErrorEvent("error", "viewPage", "WordOfDay getWord",  System.currentTimeMillis(), null, "ErrorCode != 0");
               
               }
               else{
                  try{
                       // A JSONException thrown here, such as a missing "word" key, is caught by
                       // the inner handler. Fields that populateData had already set stay set, and
                       // there is no toast.
                       populateData(responseObject);
                       AppUsageTrackAPI.trackPageView(url+"/"+currentDate+"/"+type, System.currentTimeMillis(), "viewWordOfDay",null, responseObject.getString("word"));
                     }
                     catch(JSONException ex){
                    	 AppUsageTrackAPI.trackErrorEvent("error", "viewPage", "WordOfDay getWord",  System.currentTimeMillis(), ex.getMessage(), "JSONEception");
                        ex.printStackTrace();
                     }
               
               }
               
               // Reached after both the success and the error-code branches, because the inner
               // catch does not rethrow.
               setSupportProgressBarIndeterminateVisibility(false);
               }
               catch(JSONException ex){
            	   AppUsageTrackAPI.trackErrorEvent("error", "viewPage", "WordOfDay getWord",  System.currentTimeMillis(), ex.getMessage(), "JSONEception");
                  ex.printStackTrace();
                  Utils.showToastOnUI(WordOfDay.this, "Error fetching word of the day! Please try after sometime." );
                  setSupportProgressBarIndeterminateVisibility(false);
               }
            }
            
         }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
            	AppUsageTrackAPI.trackErrorEvent("error", "viewPage", "WordOfDay getWord", System.currentTimeMillis(), error.getMessage(), "VolleyError");
               Utils.showToastOnUI(WordOfDay.this, "Error fetching word of the day! Please try after sometime." );
               setSupportProgressBarIndeterminateVisibility(false);
            }
            
         } ){
            @Override
            protected Map<String, String> getParams(){
            // Volley calls getParams when it builds the body, so currentDate and type are read at
            // send time, not when getWord created the request.
            Preferences.getInstance().load(WordOfDay.this);  
            Map<String, String> params = new HashMap<String, String>();
            params.put("currentWodDate", currentDate);
            params.put("type",type);
            params.put("appName", "MBA Exams Guide");
            params.put("appCategory", "MBA");
            params.put("userId", Preferences.getInstance().userId);
            return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError { 
              Map<String, String>  params = new HashMap<String, String>();  
              params.put("Content-Type","application/x-www-form-urlencoded");  
              return params;  
            }
         };
         // 25000 ms per-attempt timeout, with Volley's default retry count and backoff multiplier.
         requestObject.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
         if(Utils.isNetworkAvailable(this))
         {
        	 	queue.add(requestObject);
         }
         else
         {
        	 	AppUsageTrackAPI.trackErrorEvent("error", "viewPage", "WordOfDay getWord", System.currentTimeMillis(), null, "Internet connection not available.");
        	 	// In this branch nothing is queued, so the spinner is hidden right away.
        	 	Utils.showToastOnUI(WordOfDay.this, "Unable to fetch data, kindly enable internet settings!");
        	 	setSupportProgressBarIndeterminateVisibility(false);
         }
       }
   public void printDebugMessage(){
      System.out.println("aaa");//Dummy method for placeholder
   }
   /**
    * Fills the title and date, rebuilds the detail sections, then records the new date and sets
    * navigation visibility. Because currentDate is assigned after the getString calls, a missing
    * "word" or "wodDate" throws before it changes, and the next fetch uses the old date.
    */
   private void populateData(JSONObject responseObject) throws JSONException{
      wordName.setText(responseObject.getString("word"));
      date.setText(responseObject.getString("wodDate"));
      populateDetailLayout(responseObject);
      currentDate = responseObject.getString("wodDate");
      // A button is shown only when its flag is present and equals 1. INVISIBLE keeps the button's
      // layout space, so the row does not shift between words.
      if(responseObject.has("previousDate") && responseObject.getInt("previousDate") == 1)
         previous.setVisibility(View.VISIBLE);
      else
         previous.setVisibility(View.INVISIBLE);
      if(responseObject.has("nextDate") && responseObject.getInt("nextDate") == 1)
         next.setVisibility(View.VISIBLE);
      else
         next.setVisibility(View.INVISIBLE);
         
   }
   /**
    * Clears and rebuilds the detail sections, then applies the vote state and count from the same
    * response. A JSONException skips every section after the failing key, along with the vote
    * handling.
    */
   private void populateDetailLayout(JSONObject jsonObject){
      // Without this, each fetch would stack its sections under the previous word's.
      containerView.removeAllViews();
      LayoutInflater inflator = getLayoutInflater();
      try{
         // Each of the five sections is added only when its key exists and its text is non-empty,
         // always in the same order: description, speech, synonyms, antonym, example.
         if(jsonObject.has("wordDesc") && !jsonObject.getString("wordDesc").equals("")){
            View descView =inflator.inflate(R.layout.wordpropertylayout, null);
            ((TextView)descView.findViewById(R.id.headingLabel)).setText("DESCRIPTION");
            ((TextView)descView.findViewById(R.id.descriptionLabel)).setText(jsonObject.getString("wordDesc"));
            ((TextView)descView.findViewById(R.id.headingLabel)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
            ((TextView)descView.findViewById(R.id.descriptionLabel)).setTypeface(Typefaces.get(this, "Roboto-Light"));
            containerView.addView(descView);
         }
         if(jsonObject.has("speech") && !jsonObject.getString("speech").equals("")){
            View speechView =inflator.inflate(R.layout.wordpropertylayout, null);
            ((TextView)speechView.findViewById(R.id.headingLabel)).setText("SPEECH");
            ((TextView)speechView.findViewById(R.id.descriptionLabel)).setText(jsonObject.getString("speech"));
            ((TextView)speechView.findViewById(R.id.headingLabel)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
            ((TextView)speechView.findViewById(R.id.descriptionLabel)).setTypeface(Typefaces.get(this, "Roboto-Light"));
            containerView.addView(speechView);
         }
         if(jsonObject.has("synonyms") && !jsonObject.getString("synonyms").equals("")){
            View synonymsView =inflator.inflate(R.layout.wordpropertylayout, null);
            ((TextView)synonymsView.findViewById(R.id.headingLabel)).setText("SYNONYMS");
            ((TextView)synonymsView.findViewById(R.id.descriptionLabel)).setText(jsonObject.getString("synonyms"));
            ((TextView)synonymsView.findViewById(R.id.headingLabel)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
            ((TextView)synonymsView.findViewById(R.id.descriptionLabel)).setTypeface(Typefaces.get(this, "Roboto-Light"));
            containerView.addView(synonymsView);
         }
         if(jsonObject.has("antonym") && !jsonObject.getString("antonym").equals("")){
            View antonymView = inflator.inflate(R.layout.wordpropertylayout, null);
            ((TextView)antonymView.findViewById(R.id.headingLabel)).setText("ANTONYM");
            ((TextView)antonymView.findViewById(R.id.descriptionLabel)).setText(jsonObject.getString("antonym"));
            ((TextView)antonymView.findViewById(R.id.headingLabel)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
            ((TextView)antonymView.findViewById(R.id.descriptionLabel)).setTypeface(Typefaces.get(this, "Roboto-Light"));
            containerView.addView(antonymView);
         }
         if(jsonObject.has("example") && !jsonObject.getString("example").equals("")){
            View exampleView =inflator.inflate(R.layout.wordpropertylayout, null);
            ((TextView)exampleView.findViewById(R.id.headingLabel)).setText("EXAMPLE");
            ((TextView)exampleView.findViewById(R.id.descriptionLabel)).setText(jsonObject.getString("example"));
            ((TextView)exampleView.findViewById(R.id.headingLabel)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
            ((TextView)exampleView.findViewById(R.id.descriptionLabel)).setTypeface(Typefaces.get(this, "Roboto-Light"));
            containerView.addView(exampleView);
         }
         
         // Syncs likeState and the icons from the server. A value outside -1, 0 and 1 leaves both
         // as they were from the previous word, and an unreadable value clears the icons but keeps
         // likeState.
         if(jsonObject.has("likedstatus")){
			try
			{
				int likestatus = jsonObject.getInt("likedstatus") ;
				switch(likestatus){
				  case -1:
					 mlike.clearColorFilter();
					 mdislike.setColorFilter(getResources().getColor(R.color.like_background));
					 likeState = likestatus ;
					 break;
				   case 0:
					  mlike.clearColorFilter();
					  mdislike.clearColorFilter();
					  likeState = likestatus;
					  break;
				   case 1:
					  likeState = likestatus ;
					  mlike.setColorFilter(getResources().getColor(R.color.like_background));
					  mdislike.clearColorFilter();
					  break;
				}
            }
			catch(Exception w)
			{
				mlike.clearColorFilter();
				mdislike.clearColorFilter();
            }
		}
       
		if(jsonObject.has("likenum")){
			try
			{
				// The count is parsed from its string form. For example, "abc" throws inside this
				// try and the text becomes "0" with visibility left unchanged.
				int likenum = Integer.valueOf(jsonObject.getString("likenum")) ;	  		  
				mlikecount.setText(likenum+"");
				// The label is only shown for counts above 100: 100 is hidden and 101 is shown.
				// Its text is still updated while hidden, and the tap handlers read it from there.
				if(likenum > 100)
					mlikecount.setVisibility(View.VISIBLE);
				else
					mlikecount.setVisibility(View.GONE);
            }
			catch(Exception w)
			{
				mlikecount.setText("0");
            }
		}
         }
      catch(JSONException ex){
         ex.printStackTrace();
         AppUsageTrackAPI.trackErrorEvent("error", "viewPage", "WordOfDay populateDetailLayout", System.currentTimeMillis(), ex.getMessage(), "JSONEception");
      }
   }
   @Override
   protected void onPause() {
       super.onPause();
       // The instance hashCode tags the event, so this close matches the open sent from onResume
       // of the same activity instance.
       AppUsageTrackAPI.trackScreenView("WordOfDay", ""+hashCode(), System.currentTimeMillis(), "closeScreen");
   }

   @Override
   protected void onResume() {
       super.onResume();
       // Initialises the tracker again on every resume, so that the open event is tracked even if
       // the activity was resumed without going through onCreate.
       AppUsageTrackAPI.initTracker(this);
       AppUsageTrackAPI.trackScreenView("WordOfDay", ""+hashCode(), System.currentTimeMillis(), "openScreen");
   }
}
