package unnamed;

/** Answer of an update of a message's local fields. */
public class ImLocalUpdateListener extends ImCompleteListener {

    /**
     * Behaves as ImCompleteListener; this class only names the operation.
     */
    public ImLocalUpdateListener(ImCallback callback) {
        super(callback);
    }
}
