/*
 * Reads the whole document behind uri into memory, parses it as UTF-8 JSON and converts each entry
 * of its "QuickReminderSettings" object from a type and value pair into a Java value. The finished
 * map replaces viewModel.entries and READY is posted. Any exception, an unknown type included,
 * posts FAILED instead and leaves entries as they were.
 */
package unnamed;

import android.net.Uri;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

// Reads a backup file (JSON, see the README) into the view model: READY, or FAILED when unreadable.
public final class LoadBackupTask implements Runnable
{
    public final byte mode;
    public final BackupRestoreViewModel viewModel;
    public final Uri uri;

    public LoadBackupTask(BackupRestoreViewModel viewModel, Uri uri, byte mode) {
        this.mode = mode;
        this.viewModel = viewModel;
        this.uri = uri;
    }

    @Override
    public final void run() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = viewModel.context.getContentResolver().openInputStream(uri)) {
                byte[] buffer = new byte[8192];
                // read returns -1 at end of stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
            }
            JSONObject settings = new JSONObject(bytes.toString("UTF-8")).getJSONObject("QuickReminderSettings");
            HashMap<String, Object> entries = new HashMap<>();
            for (Iterator<String> keys = settings.keys(); keys.hasNext(); ) {
                String key = keys.next();
                JSONObject entry = settings.getJSONObject(key);
                String type = entry.getString("type");
                Object value;
                // For example {"type":"Float","value":1.5} becomes the Float 1.5, and a StringSet
                // array becomes a HashSet, so repeated strings collapse to one.
                switch (type) {
                    case "String": value = entry.getString("value"); break;
                    case "Boolean": value = entry.getBoolean("value"); break;
                    case "Integer": value = entry.getInt("value"); break;
                    case "Long": value = entry.getLong("value"); break;
                    case "Float": value = (float) entry.getDouble("value"); break;
                    case "StringSet": {
                        JSONArray array = entry.getJSONArray("value");
                        HashSet<String> set = new HashSet<>();
                        for (int i = 0; i < array.length(); i++) {
                            set.add(array.getString(i));
                        }
                        value = set;
                        break;
                    }
                    default: throw new IllegalArgumentException("Unknown type " + type + " of " + key);
                }
                entries.put(key, value);
            }
            // entries is set before the state is posted, so an observer reacting to READY finds
            // the new map; postValue lets this run off the main thread.
            viewModel.entries = entries;
            viewModel.state.postValue(RestoreState.READY);
        } catch (Exception e) {
            Log.w("QRBackup", "Backup file not readable", e);
            viewModel.state.postValue(RestoreState.FAILED);
        }
    }
}
