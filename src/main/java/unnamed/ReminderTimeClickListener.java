/*
 * Click handler that applies a chosen hour and minute to the reminder's date. It reads the
 * recurrence dialog, sets the calendar to that time with zero seconds and milliseconds, and stores
 * the result in dateTimeSet. In calendar mode it replaces the dialog with a prompt whose buttons
 * carry the computed time and recurrence values. Otherwise it saves the reminder and, on success,
 * optionally adds a calendar entry and resets the form.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import java.util.Calendar;

import galrotix.quickreminder.QuickReminder;
import galrotix.quickreminder.R;

public final class ReminderTimeClickListener implements View.OnClickListener {
	public final QuickReminder reminder;
	public final Dialog dialog;
	public final Calendar calendar;
	public final int hour;
	public final int minute;

	@Override
	public final void onClick(View view) {
		if (!reminder.calendarMode) {
			// Outside calendar mode, a false result from ensureNotificationPermission ends the
			// click with nothing saved.
			if (!reminder.ensureNotificationPermission(new DialogDismissListener(dialog, (byte)0))) return;

		}

		reminder.readRecurrenceDialog(this.dialog);
		// For example, hour 7 and minute 30 on a calendar at 12:15:42.123 give 07:30:00.000 on the
		// same day. A time already past is not moved forward here.
		calendar.set(Calendar.HOUR_OF_DAY, this.hour);
		calendar.set(Calendar.MINUTE, this.minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		long dateTime = calendar.getTimeInMillis();
		reminder.dateTimeSet = dateTime;
		int recurrence = reminder.recurrence;
		int recurrenceDays = reminder.recurrenceDays;
		int recurrenceInterval = reminder.recurrenceInterval;
		if (reminder.calendarMode) {
			int recurrenceUnit = reminder.recurrenceUnit;
			this.dialog.dismiss();
			Dialog calendarDialog = DialogFactory.createDialog(reminder, reminder.getDrawable(R.drawable.ic_alarm_on_black_24dp), reminder.getString(R.string.calendar_notification_prompt_title), reminder.getString(R.string.calendar_notification_prompt_message), reminder.getString(R.string.yes), reminder.getString(R.string.calendar_only), reminder.getString(R.string.cancel));
			// The Yes and calendar-only buttons (variants 0 and 1) get the same snapshot of time
			// and recurrence values, so later changes to the activity's fields do not reach them.
			calendarDialog.findViewById(R.id.yesButton).setOnClickListener(new ReminderDialogClickListener(reminder, calendarDialog, dateTime, recurrence, recurrenceDays, recurrenceInterval, recurrenceUnit, (byte)0));
			calendarDialog.findViewById(R.id.neutralButton).setOnClickListener(new ReminderDialogClickListener(reminder, calendarDialog, dateTime, recurrence, recurrenceDays, recurrenceInterval, recurrenceUnit, (byte)1));
			calendarDialog.findViewById(R.id.noButton).setOnClickListener(new DialogButtonListener(reminder, calendarDialog, (byte)6));
			calendarDialog.setOnCancelListener(new DialogCancelListener(reminder, (byte)3));
			calendarDialog.show();
		} else {
			int recurrenceUnit = reminder.recurrenceUnit;
			// addToCalendar is captured before saveReminder and resetForm run, and the calendar
			// entry is added only after a successful save.
			boolean addToCalendar = reminder.addToCalendar;
			if (reminder.saveReminder()) {
				this.dialog.dismiss();
				if (addToCalendar) {
					reminder.addToCalendar(dateTime, recurrence, recurrenceDays, recurrenceInterval, recurrenceUnit);
				}

				reminder.resetForm();

			}

		}
	}

	public ReminderTimeClickListener(QuickReminder reminder, Dialog dialog, Calendar calendar, int hour, int minute) {
		this.reminder = reminder;
		this.dialog = dialog;
		this.calendar = calendar;
		this.hour = hour;
		this.minute = minute;
	}
}
