/*
 * Runs a four-step first-launch setup shown as a dialog, or full height on tablets, that lets the
 * user pick preferences and check notification, exact alarm and overlay access. Switches start
 * from saved instance state if present, otherwise from the settings preferences. showStep redraws
 * the page for the current step, and updateStatus refreshes the access rows after resume and
 * permission results. finishSetup returns the choices in the result intent and marks setup as no
 * longer pending. isSetupPending is the static entry point that decides whether this flow is
 * needed at all.
 */
package galrotix.quickreminder;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.view.ViewCompat;

import java.util.Locale;

import unnamed.InsetsListener;
import unnamed.PermissionChecks;
import unnamed.SetupCheckedListener;
import unnamed.SetupClickListener;
import unnamed.SystemBarsController;
import unnamed.UiUtils;
import unnamed.WindowSupport;

public class GettingStartedActivity extends AppCompatActivity {
    /**
     * The pending flag lives in its own preferences file, separate from the settings file.
     */
    private static final String
            SETTINGS_PREF_FILENAME = "QuickReminderSettings",
            SETUP_PREF_FILENAME = "QuickReminderGettingStarted",
            KEY_SETUP_PENDING = "pending",
            KEY_NATURAL_LANGUAGE_HINT_SHOWN = "naturalLanguageHintShown_v116";
    public static final int
            initialStep = 0;
    /**
     * Must equal the length of the title, message and icon arrays in showStep.
     */
    private static final int
            totalSteps = 4;

    public SwitchCompat
            darkThemeSwitch,
            randomHighlightSwitch,
            groupNotificationsSwitch,
            lockScreenSwitch,
            spokenNotificationsSwitch,
            alarmAudioSwitch,
            naturalLanguageSwitch;
    /**
     * Zero-based page index, kept within 0 to totalSteps - 1.
     */
    public int step;
    /**
     * Gates both the natural language switch visibility and whether its value is returned.
     */
    public boolean isEnglish;

    public static boolean isSetupPending(QuickReminder quickReminder) {
        SharedPreferences preferences = quickReminder.getSharedPreferences(SETUP_PREF_FILENAME, MODE_PRIVATE);
        // The flag is computed only once. Setup is pending only when both the settings file and
        // the QuickReminder preferences are empty, as on a fresh install. An existing user with
        // any stored setting gets false. After that, the stored value is returned until
        // finishSetup writes false.
        if (!preferences.contains(KEY_SETUP_PENDING)) {
            preferences.edit().putBoolean(KEY_SETUP_PENDING, quickReminder
                            .getSharedPreferences(SETTINGS_PREF_FILENAME, MODE_PRIVATE).getAll().isEmpty() &&
                    quickReminder.getSharedPreferences("QuickReminder", MODE_PRIVATE).getAll().isEmpty())
                    .apply();
        }
        return preferences.getBoolean(KEY_SETUP_PENDING, false);
    }

