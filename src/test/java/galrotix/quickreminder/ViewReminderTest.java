/*
 * Robolectric tests that drive ViewReminder, ReminderAlertActivity and ImageViewerActivity through
 * taps and key events, then check stored preferences, started intents, broadcasts and posted
 * notifications. The helpers seed a reminder straight into the same SharedPreferences file the app
 * reads, and write a tiny PNG for image cases. They also build each activity through its full
 * start-up and read checklist rows out of the list container. Most tests seed a reminder first and
 * then open it by id, so the activity finds the data already committed. image() must run before
 * any share that uses a FileProvider URI, because it clears the provider's static cache.
 */
package galrotix.quickreminder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import unnamed.ReminderUtils;
import unnamed.VoiceNoteCompat;

@RunWith(RobolectricTestRunner.class)
public class ViewReminderTest {
    /**
     * Robolectric gives each test a fresh application, so stored data from one test does not carry
     * into the next.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reminder data is stored under keys made of the reminder id followed by a field name, e.g. id
     * "8" gives "8message".
     */
    private final SharedPreferences prefs = app.getSharedPreferences("QuickReminderSettings", Context.MODE_PRIVATE);

    /** A stored, active (pinned) reminder, as QuickReminder saves it. */
    private void save(String id, String title, String message, boolean list) {
        // Copied into a new set, because Android requires that the set returned by getStringSet is
        // not modified in place.
        HashSet<String> active = new HashSet<>(prefs.getStringSet("activeReminders", new HashSet<>()));
        active.add(id);
        // commit() writes synchronously, so an activity started on the next line already sees
        // every key. The order string is joined from a HashSet, so with several ids its order is
        // whatever the hash order is.
        prefs.edit().putString(id + "ID", id).putString(id + "title", title).putString(id + "message", message)
                .putBoolean(id + "isList", list).putBoolean(id + "sticky", true).putInt(id + "colour", Color.RED)
                .putStringSet("activeReminders", active).putString("activeReminderOrder", String.join(",", active))
                .commit();
    }

