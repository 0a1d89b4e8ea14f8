/*
 * Stand-in for the PT tracker SDK (com.pt.sdk), which no public registry serves. Written from the
 * calls the app makes; only the called members exist.
 */
package com.pt.sdk.response;

import com.pt.sdk.BaseResponse;
import com.pt.sdk.DTCParam;
import com.pt.sdk.VehicleDiagTroubleCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * Trouble codes read by the tracker: MIL (1 = lamp on), BUS (J1708, J1939, OBD_II) and CODES,
 * the codes separated by ';'.
 */
public class GetDiagTroubleCodesResponse extends BaseResponse {
    public final VehicleDiagTroubleCode mDTC;

    public GetDiagTroubleCodesResponse(Map<String, String> values) {
        super("GetDiagTroubleCodes");
        mValues.putAll(values);
        DTCParam.BusType busType;
        try {
            busType = DTCParam.BusType.valueOf(String.valueOf(getValue(Key.BUS)));
        } catch (IllegalArgumentException e) {
            busType = DTCParam.BusType.UNKNOWN;
        }
        ArrayList<String> codes = new ArrayList<>();
        String text = getValue(Key.CODES);
        if (text != null && !text.isEmpty()) {
            codes.addAll(Arrays.asList(text.split(";")));
        }
        mDTC = new VehicleDiagTroubleCode(new DTCParam("1".equals(getValue(Key.MIL)), busType, codes));
    }
}
