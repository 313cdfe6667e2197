/*
 * Downloads and unpacks the ebook of a product whose details and download URL arrive as intent
 * extras, and can record it locally as purchased. Missing extras send the user to CompendiumMenu
 * instead. Otherwise onCreate starts EpubZipDownloadUtil and then shows a modal progress dialog.
 * The task saves the zip under the download directory's "epub" folder and unzips it next to the
 * file. onPostExecute dismisses the dialog, shows a toast and finishes the activity, whether the
 * download worked or failed.
 */
package com.evvorix.msis;

import android.app.Activity;
import android.app.AlertDialog;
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
import com.evvorix.msis.utils.AppUsageTrackAPI;
import com.evvorix.msis.utils.Preferences;
import com.evvorix.msis.utils.Typefaces;
import com.evvorix.msis.utils.Utils;
import com.evvorix.msis.utils.ZipManager;
import com.evvorix.msis.vo.ProductVO;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Gets the ebook of a purchased product.
 */
public class GetEbookProduct extends Activity {

	/**
	 * All are filled from intent extras in onCreate, and any of them is null if its extra is
	 * absent.
	 */
	private String productName, productId, difficulty, description;
	private ProgressDialog dialog;
	private String epubURL, isEbookProductAdded;
	private static final String TAG = "GetEbookProduct";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUsageTrackAPI.initTracker(this);
		setContentView(R.layout.activity_show_tests_in_product);

		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View customNav = layoutInflater.inflate(R.layout.action_bar_layout,
				null);
		// Without extras the activity hands over to CompendiumMenu and returns at once, so nothing
		// below runs.
		if (getIntent() != null && getIntent().getExtras() != null) {
			productName = getIntent().getExtras().getString("PRODUCT_NAME");
			productId = getIntent().getExtras().getString("PRODUCT_ID");
			difficulty = getIntent().getExtras().getString("DIFFICULTY_LEVEL");
			description = getIntent().getExtras().getString("PRODUCT_DESCRIPTION");
			epubURL = getIntent().getExtras().getString("PRODUCT_URL");
			isEbookProductAdded = getIntent().getExtras().getString("IS_EBOOK_PRODUCT_ADDED");
		} else {
			Intent intent = new Intent(getApplicationContext(),
					CompendiumMenu.class);
			startActivity(intent);
			finish();
			return;
		}
		TextView title = (TextView) customNav.findViewById(R.id.actionBarTitle);
		title.setText(productName + " - Tests");
		((TextView) customNav.findViewById(R.id.actionBarTitle))
				.setTypeface(Typefaces.get(this, "Roboto-Regular"));
		customNav
				.findViewById(R.id.actionBarBackground)
				.setBackgroundDrawable(
						new ColorDrawable(Color.parseColor("#9C27B0")));
		
		downloadEpubAndOpen();
		// onPostExecute runs on the main thread only after onCreate returns, so this field is set
		// by the time it dismisses the dialog there.
		dialog = new ProgressDialog(this, AlertDialog.THEME_HOLO_DARK);
		dialog.setMessage("Downloading ebook...");
		dialog.setCancelable(false);
		dialog.show();

	}
	
	/**
	 * Downloads the epub and opens it.
	 * Calls an async Thread to do the download.
	 */
	protected void downloadEpubAndOpen() {
		//First add to purchased product
		if (isEbookProductAdded == null) {
			DAO dao = DAO.getInstance(this);
			ProductVO product = new ProductVO();
			product.setProductId(productId);
			product.setProductTitle(productName);
			product.setDifficulty(difficulty);
			product.setDescription(description);
			dao.addPurchasedProduct(product);
		}
		
		EpubZipDownloadUtil epubZipDownload = new EpubZipDownloadUtil();
		epubZipDownload.execute(epubURL);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		AppUsageTrackAPI.trackScreenView("GetEbookProduct", hashCode()+"", System.currentTimeMillis(), "closeScreen");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AppUsageTrackAPI.initTracker(this);
		AppUsageTrackAPI.trackScreenView("GetEbookProduct", hashCode()+"", System.currentTimeMillis(), "openScreen");
	}
	
	
	/**
	 * Downloads the epub zip and unpacks it in the background.
	 */
	private class EpubZipDownloadUtil extends AsyncTask<String, String, String> {
		private static final String TAG = "EpubZipDownloadUtil";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... aurl) {
			try {
				// Spaces in the URL are sent as %20, and the other characters are passed as given.
				URL url = new URL(aurl[0].replaceAll(" ", "%20"));
				URLConnection conexion = url.openConnection();
				conexion.connect();

				int lenghtOfFile = conexion.getContentLength();

				InputStream input = new BufferedInputStream(url.openStream());

				String urlString = aurl[0];
				// The substring keeps its leading slash. A URL ending "/book.zip" gives "<download
				// dir>epub/book.zip" and unzips into "<download dir>epub/book/".
				String fileName = urlString.substring(urlString.lastIndexOf("/"));
				fileName.replaceAll(" ", "%20");
				new File(Preferences.getInstance().downloadDirectoryPath + "epub").mkdirs();
				String filePath = Preferences.getInstance().downloadDirectoryPath + "epub" + fileName;
				OutputStream output = new FileOutputStream(filePath);

				// Each read fills at most this many bytes, and only count bytes of the buffer are
				// written.
				byte data[] = new byte[4192];

				long total = 0;
				int count;

				while ((count = input.read(data)) != -1) {
					total += count;
					// Multiplies in long before dividing, so large files do not overflow. For
					// example, 2048 of 8192 bytes gives 25.
					publishProgress("" + (int) ((total * 100) / lenghtOfFile));
					output.write(data, 0, count);
				}

				output.flush();
				output.close();
				input.close();
				ZipManager zipManager = new ZipManager();
				zipManager.unzipEpub(filePath, filePath.substring(0, filePath.lastIndexOf(".")) + "/");
			} catch (Exception e) {
				AppUsageTrackAPI.trackErrorEvent("error", "viewPage", "EpubZipDownloadUtil doInBackground", System.currentTimeMillis(), e.getMessage(), "Exception");
				Utils.dismissDialog(GetEbookProduct.this, dialog);
				e.printStackTrace();
				finish();
				return "Error downloading ebook! Please try after sometime.";
			}
			// A null result means success to onPostExecute.
			return null;
		}

		@Override
		protected void onPostExecute(String error) {
			Utils.dismissDialog(GetEbookProduct.this, dialog);
			Utils.showToastOnUI(GetEbookProduct.this,
					error == null ? "Images downloaded successfully. Download completed!" : error);
			finish();
		}
	}
}
