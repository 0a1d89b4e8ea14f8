/*
 * Connects to the emitter over GATT and turns its notifications into ECM readings. connect opens
 * the link, and the callback then goes from connected, to service discovery, to enabling TX
 * notifications through its client-configuration descriptor. Each notified chunk goes into a
 * shared buffer, is split into newline-ended messages, and each message is parsed and checked
 * against the ProcessorsUtils limits before ECMDataManager receives it. The callback thread and
 * the callers of connect and stop share bluetoothGatt, connectionState and the buffer.
 */
package ecm.processors.emcemitter

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import ecm.data.ECMDataManager
import ecm.data.ECMDoubleValue
import ecm.data.ECMStringValue
import ecm.processors.ProcessorsUtils
import java.util.Date
import java.util.UUID
import services.ApolloLogger
import utils.MyApplication
import utils.Utils

/**
 * GATT link to the "ECM Emitter" used in testing builds. The emitter notifies telemetry messages
 * ("TS:..,VIN:..,ODO:..,RPM:..,EH:..,Speed:..,Units:..", each ending in a newline) on the TX
 * characteristic of the UART service; each message is parsed by VehicleTelemetry and forwarded to
 * ECMDataManager, converted to miles and mph when the emitter reports metric units.
 */
@SuppressLint("MissingPermission")
class ECMEmitterBLEGattBluetooth private constructor() {

    /**
     * A disconnect callback clears this only when it still points at the gatt that disconnected.
     * That way a late callback from an older link does not wipe a newer one.
     */
    private var bluetoothGatt: BluetoothGatt? = null
    private var connectionState = BluetoothProfile.STATE_DISCONNECTED
    /**
     * Holds the text of a message that is still incomplete across notifications. It is locked on
     * itself because connect clears it on the caller's thread while the callback appends to it.
     */
    private val buffer = StringBuilder()

    private val gattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            when (newState) {
                // A connect event with a failed status leaves the state as it was and starts no
                // discovery.
                BluetoothProfile.STATE_CONNECTED -> if (status == BluetoothGatt.GATT_SUCCESS) {
                    connectionState = BluetoothProfile.STATE_CONNECTED
                    gatt.discoverServices()
                }
                BluetoothProfile.STATE_CONNECTING -> connectionState = BluetoothProfile.STATE_CONNECTING
                BluetoothProfile.STATE_DISCONNECTING -> connectionState = BluetoothProfile.STATE_DISCONNECTING
                BluetoothProfile.STATE_DISCONNECTED -> {
                    connectionState = BluetoothProfile.STATE_DISCONNECTED
                    gatt.close()
                    if (bluetoothGatt === gatt) bluetoothGatt = null
                }
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                ApolloLogger.getInstance().e(TAG, "onServicesDiscovered status: $status")
                return
            }
            val tx = gatt.getService(SERVICE_UUID)?.getCharacteristic(TX_UUID) ?: return
            gatt.setCharacteristicNotification(tx, true)
            val descriptor = tx.getDescriptor(CCC_UUID) ?: return
            // Writing this value to the descriptor asks the emitter to push TX changes. The
            // setCharacteristicNotification call above only enables delivery on the phone.
            descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            gatt.writeDescriptor(descriptor)
        }

        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            if (characteristic.uuid != TX_UUID) return
            val bytes = characteristic.value ?: return
            onData(String(bytes, Charsets.UTF_8))
        }
    }

    fun connect(device: BluetoothDevice?) {
        if (device == null) return
        // Clearing here stops text left over from an earlier link from being joined to the first
        // new message.
        synchronized(buffer) { buffer.setLength(0) }
        connectionState = BluetoothProfile.STATE_CONNECTING
        bluetoothGatt = device.connectGatt(MyApplication.GetAppContext(), false, gattCallback)
    }

    fun stop() {
        bluetoothGatt?.let {
            it.disconnect()
            it.close()
        }
        bluetoothGatt = null
        connectionState = BluetoothProfile.STATE_DISCONNECTED
    }

    fun isConnected(): Boolean =
        bluetoothGatt != null && connectionState == BluetoothProfile.STATE_CONNECTED

    /**
     * Example: the chunks "TS:1,VIN:" and then "X\nTS:2" produce one message, "TS:1,VIN:X", and
     * "TS:2" waits in the buffer. Messages are collected under the lock but processed after it is
     * released.
     */
    private fun onData(chunk: String) {
        val messages = ArrayList<String>()
        synchronized(buffer) {
            buffer.append(chunk)
            var end = buffer.indexOf("\n")
            while (end >= 0) {
                messages.add(buffer.substring(0, end).trim())
                buffer.delete(0, end + 1)
                end = buffer.indexOf("\n")
            }
        }
        // Blank lines, including a lone "\r" once trimmed, are dropped before parsing.
        messages.filter { it.isNotEmpty() }.forEach { process(it) }
    }

    private fun process(message: String) {
        // A message that cannot be parsed is ignored, so no partial readings are sent.
        val telemetry = VehicleTelemetry.fromMessage(message) ?: return
        val metric = telemetry.units == VehicleTelemetry.UnitSystem.METRIC
        // Date takes epoch milliseconds, so the telemetry timestamp is used in that unit.
        val time = Date(telemetry.timestamp)
        val manager = ECMDataManager.getInstance()

        if (telemetry.vin.length > ProcessorsUtils.MAX_VIN_LENGTH) {
            manager.OnVIN(ECMStringValue(telemetry.vin))
        }
        // Engine state is forwarded with every message and is not range-checked.
        manager.OnEngineState(telemetry.state == VehicleTelemetry.VehicleState.RUNNING)
        if (telemetry.rpm >= ProcessorsUtils.MIN_RPM && telemetry.rpm < ProcessorsUtils.MAX_RPM) {
            manager.OnRPM(ECMDoubleValue(telemetry.rpm.toDouble(), time), true)
        }
        // Values are converted before the range check, so the limits are always applied in mph and
        // miles.
        val speed = if (metric) Utils.ConvertKmhToMPH(telemetry.speed.toDouble()) else telemetry.speed.toDouble()
        if (speed >= ProcessorsUtils.MIN_SPEED && speed < ProcessorsUtils.MAX_SPEED) {
            manager.OnSpeed(ECMDoubleValue(speed, time))
        }
        val odometer = if (metric) Utils.ConvertKmToMiles(telemetry.odometer) else telemetry.odometer
        if (odometer >= ProcessorsUtils.MIN_ODOMETER && odometer < ProcessorsUtils.MAX_ODOMETER) {
            manager.OnOdometer(ECMDoubleValue(odometer, time))
        }
        if (telemetry.engineHours >= ProcessorsUtils.MIN_ENGINE_HOURS &&
            telemetry.engineHours < ProcessorsUtils.MAX_ENGINE_HOURS) {
            manager.OnTotalEngineHours(ECMDoubleValue(telemetry.engineHours, time))
        }
        Utils.CreateECMLogFile("ECM data: $telemetry")
    }

    companion object {
        private const val TAG = "ECMEmitterBLEGattBluetooth"
        private val SERVICE_UUID: UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e")
        private val TX_UUID: UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e")
        private val CCC_UUID: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

        @Volatile
        private var instance: ECMEmitterBLEGattBluetooth? = null

        fun getInstance(): ECMEmitterBLEGattBluetooth =
            instance ?: synchronized(this) {
                instance ?: ECMEmitterBLEGattBluetooth().also { instance = it }
            }
    }
}
