package unnamed;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

/** Reads EXIF data from a stream. */
public final class ExifReader {
    private ExifReader() {
    }

    public static ExifInterface read(InputStream in) throws IOException {
        return new ExifInterface(in);
    }
}
