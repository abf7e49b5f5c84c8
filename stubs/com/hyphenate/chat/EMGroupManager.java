/* Stand-in for the IM cloud SDK (com.hyphenate): group side of a client. The in-process cloud has no group
 * chat, so no user belongs to a group and loading the signed-in user's groups finds none. */
package com.hyphenate.chat;

public class EMGroupManager {
    private final EMClient client;

    EMGroupManager(EMClient client) {
        this.client = client;
    }

    public void loadAllGroups() {
        if (client.getCurrentUser() == null) {
            throw new IllegalStateException("not logged in");
        }
    }
}
