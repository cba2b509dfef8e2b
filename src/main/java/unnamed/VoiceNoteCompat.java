/*
 * Static helpers for storing, publishing, playing, transcribing and cleaning up voice notes, plus
 * font, color, trace and view-drag utilities, with default instance callbacks and abstract
 * typeface factories for subclasses. A recording starts as a cache file from
 * createPendingVoiceNoteFile. publishVoiceNote then moves it into MediaStore on Q and later, or
 * into a shared folder on earlier versions, and returns a content URI or an absolute path.
 * SharedPreferences keys ending in "voiceNotePath" or starting with "pendingVoiceNotePath_" hold
 * those references, and the transcript, state and cleanup helpers derive sibling keys from the
 * same prefix or suffix, so all of them must agree on that naming. Plain file paths are only used
 * for playback, extraction or deletion after resolveVoiceNoteFile places them inside
 * getVoiceNoteDirectory. The static flags and the cached trace method are shared by every caller
 * and instance.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.MediaExtractor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.os.Trace;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import androidx.core.content.res.FontResourcesParserCompat.FontFamilyFilesResourceEntry;
import androidx.core.provider.FontsContractCompat.FontInfo;

import galrotix.quickreminder.VoiceNotePlaybackService;
import galrotix.quickreminder.VoiceNoteRecordingService;

import org.xmlpull.v1.XmlPullParser;

public abstract class VoiceNoteCompat implements StateListener {
    public static boolean cachedFieldFetched;
    /**
     * Resolved lazily by isTraceEnabledCompat together with traceTagApp; once set, later calls
     * invoke it directly instead of looking it up again.
     */
    public static Method isTagEnabledMethod;
    /**
     * Value read by reflection from Trace's TRACE_TAG_APP field and passed to isTagEnabledMethod
     * on every call.
     */
    public static long traceTagApp;
    /**
     * Cleared the first time suppressLayout throws NoSuchMethodError below Q, so later calls on
     * that platform skip the attempt entirely.
     */
    public static boolean tryHiddenSuppressLayout = true;
    /**
     * Cleared after a NoSuchMethodError from either transition-alpha method; from then on
     * setAlphaCompat and getAlphaCompat use plain alpha for every instance.
     */
    public static boolean tryHiddenTransitionAlpha = true;
    public static Field cachedField;

    public VoiceNoteCompat() {
        new ConcurrentHashMap();
    }

    public VoiceNoteCompat(int i) {
    }

    /**
     * Checks only the android namespace, so an attribute with the same name in another namespace
     * or without a prefix gives false.
     */
    public static boolean hasAndroidAttribute(XmlPullParser xmlPullParser, String name) {
        return xmlPullParser.getAttributeValue("http://schemas.android.com/apk/res/android", name) != null;
    }

    public static boolean isContentUri(String path) {
        return !TextUtils.isEmpty(path) && "content".equals(Uri.parse(path).getScheme());
    }

    public static boolean isTraceEnabledCompat() {
        // While no reflective method is cached, Trace.isEnabled answers directly; only when that
        // class or method is missing does control fall through to the reflective lookup below.
        try {
            if (isTagEnabledMethod == null) {
                return Trace.isEnabled();
            }
        } catch (NoClassDefFoundError | NoSuchMethodError unused) {
        }
        boolean enabled = false;
        try {
            Method method = isTagEnabledMethod;
            if (method == null) {
                traceTagApp = Trace.class.getField("TRACE_TAG_APP").getLong(null);
                method = Trace.class.getMethod("isTagEnabled", new Class[]{Long.TYPE});
                isTagEnabledMethod = method;
            }
            enabled = (Boolean) method.invoke(null, new Object[]{Long.valueOf(traceTagApp)});
        } catch (Exception e) {
            // An exception thrown inside isTagEnabled itself is rethrown unchecked, unwrapped when
            // it is already a RuntimeException; lookup or access failures are only logged, and the
            // result stays false.
            if (e instanceof InvocationTargetException) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw ((RuntimeException) cause);
                }
                throw new RuntimeException(cause);
            }
            Log.v("Trace", "Unable to call isTagEnabled via reflection", e);
        }
        return enabled;
    }

    /**
     * A content URI counts as playable when the resolver opens it and does not report a size of 0,
     * so an unknown size of -1 still counts. A plain path must resolve inside the voice-note
     * directory and name a readable, non-empty file.
     */
    public static boolean hasPlayableContent(Context context, String path) {
        if (isContentUri(path)) {
            try {
                ParcelFileDescriptor descriptor = context.getContentResolver().openFileDescriptor(Uri.parse(path), "r");
                boolean playable = true;
                if (descriptor != null) {
                    long statSize;
                    try {
                        // If reading the size throws, the descriptor is closed before rethrowing,
                        // with any close failure attached as suppressed; an IOException or
                        // RuntimeException then reaches the outer catch and gives false.
                        statSize = descriptor.getStatSize();
                    } catch (Throwable error) {
                        try {
                            descriptor.close();
                        } catch (Throwable closeError) {
                            error.addSuppressed(closeError);
                        }
                        throw error;
                    }
                    if (statSize == 0) {
                        playable = false;
                    }
                } else {
                    playable = false;
                }
                if (descriptor != null) {
                    descriptor.close();
                }
                return playable;
            } catch (IOException | RuntimeException unused) {
                return false;
            }
        } else {
            File file = resolveVoiceNoteFile(context, path);
            return file != null && file.isFile() && file.canRead() && file.length() > 0;
        }
    }

    /**
     * Scans every stored preference. A value counts as a reference when it equals path exactly and
     * its key either ends with "voiceNotePath" or starts with "pendingVoiceNotePath_". Null
     * preferences or an empty path give false.
     */
    public static boolean isVoiceNoteReferenced(SharedPreferences sharedPreferences, String path) {
        if (sharedPreferences != null && !TextUtils.isEmpty(path)) {
            for (Map.Entry entry : sharedPreferences.getAll().entrySet()) {
                if (((String) entry.getKey()).endsWith("voiceNotePath") && path.equals(entry.getValue())) {
                    return true;
                }
                if (((String) entry.getKey()).startsWith("pendingVoiceNotePath_") && path.equals(entry.getValue())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Maps the whole content read-only. Per FileChannel.map, the mapping stays valid after the
     * try-with-resources closes the stream and descriptor. A null descriptor or an IOException
     * returns null.
     */
    public static MappedByteBuffer mapFile(Context context, Uri uri) {
        try (ParcelFileDescriptor descriptor = context.getContentResolver().openFileDescriptor(uri, "r", null)) {
            if (descriptor == null) {
                return null;
            }
            try (FileInputStream fileInputStream = new FileInputStream(descriptor.getFileDescriptor())) {
                FileChannel channel = fileInputStream.getChannel();
                long size = channel.size();
                return channel.map(FileChannel.MapMode.READ_ONLY, 0, size);
            }
        } catch (IOException unused) {
            return null;
        }
    }

    public static TypedArray obtainStyledAttributes(Resources resources, Resources.Theme theme, AttributeSet attributeSet, int[] attrs) {
        // Without a theme, attributes are read from resources alone, so theme attribute references
        // stay unresolved; with a theme, no default style attribute or style resource applies
        // because both are zero.
        return theme == null ? resources.obtainAttributes(attributeSet, attrs) : theme.obtainStyledAttributes(attributeSet, attrs, 0, 0);
    }

    /**
     * Maps the codes 3, 5, 9, 14, 15 and 16 to SRC_OVER, SRC_IN, SRC_ATOP, MULTIPLY, SCREEN and
     * ADD in that order; any other value, such as 7, returns defaultMode unchanged.
     */
    public static PorterDuff.Mode parsePorterDuffMode(int value, PorterDuff.Mode defaultMode) {
        if (value == 3) {
            return PorterDuff.Mode.SRC_OVER;
        }
        if (value == 5) {
            return PorterDuff.Mode.SRC_IN;
        }
        if (value == 9) {
            return PorterDuff.Mode.SRC_ATOP;
        }
        switch (value) {
            case 14:
                return PorterDuff.Mode.MULTIPLY;
            case 15:
                return PorterDuff.Mode.SCREEN;
            case 16:
                return PorterDuff.Mode.ADD;
            default:
                return defaultMode;
        }
    }

    public static long getAudioDurationMs(File file) {
        // Returns 0 for a null or non-file argument, a missing duration tag, or any runtime
        // failure such as an unparseable number; a negative duration is clamped to 0.
        if (file == null || !file.isFile()) {
            return 0;
        }
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(file.getAbsolutePath());
            String durationText = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return durationText != null ? Math.max(0, Long.parseLong(durationText)) : 0;
        } catch (RuntimeException unused) {
            return 0;
        } finally {
            // Release is attempted on every path, and its failures are swallowed so they never
            // replace the value already chosen.
            try {
                mediaMetadataRetriever.release();
            } catch (IOException | RuntimeException unused2) {
            }
        }
    }

    public static void setExtractorSource(Context context, MediaExtractor mediaExtractor, String path) throws IOException {
        // Content URIs go straight to the extractor. Anything else must pass resolveVoiceNoteFile,
        // so a path outside the voice-note directory fails with the same IOException as a missing
        // file.
        if (isContentUri(path)) {
            mediaExtractor.setDataSource(context, Uri.parse(path), null);
            return;
        }
        File file = resolveVoiceNoteFile(context, path);
        if (file == null || !file.isFile()) {
            throw new IOException("Voice note is unavailable");
        } else {
            mediaExtractor.setDataSource(file.getAbsolutePath());
        }
    }

    public static void setPlayerSource(VoiceNotePlaybackService service, MediaPlayer mediaPlayer, String path) throws IOException {
        // Same source rules as setExtractorSource, with the service serving as the Context for
        // content URIs.
        if (isContentUri(path)) {
            mediaPlayer.setDataSource(service, Uri.parse(path));
            return;
        }
        File file = resolveVoiceNoteFile(service, path);
        if (file == null || !file.isFile()) {
            throw new IOException("Voice note is unavailable");
        }
        mediaPlayer.setDataSource(file.getAbsolutePath());
    }

    public static String removeM4aExtension(String name) {
        // The check ignores case, so "Note.M4A" becomes "Note", while "note.mp3" comes back
        // unchanged; the four characters removed are the extension. A null name throws.
        if (!name.toLowerCase(Locale.US).endsWith(".m4a")) {
            return name;
        }
        return name.substring(0, name.length() - 4);
    }

    public static void setSuppressLayout(ViewGroup viewGroup, boolean suppress) {
        // On Q and later the method is called directly. Below Q the same call is tried only while
        // tryHiddenSuppressLayout is set, and a NoSuchMethodError clears the flag so the attempt
        // is never repeated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            viewGroup.suppressLayout(suppress);
        } else if (tryHiddenSuppressLayout) {
            try {
                viewGroup.suppressLayout(suppress);
            } catch (NoSuchMethodError unused) {
                tryHiddenSuppressLayout = false;
            }
        }
    }

    /**
     * Writes the transcript and state beside every reference to path, so a note shared by several
     * entries updates them all in one apply. A null or empty transcript removes the stored text
     * instead of writing it, and the state is written in both cases.
     */
    public static void updateTranscriptions(SharedPreferences sharedPreferences, String path, String transcript, int state) {
        if (sharedPreferences != null && !TextUtils.isEmpty(path)) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            for (Map.Entry entry : sharedPreferences.getAll().entrySet()) {
                if (path.equals(entry.getValue())) {
                    String key = (String) entry.getKey();
                    if (key.endsWith("voiceNotePath")) {
                        // Strips the 13-character "voiceNotePath" suffix: key "r5_voiceNotePath"
                        // gives prefix "r5_", hence "r5_voiceNoteTranscript" and
                        // "r5_voiceNoteTranscriptionState".
                        String prefix = key.substring(0, key.length() - 13);
                        String transcriptKey = prefix.concat("voiceNoteTranscript");
                        String stateKey = prefix.concat("voiceNoteTranscriptionState");
                        if (TextUtils.isEmpty(transcript)) {
                            edit.remove(transcriptKey);
                        } else {
                            // Text is trimmed, so "  hello " is stored as "hello"; a
                            // whitespace-only transcript passes the isEmpty check and is stored as
                            // "".
                            edit.putString(transcriptKey, transcript.trim());
                        }
                        edit.putInt(stateKey, state);
                    } else if (key.startsWith("pendingVoiceNotePath_")) {
                        // 21 is the length of "pendingVoiceNotePath_", so key
                        // "pendingVoiceNotePath_42" yields suffix "42" for the sibling keys.
                        String suffix = key.substring(21);
                        String transcriptKey = "pendingVoiceNoteTranscript_".concat(suffix);
                        String stateKey = "pendingVoiceNoteTranscriptionState_".concat(suffix);
                        if (TextUtils.isEmpty(transcript)) {
                            edit.remove(transcriptKey);
                        } else {
                            edit.putString(transcriptKey, transcript.trim());
                        }
                        edit.putInt(stateKey, state);
                    }
                }
            }
            edit.apply();
        }
    }

    // Only paths inside the voice note directory are accepted.
    public static File resolveVoiceNoteFile(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            // Both sides are canonicalized, so ".." segments and symbolic links are resolved
            // before the comparison.
            File directory = getVoiceNoteDirectory(context).getCanonicalFile();
            File file = new File(path).getCanonicalFile();
            // Appending the separator stops a sibling such as ".../voice_notes_old/x.m4a" from
            // matching on prefix, and it also means the directory itself is never returned.
            String directoryPrefix = directory.getPath() + File.separator;
            if (file.getPath().startsWith(directoryPrefix)) {
                return file;
            }
            return null;
        } catch (IOException | SecurityException e) {
            Log.w("QRVoiceNote", "Unable to validate voice note path", e);
            return null;
        }
    }

    /**
     * Only stages removals on the caller's editor, which the caller must commit or apply. Each
     * pending key holding path is removed along with the duration, transcript and state keys that
     * share its suffix. An empty path does nothing, and null preferences throw.
     */
    public static void removePendingVoiceNoteEntries(SharedPreferences sharedPreferences, SharedPreferences.Editor editor, String path) {
        if (!TextUtils.isEmpty(path)) {
            for (Map.Entry entry : sharedPreferences.getAll().entrySet()) {
                String key = (String) entry.getKey();
                if (key.startsWith("pendingVoiceNotePath_") && path.equals(entry.getValue())) {
                    editor.remove(key);
                    editor.remove("pendingVoiceNoteDuration_" + key.substring(21));
                    editor.remove("pendingVoiceNoteTranscript_" + key.substring(21));
                    editor.remove("pendingVoiceNoteTranscriptionState_" + key.substring(21));
                }
            }
        }
    }

    /**
     * Publishes the recorded pending file under a fixed prefix, the reminder id's digits and the
     * current second, and returns a content URI string on Q and later or an absolute path
     * otherwise. An empty or missing pending file is rejected before anything is created.
     */
    public static String publishVoiceNote(VoiceNoteRecordingService service, File file, String reminderId) throws IOException {
        if (file == null || !file.isFile() || file.length() <= 0) {
            throw new IOException("Pending voice note is missing");
        }
        // Keeps digits only, so id "a1b2" contributes "12"; a null id or one without digits drops
        // the "_digits" part entirely.
        String digits = reminderId == null ? "" : reminderId.replaceAll("[^0-9]", "");
        // Second precision means two publishes in the same second would produce the same base
        // name, which the probing below resolves with a numbered suffix.
        String timestamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date());
        StringBuilder sb = new StringBuilder();
        sb.append("Quick_Reminder_Voice_Note");
        sb.append(digits.length() != 0 ? "_".concat(digits) : "");
        sb.append("_");
        sb.append(timestamp);
        sb.append(".m4a");
        String fileName = sb.toString();
        // Set to 1 only after every byte is flushed; the failure handler reads it to decide
        // whether to delete the MediaStore entry.
        int copied = 0;
        // Duplicate names get " (2)", then " (3)" and so on.
        int copyNumber = 2;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver contentResolver = service.getContentResolver();
            Uri contentUri = MediaStore.Audio.Media.getContentUri("external_primary");
            String baseName = removeM4aExtension(fileName);
            String displayName = baseName.concat(".m4a");
            // Probes MediaStore for an entry with the same display name in the same relative path:
            // if "X.m4a" is taken the next try is "X (2).m4a", then "X (3).m4a". A failing query
            // counts as free and ends the search.
            while (true) {
                String[] selectionArgs = {"Recordings/QuickReminders/", displayName};
                boolean taken;
                try {
                    Cursor cursor = service.getContentResolver().query(MediaStore.Audio.Media.getContentUri("external_primary"), new String[]{"_id"}, "relative_path=? AND _display_name=?", selectionArgs, null);
                    taken = false;
                    if (cursor != null) {
                        try {
                            taken = cursor.moveToFirst();
                        } catch (Throwable error) {
                            try {
                                cursor.close();
                            } catch (Throwable closeError) {
                                error.addSuppressed(closeError);
                            }
                            throw error;
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (RuntimeException unused) {
                    taken = false;
                }
                if (!taken) {
                    break;
                }
                StringBuilder candidate = new StringBuilder();
                candidate.append(baseName);
                candidate.append(" (");
                candidate.append(copyNumber++);
                candidate.append(").m4a");
                displayName = candidate.toString();
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put("_display_name", displayName);
            contentValues.put("title", removeM4aExtension(displayName));
            contentValues.put("mime_type", "audio/mp4");
            contentValues.put("relative_path", "Recordings/QuickReminders/");
            // is_pending keeps the entry hidden from other apps while its bytes are written, and
            // it is cleared only after the copy succeeds.
            contentValues.put("is_pending", 1);
            Uri noteUri = contentResolver.insert(contentUri, contentValues);
            if (noteUri == null) {
                throw new IOException("Unable to create public voice note");
            }
            try {
                try (BufferedInputStream input = new BufferedInputStream(new FileInputStream(file));
                     OutputStream outputStream = contentResolver.openOutputStream(noteUri, "w");
                     BufferedOutputStream output = outputStream == null ? null : new BufferedOutputStream(outputStream)) {
                    // A null stream from the resolver becomes an IOException inside the try, so
                    // the cleanup in the catch still runs.
                    if (output == null) {
                        throw new IOException("Unable to open public voice note");
                    }
                    byte[] buffer = new byte[32768];
                    while (true) {
                        int read = input.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        output.write(buffer, 0, read);
                    }
                    output.flush();
                    // Once the data is written, a failing close keeps the entry.
                    copied = 1;
                }
            } catch (Throwable error) {
                // Delete failures are ignored so that the original error is the one that
                // propagates.
                if (copied == 0) {
                    try {
                        contentResolver.delete(noteUri, null, null);
                    } catch (RuntimeException unused2) {
                    }
                }
                throw error;
            }
            // Clearing is_pending publishes the entry; the pending cache file is deleted only
            // after that, so an earlier failure leaves the recording where it was.
            ContentValues publishValues = new ContentValues();
            publishValues.put("is_pending", 0);
            contentResolver.update(noteUri, publishValues, null, null);
            String publishedUri = noteUri.toString();
            deleteIncompleteFile(file);
            return publishedUri;
        } else {
            // Below Q the file goes into the shared folder from getVoiceNoteDirectory, skipping
            // names that already exist there with the same numbering scheme.
            File voiceNoteDirectory = getVoiceNoteDirectory(service);
            String baseName = removeM4aExtension(fileName);
            StringBuilder nameBuilder = new StringBuilder();
            nameBuilder.append(baseName);
            nameBuilder.append(".m4a");
            File target = new File(voiceNoteDirectory, nameBuilder.toString());
            while (target.exists()) {
                StringBuilder candidate = new StringBuilder();
                candidate.append(baseName);
                candidate.append(" (");
                candidate.append(copyNumber++);
                candidate.append(").m4a");
                target = new File(voiceNoteDirectory, candidate.toString());
            }
            // When renaming fails, for example across filesystems, the bytes are copied into the
            // target and the source is then deleted.
            if (!file.renameTo(target)) {
                try (BufferedInputStream input = new BufferedInputStream(new FileInputStream(file));
                     BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(target))) {
                    byte[] buffer = new byte[32768];
                    while (true) {
                        int read = input.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        output.write(buffer, 0, read);
                    }
                    output.flush();
                }
                deleteIncompleteFile(file);
            }
            return target.getAbsolutePath();
        }
    }

    /**
     * Opens the raw resource and closes it in every case, ignoring close errors; the result is
     * whatever copyStreamToFile returns.
     */
    public static boolean copyRawResource(File file, Resources resources, int id) {
        InputStream inputStream = null;
        try {
            inputStream = resources.openRawResource(id);
            return copyStreamToFile(file, inputStream);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException unused) {
                }
            }
        }
    }

    public static boolean copyStreamToFile(File file, InputStream inputStream) {
        // Disk writes are permitted under StrictMode for this thread only until the finally block
        // restores the previous policy, which it does even on failure.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        FileOutputStream fileOutputStream = null;
        try {
            // Opened with append set to false, so existing content is truncated; on a read or
            // write IOException the error is logged and false is returned.
            fileOutputStream = new FileOutputStream(file, false);
            byte[] buffer = new byte[1024];
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                fileOutputStream.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            Log.e("TypefaceCompatUtil", "Error copying resource contents to temp file: " + e.getMessage());
            return false;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException unused) {
                }
            }
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    /**
     * Each call first deletes files in the pending cache folder that were last modified over an
     * hour ago (3600000 ms), then returns a name in that folder without creating the file. An id
     * without digits uses "draft", giving "Voice_Note_draft_<timestamp>.m4a"; a null reminderId
     * throws.
     */
    public static File createPendingVoiceNoteFile(VoiceNoteRecordingService service, String reminderId) throws IOException {
        File directory = new File(service.getCacheDir(), "voice_note_pending");
        // Fails when the folder can't be made or when a non-directory already holds that name.
        if ((!directory.exists() && !directory.mkdirs()) || !directory.isDirectory()) {
            throw new IOException("Unable to create voice note directory");
        }
        final long cutoff = System.currentTimeMillis() - 3600000;
        File[] staleFiles = directory.listFiles(new FileFilter() {
            @Override
            public boolean accept(File candidate) {
                return candidate.isFile() && candidate.lastModified() < cutoff;
            }
        });
        if (staleFiles != null) {
            for (File stale : staleFiles) {
                deleteIncompleteFile(stale);
            }
        }
        String digits = reminderId.replaceAll("[^0-9]", "");
        if (digits.length() == 0) {
            digits = "draft";
        }
        // Milliseconds are included here, unlike the second precision used for published names.
        String timestamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS", Locale.US).format(new Date());
        StringBuilder sb = new StringBuilder();
        sb.append("Voice_Note_");
        sb.append(digits);
        sb.append("_");
        sb.append(timestamp);
        sb.append(".m4a");
        return new File(directory, sb.toString());
    }

    public static void deleteIncompleteFile(File file) {
        // Null or absent files are ignored, and a failed delete is only logged by name.
        if (file != null && file.exists() && !file.delete()) {
            Log.w("QRVoiceNote", "Unable to remove incomplete voice note: " + file.getName());
        }
    }

    public static void deleteUnreferencedVoiceNote(Context context, SharedPreferences sharedPreferences, String path) {
        // Deletes only when no preference still references path, so the reference being dropped
        // must be removed first or nothing happens. Content URIs go through the resolver; plain
        // paths must first resolve inside the voice-note directory. Failures are logged, not
        // thrown.
        if (!TextUtils.isEmpty(path) && !isVoiceNoteReferenced(sharedPreferences, path)) {
            if (isContentUri(path)) {
                try {
                    context.getContentResolver().delete(Uri.parse(path), null, null);
                } catch (RuntimeException e) {
                    Log.w("QRVoiceNote", "Unable to remove unreferenced public voice note", e);
                }
            } else {
                File file = resolveVoiceNoteFile(context, path);
                if (file != null && file.exists() && !file.delete()) {
                    Log.w("QRVoiceNote", "Unable to remove unreferenced voice note: " + file.getName());
                }
            }
        }
    }

    /**
     * Deletes every .m4a file in the voice-note folder, in any letter case, whose absolute path no
     * preference holds. Matching is by exact string, so a preference storing a different spelling
     * of the same path does not keep the file.
     */
    public static void deleteUnreferencedLegacyNotes(Context context, SharedPreferences sharedPreferences) {
        try {
            File[] listFiles = getVoiceNoteDirectory(context).listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return file.isFile() && file.getName().toLowerCase(Locale.US).endsWith(".m4a");
                }
            });
            if (listFiles != null) {
                for (File file : listFiles) {
                    if (!isVoiceNoteReferenced(sharedPreferences, file.getAbsolutePath()) && !file.delete()) {
                        Log.w("QRVoiceNote", "Unable to remove unreferenced voice note: " + file.getName());
                    }
                }
            }
        } catch (IOException e) {
            // A folder that can't be created is logged, and nothing is deleted.
            Log.w("QRVoiceNote", "Unable to inspect legacy voice notes", e);
        }
    }

    public static FontInfo findBestFontVariant(int style, FontInfo[] fonts) {
        // Bit 1 of style selects bold (700 rather than 400) and bit 2 selects italic.
        int targetWeight = (style & 1) == 0 ? 400 : 700;
        boolean italic = (style & 2) != 0;
        FontInfo best = null;
        int bestScore = Integer.MAX_VALUE;
        for (FontInfo font : fonts) {
            // Score is twice the weight distance plus 1 for an italic mismatch, so weight
            // dominates. For bold italic, 700 upright scores 1 and 600 italic scores 200, so the
            // upright font wins. Ties keep the earlier font, and an empty array gives null.
            int score = (Math.abs(font.getWeight() - targetWeight) * 2) + (font.isItalic() == italic ? 0 : 1);
            if (best == null || bestScore > score) {
                bestScore = score;
                best = font;
            }
        }
        return best;
    }

    public static String formatDuration(long durationMs) {
        // Negative durations show as 0:00 and sub-second remainders are dropped. For 3725000 ms,
        // 3725 s gives "1:02:05", while 65000 ms gives "1:05"; the numbers use the default locale.
        long totalSeconds = Math.max(0, durationMs / 1000);
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        return hours > 0 ? String.format(Locale.getDefault(), "%d:%02d:%02d", new Object[]{Long.valueOf(hours), Long.valueOf(minutes), Long.valueOf(seconds)}) : String.format(Locale.getDefault(), "%d:%02d", new Object[]{Long.valueOf(minutes), Long.valueOf(seconds)});
    }

    public static File getVoiceNoteDirectory(Context context) throws IOException {
        File file;
        // Below Q this is a shared folder under Recordings on external storage, and from Q on it
        // is a private voice_notes folder under getFilesDir. Either folder is created if needed,
        // and an IOException is thrown when it still isn't a directory.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            StringBuilder sb = new StringBuilder();
            sb.append(Environment.getExternalStorageDirectory());
            String separator = File.separator;
            sb.append(separator);
            sb.append("Recordings");
            sb.append(separator);
            sb.append("QuickReminders");
            file = new File(sb.toString());
        } else {
            file = new File(context.getFilesDir(), "voice_notes");
        }
        if ((file.exists() || file.mkdirs()) && file.isDirectory()) {
            return file;
        }
        throw new IOException("Unable to create voice note directory");
    }

    public static ComplexColorValue loadComplexColor(TypedArray typedArray, XmlPullParser xmlPullParser, Resources.Theme theme, String attrName, int index) {
        // A missing android attribute gives a ComplexColorValue built from null, null and 0. A
        // literal color type uses its integer directly; any other type is inflated as a resource
        // with the theme, falling back to that same value when inflation throws or returns null.
        if (xmlPullParser.getAttributeValue("http://schemas.android.com/apk/res/android", attrName) != null) {
            TypedValue typedValue = new TypedValue();
            typedArray.getValue(index, typedValue);
            int type = typedValue.type;
            if (type < TypedValue.TYPE_FIRST_COLOR_INT || type > TypedValue.TYPE_LAST_COLOR_INT) {
                Resources resources = typedArray.getResources();
                int resourceId = typedArray.getResourceId(index, 0);
                ComplexColorValue complexColorValue;
                try {
                    complexColorValue = ComplexColorValue.inflate(resources, resourceId, theme);
                } catch (Exception e) {
                    Log.e("ComplexColorCompat", "Failed to inflate ComplexColor.", e);
                    complexColorValue = null;
                }
                if (complexColorValue != null) {
                    return complexColorValue;
                }
                return new ComplexColorValue(null, null, 0);
            }
            return new ComplexColorValue(null, null, typedValue.data);
        }
        return new ComplexColorValue(null, null, 0);
    }

    public static String getStringAttributeValue(TypedArray typedArray, XmlPullParser xmlPullParser, String attrName, int index) {
        // Returns null when the android attribute is absent, even if the TypedArray could supply a
        // value at index.
        if (hasAndroidAttribute(xmlPullParser, attrName)) {
            return typedArray.getString(index);
        }
        return null;
    }

    public static File createTempFontFile(Context context) {
        File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            return null;
        }
        // Names follow ".font<pid>-<tid>-<n>" for n from 0 to 99, and createNewFile claims the
        // first unused one atomically. Returns null when there is no cache dir or all 100 attempts
        // fail.
        String prefix = ".font" + android.os.Process.myPid() + "-" + android.os.Process.myTid() + "-";
        for (int i = 0; i < 100; i++) {
            File file = new File(cacheDir, prefix + i);
            try {
                if (file.createNewFile()) {
                    return file;
                }
            } catch (IOException unused) {
            }
        }
        return null;
    }

    public static String getTranscript(SharedPreferences sharedPreferences, String path) {
        if (sharedPreferences != null && !TextUtils.isEmpty(path)) {
            // Returns the first non-empty transcript among all references to path, in the order
            // getAll iterates; returns "" when none is found or the inputs are null or empty.
            for (Map.Entry entry : sharedPreferences.getAll().entrySet()) {
                if (path.equals(entry.getValue())) {
                    String key = (String) entry.getKey();
                    String transcript;
                    if (key.endsWith("voiceNotePath")) {
                        String prefix = key.substring(0, key.length() - 13);
                        transcript = sharedPreferences.getString(prefix.concat("voiceNoteTranscript"), "");
                    } else if (key.startsWith("pendingVoiceNotePath_")) {
                        transcript = sharedPreferences.getString("pendingVoiceNoteTranscript_".concat(key.substring(21)), "");
                    } else {
                        transcript = null;
                    }
                    if (!TextUtils.isEmpty(transcript)) {
                        return transcript;
                    }
                }
            }
        }
        return "";
    }

    public static int getTranscriptionState(SharedPreferences sharedPreferences, String path) {
        int state;
        if (sharedPreferences != null && !TextUtils.isEmpty(path)) {
            int result = 0;
            // Combines every reference's state. A 3 returns at once, a 2 wins over anything except
            // 3, and otherwise the highest value seen is kept. States 1, 4, 2 give 2; states 1
            // then 3 give 3; no references give 0.
            for (Map.Entry entry : sharedPreferences.getAll().entrySet()) {
                if (path.equals(entry.getValue())) {
                    String key = (String) entry.getKey();
                    if (key.endsWith("voiceNotePath")) {
                        state = sharedPreferences.getInt(key.substring(0, key.length() - 13).concat("voiceNoteTranscriptionState"), 0);
                    } else if (key.startsWith("pendingVoiceNotePath_")) {
                        state = sharedPreferences.getInt("pendingVoiceNoteTranscriptionState_".concat(key.substring(21)), 0);
                    } else {
                        state = 0;
                    }
                    if (state == 3) {
                        return state;
                    }
                    if (state == 2) {
                        result = 2;
                    } else if (result != 2) {
                        result = Math.max(result, state);
                    }
                }
            }
            return result;
        }
        return 0;
    }

    public int getViewDragRange() {
        return 0;
    }

    public void onViewCaptured(View view, int activePointerId) {
    }

    public void onViewDragStateChanged(int state) {
    }

    public void setAlphaCompat(View view, float alpha) {
        // Tries the transition-alpha setter first and switches to plain alpha for good after a
        // NoSuchMethodError; because the flag is static, the switch applies to every instance.
        if (tryHiddenTransitionAlpha) {
            try {
                view.setTransitionAlpha(alpha);
                return;
            } catch (NoSuchMethodError unused) {
                tryHiddenTransitionAlpha = false;
            }
        }
        view.setAlpha(alpha);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    public int clampViewPositionHorizontal(View view, int left) {
        // Returning the current left ignores the proposed value, so the view stays fixed
        // horizontally unless a subclass overrides this.
        return view.getLeft();
    }

    public int clampViewPositionVertical(View view, int top) {
        // Returning the current top ignores the proposed value, so the view stays fixed vertically
        // unless a subclass overrides this.
        return view.getTop();
    }

    public Typeface createFromResource(Context context, Resources resources, int id, String path, int style) {
        // Copies the raw font to a new temp file, loads it by path, and deletes the file on every
        // outcome. Runtime failures give null, while other throwables are rethrown after the
        // deletion.
        File tempFile = createTempFontFile(context);
        if (tempFile == null) {
            return null;
        }
        try {
            if (!copyRawResource(tempFile, resources, id)) {
                tempFile.delete();
                return null;
            }
            Typeface typeface = Typeface.createFromFile(tempFile.getPath());
            tempFile.delete();
            return typeface;
        } catch (RuntimeException unused) {
            tempFile.delete();
            return null;
        } catch (Throwable error) {
            tempFile.delete();
            throw error;
        }
    }

    public float getAlphaCompat(View view) {
        // Reads the property setAlphaCompat writes and shares its static fallback flag.
        if (tryHiddenTransitionAlpha) {
            try {
                return view.getTransitionAlpha();
            } catch (NoSuchMethodError unused) {
                tryHiddenTransitionAlpha = false;
            }
        }
        return view.getAlpha();
    }

    public int getViewHorizontalDragRange(View view) {
        return 0;
    }

    public abstract void onViewPositionChanged(View view, int left, int top);

    public abstract void onViewReleased(View view, float xvel, float yvel);

    public abstract boolean tryCaptureView(View view, int pointerId);

    public abstract Typeface createFromFontFamily(Context context, FontFamilyFilesResourceEntry entry, Resources resources, int style);

    public abstract Typeface createFromFontVariants(Context context, FontInfo[] fonts, int style);
}
