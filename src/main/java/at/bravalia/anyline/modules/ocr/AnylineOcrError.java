/*
 * Module errors that engine failure codes are mapped to; unmatched codes become OTHER.
 */
package at.bravalia.anyline.modules.ocr;

public enum AnylineOcrError {

    NO_LINES_FOUND,
    NO_TEXT_FOUND,
    CONFIDENCE_NOT_REACHED,
    RESULT_NOT_VALID,
    SHARPNESS_NOT_REACHED,
    SHAKE_DETECTION,
    OTHER;

}
