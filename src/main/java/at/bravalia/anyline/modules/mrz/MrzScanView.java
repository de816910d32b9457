/*
 * Scans machine readable zones and hands each result to an MrzResultListener as an Identification,
 * together with a clone of the last reported image. setConfig sets the cutout ratio, and in
 * automatic flash mode the light thresholds, before passing the config to the base view.
 * initAnyline creates the controller with an inner listener and loads the single mrz_scanning
 * command file at once, since this view has no modes. While scanning, onReportsVariable keeps the
 * latest image, scale, crop rectangle and feedback current, and onFinishedWithOutput builds and
 * delivers the result.
 */
package at.bravalia.anyline.modules.mrz;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;

import at.bravalia.anyline.AnylineController;
import at.bravalia.anyline.AnylineListener;
import at.bravalia.anyline.camera.AnylineViewConfig;
import at.bravalia.anyline.core.RunFailure;
import at.bravalia.anyline.models.AnylineImage;
import at.bravalia.anyline.models.AnylineResult;
import at.bravalia.anyline.modules.AnylineBaseModuleView;
import at.bravalia.anyline.util.NumUtil;

import org.opencv.core.Rect;

/**
 * MrzScanView is used to scan machine readable zones.
 * It returns an {@link Identification} object for each result.
 */
public class MrzScanView extends AnylineBaseModuleView<MrzResultListener> {
    private static final String logTag = MrzScanView.class.getSimpleName();
    private MrzResultListener resultListener;

    /**
     * Holds the latest $image report; the previous image is released when it is replaced, and the
     * listener receives a clone.
     */
    private AnylineImage lastImage;

    public MrzScanView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MrzScanView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setConfig(AnylineViewConfig config) {
        // Ratio 1.47 is applied to any config passed in, replacing the caller's value.
        config.setCutoutRatio(1.47f);

        // The thresholds only matter for automatic flash, so they are skipped for other flash
        // modes and on models whose name contains bt2pro.
        if (config.getFlashMode() == AnylineViewConfig.FlashMode.AUTO && !Build.MODEL.contains("bt2pro")) {
            setLevelsForAutoFlash(120, 200, 4, 25);
            setCountsForAutoFlash(5, 10, 10, 20);
        }

        super.setConfig(config);
    }

    /**
     * Initializes the anyline scan view.
     *
     * @param licenseKey Your Anyline license key
     * @param resultListener    the listener the results will be reported to
     */
    @Override
    public void initAnyline(String licenseKey, MrzResultListener resultListener) {
        this.resultListener = resultListener;

        AnylineListener anylineListener = new AnylineListener() {
            @Override
            public final void onReportsVariable(String key, Object value) {
                if ("$image".equals(key) && value instanceof AnylineImage) {
                    if (lastImage != null) {
                        lastImage.release();
                    }

                    lastImage = (AnylineImage) value;
                }

                if ("$brightness".equals(key)) {
                    float brightness = NumUtil.asFloat(value);
                    calculateBrightnessCount(brightness);
                }

                if ("$resizeWidth".equals(key) && lastImage != null) {
                    // The scale is the image width over the processed width, e.g. 1280 / 640 =
                    // 2.0, and is skipped until an image has arrived.
                    setScale(lastImage.getWidth() / NumUtil.asFloat(value));
                }

                // draw a feedback box to mark the expanded area that we're currently scanning in
                if ("$cropRect".equals(key) && value instanceof Rect) {
                    setCropRect((Rect) value);
                }

                // Only $contours and $textRect are drawn here, a narrower set of keys than the
                // energy view draws.
                if ("$contours".equals(key) || "$textRect".equals(key)) {
                    // draw each contour box to visualize that scanning is taking place.
                    drawFeedback(value);
                }
            }

            @Override
            public final void onFinishedWithOutput(Object output) {
                commonOnFinishedAction();

                // clear any remaining feedback
                cancelFeedback();

                AnylineResult result = (AnylineResult) output;
                // The Identification is built from the raw result; the image passed is
                // lastImage.clone(), because lastImage itself is released on the next $image
                // report.
                MrzScanView.this.resultListener.onResult(new Identification(result), lastImage.clone());
            }

            @Override
            public final void onAbortRun(RunFailure failure) {
                if (isDebug) {
                    Log.d(logTag, "RunFailure: (" + failure.errorCode() + ") " + failure.getMessage());
                }

                clearFeedback();
            }
        };

        // create controller
        anylineController = new AnylineController(getContext(), licenseKey, this, anylineListener);

        String availableAssetPaths = "anyline/module_mrz/anyline_assets.json";
        anylineController.setAssetJsonPaths(availableAssetPaths);
        anylineController.setCancelOnResult(isCancelOnResult);
        anylineController.setDebug(isDebug);
        // Loaded right away, since this view uses only one command file.
        anylineController.loadCmdFile("mrz_scanning", "anyline/module_mrz");
    }

    @Override
    public void setCancelOnResult(boolean cancelOnResult) {
        // Only stores the flag; initAnyline passes it to the controller, so it reaches the
        // controller when set before initAnyline.
        this.isCancelOnResult = cancelOnResult;
    }
}
