/*
 * Stand-in for the CalAmp message framework API (com.calamp.mdt.cmfapi), which no public registry
 * serves. Written from the calls the app makes; only the called members exist.
 */
package com.calamp.mdt.cmfapi;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An event report of the LMU with its accumulator values, indexed as the LMU numbers them.
 */
public class CmfLmuEvent implements Parcelable {
    private final long[] accums;

    public CmfLmuEvent(long[] accums) {
        this.accums = accums == null ? new long[0] : accums;
    }

    public long[] getAccums() {
        return accums;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLongArray(accums);
    }

    public static final Creator<CmfLmuEvent> CREATOR = new Creator<CmfLmuEvent>() {
        @Override
        public CmfLmuEvent createFromParcel(Parcel in) {
            return new CmfLmuEvent(in.createLongArray());
        }

        @Override
        public CmfLmuEvent[] newArray(int size) {
            return new CmfLmuEvent[size];
        }
    };
}
