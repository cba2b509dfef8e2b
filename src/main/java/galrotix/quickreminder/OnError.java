/*
 * Crash screen that builds a text report from the SDK level, the Android release, the crash
 * details carried in the intent and the activity log extra. When the report mentions
 * startForegroundService, it shows a recovery toast and ends the whole process with exit code 10
 * instead of showing the screen. Otherwise it wires a close button and an email button, and the
 * email button receives the full report.
 */
package galrotix.quickreminder;

import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import unnamed.NoClickListener;
import unnamed.ReminderActionListener;

public class OnError extends AppCompatActivity {
    public OnError activity = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        activity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.error_activity);

        String androidOS = "SDK Version: " + Build.VERSION.SDK_INT;
        androidOS += ("\nAndroid Version: " + Build.VERSION.RELEASE);
        String errorDetails = androidOS + "\n";
        errorDetails += CustomActivityOnCrash.getAllErrorDetailsFromIntent(this, getIntent());
        errorDetails += "\n\n Activity Log: \n";
        errorDetails += getIntent().getStringExtra("cat.ereza.customactivityoncrash.EXTRA_ACTIVITY_LOG");

        if (errorDetails.contains("startForegroundService")) {
            Toast.makeText(this, R.string.recovery_toast, Toast.LENGTH_SHORT).show();
            // finish() alone would leave the process alive; killProcess and System.exit end it, so
            // the button wiring below is never reached on this path.
            activity.finish();
            Process.killProcess(Process.myPid());
            System.exit(10);
        }

        findViewById(R.id.close).setOnClickListener(new NoClickListener(this, (byte) 1));
        findViewById(R.id.email).setOnClickListener(new ReminderActionListener(this, errorDetails, (byte) 0));
    }
}
