/*
 * Builds a multi-page A4 PDF of a driver's ELD records, with one page for each calendar day from a
 * start date up to an end date in the driver's time zone. The public CreateELDRecordsPDF unpacks
 * an ELDDataFile and passes it to a private overload. The overload checks storage, driver, vehicle
 * profile and accumulator, names and creates the file, then loops day by day, rendering a chart
 * image and calling detailLogData for each day. detailLogData queries that day's events, carrier,
 * home base, vehicles and shipments and writes a header table, the chart with its key, and an
 * event detail table. personalUseEvent and shouldProtectPrivacyForEvent decide, event by event,
 * whether location, odometer and engine hours are shown with reduced precision.
 */
package apollo.hos.export;

import apollo.hos.R;
import apollo.hos.eld.EldDataManager;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import bussinessLogic.ExportBL;
import bussinessLogic.HomeBaseBL;
import bussinessLogic.HosClientBL;
import bussinessLogic.ShipmentBL;

import com.github.mikephil.charting.charts.LineChart;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.ELDInformation;
import modelClasses.GPSLocation;
import modelClasses.HomeBase;
import modelClasses.HosClient;
import modelClasses.Shipment;
import modelClasses.VehicleProfile;
import modelClasses.csv.ELDDataFile;
import modelClasses.event.Event;
import modelClasses.event.EventCode;
import modelClasses.event.EventDataPrivacyFormatter;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import modelClasses.event.Header;
import modelClasses.export.LogbookCMV;

import services.ApolloLogger;

import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

import utilsGraph.LogbookChart;

/**
 * Stateless apart from the lazily created shared instance; every page is built from data fetched
 * inside the calls.
 */
public class ExportDataManagerUSA {

    /**
     * Prefix for Crashlytics messages and log entries from this class.
     */
    private static final String TAG = ExportDataManagerUSA.class.getSimpleName();

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static ExportDataManagerUSA exportDataManagerUsa = null;

