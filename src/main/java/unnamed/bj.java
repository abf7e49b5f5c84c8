package unnamed;

import java.util.List;

/** Told about changes to the signed-in user's groups. */
public interface bj {

    void OnTitleChanged(List<bp> groups);

    void OnIconChanged(List<bp> groups);

    void OnMemberCountChanged(List<bp> groups);

    void OnOwnerChanged(List<bp> groups);

    void OnGroupSilenceAllChanged(List<bp> groups);

    void OnGroupSilencedStatusChanged(List<bp> groups);

    void OnGroupSilencedEndtimeChanged(List<bp> groups);

    void OnGroupAdminChanged(List<bp> groups);

    void OnDismissed(List<String> cids);

    void OnKicked(List<String> cids);
}
