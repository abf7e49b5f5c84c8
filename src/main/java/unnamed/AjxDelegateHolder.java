package unnamed;

/**
 * Holds the script side's app delegate, when it has set one.
 */
public final class AjxDelegateHolder {

    private static final AjxDelegateHolder INSTANCE = new AjxDelegateHolder();

    /**
     * Null until set; the single holder means every reader sees the same delegate.
     */
    public AjxAppDelegate delegate;

    private AjxDelegateHolder() {
    }

    public static AjxDelegateHolder getInstance() {
        return INSTANCE;
    }
}
