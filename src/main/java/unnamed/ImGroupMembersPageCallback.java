package unnamed;

/** Receives one page of a group's members. */
public interface ImGroupMembersPageCallback extends ImGroupMembersCallback {
}
