package unnamed;

/** Hands one page of a group's members on. */
public class be extends bd {

    public be(bl callback) {
        super(callback);
    }
}
