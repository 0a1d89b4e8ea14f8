/*
 * Connects to a vehicle device over Bluetooth LE, reads one characteristic again and again,
 * decodes each MessagePack payload and forwards speed, odometer, RPM, engine hours and VIN values
 * to ECMDataManager. The shared instance holds the BluetoothGatt handle and a connection state,
 * and the callback updates both. A connection triggers service discovery, discovery issues the
 * first read, and each completed read issues the next one through processECMCharacteristic or a
 * retry. The loop stops once isConnected() turns false, which happens after disconnect() or a
 * disconnect callback clears the handle. connect() stores the handle on the instance it is called
 * on, but it always registers the shared instance's callback.
 */
package ecm.processors.harpbt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.google.gson.Gson;

import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.data.ECMStringValue;
import ecm.processors.ProcessorsUtils;

import java.io.ByteArrayInputStream;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import org.msgpack.MessagePack;

import services.ApolloLogger;

import utils.MyApplication;
import utils.Utils;

public class Xirgo2500GattBluetooth 
{
	private final static String TAG = Xirgo2500GattBluetooth.class.getSimpleName();

	/**
	 * Lazily created shared instance returned by getInstance().
	 */
	private static Xirgo2500GattBluetooth instance;
	private BluetoothGatt mBluetoothGatt;

	/**
	 * Last non-empty firmware string reported by the device; it stays empty until one arrives.
	 */
	private String firmwareVersion;

	/**
	 * Creates the shared instance on the first call, with an empty firmware string. Any failure is
	 * reported to Crashlytics and the log, and the current instance is returned, which may be
	 * null.
	 */
	public static Xirgo2500GattBluetooth getInstance()
	{
	    try
		{
			if (instance == null)
			{
				instance = new Xirgo2500GattBluetooth();
				instance.firmwareVersion = "";
			}
		}
		catch(Exception ex)
		{
			Utils.SendErrorToFirebaseCrashlytics("Xirgo2500GattBluetooth.getInstance(): ",
					ex.getMessage());

			ApolloLogger.getInstance().e("", "Exception", ex);
		}

		return instance;
	}

	/**
	 * Discovery must find this service before polling starts; ELD_LIVEREC_UUID is the
	 * characteristic that the polling loop reads.
	 */
	private final UUID SERVICE_UUID = UUID.fromString("9e675d27-6168-435f-aeab-8b3b55b88352");
	private final UUID ELD_LIVEREC_UUID = UUID.fromString("edf3390e-7595-44ec-b0ec-78c0994ec480");

	private final UUID DESCRIPTOR_UUID = UUID.fromString("00002901-0000-1000-8000-00805f9b34fb");

