/*
 * An LruCache whose limit and entry sizes are both in bytes: the limit is maxMemory()/8 and each
 * bitmap counts its getByteCount(). Example: a 512 MB heap limit gives a 64 MB cache.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/** Decoded bitmaps by name, bounded by an eighth of the heap. */
public class BitmapCache extends LruCache<String, Bitmap> {
    private static BitmapCache instance;

    private BitmapCache() {
        super((int) (Runtime.getRuntime().maxMemory() / 8));
    }

    public static synchronized BitmapCache getInstance(Context context) {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount();
    }
}
