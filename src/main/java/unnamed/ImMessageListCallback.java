package unnamed;

import java.util.ArrayList;

/** Receives a page of messages, oldest first, and whether older ones remain. */
public interface ImMessageListCallback {

    /**
     * messages may be empty; otherwise the last item is the newest.
     */
    void a(ArrayList<ImMessage> messages, boolean hasMore);

    void a(ImException error);
}
