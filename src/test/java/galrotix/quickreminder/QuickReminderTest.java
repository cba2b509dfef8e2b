/*
 * Robolectric tests that drive the main QuickReminder activity through its buttons, dialogs,
 * notification actions and activity results, then check what it stored, posted, scheduled or
 * started. A reminder's fields sit in the QuickReminderSettings preferences under keys made of its
 * id plus a suffix, and the activeReminders set lists the live ids. setUp marks onboarding as
 * done, grants the notification, audio and contacts permissions and allows exact alarms, so each
 * test starts on a plain empty form. The helpers idle the main looper after clicks, so work posted
 * by a click has run before the asserts.
 */
package galrotix.quickreminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import unnamed.ParseResult;
import unnamed.ReminderParser;

/** The main screen's jobs, driven as the launcher, the notifications and a user do. */
@RunWith(RobolectricTestRunner.class)
public class QuickReminderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the activity writes, so reading it here shows exactly what a
     * reminder saved.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("QuickReminderSettings", Context.MODE_PRIVATE);
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() {
        // Setting pending to false skips the first-run setup; the first-run test clears this file
        // to bring the setup back.
        app.getSharedPreferences("QuickReminderGettingStarted", Context.MODE_PRIVATE).edit().putBoolean("pending", false).commit();
        // Granted up front so posting notifications, recording and contact lookups run without a
        // permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_CONTACTS);
        // With exact alarms allowed, scheduling lands in the shadow alarm list with the exact
        // trigger time that the schedule test compares.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
    }

    /**
     * The same intent the home screen sends, so start(launcher()) opens a fresh, empty form.
     */
    static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), QuickReminder.class);
    }

    static QuickReminder start(Intent intent) {
        // setup() runs create, start and resume and makes the activity visible, so views and
        // dialogs behave as they do on screen.
        return Robolectric.buildActivity(QuickReminder.class, intent).setup().get();
    }

    static void idle() {
        // Runs the tasks already due on the main looper; delayed posts stay queued until the clock
        // advances, which is why the back test uses idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks and then idles, so handlers posted by the click have run before the next assert.
     */
    static void click(View v) {
        v.performClick();
        idle();
    }

    static Dialog dialog() {
        // The newest dialog shown anywhere in the app; each step of a dialog chain replaces it, so
        // the asserts always read the step now on screen.
        return ShadowDialog.getLatestDialog();
    }

    static void clickDialog(int id) {
        click(dialog().findViewById(id));
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Opens a fresh form and fills both boxes without saving; each test then chooses the action.
     */
    private QuickReminder startTyped(String title, String message) {
        QuickReminder q = start(launcher());
        q.titleInput.setText(title);
        q.messageInput.setText(message);
        return q;
    }

    private Set<String> active() {
        // The default empty set covers a store where nothing has been saved yet, so size checks
        // work from a clean start.
        return prefs.getStringSet("activeReminders", new HashSet<>());
    }

    private String onlyActive() {
        // Fails unless exactly one reminder is active, then returns its id.
        assertEquals(1, active().size());
        return active().iterator().next();
    }

    private Notification posted(String id) {
        // Idles first so a posted notify has run; the notification id is the reminder id parsed as
        // an int, and null means nothing is posted for it.
        idle();
        return shadowOf(nm).getNotification(Integer.parseInt(id));
    }

    @Test
    public void notifyNowPostsTheReminderAndAnEmptyFormShakes() {
        QuickReminder q = start(launcher());
        // No idle here: the shake animation on the empty form is read at once, and nothing may
        // have been saved.
        q.findViewById(R.id.notifyNow).performClick();
        assertNotNull(q.bodyContainer.getAnimation());
        assertTrue(active().isEmpty());

        q.titleInput.setText("Milk");
        q.messageInput.setText("Buy two");
        click(q.findViewById(R.id.stickySwitch));
        click(q.findViewById(R.id.setOnTextSwitch));
        click(q.findViewById(R.id.remindIconSwitch));
        // The colour is captured before posting so the saved colour can be compared with what the
        // form used.
        int colour = q.colour;
        click(q.findViewById(R.id.notifyNow));
        String id = onlyActive();
        assertEquals("Milk", prefs.getString(id + "title", null));
        assertEquals("Buy two", prefs.getString(id + "message", null));
        assertEquals(colour, prefs.getInt(id + "colour", 0));
        assertTrue(prefs.getBoolean(id + "sticky", false));
        assertTrue(prefs.getBoolean(id + "setOnText", false));
        assertFalse(prefs.getBoolean(id + "remindIcon", true));
        // With the sticky switch on, the posted notification is ongoing.
        assertTrue((posted(id).flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("", q.titleInput.getText().toString());
        // After posting, the form clears and takes a fresh id, so the next post cannot overwrite
        // this reminder.
        assertNotEquals(id, q.reminderId);
        // The next reminder starts with the boxes cleared.
        q.titleInput.setText("Bread");
        click(q.findViewById(R.id.notifyNow));
        // Two ids are active now; removing the first leaves the id of the Bread reminder.
        Set<String> ids = new HashSet<>(active());
        ids.remove(id);
        String next = ids.iterator().next();
        // Both reads default to true, so the assert fails unless the switches were stored as false
        // rather than just left out.
        assertFalse(prefs.getBoolean(next + "sticky", true) || prefs.getBoolean(next + "setOnText", true));
        // The default of false means the reset icon switch has to be stored as on.
        assertTrue(prefs.getBoolean(next + "remindIcon", false));
    }

    @Test
    public void pinSavesAFavouriteShownInTheListAndClearEmptiesTheForm() {
        QuickReminder q = startTyped("Passport", "Renew it");
        // Save pins the reminder as a favourite: it is active and stored, but no notification is
        // posted for it.
        click(q.findViewById(R.id.saveButton));
        String id = onlyActive();
        assertTrue(prefs.getBoolean(id + "fave", false));
        assertNull(posted(id));
        assertEquals("", q.titleInput.getText().toString());

        click(q.findViewById(R.id.toolList));
        assertEquals(View.VISIBLE, q.scheduledSection.getVisibility());
        // The list panel shows the one pinned reminder as a single tile titled with its title.
        assertEquals(1, q.gridView.getAdapter().getCount());
        View tile = q.gridView.getAdapter().getView(0, null, q.gridView);
        assertEquals("Passport", ((TextView) tile.findViewById(R.id.tileTitle)).getText().toString());

        q.titleInput.setText("Draft");
        q.messageInput.setText("text");
        String draftId = q.reminderId;
        // Clear empties both boxes and also moves the form to a new id, so the draft's id is not
        // reused.
        click(q.findViewById(R.id.clearButton));
        assertEquals("", q.titleInput.getText().toString() + q.messageInput.getText());
        assertNotEquals(draftId, q.reminderId);
    }

    @Test
    public void scheduleRefusesAPastTimeThenSetsTheAlarmWithThePickedDateAndOptions() {
        QuickReminder q = startTyped("Gym", "Legs");
        // Picking the current hour and minute gives a time that is not in the future.
        click(q.findViewById(R.id.scheduleButton));
        Calendar now = Calendar.getInstance();
        TimePicker time = dialog().findViewById(R.id.timePicker);
        time.setHour(now.get(Calendar.HOUR_OF_DAY));
        time.setMinute(now.get(Calendar.MINUTE));
        clickDialog(R.id.yesButton);
        Dialog options = dialog();
        // Confirming the options with that time shows the past-time toast, keeps the dialog open
        // and saves nothing.
        clickDialog(R.id.yesButton);
        assertEquals(app.getString(R.string.time_in_past), ShadowToast.getTextOfLatestToast());
        assertTrue(options.isShowing());
        assertTrue(active().isEmpty());

        // Date step, then time step, then back to the options.
        click(options.findViewById(R.id.scheduleDateText));
        Calendar tuesday = Calendar.getInstance();
        // The do-while steps forward at least one day, so the next Tuesday is always in the
        // future, even when today is a Tuesday.
        do tuesday.add(Calendar.DAY_OF_MONTH, 1); while (tuesday.get(Calendar.DAY_OF_WEEK) != Calendar.TUESDAY);
        ((DatePicker) dialog().findViewById(R.id.datePicker)).updateDate(tuesday.get(Calendar.YEAR),
                tuesday.get(Calendar.MONTH), tuesday.get(Calendar.DAY_OF_MONTH));
        clickDialog(R.id.yesButton);
        TimePicker step = dialog().findViewById(R.id.timePicker);
        step.setHour(9);
        step.setMinute(30);
        clickDialog(R.id.yesButton);
        Dialog confirm = dialog();
        ((Spinner) confirm.findViewById(R.id.recurrenceSpinner)).setSelection(7);
        ViewGroup days = confirm.findViewById(R.id.dayToggles);
        ((CheckBox) days.getChildAt(0)).setChecked(true);
        ((CheckBox) days.getChildAt(2)).setChecked(true);
        ((CheckBox) confirm.findViewById(R.id.alertSpoken)).setChecked(true);
        ((CheckBox) confirm.findViewById(R.id.alertRepeat)).setChecked(true);
        ((CheckBox) confirm.findViewById(R.id.addToCalendarCheck)).setChecked(true);
        clickDialog(R.id.yesButton);

        String id = onlyActive();
        // The expected start is the picked Tuesday at 9:30 with seconds and milliseconds zeroed.
        tuesday.set(Calendar.HOUR_OF_DAY, 9);
        tuesday.set(Calendar.MINUTE, 30);
        tuesday.set(Calendar.SECOND, 0);
        tuesday.set(Calendar.MILLISECOND, 0);
        assertTrue(prefs.getBoolean(id + "scheduled", false));
        assertEquals(7, prefs.getInt(id + "recurrence", 0));
        // The days are a bit mask: toggle 0 is bit 1 and toggle 2 is bit 4, so 1 + 4 = 5, which
        // the calendar rule below names as Monday and Wednesday.
        assertEquals(5, prefs.getInt(id + "recurrenceDays", 0));
        assertTrue(prefs.getBoolean(id + "spoken", false));
        assertTrue(prefs.getBoolean(id + "repeatAlertUntilDismissed", false));
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Mon and Wed: the alarm and its toast move to the Wednesday.
        Calendar wednesday = (Calendar) tuesday.clone();
        // Tuesday is not one of the chosen days, so the first alarm goes to the next chosen day,
        // Wednesday at 9:30.
        wednesday.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(wednesday.getTimeInMillis(), shadowOf(am).getScheduledAlarms().get(0).getTriggerAtMs());
        // The confirmation toast names the moved time, not the picked one.
        assertEquals(app.getString(R.string.reminder_set_for, q.formatTime(wednesday.getTimeInMillis())),
                ShadowToast.getTextOfLatestToast());
        Intent calendar = shadowOf(q).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals("FREQ=WEEKLY;BYDAY=MO,WE", calendar.getStringExtra(CalendarContract.Events.RRULE));
        // The calendar insert keeps the picked Tuesday as its start, while the alarm moves to
        // Wednesday.
        assertEquals(tuesday.getTimeInMillis(), calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
    }

    @Test
    public void naturalLanguageOffersTheContactAndTheOtherReadingThenReusesTheParsedTime() {
        String said = "Call Bob tomorrow at 7";
        // Parsed here against the current clock so the expected times match what the activity
        // computes; an alternate time has to exist for the which-time question to appear.
        ParseResult expected = ReminderParser.parse(said, Calendar.getInstance());
        assertNotEquals(0, expected.alternateTimeMillis);
        QuickReminder q = startTyped("", said);
        click(q.findViewById(R.id.scheduleButton));
        // Bob in the text brings up the contact offer first; No declines it.
        assertEquals(app.getString(R.string.add_contact_title), text(dialog(), R.id.dialogTitle));
        clickDialog(R.id.noButton);
        // Declining the contact still replaces the message with the parser's description.
        assertEquals(expected.description, q.messageInput.getText().toString());
        assertEquals(app.getString(R.string.which_time), text(dialog(), R.id.dialogTitle));
        // Neutral takes the alternate reading; No then closes the options dialog without saving,
        // yet the time stays set on the form and its row is shown.
        clickDialog(R.id.neutralButton);
        clickDialog(R.id.noButton);
        assertEquals(expected.alternateTimeMillis, q.dateTimeSet);
        assertEquals(View.VISIBLE, q.dateRow.getVisibility());

        // Schedule again: the time already set is offered for re-use.
        click(q.findViewById(R.id.scheduleButton));
        assertEquals(app.getString(R.string.re_use), text(dialog(), R.id.dialogTitle));
        // The first Yes re-uses the time already set and the second confirms the options, so the
        // saved schedTime is the alternate reading.
        clickDialog(R.id.yesButton);
        clickDialog(R.id.yesButton);
        assertEquals(expected.alternateTimeMillis, prefs.getLong(onlyActive() + "schedTime", 0));
    }

    @Test
    public void calendarOnlyFromTheMorePopupAddsAnEventAndNoReminder() {
        QuickReminder q = startTyped("Dentist", "Bring the card");
        click(q.findViewById(R.id.toolMore));
        // The calendar entry of the More popup starts calendar-only mode, which first asks for a
        // time.
        click(q.popupWindow.getContentView().findViewById(R.id.popupCalendar));
        assertEquals(app.getString(R.string.add_to_calendar), text(dialog(), R.id.dialogTitle));
        ((TimePicker) dialog().findViewById(R.id.timePicker)).setHour(10);
        clickDialog(R.id.yesButton);
        // In calendar-only mode the add-to-calendar box is hidden, since the event is the whole
        // result.
        assertEquals(View.GONE, dialog().findViewById(R.id.addToCalendarCheck).getVisibility());
        ((Spinner) dialog().findViewById(R.id.recurrenceSpinner)).setSelection(3);
        clickDialog(R.id.yesButton);
        assertEquals(app.getString(R.string.calendar_notification_prompt_title), text(dialog(), R.id.dialogTitle));
        // Neutral on the notification prompt goes on to the calendar insert without creating a
        // reminder.
        clickDialog(R.id.neutralButton);
        Intent insert = shadowOf(q).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("FREQ=DAILY", insert.getStringExtra(CalendarContract.Events.RRULE));
        assertEquals("Dentist", insert.getStringExtra(CalendarContract.Events.TITLE));
        assertTrue(active().isEmpty());
        assertFalse(q.calendarMode);
        // Calendar mode and the chosen time are reset afterwards, so the next Schedule starts
        // clean.
        assertEquals(0, q.dateTimeSet);
    }

    /**
     * Finds a notification action by its shown label and returns the intent its PendingIntent
     * would send; fails the test when no action has that label.
     */
    private Intent actionIntent(Notification n, int label) {
        for (Notification.Action a : n.actions)
            if (a.title.toString().equals(app.getString(label))) return shadowOf(a.actionIntent).getSavedIntent();
        throw new AssertionError("no action " + app.getString(label));
    }

    @Test
    public void editFromTheNotificationReplacesTheOriginalNewOpensAnEmptyFormHistoryIsRestored() {
        QuickReminder q = startTyped("Call", "Mum");
        click(q.findViewById(R.id.stickySwitch));
        click(q.findViewById(R.id.remindIconSwitch));
        click(q.findViewById(R.id.notifyNow));
        String oldId = onlyActive();
        Notification n = posted(oldId);

        // Starts the activity with exactly the intent that the Edit action carries.
        QuickReminder edit = start(actionIntent(n, R.string.edit));
        assertEquals("Call", edit.titleInput.getText().toString());
        assertTrue(edit.editingExisting);
        assertTrue(edit.stickySwitch.isChecked());
        // The switches come back from the stored reminder: sticky on and reset icon off.
        assertFalse(edit.remindIconSwitch.isChecked());
        edit.titleInput.setText("Call Dad");
        // Posting the edit saves under a new id, cancels the old notification and removes the old
        // id's keys.
        click(edit.findViewById(R.id.notifyNow));
        String newId = onlyActive();
        assertNotEquals(oldId, newId);
        assertNull(posted(oldId));
        assertFalse(prefs.contains(oldId + "ID"));
        assertEquals("Call Dad", prefs.getString(newId + "title", null));
        // An option left untouched during the edit carries over to the new id.
        assertFalse(prefs.getBoolean(newId + "remindIcon", true));

        // The New action opens an empty form that is not in edit mode.
        QuickReminder fresh = start(actionIntent(posted(newId), R.string.newRem));
        assertEquals("", fresh.titleInput.getText().toString());
        assertFalse(fresh.editingExisting);

        // A history-only reminder, 77, is written straight into the store the way the history list
        // finds it.
        prefs.edit().putString("77ID", "77").putString("77title", "Old one").putBoolean("77history", true)
                .putStringSet("reminderHistory", new HashSet<>(Arrays.asList("77"))).commit();
        // EDIT together with the from-history flag loads that entry into the form.
        QuickReminder restored = start(new Intent(app, QuickReminder.class).putExtra("EDIT", true)
                .putExtra("notificationID", "77").putExtra(ViewReminder.EXTRA_FROM_HISTORY_VIEW, true));
        assertEquals("Old one", restored.titleInput.getText().toString());
        click(restored.findViewById(R.id.notifyNow));
        // Posting it adds an active reminder under another id; 77 stays in history and is not made
        // active again.
        assertEquals(2, active().size());
        assertFalse(active().contains("77"));
        assertTrue(prefs.getBoolean("77history", false));
    }

    @Test
    public void checklistRowsAddCheckRemoveAndTheExpandedEditorRewritesThem() {
        QuickReminder q = startTyped("Shop", "eggs");
        // Checklist mode turns the current message into the first row, so there is one row.
        click(q.findViewById(R.id.toolChecklist));
        LinearLayout rows = q.contentLayout;
        assertEquals(1, rows.getChildCount());
        // Each add appends an empty row at the end, which the test then fills.
        click(q.findViewById(R.id.checklistAdd));
        ((EditText) rows.getChildAt(1).findViewById(R.id.rowText)).setText("milk");
        click(q.findViewById(R.id.checklistAdd));
        ((EditText) rows.getChildAt(2).findViewById(R.id.rowText)).setText("tea");
        click(rows.getChildAt(0).findViewById(R.id.rowCheck));
        click(rows.getChildAt(1).findViewById(R.id.rowRemove));
        // Row 0 is checked and row 1 (milk) is removed, so the note text has one line per
        // remaining row: eggs checked, tea unchecked.
        assertEquals("[x] eggs\n[ ] tea", q.getNoteText());

        // The expanded editor works on the same text; saving it rebuilds the rows from each line's
        // marker.
        click(q.findViewById(R.id.expandEditor));
        Dialog editor = dialog();
        ((EditText) editor.findViewById(R.id.textView2)).setText("[ ] bread\n[x] jam\n[ ] oil");
        click(editor.findViewById(R.id.yesButton));
        assertFalse(editor.isShowing());
        assertEquals(3, rows.getChildCount());
        // Row 1 comes from the [x] jam line, so its box is checked.
        assertTrue(((CheckBox) rows.getChildAt(1).findViewById(R.id.rowCheck)).isChecked());

        click(q.findViewById(R.id.notifyNow));
        // The checklist is saved with the isList flag.
        assertTrue(prefs.getBoolean(onlyActive() + "isList", false));
    }

    @Test
    public void imageFromCameraAndGalleryIsPreviewedOpenedAndDeleted() throws Exception {
        QuickReminder q = startTyped("Receipt", "");
        click(q.findViewById(R.id.toolImage));
        // Yes on the image dialog picks the camera; the test then writes a small PNG into the file
        // handed to the camera, as a camera app would, before returning RESULT_OK.
        clickDialog(R.id.yesButton);
        Intent camera = shadowOf(q).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        try (FileOutputStream out = new FileOutputStream(q.cameraFile)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(q).receiveResult(camera, android.app.Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, q.imagePreview.getVisibility());
        // Tapping the preview opens the image viewer with the image's absolute path.
        click(q.imagePreview);
        Intent viewer = shadowOf(q).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(q.cameraFile.getAbsolutePath(), viewer.getStringExtra("imagePath"));

        click(q.findViewById(R.id.toolImage));
        // With an image attached, Yes on the same tool removes it: the path is cleared and the
        // camera file is deleted.
        clickDialog(R.id.yesButton);
        assertNull(q.imagePath);
        assertFalse(q.cameraFile.exists());

        click(q.findViewById(R.id.toolImage));
        // Neutral picks the gallery, which asks for content through ACTION_GET_CONTENT.
        clickDialog(R.id.neutralButton);
        Intent gallery = shadowOf(q).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File picked = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(q).receiveResult(gallery, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The gallery result leaves imagePath pointing at a readable file; once saved, the stored
        // path lies in the app's images folder.
        assertTrue(new File(q.imagePath).isFile());
        click(q.findViewById(R.id.notifyNow));
        assertEquals(q.getFilesDir() + "/images", new File(prefs.getString(onlyActive() + "imagePath", "")).getParent());
    }

    @Test
    public void voiceInputFillsTitleMessageAndTheSmartTimeFieldWithTheActivityAsFallback() {
        ComponentName service = new ComponentName("com.example.speech", "com.example.speech.Service");
        // Registers a recognition service with the package manager, so speech recognition counts
        // as available and the in-app listening dialog is used.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service,
                new IntentFilter(android.speech.RecognitionService.SERVICE_INTERFACE));
        QuickReminder q = start(launcher());
        click(q.findViewById(R.id.titleMic));
        assertEquals(app.getString(R.string.listening), text(dialog(), R.id.dialogTitle));
        // Delivers results the way the recognizer does; the first match fills the title.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results("Pay rent"));
        idle();
        assertEquals("Pay rent", q.titleInput.getText().toString());

        click(q.findViewById(R.id.scheduleButton));
        Dialog time = dialog();
        // The smart mic in the time dialog reads the spoken phrase; a recognised time closes that
        // dialog and moves on to the options dialog with the recurrence spinner.
        click(time.findViewById(R.id.smartMic));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results("tomorrow at 8 pm"));
        idle();
        assertFalse(time.isShowing());
        assertNotNull(dialog().findViewById(R.id.recurrenceSpinner));
        // No closes the options without saving.
        clickDialog(R.id.noButton);

        click(q.findViewById(R.id.messageMic));
        // Partial results may show while listening, but the final result is the text that stays in
        // the message.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnPartialResults(results("and bread"));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results("and bread please"));
        idle();
        assertEquals("and bread please", q.messageInput.getText().toString());

        // With no recognition service left, the mic falls back to the system speech activity and
        // takes its first result.
        shadowOf(app.getPackageManager()).removeService(service);
        click(q.findViewById(R.id.messageMic));
        Intent fallback = shadowOf(q).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, fallback.getAction());
        shadowOf(q).receiveResult(fallback, android.app.Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("by Friday"))));
        assertEquals("by Friday", q.messageInput.getText().toString());
    }

    /**
     * Wraps one phrase in a Bundle the way recognizer callbacks deliver their matches.
     */
    static Bundle results(String said) {
        Bundle b = new Bundle();
        b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(said)));
        return b;
    }

    @Test
    public void voiceNoteRecordsStopsAndIsKeptWithTheReminder() throws Exception {
        QuickReminder q = startTyped("Idea", "");
        click(q.findViewById(R.id.toolVoice));
        // The voice tool starts recording in the service, tagged with the form's reminder id, and
        // shows the recording bar.
        Intent startRecording = shadowOf(app).getNextStartedService();
        assertEquals("galrotix.quickreminder.action.START_VOICE_NOTE", startRecording.getAction());
        assertEquals(q.reminderId, startRecording.getStringExtra("voiceNoteReminderId"));
        assertEquals(View.VISIBLE, q.voiceNoteBar.getVisibility());
        click(q.findViewById(R.id.voiceNoteStop));
        assertEquals("galrotix.quickreminder.action.STOP_VOICE_NOTE", shadowOf(app).getNextStartedService().getAction());

        // The test then plays the service's part: it broadcasts a saved path and a 3000 ms length
        // for this reminder id, limited to the app's own package.
        File note = new File(app.getFilesDir(), "note.m4a");
        new FileOutputStream(note).close();
        app.sendBroadcast(new Intent(QuickReminder.ACTION_VOICE_NOTE_STATE).setPackage(app.getPackageName())
                .putExtra("voiceNoteReminderId", q.reminderId).putExtra("voiceNoteSavedPath", note.getPath())
                .putExtra("voiceNoteDuration", 3000L));
        idle();
        assertEquals(note.getPath(), q.voiceNotePath);
        // 3000 ms shows as 0:03 in the status text.
        assertTrue(((TextView) q.findViewById(R.id.voiceNoteStatus)).getText().toString().contains("0:03"));
        click(q.findViewById(R.id.notifyNow));
        String id = onlyActive();
        assertEquals(note.getPath(), prefs.getString(id + "voiceNotePath", null));
        assertEquals(3000L, prefs.getLong(id + "voiceNoteDuration", 0));
        // After posting, the form drops the note, so the next reminder starts without one.
        assertNull(q.voiceNotePath);
    }

    /** A contacts provider with one phone entry. */
    public static class Contacts extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            // Answers only a Bob filter or an empty %% filter, and returns one row whose four
            // values fill the requested projection's columns in order.
            if ("%Bob%".equals(args[0]) || "%%".equals(args[0])) c.addRow(new Object[]{1, 1, "Bob Smith", "555 0101"});
            return c;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void contactPromptSearchesTheSpokenNameAndInsertsNameAndNumber() {
        // Registered under the contacts authority so the activity's contact queries reach this
        // provider.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        QuickReminder q = startTyped("", "Text Bob tomorrow at 6pm");
        click(q.findViewById(R.id.scheduleButton));
        // Yes accepts the contact offer, and the search box is prefilled with the name found in
        // the text.
        clickDialog(R.id.yesButton);
        Dialog picker = dialog();
        assertEquals("Bob", ((EditText) picker.findViewById(R.id.contactSearch)).getText().toString());
        ListView list = picker.findViewById(R.id.contactList);
        assertEquals(1, list.getAdapter().getCount());
        // Picking the row appends the contact's name and number to the message.
        list.performItemClick(null, 0, 0);
        idle();
        assertTrue(q.messageInput.getText().toString().endsWith("Bob Smith 555 0101"));
        // Then the parsed time goes on to the schedule options.
        assertNotNull(dialog().findViewById(R.id.recurrenceSpinner));

        // From the toolbar, at the cursor inside the message.
        clickDialog(R.id.noButton);
        q.messageInput.setText("Call about the keys");
        q.messageInput.requestFocus();
        // The cursor at index 5 sits just after Call and the space, so the toolbar insertion lands
        // there rather than at the end.
        q.messageInput.setSelection(5);
        click(q.findViewById(R.id.toolContact));
        ((ListView) dialog().findViewById(R.id.contactList)).performItemClick(null, 0, 0);
        assertEquals("Call Bob Smith 555 0101 about the keys", q.messageInput.getText().toString());
    }

    @Test
    public void listPanelOrdersOpensReordersAndTintsTilesAndHistoryOpensInHistoryMode() {
        QuickReminder q = startTyped("First", "a");
        click(q.findViewById(R.id.saveButton));
        q.titleInput.setText("Second");
        click(q.findViewById(R.id.notifyNow));
        click(q.findViewById(R.id.toolList));
        assertEquals(2, q.gridItems.size());
        // Second, the later of the two reminders, comes first in the list.
        assertEquals("Second", q.gridItems.get(0).title);

        // A tile tap opens ViewReminder for that id, not in history mode.
        q.gridView.performItemClick(null, 0, 0);
        Intent view = shadowOf(q).getNextStartedActivity();
        assertEquals(ViewReminder.class.getName(), view.getComponent().getClassName());
        assertEquals(q.gridItems.get(0).id, view.getStringExtra("notificationID"));
        assertFalse(view.getBooleanExtra(ViewReminder.EXTRA_FROM_HISTORY_VIEW, true));

        String moved = q.gridItems.get(0).id;
        // With dragPosition 0 and a drop at (-1,-1), which hits no tile, the dragged item goes to
        // the end: with two items it moves to index 1, and the saved order ends with its id.
        q.dragPosition = 0;
        q.gridView.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).build());
        q.gridView.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setX(-1).setY(-1).build());
        assertEquals(moved, q.gridItems.get(1).id);
        assertTrue(prefs.getString("activeReminderOrder", "").endsWith(moved));

        click(q.findViewById(R.id.tintButton));
        ViewGroup palette = (ViewGroup) ((ViewGroup) dialog().findViewById(R.id.dialogContent)).getChildAt(0);
        // Choosing a palette swatch stores a tile tint.
        click(palette.getChildAt(2));
        assertTrue(prefs.contains("toolbox_tile_tint"));

        // A completed history entry, 90, is written straight into the store.
        prefs.edit().putString("90ID", "90").putString("90title", "Done one").putBoolean("90history", true)
                .putString("90historyStatus", "completed").putStringSet("reminderHistory", new HashSet<>(Arrays.asList("90")))
                .commit();
        // The history tab switches the list to history mode, which shows only that entry.
        click(q.findViewById(R.id.historyTab));
        assertTrue(q.showHistory);
        assertEquals(1, q.gridItems.size());
        q.gridView.performItemClick(null, 0, 0);
        // Opening a history tile passes the from-history flag to the viewer.
        assertTrue(shadowOf(q).getNextStartedActivity().getBooleanExtra(ViewReminder.EXTRA_FROM_HISTORY_VIEW, false));
    }

    @Test
    public void morePopupSharesTheTextAndDuplicatesUnderANewId() {
        QuickReminder q = startTyped("Plan", "Book the hall");
        click(q.findViewById(R.id.toolMore));
        // Share wraps a text intent in a chooser; the text is the title, a blank line, then the
        // message.
        click(q.popupWindow.getContentView().findViewById(R.id.popupShare));
        Intent chooser = shadowOf(q).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Plan\n\nBook the hall", share.getStringExtra(Intent.EXTRA_TEXT));

        String before = q.reminderId;
        click(q.findViewById(R.id.toolMore));
        // Duplicate keeps the form's contents but moves it to a new id, so saving it makes a
        // second reminder.
        click(q.popupWindow.getContentView().findViewById(R.id.popupDuplicate));
        assertNotEquals(before, q.reminderId);
        assertEquals("Plan", q.titleInput.getText().toString());
        assertEquals(app.getString(R.string.duplicate_created), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void optionsSwitchesSoundPickerPermissionRowsAboutAndFeedback() {
        QuickReminder q = startTyped("", "Call Bob tomorrow at 7");
        click(q.findViewById(R.id.toolOptions));
        assertEquals(View.VISIBLE, q.optionsSection.getVisibility());
        // The read defaults to true, so the assert shows that the click stored the switch as off.
        click(q.findViewById(R.id.optNaturalLanguage));
        assertFalse(prefs.getBoolean("naturalLanguageSchedule", true));

        click(q.findViewById(R.id.optAlarmSound));
        Intent picker = shadowOf(q).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        // The ringtone picked in the picker is stored as the custom sound.
        shadowOf(q).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent()
                .putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse("content://media/alarm/1")));
        assertEquals("content://media/alarm/1", prefs.getString("customSoundUri", ""));

        click(q.findViewById(R.id.optExactAlarms));
        // The exact-alarms row opens the system page that asks for the exact-alarm permission.
        assertEquals(android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(q).getNextStartedActivity().getAction());
        click(q.findViewById(R.id.optAbout));
        assertEquals(app.getString(R.string.about), text(dialog(), R.id.dialogMessage));
        // Neutral in the About dialog starts a mail intent for feedback.
        clickDialog(R.id.neutralButton);
        assertEquals("mailto:feedback@mail.example", shadowOf(q).getNextStartedActivity().getData().toString());
        // With no mail app, the app stays up and says so.
        shadowOf(app).checkActivities(true);
        clickDialog(R.id.neutralButton);
        shadowOf(app).checkActivities(false);
        assertEquals(app.getString(R.string.oops_error), ShadowToast.getTextOfLatestToast());

        // With natural language off, Schedule asks for a time instead of reading the text.
        click(q.findViewById(R.id.optionsDone));
        // With natural language off, Schedule goes straight to the time picker even though the
        // message holds a time phrase.
        click(q.findViewById(R.id.scheduleButton));
        assertNotNull(dialog().findViewById(R.id.timePicker));
    }

    @Test
    public void firstRunStartsTheSetupAndSavesItsChoices() {
        // Clearing the onboarding file makes the next launch start the setup activity for a
        // result.
        app.getSharedPreferences("QuickReminderGettingStarted", Context.MODE_PRIVATE).edit().clear().commit();
        QuickReminder q = start(launcher());
        Intent setup = shadowOf(q).getNextStartedActivityForResult().intent;
        assertEquals(GettingStartedActivity.class.getName(), setup.getComponent().getClassName());
        // The choices in the setup result are copied into the settings; no dark-theme extra is
        // sent, so isDarkTheme stays unset.
        shadowOf(q).receiveResult(setup, android.app.Activity.RESULT_OK, new Intent().putExtra("createReminder", true)
                .putExtra("spokenNotifications", true).putExtra("lockScreenAlert", false).putExtra("randColourRemind", false));
        assertTrue(prefs.getBoolean("spokenNotifications", false));
        assertFalse(prefs.getBoolean("lockScreenAlert", true));
        assertFalse(prefs.getBoolean("randColourRemind", true));
        assertFalse(prefs.contains("isDarkTheme"));
    }

    /**
     * Sends a full down/up back-key pair through dispatchKeyEvent, as a hardware key press does,
     * then idles.
     */
    static void pressBack(QuickReminder q) {
        q.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        q.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void backAsksAboutUnsavedChangesAndClosesWithTheExitAnimation() {
        QuickReminder q = startTyped("Unsaved", "");
        click(q.findViewById(R.id.toolList));
        // The first back closes the open list panel rather than the screen.
        pressBack(q);
        assertEquals(View.GONE, q.actionPanel.getVisibility());
        pressBack(q);
        // The second back, with typed text on the form, asks about unsaved changes.
        assertEquals(app.getString(R.string.unsaved_title), text(dialog(), R.id.dialogTitle));
        clickDialog(R.id.neutralButton);
        // Neutral leaves without saving; idleFor one second runs the delayed close that follows
        // the exit animation.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(q.isFinishing());

        QuickReminder empty = start(launcher());
        // An empty form closes from the close button without asking.
        click(empty.findViewById(R.id.closeButton));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(empty.isFinishing());
    }
}
