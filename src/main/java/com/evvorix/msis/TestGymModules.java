/*
 * Shows one module's test gym screen, with a list of difficulty-level products read from the local
 * DAO and a list of extra products plus one test gym product fetched from a server by POST.
 * onCreate reads the module name from the intent, builds the action bar, fills the local list
 * through initData and then calls loadModuleProduct. On success, its response handler fills the
 * extra-product list and the buy panel's fields, then chooses whether to open GetTestsInProduct or
 * SyncProductWithServer based on purchase state. The product fields are shared between that
 * handler and the buy panel's click listeners, which read them at click time. A menu item
 * downloads an image archive for the module on a background task and unzips it into the download
 * directory.
 */
package com.evvorix.msis;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.evvorix.msis.utils.ZipManager;
import com.evvorix.msis.vo.ProductVO;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for one module, named by the MODULE_NAME extra; the window progress feature it requests
 * is used as the loading spinner for the server call.
 */
public class  TestGymModules extends ActionBarActivity {
    private final static String TAG = "TestGymModules";
    private ListView productList;
    /**
     * Module name from the launching intent; used for the title, DAO lookups, request parameters
     * and every outgoing intent.
     */
    private String moduleName;
    private ModuleListViewAdapter listViewAdapter;
    private ListView subModuleTypeList;
    /**
     * These six fields are filled from the first entry of testGymProductList in a successful
     * response and read by the buy panel's listeners; until then they stay empty strings.
     */
    private String productName = "";
    private String productPrice = "";
    private String description = "";
    private String difficultyLevel = "";
    private String productExpiry = "";
    private String productId = "";
    /**
     * Created by the refresh-images menu item and dismissed by ImageZipDownloadUtil on success or
     * failure.
     */
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUsageTrackAPI.initTracker(this);
        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.testgymmodules);
        // The module name can only come from the extras; without them the TestGym screen is
        // started instead.
        if (getIntent() != null && getIntent().getExtras() != null) {
            moduleName = getIntent().getExtras().getString("MODULE_NAME");
        } else {
            Intent i = new Intent(getApplicationContext(), TestGym.class);
            startActivity(i);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setIcon(R.drawable.top_bar_icon);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // A custom view replaces the default action bar title so the module name can be shown in
        // the chosen typeface on the purple background.
        View v = LayoutInflater.from(this).inflate(R.layout.action_bar_layout, null);
        ((TextView) v.findViewById(R.id.actionBarTitle)).setText(moduleName);
        ((TextView) v.findViewById(R.id.actionBarTitle)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
        v.findViewById(R.id.actionBarBackground).setBackgroundDrawable(new ColorDrawable(Color.parseColor("#8e44ad")));
        getSupportActionBar().setCustomView(v);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#8e44ad")));

        subModuleTypeList = (ListView) findViewById(R.id.subjectDifficultyList);
        productList = (ListView) findViewById(R.id.productList);
        // initData fills the local list synchronously from the DAO, while loadModuleProduct only
        // queues a network request whose handler fills the rest of the screen later.
        initData();
        loadModuleProduct();
        // The screen is tracked under a name that includes the module, so each module is counted
        // separately.
        AppUsageTrackAPI.trackAppScreenUsage("TEST_GYM-" + moduleName);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_test_gym_module, menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUsageTrackAPI.initTracker(this);
        DAO dao = DAO.getInstance(this);
        Preferences.getInstance().load(this);
        // The buy panel is hidden if the user owns every product, or failing that, every product
        // of this module; otherwise its visibility is left unchanged.
        if (dao.checkIfAllProductPurchased()) {
            findViewById(R.id.buyTestGymProductLayout).setVisibility(View.GONE);
        } else {
            if (dao.checkIfModuleAllProductPurchased(moduleName)) {
                findViewById(R.id.buyTestGymProductLayout).setVisibility(View.GONE);
            }
        }
        // The instance hashCode tags this open event so it can be matched with the closeScreen
        // event sent from onPause.
        AppUsageTrackAPI.trackScreenView("TestGymModules", hashCode() + "", System.currentTimeMillis(), "openScreen");
    }

    /**
     * Builds the difficulty-level list from locally stored products for moduleName and gives it to
     * ModuleListViewAdapter.
     */
    private void initData() {
        DAO dao = DAO.getInstance(this);
        List<ProductVO> productList = dao.getDifficultyLevelProductsForModule(moduleName);
        listViewAdapter = new ModuleListViewAdapter(this, productList);
        subModuleTypeList.setAdapter(listViewAdapter);
        listViewAdapter.notifyDataSetChanged();
        Utils.setListViewHeightBasedOnChildren(subModuleTypeList);
    }

    /**
     * Posts the module query to the server and, on errorCode 0, fills the extra-product list and
     * the buy panel, then navigates based on purchase state.
     */
    protected void loadModuleProduct() {
        Preferences.getInstance().load(this);
        // The spinner turned on here is turned off on the no-network path, in the error listener,
        // and at the end of onResponse.
        setSupportProgressBarIndeterminateVisibility(true);
        RequestQueue queue = VolleySingleton.getInstance(this).getRequestQueue();
        String url = "http://203.0.113.10:8081/mSISServer/rest/service/getMBAProductsInModuleWithDifficulty";
        StringRequest requestObject = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            debugPrint();
                            JSONObject responseObject = new JSONObject(response);
                            System.out.println(responseObject.toString());
                            // Only a response that has errorCode equal to 0 counts as success; any
                            // other value shows the server's errorMessage.
                            if (responseObject.has("errorCode") && responseObject.getInt("errorCode") == 0) {
                                JSONArray eLearningProductArray = responseObject.getJSONObject("responseObject").getJSONArray("eLearningProductList");
                                JSONArray temp = eLearningProductArray;
                                // Drops extra products the server marks as purchased. Flags are
                                // read from eLearningProductArray by i, while removals are made on
                                // temp at i - count, which is where item i sits after count
                                // earlier removals. For example, with [A purchased, B, C
                                // purchased], i=0 removes index 0 (count becomes 1), then i=2
                                // removes index 1 of [B, C], which leaves [B].
                                for (int i = 0, count = 0; i < eLearningProductArray.length(); i++) {
                                    if (eLearningProductArray.getJSONObject(i).getString("isPurchased").equals("1")) {
                                        temp = Utils.remove(i - count, temp);
                                        count++;
                                    }
                                }
                                eLearningProductArray = temp;
                                ProductListViewAdapter adapter = new ProductListViewAdapter(TestGymModules.this, eLearningProductArray);
                                productList.setAdapter(adapter);
                                Utils.setListViewHeightBasedOnChildren(productList);

                                // The buy panel only becomes clickable once a successful response
                                // has arrived.
                                findViewById(R.id.buyTestGymProductLayout).setEnabled(true);
                                // Fields and labels are only filled when the server returns at
                                // least one test gym product, and only its first entry is used.
                                if (responseObject.getJSONObject("responseObject").getJSONArray("testGymProductList").length() > 0) {
                                    //fetching list of test gym products
                                    productName = responseObject.getJSONObject("responseObject").getJSONArray("testGymProductList")
                                            .getJSONObject(0).getString("productTitle");
                                    productPrice = responseObject.getJSONObject("responseObject").getJSONArray("testGymProductList")
                                            .getJSONObject(0).getString("productPrice");
                                    description = responseObject.getJSONObject("responseObject").getJSONArray("testGymProductList")
                                            .getJSONObject(0).getString("description");
                                    difficultyLevel = responseObject.getJSONObject("responseObject").getJSONArray("testGymProductList")
                                            .getJSONObject(0).getString("diffcultyLevel");
                                    productExpiry = responseObject.getJSONObject("responseObject").getJSONArray("testGymProductList")
                                            .getJSONObject(0).getString("productServiceExpiry");
                                    productId = responseObject.getJSONObject("responseObject").getJSONArray("testGymProductList")
                                            .getJSONObject(0).getString("productId");

                                    ((TextView) findViewById(R.id.productTitle)).setText(productName);
                                    ((TextView) findViewById(R.id.productDesc)).setText(description);
                                    ((TextView) findViewById(R.id.productPrice)).setText(getResources().getString(R.string.Rs) + " " +
                                            productPrice);
                                }

                                // Tapping the panel opens the product details, passing the shared
                                // fields as they are at the moment of the click, with empty URL
                                // and type.
                                findViewById(R.id.buyTestGymProductLayout).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        Intent intent = new Intent(TestGymModules.this, ViewProduct.class);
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
                                // The direct-buy button skips the details screen and goes straight
                                // to the order summary with the same fields.
                                findViewById(R.id.buyTestGymProductLayout).findViewById(R.id.directBuyTestGym).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        Intent intent = new Intent(TestGymModules.this, OrderSummary.class);
                                        intent.putExtra("MODULE_NAME", moduleName);
                                        intent.putExtra("DIFFICULTY_LEVEL", difficultyLevel);
                                        intent.putExtra("PRODUCT_ID", productId);
                                        intent.putExtra("PRODUCT_NAME", productName);
                                        intent.putExtra("PRODUCT_DESCRIPTION", description);
                                        intent.putExtra("PRODUCT_PRICE", productPrice);
                                        intent.putExtra("PRODUCT_EXPIRY", productExpiry);
                                        intent.putExtra("PRODUCT_URL", "");
                                        intent.putExtra("PRODUCT_TYPE", "");
                                        startActivity(intent);
                                    }
                                });
                                // After the lists are shown, the screen moves on by itself: a
                                // product that is stored as purchased but not yet downloaded has
                                // its tests fetched first.
                                DAO dao = DAO.getInstance(TestGymModules.this);
                                if (dao.ifProductPurchasedNotDownloaded(productId)) {
                                    Intent intent = new Intent(TestGymModules.this, GetTestsInProduct.class);
                                    intent.putExtra("MODULE_NAME", moduleName);
                                    intent.putExtra("DIFFICULTY_LEVEL", difficultyLevel);
                                    intent.putExtra("PRODUCT_ID", productId);
                                    intent.putExtra("PRODUCT_NAME", productName);
                                    intent.putExtra("PRODUCT_PRICE", productPrice);
                                    intent.putExtra("PRODUCT_EXPIRY", productExpiry);
                                    startActivity(intent);
                                } else if (responseObject.getJSONObject("responseObject").getJSONArray("testGymProductList")
                                        .getJSONObject(0).getString("isPurchased").equals("1") && !dao.checkIfProductPurchased(productId)) {
                                    Intent intent = new Intent(TestGymModules.this, GetTestsInProduct.class);
                                    intent.putExtra("MODULE_NAME", moduleName);
                                    intent.putExtra("DIFFICULTY_LEVEL", difficultyLevel);
                                    intent.putExtra("PRODUCT_ID", productId);
                                    intent.putExtra("PRODUCT_NAME", productName);
                                    intent.putExtra("PRODUCT_PRICE", productPrice);
                                    intent.putExtra("PRODUCT_EXPIRY", productExpiry);
                                    startActivity(intent);
                                } else {
                                    if ((Preferences.getInstance().studentType.contains("CR") && !dao.checkIfProductPurchased(productId)) ||
                                            (dao.checkIfAllProductPurchased()) && !dao.checkIfProductPurchased(productId)) {
                                        // CR students, or users owning all products, get the tests directly when this product is not stored as purchased yet
                                        Intent intent = new Intent(TestGymModules.this, GetTestsInProduct.class);
                                        intent.putExtra("MODULE_NAME", moduleName);
                                        intent.putExtra("DIFFICULTY_LEVEL", difficultyLevel);
                                        intent.putExtra("PRODUCT_ID", productId);
                                        intent.putExtra("PRODUCT_NAME", productName);
                                        intent.putExtra("PRODUCT_PRICE", productPrice);
                                        intent.putExtra("PRODUCT_EXPIRY", productExpiry);
                                        startActivity(intent);
                                    } else {
                                        // In every remaining case the product state is
                                        // synchronised with the server, passing only the module,
                                        // difficulty level and id.
                                        Intent intent = new Intent(TestGymModules.this, SyncProductWithServer.class);
                                        intent.putExtra("MODULE_NAME", moduleName);
                                        intent.putExtra("DIFFICULTY_LEVEL", difficultyLevel);
                                        intent.putExtra("PRODUCT_ID", productId);
                                        startActivity(intent);
                                    }
                                }
                            } else {
                                // Server-side failure is logged for tracking, and the server's
                                // message is shown to the user.
                                AppUsageTrackAPI.trackErrorEvent("error", "viewPage", "TestGymModules loadModuleProduct", System.currentTimeMillis(), null, "ErrorCode != 0");
                                Utils.showToastOnUI(TestGymModules.this, responseObject.getString("errorMessage"));
                                setSupportProgressBarIndeterminateVisibility(false);
                            }
                        } catch (JSONException e) {
                            AppUsageTrackAPI.trackErrorEvent("error", "viewPage", "TestGymModules loadModuleProduct", System.currentTimeMillis(), e.getMessage(), "JSONEception");
                            e.printStackTrace();
                        }
                        // Runs after both the success path and a caught JSONException, so the
                        // spinner never stays on after a response.
                        setSupportProgressBarIndeterminateVisibility(false);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUsageTrackAPI.trackErrorEvent("error", "viewPage", "TestGymModules loadModuleProduct", System.currentTimeMillis(), error.getMessage(), "VolleyError");
                setSupportProgressBarIndeterminateVisibility(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Preferences.getInstance().load(TestGymModules.this);
                Map<String, String> params = new HashMap<String, String>();
                params.put("categoryName", "MBA");
                params.put("moduleName", moduleName);
                params.put("difficultyLevel", "ALL");
                params.put("userId", Preferences.getInstance().userId);
                return params;
            }
        };

        // Each attempt waits up to 25000 ms, with Volley's default retry count and backoff
        // multiplier.
        requestObject.setRetryPolicy(new DefaultRetryPolicy(
                25000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The request is only queued when a network is available; otherwise a toast explains why
        // nothing loads.
        if (Utils.isNetworkAvailable(this)) {
            queue.add(requestObject);
        } else {
            AppUsageTrackAPI.trackErrorEvent("error", "viewPage", "TestGymModules loadModuleProduct", System.currentTimeMillis(), null, "Internet connection not available.");
            Utils.showToastOnUI(this, "Unable to fetch data, kindly enable internet settings!");
            setSupportProgressBarIndeterminateVisibility(false);
        }
    }

    /**
     * Writes a fixed marker to standard output each time a response arrives.
     */
    private void debugPrint() {
        System.out.println("abc");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                return result;
            }
            case R.id.refreshImages: {
                // The dialog stays up until ImageZipDownloadUtil dismisses it, either in
                // onPostExecute or in its catch block.
                dialog = new ProgressDialog(this);
                dialog.setMessage("updating images...");
                dialog.show();

                DAO dao = DAO.getInstance(this);
                ImageZipDownloadUtil imageZipDownload = new ImageZipDownloadUtil();
                // The archive name is the product id the DAO returns for this module, so each
                // module has its own image zip.
                imageZipDownload.execute("https://downloads.example/mapp/qsImg/" + dao.getProductIdForModule(moduleName) + ".zip");

                return result;
            }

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

    /**
     * Binds the locally stored difficulty-level products as buttons; tapping one opens
     * TestGymModuleDetail for that product's title and id.
     */
    public class ModuleListViewAdapter extends BaseAdapter {
        public Context context;
        private LayoutInflater mInflater;
        private List<ProductVO> productList;

        public ModuleListViewAdapter(Context ctx, List<ProductVO> list) {
            mInflater = LayoutInflater.from(ctx);
            this.context = ctx;
            this.productList = list;
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself rather than the ProductVO; nothing in this class reads
            // items through getItem.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses a recycled row's ViewHolder when there is one, so findViewById runs only when a
         * row is first inflated.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.test_gym_module_item, null);
                holder = new ViewHolder();
                holder.gridItem = (Button) convertView.findViewById(R.id.testTopic);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.gridItem.setText(productList.get(position).getProductTitle());
            holder.gridItem.setTypeface(Typefaces.get(TestGymModules.this, "Roboto-Regular"));
            // The listener is set again on every bind because recycled rows keep the listener of
            // the position they last showed; position is final so each listener opens its own row.
            holder.gridItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(TestGymModules.this, TestGymModuleDetail.class);
                    intent.putExtra("MODULE_NAME", moduleName);
                    intent.putExtra("TEST_TYPE", productList.get(position).getProductTitle());
                    intent.putExtra("TEST_GYM_TEST_TYPE_ID", productList.get(position).getProductId());
                    startActivity(intent);
                }
            });
            return convertView;
        }

        @Override
        public int getCount() {
            // The row count follows the list from the DAO; an empty list shows no buttons.
            return productList.size();
        }

    }

    /**
     * Caches a row's button so rebinding a recycled row avoids a view lookup.
     */
    static class ViewHolder {
        Button gridItem;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the openScreen event in onResume through the same hashCode value.
        AppUsageTrackAPI.trackScreenView("TestGymModules", hashCode() + "", System.currentTimeMillis(), "closeScreen");
    }

    /**
     * Binds the unpurchased extra products from the server's JSONArray; each row offers details
     * and direct buy for that product.
     */
    public class ProductListViewAdapter extends BaseAdapter {
        public Context context;
        private LayoutInflater mInflater;
        private JSONArray adArray;
        private final String TAG = "ProductListViewAdapter";
        /**
         * Scratch values for the row being bound, overwritten on each getView. If a key is
         * missing, reading stops at that key and it and the later fields keep the previous row's
         * values.
         */
        private String difficultyLevel;
        private String productName;
        private String productPrice;
        private String description;
        private String productId;
        private String productExpiry;
        private String productType;

        public ProductListViewAdapter(Context context, JSONArray ads) {
            mInflater = LayoutInflater.from(context);
            this.context = context;
            adArray = ads;
        }

        /**
         * Returns the position, not the JSON object; rows read adArray directly.
         */
        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reads every value from adArray at position and sets the title, description and price
         * labels, with the price prefixed by the Rs string resource.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ProductViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.buy_product_layout, null);
                holder = new ProductViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.productTitle);
                holder.description = (TextView) convertView.findViewById(R.id.productDesc);
                holder.price = (TextView) convertView.findViewById(R.id.productPrice);
                convertView.setTag(holder);
            } else {
                holder = (ProductViewHolder) convertView.getTag();
            }

            try {
                productName = adArray.getJSONObject(position).getString("productTitle");
                productPrice = adArray.getJSONObject(position).getString("productPrice");
                description = adArray.getJSONObject(position).getString("description");
                difficultyLevel = adArray.getJSONObject(position).getString("diffcultyLevel");
                productId = adArray.getJSONObject(position).getString("productId");
                productExpiry = adArray.getJSONObject(position).getString("productServiceExpiry");
                productType = adArray.getJSONObject(position).getString("productType");
            } catch (JSONException e) {
                AppUsageTrackAPI.trackErrorEvent("error", "viewPage", "ProductListViewAdapter getView", System.currentTimeMillis(), e.getMessage(), "JSONEception");
                e.printStackTrace();
            }

            holder.title.setText(productName);
            holder.description.setText(description);
            holder.price.setText(getResources().getString(R.string.Rs) + " " + productPrice);

            // Keep this row's values; the adapter fields are overwritten when other rows are bound
            final String rowProductId = productId;
            final String rowProductName = productName;
            final String rowProductPrice = productPrice;
            final String rowProductExpiry = productExpiry;
            final String rowDescription = description;

            convertView.findViewById(R.id.buyProductLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(TestGymModules.this, ViewProduct.class);
                    intent.putExtra("MODULE_NAME", moduleName);
                    // Extra products always go out with difficulty ALL and type EXTRA, unlike the
                    // test gym panel, which sends its own level and an empty type.
                    intent.putExtra("DIFFICULTY_LEVEL", "ALL");
                    intent.putExtra("PRODUCT_ID", rowProductId);
                    intent.putExtra("PRODUCT_NAME", rowProductName);
                    intent.putExtra("PRODUCT_PRICE", rowProductPrice);
                    intent.putExtra("PRODUCT_EXPIRY", rowProductExpiry);
                    intent.putExtra("PRODUCT_URL", "");
                    intent.putExtra("PRODUCT_DESCRIPTION", rowDescription);
                    intent.putExtra("PRODUCT_TYPE", "EXTRA");
                    startActivity(intent);
                }
            });

            // Same data as the details listener, but it opens the order summary directly.
            convertView.findViewById(R.id.directBuy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(TestGymModules.this, OrderSummary.class);
                    intent.putExtra("MODULE_NAME", moduleName);
                    intent.putExtra("DIFFICULTY_LEVEL", "ALL");
                    intent.putExtra("PRODUCT_ID", rowProductId);
                    intent.putExtra("PRODUCT_NAME", rowProductName);
                    intent.putExtra("PRODUCT_PRICE", rowProductPrice);
                    intent.putExtra("PRODUCT_EXPIRY", rowProductExpiry);
                    intent.putExtra("PRODUCT_URL", "");
                    intent.putExtra("PRODUCT_DESCRIPTION", rowDescription);
                    intent.putExtra("PRODUCT_TYPE", "EXTRA");
                    startActivity(intent);
                }
            });

            return convertView;
        }

        @Override
        public int getCount() {
            // Counts the JSONArray left after purchased items were removed in loadModuleProduct.
            return adArray.length();
        }
    }

    static class ProductViewHolder {
        TextView title;
        TextView description;
        TextView price;
    }

    /**
     * Downloads a zip from the URL passed to execute, saves it under the MBA_Guide folder in the
     * preference download directory and unzips it there. It returns null on success and an error
     * message on failure.
     */
    private class ImageZipDownloadUtil extends AsyncTask<String, String, String> {
        private final String TAG = "ImageZipDownloadUtil";

        private ImageZipDownloadUtil() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... aurl) {
            try {
                // Spaces in the URL are encoded as %20 before opening the connection.
                URL url = new URL(aurl[0].replaceAll(" ", "%20"));
                URLConnection conexion = url.openConnection();
                conexion.connect();
                // The reported length is the denominator for the progress percentage below.
                int lenghtOfFile = conexion.getContentLength();
                InputStream input = new BufferedInputStream(url.openStream());
                String imageUrl = aurl[0];
                // The name keeps its leading slash, so for a URL ending in /42.zip the file
                // becomes the download directory plus MBA_Guide/42.zip.
                String fileName = imageUrl.substring(imageUrl.lastIndexOf("/"));
                fileName.replaceAll(" ", "%20");
                // Creates the MBA_Guide folder and any missing parents before the file is opened
                // for writing.
                new File(Preferences.getInstance().downloadDirectoryPath + "MBA_Guide").mkdirs();
                String filePath = Preferences.getInstance().downloadDirectoryPath + "MBA_Guide" + fileName;
                OutputStream output = new FileOutputStream(filePath);
                byte data[] = new byte[4192];
                long total = 0;
                int count;
                // Copies in chunks of up to 4192 bytes. Progress is the running total as a
                // percentage of the file length, so 2096 of 8384 bytes publishes 25.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }
                // flushing output
                output.flush();
                // closing streams
                output.close();
                input.close();
                ZipManager zipManager = new ZipManager();
                // Extracts the archive into the same MBA_Guide folder, so images land next to the
                // zip.
                zipManager.unzip(filePath, Preferences.getInstance().downloadDirectoryPath + "MBA_Guide" + "/");
                return null;
            } catch (Exception e) {
                AppUsageTrackAPI.trackErrorEvent("error", "viewPage", "ImageZipDownloadUtil doInBackground", System.currentTimeMillis(), e.getMessage(), "Exception");
                Utils.dismissDialog(TestGymModules.this, dialog);
                e.printStackTrace();
                finish();
                return "Error updating images! Please try after sometime.";
            }
        }

        @Override
        protected void onPostExecute(String error) {
            // A null result means success and selects the success toast; otherwise the returned
            // error text is shown.
            Utils.dismissDialog(TestGymModules.this, dialog);
            Utils.showToastOnUI(TestGymModules.this, error == null ? "Images updated successfully. Download completed!" : error);
        }
    }

}
