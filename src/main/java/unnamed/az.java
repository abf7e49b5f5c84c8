package unnamed;

/** Answer of a conversation look-up or of creating a one-to-one conversation. */
public class az extends ay {

    public az(bv callback) {
        super(callback);
    }
}
