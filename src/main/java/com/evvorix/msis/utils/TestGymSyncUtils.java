/*
 * Synchronises one product's practice question sets and attempt history with remote endpoints,
 * using blocking OkHttp calls on a shared client and one HttpURLConnection download for the image
 * zip. Question sets arrive as JSON and become QSetVO and QuestionVO lists. The DAO only receives
 * them after the product's image directory and zip have been renamed to backups, the zip has been
 * downloaded again and unzipped, and the backups have been deleted; if the download fails, the
 * backups are renamed back. Attempts move both ways: unsynced local attempts are posted one at a
 * time and marked synced, and server attempts are parsed with Gson into per-set totals. Failures
 * are reported through AppUsageTrackAPI and toasts, not thrown.
 */
package com.evvorix.msis.utils;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evvorix.msis.dao.DAO;
import com.evvorix.msis.singletons.Okhttp3Singleton;
import com.evvorix.msis.vo.QSetAttemptVO;
import com.evvorix.msis.vo.QSetVO;
import com.evvorix.msis.vo.QuestionVO;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Class to handle sync related work, executing synchronous network requests.
 *
 */

public class TestGymSyncUtils {

    /**
     * Log tag; also prefixes each parsed attempt that downloadQsetAttempDataFromServer logs.
     */
    private final static String TAG = "TestGymSyncUtils";
    /**
     * Used for network checks, loading Preferences, toasts and getting the DAO, so every public
     * method needs a live activity.
     */
    private Activity mactivity;
    /**
     * Shared client from Okhttp3Singleton; each request is run with execute(), which blocks the
     * calling thread until a response or an IOException arrives, so these methods must run off the
     * Android main thread.
     */
    private OkHttpClient mclient;
    /**
     * DAO singleton used to read unsynced attempts, store downloaded attempts and check purchases;
     * getTestGymProductQsetsOk fetches its own DAO reference instead.
     */
    private DAO mdao;

    /**
     * Product id: stamped on every downloaded QSetVO, used as the base name of the image zip and
     * its backups, and used to look up unsynced attempts.
     */
    private String mproductId;
    /**
     * Module name and difficulty are sent by getTestGymProductQsetsOk and checkForProductUpdate;
     * downloadQsetAttempDataFromServer uses its own moduleName parameter instead.
     */
    private String mmoduleName;
    private String mdifficulty;

    /**
     * Only stores the arguments and fetches the shared client and DAO; no network or disk work
     * happens until a method is called.
     */
    public TestGymSyncUtils(Activity act,String productId,String moduleName,String difficultyLevel){
        this.mactivity = act;
        this.mproductId = productId;
        this.mmoduleName = moduleName;
        this.mdifficulty = difficultyLevel;
        // The application context is passed so the singleton client does not hold this activity.
        mclient = Okhttp3Singleton.getInstance(act.getApplicationContext()).getClient();
        mdao = DAO.getInstance(mactivity);
    }

