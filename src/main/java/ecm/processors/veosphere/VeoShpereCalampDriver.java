/*
 * Listens for CMF broadcasts, tracks whether the LMU link is up, and pulls vehicle values (VIN,
 * RPM, odometer, speed, engine hours) out of three message formats, passing each value that clears
 * its range check to ECMDataManager. getInstance builds the single instance and registers its five
 * receivers on the application context; after that, all work happens in their onReceive callbacks.
 * Two receivers write the shared connState that isConnected reads. The raw-bytes, app-message and
 * LMU-event receivers each decode their own format independently, and malformed input is dropped
 * silently.
 */
package ecm.processors.veosphere;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Parcelable;

import com.calamp.mdt.cmfapi.CmfAppMsg;
import com.calamp.mdt.cmfapi.CmfConnectionStatus;
import com.calamp.mdt.cmfapi.CmfLmuEvent;

import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.data.ECMStringValue;
import ecm.processors.ProcessorsUtils;

import java.util.Date;

import services.ApolloLogger;

import utils.MyApplication;
import utils.Utils;

public class VeoShpereCalampDriver {

    /** Received LMD other data broadcast */
    private static final String ACTION_RECEIVED_LMD_OTHER_MSG = "com.calamp.mdt.cmf.action.RECEIVED_LMD_OTHER_MSG";
    /** Conn_Info status broadcast identifiers */
    private static final String ACTION_CONN_INFO_STATUS = "com.calamp.mdt.cmf.action.CONN_INFO";
    private static final String EXTRA_CONN_INFO_STATUS = "com.calamp.mdt.cmf.extra.CONN_INFO_STATUS";

    /**
     * Stays null until the first getInstance call, which is also the only point where the
     * receivers get registered.
     */
    private static VeoShpereCalampDriver instance = null;

    /**
     * Written by both status receivers. isConnected treats only 2 as connected, so 0, -1 or any
     * other status counts as not connected.
     */
    private int connState = 0; // disconnected

