package unnamed;

/** Told whether a message was sent. */
public interface db {

    void a(cv message);

    void a(ImException error);
}
