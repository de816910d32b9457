/*
 * Holds the app's own C2D_MESSAGE permission name as a constant.
 */
package ir.zaldeto.abfa.abfaapp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "ir.zaldeto.abfa.abfaapp.permission.C2D_MESSAGE";
    }
}
