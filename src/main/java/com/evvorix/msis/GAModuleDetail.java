/*
 * Shows the General Awareness topic tests for one module and a banner offering the paid test pack,
 * then opens each test either as a new quiz or as a review of an earlier attempt. onCreate reads
 * the module and product from the launching intent, sets up the action bar and list, and fills the
 * list through loadTests, which onResume repeats so attempt status and scores stay current.
 * loadModuleProduct posts a Volley request whose reply fills the banner and, if the server reports
 * a purchase, stores that in Preferences and hides the banner. The click listener and the adapter
 * both read the qSet list from the latest loadTests, so list positions match question sets.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evvorix.msis.dao.DAO;
import com.evvorix.msis.utils.AppUsageTrackAPI;
import com.evvorix.msis.utils.Preferences;
import com.evvorix.msis.utils.Typefaces;
import com.evvorix.msis.utils.Utils;
import com.evvorix.msis.utils.VolleySingleton;
import com.evvorix.msis.vo.QSetVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GAModuleDetail extends ActionBarActivity {
	private static final String TAG = "GAModuleDetail";
	private ListView testList;

	private TestListViewAdapter listViewAdapter;
	private String moduleName;
	private String productId;
	/**
	 * Question sets from the latest loadTests call; the click listener indexes it by list
	 * position, so it has to stay the same list the adapter shows.
	 */
	private List<QSetVO> qSet;
	/**
	 * Set on each click: position 0 is the free test, any later position is paid, matching the
	 * labels drawn by getView.
	 */
	private String testType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUsageTrackAPI.initTracker(this);
		setContentView(R.layout.activity_gamodule_detail);
		Preferences.getInstance().load(this);
		getSupportActionBar().setIcon(R.drawable.top_bar_icon);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		View v = LayoutInflater.from(this).inflate(R.layout.action_bar_layout,
				null);
		((TextView) v.findViewById(R.id.actionBarTitle))
				.setText("General Awareness - SNAP & XAT");
		((TextView) v.findViewById(R.id.actionBarTitle)).setTypeface(Typefaces
				.get(this, "Roboto-Regular"));
		v.findViewById(R.id.actionBarBackground)
				.setBackgroundDrawable(new ColorDrawable(Color
						.parseColor("#E04006")));
		getSupportActionBar().setCustomView(v);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#E04006")));
		testList = (ListView) findViewById(R.id.gaTopicList);
		// Module name and product id come only from the intent extras; without extras the home
		// screen is started and both fields stay null.
		if (getIntent() != null && getIntent().getExtras() != null) {
			this.moduleName = getIntent().getExtras()
					.getString("GA_TEST_MODULE_NAME");
			this.productId = getIntent().getExtras().getString(
					"GA_TEST_PRODUCT_ID");
		} else {
			Intent i = new Intent(this.getApplicationContext(), GAHome.class);
			startActivity(i);
		}
		Preferences.getInstance().load(this);
		// Loads the product banner exactly once either way: here when not purchased, or further
		// down when already purchased.
		if (Preferences.getInstance().isXATSNAP_GAPurchased) {
			findViewById(R.id.buyGATestsProductLayout).setVisibility(View.GONE);
		} else {
			loadModuleProduct();
		}
		testList = (ListView) findViewById(R.id.gaModuleTestList);
		testList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) {
					testType = "FREE";
				} else {
					testType = "PAID";
				}
				DAO dao = DAO.getInstance(GAModuleDetail.this);
				// An attempted set opens the read-only attempt view; an unattempted one starts a
				// quiz at the fixed "Beginner" level.
				if (dao.checkIfGAQsetAttempted(qSet.get(position).getqSetId())) {
					Intent intent = new Intent(GAModuleDetail.this,
							ViewGAQuestionSet.class);
					intent.putExtra("MODULE_NAME", moduleName);
					// The test name is read back from the tapped row's text, so it is the same
					// "Topic Test N" label the adapter drew.
					intent.putExtra("TEST_NAME", ((TextView) view
							.findViewById(R.id.testName)).getText().toString());
					intent.putExtra("QSET_ID",
							qSet.get(position).getqSetId());
					intent.putExtra("PRODUCT_ID", productId);
					intent.putExtra("TEST_TYPE", testType);
					startActivity(intent);
				} else {
					Intent intent = new Intent(GAModuleDetail.this,
							GATestGymQuiz.class);
					intent.putExtra("MODULE_NAME", moduleName);
					intent.putExtra("TEST_NAME", ((TextView) view
							.findViewById(R.id.testName)).getText().toString());
					intent.putExtra("DIFFICULTY_LEVEL", "Beginner");
					intent.putExtra("PRODUCT_ID", productId);
					intent.putExtra("TEST_TYPE", testType);
					intent.putExtra("QSET_ID", qSet.get(position).getqSetId());
					startActivity(intent);
				}
			}
		});
		if (Preferences.getInstance().isXATSNAP_GAPurchased) {
			loadModuleProduct();
		}
		loadTests(this.moduleName);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUsageTrackAPI.initTracker(this);
		Preferences.getInstance().load(this);
		// The purchase flag may have been set while the user was on another screen, so it is
		// reloaded and the banner hidden again here.
		if (Preferences.getInstance().isXATSNAP_GAPurchased) {
			findViewById(R.id.buyGATestsProductLayout).setVisibility(View.GONE);
		}
		loadTests(moduleName);
		AppUsageTrackAPI
				.trackScreenView("GAModuleDetail",
						this.hashCode() + "",
						System.currentTimeMillis(), "openScreen");
	}
	
	/**
	 * Rebuilds qSet from the DAO and puts a new adapter on the list rather than updating the old
	 * one.
	 */
	private void loadTests(String moduleName) {
		Preferences.getInstance().load(GAModuleDetail.this);
		DAO dao = DAO.getInstance(this);
		// Purchased users get both free and paid sets of the "Basic" level; others only free ones,
		// so their list usually holds just position 0.
		if (Preferences.getInstance().isXATSNAP_GAPurchased) {
			qSet = dao.getQSetsForGAProduct(moduleName, "Basic", "'Free','Paid'");
		} else {
			qSet = dao.getQSetsForGAProduct(moduleName, "Basic", "'Free'");
		}
		listViewAdapter = new TestListViewAdapter(this, qSet);
		testList.setAdapter(listViewAdapter);
		listViewAdapter.notifyDataSetChanged();
	}

	/**
	 * The banner is enabled and filled only after a reply with errorCode 0; the progress indicator
	 * is turned off on every way out.
	 */
	protected void loadModuleProduct() {
		Preferences.getInstance().load(GAModuleDetail.this);
		setSupportProgressBarIndeterminateVisibility(true);
		RequestQueue queue = VolleySingleton.getInstance(this)
				.getRequestQueue();
		String url = "http://203.0.113.10:8081/mSISServer/rest/service/getMBAProductsInModuleWithDifficulty";
		StringRequest myReq = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							printDebugMessage();
							JSONObject jsonObject = new JSONObject(response);
							System.out.println(jsonObject.toString());
							// A missing errorCode counts as a failure and takes the error branch;
							// a missing responseObject, empty product list or missing key throws
							// JSONException, caught below.
							if (jsonObject.has("errorCode")
									&& jsonObject.getInt("errorCode") == 0) {
								// Only the first entry of testGymProductList is used for title,
								// price and description.
								String productName = jsonObject.getJSONObject(
										"responseObject").getJSONArray(
										"testGymProductList").getJSONObject(0)
										.getString("productTitle");
								String productPrice = jsonObject.getJSONObject(
										"responseObject").getJSONArray(
										"testGymProductList").getJSONObject(0)
										.getString("productPrice");
								final String description = jsonObject
										.getJSONObject("responseObject")
										.getJSONArray("testGymProductList")
										.getJSONObject(0).getString(
												"description");
								findViewById(R.id.buyGATestsProductLayout)
										.setEnabled(true);
								((TextView) findViewById(R.id.productTitle))
										.setText(productName);
								((TextView) findViewById(R.id.productDesc))
										.setText(description);
								((TextView) findViewById(R.id.productPrice))
										.setText(getResources().getString(
												R.string.Rs)
												+ " " + productPrice);
								// The buy button passes fixed product extras to ViewProduct; only
								// the description comes from the server reply.
								findViewById(R.id.buyGATestsProductLayout)
										.setOnClickListener(
												new View.OnClickListener() {
													@Override
													public void onClick(
															View arg0) {
														printDebugMessage();
														Intent intent = new Intent(
																GAModuleDetail.this,
																ViewProduct.class);
														intent.putExtra(
																"MODULE_NAME",
																"");
														intent.putExtra(
																"DIFFICULTY_LEVEL",
																"");
														intent.putExtra(
																"PRODUCT_ID",
																"3462");
														intent.putExtra(
																"PRODUCT_NAME",
																"SNAP and XAT Specific GA");
														intent.putExtra(
																"PRODUCT_PRICE",
																"99");
														intent.putExtra(
																"PRODUCT_EXPIRY",
																"6");
														intent.putExtra(
																"PRODUCT_URL",
																"");
														intent.putExtra(
																"PRODUCT_TYPE",
																"");
														intent.putExtra(
																"PRODUCT_DESCRIPTION",
																description);
														startActivity(intent);
													}
												});
								// The server's purchase flag is written to Preferences so later
								// loadTests calls and other screens see it; the inner check is
								// always true after the assignment.
								if (jsonObject.getJSONObject("responseObject")
										.getJSONArray("testGymProductList")
										.getJSONObject(0)
										.getString("isPurchased").equals("1")) {
									Preferences.getInstance().load(
											GAModuleDetail.this);
									Preferences.getInstance().isXATSNAP_GAPurchased = true;
									Preferences.getInstance().save(
											GAModuleDetail.this);
									if (Preferences.getInstance().isXATSNAP_GAPurchased) {
										findViewById(
												R.id.buyGATestsProductLayout)
												.setVisibility(View.GONE);
									}
								}
							} else {
								AppUsageTrackAPI
										.trackErrorEvent(
												"error",
												"viewPage",
												"GAModuleDetail loadModuleProduct",
												System.currentTimeMillis(),
												null,
												"Internet connection not available.");
								Utils.showToastOnUI(GAModuleDetail.this,
										jsonObject.getString("errorMessage"));
								setSupportProgressBarIndeterminateVisibility(false);
							}
						} catch (JSONException e) {
							AppUsageTrackAPI.trackErrorEvent("error",
									"viewPage", "GAModuleDetail loadModuleProduct",
									System.currentTimeMillis(), e.getMessage(),
									"JSONEception");
							e.printStackTrace();
						}
						// Reached after both the success and error branches and after a caught
						// JSONException, so the indicator is always cleared on a reply.
						setSupportProgressBarIndeterminateVisibility(false);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						AppUsageTrackAPI.trackErrorEvent("error", "viewPage",
								"GAModuleDetail loadModuleProduct",
								System.currentTimeMillis(), error.getMessage(),
								"VolleyError");
						setSupportProgressBarIndeterminateVisibility(false);
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Preferences.getInstance().load(GAModuleDetail.this);
				Map<String, String> params = new HashMap<String, String>();
				params.put("categoryName", "MBA");
				params.put("moduleName", "SNAP and XAT Specific GA");
				params.put("difficultyLevel", "OTHER");
				params.put("userId", Preferences.getInstance().userId);
				return params;
			}
		};
		// Waits up to 25000 ms per try, with Volley's default retry count and backoff multiplier.
		myReq.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// With no network the request is never queued and the user is told to enable internet.
		if (Utils.isNetworkAvailable(GAModuleDetail.this)) {
			queue.add(myReq);
		} else {
			AppUsageTrackAPI.trackErrorEvent("error", "viewPage",
					"GAModuleDetail loadModuleProduct",
					System.currentTimeMillis(), null,
					"Internet connection not available.");
			Utils.showToastOnUI(GAModuleDetail.this,
					"Unable to fetch data, kindly enable internet settings!");
			setSupportProgressBarIndeterminateVisibility(false);
		}
	}

	private void printDebugMessage() {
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
		boolean blReturn = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// The up button returns to the parent activity declared for this screen instead of
			// simply finishing.
			NavUtils.navigateUpFromSameTask(this);
			blReturn = true;
			break;

		default:
			blReturn = super.onOptionsItemSelected(item);
			break;
		}
		return blReturn;
	}

	/**
	 * Draws one row per question set with its free or paid label, action text and score; rows are
	 * recycled through ViewHolder tags.
	 */
	public class TestListViewAdapter extends BaseAdapter {
		public Context context;
		public List<QSetVO> qSetList;

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the QSetVO; callers read the set from qSet instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private LayoutInflater mInflater;

		public TestListViewAdapter(Context context, List<QSetVO> qSetList) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
			this.qSetList = qSetList;
		}

		/**
		 * Each row is filled from scratch because a recycled view still holds text from the row it
		 * showed before.
		 */
		public View getView(int i, View view, ViewGroup parent) {
			ViewHolder holder;
			if (view == null) {
				view = mInflater.inflate(R.layout.testgymlistitem, null);
				holder = new ViewHolder();
				holder.testName = (TextView) view.findViewById(R.id.testName);
				holder.testType = (TextView) view.findViewById(R.id.testType);
				holder.testAction = (TextView) view
						.findViewById(R.id.testAction);
				holder.testScore = (TextView) view.findViewById(R.id.testScore);
                holder.testScoreLayout = (LinearLayout) view.findViewById(R.id.testScoreLayout);
				view.setTag(holder);

			} else {
				holder = (ViewHolder) view.getTag();

			}
			holder.testName.setText("");
			holder.testAction.setText("");
			holder.testScore.setText("");
			holder.testType.setText("");
			// The two branches cover every index: the first row is labelled free, all others paid,
			// whatever the set's own type.
			if (i <= 0) {
				holder.testName.setText("Topic Test " + (i + 1));
				holder.testType.setText("(Free)");
				holder.testType.setTextColor(Color.parseColor("#e67e22"));
			} else if (i > 0) {
				holder.testName.setText("Topic Test " + (i + 1));
				holder.testType.setText("(Paid)");
				holder.testType.setTextColor(Color.parseColor("#16a085"));
			}
			DAO dao = DAO.getInstance(GAModuleDetail.this);
			// Checks the DAO for each drawn row, so attempt status follows the database and not
			// the QSetVO alone.
			if (dao.checkIfGAQsetAttempted(qSetList.get(i).getqSetId())) {
				
				holder.testScoreLayout.setVisibility(View.VISIBLE);
				
				holder.testAction.setText("View Attempt");
                // A null or non-numeric correct or incorrect count makes Integer.parseInt throw;
                // only the unattempted count may be null.
                int c = Integer.parseInt(qSetList.get(i).getCorrectCount());
                int ic = Integer.parseInt(qSetList.get(i).getInCorrectCount());
                int un = 0;
                if (qSetList.get(i).getUnattemptedCount() != null) {
                    un = Integer.parseInt(qSetList.get(i).getUnattemptedCount());
                }
                // Score is correct over total: correct "7", incorrect "2" and unattempted null
                // give "7/9".
                holder.testScore.setText(qSetList.get(i)
                        .getCorrectCount()
                        + "/"
                        + Integer.toString((c + ic + un)));
			} else {
				holder.testAction.setText("Take Test");
				// INVISIBLE rather than GONE keeps the row height the same whether or not a score
				// is shown.
				holder.testScoreLayout.setVisibility(View.INVISIBLE);
			}
			holder.testName.setTypeface(Typefaces.get(GAModuleDetail.this,
					"Roboto-Regular"));
			return view;
		}

		@Override
		public int getCount() {
			return this.qSetList.size();
		}
	}

	/**
	 * Caches the row's child views so getView looks them up once per inflated row rather than on
	 * every bind.
	 */
	static class ViewHolder {
		TextView testName;
		TextView testType;
		TextView testAction;
		TextView testScore;
        LinearLayout testScoreLayout;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the openScreen event in onResume; the activity's hashCode links the two
		// events for one instance.
		AppUsageTrackAPI
				.trackScreenView("GAModuleDetail",
						this.hashCode() + "",
						System.currentTimeMillis(), "closeScreen");
	}

}
