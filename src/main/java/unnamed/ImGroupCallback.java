package unnamed;

/** Result of a call on a group; the group is null when the call does not hand it back. */
public interface ImGroupCallback {

    /**
     * Null for calls that hand no group back; check before use.
     */
    void a(ImConversation conversation);

    void a(ImException error);
}
