// Stand-in for SlideDateTimePicker's SlideDateTimeListener (com.github.jjobes.slidedatetimepicker):
// gets the date picked, or the cancel.
package com.github.jjobes.slidedatetimepicker;

import java.util.Date;

public abstract class SlideDateTimeListener {
    public abstract void onDateTimeSet(Date date);

    public void onDateTimeCancel() {
    }
}
