/*
 * Drives the reminder engine through the entry points the system would use, under Robolectric at
 * API 35. Each test writes reminder data straight into the QuickReminderSettings preferences, then
 * calls a receiver, job service or backup agent directly. It then checks the shadowed
 * NotificationManager, AlarmManager and JobScheduler, and the history status. Alarm and
 * notification-button PendingIntents are never delivered here: send reads the intent saved in each
 * one's shadow and hands it to the matching receiver. Every stored field is keyed by the reminder
 * id, so distinct ids within a test keep their data apart.
 */
package galrotix.quickreminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import unnamed.ReminderUtils;

/** The reminder engine driven as the system drives it: alarms, notification buttons, boot, restore. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ReminderEngineTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Each reminder field is stored under its id followed by the field name, for example 101title
     * or 101schedTime.
     */
    private final SharedPreferences prefs = ctx.getSharedPreferences("QuickReminderSettings", 0);
    /**
     * Read once per test: due reminders are set at now - 1000 and future ones at now + 3600000,
     * one hour ahead, so the engine's own clock reading falls between them.
     */
    private final long now = System.currentTimeMillis();

    /**
     * Writes one reminder in the stored layout and adds its id to activeReminders. The set is
     * copied before the add because a set returned by getStringSet must not be changed in place.
     * commit makes the write visible before the receiver runs. Title and message are fixed, so the
     * spoken text is always the title, a full stop and the message.
     */
    private void reminder(String id, boolean scheduled, long time, int recurrence) {
        Set<String> active = new HashSet<>(prefs.getStringSet("activeReminders", new HashSet<>()));
        active.add(id);
        prefs.edit().putString(id + "ID", id).putString(id + "title", "Call Bob").putString(id + "message", "at home")
                .putBoolean(id + "remindIcon", true).putBoolean(id + "scheduled", scheduled)
                .putLong(id + "schedTime", time).putInt(id + "recurrence", recurrence)
                .putStringSet("activeReminders", active).commit();
    }

    /** The alarm broadcast ReminderUtils arms for a reminder. */
    private void fire(String id) {
        // onReceive is called directly with only the notification_id extra; no AlarmManager
        // delivery takes place.
        new ScheduleNotification().onReceive(ctx, new Intent(ctx, ScheduleNotification.class).putExtra("notification_id", id));
    }

    /**
     * toNotifCancel must name the receiver the intent was built for, because the shadow only
     * stores the intent and never dispatches it.
     */
    private void send(PendingIntent pending, boolean toNotifCancel) {
        Intent intent = shadowOf(pending).getSavedIntent();
        if (toNotifCancel) new NotifCancel().onReceive(ctx, intent);
        else new ScheduleNotification().onReceive(ctx, intent);
    }

    private PendingIntent dismissAction(int id) {
        // Index 0 is Dismiss, per the button order the first test asserts.
        return posted(id).actions[0].actionIntent;
    }

    private Notification posted(int id) {
        return shadowOf(ctx.getSystemService(NotificationManager.class)).getNotification(id);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(ctx.getSystemService(AlarmManager.class));
    }

    private String lastHistoryStatus() {
        // Takes the entry at index 0 of getHistoryIds as the latest one.
        return prefs.getString(ReminderUtils.getHistoryIds(ctx).get(0) + "historyStatus", null);
    }

    @Test
    public void dueReminderIsPostedAndEarlyOneReArmed() {
        // Due one second ago, so firing posts it at once, and this one-off reminder fired after
        // its time is recorded as missed.
        reminder("101", true, now - 1000, 0);
        fire("101");
        Notification n = posted(101);
        assertEquals(R.layout.notif_layout, n.contentView.getLayoutId());
        assertEquals(R.layout.notif_layout2, n.bigContentView.getLayoutId());
        List<String> titles = new ArrayList<>();
        for (Notification.Action a : n.actions) titles.add(a.title.toString());
        assertEquals("[Dismiss, New reminder, Edit]", titles.toString());
        // Only the fixed prefix of the channel id is compared; the part after it is not checked.
        assertTrue(n.getChannelId().startsWith("qrem_reminderAlarm_notification_"));
        assertEquals("missed", lastHistoryStatus());

        // An hour ahead: firing early posts nothing and arms an alarm for the stored time instead.
        reminder("102", true, now + 3600000L, 0);
        fire("102");
        assertNull(posted(102));
        assertEquals(now + 3600000L, alarms().getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void repeatingReminderMovesToItsNextTime() {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.setTimeInMillis(now - 1000);
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // The bit for tomorrow's weekday, in the form ReminderUtils uses for recurrenceDays.
        int tomorrowBit = ReminderUtils.dayBit(tomorrow.get(Calendar.DAY_OF_WEEK));
        // {recurrence, recurrenceDays, interval, unit, Calendar field, amount}; kind 7 with no day
        // stored used to loop for ever and now repeats on the scheduled weekday.
        int[][] cases = {{3, 0, 1, 2, Calendar.DAY_OF_MONTH, 1}, {10, 0, 2, 1, Calendar.HOUR_OF_DAY, 2},
                {7, tomorrowBit, 1, 2, Calendar.DAY_OF_MONTH, 1}, {7, 0, 1, 2, Calendar.DAY_OF_MONTH, 7}};
        // Each case rewrites reminder 111 and fires it. The expected next time is now - 1000 moved
        // by the case's Calendar field and amount. For example, kind 10 with interval 2 and unit 1
        // gives two hours later, and kind 7 with no days stored gives seven days later.
        for (int[] c : cases) {
            reminder("111", true, now - 1000, c[0]);
            prefs.edit().putInt("111recurrenceDays", c[1]).putInt("111recurrenceInterval", c[2])
                    .putInt("111recurrenceUnit", c[3]).commit();
            fire("111");
            Calendar next = Calendar.getInstance();
            next.setTimeInMillis(now - 1000);
            next.add(c[4], c[5]);
            assertEquals("kind " + c[0], next.getTimeInMillis(), prefs.getLong("111schedTime", 0));
            // The alarm is armed for that same time, and the occurrence that was due stays posted.
            assertEquals(next.getTimeInMillis(), alarms().getNextScheduledAlarm().triggerAtTime);
            assertNotNull(posted(111));
        }
    }

    @Test
    public void repeatAlertRepostsUntilDismissed() {
        reminder("121", true, now - 1000, 0);
        // With repeatAlertUntilDismissed set, posting also arms a follow-up alarm.
        prefs.edit().putBoolean("121repeatAlertUntilDismissed", true).commit();
        fire("121");
        ShadowAlarmManager.ScheduledAlarm repeat = alarms().getNextScheduledAlarm();
        // The follow-up is due 300000 ms, five minutes, after posting; the bounds bracket the
        // clock readings taken before and after fire.
        assertTrue(repeat.triggerAtTime >= now + 300000L && repeat.triggerAtTime <= System.currentTimeMillis() + 300000L);
        // The follow-up intent carries repeat_alert=true.
        assertTrue(shadowOf(repeat.operation).getSavedIntent().getBooleanExtra("repeat_alert", false));

        // Cancelling the notification by hand leaves it gone; replaying the follow-up reposts it
        // and leaves exactly one alarm armed.
        ctx.getSystemService(NotificationManager.class).cancel(121);
        send(repeat.operation, false);
        assertNotNull(posted(121));
        assertEquals(1, alarms().getScheduledAlarms().size());

        // Dismiss removes the notification and every armed alarm, so a late replay of the
        // follow-up posts nothing.
        send(dismissAction(121), true);
        assertNull(posted(121));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        send(repeat.operation, false);
        assertNull(posted(121));
    }

    @Test
    public void notifCancelDismissAndSwipe() {
        // Dismiss on a one-off reminder: completed in history, its data gone.
        reminder("201", false, 0, 0);
        // An unscheduled reminder is posted at once by scheduleFromPrefs, which gives the
        // notification whose buttons are pressed.
        ReminderUtils.scheduleFromPrefs(ctx, prefs, "201");
        send(dismissAction(201), true);
        assertNull(posted(201));
        assertFalse(prefs.contains("201title"));
        assertEquals("completed", lastHistoryStatus());

        // Dismiss on a repeating alarm stops this occurrence only.
        reminder("202", true, now - 1000, 3);
        fire("202");
        long next = prefs.getLong("202schedTime", 0);
        send(dismissAction(202), true);
        assertNull(posted(202));
        assertTrue(ReminderUtils.isActiveReminder(prefs, "202"));
        assertEquals(next, alarms().getNextScheduledAlarm().triggerAtTime);

        // A swiped plain reminder keeps its data.
        reminder("203", false, 0, 0);
        ReminderUtils.scheduleFromPrefs(ctx, prefs, "203");
        // deleteIntent is what a swipe sends; the reminder stays active and the Saved toast shows.
        send(posted(203).deleteIntent, true);
        assertNull(posted(203));
        assertTrue(ReminderUtils.isActiveReminder(prefs, "203"));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        // A non-numeric id dismissed from the app goes through its stored ID, alarm and all.
        reminder("abc", true, now + 3600000L, 0);
        // The stored ID 204 differs from the key prefix abc. An alarm with request code 204 for
        // ScheduleNotification is armed by hand so that its removal can be counted.
        prefs.edit().putString("abcID", "204").commit();
        PendingIntent alarm = PendingIntent.getBroadcast(ctx, 204, new Intent(ctx, ScheduleNotification.class), PendingIntent.FLAG_IMMUTABLE);
        ctx.getSystemService(AlarmManager.class).set(AlarmManager.RTC_WAKEUP, now + 3600000L, alarm);
        int armed = alarms().getScheduledAlarms().size();
        // With fromApp set, the reminder stops being active and exactly one alarm is removed.
        new NotifCancel().onReceive(ctx, new Intent().putExtra("notificationID", "abc").putExtra("fromApp", true));
        assertFalse(ReminderUtils.isActiveReminder(prefs, "abc"));
        assertEquals(armed - 1, alarms().getScheduledAlarms().size());
    }

    @Test
    public void groupSummaryFollowsGroupSize() {
        // groupNotifs groups the reminder notifications and adds a summary, posted under id -7819.
        prefs.edit().putBoolean("groupNotifs", true).commit();
        for (String id : new String[] {"301", "302", "303"}) {
            reminder(id, false, 0, 0);
            ReminderUtils.scheduleFromPrefs(ctx, prefs, id);
        }
        Notification summary = posted(-7819);
        assertNotNull(summary);
        // Swiping the summary clears the members only after a delay: they are still posted at once
        // and gone after 220 ms of main-looper time.
        send(summary.deleteIntent, true);
        assertNotNull(posted(301));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(220));
        assertNull(posted(301));
        assertNull(posted(303));

        // The three members are reposted; after one of them is dismissed, the summary is no longer
        // posted.
        for (String id : new String[] {"301", "302", "303"}) ReminderUtils.scheduleFromPrefs(ctx, prefs, id);
        send(dismissAction(301), true);
        assertNull(posted(-7819));
    }

    @Test
    public void bootRepostsThroughRestartJob() {
        reminder("401", false, 0, 0);
        // At API 35 the boot receiver only enqueues job 30754 for RestartIntentService. Running
        // onHandleWork by hand performs the repost.
        new StartService().onReceive(ctx, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(RestartIntentService.class.getName(),
                ctx.getSystemService(JobScheduler.class).getPendingJob(30754).getService().getClassName());
        Robolectric.buildService(RestartIntentService.class).create().get().onHandleWork(new Intent());
        assertNotNull(posted(401));

        // Before API 26 the receiver posts them itself, without keeping its thread for seconds.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        // SDK_INT is set by reflection; the finally puts back 35 so the rest of the run sees the
        // configured level.
        try {
            for (String id : new String[] {"402", "403", "404"}) reminder(id, false, 0, 0);
            long start = System.nanoTime();
            new StartService().onReceive(ctx, new Intent(Intent.ACTION_BOOT_COMPLETED));
            // Two seconds bounds how long the receiver may run on this path.
            assertTrue(System.nanoTime() - start < 2000000000L);
            assertNotNull(posted(404));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    @Test
    public void restoreReArmsAndReposts() {
        reminder("601", false, 0, 0);
        reminder("602", true, now + 3600000L, 0);
        // onRestoreFinished is the backup framework's call after a restore. Here it posts the
        // unscheduled reminder and only arms an alarm for the future one.
        Robolectric.setupBackupAgent(QuickReminderBackupAgent.class).onRestoreFinished();
        assertNotNull(posted(601));
        assertNull(posted(602));
        assertEquals(now + 3600000L, alarms().getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void dueSpokenReminderIsSpoken() throws Exception {
        reminder("501", true, now - 1000, 0);
        // With spoken set, firing also enqueues speech work as job 20816.
        prefs.edit().putBoolean("501spoken", true).commit();
        fire("501");
        assertEquals(ReminderSpeechService.class.getName(),
                ctx.getSystemService(JobScheduler.class).getPendingJob(20816).getService().getClassName());
        // The queued work, as ScheduleNotification puts it: "title. message".
        Intent work = new Intent().putExtra("spoken_text", "Call Bob. at home").putExtra("notification_id", "501");
        // onHandleWork blocks until speech is done, so it runs on its own thread while this thread
        // drives the TextToSpeech shadow.
        ReminderSpeechService service = Robolectric.buildService(ReminderSpeechService.class).create().get();
        Thread job = new Thread(() -> service.onHandleWork(work));
        job.start();
        while (ShadowTextToSpeech.getLastTextToSpeechInstance() == null) Thread.sleep(5);
        // The busy-wait above lasts until the service has created its engine; initialisation
        // succeeds only when the test calls onInit.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // The main looper is idled in a loop until the job thread ends, so anything the service
        // posts to it gets to run.
        while (job.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals("Call Bob. at home", shadowOf(tts).getLastSpokenText());
        // The engine is shut down once the text has been spoken.
        assertTrue(shadowOf(tts).isShutdown());
    }
}
