// Stand-in for the scan engine (a device/engine part that cannot be had here).
package at.bravalia.anyline.camera;

/**
 * Camera settings a scan view prefers; there is no camera to apply them to.
 */
public class CameraFeatures {

    public enum FocusMode {
        AUTO
    }


    public void setFocusMode(FocusMode focusMode) {
        // no camera to focus
    }
}
