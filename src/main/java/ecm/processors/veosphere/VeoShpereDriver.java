/*
 * Turns vehicle data broadcasts from a CMF service into VIN, RPM, odometer, speed and engine-hour
 * values for ECMDataManager, and tracks whether the vehicle unit is connected. getInstance builds
 * one shared driver and registers its five receivers on the application context. Two receivers
 * write the shared connState field: one from a status object, which sendConnectionState asks for,
 * and one from a raw status integer. Engine values come from three paths: a byte-by-byte walk of
 * raw packets, ASCII text in app messages, and accumulator arrays in unit events. Each path scales
 * values and checks them against ProcessorsUtils limits before passing them on, and it drops
 * packets that fail to parse without any report.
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

public class VeoShpereDriver
{
	/**
	 * Built on the first getInstance call and kept for the life of the process, so the receivers
	 * are registered only once.
	 */
	private static VeoShpereDriver instance = null;

	/**
	 * The status-object receiver only sets 0 or 2, but the CONN_INFO receiver stores any integer
	 * it gets, so isConnected is true only for exactly 2.
	 */
	private int connState = 0; //0 disconnected, 2 connected

	public static VeoShpereDriver getInstance()
	{
		if (instance == null)
		{
			instance = new VeoShpereDriver();
			// On API 26 and later the receivers are registered with the exported flag so that
			// broadcasts sent by another app reach them. Both branches register the same five
			// actions.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				// The receiver fields are set when the object is constructed, so they exist by the
				// time instance is assigned and registered here.
				MyApplication.GetAppContext().registerReceiver(instance.rawBytesReceiver, new IntentFilter("com.calamp.mdt.cmf.action.RECEIVED_LMD_OTHER_MSG"), Context.RECEIVER_EXPORTED);
				MyApplication.GetAppContext().registerReceiver(instance.connectionInfo, new IntentFilter("com.calamp.mdt.cmf.action.CONN_INFO"), Context.RECEIVER_EXPORTED);
				MyApplication.GetAppContext().registerReceiver(instance.lmuConnectStatusReceiver, new IntentFilter("com.calamp.mdt.cmf.action.RECEIVED_LMU_CONNECT_STATUS"), Context.RECEIVER_EXPORTED);
				MyApplication.GetAppContext().registerReceiver(instance.cmfAppMsgReceiver, new IntentFilter("com.calamp.mdt.cmf.action.ACTION_RECEIVED_APP_MSG"), Context.RECEIVER_EXPORTED);
				MyApplication.GetAppContext().registerReceiver(instance.lmuEventReceiver, new IntentFilter("com.calamp.mdt.cmf.action.RECEIVED_LMU_EVENT"), Context.RECEIVER_EXPORTED);
			}
			else
			{
				MyApplication.GetAppContext().registerReceiver(instance.rawBytesReceiver, new IntentFilter("com.calamp.mdt.cmf.action.RECEIVED_LMD_OTHER_MSG"));
				MyApplication.GetAppContext().registerReceiver(instance.connectionInfo, new IntentFilter("com.calamp.mdt.cmf.action.CONN_INFO"));
				MyApplication.GetAppContext().registerReceiver(instance.lmuConnectStatusReceiver, new IntentFilter("com.calamp.mdt.cmf.action.RECEIVED_LMU_CONNECT_STATUS"));
				MyApplication.GetAppContext().registerReceiver(instance.cmfAppMsgReceiver, new IntentFilter("com.calamp.mdt.cmf.action.ACTION_RECEIVED_APP_MSG"));
				MyApplication.GetAppContext().registerReceiver(instance.lmuEventReceiver, new IntentFilter("com.calamp.mdt.cmf.action.RECEIVED_LMU_EVENT"));
			}

		}
		return instance;
	}

	public boolean isConnected() {	return connState == 2; }

	/**
	 * The reply arrives later at lmuConnectStatusReceiver, so isConnected called right after this
	 * still reports the old state.
	 */
	public void sendConnectionState()
	{
		Intent intent = new Intent("com.calamp.mdt.cmf.action.REQUEST_LMU_CONNECT_STATUS");
		MyApplication.GetAppContext().sendBroadcast(intent);
	}

	private BroadcastReceiver lmuConnectStatusReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Parcelable dataObj = null;
			// A parcel that cannot be unmarshalled ends the call and leaves connState unchanged. A
			// null extra or an object of another type also leaves it unchanged.
			try
			{
				dataObj = intent.getParcelableExtra("com.calamp.mdt.cmf.extra.DATA_NAME");
			}
			catch (BadParcelableException bpe)
			{
				return;
			}
			if (dataObj != null && dataObj instanceof CmfConnectionStatus)
			{
				CmfConnectionStatus connectionStatusObj = (CmfConnectionStatus) dataObj;

				if (connectionStatusObj.isConnectedToLmu())
				{
					connState = 2;
					return;
				}
				connState = 0;
				return;
			}
		}
	}; //Ends lmuConnectStatusReceiver Receiver

	private BroadcastReceiver connectionInfo = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if ("com.calamp.mdt.cmf.action.CONN_INFO".equals(intent.getAction()))
			{
				// Stores the raw status, or -1 when the extra is absent, which isConnected treats
				// as not connected.
				connState = intent.getIntExtra("com.calamp.mdt.cmf.extra.CONN_INFO_STATUS", -1);
			}
		}
	};

	private BroadcastReceiver rawBytesReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			byte[] data = intent.getByteArrayExtra("com.calamp.mdt.cmf.extra.RECEIVED_LMD_OTHER_MSG");
			if (data == null)
				return;
			// A truncated or malformed packet throws from substring or parseInt and is dropped.
			// Any VIN or values already forwarded before the failure stay delivered.
			try
			{
				parseRawBytes(data);
			}
			catch (IndexOutOfBoundsException e)
			{
			}
			catch (NumberFormatException e)
			{
			}
		} //Ends onReceive()

		// Works on an uppercase hex copy of the packet, so every offset in strIdx counts hex
		// characters, two per byte; bytes {0x41, 0x05} become "4105".
		private void parseRawBytes(byte[] data)
		{
			StringBuilder sb = new StringBuilder();
			for (byte b : data)
				sb.append(String.format("%02X", b));

			String hex = sb.toString();
			int strIdx = 0;
			// The first byte holds option flags. Each set bit from 0x01 to 0x40 means a
			// length-prefixed field follows, and the fields appear in bit order.
			String strField = hex.substring(strIdx, strIdx + 2);
			int iField = Integer.parseInt(strField, 16);
			boolean atflag = (iField & 0x01) != 0;
			boolean ifflag = (iField & 0x02) != 0;
			boolean avflag = (iField & 0x04) != 0;
			boolean nvflag = (iField & 0x08) != 0;
			boolean rpflag = (iField & 0x10) != 0;
			boolean obflag = (iField & 0x20) != 0;
			boolean nlflag = (iField & 0x40) != 0;
			strIdx += 2;

			// Each optional field is one length byte followed by that many bytes, which are
			// skipped. For "03AABBCC", strIdx moves 2 + 3*2 = 8 characters.
			if (atflag)
			{
				strField = hex.substring(strIdx, strIdx + 2); //Start Auxiliary time
				iField = Integer.parseInt(strField, 16);
				strIdx += 2;
				strIdx += (iField * 2);//Ends Auxiliary time
			}
			if (ifflag)
			{
				strField = hex.substring(strIdx, strIdx + 2); //Start ident Flag
				iField = Integer.parseInt(strField, 16);
				strIdx += 2;
				strIdx += (iField * 2);//Ends ident Flag
			}
			if (avflag)
			{
				strField = hex.substring(strIdx, strIdx + 2); //Start ASCII value
				iField = Integer.parseInt(strField, 16);
				strIdx += 2;
				strIdx += (iField * 2);//Ends ASCII value
			}
			if (nvflag)
			{
				strField = hex.substring(strIdx, strIdx + 2); //Start Numeric Value
				iField = Integer.parseInt(strField, 16);
				strIdx += 2;
				strIdx += (iField * 2);//Ends Numeric Value
			}
			if (rpflag)
			{
				strField = hex.substring(strIdx, strIdx + 2); //Start Reference point
				iField = Integer.parseInt(strField, 16);
				strIdx += 2;
				strIdx += (iField * 2);//Ends Reference point
			}
			if (obflag)
			{
				strField = hex.substring(strIdx, strIdx + 2); //Start other block
				iField = Integer.parseInt(strField, 16);
				strIdx += 2;
				strIdx += (iField * 2);//Ends other block
			}
			if (nlflag)
			{
				strField = hex.substring(strIdx, strIdx + 2); //Start Nested to Lower Level block
				iField = Integer.parseInt(strField, 16);
				strIdx += 2;
				// The whole nested block is read as one number that holds the message flags. A
				// zero-length block gives an empty string, which parseInt rejects with
				// NumberFormatException.
				strField = hex.substring(strIdx, strIdx + (iField * 2));
				strIdx += (iField * 2);//Ends Nested to Lower Level block

				//Start of Message block.-----------------------------------------------
				//The content of the nested block holds the message flags
				iField = Integer.parseInt(strField, 16);

				boolean atflag_msg = (iField & 0x01) != 0;
				boolean ifflag_msg = (iField & 0x02) != 0;
				boolean avflag_msg = (iField & 0x04) != 0;
				boolean rpflag_msg = (iField & 0x10) != 0;
				boolean obflag_msg = (iField & 0x20) != 0;

				if (atflag_msg)
				{
					// These message fields follow the nested block in the stream, because strIdx
					// has already moved past the nested block's contents.
					strField = hex.substring(strIdx, strIdx + 2); //Start Auxiliary time for atflag_msg block
					iField = Integer.parseInt(strField, 16);
					strIdx += 2;
					strIdx += (iField * 2);//Ends Auxiliary time for atflag_msg block
				}
				if (ifflag_msg)
				{
					strField = hex.substring(strIdx, strIdx + 2); //Start ident Flag for ifflag_msg block
					iField = Integer.parseInt(strField, 16);
					strIdx += 2;
					// The ident bytes are turned back into text. Only text longer than
					// MAX_VIN_LENGTH is taken as a VIN, with '*' padding changed to spaces and
					// trimmed.
					strField = hex.substring(strIdx, strIdx + (iField * 2));
					strField = Utils.hexToAscii(strField);
					if (strField.length() > ProcessorsUtils.MAX_VIN_LENGTH)
					{
						String vin = strField.replace('*',' ').trim();
						ECMDataManager.getInstance().OnVIN(new ECMStringValue(vin));
					}
					// The advance comes after the read because the substring above starts at the
					// field's first byte.
					strIdx += (iField * 2);//Ends ident Flag for ifflag_msg block
				}
				if (avflag_msg)
				{
					strField = hex.substring(strIdx, strIdx + 2); //Start ASCII value for avflag_msg block
					iField = Integer.parseInt(strField, 16);
					strIdx += 2;
					strIdx += (iField * 2);//Ends ASCII value for avflag_msg block
				}
				if (rpflag_msg)
				{
					strField = hex.substring(strIdx, strIdx + 2); //Start Reference point for rpflag_msg block
					iField = Integer.parseInt(strField, 16);
					strIdx += 2;
					strIdx += (iField * 2);//Ends Reference point for rpflag_msg block
				}
				if (obflag_msg)
				{
					strField = hex.substring(strIdx, strIdx + 2); //Start other block for obflag_msg block
					iField = Integer.parseInt(strField, 16);
					strIdx += 2;
					strIdx += (iField * 2);//Ends other block for obflag_msg block
				}
			}//Ends of Message block.-----------------------------------------------

			//Start ECM DATA block ***********************************************************
			strIdx += 2;//skip one byte before the ECM Message type
			// After one skipped byte, this byte gives the ECM message type. Only type 2 goes on to
			// the data layout below.
			strField = hex.substring(strIdx, strIdx + 2);
			iField = Integer.parseInt(strField, 16);
			strIdx += 2;//Start ECM Message
			boolean lastMessage = (iField == 2);

			// The two-byte ID is read to move the offset; its value is not used later.
			strField = hex.substring(strIdx, strIdx + 4);
			iField = Integer.parseInt(strField, 16);
			strIdx += 4;//ECM ID

///******************************************************************************************
			if (lastMessage)
			{
				// The layout is fixed: six 4-byte values, one 2-byte value, two 1-byte values, two
				// 2-byte values and six 1-byte values come before the flags byte. Each is read as
				// big-endian hex, so bytes 00 00 01 2C give 300. Dropping any read would shift
				// every later field.
				strField = hex.substring(strIdx, strIdx + 8);
				long lIgnitionFlags = Long.parseLong(strField, 16);
				strIdx += 8;

				strField = hex.substring(strIdx, strIdx + 8);
				long lOtherFlags = Long.parseLong(strField, 16);
				strIdx += 8;

				strField = hex.substring(strIdx, strIdx + 8);
				long laccum3 = Long.parseLong(strField, 16);
				strIdx += 8;

				strField = hex.substring(strIdx, strIdx + 8);
				long laccum4 = Long.parseLong(strField, 16);
				strIdx += 8;

				strField = hex.substring(strIdx, strIdx + 8);
				long laccum5 = Long.parseLong(strField, 16);
				strIdx += 8;

				strField = hex.substring(strIdx, strIdx + 8);
				long laccum6 = Long.parseLong(strField, 16);
				strIdx += 8;

				strField = hex.substring(strIdx, strIdx + 4);
				int itrip1 = Integer.parseInt(strField, 16);
				strIdx += 4;

				strField = hex.substring(strIdx, strIdx + 2);
				int ibattv = Integer.parseInt(strField, 16);
				strIdx += 2;

				strField = hex.substring(strIdx, strIdx + 2);
				int iqstat = Integer.parseInt(strField, 16);
				strIdx += 2;

				strField = hex.substring(strIdx, strIdx + 4);
				iField = Integer.parseInt(strField, 16);
				strIdx += 4;

				strField = hex.substring(strIdx, strIdx + 4);
				iField = Integer.parseInt(strField, 16);
				strIdx += 4;

				strField = hex.substring(strIdx, strIdx + 2);
				iField = Integer.parseInt(strField, 16);
				strIdx += 2;

				strField = hex.substring(strIdx, strIdx + 2);
				iField = Integer.parseInt(strField, 16);
				strIdx += 2;

				strField = hex.substring(strIdx, strIdx + 2);
				iField = Integer.parseInt(strField, 16);
				strIdx += 2;

				strField = hex.substring(strIdx, strIdx + 2);
				iField = Integer.parseInt(strField, 16);
				strIdx += 2;

				strField = hex.substring(strIdx, strIdx + 2);
				iField = Integer.parseInt(strField, 16);
				strIdx += 2;

				strField = hex.substring(strIdx, strIdx + 2);
				iField = Integer.parseInt(strField, 16);
				strIdx += 2;

				strField = hex.substring(strIdx, strIdx + 2);
				int aflags = Integer.parseInt(strField, 16);
				strIdx += 2;

				// Only when bit 0x40 of this byte is set are the extended flags and change-flagged
				// values parsed; otherwise no ECM value is delivered from this packet.
				boolean useexflags = (aflags & 0x40) != 0;

				if (useexflags)
				{
					strField = hex.substring(strIdx, strIdx + 2);
					int exflags = Integer.parseInt(strField, 16);
					strIdx += 2;

					strIdx += 8;//skip 4 bytes before the change flags

					// Each set bit i of this 32-bit mask marks one 4-byte value, and the values
					// follow in ascending bit order. For chgflags 0x00010010, bits 4 and 16 are
					// set, so RPM sits at offset 0 and speed at offset 8.
					strField = hex.substring(strIdx, strIdx + 8);
					long chgflags = Long.parseLong(strField, 16);
					strIdx += 8;

					String ECMDataParsed = "ECM data:";
					int rr = 0;
					for (int ix = 0; ix < 32; ix++)
					{
						// For ix below 32, the cast gives exactly 1 << ix, so each bit is tested
						// once.
						if (((long)Math.pow(2, ix) & chgflags) == 0)
							continue;
						// rr counts every set bit, including bits with no handler below, so an
						// unhandled value still takes its 8-character slot and later values stay
						// aligned.
						rr++;

						if (ix == 4) //engine rpm
						{
							strField = hex.substring(strIdx + ((rr-1)*8), strIdx + ((rr-1)*8) + 8);
							long accum = Long.parseLong(strField, 16); //rpms
							// RPM comes in tenths: a raw value of 15000 gives 1500.0. It is kept
							// only at or above MIN_RPM, and there is no upper limit.
							double ix_data = 0.1*accum;
							if (ix_data >= ProcessorsUtils.MIN_RPM)
							{
								ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(ix_data), true);
								ECMDataParsed += " RPM = "+ ix_data;
							}

						}
						else
						if (ix == 6) //odometer
						{
							strField = hex.substring(strIdx + ((rr-1)*8), strIdx + ((rr-1)*8) + 8);
							long accum = Long.parseLong(strField, 16); //km
							// The raw count is divided by 1000 to get km and then converted with
							// ConvertKmToMiles; for example 160934 becomes 160.934 km before
							// conversion. The result must lie in [MIN_ODOMETER, MAX_ODOMETER).
							double ix_data = Utils.ConvertKmToMiles(accum/1000d);
							if ((ix_data >= ProcessorsUtils.MIN_ODOMETER) && (ix_data < ProcessorsUtils.MAX_ODOMETER))
							{
								ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(ix_data));
								ECMDataParsed += " ODO = "+ ix_data;
							}

						}
						else
						if (ix == 16) //speed
						{
							strField = hex.substring(strIdx + ((rr-1)*8), strIdx + ((rr-1)*8) + 8);
							long accum = Long.parseLong(strField, 16); //km/h
							// Each count is 0.036 km/h, so 2778 gives about 100.0 km/h before the
							// MPH conversion and the [MIN_SPEED, MAX_SPEED) check.
							double ix_data = Utils.ConvertKmhToMPH(0.036*accum);
							if ((ix_data >= ProcessorsUtils.MIN_SPEED) && (ix_data < ProcessorsUtils.MAX_SPEED))
							{
								ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(ix_data));
								ECMDataParsed += " SPEED = "+ ix_data;
							}

						}
						else
						if (ix == 17) //enginehours
						{
							strField = hex.substring(strIdx + ((rr-1)*8), strIdx + ((rr-1)*8) + 8);
							long accum = Long.parseLong(strField, 16); //engine hours
							// Each count is 0.05 hours, so 2000 gives 100.0 hours, kept only
							// inside [MIN_ENGINE_HOURS, MAX_ENGINE_HOURS).
							double ix_data = 0.05*accum;
							if ((ix_data >= ProcessorsUtils.MIN_ENGINE_HOURS) && (ix_data < ProcessorsUtils.MAX_ENGINE_HOURS))
							{
								ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(ix_data));
								ECMDataParsed += " ENG_HOURS = "+ ix_data;
							}

						}
					}

					// The log entries are written only if at least one value passed its range
					// check and was appended.
					if (!"ECM data:".equals(ECMDataParsed))
					{
						Utils.CreateECMLogFile(ECMDataParsed);
						ApolloLogger.getInstance().d(this.getClass().getSimpleName(), ECMDataParsed + " :: " + System.currentTimeMillis() + " :: " + (new Date()).toString());
					}
				}
			}
