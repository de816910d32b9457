// Stand-in for the scan engine (a device/engine part that cannot be had here).
package at.bravalia.anyline.modules;

/**
 * Common type of the result listeners of the scan modules.
 */
public interface ModuleResultListener {
}
