/*
 * Holds one permission name as a compile-time string constant, nested under permission.
 */
package com.applovin.sdk;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.example.game.permission.C2D_MESSAGE";
    }
}
