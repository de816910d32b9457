// Stand-in for the scan engine (a device/engine part that cannot be had here).
package at.bravalia.anyline.core;

/**
 * Why a run ended without a result.
 */
public class RunFailure {

    private final int errorCode;
    private final String message;

    public RunFailure(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int errorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
