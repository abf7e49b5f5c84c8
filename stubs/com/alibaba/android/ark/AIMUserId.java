/* Stand-in for the instant-messaging SDK (com.alibaba.android.ark), see AIMManager: a user, by id within a domain. */
package com.alibaba.android.ark;

public class AIMUserId {
    public final String uid;
    public final String domain;

    public AIMUserId(String uid, String domain) {
        this.uid = uid;
        this.domain = domain == null ? "" : domain;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AIMUserId && ((AIMUserId) o).uid.equals(uid) && ((AIMUserId) o).domain.equals(domain);
    }

    @Override
    public int hashCode() {
        return uid.hashCode() * 31 + domain.hashCode();
    }

    @Override
    public String toString() {
        return domain.isEmpty() ? uid : uid + "@" + domain;
    }
}
