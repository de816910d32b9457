// Stand-in for the scan engine (a device/engine part that cannot be had here).
package at.bravalia.anyline.core;

/**
 * Reporting to the engine's maker. Only the switch and the included values are kept; nothing is
 * ever sent.
 */
public class Reporter {

    private static final Reporter instance = new Reporter();

    private boolean reportingEnabled = true;

    private Reporter() {
    }

    public static Reporter getInstance() {
        return instance;
    }

    public void enableOptOutDebugReporting(boolean enabled) {
        reportingEnabled = enabled;
    }

    public boolean isReportingEnabled() {
        return reportingEnabled;
    }

    /**
     * @param values a JSON string describing the module and its config
     */
    public void includeValuesForReporting(String values) {
        // nothing is ever sent
    }


    public void notifyScanningHasBeenCanceled() {
        // there is no reporting service to notify
    }
}
