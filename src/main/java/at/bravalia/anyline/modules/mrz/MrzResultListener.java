package at.bravalia.anyline.modules.mrz;

import at.bravalia.anyline.models.AnylineImage;
import at.bravalia.anyline.modules.ModuleResultListener;

/**
 * Module specific listener for usage of the MRZScanView.
 */
public interface MrzResultListener extends ModuleResultListener {

    /**
     * resultImage is a clone of the last reported $image, so the listener holds it independently
     * of the view.
     */
    void onResult(Identification data, AnylineImage resultImage);

}
