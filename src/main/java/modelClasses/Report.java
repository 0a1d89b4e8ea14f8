/*
 * Holds one vehicle inspection report: its condition, remarks, signature image files, the three
 * reviewers' data, and the vehicle and trailer inspection data with their selected defect points.
 * getReportService copies this state plus the session's driver, co-driver, client and vehicle
 * profile from MySingleton into a ReportService. It then builds one defect entry per asset through
 * FillAssetAndDefectiveItem, which uses AddDefectItem to keep each parent header ahead of its
 * children. Setting reviewer data decodes its signature into a JPEG file, and getReportService
 * reads the driver file back into Base64, so signatures move between text and files in both
 * directions. ExistDefectiveItem and the signature helpers answer per-role questions about repair
 * status and which signature applies.
 */
package modelClasses;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import bussinessLogic.AssetBL;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import modelClasses.dvir.AssetDVIRDefect;
import modelClasses.dvir.DVIRDefectsStatus;
import modelClasses.dvir.DVIRProgress;
import modelClasses.dvir.DVIReviewer;
import modelClasses.dvir.DefectItem;
import modelClasses.dvir.DefectItemFillServer;
import modelClasses.dvir.InspectionData;
import modelClasses.dvir.InspectionElement;
import modelClasses.dvir.InspectionPoint;
import modelClasses.dvir.ListAssetDVIRDefect;
import modelClasses.dvir.TrailerInspectionData;
import modelClasses.dvir.VehicleInspectionData;

import services.ApolloLogger;

