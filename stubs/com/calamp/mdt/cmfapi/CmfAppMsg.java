/*
 * Stand-in for the CalAmp message framework API (com.calamp.mdt.cmfapi), which no public registry
 * serves. Written from the calls the app makes; only the called members exist.
 */
package com.calamp.mdt.cmfapi;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An application message relayed from the LMU: its raw payload bytes.
 */
public class CmfAppMsg implements Parcelable {
    private final byte[] data;

    public CmfAppMsg(byte[] data) {
        this.data = data == null ? new byte[0] : data;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(data);
    }

    public static final Creator<CmfAppMsg> CREATOR = new Creator<CmfAppMsg>() {
        @Override
        public CmfAppMsg createFromParcel(Parcel in) {
            return new CmfAppMsg(in.createByteArray());
        }

        @Override
        public CmfAppMsg[] newArray(int size) {
            return new CmfAppMsg[size];
        }
    };
}
