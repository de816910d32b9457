package at.bravalia.anyline.modules.ocr;

import android.content.Context;
import android.util.Log;

import at.bravalia.anyline.AnylineController;
import at.bravalia.anyline.AnylineListener;
import at.bravalia.anyline.camera.AnylineBaseView;
import at.bravalia.anyline.core.Reporter;
import at.bravalia.anyline.core.RunFailure;
import at.bravalia.anyline.core.Vector_Contour;
import at.bravalia.anyline.models.AnylineImage;
import at.bravalia.anyline.models.AnylineResult;
import at.bravalia.anyline.modules.AnylineBaseModuleView;
import at.bravalia.anyline.util.AssetUtil;
import at.bravalia.anyline.util.NumUtil;

import java.io.File;
import java.io.IOException;

import org.opencv.core.Rect;

/**
 * This Helper is the entry point for the Anyline Ocr module.
 */
public class AnylineOcrHelper {

    private static final String logTag = AnylineOcrHelper.class.getSimpleName();

    /**
     * This is a reference to the files for the Anyline Ocr module in the assets.
     */
    public final static String ANYLINE_OCR_BUNDLE_PATH = "anyline/module_anyline_ocr";

    private AnylineController controller;
    private AnylineOcrBaseListener resultListener;
    private AnylineOcrUiListener uiListener;
    private final Context context;
    private boolean debug = false;
    private boolean cancelOnResult;
    private String customScript;
    private AnylineOcrConfig config;

    /**
     * Create an AnylineOcrHelper
     *
     * @param context used for accessing assets and needs to be set for
     *                AnylineController initialization.
     */
    public AnylineOcrHelper(Context context) {
        this.context = context;
    }

    /**
     * Initialize the Anyline engine. After that it can be used with
     * {@link #getAnylineController()}.
     *
     * @param licenseKey     A valid Anyline license key.
     * @param resultListener Will receive results.
     */
    @SuppressWarnings("unused")
    public void initAnyline(String licenseKey, AnylineOcrBaseListener resultListener) {
        initAnyline(licenseKey, resultListener, null, null);
    }

