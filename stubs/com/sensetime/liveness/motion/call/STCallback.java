/* Stand-in for the face liveness SDK (com.sensetime.liveness): receives the result of a liveness scan. */
package com.sensetime.liveness.motion.call;

import java.util.Map;

public interface STCallback {
    void callback(Map<String, String> result);
}
