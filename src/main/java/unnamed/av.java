package unnamed;

/** A group member as the app names him: user id and the nick shown in the group. */
public class av {

    public final String uid;
    public final String nick;

    public av(String uid, String nick) {
        this.uid = uid;
        this.nick = nick;
    }
}
