/*
 * Callbacks for changes to groups. Most methods get the changed groups as cached app
 * conversations, while OnDismissed and OnKicked get only conversation ids.
 */
package unnamed;

import java.util.List;

/** Told about changes to the signed-in user's groups. */
public interface ImGroupChangeListener {

    void OnTitleChanged(List<ImConversation> groups);

    void OnIconChanged(List<ImConversation> groups);

    void OnMemberCountChanged(List<ImConversation> groups);

    void OnOwnerChanged(List<ImConversation> groups);

    void OnGroupSilenceAllChanged(List<ImConversation> groups);

    void OnGroupSilencedStatusChanged(List<ImConversation> groups);

    void OnGroupSilencedEndtimeChanged(List<ImConversation> groups);

    void OnGroupAdminChanged(List<ImConversation> groups);

    /**
     * The ids come straight from the cloud event, with no cache lookup.
     */
    void OnDismissed(List<String> cids);

    void OnKicked(List<String> cids);
}
