package unnamed;

import java.util.List;

/** Receives all members of a group. */
public interface bk {

    void a(List<au> members);

    void a(ImException error);
}
