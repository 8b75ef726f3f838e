/*
 * Holds the shared permission name as a constant.
 */
package net.ixsafen.plugins.playgameservices;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.x3m.tx4.permission.C2D_MESSAGE";

        /**
         * Nothing to initialise; the field is static.
         */
        public permission() {
        }
    }
}
