package unnamed;

import android.app.Dialog;
import android.view.View;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import galrotix.quickreminder.QuickReminder;
import galrotix.quickreminder.ViewReminder;

/**
 * The kind byte picks the action. The types of first and second depend on kind.
 */
public final class ReminderDialogClickListener2 implements View.OnClickListener {
    /** Selects the action performed by onClick. */
    public final byte kind;
    public final BaseActivity target;
    public final Dialog dialog;
    public final Object first;
    public final Object second;

    /**
     * Kind 2: first is the local time string and second is the entry.
     */
    public ReminderDialogClickListener2(QuickReminder activity, Dialog dialog, ParseResult entry, String localTime) {
        this.kind = 2;
        this.target = activity;
        this.dialog = dialog;
        this.first = localTime;
        this.second = entry;
    }

    /**
     * First and second must have the types onClick casts to for this kind, or onClick throws
     * ClassCastException.
     */
    public ReminderDialogClickListener2(QuickReminder activity, Dialog dialog, Object first, Object second, byte kind) {
        this.kind = kind;
        this.target = activity;
        this.dialog = dialog;
        this.first = first;
        this.second = second;
    }

    /**
     * Kind 3 reaches the default branch: first is the fired date and second is the reminder id.
     */
    public ReminderDialogClickListener2(ViewReminder activity, String dateFired, String id, Dialog dialog) {
        this.kind = 3;
        this.target = activity;
        this.first = dateFired;
        this.second = id;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        byte kind = this.kind;
        Dialog dialog = this.dialog;
        Object object = this.second;
        Object object2 = this.first;
        BaseActivity baseActivity = this.target;
        switch (kind) {
            case 0 -> {
                QuickReminder quickReminder = (QuickReminder) baseActivity;
                String reminderText = (String) object2;
                Runnable onAdded = (Runnable) object;
                String[] projection = QuickReminder.CONTACT_PROJECTION;
                dialog.dismiss();
                String stripTimePhrases = QuickReminder.trimReminderText(reminderText);
                // Matches text such as "text mum about dinner". Group 1 is everything after the
                // verb and an optional "to".
                Matcher callMatcher = Pattern.compile("(?i)^(?:call|phone|ring|text|message|whatsapp)\\s+(?:to\\s+)?(.+)$").matcher(stripTimePhrases);
                String reminderText2 = "";
                if (callMatcher.find()) {
                    QuickReminder activity2 = quickReminder;
                    // Drops a trailing clause that starts with about, regarding, re, to
                    // ask/tell/say, and, or for. For example, "mum about dinner" becomes "mum".
                    String target = QuickReminder.stripTimePhrases(QuickReminder.stripTimePhrases(callMatcher.group(1)).replaceAll("(?i)\\s+(?:about|regarding|re|to\\s+(?:ask|tell|say)|and|for)\\b.*$", ""));
                    target = QuickReminder.trimReminderText(target);
                    // An empty target, or me/someone/somebody, leaves the picker's search text
                    // empty.
                    if (target.length() != 0 && !target.matches("(?i)^(me|someone|somebody)$")) {
                        String[] parts = target.split("\\s+");
                        // Keeps only the first four words, then caps the result at 40 characters.
                        if (parts.length > 4) {
                            StringBuilder targetBuilder = new StringBuilder();
                            int i = 0;
                            while (i < 4) {
                                if (i > 0) targetBuilder.append(' ');
                                targetBuilder.append(parts[i]);
                                i++;
                            }
                            target = targetBuilder.toString();
                        }
                        reminderText2 = target;
                        if (reminderText2.length() > 40) {
                            reminderText2 = reminderText2.substring(0, 40).trim();
                        }
                    }
                    QuickReminder activity3 = activity2;
                    activity3.showContactPicker(reminderText2, onAdded);
                    return;
                }
                // With no call verb, the picker opens with empty search text.
                quickReminder.showContactPicker(reminderText2, onAdded);
            }
            case 1 -> {
                QuickReminder quickReminder = (QuickReminder) baseActivity;
                Calendar now = (Calendar) object2;
                TimePicker timePick = (TimePicker) object;
                String[] projection = QuickReminder.CONTACT_PROJECTION;
                // Passes the picked hour and minute together with the given calendar.
                dialog.dismiss();
                quickReminder.showScheduleOptions(now, timePick.getHour(), timePick.getMinute(), false, "", false);
            }
            case 2 -> {
                QuickReminder quickReminder = (QuickReminder) baseActivity;
                ParseResult entry = (ParseResult) object;
                String localTime = (String) object2;
                String[] projection = QuickReminder.CONTACT_PROJECTION;
                dialog.dismiss();
                // Clears the other a.m./p.m. reading before the schedule dialog opens.
                entry.alternateTimeMillis = 0L;
                quickReminder.showScheduleDialog(entry, localTime);
            }
            default -> {
                ViewReminder viewReminder = (ViewReminder) baseActivity;
                String dateFired = (String) object2;
                String id = (String) object;
                Pattern pattern = ViewReminder.phonePattern;
                // The second argument is true only when the fired date differs from the id.
                viewReminder.deleteHistoryEntry(dateFired, !dateFired.equals(id));
                // If prefs hold an id + "ID" key, the reminder is cancelled. Otherwise only the
                // viewer closes.
                if (viewReminder.prefs.contains(id + "ID")) {
                    viewReminder.cancelReminder(id, false);
                } else {
                    viewReminder.closeViewer();
                }
                dialog.dismiss();
            }
        }
    }
}
