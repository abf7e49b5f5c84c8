package unnamed;

/** Receives a conversation that was looked up or created. */
public interface ImConversationCallback extends ImGroupCallback {
}
