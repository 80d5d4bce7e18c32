/*
 * Decodes in two passes: the first reads only the bounds, the second decodes with a power-of-two
 * inSampleSize. The loop doubles the sample while halving once more would still leave both sides
 * at least the requested size. Example: a 4000x3000 source with a 1000x700 target goes to 2, then
 * 4 (1000x750); 8 would give 500 wide, so it stops at 4.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Decodes a resource or bytes, sampled down to about the given size. */
public final class BitmapDecoder {
    private BitmapDecoder() {
    }

    public static Bitmap decode(Resources res, int width, int height, boolean fromResource, int resId, byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(res, fromResource, resId, data, options);
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return decode(res, fromResource, resId, data, options);
    }

    private static Bitmap decode(Resources res, boolean fromResource, int resId, byte[] data,
                                 BitmapFactory.Options options) {
        // data is read only when fromResource is false, and resId only when it is true.
        return fromResource ? BitmapFactory.decodeResource(res, resId, options)
                : BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
