/*
 * Holds one scan's recognized text with the images the helper last saw when the run finished.
 */
package at.bravalia.anyline.modules.ocr;

import at.bravalia.anyline.models.AnylineImage;

public class AnylineOcrResult {

    /**
     * Set from the engine output's text entry.
     */
    private String text;
    private AnylineImage image;
    /**
     * The helper drops its own references after setting both images, so the receiver holds the
     * only ones; either may be null if none was reported.
     */
    private AnylineImage thresholdedImage;


    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public AnylineImage getImage() {
        return image;
    }

    public void setImage(AnylineImage image) {
        this.image = image;
    }



    public AnylineImage getThresholdedImage() {
        return thresholdedImage;
    }

    public void setThresholdedImage(AnylineImage thresholdedImage) {
        this.thresholdedImage = thresholdedImage;
    }
}
