/*
 * One click handler serves several dialogs' confirm buttons: the constructor sets kind, and
 * onClick uses it to pick a branch and cast first and second back to that branch's types. Kind 0
 * turns reminder text such as "call Anna" into a search query for the contact picker. Kind 1
 * passes a time picker's hour and minute on to the schedule options. Kind 2 opens the schedule
 * dialog for a parsed entry. Any other kind deletes a history entry in the reminder viewer. Every
 * branch dismisses the dialog; the last one does so only after its work.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import galrotix.quickreminder.QuickReminder;
import galrotix.quickreminder.ViewReminder;

public final class DialogConfirmListener implements View.OnClickListener {
    /** Selects the action performed by onClick. */
    public final byte kind;
    public final AppCompatActivity target;
    public final Dialog dialog;
    /**
     * Payloads by kind: 0 holds the reminder text and a Runnable, 1 a Calendar and a TimePicker, 2
     * the local time string and a ParseResult, and any other kind the date fired and the reminder
     * id.
     */
    public final Object first;
    public final Object second;

    public DialogConfirmListener(QuickReminder activity, Dialog dialog, ParseResult entry, String localTime) {
        this.kind = 2;
        this.target = activity;
        this.dialog = dialog;
        this.first = localTime;
        this.second = entry;
    }

    /**
     * The caller must pass first and second objects whose types match the chosen kind, or the
     * casts in onClick throw ClassCastException.
     */
    public DialogConfirmListener(QuickReminder activity, Dialog dialog, Object first, Object second, byte kind) {
        this.kind = kind;
        this.target = activity;
        this.dialog = dialog;
        this.first = first;
        this.second = second;
    }

    /**
     * Kind 3 has no case of its own, so it reaches the default branch.
     */
    public DialogConfirmListener(ViewReminder activity, String dateFired, String id, Dialog dialog) {
        this.kind = 3;
        this.target = activity;
        this.first = dateFired;
        this.second = id;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0 -> {
                QuickReminder quickReminder = (QuickReminder) target;
                String reminderText = (String) first;
                Runnable onAdded = (Runnable) second;
                dialog.dismiss();
                String trimmed = QuickReminder.trimReminderText(reminderText);
                // Group 1 captures everything after the verb and an optional "to". The replaceAll
                // below cuts from the first about, regarding, re, to ask, to tell, to say, and, or
                // for to the end, so "Anna Maria about rent" becomes "Anna Maria".
                Matcher callMatcher = Pattern.compile("(?i)^(?:call|phone|ring|text|message|whatsapp)\\s+(?:to\\s+)?(.+)$").matcher(trimmed);
                String query = "";
                if (callMatcher.find()) {
                    String contactName = QuickReminder.stripTimePhrases(QuickReminder.stripTimePhrases(callMatcher.group(1)).replaceAll("(?i)\\s+(?:about|regarding|re|to\\s+(?:ask|tell|say)|and|for)\\b.*$", ""));
                    contactName = QuickReminder.trimReminderText(contactName);
                    // An empty name, or me/someone/somebody, leaves the picker's search text
                    // empty.
                    if (contactName.length() != 0 && !contactName.matches("(?i)^(me|someone|somebody)$")) {
                        // A name of more than four words keeps only the first four, so "a b c d e"
                        // becomes "a b c d".
                        String[] parts = contactName.split("\\s+");
                        if (parts.length > 4) {
                            StringBuilder nameBuilder = new StringBuilder();
                            int i = 0;
                            while (i < 4) {
                                if (i > 0) nameBuilder.append(' ');
                                nameBuilder.append(parts[i]);
                                i++;
                            }
                            contactName = nameBuilder.toString();
                        }
                        query = contactName;
                        // The query is then capped at 40 characters and trimmed again, because the
                        // cut can leave a trailing space.
                        if (query.length() > 40) {
                            query = query.substring(0, 40).trim();
                        }
                    }
                    quickReminder.showContactPicker(query, onAdded);
                    return;
                }
                // When the text does not start with a call verb, the picker still opens, with an
                // empty query.
                quickReminder.showContactPicker(query, onAdded);
            }
            case 1 -> {
                QuickReminder quickReminder = (QuickReminder) target;
                Calendar now = (Calendar) first;
                TimePicker picker = (TimePicker) second;
                dialog.dismiss();
                quickReminder.showScheduleOptions(now, picker.getHour(), picker.getMinute(), false, "", false);
            }
            case 2 -> {
                QuickReminder quickReminder = (QuickReminder) target;
                ParseResult entry = (ParseResult) second;
                String localTime = (String) first;
                dialog.dismiss();
                // Clears the other a.m./p.m. reading before the schedule dialog opens.
                entry.alternateTimeMillis = 0L;
                quickReminder.showScheduleDialog(entry, localTime);
            }
            default -> {
                ViewReminder viewReminder = (ViewReminder) target;
                String dateFired = (String) first;
                String id = (String) second;
                // The second argument is true only when the date fired differs from the id.
                viewReminder.deleteHistoryEntry(dateFired, !dateFired.equals(id));
                // If a preference key made of the id plus "ID" exists, the reminder is cancelled;
                // otherwise the viewer is closed.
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
