package unnamed;

import com.alibaba.android.ark.AIMConversation;
import com.alibaba.android.ark.AIMConversationListListener;
import com.alibaba.android.ark.AIMError;

import java.util.ArrayList;
import java.util.List;

/** Hands a page of conversations on, kept in the cache; a full page means more may follow. */
public class ba implements AIMConversationListListener {

    private final at cache;
    private final int count;
    private final bu callback;

    public ba(at cache, int count, bu callback) {
        this.cache = cache;
        this.count = count;
        this.callback = callback;
    }

    @Override
    public void OnSuccess(ArrayList<AIMConversation> conversations) {
        List<bp> list = new ArrayList<>();
        for (AIMConversation conversation : conversations) {
            list.add(cache.a(conversation));
        }
        callback.a(list, list.size() >= count);
    }

    @Override
    public void OnFailure(AIMError error) {
        callback.a(ImException.a(error));
    }
}
