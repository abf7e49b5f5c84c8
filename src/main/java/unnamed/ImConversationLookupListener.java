package unnamed;

/** Answer of a conversation look-up or of creating a one-to-one conversation. */
public class ImConversationLookupListener extends ImConversationListener {

    /**
     * Narrows the callback type; the behaviour is the parent's.
     */
    public ImConversationLookupListener(ImConversationCallback callback) {
        super(callback);
    }
}