    /**
     *
     * Download qset attempt data of the module from server.
     * @return : true if successfully merged into database
     */
    public boolean downloadQsetAttempDataFromServer(String moduleName){
        // Stays false on every path except a DAO update that reports success.
        boolean result = false;
        // A null or empty module name returns false at once, with no request, toast or tracking
        // event.
        if(moduleName != null && moduleName.length() != 0) {
            // Reloads Preferences so the userId sent below reflects the current stored value.
            Preferences.getInstance().load(mactivity);

            String url = "https://www.testprep.example/mapp/app/QsetAttemptData.jsp";

            // Form-encoded POST of user id, a fixed category value and the module name.
            FormBody fbody = new FormBody.Builder()
                    .add("userid",Preferences.getInstance().userId)
                    .add("prodCategory","MBA")
                    .add("moduleName",moduleName)
                    .build();

            Request request = new Request.Builder().url(url).post(fbody).build();
            // With no network the request is never sent: a toast is shown and false is returned.
            if(Utils.isNetworkAvailable(mactivity)){

                Response response;
                try {
                    // A connection failure throws IOException here and is caught by the outer
                    // handler, which tracks it without a toast.
                    response = mclient.newCall(request).execute();

                    // Non-2xx statuses go to the "error response" branch; response.isSuccessful()
                    // covers the whole 200–299 range.
                    if(response != null&& response.isSuccessful()){
                        try {
                            if (response != null && response.body() != null) {
                                String responseStr = response.body().string();

                                // The body must be a JSON array whose objects have the QSAttempt
                                // field names; Gson returns null for an empty body, which lands in
                                // the serverResponseEmpty branch.
                                Gson gson = new Gson();
                                Type listType = new TypeToken<ArrayList<QSAttempt>>(){}.getType();
                                ArrayList<QSAttempt> qalist = gson.fromJson(responseStr, listType);
                                if(qalist != null) {
                                    List<QSetQuestionAttempt> listqsquattempts = new ArrayList<>();
                                    for (QSAttempt q : qalist) {
                                        Log.i(TAG, "downloadQsetAttempDataFromServer: "+q.toString());
                                        // The answer fields are parallel comma-separated strings,
                                        // one entry per question, all indexed by position i.
                                        int totalCorrect = 0, totalInCorrect = 0;
                                        // String.split drops trailing empty entries, so "Y,N,"
                                        // gives 2 entries, not 3. A null correctAns throws
                                        // NullPointerException, which the catch-all below turns
                                        // into a parse-error toast and a false result.
                                        String[] correct = q.correctAns.split(",");
                                        String[] marked = q.ansMarked.split(",");
                                        String[] quesIds = q.questionIds.split(",");
                                        String[] timeTaken = q.timePerQuestion.split(",");

                                        // Each entry counts as correct if it trims to "Y", skipped
                                        // if it is the literal text "null", and counts as
                                        // incorrect otherwise, including empty entries. Example:
                                        // "Y, N,null,Y" gives 2 correct, 1 incorrect.
                                        for (int i = 0; i < correct.length; ++i) {
                                            if(correct[i] != null && !correct[i].equals("null")){
                                                if(correct[i].trim().equals("Y")){
                                                    totalCorrect += 1;
                                                } else {
                                                    totalInCorrect +=1;
                                                }
                                            }
                                        }
                                        // Unattempted is whatever was neither counted correct nor
                                        // incorrect; for "Y, N,null,Y" that is 4 - 2 - 1 = 1.
                                        int totalUnattempted = correct.length - totalCorrect - totalInCorrect;
                                        List<QuestionVO> listQues = new ArrayList<>();
                                        // Loops over the length of the correct-answer array, so
                                        // marked, quesIds and timeTaken must have at least as many
                                        // entries. A shorter array throws
                                        // ArrayIndexOutOfBoundsException, which the catch-all
                                        // handles, so no attempt in the response is saved.
                                        for (int i = 0; i < correct.length; ++i) {
                                            QuestionVO ques = new QuestionVO();
                                            ques.setTimeTaken(timeTaken[i]);
                                            ques.setOptionMarked(marked[i]);
                                            ques.setQuestionId(quesIds[i]);
                                            listQues.add(ques);
                                        }
                                        // One summary per server attempt, keyed by question set id
                                        // and carrying the totals and per-question time, marked
                                        // option and id.
                                        QSetQuestionAttempt qa = new QSetQuestionAttempt();
                                        qa.qsetID = q.qSetId;
                                        qa.totalCorrect = totalCorrect;
                                        qa.totalIncorrect = totalInCorrect;
                                        qa.totalUnattempted = totalUnattempted;
                                        qa.listQuestions = listQues;
                                        listqsquattempts.add(qa);
                                    }
                                    // All parsed attempts are written in one DAO call after the
                                    // loop, so a failure on any entry earlier stops the whole
                                    // batch from being stored.
                                    if(mdao.updateProductAttempts(listqsquattempts,moduleName)) {
                                        result = true;
                                    }else{
                                        AppUsageTrackAPI.trackErrorEvent("error", "syncModule", "TestGymSyncUtils downloadQsetAttempDataFromServer", System.currentTimeMillis(), "Error updating Qset attempts into database", "databaseError");
                                    }
                                } else {
                                    AppUsageTrackAPI.trackErrorEvent("error", "syncModule", "TestGymSyncUtils downloadQsetAttempDataFromServer", System.currentTimeMillis(), "Either GSON parsing error or empty response from server.", "serverResponseEmpty");
                                }
                            } else {
                                // Reached only when the body is null; the outer success check has
                                // already excluded a null response.
                                Utils.showToastOnUI(mactivity, "Error fetching data, please try after sometime!");
                                AppUsageTrackAPI.trackErrorEvent("error", "downloadingProduct", "TestGymSyncUtils downloadQsetAttempDataFromServer", System.currentTimeMillis(), "Either response or response-body is null", "serverResponseEmpty");
                            }
                        }
                        catch (Exception e){
                            // Catches runtime errors from Gson and from indexing the split arrays
                            // as well as parse failures, so a malformed entry never escapes this
                            // method.
                            Utils.showToastOnUI(mactivity, "Exception while parsing response from server.");
                            e.printStackTrace();
                            AppUsageTrackAPI.trackErrorEvent("error", "syncModule", "TestGymSyncUtils downloadQsetAttempDataFromServer", System.currentTimeMillis(), e.getLocalizedMessage(), "Exception");
                        }
                    } else {
                        Utils.showToastOnUI(mactivity, "Received error responsee from server.");
                        AppUsageTrackAPI.trackErrorEvent("error", "syncModule", "TestGymSyncUtils downloadQsetAttempDataFromServer", System.currentTimeMillis(), null, "serverResponseEmpty");
                    }
                } catch (IOException e) {
                    // Thrown by execute(); result stays false.
                    e.printStackTrace();
                    AppUsageTrackAPI.trackErrorEvent("error", "downloadingProduct", "TestGymSyncUtils getTestGymProductQsetsOk", System.currentTimeMillis(), null, e.getMessage());
                }
            } else {
                Utils.showToastOnUI(mactivity, "Unable to fetch data, kindly enable internet settings!");
            }
        } else {
            // Repeats the initial value; the result is already false here.
            result = false;
        }
        return result;
    }

