/*
 * Renders one vehicle inspection report as an A4 PDF with iText and writes it to the HOS album
 * directory. CreatePDF returns true when the file is built and false after it logs an IO or
 * document error. It builds the page from top to bottom: title, carrier and template headers, the
 * tractor table, an icon legend, each element's minor and major points, up to three trailer
 * sections, remarks, vehicle condition, three signature columns and, for the large variant, a
 * picture grid. Data comes from the Report argument and from the MySingleton driver, client and
 * vehicle profile. fillRemarks changes the Report's role remarks while points are drawn, before
 * the remarks section prints them.
 */
package bussinessLogic;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.core.content.ContextCompat;

import apollo.hos.R;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.Asset;
import modelClasses.Driver;
import modelClasses.HosClient;
import modelClasses.PictureFile;
import modelClasses.Report;
import modelClasses.VehicleCondition;
import modelClasses.dvir.DVIRDefectsStatus;
import modelClasses.dvir.DVIRFormTemplate;
import modelClasses.dvir.DVIRFormType;
import modelClasses.dvir.DVIRProgress;
import modelClasses.dvir.DVIReviewer;
import modelClasses.dvir.InspectionElement;
import modelClasses.dvir.InspectionPoint;

import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/**
 * Holds no instance state; the two static fields below are shared by every call, so they must be
 * assigned before any PDF is built.
 */
public class PDFHandler {
    /**
     * Passed to Utils.getNameDVIR when the template label is built. CreatePDF reads it as it
     * stands, so the value assigned last is used for every report.
     */
    public static Context context;
    /**
     * Every label, heading and resource-id point name is looked up through this object without a
     * null check, so it must be assigned before CreatePDF runs.
     */
    public static Resources resources;

