/*
 * Writes one A4 PDF of a driver's Canadian duty records and returns the file, or null when any
 * step fails. CreateELDRecordsPDF checks storage, builds the file name, opens the document and
 * calls writeDay for each calendar day whose start lies before the end date. writeDay has ExportBL
 * fill the ELDDataFile with that day's report and then reads it back, so that object is shared
 * state rewritten for every day. The static helpers turn report data into table cells, joined text
 * and labels.
 */
package apollo.hos.export;

import bussinessLogic.ExportBL;

import com.github.mikephil.charting.charts.LineChart;
import com.itextpdf.text.BaseColor;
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
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.csv.ELDDataFile;
import modelClasses.export.LogbookCMV;
import modelClasses.export.LogbookEvent;
import modelClasses.export.LogbookHeader;
import modelClasses.export.LogbookRemark;
import modelClasses.export.LogbookReport;
import modelClasses.export.LogbookReportUnidentified;

import services.ApolloLogger;

import utils.Utils;

import utilsGraph.LogbookChart;

/**
 * Builds the Canadian ELD records PDF (print/display at a roadside inspection), one page per day
 * from the start date up to the end date: the day's header (carrier, driver, co-driver, cycle,
 * operating zone, deferral, vehicles, ELD, indicators), the graph grid, the events in their four
 * groups, the remarks and, when there were any, the unidentified driving records. The day's data
 * comes from ExportBL.CreateLogbookReportData. Also names Canadian export files.
 */
public class ExportDataManagerCanada {

    private static final String TAG = ExportDataManagerCanada.class.getSimpleName();

    /**
     * Created lazily by getInstance and kept in this static field for the rest of the process.
     */
    private static ExportDataManagerCanada exportDataManagerCanada = null;

