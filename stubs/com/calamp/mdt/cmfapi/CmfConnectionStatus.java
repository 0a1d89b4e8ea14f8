/*
 * Stand-in for the CalAmp message framework API (com.calamp.mdt.cmfapi), which no public registry
 * serves. Written from the calls the app makes; only the called members exist.
 */
package com.calamp.mdt.cmfapi;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Whether the message service currently has a link to the LMU.
 */
public class CmfConnectionStatus implements Parcelable {
    private final boolean connectedToLmu;

    public CmfConnectionStatus(boolean connectedToLmu) {
        this.connectedToLmu = connectedToLmu;
    }

    public boolean isConnectedToLmu() {
        return connectedToLmu;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(connectedToLmu ? 1 : 0);
    }

    public static final Creator<CmfConnectionStatus> CREATOR = new Creator<CmfConnectionStatus>() {
        @Override
        public CmfConnectionStatus createFromParcel(Parcel in) {
            return new CmfConnectionStatus(in.readInt() == 1);
        }

        @Override
        public CmfConnectionStatus[] newArray(int size) {
            return new CmfConnectionStatus[size];
        }
    };
}
