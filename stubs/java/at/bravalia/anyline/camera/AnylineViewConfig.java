// Stand-in for the scan engine (a device/engine part that cannot be had here).
package at.bravalia.anyline.camera;

/**
 * Preview, cutout and flash settings of a scan view; only kept.
 */
public class AnylineViewConfig {

    public enum CutoutAlignment {
        TOP, CENTER
    }

    public enum FlashMode {
        NONE, MANUAL, AUTO
    }

    private int preferredPreviewWidth;
    private int preferredPreviewHeight;
    private int cutoutWidth;
    private int cutoutOffsetX;
    private int cutoutOffsetY;
    private int cutoutMaxWidthPercent;
    private int cutoutMaxHeightPercent;
    private float cutoutRatio;
    private CutoutAlignment cutoutAlignment = CutoutAlignment.CENTER;
    private FlashMode flashMode = FlashMode.NONE;

    public int getPreferredPreviewWidth() {
        return preferredPreviewWidth;
    }

    public void setPreferredPreviewWidth(int preferredPreviewWidth) {
        this.preferredPreviewWidth = preferredPreviewWidth;
    }

    public int getPreferredPreviewHeight() {
        return preferredPreviewHeight;
    }

    public void setPreferredPreviewHeight(int preferredPreviewHeight) {
        this.preferredPreviewHeight = preferredPreviewHeight;
    }

    public int getCutoutWidth() {
        return cutoutWidth;
    }

    public void setCutoutWidth(int cutoutWidth) {
        this.cutoutWidth = cutoutWidth;
    }

    public int getCutoutOffsetX() {
        return cutoutOffsetX;
    }

    public void setCutoutOffsetX(int cutoutOffsetX) {
        this.cutoutOffsetX = cutoutOffsetX;
    }

    public int getCutoutOffsetY() {
        return cutoutOffsetY;
    }

    public void setCutoutOffsetY(int cutoutOffsetY) {
        this.cutoutOffsetY = cutoutOffsetY;
    }

    public int getCutoutMaxWidthPercent() {
        return cutoutMaxWidthPercent;
    }

    public void setCutoutMaxWidthPercent(int cutoutMaxWidthPercent) {
        this.cutoutMaxWidthPercent = cutoutMaxWidthPercent;
    }

    public int getCutoutMaxHeightPercent() {
        return cutoutMaxHeightPercent;
    }

    public void setCutoutMaxHeightPercent(int cutoutMaxHeightPercent) {
        this.cutoutMaxHeightPercent = cutoutMaxHeightPercent;
    }

    public float getCutoutRatio() {
        return cutoutRatio;
    }

    public void setCutoutRatio(float cutoutRatio) {
        this.cutoutRatio = cutoutRatio;
    }

    public CutoutAlignment getCutoutAlignment() {
        return cutoutAlignment;
    }

    public void setCutoutAlignment(CutoutAlignment cutoutAlignment) {
        this.cutoutAlignment = cutoutAlignment;
    }

    public FlashMode getFlashMode() {
        return flashMode;
    }

    public void setFlashMode(FlashMode flashMode) {
        this.flashMode = flashMode;
    }
}
