/*
 * Passes the IM cloud's answer to an add-members request on to the app's callback; success is
 * reported without data, and a failure is first turned into an ImException.
 */
package unnamed;

import com.alibaba.android.ark.AIMError;
import com.alibaba.android.ark.AIMGroupMember;
import com.alibaba.android.ark.AIMGroupMembersListener;

import java.util.ArrayList;

/** Answer of adding members to a group. */
public class ImAddMembersListener implements AIMGroupMembersListener {

    private final ImAddMembersCallback callback;

    public ImAddMembersListener(ImAddMembersCallback callback) {
        this.callback = callback;
    }

    @Override
    public void OnSuccess(ArrayList<AIMGroupMember> members) {
        // The list of added members is dropped, so the callback only learns that the call worked.
        callback.a();
    }

    @Override
    public void OnFailure(AIMError error) {
        callback.a(ImException.a(error));
    }
}
