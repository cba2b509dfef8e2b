/*
 * Speaks a reminder's text aloud on a background job, either once or repeatedly until its
 * notification goes away. onHandleWork reads spoken_text, notification_id and
 * repeat_until_dismissed from the intent. It starts a TextToSpeech engine, waits for it to
 * initialise, then calls speakAndWait for each utterance. In repeat mode it calls
 * isNotificationActive before and after every utterance, and stops as soon as that returns false.
 * The finally block shuts the engine down whether speaking finishes, times out or is interrupted.
 */
package galrotix.quickreminder;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;

import androidx.core.app.JobIntentService;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import unnamed.TtsInitListener;
import unnamed.UtteranceLatchListener;

public class ReminderSpeechService extends JobIntentService {
    @Override
    public final void onHandleWork(Intent intent) {
        String spokenText = intent.getStringExtra("spoken_text");
        // A missing or whitespace-only text ends the job before any engine is created.
        if (spokenText != null) {
            if (spokenText.trim().length() != 0) {
                String notificationId = intent.getStringExtra("notification_id");
                boolean repeatUntilDismissed = intent.getBooleanExtra("repeat_until_dismissed", false);
                CountDownLatch initLatch = new CountDownLatch(1);
                TextToSpeech[] speech = new TextToSpeech[1];
                // initLatch is handed only to the init listener, so the wait below returns true
                // only once that listener counts it down.
                speech[0] = new TextToSpeech(getApplicationContext(), new TtsInitListener(initLatch));
                speaking: {
                    try {
                        // Give the speech engine a few seconds to initialise
                        if (!initLatch.await(3L, TimeUnit.SECONDS)) {
                            // If the latch is not released within 3 seconds, nothing is spoken and
                            // control goes straight to the finally block.
                            break speaking;
                        }
                        TextToSpeech engine = speech[0];
                        if (engine != null) {
                            engine.setLanguage(Locale.getDefault());
                            // In repeat mode up to 240 utterances are spoken, with a 15 second
                            // sleep after each one whose notification is still showing, so the
                            // pauses alone can reach 240 × 15 = 3600 seconds. Otherwise the check
                            // below is skipped and exactly one utterance is spoken.
                            int maxRepeats = (repeatUntilDismissed) ? 240 : 1;
                            int count = 0;
                            while (true) {
                                if (count < maxRepeats) {
                                    // A null, empty or non-numeric id makes isNotificationActive
                                    // return false, so in repeat mode such a reminder is never
                                    // spoken at all.
                                    if (repeatUntilDismissed && !this.isNotificationActive(notificationId)) {
                                        break;
                                    }
                                    ReminderSpeechService.speakAndWait(engine, spokenText);
                                    // Checking again after speaking ends the loop at once when the
                                    // notification has been dismissed, instead of sleeping another
                                    // 15 seconds first.
                                    if (repeatUntilDismissed && this.isNotificationActive(notificationId)) {
                                        TimeUnit.SECONDS.sleep(15L);
                                        count = count + 1;
                                        continue;
                                    }
                                    break;
                                }
                                break;
                            }
                        }
                    } catch(InterruptedException ignoredException) {
                        // Restores the interrupt flag cleared by the throwing wait or sleep, so
                        // the job's thread still sees the interruption.
                        Thread.currentThread().interrupt();
                    } finally {
                        TextToSpeech engine = speech[0];
                        if (engine != null) { engine.shutdown(); }
                    }
                }

            }
        }
    }
    /**
     * Speaks with queue mode QUEUE_FLUSH, which replaces anything already queued. It then
     * blocks until the listener releases the latch or 12 seconds pass, and a timeout is not
     * reported.
     */
    public static void speakAndWait(TextToSpeech speech, String text) throws InterruptedException {
        CountDownLatch doneLatch = new CountDownLatch(1);
        String utteranceId = UUID.randomUUID().toString();
        speech.setOnUtteranceProgressListener(new UtteranceLatchListener(doneLatch));
        speech.speak(text, TextToSpeech.QUEUE_FLUSH, new Bundle(), utteranceId);
        doneLatch.await(12L, TimeUnit.SECONDS);
    }
    /**
     * Returns true only when id is non-empty, is in the activeReminders string set, and one of
     * three things holds: a posted notification has the id parsed as an int, there is no
     * NotificationManager, or reading the active list throws. For example, "42" in the set with
     * notification 42 showing gives true, while "abc" in the set gives false at the parse.
     */
    public final boolean isNotificationActive(String id) {
        boolean active = false;
        if (id != null) {
            if (id.length() != 0) {
                SharedPreferences prefs = getSharedPreferences("QuickReminderSettings", MODE_PRIVATE);
                Set<String> activeIds = prefs.getStringSet("activeReminders", new HashSet<>());
                if (activeIds != null && activeIds.contains(id)) {
                    NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    if (manager != null) {
                        int parsedId;
                        try {
                            parsedId = Integer.parseInt(id);
                        } catch (NumberFormatException ignoredException) {
                            return false;
                        }
                        try {
                            for (StatusBarNotification notification : manager.getActiveNotifications()) {
                                if (notification.getId() == parsedId) {
                                    active = true;
                                    break;
                                }
                            }
                        } catch (Exception ignoredException) {
                            // Assume still showing when the active list cannot be read
                            active = true;
                        }
                    } else {
                        active = true;
                    }
                }
            }
        }
        return active;
    }
}