    // region SINGLETON
    public static ExportDataManagerCanada getInstance() {
        try {
            if (exportDataManagerCanada == null) {
                exportDataManagerCanada = new ExportDataManagerCanada();
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getInstance(): ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }

        return exportDataManagerCanada;
    }
    // endregion

    /**
     * Canadian driver names often carry accents and apostrophes (for example "D'Aoust-Bélanger");
     * the file name keeps them as plain letters: accents are dropped and any character other than
     * a letter, digit, '-', '_' or '.' becomes '_'.
     */
    public static String getCanadaModifiedFileName(String fileName) {
        if (fileName == null) {
            return null;
        }
        // NFD splits an accented letter into its base letter plus a combining mark, and \p{M}
        // removes the marks, so é becomes e.
        String plain = Normalizer.normalize(fileName, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        // Example: D'Aoust-Bélanger.pdf becomes D_Aoust-Belanger.pdf, with the apostrophe replaced
        // and the dash and dot kept.
        return plain.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    /**
     * Returns null when the PDF could not be built.
     */
    public File CreateELDRecordsPDF(ELDDataFile eldDataFile) {
        File file = null;
        Document document = new Document(PageSize.A4);
        try {
            Driver driver = eldDataFile.getDriver();
            // These early returns come before any file is created, so nothing is left on storage.
            if (driver == null) {
                return null;
            }
            if (!Utils.isExternalStorageAvailable() || Utils.isExternalStorageReadOnly()) {
                return null;
            }
            File dir = Utils.getAlbumStorageDirHOS();
            if (dir == null) {
                return null;
            }

            // The file-name date and the day stepping both use the driver's time zone.
            TimeZone timeZone = TimeZone.getTimeZone(driver.TimeZone());
            SimpleDateFormat sdFormatForFile = new SimpleDateFormat("MMddyy", Locale.US);
            sdFormatForFile.setTimeZone(timeZone);

            // Same name pattern as the US records: five characters of the last name, license
            // digits, export date.
            String driverName = driver.getLastName();
            // A last name longer than five characters is cut to its first five, so Martinez gives
            // Marti; a shorter one is padded by RightPad with '_' to length five.
            if (driverName.length() < 5) {
                driverName = Utils.RightPad(driverName, 5, '_');
            } else {
                driverName = driverName.substring(0, 5);
            }
            String license = driver.getLicenseNumber().replace("-", "");
            // Takes the last two characters of the license without dashes, or all of it when
            // shorter: AB-1234 gives 34.
            driverName += license.substring(Math.max(0, license.length() - 2));
            driverName += Utils.GetNumericDigitsOfDriverLicense(driver.getLicenseNumber());
            // The date of the export, not of the records, as MMddyy.
            driverName += sdFormatForFile.format(Calendar.getInstance().getTime());
            String fileName = getCanadaModifiedFileName(driverName + '-' + "000000000" + ".pdf");

            file = new File(dir, fileName);
            // A file with the same name is deleted first so the new PDF replaces it.
            if (file.exists()) {
                file.delete();
            }
            PdfWriter.getInstance(document, new FileOutputStream(file));
            document.open();

            // Adding one DATE keeps the wall-clock time of day in the driver's zone, so a
            // daylight-saving change gives a 23- or 25-hour step rather than a drift.
            GregorianCalendar gCalendar = new GregorianCalendar(timeZone);
            Date day = eldDataFile.getStartDate();
            while (day.getTime() < eldDataFile.getEndDate().getTime()) {
                writeDay(document, eldDataFile, driver, day);

                gCalendar.setTime(day);
                gCalendar.add(Calendar.DATE, 1);
                day = gCalendar.getTime();
                // A new page is started only when another day follows, so no blank page ends the
                // file.
                if (day.getTime() < eldDataFile.getEndDate().getTime()) {
                    document.newPage();
                }
            }
            document.close();
        } catch (Exception ex) {
            // Any failure, including writeDay's DocumentException for a day without a report,
            // aborts the whole file and returns null.
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CreateELDRecordsPDF: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
            // Closing is tried only while the document is open; a failing close is logged and the
            // result is still null.
            if (document.isOpen()) {
                try {
                    document.close();
                } catch (Exception closeEx) {
                    ApolloLogger.getInstance().e(TAG, "Exception", closeEx);
                }
            }
            return null;
        }
        return file;
    }

    private void writeDay(Document document, ELDDataFile eldDataFile, Driver driver, Date day) throws DocumentException {
        Font font = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.NORMAL);
        Font bold = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.BOLD);
        Font title = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD);
        TimeZone timeZone = TimeZone.getTimeZone(driver.TimeZone());
        SimpleDateFormat sdTime = new SimpleDateFormat("HH:mm:ss", Locale.US);
        sdTime.setTimeZone(timeZone);

        // The report is read back from eldDataFile after this call, so the call must come first,
        // and each day overwrites the previous day's report.
        ExportBL.CreateLogbookReportData(eldDataFile, day, null);
        LogbookReport report = eldDataFile.getLogbookReport();
        // A day without a header stops the whole export through this exception rather than
        // producing an empty page.
        if (report == null || report.getHeader() == null) {
            throw new DocumentException("No records for " + day);
        }
        LogbookHeader header = report.getHeader();

        Paragraph paragraphTitle = new Paragraph("ELD Record of Duty Status (Canada)", title);
        paragraphTitle.setAlignment(Element.ALIGN_CENTER);
        document.add(paragraphTitle);
        document.add(new Paragraph(" "));

        // Four columns hold two label-value pairs per row, and the 24 pairs below fill 12 complete
        // rows; an odd count would leave the last row unfinished, and iText does not write an
        // unfinished row.
        PdfPTable headerTable = new PdfPTable(4);
        headerTable.setWidthPercentage(100);
        addPair(headerTable, "Record Date", header.getRecordDate(), bold, font);
        addPair(headerTable, "24 Period Starting Time", header.getDayStartingTime() + " (UTC " + header.getUtcTimeZoneOffset() + ")", bold, font);
        addPair(headerTable, "Carrier", header.getCarrierName(), bold, font);
        addPair(headerTable, "Carrier Address", header.getCarrierAddress(), bold, font);
        addPair(headerTable, "Home Terminal Address", header.getHomeBaseAddress(), bold, font);
        addPair(headerTable, "Operating Zone", String.valueOf(header.getOperatingZone()), bold, font);
        addPair(headerTable, "Driver", header.getDriverLastName() + ", " + header.getDriverName() + " (" + header.getDriverUserName() + ")", bold, font);
        addPair(headerTable, "Driver Licence", header.getDriverLicenceNumber() + " " + header.getDriverLicenceJurisdiction(), bold, font);
        // The co-driver cell stays empty when there is no co-driver last name.
        addPair(headerTable, "Co-Driver", header.getCoDriverLastName() == null ? "" : header.getCoDriverLastName() + ", " + header.getCoDriverName() + " (" + header.getCoDriverUserName() + ")", bold, font);
        addPair(headerTable, "Exempt Driver Status", header.getExemptDriverStatus(), bold, font);
        addPair(headerTable, "Cycle (days)", String.valueOf(header.getCycle()), bold, font);
        addPair(headerTable, "Off-duty Time Deferral", header.getOffDutyTimeDeferral(), bold, font);
        addPair(headerTable, "Vehicles", vehicles(header.getTractors()), bold, font);
        addPair(headerTable, "Trailers", vehicles(header.getTrailerNumber()), bold, font);
        addPair(headerTable, "ELD Provider", header.getEldProvider(), bold, font);
        addPair(headerTable, "ELD Identifier", header.getEldIdentifier(), bold, font);
        addPair(headerTable, "ELD Certification", header.getEldCertificationId(), bold, font);
        addPair(headerTable, "ELD Authentication Value", header.getEldAuthenticationValue(), bold, font);
        addPair(headerTable, "Data Diagnostic Indicators", indicators(header.getDataDiagnosticStatus()), bold, font);
        addPair(headerTable, "ELD Malfunction Indicators", indicators(header.getDataMalfunctionStatus()), bold, font);
        // Any positive count of unidentified driving records shows Yes.
        addPair(headerTable, "Unidentified Driving Records", header.getUnidentifiedDrivingRecords() > 0 ? "Yes" : "No", bold, font);
        addPair(headerTable, "Current Location", header.getCurrentLocation() + " (" + header.getLatitude() + ", " + header.getLongitude() + ")", bold, font);
        addPair(headerTable, "File Comment", header.getFileComment(), bold, font);
        addPair(headerTable, "Print/Display Date", header.getCurrentDatetime(), bold, font);
        document.add(headerTable);
        document.add(new Paragraph(" "));

        Image img = graph(eldDataFile.getmChart(), driver, day, eldDataFile.isChartPainted());
        if (img != null) {
            // Scales down, keeping the aspect ratio, to the A4 width less 72 points, about 523
            // points wide and at most 200 tall.
            img.scaleToFit(PageSize.A4.getWidth() - 72, 200);
            document.add(img);
            document.add(new Paragraph(" "));
        }

        // Each of the four groups gets its title and header row even when its list is null; only a
        // null events object skips them all.
        if (report.getEvents() != null) {
            addEvents(document, "Duty Status Changes", report.getEvents().getList1(), sdTime, bold, font);
            addEvents(document, "Certifications, Logins/Logouts, Diagnostics and Malfunctions", report.getEvents().getList2(), sdTime, bold, font);
            addEvents(document, "Off-duty Time Deferral, Cycle and Operating Zone Changes", report.getEvents().getList3(), sdTime, bold, font);
            addEvents(document, "Engine Power-up and Shut-down", report.getEvents().getList4(), sdTime, bold, font);
        }
        addRemarks(document, report.getRemarks(), sdTime, bold, font);

        // Unidentified records are added only when the header counts some and an unidentified
        // driver is set; their report is then built for the same day.
        if (header.getUnidentifiedDrivingRecords() > 0 && eldDataFile.getDriverUnidentified() != null) {
            ExportBL.CreateUnidentifiedLogbookReportData(eldDataFile, day, null);
            LogbookReportUnidentified unidentified = eldDataFile.getLogbookReportUnidentified();
            if (unidentified != null && unidentified.getEvents() != null) {
                addEvents(document, "Unidentified Driving Records", unidentified.getEvents().getList1(), sdTime, bold, font);
            }
        }
    }

