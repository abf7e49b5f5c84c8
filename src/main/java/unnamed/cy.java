package unnamed;

import java.util.List;

/** Told about the messages of one conversation: added (a), removed (b), changed (c), and send progress. */
public interface cy {

    void a(List<cv> messages);

    void b(List<cv> messages);

    void c(List<cv> messages);

    void a(dc progress);
}
