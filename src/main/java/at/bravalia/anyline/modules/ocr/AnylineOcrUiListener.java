package at.bravalia.anyline.modules.ocr;

import at.bravalia.anyline.core.RunFailure;
import at.bravalia.anyline.core.Vector_Contour;

import org.opencv.core.Rect;

/**
 * Callbacks for {@link AnylineOcrHelper}
 */
public interface AnylineOcrUiListener {

    /**
     * Factor used to adapt the text height.
     *
     * @return Adaption factor
     */
    double getTextHeightAdaptionFactor();

    /**
     * Called with the raw engine output before the result listener gets onResult.
     */
    void onFinishedWithOutput(Object output);

    /**
     * Called for every brightness report, with the value converted to double.
     */
    void onReportBrightness(double reportBrightness);

    void onReportContours(Vector_Contour contours);

    void onReportTextRect(Rect textRectRelative);

    void onAbortRun(RunFailure runFailure);
}