    /**
     * isLarge picks the large filename, enables the picture page and stops fillRemarks from
     * changing remarks. nameForm picks the crane wording and turns trailer sections on or off.
     * upperCase is the fallback driver signer name. progress picks which role remark collects
     * point remarks and which signature times print. type supplies the printed form type. isSame
     * is passed on to fillRemarks. listTrailer supplies the rows for trailers 1 to 3 by index 0 to
     * 2.
     */
    public static Boolean CreatePDF(boolean isLarge, Report report, DVIRFormTemplate nameForm, String upperCase, int progress,
                                    DVIReviewer reviewer, DVIRFormType type, boolean isSame, List<Asset> listTrailer){
        // Declared before the try so that the finally block can close it on both the success and
        // the failure path. Closing finishes the PDF and closes the writer bound to it further
        // down.
        Document document = new Document(PageSize.A4);
        try
        {
            /**
             * Variable preparation
             */
            Driver driver = MySingleton.getInstance().getActiveDriver();
            // A missing client leaves the carrier name and address empty. The carrier labels are
            // still printed, with nothing after the colon, and the method does not fail.
            HosClient hosClient = MySingleton.getInstance().getHosAppClient();
            String carrierName = hosClient == null ? "" : hosClient.getCarrierName();
            String carrierAddress = hosClient == null ? "" : hosClient.getCarrierAddress();
            /**
             * Variable for date formatting
             */
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a (z)", Locale.US);
            // Used only for the signature time labels. The pattern gives a 12-hour clock with an
            // AM/PM marker and a zone name in brackets. The zone is the active driver's, or
            // US/Eastern when there is no active driver. Locale.US keeps the AM/PM and zone text
            // in English whatever the device locale is.
            dateFormat.setTimeZone(TimeZone.getTimeZone(driver != null ? driver.TimeZone(): "US/Eastern"));
            /**
             * Variables for fonts
             */
            Font fontBig = new Font(Font.FontFamily.TIMES_ROMAN, 10, Font.BOLD);
            // All text uses Times Roman between 7 and 12 points. fontSmallBold is actually 7-point
            // normal weight and serves only the subtitle and the date line. fontSmallBoldBlack is
            // the 8-point bold used in every grey table header.
            Font fontHeader = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD);
            Font fontRegular = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.NORMAL);
            Font fontBold = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.BOLD);
            Font fontSmallBold = new Font(Font.FontFamily.TIMES_ROMAN, 7, Font.NORMAL);
            Font fontSmallBoldBlack = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.BOLD, BaseColor.BLACK);
            Font fontHeaderRegular = new Font(Font.FontFamily.TIMES_ROMAN, 10, Font.NORMAL);
            /**
             * Prepare output file
             */
            String possibleLarge = isLarge ? Utils.getAlbumStorageDirHOS().toString() + "/" + report.getFilenameLarge(): Utils.getAlbumStorageDirHOS().toString() + "/" + report.getFilename();
            // The path joins the album directory with either the large or the regular filename
            // from the report, so the two variants are separate files that do not overwrite each
            // other.
            File file = new File(possibleLarge);
            // Any earlier PDF at this path is removed and an empty file is created, so a rerun
            // replaces the old output instead of leaving stale content behind.
            if (file.exists()){
                file.delete();
            }
            file.createNewFile();
            // Binds the document to a stream on the chosen path. Content can only be added after
            // open() on the next line, and nothing is written before that call.
            PdfWriter.getInstance(document, new FileOutputStream(possibleLarge));
            document.open();
            /**
             * Add title to form
             */
            String nameDVIR = resources.getString(R.string.text_driver_vehicle_inspection).toUpperCase();
            // Crane templates get their own title text. Every other template uses the generic
            // inspection title, which is also kept in nameDVIR.
            String nameLabel = nameForm.equals(DVIRFormTemplate.CRANE) ? resources.getString(R.string.crane_driver_vehicle_inspection).toUpperCase() : nameDVIR;
            Paragraph paragraphTitle = new Paragraph(nameLabel , fontHeader);
            paragraphTitle.setAlignment(Element.ALIGN_CENTER);
            // This blank paragraph is added before the title, even though the title was built
            // first, so it acts as top spacing above the heading.
            document.add(new Paragraph(" "));
            String nameAsReq = resources.getString(R.string.text_as_required).toUpperCase();
            Paragraph paragraphSubTitle = new Paragraph(nameAsReq , fontSmallBold);
            paragraphSubTitle.setAlignment(Element.ALIGN_CENTER);
            document.add(paragraphTitle);
            document.add(paragraphSubTitle);
            // The empty paragraph ends the heading block. The date line follows, aligned to the
            // right.
            document.add(new Paragraph(""));
            /**
             * Add date
             */
            Date dateTime = new Date(report.getTimestamp() * 1000L);
            // Report timestamps are in seconds. Multiplying by 1000L keeps the arithmetic in long,
            // so 3,000,000 s becomes 3,000,000,000 ms without passing the int limit. This line
            // reads the driver's zone directly and uses Utils.formatDate rather than the
            // dateFormat above, so it needs an active driver.
            Paragraph paragraphDate = new Paragraph(resources.getString(R.string.text_date).toUpperCase() +": " + Utils.formatDate(dateTime, TimeZone.getTimeZone(driver.TimeZone())), fontSmallBold);
            paragraphDate.setAlignment(Element.ALIGN_RIGHT);
            document.add(paragraphDate);
            document.add(new Paragraph(" "));
            /**
             * Create cell
             */
            PdfPCell cellDVIRData = new PdfPCell(new Phrase(""));
            // cellDVIRData is a borderless template cell that is reused section after section:
            // each section changes its phrase and alignment and then adds it again. The code
            // relies on iText's addCell storing a copy, so later changes do not alter cells that
            // were already added.
            cellDVIRData.setBorder(0);
            PdfPCell cellDVIRDataCenter = new PdfPCell(new Phrase(""));
            cellDVIRDataCenter.setBorder(0);
            cellDVIRDataCenter.setHorizontalAlignment(Element.ALIGN_CENTER);
            // Grey, centred header template with padding 5. It is reused for the column titles of
            // the tractor table and of every trailer table.
            PdfPCell cellTableHeader = new PdfPCell(new Phrase(""));
            cellTableHeader.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cellTableHeader.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellTableHeader.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cellTableHeader.setPadding(5);
            // Bordered, centred value template for the data row under each grey header. Its phrase
            // is replaced before each addCell.
            PdfPCell cellDetailTable = new PdfPCell(new Phrase(""));
            cellDetailTable.setPadding(5);
            cellDetailTable.setHorizontalAlignment(Element.ALIGN_CENTER);
            /**
             * Create header DVIR
             */
            PdfPTable tableCarrier = new PdfPTable(2);
            /**
             * Add carrier
             */
            String carrier = resources.getString(R.string.text_carrier_name).toUpperCase() + ": " + carrierName;
            // The location comes straight from the report. The carrier name comes from the client
            // read at the top and may be empty.
            String location = resources.getString(R.string.text_location).toUpperCase()+ ": " + report.getLocation();
            Paragraph pCarrier = new Paragraph(carrier, fontBig);
            Paragraph pLocation = new Paragraph(location, fontBig);
            cellDVIRData.setBorder(0);
            // The alignment is reset to left here because the same template is switched to right
            // for the location cell next. The two cells make up the single row of the two-column
            // table.
            cellDVIRData.setHorizontalAlignment(Element.ALIGN_LEFT);
            cellDVIRData.setPhrase(pCarrier);
            tableCarrier.addCell(cellDVIRData);
            /**
             * Add location
             */
            cellDVIRData.setPhrase(pLocation);
            cellDVIRData.setHorizontalAlignment(Element.ALIGN_RIGHT);
            tableCarrier.addCell(cellDVIRData);
            // The value 0 is Element.ALIGN_LEFT. With 100 percent width the table spans the page,
            // and the two columns share it equally because no widths are set.
            tableCarrier.setHorizontalAlignment(0);
            tableCarrier.setWidthPercentage(100);
            document.add(tableCarrier);
            /**
             * Add carrier address
             */
            PdfPTable tableCarrierAddress = new PdfPTable(1);
            // The remaining header lines are one-column tables built from the same template. Each
            // one sets its border and alignment again, since the template still holds whatever the
            // previous section left on it.
            String textCarrierAddress = resources.getString(R.string.text_carrier_address).toUpperCase() + ": " + carrierAddress;
            cellDVIRData.setPhrase(new Paragraph(textCarrierAddress, fontBig));
            cellDVIRData.setBorder(0);
            cellDVIRData.setHorizontalAlignment(Element.ALIGN_LEFT);
            tableCarrierAddress.addCell(cellDVIRData);
            tableCarrierAddress.setHorizontalAlignment(0);
            // No width percentage is set on this one-column table, so iText's default table width
            // applies rather than the full page width used for the carrier row.
            document.add(tableCarrierAddress);
            /**
             * Add address home base
             */
            PdfPTable tableHomebase = new PdfPTable(1);
            // The home base address is read through the active driver without a fallback, so both
            // the driver and its home base must be present at this point.
            String textHomebase = resources.getString(R.string.text_home_base_address).toUpperCase() +": "+ driver.getHomeBase().getHomeBaseAddress();
            cellDVIRData.setPhrase(new Paragraph(textHomebase, fontBig));
            cellDVIRData.setBorder(0);
            cellDVIRData.setHorizontalAlignment(Element.ALIGN_LEFT);
            tableHomebase.addCell(cellDVIRData);
            tableHomebase.setHorizontalAlignment(0);
            document.add(tableHomebase);
            /**
             * Add type
             */
            PdfPTable typeDVIR = new PdfPTable(1);
            // The form type's value is put into a formatted string resource before upper-casing,
            // so the inserted value is printed in capitals as well.
            String textTypeDVIR = resources.getString(R.string.text_type_form, type.getValue()).toUpperCase();
            cellDVIRData.setPhrase(new Paragraph(textTypeDVIR, fontBig));
            cellDVIRData.setBorder(0);
            cellDVIRData.setHorizontalAlignment(Element.ALIGN_LEFT);
            typeDVIR.addCell(cellDVIRData);
            typeDVIR.setHorizontalAlignment(0);
            document.add(typeDVIR);
            /**
             * Add name template
             */
            PdfPTable nameTemplateDVIR = new PdfPTable(1);
            // Utils.getNameDVIR maps the template enum to a display name, using the static
            // context. That name is then put into the template label string.
            String nameNewForm = Utils.getNameDVIR(nameForm, context);
            String nameTemplateForm = resources.getString(R.string.text_template_form, nameNewForm).toUpperCase();
            cellDVIRData.setPhrase(new Paragraph(nameTemplateForm, fontBig));
            cellDVIRData.setBorder(0);
            cellDVIRData.setHorizontalAlignment(Element.ALIGN_LEFT);
            nameTemplateDVIR.addCell(cellDVIRData);
            nameTemplateDVIR.setHorizontalAlignment(0);
            document.add(nameTemplateDVIR);
            /**
             * Add Vehicle information
             */
            PdfPTable tableVehicleInformationTitle = new PdfPTable(1);
            // A spacer paragraph comes before the centred vehicle or crane information title. The
            // template's alignment is changed to centre here and stays that way for later users of
            // the template.
            document.add(new Paragraph(" "));
            String vehicleInformation = resources.getString(R.string.text_vehicle_information).toUpperCase();
            // Crane templates replace the vehicle information caption with the crane caption. All
            // other templates print the vehicle caption.
            String vehicleName = nameForm.equals(DVIRFormTemplate.CRANE) ? resources.getString(R.string.crane_information_upper).toUpperCase() : vehicleInformation;
            cellDVIRData.setPhrase(new Paragraph(vehicleName, fontBig));
            cellDVIRData.setBorder(0);
            cellDVIRData.setHorizontalAlignment(Element.ALIGN_CENTER);
            tableVehicleInformationTitle.addCell(cellDVIRData);
            document.add(tableVehicleInformationTitle);
            /**
             * Create table vehicle information
             */
            PdfPTable tableVehicleInformation = new PdfPTable(5);
            // The tractor table has five columns, filled with one header row of five grey cells
            // and then one value row of five cells, so both rows are complete.
            tableVehicleInformation.setSpacingBefore(5);
            tableVehicleInformation.setSpacingAfter(5);
            tableVehicleInformation.setWidthPercentage(100);
            // Column order is number, VIN, plate, registration and odometer. The value row below
            // must add its cells in the same order to line up.
            cellTableHeader.setPhrase(new Paragraph(resources.getString(R.string.text_vehicle_number).toUpperCase(), fontSmallBoldBlack));
            tableVehicleInformation.addCell(cellTableHeader);
            cellTableHeader.setPhrase(new Paragraph(resources.getString(R.string.text_vehicle_vin).toUpperCase(), fontSmallBoldBlack));
            tableVehicleInformation.addCell(cellTableHeader);
            cellTableHeader.setPhrase(new Paragraph(resources.getString(R.string.text_vehicle_plate).toUpperCase(), fontSmallBoldBlack));
            tableVehicleInformation.addCell(cellTableHeader);
            cellTableHeader.setPhrase(new Paragraph(resources.getString(R.string.text_vehicle_register).toUpperCase(), fontSmallBoldBlack));
            tableVehicleInformation.addCell(cellTableHeader);
            /**
             * Check type and set fields of add information
             */
            String textTypeOdometer = MySingleton.getInstance().getActiveDriver().getDistanceUnitCode() == 1 ? resources.getString(R.string.text_miles).toUpperCase() : resources.getString(R.string.text_km).toUpperCase();
            // A distance unit code of 1 labels the odometer column in miles, and any other code
            // labels it in kilometres. Only the label changes: report.getOdometer() is printed as
            // stored.
            String odometer = resources.getString(R.string.text_odometer).toUpperCase() + " " + textTypeOdometer;
            cellTableHeader.setPhrase(new Paragraph(odometer, fontSmallBoldBlack));
            tableVehicleInformation.addCell(cellTableHeader);
            /**
             * Add first row information vehicle
             */
            cellDetailTable.setPhrase(new Paragraph(MySingleton.getInstance().getVehicleProfile().getTractorNumber(), fontRegular));
            tableVehicleInformation.addCell(cellDetailTable);
            String numVIN = MySingleton.getInstance().getVehicleProfile().getTractorVin();
            // Hyphens are removed from the VIN, so 1AB-23C prints as 1AB23C. The other profile
            // values are printed unchanged.
            cellDetailTable.setPhrase(new Paragraph(numVIN.replace("-", ""), fontRegular));
            tableVehicleInformation.addCell(cellDetailTable);
            cellDetailTable.setPhrase(new Paragraph(MySingleton.getInstance().getVehicleProfile().getTractorLicensePlate(), fontRegular));
            tableVehicleInformation.addCell(cellDetailTable);
            cellDetailTable.setPhrase(new Paragraph(MySingleton.getInstance().getVehicleProfile().getTractorRegistration(), fontRegular));
            tableVehicleInformation.addCell(cellDetailTable);
            // The odometer is the fifth value cell and completes the row that the five headers
            // started.
            cellDetailTable.setPhrase(new Paragraph(report.getOdometer(), fontRegular));
            tableVehicleInformation.addCell(cellDetailTable);
            // A blank paragraph after the table separates the vehicle block from the legend.
            document.add(tableVehicleInformation);
            document.add(new Paragraph(" "));
            /**
             * Add table defects
             */
            List<InspectionElement> vehicleInspectionDataElements = report.getVehicleInspectionDataElements();
            // Indices 0, 1 and 2 pick up to three trailer inspection lists. A null list suppresses
            // that trailer's section further down.
            List<InspectionElement> trailerInspectionDataElements = report.getTrailerInspectionDataElements(0);
            List<InspectionElement> trailerInspectionDataElements2 = report.getTrailerInspectionDataElements(1);
            List<InspectionElement> trailerInspectionDataElements3 = report.getTrailerInspectionDataElements(2);
            // Each status icon is taken from a bitmap drawable, compressed to PNG bytes and loaded
            // with Image.getInstance, because iText builds images from encoded bytes rather than
            // from Android bitmaps. PNG is lossless, so the quality value 100 has no effect on the
            // output.
            Bitmap bitmapNeedCorrected = ((BitmapDrawable)ContextCompat.getDrawable(MyApplication.GetAppContext(),R.drawable.defect_error_red)).getBitmap();
            ByteArrayOutputStream byteNeedCorrected = new ByteArrayOutputStream();
            bitmapNeedCorrected.compress(Bitmap.CompressFormat.PNG, 100 , byteNeedCorrected);
            byte[] bitmap2ByteArrayRed = byteNeedCorrected.toByteArray();
            Bitmap bitmapOK = ((BitmapDrawable)ContextCompat.getDrawable(MyApplication.GetAppContext(),R.drawable.defect_ok_green)).getBitmap();
            ByteArrayOutputStream byteOk = new ByteArrayOutputStream();
            bitmapOK.compress(Bitmap.CompressFormat.PNG, 100 , byteOk);
            byte[] bitmap2ByteArrayGreen = byteOk.toByteArray();
            Bitmap bitmapNotNeedCorrected = ((BitmapDrawable)ContextCompat.getDrawable(MyApplication.GetAppContext(),R.drawable.defect_not_need_repair_yellow)).getBitmap();
            ByteArrayOutputStream byteNotNeedCorrected = new ByteArrayOutputStream();
            bitmapNotNeedCorrected.compress(Bitmap.CompressFormat.PNG, 100 , byteNotNeedCorrected);
            byte[] bitmap2ByteArrayYellow = byteNotNeedCorrected.toByteArray();
            Bitmap bitmapNotSelected = ((BitmapDrawable)ContextCompat.getDrawable(MyApplication.GetAppContext(),R.drawable.defect_not_selected)).getBitmap();
            ByteArrayOutputStream byteNotSelected = new ByteArrayOutputStream();
            bitmapNotSelected.compress(Bitmap.CompressFormat.PNG, 100 , byteNotSelected);
            byte[] bitmap2ByteArrayNotSelected = byteNotSelected.toByteArray();
            Bitmap bitmapEmptyImage = ((BitmapDrawable)ContextCompat.getDrawable(MyApplication.GetAppContext(),R.drawable.empty_image)).getBitmap();
            ByteArrayOutputStream byteEmpty = new ByteArrayOutputStream();
            bitmapEmptyImage.compress(Bitmap.CompressFormat.PNG, 100 , byteEmpty);
            byte[] bitmap2ByteArrayEmpty = byteEmpty.toByteArray();
            // The empty image is the default picture for all three signature columns when no
            // signature file is found. This single instance is shared by them.
            Image imageForm = Image.getInstance(bitmap2ByteArrayEmpty);
            /**
             * Create table icon
             */
            PdfPTable tableRemarkIcon = new PdfPTable(1);
            // The legend sits in a full-width, left-placed one-column table that holds a nested
            // eight-column table.
            tableRemarkIcon.setHorizontalAlignment(0);
            tableRemarkIcon.setWidthPercentage(100);
            /**
             * Legend for icon
             */
            Paragraph pRepairDone = new Paragraph(resources.getString(R.string.text_repair_made).toUpperCase(), fontHeaderRegular);
            // These four captions match the four status icons. They appear only in the legend; the
            // rows further down show icons alone.
            Paragraph pRepairNotNeed = new Paragraph(resources.getString(R.string.text_repair_not_need).toUpperCase(), fontHeaderRegular);
            Paragraph pRepairNeed = new Paragraph(resources.getString(R.string.text_repair_need).toUpperCase(), fontHeaderRegular);
            Paragraph pRepairNotSelected = new Paragraph(resources.getString(R.string.text_not_selected).toUpperCase(), fontHeaderRegular);
            /**
             * Create legend cells for the icons
             */
            PdfPCell cellLegendRepairDone = new PdfPCell(pRepairDone);
            // Legend captions are borderless and centred, so only the icons and text show in the
            // strip.
            cellLegendRepairDone.setBorder(Rectangle.NO_BORDER);
            cellLegendRepairDone.setHorizontalAlignment(Element.ALIGN_CENTER);
            PdfPCell cellLegendRepairNotNeed = new PdfPCell(pRepairNotNeed);
            cellLegendRepairNotNeed.setBorder(Rectangle.NO_BORDER);
            cellLegendRepairNotNeed.setHorizontalAlignment(Element.ALIGN_CENTER);
            PdfPCell cellLegendRepairNeed = new PdfPCell(pRepairNeed);
            cellLegendRepairNeed.setBorder(Rectangle.NO_BORDER);
            cellLegendRepairNeed.setHorizontalAlignment(Element.ALIGN_CENTER);
            PdfPCell cellLegendRepairNotSelected = new PdfPCell(pRepairNotSelected);
            cellLegendRepairNotSelected.setBorder(Rectangle.NO_BORDER);
            cellLegendRepairNotSelected.setHorizontalAlignment(Element.ALIGN_CENTER);
            /**
             * Create current icon description repair done
             */
            Image imageRepairMade = Image.getInstance(bitmap2ByteArrayGreen);
            // The four icon cells are created once and reused everywhere: in the legend, in every
            // inspection point row and in the vehicle condition rows. Padding 3 keeps each icon
            // away from its cell edges.
            PdfPCell cellRepairDone = new PdfPCell(imageRepairMade);
            cellRepairDone.setBorder(PdfPCell.NO_BORDER);
            cellRepairDone.setPadding(3);
            /**
             * Create current icon description repair not need
             */
            Image imageRepairNotNeed = Image.getInstance(bitmap2ByteArrayYellow);
            PdfPCell cellRepairNotNeed = new PdfPCell(imageRepairNotNeed);
            cellRepairNotNeed.setBorder(0);
            cellRepairNotNeed.setPadding(3);
            /**
             * Create current icon description repair need
             */
            Image imageRepairNeed = Image.getInstance(bitmap2ByteArrayRed);
            PdfPCell cellRepairNeed = new PdfPCell(imageRepairNeed);
            cellRepairNeed.setBorder(0);
            cellRepairNeed.setPadding(3);
            /**
             * Create current icon description not selected
             */
            Image imageNotSelect = Image.getInstance(bitmap2ByteArrayNotSelected);
            PdfPCell cellNotSelect = new PdfPCell(imageNotSelect);
            cellNotSelect.setBorder(0);
            cellNotSelect.setPadding(3);
            /**
             * Create table for icon description
             */
            PdfPTable tableDescriptionIcon = new PdfPTable(8);
            // Locked widths alternate 22-point icon columns with 85-point caption columns, 428
            // points in all. The legend therefore keeps this size whatever the page width.
            tableDescriptionIcon.setTotalWidth(new float[]{22, 85, 22, 85, 22, 85, 22, 85});
            tableDescriptionIcon.setLockedWidth(true);
            /**
             * Add icon to table description
             */
            tableDescriptionIcon.addCell(cellRepairDone);
            tableDescriptionIcon.addCell(cellLegendRepairDone);
            tableDescriptionIcon.addCell(cellRepairNotNeed);
            tableDescriptionIcon.addCell(cellLegendRepairNotNeed);
            tableDescriptionIcon.addCell(cellRepairNeed);
            tableDescriptionIcon.addCell(cellLegendRepairNeed);
            tableDescriptionIcon.addCell(cellNotSelect);
            tableDescriptionIcon.addCell(cellLegendRepairNotSelected);
            /**
             * Create table precell
             */
            PdfPCell cellTableDescription = new PdfPCell();
            // The holder cell is borderless, and the nested table is added with addElement, which
            // puts the cell in composite mode where the nested table keeps its own locked widths.
            cellTableDescription.setBorder(0);
            cellTableDescription.setHorizontalAlignment(Element.ALIGN_RIGHT);
            cellTableDescription.addElement(tableDescriptionIcon);
            /**
             * Add cellTableDescription to Main Table
             */
            tableRemarkIcon.addCell(cellTableDescription);
            // The legend goes on the page once, before any inspection element, and serves every
            // section that follows.
            document.add(tableRemarkIcon);
            /**
             * Create table title symbol
             */
            PdfPTable tableTitleSymbol = new PdfPTable(1);
            // A one-column, full-width table holds the centred symbols heading that explains the
            // icon columns.
            tableTitleSymbol.setHorizontalAlignment(0);
            tableTitleSymbol.setWidthPercentage(100);
            /**
             * Add title symbol to table
             */
            Paragraph pSymbol = new Paragraph(resources.getString(R.string.text_symbols_dvir).toUpperCase(), fontHeaderRegular);
            PdfPCell cellSymbol = new PdfPCell();
            cellSymbol.setBorder(0);
            cellSymbol.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellSymbol.setPhrase(pSymbol);
            tableTitleSymbol.addCell(cellSymbol);
            // After this heading the tractor's inspection elements start. Each element is drawn as
            // a heading, a label row and one table per point row.
            document.add(tableTitleSymbol);
            /**
             * Add All Inspection element to form
             */
            for(InspectionElement inspectionElement: vehicleInspectionDataElements){
                // Positive resource ids are string resources. Ids -1 and -2 carry their own text
                // in getText(). Any other id, such as 0, prints no heading, but the element's
                // points are still drawn.
                if (inspectionElement.getResourceId() > 0){
                    document.add(new Paragraph("\n"));
                    document.add(new Paragraph(resources.getString(inspectionElement.getResourceId()).toUpperCase()));
                    document.add(new Paragraph(" "));
                }else if (inspectionElement.getResourceId() == -1 || inspectionElement.getResourceId() == -2){
                    document.add(new Paragraph("\n"));
                    document.add(new Paragraph(inspectionElement.getText().toUpperCase()));
                    document.add(new Paragraph(" "));
                }
                /**
                 * Calculate how many rows to draw
                 */
                int rows  = inspectionElement.getMinorDefects().size();
                // rows is the larger of the two list sizes. With 3 minor and 5 major points there
                // are 5 rows, and the minor column is blank in rows 3 and 4. With both lists
                // empty, only the label row below is drawn.
                if (rows < inspectionElement.getMajorDefects().size())
                    rows = inspectionElement.getMajorDefects().size();
                /**
                 * Create table minor and major table
                 */
                PdfPTable tableMinorMajor = new PdfPTable(2);
                // A two-column, full-width label row: the left half sits over the minor points and
                // the right half over the major points.
                tableMinorMajor.setWidthPercentage(100);
                /**
                 * Create cell text D
                 */
                PdfPCell cellLabelDefect = new PdfPCell(new Paragraph(" D", fontHeader));
                // The one-letter captions are printed exactly as written, with a leading space, in
                // the 12-point bold header font.
                cellLabelDefect.setBorder(Rectangle.NO_BORDER);
                /**
                 * Create cell text M
                 */
                PdfPCell cellLabelMinor = new PdfPCell(new Paragraph(" M",fontHeader));
                cellLabelMinor.setBorder(Rectangle.NO_BORDER);
                /**
                 * Create cell text O
                 */
                PdfPCell cellLabelOk = new PdfPCell(new Paragraph(" O",fontHeader));
                cellLabelOk.setBorder(Rectangle.NO_BORDER);
                /**
                 * Create cell text labelLastOne
                 */
                PdfPCell cellLabelLastOne = new PdfPCell(new Paragraph(" ", fontHeader));
                cellLabelLastOne.setBorder(Rectangle.NO_BORDER);
                /**
                 * Create table to add D, M and O cells
                 */
                PdfPTable tableLabelElement = new PdfPTable(4);
                // The label table uses the same locked widths as each point's table: 22, 22, 22
                // and 180 points. The three letters therefore sit above the three icon columns,
                // and the blank 180-point cell sits above the point name.
                tableLabelElement.setTotalWidth(new float[] { 22, 22, 22, 180 });
                tableLabelElement.setLockedWidth(true);
                tableLabelElement.addCell(cellLabelDefect);
                tableLabelElement.addCell(cellLabelMinor);
                tableLabelElement.addCell(cellLabelOk);
                tableLabelElement.addCell(cellLabelLastOne);
                /**
                 * Create cell to add table to main cell
                 */
                PdfPCell cellLabels = new PdfPCell(tableLabelElement);
                // One cellLabels instance may be added to both halves of the row, since each
                // addCell stores its own copy.
                cellLabels.setBorder(Rectangle.NO_BORDER);
                cellLabels.setVerticalAlignment(Element.ALIGN_MIDDLE);
                /**
                 *  Add labels for minor defects
                 */
                if (inspectionElement.getMinorDefects().size() > 0){
                    // A side with no points gets an empty borderless cell instead of labels, so
                    // the two-column label row still gets both of its cells.
                    tableMinorMajor.addCell(cellLabels);
                }else{
                    cellTableDescription = new PdfPCell();
                    cellTableDescription.setBorder(0);
                    // Reassigning cellTableDescription here does not touch the legend, which
                    // already holds the cell added earlier.
                    tableMinorMajor.addCell(cellTableDescription);
                }
                /**
                 * Add labels for major defects
                 */
                if (inspectionElement.getMajorDefects().size() > 0){
                    tableMinorMajor.addCell(cellLabels);
                }else{
                    cellTableDescription = new PdfPCell();
                    cellTableDescription.setBorder(0);
                    tableMinorMajor.addCell(cellTableDescription);
                }
                // The label row is added on its own table before the point rows, so it heads the
                // element even when the rows run onto the next page.
                document.add(tableMinorMajor);
                // Each iteration adds its own full-width two-column table for one pair of points,
                // so a page break can fall between any two rows.
                for(int i =0; i < rows; i++)
                {
                    /**
                     * Create main table row
                     */
                    PdfPTable table = new PdfPTable(2);
                    // Full width makes the minor and major halves split the page equally, matching
                    // the label row above.
                    table.setWidthPercentage(100);
                    /**
                     * Add first cell - Minor defects
                     */
                    if (i < inspectionElement.getMinorDefects().size()){
                        // When i passes the end of the minor list, the else branch adds a blank
                        // cell instead, which keeps the major point that follows in the right-hand
                        // column.
                        InspectionPoint inspectionPointMinor = inspectionElement.getMinorDefects().get(i);
                        PdfPTable tableInspectionPoint = new PdfPTable(4);
                        // The point table uses the same locked widths as the label row so that its
                        // icons line up under the column letters.
                        tableInspectionPoint.setTotalWidth(new float[] { 22, 22, 22, 180 });
                        tableInspectionPoint.setLockedWidth(true);
                        /**
                         * Add first cell defect indicator
                         */
                        if (inspectionPointMinor.isSelected()){
                            // A selected point gets the repair-needed icon in the first column,
                            // and an unselected one gets the not-selected icon.
                            tableInspectionPoint.addCell(cellRepairNeed);
                        }else{
                            tableInspectionPoint.addCell(cellNotSelect);
                        }
                        /**
                         * Add cell mechanic review
                         */
                        if (inspectionPointMinor.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_MADE.ordinal()){
                            // The mechanic review is stored as an int and compared with
                            // DVIRDefectsStatus ordinals, so reordering that enum changes which
                            // icon is printed. A value matching none of the three ordinals shows
                            // the not-selected icon.
                            tableInspectionPoint.addCell(cellRepairDone);
                        }else if (inspectionPointMinor.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal()){
                            tableInspectionPoint.addCell(cellRepairNotNeed);
                        }else if (inspectionPointMinor.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_NEED.ordinal()){
                            tableInspectionPoint.addCell(cellRepairNeed);
                        }else{
                            tableInspectionPoint.addCell(cellNotSelect);
                        }
                        /**
                         * Add cell other review
                         */
                        if (inspectionPointMinor.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_MADE.ordinal()){
                            // The third column maps the other reviewer's status to icons in the
                            // same way as the mechanic column, using the same ordinals.
                            tableInspectionPoint.addCell(cellRepairDone);
                        }else if (inspectionPointMinor.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal()){
                            tableInspectionPoint.addCell(cellRepairNotNeed);
                        }else if (inspectionPointMinor.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_NEED.ordinal()){
                            tableInspectionPoint.addCell(cellRepairNeed);
                        }else{
                            tableInspectionPoint.addCell(cellNotSelect);
                        }
                        /**
                         * Add inspection point name
                         */
                        Paragraph paragraphInspectionPoint;
                        // A positive resource id takes the name from string resources. A zero or
                        // negative id uses getResourceText, which must then be non-null, since it
                        // is upper-cased without a check.
                        if (inspectionPointMinor.getResourceId() > 0){
                            paragraphInspectionPoint = new Paragraph(resources.getString(inspectionPointMinor.getResourceId()).toUpperCase(), fontRegular);
                        }else{
                            paragraphInspectionPoint = new Paragraph(inspectionPointMinor.getResourceText().toUpperCase(), fontRegular);
                        }
                        // The name goes in the fourth, 180-point column as a borderless cell, so
                        // long names wrap inside that width.
                        PdfPCell cellName = new PdfPCell(paragraphInspectionPoint);
                        cellName.setBorder(0);
                        tableInspectionPoint.addCell(cellName);
                        /**
                         * Put inspection point to main table
                         */
                        PdfPCell cellTableHolder = new PdfPCell(tableInspectionPoint);
                        // The nested point table is wrapped in a borderless, vertically centred
                        // cell so that it can occupy one half of the row table.
                        cellTableHolder.setBorder(0);
                        cellTableHolder.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        table.addCell(cellTableHolder);
                        // fillRemarks runs once for each point that is drawn and merges that
                        // point's remark into the role remark chosen by progress. This has to
                        // happen before the remarks section below, which prints the merged text.
                        fillRemarks(progress, report, inspectionPointMinor, isLarge, isSame);
                    }else{
                        // The blank cell holds a single space, so the empty half of the row still
                        // has the height of a text line.
                        PdfPCell cellEmpty = new PdfPCell(new Paragraph(" "));
                        cellEmpty.setBorder(0);
                        table.addCell(cellEmpty);
                    }
                    /**
                     * Add second cell - Major defects
                     */
                    if (i < inspectionElement.getMajorDefects().size()){
                        // The right-hand half repeats the minor layout for the major point at the
                        // same index. Any change to the icon rules here normally needs the same
                        // change on the minor side and in every trailer section.
                        InspectionPoint inspectionPointMajor = inspectionElement.getMajorDefects().get(i);
                        PdfPTable tableInspectionPoint = new PdfPTable(4);
                        tableInspectionPoint.setTotalWidth(new float[] { 22, 22, 22, 180 });
                        tableInspectionPoint.setLockedWidth(true);
                        /**
                         * Add first cell defect indicator
                         */
                        if (inspectionPointMajor.isSelected()){
                            // Major points use the same selection icon rule as minor points. The
                            // row table does not tell minor and major icons apart; only the column
                            // does.
                            tableInspectionPoint.addCell(cellRepairNeed);
                        }else{
                            tableInspectionPoint.addCell(cellNotSelect);
                        }
                        /**
                         * Add cell mechanic review
                         */
                        if (inspectionPointMajor.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_MADE.ordinal()){
                            // Mechanic status for a major point, using the same ordinal mapping as
                            // on the minor side.
                            tableInspectionPoint.addCell(cellRepairDone);
                        }else if (inspectionPointMajor.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal()){
                            tableInspectionPoint.addCell(cellRepairNotNeed);
                        }else if (inspectionPointMajor.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_NEED.ordinal()){
                            tableInspectionPoint.addCell(cellRepairNeed);
                        }else{
                            tableInspectionPoint.addCell(cellNotSelect);
                        }
                        /**
                         * Add cell other review
                         */
                        if (inspectionPointMajor.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_MADE.ordinal()){
                            // Other-reviewer status for a major point, drawn in the third icon
                            // column.
                            tableInspectionPoint.addCell(cellRepairDone);
                        }else if (inspectionPointMajor.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal()){
                            tableInspectionPoint.addCell(cellRepairNotNeed);
                        }else if (inspectionPointMajor.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_NEED.ordinal()){
                            tableInspectionPoint.addCell(cellRepairNeed);
                        }else{
                            tableInspectionPoint.addCell(cellNotSelect);
                        }
                        /**
                         * Add inspection point name
                         */
                        Paragraph paragraphInspectionPoint;
                        // Name lookup for the major point; the same rule applies as for minor
                        // points: a positive id is a resource, otherwise the stored text.
                        if (inspectionPointMajor.getResourceId() > 0){
                            paragraphInspectionPoint = new Paragraph(resources.getString(inspectionPointMajor.getResourceId()).toUpperCase(), fontRegular);
                        }else{
                            paragraphInspectionPoint = new Paragraph(inspectionPointMajor.getResourceText().toUpperCase(), fontRegular);
                        }
                        PdfPCell cellName = new PdfPCell(paragraphInspectionPoint);
                        cellName.setBorder(0);
                        tableInspectionPoint.addCell(cellName);
                        /**
                         * Put inspection point to main table
                         */
                        PdfPCell cellTableHolder = new PdfPCell(tableInspectionPoint);
                        cellTableHolder.setBorder(0);
                        cellTableHolder.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        table.addCell(cellTableHolder);
                        // Within a row the minor point is merged before the major point. With one
                        // of each, the role remark ends as the minor remark followed by the major
                        // remark.
                        fillRemarks(progress, report, inspectionPointMajor, isLarge, isSame);
                    }else{
                        PdfPCell cellEmpty = new PdfPCell(new Paragraph(" "));
                        cellEmpty.setBorder(0);
                        table.addCell(cellEmpty);
                    }
                    // The finished row goes on the page straight away, so rows appear in list
                    // order, index 0 first.
                    document.add(table);
                }
            }
            // A blank paragraph separates the tractor points from whatever follows, which is
            // either the trailer pages or the remarks page.
            document.add(new Paragraph(" "));
            /**
             * Add trailer 1 information to form
             */
            if (!nameForm.equals(DVIRFormTemplate.CRANE)){
                // The trailer 2 and trailer 3 checks sit inside this block, so if the first
                // trailer list is null, no trailer section prints, even when later lists exist.
                if (trailerInspectionDataElements != null){
                    /**
                     * Add title trailer information
                     */
                    PdfPTable tableTrailerInformationTitle = new PdfPTable(1);
                    // Each trailer section starts on a new page. The title cell reuses
                    // cellDVIRData, which still has the centred alignment and zero border set for
                    // the vehicle information title.
                    document.newPage();
                    cellDVIRData.setPhrase(new Paragraph(resources.getString(R.string.text_trailer_information).toUpperCase(), fontBig));
                    tableTrailerInformationTitle.addCell(cellDVIRData);
                    document.add(tableTrailerInformationTitle);
                    /**
                     * Create table trailer information
                     */
                    PdfPTable tableTrailerInformation = new PdfPTable(5);
                    tableTrailerInformation.setSpacingBefore(5);
                    tableTrailerInformation.setSpacingAfter(5);
                    tableTrailerInformation.setWidthPercentage(100);
                    /**
                     * Add trailer number title to table
                     */
                    cellTableHeader.setPhrase(new Paragraph(resources.getString(R.string.text_trailer_number).toUpperCase(), fontSmallBoldBlack));
                    // The header template is reused with new text. Its grey fill, padding and
                    // centring carry over from the tractor table.
                    tableTrailerInformation.addCell(cellTableHeader);
                    /**
                     * Add trailer vin to table
                     */
                    String labelVIN = resources.getString(R.string.text_vehicle_vin).toUpperCase();
                    // The VIN, plate and register captions are the same strings used for the
                    // tractor table.
                    cellTableHeader.setPhrase(new Paragraph(labelVIN, fontSmallBoldBlack));
                    tableTrailerInformation.addCell(cellTableHeader);
                    /**
                     * Add trailer plate to table
                     */
                    String labelPlate = resources.getString(R.string.text_vehicle_plate).toUpperCase();
                    cellTableHeader.setPhrase(new Paragraph(labelPlate, fontSmallBoldBlack));
                    tableTrailerInformation.addCell(cellTableHeader);
                    /**
                     * Add trailer register to table
                     */
                    String labelState = resources.getString(R.string.text_vehicle_register).toUpperCase();
                    cellTableHeader.setPhrase(new Paragraph(labelState, fontSmallBoldBlack));
                    tableTrailerInformation.addCell(cellTableHeader);
                    /**
                     * Add seal number to table
                     */
                    String labelSeal = resources.getString(R.string.text_seal_number).toUpperCase();
                    // The fifth column holds the seal number, where the tractor table has the
                    // odometer.
                    cellTableHeader.setPhrase(new Paragraph(labelSeal, fontSmallBoldBlack));
                    tableTrailerInformation.addCell(cellTableHeader);

                    /**
                     * Add row information trailer
                     */
                    if (listTrailer.size() > 0 && listTrailer.get(0) != null){
                        // Null asset fields become empty strings, so a missing VIN or plate prints
                        // as an empty cell instead of failing.
                        String number = listTrailer.get(0).getNumber() == null ? "" : listTrailer.get(0).getNumber();
                        String vin = listTrailer.get(0).getVin() == null ? "" : listTrailer.get(0).getVin();
                        String plate = listTrailer.get(0).getPlate() == null ? "" : listTrailer.get(0).getPlate();
                        String registration = listTrailer.get(0).getRegistrationState() == null ? "" : listTrailer.get(0).getRegistrationState();
                        cellDetailTable.setPhrase(new Paragraph(number, fontRegular));
                        tableTrailerInformation.addCell(cellDetailTable);
                        cellDetailTable.setPhrase(new Paragraph(vin, fontRegular));
                        tableTrailerInformation.addCell(cellDetailTable);
                        cellDetailTable.setPhrase(new Paragraph(plate, fontRegular));
                        tableTrailerInformation.addCell(cellDetailTable);
                        cellDetailTable.setPhrase(new Paragraph(registration, fontRegular));
                        tableTrailerInformation.addCell(cellDetailTable);
                        // The seal number comes from the report, not from the asset, so every
                        // trailer section prints the same seal number.
                        cellDetailTable.setPhrase(new Paragraph(report.getSealNumber(), fontRegular));
                        tableTrailerInformation.addCell(cellDetailTable);
                    }
                    document.add(tableTrailerInformation);
                    // A blank paragraph separates the trailer table from the first trailer element
                    // heading.
                    document.add(new Paragraph(" "));

                    /**
                     * Add defects to form
                     */
                    for(InspectionElement inspectionElement: trailerInspectionDataElements){
                        // For resource-id headings the line break comes after the heading here,
                        // while the tractor loop puts one before it. The custom-text branch keeps
                        // the tractor spacing.
                        if (inspectionElement.getResourceId() > 0){
                            document.add(new Paragraph(resources.getString(inspectionElement.getResourceId()).toUpperCase()));
                            document.add(new Paragraph("\n"));
                        }else if (inspectionElement.getResourceId() == -1 || inspectionElement.getResourceId() == -2){
                            document.add(new Paragraph("\n"));
                            document.add(new Paragraph(inspectionElement.getText().toUpperCase()));
                            document.add(new Paragraph(" "));
                        }
                        /**
                         * Calculate how many rows to draw
                         */
                        int rows  = inspectionElement.getMinorDefects().size();
                        // The row count again follows the longer list. With 0 minor and 2 major
                        // points there are 2 rows, each with a blank left half.
                        if (rows < inspectionElement.getMajorDefects().size()){
                            rows = inspectionElement.getMajorDefects().size();
                        }
                        /**
                         * Create table minor and major table
                         */
                        PdfPTable tableMinorMajor = new PdfPTable(2);
                        // The label row is built fresh for each trailer element, in the same way
                        // as for the tractor elements.
                        tableMinorMajor.setWidthPercentage(100);
                        /**
                         * Create cell text D
                         */
                        PdfPCell cellLabelDefect = new PdfPCell(new Paragraph(" D", fontHeader));
                        cellLabelDefect.setBorder(Rectangle.NO_BORDER);
                        /**
                         * Create cell text M
                         */
                        PdfPCell cellLabelMinor = new PdfPCell(new Paragraph(" M",fontHeader));
                        cellLabelMinor.setBorder(Rectangle.NO_BORDER);
                        /**
                         * Create cell text O
                         */
                        PdfPCell cellLabelOk = new PdfPCell(new Paragraph(" O",fontHeader));
                        cellLabelOk.setBorder(Rectangle.NO_BORDER);
                        /**
                         * Create cell text labelLastOne
                         */
                        PdfPCell cellLabelLastOne = new PdfPCell(new Paragraph(" ", fontHeader));
                        cellLabelLastOne.setBorder(Rectangle.NO_BORDER);
                        /**
                         * Create table to add D, M and O cells
                         */
                        PdfPTable tableLabelElement = new PdfPTable(4);
                        // The locked widths add up to 246 points, which fits inside half of the
                        // page row so the labels keep their spacing.
                        tableLabelElement.setTotalWidth(new float[] { 22, 22, 22, 180 });
                        tableLabelElement.setLockedWidth(true);
                        tableLabelElement.addCell(cellLabelDefect);
                        tableLabelElement.addCell(cellLabelMinor);
                        tableLabelElement.addCell(cellLabelOk);
                        tableLabelElement.addCell(cellLabelLastOne);
                        /**
                         * Create cell to add table to main cell
                         */
                        PdfPCell cellLabels = new PdfPCell(tableLabelElement);
                        // The labels cell is borderless and vertically centred, so the letters sit
                        // level with the icon cells below.
                        cellLabels.setBorder(Rectangle.NO_BORDER);
                        cellLabels.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        /**
                         *  Add labels for minor defects
                         */
                        if (inspectionElement.getMinorDefects().size() > 0){
                            // Only a side that has points gets the letter labels. An empty side
                            // keeps its half of the row blank.
                            tableMinorMajor.addCell(cellLabels);
                        }else{
                            // The replacement cellTableDescription is a plain borderless cell. Its
                            // old legend content went into the legend table earlier and is not
                            // affected.
                            cellTableDescription = new PdfPCell();
                            cellTableDescription.setBorder(0);
                            tableMinorMajor.addCell(cellTableDescription);
                        }
                        /**
                         * Add labels for major defects
                         */
                        if (inspectionElement.getMajorDefects().size() > 0){
                            tableMinorMajor.addCell(cellLabels);
                        }else{
                            cellTableDescription = new PdfPCell();
                            cellTableDescription.setBorder(0);
                            tableMinorMajor.addCell(cellTableDescription);
                        }
                        // The trailer element's label row is added before its point rows.
                        document.add(tableMinorMajor);
                        // One two-column table is added per index, from 0 up to rows minus 1.
                        for(int i =0; i < rows; i++)
                        {
                            /**
                             * Create main table row
                             */
                            PdfPTable table = new PdfPTable(2);
                            // Each row table uses the full width, so its halves line up with the
                            // label row.
                            table.setWidthPercentage(100);
                            /**
                             * Add first cell - Minor defects
                             */
                            if (i < inspectionElement.getMinorDefects().size()){
                                // The minor point is read by index. The earlier branch makes sure
                                // i is within the minor list.
                                InspectionPoint inspectionPointMinor = inspectionElement.getMinorDefects().get(i);
                                PdfPTable tableInspectionPoint = new PdfPTable(4);
                                tableInspectionPoint.setTotalWidth(new float[] { 22, 22, 22, 180 });
                                tableInspectionPoint.setLockedWidth(true);
                                /**
                                 * Add first cell defect indicator
                                 */
                                if (inspectionPointMinor.isSelected()){
                                    // The selection icon in a trailer row follows the same rule as
                                    // in the tractor rows.
                                    tableInspectionPoint.addCell(cellRepairNeed);
                                }else{
                                    tableInspectionPoint.addCell(cellNotSelect);
                                }
                                /**
                                 * Add cell mechanic review
                                 */
                                if (inspectionPointMinor.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_MADE.ordinal()){
                                    // Mechanic status icons for a trailer minor point; an unknown
                                    // value shows the not-selected icon.
                                    tableInspectionPoint.addCell(cellRepairDone);
                                }else if (inspectionPointMinor.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal()){
                                    tableInspectionPoint.addCell(cellRepairNotNeed);
                                }else if (inspectionPointMinor.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_NEED.ordinal()){
                                    tableInspectionPoint.addCell(cellRepairNeed);
                                }else{
                                    tableInspectionPoint.addCell(cellNotSelect);
                                }
                                /**
                                 * Add cell other review
                                 */
                                if (inspectionPointMinor.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_MADE.ordinal()){
                                    // Other-reviewer status icons for a trailer minor point.
                                    tableInspectionPoint.addCell(cellRepairDone);
                                }else if (inspectionPointMinor.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal()){
                                    tableInspectionPoint.addCell(cellRepairNotNeed);
                                }else if (inspectionPointMinor.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_NEED.ordinal()){
                                    tableInspectionPoint.addCell(cellRepairNeed);
                                }else{
                                    tableInspectionPoint.addCell(cellNotSelect);
                                }
                                /**
                                 * Add inspection point name
                                 */
                                Paragraph paragraphInspectionPoint;
                                // Point name from a resource when the id is positive, otherwise
                                // from the stored text.
                                if (inspectionPointMinor.getResourceId() > 0){
                                    paragraphInspectionPoint = new Paragraph(resources.getString(inspectionPointMinor.getResourceId()).toUpperCase(), fontRegular);
                                }else{
                                    paragraphInspectionPoint = new Paragraph(inspectionPointMinor.getResourceText().toUpperCase(), fontRegular);
                                }
                                PdfPCell cellName = new PdfPCell(paragraphInspectionPoint);
                                cellName.setBorder(0);
                                // The name cell completes the four cells of the locked-width point
                                // table.
                                tableInspectionPoint.addCell(cellName);
                                /**
                                 * Put inspection point to main table
                                 */
                                PdfPCell cellTableHolder = new PdfPCell(tableInspectionPoint);
                                cellTableHolder.setBorder(0);
                                cellTableHolder.setVerticalAlignment(Element.ALIGN_MIDDLE);
                                table.addCell(cellTableHolder);
                                // Trailer points feed fillRemarks as well, so their remarks join
                                // the same role remark as the tractor points.
                                fillRemarks(progress, report, inspectionPointMinor, isLarge, isSame);
                            }else{
                                // Placeholder for a missing minor point at this index, keeping the
                                // major point in the right-hand half.
                                PdfPCell cellEmpty = new PdfPCell(new Paragraph(" "));
                                cellEmpty.setBorder(0);
                                table.addCell(cellEmpty);
                            }
                            /**
                             * Add second cell - Major defects
                             */
                            if (i < inspectionElement.getMajorDefects().size()){
                                // The major point at index i; it exists because the branch checks
                                // the major list size.
                                InspectionPoint inspectionPointMajor = inspectionElement.getMajorDefects().get(i);
                                PdfPTable tableInspectionPoint = new PdfPTable(4);
                                tableInspectionPoint.setTotalWidth(new float[] { 22, 22, 22, 180 });
                                tableInspectionPoint.setLockedWidth(true);
                                /**
                                 * Add first cell defect indicator
                                 */
                                if (inspectionPointMajor.isSelected()){
                                    // The selection icon for a trailer major point.
                                    tableInspectionPoint.addCell(cellRepairNeed);
                                }else{
                                    tableInspectionPoint.addCell(cellNotSelect);
                                }
                                /**
                                 * Add cell mechanic review
                                 */
                                if (inspectionPointMajor.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_MADE.ordinal()){
                                    // Mechanic status for a trailer major point.
                                    tableInspectionPoint.addCell(cellRepairDone);
                                }else if (inspectionPointMajor.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal()){
                                    tableInspectionPoint.addCell(cellRepairNotNeed);
                                }else if (inspectionPointMajor.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_NEED.ordinal()){
                                    tableInspectionPoint.addCell(cellRepairNeed);
                                }else{
                                    tableInspectionPoint.addCell(cellNotSelect);
                                }
                                /**
                                 * Add cell other review
                                 */
                                if (inspectionPointMajor.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_MADE.ordinal()){
                                    // Other-reviewer status for a trailer major point.
                                    tableInspectionPoint.addCell(cellRepairDone);
                                }else if (inspectionPointMajor.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal()){
                                    tableInspectionPoint.addCell(cellRepairNotNeed);
                                }else if (inspectionPointMajor.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_NEED.ordinal()){
                                    tableInspectionPoint.addCell(cellRepairNeed);
                                }else{
                                    tableInspectionPoint.addCell(cellNotSelect);
                                }
                                /**
                                 * Add inspection point name
                                 */
                                Paragraph paragraphInspectionPoint;
                                // Major point name lookup, using the same id rule.
                                if (inspectionPointMajor.getResourceId() > 0){
                                    paragraphInspectionPoint = new Paragraph(resources.getString(inspectionPointMajor.getResourceId()).toUpperCase(), fontRegular);
                                }else{
                                    paragraphInspectionPoint = new Paragraph(inspectionPointMajor.getResourceText().toUpperCase(), fontRegular);
                                }
                                PdfPCell cellName = new PdfPCell(paragraphInspectionPoint);
                                cellName.setBorder(0);
                                tableInspectionPoint.addCell(cellName);
                                /**
                                 * Put inspection point to main table
                                 */
                                PdfPCell cellTableHolder = new PdfPCell(tableInspectionPoint);
                                cellTableHolder.setBorder(0);
                                cellTableHolder.setVerticalAlignment(Element.ALIGN_MIDDLE);
                                table.addCell(cellTableHolder);
                                // The major point's remark is merged after the minor one at the
                                // same index.
                                fillRemarks(progress, report, inspectionPointMajor, isLarge, isSame);
                            }else{
                                // Blank right half when the major list is shorter than the minor
                                // list.
                                PdfPCell cellEmpty = new PdfPCell(new Paragraph(" "));
                                cellEmpty.setBorder(0);
                                table.addCell(cellEmpty);
                            }
                            // Each trailer row is added as soon as it is built.
                            document.add(table);
                        }
                        // A blank paragraph after each trailer element separates it from the next.
                        // The tractor loop does not add this.
                        document.add(new Paragraph(" "));
                    }
                    /**
                     * Add trailer 2 information to form
                     */
                    if (trailerInspectionDataElements2 != null){
                        /**
                         * Add title trailer information
                         */
                        document.newPage();
                        // Trailer 2 starts on its own page and takes its asset row from index 1 of
                        // listTrailer. Its title again reuses the centred template cell.
                        PdfPTable tableTrailerInformationTitle2 = new PdfPTable(1);
                        cellDVIRData.setPhrase(new Paragraph(resources.getString(R.string.text_trailer_information).toUpperCase(), fontBig));
                        tableTrailerInformationTitle2.addCell(cellDVIRData);
                        document.add(tableTrailerInformationTitle2);
                        /**
                         * Create table trailer information
                         */
                        PdfPTable tableTrailerInformation2 = new PdfPTable(5);
                        // The spacing before and after matches the first trailer table, so the
                        // trailer pages look the same.
                        tableTrailerInformation2.setSpacingBefore(5);
                        tableTrailerInformation2.setSpacingAfter(5);
                        tableTrailerInformation2.setWidthPercentage(100);
                        /**
                         * Add trailer number title to table
                         */
                        cellTableHeader.setPhrase(new Paragraph(resources.getString(R.string.text_trailer_number).toUpperCase(), fontSmallBoldBlack));
                        // Header captions are repeated for this table; the text is read from
                        // resources again rather than reused from trailer 1.
                        tableTrailerInformation2.addCell(cellTableHeader);
                        /**
                         * Add trailer vin to table
                         */
                        String labelVIN2 = resources.getString(R.string.text_vehicle_vin).toUpperCase();
                        cellTableHeader.setPhrase(new Paragraph(labelVIN2, fontSmallBoldBlack));
                        tableTrailerInformation2.addCell(cellTableHeader);
                        /**
                         * Add trailer plate to table
                         */
                        String labelPlate2 = resources.getString(R.string.text_vehicle_plate).toUpperCase();
                        cellTableHeader.setPhrase(new Paragraph(labelPlate2, fontSmallBoldBlack));
                        tableTrailerInformation2.addCell(cellTableHeader);
                        /**
                         * Add trailer register to table
                         */
                        String labelState2 = resources.getString(R.string.text_vehicle_register).toUpperCase();
                        cellTableHeader.setPhrase(new Paragraph(labelState2, fontSmallBoldBlack));
                        tableTrailerInformation2.addCell(cellTableHeader);
                        /**
                         * Add seal number to table
                         */
                        String labelSeal2 = resources.getString(R.string.text_seal_number).toUpperCase();
                        cellTableHeader.setPhrase(new Paragraph(labelSeal2, fontSmallBoldBlack));
                        tableTrailerInformation2.addCell(cellTableHeader);

                        /**
                         * Add row information trailer
                         */
                        if (listTrailer.size() > 1 && listTrailer.get(1) != null){
                            // Needs at least two entries in listTrailer, with the second non-null.
                            // With fewer, only the header row prints, even though the inspection
                            // list for trailer 2 exists.
                            String number = listTrailer.get(1).getNumber() == null ? "" : listTrailer.get(1).getNumber();
                            String vin = listTrailer.get(1).getVin() == null ? "" : listTrailer.get(1).getVin();
                            String plate = listTrailer.get(1).getPlate() == null ? "" : listTrailer.get(1).getPlate();
                            String registration = listTrailer.get(1).getRegistrationState() == null ? "" : listTrailer.get(1).getRegistrationState();
                            cellDetailTable.setPhrase(new Paragraph(number, fontRegular));
                            tableTrailerInformation2.addCell(cellDetailTable);
                            cellDetailTable.setPhrase(new Paragraph(vin, fontRegular));
                            tableTrailerInformation2.addCell(cellDetailTable);
                            cellDetailTable.setPhrase(new Paragraph(plate, fontRegular));
                            tableTrailerInformation2.addCell(cellDetailTable);
                            cellDetailTable.setPhrase(new Paragraph(registration, fontRegular));
                            tableTrailerInformation2.addCell(cellDetailTable);
                            // The same report-level seal number as trailer 1.
                            cellDetailTable.setPhrase(new Paragraph(report.getSealNumber(), fontRegular));
                            tableTrailerInformation2.addCell(cellDetailTable);
                        }
                        document.add(tableTrailerInformation2);
                        // Spacer before the trailer 2 elements.
                        document.add(new Paragraph(" "));

                        /**
                         * Add defects to form
                         */
                        for(InspectionElement inspectionElement: trailerInspectionDataElements2){
                            // Heading rule for trailer 2 elements: a positive id is a resource
                            // heading followed by a break, and -1 or -2 is custom text.
                            if (inspectionElement.getResourceId() > 0){
                                document.add(new Paragraph(resources.getString(inspectionElement.getResourceId()).toUpperCase()));
                                document.add(new Paragraph("\n"));
                            }else if (inspectionElement.getResourceId() == -1 || inspectionElement.getResourceId() == -2){
                                document.add(new Paragraph("\n"));
                                document.add(new Paragraph(inspectionElement.getText().toUpperCase()));
                                document.add(new Paragraph(" "));
                            }
                            /**
                             * Calculate how many rows to draw
                             */
                            int rows  = inspectionElement.getMinorDefects().size();
                            // With 4 minor and 1 major point there are 4 rows, and the right half
                            // is blank from index 1 onward.
                            if (rows < inspectionElement.getMajorDefects().size()){
                                rows = inspectionElement.getMajorDefects().size();
                            }
                            /**
                             * Create table minor and major table
                             */
                            PdfPTable tableMinorMajor = new PdfPTable(2);
                            // Label row table for a trailer 2 element.
                            tableMinorMajor.setWidthPercentage(100);
                            /**
                             * Create cell text D
                             */
                            PdfPCell cellLabelDefect = new PdfPCell(new Paragraph(" D", fontHeader));
                            cellLabelDefect.setBorder(Rectangle.NO_BORDER);
                            /**
                             * Create cell text M
                             */
                            PdfPCell cellLabelMinor = new PdfPCell(new Paragraph(" M",fontHeader));
                            cellLabelMinor.setBorder(Rectangle.NO_BORDER);
                            /**
                             * Create cell text O
                             */
                            PdfPCell cellLabelOk = new PdfPCell(new Paragraph(" O",fontHeader));
                            cellLabelOk.setBorder(Rectangle.NO_BORDER);
                            /**
                             * Create cell text labelLastOne
                             */
                            PdfPCell cellLabelLastOne = new PdfPCell(new Paragraph(" ", fontHeader));
                            cellLabelLastOne.setBorder(Rectangle.NO_BORDER);
                            /**
                             * Create table to add D, M and O cells
                             */
                            PdfPTable tableLabelElement = new PdfPTable(4);
                            tableLabelElement.setTotalWidth(new float[] { 22, 22, 22, 180 });
                            // The locked width makes the table ignore any width percentage and use
                            // 246 points.
                            tableLabelElement.setLockedWidth(true);
                            tableLabelElement.addCell(cellLabelDefect);
                            tableLabelElement.addCell(cellLabelMinor);
                            tableLabelElement.addCell(cellLabelOk);
                            tableLabelElement.addCell(cellLabelLastOne);
                            /**
                             * Create cell to add table to main cell
                             */
                            PdfPCell cellLabels = new PdfPCell(tableLabelElement);
                            cellLabels.setBorder(Rectangle.NO_BORDER);
                            cellLabels.setVerticalAlignment(Element.ALIGN_MIDDLE);
                            /**
                             *  Add labels for minor defects
                             */
                            if (inspectionElement.getMinorDefects().size() > 0){
                                // The letter labels appear only over a side that has points.
                                tableMinorMajor.addCell(cellLabels);
                            }else{
                                cellTableDescription = new PdfPCell();
                                cellTableDescription.setBorder(0);
                                tableMinorMajor.addCell(cellTableDescription);
                            }
                            /**
                             * Add labels for major defects
                             */
                            if (inspectionElement.getMajorDefects().size() > 0){
                                tableMinorMajor.addCell(cellLabels);
                            }else{
                                cellTableDescription = new PdfPCell();
                                cellTableDescription.setBorder(0);
                                tableMinorMajor.addCell(cellTableDescription);
                            }
                            document.add(tableMinorMajor);
                            // Row loop for trailer 2 points, one table per index.
                            for(int i =0; i < rows; i++)
                            {
                                /**
                                 * Create main table row
                                 */
                                PdfPTable table = new PdfPTable(2);
                                table.setWidthPercentage(100);
                                /**
                                 * Add first cell - Minor defects
                                 */
                                if (i < inspectionElement.getMinorDefects().size()){
                                    // Minor point at index i of the trailer 2 element.
                                    InspectionPoint inspectionPointMinor = inspectionElement.getMinorDefects().get(i);
                                    PdfPTable tableInspectionPoint = new PdfPTable(4);
                                    tableInspectionPoint.setTotalWidth(new float[] { 22, 22, 22, 180 });
                                    tableInspectionPoint.setLockedWidth(true);
                                    /**
                                     * Add first cell defect indicator
                                     */
                                    if (inspectionPointMinor.isSelected()){
                                        // Selection icon for the trailer 2 minor point.
                                        tableInspectionPoint.addCell(cellRepairNeed);
                                    }else{
                                        tableInspectionPoint.addCell(cellNotSelect);
                                    }
                                    /**
                                     * Add cell mechanic review
                                     */
                                    if (inspectionPointMinor.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_MADE.ordinal()){
                                        // Mechanic status mapping for trailer 2, the same as the
                                        // other sections.
                                        tableInspectionPoint.addCell(cellRepairDone);
                                    }else if (inspectionPointMinor.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal()){
                                        tableInspectionPoint.addCell(cellRepairNotNeed);
                                    }else if (inspectionPointMinor.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_NEED.ordinal()){
                                        tableInspectionPoint.addCell(cellRepairNeed);
                                    }else{
                                        tableInspectionPoint.addCell(cellNotSelect);
                                    }
                                    /**
                                     * Add cell other review
                                     */
                                    if (inspectionPointMinor.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_MADE.ordinal()){
                                        // Other-reviewer status mapping for trailer 2.
                                        tableInspectionPoint.addCell(cellRepairDone);
                                    }else if (inspectionPointMinor.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal()){
                                        tableInspectionPoint.addCell(cellRepairNotNeed);
                                    }else if (inspectionPointMinor.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_NEED.ordinal()){
                                        tableInspectionPoint.addCell(cellRepairNeed);
                                    }else{
                                        tableInspectionPoint.addCell(cellNotSelect);
                                    }
                                    /**
                                     * Add inspection point name
                                     */
                                    Paragraph paragraphInspectionPoint;
                                    // Name lookup for the trailer 2 minor point.
                                    if (inspectionPointMinor.getResourceId() > 0){
                                        paragraphInspectionPoint = new Paragraph(resources.getString(inspectionPointMinor.getResourceId()).toUpperCase(), fontRegular);
                                    }else{
                                        paragraphInspectionPoint = new Paragraph(inspectionPointMinor.getResourceText().toUpperCase(), fontRegular);
                                    }
                                    PdfPCell cellName = new PdfPCell(paragraphInspectionPoint);
                                    cellName.setBorder(0);
                                    tableInspectionPoint.addCell(cellName);
                                    /**
                                     * Put inspection point to main table
                                     */
                                    PdfPCell cellTableHolder = new PdfPCell(tableInspectionPoint);
                                    cellTableHolder.setBorder(0);
                                    cellTableHolder.setVerticalAlignment(Element.ALIGN_MIDDLE);
                                    table.addCell(cellTableHolder);
                                    // Trailer 2 remarks are merged in the same way, after all
                                    // tractor and trailer 1 points.
                                    fillRemarks(progress, report, inspectionPointMinor, isLarge, isSame);
                                }else{
                                    PdfPCell cellEmpty = new PdfPCell(new Paragraph(" "));
                                    cellEmpty.setBorder(0);
                                    table.addCell(cellEmpty);
                                }
                                /**
                                 * Add second cell - Major defects
                                 */
                                if (i < inspectionElement.getMajorDefects().size()){
                                    // Major point at index i of the trailer 2 element.
                                    InspectionPoint inspectionPointMajor = inspectionElement.getMajorDefects().get(i);
                                    PdfPTable tableInspectionPoint = new PdfPTable(4);
                                    tableInspectionPoint.setTotalWidth(new float[] { 22, 22, 22, 180 });
                                    tableInspectionPoint.setLockedWidth(true);
                                    /**
                                     * Add first cell defect indicator
                                     */
                                    if (inspectionPointMajor.isSelected()){
                                        // Selection icon for the trailer 2 major point.
                                        tableInspectionPoint.addCell(cellRepairNeed);
                                    }else{
                                        tableInspectionPoint.addCell(cellNotSelect);
                                    }
                                    /**
                                     * Add cell mechanic review
                                     */
                                    if (inspectionPointMajor.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_MADE.ordinal()){
                                        // Mechanic status for the trailer 2 major point.
                                        tableInspectionPoint.addCell(cellRepairDone);
                                    }else if (inspectionPointMajor.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal()){
                                        tableInspectionPoint.addCell(cellRepairNotNeed);
                                    }else if (inspectionPointMajor.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_NEED.ordinal()){
                                        tableInspectionPoint.addCell(cellRepairNeed);
                                    }else{
                                        tableInspectionPoint.addCell(cellNotSelect);
                                    }
                                    /**
                                     * Add cell other review
                                     */
                                    if (inspectionPointMajor.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_MADE.ordinal()){
                                        // Other-reviewer status for the trailer 2 major point.
                                        tableInspectionPoint.addCell(cellRepairDone);
                                    }else if (inspectionPointMajor.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal()){
                                        tableInspectionPoint.addCell(cellRepairNotNeed);
                                    }else if (inspectionPointMajor.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_NEED.ordinal()){
                                        tableInspectionPoint.addCell(cellRepairNeed);
                                    }else{
                                        tableInspectionPoint.addCell(cellNotSelect);
                                    }
                                    /**
                                     * Add inspection point name
                                     */
                                    Paragraph paragraphInspectionPoint;
                                    // Name lookup for the trailer 2 major point.
                                    if (inspectionPointMajor.getResourceId() > 0){
                                        paragraphInspectionPoint = new Paragraph(resources.getString(inspectionPointMajor.getResourceId()).toUpperCase(), fontRegular);
                                    }else{
                                        paragraphInspectionPoint = new Paragraph(inspectionPointMajor.getResourceText().toUpperCase(), fontRegular);
                                    }
                                    PdfPCell cellName = new PdfPCell(paragraphInspectionPoint);
                                    cellName.setBorder(0);
                                    tableInspectionPoint.addCell(cellName);
                                    /**
                                     * Put inspection point to main table
                                     */
                                    PdfPCell cellTableHolder = new PdfPCell(tableInspectionPoint);
                                    cellTableHolder.setBorder(0);
                                    cellTableHolder.setVerticalAlignment(Element.ALIGN_MIDDLE);
                                    table.addCell(cellTableHolder);
                                    // Merge of the trailer 2 major point's remark.
                                    fillRemarks(progress, report, inspectionPointMajor, isLarge, isSame);
                                }else{
                                    PdfPCell cellEmpty = new PdfPCell(new Paragraph(" "));
                                    cellEmpty.setBorder(0);
                                    table.addCell(cellEmpty);
                                }
                                // Each trailer 2 row is added as soon as it is built.
                                document.add(table);
                            }
                            // Spacer after each trailer 2 element.
                            document.add(new Paragraph(" "));
                        }
                    }
                    /**
                     * Add trailer 3 information to form
                     */
                    if (trailerInspectionDataElements3 != null){
                        /**
                         * Add title trailer information
                         */
                        document.newPage();
                        // Trailer 3 also starts on a new page and uses index 2 of listTrailer. It
                        // is reached only when the trailer 1 list is non-null; it does not depend
                        // on trailer 2.
                        PdfPTable tableTrailerInformationTitle3 = new PdfPTable(1);
                        cellDVIRData.setPhrase(new Paragraph(resources.getString(R.string.text_trailer_information).toUpperCase(), fontBig));
                        tableTrailerInformationTitle3.addCell(cellDVIRData);
                        document.add(tableTrailerInformationTitle3);
                        /**
                         * Create table trailer information
                         */
                        PdfPTable tableTrailerInformation3 = new PdfPTable(5);
                        // Spacing matches the other trailer tables.
                        tableTrailerInformation3.setSpacingBefore(5);
                        tableTrailerInformation3.setSpacingAfter(5);
                        tableTrailerInformation3.setWidthPercentage(100);
                        /**
                         * Add trailer number title to table
                         */
                        cellTableHeader.setPhrase(new Paragraph(resources.getString(R.string.text_trailer_number).toUpperCase(), fontSmallBoldBlack));
                        tableTrailerInformation3.addCell(cellTableHeader);
                        /**
                         * Add trailer vin to table
                         */
                        String labelVIN3 = resources.getString(R.string.text_vehicle_vin).toUpperCase();
                        cellTableHeader.setPhrase(new Paragraph(labelVIN3, fontSmallBoldBlack));
                        tableTrailerInformation3.addCell(cellTableHeader);
                        /**
                         * Add trailer plate to table
                         */
                        String labelPlate3 = resources.getString(R.string.text_vehicle_plate).toUpperCase();
                        cellTableHeader.setPhrase(new Paragraph(labelPlate3, fontSmallBoldBlack));
                        tableTrailerInformation3.addCell(cellTableHeader);
                        /**
                         * Add trailer register to table
                         */
                        String labelState3 = resources.getString(R.string.text_vehicle_register).toUpperCase();
                        cellTableHeader.setPhrase(new Paragraph(labelState3, fontSmallBoldBlack));
                        tableTrailerInformation3.addCell(cellTableHeader);
                        /**
                         * Add seal number to table
                         */
                        String labelSeal3 = resources.getString(R.string.text_seal_number).toUpperCase();
                        cellTableHeader.setPhrase(new Paragraph(labelSeal3, fontSmallBoldBlack));
                        tableTrailerInformation3.addCell(cellTableHeader);

                        /**
                         * Add row information trailer
                         */
                        if (listTrailer.size() > 2 && listTrailer.get(2) != null){
                            // Needs at least three entries in listTrailer, with the third
                            // non-null, before the value row is added.
                            String number = listTrailer.get(2).getNumber() == null ? "" : listTrailer.get(2).getNumber();
                            String vin = listTrailer.get(2).getVin() == null ? "" : listTrailer.get(2).getVin();
                            String plate = listTrailer.get(2).getPlate() == null ? "" : listTrailer.get(2).getPlate();
                            String registration = listTrailer.get(2).getRegistrationState() == null ? "" : listTrailer.get(2).getRegistrationState();
                            cellDetailTable.setPhrase(new Paragraph(number, fontRegular));
                            tableTrailerInformation3.addCell(cellDetailTable);
                            cellDetailTable.setPhrase(new Paragraph(vin, fontRegular));
                            tableTrailerInformation3.addCell(cellDetailTable);
                            cellDetailTable.setPhrase(new Paragraph(plate, fontRegular));
                            tableTrailerInformation3.addCell(cellDetailTable);
                            cellDetailTable.setPhrase(new Paragraph(registration, fontRegular));
                            tableTrailerInformation3.addCell(cellDetailTable);
                            // The seal number is again the report's single value.
                            cellDetailTable.setPhrase(new Paragraph(report.getSealNumber(), fontRegular));
                            tableTrailerInformation3.addCell(cellDetailTable);
                        }
                        document.add(tableTrailerInformation3);
                        // Spacer before the trailer 3 elements.
                        document.add(new Paragraph(" "));

                        /**
                         * Add defects to form
                         */
                        for(InspectionElement inspectionElement: trailerInspectionDataElements3){
                            // Heading rule for trailer 3 elements, the same as for trailers 1 and
                            // 2.
                            if (inspectionElement.getResourceId() > 0){
                                document.add(new Paragraph(resources.getString(inspectionElement.getResourceId()).toUpperCase()));
                                document.add(new Paragraph("\n"));
                            }else if (inspectionElement.getResourceId() == -1 || inspectionElement.getResourceId() == -2){
                                document.add(new Paragraph("\n"));
                                document.add(new Paragraph(inspectionElement.getText().toUpperCase()));
                                document.add(new Paragraph(" "));
                            }
                            /**
                             * Calculate how many rows to draw
                             */
                            int rows  = inspectionElement.getMinorDefects().size();
                            // The row count is the larger of the minor and major list sizes.
                            if (rows < inspectionElement.getMajorDefects().size()){
                                rows = inspectionElement.getMajorDefects().size();
                            }
                            /**
                             * Create table minor and major table
                             */
                            PdfPTable tableMinorMajor = new PdfPTable(2);
                            // Label row table for a trailer 3 element.
                            tableMinorMajor.setWidthPercentage(100);
                            /**
                             * Create cell text D
                             */
                            PdfPCell cellLabelDefect = new PdfPCell(new Paragraph(" D", fontHeader));
                            cellLabelDefect.setBorder(Rectangle.NO_BORDER);
                            /**
                             * Create cell text M
                             */
                            PdfPCell cellLabelMinor = new PdfPCell(new Paragraph(" M",fontHeader));
                            cellLabelMinor.setBorder(Rectangle.NO_BORDER);
                            /**
                             * Create cell text O
                             */
                            PdfPCell cellLabelOk = new PdfPCell(new Paragraph(" O",fontHeader));
                            cellLabelOk.setBorder(Rectangle.NO_BORDER);
                            /**
                             * Create cell text labelLastOne
                             */
                            PdfPCell cellLabelLastOne = new PdfPCell(new Paragraph(" ", fontHeader));
                            cellLabelLastOne.setBorder(Rectangle.NO_BORDER);
                            /**
                             * Create table to add D, M and O cells
                             */
                            PdfPTable tableLabelElement = new PdfPTable(4);
                            // Locked widths that line up with the point tables below.
                            tableLabelElement.setTotalWidth(new float[] { 22, 22, 22, 180 });
                            tableLabelElement.setLockedWidth(true);
                            tableLabelElement.addCell(cellLabelDefect);
                            tableLabelElement.addCell(cellLabelMinor);
                            tableLabelElement.addCell(cellLabelOk);
                            tableLabelElement.addCell(cellLabelLastOne);
                            /**
                             * Create cell to add table to main cell
                             */
                            PdfPCell cellLabels = new PdfPCell(tableLabelElement);
                            cellLabels.setBorder(Rectangle.NO_BORDER);
                            cellLabels.setVerticalAlignment(Element.ALIGN_MIDDLE);
                            /**
                             *  Add labels for minor defects
                             */
                            if (inspectionElement.getMinorDefects().size() > 0){
                                // Letter labels only over a side that has points.
                                tableMinorMajor.addCell(cellLabels);
                            }else{
                                cellTableDescription = new PdfPCell();
                                cellTableDescription.setBorder(0);
                                tableMinorMajor.addCell(cellTableDescription);
                            }
                            /**
                             * Add labels for major defects
                             */
                            if (inspectionElement.getMajorDefects().size() > 0){
                                tableMinorMajor.addCell(cellLabels);
                            }else{
                                cellTableDescription = new PdfPCell();
                                cellTableDescription.setBorder(0);
                                tableMinorMajor.addCell(cellTableDescription);
                            }
                            document.add(tableMinorMajor);
                            // Row loop for trailer 3 points.
                            for(int i =0; i < rows; i++)
                            {
                                /**
                                 * Create main table row
                                 */
                                PdfPTable table = new PdfPTable(2);
                                table.setWidthPercentage(100);
                                /**
                                 * Add first cell - Minor defects
                                 */
                                if (i < inspectionElement.getMinorDefects().size()){
                                    // Minor point at index i of the trailer 3 element.
                                    InspectionPoint inspectionPointMinor = inspectionElement.getMinorDefects().get(i);
                                    PdfPTable tableInspectionPoint = new PdfPTable(4);
                                    tableInspectionPoint.setTotalWidth(new float[] { 22, 22, 22, 180 });
                                    tableInspectionPoint.setLockedWidth(true);
                                    /**
                                     * Add first cell defect indicator
                                     */
                                    if (inspectionPointMinor.isSelected()){
                                        // Selection icon for the trailer 3 minor point.
                                        tableInspectionPoint.addCell(cellRepairNeed);
                                    }else{
                                        tableInspectionPoint.addCell(cellNotSelect);
                                    }
                                    /**
                                     * Add cell mechanic review
                                     */
                                    if (inspectionPointMinor.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_MADE.ordinal()){
                                        // Mechanic status mapping for trailer 3.
                                        tableInspectionPoint.addCell(cellRepairDone);
                                    }else if (inspectionPointMinor.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal()){
                                        tableInspectionPoint.addCell(cellRepairNotNeed);
                                    }else if (inspectionPointMinor.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_NEED.ordinal()){
                                        tableInspectionPoint.addCell(cellRepairNeed);
                                    }else{
                                        tableInspectionPoint.addCell(cellNotSelect);
                                    }
                                    /**
                                     * Add cell other review
                                     */
                                    if (inspectionPointMinor.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_MADE.ordinal()){
                                        // Other-reviewer status mapping for trailer 3.
                                        tableInspectionPoint.addCell(cellRepairDone);
                                    }else if (inspectionPointMinor.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal()){
                                        tableInspectionPoint.addCell(cellRepairNotNeed);
                                    }else if (inspectionPointMinor.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_NEED.ordinal()){
                                        tableInspectionPoint.addCell(cellRepairNeed);
                                    }else{
                                        tableInspectionPoint.addCell(cellNotSelect);
                                    }
                                    /**
                                     * Add inspection point name
                                     */
                                    Paragraph paragraphInspectionPoint;
                                    // Name lookup for the trailer 3 minor point.
                                    if (inspectionPointMinor.getResourceId() > 0){
                                        paragraphInspectionPoint = new Paragraph(resources.getString(inspectionPointMinor.getResourceId()).toUpperCase(), fontRegular);
                                    }else{
                                        paragraphInspectionPoint = new Paragraph(inspectionPointMinor.getResourceText().toUpperCase(), fontRegular);
                                    }
                                    PdfPCell cellName = new PdfPCell(paragraphInspectionPoint);
                                    cellName.setBorder(0);
                                    tableInspectionPoint.addCell(cellName);
                                    /**
                                     * Put inspection point to main table
                                     */
                                    PdfPCell cellTableHolder = new PdfPCell(tableInspectionPoint);
                                    cellTableHolder.setBorder(0);
                                    cellTableHolder.setVerticalAlignment(Element.ALIGN_MIDDLE);
                                    table.addCell(cellTableHolder);
                                    // Trailer 3 points are the last to feed fillRemarks, so their
                                    // remarks end each role remark.
                                    fillRemarks(progress, report, inspectionPointMinor, isLarge, isSame);
                                }else{
                                    PdfPCell cellEmpty = new PdfPCell(new Paragraph(" "));
                                    cellEmpty.setBorder(0);
                                    table.addCell(cellEmpty);
                                }
                                /**
                                 * Add second cell - Major defects
                                 */
                                if (i < inspectionElement.getMajorDefects().size()){
                                    // Major point at index i of the trailer 3 element.
                                    InspectionPoint inspectionPointMajor = inspectionElement.getMajorDefects().get(i);
                                    PdfPTable tableInspectionPoint = new PdfPTable(4);
                                    tableInspectionPoint.setTotalWidth(new float[] { 22, 22, 22, 180 });
                                    tableInspectionPoint.setLockedWidth(true);
                                    /**
                                     * Add first cell defect indicator
                                     */
                                    if (inspectionPointMajor.isSelected()){
                                        // Selection icon for the trailer 3 major point.
                                        tableInspectionPoint.addCell(cellRepairNeed);
                                    }else{
                                        tableInspectionPoint.addCell(cellNotSelect);
                                    }
                                    /**
                                     * Add cell mechanic review
                                     */
                                    if (inspectionPointMajor.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_MADE.ordinal()){
                                        // Mechanic status for the trailer 3 major point.
                                        tableInspectionPoint.addCell(cellRepairDone);
                                    }else if (inspectionPointMajor.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal()){
                                        tableInspectionPoint.addCell(cellRepairNotNeed);
                                    }else if (inspectionPointMajor.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_NEED.ordinal()){
                                        tableInspectionPoint.addCell(cellRepairNeed);
                                    }else{
                                        tableInspectionPoint.addCell(cellNotSelect);
                                    }
                                    /**
                                     * Add cell other review
                                     */
                                    if (inspectionPointMajor.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_MADE.ordinal()){
                                        // Other-reviewer status for the trailer 3 major point.
                                        tableInspectionPoint.addCell(cellRepairDone);
                                    }else if (inspectionPointMajor.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal()){
                                        tableInspectionPoint.addCell(cellRepairNotNeed);
                                    }else if (inspectionPointMajor.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_NEED.ordinal()){
                                        tableInspectionPoint.addCell(cellRepairNeed);
                                    }else{
                                        tableInspectionPoint.addCell(cellNotSelect);
                                    }
                                    /**
                                     * Add inspection point name
                                     */
                                    Paragraph paragraphInspectionPoint;
                                    // Name lookup for the trailer 3 major point.
                                    if (inspectionPointMajor.getResourceId() > 0){
                                        paragraphInspectionPoint = new Paragraph(resources.getString(inspectionPointMajor.getResourceId()).toUpperCase(), fontRegular);
                                    }else{
                                        paragraphInspectionPoint = new Paragraph(inspectionPointMajor.getResourceText().toUpperCase(), fontRegular);
                                    }
                                    PdfPCell cellName = new PdfPCell(paragraphInspectionPoint);
                                    cellName.setBorder(0);
                                    tableInspectionPoint.addCell(cellName);
                                    /**
                                     * Put inspection point to main table
                                     */
                                    PdfPCell cellTableHolder = new PdfPCell(tableInspectionPoint);
                                    cellTableHolder.setBorder(0);
                                    cellTableHolder.setVerticalAlignment(Element.ALIGN_MIDDLE);
                                    table.addCell(cellTableHolder);
                                    // Merge of the trailer 3 major point's remark.
                                    fillRemarks(progress, report, inspectionPointMajor, isLarge, isSame);
                                }else{
                                    PdfPCell cellEmpty = new PdfPCell(new Paragraph(" "));
                                    cellEmpty.setBorder(0);
                                    table.addCell(cellEmpty);
                                }
                                // Each trailer 3 row is added as soon as it is built.
                                document.add(table);
                            }
                            // Spacer after each trailer 3 element.
                            document.add(new Paragraph(" "));
                        }
                    }
                }
            }
            /**
             * Add comment section
             */
            document.newPage();
            // The remarks start on a new page. Each role's block prints only when its remark is
            // non-null, and an empty string still prints the heading with a blank body. The text
            // already includes any point remarks merged by fillRemarks above.
            if (report.getDriverData().getRemark() != null){
                document.add(new Paragraph(resources.getString(R.string.text_driver_comment)+ " ", fontBold));
                document.add(new Paragraph(report.getDriverData().getRemark(), fontRegular));
                document.add(new Paragraph(" "));
            }
            // The mechanic remark is read without a null check on getMechanicData(), so mechanic
            // data must exist at this point.
            if (report.getMechanicData().getRemark() != null){
                document.add(new Paragraph(resources.getString(R.string.text_mechanic_comment)+ " ", fontBold));
                document.add(new Paragraph(report.getMechanicData().getRemark(), fontRegular));
                document.add(new Paragraph(" "));
            }
            // With isSame during other certification, the mechanic remark was overwritten with the
            // merged other remark, so both blocks print the same text.
            if (report.getOtherData().getRemark() != null){
                document.add(new Paragraph(resources.getString(R.string.text_other_comment)+ " ", fontBold));
                document.add(new Paragraph(report.getOtherData().getRemark(), fontRegular));
                document.add(new Paragraph(" "));
            }
            document.add(new Paragraph(" "));
            // The condition block is a one-column table of four rows. Each row is a nested table
            // with a 22-point icon and 500 points of text. The 522 points fit within the 523
            // points between A4's 595-point width and iText's default 36-point margins.
            PdfPTable tableVehicleCondition = new PdfPTable(1);
            tableVehicleCondition.setWidthPercentage(100);
            String textVehicleCondition = resources.getString(R.string.text_condition_vehicle).toUpperCase();
            PdfPTable tableInspectionVehicle = new PdfPTable(2);
            tableInspectionVehicle.setTotalWidth(new float[] { 22, 500 });
            tableInspectionVehicle.setLockedWidth(true);
            // Only the row matching report.getCondition() gets a status icon. SATISFACTORY uses
            // the repair-made icon here, and the other rows show the not-selected icon. A
            // condition outside these four marks no row.
            tableInspectionVehicle.addCell(report.getCondition() == VehicleCondition.SATISFACTORY? cellRepairDone: cellNotSelect);
            Paragraph paragraphVehicleCondition = new Paragraph(textVehicleCondition, fontRegular);
            PdfPCell cellTextVehicleCondition = new PdfPCell(paragraphVehicleCondition);
            cellTextVehicleCondition.setBorder(0);
            tableInspectionVehicle.addCell(cellTextVehicleCondition);
            PdfPCell cellTapleVehicleCondition = new PdfPCell(tableInspectionVehicle);
            cellTapleVehicleCondition.setBorder(0);
            cellTapleVehicleCondition.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tableVehicleCondition.addCell(cellTapleVehicleCondition);

            String textDefectsCorrected = resources.getString(R.string.text_defects_corrected).toUpperCase();
            PdfPTable tableDefectsCorrected = new PdfPTable(2);
            tableDefectsCorrected.setTotalWidth(new float[] { 22, 500 });
            tableDefectsCorrected.setLockedWidth(true);
            // The defects-corrected condition is also marked with the repair-made icon, so two of
            // the four rows share the same marker icon.
            tableDefectsCorrected.addCell(report.getCondition() == VehicleCondition.DEFECTS_CORRECTED? cellRepairDone: cellNotSelect);
            Paragraph paragraphDefectsCorrected = new Paragraph(textDefectsCorrected, fontRegular);
            PdfPCell cellTextDefectsCorrected = new PdfPCell(paragraphDefectsCorrected);
            cellTextDefectsCorrected.setBorder(0);
            tableDefectsCorrected.addCell(cellTextDefectsCorrected);
            PdfPCell cellTapleDefectsCorrected = new PdfPCell(tableDefectsCorrected);
            cellTapleDefectsCorrected.setBorder(0);
            cellTapleDefectsCorrected.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tableVehicleCondition.addCell(cellTapleDefectsCorrected);

            String textDefectNotNeed = resources.getString(R.string.text_defects_not_need_corrected).toUpperCase();
            PdfPTable tableDefectNotNeed = new PdfPTable(2);
            tableDefectNotNeed.setTotalWidth(new float[] { 22, 500 });
            tableDefectNotNeed.setLockedWidth(true);
            // Conditions that still have defects are marked with the repair-needed icon, unlike
            // the two repaired conditions above.
            tableDefectNotNeed.addCell(report.getCondition() == VehicleCondition.DEFECTS_NOT_CORRECTED? cellRepairNeed: cellNotSelect);
            Paragraph paragraphDefectNotNeed = new Paragraph(textDefectNotNeed, fontRegular);
            PdfPCell cellTextDefectNotNeed = new PdfPCell(paragraphDefectNotNeed);
            cellTextDefectNotNeed.setBorder(0);
            tableDefectNotNeed.addCell(cellTextDefectNotNeed);
            PdfPCell cellTapleDefectNotNeed = new PdfPCell(tableDefectNotNeed);
            cellTapleDefectNotNeed.setBorder(0);
            cellTapleDefectNotNeed.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tableVehicleCondition.addCell(cellTapleDefectNotNeed);

            String textDefectNeed = resources.getString(R.string.text_defects_need_corrected).toUpperCase();
            PdfPTable tableDefectNeed = new PdfPTable(2);
            tableDefectNeed.setTotalWidth(new float[] { 22, 500 });
            tableDefectNeed.setLockedWidth(true);
            // The last condition row also uses the repair-needed icon when it matches.
            tableDefectNeed.addCell(report.getCondition() == VehicleCondition.DEFECTS_NEED_BE_CORRECTED? cellRepairNeed: cellNotSelect);
            Paragraph paragraphDefectNeed = new Paragraph(textDefectNeed, fontRegular);
            PdfPCell cellTextDefectNeed = new PdfPCell(paragraphDefectNeed);
            cellTextDefectNeed.setBorder(0);
            tableDefectNeed.addCell(cellTextDefectNeed);
            PdfPCell cellTapleDefectNeed = new PdfPCell(tableDefectNeed);
            cellTapleDefectNeed.setBorder(0);
            cellTapleDefectNeed.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tableVehicleCondition.addCell(cellTapleDefectNeed);

            // Text phrases follow the condition table, so the certification text sits between two
            // line breaks above the signatures.
            document.add(tableVehicleCondition);
            document.add(new Phrase("\n"));
            document.add(new Phrase(resources.getString(R.string.text_certify),fontRegular));
            document.add(new Phrase("\n"));
            /**
             * Add signatures cell
             */
            PdfPTable tableSignature = new PdfPTable(3);
            // Three equal columns, for driver, mechanic and other. Each holds a nested one-column
            // table with the image, a line, a name label and an optional time.
            tableSignature.setSpacingBefore(5);
            tableSignature.setSpacingAfter(5);
            tableSignature.setWidthPercentage(100);
            /**
             * Add first column driver signature
             */
            PdfPTable tableInnerDriverSignature = new PdfPTable(1);
            /**
             * Add image to pdf cell
             */
            File fileSigDriver = report.getDriverSignature();
            // Falls back to the shared empty image when the driver signature file is null or does
            // not exist on disk.
            Image image = imageForm;
            if (fileSigDriver != null){
                if (fileSigDriver.exists()){
                    image = Image.getInstance(fileSigDriver.getPath());
                }
            }
            // The image is scaled to 90 percent before the cell is built, so the cell takes the
            // scaled size.
            image.scalePercent(90);
            image.setBorder(0);
            PdfPCell cellDriverSignature = new PdfPCell(image);
            cellDriverSignature.setBorder(0);
            cellDriverSignature.setHorizontalAlignment(Element.ALIGN_CENTER);
            tableInnerDriverSignature.addCell(cellDriverSignature);
            /**
             * Add underline to pdf cell
             */
            PdfPCell cellDriverLineSignature = new PdfPCell(new Paragraph("_____________________________", fontBold));
            // An underscore line printed as text acts as the signature rule below each image.
            cellDriverLineSignature.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellDriverLineSignature.setBorder(0);
            tableInnerDriverSignature.addCell(cellDriverLineSignature);
            /**
             * Add name label to driver signature
             */
            String driverName = resources.getString(R.string.text_driver_signature).toUpperCase() + "\n";
            // signerName keeps only the name, without the label, so the Canada declaration can
            // include it in a sentence.
            String signerName;
            // A non-empty stored driver name is used first. Otherwise upperCase is used, so that
            // argument is the fallback signer name and should be non-null for the length check
            // below.
            if (report.getDriverData() != null && report.getDriverData().getName() != null
                    && report.getDriverData().getName().length() > 0){
                driverName += report.getDriverData().getName();
                signerName = report.getDriverData().getName();
            }else {
                driverName += upperCase;
                signerName = upperCase;
            }
            driverName += "\n";
            // Only the two Canada schedule templates add the declaration. With a signer name the
            // text is declare1, a space, the name, then declare2; with an empty name the generic
            // declaration is used.
            if (nameForm == DVIRFormTemplate.CANADA_SCHEDULE_1 || nameForm == DVIRFormTemplate.CANADA_SCHEDULE_1_WITHOUT_CTPAT){
                if (signerName.length() > 0){
                    driverName += resources.getString(R.string.text_declare1) +" "+ signerName + resources.getString(R.string.text_declare2);
                }else{
                    driverName += resources.getString(R.string.text_declare);
                }
            }
            PdfPCell cellDriverSignatureLabel = new PdfPCell(new Paragraph(driverName, fontBold));
            cellDriverSignatureLabel.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellDriverSignatureLabel.setBorder(0);
            tableInnerDriverSignature.addCell(cellDriverSignatureLabel);
            // The time printed is the driver's own timestamp, shown when progress is a driver or
            // co-driver certification or when the driver already has a positive timestamp.
            if (progress == DVIRProgress.CERTIFIED_BY_DRIVER.getCode() || progress == DVIRProgress.CERTIFIED_BY_CO_DRIVER.getCode() || report.getDriverData().getTimestamp() > 0){
                // If progress matches but the stored timestamp is zero, this prints the epoch
                // instant in the formatter's zone.
                String driverTimeLabel = dateFormat.format(new Date(1000L * report.getDriverData().getTimestamp()));
                PdfPCell cellDriverSignatureTime = new PdfPCell(new Paragraph(driverTimeLabel, fontBold));
                cellDriverSignatureTime.setHorizontalAlignment(Element.ALIGN_CENTER);
                cellDriverSignatureTime.setBorder(0);
                tableInnerDriverSignature.addCell(cellDriverSignatureTime);
            }
            PdfPCell cellTableDriverSignature = new PdfPCell(tableInnerDriverSignature);
            cellTableDriverSignature.setBorder(0);
            tableSignature.addCell(cellTableDriverSignature);
            /**
             * Add second column mechanic signature
             */
            PdfPTable tableInnerMechanicSignature = new PdfPTable(1);
            /**
             * Add image to pdf cell
             */
            File fileMechanicSig = report.getMechanicSignature();
            // The mechanic column uses its own signature file and falls back to the same shared
            // empty image.
            Image imageMechanic = imageForm;
            if (fileMechanicSig != null){
                if (fileMechanicSig.exists()){
                    imageMechanic = Image.getInstance(fileMechanicSig.getPath());
                }
            }
            imageMechanic.scalePercent(90);
            imageMechanic.setBorder(0);
            PdfPCell cellMechanicSignature = new PdfPCell(imageMechanic);
            cellMechanicSignature.setBorder(0);
            cellMechanicSignature.setHorizontalAlignment(Element.ALIGN_CENTER);
            tableInnerMechanicSignature.addCell(cellMechanicSignature);
            /**
             * Add underline to pdf cell
             */
            PdfPCell cellMechanicLineSignature = new PdfPCell(new Paragraph("_____________________________", fontBold));
            cellMechanicLineSignature.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellMechanicLineSignature.setBorder(0);
            tableInnerMechanicSignature.addCell(cellMechanicLineSignature);
            /**
             * Add name label to mechanic signature
             */
            String mechanicName = resources.getString(R.string.text_mechanic_signature).toUpperCase();
            // The name is added on a new line only when the mechanic data exists and its name is
            // non-null and non-empty; otherwise only the label prints.
            if (report.getMechanicData() != null)
                if (report.getMechanicData().getName() != null)
                    if(report.getMechanicData().getName().length() > 0)
                        mechanicName += "\n" + report.getMechanicData().getName();
            PdfPCell cellMechanicSignatureLabel = new PdfPCell(new Paragraph(mechanicName, fontBold));
            cellMechanicSignatureLabel.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellMechanicSignatureLabel.setBorder(0);
            tableInnerMechanicSignature.addCell(cellMechanicSignatureLabel);
            // The mechanic time shows for CERTIFIED_BY_MECHANIC progress or for any positive
            // mechanic timestamp. Driver and co-driver progress do not trigger it.
            if (progress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode() || report.getMechanicData().getTimestamp() > 0){
                String mechanicTimeLabel = dateFormat.format(new Date(1000L * report.getMechanicData().getTimestamp()));
                PdfPCell cellMechanicSignatureTime = new PdfPCell(new Paragraph(mechanicTimeLabel, fontBold));
                cellMechanicSignatureTime.setHorizontalAlignment(Element.ALIGN_CENTER);
                cellMechanicSignatureTime.setBorder(0);
                tableInnerMechanicSignature.addCell(cellMechanicSignatureTime);
            }
            PdfPCell cellTableMechanicSignature = new PdfPCell(tableInnerMechanicSignature);
            cellTableMechanicSignature.setBorder(0);
            tableSignature.addCell(cellTableMechanicSignature);
            /**
             * Add third column other signature
             */
            PdfPTable tableInnerOtherSignature = new PdfPTable(1);
            /**
             * Add image to pdf cell
             */
            File fileOtherSig = report.getCarrierSignature();
            // The third column takes its image from the report's carrier signature file, with the
            // same empty-image fallback.
            Image imageOther = imageForm;
            if (fileOtherSig != null){
                if (fileOtherSig.exists()){
                    imageOther = Image.getInstance(fileOtherSig.getPath());
                }
            }
            imageOther.scalePercent(90);
            imageOther.setBorder(0);
            PdfPCell cellOtherSignature = new PdfPCell(imageOther);
            cellOtherSignature.setBorder(0);
            cellOtherSignature.setHorizontalAlignment(Element.ALIGN_CENTER);
            tableInnerOtherSignature.addCell(cellOtherSignature);
            /**
             * Add underline to pdf cell
             */
            PdfPCell cellOtherLineSignature = new PdfPCell(new Paragraph("_____________________________", fontBold));
            cellOtherLineSignature.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellOtherLineSignature.setBorder(0);
            tableInnerOtherSignature.addCell(cellOtherLineSignature);
            /**
             * Add name label to other signature
             */
            String otherName = resources.getString(R.string.text_other_signature).toUpperCase();
            // The same three-step check as for the mechanic: the name is appended only when it
            // exists and is non-empty.
            if (report.getOtherData() != null)
                if (report.getOtherData().getName() != null)
                    if(report.getOtherData().getName().length() > 0)
                        otherName += "\n" + report.getOtherData().getName();
            PdfPCell cellOtherSignatureLabel = new PdfPCell(new Paragraph(otherName, fontBold));
            cellOtherSignatureLabel.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellOtherSignatureLabel.setBorder(0);
            tableInnerOtherSignature.addCell(cellOtherSignatureLabel);
            // The other time shows for CERTIFIED_BY_OTHER progress or for any positive other
            // timestamp.
            if (progress == DVIRProgress.CERTIFIED_BY_OTHER.getCode() || report.getOtherData().getTimestamp() > 0){
                String otherTimeLabel = dateFormat.format(new Date(1000L * report.getOtherData().getTimestamp()));
                PdfPCell cellOtherSignatureTime = new PdfPCell(new Paragraph(otherTimeLabel, fontBold));
                cellOtherSignatureTime.setHorizontalAlignment(Element.ALIGN_CENTER);
                cellOtherSignatureTime.setBorder(0);
                tableInnerOtherSignature.addCell(cellOtherSignatureTime);
            }
            PdfPCell cellTableOtherSignature = new PdfPCell(tableInnerOtherSignature);
            cellTableOtherSignature.setBorder(0);
            tableSignature.addCell(cellTableOtherSignature);
            // The signature row is the last content for the regular variant.
            document.add(tableSignature);
            /**
             * Add image to form
             */
            List<PictureFile> images = report.getPictures();
            // A picture page is added only for the large variant with at least one picture.
            // getPictures() must be non-null, since size() is called on it.
            if(isLarge && images.size() > 0)
            {
                document.newPage();
                String nameTitle = resources.getString(R.string.text_pictures).toUpperCase();
                Paragraph paragraphTitlePic = new Paragraph(nameTitle , fontBig);
                paragraphTitlePic.setAlignment(Element.ALIGN_CENTER);
                document.add(paragraphTitlePic);
                document.add(new Paragraph(" "));
                PdfPTable table = new PdfPTable(3);
                table.setWidthPercentage(100);
                // Exactly nine cells fill a 3-by-3 grid: the first nine pictures, then blank
                // cells. Pictures after the ninth are not printed. With 4 pictures there is one
                // full row, one row with one picture and two blanks, and one blank row.
                for(int i = 0; i<9; i++)
                {
                    PdfPCell cell;
                    if (i< images.size()){
                        File file1 = images.get(i).getFile();
                        // Each picture is loaded from its file path. Any IOException here makes
                        // the whole call return false.
                        Image image1 = Image.getInstance(file1.getPath());
                        image1.setBorder(0);
                        cell = new PdfPCell(image1);
                    }
                    else {
                        // Blank filler cells keep the grid at nine cells so that every row of the
                        // three-column table is complete.
                        cell = new PdfPCell(new Phrase(" "));
                    }
                    cell.setPadding(5);
                    cell.setBorder(0);
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);

                    table.addCell(cell);
                }
                document.add(table);
            }
            // Returning from inside the try still runs the finally block, so the document is
            // closed before the caller sees true.
            return true;

        }
        catch(IOException | DocumentException ie)
        {
            // Only IOException and DocumentException are caught. They are reported to Crashlytics
            // and the method returns false. Other exceptions propagate after the finally block
            // runs.
            Utils.SendErrorToFirebaseCrashlytics( "PDFHandler.createPDF: ", ie.getMessage());
            return false;
        }
        finally
        {
            // Runs on every path, closing the document and its writer whether or not the content
            // was finished.
            document.close();
        }
    }

    /**
     * Merges one point's remark into a role remark chosen by progress: driver or co-driver to the
     * driver remark, mechanic to the mechanic remark, other to the other remark (and to the
     * mechanic remark too when isSame is set). For example, a driver remark of "" plus the point
     * "Flat tire" gives "Flat tire"; a second point "Bent mirror" then gives "Flat tire, Bent
     * mirror". The parameter name says minor, but major points are passed in too.
     */
    private static void fillRemarks(int progress, Report report, InspectionPoint inspectionPointMinor, boolean isLarge, boolean isSame) {
        // Progress codes other than these four leave every remark unchanged.
        if ((progress == DVIRProgress.CERTIFIED_BY_DRIVER.getCode() || progress == DVIRProgress.CERTIFIED_BY_CO_DRIVER.getCode())){
            // A null role remark stays null, so that role's block is not printed in the remarks
            // section.
            if (report.getDriverData().getRemark()!= null){
                // Nothing is merged when the point remark is empty or isLarge is set. The point
                // remark is read without a null check, so points must carry a non-null, possibly
                // empty remark.
                if (inspectionPointMinor.getRemark().length() > 0 && !isLarge){
                    String remark = report.getDriverData().getRemark();
                    // The comma separator is added only when the existing remark has text, so the
                    // merged string never starts with a comma.
                    remark = remark.length() > 0? remark + ", " + inspectionPointMinor.getRemark() : remark+ inspectionPointMinor.getRemark();
                    // The Report is changed in place. Two calls to CreatePDF with isLarge false on
                    // the same Report append the same point remarks a second time.
                    report.getDriverData().setRemark(remark);
                }
            }
        }else if (progress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()){
            // The mechanic branch applies the same null, empty and isLarge checks to the mechanic
            // remark.
            if (report.getMechanicData().getRemark()!= null){
                if (inspectionPointMinor.getRemark().length() > 0 && !isLarge){
                    String remark = report.getMechanicData().getRemark();
                    // The same separator rule as for the driver remark.
                    remark = remark.length() > 0? remark + ", " + inspectionPointMinor.getRemark() : remark+ inspectionPointMinor.getRemark();
                    report.getMechanicData().setRemark(remark);
                }
            }
        }else if (progress == DVIRProgress.CERTIFIED_BY_OTHER.getCode()){
            // The other-reviewer branch checks the other remark for null before merging.
            if (report.getOtherData().getRemark()!= null){
                if (inspectionPointMinor.getRemark().length() > 0 && !isLarge){
                    String remark = report.getOtherData().getRemark();
                    // The merged value is built from the other remark alone. It then goes to the
                    // other data and, when isSame is set, to the mechanic data as well.
                    remark = remark.length() > 0? remark + ", " + inspectionPointMinor.getRemark() : remark + inspectionPointMinor.getRemark();
                    if (isSame){
                        // isSame puts the merged other remark into the mechanic data, replacing
                        // the mechanic's own remark rather than appending to it.
                        report.getMechanicData().setRemark(remark);
                    }
                    // The other data is always updated in this branch once the checks pass,
                    // whether or not isSame is set.
                    report.getOtherData().setRemark(remark);
                }
            }
        }
    }
}