    // region SINGLETON
    public static ExportDataManagerUSA getInstance(){
        // Creates the instance on the first call. If construction throws, the error is reported
        // and logged, and null is returned.
        try {
            if (exportDataManagerUsa == null) {
                exportDataManagerUsa = new ExportDataManagerUSA();
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getInstance(): ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }

        return exportDataManagerUsa;
    }
    // endregion

    private static Event personalUseEvent(Event current, Event prev) {
        if (EventBL.isActivePersonalUse(current)) {
            return current;
        }

        // Yard move counts only when the event type is allowed conditions, because a code value
        // alone could match a different event type.
        boolean isDutyOrYardMove =
                (current.getEventType() == EventType.DUTY_STATUS.getCode() ||
                        (current.getEventCode() == EventCode.YARD_MOVE.getCode() &&
                                current.getEventType() == EventType.ALLOWED_CONDITIONS.getCode()));
        // Only active events close the period. Inactive or edited ones fall through and keep the
        // previous personal-use event.
        if (current.getEventStatus() == EventStatus.ACTIVE.ordinal() && isDutyOrYardMove) {
            return null;
        }

        if (EventBL.isActivePersonalUse(prev)) {
            return prev;
        }

        return null;
    }

    /**
     * True for an active personal-use event itself. Also true for intermediate-log and engine
     * on/off events while a personal-use period is open, because those carry position and odometer
     * data. Other event types are shown with full detail.
     */
    public static boolean shouldProtectPrivacyForEvent(Event event, Event lastPersonalUseEvent) {
        boolean LogOrEngine = event.getEventType() == EventType.INTERMEDIATE_LOG.getCode() ||
                event.getEventType() == EventType.ENGINE_ON_OFF.getCode();

        return EventBL.isActivePersonalUse(event)
                || ((lastPersonalUseEvent != null) && LogOrEngine);
    }

    /**
     * Public entry for the export. The drivenMiles, comment, client, driver and chart flag are
     * taken from the data file. Returns null on any exception, and the overload also returns null
     * when a precondition fails.
     */
    public File CreateELDRecordsPDF(ELDDataFile eldFiles) {
        File file = null;

        try {
            file = CreateELDRecordsPDF(eldFiles.getmChart(), eldFiles.getDrivenMiles(),
                    eldFiles.getStartDate(), eldFiles.getEndDate(), eldFiles.getFileComment(),
                    eldFiles.getHosClient(), eldFiles.getDriver(), eldFiles.isChartPainted());

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CreateELDRecordsPDF: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
        return file;
    }

    /**
     * Returns null without creating a file when external storage is unavailable or read-only, or
     * when the driver, vehicle profile, driver accumulator or album directory is missing. After
     * the file is created, any exception closes the document, deletes the partial file and returns
     * null.
     */
    private File CreateELDRecordsPDF(LineChart mChart, double drivenMiles,
                                     Date startDate, Date endDate, String fileComment,
                                     HosClient sHosClient, Driver driver, boolean chartPainted) {
        File file = null;

        // Captured once, so the file-name date and every page's print date show the same instant.
        Calendar calendar = Calendar.getInstance();

        // A single document collects all day pages. It must be bound to a PdfWriter and opened
        // before anything is added.
        Document document = new Document(PageSize.A4);
        // 8-point Times font shared by all table text.
        Font font = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.NORMAL);
        SimpleDateFormat sdFormatForFile;
        SimpleDateFormat sdDailyResumeDay;
        SimpleDateFormat sdFormat;
        DriverAcum acum;

        try {
            // Do not continue if external storagenot available or not writable
            if (!Utils.isExternalStorageAvailable() || Utils.isExternalStorageReadOnly()) {
                return null;
            }

            // Do not continue for null driver
            if (driver == null) {
                return null;
            }

            // Do not continue for missing current vehicle profile
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            if (vehicleProfile == null) {
                return null;
            }

            // Do not continue for null accum
            acum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
            if (acum == null) {
                return null;
            }

            // Specific timezone so we can get the timestamps right
            TimeZone timeZone = TimeZone.getTimeZone(driver.TimeZone());

            sdFormatForFile = new SimpleDateFormat("MMddyy", Locale.US);
            sdFormatForFile.setTimeZone(timeZone);
            sdDailyResumeDay = new SimpleDateFormat("dd-MMM-yy", Locale.US);
            sdDailyResumeDay.setTimeZone(timeZone);
            sdFormat = new SimpleDateFormat("HH:mm", Locale.US);
            sdFormat.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));

            // Use calendar time to roll over the days
            GregorianCalendar gCalendar = new GregorianCalendar(timeZone);

            // pdf file name
            String driverName = driver.getLastName();
            // Normalizes the last name to exactly five characters: a shorter name is padded with
            // '_', and a longer one is cut. Example: "Johnson" becomes "Johns".
            if (driverName.length() < 5) {
                driverName = Utils.RightPad(driver.getLastName(), 5, '_');
            } else {
                driverName = driverName.substring(0, 5);
            }
            // add last 2 digits of driver license
            String license = driver.getLicenseNumber().replace("-", "");
            driverName += license.substring(license.length() - 2);
            driverName += Utils.GetNumericDigitsOfDriverLicense(driver.getLicenseNumber());

            // Today's date as MMddyy in the driver's zone ends the base name.
            driverName += sdFormatForFile.format(calendar.getTime());

            // Nine zeros are appended after a dash to form the final name before the extension.
            String fileName = driverName + '-' + "000000000";
            File dir = Utils.getAlbumStorageDirHOS();
            if (dir == null) {
                return null;
            }
            fileName = dir + "/" + fileName + '.' + "pdf";
            file = new File(fileName);
            // An existing file with the same name is replaced, so two exports on the same day
            // overwrite each other.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            // Binds the writer to the file before open(); content added before this point would
            // not be written.
            PdfWriter.getInstance(document, new FileOutputStream(fileName));
            document.open();

            // Moves forward one local day per iteration, starting from the caller's start instant
            // rather than midnight.
            Date localStartDate = startDate;

            while (true) {
                // Stops once the day start reaches endDate, so endDate itself is exclusive. If
                // startDate is not before endDate, no day pages are written.
                if (localStartDate.getTime() >= endDate.getTime()) {
                    break;
                }

                // Set start/end times
                gCalendar.setTime(localStartDate);
                // Period bounds are epoch seconds, the unit event timestamps use. Example: a start
                // at local midnight on an ordinary day gives end = start + 86400.
                long start = gCalendar.getTimeInMillis() / 1000;
                gCalendar.add(Calendar.DATE, 1);
                long end = gCalendar.getTimeInMillis() / 1000;

                // Chart for the current day
                LogbookChart chartDay = new LogbookChart(mChart, driver, localStartDate);

                Image img = null;
                // When the chart is not pre-painted, each day's own graph is rendered. Otherwise
                // the supplied mChart is rendered for every page. Each path retries once; if the
                // retry also fails, img stays null and the page is written without a chart.
                if (!chartPainted) {
                    try {
                        img = Utils.startGraph(chartDay.getGraph());
                    } catch (Exception ex) {
                        Utils.SendErrorToFirebaseCrashlytics(TAG + ".CreateELDRecordsPDF:", ex.getMessage());
                        ApolloLogger.getInstance().e(TAG, "Exception", ex);
                        try {
                            // If we encountered an error, retry generating the chart
                            chartDay = new LogbookChart(mChart, driver, localStartDate);
                            img = Utils.startGraph(chartDay.getGraph());
                        } catch (Exception ex2) {
                            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CreateELDRecordsPDF:", ex.getMessage());
                            ApolloLogger.getInstance().e(TAG, "Exception", ex);
                        }
                    }
                } else {
                    try {
                        img = Utils.startGraph(mChart);
                    } catch (Exception ex) {
                        Utils.SendErrorToFirebaseCrashlytics(TAG + ".CreateELDRecordsPDF:", ex.getMessage());
                        ApolloLogger.getInstance().e(TAG, "Exception", ex);
                        try {
                            // If we encountered an error, retry generating the chart
                            img = Utils.startGraph(mChart);
                        } catch (Exception ex2) {
                            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CreateELDRecordsPDF:", ex.getMessage());
                            ApolloLogger.getInstance().e(TAG, "Exception", ex);
                        }
                    }
                }

                // Writes this day's header table, chart, key and event table into the document.
                detailLogData(localStartDate, fileComment, document, sHosClient, driver, acum, font, calendar,
                        sdFormatForFile, sdFormat, start, end, img, 0.0, chartDay);

                // The calendar was already advanced one day above, so this is the next local day
                // start.
                localStartDate = gCalendar.getTime();

                // A new page is started only when another day follows, which avoids a trailing
                // blank page.
                if (!(localStartDate.getTime() >= endDate.getTime())) {
                    document.newPage();
                }
            }

            // Close Stream
            document.close();

        } catch (Exception ex) {
            // Cleanup on failure: close what was written, then delete the partial file so no
            // broken PDF stays on disk.
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CreateELDRecordsPDF: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
            try {
                document.close();
            } catch (Exception closeEx) {
                ApolloLogger.getInstance().e(TAG, "Exception", closeEx);
            }
            if (file != null && file.exists()) {
                file.delete();
            }
            return null;
        }

