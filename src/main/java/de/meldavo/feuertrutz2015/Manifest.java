/*
 * Exposes the app's custom permission name as a constant in a nested class.
 */
package de.meldavo.feuertrutz2015;

public final class Manifest {
    public Manifest() {}
    public static final class permission {
        public static final String C2D_MESSAGE = "de.meldavo.feuertrutz2015.permission.C2D_MESSAGE";
    }
}
