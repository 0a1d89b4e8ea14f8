/*
 * Stand-in for the PT tracker SDK (com.pt.ws), which no public registry serves. Written from the
 * calls the app makes; only the called members exist.
 */
package com.pt.ws;

/**
 * Identity of a tracker: serial number, product name and main firmware version.
 */
public class TrackerInfo {

    public static class VersionInfo {
        public final String text;

        public VersionInfo(String text) {
            this.text = text == null ? "" : text;
        }
    }

    public final String SN;
    public final String product;
    public final VersionInfo mvi;

    public TrackerInfo(String sn, String product, String version) {
        SN = sn == null ? "" : sn;
        this.product = product == null ? "" : product;
        mvi = new VersionInfo(version);
    }
}
