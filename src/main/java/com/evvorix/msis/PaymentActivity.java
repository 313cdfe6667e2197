/*
 * Runs a product purchase through a two-step server exchange wrapped around the Paytm payment SDK.
 * onCreate copies the product details from the launching intent into fields. initPayment then
 * posts them to the server, which answers with an order id and an enrollment id; these are
 * recorded locally through DAO and handed to callPayment, which builds the gateway order and
 * starts the SDK transaction. The SDK reports back through one callback per outcome, and each
 * callback logs an ecommerce event. Only the success callback goes on to submitPayment, which
 * posts the bank's response to the server, marks the local purchase as purchased and sends the
 * user to the next screen for that product. The product fields are state shared by every step, so
 * they must be set before initPayment runs.
 */
package com.evvorix.msis;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evvorix.msis.dao.DAO;
import com.evvorix.msis.utils.AppUsageTrackAPI;
import com.evvorix.msis.utils.Preferences;
import com.evvorix.msis.utils.Utils;
import com.evvorix.msis.utils.VolleySingleton;
import com.paytm.pgsdk.PaytmMerchant;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends Activity {

    /**
     * Gateway service handle; it stays null until callPayment fetches the production service, and
     * only the SDK flow started there uses it.
     */
    private PaytmPGService Service = null;

    /**
     * Product details copied from the launching intent's extras; each is null when its key is
     * absent. They are read later by the server request bodies, the gateway order amount, the
     * analytics events and the routing after a successful submit.
     */
    private String mproductId;
    private String mproductName;
    private String mproductPrice;
    private String mprodexpiry;
    private String mprodtype;
    private String mmodulename;
    private String mproddifflev;
    private String mprodurl;
    /**
     * Used both as the screen name for view tracking and as the prefix of every error label, for
     * example "PaymentActivity initPayment".
     */
    private static final String TAG = "PaymentActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The tracker is set up first so that the network-unavailable branch of initPayment, which
        // tracks its error synchronously, can record it during this call.
        AppUsageTrackAPI.initTracker(PaymentActivity.this);

        Log.d("LOG", "onCreate of MainActivity");
        // Android only accepts a window feature request before setContentView, so these two lines
        // cannot swap order.
        this.requestWindowFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.activity_main);

        // Bundle.getString returns null for a missing key, so a partial bundle leaves only those
        // fields null instead of failing here.
        if(getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            if(extras != null){
                mproductId = getIntent().getExtras().getString("PRODUCT_ID");
                mproductName = getIntent().getExtras().getString("PRODUCT_NAME");
                mproductPrice = getIntent().getExtras().getString("PRODUCT_PRICE");
                mprodexpiry = getIntent().getExtras().getString("PRODUCT_EXPIRY");
                mprodtype = getIntent().getExtras().getString("PRODUCT_TYPE");
                mmodulename = getIntent().getExtras().getString("MODULE_NAME");
                mproddifflev = getIntent().getExtras().getString("DIFFICULTY_LEVEL");
                mprodurl = getIntent().getExtras().getString("PRODUCT_URL");
            }
            else {
                //open Home if the activity was started without product details.
                Intent i= new Intent(getApplicationContext(),Home.class);
                startActivity(i);
            }
        }
        else {
            //open Home if the activity was started without product details.
            Intent i= new Intent(getApplicationContext(),Home.class);
            startActivity(i);
        }

        // Called on every path through the checks above; the request it queues reads the product
        // fields only when Volley builds the request body.
        initPayment();
    }

    /**
     * Builds the gateway order for the order id the server issued and opens the SDK payment flow.
     * enrollmentId is not sent to the gateway; the success callback keeps it for submitPayment.
     * Preferences are reloaded first so CUST_ID carries the stored user id.
     */
    private void callPayment(String enrollmentId, final String orderId) {

        Preferences.getInstance().load(this);
        Service = PaytmPGService.getProductionService();
        // The two URLs are handed to the SDK as the checksum generation and checksum verification
        // pages on the merchant server.
        PaytmMerchant Merchant = new PaytmMerchant(
                "https://merchant.example/mapp/paytmCheckSumGenerator.jsp",
                "https://merchant.example/mapp/paytmCheckSumVerify.jsp");

        // ORDER_ID must be the id returned by initPayment, so that the gateway, the local DAO row
        // and submitPayment all refer to the same order. TXN_AMOUNT is the price string exactly as
        // it came from the intent.
        Map<String, String> paramMap = new HashMap<String, String>();

        paramMap.put("REQUEST_TYPE", "DEFAULT");
        paramMap.put("ORDER_ID", orderId);
        paramMap.put("MID", "YOUR_MERCHANT_ID");
        paramMap.put("CUST_ID", Preferences.getInstance().userId);
        paramMap.put("CHANNEL_ID", "WAP");
        paramMap.put("INDUSTRY_TYPE_ID", "PrivateEducation");
        paramMap.put("WEBSITE", "YOUR_WEBSITE_NAME");
        paramMap.put("TXN_AMOUNT", mproductPrice);
        paramMap.put("THEME", "merchant");

        paramMap.put("MOBILE_NO", "9999999999");
        paramMap.put("EMAIL", "apps@merchant.example");


        PaytmOrder Order = new PaytmOrder(paramMap);
        // The service must be initialised with the order and merchant before
        // startPaymentTransaction below is called.
        Service.initialize(Order, Merchant, null);

        // start payment service call here

        Service.startPaymentTransaction(PaymentActivity.this, false, true,
                new PaytmPaymentTransactionCallback() {
                    // Every callback records an ecommerce transaction for the same order id and
                    // price, tagged itemPurchaseFailed except on success. Double.valueOf parses
                    // the price string, so "499" becomes 499.0, while a null price throws
                    // NullPointerException and a non-numeric one throws NumberFormatException.
                    @Override
                    public void clientAuthenticationFailed(String inErrorMessage) {
                        // this method is called on authentication failed.

                        AppUsageTrackAPI.ECommItem item =
                                new AppUsageTrackAPI.ECommItem(mproductId,
                                        "itemPurchaseFailed");
                            AppUsageTrackAPI.trackEcommTransaction(
                                    orderId,
                                    Double.valueOf(mproductPrice),
                                    "PaytmGateway",
                                    "INR",
                                    item,
                                    System.currentTimeMillis());
                            //Tracking error for service in this activity
                            AppUsageTrackAPI.trackErrorEvent("error",
                                    "productPurchase",
                                    TAG + " clientAuthenticationFailed", System.currentTimeMillis(), null, inErrorMessage);
                        System.out.println();
                        Log.i("Error", "clientAuthenticationFailed :"+ inErrorMessage);
                    }

                    // If network is not available, then this method gets called.
                    @Override
                    public void networkNotAvailable() {
                        AppUsageTrackAPI.ECommItem item =
                                new AppUsageTrackAPI.ECommItem(mproductId,
                                        "itemPurchaseFailed");
                            AppUsageTrackAPI.trackEcommTransaction(
                                    orderId,
                                    Double.valueOf(mproductPrice),
                                    "PaytmGateway",
                                    "INR",
                                    item,
                                    System.currentTimeMillis());
                        //Tracking error for service in this activity
                        AppUsageTrackAPI.trackErrorEvent("error",
                                "productPurchase",
                                TAG + " networkNotAvailable", System.currentTimeMillis(), null, "Internet connection not available.");
                        System.out.println();
                        finish();
                    }

                    // The description, URL and code are concatenated into one detail string, for
                    // example "timeout" + url + -2. The activity stays open afterwards.
                    @Override
                    public void onErrorLoadingWebPage(int errorCode, String description, String failingUrl) {
                        AppUsageTrackAPI.ECommItem item =
                                new AppUsageTrackAPI.ECommItem(mproductId,
                                        "itemPurchaseFailed");
                            AppUsageTrackAPI.trackEcommTransaction(
                                    orderId,
                                    Double.valueOf(mproductPrice),
                                    "PaytmGateway",
                                    "INR",
                                    item,
                                    System.currentTimeMillis());
                            //Tracking error for service in this activity
                            AppUsageTrackAPI.trackErrorEvent("error",
                                    "productPurchase",
                                    TAG + " errorLoadingWebPage", System.currentTimeMillis(), description+failingUrl+errorCode, "errorLoadingWebPage");
                        System.out.println(description);
                    }

                    // Logs the SDK's message as the error detail and then closes the activity.
                    @Override
                    public void someUIErrorOccurred(String message) {
                        AppUsageTrackAPI.ECommItem item =
                                new AppUsageTrackAPI.ECommItem(mproductId,
                                        "itemPurchaseFailed");
                            AppUsageTrackAPI.trackEcommTransaction(
                                    orderId,
                                    Double.valueOf(mproductPrice),
                                    "PaytmGateway",
                                    "INR",
                                    item,
                                    System.currentTimeMillis());
                            //Tracking error for service in this activity
                            AppUsageTrackAPI.trackErrorEvent("error",
                                    "productPurchase",
                                    TAG + " someUIErrorOccured", System.currentTimeMillis(), message, "someUIErrorOccurred");
                        System.out.println(message);
                        finish();
                    }

                    // inResponseBundle.toString() is appended to the error text, so the failure
                    // detail carries the whole gateway response bundle.
                    @Override
                    public void onTransactionFailure(String inErrorMessage, Bundle inResponseBundle) {

                        AppUsageTrackAPI.ECommItem item =
                                new AppUsageTrackAPI.ECommItem(mproductId,
                                        "itemPurchaseFailed");
                            AppUsageTrackAPI.trackEcommTransaction(
                                    orderId,
                                    Double.valueOf(mproductPrice),
                                    "PaytmGateway",
                                    "INR",
                                    item,
                                    System.currentTimeMillis());
                            //Tracking error for service in this activity
                            AppUsageTrackAPI.trackErrorEvent("error",
                                    "productPurchase",
                                    TAG + " transactionFailure", System.currentTimeMillis(), inErrorMessage + inResponseBundle.toString(), "transactionFailure");
                        System.out.println(inErrorMessage);
                        finish();
                    }

                    // This is the only path that continues the purchase: it records
                    // itemPurchaseSuccess and passes the gateway's bank fields to submitPayment.
                    // The activity is then finished by submitPayment once the server confirms.
                    @Override
                    public void onTransactionSuccess(Bundle inResponseBundle) {

                        AppUsageTrackAPI.ECommItem item =
                                new AppUsageTrackAPI.ECommItem(mproductId,
                                        "itemPurchaseSuccess");
                            AppUsageTrackAPI.trackEcommTransaction(
                                    orderId,
                                    Double.valueOf(mproductPrice),
                                    "PaytmGateway",
                                    "INR",
                                    item,
                                    System.currentTimeMillis());
                        System.out.println(inResponseBundle);
                        // Bundle.getString returns null for any key the gateway left out, and that
                        // null is passed straight into the submit request parameters.
                        submitPayment(enrollmentId, orderId,
                                inResponseBundle.getString("BANKNAME"),
                                inResponseBundle.getString("BANKTXNID"),
                                inResponseBundle.getString("RESPCODE"),
                                inResponseBundle.getString("RESPMSG"));
                    }

                    // A back press during the gateway flow is logged as a failed purchase together
                    // with a cancel error event; nothing else is done here.
                    @Override
                    public void onBackPressedCancelTransaction() {
                        AppUsageTrackAPI.ECommItem item =
                                new AppUsageTrackAPI.ECommItem(mproductId,
                                        "itemPurchaseFailed");
                            AppUsageTrackAPI.trackEcommTransaction(
                                    orderId,
                                    Double.valueOf(mproductPrice),
                                    "PaytmGateway",
                                    "INR",
                                    item,
                                    System.currentTimeMillis());
                            //Tracking error for service in this activity
                            AppUsageTrackAPI.trackErrorEvent("error",
                                    "productPurchase",
                                    TAG + " backPressedCancelTransaction", System.currentTimeMillis(), null, "Ecommerce trans cancelled due to back pressed.");
                    }
                });
    }

    /**
     * Asks the server to open a payment for the current product, sending the user id and product
     * fields as form parameters. On success, the server's orderId and enrollmentId drive both the
     * local record and the gateway flow in callPayment. Each failure (no network, transport error,
     * unparseable body or non-success status) ends in a tracked error event and a toast.
     */
    protected void initPayment() {
        Preferences.getInstance().load(this);
        RequestQueue queue = VolleySingleton.getInstance(this).getRequestQueue();
        String url = "http://203.0.113.10:8081/mSISServer/rest/service/initiatePayment";
        // StringRequest is subclassed inline only to supply getParams; the listener receives the
        // raw body and parses it as JSON itself.
        StringRequest requestObject = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject responseObject = new JSONObject(response);
                            System.out.println(responseObject.toString());
                            // Success needs all three conditions: errorCode present, errorCode
                            // equal to 0, and responseObject.paymentInitiationStatus equal to
                            // SUCCESS. Because && stops at the first false, the nested object is
                            // read only when the code is 0. A missing nested key throws
                            // JSONException into the catch below.
                            if (responseObject.has("errorCode") && responseObject.getInt("errorCode") == 0 &&
                                    responseObject.getJSONObject("responseObject").getString("paymentInitiationStatus").equals("SUCCESS")) {
                                printDebugMessage();
                                DAO dao = DAO.getInstance(PaymentActivity.this);
                                // The local purchase row is created with the server's order id
                                // before the gateway starts, so submitPayment can later update the
                                // same row by that id.
                                dao.initPurchaseProduct(responseObject.getJSONObject("responseObject").getString("orderId"), mproductId, "PAYTM");
                                callPayment(responseObject.getJSONObject("responseObject").getString("enrollmentId"),
                                        responseObject.getJSONObject("responseObject").getString("orderId"));
                            } else {
                                //Tracking error for service
                                AppUsageTrackAPI.trackErrorEvent("error",
                                        "donePayment",
                                        TAG + " initPayment", System.currentTimeMillis(), null, "Error initiating Payment. Please try after some time.");

                                Utils.showToastOnUI(PaymentActivity.this, "Error initiating payment! Please try after sometime.");
                            }
                        } catch (JSONException e) {
                            //Tracking error for service
                            AppUsageTrackAPI.trackErrorEvent("error",
                                    "donePayment",
                                    TAG + " initPayment", System.currentTimeMillis(), e.getMessage(), "JSONEception");
                            e.printStackTrace();
                            Utils.showToastOnUI(PaymentActivity.this, "Error initiating payment! Please try after sometime.");
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //Tracking error for service
                        AppUsageTrackAPI.trackErrorEvent("error",
                                "donePayment",
                                TAG + " initPayment", System.currentTimeMillis(), error.getMessage(), "VolleyError");

                        Utils.showToastOnUI(PaymentActivity.this, "Error initiating payment! Please try after sometime.");
                    }
                }
        ) {

            // Volley calls getParams when it builds the form-encoded POST body, so the fields and
            // the reloaded user id are read at send time, not when the request object is created.
            protected Map<String, String> getParams() {
                Preferences.getInstance().load(PaymentActivity.this);
                Map<String, String> params = new HashMap<String, String>();
                params.put("userId", Preferences.getInstance().userId);
                params.put("productId", mproductId);
                params.put("serviceExpiry", mprodexpiry);
                params.put("productPrice", mproductPrice);
                params.put("gateway", "PAYTM");
                params.put("productName", mproductName);
                return params;
            }

        };

        // 25000 ms is the first timeout. With Volley's default of one retry and a backoff
        // multiplier of 1, the retry waits 25000 + 25000 × 1 = 50000 ms before the error listener
        // is called.
        requestObject.setRetryPolicy(new DefaultRetryPolicy(
                25000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The request is queued only when a network is reported. Otherwise the error is tracked,
        // the user is asked to enable internet, and nothing is sent.
        if (Utils.isNetworkAvailable(PaymentActivity.this))
            queue.add(requestObject);
        else {
            //Tracking error for service
            AppUsageTrackAPI.trackErrorEvent("error",
                    "donePayment",
                    TAG + " initPayment", System.currentTimeMillis(), null, "Internet connection not available.");

            Utils.showToastOnUI(PaymentActivity.this, "Unable to fetch data, kindly enable internet settings!");}
    }

    /**
     * Reports the gateway's result for the order back to the server. onTransactionSuccess passes
     * BANKTXNID as bankInstrumentNumber and RESPCODE and RESPMSG as the response code and message.
     * The parameters are captured by the inline request, so they are read when Volley builds the
     * body.
     */
    protected void submitPayment(String enrollmentId, final String orderId, String bankName, String bankInstrumentNumber, String bankResponseCode, String bankResponseMessage) {
        Preferences.getInstance().load(this);
        RequestQueue queue = VolleySingleton.getInstance(this).getRequestQueue();
        String url = "http://203.0.113.10:8081/mSISServer/rest/service/submitPayment";
        StringRequest requestObject = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {

                            JSONObject responseObject = new JSONObject(response);
                            System.out.println(responseObject.toString());
                            // Only errorCode 0 counts as confirmed. Any other code, or a missing
                            // errorCode, leaves the activity open with an error toast and the
                            // local purchase not updated.
                            if (responseObject.has("errorCode") && responseObject.getInt("errorCode") == 0) {
                                printDebugMessage();
                                DAO dao = DAO.getInstance(PaymentActivity.this);
                                // The row created in initPayment is marked purchased before the
                                // routing below, so this happens whichever branch is taken.
                                dao.updatePurchaseProduct(orderId, "purchased");
                                // Branches are tried in order and the first match wins: the exact
                                // product id, then two product names matched by substring, then
                                // the product type. For example, a type containing "Ebook" with an
                                // unrelated name goes to GetEbookProduct, while a type containing
                                // neither "Ebook" nor "EXTRA" falls through to GetTestsInProduct.
                                if(mproductId.equals("1627")){
                                    Utils.showToastOnUI(PaymentActivity.this, "Product purchased successfully!");
                                }else if(mproductName.contains("IIFT GK Compendium 2015")){
                                        // Preferences are loaded before the flag is set and saved
                                        // after, so the flag is applied to the current stored
                                        // values and then persisted.
                                        Preferences.getInstance().load(PaymentActivity.this);
                                        Preferences.getInstance().isIIFTCompendiumPurchased = true;
                                        Preferences.getInstance().save(PaymentActivity.this);
                                        finish();
                                }else if(mproductName.contains("SNAP and XAT Specific GA")){
                                    Preferences.getInstance().load(PaymentActivity.this);
                                    Preferences.getInstance().isXATSNAP_GAPurchased = true;
                                    Preferences.getInstance().save(PaymentActivity.this);
                                    finish();
                                }else if(mprodtype.contains("Ebook")){
                                    Utils.showToastOnUI(PaymentActivity.this, "Downloading ebook...");
                                    // The ebook screen receives every product extra including
                                    // PRODUCT_URL, which the tests screen below is not given.
                                    Intent intent = new Intent(PaymentActivity.this, GetEbookProduct.class);
                                    intent.putExtra("MODULE_NAME", mmodulename);
                                    intent.putExtra("DIFFICULTY_LEVEL", mproddifflev);
                                    intent.putExtra("PRODUCT_ID", mproductId);
                                    intent.putExtra("PRODUCT_NAME", mproductName);
                                    intent.putExtra("PRODUCT_PRICE", mproductPrice);
                                    intent.putExtra("PRODUCT_EXPIRY", mprodexpiry);
                                    intent.putExtra("PRODUCT_URL", mprodurl);
                                    startActivity(intent);
                                }else if(mprodtype.contains("EXTRA")){
                                    Utils.showToastOnUI(PaymentActivity.this, "Product purchased successfully!");
                                } else {
                                    Utils.showToastOnUI(PaymentActivity.this, "Downloading product...");
                                    Intent intent = new Intent(PaymentActivity.this, GetTestsInProduct.class);
                                    intent.putExtra("MODULE_NAME", mmodulename);
                                    intent.putExtra("DIFFICULTY_LEVEL", mproddifflev);
                                    intent.putExtra("PRODUCT_ID", mproductId);
                                    intent.putExtra("PRODUCT_NAME", mproductName);
                                    intent.putExtra("PRODUCT_PRICE", mproductPrice);
                                    intent.putExtra("PRODUCT_EXPIRY", mprodexpiry);
                                    startActivity(intent);
                                }
                                // Runs after every branch, so the activity closes once the next
                                // screen is started or the toast is shown.
                                finish();
                            } else {
                                //Tracking error for service
                                AppUsageTrackAPI.trackErrorEvent("error",
                                        "donePayment",
                                        TAG + " submitPayment", System.currentTimeMillis(), null, "Error submitting payment! Please try after sometime.");

                                Utils.showToastOnUI(PaymentActivity.this, "Error submitting payment! Please try after sometime.");
                            }
                        } catch (JSONException e) {
                            //Tracking error for service
                            AppUsageTrackAPI.trackErrorEvent("error",
                                    "donePayment",
                                    TAG + " submitPayment", System.currentTimeMillis(), e.getMessage(), "JSONEception");
                            e.printStackTrace();
                            Utils.showToastOnUI(PaymentActivity.this, "Error submitting payment! Please try after sometime.");
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //Tracking error for service
                        AppUsageTrackAPI.trackErrorEvent("error",
                                "donePayment",
                                TAG + " submitPayment", System.currentTimeMillis(), error.getMessage(), "VolleyError");

                        Utils.showToastOnUI(PaymentActivity.this, "Error submitting payment! Please try after sometime.");
                    }
                }
        ) {

            // branchName is always sent empty; response and remark carry the gateway's response
            // code and message.
            protected Map<String, String> getParams() {
                Preferences.getInstance().load(PaymentActivity.this);
                Map<String, String> params = new HashMap<String, String>();
                params.put("enrollmentId", enrollmentId);
                params.put("serviceExpiry", mprodexpiry);
                params.put("productPrice", mproductPrice);
                params.put("productName", mproductName);
                params.put("bankName", bankName);
                params.put("bankInstrumentNumber", bankInstrumentNumber);
                params.put("branchName", "");
                params.put("orderId", orderId);
                params.put("response", bankResponseCode);
                params.put("remark", bankResponseMessage);

                return params;
            }

        };
        // Same timeout policy as initPayment: 25000 ms for the first attempt, then one retry at
        // 50000 ms.
        requestObject.setRetryPolicy(new DefaultRetryPolicy(
                25000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // As in initPayment, nothing is sent without a reported network, so the confirmed purchase
        // update in the listener never runs on that path.
        if (Utils.isNetworkAvailable(PaymentActivity.this))
            queue.add(requestObject);
        else {
            //Tracking error for service
            AppUsageTrackAPI.trackErrorEvent("error",
                    "donePayment",
                    TAG + " submitPayment", System.currentTimeMillis(), null, "Internet connection not available.");

            Utils.showToastOnUI(PaymentActivity.this, "Unable to fetch data, kindly enable internet settings!");
        }
    }

    /**
     * Writes a fixed marker to standard output; it is called on each successful server response in
     * initPayment and submitPayment.
     */
    private void printDebugMessage() {
        System.out.println("abc");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The close event uses the instance hashCode as its id, which pairs it with the open event
        // that onResume logs for the same activity object.
        AppUsageTrackAPI.trackScreenView(TAG,
                hashCode() + "", System.currentTimeMillis(), "closeScreen");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The tracker is initialised on every resume, not only on creation, before the open-screen
        // event is logged.
        AppUsageTrackAPI.initTracker(PaymentActivity.this);
        AppUsageTrackAPI.trackScreenView(TAG,
                hashCode() + "", System.currentTimeMillis(), "openScreen");
    }

}
