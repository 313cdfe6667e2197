/*
 * Shows a dialog where the user picks an error type from a string-array spinner and may type a
 * note, then reports the error. Pressing Report shows a thank-you alert and sends one
 * AppUsageTrackAPI error event. Its label joins the test details from the fragment arguments, the
 * note and the chosen type. mChoice carries the spinner position from the selection listener to
 * the Report handler.
 */
package com.evvorix.msis.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.evvorix.msis.R;
import com.evvorix.msis.utils.AppUsageTrackAPI;

public class ReportErrorFragment extends DialogFragment
{
    private static final String TAG = "ReportErrorFragment";
    private Activity mactIns;
    /**
     * Index into tgym_error_report_types. It starts at 0 and is updated on each spinner selection.
     */
    private int mChoice;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mactIns = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final AlertDialog mdialog;
        final View v = mactIns.getLayoutInflater().inflate(R.layout.dialog_report_error, null);
        final Spinner errorChoices = (Spinner) v.findViewById(R.id.spinner_error_reports);
        final EditText et = (EditText) v.findViewById(R.id.edittext_report_error);

        ArrayAdapter erroradapter = ArrayAdapter.createFromResource(mactIns,
                R.array.tgym_error_report_types,
                android.R.layout.simple_spinner_dropdown_item);
        errorChoices.setAdapter(erroradapter);
        errorChoices.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Position 2 reveals the text field. Nothing here hides it again, so it stays
                // visible if another type is picked later. The note is read on Report whether or
                // not the field is shown.
                if (position == 2)
                {
                    et.setVisibility(View.VISIBLE);
                }
                mChoice = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        mdialog = new AlertDialog.Builder(mactIns)
                .setView(v)
                .setPositiveButton("Report", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Log.i(TAG, "onClick: Positive");
                        // The caller must supply these keys in the arguments. A missing key
                        // becomes "null" in the event label.
                        Bundle b = getArguments();
                        String moduleName = b.getString("MODULE_NAME");
                        String testName = b.getString("TEST_NAME");
                        String testType = b.getString("TEST_TYPE");
                        String qsetId = b.getString("QSET_ID");
                        String questionNo = b.getString("QUES_NUMBER");
                        // String.valueOf turns the field's Editable into text, which is empty if
                        // nothing was typed.
                        String userText = String.valueOf(et.getText());

                        String questionID = b.getString("QUESTIONID");

                        AlertDialog ad = new AlertDialog.Builder(mactIns)
                                .setTitle("Error Reported")
                                .setMessage("Thanks for reporting errors to MBA Exams Guide.")
                                .setIcon(R.drawable.green_tic)
                                .setPositiveButton("OK", null)
                                .create();
                        ad.show();
                        // Reads the same array the spinner adapter uses, so mChoice picks the
                        // label the user saw.
                        String[] errorTypes = getResources().getStringArray(R.array.tgym_error_report_types);

                        // The label is comma-joined, with a space rather than a comma before the
                        // question id. Module "Quant", test "T1", type "Easy", set "12", question
                        // "3" and no note give "Quant,T1,Easy,12,3,,<type label> questionID=Q9".
                        AppUsageTrackAPI.trackErrorEvent("error",
                                                            "takeTest",
                                                            "ReportErrorFragment",
                                                            System.currentTimeMillis(),
                                                            moduleName+
                                                            "," +testName +
                                                            "," +testType +
                                                            "," + qsetId +
                                                            "," + questionNo +
                                                            "," + userText+
                                                            "," +errorTypes[mChoice] +
                                                            " questionID="+questionID,
                                                         "Webview errors");
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Log.i(TAG, "onClick: Negative");
                    }
                })
                .setTitle("Report to MBA Exams Guide")
                .create();

        return mdialog;
    }
}
