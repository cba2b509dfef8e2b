/*
 * Resolves a Typeface for a font request, first from a shared in-memory cache keyed by cacheId,
 * otherwise by fetching the font family and building a typeface from its entries with the
 * requested style. Each outcome is wrapped in a TypefaceResult carrying either the typeface or a
 * FontRequestCallback failure reason. Only successful typefaces are cached, so a failed id is
 * fetched again on the next call. A static block also prepares an executor of at most one thread,
 * a lock object and a request helper.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import androidx.core.provider.FontsContractCompat.FontInfo;
import androidx.core.provider.FontsContractCompat.FontRequestCallback;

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
        // Core size 0 with an unbounded queue means at most one worker thread exists, so tasks run
        // one at a time in queue order.
        ThreadPoolExecutor threadPoolExecutor =
            new ThreadPoolExecutor(0, 1, 10000L, TimeUnit.MILLISECONDS, workQueue, threadFactory);
        // Lets that idle worker end after 10000 ms, so no thread lingers once loading stops.
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        executor = threadPoolExecutor;
        lock = new Object();
        helper = new FontRequestHelper();
    }

    public static TypefaceResult loadTypeface(
            String cacheId, Context context, FontRequest request, int style) {
        Typeface typeface = (Typeface) cache.get(cacheId);
        if (typeface != null) {
            return new TypefaceResult(typeface);
        }
        // Result codes: 0 success, otherwise a FontRequestCallback FAIL_REASON_* value
        int errorCode;
        try {
            FontFamilyResult result = DialogFactory.fetchFonts(context, request);
            FontInfo[] fonts = (FontInfo[]) result.fonts;
            if (!result.failed) {
                // A null or empty font list yields FONT_NOT_FOUND and a loop length of 0, so the
                // scan below is skipped.
                errorCode = (fonts == null || fonts.length == 0) ? FontRequestCallback.FAIL_REASON_FONT_NOT_FOUND : 0;
                int length = errorCode == 0 ? fonts.length : 0;
                int i = 0;
                while (true) {
                    if (i >= length) {
                        break;
                    }
                    // The first nonzero entry code wins: a negative code becomes FONT_LOAD_ERROR
                    // and a positive one is returned as is, so codes {0, 3} give 3.
                    int resultCode = fonts[i].getResultCode();
                    if (resultCode != 0) {
                        if (resultCode < 0) {
                            errorCode = FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR;
                            break;
                        }
                        errorCode = resultCode;
                        break;
                    }
                    i++;
                }
            } else {
                errorCode = FontRequestCallback.FAIL_REASON_WRONG_CERTIFICATES;
            }
            if (errorCode != 0) {
                return new TypefaceResult(errorCode);
            }
            Typeface fontTypeface = TypefaceCompat.impl.createFromFontInfo(context, fonts, style);
            if (fontTypeface != null) {
                cache.put(cacheId, fontTypeface);
                return new TypefaceResult(fontTypeface);
            }
            return new TypefaceResult(FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR);
        } catch (PackageManager.NameNotFoundException unused) {
            // A missing provider package surfaces as PROVIDER_NOT_FOUND instead of an exception.
            return new TypefaceResult(FontRequestCallback.FAIL_REASON_PROVIDER_NOT_FOUND);
        }
    }
}