    /**
     * Downloads all question sets for the stored module and difficulty, then refreshes the
     * product's images and saves the sets through the DAO. Steps run in a fixed order: parse
     * everything, back up the existing images, download and unzip the new zip, delete the backups,
     * then update the database. The database is therefore only written once the new images are on
     * disk. It returns nothing; the outcome is shown only through toasts and tracking events.
     */
    public void getTestGymProductQsetsOk(){
        String url = "https://203.0.113.10:8081/mSISServer/rest/service/getQuestionsInModule";
        // The body sends the module name, difficulty and a fixed product category.
        FormBody body = new FormBody.Builder()
                .add("moduleName", mmoduleName)
                .add("difficultyLevel", mdifficulty)
                .add("productCategory", "MBA")
                .build();

        Request request = new Request.Builder().url(url).post(body).build();

        if (Utils.isNetworkAvailable(mactivity)) {
            Response response;
            try {
                // Blocks until the server answers; connection errors go to the outer IOException
                // handler, which tracks them without a toast.
                response = mclient.newCall(request).execute();

                // Unlike the other requests, only an exact 200 is accepted here, not the whole 2xx
                // range.
                if (response == null || response.code() != HttpURLConnection.HTTP_OK) {
                    AppUsageTrackAPI.trackErrorEvent("error", "downloadingProduct", "TestGymSyncUtils getTestGymProductQsetsOk", System.currentTimeMillis(), "Network response is null", "serverResponseError");
                    Utils.showToastOnUI(mactivity, "Error fetching data, please try after sometime!");
                } else {
                    try {
                        if (response.body() != null) {
                            String bodyStr = response.body().string();
                            JSONObject responseJSONObj = new JSONObject(bodyStr);
                            // This endpoint reports status under the camel-case key "errorCode",
                            // while checkForProductUpdate and submitUnsyncedQsetAttempts read
                            // lower-case "errorcode". A missing key or a non-zero value goes to
                            // the failure branch, which shows the server's "errorMessage".
                            if (responseJSONObj.has("errorCode") && responseJSONObj.getInt("errorCode") == 0) {
                                JSONArray qSetArray = responseJSONObj.getJSONArray("responseObject");
                                List<QSetVO> qSetList = new LinkedList<>();
                                List<QuestionVO> questionList = new LinkedList<>();
                                QSetVO qSet;
                                QuestionVO question;

                                // Every field is read with getString or getJSONArray, which throw
                                // JSONException when a key is missing. Because saving happens
                                // after the loop, one bad entry aborts the sync and nothing is
                                // stored.
                                for (int i = 0; i < qSetArray.length(); i++) {
                                    qSet = new QSetVO();
                                    qSet.setqSetId(qSetArray.getJSONObject(i).getString("qsetId"));
                                    qSet.setProductId(mproductId);
                                    qSet.setDifficultyLevel(qSetArray.getJSONObject(i).getString("difficultyLevel"));
                                    qSet.setSection(qSetArray.getJSONObject(i).getString("moduleName"));
                                    qSetList.add(qSet);
                                    // Each question-set object carries its own "questions" array;
                                    // the questions from all sets are flattened into one list.
                                    JSONArray questions = qSetArray.getJSONObject(i).getJSONArray("questions");
                                    for (int j = 0; j < questions.length(); j++) {
                                        question = new QuestionVO();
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
                                        question.setqSetId(questions.getJSONObject(j).getString("qsetId"));
                                        // Difficulty is copied from the enclosing question-set
                                        // entry, not read from the question object.
                                        question.setDifficultyLevel(qSetArray.getJSONObject(i).getString("difficultyLevel"));
                                        // Removes the fixed site prefix from each HTML field so
                                        // that resource references become paths relative to the
                                        // local image directory. replaceAll treats the prefix as a
                                        // regular expression, so each "." in it matches any
                                        // character.
                                        question.setInstruction(question.getInstruction().replaceAll("http://www.testprep.example/",""));
                                        question.setDescription(question.getDescription().replaceAll("http://www.testprep.example/",""));
                                        question.setOption1(question.getOption1().replaceAll("http://www.testprep.example/",""));
                                        question.setOption2(question.getOption2().replaceAll("http://www.testprep.example/",""));
                                        question.setOption3(question.getOption3().replaceAll("http://www.testprep.example/",""));
                                        question.setOption4(question.getOption4().replaceAll("http://www.testprep.example/",""));
                                        question.setOption5(question.getOption5().replaceAll("http://www.testprep.example/",""));
                                        question.setSolution(question.getSolution().replaceAll("http://www.testprep.example/",""));
                                        questionList.add(question);
                                    }
                                }

                                // save result to database
                                DAO dao = DAO.getInstance(mactivity);
                                // An empty responseObject array, or sets without any questions,
                                // skips the image and database steps and is tracked as an empty
                                // server response.
                                if (questionList.size() > 0 && qSetList.size() > 0) {
                                    Utils.showToastOnUI(mactivity, "Questions Downloaded successfully! Tests added!");

                                    // The same zip URL, built from the product id, is used for the
                                    // backup, download, cleanup and restore steps, so all of them
                                    // resolve to the same local names.
                                    boolean success = backupImageFiles("https://www.testprep.example/mapp/app/qsImg/"+mproductId+".zip");
                                    if(success) {
                                        // Backup must succeed first: if the existing files cannot
                                        // be moved aside, nothing is downloaded and the old images
                                        // stay where they are.
                                        if (imageZipDownload("https://www.testprep.example/mapp/app/qsImg/"+mproductId+".zip")) {
                                            // The return value is not checked; any leftover backup
                                            // is removed or overwritten by the next
                                            // backupImageFiles call.
                                            deleteImageBackupFiles("https://www.testprep.example/mapp/app/qsImg/"+mproductId+".zip");
                                            // If this update fails, the new images are already
                                            // unzipped and the backups are already gone, so only
                                            // the database stays on the old data.
                                            if(!dao.updateProduct(mproductId,qSetList, questionList)){
                                                AppUsageTrackAPI.trackErrorEvent("error", "syncModule", "TestGymSyncUtils getTestGymProductQsetsOk", System.currentTimeMillis(), "Error updating product questions in database", "databaseError");
                                                Utils.showToastOnUI(mactivity, "Update Unsuccessful.");
                                            } else {
                                                Utils.showToastOnUI(mactivity, "Images downloaded successfully. Download completed!");
                                                Utils.showToastOnUI(mactivity, "Update Successful!");
                                            }
                                        } else {
                                            AppUsageTrackAPI.trackErrorEvent("error", "syncModule", "TestGymSyncUtils getTestGymProductQsetsOk", System.currentTimeMillis(), "Error downloading images from server.", "moduleImagesError");
                                            // restoreBackupImagesAsNormal only returns true when
                                            // both a backup directory and a backup zip existed and
                                            // were renamed. On a first sync with no earlier images
                                            // it returns false, and the reinstall message is
                                            // shown.
                                            success = restoreBackupImagesAsNormal("https://www.testprep.example/mapp/app/qsImg/"+mproductId+".zip");
                                            if(success) {
                                                Utils.showToastOnUI(mactivity, "Images downloading failed.");
                                                Utils.showToastOnUI(mactivity, "Update Unsuccessful.");
                                            } else {
                                                Utils.showToastOnUI(mactivity, "Failed to restore backup. Please reinstall App.");
                                                AppUsageTrackAPI.trackErrorEvent("error", "syncModule", "TestGymSyncUtils getTestGymProductQsetsOk", System.currentTimeMillis(), "Error restoring backup images", "moduleImagesError");
                                            }
                                        }
                                    } else {
                                        // Reached when exactly one of the image directory or the
                                        // zip existed, or when a rename failed.
                                        Utils.showToastOnUI(mactivity, "Backup failed. Please reinstall to Update.");
                                        AppUsageTrackAPI.trackErrorEvent("error", "syncModule", "TestGymSyncUtils getTestGymProductQsetsOk", System.currentTimeMillis(), "Error creating backup of existing images while sync", "backupOnDiskError");
                                    }
                                }
                                else {
                                    Utils.showToastOnUI(mactivity, "No data rececived from server. Update Completed.");
                                    AppUsageTrackAPI.trackErrorEvent("error", "syncModule", "TestGymSyncUtils getTestGymProductQsetsOk", System.currentTimeMillis(), "Server said update available, but no questions received.", "serverResponseEmpty");
                                }
                            } else {
                                AppUsageTrackAPI.trackErrorEvent("error", "downloadingProduct", "TestGymSyncUtils getTestGymProductQsetsOk", System.currentTimeMillis(), "ErrorCode != 0", "serverResponseError");
                                Utils.showToastOnUI(mactivity, "Update Failed. "+responseJSONObj.getString("errorMessage"));
                            }
                        } else {
                            AppUsageTrackAPI.trackErrorEvent("error", "downloadingProduct", "TestGymSyncUtils getTestGymProductQsetsOk", System.currentTimeMillis(), "Network response body is null", "serverResponseError");
                            Utils.showToastOnUI(mactivity, "Error fetching data, please try after sometime!");
                        }
                    } catch (IOException e) {
                        // IOException from reading the response body; JSONException below covers a
                        // malformed body or missing keys.
                        AppUsageTrackAPI.trackErrorEvent("error", "downloadingProduct", "TestGymSyncUtils getTestGymProductQsetsOk", System.currentTimeMillis(), e.getMessage(), "IOException");
                        Utils.showToastOnUI(mactivity,"Update Failed.");
                    } catch (JSONException e) {
                        AppUsageTrackAPI.trackErrorEvent("error", "downloadingProduct", "TestGymSyncUtils getTestGymProductQsetsOk", System.currentTimeMillis(), e.getMessage(), "JSONEception");
                        Utils.showToastOnUI(mactivity, "Update Failed.");
                    }
                }
            } catch (IOException e) {
                // Thrown by execute(), such as on a timeout or an unreachable host.
                e.printStackTrace();
                AppUsageTrackAPI.trackErrorEvent("error", "downloadingProduct", "TestGymSyncUtils getTestGymProductQsetsOk", System.currentTimeMillis(), e.getMessage(), "IOException");
            }
        } else {
            Utils.showToastOnUI(mactivity, "Unable to fetch data, kindly enable internet settings!");
        }
    }