	/**
	 * Updated by the GATT callback and by disconnect(); isConnected() treats both CONNECTED and
	 * CONNECTING as connected.
	 */
	private int connectionState = BluetoothProfile.STATE_DISCONNECTED;

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback()
	{
		// Step counter for the steps after discovery. EnableDescriptorNotification acts only at
		// step 0, reset() returns to 0 on each discovery, and advance() moves past it.
		private int mState = 0;

		private void reset()
		{
			mState = 0;
		}

		private void advance()
		{
			mState++;
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

			try
			{
				switch (newState)
				{
					case BluetoothProfile.STATE_CONNECTED:
					{
						if (status == BluetoothGatt.GATT_SUCCESS)
						{
							connectionState = BluetoothProfile.STATE_CONNECTED;
							// Discovery starts on the stored handle rather than the callback's
							// gatt argument, so the handle from connect() must already be set when
							// this runs.
							mBluetoothGatt.discoverServices();
						}

						break;
					}
					case BluetoothProfile.STATE_CONNECTING:
					{
						if (status == BluetoothGatt.GATT_SUCCESS)
							connectionState = BluetoothProfile.STATE_CONNECTING;
						break;
					}
					case BluetoothProfile.STATE_DISCONNECTING:
						connectionState = BluetoothProfile.STATE_DISCONNECTING;
						break;

					// Closing releases the client handle. Nulling it makes isConnected() false,
					// which ends the read loop, and disconnect() then skips a second close.
					case BluetoothProfile.STATE_DISCONNECTED:
					{
						connectionState = BluetoothProfile.STATE_DISCONNECTED;

						if (mBluetoothGatt != null) {
							mBluetoothGatt.close();
						}

						mBluetoothGatt = null;
						break;
					}
				}
			}
			catch(Exception ex)
			{
				Utils.SendErrorToFirebaseCrashlytics("Xirgo2500GattBluetooth.onConnectionStateChange(): ",
						ex.getMessage());
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {

			try
			{
				// A failed discovery is only reported; no read starts, so polling never begins for
				// this connection.
				if (status == BluetoothGatt.GATT_SUCCESS)
				{
					BluetoothGattService service = gatt.getService(SERVICE_UUID);

					if (service != null)
					{
						// Returning to step 0 lets EnableDescriptorNotification issue the first
						// read.
						reset();
						EnableDescriptorNotification(gatt);
					}
				}
				else
				{
					Utils.SendErrorToFirebaseCrashlytics("Xirgo2500GattBluetooth.onServicesDiscovered(). Status: ",
							String.valueOf(status));
				}
			}
			catch(Exception ex)
			{
				Utils.SendErrorToFirebaseCrashlytics("Xirgo2500GattBluetooth.onServicesDiscovered(): ",
						ex.getMessage());
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			super.onCharacteristicRead(gatt, characteristic, status);

			// Failed reads request the same characteristic again, so polling continues.
			if (status == BluetoothGatt.GATT_SUCCESS)
			{
				if(characteristic != null)
					if(characteristic.getValue() != null)
						processECMCharacteristic(characteristic);
			}
			else
			{
				retryGetNotificationRequest(SERVICE_UUID, characteristic);
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			super.onCharacteristicWrite(gatt, characteristic, status);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		}

		@Override
		public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			super.onDescriptorRead(gatt, descriptor, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			try {
				// A successful write advances the step counter; a failed one is reported with its
				// status code.
				if (status == BluetoothGatt.GATT_SUCCESS) {
					advance();
					if (mState > 0) return;

					EnableDescriptorNotification(gatt);
				}
				else
				{
					Utils.SendErrorToFirebaseCrashlytics("Xirgo2500GattBluetooth.onCharacteristicWrite(). Status: ",
							String.valueOf(status));
				}
			} catch (Exception ex) {
				Utils.SendErrorToFirebaseCrashlytics("Xirgo2500GattBluetooth.onCharacteristicWrite(): ",
						ex.getMessage());
			}
		}

		// At step 0, starts polling by reading the live-record characteristic, and the result
		// arrives in onCharacteristicRead. If the characteristic is absent, it advances to step 1
		// and the recursive call then does nothing, so no read starts.
		private void EnableDescriptorNotification(BluetoothGatt gatt) {

			try
			{
				if (mState == 0)
				{
					BluetoothGattService rtcService = gatt.getService(SERVICE_UUID);

					if (rtcService != null)
					{
						BluetoothGattCharacteristic cRTC = rtcService.getCharacteristic(ELD_LIVEREC_UUID);

						if (cRTC != null)
						{
							gatt.readCharacteristic(cRTC);
						}
						else
						{
							advance();
							EnableDescriptorNotification(gatt);
						}
					}
				}
			}
			catch(Exception ex)
			{
				Utils.SendErrorToFirebaseCrashlytics("Xirgo2500GattBluetooth.EnableCharacteristic(): ",
						ex.getMessage());
			}
		}
	};

	/**
	 * Issues one read of the given characteristic when connected and when both the service and the
	 * characteristic exist. Otherwise it silently does nothing, which ends the polling loop.
	 */
	private void performNotificationRequest(UUID service_uuid, UUID characteristic_uuid)
	{
		if(!isConnected())
			return;

		if(mBluetoothGatt != null)
		{
			BluetoothGattService rtcService = mBluetoothGatt.getService(service_uuid);

			if(rtcService == null)
				return;

			BluetoothGattCharacteristic bcCharacteristic = rtcService.getCharacteristic(characteristic_uuid);

			if(bcCharacteristic != null)
				mBluetoothGatt.readCharacteristic(bcCharacteristic);
		}
	}

	/**
	 * Reads the same characteristic object again after checking the connection and that the
	 * service is still present.
	 */
	private void retryGetNotificationRequest(UUID service_uuid, BluetoothGattCharacteristic characteristic)
	{
		if(!isConnected())
			return;

		if(mBluetoothGatt != null)
		{
			if(characteristic == null)
				return;

			BluetoothGattService rtcService = mBluetoothGatt.getService(service_uuid);

			if(rtcService == null)
				return;

			mBluetoothGatt.readCharacteristic(characteristic);
		}
	}

	/**
	 * Turns one read result into ECMDataManager updates and schedules the next read, including
	 * after an empty payload or an exception. A null characteristic or a null value returns
	 * without scheduling a read, which ends the loop.
	 */
	private void processECMCharacteristic(BluetoothGattCharacteristic characteristic)
	{
		try
		{
			if(characteristic == null)
			{
				return;
			}
			else if(characteristic.getValue() == null)
			{
				return;
			}
			else if(characteristic.getValue().length <= 0)
			{
				// An empty payload carries no data, so the method only asks for the next read.
				performNotificationRequest(SERVICE_UUID, ELD_LIVEREC_UUID);
				return;
			}

			// Hex copy used only for logging.
			String data = Utils.bytesToHex(characteristic.getValue());

			ApolloLogger.getInstance().i(TAG, "processECMCharacteristic: " + data);

			Xirgo2500Data deserializedData;

			String ecmLog = "";

			deserializedData = deserializeGenericMap( characteristic.getValue() );

			if(deserializedData != null)
			{
				// SPEED //
				if(deserializedData.getSpeed() != null)
				{
					// intValue drops any fraction, so 88.9 becomes 88.0. Only 0 to under 250 km/h
					// is forwarded, converted to mph, but every value is logged.
					double speed = deserializedData.getSpeed().intValue();

					if(speed >=0 && speed < 250)
						ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(Utils.ConvertKmhToMPH(speed)));

					ecmLog += " SPEED(Km) = " + speed;
				}

				// BUS ODO:Index 1 //
				if(deserializedData.getOdometerData() != null && deserializedData.getOdometerData().length > 1)
				{
					// Index 1 of the odometer array is read as meters and must be positive. For
					// example, 1,500,000 m becomes 1500 km before the conversion to miles and the
					// range check.
					double busOdoMeters = deserializedData.getOdometerData()[1].intValue();

					if(busOdoMeters > 0)
					{
						double miles = Utils.ConvertKmToMiles(busOdoMeters/1000);
						if(miles >= ProcessorsUtils.MIN_ODOMETER && miles < ProcessorsUtils.MAX_ODOMETER)
							ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(miles));
					}

					ecmLog += " BUS ODO(meter) = " + busOdoMeters;
				}

				// RPM //
				if(deserializedData.getRpm() != null)
				{
					// Forwarded with the flag set to true, and only at or above
					// ProcessorsUtils.MIN_RPM.
					int rpm = deserializedData.getRpm();
					if(rpm >= ProcessorsUtils.MIN_RPM)
						ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm), true);

					ecmLog += " RPM = " + rpm;
				}

				// ENGINE HOURS //
				if(deserializedData.getEngineHour2() != null && deserializedData.getEngineHour2().length > 0)
				{
					// Engine hours come from index 0 of getEngineHour2 with any fraction dropped,
					// and they are forwarded only inside the ProcessorsUtils minimum and maximum
					// range.
					double engineHours = deserializedData.getEngineHour2()[0].intValue();

					if(engineHours >= ProcessorsUtils.MIN_ENGINE_HOURS && engineHours < ProcessorsUtils.MAX_ENGINE_HOURS)
						ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(engineHours));

					ecmLog += " ENG_HOURS = " + engineHours;
				}

				// VIN //
				if(deserializedData.getVin() != null)
				{
					// Forwarded only when longer than ProcessorsUtils.MAX_VIN_LENGTH. The VIN is
					// logged in any case, and the log line gathered so far is written here.
					if(deserializedData.getVin().length() > ProcessorsUtils.MAX_VIN_LENGTH)
						ECMDataManager.getInstance().OnVIN(new ECMStringValue(deserializedData.getVin()));

					ecmLog += " VIN = " + deserializedData.getVin();

					ApolloLogger.getInstance().i(TAG, "ALL DATA ECM LOGS: " + ecmLog);

				}

				// FIRMWARE //
				if(deserializedData.getFirmware() != null)
				{
					// An empty firmware string leaves the stored version unchanged.
					if(deserializedData.getFirmware().length() > 0)
						firmwareVersion = deserializedData.getFirmware();

					ecmLog += " FIRMWARE = " + deserializedData.getFirmware();

					ApolloLogger.getInstance().i(TAG, "ALL DATA ECM LOGS: " + ecmLog);
				}

			}

			// Each processed value issues the next read, so reads keep looping while connected.
			// This happens even when the payload fails to deserialize. The loop stops once
			// isConnected() is false.
			performNotificationRequest(SERVICE_UUID, ELD_LIVEREC_UUID);

			// Writes the collected values to the ECM log file; when deserialization returned null,
			// this is an empty string.
			Utils.CreateECMLogFile(ecmLog);

			ApolloLogger.getInstance().d(getClass().getSimpleName(),
					ecmLog + " :: " + System.currentTimeMillis() + " :: " + new Date().toString());
		}
		catch(Exception ex)
		{
			Utils.SendErrorToFirebaseCrashlytics("Xirgo2500GattBluetooth.processECMCharacteristic(): ",
					ex.getMessage());

			// Requests the next read even after an exception, so one bad payload does not stop
			// polling.
			performNotificationRequest(SERVICE_UUID, ELD_LIVEREC_UUID);
		}
	}

	/**
	 * With autoConnect set to false this is a direct connection attempt. Results go to the shared
	 * instance's callback, while the handle is stored on the instance this is called on.
	 */
	public void connect(BluetoothDevice device)
	{
		if(device == null) return;
		mBluetoothGatt = device.connectGatt(MyApplication.GetAppContext(), false, Xirgo2500GattBluetooth.getInstance().mGattCallback);
	}

	/**
	 * Unpacks the bytes as one MessagePack map, then parses the map's text form with Gson into
	 * Xirgo2500Data. Returns null for an empty map, for any unpack or parse exception, or when
	 * Gson yields null.
	 */
	public Xirgo2500Data deserializeGenericMap(byte[] value)
	{
		try
		{
			MessagePack msgpack = new MessagePack();

			//convert the serialized data to a generic map
			Map map = msgpack.createUnpacker(new ByteArrayInputStream(value)).readValue().asMapValue();

			if(map == null || map.values().size() <= 0)
				return null;

			//serialize the generic object to the new entity
			Gson gson = new Gson();
			Xirgo2500Data gsonObj = gson.fromJson(map.toString(), Xirgo2500Data.class);

			if(gsonObj != null)
				return gsonObj;
		}
		catch(Exception ex)
		{
			Utils.SendErrorToFirebaseCrashlytics("Xirgo2500GattBluetooth.deserializeGenericMap(): ",
					ex.getMessage());

			ApolloLogger.getInstance().e("","Exception", ex);
		}

		return null;
	}

	/**
	 * Requests a disconnect, closes right away and clears the handle, which stops the polling
	 * loop. Does nothing when no handle exists.
	 */
	public void disconnect()
	{
		if(mBluetoothGatt != null)
		{
			mBluetoothGatt.disconnect();
			mBluetoothGatt.close();
			mBluetoothGatt = null;
			connectionState = BluetoothProfile.STATE_DISCONNECTED;
		}
	}

	/**
	 * True only with a handle and a CONNECTED or CONNECTING state, so reads may be attempted
	 * before the connection completes.
	 */
	public boolean isConnected()
	{
		if(mBluetoothGatt == null)
			return false;

		return connectionState == BluetoothProfile.STATE_CONNECTED ||
				connectionState == BluetoothProfile.STATE_CONNECTING;
	}
}