    /**
     * The day's graph: drawn for the day, or the chart as painted by the screen.
     */
    private Image graph(LineChart chart, Driver driver, Date day, boolean chartPainted) {
        try {
            // A chart already painted by the screen is rendered as it is; otherwise a LogbookChart
            // is drawn for this day on the same chart.
            if (chartPainted) {
                return Utils.startGraph(chart);
            }
            return Utils.startGraph(new LogbookChart(chart, driver, day).getGraph());
        } catch (Exception ex) {
            ApolloLogger.getInstance().e(TAG, "Graph of " + day, ex);
            // A failed graph only leaves the image out; the rest of the page is still written.
            return null;
        }
    }

    private static void addPair(PdfPTable table, String label, String value, Font bold, Font font) {
        PdfPCell labelCell = new PdfPCell(new Phrase(label, bold));
        labelCell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(labelCell);
        // A null value becomes an empty cell, so the row still gets both of its cells.
        table.addCell(new PdfPCell(new Phrase(value == null ? "" : value, font)));
    }

    /**
     * Joins the non-empty vehicle numbers with a comma and a line break, adding the VIN in
     * parentheses when present: 101 with VIN X1, one with no number and 102 without a VIN give 101
     * (X1), then 102 on the next line.
     */
    private static String vehicles(List<LogbookCMV> cmvs) {
        StringBuilder text = new StringBuilder();
        if (cmvs != null) {
            for (LogbookCMV cmv : cmvs) {
                if (cmv.getNumber() == null || cmv.getNumber().isEmpty())
                    continue;
                if (text.length() > 0)
                    text.append(",\n");
                text.append(cmv.getNumber());
                if (cmv.getVin() != null && !cmv.getVin().isEmpty())
                    text.append(" (").append(cmv.getVin()).append(")");
            }
        }
        return text.toString();
    }

