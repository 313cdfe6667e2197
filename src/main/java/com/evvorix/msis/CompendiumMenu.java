/*
 * Shows a list of ebooks for one fixed category, first from a cached copy of the last server reply
 * and then from a fresh server request. onCreate builds a custom action bar, then calls initData
 * to fill the ListView from the Volley cache, getEpubList to POST for a new list that replaces
 * both the cache entry and the adapter, and getAndShowAds to load a footer image. The ePubArray
 * field is shared by these steps, while each adapter keeps its own reference to the array it was
 * built with. Tapping a row opens the book, a fetch screen or a payment screen, based on local
 * purchase records, an unpacked folder on disk and the row's "flag".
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Cache;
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
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows list of books available for the category selected
 */
public class CompendiumMenu extends ActionBarActivity {
	/**
	 * Book list as JSON objects, set from the cache in initData and replaced by the server reply
	 * in getEpubList; rows read productId, productTitle, productDescription, productEpubURL,
	 * productPrice, productExpiry and flag from each element.
	 */
	private JSONArray ePubArray;
	private ListView booksList;
	private static final String TAG = "CompendiumMenu";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tracker is set up before the screen and error events sent below; onResume sets it up
		// again on every resume.
		AppUsageTrackAPI.initTracker(this);
		setContentView(R.layout.activity_compendium_menu);

		// Action bar customized
		getSupportActionBar().setIcon(R.drawable.top_bar_icon);
		// The inflated view below replaces the standard title, which is why title display is
		// turned off and custom display turned on.
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		View view = LayoutInflater.from(this).inflate(
				R.layout.action_bar_layout, null);
		((TextView) view.findViewById(R.id.actionBarTitle))
				.setText("MBA General Awareness eBooks");
		((TextView) view.findViewById(R.id.actionBarTitle)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
		// The inner title background and the bar itself get the same colour so the custom view
		// blends with the bar.
		view.findViewById(R.id.actionBarBackground).setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#34495e")));
		getSupportActionBar().setCustomView(view);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#34495e")));

		// Must be looked up before initData runs, because initData sets its adapter.
		booksList = (ListView) findViewById(R.id.ebookList);

		// Show the cached book list, if any
		initData();
		
		// Get book list by default category - MBA
		getEpubList();
				
		// Get AD for the menu page
		getAndShowAds();
		
		AppUsageTrackAPI.trackAppScreenUsage("MBA_COMPENDIUM");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up/Home returns true to end handling here; any other item falls through to the
		// superclass.
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Initialize the books list from the cache
	 */
	private void initData() {
		try {
			// The cache key is the same URL string that getEpubList uses when it stores the list,
			// so the two must change together; the entry's data holds the array's JSON text as
			// bytes.
			Cache.Entry entry = VolleySingleton.getInstance(this).getRequestQueue().getCache().get("https://203.0.113.10:8081/mSISServer/rest/service/getEpubList");
			if(entry==null) {
				ePubArray = null;
			} else {
				// If the cached bytes are not valid JSON, the catch leaves ePubArray as it was,
				// null on a fresh activity, so the else branch below also logs that no data is
				// available.
				ePubArray = new JSONArray(new String(entry.data));
			}	
		} catch (JSONException e) {
			AppUsageTrackAPI.trackErrorEvent("error", "viewPage", "CompendiumMenu initData", System.currentTimeMillis(), e.getMessage(), "JSONEception");
			e.printStackTrace();
		}
		
		// With cached data the layout's progress bar is hidden at once; otherwise it stays visible
		// until a successful reply in getEpubList hides it.
		if(ePubArray != null) {
			CompendiumTopicsListViewAdapter adapter = new CompendiumTopicsListViewAdapter(this, ePubArray);
			booksList.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);		
		} else {
			AppUsageTrackAPI.trackErrorEvent("error", "viewPage", "CompendiumMenu initData", System.currentTimeMillis(), null, "No data available.");
		}		
	}

