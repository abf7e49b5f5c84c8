package unnamed;

import com.alibaba.android.ark.AIMConversation;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The conversations seen since login, one object per conversation id. */
public class at {

    public final List<bp> a = new CopyOnWriteArrayList<>();

    /** The cached conversation, refreshed from the cloud's. */
    synchronized bp a(AIMConversation conversation) {
        for (bp cached : a) {
            if (cached.a.equals(conversation.cid)) {
                cached.a(conversation);
                return cached;
            }
        }
        bp created = new bp(conversation, ImService.a().b);
        a.add(created);
        return created;
    }

    void a() {
        a.clear();
    }
}
