/*
 * Shows a student's digital ID card: a QR code built from the stored user ID, plus card details
 * fetched from a web endpoint. onCreate draws the QR code, shows a progress dialog and starts the
 * card request; the OkHttp callbacks run off the main thread and hand the view updates to
 * runOnUiThread. When the response lists several comma-separated enrollment IDs, a picker lets the
 * user choose one, and a second request refreshes only the course fields for that ID. A menu item
 * renders the whole screen into a JPEG under the public Pictures folder, asking for the
 * storage-write permission first when it is missing. The progress dialog is shared by both
 * requests and dismissed by their callbacks and by onPause and onDestroy.
 */
package com.evvorix.msis;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evvorix.msis.singletons.Okhttp3Singleton;
import com.evvorix.msis.utils.AppUsageTrackAPI;
import com.evvorix.msis.utils.Preferences;
import com.evvorix.msis.utils.Typefaces;
import com.evvorix.msis.utils.Utils;
import com.evvorix.msis.vo.DigitalCardDetails;
import com.evvorix.msis.vo.DigitalCardDetailsByEnroll;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.glxn.qrgen.android.QRCode;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Every network result is also reported through AppUsageTrackAPI.trackErrorEvent, tagged with the
 * method it came from, so failures can be told apart.
 */
public class DigitaldCard extends AppCompatActivity {
    private static final String TAG = "DigitaldCard";
    /**
     * One dialog serves both the first card fetch and each enrollment-ID update; each callback
     * dismisses it, whatever the outcome.
     */
    private ProgressDialog mprogress;
    /**
     * Set from the comma-split enrollmentIDs of the first response; the picker's item index maps
     * straight into this array.
     */
    private String[] menroll_ids;
    private Bitmap mprofileBitmap;
    /**
     * Request code matched in onRequestPermissionsResult to tell this storage request apart from
     * other permission results.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXT_STORAGE = 1;

    /**
     * Sets up a custom black action bar, draws the QR code, then starts the card fetch with the
     * progress dialog already showing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_digitaid_card);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.drawable.top_bar_icon);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        View v = LayoutInflater.from(this).inflate(R.layout.action_bar_layout, null);
        v.findViewById(R.id.actionbarIcon).setVisibility(View.VISIBLE);

        ((TextView) v.findViewById(R.id.actionBarTitle)).setText("Digital ID Card");
        ((TextView) v.findViewById(R.id.actionBarTitle)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
        v.findViewById(R.id.actionBarBackground).setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        getSupportActionBar().setCustomView(v);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));

        //====QR Code generation====//
        Preferences.getInstance().load(DigitaldCard.this);
        // The QR payload carries the userId loaded from Preferences just before. getQrHeight is
        // called before any layout pass, when the ImageView's height is still 0, so the code comes
        // out at the 100-pixel floor.
        Bitmap qrcodeimage = QRCode.from("owner=exampleedu&userid="+Preferences.getInstance().userId).withSize(getQrHeight(), getQrHeight()).bitmap();
        ((ImageView) findViewById(R.id.dgid_qr_image)).setImageBitmap(qrcodeimage);

        //====Initiate progress dialog ====//
        mprogress = new ProgressDialog(this);
        mprogress.setMessage("Fetching ID Card");
        // Shown before the request is queued, so the dialog is on screen before any callback can
        // try to dismiss it.
        mprogress.show();
        // Runs asynchronously; the labels, profile picture and enroll-ID handlers are filled in
        // later by its callback.
        getDigitalIdCardDetails();
        SwipeRefreshLayout rootLayout = (SwipeRefreshLayout) findViewById(R.id.root_act_digiidcard);
        // A pull-to-refresh only rebuilds the QR code from the stored userId; it does not fetch
        // the card details again.
        rootLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.i(TAG, "onRefresh: Refreshing");
                Preferences.getInstance().load(DigitaldCard.this);
                // By the time the user pulls to refresh the view has been laid out, so the real
                // height is used when it is above 100.
                Bitmap b = QRCode.from("owner=exampleedu&userid="+Preferences.getInstance().userId).withSize(getQrHeight(), getQrHeight()).bitmap();
                ((ImageView) findViewById(R.id.dgid_qr_image)).setImageBitmap(b);
                Utils.showToastOnUI(DigitaldCard.this, "QRCode refreshed.");
                ((SwipeRefreshLayout) findViewById(R.id.root_act_digiidcard)).setRefreshing(false);
            }
        });
    }

    /**
     * Returns the QR bitmap's side length: the ImageView's current height, but never less than
     * 100. For example, a height of 0 gives 100 and a height of 420 gives 420.
     */
    private int getQrHeight() {
        int minqrcodeHeight = 100;
        int actualheight = findViewById(R.id.dgid_qr_image).getHeight();
        return Math.max(minqrcodeHeight, actualheight);
    }

