/*
 * Receives one page of conversations from the IM cloud and maps each through the cache, so the app
 * keeps one object per id. It then passes the list on with a has-more flag.
 */
package unnamed;

import com.alibaba.android.ark.AIMConversation;
import com.alibaba.android.ark.AIMConversationListListener;
import com.alibaba.android.ark.AIMError;

import java.util.ArrayList;
import java.util.List;

/** Hands a page of conversations on, kept in the cache; a full page means more may follow. */
public class ImConversationPageListener implements AIMConversationListListener {

    private final ImConversationCache cache;
    private final int count;
    private final ImConversationListCallback callback;

    public ImConversationPageListener(ImConversationCache cache, int count, ImConversationListCallback callback) {
        this.cache = cache;
        this.count = count;
        this.callback = callback;
    }

    @Override
    public void OnSuccess(ArrayList<AIMConversation> conversations) {
        List<ImConversation> list = new ArrayList<>();
        for (AIMConversation conversation : conversations) {
            list.add(cache.a(conversation));
        }
        // More is guessed from a full page: asking for 20 and getting 20 gives true, and getting
        // 19 gives false. An exactly full last page therefore costs one more, empty call.
        callback.a(list, list.size() >= count);
    }

    @Override
    public void OnFailure(AIMError error) {
        callback.a(ImException.a(error));
    }
}
