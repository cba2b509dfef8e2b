/*
 * Receives speech recognizer callbacks for the reminder screen and routes recognised text by
 * activity.voiceInputMode: 11 targets the title, 22 the message and 33 the editor. Partial results
 * update the dialog and the target field as speech arrives. The final result closes the dialog,
 * resets the mode to 0 and writes the text, adding checklist items for list reminders and
 * optionally running smart scheduling. Errors close the dialog and clear the mode. The remaining
 * callbacks are empty.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.widget.Toast;

import java.util.ArrayList;

import galrotix.quickreminder.QuickReminder;
import galrotix.quickreminder.R;

public final class SpeechRecognitionListener implements RecognitionListener {
	@Override
	public final void onBeginningOfSpeech() {}
	
	@Override
	public final void onBufferReceived(byte[] buffer) {}
	
	@Override
	public final void onEndOfSpeech() {}
	
	@Override
	public final void onError(int error) {
		// The mode is read before it is reset, so a toast appears only if dictation was active.
		int originalMode = activity.voiceInputMode;
		activity.dismissDialog();
		activity.applyAfterDictation = false;
		activity.voiceInputMode = 0;
		// Following the SpeechRecognizer constants, 5 (ERROR_CLIENT) stays silent. 6 (speech
		// timeout) and 7 (no match) show "No speech detected", and any other error shows the
		// no-speech-app message.
		if (originalMode != 0 && error != 5) {
			String message;
			if (error != 7) {
				if (error != 6) {
					message = activity.getString(R.string.no_app_speech);
				} else {
					message = "No speech detected";
				}
			} else {
				message = "No speech detected";
			}

			Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
		}

	}
	
	@Override
	public final void onEvent(int eventType, Bundle params) {}
	
	@Override
	public final void onPartialResults(Bundle results) {
		String result = null;
		if (results != null) {
			ArrayList resultList = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
			if (resultList != null && !resultList.isEmpty()) {
				// Only the first, top-ranked candidate is used.
				result = (String)resultList.get(0);
			}
		}

		activity.setDialogMessage(result);
		int mode = activity.voiceInputMode;
		if (result != null && result.length() != 0) {
			if (mode == 11 && activity.titleInput != null) {
				activity.titleInput.setText(result);
				activity.titleInput.setSelection(activity.titleInput.length());
			} else if (mode == 22 && activity.messageInput != null && !activity.isListReminder) {
				activity.setFormattedText(result);
			} else if (mode == 33 && activity.editorInput != null) {
				activity.editorInput.setText(result);
				activity.editorInput.setSelection(activity.editorInput.length());
			}
		}

	}
	
	@Override
	public final void onReadyForSpeech(Bundle params) {}
	
	@Override
	public final void onResults(Bundle results) {
		String result = null;
		if (results != null) {
			ArrayList resultList = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
			if (resultList != null && !resultList.isEmpty()) {
				result = (String)resultList.get(0);
			}
		}

		// The mode is captured before it is reset to 0, so a partial result arriving after this
		// point writes nothing.
		int originalMode = activity.voiceInputMode;
		activity.setDialogMessage(result);
		activity.dismissDialog();
		activity.voiceInputMode = 0;
		if (result != null && result.length() != 0) {
			int length = result.length();
			if (length != 0) {
				if (originalMode == 11) {
					activity.titleInput.setText(result);
					activity.titleInput.setSelection(activity.titleInput.length());
				} else if (originalMode == 22) {
					if (!activity.isListReminder) {
						activity.showText(result);
					} else {
						// Text that is blank after trimming adds nothing to a list.
						String trimmedResult = result.trim();
						if (trimmedResult.length() != 0) {
							// When checklist rows are available, the text becomes a new unchecked
							// row and focus moves to it. Otherwise it is appended to the note as a
							// "[ ] " line, so "[ ] milk" plus "eggs" becomes "[ ] milk\n[ ] eggs".
							if (activity.isListMode() && activity.dynamicFieldsState != null && activity.contentLayout != null) {
								ChecklistItem newItem = new ChecklistItem(trimmedResult, false);
								activity.createRow(activity.dynamicFieldsState, newItem, null);
								QuickReminder.restoreEditorText(activity.dynamicFieldsState);
								activity.focusLastRow(activity.dynamicFieldsState, true);
							} else {
								String formattedList = activity.getNoteText();
								if (formattedList.length() == 0) {
									formattedList = "[ ] " + trimmedResult;
								} else {
									formattedList = formattedList + "\n[ ] " + trimmedResult;
								}

								activity.setFormattedText(formattedList);
							}
						}
					}
				} else if (originalMode == 33 && activity.editorInput != null) {
					activity.editorInput.setText(result);
					activity.editorInput.setSelection(activity.editorInput.length());
					if (activity.applyAfterDictation) {
						Dialog scheduleDialog = activity.scheduleDialog;
						if (scheduleDialog != null && scheduleDialog.isShowing()) {
							// applyAfterDictation is cleared first so that applySmartSchedule runs once per
							// dictation.
							activity.applyAfterDictation = false;
							activity.applySmartSchedule(activity.scheduleDialog, activity.editorInput);
						}
					}
				}

				return;
			}
		}

		// Reached only when the result is null or empty.
		Toast.makeText(activity, "No speech detected", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public final void onRmsChanged(float rmsdB) {}
	
	public final QuickReminder activity;
	
	public SpeechRecognitionListener(QuickReminder activity) {
		this.activity = activity;
	}
}
