/*
 * Shows a screen with a list of test topics as buttons and a swipeable gallery of products above
 * it. On creation it first fills the list from the request queue's cache of the last module
 * response. It then sends two POST requests: one for products, which builds the gallery, and one
 * for modules, which rebuilds the list and rewrites that cache entry under the same URL key. Both
 * requests share the activity's indeterminate progress indicator, turning it on before sending and
 * off in their callbacks. Tapping a topic opens either a fixed detail screen or a module screen.
 */
package com.evvorix.msis;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evvorix.msis.adapter.GalleryAdapter;
import com.evvorix.msis.dao.DAO;
import com.evvorix.msis.utils.AppUsageTrackAPI;
import com.evvorix.msis.utils.Preferences;
import com.evvorix.msis.utils.Typefaces;
import com.evvorix.msis.utils.Utils;
import com.evvorix.msis.utils.VolleySingleton;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestGym extends ActionBarActivity {
	private static final String TAG = "TestGym";
	private ListView testTopicList;
	private TestTopicsListViewAdapter listViewAdapter;
	// Containers
	private JSONArray topicArray;
	// Gallery Slider
	private ViewPager mPager;
	/**
	 * Stays null until a successful product response builds it.
	 */
	private PagerAdapter mPagerAdapter;
	/**
	 * Looked up in onCreate so the product callback can attach it to the pager it binds.
	 */
	private CirclePageIndicator pageIndicator;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initialised before the screen-usage call at the end of onCreate; onResume initialises it
		// again before its own tracking call.
		AppUsageTrackAPI.initTracker(this);
		// Must be requested before setContentView, since window features cannot be added once
		// content is set; it enables the spinner that both requests toggle.
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.testgym);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(R.drawable.top_bar_icon);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		LayoutInflater inflator = LayoutInflater.from(this);
		// A custom title view replaces the default title, which is hidden by the line above.
		View v = inflator.inflate(R.layout.action_bar_layout, null);
		((TextView) v.findViewById(R.id.actionBarTitle)).setText("Test Gym");
		((TextView) v.findViewById(R.id.actionBarTitle))
				.setTypeface(Typefaces.get(this, "Roboto-Regular"));
		v.findViewById(R.id.actionBarBackground).setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#8e44ad")));
		getSupportActionBar().setCustomView(v);
		// The same colour is set on the bar itself, not only on the custom view.
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#8e44ad")));
		pageIndicator = (CirclePageIndicator) findViewById(R.id.pageIndicator);
		testTopicList = (ListView) findViewById(R.id.testSubjectList);
		// The cached list is shown first so the screen has topics while the network requests run;
		// the later module response replaces its adapter.
		initData();
		loadModuleProduct();
		getTestGymModuleProducts();

		AppUsageTrackAPI.trackAppScreenUsage("TEST_GYM");

	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUsageTrackAPI.initTracker(this);
		// The hash code ties this open event to the close event sent from onPause by the same
		// instance.
		AppUsageTrackAPI.trackScreenView("TestGym", "" + hashCode(),
				System.currentTimeMillis(), "openScreen");
	}

	/**
	 * Fills the topic list from the cached module response, if one exists; with no entry the list
	 * gets no adapter and the miss is logged.
	 */
	private void initData() {
		try {
			Cache cache = VolleySingleton.getInstance(this).getRequestQueue()
					.getCache();
			Cache.Entry entry = cache
					.get("http://203.0.113.10:8081/mSISServer/rest/service/getModules");
			if (entry == null) {
				topicArray = null;
			} else {
				// The bytes are decoded with the platform default charset, the same one getBytes
				// uses when the entry is stored.
				String data = new String(entry.data);
				topicArray = new JSONArray(data);
			}
		} catch (JSONException e) {
			AppUsageTrackAPI.trackErrorEvent("error", "viewPage",
					"TestGym initData", System.currentTimeMillis(),
					e.getMessage(), "JSONEception");
			e.printStackTrace();
		}
		if (topicArray != null) {
			testTopicList = (ListView) findViewById(R.id.testSubjectList);
			listViewAdapter = new TestTopicsListViewAdapter(this, topicArray);
			testTopicList.setAdapter(listViewAdapter);
			listViewAdapter.notifyDataSetChanged();
		} else {
			AppUsageTrackAPI.trackErrorEvent("error", "viewPage",
					"TestGym initData", System.currentTimeMillis(), null,
					"Topic array is null.");
		}
	}

	/**
	 * Posts the user id with fixed filters and builds the gallery from the returned test gym and
	 * e-learning product lists, leaving out items marked as purchased.
	 */
	protected void loadModuleProduct() {
		// Loads stored preferences so studentType, read in the callback, is current.
		Preferences.getInstance().load(this);
		setSupportProgressBarIndeterminateVisibility(true);
		RequestQueue queue = VolleySingleton.getInstance(this)
				.getRequestQueue();
		String url = "http://203.0.113.10:8081/mSISServer/rest/service/getMBAProductsInModuleWithDifficulty";
		StringRequest requestObject = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							printDebugMessage();
							JSONObject responseObject = new JSONObject(response);
							System.out.println(responseObject.toString());
							// has is checked first because getInt throws JSONException when the
							// key is missing.
							if (responseObject.has("errorCode")
									&& responseObject.getInt("errorCode") == 0) {
								DAO dao = DAO.getInstance(TestGym.this);
								JSONArray tGymArray = responseObject
										.getJSONObject("responseObject")
										.getJSONArray("testGymProductList");
								JSONArray eLearningArray = responseObject
										.getJSONObject("responseObject")
										.getJSONArray("eLearningProductList");
								// Both lists are shown only when not all products are purchased
								// and the student type does not contain CR; otherwise only
								// e-learning products are shown, and only if there are any.
								if (!dao.checkIfAllProductPurchased()
										&& !Preferences.getInstance().studentType
												.contains("CR")) {
									// product refers to the same array as tGymArray, so put
									// appends the e-learning items to it.
									JSONArray product = tGymArray;
									// Append the e-learning products after the test gym products
									for (int i = 0; i < eLearningArray
											.length(); i++) {
										product.put(eLearningArray.getJSONObject(i));
									}
									JSONArray temp = product;
									// count is the number of items removed before position i, so i
									// - count is the item's index in temp with those removals
									// taken out; with purchased flags at positions 1 and 2, both
									// removals target index 1.
									int count = 0;
									for (int i = 0; i < product.length(); i++) {
										if (product.getJSONObject(i)
												.getString("isPurchased")
												.equals("1")) {
											temp = Utils.remove(i - count, temp);
											count++;
										}
									}
									product = temp;
									// The pager is looked up and bound only once the data is
									// ready, and the indicator is attached so its dots follow the
									// pages.
									mPagerAdapter = new GalleryAdapter(
											TestGym.this, product);
									mPager = (ViewPager) findViewById(R.id.pager);
									mPager.setAdapter(mPagerAdapter);
									pageIndicator.setViewPager(mPager);
								} else if (eLearningArray.length() > 0) {
									JSONArray temp = eLearningArray;
									int count = 0;
									// Same index offset as above: each removal shifts later items
									// in temp down by one.
									for (int i = 0; i < eLearningArray.length(); i++) {
										if (eLearningArray.getJSONObject(i)
												.getString("isPurchased")
												.equals("1")) {
											temp = Utils
													.remove(i - count, temp);
											count++;
										}
									}
									eLearningArray = temp;
									mPagerAdapter = new GalleryAdapter(
											TestGym.this, eLearningArray);
									mPager = (ViewPager) findViewById(R.id.pager);
									mPager.setAdapter(mPagerAdapter);
									pageIndicator.setViewPager(mPager);
								}
							} else {
								// A non-zero or missing errorCode shows the server's errorMessage;
								// getString throws when that key is absent, which lands in the
								// catch below.
								AppUsageTrackAPI.trackErrorEvent("error",
										"viewPage", "TestGym loadModuleProduct",
										System.currentTimeMillis(), null,
										"ErrorCode != 0");
								printDebugMessage();
								Utils.showToastOnUI(TestGym.this,
										responseObject.getString("errorMessage"));
								setSupportProgressBarIndeterminateVisibility(false);
							}
						} catch (JSONException e) {
							AppUsageTrackAPI.trackErrorEvent("error",
									"viewPage", "TestGym loadModuleProduct",
									System.currentTimeMillis(), e.getMessage(),
									"JSONEception");
							e.printStackTrace();
						}
						// Runs after success, error code or parse failure, so the spinner is
						// hidden in each of these paths.
						setSupportProgressBarIndeterminateVisibility(false);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network failures and timeouts reach here once the retry policy is used
						// up.
						AppUsageTrackAPI.trackErrorEvent("error", "viewPage",
								"TestGym loadModuleProduct",
								System.currentTimeMillis(), error.getMessage(),
								"VolleyError");
						printDebugMessage();
						setSupportProgressBarIndeterminateVisibility(false);
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Preferences.getInstance().load(TestGym.this);
				Map<String, String> params = new HashMap<String, String>();
				params.put("categoryName", "MBA");
				params.put("moduleName", "ALL");
				params.put("difficultyLevel", "ALL");
				params.put("userId", Preferences.getInstance().userId);
				return params;
			}
		};
		// Allows 25 seconds per attempt, with the library's default retry count and backoff
		// multiplier.
		requestObject
				.setRetryPolicy(new DefaultRetryPolicy(25000,
						DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
						DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// Without a connection the request is never queued, so neither callback runs and the
		// spinner must be hidden here.
		if (Utils.isNetworkAvailable(this)) {
			queue.add(requestObject);
		} else {
			AppUsageTrackAPI.trackErrorEvent("error", "viewPage",
					"TestGym loadModuleProduct", System.currentTimeMillis(),
					null, "Internet connection not available.");
			Utils.showToastOnUI(this,
					"Unable to fetch data, kindly enable internet settings!");
			setSupportProgressBarIndeterminateVisibility(false);
		}
	}

	/**
	 * Writes a fixed marker to standard output; called from both response paths and the error path
	 * of the product request.
	 */
	private void printDebugMessage() {
		System.out.println("abc");
	}

	/**
	 * Fetches the module list for the MBA category, caches it and rebuilds the topic list from it.
	 */
	protected void getTestGymModuleProducts() {
		Preferences.getInstance().load(this);
		setSupportProgressBarIndeterminateVisibility(true);
		RequestQueue queue = VolleySingleton.getInstance(this)
				.getRequestQueue();
		String url = "http://203.0.113.10:8081/mSISServer/rest/service/getModules";
		StringRequest requestObject = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject responseObject = new JSONObject(response);
							System.out.println(responseObject.toString());
							if (responseObject.has("errorCode")
									&& responseObject.getInt("errorCode") == 0) {
								JSONObject root = new JSONObject(response);
								topicArray = root.getJSONArray("responseObject");
								if (topicArray != null
										&& topicArray.length() >= 0) {
									// The entry holds only the array, not the whole response,
									// which is the form initData parses back with new JSONArray.
									Cache.Entry entry = new Cache.Entry();
									entry.data = topicArray.toString().getBytes();
									VolleySingleton
											.getInstance(TestGym.this)
											.getRequestQueue()
											.getCache()
											.put("http://203.0.113.10:8081/mSISServer/rest/service/getModules",
													entry);
									testTopicList.invalidateViews();
									listViewAdapter = new TestTopicsListViewAdapter(
											TestGym.this, topicArray);
									// A new adapter over the fresh array replaces the one built
									// from the cache.
									testTopicList.setAdapter(listViewAdapter);
									listViewAdapter.notifyDataSetChanged();
								}
							} else {
								AppUsageTrackAPI.trackErrorEvent("error",
										"viewPage",
										"TestGym getTestGymModuleProducts",
										System.currentTimeMillis(), null,
										"ErrorCode != 0");
								Utils.showToastOnUI(TestGym.this,
										responseObject.getString("errorMessage"));
								setSupportProgressBarIndeterminateVisibility(false);
							}
						} catch (JSONException e) {
							AppUsageTrackAPI.trackErrorEvent("error",
									"viewPage",
									"TestGym getTestGymModuleProducts",
									System.currentTimeMillis(), e.getMessage(),
									"JSONEception");
							e.printStackTrace();
						}
						setSupportProgressBarIndeterminateVisibility(false);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						AppUsageTrackAPI.trackErrorEvent("error", "viewPage",
								"TestGym getTestGymModuleProducts",
								System.currentTimeMillis(), error.getMessage(),
								"VolleyError");
						setSupportProgressBarIndeterminateVisibility(false);
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Preferences.getInstance().load(TestGym.this);
				Map<String, String> params = new HashMap<String, String>();
				// Only the category is sent; unlike the product request there is no user id.
				params.put("categoryName", "MBA");
				return params;
			}
		};
		requestObject
				.setRetryPolicy(new DefaultRetryPolicy(25000,
						DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
						DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		if (Utils.isNetworkAvailable(this)) {
			queue.add(requestObject);
		} else {
			AppUsageTrackAPI.trackErrorEvent("error", "viewPage",
					"TestGym getTestGymModuleProducts",
					System.currentTimeMillis(), null,
					"Internet connection not available.");
			Utils.showToastOnUI(this,
					"Unable to fetch data, kindly enable internet settings!");
			setSupportProgressBarIndeterminateVisibility(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Returns to the parent activity declared for this screen and finishes this one.
		case android.R.id.home:
			// Respond to the action bar's Up/Home button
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

	// ListView Holder
	static class ViewHolder {
		/**
		 * Stored on each row view with setTag so recycled rows skip findViewById.
		 */
		Button gridItem;
	}

	// ListView Adapter
	public class TestTopicsListViewAdapter extends BaseAdapter {
		private final String TAG = "TestTopicsListViewAdapter";
		/**
		 * getCount and getView index directly into this array by list position.
		 */
		public JSONArray topicsList;
		public Context context;
		private LayoutInflater mInflater;

		// Constructor
		public TestTopicsListViewAdapter(Context c, JSONArray topicsListSet) {
			mInflater = LayoutInflater.from(c);
			context = c;
			topicsList = topicsListSet;
		}// TestTopicsListViewAdapter

		@Override
		public Object getItem(int id) {
			// Returns the position itself rather than the JSON object at it.
			return id;
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				// Inflated with a null parent, so the layout params on the item layout's root are
				// not applied.
				convertView = mInflater.inflate(R.layout.test_gym_module_item, null);
				holder = new ViewHolder();
				holder.gridItem = (Button) convertView.findViewById(R.id.testTopic);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Binding Data
			try {
				holder.gridItem.setText(topicsList.getJSONObject(position)
						.get("moduleName").toString());
				holder.gridItem.setTypeface(Typefaces.get(TestGym.this,
						"Roboto-Regular"));
				// A new listener is set on every bind so a recycled row opens the module for its
				// current position, which is captured as final.
				holder.gridItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							// Any module name containing General Awareness goes straight to the
							// detail screen with fixed module name, test type and type id extras;
							// every other name opens the modules screen with that name.
							if (topicsList.getJSONObject(position)
									.get("moduleName").toString()
									.contains("General Awareness")) {
								Intent testGymModuleActivity;
								testGymModuleActivity = new Intent(TestGym.this,
										TestGymModuleDetail.class);
								testGymModuleActivity.putExtra("MODULE_NAME",
										"General Awareness");
								testGymModuleActivity.putExtra("TEST_TYPE",
										"Basic");
								testGymModuleActivity.putExtra("TEST_GYM_TEST_TYPE_ID", "3384");
								startActivity(testGymModuleActivity);
							} else {
								Intent testGymModuleActivity;
								testGymModuleActivity = new Intent(TestGym.this,
										TestGymModules.class);
								testGymModuleActivity.putExtra(
										"MODULE_NAME",
										topicsList.getJSONObject(position)
												.get("moduleName").toString());
								startActivity(testGymModuleActivity);
							}
						} catch (JSONException e) {
							AppUsageTrackAPI.trackErrorEvent("error", "viewPage",
									"TestTopicsListViewAdapter getView",
									System.currentTimeMillis(), e.getMessage(),
									"JSONEception");
							e.printStackTrace();
						}
					}
				});
			} catch (JSONException e) {
				// A parse error is logged and the row is still returned, without the text or
				// listener for this position.
				AppUsageTrackAPI.trackErrorEvent("error", "viewPage",
						"TestTopicsListViewAdapter getView",
						System.currentTimeMillis(), e.getMessage(),
						"JSONEception");
				e.printStackTrace();
			}
			return convertView;
		}// getView

		@Override
		public int getCount() {
			// Reads the length on each call, so the count follows the array this adapter was built
			// with.
			return topicsList.length();
		}// getCount
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the openScreen event sent in onResume, using the same hash code.
		AppUsageTrackAPI.trackScreenView("TestGym", "" + hashCode(),
				System.currentTimeMillis(), "closeScreen");
	}
}
