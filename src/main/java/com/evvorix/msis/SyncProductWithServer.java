/*
 * Runs one product's sync steps behind a dialog that cannot be cancelled, then closes itself. The
 * module name, difficulty and product id come from intent extras; without extras the user is sent
 * to TestGym. A background AsyncTask first uploads unsynced attempts. Only if that succeeds and
 * the product is purchased does it check for an update, download one if found, and pull attempts
 * from the server. Dialog text changes go through runOnUiThread. onPostExecute dismisses the
 * dialog and finishes the activity.
 */
package com.evvorix.msis;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.evvorix.msis.utils.AppUsageTrackAPI;
import com.evvorix.msis.utils.TestGymSyncUtils;
import com.evvorix.msis.utils.Utils;

public class SyncProductWithServer extends Activity {
	private static final String TAG = "SyncProductWithServer";
	private String mproductId,mdifficulty,mmoduleName;
	private TestGymSyncUtils mtestgymsync;
	ProgressDialog mdialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUsageTrackAPI.initTracker(this);
		setContentView(R.layout.activity_sync_product_with_server);
		// The dialog is shown before the extras are checked, so the redirect branch dismisses it
		// itself.
		mdialog = new ProgressDialog(this,ProgressDialog.THEME_HOLO_DARK);
		mdialog.setMessage("Syncing with server...");
		mdialog.setCancelable(false);
		mdialog.show();

		if(getIntent() != null && getIntent().getExtras() != null) {
			mmoduleName = getIntent().getExtras().getString("MODULE_NAME");
			mdifficulty = getIntent().getExtras().getString("DIFFICULTY_LEVEL");
			mproductId = getIntent().getExtras().getString("PRODUCT_ID");
		} else {
			Intent i = new Intent(getApplicationContext(),
					TestGym.class);
			startActivity(i);
			mdialog.dismiss();
			finish();
			return;
		}
		// The helper is built with the extras read above, so it must be created after they are
		// set.
		mtestgymsync = new TestGymSyncUtils(this, mproductId, mmoduleName, mdifficulty);
		syncproduct();

	}

private boolean syncproduct() {
	AsyncTask<Void, Void, Void> syncModuleDataTask = new AsyncTask<Void, Void, Void>() {
		@Override
		protected Void doInBackground(Void... arg0) {
			// doInBackground runs off the main thread, so each dialog update is posted to the UI
			// thread.
			runOnUiThread(new Runnable() {
				public void run() {
					mdialog.setMessage("Uploading test attempts...");
				}
			});
			// An upload failure skips every later step and is only recorded as a tracked error.
			if (mtestgymsync.submitUnsyncedQsetAttempts()){
				// An unpurchased product ends the sync here with nothing tracked or shown.
				if (mtestgymsync.checkIfProductPurchased(mproductId)) {
					//Check for product update
					runOnUiThread(new Runnable() {
						public void run() {
							mdialog.setMessage("Checking for update...");
						}
					});
					if(mtestgymsync.checkForProductUpdate())
					{
						runOnUiThread(new Runnable() {
							public void run() {
								mdialog.setMessage("Downloading update...");
							}
						});
						mtestgymsync.getTestGymProductQsetsOk();
					}
					runOnUiThread(new Runnable() {
						public void run() {
							mdialog.setMessage("Syncing attempts from web...");
						}
					});
					// The attempt download runs whether or not an update was found.
					if(mtestgymsync.downloadQsetAttempDataFromServer(mmoduleName))
						Utils.showToastOnUI(SyncProductWithServer.this, "Synced test attempts from server.");
					else
						AppUsageTrackAPI.trackErrorEvent(
								"error",
								"syncModule",
								"SyncProductWithServer syncproduct",
								System.currentTimeMillis(),
								"Error downloading Qset Attempt data from server.",
								"testAttemptDownloadError");

				}
			}
			else
				AppUsageTrackAPI.trackErrorEvent(
						"error",
						"syncModule",
						"SyncProductWithServer syncproduct",
						System.currentTimeMillis(),
						"Error submitting previous attempts to server.",
						"testAttemptSubmitError");
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The dialog is dismissed and the screen closed after every path, successful or not.
			Utils.dismissDialog(SyncProductWithServer.this, mdialog);
			finish();
		}
	};
	syncModuleDataTask.execute();
	// Always returns false at once, since the task is still running when execute returns.
	return false;
}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here as well covers the activity being destroyed while the dialog is still
		// up.
		Utils.dismissDialog(this, mdialog);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUsageTrackAPI.initTracker(this);

	}
}
