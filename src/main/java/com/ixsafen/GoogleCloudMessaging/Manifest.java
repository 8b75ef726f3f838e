/*
 * Exposes one permission name as a compile-time string constant for this package.
 */
package com.ixsafen.GoogleCloudMessaging;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.x3m.tx4.permission.C2D_MESSAGE";
  }
}
