package unnamed;

/** Content types of IM messages, as the IM cloud carries them. */
public final class ImContentType {

    /**
     * The cloud carries these values as they are; renumbering breaks stored messages.
     */
    public static final int CONTENT_TYPE_TEXT = 1;
    public static final int CONTENT_TYPE_IMAGE = 2;
    public static final int CONTENT_TYPE_AUDIO = 3;
    public static final int CONTENT_TYPE_GEO = 4;
    public static final int CONTENT_TYPE_CUSTOM = 5;

    private ImContentType() {
    }
}
