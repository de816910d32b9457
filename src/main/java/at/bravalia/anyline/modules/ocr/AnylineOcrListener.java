/*
 * The base OCR listener plus a callback for a detected text outline.
 */
package at.bravalia.anyline.modules.ocr;

import android.graphics.PointF;

import java.util.List;

public interface AnylineOcrListener extends AnylineOcrBaseListener {

    boolean onTextOutlineDetected(List<PointF> outline);

}