//******************************************************************************************

		} //Ends parseRawBytes()
	}; //Ends rawBytesReceiver Receiver


	/**
	 * This Receiver is for VIN ASCII Data sent by VeoSphere
	 */
	private BroadcastReceiver cmfAppMsgReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			try
			{
				// Any exception, for example a null payload array reaching b.length, drops the
				// message without a trace.
				Parcelable dataObj = intent.getParcelableExtra("com.calamp.mdt.cmf.extra.DATA_NAME");
				if (dataObj != null && dataObj instanceof CmfAppMsg)
				{
					CmfAppMsg cmfAppMsgObj = (CmfAppMsg) dataObj;
					byte[] b = cmfAppMsgObj.getData();
					StringBuilder sb = new StringBuilder();
					// i counts the bytes still to read, so the last byte flushes its segment even
					// without a trailing zero. Bytes 41 42 00 43 give the segments "AB" and "C".
					int i = b.length;
					for (byte j : b)
					{
						if (j != 0x00)
							sb.append(String.format("%02X", j));
						// Zero bytes are never appended and act only as separators, so
						// back-to-back zeros produce empty segments that are tested and discarded.
						if (j == 0x00 || i == 1)
						{
							String str = sb.toString();
							str = Utils.hexToAscii(str);
							if (str.contains("VIN"))
							{
								// The text must split on ':' into exactly two parts, and the
								// second part must be longer than MAX_VIN_LENGTH to be delivered.
								String [] words = str.split(":");
								if (words.length == 2)
								{
									String vin = words[1];
									if (vin != null && vin.length() > ProcessorsUtils.MAX_VIN_LENGTH)
									{
										vin = vin.replace('*',' ').trim();
										ECMDataManager.getInstance().OnVIN(new ECMStringValue(vin));
									}
								}
								// Handling stops at the first segment that contains "VIN", even
								// when that segment is rejected, so later segments are never
								// checked.
								return;
							}
							// A fresh builder is used so that each zero-separated segment is
							// decoded alone.
							sb = new StringBuilder();
						}
						i--;
					}
				}
			}
			catch (Exception e)
			{
			}
		}
	};

	//To receive RPM/ODO/ENG Hours and Speed values
	private BroadcastReceiver lmuEventReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			try
			{
				Parcelable dataObj = intent.getParcelableExtra("com.calamp.mdt.cmf.extra.DATA_NAME");
				if (dataObj != null && dataObj instanceof CmfLmuEvent)
				{
					CmfLmuEvent lmuEventObj = (CmfLmuEvent) dataObj;
					// Accumulators at indexes 2 to 5 give RPM, odometer, speed and engine hours,
					// scaled as in the raw-packet path. Each length check stops at the first
					// missing index, so an array of length 4 delivers only RPM and odometer.
					long[] accums = lmuEventObj.getAccums();

					if (accums.length <= 2)
						return;

					long accum3 = accums[2];
					double ix_data = 0.1*accum3;
					if (ix_data >= ProcessorsUtils.MIN_RPM)
						ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(ix_data), true);

					// A value that fails its range check is skipped, but the later accumulators
					// are still read.
					if (accums.length <= 3)
						return;

					long accum4 = accums[3];
					ix_data = Utils.ConvertKmToMiles(accum4 / 1000d);
					if ((ix_data >= ProcessorsUtils.MIN_ODOMETER) && (ix_data < ProcessorsUtils.MAX_ODOMETER))
						ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(ix_data));

					if (accums.length <= 4)
						return;

					long accum5 = accums[4];
					ix_data = Utils.ConvertKmhToMPH(accum5 * 0.036);
					if ((ix_data >= ProcessorsUtils.MIN_SPEED) && (ix_data < ProcessorsUtils.MAX_SPEED))
						ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(ix_data));

					if (accums.length <= 5)
						return;

					long accum6 = accums[5];
					ix_data = 0.05 * accum6;
					if ((ix_data >= ProcessorsUtils.MIN_ENGINE_HOURS) && (ix_data < ProcessorsUtils.MAX_ENGINE_HOURS))
						ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(ix_data));
				}
			}
			catch (Exception e)
			{
			}
		}
	};


}
