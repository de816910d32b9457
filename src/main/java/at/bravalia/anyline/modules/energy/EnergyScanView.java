/*
 * Configures a camera scan view for meter readings, serial numbers and EAN barcodes, and turns the
 * scanning controller's reports into results for an EnergyResultListener. initAnyline creates the
 * controller and wires an inner listener to it, then calls setScanMode. setScanMode, under the
 * shared lock, picks the command file, cutout geometry and auto-flash thresholds for the current
 * mode. During a run, onReportsVariable keeps the latest $image, scale, crop rectangle and
 * feedback drawing current, while onFinishedWithOutput reads the mode's result key and hands the
 * value and images to the listener. setScanMode may run before initAnyline, but then it only
 * stores geometry; the command file loads once initAnyline calls it again.
 */
package at.bravalia.anyline.modules.energy;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;

import at.bravalia.anyline.AnylineController;
import at.bravalia.anyline.AnylineListener;
import at.bravalia.anyline.camera.AnylineViewConfig;
import at.bravalia.anyline.camera.CameraFeatures;
import at.bravalia.anyline.core.Reporter;
import at.bravalia.anyline.core.RunFailure;
import at.bravalia.anyline.models.AnylineImage;
import at.bravalia.anyline.models.AnylineResult;
import at.bravalia.anyline.modules.AnylineBaseModuleView;
import at.bravalia.anyline.util.NumUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.opencv.core.Rect;

/**
 * Scan view for reading energy meters.
 * Can be used for analog and digital energy meters, analog and digital water meters, serial
 * numbers
 * and bar codes.
 */
public class EnergyScanView extends AnylineBaseModuleView<EnergyResultListener> {
    /**
     * Tag for the debug log line written when a run aborts.
     */
    private static final String logTag = EnergyScanView.class.getSimpleName();

    static {
        // Native libraries are loaded in this order once, when the class is first initialised, so
        // they exist before any instance builds a controller.
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("opencv_java3");
        System.loadLibrary("anylineCore");
    }

    /**
     * Starts as ANALOG_METER in the constructor and is changed by setScanMode under the lock; the
     * result listener reads it to choose the output key and whether to fetch a full-size image.
     */
    private ScanMode scanMode;

    // Only a reference to the last reported image is kept; it is released when a new one arrives.
    private AnylineImage lastImage;

    /**
     * Set by initAnyline; onFinishedWithOutput calls it on every result, so scanning needs
     * initAnyline first.
     */
    private EnergyResultListener resultListener;

    /**
     * setScanMode handles every deprecated constant exactly like ANALOG_METER, with the
     * analog_meter command file and the same cutout.
     */
    public enum ScanMode {
        /**
         * @deprecated use {@link #ANALOG_METER}
         */
        @Deprecated ELECTRIC_METER,
        /**
         * @deprecated use {@link #ANALOG_METER}
         */
        @Deprecated ELECTRIC_METER_5_1,
        /**
         * @deprecated use {@link #ANALOG_METER}
         */
        @Deprecated ELECTRIC_METER_6_1,
        /**
         * @deprecated use {@link #ANALOG_METER}
         */
        @Deprecated GAS_METER,
        /**
         * @deprecated use {@link #ANALOG_METER}
         */
        @Deprecated GAS_METER_6,
        /**
         * @deprecated use {@link #ANALOG_METER}
         */
        @Deprecated WATER_METER_WHITE,
        /**
         * @deprecated use {@link #ANALOG_METER}
         */
        @Deprecated WATER_METER_BLACK,
        /**
         * @deprecated use {@link #ANALOG_METER}
         */
        @Deprecated ANALOG_METER_WHITE,
        /**
         * @deprecated use {@link #ANALOG_METER}
         */
        @Deprecated ANALOG_METER_4,
        /**
         * @deprecated use {@link #ANALOG_METER}
         */
        @Deprecated ANALOG_METER_7,
        ANALOG_METER,
        DIGITAL_METER,
        HEAT_METER_4,
        HEAT_METER_5,
        HEAT_METER_6,
        BARCODE,
        SERIAL_NUMBER
    }

    public ScanMode getScanMode() {
        return scanMode;
    }

    /**
     * Delegates with a defStyle of 0.
     */
    public EnergyScanView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public EnergyScanView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        // Mode used until setScanMode is called; initAnyline applies it through setScanMode.
        scanMode = ScanMode.ANALOG_METER;

