/*
 * Builds the one-day Canadian ELD logbook export. CreateLogbookReportData turns the export date
 * into a one-day window of epoch seconds in the driver's time zone and loads that driver's events.
 * It then fills a LogbookReport through a header builder and several tab builders, each filling
 * one part. CreateUnidentifiedLogbookReportData does the same for events recorded without a
 * driver, keyed by the current vehicle profile's tractor. The header combines identity, carrier,
 * vehicles with odometer and engine-hour ranges, zone, cycle, hour totals, deferral and
 * malfunction status, while the duty tab adds distance and hours accumulated since the last
 * ignition-on, less personal-use distance. Every builder catches its own exceptions, so a failed
 * part stays unset while the rest still run, and the finished report is stored on the ELDDataFile
 * passed in.
 */
package bussinessLogic;

import apollo.hos.eld.EldDataManager;

import bussinessLogic.rulesets.EventManagerUtil;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import modelClasses.CMV;
import modelClasses.CoDriverReport;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.ELDInformation;
import modelClasses.GPSLocation;
import modelClasses.HomeBase;
import modelClasses.HosClient;
import modelClasses.VehicleProfile;
import modelClasses.csv.ELDDataFile;
import modelClasses.event.Event;
import modelClasses.event.EventAdditionalData;
import modelClasses.event.EventAnnotationData;
import modelClasses.event.EventCode;
import modelClasses.event.EventType;
import modelClasses.event.Header;
import modelClasses.export.LogbookCMV;
import modelClasses.export.LogbookEvent;
import modelClasses.export.LogbookHeader;
import modelClasses.export.LogbookHeaderUnidentified;
import modelClasses.export.LogbookRemark;
import modelClasses.export.LogbookReport;
import modelClasses.export.LogbookReportUnidentified;

import services.ApolloLogger;

import utils.Core;
import utils.MySingleton;
import utils.Utils;

import utilsGraph.TimeFormatter;

/**
 * Clase para generar el reporte (solo para Canada)
 * */
public class ExportBL {


    /**
     * Creamos la pestaña Remarks and Annotations
     * */
    private static void CreateCommentRemarksAnnotations(ELDDataFile eldDataFile,LogbookReport logbookReport,Date dateExport,Driver driver,
                                               List<Event> events,long timeStampStartExport,long timeStampEndExport) {
        // Works only on the events list it receives, unlike the other tabs, which query their own
        // events by timestamps; that list was already passed through Utils.RemoveEventNotExport
        // and may carry the extra event GetCMVs inserts when the day had none.
        try {

            List<LogbookRemark> lstLogbookRemarks = new ArrayList<LogbookRemark>();
            SimpleDateFormat sdfMMddyy = new SimpleDateFormat("MM-dd-yy", Locale.US);
            sdfMMddyy.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));

