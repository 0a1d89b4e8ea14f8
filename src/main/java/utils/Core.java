package utils;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import modelClasses.AssetSubtype;

/**
 * Shared constants and code tables. Enums compared by ordinal() keep their declaration order,
 * because the ordinal is what gets stored (transfer, schedule, header tables) or sent.
 */
public class Core {

    /** Asset id of the "no tractor" placeholder. */
    public static final Integer ASSET_ID_NOME = -1;

    /** Exemption ids stored on events and drivers. */
    public static final int EXEMPTION_ADVERSE_CONDITIONS = 2;
    public static final int EXEMPTION_SHORT_HAUL_16_HOURS = 3;

    /**
     * Folder of the app's own files (logs, PDFs, ELD files) in the app's external files area, or
     * in its internal files area when no external storage is mounted.
     */
    public static String getStoragePathHosFolder() {
        Context context = MyApplication.GetAppContext();
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File folder = new File(base, "HOS");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    /**
     * The asset subtypes the app knows before the server sends its own, for each asset type
     * (0 tractor, 1 trailer) and each language id of LocaleManager.
     */
    public static List<AssetSubtype> CreateAssetSubtypesList() {
        List<AssetSubtype> list = new ArrayList<>();
        String[][] tractorNames = {
                {"Tractor", "Straight Truck", "Bus", "Pickup"},
                {"Tractocamión", "Camión Rígido", "Autobús", "Camioneta"},
                {"Tracteur", "Camion Porteur", "Autobus", "Camionnette"}};
        String[][] trailerNames = {
                {"Dry Van", "Reefer", "Flatbed", "Tanker"},
                {"Caja Seca", "Caja Refrigerada", "Plataforma", "Tanque"},
                {"Fourgon", "Frigorifique", "Plateau", "Citerne"}};
        for (int lang = 0; lang < LocaleManager.LANGUAGES.length; lang++) {
            int langId = lang + 1;
            for (int i = 0; i < tractorNames[lang].length; i++) {
                list.add(createSubtype(i + 1, tractorNames[lang][i], AssetType.ASSET_TRACTOR.ordinal(), langId));
            }
            for (int i = 0; i < trailerNames[lang].length; i++) {
                list.add(createSubtype(tractorNames[0].length + i + 1, trailerNames[lang][i], AssetType.ASSET_TRAILER.ordinal(), langId));
            }
        }
        return list;
    }

    private static AssetSubtype createSubtype(int id, String text, int assetTypeId, int language) {
        AssetSubtype subtype = new AssetSubtype();
        subtype.setSubtypeId(id);
        subtype.setSubtypeText(text);
        subtype.setAssetTypeId(assetTypeId);
        subtype.setLanguage(language);
        return subtype;
    }

    public enum ALBERTA_VIOLATION_CODE {
        MINUTES_BREAK_10(32),
        MINUTES_BREAK_30(33),
        MINUTES_BREAK_30_AFTER_6_HRS_DRIVING(34);

        private final int code;

        ALBERTA_VIOLATION_CODE(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /** The ordinal is the asset's type column: 0 tractor, 1 trailer. */
    public enum AssetType {
        ASSET_TRACTOR,
        ASSET_TRAILER
    }

    /** In-cab device families, told apart by the advertised Bluetooth name. */
    public enum BTDeviceType {
        UNKNOWN,
        PT,
        PT40,
        SOLLARIA,
        GNX,
        AX,
        AX11,
        ATBS,
        VNA,
        LMU,
        LMU3640,
        LMU3640M,
        GEOMETRIS,
        TELTONIKA,
        TELTONIKA_FMM00A,
        RAVEN,
        HARPBT_XIRGO_6300,
        XIRGO_2500,
        GX6,
        BLUE_LINK,
        ELD4U,
        KT,
        AK,
        LAIRD,
        STARTLINK,
        SYRUS,
        VT7,
        InhandBLE,
        Intangles,
        ECMEmitter
    }

    /** Country codes as stored in the geolocation table. */
    public enum CountryCode {
        USA("US"),
        CANADA("CA"),
        MEXICO("MX");

        private final String value;

        CountryCode(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /** Canadian rule sets give Canada, Mexico gives Mexico, any other rule set the USA. */
        public static CountryCode getCountryCodeByRuleSetId(int ruleSetId) {
            if (Utils.isCanada(ruleSetId)) {
                return CANADA;
            } else if (Utils.isMexico(ruleSetId)) {
                return MEXICO;
            }
            return USA;
        }
    }

    /** The first entry is the blank choice. */
    public enum CurrencyUnit {
        UNKNOWN(0, ""),
        USD(1, "USD"),
        CAD(2, "CAD"),
        MXN(3, "MXN");

        private final Integer code;
        private final String value;

        CurrencyUnit(Integer code, String value) {
            this.code = code;
            this.value = value;
        }

        public Integer getCode() {
            return code;
        }

        public String getValue() {
            return value;
        }

        public static CurrencyUnit getCurrencyUnitByCode(int code) {
            for (CurrencyUnit unit : values()) {
                if (unit.code == code) {
                    return unit;
                }
            }
            return UNKNOWN;
        }

        public static CurrencyUnit getCurrencyUnitByValue(String value) {
            for (CurrencyUnit unit : values()) {
                if (unit.value.equals(value)) {
                    return unit;
                }
            }
            return UNKNOWN;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * ELD data diagnostic codes (the event's malFunctionDiagnosticCode). The last one, OTHER, is
     * the one the scans over values() leave out. The status is set while the ELD file is built.
     */
    public enum DiagnosticCode {
        POWER("1", "Power data diagnostic"),
        ENGINE_SYNC("2", "Engine synchronization data diagnostic"),
        MISSING_DATA("3", "Missing required data elements data diagnostic"),
        DATA_TRANSFER("4", "Data transfer data diagnostic"),
        UNIDENTIFIED_DRIVING_RECORDS("5", "Unidentified driving records data diagnostic"),
        OTHER("6", "Other ELD identified diagnostic event");

        private final String code;
        private final String value;
        private int status;

        DiagnosticCode(String code, String value) {
            this.code = code;
            this.value = value;
        }

        public String getCode() {
            return code;
        }

        public String getValue() {
            return value;
        }

        /** 1 while active, 0 once cleared, in the ELD file being built. */
        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public static DiagnosticCode getDiagnosticCodeByCode(String code) {
            for (DiagnosticCode item : values()) {
                if (item.code.equals(code)) {
                    return item;
                }
            }
            return null;
        }
    }

    /** Where a distance reading came from. */
    public enum DistanceProvider {
        GPS,
        ECM
    }

    /** Vehicle bus of a DTC report (the report's busType column). */
    public enum ECMBusType {
        UNKNOWN,
        J1708,
        J1939,
        ODBII
    }

    /** Fuel units of a fuel receipt (gasUnit column). The first entry is the blank choice. */
    public enum GasUnit {
        UNKNOWN(0, ""),
        GALLONS(1, "Gallons"),
        LITERS(2, "Liters");

        private final int code;
        private final String value;

        GasUnit(int code, String value) {
            this.code = code;
            this.value = value;
        }

        public int getCode() {
            return code;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /** Compared by declaration order: a precision below NORMAL rounds coordinates to one decimal. */
    public enum GPSPrecision {
        LOW,
        NORMAL
    }

    /** The header's type column. */
    public enum HeaderType {
        EVENT,
        EVENT_BEFORE_EXEMPT
    }

    public enum JurisdictionCode {
        USA(3);

        private final Integer code;

        JurisdictionCode(Integer code) {
            this.code = code;
        }

        public Integer getCode() {
            return code;
        }
    }

    /**
     * Operating zones: 1 south of latitude 60°N in Canada, 2 north of it, 3 the United States.
     */
    public enum JurisdictionCoordinates {
        CANADA_SOUTH(1, "Canada South"),
        CANADA_NORTH(2, "Canada North"),
        USA(3, "USA"),
        ALASKA(4, "Alaska");

        private final int code;
        private final String value;

        JurisdictionCoordinates(int code, String value) {
            this.code = code;
            this.value = value;
        }

        public int getCode() {
            return code;
        }

        public String getValue() {
            return value;
        }

        /** Null when no zone has the code. */
        public static JurisdictionCoordinates getJurisdictionByCode(int code) {
            for (JurisdictionCoordinates item : values()) {
                if (item.code == code) {
                    return item;
                }
            }
            return null;
        }
    }

    /** Result codes of the login and version check answers. */
    public enum LoginCodeType {
        LOGIN_SUCCESS(1),
        LOGIN_SUCCESS_OPTIONAL_UPDATE(2),
        LOGIN_ERROR_REQUIRED_UPDATE(3),
        FORCED_LOGOUT_UNAUTHORIZED(4);

        private final Integer code;

        LoginCodeType(Integer code) {
            this.code = code;
        }

        public Integer getCode() {
            return code;
        }
    }

    /**
     * ELD malfunction codes (the event's malFunctionDiagnosticCode). The last one, OTHER, is left
     * out by the scans over values().
     */
    public enum MalfunctionCode {
        POWER("P", "Power compliance malfunction"),
        ENGINE_SYNC("E", "Engine synchronization compliance malfunction"),
        TIMING("T", "Timing compliance malfunction"),
        POSITIONING("L", "Positioning compliance malfunction"),
        DATA_RECORDING("R", "Data recording compliance malfunction"),
        DATA_TRANSFER("S", "Data transfer compliance malfunction"),
        OTHER("O", "Other ELD detected malfunction");

        private final String code;
        private final String value;
        private int status;

        MalfunctionCode(String code, String value) {
            this.code = code;
            this.value = value;
        }

        public String getCode() {
            return code;
        }

        public String getValue() {
            return value;
        }

        /** 1 while active, 0 once cleared, in the ELD file being built. */
        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public static MalfunctionCode getMalfunctionCodeByCode(String code) {
            for (MalfunctionCode item : values()) {
                if (item.code.equals(code)) {
                    return item;
                }
            }
            return null;
        }
    }

    /** States and provinces; the first entry is the placeholder. */
    public enum RegistrationState {
        NONE(0, "", ""),
        AL(1, "Alabama", "AL"),
        AK(2, "Alaska", "AK"),
        AZ(3, "Arizona", "AZ"),
        AR(4, "Arkansas", "AR"),
        CA(5, "California", "CA"),
        CO(6, "Colorado", "CO"),
        CT(7, "Connecticut", "CT"),
        DE(8, "Delaware", "DE"),
        DC(9, "District of Columbia", "DC"),
        FL(10, "Florida", "FL"),
        GA(11, "Georgia", "GA"),
        HI(12, "Hawaii", "HI"),
        ID(13, "Idaho", "ID"),
        IL(14, "Illinois", "IL"),
        IN(15, "Indiana", "IN"),
        IA(16, "Iowa", "IA"),
        KS(17, "Kansas", "KS"),
        KY(18, "Kentucky", "KY"),
        LA(19, "Louisiana", "LA"),
        ME(20, "Maine", "ME"),
        MD(21, "Maryland", "MD"),
        MA(22, "Massachusetts", "MA"),
        MI(23, "Michigan", "MI"),
        MN(24, "Minnesota", "MN"),
        MS(25, "Mississippi", "MS"),
        MO(26, "Missouri", "MO"),
        MT(27, "Montana", "MT"),
        NE(28, "Nebraska", "NE"),
        NV(29, "Nevada", "NV"),
        NH(30, "New Hampshire", "NH"),
        NJ(31, "New Jersey", "NJ"),
        NM(32, "New Mexico", "NM"),
        NY(33, "New York", "NY"),
        NC(34, "North Carolina", "NC"),
        ND(35, "North Dakota", "ND"),
        OH(36, "Ohio", "OH"),
        OK(37, "Oklahoma", "OK"),
        OR(38, "Oregon", "OR"),
        PA(39, "Pennsylvania", "PA"),
        RI(40, "Rhode Island", "RI"),
        SC(41, "South Carolina", "SC"),
        SD(42, "South Dakota", "SD"),
        TN(43, "Tennessee", "TN"),
        TX(44, "Texas", "TX"),
        UT(45, "Utah", "UT"),
        VT(46, "Vermont", "VT"),
        VA(47, "Virginia", "VA"),
        WA(48, "Washington", "WA"),
        WV(49, "West Virginia", "WV"),
        WI(50, "Wisconsin", "WI"),
        WY(51, "Wyoming", "WY"),
        AB(52, "Alberta", "AB"),
        BC(53, "British Columbia", "BC"),
        MB(54, "Manitoba", "MB"),
        NB(55, "New Brunswick", "NB"),
        NL(56, "Newfoundland and Labrador", "NL"),
        NS(57, "Nova Scotia", "NS"),
        NT(58, "Northwest Territories", "NT"),
        NU(59, "Nunavut", "NU"),
        ON(60, "Ontario", "ON"),
        PE(61, "Prince Edward Island", "PE"),
        QC(62, "Quebec", "QC"),
        SK(63, "Saskatchewan", "SK"),
        YT(64, "Yukon", "YT");

        private final int code;
        private final String fullName;
        private final String smallName;

        RegistrationState(int code, String fullName, String smallName) {
            this.code = code;
            this.fullName = fullName;
            this.smallName = smallName;
        }

        public int getCode() {
            return code;
        }

        public String getFullName() {
            return fullName;
        }

        public String getSmallName() {
            return smallName;
        }

        @Override
        public String toString() {
            return fullName;
        }
    }

    /**
     * State and province abbreviations as an asset's registrationState column stores them; the
     * first entry is the placeholder.
     */
    public enum RegistrationStateCode {
        NONE,
        AL, AK, AZ, AR, CA, CO, CT, DE, DC, FL, GA, HI, ID, IL, IN, IA, KS, KY, LA, ME, MD, MA,
        MI, MN, MS, MO, MT, NE, NV, NH, NJ, NM, NY, NC, ND, OH, OK, OR, PA, RI, SC, SD, TN, TX,
        UT, VT, VA, WA, WV, WI, WY,
        AB, BC, MB, NB, NL, NS, NT, NU, ON, PE, QC, SK, YT
    }

    /** Kind of ELD report being built. */
    public enum ReportType {
    }

    /** The schedule's type column. */
    public enum ScheduleType {
        VIOLATION,
        POSSIBLE_VIOLATION,
        INTERMDIATE_LOG,
        END_OF_DAY,
        DASHBOARD,
        DTC_REPORT,
        UPDATE_APP_VERSION,
        UPDATE_DATE,
        UPGRADE_FIRMWARE,
        VALIDATE_DUTY_STATUS,
        SEND_LOG_APP_DATA,
        DATA_RECORDING_MALFUNCTION,
        POSITIONING_MALFUNCTION,
        POWER_DIAGNOSTIC,
        ENGINE_SYNC_DIAGNOSTIC,
        UNIDENTIFIED_DRIVING_RECORDS_DIAGNOSTIC,
        NOTIFICATION_ENGINE_SYNC,
        CHECK_ENG_SYNC_ELD_BOOT
    }

    public enum ShipmentAction {
        INSERT,
        UPDATE,
        DELETE
    }

    /** The driver's starting24hTime column: 0 the day starts at midnight. */
    public enum Starting24hTime {
        MIDNIGHT
    }

    /** Why a system alert is shown; one alert per motive is on screen at a time. */
    public enum SystemAlertMotive {
        RESERVED,
        EXEMPTION_DRIVER,
        UNIDENTIFIED_MOVEMENT
    }

    /**
     * The transfer's motive column: what the queued transfer does. The ordinal is also the Motive
     * the server's ExecuteJson receives.
     */
    public enum TransferMotive {
        ADD_EVENT,
        ADD_EDITED_EVENT,
        ADD_EVENT_BY_ECM,
        ADD_EVENT_BY_LOCATION,
        DELETE_EVENT_SERVER,
        ADD_VIOLATION,
        DELETE_VIOLATIONS,
        DELETE_VIOLATIONS_BY_CODE,
        PROCESS_HOS_EVENT_TRANSFER,
        DOWNLOAD_TRANSFERS_BY_DRIVER,
        CONFIRMATION_DOWNLOAD_TRANSFERS_BY_DRIVER_NEW,
        ADD_ASSETS,
        ADD_ASSETS_DIRECTLY,
        ADD_ASSETS_MOA,
        DOWNLOAD_ASSETS,
        UPDATE_ASSET_FUEL_TYPE,
        DOWNLOAD_CUSTOM_DVIR_TEMPLATES,
        DOWNLOAD_DATA_FOR_UPDATE_VERSION,
        DOWNLOAD_DATE_FROM_SERVER,
        DOWNLOAD_DRIVERS_CMV,
        DOWNLOAD_DRIVERS_EVENTS_CMV,
        DOWNLOAD_DRIVER_DOCUMENTS,
        DOWNLOAD_DRIVER_FUEL_RECEIPT,
        UPDATE_DRIVER_NEW,
        CHECK_UPDATE_APP,
        IFTA_MILEAGE,
        SEND_APP_LOG_DATA,
        LOGOUT,
        LOGOUT_DVIR,
        ADD_DASHBOARD,
        ADD_DRIVER_ACUM,
        ADD_DRIVER_ACUM_DASHBOARD,
        ADD_FMCSA_RESPONSE,
        ADD_HOS_CLIENT,
        ADD_SHIPMENT,
        ADD_VIN,
        UPDATE_ELD_CONNECTION,
        UPDATE_TOKEN
    }

    /** The transfer's status as reported back to the server. */
    public enum TransferStatus {
        UNKNOWN,
        DOWNLOAD_COMPLETED,
        PROCESS_COMPLETED
    }

    /** The transfer's subMotive column. */
    public enum TransferSubMotive {
        DOWNLOAD_HOS_CLIENT,
        DOWNLOAD_MOA_INFO,
        MISSING_ASSET_INFO,
        RESTORED_REQUEST_EDIT_SERVER
    }

    /** Types of the server's HOS transfers (hosTransfer.type). */
    public enum TransferType {
        ADD_HOS_EVENT(1),
        EDIT_HOS_EVENT(2),
        DELETE_HOS_EVENT(3),
        REJECT_HOS_EVENT(4),
        ACCEPT_ADD_HOS_EVENT_LOCAL(5),
        ACCEPT_EDIT_HOS_EVENT_LOCAL(6),
        ACCEPT_DELETE_HOS_EVENT_LOCAL(7),
        ACCEPT_ADD_HOS_EVENT_SERVER(8),
        ACCEPT_EDIT_HOS_EVENT_SERVER(9),
        ACCEPT_DELETE_HOS_EVENT_SERVER(10),
        ASSIGN_UNIDENTIFIED_HOS_EVENT(11),
        CHANGE_DUTY_STATUS_TO_UNIDENTIFIED(12),
        ASSIGN_DUTY_STATUS_TO_CO_DRIVER(13),
        RESPONSE_ASSIGN_DUTY_STATUS_TO_CO_DRIVER(14),
        ADD_HOS_EVENT_ALL_PERMISSION(15),
        EDIT_HOS_EVENT_ALL_PERMISSION(16),
        DELETE_HOS_EVENT_ALL_PERMISSION(17),
        CHANGE_DUTY_STATUS_TO_UNIDENTIFIED_ALL_PERMISSION(18),
        ASSIGN_UNIDENTIFIED_DUTY_STATUS_ALL_PERMISSION(19),
        ADD_TWO_EVENT(20),
        ADD_TWO_EVENT_ALL_PERMISSION(21);

        private final Integer code;

        TransferType(Integer code) {
            this.code = code;
        }

        public Integer getCode() {
            return code;
        }
    }

    /** The transfer's typeTask column: upload to or download from the server. */
    public enum TypeTaskTransfer {
        UNLOAD,
        DOWNLOAD
    }
}