	/**
	 * Posts a request for ads and loads the first returned image into the footer, or hides the
	 * footer when the server returns an empty list.
	 */
	private void getAndShowAds() {
		RequestQueue queue = VolleySingleton.getInstance(this).getRequestQueue();

		StringRequest requestObject = new StringRequest(Request.Method.POST, "https://203.0.113.10:8081/mSISServer/rest/service/getAds", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject responseObject = new JSONObject(response);
					// A reply without errorCode, or with a nonzero one, changes nothing, so the
					// footer keeps its layout state.
					if(responseObject.has("errorCode")) {
						if(responseObject.getInt("errorCode") == 0) {
							JSONArray imagesArray = responseObject.getJSONArray("responseObject");
							// When ads array is returned from server
							if(imagesArray.length() > 0) {
								// Only the first ad's adURL is used; one drawable is shown while
								// the image loads and another if loading fails.
								Picasso.with(CompendiumMenu.this).load(imagesArray.getJSONObject(0).getString("adURL")).placeholder(R.drawable.logo_login).error(R.drawable.logo).into((ImageView) findViewById(R.id.compendiumFooter));
							}
							// When no ad returned from server
							else {
								findViewById(R.id.compendiumFooter).setVisibility(View.GONE);
							}
						}
					}
				} catch(JSONException e) {
					AppUsageTrackAPI.trackErrorEvent("error", "viewPage", "CompendiumMenu getAndShowAds", System.currentTimeMillis(), e.getMessage(), "JSONEception");
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				AppUsageTrackAPI.trackErrorEvent("error", "viewPage", "CompendiumMenu getAndShowAds", System.currentTimeMillis(), error.getMessage(), "VolleyError");
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				// These form fields make up the POST body and name the screen, category and app
				// the ads are for.
				params.put("appScreen", "GKDAY");
				params.put("examCategory", "MBA");
				params.put("appName", "MBA Exam Guide");

				return params;
			}
		};
		// Each attempt waits 15 seconds, with Volley's default retry count and backoff multiplier.
		requestObject.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// When offline the request is never queued, so neither listener runs and the footer stays
		// as laid out.
		if(Utils.isNetworkAvailable(this)) 
			queue.add(requestObject);
		else {
			AppUsageTrackAPI.trackErrorEvent("error", "viewPage", "CompendiumMenu getAndShowAds", System.currentTimeMillis(), null, "Internet connection not available.");
		}
	}

	/**
	 * Hits server to get the list of books for category
	 */
	protected void getEpubList() {
		Preferences pref = Preferences.getInstance();
		pref.load(this);

		// Start progress activity
		setSupportProgressBarIndeterminateVisibility(true);

		// Hit the getEpubList api
		RequestQueue queue = VolleySingleton.getInstance(this).getRequestQueue();

		// This exact string is also the cache key read in initData and written below.
		String url = "https://203.0.113.10:8081/mSISServer/rest/service/getEpubList"; 
		StringRequest requestObject = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					printDebugMessage();
					JSONObject responseObject = new JSONObject(response);
					System.out.println(responseObject.toString());
					// Success needs errorCode to be present and equal to 0; anything else takes
					// the else branch, which shows the server's errorMessage.
					if(responseObject.has("errorCode") && responseObject.getInt("errorCode") == 0) {
						ePubArray = responseObject.getJSONArray("responseObject");

						// Cache the received list and show it
						if(ePubArray != null && ePubArray.length() >= 0) {
							// Only the entry's data field is filled in, and data is the only field
							// initData reads back.
							Cache.Entry cacheEntry = new Cache.Entry();
							cacheEntry.data = ePubArray.toString().getBytes();
							findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
							VolleySingleton.getInstance(CompendiumMenu.this).getRequestQueue().getCache().put("https://203.0.113.10:8081/mSISServer/rest/service/getEpubList", cacheEntry);
							// A new adapter is built for each reply, because an adapter keeps its
							// own reference to the array it was given.
							CompendiumTopicsListViewAdapter adapter = new CompendiumTopicsListViewAdapter(CompendiumMenu.this, ePubArray);
							booksList.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
					} else {
						AppUsageTrackAPI.trackErrorEvent("error", "viewPage", "CompendiumMenu getEpubList", System.currentTimeMillis(), null, "ErrorCode != 0");
						printDebugMessage();
						// If errorMessage is missing, getString throws and the catch shows the
						// generic toast instead.
						Utils.showToastOnUI(CompendiumMenu.this, responseObject.getString("errorMessage"));
						setSupportProgressBarIndeterminateVisibility(false);
					}
				} catch(JSONException e) {
					AppUsageTrackAPI.trackErrorEvent("error", "viewPage", "CompendiumMenu getEpubList", System.currentTimeMillis(), e.getMessage(), "JSONEception");
					e.printStackTrace();
					Utils.showToastOnUI(CompendiumMenu.this, "Error fetching books! Please try after sometime.");
				}
				// Runs after either branch or the catch, so the indeterminate spinner is turned
				// off once any reply has been handled.
				setSupportProgressBarIndeterminateVisibility(false);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				AppUsageTrackAPI.trackErrorEvent("error", "viewPage", "CompendiumMenu getEpubList", System.currentTimeMillis(), error.getMessage(), "VolleyError");
				// A network failure leaves the cached list, if any, on screen and shows no toast.
				printDebugMessage();
				setSupportProgressBarIndeterminateVisibility(false);
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				// Preferences is reloaded when Volley builds the body, so userId is the stored
				// value at send time.
				Preferences pref = Preferences.getInstance();
				pref.load(CompendiumMenu.this);
				Map<String, String> params = new HashMap<String, String>();
				params.put("categoryName", "MBA");
				params.put("moduleName", "MBA General Awareness eBooks");
				params.put("userId", pref.userId);

				return params;
			}
		};
		// Each attempt waits 25 seconds, with the same default retry count and backoff as the ad
		// request.
		requestObject.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		if(Utils.isNetworkAvailable(this)) queue.add(requestObject);
		else {
			// When offline the cached list, if any, stays on screen; the user gets a toast and the
			// spinner is stopped.
			AppUsageTrackAPI.trackErrorEvent("error", "viewPage", "CompendiumMenu getEpubList", System.currentTimeMillis(), null, "Internet connection not available.");
			Utils.showToastOnUI(this, "Unable to fetch data, kindly enable internet settings!");
			setSupportProgressBarIndeterminateVisibility(false);
		}
	}

	private void printDebugMessage() {
		System.out.println("abc");
	}

	/**
	 * Holds a row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	static class ViewHolder {
		ImageView bookThumbnail;
		TextView bookTitle;
		TextView bookDescription;
		ImageView actionImage;
	}

	/**
	 * Row positions index straight into the JSONArray and getCount returns its length, so the
	 * array passed in must not be null.
	 */
	public class CompendiumTopicsListViewAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		public Context context;
		/**
		 * This field hides the activity's field of the same name, so rows always read the array
		 * this adapter was built with.
		 */
		public JSONArray ePubArray;		
		private static final String TAG = "CompendiumTopicsListViewAdapter";

		public CompendiumTopicsListViewAdapter(Context context, JSONArray array) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
			this.ePubArray = array;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A null convertView means a new row must be inflated and its holder attached;
			// otherwise the holder stored on the recycled row is reused.
			if(convertView == null) {
				convertView = mInflater.inflate(R.layout.ebook_list_item, null);
				holder = new ViewHolder();
				holder.bookThumbnail = (ImageView) convertView.findViewById(R.id.ebookThumbnail);
				holder.bookTitle = (TextView) convertView.findViewById(R.id.ebookTitle);
				holder.bookDescription = (TextView) convertView.findViewById(R.id.ebookDescription);
				holder.actionImage = (ImageView) convertView.findViewById(R.id.actionImage);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				// Every row loads the same fixed thumbnail URL, whatever the book.
				Picasso.with(CompendiumMenu.this).load("https://www.bookstore.example/mapp/vendor/ebookImg/Bank_Awareness_Eco_cover_icon.jpg").into(holder.bookThumbnail);
				holder.bookTitle.setTypeface(Typefaces.get(CompendiumMenu.this, "Roboto-Bold"));
				holder.bookDescription.setTypeface(Typefaces.get(CompendiumMenu.this, "Roboto-Regular"));
				holder.bookTitle.setText(ePubArray.getJSONObject(position).getString("productTitle"));
				holder.bookDescription.setText(ePubArray.getJSONObject(position).getString("productDescription"));	

				// One listener per bind, shared by thumbnail, description, title and, for some
				// rows, the action image; it captures the final position to find its book.
				View.OnClickListener clickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Preferences pref;
						try {
							pref = Preferences.getInstance();
							pref.load(CompendiumMenu.this);
							String bookURL = ePubArray.getJSONObject(position).getString("productEpubURL");
							// Example: productEpubURL ".../books/Economy.epub" with
							// downloadDirectoryPath "/sdcard/app/" gives the slice "/Economy"
							// between the last "/" and the last ".", so fileP is
							// "/sdcard/app/epub/Economy/OEBPS/"; if that folder exists, the book
							// counts as unpacked.
							String fileP = pref.downloadDirectoryPath+"epub"+bookURL.substring(bookURL.lastIndexOf("/"), bookURL.lastIndexOf("."))+"/OEBPS/";
							File f = new File(fileP);
							DAO dao = DAO.getInstance(CompendiumMenu.this);
							// Order of checks: purchased and unpacked opens the reader; purchased
							// but not unpacked goes to GetEbookProduct with
							// IS_EBOOK_PRODUCT_ADDED; unpurchased with flag "1" goes there without
							// that extra; unpurchased with flag "0" opens payment; any other flag
							// does nothing.
							if(dao.checkIfProductPurchased(ePubArray.getJSONObject(position).getString("productId")) && f.exists()) {
								String filePath = ePubArray.getJSONObject(position).getString("productEpubURL");
								String subFilePath = filePath.substring(filePath.lastIndexOf("/"));
								pref.load(CompendiumMenu.this);
								Intent intent = new Intent(CompendiumMenu.this, Index.class);
								intent.putExtra("FILE_NAME", ePubArray.getJSONObject(position).getString("productTitle"));
								// Unlike the folder checked above, FILE_PATH keeps the file name
								// with its extension, for example "/sdcard/app/epub/Economy.epub".
								intent.putExtra("FILE_PATH", pref.downloadDirectoryPath+"epub"+subFilePath);
								startActivity(intent);
							} else if(dao.checkIfProductPurchased(ePubArray.getJSONObject(position).getString("productId")) && !f.exists()) {
								Intent intent = new Intent(CompendiumMenu.this, GetEbookProduct.class);
								intent.putExtra("MODULE_NAME", "MBA General Awareness eBooks");
								intent.putExtra("DIFFICULTY_LEVEL", "");
								intent.putExtra("PRODUCT_ID", ePubArray.getJSONObject(position).getString("productId")); 
								intent.putExtra("PRODUCT_NAME", ePubArray.getJSONObject(position).getString("productTitle"));
								intent.putExtra("PRODUCT_PRICE", ePubArray.getJSONObject(position).getString("productPrice")); 
								intent.putExtra("PRODUCT_EXPIRY", ePubArray.getJSONObject(position).getString("productExpiry"));
								intent.putExtra("PRODUCT_URL", ePubArray.getJSONObject(position).getString("productEpubURL"));
								intent.putExtra("IS_EBOOK_PRODUCT_ADDED", "Y");
								startActivity(intent); 
							} else if(ePubArray.getJSONObject(position).getString("flag").equals("1") && !dao.checkIfProductPurchased(ePubArray.getJSONObject(position).getString("productId"))) {
								Intent intent = new Intent(CompendiumMenu.this, GetEbookProduct.class);
								intent.putExtra("MODULE_NAME", "MBA General Awareness eBooks");
								intent.putExtra("DIFFICULTY_LEVEL", "");
								intent.putExtra("PRODUCT_ID", ePubArray.getJSONObject(position).getString("productId")); 
								intent.putExtra("PRODUCT_NAME", ePubArray.getJSONObject(position).getString("productTitle"));
								intent.putExtra("PRODUCT_PRICE", ePubArray.getJSONObject(position).getString("productPrice")); 
								intent.putExtra("PRODUCT_EXPIRY", ePubArray.getJSONObject(position).getString("productExpiry"));
								intent.putExtra("PRODUCT_URL", ePubArray.getJSONObject(position).getString("productEpubURL"));
								startActivity(intent); 
							} else if(ePubArray.getJSONObject(position).getString("flag").equals("0")) {
								Intent intent = new Intent(CompendiumMenu.this, PaymentActivity.class);
								intent.putExtra("MODULE_NAME", "MBA General Awareness eBooks");
								intent.putExtra("DIFFICULTY_LEVEL", "");
								intent.putExtra("PRODUCT_ID", ePubArray.getJSONObject(position).getString("productId")); 
								intent.putExtra("PRODUCT_NAME", ePubArray.getJSONObject(position).getString("productTitle"));
								intent.putExtra("PRODUCT_PRICE", ePubArray.getJSONObject(position).getString("productPrice")); 
								intent.putExtra("PRODUCT_EXPIRY", ePubArray.getJSONObject(position).getString("productExpiry"));
								intent.putExtra("PRODUCT_URL", ePubArray.getJSONObject(position).getString("productEpubURL"));
								intent.putExtra("PRODUCT_TYPE", "Ebook");
								startActivity(intent); 
							}				
						} catch (JSONException e) {
							AppUsageTrackAPI.trackErrorEvent("error", "viewPage", "CompendiumTopicsListViewAdapter getView", System.currentTimeMillis(), e.getMessage(), "JSONEception");
							e.printStackTrace();
						}
					}					
				};

				holder.bookThumbnail.setOnClickListener(clickListener);
				holder.bookDescription.setOnClickListener(clickListener);
				holder.bookTitle.setOnClickListener(clickListener);
				DAO dao = DAO.getInstance(CompendiumMenu.this);
				// Rows that are purchased or flagged "1" show the next-item icon and clear the
				// action image's listener, which a recycled row may still carry from another
				// position; other rows show the other icon and let it open the same flow.
				if(dao.checkIfProductPurchased(ePubArray.getJSONObject(position).getString("productId")) || ePubArray.getJSONObject(position).getString("flag").equals("1")) {
					holder.actionImage.setImageResource(R.drawable.ic_action_next_item);
					holder.actionImage.setOnClickListener(null);
				} else {
					holder.actionImage.setImageResource(R.drawable.date_icon);
					holder.actionImage.setOnClickListener(clickListener);
				}
			} catch (JSONException e) {
				// A missing key skips the binding steps after the failed read, so that row can
				// keep text or listeners from the position it last showed.
				AppUsageTrackAPI.trackErrorEvent("error", "viewPage", "CompendiumTopicsListViewAdapter getView", System.currentTimeMillis(), e.getMessage(), "JSONEception");
				e.printStackTrace();
			}
			return convertView;
		}

		public int getCount() {
			return ePubArray.length();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Tags the close event with this instance's hashCode, the same value onResume sends with
		// the open event.
		AppUsageTrackAPI.trackScreenView("CompendiumMenu", ""+hashCode(), System.currentTimeMillis(), "closeScreen");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set up again on every resume, before the open event is tracked.
		AppUsageTrackAPI.initTracker(this);
		AppUsageTrackAPI.trackScreenView("CompendiumMenu", ""+hashCode(), System.currentTimeMillis(), "openScreen");
	}
}
