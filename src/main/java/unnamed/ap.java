package unnamed;

/** Told when the IM login state changes. */
public interface ap {

    void a(as status);
}
