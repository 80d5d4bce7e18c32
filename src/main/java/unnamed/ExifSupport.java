package unnamed;

/** Nothing to prepare: androidx ExifInterface reads streams on every supported API level. */
public final class ExifSupport {
    private ExifSupport() {
    }

    public static void ensure() {
    }
}
