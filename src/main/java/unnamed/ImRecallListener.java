package unnamed;

/** Answer of a message recall. */
public class ImRecallListener extends ImCompleteListener {

    /**
     * Behaves as ImCompleteListener; this class only names the operation.
     */
    public ImRecallListener(ImCallback callback) {
        super(callback);
    }
}
