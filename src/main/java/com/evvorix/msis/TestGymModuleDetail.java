/*
 * Lists the topic tests (question sets) stored locally for one module and difficulty level, and
 * offers the module's product for purchase when it is not yet owned. onCreate reads the module
 * name, difficulty (from the "TEST_TYPE" extra) and product id from the launching intent, builds
 * the custom action bar and wires the row click handler. Unless the product is recorded as
 * purchased, it also posts a request whose reply fills the buy panel. loadTests rebuilds the
 * adapter from the DAO on create and again on every resume, so attempts finished in other screens
 * show their scores on return. Tapping a row opens the saved attempt if the set was attempted,
 * otherwise the quiz screen.
 */
package com.evvorix.msis;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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

public class TestGymModuleDetail extends ActionBarActivity
{
	private static final String TAG = "TestGymModuleDetail";
	/**
	 * difficultyLevel holds the "TEST_TYPE" extra, and testType is recomputed as FREE or PAID on
	 * each row click before being forwarded.
	 */
	private String moduleName, productId, difficultyLevel, testType;
	private ListView testList;

	private TestListViewAdapter listViewAdapter;
	/**
	 * Shared by loadTests, the click handler and the adapter; a list position indexes this same
	 * list because the adapter is built from it.
	 */
	private List<QSetVO> qSet;

