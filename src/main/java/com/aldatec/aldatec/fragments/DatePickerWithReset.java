/*
 * Date picker dialog with OK, Reset and Cancel buttons. OK and Cancel use the dialog's own click
 * handling, while Reset calls onDateReset on the given listener.
 */
package com.aldatec.aldatec.fragments;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.aldatec.aldatec.R;
import com.aldatec.aldatec.interfaces.DatePickerListener;

public class DatePickerWithReset extends DatePickerDialog {

    public DatePickerWithReset(Context context, OnDateSetListener callBack, int year,
                               int monthOfYear, int dayOfMonth, DatePickerListener listener) {

        // Theme 0 selects the context's default date picker dialog theme.
        super(context, 0, callBack, year, monthOfYear, dayOfMonth);
        // Using this as the listener routes OK through DatePickerDialog's onClick, which passes
        // the picked date to callBack. Cancel likewise cancels the dialog.
        setButton(BUTTON_POSITIVE, context.getString(R.string.okay), this);
        setButton(BUTTON_NEUTRAL, context.getString(R.string.reset), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onDateReset();
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), this);

    }
}
