/*
 * Supplies this package the same permission name string.
 */
package net.ixsafen.plugins.googlecloudmessaging;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.x3m.tx4.permission.C2D_MESSAGE";

        /**
         * Instances hold no state.
         */
        public permission() {
        }
    }
}