    /**
     * Fetches Digital ID Card details
     */
    private void getDigitalIdCardDetails() {
        String url = "https://www.institute.example/mapp/evvorix/GetDigitalIDCardDetails.jsp";
        OkHttpClient client = Okhttp3Singleton.getInstance(DigitaldCard.this).getClient();
        Preferences.getInstance().load(DigitaldCard.this);
        // The userId comes from Preferences, loaded just above, and is posted as a form field.
        FormBody reqBody = new FormBody.Builder()
                .add("userid", Preferences.getInstance().userId)
                .build();

        Request reqObj = new Request.Builder()
                .url(url)
                .post(reqBody)
                .build();
        // When the device is offline the request is never sent and the activity is closed (see the
        // else branch).
        if (Utils.isNetworkAvailable(DigitaldCard.this)) {
            client.newCall(reqObj).enqueue(new okhttp3.Callback() {
                // IOExceptions such as a timeout or an unreachable host land here, on OkHttp's
                // thread. The exception message is shown as a toast and also sent to the tracker.
                @Override
                public void onFailure(final Call call, IOException e) {
                    //Destroy progress dialog
                    Utils.dismissDialog(DigitaldCard.this, mprogress);
                    Utils.showToastOnUI(DigitaldCard.this, e.getMessage());
                    Log.i(TAG, "onFailure: failure");
                    //Track network error
                    AppUsageTrackAPI.trackErrorEvent("error", "viewDigiCard", "DigitaldCard getDigitalIdCardDetails", System.currentTimeMillis(), e.getMessage(), "IOException");
                }

                // Also runs on OkHttp's thread, so nothing here touches views directly; view
                // changes are posted with runOnUiThread.
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    //Destroy progress dialog
                    Utils.dismissDialog(DigitaldCard.this, mprogress);
                    Gson g = new Gson();
                    if (response != null) {
                        // The body can be read only once, so it is kept as a string and parsed
                        // from there.
                        String respStr = response.body().string();
                        // A non-2xx HTTP status yields null rather than parsing an error page,
                        // which sends the flow to the error branch below.
                        final DigitalCardDetails details = response.isSuccessful() ? g.fromJson(respStr, DigitalCardDetails.class) : null;
                        Log.i(TAG, "onResponse: details=" + details);
                        // A server code of 0 counts as success; any other code, or a null result,
                        // shows the error toast and reports the code, or null when there was no
                        // object.
                        if (details != null && details.code == 0) {
                            // Captures details as final so the UI runnable and the click listeners
                            // built inside it can read it later.
                            DigitaldCard.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //Set profile pic
                                    ImageView iv = (ImageView) findViewById(R.id.dgid_profile_pic);
                                    // The server returns a relative image path, which is joined
                                    // onto the host. The request is resized to the ImageView's
                                    // measured size and keeps its aspect ratio with centerInside.
                                    Picasso.with(DigitaldCard.this).load("https://www.institute.example" + details.profileImage).placeholder(R.drawable.blank_profile).resize(iv.getMeasuredWidth(), iv.getMeasuredHeight()).centerInside().into(iv);

                                    // Tapping the thumbnail opens the same image, loaded again at
                                    // near screen size, inside a cancelable dialog.
                                    findViewById(R.id.dgid_profile_pic).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                                            DisplayMetrics dm = new DisplayMetrics();
                                            wm.getDefaultDisplay().getMetrics(dm);
                                            //Create full screen ImageView
                                            ImageView fullImageContent = new ImageView(DigitaldCard.this);
                                            // The full-screen view is built in code and its limits
                                            // come from the display size. For example, on a
                                            // 1080×1920 screen the maximum is 1030×1870 pixels,
                                            // and Picasso resizes the image to that same box.
                                            fullImageContent.setLayoutParams(new ViewGroup.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
                                            fullImageContent.setPadding(5, 5, 5, 5);

                                            //Set screen full ImageView
                                            fullImageContent.setMaxWidth(dm.widthPixels - 50);
                                            fullImageContent.setMaxHeight(dm.heightPixels - 50);

                                            //Set minimum dialog height and width
                                            fullImageContent.setMinimumWidth(dm.widthPixels - 50);
                                            fullImageContent.setMinimumHeight(dm.widthPixels - 50);
                                            Picasso.with(DigitaldCard.this).load("https://www.institute.example" + details.profileImage).placeholder(R.drawable.blank_profile).resize(dm.widthPixels - 50, dm.heightPixels - 50).centerInside().into(fullImageContent);
                                            // setCancelable(true) lets the back key or a tap
                                            // outside close the enlarged image.
                                            AlertDialog fullImage = new AlertDialog.Builder(DigitaldCard.this).setView(fullImageContent).setCancelable(true).create();
                                            fullImage.show();
                                        }
                                    });

                                    // For example, "A1,B2" yields two IDs and turns on the picker
                                    // below, while "A1" yields one and hides the link. The first
                                    // ID is always the one shown at first.
                                    menroll_ids = details.enrollmentIDs.split(",");
                                    //Set single enroll ID
                                    ((TextView) findViewById(R.id.digid_enrollid)).setText("#" + menroll_ids[0]);

                                    //Set Profile name
                                    ((TextView) findViewById(R.id.digid_name)).setText(details.name);

                                    //Set enroll center
                                    ((TextView) findViewById(R.id.digid_ecenter)).setText(details.enrollCenter);

                                    //Set enroll product
                                    ((TextView) findViewById(R.id.digid_eproduct)).setText(details.enrollProduct);

                                    //Set target exam year
                                    ((TextView) findViewById(R.id.digid_tey)).setText("Target Exam Year: " + details.targetExamYear);

                                    //Set service expiry date
                                    ((TextView) findViewById((R.id.digid_service_expiry))).setText("Valid Upto: " + details.serviceExpiry);

                                    //Handle enroll IDs
                                    if (menroll_ids.length > 1) {
                                        //User has multiple enroll IDs, option to select an enroll ID should be available.
                                        View.OnClickListener enrollLinkHandler = new View.OnClickListener() {
                                            // The same handler is attached to both the link and
                                            // the ID label, so tapping either one opens the
                                            // picker.
                                            @Override
                                            public void onClick(View v) {
                                                //Bring-up choose enroll ID dialog
                                                AlertDialog enrollPicker = new AlertDialog.Builder(DigitaldCard.this).setTitle("Choose Enrollment ID").setItems(menroll_ids, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // The label is changed right away, before the
                                                        // request finishes, and updateCardWithEnrollID
                                                        // refreshes only the centre, product, exam year and
                                                        // expiry fields.
                                                        Log.i(TAG, "onClick: which=" + which);
                                                        mprogress.setMessage("Updating card, please wait...");
                                                        mprogress.show();
                                                        ((TextView) findViewById(R.id.digid_enrollid)).setText("#" + menroll_ids[which]);
                                                        //Update card with enroll ID details
                                                        updateCardWithEnrollID(menroll_ids[which]);
                                                    }
                                                }).create();
                                                enrollPicker.show();
                                            }
                                        };
                                        findViewById(R.id.digid_enroll_link).setOnClickListener(enrollLinkHandler);
                                        findViewById(R.id.digid_enrollid).setOnClickListener(enrollLinkHandler);
                                    } else {
                                        // With only one ID there is nothing to pick, so the link
                                        // is removed from the layout entirely.
                                        findViewById(R.id.digid_enroll_link).setVisibility(View.GONE);
                                    }
                                }
                            });
                        } else {
                            // Covers both a non-2xx status and a non-zero server code;
                            // showToastOnUI is used because this still runs on OkHttp's thread.
                            Utils.showToastOnUI(DigitaldCard.this, "Error fetching Digital ID Card. Please try after sometime.");
                            AppUsageTrackAPI.trackErrorEvent("error", "viewDigiCard", "DigitaldCard getDigitalIdCardDetails", System.currentTimeMillis(), "details.code=" + (details == null ? null : details.code), "serverResponseError");
                        }
                    } else {
                        // Reached only when OkHttp hands over a null response; no toast is shown
                        // in this case.
                        AppUsageTrackAPI.trackErrorEvent("error", "viewDigiCard", "DigitaldCard getDigitalIdCardDetails", System.currentTimeMillis(), "", "serverResponseEmpty");
                    }
                }
            });
        } else {
            // Offline at launch means nothing can be shown, so the user is told and the activity
            // finishes.
            Utils.showToastOnUI(DigitaldCard.this, "Unable to fetch data, kindly enable internet settings!");
            AppUsageTrackAPI.trackErrorEvent("error", "viewDigiCard", "DigitaldCard getDigitalIdCardDetails", System.currentTimeMillis(), "Internet connection not available.", "serverResponseEmpty");
            DigitaldCard.this.finish();
        }
    }

    /**
     * Updates course details based on given enroll ID for this profile
     *
     * @param enrollid enroll ID to fetch the details for
     */
    private void updateCardWithEnrollID(final String enrollid) {
        // Posts the chosen enrollment ID instead of the user ID and, on a code of 0, overwrites
        // the course-related labels. The name, photo and QR code stay as they were.
        String url = "https://www.institute.example/mapp/evvorix/GetDigitalIDCardDetailsByEnroll.jsp";
        OkHttpClient client = Okhttp3Singleton.getInstance(DigitaldCard.this).getClient();
        FormBody reqBody = new FormBody.Builder().add("enrollid", enrollid).build();
        Request reqObj = new Request.Builder().post(reqBody).url(url).build();
        // When offline, only a toast and a tracking event come out of this branch.
        if (Utils.isNetworkAvailable(DigitaldCard.this)) {
            client.newCall(reqObj).enqueue(new okhttp3.Callback() {
                // Unlike the first fetch, a failure here is only logged and tracked; the user sees
                // no toast.
                @Override
                public void onFailure(final Call call, IOException e) {
                    Utils.dismissDialog(DigitaldCard.this, mprogress);
                    Log.i(TAG, "onFailure: e=" + e.getMessage());
                    AppUsageTrackAPI.trackErrorEvent("error", "viewDigiCard", "DigitaldCard updateCardWithEnrollID", System.currentTimeMillis(), e.getMessage(), "IOException");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Utils.dismissDialog(DigitaldCard.this, mprogress);
                    if (response != null) {
                        String respStr = response.body().string();
                        Gson g = new Gson();
                        // Same rule as the first fetch: only a 2xx response is parsed, and only a
                        // code of 0 updates the labels.
                        final DigitalCardDetailsByEnroll did = response.isSuccessful() ? g.fromJson(respStr, DigitalCardDetailsByEnroll.class) : null;
                        Log.i(TAG, "onResponse: respStr=" + respStr);
                        if (did != null && did.code == 0) {
                            DigitaldCard.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //Set enroll center
                                    ((TextView) findViewById(R.id.digid_ecenter)).setText(did.enrollCenter);

                                    //Set enroll product
                                    ((TextView) findViewById(R.id.digid_eproduct)).setText(did.enrollProduct);

                                    //Set target exam year
                                    ((TextView) findViewById(R.id.digid_tey)).setText("Target Exam Year: " + did.targetExamYear);

                                    //Set service expiry date
                                    ((TextView) findViewById((R.id.digid_service_expiry))).setText("Valid Upto: " + did.serviceExpiry);
                                }
                            });
                        } else {
                            // A failed update leaves the previous course details on screen, while
                            // the label already shows the new ID.
                            AppUsageTrackAPI.trackErrorEvent("error", "viewDigiCard", "DigitaldCard updateCardWithEnrollID", System.currentTimeMillis(), "code=" + (did == null ? null : did.code), "serverResponseError");
                        }
                    } else {
                        AppUsageTrackAPI.trackErrorEvent("error", "viewDigiCard", "DigitaldCard updateCardWithEnrollID", System.currentTimeMillis(), "", "serverResponseEmpty");
                    }
                }
            });
        } else {
            Utils.showToastOnUI(DigitaldCard.this, "Unable to fetch data, kindly enable internet settings!");
            AppUsageTrackAPI.trackErrorEvent("error", "viewDigiCard", "DigitaldCard updateCardWithEnrollID", System.currentTimeMillis(), "Internet connection not available.", "serverResponseEmpty");
        }
    }

    /**
     * Dismissing here keeps the dialog from outliving the visible activity; the screen-close event
     * is keyed by this instance's hashCode so it can be paired with the open event.
     */
    @Override
    protected void onPause() {
        super.onPause();

        //Destroy progress dialog
        Utils.dismissDialog(this, mprogress);

        //Track screen close
        AppUsageTrackAPI.trackScreenView("DigitaldCard", "" + this.hashCode(), System.currentTimeMillis(), "closeScreen");
    }

    /**
     * Logs an open event each time the activity comes to the front, with the same key that onPause
     * uses.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //Track screen open
        AppUsageTrackAPI.trackScreenView("DigitaldCard", "" + this.hashCode(), System.currentTimeMillis(), "openScreen");
    }

    /**
     * Dismisses again in case the activity is destroyed without passing through onPause with the
     * dialog showing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        //Destroy progress dialog
        Utils.dismissDialog(this, mprogress);
    }

    /**
     * Adds the menu that holds the ID-card download item handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_digi_idcard, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Goes to the parent activity declared for this screen rather than just popping
                // the back stack.
                NavUtils.navigateUpFromSameTask(this);
                break;

            case R.id.menu_digi_idcard_download:
                //Download Digital ID Card
                //Check for write permission
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // With the permission already granted, the card is saved right away; otherwise
                    // onRequestPermissionsResult calls downloadIDCard once the user grants it.
                    downloadIDCard();
                } else {
                    //Need to obtain permission
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        //Explain user the need for permission
                        AlertDialog writePermissionExplaination = new AlertDialog.Builder(this).setTitle("Why we need that permission").setMessage("To store Digital ID Card on storage, we need that permission.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            // The permission request is made only after the user taps OK on the
                            // explanation.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(DigitaldCard.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXT_STORAGE);
                            }
                        }).create();
                        writePermissionExplaination.show();
                    } else {
                        //Permission not granted, no need to explain to user, request permission.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXT_STORAGE);
                    }
                }
                break;

            default:
                break;
        }
        // Handled items still pass on to the superclass, and its return value is what gets
        // returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Permissions and grantResults are parallel arrays, so index i pairs each permission with its
     * result. When the request is interrupted both may be empty, and the loop then does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXT_STORAGE:
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // Only a grant starts the download; a denial is just logged and the user
                        // gets no feedback.
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            //Permission granted
                            Log.i(TAG, "onRequestPermissionsResult: User granted permission " + Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            downloadIDCard();
                        } else {
                            Log.i(TAG, "onRequestPermissionsResult: User denied permission " + Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Takes a snapshot of the root layout in its current drawn state, with details, QR code and
     * photo, and writes it to public storage as a JPEG.
     */
    private void downloadIDCard() {
        //Download digital ID card
        //Render layout into a bitmap and save it as file
        View v = findViewById(R.id.root_act_digiidcard);
        // Uses the laid-out size of the root view, so it only works once the screen has been
        // drawn, which is the case after a menu tap.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // Drawing the view onto a Canvas backed by the bitmap captures the screen contents into b.
        v.draw(c);

        //Save the image to the external storage
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // The card goes into a fixed subfolder of the shared Pictures directory, created by
            // mkdirs below when it does not exist.
            File fileDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MBAExamsGuide/DigitalIDCard");
            boolean directoryExists = false;
            // directoryExists ends up true only if the folder was already there or mkdirs
            // succeeded; a failed mkdirs skips saving and is tracked.
            if (!fileDir.exists()) {
                if (fileDir.mkdirs()) {
                    directoryExists = true;
                } else {
                    Log.i(TAG, "onOptionsItemSelected: Directory creation failed.");
                    //Track failure cases
                    AppUsageTrackAPI.trackErrorEvent("error", "downDigiCard", "DigitaldCard downloadIDCard", System.currentTimeMillis(), "Could not create directory", "filesystemError");
                }
            } else {
                directoryExists = true;
            }
            // The file name uses a random number from 0 to 999999; for example, Math.random() =
            // 0.1234567 gives "id123456.jpg".
            if (directoryExists) {
                //Directory is available, get file object for this directory
                File filename = new File(fileDir, "id" + ((int) (Math.random() * 1000000)) + ".jpg");
                try {
                    // createNewFile returns false if a file with that name already exists, which
                    // leads to the "Could not create file" branch instead of overwriting the file.
                    if (filename.createNewFile()) {
                        //File has been created, write content to this file
                        FileOutputStream fos = new FileOutputStream(filename);
                        // Quality 100 is the highest JPEG quality; the stream is closed right
                        // after so the bytes are flushed to the file.
                        b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.close();

                        Utils.showToastOnUI(DigitaldCard.this, "Downloading to " + filename.getAbsolutePath());
                    } else {
                        Log.i(TAG, "onOptionsItemSelected: Download file not created.");
                        //Track failure cases
                        AppUsageTrackAPI.trackErrorEvent("error", "downDigiCard", "DigitaldCard downloadIDCard", System.currentTimeMillis(), "Could not create file", "filesystemError");
                    }
                } catch (IOException e) {
                    Log.i(TAG, "onOptionsItemSelected: Download file not created.");
                    //Track failure cases
                    AppUsageTrackAPI.trackErrorEvent("error", "downDigiCard", "DigitaldCard downloadIDCard", System.currentTimeMillis(), e.getMessage(), "IOException");
                }
            } else {
                // Reached when the directory could neither be found nor created; the user is told
                // storage is unavailable.
                Log.i(TAG, "onOptionsItemSelected: Download file not found. Or could not be created.");
                //Track failure cases
                Utils.showToastOnUI(DigitaldCard.this, "Diretory not available for creating files.");
                AppUsageTrackAPI.trackErrorEvent("error", "downDigiCard", "DigitaldCard downloadIDCard", System.currentTimeMillis(), "Output directory not found", "filesystemError");
            }
        } else {
            // Covers storage that is missing, unmounted or read-only; nothing is written.
            Log.i(TAG, "onOptionsItemSelected: External Storage is not available.");
            //Track failure cases
            Utils.showToastOnUI(DigitaldCard.this, "File storage is not available.");
            AppUsageTrackAPI.trackErrorEvent("error", "downDigiCard", "DigitaldCard downloadIDCard", System.currentTimeMillis(), "External filesystem is not mounnted/writable", "filesystemError");
        }
    }
}
