/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package galsalor.turku.popdinle;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="galsalor.turku.popdinle.permission.C2D_MESSAGE";
  }
}
