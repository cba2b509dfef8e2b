/*
 * A single Runnable that does one of several deferred jobs, chosen by the kind byte, with host and
 * payload cast to the types that job expects. Kinds 0 and 3 adjust a showing dialog, and kinds 1
 * and 4 reset view animation state before running a callback. Kind 2 launches an intent from
 * NewReminderTile, kind 5 sets a list's minimum height, and kind 6 reads a voice note's audio
 * format. Every other kind decodes a voice note into the transcriber's file descriptor. Both voice
 * note jobs report back by posting tasks to the transcriber's handler.
 */
package unnamed;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.io.FileOutputStream;
import java.io.IOException;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import galrotix.quickreminder.NewReminderTile;
import galrotix.quickreminder.QuickReminder;
import galrotix.quickreminder.R;
import galrotix.quickreminder.ViewReminder;

public final class DispatchTask implements Runnable {
	public final byte kind;
	public final Object payload;
	public final Object host;

	/**
	 * Builds a kind 1 task, in which the view's alpha and scale are reset to 1 before the action
	 * runs.
	 */
	public DispatchTask(View view, AnimationEndAction action) {
		this.kind = 1;
		this.payload = view;
		this.host = action;
	}

	/**
	 * host and payload must have the types that the chosen kind casts them to, or run throws
	 * ClassCastException.
	 */
	public DispatchTask(Object host, Object payload, byte kind) {
		this.kind = kind;
		this.host = host;
		this.payload = payload;
	}