        return file;
    }

    /**
     * Writes one day's content for the period [startPeriod, endPeriod] in seconds. The event table
     * is built first because its loop sets the malfunction, diagnostic and exemption values shown
     * in the header. Content is then added in this order: header data table, blank line, chart
     * image, key, blank line, event table. The sHosClient, drivenMiles and sdFormatForFile
     * arguments come from the page loop; the date formatter prints dates as MMddyy.
     */
    private void detailLogData(Date startDate, String fileComment,
                               Document document, HosClient sHosClient,
                               Driver driver, DriverAcum acum,
                               Font font, Calendar calendar,
                               SimpleDateFormat sdFormatForFile, SimpleDateFormat sdFormat,
                               long startPeriod, long endPeriod, Image img, double drivenMiles, LogbookChart chartDay) throws DocumentException {

        // Get Events per day driver
        List<Event> eventsPerDay = EventBL.GetActiveEventsByTimestampForPDF(driver.getHosDriverId(), startPeriod, endPeriod);

        // Remove events that are not exported
        Utils.RemoveEventNotExport(eventsPerDay, false);

        // Carrier resolution order: the last event of the day with a positive client id, then the
        // event before the day's first event, then the id stored on the driver.
        int sHosClientId = 0;
        String carrierName = "";
        String carrierId = "";
        String carrierAddress = "";

        if (eventsPerDay != null && eventsPerDay.size() > 0) {
            // Get last client id
            for (int i = eventsPerDay.size() - 1; i >= 0; i--) {
                if (eventsPerDay.get(i).getHosClientId() > 0) {
                    sHosClientId = eventsPerDay.get(i).getHosClientId();
                    break;
                }
            }
        }

        // Fetched only when no event of the day names a client. It is reused below for home-base
        // resolution.
        Header header = null;
        if (sHosClientId == 0) {
            if (eventsPerDay != null && eventsPerDay.size() > 0) {
                // May be its the first event of the day, then get before the first one
                header = EventBL.GetBefore(driver.getHosDriverId(), eventsPerDay.get(0).getTimestamp());
            }
        }

        if (sHosClientId == 0 && header != null && header.getHosClientId() > 0) {
            sHosClientId = header.getHosClientId();
        }

        if (sHosClientId == 0) {
            sHosClientId = driver.getHosClientId(); // Get on driver creation
        }

        //Get HosClient
        HosClient hosClient = null;
        // Linear lookup by id. If no client matches, carrier name, USDOT and address print as
        // empty strings.
        List<HosClient> lHosClient = HosClientBL.GetHosClients();
        if (lHosClient != null && lHosClient.size() > 0) {
            for (int i = 0; i < lHosClient.size(); i++) {
                if (lHosClient.get(i).getHosClientId() == sHosClientId) {
                    hosClient = lHosClient.get(i);
                    break;
                }
            }
        }

        // Carrier Name
        if (hosClient == null) {
            carrierName = "";
            carrierId = "";
            carrierAddress = "";
        } else {
            carrierName = hosClient.getCarrierName();
            carrierId = hosClient.getCarrierId(); // USDOT
            carrierAddress = hosClient.getCarrierAddress();
        }

        // Odometer
        int _distanceUnit = driver.getDistanceUnitCode();
        // Six columns: time, location, odometer, engine hours, event type/status and origin. Cells
        // fill rows left to right, so every event row and every date row must add exactly six
        // cells or later rows shift.
        PdfPTable tableLog = new PdfPTable(6);
        tableLog.setWidthPercentage(100);
        Phrase p = new Phrase("Time", font);
        PdfPCell cell = new PdfPCell(p);
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        tableLog.addCell(cell);
        p = new Phrase("Location", font);
        cell = new PdfPCell(p);
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        tableLog.addCell(cell);
        if (_distanceUnit == 2) {
            p = new Phrase("Odometer (Km)", font);
        } else {
            p = new Phrase("Odometer", font);
        }
        cell = new PdfPCell(p);
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        tableLog.addCell(cell);
        p = new Phrase("Eng Hours", font);
        cell = new PdfPCell(p);
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        tableLog.addCell(cell);
        p = new Phrase("Event Type/Status", font);
        cell = new PdfPCell(p);
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        tableLog.addCell(cell);
        p = new Phrase("Origin", font);
        cell = new PdfPCell(p);
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        tableLog.addCell(cell);

        // Tractor/Trailer
        String eldTractorNumber = "";
        String eldTrailerNumber = "";
        String eldTractorVin = "";
        String tractorStartEndOdometer = "";
        String tractorDistanceTraveled = "";
        String tractorStartEndEngineHours = "";

        VehicleProfile currentVehicleProfile = MySingleton.getInstance().getVehicleProfile();

        // Output lists filled by ExportBL.GetCMVs with the tractors and trailers used in the
        // period.
        ArrayList<LogbookCMV> tractorDriverState = new ArrayList<>();
        ArrayList<LogbookCMV> trailerDriverState = new ArrayList<>();

        ExportBL.GetCMVs(driver.getHosDriverId(), eventsPerDay, currentVehicleProfile, tractorDriverState, trailerDriverState, startPeriod, endPeriod);

        // The five tractor strings grow in step, so line k of the number, VIN, odometer, engine
        // hours and distance cells all describe the same tractor.
        for (LogbookCMV s : tractorDriverState) {
            // Wrapping both sides in ",\n" makes the duplicate check match whole entries only.
            // Example: with "101,\n123" already listed, ",\n12,\n" is not found, so tractor "12"
            // is still added.
            if (s.getNumber().length() > 0 && !(",\n" + eldTractorNumber + ",\n").contains(",\n" + s.getNumber() + ",\n")) {
                if (eldTractorNumber.length() > 0) {
                    eldTractorNumber += ",\n";
                    eldTractorVin += ",\n";
                    tractorStartEndOdometer += ",\n";
                    tractorStartEndEngineHours += ",\n";
                    tractorDistanceTraveled += ",\n";
                }
                eldTractorNumber += s.getNumber();
                eldTractorVin += s.getVin();

                if (_distanceUnit == 2) {
                    // Odometer values and distance are converted to km and then truncated to whole
                    // numbers. Example: 100.9 km prints as "100 Km ".
                    tractorStartEndOdometer += String.valueOf((int) Utils.ConvertMilesToKm(s.getStartOdometer())) + " - " + String.valueOf((int) Utils.ConvertMilesToKm(s.getEndOdometer()));
                    tractorDistanceTraveled += String.valueOf((int) Utils.ConvertMilesToKm(s.getDistanceToday())) + " Km ";
                } else {
                    tractorStartEndOdometer += String.valueOf((int) s.getStartOdometer()) + " - " + String.valueOf((int) s.getEndOdometer());
                    tractorDistanceTraveled += String.valueOf((int) s.getDistanceToday()) + " miles";
                }

                tractorStartEndEngineHours += String.valueOf(s.getStartEngineHours()) + " - " + String.valueOf(s.getEndEngineHours());
            }
        }

        // Joins non-empty trailer numbers with ",\n", skipping any number already contained in the
        // joined text.
        for (LogbookCMV s : trailerDriverState) {
            if (s.getNumber().length() > 0 && !eldTrailerNumber.contains(s.getNumber())) {
                if (eldTrailerNumber.length() > 0) {
                    eldTrailerNumber += ",\n";
                }
                eldTrailerNumber += s.getNumber();
            }
        }

        // Set to true if any event of the day has the indicator equal to 1; both values are shown
        // as Yes/No in the header.
        boolean malFunctionY_N = false;
        boolean diagnosticY_N = false;
        // Carried across loop iterations so a personal-use period opened by one event masks later
        // intermediate-log and engine events.
        Event personalUseEvent = null;

        String previousDate = "";
        String cycleType;
        // Sticky: once any event has an exemption value of 1 or more, the day reports "Yes".
        String exemptionType = "No"; // Exempt Driver Status
        String eventOrigin;
        String eventLocation = "";
        String vehicleMilesAux = "";
        String engineHoursAux = "";

        // For each event, an optional date row is added, then one six-cell detail row.
        for (int i = 0; i < eventsPerDay.size(); i++) {
            Event event = eventsPerDay.get(i);
            exemptionType = event.getExemption() >= 1 ? "Yes" : exemptionType;
            if (event.getMalFunctionIndicator() == 1) {
                malFunctionY_N = true;
            }
            if (event.getDiagnosticIndicator() == 1) {
                diagnosticY_N = true;
            }
            // The personal-use state must be updated before the masking decision, so the
            // personal-use event itself and the events after it are judged against the current
            // period.
            personalUseEvent = personalUseEvent(event, personalUseEvent);
            boolean showRealEventInfo = !shouldProtectPrivacyForEvent(event, personalUseEvent);
            if (!showRealEventInfo) {
                // Masked events are passed to EventBL.adjustEventCodeForReducedPrecision before
                // their fields are read below.
                EventBL.adjustEventCodeForReducedPrecision(event);
            }

            // Distance unit code 2 is kilometers
            boolean isKilometerUnit = (2 == driver.getDistanceUnitCode());

            // The odometer is validated in miles first, then converted when the driver uses km, so
            // the formatter receives the unit shown in the column heading.
            double eventVehicleMiles = Utils.ValidateVehicleMiles(event.getVehicleMiles());
            eventVehicleMiles = isKilometerUnit ? Utils.ConvertMilesToKm(eventVehicleMiles) : eventVehicleMiles;

            // The formatter turns location, distance and engine hours into display text, using
            // reduced precision when the event must be masked.
            EventDataPrivacyFormatter eldFormatter = new EventDataPrivacyFormatter(!showRealEventInfo,
                -1.0, eventVehicleMiles,
                -1.0, Utils.ValidateEngineHours(event.getElapsedEngineHours()),
                    event.getLocation(), null, null
            );

            eventLocation = eldFormatter.getGeoLocationDescription();
            vehicleMilesAux = eldFormatter.getTotalVehicleDistance();
            engineHoursAux = eldFormatter.getTotalEngineHours();

            // Event timestamps are epoch seconds and are converted to milliseconds for Date.
            Date _date = new Date(event.getTimestamp() * 1000L);

            String vDate = sdFormatForFile.format(_date);
            // A date row (date plus five empty cells) is inserted whenever the MMddyy date
            // changes. The first event always gets one, because previousDate starts empty and a
            // formatted date never is.
            if (!vDate.equals(previousDate)) {
                // Daily Resume
                tableLog.addCell(new PdfPCell(new Phrase(vDate, font)));
                tableLog.addCell(new PdfPCell());
                tableLog.addCell(new PdfPCell());
                tableLog.addCell(new PdfPCell());
                tableLog.addCell(new PdfPCell());
                tableLog.addCell(new PdfPCell());
                previousDate = vDate;
            }

            // Time
            tableLog.addCell(new PdfPCell(new Phrase(sdFormat.format(_date), font)));

            // Location
            tableLog.addCell(new PdfPCell(new Phrase(eventLocation, font)));

            // Odometer
            tableLog.addCell(new PdfPCell(new Phrase(vehicleMilesAux, font)));

            // Eng Hours
            tableLog.addCell(new PdfPCell(new Phrase(engineHoursAux, font)));

            // Event Status
            if (event.getEventType() == EventType.DUTY_STATUS.ordinal()) {
                // Duty-status codes: 1 Off Duty, 2 Sleeper Berth, 3 Driving, 4 ODND. Any other
                // code is also labeled Off Duty.
                switch (event.getEventCode()) {
                    case 1: {
                        cycleType = "Off Duty";
                        break;
                    }
                    case 3: {
                        cycleType = "Driving";
                        break;
                    }
                    case 4: {
                        cycleType = "ODND";
                        break;
                    }
                    case 2: {
                        cycleType = "Sleeper Berth";
                        break;
                    }
                    default:
                        cycleType = "Off Duty";
                        break;
                }
            } else if (event.getEventType() == EventType.INTERMEDIATE_LOG.ordinal()) {
                cycleType = "IntLocation";
            } else if (event.getEventType() == EventType.ALLOWED_CONDITIONS.ordinal()) {
                // Allowed-conditions events are labeled Personal Use for the personal-use code and
                // Yard Move for every other code.
                if (event.getEventCode() == EventCode.PERSONAL_USE.getCode())
                    cycleType = "Personal Use";
                else
                    cycleType = "Yard Move";
            } else if (event.getEventType() == EventType.CERTIFICATION.ordinal()) {
                cycleType = "Cert";
            } else if (event.getEventType() == EventType.LOG_IN_OUT.ordinal()) {
                if (event.getEventCode() == EventCode.MALFUNCTION_LOGGED.getCode())
                    cycleType = "Login";
                else
                    cycleType = "Logout";
            } else if (event.getEventType() == EventType.ENGINE_ON_OFF.ordinal()) {
                // Only the conventional engine-on code prints PowerOn; every other engine code
                // prints PowerDown.
                if (event.getEventCode() == EventCode.ENGINE_ON_CONVENTIONAL.getCode())
                    cycleType = "PowerOn";
                else
                    cycleType = "PowerDown";
            } else if (event.getEventType() == EventType.DIAGNOSTIC.ordinal()) {
                // Diagnostic rows show the event's own malfunction/diagnostic description instead
                // of a fixed label.
                cycleType = event.getMalFunctionDiagnosticDescription();
            } else
                cycleType = "";

            tableLog.addCell(new PdfPCell(new Phrase(cycleType, font)));

            // Event Origin
            if (event.getEventOrigin() == EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal()) {
                eventOrigin = "Assumed";
            } else if (event.getEventOrigin() == EventOrigin.EDIT_REQUESTED_BY_OTHER_DRIVER.ordinal()) {
                eventOrigin = "Requested";
            } else if (event.getEventOrigin() == EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal()) {
                eventOrigin = "Driver";
            } else if (event.getEventOrigin() == EventOrigin.AUTOMATICALLY_RECORDED.ordinal()) {
                eventOrigin = "Auto";
            } else {
                eventOrigin = "";
            }
            tableLog.addCell(new PdfPCell(new Phrase(eventOrigin, font)));
        }

        // Header table with six columns. Each gray label row is followed by its value row, so the
        // label and value orders must match.
        PdfPTable tableData = new PdfPTable(6);
        tableData.setWidthPercentage(100);

        // First Row Data Table
        p = new Phrase("Record Date", font);
        cell = new PdfPCell(p);
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        tableData.addCell(cell);
        p = new Phrase("USDOT #", font);
        cell = new PdfPCell(p);
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        tableData.addCell(cell);
        p = new Phrase("Driver License Number", font);
        cell = new PdfPCell(p);
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        tableData.addCell(cell);
        p = new Phrase("Driver License State", font);
        cell = new PdfPCell(p);
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        tableData.addCell(cell);
        p = new Phrase("ELD ID", font);
        cell = new PdfPCell(p);
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        tableData.addCell(cell);
        p = new Phrase("Trailer ID", font);
        // Rule sets 5 and 6 show plates instead of IDs
        if (driver.getRuleSet() == 5 || driver.getRuleSet() == 6) {
            p = new Phrase("Trailer Plate", font);
        }

        cell = new PdfPCell(p);
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        tableData.addCell(cell);

        // The record date is the page's start day as MMddyy in the driver's zone, not the print
        // date.
        tableData.addCell(new PdfPCell(new Phrase(sdFormatForFile.format(startDate), font)));
        tableData.addCell(new PdfPCell(new Phrase(carrierId, font)));
        tableData.addCell(new PdfPCell(new Phrase(driver.getLicenseNumber(), font)));
        tableData.addCell(new PdfPCell(new Phrase(driver.getLicenseState(), font)));
        ELDInformation eldInformation = EldDataManager.getInstance().GetEldInformation(driver);
        tableData.addCell(new PdfPCell(new Phrase(eldInformation.getRegistrationId(), font)));

        // Rule sets for which Utils.isCanada is true leave the trailer value blank. The tractor
        // value further down follows the same rule.
        if (Utils.isCanada(driver.getRuleSet())) {
            tableData.addCell(new PdfPCell(new Phrase("", font)));
        } else {
            tableData.addCell(new PdfPCell(new Phrase(eldTrailerNumber, font)));
        }

        // Get Co Driver if it exists
        Driver coDriver = MySingleton.getInstance().getCoDriver();
        String coDriverName = "";
        String coDriverHosUserName = "";
        if (coDriver != null) {
            coDriverName = coDriver.getLastName() + ", " + coDriver.getFirstName();
            coDriverHosUserName = coDriver.getHosUserName();
        }

        String eldEventBillOfLading = "";
        // Shipment numbers for the period, in the order the query returns them with "DESC", joined
        // with ", ".
        List<Shipment> shipments = ShipmentBL.GetShipmentsForADay(driver.getHosDriverId(), "DESC", startPeriod, endPeriod);
        for (Shipment shipment : shipments) {
            if (eldEventBillOfLading.length() > 0) {
                eldEventBillOfLading += ", ";
            }
            eldEventBillOfLading += shipment.getShipmentNumber();
        }

        // 2nd Row Data Table
        p = new Phrase("Time Zone", font);
        cell = new PdfPCell(p);
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        tableData.addCell(cell);
        p = new Phrase("Driver Name", font);
        cell = new PdfPCell(p);
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        tableData.addCell(cell);
        p = new Phrase("Co-Driver Name", font);
        cell = new PdfPCell(p);
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        tableData.addCell(cell);
        p = new Phrase("ELD Manufacturer", font);
        cell = new PdfPCell(p);
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        tableData.addCell(cell);
        p = new Phrase("Shipping ID", font);
        cell = new PdfPCell(p);
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        tableData.addCell(cell);
        p = new Phrase("Data Diagnostic Indicators", font);
        cell = new PdfPCell(p);
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        tableData.addCell(cell);

        tableData.addCell(new PdfPCell(new Phrase(driver.TimeZoneName(), font)));
        tableData.addCell(new PdfPCell(new Phrase(driver.getLastName() + ", " + driver.getFirstName(), font)));
        tableData.addCell(new PdfPCell(new Phrase(coDriverName, font)));
        tableData.addCell(new PdfPCell(new Phrase(eldInformation.getModelIdentifier(), font)));
        tableData.addCell(new PdfPCell(new Phrase(eldEventBillOfLading, font)));
        tableData.addCell(new PdfPCell(new Phrase(diagnosticY_N ? "Yes" : "No", font)));

        p = new Phrase("24 Period Starting Time", font);
        cell = new PdfPCell(p);
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        tableData.addCell(cell);
        p = new Phrase("Driver ID", font);
        cell = new PdfPCell(p);
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        tableData.addCell(cell);
        p = new Phrase("Co-Driver ID", font);
        cell = new PdfPCell(p);
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        tableData.addCell(cell);
        p = new Phrase("Truck Tractor ID", font);
        if (driver.getRuleSet() == 5 || driver.getRuleSet() == 6) {
            p = new Phrase("Truck Tractor Plate", font);
        }
        cell = new PdfPCell(p);
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        tableData.addCell(cell);
        p = new Phrase("Unidentified Driver Records", font);
        cell = new PdfPCell(p);
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        tableData.addCell(cell);
        p = new Phrase("ELD Malfuntion Indicators", font);
        cell = new PdfPCell(p);
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        tableData.addCell(cell);

        // Prints only HH:mm of the accumulator's cycle start, in the driver's zone; the date part
        // is not shown.
        String _start24Period = sdFormat.format(new Date(acum.getCycleStartTimestamp() * 1000L));
        tableData.addCell(new PdfPCell(new Phrase(_start24Period, font)));

        tableData.addCell(new PdfPCell(new Phrase(driver.getHosUserName(), font)));
        tableData.addCell(new PdfPCell(new Phrase(coDriverHosUserName, font)));
        if (Utils.isCanada(driver.getRuleSet())) {
            tableData.addCell(new PdfPCell(new Phrase("", font)));
        } else {
            tableData.addCell(new PdfPCell(new Phrase(eldTractorNumber, font)));
        }
        // "Yes" when this mobile unit has any unidentified-driver event in the period.
        List<Event> unidentifiedEvents = EventBL.GetUnidentifiedEventsByTimestampsForReport(MySingleton.getInstance().getMobileId(), startPeriod, endPeriod);
        tableData.addCell(new PdfPCell(new Phrase((unidentifiedEvents.size() > 0) ? "Yes" : "No", font)));
        tableData.addCell(new PdfPCell(new Phrase(malFunctionY_N ? "Yes" : "No", font)));

        // 3rd Row Data Table
        p = new Phrase("Carrier", font);
        cell = new PdfPCell(p);
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        tableData.addCell(cell);
        p = new Phrase("Start End Odometer", font);
        cell = new PdfPCell(p);
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        tableData.addCell(cell);
        p = new Phrase("Distance traveled", font);
        cell = new PdfPCell(p);
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        tableData.addCell(cell);
        p = new Phrase("Truck Tractor VIN", font);
        cell = new PdfPCell(p);
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        tableData.addCell(cell);
        p = new Phrase("Exempt Driver Status", font);
        cell = new PdfPCell(p);
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        tableData.addCell(cell);
        p = new Phrase("Start End Engine Hours", font);
        cell = new PdfPCell(p);
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        tableData.addCell(cell);

        tableData.addCell(new PdfPCell(new Phrase(carrierName, font)));
        tableData.addCell(new PdfPCell(new Phrase(tractorStartEndOdometer, font)));
        tableData.addCell(new PdfPCell(new Phrase(tractorDistanceTraveled, font)));

        tableData.addCell(new PdfPCell(new Phrase(eldTractorVin, font)));
        tableData.addCell(new PdfPCell(new Phrase(exemptionType, font)));
        tableData.addCell(new PdfPCell(new Phrase(tractorStartEndEngineHours, font)));

        // 4th Row Data Table
        p = new Phrase("Current Location", font);
        // The last rows use spans of 2 or 3 so each row still totals six columns.
        cell = new PdfPCell(p);
        cell.setColspan(2);
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        tableData.addCell(cell);

        p = new Phrase("File Comment", font);
        cell = new PdfPCell(p);
        cell.setColspan(2);
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        tableData.addCell(cell);
        p = new Phrase("Print/Display Date", font);
        cell = new PdfPCell(p);
        cell.setColspan(2);
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        tableData.addCell(cell);

        // Location at export time, repeated on every day page rather than taken from that day's
        // events.
        GPSLocation loc = Utils.GetGPSLocation();
        // Same instant as the file-name date, formatted as MMddyy.
        String printDate = sdFormatForFile.format(calendar.getTime());
        PdfPCell printDateCell = new PdfPCell(new Phrase(loc.getCity() + ", " + loc.getState(), font));
        printDateCell.setColspan(2);
        tableData.addCell(printDateCell);
        printDateCell = new PdfPCell(new Phrase(fileComment, font));
        printDateCell.setColspan(2);
        tableData.addCell(printDateCell);
        printDateCell = new PdfPCell(new Phrase(printDate, font));
        printDateCell.setColspan(2);
        tableData.addCell(printDateCell);

        p = new Phrase("Tractor Registration State/Province", font);
        cell = new PdfPCell(p);
        cell.setColspan(2);
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        tableData.addCell(cell);

        p = new Phrase("Trailer Registration State/Province", font);
        cell = new PdfPCell(p);
        cell.setColspan(2);
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        tableData.addCell(cell);

        p = new Phrase("Rule Set Name", font);
        cell = new PdfPCell(p);
        cell.setColspan(2);
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        tableData.addCell(cell);

        printDateCell = new PdfPCell(new Phrase(currentVehicleProfile.getTractorRegistration(), font));
        printDateCell.setColspan(2);
        tableData.addCell(printDateCell);

        // Trailer Registration
        String trailerRegistration = currentVehicleProfile.getTrailerRegistration();
        // Adds registration 2 only when registrations 1 and 2 are both non-empty and different.
        // Registration 3 is considered only in that case and is added when non-empty and different
        // from both the joined text and registration 2. Example: "TX","OK","NM" gives "TX,OK,NM";
        // "TX","OK","OK" gives "TX,OK".
        if (trailerRegistration.length() > 0
                && currentVehicleProfile.getTrailerRegistration2().length() > 0
                && !trailerRegistration.equals(currentVehicleProfile.getTrailerRegistration2())) {

            trailerRegistration += ",";
            trailerRegistration += currentVehicleProfile.getTrailerRegistration2();

            if (currentVehicleProfile.getTrailerRegistration3().length() > 0
                    && !trailerRegistration.equals(currentVehicleProfile.getTrailerRegistration3())
                    && !currentVehicleProfile.getTrailerRegistration2().equals(currentVehicleProfile.getTrailerRegistration3())) {

                trailerRegistration += ",";
                trailerRegistration += currentVehicleProfile.getTrailerRegistration3();
            }
        }
        printDateCell = new PdfPCell(new Phrase(trailerRegistration, font));
        printDateCell.setColspan(2);
        tableData.addCell(printDateCell);

        // Rule Set name
        printDateCell = new PdfPCell(new Phrase(driver.getRuleSetName(), font));
        printDateCell.setColspan(2);
        tableData.addCell(printDateCell);

        p = new Phrase("Carrier Address", font);
        cell = new PdfPCell(p);
        cell.setColspan(3);
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        tableData.addCell(cell);

        p = new Phrase("Home Base Address", font);
        cell = new PdfPCell(p);
        cell.setColspan(3);
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        tableData.addCell(cell);

        //Carrier Address
        printDateCell = new PdfPCell(new Phrase(carrierAddress, font));
        printDateCell.setColspan(3);
        tableData.addCell(printDateCell);

        // Get Home Base
        int sHosHomeBaseId = 0;
        if (eventsPerDay.size() > 0) {
            // Get last host home id
            for (int i = eventsPerDay.size() - 1; i >= 0; i--) {
                if (eventsPerDay.get(i).getHOSHomeBaseId() > 0) {
                    sHosHomeBaseId = eventsPerDay.get(i).getHOSHomeBaseId();
                    break;
                }
            }
        }

        if (sHosHomeBaseId == 0) {
            if (eventsPerDay.size() > 0) {
                // Re-fetched here because the earlier lookup ran only when no event named a
                // client.
                header = EventBL.GetBefore(driver.getHosDriverId(), eventsPerDay.get(0).getTimestamp());
            }
        }

        if (sHosHomeBaseId == 0 && header != null && header.getHOSHomeBaseId() > 0) {
            sHosHomeBaseId = header.getHOSHomeBaseId();
        }

        if (sHosHomeBaseId == 0) {
            sHosHomeBaseId = driver.getHomeBase().getHomeBaseId(); // Get on driver creation
        }

        // If no home base matches the chosen id, the address cell is printed empty.
        HomeBase homeBase = null;
        List<HomeBase> lHomeBase = HomeBaseBL.GetHomeBases();
        if (lHomeBase != null && lHomeBase.size() > 0) {
            for (int i = 0; i < lHomeBase.size(); i++) {
                if (lHomeBase.get(i).getHomeBaseId() == sHosHomeBaseId) {
                    homeBase = lHomeBase.get(i);
                    break;
                }
            }
        }

        // Home Base
        printDateCell = new PdfPCell(new Phrase(homeBase == null ? "" : homeBase.getHomeBaseAddress(), font));
        printDateCell.setColspan(3);
        tableData.addCell(printDateCell);

        // One empty line used as vertical spacing between blocks.
        Paragraph blankRow = new Paragraph(Chunk.NEWLINE);

        // PDF Header
        document.add(tableData);
        document.add(blankRow);

        if (img != null)
            document.add(img);

        // Legend with two columns: a colored dash sample aligned right and its meaning aligned
        // left, drawn without borders.
        PdfPTable graphKey = new PdfPTable(2);
        graphKey.setWidthPercentage(100);

        // Blue dashes for personal conveyance and yard moves, red dashes for exemption mode. These
        // are meant to match how the chart draws those periods.
        Font smFont = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.NORMAL, new BaseColor(27, 119, 193));
        PdfPCell graphKeyDashBlue = new PdfPCell(new Phrase("---------", smFont));
        graphKeyDashBlue.setHorizontalAlignment(Element.ALIGN_RIGHT);
        graphKeyDashBlue.setBorder(0);
        graphKey.addCell(graphKeyDashBlue);
        PdfPCell graphKeyDashBlueTxt = new PdfPCell(new Phrase(MyApplication.GetAppContext()
                .getString(R.string.personal_conveyance_yard_moves), font));
        graphKeyDashBlueTxt.setHorizontalAlignment(Element.ALIGN_LEFT);
        graphKeyDashBlueTxt.setBorder(0);
        graphKey.addCell(graphKeyDashBlueTxt);

        smFont = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.NORMAL, new BaseColor(255, 0, 0));
        PdfPCell graphKeyDashRed = new PdfPCell(new Phrase("---------", smFont));
        graphKeyDashRed.setHorizontalAlignment(Element.ALIGN_RIGHT);
        graphKeyDashRed.setBorder(0);
        graphKey.addCell(graphKeyDashRed);
        PdfPCell graphKeyDashRedTxt = new PdfPCell(new Phrase(MyApplication.GetAppContext()
                .getString(R.string.text_exemption_mode_view), font));
        graphKeyDashRedTxt.setHorizontalAlignment(Element.ALIGN_LEFT);
        graphKeyDashRedTxt.setBorder(0);
        graphKey.addCell(graphKeyDashRedTxt);

        // If exemption reason is not empty, add it to the PDF
        if (chartDay != null && chartDay.getDataManager() != null
                && chartDay.getDataManager().getTextReasonExemption() != null && chartDay.getDataManager().getTextReasonExemption().length() > 0) {

            PdfPCell graphKeyTxt = new PdfPCell(new Phrase(MyApplication.GetAppContext()
                    .getString(R.string.text_reason_exemption), smFont));
            graphKeyTxt.setHorizontalAlignment(Element.ALIGN_RIGHT);
            graphKeyTxt.setBorder(0);
            graphKey.addCell(graphKeyTxt);

            graphKeyTxt = new PdfPCell(new Phrase(chartDay.getDataManager().getTextReasonExemption(), font));
            graphKeyTxt.setHorizontalAlignment(Element.ALIGN_LEFT);
            graphKeyTxt.setBorder(0);
            graphKey.addCell(graphKeyTxt);
        }

        document.add(graphKey);
        document.add(blankRow);

        // PDF Log Detail
        document.add(tableLog);
    }
}
