/*
 * Stand-in for the AdZone ad SDK (an ad service that no registry serves): an error the SDK reports; this stand-in reports none.
 */
package com.renriria.sdk;

public class AdZoneError {
}
