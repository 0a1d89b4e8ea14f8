package com.sollaria.eldblelib;

import java.util.ArrayList;

/**
 * Receives scan results: the list of ELDs found (strongest first) or the single ELD found; null
 * when none was.
 */
public interface EldBleScanCallback {

    void onScanResult(ArrayList<EldScanObject> eldList);

    void onScanResult(EldScanObject eld);
}