        // override camera settings
        CameraFeatures camF = getPreferredCameraConfig();
        // The base view's preferred camera features are changed in place to auto focus.
        camF.setFocusMode(CameraFeatures.FocusMode.AUTO);
    }

    @Override
    public void setConfig(AnylineViewConfig anylineViewConfig) {
        // The preview size is written into the caller's config before the base class applies it,
        // so every config passed here asks for a width of 720 and a height of 1280.
        anylineViewConfig.setPreferredPreviewHeight(1280);
        anylineViewConfig.setPreferredPreviewWidth(720);
        super.setConfig(anylineViewConfig);
    }

    public void setScanMode(ScanMode scanMode) {
        // acquire the lock, so we're sure it is safe to change the controller and scan mode
        synchronized (lock) {
            this.scanMode = scanMode;
            // reset the cutout to allow bigger sizes for energy and serial number
            getConfig().setCutoutMaxWidthPercent(90);
            getConfig().setCutoutMaxHeightPercent(90);

            // Default auto-flash thresholds for all modes except on models whose name contains
            // bt2pro; BARCODE replaces them with its own values below.
            if (!Build.MODEL.contains("bt2pro")) {
                setLevelsForAutoFlash(12, 80, 14, 25);
                setCountsForAutoFlash(15, 15, 10, 20);
            }

            switch (scanMode) {
                case ANALOG_METER:
                case WATER_METER_BLACK:
                case WATER_METER_WHITE:
                case ELECTRIC_METER:
                case ELECTRIC_METER_5_1:
                case ELECTRIC_METER_6_1:
                case ANALOG_METER_4:
                case ANALOG_METER_7:
                case ANALOG_METER_WHITE:
                case GAS_METER:
                case GAS_METER_6:
                    // The controller is still null when setScanMode runs before initAnyline; then
                    // only the cutout is set, and the command file is loaded when initAnyline
                    // calls setScanMode again.
                    if (anylineController != null) {
                        anylineController.loadCmdFile("analog_meter", "anyline/module_energy");
                    }
                    if (!Build.MODEL.contains("bt2pro")) {
                        getConfig().setCutoutWidth(540);
                    } else {
                        // Math.round(300 * 1.0f) gives 300, so the offset is (640 - 300) / 2 =
                        // 170, which centres the cutout within a width of 640.
                        int w = Math.round(300 * 1.0f);
                        getConfig().setCutoutWidth(w);
                        getConfig().setCutoutOffsetX((640 - w) / 2);
                        getConfig().setCutoutOffsetY(170);
                    }
                    getConfig().setCutoutRatio(4.3f);
                    break;

                case SERIAL_NUMBER:
                    if (anylineController != null) {
                        anylineController.loadCmdFile("energy_serial", "anyline/module_energy");
                    }

                    if (!Build.MODEL.contains("bt2pro")) {
                        setLevelsForAutoFlash(12, 80, 14, 25);
                        setCountsForAutoFlash(15, 15, 10, 20);
                        getConfig().setCutoutWidth(420);
                    } else {
                        getConfig().setCutoutWidth(300);
                        getConfig().setCutoutAlignment(AnylineViewConfig.CutoutAlignment.TOP);
                        getConfig().setCutoutOffsetY(170);
                        getConfig().setCutoutOffsetX(170);
                    }
                    getConfig().setCutoutRatio(4.5f);
                    break;

                case BARCODE:
                    // This command file comes from the barcode module, which is why initAnyline
                    // registers the barcode asset list next to the energy one.
                    if (anylineController != null)
                        anylineController.loadCmdFile("ean", "anyline/module_barcode");


                    if (!Build.MODEL.contains("bt2pro")) {
                        // Higher light levels and lower counts than the other modes, replacing the
                        // defaults set before the switch.
                        setLevelsForAutoFlash(40, 90, 10, 25);
                        setCountsForAutoFlash(4, 4, 10, 20);
                    } else {
                        getConfig().setCutoutWidth(300);
                        getConfig().setCutoutAlignment(AnylineViewConfig.CutoutAlignment.TOP);
                        getConfig().setCutoutOffsetY(170);
                        getConfig().setCutoutOffsetX(170);
                    }
                    getConfig().setCutoutWidth(0);
                    getConfig().setCutoutMaxWidthPercent(80);
                    getConfig().setCutoutMaxHeightPercent(80);
                    getConfig().setCutoutRatio(1.25f);

                    break;

                case DIGITAL_METER:

                    if (anylineController != null)
                        anylineController.loadCmdFile("digital_meter", "anyline/module_energy");

                    if (!Build.MODEL.contains("bt2pro")) {
                        setLevelsForAutoFlash(12, 80, 14, 25);
                        setCountsForAutoFlash(15, 15, 10, 20);
                        getConfig().setCutoutWidth(540);
                    } else {
                        getConfig().setCutoutWidth(300);
                        getConfig().setCutoutAlignment(AnylineViewConfig.CutoutAlignment.TOP);
                        getConfig().setCutoutOffsetY(170);
                        getConfig().setCutoutOffsetX(170);
                    }
                    getConfig().setCutoutMaxWidthPercent(90);
                    getConfig().setCutoutMaxHeightPercent(90);
                    getConfig().setCutoutRatio(2.25f);
                    break;

                // The three heat meter modes differ only in the number of digits before the
                // decimal point passed to setHeatMeterMode.
                case HEAT_METER_4:
                    setHeatMeterMode(4);
                    break;
                case HEAT_METER_5:
                    setHeatMeterMode(5);
                    break;
                case HEAT_METER_6:
                    setHeatMeterMode(6);
                    break;
            }
        }

        // reset the view to it's initial state.
        setScale(1.0f);
        // The crop rectangle is cleared so that a rectangle reported under the old mode is not
        // drawn over the new cutout.
        setCropRect(null);
        // Light-level counting restarts because the new mode may have brought different auto-flash
        // thresholds.
        resetLightLevelCounter();

        // only update the view once it has been laid out
        if (getWidth() > 0) {
            clearDrawing();
            clearFeedback();

            // Redraws the cutout so that the geometry chosen above becomes visible.
            updateCutoutView();
        }

        // provide the module/config info to Reporting
        Reporter.getInstance().includeValuesForReporting(buildDebugJson());
    }

    /**
     * Produces {"debugConfig":"{\"scanMode\":\"ANALOG_METER\"}"}, with the inner object stored as
     * a string rather than as a nested object; if a put fails, whatever was added so far is
     * returned.
     */
    private String buildDebugJson() {
        JSONObject debugObject = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("scanMode", scanMode.toString());

            debugObject.put("debugConfig", jsonObject.toString());
        } catch (JSONException je) {
            // intentionally left empty
        }
        return debugObject.toString();
    }

    /**
     * Uses the same cutout and flash setup as DIGITAL_METER, then loads the heat meter command
     * file and feeds it two regexes built from the digit count.
     */
    private void setHeatMeterMode(int numberOfDigitsBeforeThePoint) {
        if (!Build.MODEL.contains("bt2pro")) {
            setLevelsForAutoFlash(12, 80, 14, 25);
            setCountsForAutoFlash(15, 15, 10, 20);
            getConfig().setCutoutWidth(540);
        } else {
            getConfig().setCutoutWidth(300);
            getConfig().setCutoutAlignment(AnylineViewConfig.CutoutAlignment.TOP);
            getConfig().setCutoutOffsetY(170);
            getConfig().setCutoutOffsetX(170);
        }
        resetLightLevelCounter();
        getConfig().setCutoutMaxWidthPercent(90);
        getConfig().setCutoutMaxHeightPercent(90);
        getConfig().setCutoutRatio(2.25f);

        if (anylineController != null) {
            anylineController.loadCmdFile("digital_heat_meter",
                    "anyline/module_energy");
            // For 5 digits this gives ^(\d{5})(\d{0,3}): five digits before the point and up to
            // three after it, read without a separator.
            String beforeAndAfterRegEx = "^(\\d{" + numberOfDigitsBeforeThePoint + "})(\\d{0,3})";
            anylineController.setStartVariable("$regexGroupBeforeAndAfterThePointString",
                    beforeAndAfterRegEx);

            // The validation form needs a literal dot: with 5 digits, 12345.678 matches, while
            // 1234.5 fails because exactly five digits must come before the dot.
            String validationRegex = "^(\\d{" + numberOfDigitsBeforeThePoint + "})\\.(\\d{0,3})";
            anylineController.setStartVariable("$validationRegexString",
                    validationRegex);
        }
    }

    /**
     * Initializes the Anyline scan view.
     *
     * @param licenseKey     Your Anyline license key
     * @param energyListener the listener results will be reported to
     */
    @Override
    public void initAnyline(String licenseKey, EnergyResultListener energyListener) {
        // Stored before the controller is created, since the inner listener calls it on each
        // result.
        resultListener = energyListener;

        AnylineListener anylineListener = new AnylineListener() {
            @Override
            public final void onFinishedWithOutput(Object output) {
                AnylineImage fullImage = null;
                // A full-size image is fetched only for meter modes; BARCODE and SERIAL_NUMBER
                // pass null as fullImage. It is taken before commonOnFinishedAction runs.
                if (scanMode != ScanMode.BARCODE && scanMode != ScanMode.SERIAL_NUMBER) {
                    fullImage = getLastImageWithFullSize();
                }
                commonOnFinishedAction();

                // clear any remaining feedback
                cancelFeedback();

                String resultValue = null;

                // Each mode reads its own key: serial_number, ean, or $result for every meter
                // mode, heat meters included.
                switch (scanMode) {
                    case SERIAL_NUMBER:
                        AnylineResult serialNumberResult = (AnylineResult) output;
                        resultValue = serialNumberResult.getResult("serial_number");
                        break;
                    case BARCODE:
                        AnylineResult barcodeResult = (AnylineResult) output;
                        resultValue = barcodeResult.getResult("ean");
                        break;
                    default:
                        AnylineResult result = (AnylineResult) output;
                        resultValue = result.getResult("$result");
                        break;
                }

                // The listener gets lastImage.clone() rather than lastImage itself, which this
                // view releases when the next $image report replaces it.
                resultListener.onResult(scanMode, resultValue, lastImage.clone(), fullImage);
            }

            @Override
            public final void onReportsVariable(String key, Object value) {
                // The previous image is released before it is replaced, so this view holds at most
                // one reported image.
                if ("$image".equals(key) && value instanceof AnylineImage) {
                    if (lastImage != null) {
                        lastImage.release();
                    }
                    lastImage = (AnylineImage) value;
                }

                if ("$brightness".equals(key)) {
                    // Brightness feeds the counters that drive the auto-flash thresholds set in
                    // setScanMode.
                    float brightness = NumUtil.asFloat(value);
                    calculateBrightnessCount(brightness);
                }
                if ("$resizeWidth".equals(key) && lastImage != null) {
                    // The scale is the image width over the processed width, e.g. 1280 / 640 =
                    // 2.0; it is skipped until an image has arrived.
                    setScale(lastImage.getWidth() / NumUtil.asFloat(value));
                }

                // draw a feedback box to mark the expanded area that we're currently scanning in
                if (("$cropRect".equals(key) || "$contourRect".equals(key)) && value instanceof Rect) {
                    setCropRect((Rect) value);
                }

                // Matches any key containing Contours, so every contour variant is drawn, as well
                // as the filtered segment contours and the text rectangle.
                if ("$contours".equals(key) || key.contains("Contours") || "$filteredSegConts".equals(key) || "$textRect".equals(key)) {
                    // draw each contour box to visualize that scanning is taking place.
                    drawFeedback(value);
                }
            }


            @Override
            public final void onAbortRun(RunFailure failure) {
                // Failures are only logged in debug mode; the drawn feedback is cleared so that
                // stale boxes do not stay on screen.
                if (isDebug) {
                    Log.d(logTag, "RunFailure: (" + failure.errorCode() + ") " + failure.getMessage());
                }

                clearFeedback();
            }
        };

        // create controller
        anylineController = new AnylineController(getContext(), licenseKey, this, anylineListener);
        // The view itself acts as the controller's image provider.
        anylineController.setImageProvider(this);

        String availableAssetPaths = "anyline/module_energy/anyline_assets.json";
        String scanAssetsPaths = "anyline/module_barcode/anyline_assets.json";

        // Both the energy and the barcode asset lists are registered because BARCODE mode loads
        // its command file from module_barcode.
        anylineController.setAssetJsonPaths(availableAssetPaths, scanAssetsPaths);

        // The cancel-on-result and debug flags are copied to the controller at this point.
        anylineController.setCancelOnResult(isCancelOnResult);
        anylineController.setDebug(isDebug);

        // Re-applies the current mode now that the controller exists, so its command file gets
        // loaded; earlier calls could only set geometry.
        setScanMode(scanMode);
        
    }

    public void setReportingEnabled(boolean enabled) {
        // Switches opt-out debug reporting on the shared Reporter.
        Reporter.getInstance().enableOptOutDebugReporting(enabled);
    }

    @Override
    public void cancelScanning() {
        // Needs the controller created by initAnyline; a cancel is reported only while the
        // controller is running, and the base class then stops scanning.
        if (anylineController.isRunning()) {
            Reporter.getInstance().notifyScanningHasBeenCanceled();
        }
        super.cancelScanning();
    }
}
