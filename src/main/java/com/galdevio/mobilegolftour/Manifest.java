/*
 * Exposes the app's C2D_MESSAGE permission name as a constant string.
 */
package com.galdevio.mobilegolftour;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.galdevio.mobilegolftour.permission.C2D_MESSAGE";
  }
}