    /**
     * Initialize the Anyline engine. After that it can be used with
     * {@link #getAnylineController()}. Will make sure the view shows the
     * crop views position.
     *
     * @param licenseKey     A valid Anyline license key.
     * @param resultListener Will receive results.
     * @param uiListener     Receives UI related reports of the engine.
     * @param anylineView    Needs to be set, only if a view is used.
     */
    public void initAnyline(String licenseKey, AnylineOcrBaseListener resultListener,
            AnylineOcrUiListener uiListener, AnylineBaseView anylineView) {
        this.resultListener = resultListener;
        this.uiListener = uiListener;
        final AnylineListener listener = new AnylineListener() {

            // These hold the newest images until a result takes them. An image that gets replaced
            // is released first.
            private AnylineImage lastImage;
            private AnylineImage lastThresholdedImage;

            @Override
            public final void onReportsVariable(String key, Object value) {
                boolean handled = false;
                if ("$image".equals(key) && value instanceof AnylineImage) {
                    handled = true;
                    if (lastImage != null) {
                        lastImage.release();
                    }
                    // This is stored without cloning, so this exact instance is handed to the
                    // result.
                    lastImage = (AnylineImage) value;
                }

                if ("$thresholdedImage".equals(key) && value instanceof AnylineImage) {
                    handled = true;
                    if (lastThresholdedImage != null) {
                        lastThresholdedImage.release();
                    }
                    // One clone is kept and a second clone is forwarded. The listener's copy is
                    // therefore not the one released when a newer image arrives.
                    lastThresholdedImage = ((AnylineImage) value).clone();
                    AnylineOcrHelper.this.resultListener.onReport(key, lastThresholdedImage.clone());
                }

                // brightness is passed on to the result listener as well
                if ("$brightness".equals(key) && AnylineOcrHelper.this.uiListener != null) {
                    AnylineOcrHelper.this.uiListener.onReportBrightness(NumUtil.asDouble(value));
                }

                // The result is taken in onFinishedWithOutput, so here it is only kept from the
                // result listener.
                if ("$result".equals(key) && value instanceof AnylineResult) {
                    handled = true;
                }

                // The view scale is image width over the resize width, for example 1280 / 640 =
                // 2.0. It is skipped until an image has been reported, and without a view.
                if ("$resizeWidth".equals(key)) {
                    handled = true;
                    if (lastImage != null && anylineView != null) {
                        float scale = lastImage.getWidth() / NumUtil.asFloat(value);
                        ((AnylineBaseModuleView) anylineView).setScale(scale);
                    }
                }

                // This needs anylineView to be an AnylineBaseModuleView, or no view. The same holds
                // for the scale above.
                if ("$cropRect".equals(key) && value instanceof Rect) {
                    handled = true;
                    if (anylineView != null)
                        ((AnylineBaseModuleView) anylineView).setCropRect((Rect) value);
                }

                if ("$textRect".equals(key) && value instanceof Rect) {
                    handled = true;

                    if (AnylineOcrHelper.this.uiListener != null) {
                        AnylineOcrHelper.this.uiListener.onReportTextRect((Rect) value);
                    }
                }

                if ("$contours".equals(key)
                        && value instanceof Vector_Contour) {
                    handled = true;

                    if (AnylineOcrHelper.this.uiListener != null) {
                        AnylineOcrHelper.this.uiListener.onReportContours((Vector_Contour) value);
                    }
                }

                // Unrecognised keys and $brightness reach the result listener. $brightness is
                // never marked handled.
                if (!handled) {
                    AnylineOcrHelper.this.resultListener.onReport(key, value);
                }
            }

            @Override
            public final void onFinishedWithOutput(Object output) {
                if (AnylineOcrHelper.this.uiListener != null) {
                    AnylineOcrHelper.this.uiListener.onFinishedWithOutput(output);
                }

                AnylineOcrResult result = new AnylineOcrResult();
                result.setImage(lastImage);
                // Clearing the fields stops the next image report from releasing images the result
                // now owns.
                lastImage = null;

                // Either image is null if it was not reported since the last result.
                result.setThresholdedImage(lastThresholdedImage);
                lastThresholdedImage = null;

                result.setText(((AnylineResult) output).getResult("text"));

                AnylineOcrHelper.this.resultListener.onResult(result);
            }

            @Override
            public final void onAbortRun(RunFailure runFailure) {
                if (AnylineOcrHelper.this.uiListener != null) {
                    AnylineOcrHelper.this.uiListener.onAbortRun(runFailure);
                }

                if (debug) {
                    Log.d(logTag, "RunFailure: (" + runFailure.errorCode() + ") " + runFailure
                            .getMessage());
                }

                AnylineOcrError ocrError;

                // map the engine's error codes to module errors
                switch (runFailure.errorCode()) {
                    case 5006:
                        ocrError = AnylineOcrError.RESULT_NOT_VALID;
                        break;
                    case 5011:
                        ocrError = AnylineOcrError.SHARPNESS_NOT_REACHED;
                        break;
                    case 5014:
                        ocrError = AnylineOcrError.CONFIDENCE_NOT_REACHED;
                        break;
                    case 5016:
                        ocrError = AnylineOcrError.NO_LINES_FOUND;
                        break;
                    case 5017:
                        ocrError = AnylineOcrError.NO_TEXT_FOUND;
                        break;
                    default:
                        ocrError = AnylineOcrError.OTHER;
                        break;
                }

                AnylineOcrHelper.this.resultListener.onAbortRun(ocrError, runFailure.getMessage());
            }
        };
        // Cancel-on-result and debug take the values stored before this call, so setting them
        // beforehand still has effect.
        controller = new AnylineController(context, licenseKey, anylineView, listener);
        controller.setAssetJsonPaths(ANYLINE_OCR_BUNDLE_PATH + "/anyline_assets.json");
        controller.setCancelOnResult(cancelOnResult);
        controller.setDebug(debug);

        // customScript is only set by applyConfig, so a later initAnyline reloads the script the
        // last config provided.
        if (customScript == null) {
            controller.loadCmdFile("anyline_ocr_line", ANYLINE_OCR_BUNDLE_PATH);
        } else {
            controller.loadScript(customScript);
        }

        // A config given before init is applied now, after the default load, so its script or scan
        // mode replaces it.
        applyConfig();
    }

    /**
     * Enables or disables the sending of data to help improve this module. For more information, see {@link
     * Reporter#enableOptOutDebugReporting(boolean)}
     *
     * @param enableReporting whether to enable reporting.
     */
    public void setReportingEnabled(boolean enableReporting) {
        Reporter.getInstance().enableOptOutDebugReporting(enableReporting);
    }

    /**
     * Copies a custom traineddata file from the assets to the tessdata folder of this module.
     *
     * @param context The current context.
     * @param fileName The name of the file (ex. eng.traineddata).
     * @param fileHash Optional: The hash of the file (null if none).
     */
    @SuppressWarnings("unused")
    public static void copyTrainedData(Context context, String fileName, String fileHash) {
        long startTime = System.currentTimeMillis();

        // A name not starting with "tessdata" goes into a tessdata subfolder. For example,
        // "eng.traineddata" goes to files/anyline/module_anyline_ocr/tessdata.
        String subFolder = "";
        if(!fileName.startsWith("tessdata")){
            subFolder = "/" + "tessdata";
        }

        File target = new File(context.getFilesDir(), ANYLINE_OCR_BUNDLE_PATH + subFolder );

        try{
            if(fileHash == null){
                AssetUtil.copyAssetFile(context, fileName, target, false);
            } else {
                AssetUtil.copyAssetFile(context, fileName, target, fileHash);
            }

            long endTime = System.currentTimeMillis();
            Log.d(logTag, "Check/Copy custom traineddata duration(ms): " + (endTime - startTime));
        } catch (IOException e){
            // The IOException is rethrown unchecked, so callers do not declare it and a failed
            // copy ends the call.
            throw new RuntimeException(e);
        }
    }