    /**
     * Method restores backed up image directory and zip file
     * @param imageurl: file remote location path
     * @return  : true if both were restored
     */
    private boolean restoreBackupImagesAsNormal(String imageurl) {
        int count = 0;

        // The substring keeps the leading slash, so a URL ending in "/P12.zip" gives "/P12.zip"
        // and the base name "/P12". The slash joins them onto the "MBA_Guide" path below.
        String fileName = imageurl.substring(imageurl.lastIndexOf("/"));
        fileName.replaceAll(" ", "%20");

        // Cuts at the first dot, so a product id that contains a dot yields a shorter base name.
        String baseName = fileName.substring(0,fileName.indexOf("."));
        // Live locations: the directory the zip unzips into and the zip itself. The backups are
        // the same names with "_bak" added before the extension.
        File origFileDirectory = new File(Preferences.getInstance().downloadDirectoryPath + "MBA_Guide" + baseName);
        String origFilePath = Preferences.getInstance().downloadDirectoryPath + "MBA_Guide" + fileName;
        File origFile = new File(origFilePath);

        File backFileDirectory = new File(Preferences.getInstance().downloadDirectoryPath + "MBA_Guide" + baseName + "_bak");
        String backName = baseName + "_bak"+".zip";
        String backFilePath = Preferences.getInstance().downloadDirectoryPath + "MBA_Guide" + backName;
        File backFile = new File(backFilePath);

        // Each half is restored separately: any live copy is deleted first, because renameTo onto
        // an existing target can fail, and then the backup is renamed back.
        if(backFileDirectory.exists()) {
            if(origFileDirectory.exists()) {
                deleteRecursive(origFileDirectory);
            }
            // Counts a half only if its rename succeeds.
            boolean ok = backFileDirectory.renameTo(origFileDirectory);
            if(ok)
                count++;
        }

        if(backFile.exists()) {
            if (origFile.exists()) {
                origFile.delete();
            }
            boolean ok = backFile.renameTo(origFile);
            if(ok)
                count++;
        }

        // True only when both the directory and the zip came back; a missing backup of either
        // counts as failure.
        return count == 2;
    }

