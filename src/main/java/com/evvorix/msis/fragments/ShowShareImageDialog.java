/*
 * Shows a test-result card and lets the user share a snapshot of it through the Facebook share
 * dialog. onCreateDialog fills the card from the arguments: module, test name and type, and the
 * correct, incorrect and unattempted counts. It hides the card's own share buttons and adds a
 * title bar on top. Share draws the card into a bitmap and opens ShareDialog. Results from the
 * share activity come back through onActivityResult to the CallbackManager made in onCreateDialog,
 * so that method must have run first.
 */
package com.evvorix.msis.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.evvorix.msis.R;
import com.evvorix.msis.utils.Preferences;
import com.evvorix.msis.utils.Typefaces;

public class ShowShareImageDialog extends DialogFragment
{
    private static final String TAG = "ShowShareImageDialog";
    private Activity mactIns;
    private String mmodule;
    private String mtestName;
    private String mtestType;
    private int mcorrect;
    private int mincorrect;
    private int munattempted;
    /**
     * Created in onCreateDialog. It receives share results only because onActivityResult forwards
     * them to it.
     */
    private CallbackManager mfbcallbackmanager;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mactIns = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Bundle b = getArguments();
        mmodule = b.getString("MODULE_NAME");
        mcorrect = b.getInt("CORRECT");
        mincorrect = b.getInt("INCORRECT");
        munattempted = b.getInt("UNATTEMPTED");
        mfbcallbackmanager = CallbackManager.Factory.create();
        mtestName = b.getString("TEST_NAME");
        mtestType = b.getString("TEST_TYPE");

        LayoutInflater layoutInflater = mactIns.getLayoutInflater();
        final View v = layoutInflater.inflate(R.layout.activity_quiz_result, null);
        TableLayout tl = (TableLayout) v.findViewById(R.id.quizResUserInfoTable);
        tl.setVisibility(View.VISIBLE);
        Preferences.getInstance().load(mactIns);
        ((TextView)v.findViewById(R.id.quizresstudentid)).setText(Preferences.getInstance().userName);
        ((TextView)v.findViewById(R.id.quizresultModuleName)).setText(mmodule);
        ((TextView)v.findViewById(R.id.quizresultTestName)).setText(mtestName);
        // A null or empty test type hides the difficulty line instead of showing a blank one.
        if(mtestType == null || mtestType.length() == 0)
        {
            v.findViewById(R.id.quizresultTestDiff).setVisibility(View.GONE);
        }
        else{
            ((TextView)v.findViewById(R.id.quizresultTestDiff)).setText(mtestType);
        }
        ((TextView)v.findViewById(R.id.correctOptions)).setText("Correct: " + mcorrect);
        ((TextView)v.findViewById(R.id.incorrectOptions)).setText("Incorrect: " + mincorrect);
        // Zero unattempted hides that line. The score line after this gives 3 per correct answer
        // and minus 1 per incorrect one, out of 3 per question. For example, 8 correct, 4
        // incorrect and 3 unattempted show "Score: 20/45".
        if(munattempted == 0)
        {
            v.findViewById(R.id.unattemptedOptions).setVisibility(View.GONE);
        }
        else
        {
            ((TextView)v.findViewById(R.id.unattemptedOptions)).setText("UnAttempted: " + munattempted);
        }
        ((TextView)v.findViewById(R.id.score)).setText("Score: " + ((3*mcorrect)-(1*mincorrect))+"/"+(3*(mincorrect+mcorrect+munattempted)));


        // Hides the layout's share buttons so the snapshot shows only the results.
        v.findViewById(R.id.shareQuizResFb1).setVisibility(View.GONE);
        v.findViewById(R.id.shareQuizResWa).setVisibility(View.GONE);
        v.findViewById(R.id.shareQuizResAa).setVisibility(View.GONE);
        // Sets the card's background, which the bitmap drawn on Share then includes.
        v.setBackgroundResource(R.color.mobihelp_white);
        View titlebar = layoutInflater.inflate(R.layout.action_bar_layout, null);
        // Calls equals on the module name, so the MODULE_NAME argument must not be null. These
        // three modules get their own title, and any other module gets the default one.
        if (mmodule.equals("Static General Awareness")
                ||mmodule.equals("Current General Awareness")
                ||mmodule.equals("Current Business Awareness"))
        {
            ((TextView)(titlebar.findViewById(R.id.actionBarTitle))).setText("General Awareness SNAP & XAT - MBA Exams Guide");
        }
        else
        {
            ((TextView) (titlebar.findViewById(R.id.actionBarTitle))).setText("Test Gym - MBA Exams Guide");
        }
        ((TextView)(titlebar.findViewById(R.id.actionBarTitle))).setTypeface(Typefaces.get(mactIns, "Roboto-Regular"));
        // The title bar's color comes from a fixed hex string rather than a resource.
        titlebar.findViewById(R.id.actionBarBackground).setBackgroundDrawable(new ColorDrawable(Color.parseColor("#9C27B0")));
        // The title bar goes in at index 0 of the share container, so it sits above the results in
        // the snapshot.
        titlebar.findViewById(R.id.actionbarIcon).setVisibility(View.VISIBLE);
        ((LinearLayout)(v.findViewById(R.id.qrshare))).addView(titlebar,0);

        AlertDialog showsharedialog = new AlertDialog.Builder(mactIns)
                .setView(v)
                .setPositiveButton("Share", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The cache is turned on only long enough to copy it. The copy keeps the
                        // pixels apart from the view's cache once it is turned off.
                        v.setDrawingCacheEnabled(true);
                        Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
                        v.setDrawingCacheEnabled(false);
                        SharePhoto photo = null;
                        Bitmap b = Bitmap.createBitmap(bitmap);
                        photo = new SharePhoto.Builder().setBitmap(b).build();
                        SharePhotoContent photoContent = new SharePhotoContent.Builder().addPhoto(photo).build();
                        ShareDialog sd = null;
                        sd = new ShareDialog(mactIns);
                        // Share results come back through an activity result, which reaches this
                        // callback by way of onActivityResult.
                        sd.registerCallback(mfbcallbackmanager,
                                            new FacebookCallback<Sharer.Result>()
                                            {
                                                @Override
                                                public void onSuccess(Sharer.Result result)
                                                {
                                                    Log.i(TAG, "Sharing succeeded postid=" + result.getPostId());
                                                }

                                                @Override
                                                public void onCancel()
                                                {
                                                    Log.i(TAG, "Sharing cancelled");
                                                }

                                                @Override
                                                public void onError(FacebookException error)
                                                {
                                                    Log.i(TAG, "Sharing error error="+error.getMessage());
                                                }
                                            }
                        );
                        // If ShareDialog reports that photo content cannot be shown, a toast asks
                        // the user to install the Facebook app instead of opening the dialog.
                        if(ShareDialog.canShow(SharePhotoContent.class))
                        {
                            sd.show(photoContent);
                        }
                        else
                        {
                            Toast.makeText(mactIns,"Please install Facebook App to share.",Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Log.i(TAG, "Cancel button clicked");
                    }
                }).create();
        return showsharedialog;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result to the Facebook CallbackManager, which passes share outcomes to the
        // callback registered on Share.
        mfbcallbackmanager.onActivityResult(requestCode, resultCode, data);
    }

}
