/*
 * Fetches the question sets for one module and difficulty from the server and stores them, with
 * their questions and a purchased-product record, through the DAO. It then downloads and unzips
 * the product's image archive and pulls the attempt data for the product's module, closing the
 * screen when done. Control is chained across three background tasks. The form-post task started
 * by getTestGymProductQsetsOk launches ImageZipDownloadUtil on the UI thread after saving, and
 * that task's onPostExecute launches SyncAttemptsFromWeb. The intent fields and the progress
 * dialog field are shared by all three tasks. A failure in the download or image step tracks an
 * error event, dismisses the dialog and finishes, so later steps never run.
 */
package com.evvorix.msis;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evvorix.msis.dao.DAO;
import com.evvorix.msis.singletons.Okhttp3Singleton;
import com.evvorix.msis.utils.AppUsageTrackAPI;
import com.evvorix.msis.utils.Preferences;
import com.evvorix.msis.utils.TestGymSyncUtils;
import com.evvorix.msis.utils.Typefaces;
import com.evvorix.msis.utils.Utils;
import com.evvorix.msis.utils.ZipManager;
import com.evvorix.msis.vo.ProductVO;
import com.evvorix.msis.vo.QSetVO;
import com.evvorix.msis.vo.QuestionVO;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Downloads the tests of a single product, then its question images, then syncs attempts.
public class GetTestsInProduct extends Activity {

    /**
     * Screen name passed to the open/close screen-view tracking calls.
     */
    private static final String TAG = "GetTestsInProduct";
    /**
     * Non-cancelable progress dialog shared by every step of the chain; it is dismissed by failure
     * paths, by SyncAttemptsFromWeb, or by onDestroy.
     */
    private ProgressDialog dialog;
    /**
     * Read from the launching intent: modulename and difficulty go into the request, productId
     * tags stored rows and names the image zip, and productName and description fill the stored
     * ProductVO.
     */
    private String modulename, productName, productId, difficulty, description;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUsageTrackAPI.initTracker(this);
        setContentView(R.layout.activity_show_tests_in_product);

