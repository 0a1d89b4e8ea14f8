/*
 * Stand-in for an in-cab device: a PT tracker, the Bluetooth LE box on the truck's diagnostic port
 * that the app reads through ecm.processors.pt.PTSdkDriver and the tracker SDK (com.pt.sdk). It is
 * played on Robolectric's Bluetooth shadows, so it is for tests only; the app's own code never
 * refers to it.
 *
 * The phone sees a remote LE device with the given name and address. A GATT connection to it is
 * answered as the tracker would: connected, then its service with RX (the phone writes) and TX
 * (the tracker notifies, with its Client Characteristic Configuration descriptor). Both carry the
 * SDK's text lines "Q|R,<name>,<id>,<KEY>=<value>,...\n", in pieces of at most 20 bytes. The
 * tracker answers from its state:
 *   GetTrackerInfo        STATUS=0, SN, PRODUCT, MVI (its firmware version) and VIN
 *   GetVehicleInfo        STATUS=0, VIN
 *   GetSystemVar          STATUS=0, VAR, VALUE=0
 *   GetDiagTroubleCodes   STATUS=0, MIL (1 while any code is set), BUS=J1939, CODES (';' list)
 *   FW_START/DATA/END     takes the image; FW_END is answered STATUS=0 with the new VERSION when
 *                         every byte announced arrived, else STATUS=1 with the CAUSE
 * While idle(seconds) runs, the tracker sends one live telemetry event a second ("Q,EVENT": the
 * engine idling, RPM 700, speed 0, its odometer and engine hours), which the phone acknowledges.
 * Answers reach the app on the main looper after the write that completed the request, as the
 * Bluetooth stack posts notifications; a written piece is acknowledged (onCharacteristicWrite)
 * by Robolectric's ShadowBluetoothGatt itself. advertise() puts it in range of the phone's LE
 * scans.
 */
package device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

public class PTDevice extends LeDevice {

    private static final UUID SERVICE_UUID = UUID.fromString("3d0f0001-6a3b-4c1f-9a2e-7f7d2b5c1e01");
    private static final UUID RX_UUID = UUID.fromString("3d0f0002-6a3b-4c1f-9a2e-7f7d2b5c1e01");
    private static final UUID TX_UUID = UUID.fromString("3d0f0003-6a3b-4c1f-9a2e-7f7d2b5c1e01");

    private final String serialNumber;
    private final String product;

    private BluetoothGattCharacteristic tx;
    private final StringBuilder received = new StringBuilder();

    private String firmwareVersion;
    private String vin = "";
    private double odometerKm;
    private double engineHours;
    private int sequence;
    private final List<String> troubleCodes = new ArrayList<>();
    private ByteArrayOutputStream image;
    private int imageSize;
    private String imageVersion;