    /**
     * The field initializers run inside the constructor, so all five receiver fields are non-null
     * by the time they are registered here. Later calls return the same object without registering
     * again.
     */
    public static VeoShpereCalampDriver getInstance(){
        if (instance == null)
        {
            instance = new VeoShpereCalampDriver();
            // On Android O and later the exported flag is passed so that broadcasts sent by other
            // apps, such as the CMF service, are delivered. Older versions use the two-argument
            // overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                MyApplication.GetAppContext().registerReceiver(instance.rawBytesReceiver, new IntentFilter(ACTION_RECEIVED_LMD_OTHER_MSG), Context.RECEIVER_EXPORTED);
                MyApplication.GetAppContext().registerReceiver(instance.connectionInfo, new IntentFilter(ACTION_CONN_INFO_STATUS), Context.RECEIVER_EXPORTED);
                MyApplication.GetAppContext().registerReceiver(instance.lmuConnectStatusReceiver, new IntentFilter("com.calamp.mdt.cmf.action.RECEIVED_LMU_CONNECT_STATUS"), Context.RECEIVER_EXPORTED);
                MyApplication.GetAppContext().registerReceiver(instance.cmfAppMsgReceiver,new IntentFilter("com.calamp.mdt.cmf.action.ACTION_RECEIVED_APP_MSG"), Context.RECEIVER_EXPORTED);
                MyApplication.GetAppContext().registerReceiver(instance.lmuEventReceiver, new IntentFilter("com.calamp.mdt.cmf.action.RECEIVED_LMU_EVENT"), Context.RECEIVER_EXPORTED);
            }
            else {
                MyApplication.GetAppContext().registerReceiver(instance.rawBytesReceiver, new IntentFilter(ACTION_RECEIVED_LMD_OTHER_MSG));
                MyApplication.GetAppContext().registerReceiver(instance.connectionInfo, new IntentFilter(ACTION_CONN_INFO_STATUS));
                MyApplication.GetAppContext().registerReceiver(instance.lmuConnectStatusReceiver, new IntentFilter("com.calamp.mdt.cmf.action.RECEIVED_LMU_CONNECT_STATUS"));
                MyApplication.GetAppContext().registerReceiver(instance.cmfAppMsgReceiver,new IntentFilter("com.calamp.mdt.cmf.action.ACTION_RECEIVED_APP_MSG"));
                MyApplication.GetAppContext().registerReceiver(instance.lmuEventReceiver, new IntentFilter("com.calamp.mdt.cmf.action.RECEIVED_LMU_EVENT"));
            }
        }
        return instance;
    }

    public boolean isConnected(){
        return connState == 2;
    }

    /**
     * Only sends the request broadcast and changes nothing itself; isConnected reflects a new
     * state only once a status broadcast reaches one of the receivers that write connState.
     */
    public void sendConnectionState(){
        Intent broadCastIntent = new Intent("com.calamp.mdt.cmf.action.REQUEST_LMU_CONNECT_STATUS");
        MyApplication.GetAppContext().sendBroadcast(broadCastIntent);
    }

    /**
     * Sets connState from a CmfConnectionStatus parcel: 2 when it reports a connection to the LMU,
     * 0 otherwise.
     */
    private BroadcastReceiver lmuConnectStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Parcelable cmfData = null;

            // A parcel that cannot be unmarshalled throws BadParcelableException; swallowing it
            // leaves cmfData null, so the check below ignores the broadcast.
            try {
                cmfData = intent.getParcelableExtra("com.calamp.mdt.cmf.extra.DATA_NAME");
            }
            catch (BadParcelableException e) {}

            if((cmfData == null) || !(cmfData instanceof CmfConnectionStatus)) {
                return;
            }

            if (((CmfConnectionStatus) cmfData).isConnectedToLmu()) {
                connState = 2;
            } else {
                connState = 0;
            }
        }
    };

    /**
     * Copies the integer status straight into connState without mapping it, so whatever number the
     * sender uses is what isConnected compares against 2.
     */
    private BroadcastReceiver connectionInfo = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_CONN_INFO_STATUS.equals(action)) {
                // A broadcast without the extra stores -1, which reads as not connected.
                int status = intent.getIntExtra(EXTRA_CONN_INFO_STATUS, -1);
                connState = status;

            }
        }
    };

    /**
     * Receives raw message bytes and decodes them in parseMessage; a missing byte-array extra is
     * ignored.
     */
    private BroadcastReceiver rawBytesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            byte [] bytes = intent.getByteArrayExtra("com.calamp.mdt.cmf.extra.RECEIVED_LMD_OTHER_MSG");
            if (bytes == null) {
                return;
            }

            // A message shorter than its own length fields makes substring throw
            // IndexOutOfBoundsException, and bad hex throws NumberFormatException; both are
            // swallowed. Values already sent to ECMDataManager before the failure, such as a VIN,
            // stay sent.
            try {
                parseMessage(bytes);
            }
            catch (IndexOutOfBoundsException | NumberFormatException e) {

            }
        }

        // Walks the message as a hex string with cursor counting hex characters, so every byte
        // length is doubled. It skips the optional fields flagged in byte 0, reads the VIN from
        // the boolean field if present, reads the header, and for protocol version 2 decodes the
        // vehicle values listed in table 12.
        private void parseMessage(byte[] bytes) {
            StringBuilder sb = new StringBuilder();
            // Each byte becomes exactly two uppercase hex characters, including negative bytes,
            // which keeps the two-characters-per-byte arithmetic valid.
            for(byte b : bytes) { sb.append(String.format("%02X", b)); }

            String mess = sb.toString();
            int cursor = 0;

            // hex characters per byte
            int offset = 2;

            // Byte 0 holds the presence flags of the optional fields
            int byte0Val = Integer.parseInt(mess.substring(cursor, 2), 16);

            // Only bits 0x01 to 0x40 are tested; the field sizes come from the message itself.
            boolean hasByte1 = (byte0Val & 0x01) == 0x01;
            boolean hasShortAVP = (byte0Val & 0x02) == 0x02;
            boolean hasULongAVP = (byte0Val & 0x04) == 0x04;
            boolean hasUChoiceAVP = (byte0Val & 0x08) == 0x08;
            boolean hasSLongAVP = (byte0Val & 0x10) == 0x10;
            boolean hasByteAVP = (byte0Val & 0x20) == 0x20;
            boolean hasBooleanAVP = (byte0Val & 0x40) == 0x40;

            // Each present field is a length byte followed by that many bytes
            if(hasByte1) {
                // The length is read from the byte right after byte 0. For example, a message
                // starting 41 02 AA BB gives byte1Length 2, and cursor moves to 0 + 4 + 4 = 8,
                // just past those two bytes.
                int byte1Length = Integer.parseInt(mess.substring(cursor + offset, cursor + 2 * offset), 16);
                cursor = cursor + 2 * offset + byte1Length * 2;
            }
            else
            {
                // Without byte 1 present, only byte 0 is skipped.
                cursor = cursor + offset;
            }

            if(hasShortAVP) {
                int shortAVPLength = Integer.parseInt(mess.substring(cursor, cursor + offset), 16);
                cursor = cursor + offset + shortAVPLength * 2;
            }

            if(hasULongAVP) {
                int uLongAVPLength = Integer.parseInt(mess.substring(cursor, cursor + offset), 16);
                cursor = cursor + offset + uLongAVPLength * 2;
            }

            if(hasUChoiceAVP) {
                int uChoiceAVPLength = Integer.parseInt(mess.substring(cursor, cursor + offset), 16);
                cursor = cursor + offset + uChoiceAVPLength * 2;
            }

            if(hasSLongAVP) {
                int sLongAVPLength = Integer.parseInt(mess.substring(cursor, cursor + offset), 16);
                cursor = cursor + offset + sLongAVPLength * 2;
            }

            if(hasByteAVP) {
                int byteAVPLength = Integer.parseInt(mess.substring(cursor, cursor + offset), 16);
                cursor = cursor + offset + byteAVPLength * 2;
            }

            if(hasBooleanAVP) {
                int booleanAVPLength = Integer.parseInt(mess.substring(cursor, cursor + offset), 16);
                int booleanAVPStart = cursor + offset;
                cursor = booleanAVPStart + booleanAVPLength * 2;
                // The whole field is read as one number whose bits flag the sub-fields that
                // follow. A field longer than the int range would throw NumberFormatException
                // here.
                int booleanAVPVal = Integer.parseInt(mess.substring(booleanAVPStart, cursor), 16);

                boolean hasVinAvp = (booleanAVPVal & 0x02) == 0x02;
                boolean hasLastParkTimeAVP = (booleanAVPVal & 0x04) == 0x04;
                boolean hasHistoryAVP = (booleanAVPVal & 0x10) == 0x10;
                boolean hasNumActiveDtcAVP = (booleanAVPVal & 0x20) == 0x20;

                // Bit 0x01 marks a sub-field that is skipped unread; it must still be skipped
                // first so the VIN offset lines up.
                if ((booleanAVPVal & 0x01) == 0x01) {
                    int firstAVPLength = Integer.parseInt(mess.substring(cursor, cursor + offset), 16);
                    cursor = cursor + offset + firstAVPLength * 2;
                }

                if (hasVinAvp) {
                    int vinLengthAvp = Integer.parseInt(mess.substring(cursor, cursor + offset), 16);
                    int startIndex = cursor + offset;
                    cursor = startIndex + vinLengthAvp * 2;
                    // The VIN bytes are converted back to text. Asterisks become spaces and the
                    // result is trimmed, but only when the text is longer than
                    // ProcessorsUtils.MAX_VIN_LENGTH.
                    String s = Utils.hexToAscii(mess.substring(startIndex, cursor));
                    if(s.length() > ProcessorsUtils.MAX_VIN_LENGTH) {
                        String vinStr = s.replace('*', ' ').trim();
                        ECMDataManager.getInstance().OnVIN(new ECMStringValue(vinStr));
                    }
                }

                if (hasLastParkTimeAVP) {
                    int lastParkTimeAVPLength = Integer.parseInt(mess.substring(cursor, cursor + offset), 16);
                    cursor = cursor + offset + lastParkTimeAVPLength * 2;
                }

                if (hasHistoryAVP) {
                    int tblLength = Integer.parseInt(mess.substring(cursor, cursor + offset), 16);
                    cursor = cursor + offset + tblLength * 2;
                }

                if (hasNumActiveDtcAVP) {
                    int spnListLength = Integer.parseInt(mess.substring(cursor, cursor + offset), 16);
                    cursor = cursor + offset + spnListLength * 2;
                }
            }

            // After the optional fields comes one skipped byte, then a one-byte protocol version,
            // then a two-byte sequence ID. cursor ends four bytes further on, at the device ID.
            int protVer = Integer.parseInt(mess.substring(cursor + offset, cursor + 2 * offset), 16);

            int seqID = Integer.parseInt(mess.substring(cursor + 2 * offset, cursor + 4 * offset), 16);
            cursor = cursor + 4 * offset;

            // CDeviceID
            if(protVer == 2) // Version 2.0
            {
                // The version 2 device ID is six 4-byte fields, 48 hex characters in all. They are
                // parsed only to move the cursor; none of them is used afterwards.
                long companyID = Long.parseLong(mess.substring(cursor, cursor + 8), 16);
                cursor = cursor + 8;

                long manufCode = Long.parseLong(mess.substring(cursor, cursor + 8), 16);
                cursor = cursor + 8;

                long processorID = Long.parseLong(mess.substring(cursor, cursor + 8), 16);
                cursor = cursor + 8;

                long modelNumber = Long.parseLong(mess.substring(cursor, cursor + 8), 16);
                cursor = cursor + 8;

                long deviceID = Long.parseLong(mess.substring(cursor, cursor + 8), 16);
                cursor = cursor + 8;

                long serialNum = Long.parseLong(mess.substring(cursor, cursor + 8), 16);
                cursor = cursor + 8;

                // Twelve presence tables follow, 15 bytes in all (2,1,1,2,2,1,1,1,1,1,1,1). Only
                // table 12 is tested below.
                int presentBitsTable1 = Integer.parseInt(mess.substring(cursor, cursor + 4), 16);
                cursor = cursor + 4;

                int presentBitsTable2 = Integer.parseInt(mess.substring(cursor, cursor + 2), 16);
                cursor = cursor + 2;

                int presentBitsTable3 = Integer.parseInt(mess.substring(cursor, cursor + 2), 16);
                cursor = cursor + 2;

                int presentBitsTable4 = Integer.parseInt(mess.substring(cursor, cursor + 4), 16);
                cursor = cursor + 4;

                int presentBitsTable5 = Integer.parseInt(mess.substring(cursor, cursor + 4), 16);
                cursor = cursor + 4;

                int presentBitsTable6 = Integer.parseInt(mess.substring(cursor, cursor + 2), 16);
                cursor = cursor + 2;

                int presentBitsTable7 = Integer.parseInt(mess.substring(cursor, cursor + 2), 16);
                cursor = cursor + 2;

                int presentBitsTable8 = Integer.parseInt(mess.substring(cursor, cursor + 2), 16);
                cursor = cursor + 2;

                int presentBitsTable9 = Integer.parseInt(mess.substring(cursor, cursor + 2), 16);
                cursor = cursor + 2;

                int presentBitsTable10 = Integer.parseInt(mess.substring(cursor, cursor + 2), 16);
                cursor = cursor + 2;

                int presentBitsTable11 = Integer.parseInt(mess.substring(cursor, cursor + 2), 16);
                cursor = cursor + 2;

                int presentBitsTable12 = Integer.parseInt(mess.substring(cursor, cursor + 2), 16);
                cursor = cursor + 2;

                if((presentBitsTable12 & 0x40) == 0x40)
                {
                    // The table length is read but not used; the entries are located purely
                    // through the VehiclePID bitmask.
                    int tblLength = Integer.parseInt(mess.substring(cursor, cursor + 2 ), 16);
                    cursor = cursor + 2;

                    // 4 bytes that are not read
                    cursor = cursor + 8;

                    // A 4-byte bitmask read as a long, so bit 31 stays positive and the loop's
                    // mask tests work for all 32 bits.
                    long VehiclePID = Long.parseLong(mess.substring(cursor, cursor + 8 ), 16);
                    cursor = cursor + 8;
                    int presentBits = 0;

                    String dta = "ECM data:";

                    // Values follow as 4-byte entries, one for each bit set in VehiclePID
                    for(int i=0; i < 32; i++){

                        // Math.pow(2, i) is exact for i below 32. presentBits counts the set bits
                        // up to and including i, so the entry for bit i sits at index presentBits
                        // - 1. For example, with VehiclePID 0x50, bit 4 reads entry 0 at cursor
                        // and bit 6 reads entry 1 at cursor + 8.
                        long markerValue = (long) Math.pow(2, i);
                        if((markerValue & VehiclePID) == markerValue)
                        {
                            presentBits++;
                        }

                        // Bit 4 holds RPM in tenths: an entry of 0x3A98 (15000) gives 1500.0,
                        // which is reported only if it is at least MIN_RPM.
                        if(i==4 && (markerValue & VehiclePID) == markerValue){
                            long agg = Long.parseLong(mess.substring(cursor + 8*(presentBits-1), cursor + 8*(presentBits)), 16);

                            double val =  agg * 0.1;

                            if(val >= ProcessorsUtils.MIN_RPM) {
                                ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(val), true);
                                dta = dta + " RPM = " + val;
                            }
                        }

                        if(i==6 && (markerValue & VehiclePID) == markerValue){
                            long agg = Long.parseLong(mess.substring(cursor + 8*(presentBits-1), cursor + 8*(presentBits)), 16);
                            // Bit 6 holds the odometer divided by 1000 into kilometres, for
                            // example 160934 becomes 160.934 km, and is then converted to miles
                            // and range-checked.
                            double val =  Utils.ConvertKmToMiles(agg / 1000d);
                            if(val >= ProcessorsUtils.MIN_ODOMETER && val < ProcessorsUtils.MAX_ODOMETER) {
                                ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(val));
                                dta = dta + " ODO = " + val;
                            }
                        }

                        if(i==16 && (markerValue & VehiclePID) == markerValue){
                            long agg = Long.parseLong(mess.substring(cursor + 8*(presentBits-1), cursor + 8*(presentBits)), 16);
                            // Bit 16 is scaled by 0.036 into the km/h value passed to
                            // ConvertKmhToMPH; for example, 2500 gives 90.0 km/h before
                            // conversion.
                            double val =  Utils.ConvertKmhToMPH(agg * 0.036);
                            if(val >= ProcessorsUtils.MIN_SPEED && val < ProcessorsUtils.MAX_SPEED) {
                                ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(val));
                                dta = dta + " SPEED = " + val;
                            }
                        }

                        if(i==17 && (markerValue & VehiclePID) == markerValue){
                            long agg = Long.parseLong(mess.substring(cursor + 8*(presentBits-1), cursor + 8*(presentBits)), 16);
                            // Bit 17 gives engine hours at 0.05 per unit: 20000 gives 1000.0
                            // hours.
                            double val =  agg * 0.05;
                            if(val >= ProcessorsUtils.MIN_ENGINE_HOURS && val < ProcessorsUtils.MAX_ENGINE_HOURS) {
                                ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(val));
                                dta = dta + " ENG_HOURS = " + val;
                            }
                        }
                    }

                    // Logs only if at least one value passed its range check and was appended to
                    // dta.
                    if(!"ECM data:".equals(dta)){
                        Utils.CreateECMLogFile(dta);
                        ApolloLogger.getInstance().d(getClass().getSimpleName(), dta + " :: " + System.currentTimeMillis() + " :: " + new Date().toString());
                    }
                }
            }
        }
    };