    /**
     * Removes the "_bak" directory and zip left by backupImageFiles once a new download has
     * unzipped successfully. It returns true only if both existed and were removed. The directory
     * listings it takes do not affect the result.
     */
    private boolean deleteImageBackupFiles(String imageurl) {
        File parentDirectoy;

        // Parent directory that holds the live and backup image files for every product.
        parentDirectoy = new File(Preferences.getInstance().downloadDirectoryPath + "MBA_Guide");
        String[] arr = parentDirectoy.list();
        int count = 0;

        // Derives the same base name as backupImageFiles, so the names it deletes are the ones
        // that method created.
        String fileName = imageurl.substring(imageurl.lastIndexOf("/"));
        fileName.replaceAll(" ", "%20");

        String baseName = fileName.substring(0,fileName.indexOf("."));

        File backFileDirectory = new File(Preferences.getInstance().downloadDirectoryPath + "MBA_Guide" + baseName + "_bak");
        String backName = baseName + "_bak"+".zip";
        String backFilePath = Preferences.getInstance().downloadDirectoryPath + "MBA_Guide" + backName;
        File backFile = new File(backFilePath);

        // deleteRecursive is needed because File.delete only removes empty directories.
        if(backFileDirectory.exists()) {
            boolean ok = deleteRecursive(backFileDirectory);
            if(ok)
                count++;
        }

        if(backFile.exists()) {
            boolean ok = backFile.delete();
            if(ok)
                count++;
        }

        arr = parentDirectoy.list();
        // With no backups present the count stays 0 and the result is false.
        return count == 2;
    }

