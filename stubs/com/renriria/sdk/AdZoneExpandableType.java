/*
 * Stand-in for the AdZone ad SDK (an ad service that no registry serves): banner types with their size in pixels.
 */
package com.renriria.sdk;

public enum AdZoneExpandableType {
    BANNER(320, 50), MEDIUM_RECTANGLE(300, 250);

    private final int width;
    private final int height;

    AdZoneExpandableType(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
