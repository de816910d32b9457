// Stand-in for the scan engine (a device/engine part that cannot be had here).
package at.bravalia.anyline.camera;

/**
 * Preview, cutout and flash settings of a scan view. Nothing is drawn, so only what is read
 * back is kept: the cutout ratio and the flash mode.
 */
public class AnylineViewConfig {

    public enum CutoutAlignment {
        TOP
    }

    public enum FlashMode {
        NONE, AUTO
    }

    private float cutoutRatio;
    private FlashMode flashMode = FlashMode.NONE;

    public void setPreferredPreviewWidth(int preferredPreviewWidth) {
        // nothing is drawn
    }

    public void setPreferredPreviewHeight(int preferredPreviewHeight) {
        // nothing is drawn
    }

    public void setCutoutWidth(int cutoutWidth) {
        // nothing is drawn
    }

    public void setCutoutOffsetX(int cutoutOffsetX) {
        // nothing is drawn
    }

    public void setCutoutOffsetY(int cutoutOffsetY) {
        // nothing is drawn
    }

    public void setCutoutMaxWidthPercent(int cutoutMaxWidthPercent) {
        // nothing is drawn
    }

    public void setCutoutMaxHeightPercent(int cutoutMaxHeightPercent) {
        // nothing is drawn
    }

    public float getCutoutRatio() {
        return cutoutRatio;
    }

    public void setCutoutRatio(float cutoutRatio) {
        this.cutoutRatio = cutoutRatio;
    }

    public void setCutoutAlignment(CutoutAlignment cutoutAlignment) {
        // nothing is drawn
    }

    public FlashMode getFlashMode() {
        return flashMode;
    }

    public void setFlashMode(FlashMode flashMode) {
        this.flashMode = flashMode;
    }
}
