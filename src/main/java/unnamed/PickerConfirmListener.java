package unnamed;

import android.app.Dialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.TimePicker;

import java.util.Calendar;

import galrotix.quickreminder.QuickReminder;

/**
 * Confirm handler shared by the date and time picker dialogs. The mode decides the branch and
 * which concrete picker type the picker field holds.
 */
public final class PickerConfirmListener implements View.OnClickListener {
    public final byte mode;
    public final QuickReminder reminder;
    public final Calendar calendar;
    public final FrameLayout picker;
    public final Calendar baseCalendar;
    public final Dialog dialog;
    public final boolean flag;

    public PickerConfirmListener(final QuickReminder reminder, final Calendar calendar, final DatePicker datePicker,
                          final Calendar baseCalendar, final Dialog dialog, final boolean flag) {
        // Mode 1 reaches the default branch, which casts picker to DatePicker.
        this.mode = 1;
        this.reminder = reminder;
        this.calendar = calendar;
        this.picker = datePicker;
        this.baseCalendar = baseCalendar;
        this.dialog = dialog;
        this.flag = flag;
    }

    public PickerConfirmListener(final QuickReminder reminder, final Calendar calendar, final Calendar baseCalendar,
                          final TimePicker timePicker, final Dialog dialog, final boolean flag) {
        this.mode = 0; // TIME picker confirm
        this.reminder = reminder;
        this.calendar = calendar;
        this.baseCalendar = baseCalendar;
        this.picker = timePicker;
        this.dialog = dialog;
        this.flag = flag;
    }

    @Override
    public final void onClick(final View v) {
        // Each branch dismisses its own dialog before opening the next picker, so the date and
        // time steps chain into one another.
        switch (this.mode) {
            case 0: {
                final TimePicker tp = (TimePicker) this.picker;
                final String[] CONTACT_PROJECTION = QuickReminder.CONTACT_PROJECTION;
                // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH. The day comes from
                // baseCalendar, so the time step keeps the date already chosen.
                this.calendar.set(1, this.baseCalendar.get(1));
                this.calendar.set(2, this.baseCalendar.get(2));
                this.calendar.set(5, this.baseCalendar.get(5));
                // Fields 11 and 12 are HOUR_OF_DAY and MINUTE, so the picker's 24-hour values go
                // in unchanged.
                this.calendar.set(11, tp.getHour());
                this.calendar.set(12, tp.getMinute());
                // Seconds (13) and milliseconds (14) are zeroed so the time lands exactly on the
                // minute, e.g. 09:30:00.000.
                this.calendar.set(13, 0);
                this.calendar.set(14, 0);
                this.dialog.dismiss();
                this.reminder.showDatePickerDialog(this.baseCalendar, this.calendar, this.flag);
                break;
            }

            default: {
                final DatePicker dp = (DatePicker) this.picker;
                final String[] CONTACT_PROJECTION = QuickReminder.CONTACT_PROJECTION;
                this.calendar.set(1, dp.getYear());
                this.calendar.set(2, dp.getMonth());
                this.calendar.set(5, dp.getDayOfMonth());
                // The date is written to both calendars so either one handed to the time step
                // carries the new day.
                this.baseCalendar.set(1, dp.getYear());
                this.baseCalendar.set(2, dp.getMonth());
                this.baseCalendar.set(5, dp.getDayOfMonth());
                this.dialog.dismiss();
                this.reminder.showTimePicker(this.calendar, this.baseCalendar, this.flag);
                break;
            }
        }
    }
}