import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class Report implements Serializable {

    /**
     * Starts as SATISFACTORY; getReportService sends it as VehicleCondition.getValue(condition).
     */
    private VehicleCondition condition;
    private List<PictureFile> pictures;
    private String filename;
    private String filenameLarge;
    private String driverName;
    private String mechanicName;
    private String carrierName;
    /**
     * The three signature files start null and are set either directly or as a side effect of
     * setDriverData, setMechanicData and setOtherData.
     */
    private File driverSignature;
    private File mechanicSignature;
    /**
     * Filled by setOtherData, so the "other" reviewer's signature is stored in the carrier slot.
     */
    private File carrierSignature;
    private String remarks;
    private long timestamp;
    private String odometer;
    private String sealNumber;
    private String location;
    private VehicleInspectionData vehicleInspectionData;
    private List<TrailerInspectionData> listTrailerInspectionData;
    /**
     * The three reviewer data objects start null and are created lazily by their getters, each
     * tagged with its DVIReviewer code.
     */
    private AdditionalDataReportService driverData;
    private AdditionalDataReportService mechanicData;
    private AdditionalDataReportService otherData;
    /**
     * Stays 0 unless set, and is copied unchanged into the ReportService.
     */
    private int hosDVIRReportId;

    /**
     * Text fields start empty rather than null, and the lists start empty; vehicle data,
     * signatures and reviewer data stay null until set.
     */
    public Report() {
        condition = VehicleCondition.SATISFACTORY;
        pictures = new ArrayList<PictureFile>();
        driverName = "";
        mechanicName = "";
        carrierName = "";
        remarks = "";
        odometer = "";
        sealNumber = "";
        location = "";
        listTrailerInspectionData = new ArrayList<TrailerInspectionData>();
        hosDVIRReportId = 0;
    }

    /**
     * Appends the selected point as a DefectItem, inserting its parent header first when the list
     * has none. A point with parent id 0 is a root and is added directly. For a child the list is
     * searched by defect id: if the parent is found the child is appended, otherwise a header with
     * the parent's id, parent 0 and an empty remark is appended, then the child. Example: empty
     * list, point 12 under parent 5 gives [5, 12]; a later point 13 under 5 finds 5 at index 0 and
     * gives [5, 12, 13]. Any exception is swallowed and the list is left as it was.
     */
    public static void AddDefectItem(List<DefectItem> listItems, InspectionPoint point, Context context, InspectionData inspectionData) {
        DefectItem defectItem;
        int index;
        try {
            if (point.getHosParentDefectId() == 0) {
                defectItem = new DefectItem();
                defectItem.setDefectId(point.getHosDefectId());
                defectItem.setParentDefectId(point.getHosParentDefectId());
                defectItem.setRemark(point.getRemark());
                defectItem.setDriverReviewSelected(point.getDriverReviewSelected());
                defectItem.setMechanicReviewSelected(point.getMechanicReviewSelected());
                defectItem.setOtherReviewSelected(point.getOtherReviewSelected());
                listItems.add(defectItem);
            } else {
                // The lookup matches any item with this defect id, not only headers; a root point
                // added earlier with the same id counts as the header.
                index = findHeaderDefectItem(listItems,point.getHosParentDefectId());
                if  (index != -1) {
                    defectItem = new DefectItem();
                    defectItem.setDefectId(point.getHosDefectId());
                    defectItem.setParentDefectId(point.getHosParentDefectId());
                    defectItem.setRemark(point.getRemark());
                    defectItem.setDriverReviewSelected(point.getDriverReviewSelected());
                    defectItem.setMechanicReviewSelected(point.getMechanicReviewSelected());
                    defectItem.setOtherReviewSelected(point.getOtherReviewSelected());
                    listItems.add(defectItem);
                }
                else {
                    // The header carries no review selections; only the child copies the driver,
                    // mechanic and other review states.
                    DefectItem defectItemParent = new DefectItem();
                    defectItemParent.setDefectId(point.getHosParentDefectId());
                    defectItemParent.setParentDefectId(0);
                    defectItemParent.setRemark("");
                    defectItem = new DefectItem();
                    defectItem.setDefectId(point.getHosDefectId());
                    defectItem.setParentDefectId(point.getHosParentDefectId());
                    defectItem.setRemark(point.getRemark());
                    defectItem.setDriverReviewSelected(point.getDriverReviewSelected());
                    defectItem.setMechanicReviewSelected(point.getMechanicReviewSelected());
                    defectItem.setOtherReviewSelected(point.getOtherReviewSelected());
                    // Header before child keeps each group's parent ahead of its first child in
                    // list order.
                    listItems.add(defectItemParent);
                    listItems.add(defectItem);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Server-side variant: every point goes through the parent lookup, even one whose parent id is
     * 0. Descriptions are resolved as string resources through the context, and both items carry
     * the point's report and category ids. Both items are built before either is added, so a
     * failed resource lookup adds nothing, and the exception is swallowed.
     */
    public static void AddDefectItemFillServer(List<DefectItemFillServer> listItems, InspectionPoint point, Context context, InspectionData inspectionData) {
        int index;
        try {
            index = findHeaderDefectItemServer(listItems,point.getHosParentDefectId());
            if  (index != -1) {
                DefectItemFillServer defectItem = new DefectItemFillServer();
                defectItem.setDefectId(point.getHosDefectId());
                defectItem.setParentDefectId(point.getHosParentDefectId());
                defectItem.setDescription(context.getString(point.getResourceId()));
                defectItem.setReportId(point.getReportId());
                defectItem.setCategoryId(point.getCategoryId());
                listItems.add(defectItem);
            }
            else {
                DefectItemFillServer defectItemParent = new DefectItemFillServer();
                defectItemParent.setDefectId(point.getHosParentDefectId());
                // The header's parent id is set to its own id rather than 0, unlike the header
                // AddDefectItem builds.
                defectItemParent.setParentDefectId(point.getHosParentDefectId());
                defectItemParent.setDescription(context.getString(point.getParentResourceId()));
                defectItemParent.setReportId(point.getReportId());
                defectItemParent.setCategoryId(point.getCategoryId());

                DefectItemFillServer defectItem = new DefectItemFillServer();
                defectItem.setDefectId(point.getHosDefectId());
                defectItem.setParentDefectId(point.getHosParentDefectId());
                defectItem.setDescription(context.getString(point.getResourceId()));
                defectItem.setReportId(point.getReportId());
                defectItem.setCategoryId(point.getCategoryId());

                listItems.add(defectItemParent);
                listItems.add(defectItem);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds the ListAssetDVIRDefect on the report service: one AssetDVIRDefect for the vehicle,
     * if it has elements, then one per trailer in list order, each filled with its selected minor
     * and then major points. Asset details such as VIN, plate and registration state come from
     * AssetBL by asset id. If any step throws, the error goes to Crashlytics and the log, the
     * remaining assets are skipped, and the entries built so far are still set on the service.
     */
    private void FillAssetAndDefectiveItem(ReportService reportService) {
        Context context = MyApplication.GetAppContext();
        ListAssetDVIRDefect listAssetDVIRDefect = new ListAssetDVIRDefect();
        HosClient hosClient = MySingleton.getInstance().getHosAppClient();
        AssetDVIRDefect assetDVIRDefect;
        Asset asset;
        InspectionData inspectionData;

        try {
            inspectionData = this.vehicleInspectionData;
            // The vehicle entry is skipped when there are no elements, but trailers are still
            // processed.
            if (inspectionData != null && inspectionData.getElements() != null && inspectionData.getElements().size() > 0) {
                asset = AssetBL.GetAssetsById(vehicleInspectionData.getAssetId());
                assetDVIRDefect = new AssetDVIRDefect();
                assetDVIRDefect.setAssetType(0); // Vehicle
                assetDVIRDefect.setHosAssetId(inspectionData.getAssetId());
                assetDVIRDefect.setHosAssetSubTypeId(asset.getSubtypeId());
                assetDVIRDefect.setAssetNumber(inspectionData.getAssetNumber());
                assetDVIRDefect.setAssetVin(asset.getVin());
                assetDVIRDefect.setAssetPlate(asset.getPlate());
                assetDVIRDefect.setAssetRegistrationState(asset.getRegistrationState());
                if (reportService.getCustomTemplateIds() != null && reportService.getCustomTemplateIds().size() > 0) {
                    // The vehicle takes the first custom template id when any exist; otherwise the
                    // template id is left as AssetDVIRDefect's default.
                    assetDVIRDefect.setTemplateId(reportService.getCustomTemplateIds().get(0));
                }
                List<InspectionElement> elements = inspectionData.getElements();
                for (InspectionElement element : elements) {
                    List<InspectionPoint> minorDefects = element.getMinorDefects();
                    List<InspectionPoint> majorDefects = element.getMajorDefects();
                    // Minor points are added before major ones, so within each element the defect
                    // items keep that order.
                    for (InspectionPoint minorDefect : minorDefects) {
                        if (minorDefect.isSelected()) {
                            AddDefectItem(assetDVIRDefect.getDefectiveItems(), minorDefect, context, inspectionData);
                        }
                    }
                    for (InspectionPoint majorDefect : majorDefects) {
                        if (majorDefect.isSelected()) {
                            AddDefectItem(assetDVIRDefect.getDefectiveItems(), majorDefect, context, inspectionData);
                        }
                    }
                }
                listAssetDVIRDefect.getAssetDVIRDefects().add(assetDVIRDefect);
            }
            List<TrailerInspectionData> trailers = this.listTrailerInspectionData;
            if (trailers != null && trailers.size() > 0) {
                // template index 0 belongs to the vehicle, trailers start at 1
                int trailerIndex = 1;
                for (TrailerInspectionData item : trailers) {
                    inspectionData = item;
                    asset = AssetBL.GetAssetsById(inspectionData.getAssetId());
                    assetDVIRDefect = new AssetDVIRDefect();
                    assetDVIRDefect.setAssetType(1); // Trailer
                    assetDVIRDefect.setHosAssetId(inspectionData.getAssetId());
                    assetDVIRDefect.setHosAssetSubTypeId(asset.getSubtypeId());
                    assetDVIRDefect.setAssetNumber(inspectionData.getAssetNumber());
                    assetDVIRDefect.setAssetVin(asset.getVin());
                    assetDVIRDefect.setAssetPlate(asset.getPlate());
                    assetDVIRDefect.setAssetRegistrationState(asset.getRegistrationState());
                    // A trailer beyond the end of the template list gets no template id. Example:
                    // with three template ids, trailers 1 and 2 get ids at indexes 1 and 2, and a
                    // third trailer gets none.
                    if (reportService.getCustomTemplateIds() != null && reportService.getCustomTemplateIds().size() > 0 && trailerIndex < reportService.getCustomTemplateIds().size()) {
                        assetDVIRDefect.setTemplateId(reportService.getCustomTemplateIds().get(trailerIndex));
                    }
                    // Trailer elements are not null-checked here; a null list throws and ends the
                    // whole fill through the catch below.
                    List<InspectionElement> elements = inspectionData.getElements();
                    for (InspectionElement element : elements) {
                        List<InspectionPoint> minorDefects = element.getMinorDefects();
                        List<InspectionPoint> majorDefects = element.getMajorDefects();
                        for (InspectionPoint minorDefect : minorDefects) {
                            if (minorDefect.isSelected()) {
                                AddDefectItem(assetDVIRDefect.getDefectiveItems(), minorDefect, context, inspectionData);
                            }
                        }
                        for (InspectionPoint majorDefect : majorDefects) {
                            if (majorDefect.isSelected()) {
                                AddDefectItem(assetDVIRDefect.getDefectiveItems(), majorDefect, context, inspectionData);
                            }
                        }
                    }
                    listAssetDVIRDefect.getAssetDVIRDefects().add(assetDVIRDefect);
                    trailerIndex++;
                }
            }
        }catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("Report.FillAssetAndDefectiveItem: ", e.getMessage());
            ApolloLogger.getInstance().e(Report.class.getSimpleName(), "Exception", e);
        }
        // Set outside the try so the service always receives a list, empty if nothing could be
        // built.
        reportService.setListAssetDVIRDefect(listAssetDVIRDefect);
    }

    /**
     * Linear search returning the index of the first item whose defect id matches, or -1 when none
     * does. A null list throws inside the try and also yields -1.
     */
    public static int findHeaderDefectItem(List<DefectItem> listItems,int defectId) {
        int tempIndex = 0;
        int index = -1;

        try {
            for (DefectItem item : listItems) {
                if (item.getDefectId() == defectId) {
                    index = tempIndex;
                    break;
                }
                tempIndex++;
            }
        } catch (Exception e) {
        }
        return index;
    }

    /**
     * Same search as findHeaderDefectItem over DefectItemFillServer items: the first matching
     * index, or -1.
     */
    public static int findHeaderDefectItemServer(List<DefectItemFillServer> listItems,int defectId) {
        int tempIndex = 0;
        int index = -1;

        try {
            for (DefectItemFillServer item : listItems) {
                if (item.getDefectId() == defectId) {
                    index = tempIndex;
                    break;
                }
                tempIndex++;
            }
        } catch (Exception e) {
        }
        return index;
    }

    /**
     * Returns an ordinal of DVIRDefectsStatus for the given reviewer role, looking only at
     * selected points across the vehicle, then trailers. It returns REPAIR_NEED at the first
     * selected point whose review for the role is UNKNOWN or REPAIR_NEED. Otherwise it returns
     * REPAIR_MADE if any selected point is marked repaired for that role, and REPAIR_NOT_NEED if
     * none is. Example: one selected point REPAIR_MADE and a later one UNKNOWN gives REPAIR_NEED.
     * An exception ends the scan and returns whatever status was reached so far.
     */
    public int ExistDefectiveItem(int role) {
        int progress = DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal();
        InspectionData inspectionData;
        try {
            inspectionData = this.vehicleInspectionData;
            if (inspectionData != null && inspectionData.getElements() != null && inspectionData.getElements().size() > 0){
                List<InspectionElement> elements = inspectionData.getElements();
                for (InspectionElement element : elements) {
                    List<InspectionPoint> minorDefects = element.getMinorDefects();
                    List<InspectionPoint> majorDefects = element.getMajorDefects();
                    for (InspectionPoint minorDefect : minorDefects) {
                        int selected = minorDefect.getReviewSelected(role);
                        // An unreviewed selected defect counts as still needing repair, so UNKNOWN
                        // short-circuits exactly like REPAIR_NEED.
                        if (minorDefect.isSelected() &&  (selected == DVIRDefectsStatus.UNKNOWN.ordinal() || selected == DVIRDefectsStatus.REPAIR_NEED.ordinal())) {
                            return DVIRDefectsStatus.REPAIR_NEED.ordinal();
                        } else if (minorDefect.isSelected() && selected ==DVIRDefectsStatus.REPAIR_MADE.ordinal()) {
                            progress = DVIRDefectsStatus.REPAIR_MADE.ordinal();
                        }
                    }
                    for (InspectionPoint majorDefect : majorDefects) {
                        int selected = majorDefect.getReviewSelected(role);
                        if (majorDefect.isSelected() && (selected == DVIRDefectsStatus.UNKNOWN.ordinal() || selected == DVIRDefectsStatus.REPAIR_NEED.ordinal())) {
                            return DVIRDefectsStatus.REPAIR_NEED.ordinal();
                        } else if (majorDefect.isSelected() && selected ==DVIRDefectsStatus.REPAIR_MADE.ordinal()) {
                            progress = DVIRDefectsStatus.REPAIR_MADE.ordinal();
                        }

                    }
                }
            }
            List<TrailerInspectionData> trailers = this.listTrailerInspectionData;
            // Trailers are scanned even when the vehicle has no elements; the early returns above
            // skip them once a repair need is found.
            if (trailers != null && trailers.size() > 0){
                for (TrailerInspectionData itemTrailer : trailers){
                    List<InspectionElement> elements = itemTrailer.getElements();
                    for (InspectionElement element : elements) {
                        List<InspectionPoint> minorDefects = element.getMinorDefects();
                        List<InspectionPoint> majorDefects = element.getMajorDefects();
                        for (InspectionPoint minorDefect : minorDefects) {
                            int selected = minorDefect.getReviewSelected(role);
                            if (minorDefect.isSelected() &&  (selected == DVIRDefectsStatus.UNKNOWN.ordinal() || selected == DVIRDefectsStatus.REPAIR_NEED.ordinal())) {
                                return DVIRDefectsStatus.REPAIR_NEED.ordinal();
                            } else if (minorDefect.isSelected() && selected ==DVIRDefectsStatus.REPAIR_MADE.ordinal()) {
                                progress = DVIRDefectsStatus.REPAIR_MADE.ordinal();
                            }
                        }
                        for (InspectionPoint majorDefect : majorDefects) {
                            int selected = majorDefect.getReviewSelected(role);
                            if (majorDefect.isSelected() && (selected == DVIRDefectsStatus.UNKNOWN.ordinal() || selected == DVIRDefectsStatus.REPAIR_NEED.ordinal())) {
                                return DVIRDefectsStatus.REPAIR_NEED.ordinal();
                            } else if (majorDefect.isSelected() && selected ==DVIRDefectsStatus.REPAIR_MADE.ordinal()) {
                                progress = DVIRDefectsStatus.REPAIR_MADE.ordinal();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return progress;
    }

    public String getCarrierName() {
        return carrierName;
    }

    public File getCarrierSignature() {
        return carrierSignature;
    }

    public VehicleCondition getCondition() {
        return condition;
    }

    /**
     * Lazily creates the driver data tagged as DRIVER, so callers never get null and repeated
     * calls share one instance.
     */
    public AdditionalDataReportService getDriverData() {
        if (this.driverData == null) {
            this.driverData = new AdditionalDataReportService();
            driverData.setTypeReviewer(DVIReviewer.DRIVER.getCode());
        }
        return this.driverData;
    }

    public String getDriverName() {
        return driverName;
    }

    public File getDriverSignature() {
        return driverSignature;
    }

    public String getFilename() {
        return filename;
    }

    public String getFilenameLarge() {
        return filenameLarge;
    }

    public int getHosDVIRReportId() {
        return hosDVIRReportId;
    }

    public List<TrailerInspectionData> getListTrailerInspectionData() {
        return listTrailerInspectionData;
    }

    public String getLocation() {
        return location;
    }

    /**
     * Lazily creates the mechanic data tagged as MECHANIC, so it is never null when read here.
     */
    public AdditionalDataReportService getMechanicData() {
        if (this.mechanicData == null) {
            this.mechanicData = new AdditionalDataReportService();
            mechanicData.setTypeReviewer(DVIReviewer.MECHANIC.getCode());
        }
        return this.mechanicData;
    }

    public String getMechanicName() {
        return mechanicName;
    }

    public File getMechanicSignature() {
        return mechanicSignature;
    }

    public String getOdometer() {
        return odometer;
    }

    /**
     * Lazily creates the other-reviewer data tagged as OTHER.
     */
    public AdditionalDataReportService getOtherData() {
        if (this.otherData == null) {
            this.otherData = new AdditionalDataReportService();
            otherData.setTypeReviewer(DVIReviewer.OTHER.getCode());
        }
        return otherData;
    }

    public List<PictureFile> getPictures() {
        return pictures;
    }

    public String getRemarks() {
        return remarks;
    }

    /**
     * Fills the given service from this report and from session state, using 0 or an empty string
     * wherever the driver, vehicle profile or client is missing. A null large file name is sent as
     * an empty string. Defect lists are built before reviewer data, and each call appends the
     * three reviewer data objects to the service's additional data list, in driver, mechanic,
     * other order.
     */
    public ReportService getReportService(ReportService reportService, int progressCode, String fileNamePrincipal) {
        reportService.setFileName(filename);
        HosClient hosClient = MySingleton.getInstance().getHosAppClient();
        Driver driver = MySingleton.getInstance().getActiveDriver();
        Driver copilot = MySingleton.getInstance().getCoDriver();
        VehicleProfile vp = MySingleton.getInstance().getVehicleProfile();
        String fileNameLarge = "";
        if (filenameLarge != null)
            fileNameLarge = filenameLarge;
        reportService.setFileNameFull(fileNameLarge);
        reportService.setHosDriverId(driver != null ? driver.getHosDriverId() : 0);
        reportService.setCondition(VehicleCondition.getValue(condition));
        reportService.setTractorNumber(vp != null ? vp.getTractorNumber() : "");
        reportService.setTrailerNumber(vp != null ? vp.getTrailerNumber() : "");
        reportService.setRemark(remarks);
        reportService.setAppVersion(Utils.GetVersionCode());
        reportService.setTimestamp(timestamp);
        reportService.setWifiOnly(driver != null ? driver.getWiFi() : 0);
        reportService.setHosAssetId(vp != null ? vp.getHosAssetId() : 0);
        reportService.setHosClientId(hosClient != null ? hosClient.getHosClientId() : 0);
        reportService.setHosClientTimeZoneId(hosClient != null ? hosClient.getTimeZone() : 0);
        reportService.setDriverName(driver != null ? driver.getFirstName() : "");
        reportService.setDriverLastName(driver != null ? driver.getLastName() : "");
        reportService.setHosDVIRReportId(this.hosDVIRReportId);

        //Fill List Asset DVIR Defect
        FillAssetAndDefectiveItem(reportService);
        // progressCode is compared against the mechanic certification code, so only stages below
        // it update the driver's reviewer data.
        int progress = DVIRProgress.CERTIFIED_BY_MECHANIC.getCode();
        String signature;

        if (progressCode < progress) {
            this.getDriverData().setRemark(remarks);
            this.getDriverData().setTimestamp(timestamp);
            // The active driver's id is set first, then replaced by the co-driver's id for any
            // stage below mechanic other than CERTIFIED_BY_DRIVER; the name stays the active
            // driver's.
            this.getDriverData().setHosDriverId(driver != null ? driver.getHosDriverId() : 0);
            this.getDriverData().setName(driver != null ? driver.getFullName() : "");
            if (progressCode != DVIRProgress.CERTIFIED_BY_DRIVER.getCode())
                this.getDriverData().setHosDriverId(copilot != null ? copilot.getHosDriverId() : 0);
            // A signature already present in the driver data, such as one decoded by
            // setDriverData, is kept and the file is not read again.
            if (this.getDriverData().getSignature() == null || this.getDriverData().getSignature().length() == 0) {
                try {
                    if (driverSignature != null && driverSignature.length() > 0) {
                        FileInputStream fis = new FileInputStream(driverSignature);
                        Bitmap bitmap;
                        try {
                            // The stream is closed in finally even if decoding throws; a null
                            // bitmap, as for an unreadable image, leaves the signature unset
                            // without an error.
                            bitmap = BitmapFactory.decodeStream(fis);
                        } finally {
                            fis.close();
                        }
                        if (bitmap != null) {
                            // The bitmap is re-encoded as JPEG at quality 100 and Base64 text is
                            // stored in the driver data.
                            byte[] data = Utils.GeByteFromBitmap(bitmap, Bitmap.CompressFormat.JPEG, 100);
                            signature = Base64.encodeToString(data, Base64.DEFAULT);
                            this.getDriverData().setSignature(signature);
                        }
                    }
                } catch (Exception e) {
                    // A failed read is reported and logged, and the service is still returned
                    // without the driver signature.
                    Utils.SendErrorToFirebaseCrashlytics("Report:getReportService:Read Driver Signature", e.getMessage());
                    ApolloLogger.getInstance().e(Report.class.getSimpleName(), "Exception", e);
                }
            }
        }
        reportService.getAdditionalData().add(this.getDriverData());
        reportService.getAdditionalData().add(this.getMechanicData());
        reportService.getAdditionalData().add(this.getOtherData());
        return reportService;
    }

    public String getSealNumber() {
        return sealNumber;
    }

    /**
     * Picks the signature files relevant to a progress code: the driver's for any code below
     * mechanic certification, the mechanic's only at exactly that code, and the carrier's only at
     * the other-reviewer code. Missing files are skipped, so the list can be empty; it never holds
     * more than one file unless two of these codes are equal.
     */
    public List<File> getSignatureList(int role) {
        List<File> signatures = new ArrayList<File>();
        int progress = DVIRProgress.CERTIFIED_BY_MECHANIC.getCode();
        if (driverSignature != null && role < progress)
            signatures.add(driverSignature);
        if (mechanicSignature != null && role == progress)
            signatures.add(mechanicSignature);
        progress = DVIRProgress.CERTIFIED_BY_OTHER.getCode();
        if (carrierSignature != null && role == progress)
            signatures.add(carrierSignature);
        return signatures;
    }

    /**
     * Returns 1 when getSignatureList would find a signature for this code and 0 otherwise,
     * checking in the same driver, mechanic, carrier order.
     */
    public int getSignatures(int role) {
        int progress = DVIRProgress.CERTIFIED_BY_MECHANIC.getCode();
        if (driverSignature != null && role < progress)
            return 1;
        if (mechanicSignature != null && role == progress)
            return 1;
        progress = DVIRProgress.CERTIFIED_BY_OTHER.getCode();
        if (carrierSignature != null && role == progress)
            return 1;
        return 0;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Returns the elements of the trailer at this index, or null when the list is null or too
     * short. Example: with two trailers, index 1 gives the second trailer's elements and index 2
     * gives null; a negative index throws.
     */
    public List<InspectionElement> getTrailerInspectionDataElements(int trailerIndex) {
        if (listTrailerInspectionData != null && listTrailerInspectionData.size() > trailerIndex)
            return listTrailerInspectionData.get(trailerIndex).getElements();
        else return null;
    }

    public VehicleInspectionData getVehicleInspectionData() {
        return this.vehicleInspectionData;
    }

    /**
     * Callers must set vehicle inspection data first, because it is dereferenced without a null
     * fallback.
     */
    public List<InspectionElement> getVehicleInspectionDataElements() {
        return this.vehicleInspectionData.getElements();
    }

    public void setCarrierName(String carrierName) {
        this.carrierName = carrierName;
    }

    public void setCarrierSignature(File carrierSignature) {
        this.carrierSignature = carrierSignature;
    }

    public void setCondition(VehicleCondition condition) {
        this.condition = condition;
    }

    /**
     * Stores the driver data and, when it carries a non-empty signature that decodes, writes the
     * bytes to SIGN_<name without spaces><timestamp>.jpg in the album directory and points
     * driverSignature at that file. Example: name "A B" and timestamp 42 give SIGN_AB42.jpg. Null
     * data or an empty signature leaves driverSignature unchanged. Failures are reported and
     * logged; the data itself is already stored by then.
     */
    public void setDriverData(AdditionalDataReportService driverData) {
        try {
            this.driverData = driverData;
            if (driverData != null)
                if (driverData.getSignature() != null && driverData.getSignature().length() > 0) {
                    byte[] data = driverData.DecodeSignature();
                    if (data != null) {
                        File imageDirectory = Utils.getAlbumStorageDirHOS();
                        // A null name throws here and is caught below, so no file is written.
                        String filename = String.format("SIGN_%s%s.jpg", this.driverData.getName().replace(" ", ""), this.driverData.getTimestamp());
                        this.driverSignature = new File(imageDirectory, filename);
                        // The stream is closed in finally so a failed write does not leave the
                        // file handle open.
                        FileOutputStream fos = new FileOutputStream(this.driverSignature);
                        try {
                            fos.write(data);
                        } finally {
                            fos.close();
                        }
                    }
                }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("Report:setDriverData:", e.getMessage());
            ApolloLogger.getInstance().e(Report.class.getSimpleName(), "Exception", e);
        }
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public void setDriverSignature(File driverSignature) {
        this.driverSignature = driverSignature;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setFilenameLarge(String filenameLarge) {
        this.filenameLarge = filenameLarge;
    }

    public void setHosDVIRReportId(int hosDVIRReportId) {
        this.hosDVIRReportId = hosDVIRReportId;
    }

    public void setListTrailerInspectionData(List<TrailerInspectionData> listTrailerInspectionData) {
        this.listTrailerInspectionData = listTrailerInspectionData;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Same decode-and-write steps as setDriverData, targeting mechanicSignature; the file name
     * pattern is identical, so two reviewers with the same name and timestamp write to the same
     * file.
     */
    public void setMechanicData(AdditionalDataReportService mechanicData) {
        try {
            this.mechanicData = mechanicData;
            if (mechanicData != null)
                if (mechanicData.getSignature() != null && mechanicData.getSignature().length() > 0) {
                    byte[] data = mechanicData.DecodeSignature();
                    if (data != null) {
                        File imageDirectory = Utils.getAlbumStorageDirHOS();
                        String filename = String.format("SIGN_%s%s.jpg", this.mechanicData.getName().replace(" ", ""), this.mechanicData.getTimestamp());
                        this.mechanicSignature = new File(imageDirectory, filename);
                        FileOutputStream fos = new FileOutputStream(this.mechanicSignature);
                        try {
                            fos.write(data);
                        } finally {
                            fos.close();
                        }
                    }
                }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("Report:setMechanicData:", e.getMessage());
            ApolloLogger.getInstance().e(Report.class.getSimpleName(), "Exception", e);
        }
    }

    public void setMechanicName(String mechanicName) {
        this.mechanicName = mechanicName;
    }

    public void setMechanicSignature(File mechanicSignature) {
        this.mechanicSignature = mechanicSignature;
    }

    public void setOdometer(String odometer) {
        this.odometer = odometer;
    }

    /**
     * Same decode-and-write steps as setDriverData, but the file is stored as carrierSignature,
     * which getSignatureList returns for the other-reviewer code.
     */
    public void setOtherData(AdditionalDataReportService otherData) {
        try {
            this.otherData = otherData;
            if (otherData != null)
                if (otherData.getSignature() != null && otherData.getSignature().length() > 0) {
                    byte[] data = otherData.DecodeSignature();
                    if (data != null) {
                        File imageDirectory = Utils.getAlbumStorageDirHOS();
                        String filename = String.format("SIGN_%s%s.jpg", this.otherData.getName().replace(" ", ""), this.otherData.getTimestamp());
                        this.carrierSignature = new File(imageDirectory, filename);
                        FileOutputStream fos = new FileOutputStream(this.carrierSignature);
                        try {
                            fos.write(data);
                        } finally {
                            fos.close();
                        }
                    }
                }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("Report:setOtherData:", e.getMessage());
            ApolloLogger.getInstance().e(Report.class.getSimpleName(), "Exception", e);
        }
    }

    public void setPictures(List<PictureFile> pictures) {
        this.pictures = pictures;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setSealNumber(String sealNumber) {
        this.sealNumber = sealNumber;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setVehicleInspectionData(VehicleInspectionData vehicleInspectionData) {
        this.vehicleInspectionData = vehicleInspectionData;
    }

    /**
     * Passes the point's id and selection to each element's updatePoint, vehicle first, then
     * trailers in order, and stops at the first element that reports true. A point found nowhere
     * changes nothing; null vehicle data or a null trailer list is skipped.
     */
    public void updateInspectionPoint(InspectionPoint insPoint) {

        if (vehicleInspectionData != null) {
            for (InspectionElement insElement : vehicleInspectionData.getElements()) {
                if (insElement.updatePoint(insPoint.getId(), insPoint.isSelected())) {
                    return;
                }
            }
        }
        if (listTrailerInspectionData != null) {
            for (TrailerInspectionData trailerInspectionData : listTrailerInspectionData) {
                for (InspectionElement insElement : trailerInspectionData.getElements()) {
                    if (insElement.updatePoint(insPoint.getId(), insPoint.isSelected())) {
                        return;
                    }
                }
            }
        }
    }
}
