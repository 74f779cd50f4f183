/*
 * Holds one permission-name string constant placed under the app's package name.
 */
package jaltator.space.instadownloader;

public final class Manifest {
  
  public static final class permission {
  public static final String C2D_MESSAGE="jaltator.space.instadownloader.permission.C2D_MESSAGE";
  }
}
