/*
 * Backup agent whose backup and restore callbacks do nothing. Once a restore finishes, it asks for
 * reminders to be rescheduled, and it logs any RuntimeException from that step so the exception
 * does not propagate.
 */
package galrotix.quickreminder;

import android.app.backup.BackupAgent;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import unnamed.DialogHelper;

public class QuickReminderBackupAgent extends BackupAgent {

    @Override
    public final void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) {
    }

    @Override
    public final void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) {
    }

    @Override
    public final void onRestoreFinished() {
        super.onRestoreFinished();
        try {
            DialogHelper.rescheduleAfterRestore(this);
        } catch (RuntimeException e) {
            Log.e("QRBackup", "Post-restore alarm recovery failed safely", e);
        }
    }
}
