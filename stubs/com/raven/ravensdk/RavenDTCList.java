/*
 * Stand-in for the Raven ELD SDK (com.raven.ravensdk), which no public registry serves. Written
 * from the calls the app makes; only the called members exist.
 */
package com.raven.ravensdk;

import java.util.List;

/**
 * Trouble codes the device reported.
 */
public class RavenDTCList {
    private final List<String> codes;

    RavenDTCList(List<String> codes) {
        this.codes = codes;
    }
}
