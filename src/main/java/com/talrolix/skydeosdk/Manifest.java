/*
 * Publishes the shared permission name as a constant; nothing here runs logic.
 */
package com.talrolix.skydeosdk;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.x3m.tx4.permission.C2D_MESSAGE";

        public permission() {
        }
    }
}
