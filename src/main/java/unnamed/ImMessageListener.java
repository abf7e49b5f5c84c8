package unnamed;

import java.util.List;

/** Told about the messages of one conversation: added (a), removed (b), changed (c), and send progress. */
public interface ImMessageListener {

    void a(List<ImMessage> messages);

    void b(List<ImMessage> messages);

    void c(List<ImMessage> messages);

    /**
     * Only progress for this listener's conversation arrives here.
     */
    void a(ImSendProgress progress);
}
