package unnamed;

/** Hands one page of a group's members on. */
public class ImGroupMembersPageListener extends ImGroupMembersListener {

    /**
     * Takes the page callback type, so only a page receiver can be passed.
     */
    public ImGroupMembersPageListener(ImGroupMembersPageCallback callback) {
        super(callback);
    }
}
