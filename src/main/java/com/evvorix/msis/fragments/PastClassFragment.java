/*
 * Shows the signed-in student's past class sessions as a list. It fills the list first from a
 * cached copy and then from a POST to the server. initData reads the Volley cache under a key
 * built from the URL, userName and "/STUDENT". getPastSessions sends username and userType, writes
 * the same key on errorcode 0, rebuilds the list and then calls getFeedbackQuestions. When some
 * session is unrated and feedback questions are available, either held already or delivered later
 * through questionsAvailable, showFbPopClsInLasWeek opens rating dialogs for recent sessions.
 * mInstanceStateSaved keeps those dialogs from being shown after onSaveInstanceState.
 */
package com.evvorix.msis.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evvorix.msis.R;
import com.evvorix.msis.SessionFeedback;
import com.evvorix.msis.singletons.UserFeedbackSingleton;
import com.evvorix.msis.utils.AppUsageTrackAPI;
import com.evvorix.msis.utils.Preferences;
import com.evvorix.msis.utils.Typefaces;
import com.evvorix.msis.utils.Utils;
import com.evvorix.msis.utils.VolleySingleton;
import com.evvorix.msis.vo.FeedbackQuesVO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class PastClassFragment extends Fragment implements UserFeedbackSingleton.SendFeedbackQuestionList {
	
	/**
	 * Host activity, cast in onAttach. It is the Context for Volley, toasts and typefaces, and
	 * supplies the support fragment manager for dialogs. A host that is not an ActionBarActivity
	 * fails the cast with ClassCastException.
	 */
	private ActionBarActivity instance;
	private PastClassListViewAdapter listViewAdapter;
	private static final String TAG = PastClassFragment.class.getSimpleName();
	private ListView pastClassListView;
	/**
	 * Latest session rows, from cache or server; rows are read for date, description, faculty,
	 * sessionId, facultyId, batchId and feedback_marked.
	 */
	private JSONArray sessionArray;
	/**
	 * Kept from onCreateOptionsMenu so setRefreshActionButtonState can reach the refresh item;
	 * until then it is null and that method does nothing.
	 */
	private Menu optionsMenu;
	private static final int MY_PERMISSIONS_REQUEST_CAMERA = 1;
	/**
	 * True from onSaveInstanceState until the next onResume or onAttach; while true,
	 * showFbPopClsInLasWeek does not show rating dialogs.
	 */
	private boolean mInstanceStateSaved;
	/**
	 * Feedback questions; null or empty until loaded from UserFeedbackSingleton.
	 */
	private ArrayList<FeedbackQuesVO> mfeedbackQuesList;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		instance = (ActionBarActivity)activity;
		mInstanceStateSaved = false;
	}

	@SuppressLint("InlinedApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.listlayout, container, false);
		pastClassListView = (ListView) rootView.findViewById(R.id.dataList);
		View empty = rootView.findViewById(R.id.empty);
		
		// The empty view is shown while the list has no adapter or the adapter reports zero rows.
		pastClassListView.setEmptyView(empty);
		
		// Cached rows are shown at once; getPastSessions then replaces them when the server
		// answers. optionsMenu is still null here, so the first fetch changes no menu item.
		initData();
		getPastSessions();
		setHasOptionsMenu(true);
		
		return rootView;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		this.optionsMenu = menu;
		inflater.inflate(R.menu.datamenu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = false;
		// Home navigates up; refresh refetches when online, otherwise tries to open the phone's
		// network settings screen.
		switch (item.getItemId()) {
			case android.R.id.home:
				NavUtils.navigateUpFromSameTask(instance);
				retval = true;
				break;
				
			case R.id.action_menu_refresh:
				if (Utils.isNetworkAvailable(instance)) {
					getPastSessions();
				} else {
					try {
						Utils.showToastOnUI(instance, "Unable to fetch data, kindly enable internet settings!");
						// Explicit component in the system phone package; where it cannot be
						// started, the catch shows a manual hint and logs an error event.
						Intent i = new Intent(Intent.ACTION_MAIN);
						i.setClassName("com.android.phone", "com.android.phone.NetworkSetting");
						startActivity(i);
					} catch (Exception e) {
						Utils.showToastOnUI(instance, "Please navigate to Settings > Data Usage > Enable Data");
						AppUsageTrackAPI.trackErrorEvent("error", "menu_button_refresh", "PastClassFragment onOptionsItemSelected", System.currentTimeMillis(), e.getLocalizedMessage(), "Exception");
					}
				}
				
				retval = true;
				break;
			
			default:
				retval = super.onOptionsItemSelected(item);
				break;
		}
		
		return retval;
	}

	private void initData() {
		
		VolleySingleton volleySingleton = VolleySingleton.getInstance(instance);
		RequestQueue queue = volleySingleton.getRequestQueue();
		
		String url = "http://www.app-server.example/mapp/portal/PrevSessions.jsp";
		try {
			Cache cache = queue.getCache();
			// Same key getPastSessions writes: for user "abc" it is the URL followed by
			// "abc/STUDENT".
			Cache.Entry entry = cache.get(url + Preferences.getInstance().userName + "/STUDENT");
			// Without a cached entry no adapter is set, so the empty view stays until the network
			// result arrives.
			if (entry == null) {
				sessionArray = null;
			}
			else {
				// Use the cached response
				sessionArray = new JSONArray(new String(entry.data));
			}
		}
		catch (JSONException e) {
			// A failed parse skips the assignment, so sessionArray keeps its earlier value and is
			// used below if it is not null.
			e.printStackTrace();
		}
		
		if(sessionArray != null) {
			// Creating the adapter
			listViewAdapter = new PastClassListViewAdapter(instance, this.sessionArray);
			// Default the listView with adapter
			pastClassListView.setAdapter(listViewAdapter);
			
			// Change the list adapter
			pastClassListView.setAdapter(new PastClassListViewAdapter(instance, this.sessionArray));
			listViewAdapter.notifyDataSetChanged();
		}
	}

	protected void getPastSessions() {
		// Reloads preferences so userName is current for the parameters and cache key.
		Preferences.getInstance().load(instance);
		// Shows the progress view; every path below (offline, error, success, JSON failure) resets
		// it.
		setRefreshActionButtonState(true);
		VolleySingleton volleySingleton = VolleySingleton.getInstance(instance);
		RequestQueue queue = volleySingleton.getRequestQueue();
		
		String url = "http://www.app-server.example/mapp/portal/PrevSessions.jsp";
		
		StringRequest requestObject = new StringRequest(com.android.volley.Request.Method.POST, url, new Response.Listener<String>() {
												        	@Override
												        	public void onResponse(String response) {
												        		try {
												        			JSONObject responseObject = new JSONObject(response);
												        			System.out.println(responseObject.toString());
												        			// Success needs errorcode present and equal to 0;
												        			// otherwise the server's errorMessage is toasted,
												        			// and a missing errorMessage throws into the catch
												        			// with its generic toast.
												        			if (responseObject.has("errorcode") && responseObject.getInt("errorcode") == 0) {
												        				// A response without a PastSession array throws
												        				// JSONException and ends in the catch.
												        				sessionArray = (new JSONObject(response)).getJSONArray("PastSession");
												        				if (sessionArray != null && sessionArray.length() >= 0) {
												        					// Only data is filled in; the entry is stored under
												        					// the key initData reads, so the next screen opening
												        					// starts from this list.
												        					Cache.Entry entry = new Cache.Entry();
												        					entry.data = sessionArray.toString().getBytes();
												        					VolleySingleton.getInstance(instance).getRequestQueue().getCache().put("http://www.app-server.example/mapp/portal/PrevSessions.jsp" + Preferences.getInstance().userName + "/STUDENT", entry);
												        					pastClassListView.invalidateViews();
												        					// Creating the adapter
												        					listViewAdapter = new PastClassListViewAdapter(instance, sessionArray);
												        					// Default the listView with adapter
												        					pastClassListView.setAdapter(new PastClassListViewAdapter(instance, sessionArray));
												        					listViewAdapter.notifyDataSetChanged();
												        					// Runs only after a successful list, so popups are
												        					// based on fresh server rows.
												        					getFeedbackQuestions();
												        				}
												        			}
												        			else {
												        				Utils.showToastOnUI(instance, responseObject.getString("errorMessage"));
												        			}
												        			setRefreshActionButtonState(false);
												        		}
												        		catch (JSONException e) {
												        			e.printStackTrace();
												        			setRefreshActionButtonState(false);
												        			Utils.showToastOnUI(instance, "Error fetching information! Please try after sometime.");
												        		}
												        	}
										        		}, 
										        		new Response.ErrorListener() {
										        			@Override
											        		public void onErrorResponse(VolleyError error) {
										        				// Network failures and timeouts (after retries) end
										        				// here.
										        				setRefreshActionButtonState(false);
										        				Utils.showToastOnUI(instance, "Error fetching information! Please try after sometime.");
											        		}
										        		}
										        	)
										        	{
										        		@Override
										        		protected Map<String, String> getParams() {
										        			Preferences.getInstance().load(instance);
										        			Map<String, String> mParams = new HashMap<String, String>();
										        			mParams.put("username", Preferences.getInstance().userName);
										        			mParams.put("userType", "STUDENT");
										        			return mParams;
										        		}
										        	};
		// Each attempt waits up to 25000 ms, with Volley's default retry count and backoff.
		requestObject.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// Offline, nothing is queued and the progress view is cleared at once.
		if (Utils.isNetworkAvailable(instance))
			queue.add(requestObject);
		else {
			Utils.showToastOnUI(instance, "Unable to fetch data, kindly enable internet settings!");
			setRefreshActionButtonState(false);
		}
	}
	
	/**
	 * Counts sessions that are no more than seven days old and have feedback_marked "N", and opens
	 * a RateClassFragment for the first two found. Dates are parsed as dd-MM-yyyy at midnight and
	 * compared with now minus seven days. If now is day 10 at 15:00, lastWeek is day 3 at 15:00,
	 * so a session dated day 3 is left out and day 4 is counted.
	 */
	private void showFbPopClsInLasWeek(JSONArray sessionArray) {
		int popupshown = 0;
		for (int i = 0;i < sessionArray.length(); i++) {
			try {
				JSONObject curObject = sessionArray.getJSONObject(i);
				String strDate = curObject.getString("date");
				SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
				Date objdate = formatter.parse(strDate);
				GregorianCalendar curCal = (GregorianCalendar) Calendar.getInstance(TimeZone.getTimeZone("GMT+5:30"));
				curCal.add(Calendar.DATE, -7);
				Date lastWeek = curCal.getTime();
				if (objdate.compareTo(lastWeek) >= 0) {
					if (curObject.has("feedback_marked") && curObject.getString("feedback_marked").equals("N")) {
						popupshown++;
						// popupshown grows for every match, but only the first two build dialogs.
						if (popupshown <= 2) {
							RateClassFragment rateclass = new RateClassFragment();
							Bundle b = new Bundle();
							b.putString("description", curObject.getString("description"));
							b.putString("sessionId", curObject.getString("sessionId"));
							b.putString("faculty", curObject.getString("faculty"));
							b.putString("date", curObject.getString("date"));
							b.putString("facultyId", curObject.getString("facultyId"));
							rateclass.setArguments(b);
							// A dialog skipped here (state saved or not resumed) still uses up one
							// of the two slots.
							if (!mInstanceStateSaved && isResumed()) {
								rateclass.show(instance.getSupportFragmentManager(), "rateclassdialog");
							}
						}
					}
				}
			} catch (JSONException e) {
				// A row with a missing field or unparseable date is skipped and the loop goes on.
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}
	
	// Holds the views of a list row
	static class ViewHolder {
		TextView topic;
		TextView faculty;
		TextView description;
		TextView feedback;
		TextView date;
		TextView monthyear;
    }
	
	// Adapter Class
	public class PastClassListViewAdapter extends BaseAdapter {
		
		public String[] vendorNames;
		
		private LayoutInflater mInflater;
		public Context context;
		/**
		 * Rows to display; getCount reads its length, so the array must not be null.
		 */
		public JSONArray classList;
		
		public PastClassListViewAdapter(Context context, JSONArray array) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
			
			this.classList = array;
		}
		
		public int getCount() {
			return classList.length();
		}
		
		/**
		 * Returns the position rather than the row; row data is read from classList.
		 */
		public Object getItem(int position) {
			return position;
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		@SuppressLint("SimpleDateFormat")
		public View getView(final int position, View convertView, ViewGroup parent) {
			View listView = convertView;
			final ViewHolder holder;
			// Views are inflated only for new rows; recycled rows reuse the ViewHolder stored in
			// the tag.
			if (convertView == null) {
				listView = mInflater.inflate(R.layout.pastclasslistitem, null);
				holder = new ViewHolder();
				holder.topic = (TextView) listView.findViewById(R.id.topic);
		        holder.faculty = (TextView) listView.findViewById(R.id.faculty);
		        holder.description = (TextView) listView.findViewById(R.id.description);
		        holder.feedback = (TextView) listView.findViewById(R.id.feedback);
		        holder.date = (TextView) listView.findViewById(R.id.date);
		        holder.monthyear = (TextView) listView.findViewById(R.id.monthyear);
		        listView.setTag(holder);
			}
			else {
				holder = (ViewHolder) listView.getTag();
			}
			try {
				holder.topic.setTypeface(Typefaces.get(instance, "Roboto-Regular"));
				holder.faculty.setTypeface(Typefaces.get(instance, "Roboto-Light"));
				holder.feedback.setTypeface(Typefaces.get(instance, "Roboto-Light"));
				holder.date.setTypeface(Typefaces.get(instance, "Roboto-Light"));
				holder.monthyear.setTypeface(Typefaces.get(instance, "Roboto-Light"));
				
				holder.topic.setText(classList.getJSONObject(position).get("description").toString());
				holder.faculty.setText("Faculty: " + classList.getJSONObject(position).get("faculty").toString());
				
				
				// OR keeps the existing paint flags and adds the underline.
				holder.feedback.setPaintFlags(holder.feedback.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
				
				// An unparseable date throws into the outer catch, skipping the date fields, the
				// feedback listener and the row disabling below.
				SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
				Date date; 
				String dtStart = classList.getJSONObject(position).getString("date");
				date = formatter.parse(dtStart);
				try {
					// The month text is the first three letters of the month name, a comma and the
					// year, so the name must have at least three characters.
					holder.date.setText(Integer.toString(Utils.getDateOfMonth(date)));
					holder.monthyear.setText(Utils.getMonthName(date).substring(0, 3) + ", " + Utils.getCurrentYear(date));
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				
				// position is captured, so the click reads the row at click time; batchId,
				// facultyId and sessionId must be integers, or a JSONException stops
				// SessionFeedback from opening.
				holder.feedback.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(instance, SessionFeedback.class);
						try {
							intent.putExtra("BATCH_ID", classList.getJSONObject(position).getInt("batchId"));
							intent.putExtra("FACULTY_ID", classList.getJSONObject(position).getInt("facultyId"));
							intent.putExtra("SESSION_ID", classList.getJSONObject(position).getInt("sessionId"));
							intent.putExtra("START_DATE", classList.getJSONObject(position).getString("date"));
							startActivity(intent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				// The row itself is disabled so only the underlined feedback text reacts to taps.
				listView.setEnabled(false);
				listView.setOnClickListener(null);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
            
			return listView;
		}
		
	}
	
	/**
	 * Swaps the refresh item's action view for an indeterminate progress layout while refreshing
	 * and removes it afterwards; no-op before the menu exists.
	 */
	public void setRefreshActionButtonState(boolean refreshing) {
		if (optionsMenu != null) {
			final MenuItem refreshItem = optionsMenu.findItem(R.id.action_menu_refresh);
			if (refreshItem != null) {
				if (refreshing) {
					MenuItemCompat.setActionView(refreshItem, R.layout.actionbar_indeterminate_progress);
				}
				else {
					MenuItemCompat.setActionView(refreshItem, null);
				}
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Closing event paired with the opening event in onResume; hashCode tells instances apart.
		AppUsageTrackAPI.trackScreenView(getClass().getSimpleName(), hashCode()+"", System.currentTimeMillis(), "closeScreen");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// State is live again, so rating dialogs may be shown.
		mInstanceStateSaved = false;
		AppUsageTrackAPI.initTracker(instance);
		AppUsageTrackAPI.trackScreenView(getClass().getSimpleName(), hashCode()+"", System.currentTimeMillis(), "openScreen");
	}
	
	/**
	 * Stops at the first session with feedback_marked "N"; if there is none, nothing else happens.
	 * Questions are fetched asynchronously, with this fragment as callback, only when both the
	 * local list and the singleton's list are null or empty. Otherwise the singleton's list is
	 * taken and popups are shown at once.
	 */
	private void getFeedbackQuestions() {
		boolean isMarked = true;
		
		for (int i = 0; i < sessionArray.length(); i++) {
			try {
				if (sessionArray.getJSONObject(i).has("feedback_marked") && sessionArray.getJSONObject(i).getString("feedback_marked").equals("N")) {
					isMarked = false;
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if (!isMarked) {
			if ((mfeedbackQuesList == null || mfeedbackQuesList.size() == 0) && (UserFeedbackSingleton.getInstance(instance).getFeedbackQues() == null || UserFeedbackSingleton.getInstance(instance).getFeedbackQues().size() == 0)) {
				UserFeedbackSingleton.getInstance(instance).fetchFbQuesFromServer(this);
			}
			else {
				mfeedbackQuesList = UserFeedbackSingleton.getInstance(instance).getFeedbackQues();
				showFbPopClsInLasWeek(sessionArray);
			}
		}
	}
	
	@Override
	public void questionsAvailable() {
		mfeedbackQuesList = UserFeedbackSingleton.getInstance(instance).getFeedbackQues();
    	if (mfeedbackQuesList != null && mfeedbackQuesList.size() > 0) {
    		showFbPopClsInLasWeek(sessionArray);
    	}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    // Marks state as saved so later responses do not try to show dialogs.
	    mInstanceStateSaved = true;
	}
}
