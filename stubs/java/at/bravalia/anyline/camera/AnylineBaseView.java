// Stand-in for the scan engine (a device/engine part that cannot be had here).
package at.bravalia.anyline.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import at.bravalia.anyline.models.AnylineImage;

/**
 * Camera view of the scan engine. There is no camera and no flash here: the view only keeps its
 * settings and the auto-flash levels and counts.
 */
public class AnylineBaseView extends FrameLayout {

    private final CameraFeatures preferredCameraConfig = new CameraFeatures();
    private AnylineViewConfig config;
    private int[] levelsForAutoFlash;
    private int[] countsForAutoFlash;
    private AnylineImage lastFullSizeFrame;

    /**
     * Starts with a default config, set through {@link #setConfig} so subclasses can adjust it.
     */
    public AnylineBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setConfig(new AnylineViewConfig());
    }

    public void setConfig(AnylineViewConfig config) {
        this.config = config;
    }

    public AnylineViewConfig getConfig() {
        return config;
    }

    public CameraFeatures getPreferredCameraConfig() {
        return preferredCameraConfig;
    }

    public void setCameraOpenListener(CameraOpenListener cameraOpenListener) {
        // no camera is ever opened, so the listener is never told
    }

    public void releaseCameraInBackground() {
        // no camera is ever opened
    }

    /**
     * Takes the camera's newest full-size frame; there is no camera here, so whoever plays the
     * engine hands it in.
     */
    public void setLastFullSizeFrame(AnylineImage frame) {
        lastFullSizeFrame = frame;
    }

    /**
     * @return the last full-size frame handed in, null if none
     */
    protected AnylineImage getLastImageWithFullSize() {
        return lastFullSizeFrame;
    }

    protected void setLevelsForAutoFlash(int a, int b, int c, int d) {
        levelsForAutoFlash = new int[] {a, b, c, d};
    }

    /**
     * @return the four levels last set, null if none
     */
    public int[] getLevelsForAutoFlash() {
        return levelsForAutoFlash;
    }

    protected void setCountsForAutoFlash(int a, int b, int c, int d) {
        countsForAutoFlash = new int[] {a, b, c, d};
    }

    /**
     * @return the four counts last set, null if none
     */
    public int[] getCountsForAutoFlash() {
        return countsForAutoFlash;
    }

    protected void calculateBrightnessCount(float brightness) {
        // there is no flash to switch by brightness
    }


    protected void resetLightLevelCounter() {
        // there is no flash, so no frames are counted towards switching it
    }
}
