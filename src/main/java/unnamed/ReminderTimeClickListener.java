package unnamed;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;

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
		String[] projection = QuickReminder.CONTACT_PROJECTION;
		QuickReminder activity = this.reminder;
		// Outside calendar mode, the click ends here when ensureNotificationPermission returns
		// false.
		if (!activity.calendarMode) {
			if (!activity.ensureNotificationPermission(new DialogDismissListener(dialog, (byte)0))) return;

		}

		// Recurrence fields are read from the dialog before they are copied below.
		activity.readRecurrenceDialog(this.dialog);
		Calendar cal = this.calendar;
		// Seconds and milliseconds are zeroed, so hour 7 and minute 30 give exactly 07:30:00.000
		// on the calendar's date.
		cal.set(Calendar.HOUR_OF_DAY, this.hour);
		cal.set(Calendar.MINUTE, this.minute);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		long dateTime = cal.getTimeInMillis();
		activity.dateTimeSet = dateTime;
		int recurrence = activity.recurrence;
		int recurrenceDays = activity.recurrenceDays;
		int recurrenceInterval = activity.recurrenceInterval;
		// Calendar mode closes this dialog and offers yes, calendar only, or cancel. Both
		// confirming buttons carry the same time and recurrence.
		if (activity.calendarMode) {
			int recurrenceUnit = activity.recurrenceUnit;
			this.dialog.dismiss();
			Dialog calendarDialog = DialogFactory.createDialog(activity, activity.getDrawable(R.drawable.ic_alarm_on_black_24dp), activity.getString(R.string.calendar_notification_prompt_title), activity.getString(R.string.calendar_notification_prompt_message), activity.getString(R.string.yes), activity.getString(R.string.calendar_only), activity.getString(R.string.cancel));
			View button = calendarDialog.findViewById(R.id.yesButton);
			((Button)button).setOnClickListener(new ReminderDialogClickListener(activity, calendarDialog, dateTime, recurrence, recurrenceDays, recurrenceInterval, recurrenceUnit, (byte)0));
			button = calendarDialog.findViewById(R.id.neutralButton);
			((Button)button).setOnClickListener(new ReminderDialogClickListener(activity, calendarDialog, dateTime, recurrence, recurrenceDays, recurrenceInterval, recurrenceUnit, (byte)1));
			button = calendarDialog.findViewById(R.id.noButton);
			((Button)button).setOnClickListener(new DialogButtonListener(activity, calendarDialog, (byte)6));
			calendarDialog.setOnCancelListener(new DialogCancelListener(activity, (byte)3));
			calendarDialog.show();
		} else {
			int recurrenceUnit = activity.recurrenceUnit;
			boolean addToCalendar = activity.addToCalendar;
			// The dialog closes, the calendar entry is added and the form resets only when
			// saveReminder succeeds. Otherwise the dialog stays open.
			if (activity.saveReminder()) {
				this.dialog.dismiss();
				if (addToCalendar) {
					activity.addToCalendar(dateTime, recurrence, recurrenceDays, recurrenceInterval, recurrenceUnit);
				}

				activity.resetForm();

			}

		}
	}

	public ReminderTimeClickListener(QuickReminder activity, Dialog dialog, Calendar cal, int hour, int minute) {
		this.reminder = activity;
		this.dialog = dialog;
		this.calendar = cal;
		this.hour = hour;
		this.minute = minute;
	}
}
