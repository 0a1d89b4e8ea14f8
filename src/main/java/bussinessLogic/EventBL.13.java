package bussinessLogic;
import android.content.Context;
import android.os.Build;

import apollo.hos.BuildConfig;
import apollo.hos.R;
import apollo.hos.utils.CustomBuildTagTracker;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import modelClasses.Driver;
import modelClasses.GPSLocation;
import modelClasses.HosClient;
import modelClasses.UnidentifiedLog;
import modelClasses.VehicleProfile;
import modelClasses.event.Event;
import modelClasses.event.EventCode;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.StatusBroadcastUtils;
import utils.Utils;

@SuppressWarnings("WeakerAccess")
public class EventBL
{
	/* Check if a data transfer malfunction must be recorded or cleared */
	public static void checkDataTransferMalfunction(long ltTimestamp)
	{
		// ltTimestamp is in seconds, like the stored event timestamps it is compared with. An
		// exception anywhere ends the check with nothing more recorded.
		try
		{
			Event lwEvent;
			Event lwMalfunctionEvent;

			// Without a vehicle profile no event is built, so neither recording nor clearing
			// happens.
			if(MySingleton.getInstance().getVehicleProfile() == null)
			{
				return;
			}

			String  sMobileId = MySingleton.getInstance().getMobileId();

			//Get last Data transfer Diagnostic event to execute checks.
			lwEvent = EventBL.GetLastMalFunctionDiagnostic(sMobileId, "'" + Core.DiagnosticCode.DATA_TRANSFER.getCode() + "'");
			// Records the malfunction when the last data transfer diagnostic has code 3 and is at
			// least 72 * 3600 = 259,200 seconds old. For example, a diagnostic at 1,000,000
			// triggers from 1,259,200 on.
			if((lwEvent != null) && (lwEvent.getEventCode() == 3) && ((ltTimestamp - lwEvent.getTimestamp()) >= (72 * 3600)))
			{
				//Get the last Data transfer Malfunction event.
				lwMalfunctionEvent = EventBL.GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "'" + Core.MalfunctionCode.DATA_TRANSFER.getCode() + "'");
				// A new malfunction (code 1) is written only if none exists yet or the last one
				// was cleared (code 2), so repeated calls do not stack duplicates.
				if((lwMalfunctionEvent == null) || (lwMalfunctionEvent.getEventCode() == 2))
				{
					Driver ActiveDriver = MySingleton.getInstance().getActiveDriver();
					Driver CoDriver     = MySingleton.getInstance().getCoDriver();
					HosClient HosAppClient = MySingleton.getInstance().getHosAppClient();

					//Set last odometer
					double ldLastOdometer = Utils.GetLastReadOdometer();

					//Get the current Engine Hours
					double ldElapsedEngineHours = Utils.GetElapsedEngineHours();

					// The client id falls back from the active driver to the app client, and stays
					// 0 when both are missing.
					int     HosClientId = 0;

					if(ActiveDriver != null)
					{
						HosClientId = ActiveDriver.getHosClientId();
					}
					else
					{
						if(HosAppClient != null)
						{
							HosClientId = HosAppClient.getHosClientId();
						}
					}

					Event mlwEvent = new Event();

					mlwEvent.setMobileId(sMobileId);
					mlwEvent.setHosClientId(HosClientId);
					mlwEvent.setTimestamp(ltTimestamp);
					// Driver, co-driver, rule set and jurisdiction are 0 when there is no active
					// driver or co-driver.
					mlwEvent.setHosDriverId((ActiveDriver == null) ? 0: ActiveDriver.getHosDriverId());
					mlwEvent.setHosCoDriverId((CoDriver == null) ? 0: CoDriver.getHosDriverId());
					mlwEvent.setHosRuleSetId((ActiveDriver == null) ? 0: ActiveDriver.getRuleSet());
					mlwEvent.setJurisdictionCode((ActiveDriver == null) ? 0: ActiveDriver.getJurisdictionCode());
					EventBL.SetVehicleProfileInfo(mlwEvent, true);
					mlwEvent.setCity("");
					mlwEvent.setState("");
					mlwEvent.setLatitude("");
					mlwEvent.setLongitude("");
					mlwEvent.setDistanceLastCoordinates(0);
					mlwEvent.setVehicleMiles(ldLastOdometer);
					mlwEvent.setElapsedEngineHours(ldElapsedEngineHours);

					mlwEvent.setType(Core.HeaderType.EVENT.ordinal());
					mlwEvent.setOldDriverStatus("");
					mlwEvent.setNewDriverStatus("DIAG");
					mlwEvent.setVerifiedTime(0);
					mlwEvent.setClientData0(0);
					mlwEvent.setClientData1(0);
					mlwEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
					mlwEvent.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
					mlwEvent.setEventType(EventType.DIAGNOSTIC.ordinal());
					// Code 1 goes with the true malfunction broadcast below; code 2 in the
					// clearing branch goes with false.
					mlwEvent.setEventCode(1);
					mlwEvent.setDriverLocationDesc("");
					mlwEvent.setDrivenMiles(0);
					mlwEvent.setMalFunctionDiagnosticCode("S");

					mlwEvent.setDataCheckValue(Utils.CalculateDataCheckValue(mlwEvent, ActiveDriver));
					mlwEvent.setExemption(Utils.isDriverUnderExemption(ActiveDriver));

					//Check if a diagnostic must be recorded for this event
					CheckDiagnosticForEvent(mlwEvent, ActiveDriver, CoDriver);

					mlwEvent.setEventSequenceId(GetEventSequenceId(sMobileId));

					// The broadcast and the transfer queue run only when AddEvent returns a
					// positive result.
					if(AddEvent(mlwEvent) > 0)
					{
						/* Send the malfunction broadcast */
						StatusBroadcastUtils.INSTANCE.sendMalfunctionBroadcast("dataTransferComplianceMalfunction", true);

						AddEventToTransfer(mlwEvent, Core.TransferMotive.ADD_EVENT.ordinal());

					}
				}
			}
			else if((lwEvent != null) && (lwEvent.getEventCode() == 4) && ((ltTimestamp - lwEvent.getTimestamp()) > (1 * 3600)))
			{
				//Check if we have an active Malfunction.
				lwMalfunctionEvent = EventBL.GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "'" + Core.MalfunctionCode.DATA_TRANSFER.getCode() + "'");
				// Reached only when the last diagnostic has code 4 and is more than 3,600 seconds
				// old; exactly 3,600 does not qualify. Only an active malfunction (code 1) gets
				// cleared.
				if((lwMalfunctionEvent != null) && (lwMalfunctionEvent.getEventCode() == 1))
				{
					Driver ActiveDriver = MySingleton.getInstance().getActiveDriver();
					Driver CoDriver     = MySingleton.getInstance().getCoDriver();
					HosClient HosAppClient = MySingleton.getInstance().getHosAppClient();

					//Set last odometer
					double ldLastOdometer = Utils.GetLastReadOdometer();

					//Get the current Engine Hours
					double ldElapsedEngineHours = Utils.GetElapsedEngineHours();

					int     HosClientId = 0;

					if(ActiveDriver != null)
					{
						HosClientId = ActiveDriver.getHosClientId();
					}
					else
					{
						if(HosAppClient != null)
						{
							HosClientId = HosAppClient.getHosClientId();
						}
					}

					Event mlwEvent = new Event();

					mlwEvent.setMobileId(sMobileId);
					mlwEvent.setHosClientId(HosClientId);
					mlwEvent.setTimestamp(ltTimestamp);
					mlwEvent.setHosDriverId((ActiveDriver == null) ? 0: ActiveDriver.getHosDriverId());
					mlwEvent.setHosCoDriverId((CoDriver == null) ? 0: CoDriver.getHosDriverId());
					mlwEvent.setHosRuleSetId((ActiveDriver == null) ? 0: ActiveDriver.getRuleSet());
					mlwEvent.setJurisdictionCode((ActiveDriver == null) ? 0: ActiveDriver.getJurisdictionCode());
					EventBL.SetVehicleProfileInfo(mlwEvent, true);
					mlwEvent.setCity("");
					mlwEvent.setState("");
					mlwEvent.setLatitude("");
					mlwEvent.setLongitude("");
					mlwEvent.setDistanceLastCoordinates(0);
					mlwEvent.setVehicleMiles(ldLastOdometer);
					mlwEvent.setElapsedEngineHours(ldElapsedEngineHours);

					mlwEvent.setType(Core.HeaderType.EVENT.ordinal());
					mlwEvent.setOldDriverStatus("");
					mlwEvent.setNewDriverStatus("DIAG");
					mlwEvent.setVerifiedTime(0);
					mlwEvent.setClientData0(0);
					mlwEvent.setClientData1(0);
					mlwEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
					mlwEvent.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
					mlwEvent.setEventType(EventType.DIAGNOSTIC.ordinal());
					mlwEvent.setEventCode(2);
					mlwEvent.setDriverLocationDesc("");
					mlwEvent.setDrivenMiles(0);
					mlwEvent.setMalFunctionDiagnosticCode("S");

					mlwEvent.setDataCheckValue(Utils.CalculateDataCheckValue(mlwEvent, ActiveDriver));
					mlwEvent.setExemption(Utils.isDriverUnderExemption(ActiveDriver));

					//Check if a diagnostic must be recorded for this event
					CheckDiagnosticForEvent(mlwEvent, ActiveDriver, CoDriver);

					mlwEvent.setEventSequenceId(GetEventSequenceId(sMobileId));

					if(AddEvent(mlwEvent) > 0)
					{
						/* Send the malfunction broadcast */
						StatusBroadcastUtils.INSTANCE.sendMalfunctionBroadcast("dataTransferComplianceMalfunction", false);

						AddEventToTransfer(mlwEvent, Core.TransferMotive.ADD_EVENT.ordinal());


					}
				}
			}
		}

		catch (Exception loException)
		{

		}
	}

	/**
	 * Turns a code 3 missing data diagnostic into a code 4 event stamped with the current time in
	 * seconds. A last event dated in the future is left alone, and nothing happens without a
	 * vehicle profile.
	 */
	public static void checkMissingDataDiagnostic()
	{
		try
		{
			VehicleProfile  VehicleProfile;
			Event lwEvent;

			VehicleProfile = MySingleton.getInstance().getVehicleProfile();

			long ltTimestamp = System.currentTimeMillis() / 1000;

			if(VehicleProfile != null)
			{
				String  sMobileId = MySingleton.getInstance().getMobileId();

				//Get last Missing data Diagnostic event to execute checks.
				lwEvent = EventBL.GetLastMalFunctionDiagnostic(sMobileId, "'" + Core.DiagnosticCode.MISSING_DATA.getCode() + "'");
				if(lwEvent != null  && (lwEvent.getEventCode() == 3) && lwEvent.getTimestamp() <= ltTimestamp)
				{
					Driver ActiveDriver = MySingleton.getInstance().getActiveDriver();
					Driver CoDriver     = MySingleton.getInstance().getCoDriver();
					HosClient HosAppClient = MySingleton.getInstance().getHosAppClient();

					//Set last odometer
					double ldLastOdometer = Utils.GetLastReadOdometer();

					//Get the current Engine Hours
					double ldElapsedEngineHours = Utils.GetElapsedEngineHours();

					int     HosClientId = 0;

					if(ActiveDriver != null)
					{
						HosClientId = ActiveDriver.getHosClientId();
					}
					else
					{
						if(HosAppClient != null)
						{
							HosClientId = HosAppClient.getHosClientId();
						}
					}

					// This broadcast is sent before the event is stored, whatever AddEvent
					// returns.
					StatusBroadcastUtils.INSTANCE.sendDiagnosticBroadcast("missingRequiredDataElementsDataDiagnostic", false);


					Event mlwEvent = new Event();

					mlwEvent.setMobileId(sMobileId);
					mlwEvent.setHosClientId(HosClientId);
					mlwEvent.setTimestamp(ltTimestamp);
					mlwEvent.setHosDriverId((ActiveDriver == null) ? 0: ActiveDriver.getHosDriverId());
					mlwEvent.setHosCoDriverId((CoDriver == null) ? 0: CoDriver.getHosDriverId());
					mlwEvent.setHosRuleSetId((ActiveDriver == null) ? 0: ActiveDriver.getRuleSet());
					mlwEvent.setJurisdictionCode((ActiveDriver == null) ? 0: ActiveDriver.getJurisdictionCode());
					EventBL.SetVehicleProfileInfo(mlwEvent, true);
					mlwEvent.setCity("");
					mlwEvent.setState("");
					mlwEvent.setLatitude("");
					mlwEvent.setLongitude("");
					mlwEvent.setDistanceLastCoordinates(0);
					mlwEvent.setVehicleMiles(ldLastOdometer);
					mlwEvent.setElapsedEngineHours(ldElapsedEngineHours);

					mlwEvent.setType(Core.HeaderType.EVENT.ordinal());
					mlwEvent.setOldDriverStatus("");
					mlwEvent.setNewDriverStatus("DIAG");
					mlwEvent.setVerifiedTime(0);
					mlwEvent.setClientData0(0);
					mlwEvent.setClientData1(0);
					mlwEvent.setEventSequenceId(GetEventSequenceId(sMobileId));
					mlwEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
					mlwEvent.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
					mlwEvent.setEventType(EventType.DIAGNOSTIC.ordinal());
					mlwEvent.setEventCode(4);
					mlwEvent.setDriverLocationDesc("");
					mlwEvent.setDrivenMiles(0);
					mlwEvent.setDiagnosticIndicator(0);
					mlwEvent.setMalFunctionIndicator(0);
					mlwEvent.setMalFunctionDiagnosticCode(Core.DiagnosticCode.MISSING_DATA.getCode());


					mlwEvent.setDataCheckValue(Utils.CalculateDataCheckValue(mlwEvent, ActiveDriver));
					mlwEvent.setExemption(Utils.isDriverUnderExemption(ActiveDriver));

					if(AddEvent(mlwEvent) > 0)
					{
						AddEventToTransfer(mlwEvent, Core.TransferMotive.ADD_EVENT.ordinal());

					}
				}
			}
		}
		catch (Exception loException)
		{

		}
	}

	/* Check if a timing malfunction must be recorded or cleared */
	public static void checkTimingMalfunction(long ltServerDate, long ltGPSDate)
	{
		try
		{
			Event lwEvent;

			// Custom builds only add a tag and never record or clear a timing malfunction.
			if(BuildConfig.CUSTOM_BUILD){
				CustomBuildTagTracker.addTag(MyApplication.GetAppContext(), "No Timing Malfunction");
				return;
			}

			if(MySingleton.getInstance().getVehicleProfile() == null)
			{
				return;
			}

			String  sMobileId = MySingleton.getInstance().getMobileId();
			String sMobileIdTimingLog = MySingleton.getInstance().getMobileId();

			//Get last Timing Malfunction event to execute checks.
			lwEvent = EventBL.GetLastMalFunctionDiagnostic(sMobileIdTimingLog, "'" + Core.MalfunctionCode.TIMING.getCode() + "'");

			// Both dates are in seconds. The time zone does not change the epoch value, so the
			// server Calendar gives back ltServerDate unchanged.
			Calendar gpsDate = Calendar.getInstance(TimeZone.getDefault());
			gpsDate.setTimeInMillis(ltGPSDate * 1000);
			Calendar serverDate = Calendar.getInstance(TimeZone.getDefault());
			serverDate.setTimeInMillis(ltServerDate * 1000);

			/* Shifted server date, kept only when it is closer to the GPS date */
			long lServerDateTTB = (serverDate.getTimeInMillis() / 1000) + 619315200;

			// Example: with the GPS date at 1,000,000,000 and the server date at 380,684,800, the
			// shifted value is 1,000,000,000, and a zero difference keeps it. When the unshifted
			// gap is equal or smaller, the raw server date is used instead.
			if(Math.abs(ltGPSDate - lServerDateTTB) >= Math.abs(ltGPSDate - ltServerDate))
			{
				lServerDateTTB = ltServerDate;
			}

			long differenceInSeconds = Math.abs(ltGPSDate - lServerDateTTB);
			ApolloLogger.getInstance().d(EventBL.class.getSimpleName(), "checkTimingMalfunction diffTime: " + differenceInSeconds);
			// A gap of more than 600 seconds records a malfunction, and exactly 600 counts as in
			// sync. An empty mobile id skips both recording and clearing.
			if(differenceInSeconds > 600 && sMobileId.length() > 0)
			{
				// Records only when no timing event exists, or when the last one was cleared (code
				// 2) at or before the server date.
				if((lwEvent == null) || (lwEvent.getEventCode() == 2  && lwEvent.getTimestamp() <= ltServerDate))
				{
					Driver ActiveDriver = MySingleton.getInstance().getActiveDriver();
					Driver CoDriver     = MySingleton.getInstance().getCoDriver();
					HosClient HosAppClient = MySingleton.getInstance().getHosAppClient();

					//Set last odometer
					double ldLastOdometer = Utils.GetLastReadOdometer();

					//Get the current Engine Hours
					double ldElapsedEngineHours = Utils.GetElapsedEngineHours();

					int     HosClientId = 0;

					if(ActiveDriver != null)
					{
						HosClientId = ActiveDriver.getHosClientId();
					}
					else
					{
						if(HosAppClient != null)
						{
							HosClientId = HosAppClient.getHosClientId();
						}
					}

					Event mlwEvent = new Event();

					mlwEvent.setMobileId(sMobileId);
					mlwEvent.setHosClientId(HosClientId);
					// The event is stamped with the chosen server date, not the GPS date or the
					// device clock.
					mlwEvent.setTimestamp(lServerDateTTB);
					mlwEvent.setHosDriverId((ActiveDriver == null) ? 0: ActiveDriver.getHosDriverId());
					mlwEvent.setHosCoDriverId((CoDriver == null) ? 0: CoDriver.getHosDriverId());
					mlwEvent.setHosRuleSetId((ActiveDriver == null) ? 0: ActiveDriver.getRuleSet());
					mlwEvent.setJurisdictionCode((ActiveDriver == null) ? 0: ActiveDriver.getJurisdictionCode());
					EventBL.SetVehicleProfileInfo(mlwEvent, true);
					mlwEvent.setCity("");
					mlwEvent.setState("");
					mlwEvent.setLatitude("");
					mlwEvent.setLongitude("");
					mlwEvent.setDistanceLastCoordinates(0);
					mlwEvent.setVehicleMiles(ldLastOdometer);
					mlwEvent.setElapsedEngineHours(ldElapsedEngineHours);

					mlwEvent.setType(Core.HeaderType.EVENT.ordinal());
					mlwEvent.setOldDriverStatus("");
					mlwEvent.setNewDriverStatus("DIAG");
					mlwEvent.setVerifiedTime(0);
					mlwEvent.setClientData0(0);
					mlwEvent.setClientData1(0);
					mlwEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
					mlwEvent.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
					mlwEvent.setEventType(EventType.DIAGNOSTIC.ordinal());
					mlwEvent.setEventCode(1);
					mlwEvent.setDriverLocationDesc("");
					mlwEvent.setDrivenMiles(0);
					mlwEvent.setMalFunctionDiagnosticCode(Core.MalfunctionCode.TIMING.getCode());

					mlwEvent.setDataCheckValue(Utils.CalculateDataCheckValue(mlwEvent, ActiveDriver));
					mlwEvent.setExemption(Utils.isDriverUnderExemption(ActiveDriver));

					//Check if a diagnostic must be recorded for this event
					CheckDiagnosticForEvent(mlwEvent, ActiveDriver, CoDriver);

					mlwEvent.setEventSequenceId(GetEventSequenceId(sMobileId));

					if(AddEvent(mlwEvent) > 0)
					{
						/* Send the malfunction broadcast */
						StatusBroadcastUtils.INSTANCE.sendMalfunctionBroadcast("timingComplianceMalfunction", true);
						AddEventToTransfer(mlwEvent, Core.TransferMotive.ADD_EVENT.ordinal());

					}
				}
			}
			else
			{
				if(differenceInSeconds <= 600 && sMobileId.length() > 0)
				{
					// Clearing requires an active code 1 event at or before the server date. With
					// no prior event, the null check below writes nothing.
					if((lwEvent == null) || (lwEvent.getEventCode() == 1 && lwEvent.getTimestamp() <= ltServerDate))
					{
						if(lwEvent != null)
						{
							Driver ActiveDriver = MySingleton.getInstance().getActiveDriver();
							Driver CoDriver     = MySingleton.getInstance().getCoDriver();
							HosClient HosAppClient = MySingleton.getInstance().getHosAppClient();

							//Set last odometer
							double ldLastOdometer = Utils.GetLastReadOdometer();

							//Get the current Engine Hours
							double ldElapsedEngineHours = Utils.GetElapsedEngineHours();

							int     HosClientId = 0;

							if(ActiveDriver != null)
							{
								HosClientId = ActiveDriver.getHosClientId();
							}
							else
							{
								if(HosAppClient != null)
								{
									HosClientId = HosAppClient.getHosClientId();
								}
							}

							Event mlwEvent = new Event();

							mlwEvent.setMobileId(sMobileId);
							mlwEvent.setHosClientId(HosClientId);
							mlwEvent.setTimestamp(lServerDateTTB);
							mlwEvent.setHosDriverId((ActiveDriver == null) ? 0: ActiveDriver.getHosDriverId());
							mlwEvent.setHosCoDriverId((CoDriver == null) ? 0: CoDriver.getHosDriverId());
							mlwEvent.setHosRuleSetId((ActiveDriver == null) ? 0: ActiveDriver.getRuleSet());
							mlwEvent.setJurisdictionCode((ActiveDriver == null) ? 0: ActiveDriver.getJurisdictionCode());
							EventBL.SetVehicleProfileInfo(mlwEvent, true);
							mlwEvent.setCity("");
							mlwEvent.setState("");
							mlwEvent.setLatitude("");
							mlwEvent.setLongitude("");
							mlwEvent.setDistanceLastCoordinates(0);
							mlwEvent.setVehicleMiles(ldLastOdometer);
							mlwEvent.setElapsedEngineHours(ldElapsedEngineHours);

							mlwEvent.setType(Core.HeaderType.EVENT.ordinal());
							mlwEvent.setOldDriverStatus("");
							mlwEvent.setNewDriverStatus("DIAG");
							mlwEvent.setVerifiedTime(0);
							mlwEvent.setClientData0(0);
							mlwEvent.setClientData1(0);
							mlwEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
							mlwEvent.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
							mlwEvent.setEventType(EventType.DIAGNOSTIC.ordinal());
							mlwEvent.setEventCode(2);
							mlwEvent.setDriverLocationDesc("");
							mlwEvent.setDrivenMiles(0);
							mlwEvent.setMalFunctionDiagnosticCode(Core.MalfunctionCode.TIMING.getCode());

							mlwEvent.setDataCheckValue(Utils.CalculateDataCheckValue(mlwEvent, ActiveDriver));
							mlwEvent.setExemption(Utils.isDriverUnderExemption(ActiveDriver));

							//Check if a diagnostic must be recorded for this event
							CheckDiagnosticForEvent(mlwEvent, ActiveDriver, CoDriver);

							mlwEvent.setEventSequenceId(GetEventSequenceId(sMobileId));

							if(AddEvent(mlwEvent) > 0)
							{
								/* Send the malfunction broadcast */
								StatusBroadcastUtils.INSTANCE.sendMalfunctionBroadcast("timingComplianceMalfunction", false);
								AddEventToTransfer(mlwEvent, Core.TransferMotive.ADD_EVENT.ordinal());

							}
						}
					}
				}
			}
		}

		catch (Exception loException)
		{

		}
	}

	/**
	 * Sums calculateLogTimeDifference over all logs, and an empty list gives 0. Streams are used
	 * only on API 24 (N) and later; the loop gives the same total on older devices.
	 */
	private static long computeUnidentifiedDrivingDurationInSeconds(List<UnidentifiedLog> logs)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			return logs.stream().mapToLong(EventBL::calculateLogTimeDifference).sum();
		}
		else
		{
			long t = 0;
			for (UnidentifiedLog log : logs)
			{
				t += calculateLogTimeDifference(log);
			}
			return t;
		}
	}

	/**
	 * Stores and queues mEvent and relinks the next event. On flavors with all permissions it also
	 * disables the events inside an affected driving period. mActiveEvent must be non-null on
	 * those flavors, since it is read without a check.
	 */
	public static void confirmAddEvent(Event mEvent, Event mActiveEvent, Event mNextEvent,
									   Event mOdoOrDiagnostic, boolean isDrivingEventSelected, boolean isDutyStatus)
	{
		long ltEditEventTime = 0L;
		AddEvent(mEvent);
		AddEventToTransfer(mEvent, Core.TransferMotive.ADD_EVENT.ordinal());

		/* Link the next event to the status of the added event */
		if (mNextEvent != null)
		{
			// The next event's old status and ClientData0 take the added event's new status and
			// ClientData1, so the next event follows on from the added one.
			mNextEvent.setOldDriverStatus(mEvent.getNewDriverStatus());
			mNextEvent.setClientData0(mEvent.getClientData1());
			UpdateEvent(mNextEvent);
			AddEventToTransfer(mNextEvent, Core.TransferMotive.ADD_EDITED_EVENT.ordinal());

		}

		if (Utils.isFlavorAllowToUseAllPermission())
		{
			/* Active event is a driving event: disable the intermediate events of that driving period */
			if ("D".equals(mActiveEvent.getNewDriverStatus()))
			{
				// The driving period ends at the next event's time, or at the current time in
				// seconds when there is no next event.
				ltEditEventTime = mNextEvent == null ? System.currentTimeMillis() / 1000 : mNextEvent.getTimestamp();


				// A selected driving event disables everything from the active event to that end,
				// and nothing else runs.
				if (isDrivingEventSelected)
				{
					disableIntermediateEventsAllPermission(mEvent.getHosDriverId(), mActiveEvent.getTimestamp(), ltEditEventTime);
					return;
				}


				// Otherwise, only an added event later than the active driving event cuts the
				// period, up to the added event's time.
				if (mActiveEvent.getTimestamp() < mEvent.getTimestamp())
				{
					ltEditEventTime = mEvent.getTimestamp();
					disableIntermediateEventsAllPermission(mEvent.getHosDriverId(), mActiveEvent.getTimestamp(), ltEditEventTime);
				}

			}
			else
			{
				// When the active event is not driving, the disable step runs only for a duty
				// status whose odometer or diagnostic event is driving. It then disables from the
				// added event up to the later active event.
				if (isDutyStatus && mOdoOrDiagnostic != null && "D".equals(mOdoOrDiagnostic.getNewDriverStatus()))
				{
					if (mActiveEvent.getTimestamp() > mEvent.getTimestamp())
					{
						disableIntermediateEventsAllPermission(mEvent.getHosDriverId(), mEvent.getTimestamp(), mActiveEvent.getTimestamp());
					}
				}

			}
		}
	}

	/**
	 * Same storing and relinking as confirmAddEvent, but mEvent goes through AddEvent and no
	 * intermediate events are disabled.
	 */
	public static void confirmUpdateEvent(Event mEvent, Event mActiveEvent, Event mNextEvent,
										  Event mOdoOrDiagnostic, boolean isDrivingEventSelected, boolean isDutyStatus)
	{
		AddEvent(mEvent);
		AddEventToTransfer(mEvent, Core.TransferMotive.ADD_EVENT.ordinal());

		/* Link the next event to the status of the added event */
		if (mNextEvent != null)
		{
			mNextEvent.setOldDriverStatus(mEvent.getNewDriverStatus());
			mNextEvent.setClientData0(mEvent.getClientData1());
			UpdateEvent(mNextEvent);
			AddEventToTransfer(mNextEvent, Core.TransferMotive.ADD_EDITED_EVENT.ordinal());
		}
	}

	/**
	 * Jurisdiction 6 maps to cycle 2 and every other value to cycle 1. The cycle number is also
	 * written into the remark text.
	 */
	public static void createChangeCycleEvent(Context context, int jurisdiction, String cycleRemark)
	{
		int cycle;

		if (jurisdiction == 6)
		{
			cycle = 2;
		}
		else
		{
			cycle = 1;
		}

		Event loEvent = buildCycleEvent(cycle, EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal(),
				context.getString(R.string.text_remark_cycle, String.valueOf(cycle)), System.currentTimeMillis() / 1000,
				jurisdiction, cycleRemark);

		// A null from buildCycleEvent records and queues nothing.
		if (loEvent != null)
		{
			AddEventToTransfer(loEvent, Core.TransferMotive.ADD_EVENT.ordinal());
			AddEvent(loEvent);
		}
	}

	/**
	 * Tries to close the unidentified event before writing the exemption clear event, with empty
	 * text, at the GPS time.
	 */
	private static void createCloseExemptionEventUsingDriver(Driver activeDriver, VehicleProfile vehicleProfile, long ltGPSDate,
															 GPSLocation GPSLocationCurrent)
	{
		tryToCloseUnidentifiedEventUsingDriver(activeDriver, vehicleProfile);
		addExemptionEventFromCode(EventCode.EXEMPTION_CLEAR.getCode(), "", ltGPSDate, GPSLocationCurrent);
	}

	public static void createDeferralEvent(int deferralDay, int recapRequestNumber, String cycleRemark, long timestamp, int jurisdiction)
	{
		try
		{
			Event loEvent = buildDeferralEvent(deferralDay, recapRequestNumber, cycleRemark, timestamp, jurisdiction);

			// A null from buildDeferralEvent records and queues nothing.
			if (loEvent != null)
			{
				AddEventToTransfer(loEvent, Core.TransferMotive.ADD_EVENT.ordinal());
				AddEvent(loEvent);
			}
		}
		catch (Exception loException)
		{
			// Failures are reported and logged, not rethrown, so callers cannot tell whether the
			// deferral was stored.
			Utils.SendErrorToFirebaseCrashlytics("EventBL.createDeferralEvent: ", loException.getMessage());
			ApolloLogger.getInstance().e("", "Exception", loException);
		}
	}

}
