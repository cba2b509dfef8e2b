/*
 * Activity that shows one reminder: its title, its message (with web, email and phone links) or
 * its checklist rows, an image, a voice-note player and a transcript card. onCreate reads each
 * value from the launching intent and falls back to SharedPreferences entries tied to the
 * notification id, then binds the views and gives each button a ViewReminderClickListener with its
 * own code. Checklist rows are rebuilt from messageContent by populateList. They are read-only
 * unless a stored reminder exists for the id. A receiver registered in onResume and unregistered
 * in onPause refreshes the transcript card while the screen is visible. Share, edit, dismiss and
 * history deletion either hand the reminder to other components or change preferences directly.
 */
package galrotix.quickreminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.regex.Pattern;

import unnamed.ChecklistItem;
import unnamed.DispatchTask;
import unnamed.PathBuilder;
import unnamed.PlatformCompat;
import unnamed.ReminderPostRunnable;
import unnamed.ReminderRowClickListener;
import unnamed.ReminderUtils;
import unnamed.SingleLineInputFilter;
import unnamed.ViewReminderClickListener;
import unnamed.VoiceNoteCompat;
import unnamed.VoicePlayerState;

/** One reminder shown: title, message or checklist, image and voice note. */
public class ViewReminder extends AppCompatActivity {
    /** Phone numbers in a message: 7 to 15 digits, each optionally followed by one separator. */
    public static final Pattern phonePattern = Pattern.compile("(?<![\\w+])\\+?(?:\\d[ \\-.()]?){6,14}\\d(?!\\w)");
    /**
     * Intent extra flag read into fromHistory. Callers set it when they open the viewer from the
     * history list.
     */
    public static final String EXTRA_FROM_HISTORY_VIEW = "com.example.quickreminder.extra.FROM_HISTORY_VIEW";

