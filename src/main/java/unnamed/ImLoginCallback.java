package unnamed;

/** Result of logging in or out of the IM service. */
public interface ImLoginCallback extends ImCallback {
}