/**
 * Looks for a VIN inside a CmfAppMsg payload made of segments separated by zero bytes. Any
 * exception, including one from a null payload, ends the handling silently.
 */
private BroadcastReceiver cmfAppMsgReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Parcelable cmfData = intent.getParcelableExtra("com.calamp.mdt.cmf.extra.DATA_NAME");

            if(cmfData == null || !(cmfData instanceof CmfAppMsg)){
                return;
            }


            byte[] payload = ((CmfAppMsg)cmfData).getData();
            // Counts down from the payload length so that it equals 1 exactly on the last byte,
            // letting a final segment without a trailing zero still be checked.
            int CURSOR = payload.length;

            String stringWithSpecChars = "";

            for (byte b : payload) {
                // Zero bytes are never added, so the string holds only the current segment's bytes
                // as hex.
                if(b != 0) {
                    stringWithSpecChars = stringWithSpecChars + (String.format("%02X", b));
                }
                // At each segment end the text is checked for "VIN". It must split on ':' into
                // exactly two parts, as in "VIN:ABC", and the part after the colon passes the same
                // length check and asterisk clean-up as in the raw-bytes path.
                if(b == 0 || CURSOR == 1){
                    String asciiVal = Utils.hexToAscii(stringWithSpecChars);
                    if(asciiVal.contains("VIN")){
                        String[] arr = asciiVal.split(":");
                        if(arr.length == 2){
                            String vinStr = arr[1];
                            if(vinStr != null && vinStr.length() > ProcessorsUtils.MAX_VIN_LENGTH) {
                                String validatedVIN = vinStr.replace('*', ' ').trim();
                                ECMDataManager.getInstance().OnVIN(new ECMStringValue(validatedVIN));
                            }
                        }
                        // Scanning stops at the first segment containing "VIN", even if its value
                        // was rejected, so later segments are never examined.
                        break;
                    }
                    else
                    {
                        // Segments without "VIN" are discarded so the next segment starts empty.
                        stringWithSpecChars = "";
                    }
                }
                CURSOR--;
            }
        }
        catch (Exception e){

        }
    }
};

