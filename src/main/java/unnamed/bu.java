package unnamed;

import java.util.List;

/** Receives a page of conversations and whether more follow. */
public interface bu {

    void a(List<bp> conversations, boolean hasMore);

    void a(ImException error);
}
