/*
 * AlertDialog that shows the same progress layout as MyProgressDialog, with an item bar, a total
 * bar and two text labels for each. onCreate inflates the layout and passes it to setView before
 * calling super.onCreate, where AlertDialog installs its content, so the view has to be set first.
 * The bar and label setters write straight into the looked-up views, so onCreate must have run,
 * for example through show. There are no visibility switches, so each section appears as the
 * layout defines it.
 */
package com.aldatec.aldatec.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.aldatec.aldatec.R;
import com.aldatec.aldatec.util.TextView_Hind;

public class ProgressDialogFragment extends AlertDialog {

    /**
     * Kept so that onCreate can inflate the layout with the context the dialog was built with.
     */
    Context mContext;
    LinearLayout progressOuter;
    LinearLayout progress;
    TextView_Hind progressLeftLabel;
    TextView_Hind progressRightLabel;
    LinearLayout progressTotalOuter;
    LinearLayout progressTotal;
    TextView_Hind progressTotalLeftLabel;
    TextView_Hind progressTotalRightLabel;

    public ProgressDialogFragment(Context context) {
        super(context);
        mContext = context;
    }

    public ProgressDialogFragment(Context context, int id) {
        super(context, id);
        mContext = context;
    }

    public ProgressDialogFragment(Context context, boolean b, DialogInterface.OnCancelListener cancel) {
        super(context, b, cancel);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A null parent is used because the dialog has no container yet, so the root's layout
        // params from the XML are not applied.
        View progressDialog_view = LayoutInflater.from(mContext).inflate(R.layout.my_progress_dialog, null);
        this.setView(progressDialog_view);

        progressOuter = (LinearLayout) progressDialog_view.findViewById(R.id.progressOuter);
        progress = (LinearLayout) progressDialog_view.findViewById(R.id.progress);
        progressLeftLabel = (TextView_Hind) progressDialog_view.findViewById(R.id.progressLeftLabel);
        progressRightLabel = (TextView_Hind) progressDialog_view.findViewById(R.id.progressRightLabel);

        progressTotalOuter = (LinearLayout) progressDialog_view.findViewById(R.id.progressTotalOuter);
        progressTotal = (LinearLayout) progressDialog_view.findViewById(R.id.progressTotal);
        progressTotalLeftLabel = (TextView_Hind) progressDialog_view.findViewById(R.id.progressTotalLeftLabel);
        progressTotalRightLabel = (TextView_Hind) progressDialog_view.findViewById(R.id.progressTotalRightLabel);

        super.onCreate(savedInstanceState);
    }

    public void setProgress(int value) {
        // Percent to weight: 75 becomes 0.75f. The float divisor stops integer division from
        // turning it into 0, and the new params replace any XML margins.
        progress.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, value / 100.0f));
    }

    public void setProgressTotal(int value) {
        // Same mapping as setProgress, applied to the total bar.
        progressTotal.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, value / 100.0f));
    }

    public void setProgressLabels(CharSequence left, CharSequence right) {
        progressLeftLabel.setText(left);
        progressRightLabel.setText(right);
    }

    public void setProgressTotalLabels(CharSequence left, CharSequence right) {
        progressTotalLeftLabel.setText(left);
        progressTotalRightLabel.setText(right);
    }
}
