package unnamed;

/** Told when the IM login state changes. */
public interface ImLoginStateObserver {

    /**
     * Called on whichever thread changed the state, with the new status.
     */
    void a(ImLoginStatus status);
}
