package unnamed;

/** Result of an IM call that hands nothing back. */
public interface ImCallback {

    /**
     * Success; the call hands nothing back.
     */
    void a();

    /**
     * Failure: -2 bad input, -4 not logged in, other codes from the cloud.
     */
    void a(ImException error);
}
