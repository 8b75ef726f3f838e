/*
 * Gives this package the same permission name string as the other packages.
 */
package com.ixsafen.twitterplugin;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.x3m.tx4.permission.C2D_MESSAGE";

        public permission() {
        }
    }
}
