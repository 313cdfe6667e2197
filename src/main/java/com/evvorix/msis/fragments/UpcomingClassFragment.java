/*
 * Shows the signed-in student's upcoming class sessions in a list, first from a locally cached
 * copy and then from a fresh server fetch. onCreateView binds the cached JSON array through
 * initData, then getUpcomingSessions posts the user name to the server, writes the returned array
 * back to the Volley cache under a per-user key and rebinds the list with a new adapter. The
 * refresh menu item repeats the fetch and also shows progress through setRefreshActionButtonState.
 * Screen open and close events are reported in onResume and onPause.
 */
package com.evvorix.msis.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evvorix.msis.R;
import com.evvorix.msis.utils.AppUsageTrackAPI;
import com.evvorix.msis.utils.Preferences;
import com.evvorix.msis.utils.Typefaces;
import com.evvorix.msis.utils.Utils;
import com.evvorix.msis.utils.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpcomingClassFragment extends Fragment {
	
	private static String TAG="UpcomingClassFragment";
	/**
	 * Host activity captured in onAttach and used as the Context for Volley, preferences, toasts
	 * and typefaces, so those calls assume the fragment is attached.
	 */
	private ActionBarActivity instance;
	private ListView upcomingClassListView;
	/**
	 * Latest session rows, from the cache or the server; null while nothing has been cached.
	 */
	private JSONArray sessionArray;
	private UpcomingClassListViewAdapter listViewAdapter;
	private JSONObject responseObject;
	/**
	 * Null until onCreateOptionsMenu runs, which is why setRefreshActionButtonState checks it.
	 */
	private Menu optionsMenu;
	private static final int MY_PERMISSIONS_REQUEST_CAMERA = 1;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		instance = (ActionBarActivity) activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The list's empty view is shown while no adapter is set or the adapter has no rows.
		View rootView = inflater.inflate(R.layout.listlayout, container, false);
		upcomingClassListView=(ListView)rootView.findViewById(R.id.dataList);
		View emptyView = rootView.findViewById(R.id.empty);
		upcomingClassListView.setEmptyView(emptyView);
		// Cached rows are bound before the network call so something appears at once; the fetch
		// then replaces them.
		initData();
		getUpcomingSessions();
		// On first creation the menu does not exist yet when the fetch above starts, so no spinner
		// is shown for that first load.
		setHasOptionsMenu(true);
		return rootView;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		optionsMenu = menu;
		inflater.inflate(R.menu.datamenu, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean success=true;
		// The refresh case only breaks, so it reports the item as handled with success still true.
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(instance);
			return true;
		case R.id.action_menu_refresh:
			if (Utils.isNetworkAvailable(instance)){
				getUpcomingSessions();
			} else { 
				Utils.showToastOnUI(instance, "Unable to fetch data, kindly enable internet settings!");
				try{
					Intent intent = new Intent(Intent.ACTION_MAIN);
					// This settings component may not exist on a given device; the empty catch
					// then leaves the toast as the only feedback.
					intent.setClassName("com.android.phone", "com.android.phone.NetworkSetting");
					startActivity(intent);
				}
				catch(Exception ex){}
			}
			break;
		default:
			success=super.onOptionsItemSelected(item);
		}
		return success;
	}


	/**
	 * The cache key is the endpoint URL plus the stored user name and "/STUDENT", the same key
	 * onResponse writes, so each user reads only their own cached list.
	 */
	private void initData() {
		Cache.Entry entry = VolleySingleton.getInstance(instance).getRequestQueue().getCache().get("http://www.sis-server.example/mapp/app/NextSessions.jsp"+Preferences.getInstance().userName+"/STUDENT");
		try {
			// A missing entry leaves the array null; otherwise the bytes are the array's JSON text
			// as written by onResponse. If parsing fails, sessionArray keeps its earlier value.
			if(entry==null)
				sessionArray=null;
			else
				sessionArray = new JSONArray(new String(entry.data));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// With nothing cached no adapter is set, so the empty view stays until a fetch succeeds.
		if(sessionArray!=null){
			listViewAdapter=new UpcomingClassListViewAdapter(instance,sessionArray);
			upcomingClassListView.setAdapter(listViewAdapter);
			upcomingClassListView.setAdapter(new UpcomingClassListViewAdapter(instance, sessionArray));
			listViewAdapter.notifyDataSetChanged();
		}
	}
	
	protected void getUpcomingSessions() {
		// Reloads stored preferences so the user name in the request and cache key is current.
		Preferences.getInstance().load(instance);
		// Each path below, success, server error code, bad JSON, network failure and no
		// connection, switches the spinner off again.
		setRefreshActionButtonState(true);
		RequestQueue queue = VolleySingleton.getInstance(instance).getRequestQueue();
		String url = "http://www.sis-server.example/mapp/app/NextSessions.jsp";
		StringRequest requestObject;
		requestObject = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					responseObject = new JSONObject(response);
					System.out.println(responseObject.toString());
					// Success needs an "errorcode" field equal to 0; anything else is handled as a
					// server-reported failure.
					if (responseObject.has("errorcode") && responseObject.getInt("errorcode")==0) {
						// A missing "UpcomingSession" key throws JSONException and ends in the
						// generic error toast below.
						sessionArray=new JSONObject(response).getJSONArray("UpcomingSession");
						// An empty array is cached and shown too, so no earlier rows stay.
						if(sessionArray!=null){
							Cache.Entry cacheEntry = new Cache.Entry();
							// Only the array text is stored, not the whole response, matching what
							// initData parses back.
							cacheEntry.data=sessionArray.toString().getBytes();
							VolleySingleton.getInstance(instance).getRequestQueue().getCache().put("http://www.sis-server.example/mapp/app/NextSessions.jsp"+Preferences.getInstance().userName+"/STUDENT", cacheEntry);
							upcomingClassListView.invalidateViews();
							listViewAdapter=new UpcomingClassListViewAdapter(instance,sessionArray);
							upcomingClassListView.setAdapter(new UpcomingClassListViewAdapter(instance, sessionArray));
							listViewAdapter.notifyDataSetChanged();
						}
					}
					else{
						// If "errorMessage" is absent, getString throws and the catch shows the
						// generic error instead.
						Utils.showToastOnUI(instance,responseObject.getString("errorMessage"));
					}
					setRefreshActionButtonState(false);
				} catch (JSONException e) {
					e.printStackTrace();
					setRefreshActionButtonState(false);
					Utils.showToastOnUI(instance,"Error fetching information! Please try after sometime.");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				setRefreshActionButtonState(false);
				Utils.showToastOnUI(instance,"Error fetching information! Please try after sometime.");
			}
		}) {

			@Override
			protected Map<String, String> getParams() {
				Preferences.getInstance().load(instance);
				Map<String, String> params = new HashMap<String, String>();
				params.put("username",Preferences.getInstance().userName);
				params.put("userType","STUDENT");
				return params;
			}
		};
		// Allows 25 seconds per attempt, with Volley's default retry count and backoff multiplier.
		requestObject.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// Checked before queuing so an offline device gets an immediate toast rather than waiting
		// for a timeout.
		if (Utils.isNetworkAvailable(instance))
			queue.add(requestObject);
		else { 
			Utils.showToastOnUI(instance, "Unable to fetch data, kindly enable internet settings!");
			setRefreshActionButtonState(false);
		}
	}
	
	/**
	 * Puts an indeterminate progress view in place of the refresh icon while loading and restores
	 * the icon when called with false; does nothing before the menu exists.
	 */
	public void setRefreshActionButtonState(boolean refreshing) {
		if (optionsMenu != null) {
			final MenuItem refreshItem = optionsMenu.findItem(R.id.action_menu_refresh);
			if (refreshItem != null) {
				if (refreshing) {
					MenuItemCompat.setActionView(refreshItem, R.layout.actionbar_indeterminate_progress);
				} else {
					MenuItemCompat.setActionView(refreshItem, null);
				}
			}
		}
	}
	
	/**
	 * Holds a row's TextViews in its tag so findViewById runs only when a row is first inflated,
	 * not on every reuse.
	 */
	static class ViewHolder {
		  TextView topic;
		  TextView faculty;
		  TextView time;
		  TextView date;
		  TextView monthyear;
		  TextView description;
	}
	
	/**
	 * Maps each list position to the JSON session object at the same index in classList.
	 */
	public class UpcomingClassListViewAdapter extends BaseAdapter {
		public Context context;
		public String[] vendorNames;
		private LayoutInflater mInflater;
		public JSONArray classList;

		public UpcomingClassListViewAdapter(Context context, JSONArray classList) {
			this.mInflater = LayoutInflater.from(context);
			this.context = context;
			this.classList=classList;
		}

		public int getCount() {
			return classList.length();
		}

		/**
		 * Returns the position itself rather than the JSON object; row data is read from classList
		 * directly.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// A null convertView means no row is available for reuse, so a new one is inflated and
			// its holder attached.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.upcomingclasslistitem,null);
				holder = new ViewHolder();
				holder.topic=(TextView) convertView.findViewById(R.id.topic);
				holder.faculty=(TextView) convertView.findViewById(R.id.faculty);
				holder.date=(TextView) convertView.findViewById(R.id.date);
				holder.monthyear=(TextView) convertView.findViewById(R.id.monthyear);
				convertView.setTag(holder);
			} 
			else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				holder.topic.setTypeface(Typefaces.get(instance, "Roboto-Regular"));
				holder.faculty.setTypeface(Typefaces.get(instance, "Roboto-Light"));
				holder.date.setTypeface(Typefaces.get(instance, "Roboto-Light"));
				holder.monthyear.setTypeface(Typefaces.get(instance, "Roboto-Light"));
				
				// Each row reads "description", "faculty", "date" and "TIME"; the "TIME" value
				// goes into the monthyear view.
				holder.topic.setText(classList.getJSONObject(position).get("description").toString());
				holder.faculty.setText("Faculty: "+classList.getJSONObject(position).get("faculty").toString());
				holder.date.setText(classList.getJSONObject(position).get("date").toString());
				holder.monthyear.setText(classList.getJSONObject(position).get("TIME").toString());

				// Rows are disabled and carry no click listener, so the list is display-only.
				convertView.setEnabled(false);
				convertView.setOnClickListener(null);
			}
			catch (JSONException je) {
				// A missing key stops filling at that field; the row is still returned with
				// whatever text it already held.
				je.printStackTrace();
			}
			return convertView;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Reports this screen closing with the instance hash code as an identifier and the current
		// time; onResume sends the matching open event.
		AppUsageTrackAPI.trackScreenView(TAG, "" + hashCode(), System.currentTimeMillis(), "closeScreen");
	}
	@Override
	public void onResume() {
		super.onResume();
		AppUsageTrackAPI.trackScreenView(TAG, "" + hashCode(), System.currentTimeMillis(), "openScreen");
	}
}
