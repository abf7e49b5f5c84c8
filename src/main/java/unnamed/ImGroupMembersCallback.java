package unnamed;

import java.util.List;

/** Receives all members of a group. */
public interface ImGroupMembersCallback {

    /**
     * Success with the members; the other overload receives the failure.
     */
    void a(List<ImGroupMemberInfo> members);

    void a(ImException error);
}
