package unnamed;

/** Receives one page of a group's members. */
public interface bl extends bk {
}
