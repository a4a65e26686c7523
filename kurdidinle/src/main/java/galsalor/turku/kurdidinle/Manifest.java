/*
 * Declares the C2D_MESSAGE permission name for this package as a constant.
 */
package galsalor.turku.kurdidinle;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="galsalor.turku.kurdidinle.permission.C2D_MESSAGE";
    }
}