	@Override 
	  protected void onCreate(Bundle savedInstanceState) 
	  {
	    super.onCreate(savedInstanceState);
	      AppUsageTrackAPI.initTracker(this);
	    // Must come before setContentView; it enables the spinner that loadModuleProduct shows and
	    // hides.
	    supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	    
	    setContentView(R.layout.activity_test_gym_module_products);
	    
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(R.drawable.top_bar_icon);
		
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		View v = LayoutInflater.from(this).inflate(R.layout.action_bar_layout, null);
		// Without extras the screen cannot know its module, so it opens TestGym, finishes, and
		// returns early so that nothing below runs with null fields.
		if(getIntent() != null && getIntent().getExtras() != null)
		{
			moduleName = getIntent().getExtras().getString("MODULE_NAME");
			difficultyLevel = getIntent().getExtras().getString("TEST_TYPE");
			productId = getIntent().getExtras().getString("TEST_GYM_TEST_TYPE_ID");
		}
		else
		{
			Intent i = new Intent(getApplicationContext(), TestGym.class);
			startActivity(i);
			finish();
			return;
		}
		((TextView)v.findViewById(R.id.actionBarTitle)).setText(moduleName + " - Topic Tests");
		((TextView)v.findViewById(R.id.actionBarTitle)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
		v.findViewById(R.id.actionBarBackground).setBackgroundDrawable(new ColorDrawable(Color.parseColor("#9C27B0")));
		getSupportActionBar().setCustomView(v);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#9C27B0")));
		
	    DAO dao = DAO.getInstance(this);
		testList = (ListView) findViewById(R.id.testList);
		testList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) 
			{
				// Free rule: position 0 is always free, and for modules whose name contains
				// "General Awareness" positions 0 to 2 are free. For example, position 2 is FREE
				// in a "General Awareness" module and PAID elsewhere.
				if(position == 0 || ((position <= 2) && moduleName.contains("General Awareness")))
				{
					testType = "FREE";
				}
				else
				{
					testType = "PAID";
				}
				DAO dao = DAO.getInstance(TestGymModuleDetail.this);
				// The row's set id decides the target: a set with a local attempt opens the
				// attempt view, any other set starts the quiz.
				if(dao.checkIfQsetAttempted(qSet.get(position).getqSetId()))
				{
					Intent intent = new Intent(TestGymModuleDetail.this, ViewQuestionSet.class);
					intent.putExtra("MODULE_NAME", moduleName);
		    		// The test name is read back from the row's label, which the adapter sets to
		    		// "Topic Test N".
		    		intent.putExtra("TEST_NAME", ((TextView) (view.findViewById(R.id.testName))).getText().toString());
					intent.putExtra("QSET_ID", qSet.get(position).getqSetId());
					intent.putExtra("PRODUCT_ID", productId);
					intent.putExtra("TEST_TYPE", testType);
					startActivity(intent);
				}
				else
				{
					Intent intent = new Intent(TestGymModuleDetail.this, TestGymQuiz.class);
					intent.putExtra("MODULE_NAME", moduleName);
		    		intent.putExtra("TEST_NAME", ((TextView) (view.findViewById(R.id.testName))).getText().toString());
					intent.putExtra("DIFFICULTY_LEVEL", difficultyLevel);
					intent.putExtra("PRODUCT_ID", productId);
					intent.putExtra("TEST_TYPE", testType);
					intent.putExtra("QSET_ID", qSet.get(position).getqSetId());
					startActivity(intent);
				}
			}
		});
		// The product request is skipped when the DAO already records this product as purchased,
		// so the buy panel is never filled in that case.
		if(!dao.checkIfProductPurchased(productId))
		{
			loadModuleProduct();
		}
		loadTests(moduleName);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AppUsageTrackAPI.initTracker(this);
		DAO dao = DAO.getInstance(this);
		// The buy panel is hidden when this product, all products, or all products of this module
		// are purchased; the first check that passes wins, and "General Awareness" modules skip
		// the module-wide check.
		if(dao.checkIfProductPurchased(productId))
		{
			findViewById(R.id.buyTestGymProductLayout).setVisibility(View.GONE);
		}
		else if(dao.checkIfAllProductPurchased())
		{
			findViewById(R.id.buyTestGymProductLayout).setVisibility(View.GONE);
		}
		else if(!moduleName.contains("General Awareness"))
		{
			if(dao.checkIfModuleAllProductPurchased(moduleName))
			{
				findViewById(R.id.buyTestGymProductLayout).setVisibility(View.GONE);
			}
		}
		// Reloads on every resume; since onCreate also calls loadTests, the first start loads the
		// list twice.
		loadTests(moduleName);
		AppUsageTrackAPI.trackScreenView("TestGymModuleDetail",""+hashCode(),System.currentTimeMillis(),"openScreen");
	}
	
	private void loadTests(String moduleName) 
	{
		DAO dao = DAO.getInstance(this);
		// "Basic" merges Basic sets followed by Beginner sets, so list positions, and with them
		// the free rule, follow that order. The list returned for Basic must allow addAll.
		if (difficultyLevel.equals("Basic")) {
			qSet = dao.getQSetsForProduct(moduleName, "Basic");
			qSet.addAll(dao.getQSetsForProduct(moduleName, "Beginner"));
		}
		else
		{
			qSet = dao.getQSetsForProduct(moduleName, difficultyLevel);
		}
		// A new adapter is built each time instead of updating the old one, so the list always
		// reflects the current attempt state from the DAO.
		listViewAdapter = new TestListViewAdapter(this, qSet);
		testList.setAdapter(listViewAdapter);
		listViewAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean state = true;
		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			break;
		case R.id.action_menu_bookmark:
			DAO.getInstance(this);
			Intent intent = new Intent(this, ViewBookmarks.class);
			intent.putExtra("MODULE_NAME", moduleName);
			intent.putExtra("PRODUCT_ID", productId);
			intent.putExtra("DIFFICULTY_LEVEL", difficultyLevel);
			startActivity(intent);
			break;

		default:
			state = super.onOptionsItemSelected(item);
			break;
		}
		return state;
	}
	
	/**
	 * Posts form parameters and, on errorCode 0, uses the first entry of testGymProductList to
	 * fill the buy panel and its two click handlers. The title-bar spinner is turned on here and
	 * turned off on every outcome path.
	 */
	protected void loadModuleProduct()
	 {
		Preferences.getInstance().load(this);
		setSupportProgressBarIndeterminateVisibility(true);
		RequestQueue queue = VolleySingleton.getInstance(this).getRequestQueue();
		
		String url = "http://203.0.113.10:8081/mSISServer/rest/service/getMBAProductsInModuleWithDifficulty";
		
		StringRequest requestObject = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
		    @Override
		    public void onResponse(String response) {
		    	
		    	 try
		    	 {
		    		 printDebugMessage();
		    		 JSONObject responseObject = new JSONObject(response);
		    		 System.out.println(responseObject.toString());
		    		 // Success requires errorCode to be present and equal to 0. Otherwise the
		    		 // server's errorMessage is toasted; if that key is missing, getString throws
		    		 // and the catch below handles it.
		    		 if(responseObject.has("errorCode") && responseObject.getInt("errorCode") == 0)
		    		 {
		    			 // Only the first product in the array is used; an empty array throws
		    			 // JSONException, which leaves the panel unfilled.
		    			 final String productName = responseObject.getJSONObject("responseObject").getJSONArray("testGymProductList").getJSONObject(0).getString("productTitle"); 
		    			 final String productPrice = responseObject.getJSONObject("responseObject").getJSONArray("testGymProductList").getJSONObject(0).getString("productPrice"); 
		    			 // This local shadows the field, so the purchase intents forward the
		    			 // server's "diffcultyLevel" value, while getParams sends the field's
		    			 // value.
		    			 final String difficultyLevel = responseObject.getJSONObject("responseObject").getJSONArray("testGymProductList").getJSONObject(0).getString("diffcultyLevel");
		    			 final String description = responseObject.getJSONObject("responseObject").getJSONArray("testGymProductList").getJSONObject(0).getString("description");
		    			 final String productExpiry = responseObject.getJSONObject("responseObject").getJSONArray("testGymProductList").getJSONObject(0).getString("productServiceExpiry");
		    			 
		    			 findViewById(R.id.buyTestGymProductLayout).setEnabled(true);
		    			 ((TextView) findViewById(R.id.productTitle)).setText(productName);
		    			 // The description row is hidden when the value is null, empty, or the
		    			 // literal text "null".
		    			 if(description != null && !description.equals("null") && !description.equals(""))
		    			{
			    			((TextView) findViewById(R.id.productDesc)).setText(description);
		    			}
		    			else
		    			{
		    				findViewById(R.id.productDesc).setVisibility(View.GONE);
		    			}
		    			((TextView) findViewById(R.id.productPrice)).setText(getResources().getString(R.string.Rs) + " " + productPrice);
		    			
		    			// Both buy views open OrderSummary with the same extras; only this one
		    			// reloads Preferences first.
		    			findViewById(R.id.buyTestGymProductLayout).setOnClickListener(new View.OnClickListener() 
		    		    {
		    		    	@Override
		    		    	public void onClick(View arg0) 
		    		    	{
		    		    		Preferences.getInstance().load(TestGymModuleDetail.this);
		    		    		Intent intent = new Intent(TestGymModuleDetail.this, OrderSummary.class);
		    		    		intent.putExtra("MODULE_NAME", moduleName);
		    		    		intent.putExtra("DIFFICULTY_LEVEL", difficultyLevel);
		    		    		intent.putExtra("PRODUCT_ID", productId);
		    		    		intent.putExtra("PRODUCT_NAME", productName);
		    		    		intent.putExtra("PRODUCT_PRICE", productPrice);
		    		    		intent.putExtra("PRODUCT_EXPIRY", productExpiry);
		    		    		intent.putExtra("PRODUCT_DESCRIPTION", description);
		    		    		intent.putExtra("PRODUCT_URL", "");
		    		    		intent.putExtra("PRODUCT_TYPE", "");
		    		    		startActivity(intent);
		    		    	}
		    		    });
		    			
		    			findViewById(R.id.directBuyTestGym).setOnClickListener(new View.OnClickListener() 
		    		    {
		    		    	@Override
		    		    	public void onClick(View arg0) 
		    		    	{
		    		    		Intent intent = new Intent(TestGymModuleDetail.this, OrderSummary.class);
		    		    		intent.putExtra("MODULE_NAME", moduleName);
		    		    		intent.putExtra("DIFFICULTY_LEVEL", difficultyLevel);
		    		    		intent.putExtra("PRODUCT_ID", productId);
		    		    		intent.putExtra("PRODUCT_NAME", productName);
		    		    		intent.putExtra("PRODUCT_PRICE", productPrice);
		    		    		intent.putExtra("PRODUCT_DESCRIPTION", description);
		    		    		intent.putExtra("PRODUCT_EXPIRY", productExpiry);
		    		    		intent.putExtra("PRODUCT_URL", "");
		    		    		intent.putExtra("PRODUCT_TYPE", "");
		    		    		startActivity(intent);
		    		    	}
		    		    });
		    			
		    			// The purchase state is read again here because it may differ from the
		    			// check made before the request was sent.
		    			DAO dao = DAO.getInstance(TestGymModuleDetail.this);
		    			// For a module that is not fully purchased, the screen jumps straight to
		    			// GetTestsInProduct in two cases: the DAO reports the product purchased
		    			// but not downloaded, or the server reports isPurchased as the string "1"
		    			// while the local DB has no purchase record.
		    			if(!dao.checkIfModuleAllProductPurchased(moduleName))
		    			{
			    			if(dao.ifProductPurchasedNotDownloaded(productId))
				    			{
				    				Intent intent = new Intent(TestGymModuleDetail.this, GetTestsInProduct.class);
					    			intent.putExtra("MODULE_NAME", moduleName);
					    			intent.putExtra("DIFFICULTY_LEVEL", difficultyLevel);
					    			intent.putExtra("PRODUCT_ID", productId);
					    			intent.putExtra("PRODUCT_NAME", productName);
					    			intent.putExtra("PRODUCT_PRICE", productPrice);
					    			intent.putExtra("PRODUCT_EXPIRY", productExpiry);
					    			startActivity(intent);
				    			}
			    			else if(responseObject.getJSONObject("responseObject").getJSONArray("testGymProductList").getJSONObject(0).getString("isPurchased").equals("1")
				    				&& !dao.checkIfProductPurchased(productId))
				    		 {
				    		 			Intent intent = new Intent(TestGymModuleDetail.this, GetTestsInProduct.class);
				    		 			intent.putExtra("MODULE_NAME", moduleName);
				    		 			intent.putExtra("DIFFICULTY_LEVEL", difficultyLevel);
				    		 			intent.putExtra("PRODUCT_ID", productId);
				    		 			intent.putExtra("PRODUCT_NAME", productName);
				    		 			intent.putExtra("PRODUCT_PRICE", productPrice);
				    		 			intent.putExtra("PRODUCT_EXPIRY", productExpiry);
				    		 			startActivity(intent);
				    		 }
		    			}
		    		 }
		    		 else
		    		 {
                         AppUsageTrackAPI.trackErrorEvent("error", "viewPage", "TestGymModuleDetail loadModuleProduct", System.currentTimeMillis(), null, "ErrorCode != 0");
                         Utils.showToastOnUI(TestGymModuleDetail.this, responseObject.getString("errorMessage")); 
                         setSupportProgressBarIndeterminateVisibility(false);
		    		 }
		    	 }
		    	 catch (JSONException e) 
		    	 {
                     AppUsageTrackAPI.trackErrorEvent("error", "viewPage", "TestGymModuleDetail loadModuleProduct", System.currentTimeMillis(), e.getMessage(), "JSONEception");
		    		 e.printStackTrace();
		    	 } 
		    	 // Reached after success and after a parse failure; the error branch above already
		    	 // hid the spinner, and hiding it again has no further effect.
		    	 setSupportProgressBarIndeterminateVisibility(false);
		    }
		}, new Response.ErrorListener() {
		    @Override
		    public void onErrorResponse(VolleyError error) 
		    {
                AppUsageTrackAPI.trackErrorEvent("error", "viewPage", "TestGymModuleDetail loadModuleProduct", System.currentTimeMillis(), error.getMessage(), "VolleyError");
		    	setSupportProgressBarIndeterminateVisibility(false);
		    	
		    }
		}) 
		{
			// Volley calls this when it builds the POST body, and Preferences is reloaded first so
			// that userId is current.
			protected Map<String, String> getParams() 
		    {
		    Preferences.getInstance().load(TestGymModuleDetail.this);
		    Map<String, String> params = new HashMap<String, String>();  
		    params.put("categoryName","MBA"); 
		    params.put("moduleName",moduleName);
		    params.put("difficultyLevel",difficultyLevel); 
		    params.put("userId",Preferences.getInstance().userId);
		   
		    return params;
		    }
		};
		
		// Each attempt may take up to 25 seconds, with Volley's default retry count and backoff
		// multiplier.
		requestObject.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	    // Without connectivity the request is never queued, so neither listener runs; this branch
	    // turns off the spinner itself.
	    if(Utils.isNetworkAvailable(this))
		{
	    	queue.add(requestObject);
		}
		else
		{
            AppUsageTrackAPI.trackErrorEvent("error", "viewPage", "TestGymModuleDetail loadModuleProduct", System.currentTimeMillis(), null, "Internet connection not available.");
		    Utils.showToastOnUI(this, "Unable to fetch data, kindly enable internet settings!");
		    setSupportProgressBarIndeterminateVisibility(false);
		}
	}
	
	private void printDebugMessage() {
		System.out.println("abc");
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// This menu supplies the bookmark item that onOptionsItemSelected handles.
		getMenuInflater().inflate(R.menu.activity_test_gym_score, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		return super.onPrepareOptionsMenu(menu);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the openScreen event in onResume, using the same hashCode as the screen id.
		AppUsageTrackAPI.trackScreenView("TestGymModuleDetail",""+hashCode(),System.currentTimeMillis(),"closeScreen");
		
	}

	/**
	 * Caches a row's views in the convertView tag so that recycled rows skip findViewById.
	 */
	static class ViewHolder
	{
		TextView testName;
		TextView testType;
		TextView testScore;
		TextView testAction;
		LinearLayout testScoreLayout;
	}

	public class TestListViewAdapter extends BaseAdapter
	{
		private final String TAG = "TestListViewAdapter";
		public Context context;
		private LayoutInflater mInflater;
		public List<QSetVO> qSetList;

		/**
		 * The adapter keeps a reference to the given list, so it shows the same qSet the click
		 * handler indexes.
		 */
		public TestListViewAdapter(Context context, List<QSetVO> list)
		{
			mInflater = LayoutInflater.from(context);
			this.context = context;
			this.qSetList = list;
		}

		@Override
		public int getCount()
		{
			return qSetList.size();
		}

		@Override
		public Object getItem(int position)
		{
			// Returns the position boxed as an Integer, not the QSetVO; code needing the set reads
			// qSet or qSetList directly.
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.testgymlistitem, null);
				holder = new ViewHolder();

				holder.testName = ((TextView) convertView.findViewById(R.id.testName));
				holder.testType = ((TextView) convertView.findViewById(R.id.testType));
				holder.testAction = ((TextView) convertView.findViewById(R.id.testAction));
				holder.testScore = ((TextView) convertView.findViewById(R.id.testScore));
				holder.testScoreLayout = ((LinearLayout) convertView.findViewById(R.id.testScoreLayout));
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			// Recycled rows keep their old text, so every label is cleared before it is set for
			// this position.
			holder.testName.setText("");
			holder.testAction.setText("");
			holder.testScore.setText("");
			holder.testType.setText("");
		
			
			// Labels are 1-based with the same free thresholds as the click handler: position 0
			// becomes "Topic Test 1 (Free)", and in "General Awareness" rows 0 to 2 are free.
			if(!moduleName.equals("General Awareness"))
			{
				if(position <= 0)
				{
	    			 holder.testName.setText("Topic Test " + (position + 1));
	    			 holder.testType.setText("(Free)");
	    			 holder.testType.setTextColor(Color.parseColor("#e67e22"));
				}
				else if(position > 0)
				{
	    			 holder.testName.setText("Topic Test " + (position + 1));
	    			 holder.testType.setText("(Paid)");
	    			 holder.testType.setTextColor(Color.parseColor("#16a085"));
				}
	    	}
	    	else if(moduleName.equals("General Awareness"))
	    	{
				if(position <= 2)
				{
	    			 holder.testName.setText("Topic Test " + (position + 1));
	    			 holder.testType.setText("(Free)");
	    			 holder.testType.setTextColor(Color.parseColor("#e67e22"));
				}
				else if(position > 2)
				{
	    			 holder.testName.setText("Topic Test " + (position + 1));
	    			 holder.testType.setText("(Paid)");
	    			 holder.testType.setTextColor(Color.parseColor("#16a085"));
				}
	    	}
			DAO dao = DAO.getInstance(TestGymModuleDetail.this);
			// The score area is shown only for sets with a local attempt; otherwise the row offers
			// "Take Test".
			if(dao.checkIfQsetAttempted(qSetList.get(position).getqSetId()))
			{
				holder.testScoreLayout.setVisibility(View.VISIBLE);
				holder.testAction.setText("View Attempt");
				// Counts are stored as strings; correct and incorrect must parse as integers,
				// while a null unattempted count is treated as 0. Example: 5 correct, 2 incorrect
				// and 3 unattempted give 15 - 2 = 13 over (5 + 2 + 3) * 3 = 30, shown as "13/30".
				int correct = Integer.parseInt(qSetList.get(position).getCorrectCount());
    			int incorrect = Integer.parseInt(qSetList.get(position).getInCorrectCount());
    			int unattempted = 0;
    			if(qSetList.get(position).getUnattemptedCount() != null)
    			{
    				unattempted = Integer.parseInt(qSetList.get(position).getUnattemptedCount());
    			}
    			// +3 per correct answer, -1 per incorrect, out of 3 per question
    			holder.testScore.setText((correct*3 + incorrect*-1) + "/" + ((correct + incorrect + unattempted)*3));
			}
			else
			{
				holder.testAction.setText("Take Test");
				// INVISIBLE rather than GONE keeps the score area's space, so rows keep the same
				// height whether or not the test was attempted.
				holder.testScoreLayout.setVisibility(View.INVISIBLE);
			}
    		holder.testName.setTypeface(Typefaces.get(TestGymModuleDetail.this, "Roboto-Regular"));
			return convertView;
		}

	}
	
	

}
