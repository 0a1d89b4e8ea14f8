/*
 * Connects to an LMU3640 over Bluetooth LE, subscribes to its TX characteristic and turns the
 * notification stream into vehicle readings for ECMDataManager. The steps run in a fixed order:
 * connect opens the GATT link, a successful connect starts service discovery, discovery finds TX
 * and RX, subscribeTX writes TX's notification descriptor, and the confirmed write triggers
 * grantLocalCredits on RX. After that, each notification is hex-encoded into a shared buffer,
 * split at the 0D0A terminator, and each record goes to processData. The connection handle,
 * characteristics, buffer and connectionState live on one lazily created instance that both the
 * public methods and the callback change.
 */
package ecm.processors.lmu.lmu3640;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.data.ECMStringValue;
import ecm.processors.ProcessorsUtils;

import java.util.Date;
import java.util.UUID;
import java.util.regex.Pattern;

import services.ApolloLogger;

import utils.MyApplication;
import utils.Utils;

public class LMU3640GattBluetooth
{
	private final static String TAG = LMU3640GattBluetooth.class.getSimpleName();
	/**
	 * Assigned only by getInstance, on the first call.
	 */
	private static LMU3640GattBluetooth instance = null;

	/**
	 * Set by connect and cleared by disconnect() or by the disconnect callback; subscribing,
	 * granting credits and isConnected all need it non-null.
	 */
	private BluetoothGatt mBluetoothGatt;
	private BluetoothGattCharacteristic mTxCharacteristic;
	private BluetoothGattCharacteristic mRxCharacteristic;

	// UUIDs of the LMU3640 GATT service, its notification descriptor and characteristics
	private UUID SERVICE_UUID            = UUID.fromString("F3B3DC00-0451-1126-4029-BAB249EA4311");
	private UUID DESCRIPTOR_UUID         = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private UUID LMU3640_TX_UUID         = UUID.fromString("F3B3DC01-0451-1126-4029-BAB249EA4311");
	private UUID LMU3640_RX_UUID         = UUID.fromString("F3B3DC02-0451-1126-4029-BAB249EA4311");

	// Trackers of the connection state:
	// 0 - Disconnected
	// 1 - Connecting
	// 2 - Connected
	// 3 - Disconnecting
	private int connectionState = 0;

	/**
	 * Holds hex text that has not yet reached a terminator, so a record split across notifications
	 * is joined here; it is emptied on every disconnect so a partial record never carries into the
	 * next session.
	 */
	private String buffer = "";

	public static LMU3640GattBluetooth getInstance()
	{
		try
		{
			if (instance == null)
			{
				instance = new LMU3640GattBluetooth();
				instance.buffer = "";
			}
		}
		catch (Exception e)
		{
			Utils.SendErrorToFirebaseCrashlytics("LMU3640GattBluetooth.getInstance(): ", e.getMessage());
			ApolloLogger.getInstance().e(TAG, ".getInstance().", e);
		}
		return instance;
	}

