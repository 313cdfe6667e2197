/*
 * Shows the signed-in user's notices in a list, first from Volley's cache and then from a POST to
 * the notice-board service. onCreate builds the action bar, then calls initData, which reads a
 * cached JSON array stored under a key built from the user name. It then calls getNotifications,
 * which posts the user name and fixed fields. When errorcode is 0, the response handler takes the
 * Notices array, writes it back under the same cache key and rebinds the list. Both paths share
 * notificationArray, and NotificationListViewAdapter draws each row from an element's noticeTitle
 * and noticeContent. A title-bar spinner runs while the request is pending.
 */
package com.evvorix.msis;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyNotifications extends ActionBarActivity {
	private final static String TAG = "MyNotifications";
	private ListView notificationListView;
	/**
	 * Holds the notices currently shown; it stays null until the cache or the server supplies an
	 * array.
	 */
	private JSONArray notificationArray;
	private NotificationListViewAdapter listViewAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUsageTrackAPI.initTracker(this);
		// Window features have to be requested before setContentView; this one enables the spinner
		// that getNotifications switches on and off.
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.listlayout);
		getSupportActionBar().setIcon(R.drawable.top_bar_icon);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		View customView = LayoutInflater.from(this).inflate(
				R.layout.action_bar_layout, null);
		((TextView) customView.findViewById(R.id.actionBarTitle))
				.setText("My Notifications");
		((TextView) customView.findViewById(R.id.actionBarTitle))
				.setTypeface(Typefaces.get(this, "Roboto-Regular"));
		customView
				.findViewById(R.id.actionBarBackground)
				.setBackgroundDrawable(
						new ColorDrawable(Color.parseColor("#16a085")));
		getSupportActionBar().setCustomView(customView);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#16a085")));

		notificationListView = (ListView) findViewById(R.id.dataList);

		// notificationArray is still null at this point, and this adapter is not attached to the
		// list. The list gets an adapter only once initData or the response has a non-null array,
		// because getCount calls length() on it.
		listViewAdapter = new NotificationListViewAdapter(this,
				notificationArray);
		// Cached notices are bound before the network request starts, so an earlier result is on
		// screen while the request is pending.
		initData();
		getNotifications();
		AppUsageTrackAPI.trackAppScreenUsage("MY_NOTIFICATIONS");
	}

	@Override
	public void onSupportContentChanged() {
		super.onSupportContentChanged();
		notificationListView = (ListView) findViewById(R.id.dataList);
		View emptyView = findViewById(R.id.empty);
		notificationListView.setEmptyView(emptyView);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	private void initData() {
		try {
			// The key is a fixed service address followed by the user name, the same key the
			// success handler writes, so each user name has its own cached list.
			Cache cache = VolleySingleton.getInstance(this).getRequestQueue()
					.getCache();
			Cache.Entry entry = cache
					.get("http://www.notices.example/mapp/app/NoticeBoardApi.jsp/"
							+ Preferences.getInstance().userName);
			if (entry == null) {
				notificationArray = null;
			} else {
				// Entry data holds the array's JSON text written by the success handler. It is
				// decoded with the platform default charset, matching getBytes() on the writing
				// side.
				String notificationString = new String(entry.data);
				notificationArray = new JSONArray(notificationString);
			}
		} catch (JSONException e) {
			// Reached when the cached text is not a JSON array; the error is reported, and
			// notificationArray keeps its earlier value for the check below.
			AppUsageTrackAPI
					.trackErrorEvent("error", "viewNotifications",
							"MyNotifications initData",
							System.currentTimeMillis(), e.getMessage(),
							"JSONEception");
			e.printStackTrace();
		}
		// Binding happens only for a non-null array, because the adapter's getCount calls length()
		// on it.
		if (notificationArray != null) {
			listViewAdapter = new NotificationListViewAdapter(this,
					notificationArray);
			notificationListView.setAdapter(listViewAdapter);
			notificationListView.setAdapter(new NotificationListViewAdapter(
					this, notificationArray));
			listViewAdapter.notifyDataSetChanged();
		} else {
			// A missing cache entry, as on a first visit for this user name, is logged as an error
			// event and not shown to the user.
			AppUsageTrackAPI.trackErrorEvent("error", "viewNotifications",
					"MyNotifications initData", System.currentTimeMillis(),
					null, "No notifications available.");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	protected void getNotifications() {
		// Preferences are reloaded so that userName is current for both the request parameters and
		// the cache key.
		Preferences.getInstance().load(this);
		setSupportProgressBarIndeterminateVisibility(true);
		RequestQueue mRequestQueue = VolleySingleton.getInstance(this)
				.getRequestQueue();
		String url = "https://www.notices.example/mapp/app/NoticeBoardApi.jsp";
		StringRequest requestObject = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						try {
							JSONObject jsonObject = new JSONObject(response);
							System.out.println(jsonObject.toString());
							// Success needs an errorcode field equal to 0; a missing field or a
							// non-zero value goes to the else branch, which only logs. For
							// example, {"errorcode":0,"Notices":[...]} is accepted, while
							// {"errorcode":1} leaves the list as it was.
							if (jsonObject.has("errorcode")
									&& jsonObject.getInt("errorcode") == 0) {
								// getJSONArray throws JSONException when Notices is absent or not
								// an array, and that lands in the catch block below.
								notificationArray = new JSONObject(response)
										.getJSONArray("Notices");

								if (notificationArray != null
										&& notificationArray.length() >= 0) {
									printDebugMessage();
									// Only data is set on the entry. The array is stored under the
									// same user-specific key that initData reads, so the next
									// visit starts from this result.
									Cache.Entry cacheEntry = new Cache.Entry();
									cacheEntry.data = notificationArray
											.toString().getBytes();
									VolleySingleton
											.getInstance(
													MyNotifications.this)
											.getRequestQueue()
											.getCache()
											.put("http://www.notices.example/mapp/app/NoticeBoardApi.jsp/"
													+ Preferences
															.getInstance().userName,
													cacheEntry);
									notificationListView.invalidateViews();
									listViewAdapter = new NotificationListViewAdapter(
											MyNotifications.this,
											notificationArray);
									notificationListView
											.setAdapter(new NotificationListViewAdapter(
													MyNotifications.this,
													notificationArray));
									listViewAdapter.notifyDataSetChanged();
								} else {
									AppUsageTrackAPI
											.trackErrorEvent("error", "viewNotifications", "MyNotifications getNotifications",
													System.currentTimeMillis(), null, "Received empty response from server.");
									Utils.showToastOnUI(
											MyNotifications.this,
											jsonObject
													.getString("errorMessage"));
								}
							}
							else{
								AppUsageTrackAPI
										.trackErrorEvent("error", "viewNotifications", "MyNotifications getNotifications",
												System.currentTimeMillis(), null, "ErrorCode != 0");
							}
							// The spinner is cleared after each parsed response, whether or not
							// errorcode was 0.
							setSupportProgressBarIndeterminateVisibility(false);
						} catch (JSONException e) {
							AppUsageTrackAPI
									.trackErrorEvent("error", "viewNotifications",
											"MyNotifications getNotifications",
											System.currentTimeMillis(),
											e.getMessage(), "JSONEception");
							e.printStackTrace();
							Utils.showToastOnUI(
									MyNotifications.this,
									"Error fetching notifications! Please try after sometime.");
							setSupportProgressBarIndeterminateVisibility(false);
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Runs for network failures, time-outs and error responses once the retry
						// policy is used up; the spinner is cleared here too.
						AppUsageTrackAPI
								.trackErrorEvent("error", "viewNotifications",
										"MyNotifications getNotifications",
										System.currentTimeMillis(),
										error.getMessage(), "VolleyError");
						Utils.showToastOnUI(MyNotifications.this,
								"Error fetching notifications! Please try after sometime.");
						setSupportProgressBarIndeterminateVisibility(false);
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Preferences.getInstance().load(MyNotifications.this);
				Map<String, String> params = new HashMap<String, String>();
				params.put("username", Preferences.getInstance().userName);
				params.put("userType", "STUDENT");
				params.put("appName", "MBA Exam Guide");
				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// Declares the form encoding used for the body built from getParams.
				params.put("Content-Type",
						"application/x-www-form-urlencoded");
				return params;
			}
		};
		// Each attempt waits up to 25 seconds, with Volley's default retry count and backoff
		// multiplier.
		requestObject.setRetryPolicy(new DefaultRetryPolicy(25 * 1000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// Without a network the request is never queued. The user is told, the event is logged,
		// and the spinner is turned off here because no listener will run.
		if (Utils.isNetworkAvailable(this)) {
			mRequestQueue.add(requestObject);
		} else {
			AppUsageTrackAPI.trackErrorEvent("error", "viewNotifications",
					"MyNotifications getNotifications",
					System.currentTimeMillis(), null,
					"Internet connection not available.");
			Utils.showToastOnUI(this,
					"Unable to fetch data, kindly enable internet settings!");
			setSupportProgressBarIndeterminateVisibility(false);
		}
	}

	public void printDebugMessage() {
		System.out.println("aaa");
	}

	/**
	 * Binds one row per element of notificationList. The array must be non-null, because getCount
	 * reads its length.
	 */
	public class NotificationListViewAdapter extends BaseAdapter {
		private final static String TAG = "NotificationListViewAdapter";
		public Context context;
		public String[] vendorNames;
		public JSONArray notificationList;
		private LayoutInflater mInflater;

		public NotificationListViewAdapter(Context context,
				JSONArray notificationList) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
			this.notificationList = notificationList;
		}

		/**
		 * Returns the position itself, not the JSON object, so a caller needing the notice has to
		 * read it from notificationList.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Newly inflated rows keep their two TextViews in a ViewHolder tag, so recycled rows
			// skip findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.notificationlistitem,
						null);

				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.description = (TextView) convertView
						.findViewById(R.id.description);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				holder.title.setText(notificationList.getJSONObject(position)
						.get("noticeTitle").toString());
				// noticeContent is parsed as HTML, then Linkify turns plain web addresses in the
				// rendered text into links.
				holder.description
						.setText(Html.fromHtml(notificationList
								.getJSONObject(position).get("noticeContent")
								.toString()));
				Linkify.addLinks(holder.description, Linkify.WEB_URLS);
				holder.title.setTypeface(Typefaces.get(MyNotifications.this,
						"Roboto-Regular"));
				holder.description.setTypeface(Typefaces.get(
						MyNotifications.this, "Roboto-Light"));
				// The row is disabled and given no click listener, so the row itself does not act
				// as a clickable item.
				convertView.setEnabled(false);
				convertView.setOnClickListener(null);
			} catch (JSONException e) {
				// A notice lacking noticeTitle or noticeContent is reported, and the row is
				// returned without those texts set from it.
				AppUsageTrackAPI.trackErrorEvent("error", "viewNotifications",
						"NotificationListViewAdapter getView",
						System.currentTimeMillis(), e.getMessage(),
						"JSONEception");
				e.printStackTrace();
			}

			return convertView;
		}

		@Override
		public int getCount() {
			return notificationList.length();
		}

	}

	/**
	 * Holds one row's title and description views; an instance is stored as the row view's tag.
	 */
	static class ViewHolder {
		TextView title;
		TextView description;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// hashCode identifies this activity instance, so this close event pairs with the open
		// event from onResume.
		AppUsageTrackAPI.trackScreenView("MyNotifications", ""
				+ hashCode(), System.currentTimeMillis(), "closeScreen");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The tracker is initialised on each resume, before the openScreen event is logged.
		AppUsageTrackAPI.initTracker(this);
		AppUsageTrackAPI.trackScreenView("MyNotifications", ""
				+ hashCode(), System.currentTimeMillis(), "openScreen");
	}

}
