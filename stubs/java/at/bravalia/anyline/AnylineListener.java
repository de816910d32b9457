// Stand-in for the scan engine (a device/engine part that cannot be had here).
package at.bravalia.anyline;

import at.bravalia.anyline.core.RunFailure;

/**
 * Receives what the engine reports while it runs.
 */
public interface AnylineListener {

    void onReportsVariable(String key, Object value);

    void onFinishedWithOutput(Object output);

    void onAbortRun(RunFailure failure);
}