    public PTDevice(String name, String address, String serialNumber, String product, String firmwareVersion) {
        super(name, address);
        this.serialNumber = serialNumber;
        this.product = product;
        this.firmwareVersion = firmwareVersion;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public void setOdometerKm(double odometerKm) {
        this.odometerKm = odometerKm;
    }

    public void setEngineHours(double engineHours) {
        this.engineHours = engineHours;
    }

    /** The engine idles for the given seconds (main looper clock), reported once a second. */
    public void idle(int seconds) {
        for (int i = 1; i <= seconds; i++) {
            stack.postDelayed(() -> {
                engineHours += 1 / 3600.0;
                send(String.format(Locale.US, "Q,EVENT,%d,LIVE_EVENT=1,SEQ=%d,DATE=%tY%<tm%<td%<tH%<tM%<tS,OBD2=0,ENG_HOURS=%.2f,ODO=%.1f,RPM=700,VELO=0",
                        ++sequence, sequence, new java.util.Date(), engineHours, odometerKm));
            }, i * 1000L);
        }
    }

    /** A J1939 trouble code the engine has set, as the 4-byte hex DTC (SPN, FMI, count). */
    public void setTroubleCode(String hexDtc) {
        troubleCodes.add(hexDtc);
    }

    @Override
    void accept(BluetoothGatt connection) {
        BluetoothGattService service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(RX_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = notifying(TX_UUID);
        service.addCharacteristic(write);
        service.addCharacteristic(notify);

        ShadowBluetoothGatt shadow = Shadow.extract(connection);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        // What the phone writes reaches the tracker through the write acknowledgement of the link.
        shadow.setGattCallback(new Link(shadow.getGattCallback()));
        tx = notify;
        connected(connection);
    }

    private void onWritten(byte[] piece) {
        List<String> lines = new ArrayList<>();
        received.append(new String(piece, StandardCharsets.UTF_8));
        int end;
        while ((end = received.indexOf("\n")) >= 0) {
            lines.add(received.substring(0, end));
            received.delete(0, end + 1);
        }
        for (String line : lines) {
            String[] parts = line.split(",");
            if (parts.length < 3 || !parts[0].equals("Q")) {
                continue; // the app's acknowledgements need no answer
            }
            Map<String, String> values = new LinkedHashMap<>();
            for (int i = 3; i < parts.length; i++) {
                int eq = parts[i].indexOf('=');
                if (eq > 0) {
                    values.put(parts[i].substring(0, eq), parts[i].substring(eq + 1));
                }
            }
            answer(parts[1], parts[2], values);
        }
    }

    private void answer(String request, String id, Map<String, String> values) {
        switch (request) {
            case "GetTrackerInfo":
                send("R,GetTrackerInfo," + id + ",STATUS=0,SN=" + serialNumber + ",PRODUCT=" + product
                        + ",MVI=" + firmwareVersion + ",VIN=" + vin);
                break;
            case "GetVehicleInfo":
                send("R,GetVehicleInfo," + id + ",STATUS=0,VIN=" + vin);
                break;
            case "GetSystemVar":
                send("R,GetSystemVar," + id + ",STATUS=0,VAR=" + values.get("VAR") + ",VALUE=0");
                break;
            case "GetDiagTroubleCodes":
                send("R,GetDiagTroubleCodes," + id + ",STATUS=0,MIL=" + (troubleCodes.isEmpty() ? 0 : 1)
                        + ",BUS=J1939,CODES=" + String.join(";", troubleCodes));
                break;
            case "FW_START":
                image = new ByteArrayOutputStream();
                imageSize = Integer.parseInt(values.get("SIZE"));
                imageVersion = values.get("VERSION");
                break;
            case "FW_DATA":
                String hex = values.get("DATA");
                for (int i = 0; image != null && i + 1 < hex.length(); i += 2) {
                    image.write(Integer.parseInt(hex.substring(i, i + 2), 16));
                }
                break;
            case "FW_END":
                if (image != null && image.size() == imageSize) {
                    firmwareVersion = imageVersion;
                    send("R,FW_END," + id + ",STATUS=0,VERSION=" + firmwareVersion);
                } else {
                    send("R,FW_END," + id + ",STATUS=1,CAUSE=Incomplete image");
                }
                image = null;
                break;
            default:
                break;
        }
    }

    /** Notifies one line on TX when the phone has enabled notifications. */
    private void send(String line) {
        notifyBytes(tx, (line + "\n").getBytes(StandardCharsets.UTF_8));
    }

    /** The phone's callback, with the tracker reading each piece the phone wrote to RX. */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback phone;

        Link(BluetoothGattCallback phone) {
            this.phone = phone;
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            // Read before the phone is told, as the phone writes its next piece from this call.
            byte[] piece = characteristic.getValue();
            if (characteristic.getUuid().equals(RX_UUID) && piece != null) {
                onWritten(piece);
            }
            phone.onCharacteristicWrite(g, characteristic, status);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            phone.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            phone.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            phone.onCharacteristicRead(g, c, value, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            phone.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            phone.onCharacteristicChanged(g, c, value);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            phone.onCharacteristicChanged(g, c);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status, byte[] value) {
            phone.onDescriptorRead(g, d, status, value);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            phone.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            phone.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            phone.onReadRemoteRssi(g, rssi, status);
        }

        @Override
        public void onPhyUpdate(BluetoothGatt g, int txPhy, int rxPhy, int status) {
            phone.onPhyUpdate(g, txPhy, rxPhy, status);
        }

        @Override
        public void onPhyRead(BluetoothGatt g, int txPhy, int rxPhy, int status) {
            phone.onPhyRead(g, txPhy, rxPhy, status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt g, int status) {
            phone.onReliableWriteCompleted(g, status);
        }

        @Override
        public void onServiceChanged(BluetoothGatt g) {
            phone.onServiceChanged(g);
        }
    }
}