	/************************************************************************
	 * Bluetooth Gatt callback
	 ************************************************************************/
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback()
	{
		// On disconnection the handle is closed and the characteristics and buffer cleared, so the
		// next connect starts from nothing; a successful connect starts discovery, which continues
		// in onServicesDiscovered.
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
		{
			try
			{
				switch (newState)
				{
					case BluetoothProfile.STATE_DISCONNECTED:
						connectionState = 0;
						if (mBluetoothGatt != null)
						{
							mBluetoothGatt.close();
						}
						mBluetoothGatt = null;
						mRxCharacteristic = null;
						mTxCharacteristic = null;
						buffer = "";
						break;

					case BluetoothProfile.STATE_CONNECTED:
						// A connect reported with a failure status leaves connectionState
						// unchanged and starts no discovery.
						if (status == BluetoothGatt.GATT_SUCCESS)
						{
							connectionState = 2;
							mBluetoothGatt.discoverServices();
						}
						break;

					case BluetoothProfile.STATE_CONNECTING:
						if (status == BluetoothGatt.GATT_SUCCESS)
						{
							connectionState = 1;
						}
						break;

					case BluetoothProfile.STATE_DISCONNECTING:
						connectionState = 3;
						break;

					default:
						break;
				}
			}
			catch (Exception e)
			{
				Utils.SendErrorToFirebaseCrashlytics("LMU3640GattBluetooth.onConnectionStateChange(): ", e.getMessage());
			}
		}

		// Answers the descriptor write made by subscribeTX; only a successful write on TX's
		// descriptor goes on to grant credits.
		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
		{
			try
			{
				if (status == BluetoothGatt.GATT_SUCCESS && descriptor.getCharacteristic().getUuid().equals(LMU3640_TX_UUID))
				{
					grantLocalCredits();
				}
			}
			catch (Exception e)
			{
				Utils.SendErrorToFirebaseCrashlytics("LMU3640GattBluetooth.onDescriptorWrite(): ", e.getMessage());
			}
		}

		// Characteristics are taken only from SERVICE_UUID; if discovery fails or TX or RX is
		// missing, nothing is subscribed and no records will arrive.
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status)
		{
			try
			{
				if (status == BluetoothGatt.GATT_SUCCESS)
				{
					BluetoothGattService mLMU3640sService = gatt.getService(SERVICE_UUID);
					if (mLMU3640sService != null)
					{
						for (BluetoothGattCharacteristic characteristic : mLMU3640sService.getCharacteristics())
						{
							if (characteristic.getUuid().equals(LMU3640_TX_UUID))
							{
								mTxCharacteristic = characteristic;
							}
							else if (characteristic.getUuid().equals(LMU3640_RX_UUID))
							{
								mRxCharacteristic = characteristic;
							}
						}
					}

					if (mRxCharacteristic != null && mTxCharacteristic != null)
					{
						subscribeTX();
					}
				}
				else
				{
					Utils.SendErrorToFirebaseCrashlytics("LMU3640GattBluetooth.onServicesDiscovered(). Status: ", String.valueOf(status));
				}
			}
			catch (Exception e)
			{
				Utils.SendErrorToFirebaseCrashlytics("LMU3640GattBluetooth.onServicesDiscovered(): ", e.getMessage());
			}
		};

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			try
			{
				byte[] data = characteristic.getValue();
				if (data != null && data.length > 0)
				{
					// For example, a 20-byte notification gives 40 hex characters; the first 6 are
					// dropped and 34 are appended.
					String rawString = Utils.bytesToHex(data).substring(6); // skip the 3-byte header
					buffer += rawString;

					// The terminator may sit anywhere in the chunk. Each record up to its
					// terminator is parsed, and the rest is kept for the next record.
					while (buffer.contains("0D0A"))
					{
						// The + 4 keeps the terminator's four hex characters in the record: for
						// buffer "AB0D0ACD", indexOf is 2, end is 6, "AB0D0A" is parsed and "CD"
						// stays in the buffer.
						int end = buffer.indexOf("0D0A") + 4;
						processData(Utils.hexToAscii(buffer.substring(0, end)));
						buffer = buffer.substring(end);
					}
				}
			}
			catch (Exception e)
			{
				Utils.SendErrorToFirebaseCrashlytics("LMU3640GattBluetooth.onCharacteristicWrite(): ", e.getMessage());
			}
		}
	};

	// Method used to grant local credits when the notifications are set.
	private void grantLocalCredits() {
		if (mBluetoothGatt!=null && mRxCharacteristic != null) {
			byte[] granted = Utils.hexStringToByteArray("FFFF");
			mRxCharacteristic.setValue(granted);
			mBluetoothGatt.writeCharacteristic(mRxCharacteristic);
		}
	}

	/**
	 * Drops every "|" and splits the record on "{"; each later field is read only when the record
	 * has enough fields, so a short record reports only what it holds. A field that
	 * Double.parseDouble rejects throws into the catch, leaving earlier fields already reported
	 * and skipping the log line.
	 */
	private void processData(String dataStr) {
		try {
			String debugString = "ECM data:";
			String[] values = dataStr.replace("|","").split(Pattern.quote("{"));

			int tokensLength = values.length;

			if(tokensLength > 0) {
				if(tokensLength > 2) {
					// VIN is the third field
					String vin = values[2];
					// Only a value longer than 15 characters loses its "*" and surrounding
					// whitespace; shorter ones pass as they are.
					if (vin != null && vin.length() > 15) {
						vin = vin.replace("*", "").trim();
					}
					ECMDataManager.getInstance().OnVIN(new ECMStringValue(vin));

					if(tokensLength > 3) {
						// Message with odometer in it

						// ODO is the 4th field
						double odometer = Double.parseDouble(values[3]) / 1000.0;
						// The raw value is first divided by 1000, so 160934 becomes 160.934; the
						// converted value is logged even when the range check rejects it.
						odometer = Utils.ConvertKmToMiles(odometer);

						if (odometer >= ProcessorsUtils.MIN_ODOMETER && odometer < ProcessorsUtils.MAX_ODOMETER)
							ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odometer));

						debugString = "ECM data: " + "ODO = " + odometer;

						if(tokensLength > 4) {
							// SPEED is the 5th field, scaled by 0.036 to km/h, then converted to mph
							int speed = (int) Utils.ConvertKmhToMPH(Double.parseDouble(values[4]) * 0.036);
							// A raw 1000 gives 1000 × 0.036 = 36.0 before the mph conversion, and
							// the cast drops any fraction; below MIN_SPEED the speed is neither
							// reported nor logged.
							if (speed >= ProcessorsUtils.MIN_SPEED) {
								ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue((double) speed));
								debugString += " SPEED = " + speed;
							}

							if(tokensLength > 5) {
								// RPM is the 6th field
								int rpm = (int) (Double.parseDouble(values[5])*0.1);
								// A raw 15007 gives 1500.7, truncated to 1500; below MIN_RPM it is
								// neither reported nor logged.
								if (rpm >= ProcessorsUtils.MIN_RPM) {
									ECMDataManager.getInstance().OnRPM(new ECMDoubleValue((double) rpm), true);
									debugString += " RPM = " + rpm;
								}

								if(tokensLength > 6) {
									// ENGINE HOURS is the 7th field
									double engineHours = Double.parseDouble(values[6])*0.05; // convert from hours*20 to simple hours
									// A raw 2000 × 0.05 gives 100.0 hours; unlike speed and RPM,
									// this value is logged even when the range check rejects it.
									if(engineHours >= ProcessorsUtils.MIN_ENGINE_HOURS && engineHours < ProcessorsUtils.MAX_ENGINE_HOURS) {
										ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(engineHours));
									}

									debugString += " ENG_HOURS = " + engineHours;
								}
							}
						}
					}
				}
			}
			// Runs for every record that parses, so a record with fewer than four fields logs just
			// "ECM data:".
			Utils.CreateECMLogFile(debugString);
			ApolloLogger.getInstance().d(this.getClass().getSimpleName(), debugString + " :: " + System.currentTimeMillis()+ " :: " + new Date().toString());
		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("LMU3640GattBluetooth.processData: ", e.getMessage());
			ApolloLogger.getInstance().e("", "Exception", e);
		}
	}

	/**
	 * Enables notifications locally, then writes the enable value to TX's descriptor; the result
	 * comes back through onDescriptorWrite. If TX has no such descriptor, nothing further happens
	 * and no credits are granted.
	 */
	private void subscribeTX() {
		if (mBluetoothGatt!=null && mTxCharacteristic != null) {
			mBluetoothGatt.setCharacteristicNotification(mTxCharacteristic, true);

			BluetoothGattDescriptor descriptor = mTxCharacteristic.getDescriptor(DESCRIPTOR_UUID);
			if (descriptor != null) {
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				mBluetoothGatt.writeDescriptor(descriptor);
			}
		}
	}

	/************************************************************************
	 * Public methods
	 ************************************************************************/

	public void connect(final BluetoothDevice device)
	{
		if (device == null) return;

		// Passes the shared instance's callback, so callback updates land on that instance's
		// fields; false asks for a direct, not automatic, connection.
		mBluetoothGatt = device.connectGatt(MyApplication.GetAppContext(), false, getInstance().mGattCallback);
	}

	/**
	 * Clears the handle, state and buffer at once; the characteristics stay set until a later
	 * discovery reassigns them.
	 */
	public void disconnect()
	{
		if (mBluetoothGatt != null)
		{
			mBluetoothGatt.disconnect();
			mBluetoothGatt.close();
			mBluetoothGatt = null;
			connectionState = 0;
			buffer = "";
		}
	}

	/**
	 * A link still connecting counts as connected; states 0 and 3 return false.
	 */
	public boolean isConnected()
	{
		if (mBluetoothGatt != null && (connectionState == 2 || connectionState == 1))
		{
			return true;
		}
		return false;
	}
}
