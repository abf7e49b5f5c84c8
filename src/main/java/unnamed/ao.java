package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Who is told about IM login state changes. */
public final class ao {

    private static final ao INSTANCE = new ao();
    private final List<ap> observers = new CopyOnWriteArrayList<>();

    private ao() {
    }

    public static ao a() {
        return INSTANCE;
    }

    /** Adds an observer once. */
    public void a(ap observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    void a(as status) {
        for (ap observer : observers) {
            observer.a(status);
        }
    }
}