    /**
     * Returns the absolute path of a 4 by 4 PNG in the app's files directory.
     */
    private String image() throws Exception {
        // FileProvider caches its roots statically; each test has another files directory.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new java.util.HashMap<>());
        // Placed directly in the files directory, which is why the shared URI asserted later ends
        // in "/files/img.png".
        File file = new File(app.getFilesDir(), "img.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * setup() runs the activity through create, start and resume, so its views and listeners exist
     * when the test taps them.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Passes only the id; ViewReminder then has to read the title, message and flags from the
     * preferences written by save().
     */
    private ViewReminder open(String id) {
        return start(ViewReminder.class, new Intent(app, ViewReminder.class).putExtra("notificationID", id));
    }

    /**
     * Runs the tasks posted to the main looper, such as the new-row creation and focus request
     * that follow an Enter key.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each checklist row is a LinearLayout whose first child is the tick glyph and whose second
     * child is the editable item text.
     */
    private static LinearLayout row(ViewReminder vr, int i) {
        return (LinearLayout) vr.listRows.getChildAt(i);
    }

    private static TextView rowText(ViewReminder vr, int i) {
        return (TextView) row(vr, i).getChildAt(1);
    }

    /** Job 1: from the notification's content intent and from a widget row's fill-in extras. */
    @Test
    public void opensFromNotificationAndWidget() throws Exception {
        // Written first, so the notification below can carry a real image path.
        String img = image();
        Notification n = ReminderUtils.buildReminderNotification(app, "Call the bank",
                "Ring 01234 567890 or see https://example.com", "5", Color.RED, false, false, true,
                false, 0L, 0, img, false, true).build();
        // getSavedIntent gives the intent the notification's tap would launch, so this opens
        // ViewReminder exactly as a notification tap does.
        ViewReminder vr = start(ViewReminder.class, shadowOf(n.contentIntent).getSavedIntent());
        assertEquals("Call the bank", ((TextView) vr.findViewById(R.id.viewTitle)).getText().toString());
        Spanned message = (Spanned) ((TextView) vr.findViewById(R.id.viewMessage)).getText();
        URLSpan[] links = message.getSpans(0, message.length(), URLSpan.class);
        HashSet<String> urls = new HashSet<>();
        for (URLSpan link : links) urls.add(link.getURL());
        // The message is linkified: the phone number becomes a "tel:" link keeping its space, and
        // the web address keeps its own URL.
        assertEquals(new HashSet<>(Arrays.asList("tel:01234 567890", "https://example.com")), urls);
        ImageView image = vr.findViewById(R.id.viewImage);
        assertEquals(View.VISIBLE, image.getVisibility());
        image.performClick();
        // Tapping the picture starts ImageViewerActivity, handing over the same file path.
        Intent viewer = shadowOf(vr).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(img, viewer.getStringExtra("imagePath"));

        // A widget row carries id, title, message and image; isList comes from the stored reminder.
        save("7", "Groceries", "[x] milk\n[ ] eggs", true);
        // The action ends with the id, so each widget row has its own action. Only the list flag
        // is absent from these extras; it has to come from the reminder stored just above.
        Intent fillIn = new Intent(app, ViewReminder.class).setAction("com.example.quickreminder.WIDGET_VIEW_7")
                .putExtra("notificationID", "7").putExtra("title", "Groceries")
                .putExtra("messageContent", "[x] milk\n[ ] eggs").putExtra("imagePath", "")
                .putExtra(ViewReminder.EXTRA_FROM_HISTORY_VIEW, false);
        vr = start(ViewReminder.class, fillIn);
        // In list mode the plain message view is hidden, and the empty image path hides the
        // picture too.
        assertEquals(View.GONE, vr.findViewById(R.id.viewMessage).getVisibility());
        assertEquals(View.GONE, vr.findViewById(R.id.viewImage).getVisibility());
        // Each message line becomes one row with its "[x] " or "[ ] " prefix removed. A checked
        // row shows the ☑ glyph and struck-through text, an unchecked one ☐.
        assertEquals(2, vr.listRows.getChildCount());
        assertEquals("milk", rowText(vr, 0).getText().toString());
        assertEquals("\u2611", ((TextView) row(vr, 0).getChildAt(0)).getText().toString());
        assertTrue((rowText(vr, 0).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("\u2610", ((TextView) row(vr, 1).getChildAt(0)).getText().toString());
    }

    /** Job 2: tick a row, edit one, Enter makes a new row, save: stored, re-posted. */
    @Test
    public void checklistEditAndSave() {
        save("8", "Groceries", "[x] milk\n[ ] eggs", true);
        ViewReminder vr = open("8");
        // The save button appears only once the checklist has changed.
        assertEquals(View.GONE, vr.findViewById(R.id.saveList).getVisibility());
        // Tapping the glyph of the unchecked "eggs" row ticks it: the glyph changes,
        // strike-through is applied and save becomes visible.
        row(vr, 1).getChildAt(0).performClick();
        assertTrue((rowText(vr, 1).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("\u2611", ((TextView) row(vr, 1).getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, vr.findViewById(R.id.saveList).getVisibility());

        rowText(vr, 0).setText("oat milk");
        EditText eggs = (EditText) rowText(vr, 1);
        // Typing a newline at the end of a row does not stay in that row. After the looper runs,
        // the row keeps "eggs" and a new empty row is added after it with focus.
        eggs.getText().insert(eggs.length(), "\n");
        idle();
        assertEquals("eggs", eggs.getText().toString());
        assertEquals(3, vr.listRows.getChildCount());
        EditText added = (EditText) rowText(vr, 2);
        assertTrue(added.hasFocus());
        added.setText("bread");

        vr.findViewById(R.id.saveList).performClick();
        idle();
        // Rows are written back in screen order as "[x] " or "[ ] " plus the text, joined by
        // newlines. The edited first row and the new third row are both included.
        assertEquals("[x] oat milk\n[x] eggs\n[ ] bread", prefs.getString("8message", null));
        assertTrue(vr.isFinishing());
        android.app.NotificationManager nm = app.getSystemService(android.app.NotificationManager.class);
        // After saving, the reminder is posted again under the integer form of its string id, 8.
        assertNotNull(shadowOf(nm).getNotification(8));
    }

    /** Job 3: Edit opens the reminder in QuickReminder. */
    @Test
    public void editOpensEditor() {
        save("11", "Title", "text", false);
        ViewReminder vr = open("11");
        // Edit hands the id to QuickReminder with EDIT set to true, and closes the viewer.
        vr.findViewById(R.id.editIt).performClick();
        Intent edit = shadowOf(vr).getNextStartedActivity();
        assertEquals(QuickReminder.class.getName(), edit.getComponent().getClassName());
        assertEquals("11", edit.getStringExtra("notificationID"));
        assertTrue(edit.getBooleanExtra("EDIT", false));
        assertTrue(vr.isFinishing());
    }

    /** Job 4: share as text, and with the image through the app's FileProvider. */
    @Test
    public void sharesTextAndImage() throws Exception {
        save("12", "Title", "text", false);
        ViewReminder vr = open("12");
        vr.findViewById(R.id.shareIt).performClick();
        // Share starts a chooser; the actual send intent is the chooser's EXTRA_INTENT.
        Intent send = shadowOf(vr).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        // Text-only sharing sends the title, a blank line, then the message.
        assertEquals("Title\n\ntext", send.getStringExtra(Intent.EXTRA_TEXT));

        // Once the reminder has a stored image path, reopening it makes share send the picture as
        // a content URI from the app's FileProvider authority.
        prefs.edit().putString("12imagePath", image()).commit();
        vr = open("12");
        vr.findViewById(R.id.shareIt).performClick();
        send = shadowOf(vr).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.parse("content://galrotix.quickreminder.fileprovider/files/img.png"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Job 5: a posted reminder is dismissed with a history entry; history entries are deleted. */
    @Test
    public void cancelsAndDeletesHistory() {
        save("9", "Pay rent", "today", false);
        ViewReminder vr = open("9");
        // Deleting a live reminder broadcasts to NotifCancel with historyRecorded explicitly
        // false, since the default passed here is true. It also removes the reminder's keys.
        vr.findViewById(R.id.deleteIt).performClick();
        idle();
        Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(NotifCancel.class.getName(), sent.getComponent().getClassName());
        assertFalse(sent.getBooleanExtra("historyRecorded", true));
        assertFalse(prefs.contains("9ID"));
        // This test has added just one history entry so far, so index 0 is that entry. It records
        // "9" as its source.
        String historyId = ReminderUtils.getHistoryIds(app).get(0);
        assertEquals("9", prefs.getString(historyId + "historySource", null));

        // A history entry whose source is still pinned: "history only" keeps the saved reminder.
        save("10", "Call mum", "sunday", false);
        ReminderUtils.addToHistory(app, "10", "completed");
        String entry = ReminderUtils.getHistoryIds(app).get(0);
        // The history entry for "10" is opened as a history view while reminder "10" is still
        // stored.
        vr = start(ViewReminder.class, new Intent(app, ViewReminder.class).putExtra("notificationID", entry)
                .putExtra(ViewReminder.EXTRA_FROM_HISTORY_VIEW, true));
        vr.findViewById(R.id.deleteIt).performClick();
        // Because the source is still pinned, delete asks first. Yes removes only the history
        // entry and its keys, leaves "10ID" in place, and closes the viewer.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.yesButton).performClick();
        assertFalse(ReminderUtils.getHistoryIds(app).contains(entry));
        assertFalse(prefs.contains(entry + "ID"));
        assertTrue(prefs.contains("10ID"));
        assertTrue(vr.isFinishing());

        // Without a live source the entry goes at once.
        vr = start(ViewReminder.class, new Intent(app, ViewReminder.class).putExtra("notificationID", historyId)
                .putExtra(ViewReminder.EXTRA_FROM_HISTORY_VIEW, true));
        vr.findViewById(R.id.deleteIt).performClick();
        assertFalse(ReminderUtils.getHistoryIds(app).contains(historyId));
        assertFalse(prefs.contains(historyId + "ID"));
    }

    /** Job 6: play, seek and pause the voice note; transcript card actions. */
    @Test
    public void voiceNotePlayerAndTranscript() throws Exception {
        // The note file is created in the app's voice-note directory so the stored path points at
        // an existing file.
        File note = new File(VoiceNoteCompat.getVoiceNoteDirectory(app), "note.m4a");
        try (FileOutputStream out = new FileOutputStream(note)) {
            out.write(new byte[64]);
        }
        String path = note.getAbsolutePath();
        save("13", "Memo", "", false);
        // The duration is stored in milliseconds: 30000 is 30 seconds.
        prefs.edit().putString("13voiceNotePath", path).putLong("13voiceNoteDuration", 30000L).commit();
        ViewReminder vr = open("13");
        assertEquals(View.VISIBLE, vr.findViewById(R.id.voiceNotePlayer).getVisibility());
        ImageView play = vr.findViewById(R.id.voiceNotePlayPause);
        play.performClick();
        // Play does not play audio in the activity; it starts the playback service with a toggle
        // action and the note's path.
        Intent toggle = shadowOf(app).getNextStartedService();
        assertEquals("galrotix.quickreminder.action.TOGGLE_VOICE_NOTE", toggle.getAction());
        assertEquals(path, toggle.getStringExtra("voiceNotePath"));
        // The service is playing this note at 0:05.
        VoiceNotePlaybackService.currentReminderId = "13";
        VoiceNotePlaybackService.currentVoiceNotePath = path;
        VoiceNotePlaybackService.playing = true;
        VoiceNotePlaybackService.position = 5000;
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        SeekBar seek = vr.findViewById(R.id.voiceNoteSeek);
        assertEquals(5000, seek.getProgress());
        assertEquals(R.drawable.ic_pause_black_24dp, shadowOf(play.getDrawable()).getCreatedFromResId());
        // Moving the bar sends nothing by itself. Only releasing it sends a seek to the service,
        // with the position in milliseconds, here 12000.
        seek.setProgress(12000);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        Intent seekIntent = shadowOf(app).getNextStartedService();
        assertEquals("galrotix.quickreminder.action.SEEK_VOICE_NOTE", seekIntent.getAction());
        assertEquals(12000, seekIntent.getIntExtra("voiceNotePosition", 0));
        play.performClick();
        assertEquals("galrotix.quickreminder.action.TOGGLE_VOICE_NOTE", shadowOf(app).getNextStartedService().getAction());
        // With playing cleared, the next refresh switches the button back to the play icon.
        VoiceNotePlaybackService.playing = false;
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertEquals(R.drawable.ic_play_arrow_black_24dp, shadowOf(play.getDrawable()).getCreatedFromResId());
        // Clears the static playback fields so later tests do not see this note as playing.
        VoiceNotePlaybackService.resetPlaybackState();

        // Transcribe now without the microphone permission: shown as unavailable.
        vr.findViewById(R.id.transcribeIt).performClick();
        // No microphone permission has been granted, so a transcription request stores state 5 for
        // the path. The status line shows the transcript_unavailable text.
        assertEquals(5, VoiceNoteCompat.getTranscriptionState(prefs, path));
        assertEquals(app.getString(R.string.transcript_unavailable),
                ((TextView) vr.findViewById(R.id.transcriptStatus)).getText().toString());

        // A transcript: expand, copy, edit in a dialog.
        VoiceNoteCompat.updateTranscriptions(prefs, path, "buy milk", 3);
        app.sendBroadcast(new Intent("galrotix.quickreminder.action.VOICE_NOTE_STATE_CHANGED")
                .setPackage(app.getPackageName()).putExtra("voiceNoteReminderId", "13")
                .putExtra("voiceNoteSavedPath", path));
        idle();
        assertEquals("buy milk", vr.transcriptText.getText().toString());
        vr.findViewById(R.id.expandTranscript).performClick();
        // Expand lifts the line limit completely.
        assertEquals(Integer.MAX_VALUE, vr.transcriptText.getMaxLines());
        vr.findViewById(R.id.copyTranscript).performClick();
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertEquals("buy milk", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        vr.findViewById(R.id.editTranscript).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.textView2)).setText("buy oat milk");
        dialog.findViewById(R.id.yesButton).performClick();
        assertEquals("buy oat milk", VoiceNoteCompat.getTranscript(prefs, path));
        assertEquals("buy oat milk", vr.transcriptText.getText().toString());
    }

    /** Job 7: the lock-screen alert ignores Back, Escape and touches; Close and Dismiss end it. */
    @Test
    public void lockScreenAlert() {
        save("14", "Wake up", "now", false);
        // Alarm audio is switched on both globally and for reminder 14, which is also marked
        // full-screen and scheduled.
        prefs.edit().putBoolean("useAlarmAudio", true).putBoolean("14useAlarmAudio", true)
                .putBoolean("14alarmAudioReminderSelected", true).putBoolean("14fullScreenAlert", true)
                .putBoolean("14scheduled", true).commit();
        Notification n = ReminderUtils.buildReminderNotification(app, "Wake up", "now", "14", Color.RED,
                true, false, true, true, System.currentTimeMillis(), 0, null, false, true).build();
        // The notification's full-screen intent is the one that opens the lock-screen alert.
        Intent alert = shadowOf(n.fullScreenIntent).getSavedIntent();
        ReminderAlertActivity a = start(ReminderAlertActivity.class, alert);
        // The alert asks to be shown over the lock screen and to turn the screen on.
        assertTrue(shadowOf(a).getShowWhenLocked());
        assertTrue(shadowOf(a).getTurnScreenOn());
        // Back through the dispatcher, the older onBackPressed, Escape and a touch outside the
        // window at (-10, -10) are all swallowed. The touch returns true, and the activity stays
        // open.
        a.getOnBackPressedDispatcher().onBackPressed();
        a.onBackPressed();
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ESCAPE));
        assertTrue(a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -10f, -10f, 0)));
        assertFalse(a.isFinishing());
        // Close only ends the alert; the stored reminder is kept.
        a.findViewById(R.id.closeIt).performClick();
        assertTrue(a.isFinishing());
        assertTrue(prefs.contains("14ID"));

        // Reopened from the same intent, the delete button is labelled with the dismiss text.
        a = start(ReminderAlertActivity.class, alert);
        assertEquals(app.getString(R.string.dismiss), ((TextView) a.findViewById(R.id.deleteItLabel)).getText().toString());
        // Dismiss sends a broadcast whose action is the package name plus ".DISMISS_" and the id,
        // then closes the alert.
        a.findViewById(R.id.deleteIt).performClick();
        Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(app.getPackageName() + ".DISMISS_14", sent.getAction());
        assertTrue(a.isFinishing());
    }

    /** Job 8: image viewer shows, shares, saves a copy (3401), pads its bar, closes. */
    @Test
    public void imageViewer() throws Exception {
        String img = image();
        ImageViewerActivity v = start(ImageViewerActivity.class, new Intent(app, ImageViewerActivity.class)
                .putExtra("imagePath", img).putExtra("title", "T").putExtra("messageContent", "M"));
        assertNotNull(((ImageView) v.findViewById(R.id.imageViewer)).getDrawable());

        v.findViewById(R.id.shareIt).performClick();
        Intent send = shadowOf(v).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("content://galrotix.quickreminder.fileprovider/files/img.png"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("T\n\nM", send.getStringExtra(Intent.EXTRA_TEXT));

        v.findViewById(R.id.saveIt).performClick();
        // Save copy asks the user for a target through ACTION_CREATE_DOCUMENT, using request code
        // 3401.
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(v).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, pick.intent.getAction());
        assertEquals(3401, pick.requestCode);
        Uri target = Uri.parse("content://docs/copy.png");
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        // Bytes written to the target URI are collected in the in-memory stream, so the copy can
        // be compared with the source.
        shadowOf(app.getContentResolver()).registerOutputStream(target, copy);
        shadowOf(v).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(target));
        // The result handler writes the original file's bytes unchanged to the chosen document,
        // then shows the image_saved toast.
        assertArrayEquals(java.nio.file.Files.readAllBytes(new File(img).toPath()), copy.toByteArray());
        assertEquals(app.getString(R.string.image_saved), ShadowToast.getTextOfLatestToast());

        View bar = v.findViewById(R.id.imageViewerActions);
        int bottom = bar.getPaddingBottom();
        // A 40 px bottom system inset is added to the action bar's existing bottom padding, not
        // used in its place.
        bar.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setSystemWindowInsets(Insets.of(0, 0, 0, 40)).build());
        assertEquals(bottom + 40, bar.getPaddingBottom());

        // Close finishes the viewer.
        v.findViewById(R.id.closeIt).performClick();
        assertTrue(v.isFinishing());
    }
}
