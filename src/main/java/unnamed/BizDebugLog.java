package unnamed;

import com.autonavi.minimap.alc.ALCManager;
import com.autonavi.minimap.alc.model.ALCLogLevel;

/**
 * Writes a debug line of a business group (e.g. "paas.permission") into the app's log collector.
 */
public final class BizDebugLog {

    private BizDebugLog() {
    }

    public static void d(String group, String tag, String msg) {
        // The tag goes in twice: as the log's tag, and again among the fields after the group.
        ALCManager.getInstance().log(ALCLogLevel.DEBUG, tag, "D", group, tag, msg);
    }
}
