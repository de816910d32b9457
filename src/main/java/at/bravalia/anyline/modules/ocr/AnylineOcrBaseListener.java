/*
 * Callbacks through which the helper delivers results, mapped abort errors and engine reports.
 */
package at.bravalia.anyline.modules.ocr;

import at.bravalia.anyline.modules.ModuleResultListener;

/**
 * Listener for the Anyline Ocr module.
 */
public interface AnylineOcrBaseListener extends ModuleResultListener {

    void onResult(AnylineOcrResult result);

    void onAbortRun(AnylineOcrError errorCode, String errorMessage);

    /**
     * Gets engine variables the helper does not handle itself, plus a copy of each thresholded
     * image.
     */
    void onReport(String key, Object value);
}
