/*
 * Callback receiving a picked year, month and day, or a reset.
 */
package com.aldatec.aldatec.interfaces;

public interface DatePickerListener {
    void onDateSet(int year, int month, int day);

    void onDateReset();
}
