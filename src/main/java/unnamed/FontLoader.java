package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class FontLoader {
    public static final FontMemoryCache cache = new FontMemoryCache(16);
    public static final ThreadPoolExecutor executor;
    public static final Object lock;
    public static final FontRequestHelper helper;

    static {
        FontThreadFactory threadFactory = new FontThreadFactory();
        LinkedBlockingDeque workQueue = new LinkedBlockingDeque();
        TimeUnit milliseconds = TimeUnit.MILLISECONDS;
        // With zero core threads and an unbounded queue, at most one worker exists, so queued
        // tasks run one at a time.
        ThreadPoolExecutor threadPoolExecutor =
            new ThreadPoolExecutor(0, 1, 10000L, milliseconds, workQueue, threadFactory);
        // The worker exits after 10000 ms idle; this call throws unless the keep-alive is nonzero.
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        executor = threadPoolExecutor;
        lock = new Object();
        helper = new FontRequestHelper();
    }

    public static TypefaceResult loadTypeface(
            String str, Context context, FontRequest fontRequestImpl, int i) {
        FontMemoryCache fontMemoryCache = cache;
        // A cache hit skips fetching entirely.
        Typeface typeface = (Typeface) fontMemoryCache.get(str);
        if (typeface != null) {
            return new TypefaceResult(typeface);
        }
        // Result codes: -1 package not found, -2 fetch failed, -3 font error, 1 no fonts
        int errorCode;
        try {
            FontFamilyResult fontFamilyResultV = DialogFactory.fetchFonts(context, fontRequestImpl);
            FontInfo[] fontInfoArr = (FontInfo[]) fontFamilyResultV.fonts;
            if (!fontFamilyResultV.failed) {
                errorCode = (fontInfoArr == null || fontInfoArr.length == 0) ? 1 : 0;
                // A null or empty array leaves length 0, so the loop never indexes it.
                int length = errorCode == 0 ? fontInfoArr.length : 0;
                int i2 = 0;
                while (true) {
                    if (i2 >= length) {
                        break;
                    }
                    // The first font with a nonzero code decides the result; later fonts go
                    // unchecked.
                    int i3 = fontInfoArr[i2].resultCode;
                    if (i3 != 0) {
                        if (i3 < 0) {
                            errorCode = -3;
                            break;
                        }
                        errorCode = i3;
                        break;
                    }
                    i2++;
                }
            } else {
                errorCode = -2;
            }
            if (errorCode != 0) {
                return new TypefaceResult(errorCode);
            }
            Typeface fontTypefaceK = TypefaceCompat.impl.createFromFontInfo(context, fontInfoArr, i);
            if (fontTypefaceK != null) {
                // Only successful typefaces are cached, so failed keys are fetched again on the
                // next call.
                fontMemoryCache.put(str, fontTypefaceK);
                return new TypefaceResult(fontTypefaceK);
            }
            return new TypefaceResult(-3);
        } catch (PackageManager.NameNotFoundException unused) {
            return new TypefaceResult(-1);
        }
    }
}
