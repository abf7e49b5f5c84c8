package unnamed;

import com.alibaba.android.ark.AIMUserId;

/** IM user ids: c is the signed-in user (null while logged out); users live in the app name's domain. */
public final class dn {

    public static volatile AIMUserId c;

    private dn() {
    }

    /** The signed-in user's id, or null. */
    public static String a() {
        AIMUserId user = c;
        return user == null ? null : user.uid;
    }

    public static AIMUserId a(String uid) {
        return new AIMUserId(uid, ak.a == null ? "" : ak.a.c);
    }
}