	public final void run() {
		switch (this.kind) {
			case 0: {
				ExpandedDialog dialog = (ExpandedDialog) this.host;
				View view = (View) this.payload;
				if (!dialog.isShowing()) {
					return;
				} else {
					// The showing state is checked again after DialogHelper.prepare. The decor
					// view post happens only while the dialog still shows and has a window and a
					// decor view.
					DialogHelper.prepare(dialog);
					Window window = dialog.getWindow();
					if (window == null) {
						return;
					} else if (!dialog.isShowing()) {
						return;
					} else {
						View decorView = window.getDecorView();
						if (decorView == null) {
							return;
						} else {
							decorView.post(new ViewPostRunnable(decorView, view, dialog));
							return;
						}
					}
				}
			}
			case 1: {
				View view = (View) this.payload;
				AnimationEndAction action = (AnimationEndAction) this.host;
				view.setAlpha(1.0F);
				view.setScaleX(1.0F);
				view.setScaleY(1.0F);
				action.run();
				return;
			}
			case 2: {
				NewReminderTile tile = (NewReminderTile) this.host;
				Intent intent = (Intent) this.payload;
				// On UPSIDE_DOWN_CAKE and above, the intent is wrapped in an immutable
				// PendingIntent with request code 1 that updates any matching pending intent.
				// Older releases pass the intent to ActivityStarter.start.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
					TileServiceHelper.startActivityAndCollapse(tile, PendingIntent.getActivity(tile, 1, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
				} else {
					ActivityStarter.start(tile, intent);
				}

				return;
			}
			case 3: {
				QuickReminder reminder = (QuickReminder) this.host;
				Dialog dialog = (Dialog) this.payload;
				if (!dialog.isShowing()) {
					return;
				} else {

					Window window = dialog.getWindow();
					View dialogView = dialog.findViewById(R.id.dialog);
					ScrollView scrollView = dialog.findViewById(R.id.SCROLLER_ID);
					// Sizing is skipped when the window, the dialog view or the scroll view is
					// missing.
					if (window != null && dialogView != null && scrollView != null) {
						View decor = window.getDecorView();
						int screenHeight = reminder.getResources().getDisplayMetrics().heightPixels;
						WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(decor);
						if (insets != null) {
							// system bar insets
							int topInset = insets.getStableInsetTop();
							int bottomInset = insets.getStableInsetBottom();
							screenHeight = Math.max(reminder.dpToPx(240.0F), screenHeight - topInset - bottomInset);
						}

						// The target height is 84% of the usable height, capped at the usable
						// height minus 32 dp, and never below 240 dp. If dpToPx(32) gave 96 and
						// dpToPx(240) gave 720, a usable height of 2150 gives a desired height of
						// 1806, a cap of 2054 and a target of 1806.
						int desiredDialogHeight = Math.round(screenHeight * 0.84F);
						int dialogMargin = Math.max(reminder.dpToPx(240.0F), screenHeight - reminder.dpToPx(32.0F));
						int targetHeight = Math.max(reminder.dpToPx(240.0F), Math.min(desiredDialogHeight, dialogMargin));
						// Before the dialog view is laid out its width is 0, so the decor width is
						// used instead. If that is also 0, the width is measured unspecified.
						int width = dialogView.getWidth();
						if (width <= 0) {
							width = decor.getWidth();
						}

						// The height is left unspecified so the full content height is measured.
						int widthSpec = width > 0
								? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
								: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
						int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
						dialogView.measure(widthSpec, heightSpec);

						int measuredHeight = dialogView.getMeasuredHeight();

						ViewGroup.LayoutParams dialogParams = dialogView.getLayoutParams();
						ViewGroup.LayoutParams scrollParams = scrollView.getLayoutParams();
						// If the content is taller than the target, the dialog is fixed at the
						// target and the scroll view gets height 0 with weight 1, so it fills the
						// remaining space and scrolls. Otherwise both views wrap their content
						// again, which undoes any earlier cap.
						if (measuredHeight > targetHeight && dialogParams != null && scrollParams instanceof LinearLayout.LayoutParams) {
							dialogParams.height = targetHeight;
							dialogView.setLayoutParams(dialogParams);

							LinearLayout.LayoutParams scroller = (LinearLayout.LayoutParams) scrollParams;
							scroller.height = 0;
							scroller.weight = 1.0F;
							scrollView.setLayoutParams(scroller);
						} else {
							if (dialogParams != null) {
								dialogParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
								dialogView.setLayoutParams(dialogParams);
							}

							if (scrollParams instanceof LinearLayout.LayoutParams) {
								LinearLayout.LayoutParams scroller = (LinearLayout.LayoutParams) scrollParams;
								scroller.height = ViewGroup.LayoutParams.WRAP_CONTENT;
								scroller.weight = 0.0F;
								scrollView.setLayoutParams(scroller);
							}
						}

						int finalHeight;
						// A measured height of 0 falls back to the target. With a measured height
						// of 2500 and a target of 1806, the window gets 1806.
						if (measuredHeight > 0) {
							finalHeight = Math.min(measuredHeight, targetHeight);
						} else {
							finalHeight = targetHeight;
						}

						WindowManager.LayoutParams attributes = window.getAttributes();
						if (attributes != null) {
							attributes.height = finalHeight;
							window.setAttributes(attributes);
						}

						window.setGravity(Gravity.CENTER);
						dialogView.requestLayout();
						scrollView.requestLayout();
						return;
					} else {
						return;
					}
				}
			}
			case 4: {
				QuickReminder reminder = (QuickReminder) this.host;
				Runnable runnable = (Runnable) this.payload;
				QuickReminder.resetViewAnimation(reminder.emptyView);
				runnable.run();
				return;
			}
			case 5: {
				ViewReminder reminder = (ViewReminder) this.host;
				LinearLayout list = (LinearLayout) this.payload;
				int height = reminder.availableListHeight(list);
				// A non-positive available height leaves the list unchanged. Otherwise its minimum
				// height is set to at least 48 dp before the list layout is updated.
				if (height > 0) {
					list.setMinimumHeight(Math.max(reminder.dpToPx(48.0F), height));
					reminder.updateListLayout(false);
				}

				return;
			}
			case 6: {
				PermissionChecker transcriber = (PermissionChecker) this.host;
				String path = (String) this.payload;
				MediaExtractor extractor = new MediaExtractor();
				try {
					VoiceNoteCompat.setExtractorSource(transcriber.context, extractor, path);
					// Only the track index and its sample-rate and channel-count values are read.
					// The extractor is released in finally in every case, and any exception from
					// the release is ignored.
					int trackIndex = PermissionChecker.findAudioTrack(extractor);
					if (trackIndex < 0) {
						throw new IOException("Voice note has no audio track");
					}

					MediaFormat trackFormat = extractor.getTrackFormat(trackIndex);
					int sampleRate = trackFormat.getInteger("sample-rate");
					int channelCount = trackFormat.getInteger("channel-count");
					// Results and errors are posted to the transcriber's handler rather than
					// handled on this thread.
					transcriber.handler.post(new TranscriptResultTask(transcriber, path, sampleRate, channelCount));
				} catch (IOException | RuntimeException e) {
					Log.w("QRVoiceTranscript", "Unable to inspect voice note", e);
					transcriber.handler.post(new TranscriptErrorTask(transcriber, (byte) 1));
				} finally {
					try {
						extractor.release();
					} catch (RuntimeException e) {
					}
				}

				return;
			}
			default: {
				TranscriptDecodeTask task = (TranscriptDecodeTask) this.host;
				String path = (String) this.payload;
				PermissionChecker transcriber = task.transcriber;
				MediaExtractor extractor = new MediaExtractor();
				// The descriptor is moved out of the transcriber by clearing its field, and this
				// task closes it in finally.
				ParcelFileDescriptor parcelFileDescriptor = transcriber.descriptor;
				MediaCodec codec = null;
				transcriber.descriptor = null;

				try {
					// The stream writes through the descriptor and is closed by
					// try-with-resources. The finally block then releases the codec, the extractor
					// and the descriptor in that order, and ignores errors from each release.
					try (FileOutputStream stream = new FileOutputStream(parcelFileDescriptor.getFileDescriptor())) {
						VoiceNoteCompat.setExtractorSource(transcriber.context, extractor, path);
						int trackIndex = PermissionChecker.findAudioTrack(extractor);
						if (trackIndex < 0) {
							throw new IOException("Voice note has no audio track");
						}

						extractor.selectTrack(trackIndex);
						MediaFormat trackFormat = extractor.getTrackFormat(trackIndex);
						String mime = trackFormat.getString("mime");
						if (mime == null) {
							throw new IOException("Voice note audio format is unknown");
						}

						// The decoder is created for the track's mime type, configured with no
						// surface, no crypto and flags 0, and then started before decodeToStream
						// receives the extractor, the codec and the stream.
						codec = MediaCodec.createDecoderByType(mime);
						codec.configure(trackFormat, null, null, 0);
						codec.start();
						transcriber.decodeToStream(extractor, codec, stream);
					}
				} catch (IOException | RuntimeException e) {
					// Failures are logged and reported only when the transcriber is not cancelled.
					if (!transcriber.cancelled) {
						Log.w("QRVoiceTranscript", "Unable to decode voice note for transcription", e);
						transcriber.handler.post(new TranscriptErrorTask(transcriber, (byte) 1));
					}
				} finally {
					if (codec != null) {
						try {
							codec.stop();
						} catch (RuntimeException e) {
						}

						try {
							codec.release();
						} catch (RuntimeException e) {
						}
					}

					try {
						extractor.release();
					} catch (RuntimeException e) {
					}

					if (parcelFileDescriptor != null) {
						try {
							parcelFileDescriptor.close();
						} catch (IOException e) {
						}
					}
				}

				return;
			}
		}
	}
}