            SimpleDateFormat sdfddMMMyy = new SimpleDateFormat("dd-MMM-yy", Locale.US);
            sdfddMMMyy.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));

            SimpleDateFormat sdfHHmmss = new SimpleDateFormat("HH:mm:ss", Locale.US);
            sdfHHmmss.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));

            Gson gson = new Gson();

           // Only events with a non-empty remark produce a row, and the rows keep the order of the
           // events list.
           for(Event evt: events){

                if(evt.getRemark() != null && evt.getRemark().length() > 0) {

                    LogbookRemark logbookRemark = new LogbookRemark();

                    logbookRemark.setEpochTimestamp(evt.getTimestamp());
                    // Sequence ids, both current and original, go through Utils.DecToHex before
                    // being stored, as in every tab of the report.
                    logbookRemark.setEventSequenceId(Utils.DecToHex(evt.getEventSequenceId()));
                    logbookRemark.setRemark(evt.getRemark());
                    logbookRemark.setUserName(driver.getHosUserName());

                    // The annotation block inside the event's JSON additionalData points at the
                    // record that this remark annotates.
                    EventAdditionalData additionalData = gson.fromJson(evt.getAdditionalData(), EventAdditionalData.class);

                    // The original timestamp and sequence id come from the annotation only when it
                    // exists and carries a non-zero epoch; otherwise the remark is treated as
                    // annotating its own event, so both pairs hold the same values.
                    if(additionalData != null && additionalData.getEventAnnotationData() != null && additionalData.getEventAnnotationData().getEpochTimestamp() != 0){

                        EventAnnotationData annotationData = additionalData.getEventAnnotationData();

                        logbookRemark.setEpochTimestampOriginal(annotationData.getEpochTimestamp());
                        logbookRemark.setEventSequenceIdOriginal(Utils.DecToHex(annotationData.getEventSequenceId()));
                    }
                    else{
                        logbookRemark.setEpochTimestampOriginal(evt.getTimestamp());
                        logbookRemark.setEventSequenceIdOriginal(Utils.DecToHex(evt.getEventSequenceId()));
                    }

                    lstLogbookRemarks.add(logbookRemark);
                }
            }

            // Set even when no event had a remark, so the report gets an empty list for this tab
            // rather than none.
            logbookReport.setRemarks(lstLogbookRemarks);

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ExportBL.CreateCommentRemarksAnnotations: ",ex.getMessage());
            ApolloLogger.getInstance().e("","Exception",ex);
        }
    }

    /**
     * Creamos la pesta;a sin nombre
     * */
    private static void CreateEnginePowerUpShutDown(ELDDataFile eldDataFile,LogbookReport logbookReport,Date dateExport,Driver driver,
                                           long timeStampStartExport,long timeStampEndExport) {

        List<LogbookEvent> eventsLogbookReportEnginePowerUpShutDown = new ArrayList<LogbookEvent>();
        try {

            SimpleDateFormat sdfMMddyy = new SimpleDateFormat("MM-dd-yy", Locale.US);
            sdfMMddyy.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));

            SimpleDateFormat sdfddMMMyy = new SimpleDateFormat("dd-MMM-yy", Locale.US);
            sdfddMMMyy.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));

            SimpleDateFormat sdfHHmmss = new SimpleDateFormat("HH:mm:ss", Locale.US);
            sdfHHmmss.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));

            SimpleDateFormat sdfhhMM = new SimpleDateFormat("HH:mm", Locale.US);
            sdfHHmmss.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));

            SimpleDateFormat sdfMM_dd_yyHHmmss = new SimpleDateFormat("MM-dd-yy HH:mm:ss", Locale.US);
            sdfMMddyy.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));

            // Ignition events are loaded from EventBL for this driver and window, not taken from
            // the list built in CreateLogbookReportData, so the filtering done on that list does
            // not apply here.
            List<Event> eventsIgnition = EventBL.GetIgnitionsByTimestamps(driver.getHosDriverId(), timeStampStartExport, timeStampEndExport);

            for (Event evt : eventsIgnition) {

                LogbookEvent logbookEvent = new LogbookEvent();

                logbookEvent.setEpochTimestamp(evt.getTimestamp());

                // SetDescriptionAndAdditionalInfoToEvent maps the event's type and code to display
                // text; a pair it does not know leaves the description unset.
                SetDescriptionAndAdditionalInfoToEvent(evt,logbookEvent,driver);

                logbookEvent.setGeoLocation(evt.getDriverLocationDesc());
                logbookEvent.setLatitude(evt.getLatitude());
                logbookEvent.setLongitude(evt.getLongitude());
                logbookEvent.setDistanceLastCoordinates(evt.getDistanceLastCoordinates());
                logbookEvent.setTractorNumber(evt.getTractorNumber());
                logbookEvent.setTotalDistance(evt.getVehicleMiles());
                // Each engine row carries the event's total vehicle miles and elapsed engine hours
                // as read, with no accumulation since ignition-on.
                logbookEvent.setTotalHours(evt.getElapsedEngineHours());
                logbookEvent.setEventSequenceId(Utils.DecToHex(evt.getEventSequenceId()));

                eventsLogbookReportEnginePowerUpShutDown.add(logbookEvent);
            }

            // The engine tab is stored as list4; list1, list2 and list3 hold the duty status,
            // login/certification/diagnostic and deferral/cycle/jurisdiction tabs.
            logbookReport.getEvents().setList4(eventsLogbookReportEnginePowerUpShutDown);


        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ExportBL.CreateEnginePowerUpShutDown: ",ex.getMessage());
            ApolloLogger.getInstance().e("","Exception",ex);
        }
    }

    /**
     * Creamos la segunda pesta;a
     * */
    private static void CreateEventDetailDeferralCycleJurisdiction(ELDDataFile eldDataFile,LogbookReport logbookReport,Date dateExport,Driver driver,
                                               long timeStampStartExport,long timeStampEndExport) {

        try {

            List<LogbookEvent> eventsLogbookReportDeferralCycleJurisdiction = new ArrayList<LogbookEvent>();

            SimpleDateFormat sdfMMddyy = new SimpleDateFormat("MM-dd-yy", Locale.US);
            sdfMMddyy.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));

            SimpleDateFormat sdfddMMMyy = new SimpleDateFormat("dd-MMM-yy", Locale.US);
            sdfddMMMyy.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));

            SimpleDateFormat sdfHHmmss = new SimpleDateFormat("HH:mm:ss", Locale.US);
            sdfHHmmss.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));

            // Deferral, cycle and jurisdiction events are loaded by EventBL for the same window;
            // these rows carry status and origin but no distance or hour totals.
            List<Event> eventDeferralCycleJurisdiction = EventBL.GetEventsDeferralCycleJurisdictionByTimestamps(driver.getHosDriverId(),timeStampStartExport,timeStampEndExport);

            for(Event evt : eventDeferralCycleJurisdiction) {

                LogbookEvent logbookEvent = new LogbookEvent();

                logbookEvent.setEpochTimestamp(evt.getTimestamp());

                SetDescriptionAndAdditionalInfoToEvent(evt,logbookEvent,driver);

                logbookEvent.setGeoLocation(evt.getDriverLocationDesc());
                logbookEvent.setLatitude(evt.getLatitude());
                logbookEvent.setLongitude(evt.getLongitude());
                logbookEvent.setDistanceLastCoordinates(evt.getDistanceLastCoordinates());
                logbookEvent.setTractorNumber(evt.getTractorNumber());
                logbookEvent.setEventStatus(evt.getEventStatus());
                logbookEvent.setEventOrigin(evt.getEventOrigin());
                logbookEvent.setEventSequenceId(Utils.DecToHex(evt.getEventSequenceId()));

                eventsLogbookReportDeferralCycleJurisdiction.add(logbookEvent);
            }

            logbookReport.getEvents().setList3(eventsLogbookReportDeferralCycleJurisdiction);

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ExportBL.CreateEventDetailDeferralCycleJurisdiction: ",ex.getMessage());
            ApolloLogger.getInstance().e("","Exception",ex);
        }
    }

    /**
     * Creamos la primer pesta;a
     * */
    private static void CreateEventDetailDutyStatus(ELDDataFile eldDataFile,LogbookReport logbookReport,Date dateExport,Driver driver,
                                               long timeStampStartExport,long timeStampEndExport) {

        List<LogbookEvent> eventsLogbookReportDutyStatus = new ArrayList<LogbookEvent>();
        try {

            SimpleDateFormat sdfMMddyy = new SimpleDateFormat("MM-dd-yy", Locale.US);
            sdfMMddyy.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));

            SimpleDateFormat sdfddMMMyy = new SimpleDateFormat("dd-MMM-yy", Locale.US);
            sdfddMMMyy.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));

            SimpleDateFormat sdfHHmmss = new SimpleDateFormat("HH:mm:ss", Locale.US);
            sdfHHmmss.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));

            // Duty, intermediate and allowed-condition events for the window, in the order EventBL
            // returns them; the personal-use scan and the previous-row check below both rely on
            // this order.
            List<Event> eventDutyStatus = EventBL.GetEventsDutyAllowIntermediateByTimestamps(driver.getHosDriverId(),timeStampStartExport,timeStampEndExport);

            if(eventDutyStatus != null && eventDutyStatus.size() > 0)
            {
                // Personal-use distance since the current ignition-on, taken off each row's
                // accumulated distance; it is computed once for the first row and recomputed for
                // each later row.
                double distanceInPU = 0.0;

                Event firstEvent = eventDutyStatus.get(0);

                // The ignition-on before the day's first event, matched by that event's tractor
                // number, VIN and mobile id.
                Event lastIgnitionOnEvent = EventBL.GetLastIgnOnEvent(firstEvent.getTractorNumber(), firstEvent.getTractorVin(), 0, firstEvent.getTimestamp(), firstEvent.getMobileId());

                if(lastIgnitionOnEvent != null)
                {
                    // When that ignition-on came before the window opened, the duty events from it
                    // up to the window start are put in front of today's, so a personal-use start
                    // before the window is still found; GetDistanceInPU stops at the first event
                    // of the day.
                    if(lastIgnitionOnEvent.getTimestamp() < timeStampStartExport){

                        List<Event> eventsPreviousDutyEvents = EventBL.GetEventsDutyAllowIntermediateByTimestamps(driver.getHosDriverId(),lastIgnitionOnEvent.getTimestamp(),timeStampStartExport);
                        List<Event> eventsInPreviousDuty = new ArrayList<>();

                        eventsInPreviousDuty.addAll(eventsPreviousDutyEvents);
                        eventsInPreviousDuty.addAll(eventDutyStatus);

                        distanceInPU = GetDistanceInPU(eventsInPreviousDuty, timeStampStartExport, timeStampEndExport, lastIgnitionOnEvent,firstEvent);
                    }
                    else
                    {
                        distanceInPU = GetDistanceInPU(eventDutyStatus, timeStampStartExport, timeStampEndExport, lastIgnitionOnEvent,firstEvent);
                    }
                }

                for(int i = 0;i < eventDutyStatus.size();i++){

                    Event evtDutyStatus = eventDutyStatus.get(i);

                    LogbookEvent logbookEvent = new LogbookEvent();

                    logbookEvent.setEpochTimestamp(evtDutyStatus.getTimestamp());

                    SetDescriptionAndAdditionalInfoToEvent(evtDutyStatus,logbookEvent,driver);

                    logbookEvent.setGeoLocation(evtDutyStatus.getDriverLocationDesc());
                    logbookEvent.setLatitude(evtDutyStatus.getLatitude());
                    logbookEvent.setLongitude(evtDutyStatus.getLongitude());
                    logbookEvent.setDistanceLastCoordinates(evtDutyStatus.getDistanceLastCoordinates());
                    logbookEvent.setTractorNumber(evtDutyStatus.getTractorNumber());

                    // If no ignition-on was found for an earlier row, the search is retried for
                    // this row, so accumulation starts with the first row that has one.
                    if(lastIgnitionOnEvent == null)
                    {
                        lastIgnitionOnEvent = EventBL.GetLastIgnOnEvent(evtDutyStatus.getTractorNumber(), evtDutyStatus.getTractorVin(), 0, evtDutyStatus.getTimestamp(), evtDutyStatus.getMobileId());
                    }

                    if(lastIgnitionOnEvent != null)
                    {
                        // From the second row on, the ignition-on is looked up again for this row:
                        // none found while the vehicle differs clears it, a match with another
                        // header id switches to that newer ignition-on, otherwise the current one
                        // is kept. Personal-use distance is then recomputed over the day's events
                        // before this row.
                        if(i != 0) {
                            Event event = EventBL.GetLastIgnOnEvent(evtDutyStatus.getTractorNumber(), evtDutyStatus.getTractorVin(), 0, evtDutyStatus.getTimestamp(), evtDutyStatus.getMobileId());

                            if (event == null) {
                                if (!EventBL.isSameVehicleProfileCMV(lastIgnitionOnEvent.getTractorNumber(), lastIgnitionOnEvent.getTractorVin(),
                                        evtDutyStatus.getTractorNumber(), evtDutyStatus.getTractorVin())) {

                                    lastIgnitionOnEvent = null;
                                }
                            } else {
                                if (event.getHosHeaderId() != lastIgnitionOnEvent.getHosHeaderId()) {
                                    lastIgnitionOnEvent = event;
                                }
                            }

                            distanceInPU = GetDistanceInPU(eventDutyStatus, timeStampStartExport, timeStampEndExport, lastIgnitionOnEvent,evtDutyStatus);
                        }

                        // Accumulated miles come from Utils.ValidateAccumulatedVehicleMiles for
                        // the ignition-on and this row.
                        double vehicleMilesAcummulated = Utils.ValidateAccumulatedVehicleMiles(lastIgnitionOnEvent, evtDutyStatus);

                        // A personal-use end (allowed condition, code 0) right after a
                        // personal-use start takes its accumulated miles at the start event
                        // instead, so the miles driven between them are not counted in that row;
                        // GetDistanceInPU has not yet counted that segment either, because it
                        // stops before this row.
                        if(evtDutyStatus.getEventType() == EventType.ALLOWED_CONDITIONS.ordinal() &&
                                evtDutyStatus.getEventCode() == 0 &&
                                i > 0)
                        {
                            Event previousAllowedCondStopEvt = eventDutyStatus.get(i-1);

                            if(previousAllowedCondStopEvt.getEventType() == EventType.ALLOWED_CONDITIONS.ordinal() &&
                                    previousAllowedCondStopEvt.getEventCode() == EventCode.PERSONAL_USE.getCode()){

                                vehicleMilesAcummulated = Utils.ValidateAccumulatedVehicleMiles(lastIgnitionOnEvent, previousAllowedCondStopEvt);
                            }
                        }

                        // Accumulated distance is floored at zero: accumulated 50 with personal
                        // use 12 gives 38, accumulated 10 with personal use 12 gives 0.
                        logbookEvent.setDistanceAccum(vehicleMilesAcummulated >= distanceInPU ? vehicleMilesAcummulated - distanceInPU : 0);
                        logbookEvent.setHoursAccum(Utils.ValidateAccumulatedEngineHours(lastIgnitionOnEvent, evtDutyStatus));
                    }

                    logbookEvent.setTotalDistance(evtDutyStatus.getVehicleMiles());
                    logbookEvent.setEventStatus(evtDutyStatus.getEventStatus());
                    logbookEvent.setEventOrigin(evtDutyStatus.getEventOrigin());
                    logbookEvent.setEventSequenceId(Utils.DecToHex(evtDutyStatus.getEventSequenceId()));

                    eventsLogbookReportDutyStatus.add(logbookEvent);
                }
            }

            // Set even when EventBL returned no events, leaving the duty tab as an empty list.
            logbookReport.getEvents().setList1(eventsLogbookReportDutyStatus);

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ExportBL.CreateEventDetailDutyStatus: ",ex.getMessage());
            ApolloLogger.getInstance().e("","Exception",ex);
        }
    }

    /**
     * Creamos el header del reporte
     * */
    public static void CreateLogbookHeaderData(ELDDataFile eldDataFile,LogbookReport logbookReport,Date dateExport,Driver driver,
                                         List<Event> events,long timeStampStartExport,long timeStampEndExport) {

        // The lookups below run in order; an exception in any of them skips the rest and leaves
        // the report without a header.
        LogbookHeader logbookHeader = new LogbookHeader();
        try {

            // The device's mobile id scopes the malfunction/diagnostic and unidentified-driving
            // queries below, which take no driver id.
            String mobileId = MySingleton.getInstance().getMobileId();

            SimpleDateFormat sdfMMddyy = new SimpleDateFormat("MM-dd-yy", Locale.US);
            sdfMMddyy.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));

            SimpleDateFormat sdfddMMMyy = new SimpleDateFormat("dd-MMM-yy", Locale.US);
            sdfddMMMyy.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));

            SimpleDateFormat sdfHHmmss = new SimpleDateFormat("HH:mm:ss", Locale.US);
            sdfHHmmss.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));

            TimeFormatter tf = new TimeFormatter();

            SimpleDateFormat sdfMM_dd_yyHHmmss = new SimpleDateFormat("MM-dd-yy HH:mm:ss", Locale.US);
            sdfMM_dd_yyHHmmss.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));

            logbookHeader.setRecordDate(sdfMMddyy.format(dateExport));

            // The stored day start is in epoch seconds and is multiplied by 1000 for the
            // formatter; it comes from the driver's current accumulation record, not from the
            // export window.
            logbookHeader.setDayStartingTime(sdfHHmmss.format(DriverAcumBL.GetDriverAcum(driver.getHosDriverId()).getDayStartTimestamp() * 1000));

            // The offset is taken at the current moment, so it follows today's daylight-saving
            // state even for a past day. Example: -18000000 ms gives -5.0 hours, whose absolute
            // value is formatted by TimeFormatter and prefixed with '-'.
            int tzOffset = TimeZone.getTimeZone(driver.TimeZone()).getOffset(System.currentTimeMillis());
            float tzOffsetHours  = (((float)tzOffset) / (1000 * 60 * 60));
            String tzOffsetString = tf.getFormattedValue(Math.abs(tzOffsetHours));

            logbookHeader.setUtcTimeZoneOffset((tzOffset < 0 ? "-" : "+") + tzOffsetString);

            // Location fields describe the device's present GPS fix, not a position on the
            // exported day.
            GPSLocation gpsLocation = Utils.GetGPSLocation();
            logbookHeader.setCurrentLocation(gpsLocation.getGeoLocationDescription());
            logbookHeader.setLatitude(String.valueOf(gpsLocation.getLatitude()));
            logbookHeader.setLongitude(String.valueOf(gpsLocation.getLongitude()));
            logbookHeader.setFileComment(eldDataFile.getFileComment());

            logbookHeader.setCurrentDatetime(sdfMM_dd_yyHHmmss.format(new Date(System.currentTimeMillis())));
            logbookHeader.setDriverName(driver.getFirstName());
            logbookHeader.setDriverLastName(driver.getLastName());
            logbookHeader.setDriverUserName(driver.getHosUserName());
            logbookHeader.setDriverLicenceNumber(driver.getLicenseNumber());
            logbookHeader.setDriverLicenceJurisdiction(driver.getLicenseState());
            // An exemption value of 1 or more is written as 'E', anything else as '0'.
            logbookHeader.setExemptDriverStatus(driver.getExemption() >= 1 ? "E" : "0");

            // The co-driver is read from events before GetCMVs runs below, which may add an event
            // to the same list.
            Driver coDriverForThisCurrentDay = GetCoDriverForCurrentDay(events);

            if(coDriverForThisCurrentDay != null)
            {
                logbookHeader.setCoDriverName(coDriverForThisCurrentDay.getFirstName());
                logbookHeader.setCoDriverLastName(coDriverForThisCurrentDay.getLastName());
                logbookHeader.setCoDriverUserName(coDriverForThisCurrentDay.getHosUserName());
            }

            // The device's current vehicle profile matters only when the day has no events and no
            // earlier event exists, for the OFF event GetCMVs then creates.
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();

            List<LogbookCMV> cmvTractors = new ArrayList<LogbookCMV>();
            List<LogbookCMV> cmvTrailers = new ArrayList<LogbookCMV>();

            // GetCMVs fills both lists in place; when events is empty it inserts the last event
            // before the window, or a created OFF event, so from here on events normally holds at
            // least one entry.
            GetCMVs(driver.getHosDriverId(),events, vehicleProfile, cmvTractors, cmvTrailers,timeStampStartExport,timeStampEndExport);

            logbookHeader.setTractors(cmvTractors);
            logbookHeader.setTrailerNumber(cmvTrailers);

            // Carrier id: the latest event with a positive client id wins, scanning from the end;
            // failing that, the event just before the day's first event; failing that, the
            // driver's own id. Example: ids 0, 7, 0, 9, 0 give 9.
            int HosClientId = 0;

            if(events != null && events.size() > 0){

                for(int i = events.size()-1; i >= 0; i--){

                    if(events.get(i).getHosClientId() > 0){

                        HosClientId = events.get(i).getHosClientId();

                        break;
                    }
                }
            }

            Event eventBefore = null;

            if(HosClientId == 0 && events != null && events.size() > 0){

                eventBefore = EventBL.GetBefore(driver.getHosDriverId(),events.get(0).getTimestamp());
            }

            if(HosClientId == 0 && eventBefore != null && eventBefore.getHosClientId() > 0)
            {
                HosClientId = eventBefore.getHosClientId();
            }

            if(HosClientId == 0)
                HosClientId = driver.getHosClientId();

            // Linear match on client id; no match leaves carrier name and address as empty
            // strings.
            List<HosClient> hosClients = HosClientBL.GetHosClients();

            HosClient hosClient = null;

            if(hosClients != null && hosClients.size() > 0) {
                for (int i = 0; i < hosClients.size(); i++) {
                    if(hosClients.get(i).getHosClientId() == HosClientId){

                        hosClient = hosClients.get(i);

                        break;
                    }
                }
            }

            String carrierName = hosClient == null ? "" : hosClient.getCarrierName();
            String carrierId = hosClient == null ? "" : hosClient.getCarrierId();
            String carrierAddress = hosClient == null ? "" : hosClient.getCarrierAddress();

            logbookHeader.setCarrierName(carrierName);

            // Home base uses the same three-step fallback as the carrier id, ending with the
            // driver's own home base.
            int HomeBaseId = 0;

            if(events != null && events.size() > 0){

                for(int i = events.size()-1; i >= 0; i--){

                    if(events.get(i).getHOSHomeBaseId() > 0){

                        HomeBaseId = events.get(i).getHOSHomeBaseId();

                        break;
                    }
                }
            }

            eventBefore = null;

            if(HomeBaseId == 0 && events != null && events.size() > 0){

                eventBefore = EventBL.GetBefore(driver.getHosDriverId(),events.get(0).getTimestamp());
            }

            if(HomeBaseId == 0 && eventBefore != null && eventBefore.getHOSHomeBaseId() > 0)
                HomeBaseId = eventBefore.getHOSHomeBaseId();

            if(HomeBaseId == 0)
                HomeBaseId = driver.getHomeBase().getHomeBaseId();

            List<HomeBase> hosHomeBases = HomeBaseBL.GetHomeBases();

            HomeBase homeBase = null;

            if(hosHomeBases != null && hosHomeBases.size() > 0) {
                for (int i = 0; i < hosHomeBases.size(); i++) {
                    if(hosHomeBases.get(i).getHomeBaseId() == HomeBaseId){

                        homeBase = hosHomeBases.get(i);

                        break;
                    }
                }
            }

            // An id with no matching home base yields an empty address.
            logbookHeader.setHomeBaseAddress(homeBase == null ? "" : homeBase.getHomeBaseAddress());
            logbookHeader.setCarrierAddress(carrierAddress);

            /*Seteamos el cyclo y la jurisdiccion en que se encontraba el dia de exportacion*/
            if(Utils.isCurrentDay(timeStampStartExport, timeStampEndExport, System.currentTimeMillis() / 1000)){

                logbookHeader.setOperatingZone(driver.getJurisdictionCode());
                logbookHeader.setCycle(EventManagerUtil.getDaysCycle(driver.getRuleSet()));
            }
            else {

                Event lastEventOfDay = null;
                // Skipped when events is empty, which after GetCMVs happens only if that call
                // failed.
                if(events != null && events.size() > 0)
                    lastEventOfDay = EventBL.GetBefore(driver.getHosDriverId(),timeStampEndExport);

                if(lastEventOfDay != null && lastEventOfDay.getTimestamp() >= timeStampStartExport && lastEventOfDay.getTimestamp() <= timeStampEndExport){

                    logbookHeader.setOperatingZone(lastEventOfDay.getJurisdictionCode());
                    logbookHeader.setCycle(EventManagerUtil.getDaysCycle(lastEventOfDay.getHosRuleSetId()));
                }
                else {

                    Event drvBefore = EventBL.GetBefore(driver.getHosDriverId(),timeStampStartExport);

                    if(drvBefore != null) {
                        logbookHeader.setOperatingZone(drvBefore.getJurisdictionCode());
                        logbookHeader.setCycle(EventManagerUtil.getDaysCycle(drvBefore.getHosRuleSetId()));
                    }
                    else{
                        logbookHeader.setOperatingZone(driver.getJurisdictionCode());
                        logbookHeader.setCycle(EventManagerUtil.getDaysCycle(driver.getRuleSet()));
                    }
                }
            }

            // Shift and cycle totals come from the stored accumulations of the latest duty change,
            // see SetShiftAndCycleInfo.
            SetShiftAndCycleInfo(logbookHeader,driver,timeStampStartExport,timeStampEndExport,tf);

            String offDutyTimeDeferralString = "0 (none)";

            // The deferral query range ends one second before the window end. The text defaults to
            // '0 (none)'; a found event gives its event code and its deferred time divided by 60
            // and formatted by TimeFormatter, so 90 becomes 1.5 before formatting.
            Event existOffDutyTimeDef = EventBL.existDeferralEventForCanada(driver.getHosDriverId(), timeStampStartExport, timeStampEndExport - 1);
            if(existOffDutyTimeDef != null){

                float offDutyTimeDef = (float) (existOffDutyTimeDef.getOffDutyTimeDeferred() / 60.0);

                offDutyTimeDeferralString = String.format("%s (%s)",existOffDutyTimeDef.getEventCode(),tf.getFormattedValue(offDutyTimeDef));
            }

            logbookHeader.setOffDutyTimeDeferral(offDutyTimeDeferralString);

            // Keyed by code, so each malfunction or diagnostic appears once with the status of its
            // last event in query order: event codes 1 and 3 set status 1, codes 2 and 4 set 0,
            // and codes Core cannot resolve are skipped.
            Map<String, Core.DiagnosticCode> dataDiagnostics = new HashMap<String, Core.DiagnosticCode>();
            Map<String, Core.MalfunctionCode> dataMalfunctions = new HashMap<String, Core.MalfunctionCode>();

            List<Event> malFunctionDiagnosticEvents = EventBL.GetMalFunctionDiagnostic(mobileId, timeStampStartExport, timeStampEndExport);
            if (malFunctionDiagnosticEvents != null && malFunctionDiagnosticEvents.size() > 0) {
                for (Event event : malFunctionDiagnosticEvents) {
                    if(event.getEventType() == EventType.DIAGNOSTIC.ordinal()) {
                        switch (event.getEventCode()) {
                            case 1:
                                Core.MalfunctionCode activeMalFunctionCode = Core.MalfunctionCode.getMalfunctionCodeByCode(event.getMalFunctionDiagnosticCode());
                                if (activeMalFunctionCode != null) {
                                    activeMalFunctionCode.setStatus(1);
                                    dataMalfunctions.put(activeMalFunctionCode.getCode(), activeMalFunctionCode);
                                }
                                break;
                            case 2:
                                Core.MalfunctionCode clearMalFunctionCode = Core.MalfunctionCode.getMalfunctionCodeByCode(event.getMalFunctionDiagnosticCode());
                                if (clearMalFunctionCode != null) {
                                    clearMalFunctionCode.setStatus(0);
                                    dataMalfunctions.put(clearMalFunctionCode.getCode(), clearMalFunctionCode);
                                }
                                break;
                            case 3:
                                Core.DiagnosticCode activeDiagnosticCode = Core.DiagnosticCode.getDiagnosticCodeByCode(event.getMalFunctionDiagnosticCode());
                                if (activeDiagnosticCode != null) {
                                    activeDiagnosticCode.setStatus(1);
                                    dataDiagnostics.put(activeDiagnosticCode.getCode(), activeDiagnosticCode);
                                }
                                break;
                            case 4:
                                Core.DiagnosticCode clearDiagnosticCode = Core.DiagnosticCode.getDiagnosticCodeByCode(event.getMalFunctionDiagnosticCode());
                                if (clearDiagnosticCode != null) {
                                    clearDiagnosticCode.setStatus(0);
                                    dataDiagnostics.put(clearDiagnosticCode.getCode(), clearDiagnosticCode);
                                }
                                break;
                        }
                    }
                }
            }

            logbookHeader.setDataDiagnosticStatus(dataDiagnostics);
            logbookHeader.setDataMalfunctionStatus(dataMalfunctions);

            // Any unidentified driving event on this device in the window sets the flag to 1, none
            // sets 0.
            List<Event> unidentifiedEvents = EventBL.GetUnidentifiedEventsByTimestampsForReport(mobileId, timeStampStartExport, timeStampEndExport);
            logbookHeader.setUnidentifiedDrivingRecords(unidentifiedEvents.size() > 0 ? 1 : 0);

            // ELD identifier, provider, certification and authentication values come from
            // EldDataManager for this driver.
            ELDInformation eldInformation = EldDataManager.getInstance().GetEldInformation(driver);

            logbookHeader.setEldIdentifier(eldInformation.getEldIdentifier());
            logbookHeader.setEldProvider(eldInformation.getEldProvider());
            logbookHeader.setEldCertificationId(eldInformation.getEldCertification());
            logbookHeader.setEldAuthenticationValue(eldInformation.getEldAuthentication());

            // Attached only after every step above succeeded.
            logbookReport.setHeader(logbookHeader);

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ExportBL.CreateLogbookHeader: ",ex.getMessage());
            ApolloLogger.getInstance().e("","Exception",ex);
        }
    }

    /**
     * Creamos los objetos necesarios para la exportacion ELD
     * */
    public static void CreateLogbookReportData(ELDDataFile eldDataFile,Date dateExport, Core.ReportType reportTypeId) {

        LogbookReport logbookReport = new LogbookReport();
        try {

            Driver driver = eldDataFile.getDriver();

            String mobileId = MySingleton.getInstance().getMobileId();

            TimeZone tz = TimeZone.getTimeZone(driver.TimeZone());

            // The window starts at the exact instant of dateExport and ends one calendar day later
            // in the driver's time zone, both in epoch seconds; across a daylight-saving change it
            // spans 23 or 25 hours instead of 24.
            Calendar dayExport = Calendar.getInstance();
            dayExport.setTimeZone(tz);
            dayExport.setTime(dateExport);

            long startTimestampExport = dayExport.getTimeInMillis() / 1000;

            dayExport.add(Calendar.DATE, 1);

            long endTimestampExport = dayExport.getTimeInMillis() / 1000;

            // Events for this driver and device in the window; this list feeds only the header and
            // the remarks tab, while the other tabs load their own events.
            List<Event> events = EventBL.GetAllEventsByDriverForExportELDDataCanada(driver.getHosDriverId(), mobileId, startTimestampExport, endTimestampExport);
            // Its result is not assigned, so whatever it removes is taken out of this list before
            // any builder reads it.
            Utils.RemoveEventNotExport(events,true);

            // The header runs first, and its GetCMVs call may add one event to events that the
            // remarks tab sees later. Each builder catches its own errors, so a failing one leaves
            // its part unset while the others still run.
            CreateLogbookHeaderData(eldDataFile,logbookReport,dateExport,driver,events,startTimestampExport,endTimestampExport);
            CreateEventDetailDutyStatus(eldDataFile,logbookReport,dateExport,driver,startTimestampExport,endTimestampExport);
            CreateLoginCertificationDiagnosticMalfunctions(eldDataFile, logbookReport, dateExport, driver, startTimestampExport, endTimestampExport);
            CreateEventDetailDeferralCycleJurisdiction(eldDataFile,logbookReport,dateExport,driver,startTimestampExport,endTimestampExport);
            CreateCommentRemarksAnnotations(eldDataFile,logbookReport,dateExport,driver,events,startTimestampExport,endTimestampExport);
            CreateEnginePowerUpShutDown(eldDataFile,logbookReport,dateExport,driver,startTimestampExport,endTimestampExport);

            // The report is attached to the file even when some builders failed.
            eldDataFile.setLogbookReport(logbookReport);


        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ExportBL.CreateLogbookHeader: ",ex.getMessage());
            ApolloLogger.getInstance().e("","Exception",ex);
        }
    }

    /**
     * Creacion eventos de certificacion
     * */
    private static void CreateLoginCertificationDiagnosticMalfunctions(ELDDataFile eldDataFile,LogbookReport logbookReport,Date dateExport,Driver driver,
                                           long timeStampStartExport,long timeStampEndExport) {
        List<LogbookEvent> eventsCreated = new ArrayList<LogbookEvent>();

        try {

            SimpleDateFormat sdfMMddyy = new SimpleDateFormat("MM-dd-yy", Locale.US);
            sdfMMddyy.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));

            SimpleDateFormat sdfddMMMyy = new SimpleDateFormat("dd-MMM-yy", Locale.US);
            sdfddMMMyy.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));

            SimpleDateFormat sdfHHmmss = new SimpleDateFormat("HH:mm:ss", Locale.US);
            sdfHHmmss.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));

            // Certification, login/logout, malfunction and diagnostic events for the driver in the
            // window.
            List<Event> lstEvents = EventBL.GetCertificationLoginLogoutDiagnosticMalfunctions(driver.getHosDriverId(), timeStampStartExport, timeStampEndExport);

            // At most ten malfunction events and ten diagnostic events are kept. The list is
            // walked from its end and each kept row is inserted at the front, so the last ten of
            // each kind in list order survive and the output keeps input order. Example: twelve
            // malfunction events drop the first two; other event kinds are never dropped.
            int diagnosticEventsCantLeft = 10;
            int malfunctionEventsCantLeft = 10;

            for (int i = lstEvents.size() - 1; i >= 0 ; i--) {

                Event evt = lstEvents.get(i);

                boolean insert = true;

                if(evt.getEventType() == EventType.DIAGNOSTIC.ordinal()) {
                    if (evt.getEventCode() == EventCode.MALFUNCTION_LOGGED.getCode() || evt.getEventCode() == EventCode.MALFUNCTION_CLEARED.getCode()) {
                        if (malfunctionEventsCantLeft == 0) {
                            insert = false;
                        } else {
                            malfunctionEventsCantLeft--;
                        }
                    } else if (evt.getEventCode() == EventCode.DIAGNOSTIC_LOGGED.getCode() || evt.getEventCode() == EventCode.DIAGNOSTIC_CLEARED.getCode()) {
                        if (diagnosticEventsCantLeft == 0) {
                            insert = false;
                        } else {
                            diagnosticEventsCantLeft--;
                        }
                    }
                }

                if(insert)
                {
                    LogbookEvent logbookEvent = new LogbookEvent();

                    logbookEvent.setEpochTimestamp(evt.getTimestamp());

                    SetDescriptionAndAdditionalInfoToEvent(evt,logbookEvent,driver);

                    logbookEvent.setTractorNumber(evt.getTractorNumber());

                    logbookEvent.setTotalDistance(evt.getVehicleMiles());
                    logbookEvent.setTotalHours(evt.getElapsedEngineHours());

                    logbookEvent.setEventSequenceId(Utils.DecToHex(evt.getEventSequenceId()));

                    eventsCreated.add(0, logbookEvent);
                }
            }

            // Stored as list2 whether or not any rows were built.
            logbookReport.getEvents().setList2(eventsCreated);

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ExportBL.CreateLoginCertificationDiagnosticMalfunctions: ",ex.getMessage());
        }
    }

    /**
     * Creamos la exportacion para unidentified
     * */
    private static void CreateUnidentifiedEventDetailDutyStatus(ELDDataFile eldDataFile,LogbookReportUnidentified logbookReportUnidentified,Date dateExport,Driver driver,
                                                    long startTimestampExport,long endTimestampExport) {

        List<LogbookEvent> eventsLogbookReportDutyStatus = new ArrayList<LogbookEvent>();
        try {

            SimpleDateFormat sdfMMddyy = new SimpleDateFormat("MM-dd-yy", Locale.US);
            sdfMMddyy.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));

            SimpleDateFormat sdfddMMMyy = new SimpleDateFormat("dd-MMM-yy", Locale.US);
            sdfddMMMyy.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));

            SimpleDateFormat sdfHHmmss = new SimpleDateFormat("HH:mm:ss", Locale.US);
            sdfHHmmss.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));

            // The CMV is the current vehicle profile's tractor with dashes removed from the VIN,
            // the same key CreateUnidentifiedLogbookReportData uses; without a profile both fields
            // are empty strings.
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();

            CMV cmv = new CMV();
            cmv.setTractorNumber(vehicleProfile == null ? "" : vehicleProfile.getTractorNumber());
            cmv.setTractorVin(vehicleProfile == null ? "" : vehicleProfile.getTractorVin().replace("-", ""));

            List<Event> eventDutyStatus = EventBL.GetEventsUnidentifiedByCMVForExportELDData(cmv, startTimestampExport, endTimestampExport);

            for(Event evtDutyStatus : eventDutyStatus){

                LogbookEvent logbookEvent = new LogbookEvent();

                logbookEvent.setEpochTimestamp(evtDutyStatus.getTimestamp());

                SetDescriptionAndAdditionalInfoToEvent(evtDutyStatus,logbookEvent,driver);

                logbookEvent.setGeoLocation(evtDutyStatus.getDriverLocationDesc());
                logbookEvent.setLatitude(evtDutyStatus.getLatitude());
                logbookEvent.setLongitude(evtDutyStatus.getLongitude());
                logbookEvent.setDistanceLastCoordinates(evtDutyStatus.getDistanceLastCoordinates());
                logbookEvent.setTractorNumber(evtDutyStatus.getTractorNumber());

                // Each row looks up its own last ignition-on and gets distance and hours
                // accumulated since it; unlike the driver's duty tab, no personal-use distance is
                // subtracted, and a row with no ignition-on found gets no accumulation.
                Event lastIgnitionOnEvent = EventBL.GetLastIgnOnEvent(evtDutyStatus.getTractorNumber(), evtDutyStatus.getTractorVin(), 0, evtDutyStatus.getTimestamp(), evtDutyStatus.getMobileId());

                if(lastIgnitionOnEvent != null) {

                    logbookEvent.setDistanceAccum(Utils.ValidateAccumulatedVehicleMiles(lastIgnitionOnEvent, evtDutyStatus));
                    logbookEvent.setHoursAccum(Utils.ValidateAccumulatedEngineHours(lastIgnitionOnEvent, evtDutyStatus));
                }

                logbookEvent.setTotalDistance(evtDutyStatus.getVehicleMiles());
                logbookEvent.setEventStatus(evtDutyStatus.getEventStatus());
                logbookEvent.setEventOrigin(evtDutyStatus.getEventOrigin());
                logbookEvent.setEventSequenceId(Utils.DecToHex(evtDutyStatus.getEventSequenceId()));

                eventsLogbookReportDutyStatus.add(logbookEvent);
            }

            // Stored as list1 of the unidentified report.
            logbookReportUnidentified.getEvents().setList1(eventsLogbookReportDutyStatus);

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ExportBL.CreateUnidentifiedEventDetailDutyStatus: ",ex.getMessage());
            ApolloLogger.getInstance().e("","Exception",ex);
        }
    }

    /**
     * Creamos el header para la exportacion de unidentified
     * */
    public static void CreateUnidentifiedLogbookHeaderData(ELDDataFile eldDataFile,LogbookReportUnidentified logbookReportUnidentified,Date dateExport,Driver driver,
                                                    List<Event> events,long timeStampStartExport,long timeStampEndExport,CMV cmv) {

        // Mirrors CreateLogbookHeaderData with two drivers: driver, the unidentified one, supplies
        // time zone, names and event queries, while eldDataFile.getDriver() supplies accumulation,
        // home base, ELD information and the rule set for totals, and carrier data comes from
        // eldDataFile.getHosClient().
        LogbookHeaderUnidentified logbookHeader = new LogbookHeaderUnidentified();
        try {

            String mobileId = MySingleton.getInstance().getMobileId();

            SimpleDateFormat sdfMMddyy = new SimpleDateFormat("MM-dd-yy", Locale.US);
            sdfMMddyy.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));

            SimpleDateFormat sdfddMMMyy = new SimpleDateFormat("dd-MMM-yy", Locale.US);
            sdfddMMMyy.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));

            SimpleDateFormat sdfHHmmss = new SimpleDateFormat("HH:mm:ss", Locale.US);
            sdfHHmmss.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));

            TimeFormatter tf = new TimeFormatter();

            SimpleDateFormat sdfMM_dd_yyHHmmss = new SimpleDateFormat("MM-dd-yy HH:mm:ss", Locale.US);
            sdfMM_dd_yyHHmmss.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));

            logbookHeader.setRecordDate(sdfMMddyy.format(dateExport));

            DriverAcum driverAcum;
            // A file driver with a positive id uses its stored day start; otherwise a fresh
            // DriverAcum makes the window start the day start.
            if(eldDataFile.getDriver() != null && eldDataFile.getDriver().getHosDriverId() > 0)
                driverAcum = DriverAcumBL.GetDriverAcum(eldDataFile.getDriver().getHosDriverId());
            else {
                driverAcum = new DriverAcum();
                driverAcum.setDayStartTimestamp(timeStampStartExport);
            }

            logbookHeader.setDayStartingTime(sdfHHmmss.format(driverAcum.getDayStartTimestamp() * 1000));

            int tzOffset = TimeZone.getTimeZone(driver.TimeZone()).getOffset(System.currentTimeMillis());
            float tzOffsetHours  = (((float)tzOffset) / (1000 * 60 * 60));
            String tzOffsetString = tf.getFormattedValue(Math.abs(tzOffsetHours));

            logbookHeader.setUtcTimeZoneOffset((tzOffset < 0 ? "-" : "+") + tzOffsetString);

            GPSLocation gpsLocation = Utils.GetGPSLocation();
            logbookHeader.setCurrentLocation(gpsLocation.getGeoLocationDescription());
            logbookHeader.setLatitude(String.valueOf(gpsLocation.getLatitude()));
            logbookHeader.setLongitude(String.valueOf(gpsLocation.getLongitude()));
            logbookHeader.setFileComment(eldDataFile.getFileComment());

            logbookHeader.setCurrentDatetime(sdfMM_dd_yyHHmmss.format(new Date(System.currentTimeMillis())));
            logbookHeader.setDriverName(driver.getFirstName());
            logbookHeader.setDriverLastName(driver.getLastName());
            logbookHeader.setDriverUserName(driver.getHosUserName());
            logbookHeader.setDriverLicenceNumber(driver.getLicenseNumber());
            logbookHeader.setDriverLicenceJurisdiction(driver.getLicenseState());
            logbookHeader.setExemptDriverStatus(driver.getExemption() >= 1 ? "E" : "0");

            Driver coDriverForThisCurrentDay = GetCoDriverForCurrentDay(events);

            if(coDriverForThisCurrentDay != null)
            {
                logbookHeader.setCoDriverName(coDriverForThisCurrentDay.getFirstName());
                logbookHeader.setCoDriverLastName(coDriverForThisCurrentDay.getLastName());
                logbookHeader.setCoDriverUserName(coDriverForThisCurrentDay.getHosUserName());
            }

            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();

            List<LogbookCMV> cmvTractors = new ArrayList<LogbookCMV>();
            List<LogbookCMV> cmvTrailers = new ArrayList<LogbookCMV>();

            GetCMVs(driver.getHosDriverId(),events, vehicleProfile, cmvTractors, cmvTrailers,timeStampStartExport,timeStampEndExport);

            logbookHeader.setTractors(cmvTractors);
            logbookHeader.setTrailerNumber(cmvTrailers);

            // With no client on the file, carrier name and address are empty strings.
            String carrierName = eldDataFile.getHosClient() == null ? "" : eldDataFile.getHosClient().getCarrierName();
            String carrierId = eldDataFile.getHosClient() == null ? "" : eldDataFile.getHosClient().getCarrierId();
            String carrierAddress = eldDataFile.getHosClient() == null ? "" : eldDataFile.getHosClient().getCarrierAddress();

            logbookHeader.setCarrierName(carrierName);

            // Home base address comes from the file's driver, or is empty when the file has none.
            String homeBaseAddress = eldDataFile.getDriver() == null ? "" : eldDataFile.getDriver().getHomeBase().getHomeBaseAddress();

            logbookHeader.setHomeBaseAddress(homeBaseAddress);
            logbookHeader.setCarrierAddress(carrierAddress);

            /*Seteamos el cyclo y la jurisdiccion en que se encontraba el dia de exportacion*/

            Event lastEventOfDay = null;
            // There is no current-day branch here: zone and cycle always come from the last event
            // before the window end if inside the window, else from the last event before the
            // start, else from the driver.
            if(events != null && events.size() > 0)
                lastEventOfDay = EventBL.GetBefore(driver.getHosDriverId(),timeStampEndExport);

            if(lastEventOfDay != null && lastEventOfDay.getTimestamp() >= timeStampStartExport && lastEventOfDay.getTimestamp() <= timeStampEndExport){

                logbookHeader.setOperatingZone(lastEventOfDay.getJurisdictionCode());
                logbookHeader.setCycle(EventManagerUtil.getDaysCycle(lastEventOfDay.getHosRuleSetId()));
            }
            else {

                Event drvBefore = EventBL.GetBefore(driver.getHosDriverId(),timeStampStartExport);

                if(drvBefore != null) {
                    logbookHeader.setOperatingZone(drvBefore.getJurisdictionCode());
                    logbookHeader.setCycle(EventManagerUtil.getDaysCycle(drvBefore.getHosRuleSetId()));
                }
                else{
                    logbookHeader.setOperatingZone(driver.getJurisdictionCode());
                    logbookHeader.setCycle(EventManagerUtil.getDaysCycle(driver.getRuleSet()));
                }
            }

            // Totals are summed from the CMV's unidentified events rather than read from stored
            // accumulations.
            SetShiftAndCycleInfoUnidentified(logbookHeader,driver,eldDataFile.getDriver(),timeStampStartExport,timeStampEndExport,tf,cmv);

            String offDutyTimeDeferralString = "0 (none)";

            Event existOffDutyTimeDef = EventBL.existDeferralEventForCanada(driver.getHosDriverId(), timeStampStartExport, timeStampEndExport - 1);
            if(existOffDutyTimeDef != null){

                float offDutyTimeDef = (float) (existOffDutyTimeDef.getOffDutyTimeDeferred() / 60.0);

                offDutyTimeDeferralString = String.format("%s (%s)",existOffDutyTimeDef.getEventCode(),tf.getFormattedValue(offDutyTimeDef));
            }

            logbookHeader.setOffDutyTimeDeferral(offDutyTimeDeferralString);

            Map<String, Core.DiagnosticCode> dataDiagnostics = new HashMap<String, Core.DiagnosticCode>();
            Map<String, Core.MalfunctionCode> dataMalfunctions = new HashMap<String, Core.MalfunctionCode>();

            List<Event> malFunctionDiagnosticEvents = EventBL.GetMalFunctionDiagnostic(mobileId, timeStampStartExport, timeStampEndExport);
            if (malFunctionDiagnosticEvents != null && malFunctionDiagnosticEvents.size() > 0) {
                for (Event event : malFunctionDiagnosticEvents) {
                    if(event.getEventType() == EventType.DIAGNOSTIC.ordinal()) {
                        switch (event.getEventCode()) {
                            case 1:
                                Core.MalfunctionCode activeMalFunctionCode = Core.MalfunctionCode.getMalfunctionCodeByCode(event.getMalFunctionDiagnosticCode());
                                if (activeMalFunctionCode != null) {
                                    activeMalFunctionCode.setStatus(1);
                                    dataMalfunctions.put(activeMalFunctionCode.getCode(), activeMalFunctionCode);
                                }
                                break;
                            case 2:
                                Core.MalfunctionCode clearMalFunctionCode = Core.MalfunctionCode.getMalfunctionCodeByCode(event.getMalFunctionDiagnosticCode());
                                if (clearMalFunctionCode != null) {
                                    clearMalFunctionCode.setStatus(0);
                                    dataMalfunctions.put(clearMalFunctionCode.getCode(), clearMalFunctionCode);
                                }
                                break;
                            case 3:
                                Core.DiagnosticCode activeDiagnosticCode = Core.DiagnosticCode.getDiagnosticCodeByCode(event.getMalFunctionDiagnosticCode());
                                if (activeDiagnosticCode != null) {
                                    activeDiagnosticCode.setStatus(1);
                                    dataDiagnostics.put(activeDiagnosticCode.getCode(), activeDiagnosticCode);
                                }
                                break;
                            case 4:
                                Core.DiagnosticCode clearDiagnosticCode = Core.DiagnosticCode.getDiagnosticCodeByCode(event.getMalFunctionDiagnosticCode());
                                if (clearDiagnosticCode != null) {
                                    clearDiagnosticCode.setStatus(0);
                                    dataDiagnostics.put(clearDiagnosticCode.getCode(), clearDiagnosticCode);
                                }
                                break;
                        }
                    }
                }
            }

            logbookHeader.setDataDiagnosticStatus(dataDiagnostics);
            logbookHeader.setDataMalfunctionStatus(dataMalfunctions);

            List<Event> unidentifiedEvents = EventBL.GetUnidentifiedEventsByTimestampsForReport(mobileId, timeStampStartExport, timeStampEndExport);
            logbookHeader.setUnidentifiedDrivingRecords(unidentifiedEvents.size() > 0 ? 1 : 0);

            // ELD information is looked up for the file's driver, not the unidentified one.
            ELDInformation eldInformation = EldDataManager.getInstance().GetEldInformation(eldDataFile.getDriver());

            logbookHeader.setEldIdentifier(eldInformation.getEldIdentifier());
            logbookHeader.setEldProvider(eldInformation.getEldProvider());
            logbookHeader.setEldCertificationId(eldInformation.getEldCertification());
            logbookHeader.setEldAuthenticationValue(eldInformation.getEldAuthentication());

            logbookReportUnidentified.setHeader(logbookHeader);

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ExportBL.CreateUnidentifiedLogbookHeaderData: ",ex.getMessage());
            ApolloLogger.getInstance().e("","Exception",ex);
        }
    }

    /**
     * Creamos los objetos necesarios para la exportacion ELD para unidentified
     * */
    public static void CreateUnidentifiedLogbookReportData(ELDDataFile eldDataFile,Date dateExport, Core.ReportType reportTypeId) {

        LogbookReportUnidentified logbookReportUnidentified = new LogbookReportUnidentified();
        try {

            // The unidentified driver supplies the time zone that defines the export window.
            Driver driver = eldDataFile.getDriverUnidentified();

            TimeZone tz = TimeZone.getTimeZone(driver.TimeZone());

            Calendar dayExport = Calendar.getInstance();
            dayExport.setTimeZone(tz);
            dayExport.setTime(dateExport);

            long startTimestampExport = dayExport.getTimeInMillis() / 1000;

            dayExport.add(Calendar.DATE, 1);

            long endTimestampExport = dayExport.getTimeInMillis() / 1000;

            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();

            // Unidentified events are keyed by vehicle: the current profile's tractor number and
            // VIN without dashes, or empty strings when no profile is set.
            CMV cmv = new CMV();
            cmv.setTractorNumber(vehicleProfile == null ? "" : vehicleProfile.getTractorNumber());
            cmv.setTractorVin(vehicleProfile == null ? "" : vehicleProfile.getTractorVin().replace("-", ""));

            List<Event> events = EventBL.GetEventsUnidentifiedByCMVForExportELDData(cmv, startTimestampExport, endTimestampExport);
            Utils.RemoveEventNotExport(events,true);

            // Header first, then the single duty status tab; the CMV is passed on so cycle totals
            // use the same vehicle key.
            CreateUnidentifiedLogbookHeaderData(eldDataFile,logbookReportUnidentified,dateExport,driver,events,startTimestampExport,endTimestampExport,cmv);
            CreateUnidentifiedEventDetailDutyStatus(eldDataFile,logbookReportUnidentified,dateExport,driver,startTimestampExport,endTimestampExport);

            eldDataFile.setLogbookReportUnidentified(logbookReportUnidentified);


        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ExportBL.CreateUnidentifiedLogbookReportData: ",ex.getMessage());
            ApolloLogger.getInstance().e("","Exception",ex);
        }
    }

    /**
     * Valida si exite un trailer para un evento
     *
     * @param number numero de trailer
     * @param cmvs lista de CMV
     * @return Si existe el trailer en lista retorna TRUE caso contrario FALSE
     * */
    public static Boolean ExistTrailerInList(String number,List<LogbookCMV> cmvs){

        // Exact, case-sensitive String.equals on the trailer number; the first match ends the
        // scan.
        for(LogbookCMV cmv : cmvs)
            if(cmv.getNumber().equals(number))
                return true;

        return false;
    }

    /**
     * Valida si existe el CMV de un evento en la lista
     *
     * @param evt evento para anexar a listado si no existe
     * @param cmvs lista de CMV
     * @return Si existe el CMV en lista retorna TRUE caso contrario FALSE
     * */
    public static Boolean ExistVehicleProfileCMV(Event evt,List<LogbookCMV> cmvs){

        // The rule for what counts as the same tractor lives in EventBL.isSameVehicleProfileCMV,
        // applied to each listed number and VIN.
        for(LogbookCMV cmv : cmvs)
            if(EventBL.isSameVehicleProfileCMV(cmv.getNumber(), cmv.getVin(),evt.getTractorNumber(),evt.getTractorVin()))
                return true;

        return false;
    }

    /**
     * Obtenemos los CMV asociados a este reporte
     *
     * @param events eventos del dia
     * @param profile perfil del cmv asociado a dispositivo
     * @param cmvsTractors lista de tractores donde se anexaran
     * @param cmvsTrailers lista de trailers donde se anexaran
     * */
    public static void GetCMVs(int hosDriverId,List<Event> events, VehicleProfile profile, List<LogbookCMV> cmvsTractors, List<LogbookCMV> cmvsTrailers,
                               long startTimestampExport,long endTimestampExport) {

        try {

            // With no events for the day, the last event before the window names the vehicle; with
            // none at all, an OFF event at timestamp 0 on the profile's tractor is created. It is
            // inserted into the caller's list, which must therefore be modifiable.
            if(events.size() == 0){

                Event evtBeforeExport = EventBL.GetBefore(hosDriverId, startTimestampExport);

                if(evtBeforeExport == null){

                    evtBeforeExport = new Event();

                    evtBeforeExport.setNewDriverStatus("OFF");
                    evtBeforeExport.setHosHeaderId(0);
                    evtBeforeExport.setTimestamp(0);
                    evtBeforeExport.setTractorNumber(profile.getTractorNumber());
                    evtBeforeExport.setTractorVin(profile.getTractorVin());
                }

                events.add(0,evtBeforeExport);
            }

            List<Event> duttStatusEvents = new ArrayList<Event>();

            for (Event evt : events){

                // Only duty status, intermediate and allowed-condition events of this driver name
                // tractors and trailers; events of other drivers in the list are skipped.
                if((evt.getEventType() == EventType.DUTY_STATUS.ordinal() || evt.getEventType() == EventType.INTERMEDIATE_LOG.ordinal() || evt.getEventType() == EventType.ALLOWED_CONDITIONS.ordinal()) && evt.getHosDriverId() == hosDriverId){

                    duttStatusEvents.add(evt);
                }
            }

            for (Event evt : duttStatusEvents) {

                // A tractor is added once, on its first event, when number and VIN are both
                // non-empty; its odometer and engine-hour range is computed over all of the
                // driver's filtered events, which SetOdometerAndEngineHoursInformation narrows to
                // this CMV.
                if (evt.getTractorNumber().length() > 0 && evt.getTractorVin().length() > 0 && !ExistVehicleProfileCMV(evt, cmvsTractors)) {

                    LogbookCMV cmv = new LogbookCMV();
                    cmv.setNumber(evt.getTractorNumber());
                    cmv.setVin(evt.getTractorVin());

                    SetOdometerAndEngineHoursInformation(duttStatusEvents, cmv,startTimestampExport,endTimestampExport, hosDriverId);

                    cmv.CalculateDistanceToday();

                    cmvsTractors.add(cmv);
                }

                // Trailers are deduplicated by exact number. The second trailer field is read only
                // when the first trailer is new and is split on '&', so 'T2 & T3' adds T2 and T3
                // after trimming.
                if (evt.getTrailerNumber() != null && evt.getTrailerNumber().length() > 0 && !ExistTrailerInList(evt.getTrailerNumber(),cmvsTrailers)) {

                    LogbookCMV cmv = new LogbookCMV();
                    cmv.setNumber(evt.getTrailerNumber());

                    cmvsTrailers.add(cmv);

                    if (evt.getTrailer2Number() != null && evt.getTrailer2Number().trim().length() > 0){

                        String[] trailers = evt.getTrailer2Number().trim().split("&");

                        for(String trail : trailers){

                            trail = trail.trim();

                            if (trail.length() > 0 && !ExistTrailerInList(trail,cmvsTrailers)){

                                LogbookCMV cmv2 = new LogbookCMV();
                                cmv2.setNumber(trail);

                                cmvsTrailers.add(cmv2);
                            }
                        }
                    }
                } else if(cmvsTrailers.isEmpty()) {
                    // An event without a trailer number, seen while the list is still empty, adds
                    // a single entry with an empty number; real trailers found later are still
                    // added after it.
                    LogbookCMV cmv = new LogbookCMV();
                    cmv.setNumber("");
                    cmvsTrailers.add(cmv);
                }
            }

            // Both lists are reversed at the end, so the vehicle first seen in the day is listed
            // last.
            Collections.reverse(cmvsTractors);
            Collections.reverse(cmvsTrailers);

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ExportBL.GetCMVs: ",ex.getMessage());
            ApolloLogger.getInstance().e("","Exception",ex);
        }
    }

    /**
     * Obtenemos el codriver asociado en el dia actual de exportacion
     *
     * @param events eventos del dia
     * @return Retorna un objeto de tipo driver que es el CoDriver
     * */
    private static Driver GetCoDriverForCurrentDay(List<Event> events) {

        int hosCoDriverId = 0;
        CoDriverReport coDrv;

        try {

            // The last event in list order with a non-zero co-driver id decides; ids 5, 0, 8 give
            // 8.
            for (Header header : events) {
                if (header.getHosCoDriverId() != 0) {
                    hosCoDriverId = header.getHosCoDriverId();
                }
            }

            if(hosCoDriverId != 0){

                coDrv = CoDriverBL.GetCoDriverById(hosCoDriverId);

                if(coDrv != null){

                    // Only id, user name and names are copied from the CoDriverReport; other
                    // Driver fields keep their defaults.
                    Driver coDriver = new Driver();
                    coDriver.setHosDriverId(coDrv.getHosDriverId());
                    coDriver.setHosUserName(coDrv.getHosUserName());
                    coDriver.setFirstName(coDrv.getFirstName());
                    coDriver.setLastName(coDrv.getLastName());

                    return coDriver;
                }
            }

            // Null when no event names a co-driver or CoDriverBL finds no record for the id.
            return null;

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ExportBL.GetCoDriverForCurrentDay: ",ex.getMessage());
            ApolloLogger.getInstance().e("","Exception",ex);
            return null;
        }
    }

    /**
     * Obtiene la distancia total en Personal Use del dia de Exportacion
     *
     * @param eventsExport Eventos del dia exportacion
     * @param startTimestampExport timestamp que marca el inicio del dia de exportacion (Indicado por el Driver)
     * @param endTimestampExport timestamp que marca el fin del dia de exportacion (Indicado por el Driver)
     * @param lastIgnOnEvent Ultimo Ignition On en el dia de exportacion
     * @param nextEventToIgnOn evento siguiente al ultimo Ignition On
     * @return Distancia recorrida en PU
     * */
    private static double GetDistanceInPU(List<Event> eventsExport,long startTimestampExport,long endTimestampExport, Event lastIgnOnEvent, Event nextEventToIgnOn) {

        Event lastPUEvent = null;

        double distanceInPU = 0;

        try {

            // Walks the events in order and stops at the first one at or after nextEventToIgnOn. A
            // personal-use start is remembered; the next allowed-condition end (code 0) or any
            // non-allowed-condition event closes it and adds the odometer difference since the
            // start, while an end with no open start measures from lastIgnOnEvent.
            for (Event evt : eventsExport) {

                if(evt.getTimestamp() >= nextEventToIgnOn.getTimestamp())
                    break;

                if(evt.getEventType() == EventType.ALLOWED_CONDITIONS.ordinal())
                {
                    if(evt.getEventCode() == EventCode.PERSONAL_USE.getCode()){

                        // A second personal-use start before any end replaces the first, so
                        // measuring begins at the later one.
                        lastPUEvent = evt;
                    }
                    else if(evt.getEventCode() == 0) {

                        double distanceToAddFromLastUpdate = 0;

                        if(lastPUEvent != null)
                            distanceToAddFromLastUpdate = evt.getVehicleMiles() - lastPUEvent.getVehicleMiles();
                        else
                            distanceToAddFromLastUpdate = evt.getVehicleMiles() - lastIgnOnEvent.getVehicleMiles();

                        // Negative differences count as zero: a start at 1000 and an end at 1012
                        // add 12, an end at 995 adds nothing.
                        if(distanceToAddFromLastUpdate < 0)
                            distanceToAddFromLastUpdate = 0;

                        distanceInPU = distanceInPU + distanceToAddFromLastUpdate;

                        lastPUEvent = null;
                    }
                }
                else if(lastPUEvent != null){

                    double distanceToAddFromLastUpdate = evt.getVehicleMiles() - lastPUEvent.getVehicleMiles();

                    if(distanceToAddFromLastUpdate < 0)
                        distanceToAddFromLastUpdate = 0;

                    distanceInPU = distanceInPU + distanceToAddFromLastUpdate;

                    lastPUEvent = null;
                }
            }

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ExportBL.GetDistanceInPU: ",ex.getMessage());
            ApolloLogger.getInstance().e("","Exception",ex);
        }

        // On an exception the distance summed so far is returned.
        return distanceInPU;
    }

    /**
     * Retorna un evento cercano a un timestamp
     * @param events lista de eventos
     * @param timestamp a buscar
     * @param eventBefore Referencia
     * @param eventAfter Referencia
     * */
    public static Event GetNearEventTimestamp(List<Event> events,long timestamp,Event eventBefore,Event eventAfter) {

        // eventBefore is returned unchanged if an exception is caught, for instance when it is
        // null.
        Event nearEvent = eventBefore;

        try
        {
            // A copy of the passed list gets eventBefore at the front and eventAfter at the end, so
            // a list reused across calls stays as the caller built it.
            events = new ArrayList<Event>(events);
            events.add(0,eventBefore);

            if(eventAfter != null)
                events.add(eventAfter);

            if (events.size() <= 0)
                return eventBefore;

            // Distance to the target is measured in either direction with Math.abs, starting from
            // eventBefore at the front.
            long diffTime = Math.abs(timestamp - events.get(0).getTimestamp());

            nearEvent = events.get(0);

            for (int i = 1; i < events.size(); i++) {

                Event evt = events.get(i);

                long currentDiffTime = Math.abs(timestamp - evt.getTimestamp());

                // A later event replaces the choice when it is strictly closer and has positive
                // miles, or whenever the current choice has zero miles. Example: target 1000,
                // eventBefore at 900 with 0 miles, an event at 1200 with 500 miles: the 1200 event
                // wins though farther.
                if ((currentDiffTime < diffTime && evt.getVehicleMiles() > 0) || nearEvent.getVehicleMiles() == 0) {

                    diffTime = currentDiffTime;
                    nearEvent = evt;
                }
            }
        }
        catch (Exception ex){}

        return nearEvent;
    }

    /**
     * Seteo las descripcion de los eventos y sus informacion adicional
     *
     * */
    private static void SetDescriptionAndAdditionalInfoToEvent(Event evt, LogbookEvent logbookEvent, Driver driver) {

        try {

            // Only the description and additional info are written; a type and code pair not
            // listed below leaves both unset.
            if (evt.getEventType() == EventType.DUTY_STATUS.ordinal()) {

                switch (evt.getEventCode()) {
                    case 1:
                        logbookEvent.setEventDescription("OFF");
                        break;
                    case 2:
                        logbookEvent.setEventDescription("SB");
                        break;
                    case 3:
                        logbookEvent.setEventDescription("D");
                        break;
                    case 4:
                        logbookEvent.setEventDescription("ON");
                        break;
                }

            } else if (evt.getEventType() == EventType.INTERMEDIATE_LOG.ordinal()) {

                logbookEvent.setEventDescription("INT");

            } else if (evt.getEventType() == EventType.ALLOWED_CONDITIONS.ordinal()) {

                switch (evt.getEventCode()) {
                    case 0:
                        // For an allowed-condition end, clientData1 equal to 1 marks the end of
                        // personal conveyance; any other value is reported as the end of yard
                        // moves.
                        if (evt.getClientData1() == 1)
                            logbookEvent.setEventDescription("PC END");
                        else
                            logbookEvent.setEventDescription("YM END");
                        break;
                    case 1:
                        logbookEvent.setEventDescription("PC START");
                        break;
                    case 2:
                        logbookEvent.setEventDescription("YM START");
                        break;
                }

            } else if (evt.getEventType() == EventType.CERTIFICATION.ordinal()) {

                // A certification event whose code equals MALFUNCTION_LOGGED's code gets the
                // first-certification text; any other code is printed in parentheses after the
                // re-certification text. Both carry the time zone line from getTimeZoneOffset.
                if (evt.getEventCode() == EventCode.MALFUNCTION_LOGGED.getCode())
                    logbookEvent.setEventDescription("Certification of RODS");
                else
                    logbookEvent.setEventDescription(String.format("Re-Certification of RODS (%s)", evt.getEventCode()));

                logbookEvent.setAdditionalInfo(getTimeZoneOffset(driver));

            } else if (evt.getEventType() == EventType.LOG_IN_OUT.ordinal()) {

                switch (evt.getEventCode()) {
                    case 1:
                        logbookEvent.setEventDescription("Login");
                        break;
                    case 2:
                        logbookEvent.setEventDescription("Logout");
                        break;
                }

            } else if (evt.getEventType() == EventType.ENGINE_ON_OFF.ordinal()) {

                switch (evt.getEventCode()) {
                    case 1:
                        logbookEvent.setEventDescription("Power Up");
                        break;
                    case 3:
                        logbookEvent.setEventDescription("Shut Down");
                        break;
                }

            } else if (evt.getEventType() == EventType.DIAGNOSTIC.ordinal()) {

                switch (evt.getEventCode()) {
                    case 1:
                        logbookEvent.setEventDescription("Malfunction (detected)");
                        // Each malfunction or diagnostic row adds its code and description as
                        // 'Code X (description)'.
                        logbookEvent.setAdditionalInfo(String.format("Code %s (%s)", evt.getMalFunctionDiagnosticCode(), evt.getMalFunctionDiagnosticDescription()));
                        break;
                    case 2:
                        logbookEvent.setEventDescription("Malfunction (cleared)");
                        logbookEvent.setAdditionalInfo(String.format("Code %s (%s)", evt.getMalFunctionDiagnosticCode(), evt.getMalFunctionDiagnosticDescription()));
                        break;
                    case 3:
                        logbookEvent.setEventDescription("Diagnostic (detected)");
                        logbookEvent.setAdditionalInfo(String.format("Code %s (%s)", evt.getMalFunctionDiagnosticCode(), evt.getMalFunctionDiagnosticDescription()));
                        break;
                    case 4:
                        logbookEvent.setEventDescription("Diagnostic (cleared)");
                        logbookEvent.setAdditionalInfo(String.format("Code %s (%s)", evt.getMalFunctionDiagnosticCode(), evt.getMalFunctionDiagnosticDescription()));
                        break;
                }
            } else if (evt.getEventType() == EventType.DEFERRAL.getCode()) {

                // Deferred time is divided by 60.0 before TimeFormatter, as in the header; codes
                // 0, 1 and 2 give none, day 1 and day 2.
                TimeFormatter tf = new TimeFormatter();

                switch (evt.getEventCode()) {
                    case 0:
                        logbookEvent.setEventDescription("Off-Duty Time Deferral none");
                        break;
                    case 1:
                        logbookEvent.setEventDescription(String.format("Off-Duty Time Deferral Day 1 (%s)", tf.getFormattedValue((float) (evt.getOffDutyTimeDeferred() / 60.0))));
                        break;
                    case 2:
                        logbookEvent.setEventDescription(String.format("Off-Duty Time Deferral Day 2 (%s)", tf.getFormattedValue((float) (evt.getOffDutyTimeDeferred() / 60.0))));
                        break;
                }

            } else if (evt.getEventType() == EventType.CYCLE.getCode()) {

                // Cycle codes 1 and 2 give the 7-day and 14-day texts; other codes leave the
                // description unset.
                switch (evt.getEventCode()) {
                    case 1:
                        logbookEvent.setEventDescription("Cycle 1 (7 days)");
                        break;
                    case 2:
                        logbookEvent.setEventDescription("Cycle 2 (14 days)");
                        break;
                }

            } else if (evt.getEventType() == EventType.JURISDICTION.getCode()) {

                // Jurisdiction codes 1 to 3 give the two Canadian zones and United States; other
                // codes leave the description unset.
                switch (evt.getEventCode()) {
                    case 1:
                        logbookEvent.setEventDescription("Operating Zone 1 (South of latitude 60 N in Canada)");
                        break;
                    case 2:
                        logbookEvent.setEventDescription("Operating Zone 2 (North of latitude 60 N in Canada)");
                        break;
                    case 3:
                        logbookEvent.setEventDescription("United States");
                        break;
                }
            }

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ExportBL.SetDescriptionAndAdditionalInfoToEvent: ",ex.getMessage());
            ApolloLogger.getInstance().e("","Exception",ex);
        }
    }

    /**
     * Obtiene la cantidad de distancia andada en el dia
     *
     * @param events Listado de eventos
     * @param vehicleProfileCMV perfil del CMV
     * */
    public static void SetDistanceTodayInformation(List<Event> events, LogbookCMV vehicleProfileCMV,long startTimestampExport,long endTimestampExport,int hosDriverId) {

        try {

            // The driver's last event before the window and first event after it let driving that
            // crosses either edge of the window be measured.
            Event lastEvent = EventBL.GetBefore(hosDriverId, startTimestampExport);
            Event nextEvent = EventBL.GetAfter(hosDriverId, endTimestampExport);

            List<Event> ignOnEvents = new ArrayList<Event>();
            List<Event> ignOffEvents = new ArrayList<Event>();

            double distanceToday = 0.0;

            // Events on this CMV are sorted into ignOnEvents (type 1, or type 3 with a non-zero
            // code and status 1) and ignOffEvents (type 2 with status 1), keeping list order.
            for (Event event : events) {

                boolean isSameELDVehicleProfile = EventBL.isSameVehicleProfileCMV(vehicleProfileCMV.getNumber(),vehicleProfileCMV.getVin(),event.getTractorNumber(),event.getTractorVin());

                if((event.getEventType() == 1 || (event.getEventType() == 3 && event.getEventCode() != 0 && event.getEventStatus() == 1)) && isSameELDVehicleProfile)
                    ignOnEvents.add(event);
                if(event.getEventType() == 2 && event.getEventStatus() == 1 && isSameELDVehicleProfile)
                    ignOffEvents.add(event);
            }

            /*Obtenemos la distancia desde inicio de dia, hasta primer ign ON, siempre y cuando esten seguidos*/
            if(lastEvent != null && "D".equals(lastEvent.getNewDriverStatus()) &&
                    EventBL.isSameVehicleProfileCMV(vehicleProfileCMV.getNumber(), vehicleProfileCMV.getVin(),
                            lastEvent.getTractorNumber(), lastEvent.getTractorVin())){

                // Runs only when the driver was driving this CMV as the window opened. With an
                // ignition-on in the day, miles from the pick nearest the window start up to that
                // first ignition-on are added; with none, and the next event on this CMV, miles
                // between the picks nearest start and end are added.
                if(ignOnEvents.size() > 0) {

                    Event firstEvent = ignOnEvents.get(0);

                    /*Vemos si el initofday nos da un dato diferente al ultimo stop engine*/
                    Event lastIgnOffEvent = GetNearEventTimestamp(ignOffEvents, startTimestampExport, lastEvent, firstEvent);

                    if (lastIgnOffEvent != null && firstEvent.getVehicleMiles() > lastIgnOffEvent.getVehicleMiles())
                        distanceToday = distanceToday + (firstEvent.getVehicleMiles() - lastIgnOffEvent.getVehicleMiles());
                }
                else if(nextEvent != null && EventBL.isSameVehicleProfileCMV(vehicleProfileCMV.getNumber(), vehicleProfileCMV.getVin(),
                        nextEvent.getTractorNumber(), nextEvent.getTractorVin())){

                    Event lastIgnOffEvent = GetNearEventTimestamp(ignOffEvents, startTimestampExport, lastEvent, null);
                    Event lastIgnOffEvent2 = GetNearEventTimestamp(ignOffEvents, endTimestampExport, nextEvent, null);

                    if(lastIgnOffEvent != null && lastIgnOffEvent2 != null && lastIgnOffEvent2.getVehicleMiles() > lastIgnOffEvent.getVehicleMiles())
                        distanceToday = distanceToday + (lastIgnOffEvent2.getVehicleMiles() - lastIgnOffEvent.getVehicleMiles());
                }
            }

            // Each ignition-on with new status D adds the miles to the next ignition-on when that
            // reading is higher; otherwise it adds the miles up to the ignition-off pick nearest
            // the window end. Example: ignition-ons at 100 and 140 miles, the first in D, add 40.
            for(int i=0;i < ignOnEvents.size();i++){

                Event lastIgnOnEvent = ignOnEvents.get(i);
                Event nextIgnOnEvent = null;

                if(i < (ignOnEvents.size() - 1)){

                    nextIgnOnEvent = ignOnEvents.get(i+1);
                }

                if("D".equals(lastIgnOnEvent.getNewDriverStatus())) {

                    if (nextIgnOnEvent != null && nextIgnOnEvent.getVehicleMiles() > lastIgnOnEvent.getVehicleMiles())
                        distanceToday = distanceToday + (nextIgnOnEvent.getVehicleMiles() - lastIgnOnEvent.getVehicleMiles());
                    else if(nextEvent != null && EventBL.isSameVehicleProfileCMV(vehicleProfileCMV.getNumber(), vehicleProfileCMV.getVin(),
                            nextEvent.getTractorNumber(), nextEvent.getTractorVin())) {

                        Event lastIgnOffEvent = GetNearEventTimestamp(ignOffEvents, endTimestampExport, lastIgnOnEvent, nextEvent);

                        if (lastIgnOffEvent != null && lastIgnOffEvent.getVehicleMiles() > lastIgnOnEvent.getVehicleMiles())
                            distanceToday = distanceToday + (lastIgnOffEvent.getVehicleMiles() - lastIgnOnEvent.getVehicleMiles());
                    }
                    else{

                        Event lastIgnOffEvent = GetNearEventTimestamp(ignOffEvents, endTimestampExport, lastIgnOnEvent, null);

                        if (lastIgnOffEvent != null && lastIgnOffEvent.getVehicleMiles() > lastIgnOnEvent.getVehicleMiles())
                            distanceToday = distanceToday + (lastIgnOffEvent.getVehicleMiles() - lastIgnOnEvent.getVehicleMiles());
                    }
                }
            }

            // Any exception returns before this setter, leaving the CMV's distance untouched.
            vehicleProfileCMV.setDistanceToday(distanceToday);

        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Obtiene el odometro inicial y final del dia para un tractor
     *
     * @param events Listado de eventos
     * @param vehicleProfileCMV perfil del CMV
     * */
    public static void SetOdometerAndEngineHoursInformation(List<Event> events, LogbookCMV vehicleProfileCMV,long startTimestampExport,long endTimestampExport,int hosDriverId) {

        try {

            Event lastEvent = null;
            Event nextEvent = null;

            double startMiles = 0.0;
            double endMiles = 0.0;

            double startHours = 0.0;
            double endHours = 0.0;

            // With no events, all six values are set to 0.
            if(events != null && events.size() > 0) {

                lastEvent = EventBL.GetBefore(hosDriverId, startTimestampExport);
                nextEvent = EventBL.GetAfter(hosDriverId, endTimestampExport);

                boolean firstDutyFound = false;

                for (int i = 0; i < events.size(); i++) {

                    Event event = events.get(i);

                    boolean isDutyOrPUStatus = lastEvent != null && ("D".equals(lastEvent.getNewDriverStatus()) || "PU".equals(lastEvent.getNewDriverStatus()) || "YM".equals(lastEvent.getNewDriverStatus()));

                    boolean isSameELDVehicleProfile = EventBL.isSameVehicleProfileCMV(vehicleProfileCMV.getNumber(), vehicleProfileCMV.getVin(), event.getTractorNumber(), event.getTractorVin());

                    if (isSameELDVehicleProfile) {

                        // Start values are the first positive readings on this CMV and end values
                        // the highest seen, so zero readings never open the range. Example: miles
                        // 0, 1000, 1040 give start 1000 and end 1040.
                        if (startMiles == 0 && event.getVehicleMiles() > 0) {

                            startMiles = event.getVehicleMiles();
                        }

                        if (startHours == 0 && event.getElapsedEngineHours() > 0) {

                            startHours = event.getElapsedEngineHours();
                        }

                        endMiles = Math.max(endMiles, event.getVehicleMiles());
                        endHours = Math.max(endHours, event.getElapsedEngineHours());

                        // On the first event of this CMV, if the driver's last event before the
                        // window was driving, personal use or yard move on the same CMV, the event
                        // nearest the window start among it, the intermediates between, and this
                        // event is picked. Its readings replace the start values when positive and
                        // lower: start 1000 with a pick at 985 becomes 985.
                        if (!firstDutyFound) {

                            firstDutyFound = true;

                            if (isDutyOrPUStatus && EventBL.isSameVehicleProfileCMV(vehicleProfileCMV.getNumber(), vehicleProfileCMV.getVin(), lastEvent.getTractorNumber(), lastEvent.getTractorVin())) {

                                Event intermediate = GetNearEventTimestamp(EventBL.GetIntermediateEventsByTimestamps(hosDriverId, lastEvent.getTimestamp(), event.getTimestamp()), startTimestampExport, lastEvent, event);

                                if (intermediate != null) {

                                    boolean isBestMiles = intermediate.getVehicleMiles() > 0 && intermediate.getVehicleMiles() < startMiles;
                                    boolean isBestHours = intermediate.getElapsedEngineHours() > 0 && intermediate.getElapsedEngineHours() < startHours;

                                    if (isBestMiles)
                                        startMiles = intermediate.getVehicleMiles();

                                    if (isBestHours)
                                        startHours = intermediate.getElapsedEngineHours();
                                }
                            }
                        }

                        if (event.getVehicleMiles() > endMiles) {

                            endMiles = event.getVehicleMiles();
                            endHours = event.getElapsedEngineHours();
                        }

                        boolean isDutyOrPUEvent = "D".equals(event.getNewDriverStatus()) || "PU".equals(event.getNewDriverStatus()) || "YM".equals(event.getNewDriverStatus());

                        // When the list's last event is on this CMV and is driving, personal use
                        // or yard move, the event nearest the window end among it, the
                        // intermediates up to the next event or the window end, and the next event
                        // is picked. Its readings replace both end values.
                        if (i == (events.size() - 1) && isDutyOrPUEvent) {

                            long timestampAfterLastEvent = nextEvent != null ? nextEvent.getTimestamp() : endTimestampExport;

                            Event intermediate = GetNearEventTimestamp(EventBL.GetIntermediateEventsByTimestamps(hosDriverId, event.getTimestamp(), timestampAfterLastEvent), endTimestampExport, event, nextEvent);

                            if (intermediate != null) {

                                double endMiles2 = intermediate.getVehicleMiles();
                                double endHours2 = intermediate.getElapsedEngineHours();

                                endMiles = Math.max(endMiles2, intermediate.getVehicleMiles());
                                endHours = Math.max(endHours2, intermediate.getElapsedEngineHours());
                            }
                        }
                    }
                }
            }

            // Current total distance and total engine hours repeat the end readings.
            vehicleProfileCMV.setStartOdometer(startMiles);
            vehicleProfileCMV.setEndOdometer(endMiles);
            vehicleProfileCMV.setCurrentTotalDistance(endMiles);

            vehicleProfileCMV.setStartEngineHours(startHours);
            vehicleProfileCMV.setEndEngineHours(endHours);
            vehicleProfileCMV.setTotalEngineHours(endHours);

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ExportBL.SetOdometerAndEngineHoursInformation: ",ex.getMessage());
            ApolloLogger.getInstance().e("","Exception",ex);
        }
    }


    /**
     * Obtiene el odometro inicial y final del dia para un tractor
     *
     * @param events Listado de eventos
     * @param vehicleProfileCMV perfil del CMV
     * */
    public static void SetOdometerInformationOld(List<Event> events, LogbookCMV vehicleProfileCMV) {

        try {

            // Null or empty input returns without touching the CMV. Start is the first matching
            // event's reading even when zero; end is the highest reading on this CMV.
            if(events == null || events.size() <= 0)
                return;

            Event firstEvent = null, lastEvent = null;

            double endMiles = 0.0;

            for (Event event : events) {

                if(EventBL.isSameVehicleProfileCMV(vehicleProfileCMV.getNumber(), vehicleProfileCMV.getVin(), event.getTractorNumber(), event.getTractorVin())) {

                    if (firstEvent == null)
                        firstEvent = event;

                    if (event.getVehicleMiles() > endMiles){

                        endMiles = event.getVehicleMiles();
                    }

                    lastEvent = event;
                }
            }

            if (firstEvent != null)
                vehicleProfileCMV.setStartOdometer(firstEvent.getVehicleMiles());

            if (lastEvent != null)
                vehicleProfileCMV.setEndOdometer(endMiles);

        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Seteamos la informacion de los turnos en el reporte(Canada Unidentified)
     @param head objeto encabezado del reporte
     @param driverUnidentified objeto driver unidentified
     @param rfreshDriver objeto driver del archivo de exportacion
     @param tsIniDay timestamp inicio de dia a exportar
     @param tsEndDay timestamp fin de dia a exportar
     @param tf objeto para darle formato a numeros
     @param cmv CMV de los eventos unidentified
     * */
    private static void SetShiftAndCycleInfoUnidentified(LogbookHeaderUnidentified head, Driver driverUnidentified,Driver rfreshDriver,long tsIniDay,long tsEndDay, TimeFormatter tf,CMV cmv) {
        try {

            // A fresh DriverAcum at zero collects the hours; no stored accumulation is read or
            // written.
            DriverAcum driverAcum = new DriverAcum();

            driverAcum.setOnShiftAcum(0);
            driverAcum.setOnCycleAcum(0);

            long currentTime = System.currentTimeMillis() / 1000;

            // Cycle limit, rule set and time zone come from the file's driver, not the
            // unidentified one.
            int cycleHoursMax = EventManagerUtil.getOnDutyCycleHoursAmount(rfreshDriver.getRuleSet(), rfreshDriver.getJurisdictionCode());

            // Events on this CMV from the start of the current cycle up to now, so the totals
            // describe the cycle as of today.
            long currentCycleTimestamp = EventManagerUtil.GetDaysCycleTimestampForUnidentified(rfreshDriver.getRuleSet(), rfreshDriver.getTimeZone());
            List<Event> eventsAfterCurrentCycleTimestamp = EventBL.GetEventsUnidentifiedByCMVForExportELDData(cmv,currentCycleTimestamp,currentTime);
            if (eventsAfterCurrentCycleTimestamp.size() < 2) {
                // A single event at or before the day end adds the hours from it to now or to the
                // day end.
                if (eventsAfterCurrentCycleTimestamp.size() == 1) {
                    Event event = eventsAfterCurrentCycleTimestamp.get(0);

                    if(event.getTimestamp() <= tsEndDay) {
                        String eventDutyStatus = EventBL.GetNewDutyStatus(event);
                        double diffhours = (Math.min(currentTime, tsEndDay) - event.getTimestamp()) / 3600.0;

                        onDutyTime(driverAcum, diffhours, rfreshDriver,eventDutyStatus);
                    }
                }
            } else {
                Event oldEvent = eventsAfterCurrentCycleTimestamp.get(0);

                // Pairs are walked up to the last event. Each gap is cut at the day end and counted
                // under the earlier event's status, and the walk stops once the earlier event is
                // after the day end. An on-duty last event adds the time from it to now or to the
                // day end.
                for (int i = 1; i < eventsAfterCurrentCycleTimestamp.size(); i++) {

                    if(oldEvent.getTimestamp() > tsEndDay)
                        break;

                    String oldEventDutyStatus = EventBL.GetNewDutyStatus(oldEvent);

                    Event event = eventsAfterCurrentCycleTimestamp.get(i);
                    // Example: an earlier event at 36000 and the next at 50400 give 4.0 hours;
                    // with the day ending at 43200 the gap is cut to 2.0 hours.
                    double diffhours = (event.getTimestamp() - oldEvent.getTimestamp()) / 3600.0;

                    if(event.getTimestamp() >= tsEndDay)
                        diffhours = (tsEndDay - oldEvent.getTimestamp()) / 3600.0;

                    onDutyTime(driverAcum, diffhours, rfreshDriver,oldEventDutyStatus);

                    if(eventsAfterCurrentCycleTimestamp.indexOf(event) == eventsAfterCurrentCycleTimestamp.size() - 1)
                    {
                        if(isOnAcum(event) && event.getTimestamp() < tsEndDay){

                            if(currentTime > tsEndDay){
                                currentTime = tsEndDay;
                            }

                            diffhours = (currentTime - event.getTimestamp()) / 3600.0;

                            onDutyTime(driverAcum, diffhours, rfreshDriver,EventBL.GetNewDutyStatus(event));
                        }
                    }

                    oldEvent = event;
                }
            }

            // The cycle total is capped at the limit and the remainder floored at zero. Example
            // with a limit of 70: 72 accumulated shows 70 with 0 remaining, 50 shows 50 with 20
            // remaining.
            double timeToCap = (cycleHoursMax - driverAcum.getOnCycleAcum());
            if (driverAcum.getOnCycleAcum() >= cycleHoursMax) {
                timeToCap = 0;

                driverAcum.setOnCycleAcum(cycleHoursMax);
            }

            head.setTotalHoursShift(tf.getFormattedValue((float) driverAcum.getOnShiftAcum()));
            head.setTotalHoursCycle(tf.getFormattedValue((float) driverAcum.getOnCycleAcum()));
            head.setRemainingHoursCycle(tf.getFormattedValue(((float) timeToCap)));

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ExportBL.SetShiftAndCycleInfoUnidentified: ",ex.getMessage());
            ApolloLogger.getInstance().e("","Exception",ex);
        }
    }

    /**
     * Seteamos la informacion de los turnos en el reporte
     @param head objeto encabezado del reporte
     @param drv objeto driver
     @param tsIniDay timestamp inicio de dia a exportar
     @param tsEndDay timestamp fin de dia a exportar
     @param tf objeto para darle formato a numeros
     * */
    private static void SetShiftAndCycleInfo(LogbookHeader head, Driver drv,long tsIniDay,long tsEndDay, TimeFormatter tf) {
        // Shift and cycle totals come from the stored accumulations of the driver's latest active
        // duty-status change before the export day's end, extended by the time elapsed since that
        // change. The parsed copy is changed only locally and nothing is written back.
        try {

            Event lastDutyChangeStatus = EventBL.GetLastActiveDutyStatusChangeWithDriver(drv.getHosDriverId());
            // A latest change at or after the window end is replaced by the driver's last event
            // before the end, so a past day is not measured from a later change.
            if(lastDutyChangeStatus != null && lastDutyChangeStatus.getTimestamp() >= tsEndDay)
                lastDutyChangeStatus = EventBL.GetBefore(drv.getHosDriverId(), tsEndDay);
            if(lastDutyChangeStatus != null && lastDutyChangeStatus.getAdditionalData() != null && lastDutyChangeStatus.getAdditionalData().length() > 0){

                Gson gson = new Gson();
                EventAdditionalData additionalData = gson.fromJson(lastDutyChangeStatus.getAdditionalData(), EventAdditionalData.class);

                // When additionalData parses to null, the header's hour fields are left unset.
                if(additionalData != null){

                    long currentTimestamp = System.currentTimeMillis() / 1000;

                    // Elapsed time runs to now, or to the window end for a past day. Example: an
                    // on-duty change at 10:00 with stored shift 3.5 and an end point of 14:00 adds
                    // 4.0, giving 7.5.
                    currentTimestamp = currentTimestamp <= tsEndDay ? currentTimestamp : tsEndDay;

                    double timeDiff = (currentTimestamp - lastDutyChangeStatus.getTimestamp()) / 3600.0;

                    int cycleHoursMax = EventManagerUtil.getOnDutyCycleHoursAmount(lastDutyChangeStatus.getHosRuleSetId(), lastDutyChangeStatus.getJurisdictionCode());

                    // On-duty time extends both totals, and the cycle is capped at the rule set's
                    // limit with nothing remaining once reached.
                    if(isOnAcum(lastDutyChangeStatus)){

                        additionalData.setOnAcumShift(additionalData.getOnAcumShift() + timeDiff);
                        double newOnAcumCycle = additionalData.getOnAcumCycle() + timeDiff;

                        if(newOnAcumCycle < cycleHoursMax){

                            additionalData.setOnAcumCycle(newOnAcumCycle);
                            additionalData.setRemainingOnAcumCycle(cycleHoursMax - newOnAcumCycle);
                        }
                        else{

                            additionalData.setOnAcumCycle(cycleHoursMax);
                            additionalData.setRemainingOnAcumCycle(0);
                        }
                    }
                    else{

                        // Off-duty time of 8 hours or more clears the shift; once it reaches the
                        // rule set's reset hours the cycle clears and the full limit is remaining
                        // again.
                        if(timeDiff >= 8)
                            additionalData.setOnAcumShift(0);

                        if(timeDiff >= EventManagerUtil.getCycleResetHours(lastDutyChangeStatus.getHosRuleSetId(),null))
                        {
                            additionalData.setOnAcumCycle(0);
                            additionalData.setRemainingOnAcumCycle(cycleHoursMax);
                        }
                    }

                    head.setTotalHoursShift(tf.getFormattedValue((float)additionalData.getOnAcumShift()));
                    head.setTotalHoursCycle(tf.getFormattedValue((float)additionalData.getOnAcumCycle()));
                    head.setRemainingHoursCycle(tf.getFormattedValue((float)additionalData.getRemainingOnAcumCycle()));
                }
            }
            else{

                // Without an event or its additional data, all three totals are 0.
                head.setTotalHoursShift(tf.getFormattedValue(0));
                head.setTotalHoursCycle(tf.getFormattedValue(0));
                head.setRemainingHoursCycle(tf.getFormattedValue(0));
            }

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ExportBL.SetShiftAndCycleInfo: ",ex.getMessage());
            ApolloLogger.getInstance().e("","Exception",ex);
        }
    }

    /**
     * Obtiene la informacion del time Zone
     * */
    public static String getTimeZoneOffset(Driver drv) {
        TimeZone tz =  TimeZone.getTimeZone(drv.TimeZone());
        // Get the short version of the name, e.g. "EST"
        String shortName = TimeZone.getTimeZone(tz.getID()).getDisplayName(false, TimeZone.SHORT);
        // Get the actual offset (hours)
        int offsetMillis = tz.getOffset(System.currentTimeMillis());
        // offsetHours truncates toward zero while minutes come from the absolute remainder, with
        // the sign taken from offsetMillis and the offset read at the current moment. Example:
        // -16200000 ms gives -4 and 30, printed as 'UTC -04:30'.
        int offsetHours = offsetMillis / (1000 * 60 * 60);
        // Get the remainder offset (minutes)
        int offsetMinutes = (Math.abs(offsetMillis)) % (1000 * 60 * 60);
        offsetMinutes = offsetMinutes / (1000 * 60);
        // Assemble the string
        String result =
                "Time Zone: "
                        + shortName +
                        " (UTC " +
                        (offsetMillis >= 0 ? "+" : "-") +
                        String.format(Locale.US,"%02d", Math.abs(offsetHours)) +
                        ":" +
                        String.format(Locale.US,"%02d", offsetMinutes) +
                        ")";
        return result;
    }

    /**
     * Valida si el evento es un On o Off en ac;ulm
     * @param evt objeto evento
     * */
    private static boolean isOnAcum(Event evt){

        // ON, PS, D and YM count as on-duty time; every other status does not. The same four cases
        // sit in onDutyTime and must stay in step with this list.
        String eventDutyStatus = EventBL.GetNewDutyStatus(evt);

        switch(eventDutyStatus)
        {
            case "ON":
            case "PS":
            case "D":
            case "YM":
                return true;
        }

        return false;
    }

    /**
     * Seteamos la informacion de duracion de turnos para un evento
     * @param header acumulados del driver
     * @param diffHours Diferencia de horas
     * @param driver Objeto Driver
     * @param eventDutyStatus estatus de evento, 'ON', 'PS', 'D' o 'YM' suman horas
     * */
    private static void onDutyTime(DriverAcum header,Double diffHours, Driver driver,String eventDutyStatus){
        // The on-duty statuses of isOnAcum add the hours to both totals. Any other status adds
        // nothing, and resets the shift after 8 h or more and the cycle after the rule set's
        // reset hours.
        try {

            switch (eventDutyStatus) {
                case "ON":
                case "PS":
                case "D":
                case "YM":

                    header.setOnShiftAcum(header.getOnShiftAcum() + diffHours);
                    header.setOnCycleAcum(header.getOnCycleAcum() + diffHours);

                    break;
                default:

                    // Example: 9 off-duty hours clear the shift total, while clearing the cycle
                    // depends on the reset hours EventManagerUtil returns for the driver's rule
                    // set.
                    if (diffHours >= 8)
                        header.setOnShiftAcum(0);

                    if (diffHours >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(),null)) {
                        header.setOnCycleAcum(0);
                    }

                    break;
            }

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ExportBL.onDutyTime: ",ex.getMessage());
            ApolloLogger.getInstance().e("","Exception",ex);
        }
    }
}
