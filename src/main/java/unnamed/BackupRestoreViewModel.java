package unnamed;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

// Restore state that survives BackupRestoreActivity's recreation; the work runs on one thread.
public final class BackupRestoreViewModel extends AndroidViewModel
{
    public static final Object lock = new Object();
    public static boolean restoring;
    public static boolean restoreSettings;

    public final Context context;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final MutableLiveData<RestoreState> state = new MutableLiveData<>();
    public Future<?> task;
    // The backup's entries of "QuickReminderSettings" (key to typed value): LoadBackupTask fills them, RestoreBackupTask writes them.
    public Map<String, Object> entries;

    public BackupRestoreViewModel(Application application) {
        super(application);
        context = application.getApplicationContext();
    }

    @Override
    protected void onCleared() {
        executor.shutdown();
    }
}
