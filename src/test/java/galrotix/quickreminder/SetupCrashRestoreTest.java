/*
 * Exercises three app flows under Robolectric: the four-step first-run setup, the crash handler
 * with its error screen, and restoring a JSON backup file. Setup tests click views and idle the
 * main looper so each click's effects land before the checks. Crash tests route System.exit
 * through a SecurityManager that throws, so the handler's exit becomes a catchable exception.
 * Restore tests write a temp file, open it with ACTION_VIEW, wait on the view model's background
 * task and press a dialog button. The static restoring and recording flags they set are cleared
 * after every test.
 */
package galrotix.quickreminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import cat.ereza.customactivityoncrash.provider.CaocInitProvider;
import unnamed.BackupRestoreViewModel;

@RunWith(RobolectricTestRunner.class)
public class SetupCrashRestoreTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetStatics() {
        // These static flags live for the whole JVM, so they are reset even when an assertion has
        // failed.
        BackupRestoreViewModel.restoring = false;
        VoiceNoteRecordingService.recording = false;
    }

    private static void click(Activity activity, int id) {
        // The looper is idled after the click so work the click posted, such as a page change,
        // runs before the caller checks.
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean shown(Activity activity, int id) {
        // Only VISIBLE counts; INVISIBLE and GONE both read as hidden.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // --- First-run setup ---

    @Test
    public void setupWalksForwardAndBackAndFinishReturnsChoices() {
        // setup() runs create, start and resume, so the first page is already laid out before any
        // click.
        GettingStartedActivity a = Robolectric.buildActivity(GettingStartedActivity.class).setup().get();
        assertEquals("Step 1 of 4", text(a, R.id.setupProgress));
        assertTrue(shown(a, R.id.setupFeatures));
        assertFalse(shown(a, R.id.setupBack));
        // Next moves from the features page to the access page and Back returns; two more Nexts
        // reach the preferences page.
        click(a, R.id.setupNext);
        assertTrue(shown(a, R.id.setupAccess));
        assertFalse(shown(a, R.id.setupFeatures));
        click(a, R.id.setupBack);
        assertTrue(shown(a, R.id.setupFeatures));
        click(a, R.id.setupNext);
        click(a, R.id.setupNext);
        assertTrue(shown(a, R.id.setupPreferences));
        ((SwitchCompat) a.findViewById(R.id.setupSpeakAloud)).setChecked(true);
        // The speak-aloud switch turned on above comes back as spokenNotifications in the result.
        click(a, R.id.setupNext);
        assertEquals("Step 4 of 4", text(a, R.id.setupProgress));
        assertTrue(shown(a, R.id.setupReady));
        // On the last step Next is relabelled to create a reminder; pressing it finishes with
        // createReminder=true.
        assertEquals(a.getString(R.string.setup_create_reminder), text(a, R.id.setupNext));
        click(a, R.id.setupNext);

        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertTrue(result.getBooleanExtra("createReminder", false));
        assertTrue(result.getBooleanExtra("spokenNotifications", false));
        // lockScreenAlert and naturalLanguageSchedule were not touched here, so these checks pin
        // their starting state as on.
        assertTrue(result.getBooleanExtra("lockScreenAlert", false));
        assertTrue(result.getBooleanExtra("naturalLanguageSchedule", false));
        // Finishing clears pending in QuickReminderGettingStarted; the default of true makes a
        // missing key fail.
        assertFalse(app.getSharedPreferences("QuickReminderGettingStarted", 0).getBoolean("pending", true));
    }

    @Test
    public void setupSkipMarksDoneWithoutChoices() {
        GettingStartedActivity a = Robolectric.buildActivity(GettingStartedActivity.class).setup().get();
        // Skip also ends with RESULT_OK, but with createReminder false and no isDarkTheme extra.
        click(a, R.id.setupSkip);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertFalse(result.getBooleanExtra("createReminder", true));
        assertFalse(result.hasExtra("isDarkTheme"));
        assertFalse(app.getSharedPreferences("QuickReminderGettingStarted", 0).getBoolean("pending", true));
    }

    @Test
    public void setupStatusLinesFollowPermissions() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // All three grants start denied, so every status line shows its disabled text and its
        // action button.
        shadowOf(nm).setNotificationsEnabled(false);
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<GettingStartedActivity> c = Robolectric.buildActivity(GettingStartedActivity.class).setup();
        GettingStartedActivity a = c.get();
        click(a, R.id.setupNext);
        assertEquals(a.getString(R.string.setup_notifications_disabled), text(a, R.id.setupNotificationsStatus));
        assertEquals(a.getString(R.string.setup_alarms_disabled), text(a, R.id.setupAlarmsStatus));
        assertEquals(a.getString(R.string.setup_lock_access_message), text(a, R.id.setupLockScreenDescription));
        assertTrue(shown(a, R.id.setupNotificationsAction) && shown(a, R.id.setupAlarmsAction)
                && shown(a, R.id.setupLockScreenAction));
        // Lock-screen alerts off: the overlay access is not offered.
        ((SwitchCompat) a.findViewById(R.id.setupLockScreen)).setChecked(false);
        // With lock-screen alerts switched off, the overlay action is hidden.
        assertFalse(shown(a, R.id.setupLockScreenAction));

        // The notifications action requests POST_NOTIFICATIONS at runtime, while the alarms action
        // opens the exact-alarm settings screen.
        click(a, R.id.setupNotificationsAction);
        assertTrue(Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.POST_NOTIFICATIONS));
        click(a, R.id.setupAlarmsAction);
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(a).getNextStartedActivity().getAction());

        // Back from the system screens with everything granted.
        shadowOf(nm).setNotificationsEnabled(true);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        ShadowSettings.setCanDrawOverlays(true);
        // pause then resume re-runs the status checks, as coming back from a settings screen
        // would; the granted items hide their action buttons.
        c.pause().resume();
        assertEquals(a.getString(R.string.setup_notifications_enabled), text(a, R.id.setupNotificationsStatus));
        assertEquals(a.getString(R.string.setup_alarms_enabled), text(a, R.id.setupAlarmsStatus));
        assertEquals(a.getString(R.string.setup_lock_message), text(a, R.id.setupLockScreenDescription));
        assertFalse(shown(a, R.id.setupNotificationsAction) || shown(a, R.id.setupAlarmsAction));
    }

    // --- Crash screen ---

    /** Runs r with System.exit refused; returns true when r tried to exit. */
    private static boolean triesToExit(Runnable r) {
        // Every permission check passes except exit, which throws a SecurityException whose
        // message carries the exit status.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            r.run();
            return false;
        } catch (RuntimeException e) {
            // The exception may arrive wrapped, so the cause chain is walked. Only an exit with
            // status 10 counts, and any other failure is rethrown.
            for (Throwable t = e; t != null; t = t.getCause()) {
                if (t instanceof SecurityException && String.valueOf(t.getMessage()).equals("exit 10")) return true;
            }
            throw e;
        } finally {
            // Cleared in finally so the refusal never outlasts r.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void crashOpensErrorScreenWithEmailAndClose() {
        // The system creates the manifest's CAOC init provider at process start; it installs the handler.
        Thread.UncaughtExceptionHandler jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The JVM's handler is saved and cleared first, so the assertion below sees the one the
        // provider installs; finally puts it back.
        Thread.setDefaultUncaughtExceptionHandler(null);
        Intent crash;
        try {
            // Creating the provider under its manifest authority installs the crash library's
            // default handler.
            Robolectric.setupContentProvider(CaocInitProvider.class,
                    app.getPackageName() + ".customactivityoncrashinitprovider");
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            assertTrue(handler.getClass().getName().startsWith("cat.ereza.customactivityoncrash"));
            // Handling the exception starts the error activity and then exits with status 10,
            // which triesToExit reports as true.
            assertTrue(triesToExit(() -> handler.uncaughtException(Thread.currentThread(),
                    new IllegalStateException("boom in test"))));
            // This intent carries the stack trace and is reused to open OnError twice.
            crash = shadowOf(app).getNextStartedActivity();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
        }
        assertEquals(OnError.class.getName(), crash.getComponent().getClassName());

        OnError email = Robolectric.buildActivity(OnError.class, crash).setup().get();
        // The email button starts a mailto ACTION_SENDTO with the trace in the body, finishes and
        // exits with status 10.
        assertTrue(triesToExit(() -> email.findViewById(R.id.email).performClick()));
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("boom in test"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("Crash Report"));
        assertTrue(email.isFinishing());

        OnError close = Robolectric.buildActivity(OnError.class, crash).setup().get();
        // Close exits and finishes without starting any activity.
        assertTrue(triesToExit(() -> close.findViewById(R.id.close).performClick()));
        assertTrue(close.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void foregroundServiceCrashOnlyToasts() {
        // A trace naming ForegroundServiceStartNotAllowedException makes OnError show the recovery
        // toast and exit already during create.
        Intent crash = new Intent(app, OnError.class).putExtra("cat.ereza.customactivityoncrash.EXTRA_STACK_TRACE",
                "android.app.ForegroundServiceStartNotAllowedException: startForegroundService() not allowed");
        ActivityController<OnError> c = Robolectric.buildActivity(OnError.class, crash);
        assertTrue(triesToExit(c::create));
        assertEquals(app.getString(R.string.recovery_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(c.get().isFinishing());
    }

    // --- Restore from a backup file ---

    private static final long FUTURE = System.currentTimeMillis() + 3_600_000L;
    /**
     * Top-level keys are preferences file names, and each entry maps a key to its type and value.
     * It holds reminder 11, unscheduled and sticky, and reminder 12, scheduled at FUTURE. It also
     * holds the order list and one setting, isDarkTheme, so a reminders-only restore can be told
     * apart from a full one.
     */
    private static final String BACKUP = "{\"QuickReminderSettings\": {"
            + "\"activeReminders\": {\"type\": \"StringSet\", \"value\": [\"11\", \"12\"]},"
            + "\"activeReminderOrder\": {\"type\": \"String\", \"value\": \"11,12\"},"
            + "\"11ID\": {\"type\": \"String\", \"value\": \"11\"},"
            + "\"11title\": {\"type\": \"String\", \"value\": \"Shopping\"},"
            + "\"11message\": {\"type\": \"String\", \"value\": \"Buy milk\"},"
            + "\"11sticky\": {\"type\": \"Boolean\", \"value\": true},"
            + "\"11colour\": {\"type\": \"Integer\", \"value\": -16776961},"
            + "\"12ID\": {\"type\": \"String\", \"value\": \"12\"},"
            + "\"12title\": {\"type\": \"String\", \"value\": \"Dentist\"},"
            + "\"12scheduled\": {\"type\": \"Boolean\", \"value\": true},"
            + "\"12schedTime\": {\"type\": \"Long\", \"value\": " + FUTURE + "},"
            + "\"isDarkTheme\": {\"type\": \"Boolean\", \"value\": true}}}";

    /**
     * The file is opened as application/json through ACTION_VIEW, and the call returns only after
     * parsing has finished.
     */
    private BackupRestoreActivity openBackup(String content) throws Exception {
        File file = File.createTempFile("backup", ".json");
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/json");
        BackupRestoreActivity a = Robolectric.buildActivity(BackupRestoreActivity.class, view).setup().get();
        settle(a);
        return a;
    }

    private static void settle(BackupRestoreActivity a) throws Exception {
        // Blocks for up to ten seconds on the view model's background task, then idles the main
        // looper so its results reach the screen; a timeout throws.
        a.viewModel.task.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses a button on the newest AlertDialog: in these tests positive restores reminders only,
     * and neutral restores reminders and settings.
     */
    private static void choose(BackupRestoreActivity a, int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void restoreReplacesRemindersThenSettingsAndReschedules() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences("QuickReminderSettings", 0);
        // Old reminder 7 and isDarkTheme=false show that a restore drops existing reminders and
        // that a reminders-only restore keeps settings.
        prefs.edit().putString("7ID", "7").putString("7title", "Old").putBoolean("7sticky", true)
                .putStringSet("activeReminders", new HashSet<>(Arrays.asList("7")))
                .putBoolean("isDarkTheme", false).commit();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        BackupRestoreActivity a = openBackup(BACKUP);
        choose(a, DialogInterface.BUTTON_POSITIVE);   // reminders only
        settle(a);
        assertEquals(app.getString(R.string.restore_done), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        // Reminder 7 is gone, so the reminders are replaced rather than merged.
        assertFalse(prefs.contains("7ID"));
        assertEquals("Buy milk", prefs.getString("11message", null));
        // Integer and Long entries come back with their stored types and values.
        assertEquals(-16776961, prefs.getInt("11colour", 0));
        assertEquals(FUTURE, prefs.getLong("12schedTime", 0));
        assertEquals(new HashSet<>(Arrays.asList("11", "12")), prefs.getStringSet("activeReminders", null));
        assertFalse(prefs.getBoolean("isDarkTheme", true));
        // Unscheduled 11 is posted at once, while 12 only gets an alarm at FUTURE.
        assertNotNull(shadowOf(nm).getNotification(11));
        assertNull(shadowOf(nm).getNotification(12));
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(FUTURE, shadowOf(am).getNextScheduledAlarm().getTriggerAtMs());
        // The restoring flag is cleared again after success.
        assertFalse(BackupRestoreViewModel.restoring);

        BackupRestoreActivity b = openBackup(BACKUP);
        choose(b, DialogInterface.BUTTON_NEUTRAL);    // reminders and settings
        settle(b);
        // The neutral choice also writes settings, so isDarkTheme becomes true while reminders
        // come back as before.
        assertTrue(prefs.getBoolean("isDarkTheme", false));
        assertEquals("Shopping", prefs.getString("11title", null));
    }

    @Test
    public void brokenFileAndBusyRestoresAreRefused() throws Exception {
        // Content that does not parse ends in the failure toast and closes the activity.
        BackupRestoreActivity broken = openBackup("not a backup");
        assertEquals(app.getString(R.string.restore_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(broken.isFinishing());

        // While recording is set, the restore is refused with its own toast.
        VoiceNoteRecordingService.recording = true;
        BackupRestoreActivity recording = openBackup(BACKUP);
        choose(recording, DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.import_backup_voice_busy), ShadowToast.getTextOfLatestToast());
        VoiceNoteRecordingService.recording = false;

        // A restore already marked running is refused too, and nothing from the backup is written.
        BackupRestoreViewModel.restoring = true;
        BackupRestoreActivity restoring = openBackup(BACKUP);
        choose(restoring, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(app.getString(R.string.import_backup_already_running), ShadowToast.getTextOfLatestToast());
        assertFalse(app.getSharedPreferences("QuickReminderSettings", 0).contains("11ID"));
    }
}
