package unnamed;

/** Result of adding members to a group. */
public interface ImAddMembersCallback extends ImCallback {
}