        View v = LayoutInflater.from(this).inflate(R.layout.action_bar_layout, null);
        // Without extras no request can be built, so the screen redirects to TestGym and returns
        // before any download starts.
        if (getIntent() != null && getIntent().getExtras() != null) {
            modulename = getIntent().getExtras().getString("MODULE_NAME");
            productName = getIntent().getExtras().getString("PRODUCT_NAME");
            productId = getIntent().getExtras().getString("PRODUCT_ID");
            difficulty = getIntent().getExtras().getString("DIFFICULTY_LEVEL");
            description = getIntent().getExtras().getString("PRODUCT_DESCRIPTION");
        }else{
            Intent intent = new Intent(getApplicationContext(), TestGym.class);
            startActivity(intent);
            finish();
            return;
        }
        ((TextView) v.findViewById(R.id.actionBarTitle)).setText(productName + " - Tests");
        ((TextView) v.findViewById(R.id.actionBarTitle)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
        v.findViewById(R.id.actionBarBackground).setBackgroundDrawable(new ColorDrawable(Color.parseColor("#9C27B0")));

        // Starts the background fetch; the dialog built below blocks the user until one step of
        // the chain dismisses it.
        getTestGymProductQsetsOk();
        dialog = new ProgressDialog(GetTestsInProduct.this, ProgressDialog.THEME_HOLO_DARK);
        dialog.setMessage("Downloading product...");
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Posts the module name, difficulty and a fixed product category as form fields, parses the
     * JSON reply into QSetVO and QuestionVO lists, and persists them before handing off to the
     * image download.
     */
    private void getTestGymProductQsetsOk() {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String url = "https://203.0.113.10:8081/mSISServer/rest/service/getQuestionsInModule";
                // Uses the shared OkHttp client from Okhttp3Singleton rather than building one per
                // call.
                OkHttpClient client = Okhttp3Singleton.getInstance(getApplicationContext()).getClient();
                FormBody body = new FormBody.Builder()
                        .add("moduleName", modulename)
                        .add("difficultyLevel", difficulty)
                        .add("productCategory", "MBA")
                        .build();
                Request request = new Request.Builder()
                        .url(url)
                        .post(body)
                        .build();
                Response response = null;
                // When offline, response stays null, so the null-response branch below also runs:
                // a second toast appears and the screen finishes.
                if (Utils.isNetworkAvailable(GetTestsInProduct.this)) {
                    try {
                        // execute() blocks this background thread; an IOException leaves response
                        // null and leads to the same null-response handling.
                        response = client.newCall(request).execute();
                    } catch (IOException e) {
                        e.printStackTrace();
                        AppUsageTrackAPI.trackErrorEvent("error", "downloadingProduct", "GetTestsInProduct getTestGymProductQsetsOk", System.currentTimeMillis(), null, e.getMessage());
                    }
                } else {
                    AppUsageTrackAPI.trackErrorEvent("error", "downloadingProduct", "GetTestsInProduct getTestGymProductQsetsOk", System.currentTimeMillis(), null, "Internet connection not available.");
                    Utils.showToastOnUI(GetTestsInProduct.this, "Unable to fetch data, kindly enable internet settings!");
                }
                String rBody = null;
                try {
                    // string() reads the whole body into memory at once.
                    if (response != null && response.body() != null) {
                        rBody = response.body().string();
                    } else {
                        Utils.showToastOnUI(GetTestsInProduct.this, "Error fetching data, please try after sometime!");
                        AppUsageTrackAPI.trackErrorEvent("error", "downloadingProduct", "GetTestsInProduct getTestGymProductQsetsOk", System.currentTimeMillis(), "Either response or response-body is null", "serverResponseError");
                        // rBody stays null, so the parsing block is skipped and the method returns
                        // null.
                        rBody = null;
                        Utils.dismissDialog(GetTestsInProduct.this, dialog);
                        finish();
                    }
                    if (rBody != null) {
                        JSONObject responseJSONObj = new JSONObject(rBody);
                        // Only an errorCode of exactly 0 counts as success. A missing key goes to
                        // the else branch, where a missing errorMessage makes getString throw the
                        // JSONException handled below.
                        if (responseJSONObj.has("errorCode") && responseJSONObj.getInt("errorCode") == 0) {
                            printDebugMessage();
                            // responseObject is an array of question sets, each carrying its own
                            // nested questions array.
                            JSONArray qSetArray = responseJSONObj.getJSONArray("responseObject");
                            List<QSetVO> qSetList = new LinkedList<QSetVO>();
                            List<QuestionVO> questionList = new LinkedList<QuestionVO>();
                            for (int i = 0; i < qSetArray.length(); i++) {
                                QSetVO qSet = new QSetVO();
                                qSet.setqSetId(qSetArray.getJSONObject(i).getString("qsetId"));
                                // The product id comes from the intent, not the reply, so every
                                // stored set is tied to the product the user opened.
                                qSet.setProductId(productId);
                                qSet.setDifficultyLevel(qSetArray.getJSONObject(i).getString("difficultyLevel"));
                                qSet.setSection(qSetArray.getJSONObject(i).getString("moduleName"));
                                qSetList.add(qSet);

                                JSONArray questions = qSetArray.getJSONObject(i).getJSONArray("questions");
                                for (int j = 0; j < questions.length(); j++) {
                                    QuestionVO question = new QuestionVO();

                                    question.setQuestionId(questions.getJSONObject(j).getString("questionId"));
                                    question.setInstruction(questions.getJSONObject(j).getString("instruction"));
                                    question.setDescription(questions.getJSONObject(j).getString("questionDesc"));

                                    question.setOption1(questions.getJSONObject(j).getString("option1"));
                                    question.setOption2(questions.getJSONObject(j).getString("option2"));
                                    question.setOption3(questions.getJSONObject(j).getString("option3"));
                                    question.setOption4(questions.getJSONObject(j).getString("option4"));
                                    question.setOption5(questions.getJSONObject(j).getString("option5"));
                                    question.setCorrectOption(questions.getJSONObject(j).getString("correctOption"));
                                    question.setSolution(questions.getJSONObject(j).getString("solution"));
                                    // qsetId is taken from the question object itself, while
                                    // difficulty on the next line is copied from the parent set.
                                    question.setqSetId(questions.getJSONObject(j).getString("qsetId"));
                                    question.setDifficultyLevel(qSetArray.getJSONObject(i).getString("difficultyLevel"));
                                    // Strips every occurrence of the content-host prefix from each
                                    // text field; replaceAll treats the prefix as a regular
                                    // expression, so each "." in it matches any character.
                                    question.setInstruction(question.getInstruction().replaceAll("http://www.content-host.example/", ""));
                                    question.setDescription(question.getDescription().replaceAll("http://www.content-host.example/", ""));
                                    question.setOption1(question.getOption1().replaceAll("http://www.content-host.example/", ""));
                                    question.setOption2(question.getOption2().replaceAll("http://www.content-host.example/", ""));
                                    question.setOption3(question.getOption3().replaceAll("http://www.content-host.example/", ""));
                                    question.setOption4(question.getOption4().replaceAll("http://www.content-host.example/", ""));
                                    question.setOption5(question.getOption5().replaceAll("http://www.content-host.example/", ""));
                                    question.setSolution(question.getSolution().replaceAll("http://www.content-host.example/", ""));
                                    questionList.add(question);
                                }
                            }

                            // All DAO writes happen only after the whole array parsed, so a
                            // JSONException on any field of any question means nothing from this
                            // reply is stored.
                            DAO dao = DAO.getInstance(GetTestsInProduct.this);
                            dao.addQSetsForPurchasedProduct(qSetList);
                            dao.addQuestions(questionList);
                            ProductVO product = new ProductVO();
                            product.setProductId(productId);
                            product.setProductTitle(productName);
                            product.setDifficulty(difficulty);
                            product.setDescription(description);
                            dao.addPurchasedProduct(product);
                            // The image task is created and executed on the UI thread, as
                            // AsyncTask requires.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ImageZipDownloadUtil imageZipDownload = new ImageZipDownloadUtil();
                                    // The archive is named by product id, e.g. id 42 requests a
                                    // file ending "/qsImg/42.zip".
                                    imageZipDownload.execute("https://www.content-host.example/mapp/vendor/qsImg/" + productId + ".zip");
                                    // Both branches show the same toast.
                                    if (modulename.equals("ALL"))
                                        Utils.showToastOnUI(GetTestsInProduct.this, "Questions Downloaded successfully! Tests added!");
                                    else
                                        Utils.showToastOnUI(GetTestsInProduct.this, "Questions Downloaded successfully! Tests added!");
                                }
                            });
                        } else {
                            // Server-reported failure: the server's own errorMessage is shown to
                            // the user, then the screen closes.
                            AppUsageTrackAPI.trackErrorEvent("error", "downloadingProduct", "GetTestsInProduct getTestGymProductQsetsOk", System.currentTimeMillis(), null, "ErrorCode != 0");
                            Utils.showToastOnUI(GetTestsInProduct.this, responseJSONObj.getString("errorMessage"));
                            Utils.dismissDialog(GetTestsInProduct.this, dialog);
                            finish();
                        }
                    }
                } catch (IOException e) {
                    // Raised by reading the body after a response arrived.
                    e.printStackTrace();

                    AppUsageTrackAPI.trackErrorEvent("error", "downloadingProduct", "GetTestsInProduct getTestGymProductQsetsOk", System.currentTimeMillis(), null, e.getMessage());
                    Utils.dismissDialog(GetTestsInProduct.this, dialog);
                    finish();
                } catch (JSONException e) {
                    // Raised by a malformed body or any missing key in a set or question.
                    e.printStackTrace();
                    AppUsageTrackAPI.trackErrorEvent("error", "downloadingProduct", "GetTestsInProduct getTestGymProductQsetsOk", System.currentTimeMillis(), null, e.getMessage());
                    Utils.dismissDialog(GetTestsInProduct.this, dialog);
                    finish();
                }
                return rBody;
            }
        };
        task.execute();
    }

    /**
     * Writes a fixed marker to standard output each time the server reports success.
     */
    private void printDebugMessage() {
        System.out.println("abc");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The instance hashCode is the session id, so this close event pairs with the open event
        // sent by onResume of the same activity.
        AppUsageTrackAPI.trackScreenView(TAG, "" + this.hashCode(), System.currentTimeMillis(), "closeScreen");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-initialises the tracker before logging, since the screen may resume in a fresh
        // process state.
        AppUsageTrackAPI.initTracker(this);
        AppUsageTrackAPI.trackScreenView(TAG, "" + this.hashCode(), System.currentTimeMillis(), "openScreen");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog so a still-showing dialog is not left attached to a destroyed
        // window.
        Utils.dismissDialog(GetTestsInProduct.this, dialog);
    }


    // Downloads question attempt data for the product's module from the server
    private class SyncAttemptsFromWeb extends AsyncTask<Void, Void, Void> {
        /**
         * Runs whether or not the module lookup succeeded, so the success toast and finish happen
         * in both cases and end the whole chain.
         */
        @Override
        protected void onPostExecute(Void aVoidd) {
            Utils.dismissDialog(GetTestsInProduct.this, dialog);
            Utils.showToastOnUI(GetTestsInProduct.this, "Question Attempts synced with server successfully.");
            finish();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            DAO dao = DAO.getInstance(GetTestsInProduct.this.getApplicationContext());
            // Looks up the module for the product from rows stored earlier in the chain; null
            // means no match was found in the database.
            String module = dao.getModuleFromProductID(productId);

            if (module == null) {
                AppUsageTrackAPI.trackErrorEvent("error", "downloadingProduct", "GetTestsInProduct SyncAttemptsFromWeb", System.currentTimeMillis(), "Error getting module from productid", "databaseError");
            } else {
                TestGymSyncUtils syncUtils = new TestGymSyncUtils(GetTestsInProduct.this, productId, module, difficulty);
                // The actual download and storage of attempt data is delegated to
                // TestGymSyncUtils.
                syncUtils.downloadQsetAttempDataFromServer(module);
            }
            return null;
        }
    }

    /**
     * Downloads the product's image zip into an MBA_Guide folder under the configured download
     * directory, unzips it there, and on success starts SyncAttemptsFromWeb.
     */
    private class ImageZipDownloadUtil extends AsyncTask<String, String, String> {
        private static final String TAG = "ImageZipDownloadUtil";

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
                // Content length from the first connection is used only as the progress
                // denominator; the bytes are read through a second stream opened on the next line.
                int lenghtOfFile = conexion.getContentLength();

                InputStream input = new BufferedInputStream(url.openStream());
                String fileName, fullUrl;
                fullUrl = aurl[0];
                // The substring keeps the leading slash, e.g. ".../qsImg/42.zip" gives "/42.zip",
                // so appending it to "MBA_Guide" yields "MBA_Guide/42.zip".
                fileName = fullUrl.substring(fullUrl.lastIndexOf("/"));
                fileName.replaceAll(" ", "%20");
                // mkdirs creates the target folder, and any missing parents, before the file
                // stream opens.
                new File(Preferences.getInstance().downloadDirectoryPath + "MBA_Guide").mkdirs();
                String filePath = Preferences.getInstance().downloadDirectoryPath + "MBA_Guide" + fileName;
                OutputStream output = new FileOutputStream(filePath);
                byte[] data = new byte[4192];
                long total = 0;
                int count;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Percent done, e.g. after two 4192-byte reads of a 100000-byte file: 8384 *
                    // 100 / 100000 = 8.
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();

                // Unzipping happens only after both streams are closed, so the archive is fully
                // written first.
                ZipManager unzipper = new ZipManager();
                unzipper.unzip(filePath, Preferences.getInstance().downloadDirectoryPath + "MBA_Guide/");

            } catch (Exception e) {
                // Any exception in download or unzip is tracked, the dialog is dismissed and the
                // screen finishes; the returned message is shown by onPostExecute.
                AppUsageTrackAPI.trackErrorEvent("error", "downloadingProduct", "ImageZipDownloadUtil doInBackground", System.currentTimeMillis(), e.getMessage(), "Exception");
                Utils.dismissDialog(GetTestsInProduct.this, dialog);
                e.printStackTrace();
                finish();
                return "Error downloading images! Please try after sometime.";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String error) {
            // A non-null value is an error message; returning here skips the attempt sync.
            if (error != null) {
                Utils.showToastOnUI(GetTestsInProduct.this, error);
                return;
            }
            Utils.showToastOnUI(GetTestsInProduct.this, "Images downloaded successfully. Download completed!");
            // onPostExecute already runs on the UI thread, so this Runnable executes immediately.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The dialog may be gone if the activity was destroyed, so the message is
                    // updated only while it is showing.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.setMessage("Syncing attempts from web...");
                    }
                    SyncAttemptsFromWeb safw = new SyncAttemptsFromWeb();
                    safw.execute();
                }
            });
        }

    }

}
