/*
 * Checks that the stored model classes survive a write and a read through MySQLClass. Each test
 * fills a model with fixed values, writes it with an Add method, reads it back by id and compares
 * the Gson JSON of both copies with every field named uuid skipped. Ids assigned on insert are
 * copied onto the original before the comparison. Transfer is compared getter by getter instead,
 * because its id is assigned by the database. The last test resets the singleton through
 * reflection to open an older schema and upgrade it.
 */
package modelClasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ExclusionStrategy;

import dataAccess.MySQLClass;

import java.util.List;

import modelClasses.document.DocOrigin;
import modelClasses.document.DocType;
import modelClasses.document.DocUploadStatus;
import modelClasses.document.Document;
import modelClasses.dvir.AssetDVIRDefect;
import modelClasses.dvir.DefectItem;
import modelClasses.dvir.DVIRDefectsStatus;
import modelClasses.dvir.DVIRProgress;
import modelClasses.dvir.DVIReviewer;
import modelClasses.fuelReceipt.FuelReceipt;
import modelClasses.fuelReceipt.FuelType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stored model classes written through MySQLClass and read back come back with the same values
 * (compared field by field through their JSON form).
 */
@RunWith(RobolectricTestRunner.class)
public class StoredModelRoundTripTest {

    /**
     * Taken from the singleton in setUp; the upgrade test replaces it with a newly opened
     * instance.
     */
    private MySQLClass db;

