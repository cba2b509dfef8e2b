/*
 * Confirm-button handler for a two-step date-then-time picker flow. The date step copies the
 * picked year, month and day into both calendars, dismisses its dialog and asks the reminder to
 * show the time picker with the same two calendars. The time step copies the date back from
 * baseCalendar, sets the hour and minute, dismisses its dialog and hands both calendars to
 * showPickedScheduleOptions. Both steps share the same Calendar objects by reference, so whatever
 * the date step writes is what the time step later reads.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.TimePicker;

import java.util.Calendar;

import galrotix.quickreminder.QuickReminder;

public final class PickerConfirmListener implements View.OnClickListener {
    /**
     * The date constructor stores 1 and the time constructor stores 0; onClick treats every value
     * other than 0 as the date case.
     */
    public final byte mode;
    public final QuickReminder reminder;
    public final Calendar calendar;
    /**
     * Holds either a DatePicker or a TimePicker; the casts in onClick are valid only because mode
     * always matches the constructor that stored the picker.
     */
    public final FrameLayout picker;
    public final Calendar baseCalendar;
    public final Dialog dialog;
    /**
     * Passed unchanged to whichever reminder step comes next.
     */
    public final boolean keepRecurrence;

    public PickerConfirmListener(final QuickReminder reminder, final Calendar calendar, final DatePicker datePicker,
                          final Calendar baseCalendar, final Dialog dialog, final boolean keepRecurrence) {
        this.mode = 1;
        this.reminder = reminder;
        this.calendar = calendar;
        this.picker = datePicker;
        this.baseCalendar = baseCalendar;
        this.dialog = dialog;
        this.keepRecurrence = keepRecurrence;
    }

    public PickerConfirmListener(final QuickReminder reminder, final Calendar calendar, final Calendar baseCalendar,
                          final TimePicker timePicker, final Dialog dialog, final boolean keepRecurrence) {
        this.mode = 0; // TIME picker confirm
        this.reminder = reminder;
        this.calendar = calendar;
        this.baseCalendar = baseCalendar;
        this.picker = timePicker;
        this.dialog = dialog;
        this.keepRecurrence = keepRecurrence;
    }

    @Override
    public final void onClick(final View v) {
        switch (this.mode) {
            case 0: {
                final TimePicker timePicker = (TimePicker) this.picker;
                // The day comes from baseCalendar, so the time step keeps the date already chosen.
                this.calendar.set(Calendar.YEAR, this.baseCalendar.get(Calendar.YEAR));
                this.calendar.set(Calendar.MONTH, this.baseCalendar.get(Calendar.MONTH));
                this.calendar.set(Calendar.DAY_OF_MONTH, this.baseCalendar.get(Calendar.DAY_OF_MONTH));
                // HOUR_OF_DAY takes the picker's 24-hour value unchanged.
                this.calendar.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
                this.calendar.set(Calendar.MINUTE, timePicker.getMinute());
                // Seconds and milliseconds are zeroed so the time lands exactly on the minute,
                // e.g. 09:30:00.000.
                this.calendar.set(Calendar.SECOND, 0);
                this.calendar.set(Calendar.MILLISECOND, 0);
                this.dialog.dismiss();
                this.reminder.showPickedScheduleOptions(this.baseCalendar, this.calendar, this.keepRecurrence);
                break;
            }

            default: {
                final DatePicker datePicker = (DatePicker) this.picker;
                this.calendar.set(Calendar.YEAR, datePicker.getYear());
                // DatePicker months are zero-based like Calendar.MONTH, so the value goes in as
                // is; for example, March is 2 in both.
                this.calendar.set(Calendar.MONTH, datePicker.getMonth());
                this.calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
                // baseCalendar gets the same date because the time step reads its year, month and
                // day from baseCalendar.
                this.baseCalendar.set(Calendar.YEAR, datePicker.getYear());
                this.baseCalendar.set(Calendar.MONTH, datePicker.getMonth());
                this.baseCalendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
                this.dialog.dismiss();
                this.reminder.showTimePicker(this.calendar, this.baseCalendar, this.keepRecurrence);
                break;
            }
        }
    }
}
