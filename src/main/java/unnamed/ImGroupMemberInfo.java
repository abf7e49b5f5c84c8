/*
 * Wraps the IM cloud's group members as app members and turns each into a JSON object for the
 * script side; a(cid, members) converts a whole list and a() serializes one member.
 */
package unnamed;

import com.alibaba.android.ark.AIMGroupMember;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A member of a group, with the group's id when known, as JS reads it. */
public class ImGroupMemberInfo extends ImGroupMember {

    private final String cid;

    ImGroupMemberInfo(String cid, AIMGroupMember member) {
        super(member.uid.uid, member.nick);
        this.cid = cid;
    }

    /**
     * Builds one entry per member, in input order; an empty input gives an empty list.
     */
    static List<ImGroupMemberInfo> a(String cid, List<AIMGroupMember> members) {
        List<ImGroupMemberInfo> list = new ArrayList<>();
        for (AIMGroupMember member : members) {
            list.add(new ImGroupMemberInfo(cid, member));
        }
        return list;
    }

    public JSONObject a() {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid);
            json.put("nick", nick);
            // putOpt leaves "cid" out when it is null, as for the members that
            // ImGroupMembersListener passes on.
            json.putOpt("cid", cid);
        } catch (JSONException e) {
            ImLog.b("IMGroupMember", e.toString());
        }
        return json;
    }
}
