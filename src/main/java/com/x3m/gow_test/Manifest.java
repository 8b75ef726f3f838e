/*
 * Defines a permission name string constant inside a nested permission class.
 */
package com.x3m.gow_test;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.x3m.tx4.permission.C2D_MESSAGE";
    }
}