/**
 * Reads accumulator slots from a CmfLmuEvent: slot 18 for RPM, 8 for odometer, 6 for speed and 31
 * for engine hours. Each slot uses the same scaling as the raw-bytes path, and any exception is
 * swallowed.
 */
private BroadcastReceiver lmuEventReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Parcelable cmfData = intent.getParcelableExtra("com.calamp.mdt.cmf.extra.DATA_NAME");

            if(cmfData == null || !(cmfData instanceof CmfLmuEvent)){
                return;
            }

            long[] accums = ((CmfLmuEvent) cmfData).getAccums();

            double val = 0;

            // Each read is guarded by its own length check, so a short array skips only the slots
            // it lacks. For example, a 20-element array yields RPM, odometer and speed but no
            // engine hours.
            if(accums.length > 18){
                val = accums[18] * 0.1;
                if(val >= ProcessorsUtils.MIN_RPM) {
                    ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(val), true);
                }
            }

            if(accums.length > 8) {
                val = Utils.ConvertKmToMiles(accums[8] / 1000d);
                // val is reused across the blocks, but each block overwrites it before testing, so
                // an earlier value never leaks into a later check.
                if(val >= ProcessorsUtils.MIN_ODOMETER && val < ProcessorsUtils.MAX_ENGINE_HOURS) {
                    ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(val));
                }
            }

            if(accums.length > 6){
                val = Utils.ConvertKmhToMPH(accums[6] * 0.036);
                if(val >= ProcessorsUtils.MIN_SPEED && val < ProcessorsUtils.MAX_SPEED) {
                    ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(val));
                }
            }

            if(accums.length > 31){
                val =  accums[31] * 0.05;
                if(val >= ProcessorsUtils.MIN_ENGINE_HOURS && val < ProcessorsUtils.MAX_ENGINE_HOURS) {
                    ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(val));
                }
            }
        }
        catch (Exception e){

        }
    }
};
}
