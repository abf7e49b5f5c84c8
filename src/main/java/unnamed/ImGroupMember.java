package unnamed;

/** A group member as the app names him: user id and the nick shown in the group. */
public class ImGroupMember {

    public final String uid;
    public final String nick;

    /**
     * Neither value is checked; a null uid or nick stays null.
     */
    public ImGroupMember(String uid, String nick) {
        this.uid = uid;
        this.nick = nick;
    }
}