    /**
     * Set the AnylineOcrConfig.
     *
     * @param config Contains all possible values for using the AnylineOcr module.
     */
    @SuppressWarnings("unused")
    public void setAnylineOcrConfig(AnylineOcrConfig config) {
        // Before initAnyline the config is only stored. It is applied when the controller is
        // created.
        this.config = config;
        applyConfig();
    }

    /**
     * If enabled the scanning operation stops when a valid result is received.
     * See {@link AnylineController#setCancelOnResult(boolean)} for details.
     *
     * @param cancelOnResult If true then the scanning will be cancelled when a result is delivered.
     */
    @SuppressWarnings("unused")
    public void setCancelOnResult(boolean cancelOnResult) {
        this.cancelOnResult = cancelOnResult;
        // Before initAnyline the value is only stored, and initAnyline passes it on.
        if (controller != null) {
            controller.setCancelOnResult(cancelOnResult);
        }
    }

    // Apply config.
    private void applyConfig() {
        // Nothing happens until both the controller and a config exist.
        if (controller == null || config == null) {
            return;
        }

        // A custom script comes first, then a custom command file, then the scan mode. Only the
        // scan-mode path sets start variables.
        if (config.getCustomScript() != null) {
            customScript = config.getCustomScript();
            controller.loadScript(customScript, ANYLINE_OCR_BUNDLE_PATH);
        } else if (config.getCustomCmdFile() != null) {
            try {
                // The file's contents are cached as customScript, so a later initAnyline reloads
                // the same script.
                customScript = AssetUtil.readFile(context, config.getCustomCmdFile());
                controller.loadScript(customScript, ANYLINE_OCR_BUNDLE_PATH);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        } else {

            // With a scan mode other than LINE or GRID, no command file is loaded here. Whatever
            // script is already loaded stays.
            if (config.getScanMode() == AnylineOcrConfig.ScanMode.LINE) {
                controller.loadCmdFile("anyline_ocr_line", ANYLINE_OCR_BUNDLE_PATH);
                // Boolean options go to the engine as 1 or 0.
                controller.setStartVariable("$removeSmallContours", config.isRemoveSmallContours() ? 1 : 0);
                controller.setStartVariable("$removeWhitespaces", config.isRemoveWhitespaces() ? 1 : 0);
                controller.setStartVariable("$minSharpness", config.getMinSharpness());
            } else if (config.getScanMode() == AnylineOcrConfig.ScanMode.GRID) {
                controller.loadCmdFile("anyline_ocr_grid", ANYLINE_OCR_BUNDLE_PATH);
                controller.setStartVariable("$elementCountX", config.getCharCountX());
                controller.setStartVariable("$elementCountY", config.getCharCountY());
                controller.setStartVariable("$paddingFactorX", config.getCharPaddingXFactor());
                controller.setStartVariable("$paddingFactorY", config.getCharPaddingYFactor());
                controller.setStartVariable("$isBrightTextOnDark", config.isBrightTextOnDark()? 1 : 0);
            }

            // A negative value leaves the variable unset. Zero is still sent.
            if (config.getMinConfidence() >= 0) {
                controller.setStartVariable("$minConfidence", config.getMinConfidence());
            }

            // These three are always set, whatever value the config returns.
            controller.setStartVariable("$tesseractLanguages", config.getTesseractLanguagesAsJsonString());
            controller.setStartVariable("$tesseractParameterDict", config.getTesseractParametersAsJsonString());
            controller.setStartVariable("$validationRegexString", config.getValidationRegex());


            // A minimum of 0 is sent. A maximum is sent only when positive, so 0 leaves it unset.
            if (config.getMinCharHeight() >= 0) {
                controller.setStartVariable("$minCharHeight", config.getMinCharHeight());
            }
            if (config.getMaxCharHeight() > 0) {
                controller.setStartVariable("$maxCharHeight", config.getMaxCharHeight());
            }
        }
    }

    /**
     * Returns the {@link AnylineController}. Will only return a value after calling {@link #initAnyline}.
     *
     * @return The {@link AnylineController}
     */
    public AnylineController getAnylineController() {
        return controller;
    }
}
