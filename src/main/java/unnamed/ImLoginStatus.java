package unnamed;

/** The IM login state (d) and the user it is about. */
public class ImLoginStatus {

    public static final int LOGGED_OUT = 0;
    public static final int LOGGING_IN = 1;
    public static final int LOGGED_IN = 2;

    public final int d;
    public final String uid;

    ImLoginStatus(int state, String uid) {
        d = state;
        // A null user becomes "", so uid is never null.
        this.uid = uid == null ? "" : uid;
    }
}