    // Compares every field but the per-instance header uuid.
    private final Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            // Matches by name alone, so a uuid field is skipped in the nested objects too.
            return f.getName().equals("uuid");
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }).create();

    @Before
    public void setUp() {
        db = MySQLClass.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void assetComesBackUnchanged() {
        Asset asset = new Asset();
        asset.setAssetId(501);
        asset.setHosClientId(12);
        asset.setNumber("T-100");
        asset.setVin("1FUJGLDR0CLBP8834");
        asset.setPlate("ABC123");
        asset.setRegistrationState("TX");
        asset.setType(0);
        asset.setHosHomeBaseId(3);
        asset.setHosAccountId(9);
        asset.setDefaultCustomDVIRTemplateId(4);
        asset.setIsCustomDVIRRestricted(1);
        asset.setSubtypeId(2);
        asset.setFuelType(FuelType.DIESEL.getCode());

        db.AddAsset(asset);
        Asset stored = db.GetAssetById(501);

        assertNotNull(stored);
        // Gson leaves out null fields by default, so a field that is null in both copies is not
        // compared, while a field that is filled in only one copy makes the check fail.
        assertEquals(gson.toJson(asset), gson.toJson(stored));
    }

    @Test
    public void hosClientComesBackUnchanged() {
        HosClient client = new HosClient();
        client.setHosClientId(77);
        client.setCarrierName("Carrier");
        client.setCarrierId("1234567");
        client.setCarrierAddress("1 Main St");
        client.setDtcCodes(1);
        client.setEcmAutomatic(1);
        client.setForceAssetSelection(1);
        client.setForceECMLinkConnection(0);
        client.setTimeZone(2);
        client.setCanadaEnabled(1);

        db.AddHosClient(client);
        HosClient stored = db.GetHosClientById(77);

        assertNotNull(stored);
        assertEquals(gson.toJson(client), gson.toJson(stored));
    }

    @Test
    public void documentComesBackUnchanged() {
        Document document = new Document();
        document.setHosDocumentId(0);
        document.setDocumentType(DocType.SCALE_TICKET.getCode());
        document.setReferenceNumber("REF-1");
        document.setNotes("notes");
        document.setFileName("doc.jpg");
        document.setTimestamp(1700000000L);
        document.setHosDriverId(5);
        document.setHosClientId(12);
        document.setHosAccountId(9);
        document.setLatitude(29.42);
        document.setLongitude(-98.49);
        document.setStatus(DocUploadStatus.ADD_NEW_DOCUMENT.ordinal());
        document.setCanEdit(1);
        document.setOriginDocument(DocOrigin.CAMERA.ordinal());
        document.setFilePath("/files/doc.jpg");

        // AddDocument returns the new local id, which must be positive.
        int localId = db.AddDocument(document);
        assertTrue(localId > 0);
        // The original never had the local id, so it is set here; without it the JSON would differ
        // only in that field.
        document.setLocalDocumentId(localId);
        Document stored = db.GetDocumentByLocalId(localId);

        assertNotNull(stored);
        assertEquals(gson.toJson(document), gson.toJson(stored));
    }

    @Test
    public void fuelReceiptComesBackUnchanged() {
        FuelReceipt receipt = new FuelReceipt();
        receipt.setHosFuelReceiptId(31);
        receipt.setMobileId("mobile");
        receipt.setTimestamp(1700000000L);
        receipt.setHosClientId(12);
        receipt.setHosDriverId(5);
        receipt.setTractorNumber("T-100");
        receipt.setHosAssetId(501);
        receipt.setVehicleMiles(1234.5);
        receipt.setState("TX");
        receipt.setFuelType(FuelType.DIESEL.getCode());
        receipt.setFuelPurchased(100.5);
        receipt.setFuelExpenses(350.25);
        receipt.setStatus(DocUploadStatus.COMPLETED.ordinal());
        receipt.setGasUnit(1);
        receipt.setCurrencyUnit(1);

        int localId = db.AddFuelReceipt(receipt);
        assertTrue(localId > 0);
        receipt.setLocalFuelReceiptId(localId);
        // The receipt is read back by its backend id, 31, not by the local id.
        FuelReceipt stored = db.GetFuelReceiptById(31);

        assertNotNull(stored);
        assertEquals(gson.toJson(receipt), gson.toJson(stored));
    }

    @Test
    public void dvirReportComesBackUnchanged() {
        ReportService report = new ReportService();
        report.setHosDriverId(5);
        report.setTimestamp(1700000000L);
        report.setFileName("report.pdf");
        report.setTractorNumber("T-100");
        report.setCondition(VehicleCondition.getValue(VehicleCondition.DEFECTS_CORRECTED));
        report.setRemark("remark");
        report.setReportProgress(DVIRProgress.CERTIFIED_BY_DRIVER.getCode());
        report.setLastInspector(DVIReviewer.DRIVER.getCode());
        report.setFormTemplate("UNITED_STATES");
        AssetDVIRDefect assetDefect = new AssetDVIRDefect();
        assetDefect.setHosAssetId(501);
        assetDefect.setAssetNumber("T-100");
        DefectItem defect = new DefectItem();
        defect.setDefectId(12);
        defect.setRemark("tire");
        defect.setDriverReviewSelected(DVIRDefectsStatus.REPAIR_NEED.ordinal());
        assetDefect.getDefectiveItems().add(defect);
        // A defect inside an asset and a list of reviewers are added, so the round trip also
        // covers the report's nested data.
        report.getListAssetDVIRDefect().getAssetDVIRDefects().add(assetDefect);
        AdditionalDataReportService driverData = new AdditionalDataReportService();
        driverData.setTypeReviewer(DVIReviewer.DRIVER.getCode());
        driverData.setName("Driver Name");
        report.getAdditionalData().add(driverData);

        int localId = db.AddDVIRReport(report);
        assertTrue(localId > 0);
        report.setLocalDVIRReportId(localId);
        ReportService stored = db.GetDVIRReportById(localId);

        assertNotNull(stored);
        assertEquals(gson.toJson(report), gson.toJson(stored));
        // Besides the JSON match, getDriverData on the stored report must give back the name of
        // the entry added with the DRIVER reviewer type.
        assertEquals("Driver Name", stored.getDriverData().getName());
    }

    @Test
    public void transferComesBackUnchanged() {
        Transfer transfer = new Transfer();
        transfer.setHosDriverId(42);
        transfer.setData("{\"a\":1}");
        transfer.setMotive(3);
        transfer.setTask(1);

        db.AddTransfer(transfer);
        // Transfers are read back by the driver id given above, 42.
        List<Transfer> stored = db.GetTransfers(42);

        assertEquals(1, stored.size());
        Transfer read = stored.get(0);
        // The id comes from the insert, so only its being positive is checked.
        assertTrue(read.getTransferId() > 0);
        assertEquals(transfer.getData(), read.getData());
        assertEquals(transfer.getMotive(), read.getMotive());
        assertEquals(transfer.getTask(), read.getTask());
        // The timestamp and the mobile id are never set here, so whatever defaults the constructor
        // gives must also survive the round trip.
        assertEquals(transfer.getTimestamp(), read.getTimestamp());
        assertEquals(transfer.getMobileId(), read.getMobileId());
    }

    @Test
    public void accumulatedDataIsKeptOnAnInstallUpgradedFromVersion50() {
        // The database as an install of version 50 has it (upgraded to 50, so without the
        // accumulated-data table), then the app starts anew on it and opens it.
        ReflectionHelpers.setStaticField(MySQLClass.class, "instance", null);
        SQLiteDatabase old = MySQLClass.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // The accumulated-data table is dropped and the version set to 50, which makes the file
        // look like an install at version 50.
        old.execSQL("DROP TABLE table_accumulated_data_table");
        old.setVersion(50);
        MySQLClass.getInstance(RuntimeEnvironment.getApplication()).close();
        // The singleton is cleared again after closing, so the next getInstance reopens the file
        // and upgrades it from version 50.
        ReflectionHelpers.setStaticField(MySQLClass.class, "instance", null);
        db = MySQLClass.getInstance(RuntimeEnvironment.getApplication());

        db.addEventToAccumData("NO_LOCATION", true, System.currentTimeMillis());

        // The event can be stored and read back only if the upgrade from version 50 brought the
        // table back.
        assertEquals(1, db.getEventToAccumData("NO_LOCATION").size());
    }
}
