/*
 * Shows one general-knowledge item per day, fetched from a backend with a Volley POST, and lets
 * the user step to earlier or later items and like or dislike the current one. getHistory sends
 * the fields currentDate and type, and a successful reply goes through populateData and
 * populateDetailLayout. Those two set the date label, the content views, the like state and count,
 * and which navigation buttons show. The like and dislike handlers change the shared fields
 * mlikestate and mlikecount first on screen, then post the tap through sendLikeToBackend. Every
 * request reads currentDate, so the date of the last loaded item drives both navigation and likes.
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
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GKOfDay extends ActionBarActivity {
	/**
	 * Holds the inflated content views and is emptied before each new item is drawn.
	 */
	private LinearLayout containerView; 
	private Button previous, next;
	private TextView date;
	/**
	 * currentDate stays empty until the first reply and then holds that reply's "hisDate". type is
	 * "Y" for the first load and "NEXT" or "BACK" after a button tap.
	 */
	private String currentDate, type;
	private ImageView mlike, mdislike;
	private TextView mlikecount;
	private String url = "http://www.backend.example/mapp/app/HistoryOfDay.jsp";
	/**
	 * 1 means liked, -1 disliked and 0 neither. The server's "likedstatus" sets it, and the two
	 * click handlers change it.
	 */
	private Integer mlikestate = 0;
	private String likeurl = "http://www.backend.example/mapp/app/LikeObject.jsp";
	private static final String TAG = "GKOfDay";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUsageTrackAPI.initTracker(this);
	    // Android needs window features requested before setContentView, so this call must stay
	    // above it.
	    supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	    setContentView(R.layout.activity_gkof_day);
        // An empty date with type "Y" makes up the first request, which the server answers with a
        // starting item.
        this.currentDate = "";
        this.type = "Y";
        
        // Custom Actionbar
        getSupportActionBar().setIcon(R.drawable.top_bar_icon);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
        View customNav = layoutInflater.inflate(R.layout.action_bar_layout, null);
        TextView title = (TextView) customNav.findViewById(R.id.actionBarTitle);
        title.setText("GK of the day");
        ((TextView)customNav.findViewById(R.id.actionBarTitle)).setTypeface(Typefaces.get(this,"Roboto-Regular"));
        customNav.findViewById(R.id.actionBarBackground).setBackgroundDrawable(new ColorDrawable(Color.parseColor("#e91e63")));
        getSupportActionBar().setCustomView(customNav);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#e91e63")));
        
        this.containerView = (LinearLayout)findViewById(R.id.gkContentLayout);
	    this.previous = (Button)findViewById(R.id.gkPrevious);
	    this.next = (Button)findViewById(R.id.gkNext);
	    this.date = (TextView)findViewById(R.id.gkDate);
	    this.mlike = (ImageView) findViewById(R.id.likegkod);
	    this.mdislike = (ImageView) findViewById(R.id.dislikegkod);
	    this.mlikecount = (TextView) findViewById(R.id.likecountgkod);
	    
	    date.setTypeface(Typefaces.get(this, "Roboto-Bold"));
	    next.setTypeface(Typefaces.get(this, "Roboto-Regular"));
	    previous.setTypeface(Typefaces.get(this, "Roboto-Regular"));
	    
	    this.next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The type must be set before getHistory, because the request's getParams reads
				// this field when Volley builds the body.
				type = "NEXT";
				getHistory();
			}
		});
	    
	    this.previous.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				type = "BACK";
				getHistory();
			}
		});
        
	    mlike.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int newstate = 0;
				// The label is the only record of the current total, so the count is read back
				// from its text each tap.
				int likecount = Integer.valueOf(mlikecount.getText().toString());
				
				// Going from disliked to liked removes one dislike and adds one like, so a count
				// of 10 becomes 12. A second tap on like undoes the like, so 10 becomes 9 and the
				// state returns to 0.
				switch(mlikestate) {
				case -1:
					mlike.setColorFilter(getResources().getColor(R.color.like_background));
					mdislike.clearColorFilter();
					newstate = 1;
					likecount += 2;
					break;
				case 0:
					mlike.setColorFilter(getResources().getColor(R.color.like_background));
					mdislike.clearColorFilter();
					newstate = 1;
					likecount++;
					break;
				case 1:
					mlike.clearColorFilter();
					mdislike.clearColorFilter();
					newstate = 0;
					likecount--;
					break;
				// An unexpected state leaves newstate at 0 and the count as read, so the item
				// falls back to neutral.
				default:
					break;
				}
				mlikestate = newstate;
				mlikecount.setText(likecount + "");
				// Sends 1 whether the tap set or cleared the like, so likeNum names the button
				// that was tapped, not the resulting state.
				sendLikeToBackend(currentDate, 1);
			}
		});
	    
	    mdislike.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int newstate = 0;
				int likecount = Integer.valueOf(mlikecount.getText().toString());
				
				// The mirror of the like handler: from liked (1), a count of 10 drops to 8, and
				// tapping dislike again while disliked restores one.
				switch(mlikestate) {
				case -1:
					mlike.clearColorFilter();
					mdislike.clearColorFilter();
					newstate = 0;
					likecount++;
					break;
				case 0:
					mlike.clearColorFilter();
					mdislike.setColorFilter(getResources().getColor(R.color.like_background));
					newstate = -1;
					likecount--;
					break;
				case 1:
					mlike.clearColorFilter();
					mdislike.setColorFilter(getResources().getColor(R.color.like_background));
					newstate = -1;
					likecount -= 2;
					break;
				default:
					break;
				}
				mlikestate = newstate;
				mlikecount.setText(likecount + "");
				sendLikeToBackend(currentDate, -1);
			}
		});
	    
	    // Call WebService
	    getHistory();
	    
	    AppUsageTrackAPI.trackAppScreenUsage("GK_OF_DAY");
    }



	//Send like to backend
	private void sendLikeToBackend(final String currentDate, final int like) {
		// The reply is only logged, and nothing on screen is rolled back on failure.
		StringRequest req = new StringRequest(Request.Method.POST, likeurl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i(TAG, "onResponse: Like submitted. " + response);	
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, "onErrorResponse: Error submitting like." + error.getMessage(), null);				
				
			}

			
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				
				params.put("appCategory", "MBA");
				params.put("appName", getResources().getString(R.string.app_name));
				// If the package lookup fails, appVersion is simply left out of the form.
				try {
					params.put("appVersion", MBAApplication.getContext().getPackageManager().getPackageInfo(MBAApplication.getContext().getPackageName(), 0).versionName);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				// Preferences are reloaded so that the userid sent is the latest stored value.
				Preferences.getInstance().load(MBAApplication.getContext());
				params.put("userid", Preferences.getInstance().userId);
				params.put("section", "gkOfDay");
				try {
					// Turns the dd-MM-yyyy date from the server into dd-MMM-yy with the month
					// abbreviation upper-cased, in the default locale. Before the first load
					// currentDate is empty, so parsing throws and "id" is left out.
					SimpleDateFormat inFormat = new SimpleDateFormat("dd-MM-yyyy");
					SimpleDateFormat outForamt = new SimpleDateFormat("dd-MMM-yy");
					GregorianCalendar gcal = new GregorianCalendar();
					gcal.setTime(inFormat.parse(currentDate));
					params.put("id", outForamt.format(gcal.getTime()).toUpperCase());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				params.put("likeNum", "" + like);
				return params;
			}
		};
		// Offline taps are not queued or retried. Only an error event is tracked, while the
		// on-screen count has already changed.
		if(Utils.isNetworkAvailable(MBAApplication.getContext())) {
			VolleySingleton.getInstance(MBAApplication.getContext()).getRequestQueue().add(req);
		} else {
			AppUsageTrackAPI.trackErrorEvent("error", "takeTest", "GKOfDay userReportedError", System.currentTimeMillis(), null, "Internet connection not available.");
		}
	}//Like Submit to backend done
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    // The Up button goes to the parent activity through NavUtils, and every other item goes to
	    // the default handling.
	    case android.R.id.home:
	        // This is called when the Home (Up) button is pressed
	        // in the Action Bar.
	        NavUtils.navigateUpFromSameTask(this);
	        return true;
	    }
	    return super.onOptionsItemSelected(item);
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
	 * Calls WS to get the previous/ next GK of the day
	 */
	protected void getHistory() {
		// Loads preferences before the request is built, and getParams loads them again when it
		// runs.
		Preferences.getInstance().load(this);
		// Every path turns the spinner off again: reply parsed, reply unparseable, Volley error,
		// or no network.
		setSupportProgressBarIndeterminateVisibility(true);
		RequestQueue queue = VolleySingleton.getInstance(this).getRequestQueue();
    	StringRequest requestObject = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
    				@Override
                    public void onResponse(String response) {
    					JSONObject responseObject;
						try {
							printDebugMessage();
							responseObject = new JSONObject(response);
							System.out.println(responseObject.toString());

		    				// Only errorcode 0 shows data. A missing or non-zero code just hides
		    				// the spinner, with no message to the user.
		    				if (responseObject.has("errorcode") && responseObject.getInt("errorcode") == 0) {
		    					try {
		    						populateData(responseObject);
		    						// By now populateData has updated currentDate, so the tracked
		    						// path holds the newly shown date and the direction that led
		    						// to it.
		    						AppUsageTrackAPI.trackPageView(url+ "/" + GKOfDay.this.currentDate +"/"+GKOfDay.this.type, System.currentTimeMillis(), "viewGKOfDay", null, responseObject.getString("hisDate"));
								} catch (JSONException e) {
									AppUsageTrackAPI.trackErrorEvent("error", "viewPage", "GKOfDay getHistory", System.currentTimeMillis(), e.getMessage(), "JSONEception");
									e.printStackTrace();
								}
		    				}
		    				setSupportProgressBarIndeterminateVisibility(false);
		    				
						} catch (JSONException e) {
							AppUsageTrackAPI.trackErrorEvent("error", "viewPage", "GKOfDay getAndShowAds", System.currentTimeMillis(), e.getMessage(), "JSONEception");
							e.printStackTrace();
							Utils.showToastOnUI(GKOfDay.this, "Error fetching GK of the day! Please try after sometime.");
		    				setSupportProgressBarIndeterminateVisibility(false);
						}
    				}
    			}, 
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	AppUsageTrackAPI.trackErrorEvent("error", "viewPage", "GKOfDay getAndShowAds", System.currentTimeMillis(), error.getMessage(), "VolleyError");
                    	Utils.showToastOnUI(GKOfDay.this, "Error fetching GK of the day! Please try after sometime.");
        				setSupportProgressBarIndeterminateVisibility(false);
                    }
                }
            )
		{
             @Override
             protected Map<String, String> getParams() {  
            	 // Runs when Volley encodes the body, so it sends the field values as they stand
            	 // at that moment.
            	 Preferences.getInstance().load(GKOfDay.this);
            	 Map<String, String> params = new HashMap<String, String>();
            	 params.put("currentWodDate", GKOfDay.this.currentDate);
            	 params.put("type", GKOfDay.this.type);
            	 params.put("appName", "MBA Exams Guide");
            	 params.put("appCategory", "MBA");
            	 params.put("userId", Preferences.getInstance().userId);
            	 return params;
             }
             @Override
             public  Map<String, String> getHeaders() throws AuthFailureError {
                 HashMap<String, String> params = new HashMap<String, String>();
                 params.put("Content-Type","application/x-www-form-urlencoded");        
                 return params;
             }
        };
        // Raises the socket timeout to 25 seconds and keeps Volley's default retry count and
        // backoff.
        requestObject.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        if(Utils.isNetworkAvailable(this)) {
            queue.add(requestObject);
        } else {
        	AppUsageTrackAPI.trackErrorEvent("error", "viewPage", "GKOfDay getAndShowAds", System.currentTimeMillis(), null , "Internet connection not available.");
        	Utils.showToastOnUI(this, "Unable to fetch data, kindly enable internet settings!");
    		setSupportProgressBarIndeterminateVisibility(false);
        }
	}
	
	/**
	 * debug statements
	 */
	public void printDebugMessage() {
		System.out.println("aaa");	
	}
	
	/**
	 * populates data
	 * @param responseObject
	 * @throws JSONException
	 */
	private void populateData(JSONObject responseObject) throws JSONException {
		// The label and the content are drawn before currentDate changes. A JSONException from
		// getString stops the rest, leaving currentDate and the buttons as they were.
		this.date.setText(responseObject.getString("hisDate"));
		this.populateDetailLayout(responseObject);
		this.currentDate = responseObject.getString("hisDate");
		
		// A button shows only when its flag is exactly 1. INVISIBLE hides it but keeps its space,
		// so the layout does not shift.
		if (responseObject.has("previousDate") && responseObject.getInt("previousDate") == 1) {
			this.previous.setVisibility(View.VISIBLE);
		} else {
			this.previous.setVisibility(View.INVISIBLE);
		}
		
		if (responseObject.has("nextDate") && responseObject.getInt("nextDate") == 1) {
			this.next.setVisibility(View.VISIBLE);
		} else {
			this.next.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Populates the detail layout with dynamic views
	 * @param jsonObject
	 */
	private void populateDetailLayout(JSONObject jsonObject) {
		// Cleared first so that each reply replaces the previous item instead of adding to it.
		containerView.removeAllViews();
		LayoutInflater inflator = getLayoutInflater();
		try {
			// An empty "history" string adds no view, which leaves the container blank.
			if (jsonObject.has("history") && !jsonObject.getString("history").equals("")) {
				View v = inflator.inflate(R.layout.historypropertylayout, null);
				TextView heading = (TextView)v.findViewById(R.id.headingLabel);
				heading.setText("");
				TextView description = (TextView)v.findViewById(R.id.descriptionLabel);
				description.setText(jsonObject.getString("history"));
				((TextView)v.findViewById(R.id.descriptionLabel)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
				containerView.addView(v);
			}
			if (jsonObject.has("likedstatus")) {
				try {
					int likestatus = jsonObject.getInt("likedstatus");
					// Values other than -1, 0 and 1 leave both mlikestate and the tints as the
					// previous item set them.
					switch(likestatus) {
					case -1:
						mlike.clearColorFilter();
						mdislike.setColorFilter(getResources().getColor(R.color.like_background));
						mlikestate = likestatus;
						break;
					case 0:
						mlike.clearColorFilter();
						mdislike.clearColorFilter();
						mlikestate = likestatus;
						break;
					case 1:
						mlikestate = likestatus;
						mlike.setColorFilter(getResources().getColor(R.color.like_background));
						mdislike.clearColorFilter();
						break;
					}
				} catch(Exception e) {
					// A non-integer status clears both tints but leaves mlikestate unchanged.
					mlike.clearColorFilter();
					mdislike.clearColorFilter();
				}
			}
			if (jsonObject.has("likenum")) {
				try {
					// The text is always set, even when hidden, because the click handlers parse
					// it. For example, 120 shows and 40 is hidden.
					int likenum = Integer.valueOf(jsonObject.getString("likenum"));
					mlikecount.setText(likenum + "");
					if(likenum > 100) {
						mlikecount.setVisibility(View.VISIBLE);
					} else {
						mlikecount.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					// An unreadable count resets the text to "0" and leaves its visibility as it
					// was.
					mlikecount.setText("0");
				}
			}
		} catch (JSONException e) {
			AppUsageTrackAPI.trackErrorEvent("error", "viewPage", "GKOfDay populateDetailLayout", System.currentTimeMillis(), e.getMessage(), "JSONEception");
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The activity's hashCode pairs this close event with the matching open event in onResume.
		AppUsageTrackAPI.trackScreenView("GKOfDay", hashCode()+"", System.currentTimeMillis(), "closeScreen");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AppUsageTrackAPI.initTracker(this);
		AppUsageTrackAPI.trackScreenView("GKOfDay", hashCode()+"", System.currentTimeMillis(), "openScreen");
	}
}
