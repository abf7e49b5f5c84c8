package unnamed;

import com.autonavi.minimap.alc.inter.IALCNetwork;
import com.autonavi.minimap.alc.inter.IALCRecordNetwork;

/**
 * The log collector's network interfaces under the names the app's log set-up implements:
 * b sends the logs (data, url), c the record logs (url, data).
 */
public final class AlcNetworks {

    private AlcNetworks() {
    }

    /**
     * Adds nothing: implementing b is implementing IALCNetwork under this package's name.
     */
    public interface b extends IALCNetwork {
    }

    public interface c extends IALCRecordNetwork {
    }
}