    /**
     * Moves the product's live image directory and zip to their "_bak" names before a new
     * download, so that restoreBackupImagesAsNormal can bring them back. Any older backup of the
     * same name is removed first.
     */
    private boolean backupImageFiles(String imageurl) {
        int count = 0;

        // The names are derived exactly as in restoreBackupImagesAsNormal and
        // deleteImageBackupFiles; all three must stay in step.
        String fileName = imageurl.substring(imageurl.lastIndexOf("/"));
        fileName.replaceAll(" ", "%20");

        String baseName = fileName.substring(0,fileName.indexOf("."));
        File origFileDirectory = new File(Preferences.getInstance().downloadDirectoryPath + "MBA_Guide" + baseName);
        String origFilePath = Preferences.getInstance().downloadDirectoryPath + "MBA_Guide" + fileName;
        File origFile = new File(origFilePath);

        File backFileDirectory = new File(Preferences.getInstance().downloadDirectoryPath + "MBA_Guide" + baseName + "_bak");
        String backName = baseName + "_bak"+".zip";
        String backFilePath = Preferences.getInstance().downloadDirectoryPath + "MBA_Guide" + backName;
        File backFile = new File(backFilePath);

        // The directory and the zip are handled independently; each successful rename adds one to
        // the count.
        if(origFileDirectory.exists()) {
            if(backFileDirectory.exists()) {
                deleteRecursive(backFileDirectory);
            }
            boolean ok = origFileDirectory.renameTo(backFileDirectory);
            if(ok)
                count++;
        }

        if(origFile.exists()) {
            if (backFile.exists()) {
                backFile.delete();
            }
            boolean ok = origFile.renameTo(backFile);
            if(ok)
                count++;
        }

        // Counts 0 and 2 mean success: 0 when neither live item existed, as on a first download,
        // and 2 when both were moved. A count of 1, such as a zip with no unzipped directory, is a
        // failure and stops the sync.
        return count == 0 || count == 2;
    }

