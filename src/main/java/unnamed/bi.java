package unnamed;

/** Result of adding members to a group. */
public interface bi extends ImCallback {
}
