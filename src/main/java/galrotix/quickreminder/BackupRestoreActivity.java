/*
 * Shows the backup restore screen and drives a restore through a view model that outlives activity
 * recreation. On creation, the activity applies the stored theme and observes the view model
 * state. It starts a load of the backup named by the intent's data URI, but only for a fresh view
 * model. restoreBackup claims the restore under a shared lock, moves the state to RESTORING, stops
 * voice note playback and submits the restore task to the view model's executor. onDestroy
 * dismisses any open dialog.
 */
package galrotix.quickreminder;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import unnamed.ActivityObserver;
import unnamed.BackupJob;
import unnamed.BackupRestoreViewModel;
import unnamed.LoadBackupTask;
import unnamed.RestoreBackupTask;
import unnamed.RestoreState;

public class BackupRestoreActivity extends AppCompatActivity {

    public static final int
            defaultState = 0;

    public Dialog dialog;

    public BackupRestoreViewModel viewModel;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The theme is chosen before super.onCreate so that views created afterwards use it.
        SharedPreferences sharedPreferences = getSharedPreferences("QuickReminderSettings", Context.MODE_PRIVATE);
        setTheme(sharedPreferences.getBoolean("isDarkTheme", false) ? R.style.AppThemeDark : R.style.AppThemeMain);
        super.onCreate(savedInstanceState);

        viewModel = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(getApplication())).get(BackupRestoreViewModel.class);

        viewModel.state.observe(this, new ActivityObserver(this, (byte) 4));

        // The state survives recreation, so loading is only started once
        RestoreState currentState = viewModel.state.getValue();
        // A state not set yet counts as no state, so only a fresh view model starts a load.
        if (currentState != null) {
            return;
        }

        Uri restoreFile = getIntent().getData();
        viewModel.state.setValue(RestoreState.LOADING);
        viewModel.task = viewModel.executor.submit(new LoadBackupTask(viewModel, restoreFile, (byte) 1));
    }

    @Override
    public final void onDestroy() {
        if (dialog != null) {
            dialog.setOnCancelListener(null);
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }

    public final void restoreBackup(boolean restoreSettings) {
        // This early check only gives quick feedback; the same condition is checked again under
        // the lock below.
        if (VoiceNoteRecordingService.isActive()) {
            Toast.makeText(this, R.string.import_backup_voice_busy, Toast.LENGTH_LONG).show();
            return;
        }

        // The check and the setting of the static flags happen together under one lock, so two
        // calls cannot both pass. Any state other than READY, or a running backup, restore or
        // recording, rejects the request.
        synchronized (BackupRestoreViewModel.lock) {
            if (viewModel.state.getValue() != RestoreState.READY ||
                    VoiceNoteRecordingService.isActive() || BackupRestoreViewModel.restoring ||
                    BackupJob.running) {
                Toast.makeText(this, R.string.import_backup_already_running, Toast.LENGTH_LONG).show();
                return;
            }
            BackupRestoreViewModel.restoreSettings = restoreSettings;
            BackupRestoreViewModel.restoring = true;
        }
        // The state becomes RESTORING only after the lock is released and the restore has been
        // claimed, so a second tap sees it as already running.
        viewModel.state.setValue(RestoreState.RESTORING);
        Context context = viewModel.context;
        // Playback is stopped before the restore task starts.
        context.stopService(new Intent(context, VoiceNotePlaybackService.class));
        viewModel.task = viewModel.executor.submit(new RestoreBackupTask((byte) 0, viewModel, context, restoreSettings));
    }
}
