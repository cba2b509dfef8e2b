package unnamed;

import android.content.SharedPreferences;

/** Key and preference helpers for the "<id><field>" keys of the reminder settings. */
public final class PathBuilder {
    public static String join(String id, String field) {
        return id + field;
    }

    public static boolean getBooleanPref(String id, String field, SharedPreferences prefs, boolean defaultValue) {
        return prefs.getBoolean(id + field, defaultValue);
    }

    public static String getStringPref(String id, String field, SharedPreferences prefs, String defaultValue) {
        return prefs.getString(id + field, defaultValue);
    }

    /** Removes one key; prefs is not read, the call sites pass it along. */
    public static SharedPreferences.Editor removeReminderKey(String id, String field, SharedPreferences.Editor editor, SharedPreferences prefs) {
        return editor.remove(id + field);
    }
}
