package at.bravalia.anyline.modules.energy;

import at.bravalia.anyline.models.AnylineImage;
import at.bravalia.anyline.modules.ModuleResultListener;

/**
 * Module specific listener for usage of the EnergyScanView.
 */
public interface EnergyResultListener extends ModuleResultListener {

    /**
     * For BARCODE and SERIAL_NUMBER, fullImage is always null. For every other mode it is the
     * full-size frame. resultImage is a clone of the last reported $image.
     */
    void onResult(EnergyScanView.ScanMode mode, String result, AnylineImage resultImage,
                  AnylineImage fullImage);
}
