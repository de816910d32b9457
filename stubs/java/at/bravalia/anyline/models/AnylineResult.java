// Stand-in for the scan engine (a device/engine part that cannot be had here).
package at.bravalia.anyline.models;

import java.util.HashMap;
import java.util.Map;

/**
 * The values of a finished run, by key.
 */
public class AnylineResult {

    private final Map<String, String> values;

    public AnylineResult(Map<String, String> values) {
        this.values = new HashMap<>(values);
    }

    /**
     * @return the value for key, null if there is none
     */
    public String getResult(String key) {
        return values.get(key);
    }
}
