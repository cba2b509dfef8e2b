package galrotix.quickreminder;

import android.content.Intent;

import androidx.core.app.JobIntentService;

import unnamed.DialogHelper;

/**
 * Job target that StartService enqueues on API 26 and later.
 */
public class RestartIntentService extends JobIntentService {
    /** The boot restore: every active reminder's alarm is re-armed or its notification re-posted. */
    @Override
    protected final void onHandleWork(Intent intent) {
        DialogHelper.rescheduleAfterRestore(this);
    }
}
