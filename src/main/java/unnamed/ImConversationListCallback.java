package unnamed;

import java.util.List;

/** Receives a page of conversations and whether more follow. */
public interface ImConversationListCallback {

    /**
     * hasMore is as the caller judges it; the page listener guesses it from a full page.
     */
    void a(List<ImConversation> conversations, boolean hasMore);

    void a(ImException error);
}
