package com.evvorix.msis.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Small helpers shared by the screens. Toasts and dialog dismissal may be called from worker
 * threads, so both hand their work to the UI thread of the given activity.
 */
public class Utils {

	public static void showToastOnUI(final Activity activity, final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Dismisses the dialog if it is showing; a null dialog is ignored.
	 */
	public static void dismissDialog(Activity activity, final ProgressDialog dialog) {
		if (dialog == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void hideKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * A mobile number: ten digits, the first one 6 to 9, optionally after +91 or 0.
	 */
	public static boolean validatePhoneNumber(String number) {
		return number != null && number.trim().matches("(\\+91|0)?[6-9][0-9]{9}");
	}

	public static boolean isValidEmail(CharSequence email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static int getDateOfMonth(Date date) throws ParseException {
		return calendar(date).get(Calendar.DAY_OF_MONTH);
	}

	public static String getMonthName(Date date) throws ParseException {
		return calendar(date).getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH);
	}

	public static int getCurrentYear(Date date) throws ParseException {
		return calendar(date).get(Calendar.YEAR);
	}

	private static Calendar calendar(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal;
	}

	/**
	 * Fills dimens[0] with the screen width and dimens[1] with its height, in pixels.
	 */
	public static void getScreenWidthandHeight(Activity activity, Integer[] dimens) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		dimens[0] = metrics.widthPixels;
		dimens[1] = metrics.heightPixels;
	}

	/**
	 * A copy of the array without the element at index; the given array is left as it is.
	 */
	public static JSONArray remove(int index, JSONArray array) throws JSONException {
		JSONArray result = new JSONArray();
		for (int i = 0; i < array.length(); i++) {
			if (i != index) {
				result.put(array.get(i));
			}
		}
		return result;
	}

	/**
	 * Sizes a list that sits inside a scroll view to the full height of its rows.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(width, View.MeasureSpec.UNSPECIFIED);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}
