/*
 * A single shared registry of login observers, to which each status change is pushed in the order
 * the observers were added.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Who is told about IM login state changes. */
public final class ImLoginStateNotifier {

    private static final ImLoginStateNotifier INSTANCE = new ImLoginStateNotifier();
    /**
     * Copy-on-write lets an observer be added during a notification without breaking the loop,
     * which sees the list as it was when it began.
     */
    private final List<ImLoginStateObserver> observers = new CopyOnWriteArrayList<>();

    private ImLoginStateNotifier() {
    }

    public static ImLoginStateNotifier a() {
        return INSTANCE;
    }

    /** Adds an observer once. */
    public void a(ImLoginStateObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    void a(ImLoginStatus status) {
        for (ImLoginStateObserver observer : observers) {
            observer.a(status);
        }
    }
}
