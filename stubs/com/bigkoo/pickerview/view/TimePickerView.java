// Stand-in for Android-PickerView's com.bigkoo.pickerview.view.TimePickerView (com.contrarywind:Android-PickerView is not served by the registry).
package com.bigkoo.pickerview.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/** A date picker dialog: starts on the given date, keeps to the range, reports the chosen day. */
public class TimePickerView {
    /**
     * Uses the platform DatePickerDialog, not the library's wheel picker, so only a day is picked;
     * the reported Date keeps the given date's time of day.
     */
    private final Context context;
    private final OnTimeSelectListener listener;
    private final Calendar date;
    private final Calendar start;
    private final Calendar end;

    public TimePickerView(Context context, OnTimeSelectListener listener, Calendar date, Calendar start, Calendar end) {
        this.context = context;
        this.listener = listener;
        this.date = date != null ? date : Calendar.getInstance();
        this.start = start;
        this.end = end;
    }

    public void show() {
        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = (Calendar) date.clone();
                picked.set(year, month, dayOfMonth);
                if (listener != null) {
                    listener.onTimeSelect(picked.getTime(), view);
                }
            }
        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        if (start != null) {
            dialog.getDatePicker().setMinDate(start.getTimeInMillis());
        }
        if (end != null) {
            dialog.getDatePicker().setMaxDate(end.getTimeInMillis());
        }
        dialog.show();
    }
}
