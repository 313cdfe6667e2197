/*
 * Shows a list of three general-awareness topics and, below it, a panel for buying the SNAP and
 * XAT GA product. onCreate styles the action bar and binds the topic list through the inner
 * adapter. It then either hides the purchase panel, when the saved preference marks it bought, or
 * calls loadModuleProduct to fetch the product details. The server reply fills the panel, points
 * its click handler at ViewProduct instead of PaymentActivity, and may record the purchase in
 * Preferences; onResume reads that flag again to hide the panel. onResume and onPause send paired
 * open and close screen events keyed by this activity's hash code.
 */
package com.evvorix.msis;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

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

public class GAHome extends ActionBarActivity {

	private static final String TAG = "GAHome";
	private ListView gaMenuList;
	/**
	 * Each string is both a button label and the module name sent to GAModuleDetail, so renaming
	 * one changes what that screen receives.
	 */
	private String[] gaMenuItems = { "Static General Awareness",
			"Current General Awareness", "Current Business Awareness" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tracker is set up here, before trackAppScreenUsage runs at the end of this method.
		AppUsageTrackAPI.initTracker(this);
		setContentView(R.layout.activity_gahome);

		getSupportActionBar().setIcon(R.drawable.top_bar_icon);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		// Title text and background colour are set on the custom view before setCustomView, and
		// the same colour is then applied to the bar itself so the two match.
		View v = LayoutInflater.from(this).inflate(R.layout.action_bar_layout,
				null);
		((TextView) v.findViewById(R.id.actionBarTitle))
				.setText("General Awareness - SNAP & XAT");
		((TextView) v.findViewById(R.id.actionBarTitle)).setTypeface(Typefaces
				.get(this, "Roboto-Regular"));
		v.findViewById(R.id.actionBarBackground).setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#E04006")));
		getSupportActionBar().setCustomView(v);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#E04006")));

		gaMenuList = (ListView) findViewById(R.id.gaTopicList);

		GATopicsListViewAdapter adapter = new GATopicsListViewAdapter(this,
				gaMenuItems);
		gaMenuList.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		// load is called before the purchase flag is read, as every read of the flag in this file
		// does.
		Preferences.getInstance().load(this);
		if (Preferences.getInstance().isXATSNAP_GAPurchased) {
			findViewById(R.id.buyGATestsProductLayout).setVisibility(View.GONE);
		} else {
			loadModuleProduct();
		}

		// This first listener opens PaymentActivity with fixed product extras; a successful
		// loadModuleProduct reply replaces it with one that opens ViewProduct.
		findViewById(R.id.buyGATestsProductLayout).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent i = new Intent(GAHome.this,
								PaymentActivity.class);
						i.putExtra("MODULE_NAME", "");
						i.putExtra("DIFFICULTY_LEVEL", "");
						i.putExtra("PRODUCT_ID", "3462");
						i.putExtra("PRODUCT_NAME", "SNAP and XAT Specific GA");
						i.putExtra("PRODUCT_PRICE", "99");
						i.putExtra("PRODUCT_EXPIRY", "6");
						startActivity(i);
					}
				});
		AppUsageTrackAPI.trackAppScreenUsage("GENERAL_AWARENESS");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// This runs on every return to the screen, so a purchase saved while away hides the panel;
		// nothing here ever shows the panel again.
		AppUsageTrackAPI.initTracker(this);
		Preferences.getInstance().load(this);
		if (Preferences.getInstance().isXATSNAP_GAPurchased) {
			findViewById(R.id.buyGATestsProductLayout).setVisibility(View.GONE);
		}
		// The hash code identifies this activity instance, so this openScreen event pairs with the
		// closeScreen event sent in onPause.
		AppUsageTrackAPI.trackScreenView("GAHome",
				hashCode() + "", System.currentTimeMillis(), "openScreen");
	}

	/**
	 * Load the GA product details from the server.
	 */
	protected void loadModuleProduct() {

		Preferences.getInstance().load(this);

		// The spinner is turned off on every exit path: an error response, a non-zero error code,
		// the end of any JSON handling, and no network.
		setSupportProgressBarIndeterminateVisibility(true);
		RequestQueue queue = VolleySingleton.getInstance(GAHome.this)
				.getRequestQueue();
		String url = "http://203.0.113.10:8081/mSISServer/rest/service/getMBAProductsInModuleWithDifficulty";
		// Request a string response from the provided URL.
		StringRequest requestObject = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							logCheckpoint();

							JSONObject responseObject = new JSONObject(response);
							System.out.println(responseObject.toString());
							// errorCode must be present and equal to zero; a missing key goes to
							// the else branch, where getString("errorMessage") throws a
							// JSONException if that key is also absent.
							if (responseObject.has("errorCode")
									&& responseObject.getInt("errorCode") == 0) {
								// All three fields come from the first element of
								// testGymProductList; an empty list throws a JSONException, which
								// leaves the panel's text and listener unchanged.
								String productName = responseObject
										.getJSONObject("responseObject")
										.getJSONArray("testGymProductList")
										.getJSONObject(0)
										.getString("productTitle");
								String productPrice = responseObject
										.getJSONObject("responseObject")
										.getJSONArray("testGymProductList")
										.getJSONObject(0)
										.getString("productPrice");

								String description = responseObject
										.getJSONObject("responseObject")
										.getJSONArray("testGymProductList")
										.getJSONObject(0)
										.getString("description");

								// The price is shown as the Rs string resource, a space, then the
								// server's price text; for example, "99" is displayed after the
								// currency text.
								findViewById(R.id.buyGATestsProductLayout)
										.setEnabled(true);
								((TextView) findViewById(R.id.productTitle))
										.setText(productName);
								((TextView) findViewById(R.id.productDesc))
										.setText(description);
								((TextView) findViewById(R.id.productPrice))
										.setText(getResources().getString(
												R.string.Rs) + " " + productPrice);

								// Pass to its own screen.
								findViewById(R.id.buyGATestsProductLayout)
										.setOnClickListener(
												new OnClickListener() {

													@Override
													public void onClick(
															View arg0) {
														logCheckpoint();
														// Unlike the listener set in onCreate, this one also
														// passes the server's description; the other extras
														// carry the same fixed values.
														Intent i = new Intent(
																GAHome.this,
																ViewProduct.class);
														i.putExtra(
																"MODULE_NAME",
																"");
														i.putExtra(
																"DIFFICULTY_LEVEL",
																"");
														i.putExtra(
																"PRODUCT_ID",
																"3462");
														i.putExtra(
																"PRODUCT_NAME",
																"SNAP and XAT Specific GA");
														i.putExtra(
																"PRODUCT_PRICE",
																"99");
														i.putExtra(
																"PRODUCT_EXPIRY",
																"6");
														i.putExtra(
																"PRODUCT_DESCRIPTION",
																description);
														startActivity(i);
													}
												});

								// isPurchased is compared as the string "1", so any other value
								// leaves the stored flag as it was; this reply never clears a
								// saved purchase.
								if (responseObject
										.getJSONObject("responseObject")
										.getJSONArray("testGymProductList")
										.getJSONObject(0).getString(
												"isPurchased").equals("1")) {
									Preferences.getInstance().load(
											GAHome.this);
									Preferences.getInstance().isXATSNAP_GAPurchased = true;
									Preferences.getInstance().save(
											GAHome.this);
									if (Preferences.getInstance().isXATSNAP_GAPurchased) {
										findViewById(R.id.buyGATestsProductLayout)
												.setVisibility(View.GONE);
									}
								}
							} else {

								// A non-zero code is tracked and its server message is shown in a
								// toast.
								AppUsageTrackAPI.trackErrorEvent("error", "viewPage",
										"GAHome loadModuleProduct", System.currentTimeMillis(),
										null, "ErrorCode != 0");

								Utils.showToastOnUI(GAHome.this,
										responseObject.getString("errorMessage"));
								setSupportProgressBarIndeterminateVisibility(false);
							}

						} catch (JSONException e) {
							// Parse failures are tracked with the exception message, and no
							// message is shown to the user.
							AppUsageTrackAPI.trackErrorEvent("error", "viewPage",
									"GAHome loadModuleProduct", System.currentTimeMillis(),
									e.getMessage(), "JSONEception");
							e.printStackTrace();
						}
						setSupportProgressBarIndeterminateVisibility(false);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network or server error the panel keeps the PaymentActivity
						// listener set in onCreate.
						AppUsageTrackAPI.trackErrorEvent("error", "viewPage",
								"GAHome loadModuleProduct", System.currentTimeMillis(),
								error.getMessage(), "VolleyError");
						setSupportProgressBarIndeterminateVisibility(false);
					}
				}) {
			// Volley calls getParams to build the POST form body, and preferences are loaded again
			// here so the userId sent is the one saved at request time.
			@Override
			protected Map<String, String> getParams() {
				// Category name is always MBA.
				Preferences.getInstance().load(GAHome.this);

				Map<String, String> params = new HashMap<String, String>();
				params.put("categoryName", "MBA");
				params.put("moduleName", "SNAP and XAT Specific GA");
				params.put("difficultyLevel", "OTHER");
				params.put("userId", Preferences.getInstance().userId);
				return params;
			}
		};

		// The initial timeout is 25000 ms, with Volley's default retry count and backoff
		// multiplier.
		requestObject.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		// The request is queued only when Utils reports a network; otherwise nothing is fetched
		// again until onCreate runs once more, because onResume does not call this method.
		if (Utils.isNetworkAvailable(this)) {
			queue.add(requestObject);
		} else {
			AppUsageTrackAPI.trackErrorEvent("error", "viewPage",
					"GAHome loadModuleProduct", System.currentTimeMillis(),
					null, "Internet connection not available.");
			Utils.showToastOnUI(GAHome.this,
					"Unable to fetch data, kindly enable internet settings!");
			setSupportProgressBarIndeterminateVisibility(false);
		}
	}

	/**
	 * Log checkpoint for debugging.
	 */
	private void logCheckpoint() {
		System.out.println("abc");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.compendium_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home/Up navigates to this activity's declared parent and consumes the event, while other
		// items go to the superclass.
		boolean super_result = false;
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			super_result = true;
			break;

		default:
			super_result = super.onOptionsItemSelected(item);
			break;
		}
		return super_result;
	}

	/**
	 * Turns menuItems into one button per row, and each button opens GAModuleDetail with its own
	 * label as the module name.
	 */
	public class GATopicsListViewAdapter extends BaseAdapter {

		public String[] menuItems;
		public Context context;

		private LayoutInflater mInflater;

		public GATopicsListViewAdapter(Context context, String[] menuItems) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
			this.menuItems = menuItems;
		}

		/**
		 * Returns the position itself rather than the topic string, so callers get an Integer.
		 */
		@Override
		public Object getItem(int pos) {
			return pos;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// A new row inflates the layout and stores its button in the tag, while a recycled row
			// takes the button back from that tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.test_gym_module_item,
						null);
				holder = new ViewHolder();
				holder.gridItem = (Button) convertView
						.findViewById(R.id.testTopic);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Text, typeface and listener are set on every call because a recycled row may still
			// hold another position's values.
			holder.gridItem.setText(menuItems[position]);

			holder.gridItem.setTypeface(Typefaces.get(GAHome.this,
					"Roboto-Regular"));

			// The listener reads the label from the holder at click time, so it sends whatever
			// text the button shows at that moment.
			final ViewHolder clickHolder = holder;

			// Set click events on the item.
			holder.gridItem.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// Open the chosen GA module.
					Intent i = new Intent(GAHome.this, GAModuleDetail.class);
					i.putExtra("GA_TEST_MODULE_NAME",
							clickHolder.gridItem.getText().toString());
					// The product id is the same fixed value for all three topics.
					i.putExtra("GA_TEST_PRODUCT_ID", "3462");
					startActivity(i);
				}
			});

			return convertView;
		}

		@Override
		public int getCount() {
			return menuItems.length;
		}

	}

	/**
	 * Keeps the row's button so findViewById runs only once per inflated row.
	 */
	static class ViewHolder {
		Button gridItem;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the openScreen event from onResume through the same hash code.
		AppUsageTrackAPI.trackScreenView("GAHome",
				hashCode() + "", System.currentTimeMillis(), "closeScreen");
	}
}
