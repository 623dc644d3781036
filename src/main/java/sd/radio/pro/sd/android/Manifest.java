/*
 * Holds this app's C2D message permission name as a constant.
 */
package sd.radio.pro.sd.android;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "sd.radio.pro.sd.permission.C2D_MESSAGE";
  }
}
