package unnamed;

import com.alibaba.android.ark.AIMConversation;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The conversations seen since login, one object per conversation id. */
public class ImConversationCache {

    /**
     * Copy-on-write, so readers can iterate while a(AIMConversation) adds.
     */
    public final List<ImConversation> a = new CopyOnWriteArrayList<>();

    /** The cached conversation, refreshed from the cloud's. */
    synchronized ImConversation a(AIMConversation conversation) {
        for (ImConversation cached : a) {
            if (cached.a.equals(conversation.cid)) {
                cached.a(conversation);
                return cached;
            }
        }
        ImConversation created = new ImConversation(conversation, ImService.a().b);
        a.add(created);
        return created;
    }

    /**
     * Later lookups make new objects, so objects held from before stop being refreshed.
     */
    void a() {
        a.clear();
    }
}
