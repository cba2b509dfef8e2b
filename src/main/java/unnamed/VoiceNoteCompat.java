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

import galrotix.quickreminder.VoiceNotePlaybackService;
import galrotix.quickreminder.VoiceNoteRecordingService;

import org.xmlpull.v1.XmlPullParser;

public abstract class VoiceNoteCompat implements StateListener {
    public static boolean cachedFieldFetched;
    public static Method isTagEnabledMethod;
    public static long traceTagApp;
    public static boolean tryHiddenSuppressLayout = true;
    public static boolean tryHiddenTransitionAlpha = true;
    public static Field cachedField;

    public VoiceNoteCompat() {
        new ConcurrentHashMap();
    }

    public VoiceNoteCompat(int i) {
    }

    public static boolean hasAndroidAttribute(XmlPullParser xmlPullParser, String str) {
        return xmlPullParser.getAttributeValue("http://schemas.android.com/apk/res/android", str) != null;
    }

    public static boolean isContentUri(String str) {
        return !TextUtils.isEmpty(str) && "content".equals(Uri.parse(str).getScheme());
    }

    /**
     * Once the reflected method is cached, the direct call is skipped and reflection is always
     * used.
     */
    public static boolean isTraceEnabledCompat() {
        try {
            if (isTagEnabledMethod == null) {
                // On releases without Trace.isEnabled this throws NoSuchMethodError and falls
                // through to the reflective lookup.
                return Trace.isEnabled();
            }
        } catch (NoClassDefFoundError | NoSuchMethodError unused) {
        }
        boolean invoke = false;
        try {
            Method method = isTagEnabledMethod;
            if (method == null) {
                traceTagApp = Trace.class.getField("TRACE_TAG_APP").getLong(null);
                method = Trace.class.getMethod("isTagEnabled", new Class[]{Long.TYPE});
                isTagEnabledMethod = method;
            }
            invoke = (Boolean) method.invoke((Object) null, new Object[]{Long.valueOf(traceTagApp)});
        } catch (Exception e) {
            // Errors thrown inside isTagEnabled are rethrown unchecked; lookup failures are only
            // logged and report tracing as off.
            if (e instanceof InvocationTargetException) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw ((RuntimeException) cause);
                }
                throw new RuntimeException(cause);
            }
            Log.v("Trace", "Unable to call isTagEnabled via reflection", e);
        }
        return invoke;
    }

    public static boolean hasPlayableContent(Context context, String str) {
        if (isContentUri(str)) {
            try {
                ParcelFileDescriptor openFileDescriptor = context.getContentResolver().openFileDescriptor(Uri.parse(str), "r");
                boolean z = true;
                if (openFileDescriptor != null) {
                    long statSize;
                    try {
                        statSize = openFileDescriptor.getStatSize();
                    } catch (Throwable th) {
                        try {
                            openFileDescriptor.close();
                        } catch (Throwable th2) {
                            th.addSuppressed(th2);
                        }
                        throw th;
                    }
                    // Only a size of exactly zero counts as empty; getStatSize returns -1 when the
                    // size is unknown, so such content counts as playable.
                    if (statSize == 0) {
                        z = false;
                    }
                } else {
                    z = false;
                }
                if (openFileDescriptor != null) {
                    openFileDescriptor.close();
                }
                return z;
            } catch (IOException | RuntimeException unused) {
                return false;
            }
        } else {
            File resolveVoiceNoteFile = resolveVoiceNoteFile(context, str);
            return resolveVoiceNoteFile != null && resolveVoiceNoteFile.isFile() && resolveVoiceNoteFile.canRead() && resolveVoiceNoteFile.length() > 0;
        }
    }

    public static boolean isVoiceNoteReferenced(SharedPreferences sharedPreferences, String str) {
        if (sharedPreferences != null && !TextUtils.isEmpty(str)) {
            for (Map.Entry next : sharedPreferences.getAll().entrySet()) {
                // Only String values can match, as the comparison uses equals on the stored value.
                if (((String) next.getKey()).endsWith("voiceNotePath") && str.equals(next.getValue())) {
                    return true;
                }
                if (((String) next.getKey()).startsWith("pendingVoiceNotePath_") && str.equals(next.getValue())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static MappedByteBuffer mapVoiceNoteFile(Context context, Uri uri) {
        try (ParcelFileDescriptor openFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r", null)) {
            if (openFileDescriptor == null) {
                return null;
            }
            try (FileInputStream fileInputStream = new FileInputStream(openFileDescriptor.getFileDescriptor())) {
                FileChannel channel = fileInputStream.getChannel();
                long size = channel.size();
                // The mapping stays valid after the channel and descriptor are closed by the try
                // blocks. An empty file maps to an empty buffer.
                return channel.map(FileChannel.MapMode.READ_ONLY, 0, size);
            }
        } catch (IOException unused) {
            return null;
        }
    }

    public static TypedArray obtainStyledAttributes(Resources resources, Resources.Theme theme, AttributeSet attributeSet, int[] iArr) {
        // Without a theme, attributes that refer to theme values are not resolved.
        return theme == null ? resources.obtainAttributes(attributeSet, iArr) : theme.obtainStyledAttributes(attributeSet, iArr, 0, 0);
    }

    public static PorterDuff.Mode parsePorterDuffMode(int i, PorterDuff.Mode mode) {
        if (i == 3) {
            return PorterDuff.Mode.SRC_OVER;
        }
        if (i == 5) {
            return PorterDuff.Mode.SRC_IN;
        }
        if (i == 9) {
            return PorterDuff.Mode.SRC_ATOP;
        }
        switch (i) {
            case 14:
                return PorterDuff.Mode.MULTIPLY;
            case 15:
                return PorterDuff.Mode.SCREEN;
            case 16:
                return PorterDuff.Mode.ADD;
            default:
                return mode;
        }
    }

    public static long getAudioDurationMs(File file) {
        if (file == null || !file.isFile()) {
            return 0;
        }
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(file.getAbsolutePath());
            String extractMetadata = mediaMetadataRetriever.extractMetadata(9);
            // A non-numeric value throws NumberFormatException, which the RuntimeException handler
            // turns into 0.
            return extractMetadata != null ? Math.max(0, Long.parseLong(extractMetadata)) : 0;
        } catch (RuntimeException unused) {
            return 0;
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (IOException | RuntimeException unused2) {
            }
        }
    }

    public static void setExtractorSource(Context context, MediaExtractor mediaExtractor, String str) throws IOException {
        if (isContentUri(str)) {
            mediaExtractor.setDataSource(context, Uri.parse(str), null);
            return;
        }
        File resolveVoiceNoteFile = resolveVoiceNoteFile(context, str);
        if (resolveVoiceNoteFile == null || !resolveVoiceNoteFile.isFile()) {
            throw new IOException("Voice note is unavailable");
        } else {
            mediaExtractor.setDataSource(resolveVoiceNoteFile.getAbsolutePath());
        }
    }

    public static void setPlayerSource(VoiceNotePlaybackService voiceNotePlaybackService, MediaPlayer mediaPlayer, String str) throws IOException {
        if (isContentUri(str)) {
            mediaPlayer.setDataSource(voiceNotePlaybackService, Uri.parse(str));
            return;
        }
        File resolveVoiceNoteFile = resolveVoiceNoteFile(voiceNotePlaybackService, str);
        if (resolveVoiceNoteFile == null || !resolveVoiceNoteFile.isFile()) {
            throw new IOException("Voice note is unavailable");
        }
        mediaPlayer.setDataSource(resolveVoiceNoteFile.getAbsolutePath());
    }

    public static String removeM4aExtension(String str) {
        // The check ignores case, so ".M4A" is stripped too; a null argument throws.
        if (!str.toLowerCase(Locale.US).endsWith(".m4a")) {
            return str;
        }
        return str.substring(0, str.length() - 4);
    }

    public static void setSuppressLayout(ViewGroup viewGroup, boolean z) {
        if (Build.VERSION.SDK_INT >= 29) {
            viewGroup.suppressLayout(z);
        } else if (tryHiddenSuppressLayout) {
            try {
                viewGroup.suppressLayout(z);
            } catch (NoSuchMethodError unused) {
                tryHiddenSuppressLayout = false;
            }
        }
    }

    public static void updateTranscriptions(SharedPreferences sharedPreferences, String str, String str2, int i) {
        if (sharedPreferences != null && !TextUtils.isEmpty(str)) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            for (Map.Entry next : sharedPreferences.getAll().entrySet()) {
                if (str.equals(next.getValue())) {
                    String str3 = (String) next.getKey();
                    if (str3.endsWith("voiceNotePath")) {
                        // "voiceNotePath" has 13 characters, so the key "r5_voiceNotePath" yields
                        // the prefix "r5_" and the keys "r5_voiceNoteTranscript" and
                        // "r5_voiceNoteTranscriptionState".
                        String substring = str3.substring(0, str3.length() - 13);
                        String concat = substring.concat("voiceNoteTranscript");
                        String concat2 = substring.concat("voiceNoteTranscriptionState");
                        // An empty transcript removes the stored text but still writes the state,
                        // so the state and text can change independently.
                        if (TextUtils.isEmpty(str2)) {
                            edit.remove(concat);
                        } else {
                            edit.putString(concat, str2.trim());
                        }
                        edit.putInt(concat2, i);
                    } else if (str3.startsWith("pendingVoiceNotePath_")) {
                        // "pendingVoiceNotePath_" has 21 characters, so "pendingVoiceNotePath_7"
                        // yields the suffix "7" used by the transcript and state keys.
                        String substring2 = str3.substring(21);
                        String concat3 = "pendingVoiceNoteTranscript_".concat(substring2);
                        String concat4 = "pendingVoiceNoteTranscriptionState_".concat(substring2);
                        if (TextUtils.isEmpty(str2)) {
                            edit.remove(concat3);
                        } else {
                            edit.putString(concat3, str2.trim());
                        }
                        edit.putInt(concat4, i);
                    }
                }
            }
            // Every entry holding the same path, committed or pending, is updated in one batch
            // applied asynchronously.
            edit.apply();
        }
    }

    // Only paths inside the voice note directory are accepted.
    public static File resolveVoiceNoteFile(Context context, String str) {
        if (context == null || TextUtils.isEmpty(str)) {
            return null;
        }
        try {
            // This call also creates the directory when it is missing, so resolving a path can
            // have that side effect.
            File canonicalFile = getVoiceNoteDirectory(context).getCanonicalFile();
            File canonicalFile2 = new File(str).getCanonicalFile();
            String directoryPrefix = canonicalFile.getPath() + File.separator;
            // Both sides are canonical, so ".." segments and symbolic links are resolved before
            // the prefix test. The appended separator stops a sibling such as "voice_notes2" from
            // matching, and the directory itself is rejected too.
            if (canonicalFile2.getPath().startsWith(directoryPrefix)) {
                return canonicalFile2;
            }
            return null;
        } catch (IOException | SecurityException e2) {
            Log.w("QRVoiceNote", "Unable to validate voice note path", e2);
            return null;
        }
    }

    public static void removePendingVoiceNoteEntries(SharedPreferences sharedPreferences, SharedPreferences.Editor editor, String str) {
        if (!TextUtils.isEmpty(str)) {
            for (Map.Entry next : sharedPreferences.getAll().entrySet()) {
                String str2 = (String) next.getKey();
                if (str2.startsWith("pendingVoiceNotePath_") && str.equals(next.getValue())) {
                    editor.remove(str2);
                    // Only the caller's editor is changed; nothing is saved until the caller
                    // commits or applies it.
                    editor.remove("pendingVoiceNoteDuration_" + str2.substring(21));
                    editor.remove("pendingVoiceNoteTranscript_" + str2.substring(21));
                    editor.remove("pendingVoiceNoteTranscriptionState_" + str2.substring(21));
                }
            }
        }
    }

    public static String publishVoiceNote(VoiceNoteRecordingService voiceNoteRecordingService, File file, String str) throws IOException {
        if (file == null || !file.isFile() || file.length() <= 0) {
            throw new IOException("Pending voice note is missing");
        }
        // Only digits from the id go into the name; "Reminder 42" gives
        // "Quick_Reminder_Voice_Note_42_<timestamp>.m4a", and no digits leaves out the id part.
        String replaceAll = str == null ? "" : str.replaceAll("[^0-9]", "");
        String format = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date());
        StringBuilder sb = new StringBuilder();
        sb.append("Quick_Reminder_Voice_Note");
        sb.append(replaceAll.length() != 0 ? "_".concat(replaceAll) : "");
        sb.append("_");
        sb.append(format);
        sb.append(".m4a");
        String sb2 = sb.toString();
        int i = 0;
        int i2 = 2;
        if (Build.VERSION.SDK_INT >= 29) {
            ContentResolver contentResolver = voiceNoteRecordingService.getContentResolver();
            // The insert and the name check both target the primary external volume, so the
            // uniqueness check covers the same collection.
            Uri contentUri = MediaStore.Audio.Media.getContentUri("external_primary");
            String removeM4aExtension = removeM4aExtension(sb2);
            String displayName = removeM4aExtension.concat(".m4a");
            // Taken names get " (2)", " (3)" and so on before ".m4a". A failed query counts as the
            // name being free.
            while (true) {
                String[] strArr = {"Recordings/QuickReminders/", displayName};
                boolean z;
                try {
                    Cursor query = voiceNoteRecordingService.getContentResolver().query(MediaStore.Audio.Media.getContentUri("external_primary"), new String[]{"_id"}, "relative_path=? AND _display_name=?", strArr, (String) null);
                    z = false;
                    if (query != null) {
                        try {
                            z = query.moveToFirst();
                        } catch (Throwable th) {
                            try {
                                query.close();
                            } catch (Throwable th2) {
                                th.addSuppressed(th2);
                            }
                            throw th;
                        }
                    }
                    if (query != null) {
                        query.close();
                    }
                } catch (RuntimeException unused) {
                    z = false;
                }
                if (!z) {
                    break;
                }
                StringBuilder sb3 = new StringBuilder();
                sb3.append(removeM4aExtension);
                sb3.append(" (");
                int i3 = i2 + 1;
                sb3.append(i2);
                sb3.append(").m4a");
                displayName = sb3.toString();
                i2 = i3;
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put("_display_name", displayName);
            contentValues.put("title", removeM4aExtension(displayName));
            contentValues.put("mime_type", "audio/mp4");
            contentValues.put("relative_path", "Recordings/QuickReminders/");
            // While pending, the entry stays reserved for this app and is hidden from others until
            // the update below clears the flag.
            contentValues.put("is_pending", 1);
            Uri insert = contentResolver.insert(contentUri, contentValues);
            if (insert == null) {
                throw new IOException("Unable to create public voice note");
            }
            try {
                try (BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
                     OutputStream openOutputStream = contentResolver.openOutputStream(insert, "w");
                     BufferedOutputStream bufferedOutputStream = openOutputStream == null ? null : new BufferedOutputStream(openOutputStream)) {
                    if (bufferedOutputStream == null) {
                        throw new IOException("Unable to open public voice note");
                    }
                    byte[] bArr = new byte[32768];
                    while (true) {
                        int read = bufferedInputStream.read(bArr);
                        if (read == -1) {
                            break;
                        }
                        bufferedOutputStream.write(bArr, 0, read);
                    }
                    bufferedOutputStream.flush();
                    // Once the data is written, a failing close keeps the entry.
                    i = 1;
                }
            } catch (Throwable th) {
                // The inserted row is deleted only if the copy did not complete, so an empty or
                // partial entry is not left behind.
                if (i == 0) {
                    try {
                        contentResolver.delete(insert, (String) null, (String[]) null);
                    } catch (RuntimeException unused2) {
                    }
                }
                throw th;
            }
            ContentValues contentValues2 = new ContentValues();
            contentValues2.put("is_pending", 0);
            contentResolver.update(insert, contentValues2, (String) null, (String[]) null);
            // Devices on API 29 and above get a content URI string and older ones an absolute
            // path; isContentUri tells the two apart later.
            String uri = insert.toString();
            deleteIncompleteFile(file);
            return uri;
        } else {
            File voiceNoteDirectory = getVoiceNoteDirectory(voiceNoteRecordingService);
            String removeM4aExtension2 = removeM4aExtension(sb2);
            StringBuilder sb4 = new StringBuilder();
            sb4.append(removeM4aExtension2);
            sb4.append(".m4a");
            File file2 = new File(voiceNoteDirectory, sb4.toString());
            while (file2.exists()) {
                StringBuilder sb5 = new StringBuilder();
                sb5.append(removeM4aExtension2);
                sb5.append(" (");
                int i4 = i2 + 1;
                sb5.append(i2);
                sb5.append(").m4a");
                file2 = new File(voiceNoteDirectory, sb5.toString());
                i2 = i4;
            }
            // Renaming fails across file systems, such as from the cache directory to external
            // storage, so the data is copied and the source deleted instead.
            if (!file.renameTo(file2)) {
                try (BufferedInputStream bufferedInputStream2 = new BufferedInputStream(new FileInputStream(file));
                     BufferedOutputStream bufferedOutputStream2 = new BufferedOutputStream(new FileOutputStream(file2))) {
                    byte[] bArr2 = new byte[32768];
                    while (true) {
                        int read2 = bufferedInputStream2.read(bArr2);
                        if (read2 == -1) {
                            break;
                        }
                        bufferedOutputStream2.write(bArr2, 0, read2);
                    }
                    bufferedOutputStream2.flush();
                }
                deleteIncompleteFile(file);
            }
            return file2.getAbsolutePath();
        }
    }

    public static boolean copyRawResource(File file, Resources resources, int i) {
        InputStream inputStream = null;
        try {
            inputStream = resources.openRawResource(i);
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
        // Disk writes are allowed for this thread only and the previous policy is restored in
        // finally, even on failure.
        StrictMode.ThreadPolicy allowThreadDiskWrites = StrictMode.allowThreadDiskWrites();
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file, false);
            byte[] bArr = new byte[1024];
            while (true) {
                // The input stream is never closed here; the caller owns it.
                int read = inputStream.read(bArr);
                if (read == -1) {
                    break;
                }
                fileOutputStream.write(bArr, 0, read);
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
            StrictMode.setThreadPolicy(allowThreadDiskWrites);
        }
    }

    public static File createPendingVoiceNoteFile(VoiceNoteRecordingService voiceNoteRecordingService, String str) throws IOException {
        File file = new File(voiceNoteRecordingService.getCacheDir(), "voice_note_pending");
        if ((!file.exists() && !file.mkdirs()) || !file.isDirectory()) {
            throw new IOException("Unable to create voice note directory");
        }
        // Pending files untouched for over an hour (3600000 ms) are removed before a new name is
        // made.
        final long currentTimeMillis = System.currentTimeMillis() - 3600000;
        File[] listFiles = file.listFiles(new FileFilter() {
            @Override
            public boolean accept(File candidate) {
                return candidate.isFile() && candidate.lastModified() < currentTimeMillis;
            }
        });
        if (listFiles != null) {
            for (File deleteIncompleteFile : listFiles) {
                deleteIncompleteFile(deleteIncompleteFile);
            }
        }
        // The id must not be null. A millisecond timestamp keeps names apart for quick successive
        // recordings, and only a name is returned; no file is created.
        String replaceAll = str.replaceAll("[^0-9]", "");
        if (replaceAll.length() == 0) {
            replaceAll = "draft";
        }
        String format = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS", Locale.US).format(new Date());
        StringBuilder sb = new StringBuilder();
        sb.append("Voice_Note_");
        sb.append(replaceAll);
        sb.append("_");
        sb.append(format);
        sb.append(".m4a");
        return new File(file, sb.toString());
    }

    public static void deleteIncompleteFile(File file) {
        if (file != null && file.exists() && !file.delete()) {
            Log.w("QRVoiceNote", "Unable to remove incomplete voice note: " + file.getName());
        }
    }

    public static void deleteUnreferencedVoiceNote(Context context, SharedPreferences sharedPreferences, String str) {
        // A note still named by any stored path key is kept. Other paths go through
        // resolveVoiceNoteFile, so only files in the voice note directory are deleted.
        if (!TextUtils.isEmpty(str) && !isVoiceNoteReferenced(sharedPreferences, str)) {
            if (isContentUri(str)) {
                try {
                    context.getContentResolver().delete(Uri.parse(str), (String) null, (String[]) null);
                } catch (RuntimeException e) {
                    Log.w("QRVoiceNote", "Unable to remove unreferenced public voice note", e);
                }
            } else {
                File resolveVoiceNoteFile = resolveVoiceNoteFile(context, str);
                if (resolveVoiceNoteFile != null && resolveVoiceNoteFile.exists() && !resolveVoiceNoteFile.delete()) {
                    Log.w("QRVoiceNote", "Unable to remove unreferenced voice note: " + resolveVoiceNoteFile.getName());
                }
            }
        }
    }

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
                    // Only top-level ".m4a" files are checked, matched by absolute path against
                    // stored references.
                    if (!isVoiceNoteReferenced(sharedPreferences, file.getAbsolutePath()) && !file.delete()) {
                        Log.w("QRVoiceNote", "Unable to remove unreferenced voice note: " + file.getName());
                    }
                }
            }
        } catch (IOException e) {
            Log.w("QRVoiceNote", "Unable to inspect legacy voice notes", e);
        }
    }

    public static FontInfo findBestFontVariant(int i, FontInfo[] fontInfoArr) {
        int i2 = (i & 1) == 0 ? 400 : 700;
        boolean z = (i & 2) != 0;
        FontInfo fontInfo = null;
        int i3 = Integer.MAX_VALUE;
        for (FontInfo fontInfo2 : fontInfoArr) {
            // Weight difference is doubled so it always outweighs the italic mismatch of 1. Asking
            // for bold italic, a 700 upright font scores 1 and a 400 italic one 600.
            int abs = (Math.abs(fontInfo2.weight - i2) * 2) + (fontInfo2.italic == z ? 0 : 1);
            // The strict comparison keeps the first of equal candidates; an empty array gives
            // null.
            if (fontInfo == null || i3 > abs) {
                i3 = abs;
                fontInfo = fontInfo2;
            }
        }
        return fontInfo;
    }

    public static String formatDuration(long j) {
        // Milliseconds are cut to whole seconds and negatives become zero: 3725000 gives
        // "1:02:05", 65000 gives "1:05", -5000 gives "0:00".
        long max = Math.max(0, j / 1000);
        long j2 = max / 3600;
        long j3 = (max % 3600) / 60;
        long j4 = max % 60;
        return j2 > 0 ? String.format(Locale.getDefault(), "%d:%02d:%02d", new Object[]{Long.valueOf(j2), Long.valueOf(j3), Long.valueOf(j4)}) : String.format(Locale.getDefault(), "%d:%02d", new Object[]{Long.valueOf(j3), Long.valueOf(j4)});
    }

    public static File getVoiceNoteDirectory(Context context) throws IOException {
        File file;
        // Before API 29 notes live in shared external storage; later they live in app-private
        // storage and are published through MediaStore.
        if (Build.VERSION.SDK_INT < 29) {
            StringBuilder sb = new StringBuilder();
            sb.append(Environment.getExternalStorageDirectory());
            String str = File.separator;
            sb.append(str);
            sb.append("Recordings");
            sb.append(str);
            sb.append("QuickReminders");
            file = new File(sb.toString());
        } else {
            file = new File(context.getFilesDir(), "voice_notes");
        }
        // A plain file already at this path makes the directory unusable and raises the exception.
        if ((file.exists() || file.mkdirs()) && file.isDirectory()) {
            return file;
        }
        throw new IOException("Unable to create voice note directory");
    }

    public static ComplexColorValue loadComplexColor(TypedArray typedArray, XmlPullParser xmlPullParser, Resources.Theme theme, String str, int i) {
        XmlPullParser xmlPullParser2 = xmlPullParser;
        if (xmlPullParser2.getAttributeValue("http://schemas.android.com/apk/res/android", str) != null) {
            TypedValue typedValue = new TypedValue();
            typedArray.getValue(i, typedValue);
            int i2 = typedValue.type;
            // Types 28 to 31 are the TypedValue colour-integer range, used directly; anything else
            // is inflated as a colour resource, and a failure gives colour 0.
            if (i2 < 28 || i2 > 31) {
                Resources resources = typedArray.getResources();
                int resourceId = typedArray.getResourceId(i, 0);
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

    public static String getStringAttributeValue(TypedArray typedArray, XmlPullParser xmlPullParser, String str, int i) {
        if (hasAndroidAttribute(xmlPullParser, str)) {
            return typedArray.getString(i);
        }
        return null;
    }

    public static File createTempFontFile(Context context) {
        File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            return null;
        }
        // Process and thread ids keep concurrent callers apart; createNewFile is atomic, and after
        // 100 taken names the result is null.
        String sb = ".font" + android.os.Process.myPid() + "-" + android.os.Process.myTid() + "-";
        for (int i = 0; i < 100; i++) {
            File file = new File(cacheDir, sb + i);
            try {
                if (file.createNewFile()) {
                    return file;
                }
            } catch (IOException unused) {
            }
        }
        return null;
    }

    public static String getTranscript(SharedPreferences sharedPreferences, String str) {
        if (sharedPreferences != null && !TextUtils.isEmpty(str)) {
            for (Map.Entry next : sharedPreferences.getAll().entrySet()) {
                // The first non-empty transcript among matching entries wins; the map from getAll
                // has no defined order. The result is never null.
                if (str.equals(next.getValue())) {
                    String str3 = (String) next.getKey();
                    String str4;
                    if (str3.endsWith("voiceNotePath")) {
                        String substring = str3.substring(0, str3.length() - 13);
                        str4 = sharedPreferences.getString(substring.concat("voiceNoteTranscript"), "");
                    } else if (str3.startsWith("pendingVoiceNotePath_")) {
                        str4 = sharedPreferences.getString("pendingVoiceNoteTranscript_".concat(str3.substring(21)), "");
                    } else {
                        str4 = null;
                    }
                    if (!TextUtils.isEmpty(str4)) {
                        return str4;
                    }
                }
            }
        }
        return "";
    }

    public static int getTranscriptionState(SharedPreferences sharedPreferences, String str) {
        int i;
        if (sharedPreferences != null && !TextUtils.isEmpty(str)) {
            int i2 = 0;
            for (Map.Entry next : sharedPreferences.getAll().entrySet()) {
                if (str.equals(next.getValue())) {
                    String str2 = (String) next.getKey();
                    if (str2.endsWith("voiceNotePath")) {
                        i = sharedPreferences.getInt(str2.substring(0, str2.length() - 13).concat("voiceNoteTranscriptionState"), 0);
                    } else if (str2.startsWith("pendingVoiceNotePath_")) {
                        i = sharedPreferences.getInt("pendingVoiceNoteTranscriptionState_".concat(str2.substring(21)), 0);
                    } else {
                        i = 0;
                    }
                    // A state of 3 wins at once, and a 2 sticks once seen, so a later 1 cannot
                    // replace it; other values keep the highest. Matches with states 1, 2, 1 give
                    // 2; states 0, 1 give 1; any 3 gives 3.
                    if (i == 3) {
                        return i;
                    }
                    if (i == 2) {
                        i2 = 2;
                    } else if (i2 != 2) {
                        i2 = Math.max(i2, i);
                    }
                }
            }
            return i2;
        }
        return 0;
    }

    public int getViewDragRange() {
        return 0;
    }

    public void onViewCaptured(View view, int i) {
    }

    public void onViewDragStateChanged(int i) {
    }

    public void setAlphaCompat(View view, float f) {
        // After the first NoSuchMethodError, every later call goes straight to plain alpha.
        if (tryHiddenTransitionAlpha) {
            try {
                view.setTransitionAlpha(f);
                return;
            } catch (NoSuchMethodError unused) {
                tryHiddenTransitionAlpha = false;
            }
        }
        view.setAlpha(f);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    /**
     * Returning the current position keeps the view fixed on this axis unless a subclass overrides
     * it.
     */
    public int clampViewPositionHorizontal(View view, int i) {
        return view.getLeft();
    }

    public int clampViewPositionVertical(View view, int i) {
        return view.getTop();
    }

    /**
     * The temporary font file is deleted on every path, including failed copies and thrown errors.
     */
    public Typeface createFromResource(Context context, Resources resources, int i, String str, int i2) {
        File createTempFontFile = createTempFontFile(context);
        if (createTempFontFile == null) {
            return null;
        }
        try {
            if (!copyRawResource(createTempFontFile, resources, i)) {
                createTempFontFile.delete();
                return null;
            }
            Typeface createFromFile = Typeface.createFromFile(createTempFontFile.getPath());
            createTempFontFile.delete();
            return createFromFile;
        } catch (RuntimeException unused) {
            createTempFontFile.delete();
            return null;
        } catch (Throwable th) {
            createTempFontFile.delete();
            throw th;
        }
    }

    public float getAlphaCompat(View view) {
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

    public abstract void onViewPositionChanged(View view, int i, int i2);

    public abstract void onViewReleased(View view, float f, float f2);

    public abstract boolean tryCaptureView(View view, int i);

    public abstract Typeface createFromFontFamily(Context context, FontFamily fontFamily, Resources resources, int i);

    public abstract Typeface createFromFontVariants(Context context, FontInfo[] fontInfoArr, int i);
}
