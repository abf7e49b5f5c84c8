package unnamed;

import java.util.List;

/** Told about members joining, leaving or changing in the signed-in user's groups. */
public interface ImGroupMemberChangeListener {

    /**
     * Each call carries the members one change is about, here those that joined.
     */
    void OnAdded(List<ImGroupMemberInfo> members);

    void OnRemoved(List<ImGroupMemberInfo> members);

    void OnUpdated(List<ImGroupMemberInfo> members);
}