    @Override
    public final void onBackPressed() {
        // On the first page, Back ends setup without creating a reminder, which still clears the
        // pending flag.
        if (step > 0) {
            step--;
            showStep();
        } else {
            finishSetup(false);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        SharedPreferences sharedPref = getSharedPreferences(SETTINGS_PREF_FILENAME, MODE_PRIVATE);
        // On recreation the theme follows the unsaved switch state rather than the stored
        // preference.
        boolean isDarkTheme = savedInstanceState == null
                ? sharedPref.getBoolean("isDarkTheme", false)
                : savedInstanceState.getBoolean("isDarkTheme", false);
        boolean isTablet = UiUtils.isTablet(this);
        setTheme(UiUtils.getThemeResId(this, isDarkTheme));
        super.onCreate(savedInstanceState);
        // Touches outside the dialog do not close it, so setup ends only through its own buttons
        // or Back.
        setFinishOnTouchOutside(false);
        if (!isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getWindow().getAttributes().dimAmount = 0.4f;
        }
        setContentView(R.layout.activity_getting_started);
        UiUtils.applyWindowSettings(this);
        View root = findViewById(R.id.setupRoot);
        // On tablets the root and content fill the height. The scroll view gets zero height and
        // weight 1 so it takes the remaining space between fixed parts.
        if (isTablet) {
            root.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            findViewById(R.id.setupContent).getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            MaxHeightScrollView scroll = findViewById(R.id.setupScroll);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scroll.getLayoutParams();
            params.height = 0;
            params.weight = 1f;
            scroll.setLayoutParams(params);
            scroll.setUseExactHeight(true);
            WindowSupport.setupEdgeToEdge(getWindow());
            Window window = getWindow();
            getWindow().getDecorView();
            SystemBarsController controller;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowInsetsController insetsController = window.getInsetsController();
                controller = insetsController != null ? new SystemBarsController(insetsController) : null;
            } else {
                controller = new SystemBarsController(window);
            }
            // Light status and navigation bar icons are requested only for the light theme, so the
            // icons contrast with the background.
            controller.impl.setLightStatusBars(!isDarkTheme);
            window = getWindow();
            getWindow().getDecorView();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowInsetsController insetsController = window.getInsetsController();
                controller = insetsController != null ? new SystemBarsController(insetsController) : null;
            } else {
                controller = new SystemBarsController(window);
            }
            controller.impl.setLightNavigationBars(!isDarkTheme);
            // Insets are requested right away so the listener runs on the first layout.
            ViewCompat.setOnApplyWindowInsetsListener(root, new InsetsListener((byte) 10));
            ViewCompat.requestApplyInsets(root);
        }