    /**
     * Deletes children depth-first before the node itself, because java.io.File cannot delete a
     * non-empty directory. Only the deletion of the top node decides the return value; failures on
     * children are ignored.
     */
    private boolean deleteRecursive(File fileOrDirectory) {
        // A plain file skips the loop and is deleted directly.
        if(fileOrDirectory.isDirectory())
            for(File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        return fileOrDirectory.delete();
    }

    /**
     * Method downloads zip file
     * @param imageurl: file remote location path
     * @return  : true if successfull
     */
    private boolean imageZipDownload(String imageurl) {
        // Becomes true only after the zip is fully written and the unzip succeeds; any exception
        // leaves it false.
        boolean result = false;
        try {
            // Spaces in the URL are encoded as %20 before the connection opens.
            URL url = new URL(imageurl.replaceAll(" ", "%20"));
            HttpURLConnection conexion = (HttpURLConnection) url.openConnection();
            conexion.connect();

            // a non-200 response fetched no images: the download failed
            if (conexion.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }

            int lenghtOfFile = conexion.getContentLength();

            // The file bytes are read from a separate stream opened on the same URL, after the
            // status check on the first connection.
            InputStream input = new BufferedInputStream(url.openStream());
            String fileName = imageurl.substring(imageurl.lastIndexOf("/"));
            fileName.replaceAll(" ", "%20");

            (new File(Preferences.getInstance().downloadDirectoryPath + "MBA_Guide")).mkdirs();

            // The local zip is written to the same path that backupImageFiles moved aside,
            // overwriting any file still there.
            String filePath = Preferences.getInstance().downloadDirectoryPath + "MBA_Guide" + fileName;

            // mkdirs on the line above ensures the parent exists, so this FileOutputStream does
            // not fail for a missing directory.
            OutputStream output = new FileOutputStream(filePath);

            // Copies in 4192-byte chunks until read returns -1 at end of stream; only the first
            // count bytes of each chunk are written.
            byte data[] = new byte[4192];

            long total = 0;

            int count;
            while ((count = input.read(data)) != -1) {
                total += count;
                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();

            // Unzips into the shared image directory; the zip's own entries decide the folder
            // names, so restore and cleanup expect a folder named after the product id.
            ZipManager zipManager = new ZipManager();
            if(zipManager.unzip(filePath,Preferences.getInstance().downloadDirectoryPath + "MBA_Guide/")) {
                result = true;
            }

        } catch (Exception e) {
            // Catches network, file and unzip errors alike and returns false, which makes the
            // caller restore the backups.
            AppUsageTrackAPI.trackErrorEvent("error", "downloadingProduct", "TestGymSyncUtils doInBackground", System.currentTimeMillis(), e.getMessage(), "Exception");
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Asks the server whether question sets for the stored module and difficulty have changed for
     * this user. It returns true only when the response is a 2xx with "errorcode" 0 and "changed"
     * equal to "Y"; every other outcome returns false.
     */
    public Boolean checkForProductUpdate(){
        boolean result = false;
        String url = "https://www.testprep.example/mapp/app/CheckForQsetUpdates.jsp";

        // Reloads Preferences so the user id sent is the current one.
        Preferences.getInstance().load(mactivity);
        FormBody fbody = new FormBody.Builder()
                .add("category", "MBA")
                .add("modName", mmoduleName)
                .add("difficulty", mdifficulty)
                .add("userid", Preferences.getInstance().userId)
                .build();

        Request request = new Request.Builder().url(url).post(fbody).build();

        // With no network it tracks an event, shows a toast and returns false without a request.
        if(Utils.isNetworkAvailable(mactivity)){
            Response response;
            try {
                // Blocks until the server answers; IOException is tracked without a toast.
                response = mclient.newCall(request).execute();
                if(response != null && response.isSuccessful()){
                    try {
                        if (response != null && response.body() != null) {
                            String responseStr = response.body().string();

                            JSONObject responseObject = new JSONObject(responseStr);

                            // This endpoint uses the lower-case key "errorcode".
                            if(responseObject.has("errorcode") && responseObject.getInt("errorcode") == 0){
                                // Compared exactly: "y" or " Y" counts as not changed.
                                if(responseObject.getString("changed").equals("Y")){
                                    result = true;
                                } else {
                                    // A successful check with no change also returns false, so
                                    // callers cannot tell "up to date" from a failure by the
                                    // return value alone.
                                    Utils.showToastOnUI(mactivity, "Already updated!");
                                }
                            } else {
                                AppUsageTrackAPI.trackErrorEvent("error", "syncModule", "TestGymSyncUtils checkForProductUpdate", System.currentTimeMillis(), "ErrorCode != 0", "serverResponseError");
                            }
                        } else {
                            // Reached only when the body is null, since the response was already
                            // checked above.
                            AppUsageTrackAPI.trackErrorEvent("error", "downloadingProduct", "TestGymSyncUtils getTestGymProductQsetsOk", System.currentTimeMillis(), "Either response or response-body is null", "serverResponseEmpty");
                            Utils.showToastOnUI(mactivity, "Error fetching data, please try after sometime!");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        AppUsageTrackAPI.trackErrorEvent("error", "syncModule", "TestGymSyncUtils checkForProductUpdate", System.currentTimeMillis(), e.getLocalizedMessage(), "IOException");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUsageTrackAPI.trackErrorEvent("error", "syncModule", "TestGymSyncUtils checkForProductUpdate", System.currentTimeMillis(), e.getLocalizedMessage(), "JSONEception");
                    }
                } else {
                    Utils.showToastOnUI(mactivity, "Update server could not be contacted.");
                    AppUsageTrackAPI.trackErrorEvent("error", "syncModule", "TestGymSyncUtils checkForProductUpdate", System.currentTimeMillis(), null, "serverResponseEmpty");
                }
            } catch (IOException e) {
                e.printStackTrace();
                AppUsageTrackAPI.trackErrorEvent("error", "downloadingProduct", "TestGymSyncUtils getTestGymProductQsetsOk", System.currentTimeMillis(), null, e.getMessage());
            }
        } else {
            AppUsageTrackAPI.trackErrorEvent("error", "downloadingProduct", "TestGymSyncUtils getTestGymProductQsetsOk", System.currentTimeMillis(), null, "Internet connection not available.");
            Utils.showToastOnUI(mactivity, "Unable to fetch data, kindly enable internet settings!");
        }
        // Boxed into a Boolean by the return type; the value is never null.
        return result;
    }

    /**
     * Submit unsynced qset attempts of the product to server.
     * @return : true if any attempt was submitted or no entries unsubmitted.
     */
    public boolean submitUnsyncedQsetAttempts(){
        // True when at least one attempt was accepted, or when nothing was pending.
        boolean result = false;
        String url = "https://www.testprep.example/mapp/app/SubmitTestGymApi.jsp";
        // A null DAO is tracked and returns false with no network work.
        if(mdao != null){
            // Pending attempts are looked up by the product id fixed at construction.
            List<QSetAttemptVO> unsyncedattempts = mdao.getAttemptedUnsyncedQsetAttempts(mproductId);
            // A null or empty list means nothing is pending and returns true without checking the
            // network.
            if(unsyncedattempts != null && unsyncedattempts.size() > 0) {
                // Checked once before the loop and again for each attempt, so a connection lost
                // mid-loop skips the remaining attempts with a toast for each.
                if (Utils.isNetworkAvailable(mactivity)) {
                    // Each attempt is posted separately; one failure does not stop later ones, and
                    // one success makes the method return true even if others failed.
                    for( QSetAttemptVO qsetAttempt : unsyncedattempts) {
                    // Reloaded on every iteration so each request carries the current user id.
                    Preferences.getInstance().load(mactivity);
                    FormBody fbody = new FormBody.Builder()
                            .add("userId", Preferences.getInstance().userId)
                            .add("queslevel", qsetAttempt.getQuestionLevel())
                            .add("quesIds", qsetAttempt.getQuestionIds())
                            .add("ansStr", qsetAttempt.getAnsMarked())
                            .add("time", qsetAttempt.getTimePerQuestion())
                            .add("qSetId", qsetAttempt.getqSetId())
                            .add("moduleName", qsetAttempt.getModuleName())
                            .build();

                    Request request = new Request.Builder().url(url).post(fbody).build();

                    // Per-attempt network check; failures are tracked and shown but the loop
                    // continues.
                    if (Utils.isNetworkAvailable(mactivity)) {
                        Response response;
                        try {
                            response = mclient.newCall(request).execute();
                            if (response != null && response.isSuccessful()) {
                                try {
                                    if (response.body() != null) {
                                        String responseStr = response.body().string();

                                        JSONObject responseObject = new JSONObject(responseStr);

                                        // Only an "errorcode" of 0 counts as accepted; anything
                                        // else is tracked and the attempt stays unsynced for the
                                        // next call.
                                        if (responseObject.has("errorcode") && responseObject.getInt("errorcode") == 0) {
                                            // Marks the attempt synced by its question set id, so
                                            // it is not posted again; the DAO's return value is
                                            // not checked.
                                            mdao.updateQsetSyncStatus(qsetAttempt.getqSetId());
                                            result = true;
                                        } else {
                                            AppUsageTrackAPI.trackErrorEvent("error", "syncModule", "TestGymSyncUtils submitUnsyncedQsetAttempts", System.currentTimeMillis(), "ErrorCode != 0", "serverResponseError");
                                        }
                                    } else {
                                        Utils.showToastOnUI(mactivity, "Error fetching data, please try after sometime!");
                                        AppUsageTrackAPI.trackErrorEvent("error", "downloadingProduct", "TestGymSyncUtils submitUnsyncedQsetAttempts", System.currentTimeMillis(), "Either response or response-body is null", "serverResponseEmpty");
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    AppUsageTrackAPI.trackErrorEvent("error", "syncModule", "TestGymSyncUtils submitUnsyncedQsetAttempts", System.currentTimeMillis(), e.getLocalizedMessage(), "JSONEception");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    AppUsageTrackAPI.trackErrorEvent("error", "syncModule", "TestGymSyncUtils submitUnsyncedQsetAttempts", System.currentTimeMillis(), e.getLocalizedMessage(), "JSONEception");
                                }
                            } else {
                                AppUsageTrackAPI.trackErrorEvent("error", "syncModule", "TestGymSyncUtils submitUnsyncedQsetAttempts", System.currentTimeMillis(), null, "serverResponseEmpty");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            AppUsageTrackAPI.trackErrorEvent("error", "downloadingProduct", "TestGymSyncUtils getTestGymProductQsetsOk", System.currentTimeMillis(), null, e.getMessage());
                        }
                    } else {
                        AppUsageTrackAPI.trackErrorEvent("error", "downloadingProduct", "TestGymSyncUtils getTestGymProductQsetsOk", System.currentTimeMillis(), null, "Internet connection not available.");
                        Utils.showToastOnUI(mactivity, "Unable to fetch data, kindly enable internet settings!");
                    }
                }// end of loop
                } else {
                    Utils.showToastOnUI(mactivity, "Could not connect to server. Please check internet connection.");
                }
            } else {
                // Nothing to submit counts as success.
                result = true;
            }
        }else {
            // Only reachable if DAO.getInstance returned null in the constructor.
            AppUsageTrackAPI.trackErrorEvent("error", "syncModule", "TestGymSyncUtils submitUnsyncedQsetAttempts", System.currentTimeMillis(), "Database object not initialized", "testAttemptSubmitError");
        }
        return result;
    }

    /**
     * Delegates to the DAO; this class does no purchase work itself and does not use mproductId
     * here.
     */
    public boolean checkIfProductPurchased(String productId){
        return mdao.checkIfProductPurchased(productId);
    }

    /**
     * Gson target for one downloaded attempt; field names must match the server's JSON keys
     * exactly, or the fields stay null.
     */
    class QSAttempt{
        /**
         * Received from the server but not used when building attempt summaries.
         */
        public String questionLevel;
        /**
         * This and the other answer fields are comma-separated lists that must line up position by
         * position.
         */
        public String ansMarked;
        public String questionIds;
        public String timePerQuestion;
        public String qSetId;
        public String moduleName;
        /**
         * Per-question result flags: "Y" for correct, the text "null" for unattempted, anything
         * else for incorrect.
         */
        public String correctAns;

        /**
         * Used only for the log line written for each parsed attempt.
         */
        @Override
        public String toString() {
            return "QSAttempt{" +
                    "questionLevel='" + questionLevel + '\'' +
                    ", ansMarked='" + ansMarked + '\'' +
                    ", questionIds='" + questionIds + '\'' +
                    ", timePerQuestion='" + timePerQuestion + '\'' +
                    ", qSetId='" + qSetId + '\'' +
                    ", moduleName='" + moduleName + '\'' +
                    ", correctAns='" + correctAns + '\'' +
                    '}';
        }
    }

    /**
     * Summary built for each downloaded attempt and handed to the DAO in a list together with the
     * module name.
     */
    public class QSetQuestionAttempt{
        /**
         * Taken unchanged from QSAttempt.qSetId.
         */
        public String qsetID;
        public int totalCorrect;
        public int totalIncorrect;
        /**
         * Entries in the correct-answer list that were neither counted correct nor incorrect.
         */
        public int totalUnattempted;
        /**
         * One QuestionVO per position, carrying only question id, time taken and marked option.
         */
        public List<QuestionVO> listQuestions;
    }

}
