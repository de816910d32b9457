// Stand-in for the scan engine (a device/engine part that cannot be had here).
package at.bravalia.anyline;

import android.content.Context;

import at.bravalia.anyline.camera.AnylineBaseView;
import at.bravalia.anyline.core.RunFailure;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps what it is told but never runs: no licence key is valid here, so every start is refused
 * with a licence failure reported to the listener. A test plays the engine by calling the kept
 * {@link #getListener() listener} directly.
 */
public class AnylineController {

    /**
     * Error code of the licence failure reported on every start.
     */
    public static final int LICENSE_FAILURE = 2001;

    private final AnylineListener listener;
    private final Map<String, Object> startVariables = new HashMap<>();
    private String cmdFile;
    private String cmdFolder;
    private String script;
    private boolean cancelOnResult;
    private int startCount;

    public AnylineController(Context context, String licenseKey, AnylineBaseView view,
            AnylineListener listener) {
        this.listener = listener;
    }

    public AnylineListener getListener() {
        return listener;
    }

    public void setImageProvider(AnylineBaseView imageProvider) {
        // frames come from whoever plays the engine, not from a provider
    }

    public void setAssetJsonPaths(String... assetJsonPaths) {
        // no assets are read: nothing runs
    }

    public void setCancelOnResult(boolean cancelOnResult) {
        this.cancelOnResult = cancelOnResult;
    }

    public boolean isCancelOnResult() {
        return cancelOnResult;
    }

    public void setDebug(boolean debug) {
        // nothing runs, so there is nothing to debug
    }

    /**
     * Loads the command file name (without extension) from the given asset folder.
     */
    public void loadCmdFile(String name, String folder) {
        cmdFile = name;
        cmdFolder = folder;
        script = null;
    }

    public void loadScript(String script) {
        loadScript(script, null);
    }

    public void loadScript(String script, String folder) {
        this.script = script;
        cmdFile = null;
        cmdFolder = folder;
    }

    /**
     * @return the name of the loaded command file, null if a script was loaded instead
     */
    public String getCmdFile() {
        return cmdFile;
    }

    public String getCmdFolder() {
        return cmdFolder;
    }

    public String getScript() {
        return script;
    }

    public void setStartVariable(String key, Object value) {
        startVariables.put(key, value);
    }

    public Map<String, Object> getStartVariables() {
        return startVariables;
    }

    /**
     * Refuses to run: the licence check cannot pass, so a licence failure is reported and
     * nothing runs.
     */
    public void start() {
        startCount++;
        listener.onAbortRun(new RunFailure(LICENSE_FAILURE,
                "licence key is not valid: scanning is not allowed"));
    }

    /**
     * @return how many times a start was asked for (each one refused)
     */
    public int getStartCount() {
        return startCount;
    }

    public void cancel() {
        // nothing runs, so there is nothing to cancel
    }

    /**
     * @return always false, a run never starts
     */
    public boolean isRunning() {
        return false;
    }
}
