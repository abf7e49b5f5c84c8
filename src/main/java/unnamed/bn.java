package unnamed;

/** Result of an IM call that hands nothing back. */
public interface bn {

    void a();

    void a(aj error);
}
