/*
 * Plays one reminder's voice note at a time through a MediaPlayer, running as a foreground service
 * whose notification is either its own transport notification or the reminder's notification.
 * Static volatile fields publish the current reminder, path, state and progress to other code, and
 * static helpers build toggle intents and send stop requests. onStartCommand routes stop, seek and
 * toggle intents: a toggle pauses or resumes a prepared player, cancels one still preparing, or
 * releases the old player and prepares a new one asynchronously. Start, pause and stop keep audio
 * focus, the noisy-audio receiver, the media session and the notification in step, and stopping or
 * destruction restores or cancels the reminder's notification.
 */
package galrotix.quickreminder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.MediaPlayer;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.IOException;

import androidx.core.app.NotificationCompat;

import unnamed.AudioFocusListener;
import unnamed.AnimationEndAction;
import unnamed.VoiceNotePreparedListener;
import unnamed.PlatformCompat;
import unnamed.VoiceNoteCompletionListener;
import unnamed.VoiceNoteCompat;
import unnamed.MediaSessionCallback;
import unnamed.ReminderUtils;
import unnamed.ActivityStarter;
import unnamed.ActionReceiver;
import unnamed.ForegroundCompat;
import unnamed.ScheduledAction;
import unnamed.PathBuilder;
import unnamed.VoiceNoteErrorListener;

public class VoiceNotePlaybackService extends Service {
	private static final String ACTION_STOP_VOICE_NOTE_PLAYBACK = "galrotix.quickreminder.action.STOP_VOICE_NOTE_PLAYBACK";
	private static final String ACTION_TOGGLE_VOICE_NOTE = "galrotix.quickreminder.action.TOGGLE_VOICE_NOTE";
	private static final String ACTION_SEEK_VOICE_NOTE = "galrotix.quickreminder.action.SEEK_VOICE_NOTE";

	/**
	 * Static and volatile so that other components can read the playback state from other threads;
	 * each of these fields is cleared together by resetPlaybackState.
	 */
	public static volatile String currentReminderId;
	public static volatile String currentVoiceNotePath;
	public static volatile boolean preparing;
	public static volatile boolean playing;
	public static volatile int position;
	public static volatile int duration;
	/**
	 * Set by requestStop when asked to dismiss and cleared when a new note starts; a match makes
	 * stopPlayback cancel the reminder notification instead of refreshing it, and makes the
	 * notification updaters skip posting.
	 */
	public static volatile String dismissedReminderId;

	public final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Posted on the main handler one second after playback starts and removed on pause and
	 * release, so at most one copy is pending.
	 */
	public final ScheduledAction progressUpdater = new ScheduledAction(this, (byte) 17);
	public MediaPlayer mediaPlayer;
	public Notification currentNotification;
	public MediaSession mediaSession;
	public AudioManager audioManager;
	public AudioFocusRequest audioFocusRequest;
	public boolean prepared;
	public boolean hasAudioFocus;
	public boolean noisyReceiverRegistered;
	/**
	 * True when the reminder's own notification, built by ReminderUtils, serves as the foreground
	 * notification instead of the one built by buildNotification.
	 */
	public boolean usesPersistentNotification;
	/**
	 * Default notification id, used whenever the reminder id is not a positive integer.
	 */
	public int notificationId = 5656654;

	public final AudioFocusListener audioFocusListener = new AudioFocusListener(this);

	public final ActionReceiver noisyReceiver = new ActionReceiver(this, (byte) 2);

	public static void resetPlaybackState() {
		currentReminderId = null;
		currentVoiceNotePath = null;
		preparing = false;
		playing = false;
		position = 0;
		duration = 0;
	}

