/*
 * Full-screen, title-less dialog that loops a slide-up animation on an image, closes itself after
 * about two seconds, and then opens the app's Play Store listing. The timer started in
 * onCreateView calls dismissAllowingStateLoss, which leads to onDismiss. onDismiss starts the
 * market intent only while the fragment is still attached, and shows a toast when no app handles
 * the market URI.
 */
package com.evvorix.msis.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.evvorix.msis.R;
import com.evvorix.msis.utils.AppUsageTrackAPI;
import com.evvorix.msis.utils.Utils;

public class PreRatingDialog extends DialogFragment {
	
	/**
	 * Host activity from onAttach, used for inflating, animations, the tracker and the toast.
	 */
	private Activity mactInstance;
	private static final String TAG = PreRatingDialog.class.getSimpleName();
	
	@Override
	public void onResume() {
		super.onResume();
		AppUsageTrackAPI.initTracker(mactInstance);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mactInstance = activity;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// A dialog closed because its screen is torn down (e.g. rotated) no longer has an activity.
		if (!isAdded())
			return;
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.evvorix.msis"));
			startActivity(intent);
		}
		catch (ActivityNotFoundException anfe) {
			Toast.makeText(mactInstance, "Google Play Store not found on this device.", Toast.LENGTH_LONG).show();
		}
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		View v = mactInstance.getLayoutInflater().inflate(R.layout.dialog_prerating, null);
		// Filled by Utils.getScreenWidthandHeight; index 0 becomes the minimum width and index 1
		// the minimum height, so the content is at least that large.
		final Integer[] screendimens = new Integer[2];
		final ImageView iv = (ImageView) v.findViewById(R.id.preratingWord);
		Animation anim = AnimationUtils.loadAnimation(mactInstance, R.anim.prerating_slideup);
		Utils.getScreenWidthandHeight(mactInstance, screendimens);
		v.setMinimumWidth(screendimens[0]);
		v.setMinimumHeight(screendimens[1]);
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Restart the slide-up animation so it loops
				Animation anim = AnimationUtils.loadAnimation(mactInstance, R.anim.prerating_slideup);
				anim.setAnimationListener(this);
				iv.startAnimation(anim);
			}
		});
		iv.startAnimation(anim);
		// 2000 ms total; ticks every 1000 ms do nothing, only onFinish acts.
		new CountDownTimer(2000, 1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				
			}
			
			@Override
			public void onFinish() {
				Log.i(TAG, "Dismissing the dialog.");
				// Skips dismissal once the fragment is detached; allowing state loss avoids an
				// exception if state was already saved.
				if (isAdded())
					dismissAllowingStateLoss();
			}
		}.start();
		return v;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog d = super.onCreateDialog(savedInstanceState);
		// Requested here, before DialogFragment places the view in the dialog's window.
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return d;
	}
}
