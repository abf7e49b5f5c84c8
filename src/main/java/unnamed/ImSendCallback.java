package unnamed;

/** Told whether a message was sent. */
public interface ImSendCallback {

    /**
     * The sent message; its cloud id has already been noted in the hub.
     */
    void a(ImMessage message);

    void a(ImException error);
}
