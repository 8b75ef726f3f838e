/*
 * Exposes one permission name string as a nested static constant.
 */
package com.renriria.unityads;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.x3m.tx4.permission.C2D_MESSAGE";
    }
}
