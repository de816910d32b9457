// Stand-in for the scan engine (a device/engine part that cannot be had here).
package at.bravalia.anyline.models;

import android.graphics.Bitmap;

/**
 * An image the engine reports, wrapping a Bitmap.
 */
public class AnylineImage {

    private final Bitmap bitmap;

    public AnylineImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    /**
     * @return a new image holding a copy of the bitmap
     */
    @Override
    public AnylineImage clone() {
        return new AnylineImage(bitmap.copy(bitmap.getConfig(), true));
    }

    /**
     * Recycles the bitmap; the image must not be used afterwards.
     */
    public void release() {
        bitmap.recycle();
    }
}
