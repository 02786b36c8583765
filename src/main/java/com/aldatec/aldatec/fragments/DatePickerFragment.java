/*
 * Shows a date picker dialog that opens on a preset or current date and reports the pick to a
 * DatePickerListener. The caller sets the listener, optionally a start date and the reset mode
 * before the dialog is built, because onCreateDialog reads them once. In reset mode the dialog
 * gains a reset button that calls the listener's onDateReset itself, without going through this
 * fragment.
 */
package com.aldatec.aldatec.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import com.aldatec.aldatec.interfaces.DatePickerListener;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    DatePickerListener DatePickerListener;

    Calendar CalendarDate;

    int Year;
    int Month;
    int Day;

    boolean Reset = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        if (CalendarDate == null) {
            // Without a preset date, today is stored in CalendarDate, so getCalendarDate returns
            // it afterwards too.
            CalendarDate = Calendar.getInstance();
            Year = CalendarDate.get(Calendar.YEAR);
            Month = CalendarDate.get(Calendar.MONTH);
            Day = CalendarDate.get(Calendar.DAY_OF_MONTH);
        } else {
            Year = CalendarDate.get(Calendar.YEAR);
            Month = CalendarDate.get(Calendar.MONTH);
            Day = CalendarDate.get(Calendar.DAY_OF_MONTH);
        }

        // Create a new instance of DatePickerDialog and return it
        if (Reset) {
            // The listener is handed over because the reset button calls it directly, not through
            // onDateSet.
            return new DatePickerWithReset(getActivity(), this, Year, Month, Day, DatePickerListener);
        } else {
            return new DatePickerDialog(getActivity(), this, Year, Month, Day);
        }
    }

    public boolean getReset()  {
        return this.Reset;
    }

    public void setReset(boolean reset) {
        this.Reset = reset;
    }

    /**
     * Calendar months count from zero, so the listener gets a one-based month: picking March
     * arrives here as 2 and is passed on as 3.
     */
    public void onDateSet(DatePicker view, int year, int month, int day) {

        DatePickerListener.onDateSet(year, month + 1, day);
    }

    public void onDateReset() {
        DatePickerListener.onDateReset();
    }

    public Calendar getCalendarDate() {
        return CalendarDate;
    }

    public void setCalendarDate(Calendar calendarDate) {
        CalendarDate = calendarDate;
    }

    public DatePickerListener getOnDateSet() {
        return DatePickerListener;
    }

    public void setOnDateSet(DatePickerListener DatePickerListener ) {
        this.DatePickerListener = DatePickerListener;
    }
}