	/**
	 * Builds the service intent for a play/pause tap; it carries no path, so onStartCommand looks
	 * up the path and duration in the settings.
	 */
	public static PendingIntent createToggleIntent(Context context, String reminderId) {
		final Intent intent = new Intent(context, VoiceNotePlaybackService.class)
				.setAction(ACTION_TOGGLE_VOICE_NOTE)
				.putExtra("voiceNoteReminderId", reminderId);
		// Numeric ids are mixed with a fixed value; other ids fall back to their hash.
		int requestCode;
		try {
			// Integer.parseInt also throws NumberFormatException for null, so a null id ends up
			// with request code 0 in the fallback.
			requestCode = Integer.parseInt(reminderId) ^ 0x564f4943;
		} catch (NumberFormatException e) {
			requestCode = reminderId == null ? 0 : reminderId.hashCode();
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			return PlatformCompat.getServicePendingIntent(context, requestCode, intent);
		}
		return PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	public static boolean isCurrentReminder(String reminderId) {
		return reminderId != null && reminderId.equals(currentReminderId);
	}

	public static boolean isCurrentVoiceNote(String reminderId, String voiceNotePath) {
		return isCurrentReminder(reminderId) && TextUtils.equals(voiceNotePath, currentVoiceNotePath);
	}

	public static void requestStop(Context context, String reminderId, String voiceNotePath, boolean dismiss) {
		// Only the reminder that is currently loaded can be stopped; a null path matches any path
		// of that reminder.
		if (context == null || !isCurrentReminder(reminderId)) return;
		if (voiceNotePath != null && !TextUtils.equals(voiceNotePath, currentVoiceNotePath)) return;
		if (dismiss) dismissedReminderId = reminderId;
		try {
			context.startService(new Intent(context, VoiceNotePlaybackService.class)
					.setAction(ACTION_STOP_VOICE_NOTE_PLAYBACK)
					.putExtra("voiceNoteReminderId", reminderId)
					.putExtra("voiceNotePath", voiceNotePath));
		} catch (RuntimeException e) {
			Log.w("QRVoicePlayback", "Unable to stop voice note playback", e);
		}
	}

	@Override
	public final IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public final void onCreate() {
		super.onCreate();
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel("voice_note_playback",
					getString(R.string.voice_note_playback_channel), NotificationManager.IMPORTANCE_LOW);
			channel.setDescription(getString(R.string.voice_note_playback_channel_description));
			channel.setSound(null, null);
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
		}
		mediaSession = new MediaSession(this, "QRVoicePlayback");
		mediaSession.setCallback(new MediaSessionCallback(this));
		mediaSession.setActive(true);
		updatePlaybackState();
	}

