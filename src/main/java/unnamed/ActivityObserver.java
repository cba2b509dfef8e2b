/*
 * Turns each restore state from the LiveData into UI on BackupRestoreActivity, keeping at most one
 * dialog in the activity's dialog field. Each change first removes the previous dialog. LOADING
 * and RESTORING show a message the user cannot dismiss, READY asks how to restore, and DONE or any
 * other state shows a toast and finishes.
 */
package unnamed;

import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;

import galrotix.quickreminder.BackupRestoreActivity;
import galrotix.quickreminder.R;

// Shows each restore state of BackupRestoreActivity: progress, the confirmation, the outcome.
public final class ActivityObserver implements Observer<RestoreState>
{
    public final byte mode;
    public final BackupRestoreActivity activity;

    public ActivityObserver(BackupRestoreActivity activity, byte mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onChanged(RestoreState state) {
        // The old dialog loses its cancel listener before it is dismissed, and the field is
        // cleared, so only the dialog shown below is tracked.
        if (activity.dialog != null) {
            activity.dialog.setOnCancelListener(null);
            activity.dialog.dismiss();
            activity.dialog = null;
        }
        switch (state) {
            case LOADING:
            case RESTORING:
                // setCancelable(false) ignores Back and outside taps while work runs; only the
                // next state change removes this dialog.
                activity.dialog = new AlertDialog.Builder(activity)
                        .setMessage(state == RestoreState.LOADING ? R.string.restore_loading : R.string.restore_running)
                        .setCancelable(false)
                        .show();
                return;
            case READY:
                // Restore passes false (reminders only) and the neutral button passes true
                // (settings too); Cancel, Back or an outside tap finishes the activity.
                activity.dialog = new AlertDialog.Builder(activity)
                        .setTitle(R.string.restore_title)
                        .setMessage(R.string.restore_message)
                        .setPositiveButton(R.string.restore_reminders, (dialog, which) -> activity.restoreBackup(false))
                        .setNeutralButton(R.string.restore_with_settings, (dialog, which) -> activity.restoreBackup(true))
                        .setNegativeButton(android.R.string.cancel, (dialog, which) -> activity.finish())
                        .setOnCancelListener(dialog -> activity.finish())
                        .show();
                return;
            case DONE:
                Toast.makeText(activity, R.string.restore_done, Toast.LENGTH_LONG).show();
                activity.finish();
                return;
            // Any state without its own case, such as a failure, ends here.
            default:
                Toast.makeText(activity, R.string.restore_failed, Toast.LENGTH_LONG).show();
                activity.finish();
        }
    }
}
