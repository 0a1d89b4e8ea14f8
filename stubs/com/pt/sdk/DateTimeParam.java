/*
 * Stand-in for the PT tracker SDK (com.pt.sdk), which no public registry serves. Written from the
 * calls the app makes; only the called members exist.
 */
package com.pt.sdk;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Event time as the tracker sends it, "yyyyMMddHHmmss" in UTC.
 */
public class DateTimeParam {
    public final String mText;
    public final Date mDate;

    DateTimeParam(String text) {
        mText = text == null ? "" : text;
        Date date = null;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            date = format.parse(mText);
        } catch (Exception ignored) {
        }
        mDate = date;
    }
}
