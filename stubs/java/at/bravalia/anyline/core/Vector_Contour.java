// Stand-in for the scan engine (a device/engine part that cannot be had here).
package at.bravalia.anyline.core;

/**
 * Contours the engine reports as "$contours"; only passed along, never read here.
 */
public class Vector_Contour {
}
