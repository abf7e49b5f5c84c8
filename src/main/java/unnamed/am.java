package unnamed;

/** Result of logging in or out of the IM service. */
public interface am extends bn {
}
