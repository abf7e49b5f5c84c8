package unnamed;

import com.alibaba.android.ark.AIMGroupCreateGroupConvParam;
import com.alibaba.android.ark.AIMGroupMember;
import com.alibaba.android.ark.AIMGroupMemberUpdate;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Conversation lists to JSON and group requests for the IM cloud. */
public final class ImConversationUtil {

    private ImConversationUtil() {
    }

    public static JSONArray a(List<ImConversation> conversations) {
        JSONArray array = new JSONArray();
        // A null list gives an empty array.
        if (conversations != null) {
            for (ImConversation conversation : conversations) {
                array.put(conversation.a());
            }
        }
        return array;
    }

    /** A group of the signed-in user (its owner) and the given users, shown by their ids until they set a nick. */
    public static AIMGroupCreateGroupConvParam a(ArrayList<String> uids, String title, String icon, String bizType,
            String creatorNick, HashMap<String, String> extension) {
        ArrayList<AIMGroupMember> members = new ArrayList<>();
        for (String uid : uids) {
            // Nick null: the member shows by id until one is set.
            members.add(new AIMGroupMember(ImUserIds.a(uid), null));
        }
        return new AIMGroupCreateGroupConvParam(members, title, icon, bizType, creatorNick, extension);
    }

    /** Members to add, by the operator of the given nick. */
    public static AIMGroupMemberUpdate a(String operatorNick, String cid, ArrayList<ImGroupMember> members) {
        ArrayList<AIMGroupMember> list = new ArrayList<>();
        for (ImGroupMember member : members) {
            list.add(new AIMGroupMember(ImUserIds.a(member.uid), member.nick));
        }
        return new AIMGroupMemberUpdate(operatorNick, cid, list);
    }

    /** Members to remove. */
    public static AIMGroupMemberUpdate b(String operatorNick, String cid, ArrayList<ImGroupMember> members) {
        // Same request shape as adding; only the cloud call that takes it differs.
        return a(operatorNick, cid, members);
    }
}
