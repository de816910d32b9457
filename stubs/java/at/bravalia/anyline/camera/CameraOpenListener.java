// Stand-in for the scan engine (a device/engine part that cannot be had here).
package at.bravalia.anyline.camera;

/**
 * Told when the camera of a scan view opens or fails.
 */
public interface CameraOpenListener {

    void onCameraOpened(CameraController cameraController, int width, int height);

    void onCameraError(Exception e);
}