	@Override
	public final int onStartCommand(Intent intent, int flags, final int startId) {
		final String action = intent == null ? null : intent.getAction();
		final String requestedReminderId = intent == null ? null : intent.getStringExtra("voiceNoteReminderId");
		String requestedVoiceNotePath = intent == null ? null : intent.getStringExtra("voiceNotePath");

		if (ACTION_STOP_VOICE_NOTE_PLAYBACK.equals(action)) {
			// Read as: nothing loaded, or no id given, or (same id and either no path or the same
			// path). Any of these stops playback; a request for another reminder is ignored.
			if (currentReminderId == null || requestedReminderId == null
					|| requestedReminderId.equals(currentReminderId)
					&& (requestedVoiceNotePath == null || TextUtils.equals(requestedVoiceNotePath, currentVoiceNotePath))) {
				stopPlayback();
			}
			return START_NOT_STICKY;
		}

		if (ACTION_SEEK_VOICE_NOTE.equals(action)) {
			// Seeks only when both reminder id and path match the loaded note, so a stale seek
			// from an old notification does nothing.
			if (isCurrentVoiceNote(requestedReminderId, requestedVoiceNotePath)) {
				seekToPosition(intent.getIntExtra("voiceNotePosition", 0));
			}
			return START_NOT_STICKY;
		}

		// Unknown actions and toggles without a reminder id end this start request without
		// touching current playback.
		if (!ACTION_TOGGLE_VOICE_NOTE.equals(action) || TextUtils.isEmpty(requestedReminderId)) {
			stopSelfResult(startId);
			return START_NOT_STICKY;
		}

		// beginPlayback does nothing if a note is already loaded; stopPlayback then releases
		// whatever is loaded and stops the service.
		if (VoiceNoteRecordingService.isActive()) {
			// No playback while recording: enter the foreground, then stop at once.
			beginPlayback(requestedReminderId);
			stopPlayback();
			return START_NOT_STICKY;
		}

		final SharedPreferences settings =
				getSharedPreferences("QuickReminderSettings", Context.MODE_PRIVATE);
		final boolean useActiveNotification = ReminderUtils.isActiveReminder(
				settings, requestedReminderId);
		long requestedDuration = intent.getLongExtra("voiceNoteDuration", 0L);
		// Intents from buildNotification carry the path and duration, so this settings lookup only
		// runs for intents without a path, such as those from createToggleIntent.
		if (TextUtils.isEmpty(requestedVoiceNotePath)) {
			requestedVoiceNotePath = PathBuilder.getStringPref(
					requestedReminderId, "voiceNotePath", settings, null);
			requestedDuration = settings.getLong(requestedReminderId + "voiceNoteDuration", 0L);
		}
		if (!VoiceNoteCompat.hasPlayableContent(this, requestedVoiceNotePath)) {
			// When nothing is loaded, the service briefly enters and leaves the foreground and is
			// stopped again; when a note is already loaded, playback is left untouched.
			final boolean alreadyActive = currentReminderId != null;
			if (!alreadyActive) beginPlayback(requestedReminderId);
			handler.post(new AnimationEndAction(this, (byte) 4));
			if (useActiveNotification) {
				ReminderUtils.refreshNotification(getApplicationContext(), requestedReminderId);
			}
			if (!alreadyActive) stopSelfResult(startId);
			return START_NOT_STICKY;
		}

		// A second toggle on the same note while it is still preparing cancels it entirely instead
		// of queueing a start.
		if (isCurrentVoiceNote(requestedReminderId, requestedVoiceNotePath) && preparing) {
			stopPlayback();
			return START_NOT_STICKY;
		}
		if (isCurrentVoiceNote(requestedReminderId, requestedVoiceNotePath)
				&& mediaPlayer != null && prepared) {
			boolean isPlaying;
			try {
				// If the player throws here it is treated as not playing, so the toggle tries to
				// start it.
				isPlaying = mediaPlayer.isPlaying();
			} catch (RuntimeException e) {
				isPlaying = false;
			}
			if (isPlaying) {
				pausePlayback();
			} else {
				startPlayback();
			}
			return START_NOT_STICKY;
		}

		// Switching to another voice note: release the previous one first.
		final String previousReminderId = currentReminderId;
		// Captured before resetPlaybackState clears the shared fields, so the previous reminder
		// can still be identified below.
		final boolean previousUsesPersistentNotification = usesPersistentNotification;
		releasePlayer();
		stopForegroundCompat();
		resetPlaybackState();
		// Restore the previous reminder's own notification.
		if (previousUsesPersistentNotification && previousReminderId != null
				&& !previousReminderId.equals(requestedReminderId)
				&& !previousReminderId.equals(dismissedReminderId)) {
			ReminderUtils.refreshNotification(getApplicationContext(), previousReminderId);
		}
		currentReminderId = requestedReminderId;
		currentVoiceNotePath = requestedVoiceNotePath;
		usesPersistentNotification = useActiveNotification;
		dismissedReminderId = null;
		preparing = true;
		playing = false;
		position = 0;
		// Clamps the long duration into int range, for example -5 becomes 0 and 3000000000 becomes
		// Integer.MAX_VALUE.
		duration = (int) Math.min(Integer.MAX_VALUE, Math.max(0L, requestedDuration));
		int requestedNotificationId = 5656654;
		try {
			// A positive numeric reminder id doubles as the notification id, for example "42"
			// gives 42, while "-3" or "abc" keep 5656654.
			final int parsedId = Integer.parseInt(requestedReminderId);
			if (parsedId > 0) {
				requestedNotificationId = parsedId;
			}
		} catch (NumberFormatException ignored) {
		}
		notificationId = requestedNotificationId;
		final Notification notification = useActiveNotification
				? ReminderUtils.buildNotification(getApplicationContext(), requestedReminderId)
				: buildNotification();
		// No player exists yet at this point, so only the shared state needs resetting before
		// stopping.
		if (notification == null) {
			resetPlaybackState();
			stopSelf();
			return START_NOT_STICKY;
		}

		mediaPlayer = new MediaPlayer();
		prepared = false;
		try {
			// Stored before entering the foreground so later progress refreshes have a
			// notification to clone; being inside the try, a failure to enter the foreground also
			// leads to stopPlayback.
			currentNotification = notification;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				ForegroundCompat.startForeground(this, notificationId,
						notification);
			} else {
				startForeground(notificationId, notification);
			}
			updateMetadata();
			updatePlaybackState();
			mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_MEDIA)
					.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
					.build());
			// Source, listeners and prepareAsync must follow setAudioAttributes; prepareAsync
			// returns at once and the prepared listener, given this reminder id and path,
			// continues once the player is ready.
			VoiceNoteCompat.setPlayerSource(this, mediaPlayer, requestedVoiceNotePath);
			mediaPlayer.setOnPreparedListener(new VoiceNotePreparedListener(
					this, requestedReminderId, requestedVoiceNotePath));
			mediaPlayer.setOnCompletionListener(new VoiceNoteCompletionListener(this));
			mediaPlayer.setOnErrorListener(new VoiceNoteErrorListener(this));
			mediaPlayer.prepareAsync();
		} catch (IOException | RuntimeException e) {
			Log.w("QRVoicePlayback", "Unable to prepare voice note", e);
			stopPlayback();
		}
		return START_NOT_STICKY;
	}

	public final void startPlayback() {
		// Does nothing unless the player is prepared, and audio focus is requested first so a
		// refused request leaves the note paused.
		if (mediaPlayer == null || !prepared || !requestAudioFocus()) return;
		try {
			// The noisy-audio receiver is registered before start so unplugging headphones can be
			// handled from the first moment of sound.
			registerNoisyReceiver();
			mediaPlayer.start();
			playing = true;
			updatePlaybackState();
			updateNotification();
			// Removing before posting keeps a single pending progress update even when start is
			// called repeatedly.
			handler.removeCallbacks(progressUpdater);
			handler.postDelayed(progressUpdater, 1000L);
		} catch (RuntimeException e) {
			stopPlayback();
		}
	}

	public final void pausePlayback() {
		if (mediaPlayer == null || !prepared) return;
		try {
			// Pausing a player that isn't playing, or whose state can't be read, is a no-op, so
			// focus and the receiver stay as they are.
			if (!mediaPlayer.isPlaying()) return;
		} catch (RuntimeException e) {
			return;
		}
		try {
			mediaPlayer.pause();
			// Read after pause so the stored position matches where playback halted; negative
			// values are clamped to 0.
			position = Math.max(0, mediaPlayer.getCurrentPosition());
		} catch (RuntimeException ignored) {
		}
		playing = false;
		handler.removeCallbacks(progressUpdater);
		abandonAudioFocus();
		if (noisyReceiverRegistered) {
			try {
				unregisterReceiver(noisyReceiver);
			} catch (IllegalArgumentException ignored) {
			}
			noisyReceiverRegistered = false;
		}
		updatePlaybackState();
		updateNotification();
	}

	public final void stopPlayback() {
		// The id, notification choice and notification id are captured before they are reset,
		// since the notification handling at the end needs the old values.
		final String reminderId = currentReminderId;
		final boolean useActiveNotification = usesPersistentNotification;
		final int serviceNotificationId = notificationId;
		notificationId = 5656654;
		usesPersistentNotification = false;
		releasePlayer();
		resetPlaybackState();
		stopForegroundCompat();
		// With the reminder's own notification, it is refreshed back to its normal form or, when
		// dismissed, cancelled; otherwise the service's transport notification is cancelled by its
		// id.
		if (useActiveNotification && reminderId != null) {
			// A reminder marked dismissed only gets its notification cancelled.
			if (reminderId.equals(dismissedReminderId)) {
				int reminderNotificationId = 5656654;
				try {
					final int parsedId = Integer.parseInt(reminderId);
					if (parsedId > 0) {
						reminderNotificationId = parsedId;
					}
				} catch (NumberFormatException ignored) {
				}
				((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
						.cancel(reminderNotificationId);
			} else {
				ReminderUtils.refreshNotification(getApplicationContext(), reminderId);
			}
		} else {
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
					.cancel(serviceNotificationId);
		}
		currentNotification = null;
		updatePlaybackState();
		// Runs last, after the notification is settled; onDestroy will then release again, which
		// is harmless because the player and receiver are already cleared.
		stopSelf();
	}
	public final Notification buildNotification() {
		final Intent openReminder = new Intent(this, QuickReminder.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
				.putExtra("voiceNoteReminderId", currentReminderId);
		// Uses notificationId as the request code, so each reminder's open-reminder intent is kept
		// apart.
		final PendingIntent contentIntent = PendingIntent.getActivity(
				this, notificationId, openReminder,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		final String reminderId = currentReminderId;
		final String voiceNotePath = currentVoiceNotePath;
		// Carries path and duration so a tap on this action resumes the same note without a
		// settings lookup.
		final Intent toggle = new Intent(this, VoiceNotePlaybackService.class)
				.setAction(ACTION_TOGGLE_VOICE_NOTE)
				.putExtra("voiceNoteReminderId", reminderId)
				.putExtra("voiceNotePath", voiceNotePath)
				.putExtra("voiceNoteDuration", (long) duration);
		// Combining the id and path hashes keeps play/pause intents of different notes from
		// replacing one another.
		final int requestCode = reminderId.hashCode() ^ (voiceNotePath == null ? 0 : voiceNotePath.hashCode());
		final PendingIntent playPause = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? PlatformCompat.getServicePendingIntent(this, requestCode, toggle)
				: PendingIntent.getService(this, requestCode, toggle,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "voice_note_playback");
		builder.setSmallIcon(R.drawable.ic_keyboard_voice_black_24dp);
		builder.setContentTitle(getString(R.string.voice_note));
		builder.setContentText(getString(playing ? R.string.voice_note_playing
				: R.string.voice_note_paused));
		builder.setContentIntent(contentIntent);
		builder.setCategory(Notification.CATEGORY_TRANSPORT);
		builder.setColor(Color.WHITE);
		// Swipe-dismissable only while paused; playing or preparing keeps it ongoing.
		builder.setOngoing(playing || preparing);
		builder.setOnlyAlertOnce(true);
		builder.setShowWhen(true);
		// The maximum is at least 1 so a zero duration still gives a valid bar, and the bar is
		// indeterminate while preparing.
		builder.setProgress(Math.max(1, duration), position, preparing);
		builder.addAction(playing ? R.drawable.ic_pause_black_24dp
						: R.drawable.ic_play_arrow_black_24dp,
				getString(R.string.play_pause_voice_note), playPause);
		return builder.build();
	}

	public final void updateNotification() {
		// Skipped with nothing loaded or when the current reminder was marked dismissed, so a
		// dismissed notification is not posted again.
		if (currentReminderId == null || currentReminderId.equals(dismissedReminderId)) return;
		currentNotification = usesPersistentNotification
				? ReminderUtils.buildNotification(this, currentReminderId)
				: buildNotification();
		if (currentNotification != null) {
			if (usesPersistentNotification) {
				ReminderUtils.postNotification(this, notificationId, currentNotification);
			} else {
				((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
						.notify(notificationId, currentNotification);
			}
		}
	}

	// Updates only the progress views of a copy of the cached notification.
	public final void refreshNotification() {
		if (currentReminderId == null || currentNotification == null
				|| currentReminderId.equals(dismissedReminderId)) return;
		if (!usesPersistentNotification) {
			// The service's own notification is simply rebuilt.
			updateNotification();
			return;
		}
		// Works on a clone so the cached notification keeps its original views and each refresh
		// starts from it.
		final Notification base = currentNotification.clone();
		updateProgressViews(base.contentView);
		updateProgressViews(base.bigContentView);
		ReminderUtils.postNotification(this, notificationId, base);
	}

	/**
	 * Reads the static position and duration, so it reflects whatever note is currently loaded.
	 */
	public static void updateProgressViews(RemoteViews views) {
		if (views == null) return;
		views.setProgressBar(R.id.voiceNoteNotificationProgress,
				Math.max(1, duration), position, false);
		views.setTextViewText(R.id.voiceNoteNotificationElapsed,
				VoiceNoteCompat.formatDuration(position));
		views.setTextViewText(R.id.voiceNoteNotificationDuration,
				VoiceNoteCompat.formatDuration(duration));
	}

	public final void updateMetadata() {
		if (mediaSession == null) return;
		mediaSession.setMetadata(new MediaMetadata.Builder()
				.putString(MediaMetadata.METADATA_KEY_TITLE, getString(R.string.voice_note))
				.putLong(MediaMetadata.METADATA_KEY_DURATION, duration)
				.build());
	}

	public final void updatePlaybackState() {
		if (mediaSession == null) return;
		int state;
		// Preparing takes priority over playing; a loaded but idle note reports paused, and with
		// nothing loaded the session reports stopped.
		if (preparing) {
			state = PlaybackState.STATE_BUFFERING;
		} else if (playing) {
			state = PlaybackState.STATE_PLAYING;
		} else if (currentReminderId != null) {
			state = PlaybackState.STATE_PAUSED;
		} else {
			state = PlaybackState.STATE_STOPPED;
		}
		mediaSession.setPlaybackState(new PlaybackState.Builder()
				.setActions(PlaybackState.ACTION_PLAY
						| PlaybackState.ACTION_STOP
						| PlaybackState.ACTION_PAUSE
						| PlaybackState.ACTION_PLAY_PAUSE
						| PlaybackState.ACTION_SEEK_TO)
				.setState(state, Math.max(0, position), playing ? 1f : 0f)
				.build());
	}

	public final void releasePlayer() {
		handler.removeCallbacks(progressUpdater);
		final MediaPlayer player = mediaPlayer;
		// The field is cleared before the player calls so a failure partway still leaves no player
		// reachable, and each call is guarded separately so a failed stop or reset still allows
		// release.
		mediaPlayer = null;
		prepared = false;
		if (player != null) {
			try {
				player.stop();
			} catch (RuntimeException ignored) {
			}
			try {
				player.reset();
			} catch (RuntimeException ignored) {
			}
			try {
				player.release();
			} catch (RuntimeException ignored) {
			}
		}
		abandonAudioFocus();
		if (noisyReceiverRegistered) {
			try {
				unregisterReceiver(noisyReceiver);
			} catch (IllegalArgumentException ignored) {
			}
			noisyReceiverRegistered = false;
		}
	}

	public final boolean requestAudioFocus() {
		// Without an AudioManager, focus is treated as granted so playback can still start.
		if (audioManager == null) return true;
		final int result;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Built once and reused, because the same request object is needed later to abandon
			// focus.
			if (audioFocusRequest == null) {
				final AudioAttributes attributes = new AudioAttributes.Builder()
						.setUsage(AudioAttributes.USAGE_MEDIA)
						.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
						.build();
				audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
						.setAudioAttributes(attributes)
						.setOnAudioFocusChangeListener(audioFocusListener)
						.build();
			}
			result = audioManager.requestAudioFocus(audioFocusRequest);
		} else {
			result = audioManager.requestAudioFocus(audioFocusListener,
					AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		}
		hasAudioFocus = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
		return hasAudioFocus;
	}

	public final void abandonAudioFocus() {
		// Only abandons focus actually held, so repeated pause and release calls don't abandon
		// twice.
		if (!hasAudioFocus || audioManager == null) return;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && audioFocusRequest != null) {
			PlatformCompat.abandonAudioFocusRequest(audioManager, audioFocusRequest);
		} else {
			audioManager.abandonAudioFocus(audioFocusListener);
		}
		hasAudioFocus = false;
	}

	public final void registerNoisyReceiver() {
		// The flag prevents double registration; pause and release unregister and clear it.
		if (noisyReceiverRegistered) return;
		final IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			PlatformCompat.registerReceiverCompat(this, noisyReceiver, filter);
		} else {
			registerReceiver(noisyReceiver, filter);
		}
		noisyReceiverRegistered = true;
	}

	public final void beginPlayback(String reminderId) {
		// Enters the foreground with a transport notification for this reminder, then leaves it
		// and resets the shared state at once, so currentReminderId is null again on return.
		if (currentReminderId != null) return; // A playback episode is already active.
		currentReminderId = reminderId;
		currentVoiceNotePath = "";
		usesPersistentNotification = false;
		preparing = true;
		int reminderNotificationId = 5656654;
		try {
			final int parsedId = Integer.parseInt(reminderId);
			if (parsedId > 0) {
				reminderNotificationId = parsedId;
			}
		} catch (NumberFormatException ignored) {
		}
		notificationId = reminderNotificationId;
		currentNotification = buildNotification();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			ForegroundCompat.startForeground(this, notificationId,
					currentNotification);
		} else {
			startForeground(notificationId, currentNotification);
		}
		stopForegroundCompat();
		resetPlaybackState();
	}

	public final void seekToPosition(int targetPosition) {
		if (mediaPlayer == null || !prepared) return;
		try {
			// Clamps the target to at most the duration, for example 90000 with a duration of
			// 60000 seeks to 60000 and stores that as the position.
			mediaPlayer.seekTo(Math.min(targetPosition, Math.max(0, duration)));
			position = Math.min(targetPosition, Math.max(0, duration));
			updatePlaybackState();
			refreshNotification();
		} catch (RuntimeException e) {
			Log.w("QRVoicePlayback", "Unable to seek voice note", e);
		}
	}

	public final void stopForegroundCompat() {
		// From API 24 the helper is used; older releases use the deprecated form, which also
		// removes the notification.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			ActivityStarter.stopForeground(this);
		} else {
			//noinspection deprecation
			stopForeground(true);
		}
	}

	@Override
	public final void onDestroy() {
		final String reminderId = currentReminderId;
		final boolean useActiveNotification = usesPersistentNotification;
		releasePlayer();
		// Cleared before the foreground ends so the media session and readers of the static fields
		// no longer see a note.
		resetPlaybackState();
		usesPersistentNotification = false;
		notificationId = 5656654;
		stopForegroundCompat();
		// Restore the active reminder's notification unless it was marked dismissed.
		if (useActiveNotification && reminderId != null
				&& !reminderId.equals(dismissedReminderId)) {
			ReminderUtils.refreshNotification(getApplicationContext(), reminderId);
		}
		// The session is deactivated before release, and the field is nulled so later updates
		// return early.
		if (mediaSession != null) {
			mediaSession.setActive(false);
			mediaSession.release();
			mediaSession = null;
		}
		super.onDestroy();
	}
}
