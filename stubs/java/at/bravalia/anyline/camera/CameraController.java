// Stand-in for the scan engine (a device/engine part that cannot be had here).
package at.bravalia.anyline.camera;

/**
 * The opened camera, handed to {@link CameraOpenListener#onCameraOpened}. There is no camera
 * here, so it has nothing to offer.
 */
public class CameraController {
}
