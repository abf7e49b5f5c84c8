package unnamed;

import com.autonavi.minimap.alc.model.ALCTriggerType;

/**
 * Passes an app event to the log collection, which uploads what the event asks for.
 */
public final class AlcTriggerDispatcher {

    private AlcTriggerDispatcher() {
    }

    public static void dispatch(ALCTriggerType type) {
        // Runs on the caller's thread; nothing here queues or filters the trigger.
        ALCLogUploader.trigger(type);
    }
}
