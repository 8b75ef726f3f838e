/*
 * Holds the permission name as a compile-time constant, inlined into code reading it.
 */
package net.ixsafen.plugins.admob;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.x3m.tx4.permission.C2D_MESSAGE";

        public permission() {
        }
    }
}
