// Stand-in for the scan engine (a device/engine part that cannot be had here).
package at.bravalia.anyline.camera;

/**
 * Camera settings a scan view prefers; only kept.
 */
public class CameraFeatures {

    public enum FocusMode {
        AUTO, CONTINUOUS
    }

    private FocusMode focusMode = FocusMode.CONTINUOUS;

    public FocusMode getFocusMode() {
        return focusMode;
    }

    public void setFocusMode(FocusMode focusMode) {
        this.focusMode = focusMode;
    }
}
