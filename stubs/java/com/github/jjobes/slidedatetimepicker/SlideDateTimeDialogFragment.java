// Stand-in for SlideDateTimePicker's SlideDateTimeDialogFragment
// (com.github.jjobes.slidedatetimepicker): a DatePickerDialog starting at the initial date and
// held between the minimum and maximum dates (null = no bound). The date picked keeps the initial
// date's time of day and goes to the listener; back or outside goes to onDateTimeCancel. The
// 24-hour flags, theme and indicator colour are not used (no time is picked).
package com.github.jjobes.slidedatetimepicker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

public class SlideDateTimeDialogFragment extends DialogFragment {
    private SlideDateTimeListener listener;
    private Date initialDate;
    private Date minDate;
    private Date maxDate;

    public static SlideDateTimeDialogFragment newInstance(SlideDateTimeListener listener, Date initialDate,
            Date minDate, Date maxDate, boolean isClientSpecified24HourTime, boolean is24HourTime,
            int theme, int indicatorColor) {
        SlideDateTimeDialogFragment fragment = new SlideDateTimeDialogFragment();
        fragment.listener = listener;
        fragment.initialDate = initialDate != null ? initialDate : new Date();
        fragment.minDate = minDate;
        fragment.maxDate = maxDate;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (listener == null) {
            // Re-created by the system without its listener: nothing to answer to.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(initialDate);
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                calendar.set(year, month, dayOfMonth);
                if (listener != null) {
                    listener.onDateTimeSet(calendar.getTime());
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        if (minDate != null) {
            dialog.getDatePicker().setMinDate(minDate.getTime());
        }
        if (maxDate != null) {
            dialog.getDatePicker().setMaxDate(maxDate.getTime());
        }
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onDateTimeCancel();
        }
    }
}
