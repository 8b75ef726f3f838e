package com.landetor.sdk;

/**
 * Wrapper class for SDK's manifest entries
 */
public final class Manifest {

    /**
     * Lowercase nested class mirrors Android's generated Manifest.permission layout.
     */
    public static final class permission {

        /**
         * Permission to recieve Google Cloud Messages
         */
        public static final String C2D_MESSAGE = "com.x3m.tx4.permission.C2D_MESSAGE";
    }
}
