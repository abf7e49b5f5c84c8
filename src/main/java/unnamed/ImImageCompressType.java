package unnamed;

/** How an image is sent: as it is (0) or compressed (1, also for an unset or unknown choice). */
public final class ImImageCompressType {

    public static final int ORIGINAL = 0;
    public static final int COMPRESSED = 1;

    private ImImageCompressType() {
    }

    public static int a(int compressType) {
        // Only 0 keeps the original; any other value, e.g. -1 or 5, means compressed.
        return compressType == ORIGINAL ? ORIGINAL : COMPRESSED;
    }
}
