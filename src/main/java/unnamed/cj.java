package unnamed;

/** Answer of an update of a message's local fields. */
public class cj extends aw {

    public cj(ImCallback callback) {
        super(callback);
    }
}
