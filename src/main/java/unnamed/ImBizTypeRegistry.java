package unnamed;

import java.util.HashSet;
import java.util.Set;

/** The business types registered with the IM service under one app key. */
public class ImBizTypeRegistry {

    private final Set<String> types = new HashSet<>();

    /** Registers the type; false when it was registered already. */
    public synchronized boolean b(String bizType) {
        // Set.add gives false for a duplicate, which is how repeats are told apart.
        return types.add(bizType);
    }

    public synchronized void a(String bizType) {
        types.remove(bizType);
    }
}
