// Stand-in for MPAndroidChart's Highlight (com.github.mikephil.charting, 2.x API), which no
// registry here serves. The stand-in charts select nothing, so callers only ever pass null
// (chart.highlightValues(null) to clear highlights); the type carries no data.
package com.github.mikephil.charting.utils;

public final class Highlight {
    private Highlight() {
    }
}