        // From API 24 the first locale of the list is used; earlier versions read the single
        // locale field.
        Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? getResources().getConfiguration().getLocales().get(0)
                : getResources().getConfiguration().locale;
        isEnglish = locale != null && "en".equalsIgnoreCase(locale.getLanguage());
        // Each switch's key matches the one written in onSaveInstanceState and sent in
        // finishSetup, so values round-trip under the same name.
        darkThemeSwitch = setupSwitch(R.id.setupDarkTheme, "isDarkTheme", false, savedInstanceState);
        randomHighlightSwitch = setupSwitch(R.id.setupRandomHighlight, "randColourRemind", true, savedInstanceState);
        groupNotificationsSwitch = setupSwitch(R.id.setupGroupNotifications, "groupNotifs", false, savedInstanceState);
        lockScreenSwitch = setupSwitch(R.id.setupLockScreen, "lockScreenAlert", true, savedInstanceState);
        spokenNotificationsSwitch = setupSwitch(R.id.setupSpeakAloud, "spokenNotifications", false, savedInstanceState);
        alarmAudioSwitch = setupSwitch(R.id.setupAlarmAudio, "useAlarmAudio", false, savedInstanceState);
        naturalLanguageSwitch = setupSwitch(R.id.setupNaturalLanguage, "naturalLanguageSchedule", true, savedInstanceState);
        // Grouping is hidden below API 24, matching finishSetup, which only sends that value from
        // API 24 up.
        groupNotificationsSwitch.setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? View.VISIBLE : View.GONE);
        findViewById(R.id.setupGroupDescription).setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? View.VISIBLE : View.GONE);
        darkThemeSwitch.setOnCheckedChangeListener(new SetupCheckedListener(this, (byte) 0));
        lockScreenSwitch.setOnCheckedChangeListener(new SetupCheckedListener(this, (byte) 1));
        naturalLanguageSwitch.setVisibility(isEnglish ? View.VISIBLE : View.GONE);
        findViewById(R.id.setupNaturalLanguageDescription).setVisibility(isEnglish ? View.VISIBLE : View.GONE);
        ViewCompat.setAccessibilityHeading(findViewById(R.id.setupTitle), true);
        findViewById(R.id.setupProgress).setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        // A saved step is clamped into range; for example, 7 becomes 3 and -1 becomes 0, so the
        // array lookups in showStep stay valid.
        step = savedInstanceState == null ? initialStep : Math.max(initialStep, Math.min(totalSteps - 1, savedInstanceState.getInt("step")));
        findViewById(R.id.setupSkip).setOnClickListener(new SetupClickListener(this, (byte) 1));
        findViewById(R.id.setupBack).setOnClickListener(new SetupClickListener(this, (byte) 2));
        findViewById(R.id.setupNext).setOnClickListener(new SetupClickListener(this, (byte) 3));
        findViewById(R.id.setupNotificationsAction).setOnClickListener(new SetupClickListener(this, (byte) 4));
        findViewById(R.id.setupAlarmsAction).setOnClickListener(new SetupClickListener(this, (byte) 5));
        findViewById(R.id.setupLockScreenAction).setOnClickListener(new SetupClickListener(this, (byte) 0));
        showStep();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 refreshes the status rows; other codes are left to the superclass.
        if (requestCode == 1) {
            updateStatus();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Access can change in system settings while away, so the status is rechecked on every
        // resume.
        UiUtils.applyWindowSettings(this);
        updateStatus();
    }

    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        // Switch states are saved so unconfirmed choices survive recreation instead of being
        // reloaded from preferences.
        outState.putInt("step", step);
        outState.putBoolean("isDarkTheme", darkThemeSwitch.isChecked());
        outState.putBoolean("randColourRemind", randomHighlightSwitch.isChecked());
        outState.putBoolean("groupNotifs", groupNotificationsSwitch.isChecked());
        outState.putBoolean("lockScreenAlert", lockScreenSwitch.isChecked());
        outState.putBoolean("spokenNotifications", spokenNotificationsSwitch.isChecked());
        outState.putBoolean("useAlarmAudio", alarmAudioSwitch.isChecked());
        outState.putBoolean("naturalLanguageSchedule", naturalLanguageSwitch.isChecked());
        super.onSaveInstanceState(outState);
    }

    public final SwitchCompat setupSwitch(int id, String key, boolean defaultValue, Bundle savedInstanceState) {
        SwitchCompat view = findViewById(id);
        view.setChecked(savedInstanceState == null
                ? getSharedPreferences(SETTINGS_PREF_FILENAME, MODE_PRIVATE).getBoolean(key, defaultValue)
                : savedInstanceState.getBoolean(key, defaultValue));
        return view;
    }

    /**
     * The result is RESULT_OK even when skipped; the createReminder extra tells the two apart.
     * Switch values are not written to preferences here. They travel only in the result intent,
     * and only when createReminder is true.
     */
    public final void finishSetup(boolean createReminder) {
        Intent result = new Intent()
                .putExtra("createReminder", createReminder);
        if (createReminder) {
            result.putExtra("isDarkTheme", darkThemeSwitch.isChecked())
                    .putExtra("randColourRemind", randomHighlightSwitch.isChecked());
            // Optional extras are left out when their switches are hidden, so the receiver's
            // defaults apply.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                result.putExtra("groupNotifs", groupNotificationsSwitch.isChecked());
            }
            result.putExtra("lockScreenAlert", lockScreenSwitch.isChecked())
                    .putExtra("spokenNotifications", spokenNotificationsSwitch.isChecked())
                    .putExtra("useAlarmAudio", alarmAudioSwitch.isChecked());
            if (isEnglish) {
                result.putExtra("naturalLanguageSchedule", naturalLanguageSwitch.isChecked());
            }
        }
        // Both the hint flag and the pending flag are written on every exit path, skipped or
        // completed.
        getSharedPreferences(SETTINGS_PREF_FILENAME, MODE_PRIVATE).edit()
                .putBoolean(KEY_NATURAL_LANGUAGE_HINT_SHOWN, true)
                .apply();
        getSharedPreferences(SETUP_PREF_FILENAME, MODE_PRIVATE).edit()
                .putBoolean(KEY_SETUP_PENDING, false)
                .apply();
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Falls back to this app's details screen if the requested settings screen cannot be opened,
     * and shows a toast if that fails too.
     */
    public final void openSettings(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.w("QRSetup", "Unable to open requested settings", e);
            try {
                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, getPackageUri()));
            } catch (ActivityNotFoundException | SecurityException fallbackError) {
                Log.w("QRSetup", "Unable to open app settings", fallbackError);
                Toast.makeText(this, R.string.setup_settings_unavailable, Toast.LENGTH_LONG).show();
            }
        }
    }

    public final Uri getPackageUri() {
        return Uri.parse("package:" + getPackageName());
    }

    public final void updateStatus() {
        // naturalLanguageSwitch is the last switch assigned in onCreate, so a non-null value means
        // every switch field used below is set.
        if (naturalLanguageSwitch == null) {
            return;
        }
        boolean notificationsEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
        boolean alarmsEnabled = PermissionChecks.canScheduleExactAlarms(this);
        boolean overlayEnabled = PermissionChecks.canDrawOverlays(this);
        ((TextView) findViewById(R.id.setupNotificationsStatus)).setText(notificationsEnabled ?
                R.string.setup_notifications_enabled : R.string.setup_notifications_disabled);
        ((TextView) findViewById(R.id.setupAlarmsStatus)).setText(alarmsEnabled ?
                R.string.setup_alarms_enabled : R.string.setup_alarms_disabled);
        findViewById(R.id.setupNotificationsAction).setVisibility(
                notificationsEnabled ? View.GONE : View.VISIBLE);
        findViewById(R.id.setupAlarmsAction).setVisibility(alarmsEnabled ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.setupLockScreenDescription)).setText(overlayEnabled ?
                R.string.setup_lock_message : R.string.setup_lock_access_message);
        // The lock screen shortcut appears only when lock screen alerts are on but overlay access
        // is missing.
        findViewById(R.id.setupLockScreenAction).setVisibility(
                lockScreenSwitch.isChecked() && !overlayEnabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Each array is indexed by step, so step must be 0 to 3. The progress text shows step + 1 of
     * totalSteps; for example, step 2 shows 3 of 4.
     */
    public final void showStep() {
        int[] titles = {R.string.setup_intro_title, R.string.setup_access_title,
                R.string.setup_preferences_title, R.string.setup_scheduling_title};
        int[] messages = {R.string.setup_intro_message, R.string.setup_access_message,
                R.string.setup_preferences_message, R.string.setup_scheduling_message};
        int[] icons = {R.drawable.ic_baseline_push_pin_24, R.drawable.ic_alarm_on_black_24dp,
                R.drawable.ic_baseline_settings_24, R.drawable.ic_check_black_24dp};

        ((TextView) findViewById(R.id.setupProgress)).setText(getString(
                R.string.setup_progress, step + 1, totalSteps));
        ((TextView) findViewById(R.id.setupTitle)).setText(titles[step]);
        ((TextView) findViewById(R.id.setupMessage)).setText(messages[step]);
        ((ImageView) findViewById(R.id.setupIcon)).setImageResource(icons[step]);
        // Exactly one section is visible per step, and setupReady appears only on the last step.
        findViewById(R.id.setupFeatures).setVisibility(step == 0 ? View.VISIBLE : View.GONE);
        findViewById(R.id.setupAccess).setVisibility(step == 1 ? View.VISIBLE : View.GONE);
        findViewById(R.id.setupPreferences).setVisibility(step == 2 ? View.VISIBLE : View.GONE);
        findViewById(R.id.setupReady).setVisibility(step == totalSteps - 1 ? View.VISIBLE : View.GONE);
        findViewById(R.id.setupBack).setVisibility(step == 0 ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.setupNext)).setText(step == totalSteps - 1 ?
                R.string.setup_create_reminder : R.string.next);
        // The scroll position is reset so each page starts at its top, then the access rows are
        // refreshed for the newly shown controls.
        findViewById(R.id.setupScroll).scrollTo(0, 0);
        updateStatus();
    }
}
