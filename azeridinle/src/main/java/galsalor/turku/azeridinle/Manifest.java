/*
 * Holds this app's C2D_MESSAGE permission name as a string constant.
 */
package galsalor.turku.azeridinle;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="galsalor.turku.azeridinle.permission.C2D_MESSAGE";
    }
}
