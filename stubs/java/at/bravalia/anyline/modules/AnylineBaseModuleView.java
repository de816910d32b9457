// Stand-in for the scan engine (a device/engine part that cannot be had here).
package at.bravalia.anyline.modules;

import android.content.Context;
import android.util.AttributeSet;

import at.bravalia.anyline.AnylineController;
import at.bravalia.anyline.camera.AnylineBaseView;

import org.opencv.core.Rect;

/**
 * Base of the module scan views. Nothing is rendered: only the last feedback
 * drawn is kept.
 *
 * @param <T> the module's result listener
 */
public abstract class AnylineBaseModuleView<T extends ModuleResultListener> extends AnylineBaseView {

    protected AnylineController anylineController;
    protected final Object lock = new Object();
    protected boolean isDebug;
    protected boolean isCancelOnResult = true;

    private Object feedback;

    public AnylineBaseModuleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract void initAnyline(String licenseKey, T resultListener);

    /**
     * @return the controller made by initAnyline, null before
     */
    public AnylineController getAnylineController() {
        return anylineController;
    }

    public void setCancelOnResult(boolean cancelOnResult) {
        isCancelOnResult = cancelOnResult;
        if (anylineController != null) {
            anylineController.setCancelOnResult(cancelOnResult);
        }
    }

    public void startScanning() {
        if (anylineController != null) {
            anylineController.start();
        }
    }

    public void cancelScanning() {
        if (anylineController != null) {
            anylineController.cancel();
        }
        clearFeedback();
    }

    public void setScale(float scale) {
        // nothing is drawn at any scale
    }


    public void setCropRect(Rect cropRect) {
        // nothing is drawn
    }


    /**
     * @return the value last given to drawFeedback, null once cleared
     */
    public Object getFeedback() {
        return feedback;
    }

    protected void drawFeedback(Object value) {
        feedback = value;
    }

    protected void clearFeedback() {
        feedback = null;
    }

    protected void cancelFeedback() {
        feedback = null;
    }

    protected void clearDrawing() {
        feedback = null;
    }

    protected void updateCutoutView() {
        // the cutout is kept in the config; nothing is drawn
    }

    protected void commonOnFinishedAction() {
        // the finish beep and vibration are device parts; nothing to do here
    }
}
