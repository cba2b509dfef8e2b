package galrotix.quickreminder;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command: launches QuickReminder as the launcher does (MAIN / LAUNCHER) and writes PNGs
 * of its window, of the reminder list panel and of the schedule dialog to target/screens (or the
 * folder named by -Dscreens.dir). Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h760dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), QuickReminder.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A user who allowed notifications and exact alarms.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        QuickReminder q = Robolectric.buildActivity(QuickReminder.class, launch).setup().visible().get();
        idle();
        shot(q.getWindow().getDecorView(), new File(dir, "1-quick-reminder.png"));

        q.titleInput.setText("Water the plants");
        q.messageInput.setText("The big fern too");
        q.findViewById(R.id.saveButton).performClick();
        q.findViewById(R.id.toolList).performClick();
        idle();
        shot(q.getWindow().getDecorView(), new File(dir, "2-list-panel.png"));

        q.dismissActionPanel();
        q.titleInput.setText("Dentist");
        q.findViewById(R.id.scheduleButton).performClick();
        idle();
        shot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new File(dir, "3-schedule-dialog.png"));
        System.out.println("Screens written to " + dir.getAbsolutePath());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays a window's view out at its width (the screen's if none yet) and draws it into a PNG. */
    static void shot(View view, File file) throws Exception {
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        int width = view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
