/*
 * Shows a three-button dialog that records the user's answer to a rating prompt. Each button saves
 * "NEVER", "SURE" or "LATER" as feedbackChoice in Preferences and then hides the activity's
 * ratingdialog frame. "SURE" also opens PreRatingDialog. Each handler loads preferences before it
 * writes and saves them, so other stored fields keep their values.
 */
package com.evvorix.msis.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.evvorix.msis.MBAApplication;
import com.evvorix.msis.R;
import com.evvorix.msis.utils.Preferences;
import com.evvorix.msis.utils.Typefaces;

public class RatingCampaignMain extends DialogFragment
{
    private final static String TAG = "RatingCampaignMain";
    /**
     * Set in onAttach. onCreateView and every click handler use it for inflating, preferences and
     * finding the host frame.
     */
    private Activity mactIns;
    private Button mresponsesure;
    private Button mresponselater;
    private Button mresponsenever;
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mactIns = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        // Inflates with the activity's inflater and no parent, so the container passed in is not
        // used.
        View v = mactIns.getLayoutInflater().inflate(R.layout.dialogfragment_rating_campaign_main,null);
        mresponselater = (Button) v.findViewById(R.id.rdb_later);
        mresponsenever = (Button) v.findViewById(R.id.rdb_never);
        mresponsesure = (Button) v.findViewById(R.id.rdb_sure);
        mresponsesure.setTypeface(Typefaces.get(MBAApplication.getContext(), "Roboto-Regular"));
        mresponsenever.setTypeface(Typefaces.get(MBAApplication.getContext(), "Roboto-Regular"));
        mresponselater.setTypeface(Typefaces.get(MBAApplication.getContext(), "Roboto-Regular"));
        mresponsenever.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Loading first keeps the other saved preference fields when save writes them
                // back.
                Preferences.getInstance().load(mactIns);
                Preferences.getInstance().feedbackChoice = "NEVER";
                Preferences.getInstance().save(mactIns);
                ((FrameLayout)mactIns.findViewById(R.id.ratingdialog)).setVisibility(View.GONE);
            }
        });
        mresponsesure.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Preferences.getInstance().load(mactIns);
                Preferences.getInstance().feedbackChoice = "SURE";
                Preferences.getInstance().save(mactIns);
                ((FrameLayout)mactIns.findViewById(R.id.ratingdialog)).setVisibility(View.GONE);
                // PreRatingDialog is shown through this fragment's own manager with the tag
                // "prerating".
                PreRatingDialog prerating = new PreRatingDialog();
                prerating.show(getFragmentManager(),"prerating");
            }
        });
        mresponselater.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Preferences.getInstance().load(mactIns);
                Preferences.getInstance().feedbackChoice = "LATER";
                Preferences.getInstance().save(mactIns);
                ((FrameLayout)mactIns.findViewById(R.id.ratingdialog)).setVisibility(View.GONE);
            }
        });

        return v;
    }
}
