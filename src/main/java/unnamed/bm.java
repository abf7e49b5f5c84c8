package unnamed;

import java.util.List;

/** Told about members joining, leaving or changing in the signed-in user's groups. */
public interface bm {

    void OnAdded(List<au> members);

    void OnRemoved(List<au> members);

    void OnUpdated(List<au> members);
}
