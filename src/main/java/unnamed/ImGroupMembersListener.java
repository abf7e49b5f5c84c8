/*
 * Adapts the IM cloud's answer to a member-list request for an ImGroupMembersCallback: on success
 * it converts the members, on failure it converts the error.
 */
package unnamed;

import com.alibaba.android.ark.AIMError;
import com.alibaba.android.ark.AIMGroupMember;
import com.alibaba.android.ark.AIMGroupMembersListener;

import java.util.ArrayList;

/** Hands all members of a group on as the app's members. */
public class ImGroupMembersListener implements AIMGroupMembersListener {

    private final ImGroupMembersCallback callback;

    public ImGroupMembersListener(ImGroupMembersCallback callback) {
        this.callback = callback;
    }

    @Override
    public void OnSuccess(ArrayList<AIMGroupMember> members) {
        // The group id is null, so these members' JSON has no "cid" field.
        callback.a(ImGroupMemberInfo.a(null, members));
    }

    @Override
    public void OnFailure(AIMError error) {
        callback.a(ImException.a(error));
    }
}
