package unnamed;

/**
 * What the script side plugs in to hear of the app going to the back and coming to the front.
 */
public class AjxAppDelegate {

    public interface AppStateListener {
        void OnAppDidEnterBackground();

        void OnAppWillEnterForeground();
    }

    /**
     * Null until the script side sets one.
     */
    public AppStateListener listener;
}