    /**
     * Codes whose status is 1 (set), or "No".
     */
    private static String indicators(Map<String, ?> codes) {
        StringBuilder text = new StringBuilder();
        if (codes != null) {
            for (Map.Entry<String, ?> code : codes.entrySet()) {
                // A value of any other type counts as inactive. Example: A as a malfunction with
                // status 1 and B as a diagnostic with status 0 give A; if both were inactive the
                // result would be No. Keys follow the map's iteration order.
                boolean active = code.getValue() instanceof utils.Core.MalfunctionCode
                        ? ((utils.Core.MalfunctionCode) code.getValue()).getStatus() == 1
                        : code.getValue() instanceof utils.Core.DiagnosticCode && ((utils.Core.DiagnosticCode) code.getValue()).getStatus() == 1;
                if (active) {
                    if (text.length() > 0)
                        text.append(", ");
                    text.append(code.getKey());
                }
            }
        }
        return text.length() > 0 ? text.toString() : "No";
    }

    /**
     * Origin codes 1 to 4 map to their labels; any other code prints as an empty cell.
     */
    private static String origin(int eventOrigin) {
        switch (eventOrigin) {
            case 1:
                return "Auto";
            case 2:
                return "Driver";
            case 3:
                return "Requested";
            case 4:
                return "Assumed";
            default:
                return "";
        }
    }

    private static void addEvents(Document document, String title, List<LogbookEvent> events, SimpleDateFormat sdTime, Font bold, Font font) throws DocumentException {
        document.add(new Paragraph(title, bold));
        // The relative widths sum to 10.8, so Location gets 3/10.8, about 28% of the table width.
        PdfPTable table = new PdfPTable(new float[]{1f, 1.2f, 2f, 3f, 1.4f, 1.2f, 1f});
        table.setWidthPercentage(100);
        for (String column : new String[]{"Seq. ID", "Time", "Event", "Location", "Odometer", "Eng. Hours", "Origin"}) {
            PdfPCell cell = new PdfPCell(new Phrase(column, bold));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            table.addCell(cell);
        }
        if (events != null) {
            for (LogbookEvent event : events) {
                table.addCell(new PdfPCell(new Phrase(event.getEventSequenceId(), font)));
                // Timestamps are epoch seconds, shown in the driver's zone on a 24-hour clock.
                table.addCell(new PdfPCell(new Phrase(sdTime.format(new Date(event.getEpochTimestamp() * 1000)), font)));
                String description = event.getEventDescription() == null ? "" : event.getEventDescription();
                // Additional info, when present, follows the description after one space.
                if (event.getAdditionalInfo() != null && !event.getAdditionalInfo().isEmpty())
                    description += " " + event.getAdditionalInfo();
                table.addCell(new PdfPCell(new Phrase(description, font)));
                table.addCell(new PdfPCell(new Phrase(event.getGeoLocation() == null ? "" : event.getGeoLocation(), font)));
                // The cast drops the fraction, so 1234.9 prints as 1234.
                table.addCell(new PdfPCell(new Phrase(String.valueOf((int) event.getTotalDistance()), font)));
                table.addCell(new PdfPCell(new Phrase(String.valueOf(event.getTotalHours()), font)));
                table.addCell(new PdfPCell(new Phrase(origin(event.getEventOrigin()), font)));
            }
        }
        document.add(table);
        document.add(new Paragraph(" "));
    }

    private static void addRemarks(Document document, List<LogbookRemark> remarks, SimpleDateFormat sdTime, Font bold, Font font) throws DocumentException {
        document.add(new Paragraph("Comments/Annotations", bold));
        // Comment gets 5 of the 8.8 relative width, about 57% of the table.
        PdfPTable table = new PdfPTable(new float[]{1f, 1.2f, 1.6f, 5f});
        table.setWidthPercentage(100);
        for (String column : new String[]{"Seq. ID", "Time", "User", "Comment"}) {
            PdfPCell cell = new PdfPCell(new Phrase(column, bold));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            table.addCell(cell);
        }
        // With no remarks only the title and the header row are written.
        if (remarks != null) {
            for (LogbookRemark remark : remarks) {
                table.addCell(new PdfPCell(new Phrase(remark.getEventSequenceId(), font)));
                table.addCell(new PdfPCell(new Phrase(sdTime.format(new Date(remark.getEpochTimestamp() * 1000)), font)));
                table.addCell(new PdfPCell(new Phrase(remark.getUserName(), font)));
                table.addCell(new PdfPCell(new Phrase(remark.getRemark(), font)));
            }
        }
        document.add(table);
    }
}
