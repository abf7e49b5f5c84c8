package unnamed;

import com.alibaba.android.ark.AIMUserId;

/** IM user ids: c is the signed-in user (null while logged out); users live in the app name's domain. */
public final class ImUserIds {

    /**
     * volatile: written at login and logout, read from any thread.
     */
    public static volatile AIMUserId c;

    private ImUserIds() {
    }

    /** The signed-in user's id, or null. */
    public static String a() {
        // Read once, so a logout between the check and the use cannot cause a null dereference.
        AIMUserId user = c;
        return user == null ? null : user.uid;
    }

    public static AIMUserId a(String uid) {
        // The domain is the config's c; before setup it is "".
        return new AIMUserId(uid, ImService.a == null ? "" : ImService.a.c);
    }
}
