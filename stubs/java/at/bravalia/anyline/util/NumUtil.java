// Stand-in for the scan engine (a device/engine part that cannot be had here).
package at.bravalia.anyline.util;

/**
 * Turns reported values (a Number or its text) into numbers.
 */
public class NumUtil {

    private NumUtil() {
    }

    /**
     * @throws NumberFormatException if value is neither a Number nor a number's text
     */
    public static float asFloat(Object value) {
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        return Float.parseFloat(String.valueOf(value).trim());
    }

    /**
     * @throws NumberFormatException if value is neither a Number nor a number's text
     */
    public static double asDouble(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return Double.parseDouble(String.valueOf(value).trim());
    }
}