    public SharedPreferences prefs;
    /**
     * Defaults to "" rather than null because the id is joined to preference key names, and
     * joining null would produce keys starting with "null".
     */
    public String notificationId = "";
    public String title = "";
    public String messageContent = "";
    public String imagePath = "";
    public String voiceNotePath = "";
    public boolean isList;
    public boolean fromHistory;
    public boolean listEditable;
    /**
     * True only while populateList is rebuilding the rows.
     */
    public boolean rowsUpdating;
    /**
     * Mirrors the transcript's expanded or collapsed state as last set by setTranscriptExpanded.
     */
    public boolean transcriptExpanded;
    public View viewRoot;
    public ScrollView viewScroll;
    public TextView messageView;
    public LinearLayout listRows;
    public TextView transcriptText;
    public VoicePlayerState voicePlayer;
    /**
     * Non-null only between onResume and onPause.
     */
    public BroadcastReceiver voiceNoteReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        prefs = getSharedPreferences("QuickReminderSettings", MODE_PRIVATE);
        // The theme has to be set before super.onCreate and setContentView, or the inflated layout
        // would not use it.
        setTheme(prefs.getBoolean("isDarkTheme", false) ? R.style.AppThemeDark : R.style.AppThemeMain);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_reminder);

        // Notification intents carry every value; widget rows only id, title, message and image,
        // so the rest comes from the stored reminder.
        Intent intent = getIntent();
        notificationId = intent.getStringExtra("notificationID");
        if (notificationId == null) notificationId = "";
        title = readString(intent, "title", "title");
        messageContent = readString(intent, "messageContent", "message");
        imagePath = readString(intent, "imagePath", "imagePath");
        voiceNotePath = readString(intent, "voiceNotePath", "voiceNotePath");
        // hasExtra is used so that an extra holding 0 still takes precedence over the stored
        // duration. The stored value is read only when the extra is absent.
        long voiceNoteDuration = intent.hasExtra("voiceNoteDuration") ? intent.getLongExtra("voiceNoteDuration", 0L)
                : prefs.getLong(notificationId + "voiceNoteDuration", 0L);
        isList = PathBuilder.getBooleanPref(notificationId, "isList", prefs, false);
        fromHistory = intent.getBooleanExtra(EXTRA_FROM_HISTORY_VIEW, false);
        // Rows can be edited only when a stored reminder exists under id + "ID". Otherwise the
        // list is shown read-only, with taps only ticking rows.
        listEditable = isList && prefs.contains(notificationId + "ID");

        viewRoot = findViewById(R.id.viewRoot);
        viewScroll = findViewById(R.id.viewScroll);
        messageView = findViewById(R.id.viewMessage);
        listRows = findViewById(R.id.listRows);
        transcriptText = findViewById(R.id.transcriptText);

        TextView titleView = findViewById(R.id.viewTitle);
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        linkifyMessage();
        if (isList) {
            populateList(!listEditable);
            // Posted to the row container so that it runs on the UI thread after the pending
            // layout pass has been queued.
            listRows.post(new DispatchTask(this, listRows, (byte) 5));
        }

        ImageView imageView = findViewById(R.id.viewImage);
        // When there is no image, the bitmap is null and the image view is hidden.
        android.graphics.Bitmap bitmap = QuickReminder.loadBitmapFile(imagePath, notificationId);
        imageView.setImageBitmap(bitmap);
        imageView.setVisibility(bitmap == null ? View.GONE : View.VISIBLE);

        View player = findViewById(R.id.voiceNotePlayer);
        // voicePlayer stays null unless the path is non-empty and has playable content. A null
        // player also makes updateTranscriptCard hide the whole transcript card.
        if (!TextUtils.isEmpty(voiceNotePath) && VoiceNoteCompat.hasPlayableContent(this, voiceNotePath)) {
            voicePlayer = new VoicePlayerState(this, player, notificationId, voiceNotePath, voiceNoteDuration);
            voicePlayer.closeCallback = () -> player.setVisibility(View.GONE);
        } else {
            player.setVisibility(View.GONE);
        }

        // The code passed to each listener decides which of this activity's actions that button
        // triggers.
        findViewById(R.id.transcribeIt).setOnClickListener(new ViewReminderClickListener(this, (byte) 0));
        findViewById(R.id.editIt).setOnClickListener(new ViewReminderClickListener(this, (byte) 1));
        findViewById(R.id.copyTranscript).setOnClickListener(new ViewReminderClickListener(this, (byte) 2));
        findViewById(R.id.saveList).setOnClickListener(new ViewReminderClickListener(this, (byte) 3));
        findViewById(R.id.editTranscript).setOnClickListener(new ViewReminderClickListener(this, (byte) 4));
        findViewById(R.id.expandTranscript).setOnClickListener(new ViewReminderClickListener(this, (byte) 5));
        findViewById(R.id.closeIt).setOnClickListener(new ViewReminderClickListener(this, (byte) 6));
        findViewById(R.id.fullScreenClose).setOnClickListener(new ViewReminderClickListener(this, (byte) 7));
        findViewById(R.id.shareIt).setOnClickListener(new ViewReminderClickListener(this, (byte) 8));
        findViewById(R.id.deleteIt).setOnClickListener(new ViewReminderClickListener(this, (byte) 9));
        // Starts in view mode, so Save is hidden, with the transcript collapsed to three lines.
        setEditMode(false);
        setTranscriptExpanded(false);
    }

    /** The intent's value, else the stored one, else "". */
    public String readString(Intent intent, String extra, String key) {
        // The extra and preference names can differ. For example, the message comes from the
        // "messageContent" extra or, failing that, from the stored "message" value.
        String value = intent.getStringExtra(extra);
        if (value == null) value = PathBuilder.getStringPref(notificationId, key, prefs, null);
        return value == null ? "" : value;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A transcription may have finished while the screen was paused, so the player progress
        // and the card are refreshed on every resume.
        if (voicePlayer != null) voicePlayer.refreshProgress();
        updateTranscriptCard();
        // The transcription service tells when a transcription ends.
        voiceNoteReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateTranscriptCard();
            }
        };
        IntentFilter filter = new IntentFilter(QuickReminder.ACTION_VOICE_NOTE_STATE);
        // Android 13 added export flags for receivers registered at run time, so from that level
        // onward registration goes through PlatformCompat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) PlatformCompat.registerReceiverCompat(this, voiceNoteReceiver, filter);
        else registerReceiver(voiceNoteReceiver, filter);
    }

    @Override
    public void onPause() {
        if (voiceNoteReceiver != null) unregisterReceiver(voiceNoteReceiver);
        voiceNoteReceiver = null;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Frees the player's resources once the activity is finished with them.
        if (voicePlayer != null) voicePlayer.release();
        super.onDestroy();
    }

    /**
     * True only for text that parses as an int. An optional sign is allowed, so "-12" gives true.
     * "", null, "1.5" and "2147483648" (which overflows) all give false.
     */
    public static boolean isNumeric(String s) {
        try {
            Integer.parseInt(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static void setStrikethrough(TextView v, boolean on) {
        // Only the strike-through bit is set or cleared, and every other paint flag is kept.
        v.setPaintFlags(on ? v.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG
                : v.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
    }

    public void linkifyMessage() {
        // The text must be set before Linkify runs, because Linkify scans the view's current text.
        messageView.setText(messageContent);
        Linkify.addLinks(messageView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
        Linkify.addLinks(messageView, phonePattern, "tel:");
        // Without the LinkMovementMethod, the links would be styled but tapping them would do
        // nothing.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        // Lists show their content as rows instead, so the message view stays hidden for lists.
        messageView.setVisibility(isList || TextUtils.isEmpty(messageContent) ? View.GONE : View.VISIBLE);
    }

    /** Rebuilds the rows from messageContent: TextViews that tick on a tap, or editable fields. */
    public void populateList(boolean readOnly) {
        rowsUpdating = true;
        // Rows are added at indices 0, 1, 2 and so on, so each row's index matches its position in
        // the container.
        listRows.removeAllViews();
        ArrayList<ChecklistItem> items = ReminderUtils.parseChecklist(messageContent);
        for (int i = 0; i < items.size(); i++) {
            ChecklistItem item = items.get(i);
            addListRow(i, item.text, item.checked, item.number, readOnly);
        }
        listRows.setVisibility(View.VISIBLE);
        rowsUpdating = false;
    }

    /** Adds a row [mark, text] at index; returns the field of an editable row, else null. */
    public EditText addListRow(int index, String text, boolean checked, String number, boolean readOnly) {
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // The row's tag holds its checked state as a Boolean.
        row.setTag(checked);
        TextView mark = new TextView(this);
        // The mark's tag holds the item's number, or "" if there is none. setCheckMark reads it
        // back to label the mark.
        mark.setTag(number == null ? "" : number);
        mark.setTextSize(20);
        mark.setPadding(0, 0, dpToPx(8), 0);
        row.addView(mark);
        TextView textView = readOnly ? new TextView(this) : new EditText(this);
        textView.setText(text);
        // A width of 0 with weight 1 makes the text take all the width left after the mark.
        row.addView(textView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        listRows.addView(row, index);
        setCheckMark(mark, checked, index);
        setStrikethrough(textView, checked);
        if (readOnly) {
            // In read-only rows, a tap anywhere on the row is handled by the row listener.
            row.setOnClickListener(new ReminderRowClickListener(this, row, textView, mark, index));
            return null;
        }
        EditText edit = (EditText) textView;
        edit.setFilters(new InputFilter[]{new SingleLineInputFilter(edit, row, this)});
        // In editable rows, only the mark gets the listener, so taps on the text go to the field
        // for editing.
        mark.setOnClickListener(new ReminderRowClickListener(this, row, edit, mark, index));
        return edit;
    }

    /** Enter in a row's field: an empty row follows it and takes the focus. */
    public void insertRowAfter(LinearLayout row) {
        // The new row goes right after the given one. For example, a row at position 2 puts the
        // new row at 3. If the row is not in the container, indexOfChild returns -1 and the new
        // row goes first.
        int index = listRows.indexOfChild(row) + 1;
        EditText edit = addListRow(index, "", false, "", false);
        setEditMode(true);
        // The flag is true when the new row is the last one. For example, with 4 rows after the
        // insert, index 3 equals 4 - 1. Posting lets the runnable act after the new row has been
        // laid out.
        listRows.post(new ReminderPostRunnable(this, edit, index == listRows.getChildCount() - 1, viewRoot, (byte) 1));
    }

    public void setCheckMark(TextView mark, boolean checked, int pos) {
        String number = mark.getTag() instanceof String ? (String) mark.getTag() : "";
        // A checked item numbered "3" shows "☑ 3", and an unchecked item with no number shows just
        // "☐".
        mark.setText((checked ? "\u2611" : "\u2610") + (number.length() == 0 ? "" : " " + number));
        // The content description gives a 1-based position, so the row at pos 0 is announced as
        // row 1.
        mark.setContentDescription(getString(checked ? R.string.row_checked : R.string.row_unchecked, pos + 1));
    }

    /** In edit mode an editable list shows Save in place of the other actions. */
    public void setEditMode(boolean on) {
        // A list that cannot be edited never shows Save, even when on is true.
        boolean saving = on && listEditable;
        findViewById(R.id.saveList).setVisibility(saving ? View.VISIBLE : View.GONE);
        findViewById(R.id.editIt).setVisibility(saving ? View.GONE : View.VISIBLE);
        findViewById(R.id.shareIt).setVisibility(saving ? View.GONE : View.VISIBLE);
        findViewById(R.id.deleteIt).setVisibility(saving ? View.GONE : View.VISIBLE);
    }

    /** Transcript states: 0 none, 1 cancelled, 2 running, 3 done, 4 failed, 5 unavailable. */
    public void updateTranscriptCard() {
        View card = findViewById(R.id.transcriptCard);
        // Without a playable voice note there is nothing to transcribe, so the card is hidden.
        if (voicePlayer == null) {
            card.setVisibility(View.GONE);
            return;
        }
        card.setVisibility(View.VISIBLE);
        int state = VoiceNoteCompat.getTranscriptionState(prefs, voiceNotePath);
        String text = VoiceNoteCompat.getTranscript(prefs, voiceNotePath);
        boolean running = VoiceNoteTranscriptionService.matchesActive(notificationId, voiceNotePath);
        // Any earlier text is hidden while a transcription is running, so old text is never shown
        // during a new run.
        boolean hasText = !running && !TextUtils.isEmpty(text);
        TextView status = findViewById(R.id.transcriptStatus);
        // The first matching case wins. A running job or state 2 shows "transcribing", then states
        // 4, 5 and 1 in that order, and anything else (0, or 3 without text) shows "none". For
        // example, state 3 with text and no running job hides the status and shows the text with
        // copy, edit and expand.
        status.setText(running || state == 2 ? R.string.voice_note_transcribing
                : state == 4 ? R.string.transcript_failed
                : state == 5 ? R.string.transcript_unavailable
                : state == 1 ? R.string.transcript_cancelled : R.string.transcript_none);
        status.setVisibility(hasText ? View.GONE : View.VISIBLE);
        transcriptText.setText(hasText ? text : "");
        transcriptText.setVisibility(hasText ? View.VISIBLE : View.GONE);
        findViewById(R.id.transcribeIt).setVisibility(running || hasText ? View.GONE : View.VISIBLE);
        findViewById(R.id.copyTranscript).setVisibility(hasText ? View.VISIBLE : View.GONE);
        findViewById(R.id.editTranscript).setVisibility(hasText ? View.VISIBLE : View.GONE);
        findViewById(R.id.expandTranscript).setVisibility(hasText ? View.VISIBLE : View.GONE);
    }

    public void setTranscriptExpanded(boolean expanded) {
        transcriptExpanded = expanded;
        // A collapsed transcript shows at most three lines, while an expanded one has no limit.
        transcriptText.setMaxLines(expanded ? Integer.MAX_VALUE : 3);
        ((TextView) findViewById(R.id.expandTranscript)).setText(expanded ? R.string.show_less : R.string.show_more);
    }

    public void refreshWidget() {
        ReminderUtils.updateWidgets(this);
    }

    public void closeViewer() {
        finish();
    }

    public void shareReminder() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Shares the title, a blank line and the raw message. For a list, that is the stored
        // checklist text rather than the rows as shown.
        intent.putExtra(Intent.EXTRA_TEXT, title + "\n\n" + messageContent);
        intent.setType("text/plain");
        Intent chooser = Intent.createChooser(intent, getString(R.string.share_reminder_via));
        // FLAG_ACTIVITY_NEW_TASK lets the chooser start as a task of its own.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(chooser);
    }

    /** Opens the reminder in the editor, as the notification's Edit action does. */
    public void onEditClick(View v) {
        // Passes on every extra of the launching intent, adds EDIT, and then finishes this viewer.
        startActivity(new Intent(this, QuickReminder.class).putExtras(getIntent()).putExtra("EDIT", true));
        closeViewer();
    }

    /** Tap on the image: full-screen viewer (android:onClick in the layout). */
    public void onImageClick(View v) {
        startActivity(new Intent(this, ImageViewerActivity.class)
                .putExtra("imagePath", imagePath)
                .putExtra("title", title)
                .putExtra("messageContent", messageContent));
    }

    /**
     * Dismisses the reminder as its notification's Dismiss action does. NotifCancel records the
     * history entry unless historyRecorded is set.
     */
    public void cancelReminder(String id, boolean recordHistory) {
        Intent intent = new Intent(this, NotifCancel.class)
                .setAction(getPackageName() + ".DISMISS_" + id)
                .putExtra("notificationID", id)
                .putExtra("fromApp", true)
                .putExtra("historyRecorded", !recordHistory);
        sendBroadcast(intent);
        closeViewer();
    }

    /** Removes a history entry; deleteData false keeps the data (the entry is the live reminder). */
    public void deleteHistoryEntry(String historyId, boolean deleteData) {
        ArrayList<String> ids = ReminderUtils.getHistoryIds(this);
        // remove deletes the first matching id, and does nothing if the id is not in the list.
        ids.remove(historyId);
        // Both the unordered set and the ordered joined string are written in one edit, so the two
        // stay consistent.
        prefs.edit().putStringSet("reminderHistory", new java.util.HashSet<>(ids))
                .putString("reminderHistoryOrder", ReminderUtils.joinIds(ids)).apply();
        if (deleteData) {
            ReminderUtils.deleteReminder(this, historyId);
        } else {
            // Only the history keys are removed, and the reminder's own data is kept.
            prefs.edit().remove(historyId + "history").remove(historyId + "historySource")
                    .remove(historyId + "historyStatus").remove(historyId + "historyTime").apply();
        }
        refreshWidget();
    }

    public int dpToPx(float dp) {
        // For example, 8 dp at a density of 2.75 gives 22 px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /** Height the list may fill: the scroll area less the other content; 0 before layout. */
    public int availableListHeight(LinearLayout list) {
        if (viewScroll.getHeight() <= 0) return 0;
        View content = viewScroll.getChildAt(0);
        // For example, a 1000 px scroll area with 1400 px of content and a 900 px list gives 1000
        // - (1400 - 900) = 500 px.
        return viewScroll.getHeight() - (content.getHeight() - list.getHeight());
    }

    public void updateListLayout(boolean scrollToEnd) {
        listRows.requestLayout();
        if (scrollToEnd) scrollListToBottom();
    }

    public void focusAndShowKeyboard(EditText edit) {
        edit.requestFocus();
        edit.setSelection(edit.length());
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
    }

    public void scrollListToBottom() {
        // ScrollView clamps scrollTo to its maximum scroll, so asking for the full content height
        // lands at the bottom.
        viewScroll.scrollTo(0, viewScroll.getChildAt(0).getHeight());
    }

    public void ensureEditVisible(EditText edit) {
        // Passing true for the immediate flag makes the rectangle come into view with a jump
        // instead of an animated scroll.
        edit.requestRectangleOnScreen(new Rect(0, 0, edit.getWidth(), edit.getHeight()), true);
    }

    /** The window shrinks above the keyboard so the focused row stays in view. */
    public void adjustForKeyboard() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public void updateLayout() {
        // Requests a new layout pass for the whole screen from its root view.
        viewRoot.requestLayout();
    }
}
