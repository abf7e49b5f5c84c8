package unnamed;

import com.autonavi.minimap.alc.ALCManager;
import com.autonavi.minimap.alc.model.ALCTriggerType;

/**
 * Uploads the collected logs when an app event asks for it.
 */
public final class ALCLogUploader {

    private ALCLogUploader() {
    }

    public static void trigger(ALCTriggerType type) {
        // Each call asks for an upload; nothing here merges or delays calls.
        ALCManager.getInstance().upload(type);
    }
}
