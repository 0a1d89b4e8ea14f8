/*
 * Answers requests from state it holds in memory: soap() picks a handler by the SOAP operation
 * name, executeJson() picks one by the motive name looked up from the number sent, and the REST
 * methods are called directly; each returns a JSON or XML string, and the SOAP ones are wrapped by
 * Soap.response or Soap.responseXml. Each new id it hands out (events, violations, transfers,
 * assets, documents, receipts, DVIR reports) is the next value of the single nextId counter,
 * starting at 5001. The entry methods lock the instance, so the private helpers they call run
 * under that one lock. The readers i, l and str turn a missing, null or unreadable field into 0 or
 * an empty string, so a request that lacks a field matches held records that lack it too. events()
 * and received() hand out deep copies, while the SOAP answers serialize the held objects
 * themselves. The motive and sub-motive names come from the app's enums by reflection when those
 * classes load, else from the listed fallback names.
 */
package backend;

import bussinessLogic.RuleSetBL;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for the carrier's backend (its accounts, the data the app syncs and the services
 * behind webServices.WebServiceControl, the server-configuration and password calls, and the
 * REST calls of services.restNetwork). It starts from a seed (carrier, drivers with passwords,
 * support user, home bases, assets, shipments) and keeps what the app sends: events, violations,
 * driver accumulators, assets, documents, fuel receipts, DVIR reports and their files, e-mails
 * and FMCSA submissions. Every answer is built from what it holds, in the JSON field names the
 * app's model classes read.
 */
public final class Backend {

    /** Motive numbers of ExecuteJson are the ordinals of utils.Core.TransferMotive. */
    private static final String[] MOTIVES = enumNames("utils.Core$TransferMotive",
            "ADD_EVENT", "ADD_EDITED_EVENT", "ADD_EVENT_BY_ECM", "ADD_EVENT_BY_LOCATION", "DELETE_EVENT_SERVER",
            "ADD_VIOLATION", "DELETE_VIOLATIONS", "DELETE_VIOLATIONS_BY_CODE", "PROCESS_HOS_EVENT_TRANSFER",
            "DOWNLOAD_TRANSFERS_BY_DRIVER", "CONFIRMATION_DOWNLOAD_TRANSFERS_BY_DRIVER_NEW", "ADD_ASSETS",
            "ADD_ASSETS_DIRECTLY", "ADD_ASSETS_MOA", "DOWNLOAD_ASSETS", "UPDATE_ASSET_FUEL_TYPE",
            "DOWNLOAD_CUSTOM_DVIR_TEMPLATES", "DOWNLOAD_DATA_FOR_UPDATE_VERSION", "DOWNLOAD_DATE_FROM_SERVER",
            "DOWNLOAD_DRIVERS_CMV", "DOWNLOAD_DRIVERS_EVENTS_CMV", "DOWNLOAD_DRIVER_DOCUMENTS",
            "DOWNLOAD_DRIVER_FUEL_RECEIPT", "UPDATE_DRIVER_NEW", "CHECK_UPDATE_APP", "IFTA_MILEAGE",
            "SEND_APP_LOG_DATA", "LOGOUT", "LOGOUT_DVIR");
    /** Sub-motives of DOWNLOAD_DATA_FOR_UPDATE_VERSION: utils.Core.TransferSubMotive. */
    private static final String[] SUB_MOTIVES = enumNames("utils.Core$TransferSubMotive",
            "DOWNLOAD_HOS_CLIENT", "DOWNLOAD_MOA_INFO", "MISSING_ASSET_INFO", "RESTORED_REQUEST_EDIT_SERVER");

    /** The driver's fields UPDATE_DRIVER_NEW sends, under the short keys of modelClasses.Driver.ConvertToJSON. */
    private static final Map<String, String> DRIVER_KEYS = Map.of("d5", "ruleSet", "d10", "exemption",
            "d15", "distanceUnitCode", "d16", "fuelUnitCode", "d18", "ruleSetTimestamp", "d21", "jurisdictionCode",
            "d22", "reasonExemption", "d24", "canadaEnabled");

    private static final int LOGIN_SUCCESS = 1;
    private static final int FORCED_LOGOUT_UNAUTHORIZED = 4;

    private final String baseUrl;
    private int nextId = 5000;

    final JsonObject carrier;
    final JsonArray homeBases;
    final JsonArray accounts;
    final JsonArray supportUsers;
    final JsonArray assets;
    final JsonArray shipments;
    final JsonArray dvirTemplates;
    /** How the carrier's ELDs are registered, per country (FMCSA, Canada). */
    final JsonArray eldCertifications;

    final List<JsonObject> events = new ArrayList<>();
    final List<JsonObject> violations = new ArrayList<>();
    final Map<Integer, JsonObject> driverAcums = new HashMap<>();
    final List<JsonObject> hosTransfers = new ArrayList<>();
    final List<JsonObject> documents = new ArrayList<>();
    final List<JsonObject> fuelReceipts = new ArrayList<>();
    final List<JsonObject> dvirReports = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<Integer, String> sessions = new HashMap<>();
    final Map<String, Integer> deviceTokens = new HashMap<>();
    /** Everything sent that is only kept: e-mails, FMCSA submissions, other ExecuteJson motives, ... */
    final List<JsonObject> received = new ArrayList<>();

    Backend(String seedJson, String baseUrl) {
        this.baseUrl = baseUrl;
        JsonObject seed = JsonParser.parseString(seedJson).getAsJsonObject();
        carrier = seed.getAsJsonObject("carrier");
        homeBases = seed.getAsJsonArray("homeBases");
        accounts = seed.getAsJsonArray("drivers");
        supportUsers = seed.getAsJsonArray("supportUsers");
        assets = seed.getAsJsonArray("assets");
        shipments = seed.getAsJsonArray("shipments");
        dvirTemplates = seed.has("dvirTemplates") ? seed.getAsJsonArray("dvirTemplates") : new JsonArray();
        eldCertifications = seed.has("eldCertifications") ? seed.getAsJsonArray("eldCertifications") : new JsonArray();
    }

    //region Test access
    /** The events the backend holds for a driver, oldest first. */
    public synchronized List<JsonObject> events(int hosDriverId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject e : events) if (i(e, "e4") == hosDriverId) list.add(e.deepCopy());
        return list;
    }

    /** What was sent under one kind ("SendEmail", "ExportELDDataToFMCSA", a motive name, ...). */
    public synchronized List<JsonObject> received(String kind) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : received) if (kind.equals(str(r, "kind"))) list.add(r.deepCopy());
        return list;
    }

    /**
     * Queues a change from the carrier (a Core.TransferType code and its data, e.g. a TransferEvent
     * JSON) for the driver; the app gets it with DOWNLOAD_TRANSFERS_BY_DRIVER.
     */
    public synchronized int queueHosTransfer(int hosDriverId, int type, String data) {
        JsonObject t = new JsonObject();
        t.addProperty("transferId", ++nextId);
        t.addProperty("hosDriverId", hosDriverId);
        t.addProperty("type", type);
        t.addProperty("data", data);
        t.addProperty("status", 0);
        hosTransfers.add(t);
        return nextId;
    }
    //endregion

    //region SOAP operations
    synchronized String soap(Soap s) {
        switch (s.operation) {
            case "LogInMOA2":
            case "LogInForDVIRMOA":
                return Soap.response(s.operation, login(s));
            case "LogInForAppSupportUser":
                return Soap.response(s.operation, supportLogin(s.get("SupportUserName"), s.get("SupportPassword")));
            case "GetDataByHOSDriver":
                return Soap.response(s.operation, dataByDriver(JsonParser.parseString(s.get("HOSDriver")).getAsJsonObject()));
            case "ExecuteJson":
                return Soap.response(s.operation, executeJson(s));
            case "GetEventsForHOSDriver":
                return Soap.response(s.operation, eventsForDriver(s.getInt("HOSDriverId"), s.getLong("Timestamp"), s.getInts("HOSHeaderId")));
            case "GetEventsByELD":
                return Soap.response(s.operation, eventsByEld(s.get("MobileId")));
            case "Logout":
                sessions.remove(s.getInt("HOSDriverId"));
                return Soap.response(s.operation, "true");
            case "GetLastDVIRReportByTractor":
                return Soap.response(s.operation, lastDvirReport(s.getInt("TractorId"), s.get("TractorNumber"), s.getInt("HOSClientId")));
            case "UploadDVIRReportWithDefects3":
                return Soap.response(s.operation, String.valueOf(uploadDvirReport(JsonParser.parseString(s.get("Report")).getAsJsonObject())));
            case "UploadFullDVIRReport2":
                return Soap.response(s.operation, String.valueOf(uploadFullDvirReport(s.get("File"), s.get("PDFFileName"), s.getInt("DVIRReportId"))));
            case "DownloadDVIRReportFileUrl":
                return Soap.response(s.operation, fileUrl("dvir/" + s.get("PDFFileName")));
            case "UploadDriverDoc":
                return Soap.response(s.operation, uploadDocument(JsonParser.parseString(s.get("Doc")).getAsJsonObject(),
                        documents, "HOSDriverDocId", "file", "doc/", "hosDocumentId"));
            case "GetDriverDocFileUrl":
                return Soap.response(s.operation, fileUrl("doc/" + s.getInt("HOSDriverDocId")));
            case "DeleteDriverDoc":
                return Soap.response(s.operation, String.valueOf(deleteDocument(documents, "HOSDriverDocId", s.getInt("HOSDriverDocId"), s.getInt("HOSDriverId"), "doc/")));
            case "UploadDriverFuelReceipt":
                return Soap.response(s.operation, uploadDocument(JsonParser.parseString(s.get("Doc")).getAsJsonObject(),
                        fuelReceipts, "HOSFuelReceiptId", "receipt", "receipt/", "hosFuelReceiptId"));
            case "GetHOSFuelReceiptFileUrl":
                return Soap.response(s.operation, fileUrl("receipt/" + s.getInt("hosFuelReceiptId")));
            case "DeleteDriverFuelReceipt":
                return Soap.response(s.operation, String.valueOf(deleteDocument(fuelReceipts, "HOSFuelReceiptId", s.getInt("HOSFuelReceiptId"), s.getInt("HOSDriverId"), "receipt/")));
            case "GetFMCSAELDExportFile":
            case "GetCanadaELDExportFile":
                return Soap.response(s.operation, exportFile(s.getInt("HOSDriverId"), s.get("Comment"),
                        LocalDate.parse(s.get("FromDate")), LocalDate.parse(s.get("EndDate"))));
            case "SendEldExportEmailToCanadaNew":
                return Soap.response(s.operation, canadaExportEmail(JsonParser.parseString(s.get("Request")).getAsJsonObject()));
            case "SendEmail":
                return Soap.response(s.operation, sendEmail(s));
            case "UpdateAssetLink":
                return Soap.response(s.operation, updateAssetLink(s.getInt("HOSAssetId"), s.get("ImeiCode"), s.getInt("HOSDriverId")));
            case "GetMobileAuditLogUploadUrl":
                return Soap.response(s.operation, baseUrl + "/files/auditlog/" + s.get("FilePath").replaceAll("^/+", ""));
            case "AddMobileAuditLog":
                keep(s.operation, "ImeiCode", s.get("ImeiCode"), "HOSDriverId", s.get("HOSDriverId"), "FilePath", s.get("FilePath"), "FileSize", s.get("FileSize"));
                return Soap.response(s.operation, "true");
            case "ExportELDDataToFMCSA":
                return Soap.responseXml(s.operation, fmcsaSubmission(s.operation, JsonParser.parseString(s.get("Request")).getAsJsonObject()));
            case "SendFMCSAEmail": {
                JsonObject request = new JsonObject();
                JsonArray list = new JsonArray();
                JsonObject file = new JsonObject();
                file.addProperty("FileName", s.get("FileName"));
                file.addProperty("FileBase64", s.get("FileAttachment"));
                list.add(file);
                request.add("Files", list);
                request.addProperty("HOSClientId", s.getInt("HOSClientId"));
                request.addProperty("Subject", s.get("Subject"));
                request.addProperty("FileComment", s.get("Body"));
                request.addProperty("Certificate", s.get("P12FileName"));
                return Soap.responseXml(s.operation, fmcsaSubmission(s.operation, request));
            }
            default:
                return null;
        }
    }

    private JsonObject account(String userName) {
        for (JsonElement a : accounts) {
            JsonObject driver = a.getAsJsonObject().getAsJsonObject("driver");
            if (str(driver, "hosUserName").equalsIgnoreCase(userName.trim())) return a.getAsJsonObject();
        }
        return null;
    }

    JsonObject driver(int hosDriverId) {
        for (JsonElement a : accounts) {
            JsonObject driver = a.getAsJsonObject().getAsJsonObject("driver");
            if (i(driver, "hosDriverId") == hosDriverId) return driver;
        }
        return null;
    }

    private String login(Soap s) {
        JsonObject account = account(s.get("HOSUserName"));
        JsonObject r = new JsonObject();
        if (account == null || !str(account, "password").equals(s.get("Password"))) {
            r.addProperty("code", 0);
            r.addProperty("message", "Invalid username or password.");
            return r.toString();
        }
        JsonObject driver = account.getAsJsonObject("driver");
        sessions.put(i(driver, "hosDriverId"), s.get("MobileId"));
        r.addProperty("code", LOGIN_SUCCESS);
        r.addProperty("message", "");
        JsonArray clients = new JsonArray();
        clients.add(carrier);
        r.add("hosClients", clients);
        r.add("hosDriverResponse", driver);
        r.add("homeBases", homeBases);
        if (driverAcums.containsKey(i(driver, "hosDriverId"))) {
            r.add("driverAcum", driverAcums.get(i(driver, "hosDriverId")));
        }
        r.add("shipments", shipmentsOf(i(driver, "hosDriverId")));
        // Only the assets changed after the newest one the device holds.
        long lastModified = s.getLong("LastModifiedAssetTimestamp");
        JsonArray changed = new JsonArray();
        for (JsonElement a : assets) if (l(a.getAsJsonObject(), "timestamp") > lastModified) changed.add(a);
        r.add("assets", changed);
        r.add("eldCertifications", eldCertifications);
        return r.toString();
    }

    /** A support user of the carrier: LOGIN_SUCCESS and the carrier, else code 0 and the reason. */
    private String supportLogin(String userName, String password) {
        JsonObject r = new JsonObject();
        for (JsonElement u : supportUsers) {
            JsonObject user = u.getAsJsonObject();
            if (str(user, "userName").equalsIgnoreCase(userName.trim()) && str(user, "password").equals(password)) {
                r.addProperty("code", LOGIN_SUCCESS);
                r.addProperty("message", "");
                r.add("hosClient", carrier);
                return r.toString();
            }
        }
        r.addProperty("code", 0);
        r.addProperty("message", "Invalid username or password.");
        return r.toString();
    }

    /** The login download: the driver's events, the carrier's other drivers and the home bases. */
    private String dataByDriver(JsonObject hosDriver) {
        int hosDriverId = i(hosDriver, "d1");
        JsonArray coDrivers = new JsonArray();
        for (JsonElement a : accounts) {
            JsonObject d = a.getAsJsonObject().getAsJsonObject("driver");
            if (i(d, "hosDriverId") == hosDriverId) continue;
            JsonObject c = new JsonObject();
            c.addProperty("hosDriverId", i(d, "hosDriverId"));
            c.addProperty("hosUserName", str(d, "hosUserName"));
            c.addProperty("firstName", str(d, "firstName"));
            c.addProperty("lastName", str(d, "lastName"));
            coDrivers.add(c);
        }
        JsonObject r = new JsonObject();
        r.add("events", counted(toArray(events(hosDriverId))));
        r.add("coDrivers", counted(coDrivers));
        r.add("homeBases", counted(homeBases));
        return r.toString();
    }

    /** An ActionResponse of a login list: the code is the number of items. */
    private static JsonObject counted(JsonArray data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", data.size());
        o.add("data", data);
        return o;
    }

    private String eventsForDriver(int hosDriverId, long timestamp, List<Integer> fromIds) {
        int fromId = 0;
        for (int id : fromIds) fromId = Math.max(fromId, id);
        JsonArray list = new JsonArray();
        for (JsonObject e : events(hosDriverId)) {
            if (l(e, "e3") >= timestamp && i(e, "e56") >= fromId) list.add(e);
        }
        JsonObject r = new JsonObject();
        r.add("events", list);
        return r.toString();
    }

    private String eventsByEld(String mobileId) {
        JsonArray list = new JsonArray();
        for (JsonObject e : events) if (str(e, "e1").equals(mobileId)) list.add(e);
        JsonObject r = new JsonObject();
        r.add("events", list);
        return r.toString();
    }
    //endregion

    //region ExecuteJson
    private String executeJson(Soap s) {
        int motiveNumber = s.getInt("Motive");
        String motive = motiveNumber >= 0 && motiveNumber < MOTIVES.length ? MOTIVES[motiveNumber] : "";
        int hosDriverId = s.getInt("HOSDriverId");
        String mobileId = s.get("MobileId");
        String data = s.get("DataJson");
        JsonElement json = data.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(data);
        int code = 1;
        String out = "";
        switch (motive) {
            case "ADD_EVENT":
            case "ADD_EVENT_BY_ECM":
            case "ADD_EVENT_BY_LOCATION":
                out = "{\"hosEventId\":" + addEvent(json.getAsJsonObject(), hosDriverId) + "}";
                break;
            case "ADD_EDITED_EVENT":
                addEvent(json.getAsJsonObject(), hosDriverId);
                break;
            case "DELETE_EVENT_SERVER": {
                JsonObject held = heldEvent(json.getAsJsonObject());
                if (held != null) events.remove(held);
                break;
            }
            case "ADD_VIOLATION": {
                JsonObject v = json.getAsJsonObject();
                int id = ++nextId;
                v.addProperty("hosViolationId", id);
                violations.add(v);
                out = "{\"hosViolationId\":" + id + "}";
                break;
            }
            case "PROCESS_HOS_EVENT_TRANSFER": {
                JsonObject sent = json.getAsJsonObject();
                // An event sent again as changed (an ignition on given to the driver who logged in).
                if (sent.has("e3")) addEvent(sent, hosDriverId);
                int transferId = i(sent, "transferId");
                hosTransfers.removeIf(t -> i(t, "transferId") == transferId);
                applyAnswer(sent);
                keep(motive, "HOSDriverId", String.valueOf(hosDriverId), "data", data);
                break;
            }
            case "CONFIRMATION_DOWNLOAD_TRANSFERS_BY_DRIVER_NEW": {
                JsonArray ids = json.getAsJsonObject().getAsJsonArray("transferIds");
                if (ids != null) for (JsonElement t : ids) {
                    for (JsonObject held : hosTransfers) {
                        if (i(held, "transferId") == i(t.getAsJsonObject(), "transferId")) {
                            held.addProperty("status", i(t.getAsJsonObject(), "status"));
                        }
                    }
                }
                break;
            }
            case "DOWNLOAD_TRANSFERS_BY_DRIVER": {
                JsonArray list = new JsonArray();
                for (JsonObject t : hosTransfers) if (i(t, "hosDriverId") == hosDriverId && i(t, "status") == 0) list.add(t);
                out = list.toString();
                break;
            }
            case "ADD_ASSETS":
            case "ADD_ASSETS_MOA": {
                JsonArray list = new JsonArray();
                for (JsonElement a : json.isJsonArray() ? json.getAsJsonArray() : single(json)) list.add(saveAsset(a.getAsJsonObject()));
                out = list.toString();
                break;
            }
            case "ADD_ASSETS_DIRECTLY":
                out = saveAsset(json.getAsJsonObject()).toString();
                break;
            case "DOWNLOAD_ASSETS": {
                JsonObject request = json.getAsJsonObject();
                JsonArray list = new JsonArray();
                for (JsonElement a : assets) {
                    JsonObject asset = a.getAsJsonObject();
                    if (i(asset, "hosClientId") == i(request, "hosClientId") && l(asset, "timestamp") > l(request, "lastModifiedAssetTimestamp")) list.add(asset);
                }
                out = list.toString();
                break;
            }
            case "UPDATE_ASSET_FUEL_TYPE": {
                JsonObject held = asset(i(json.getAsJsonObject(), "assetId"));
                if (held != null) {
                    held.addProperty("fuelType", i(json.getAsJsonObject(), "fuelType"));
                    held.addProperty("timestamp", now());
                }
                break;
            }
            case "DOWNLOAD_CUSTOM_DVIR_TEMPLATES":
                out = counted(dvirTemplates).toString();
                break;
            case "DOWNLOAD_DATA_FOR_UPDATE_VERSION":
                out = versionUpdate(json.getAsJsonObject(), hosDriverId);
                break;
            case "DOWNLOAD_DATE_FROM_SERVER":
                out = "{\"epochTimestamp\":" + now() + "}";
                break;
            case "DOWNLOAD_DRIVERS_CMV":
            case "DOWNLOAD_DRIVERS_EVENTS_CMV":
                out = driversOfCmv(json.getAsJsonObject(), hosDriverId, motive.equals("DOWNLOAD_DRIVERS_EVENTS_CMV")).toString();
                break;
            case "DOWNLOAD_DRIVER_DOCUMENTS": {
                JsonObject r = new JsonObject();
                r.add("documentUpdateResponseList", changedSince(documents, json.getAsJsonObject(), false));
                out = r.toString();
                break;
            }
            case "DOWNLOAD_DRIVER_FUEL_RECEIPT": {
                JsonObject r = new JsonObject();
                r.add("fuelReceiptList", changedSince(fuelReceipts, json.getAsJsonObject(), true));
                out = r.toString();
                break;
            }
            case "UPDATE_DRIVER_NEW": {
                JsonObject held = driver(i(json.getAsJsonObject(), "d1"));
                if (held != null) {
                    for (Map.Entry<String, JsonElement> f : json.getAsJsonObject().entrySet()) {
                        if (DRIVER_KEYS.containsKey(f.getKey())) held.add(DRIVER_KEYS.get(f.getKey()), f.getValue());
                    }
                    // The app sends the rule set's id alone; its name is the one the app gives that id.
                    if (json.getAsJsonObject().has("d5")) held.addProperty("ruleSetName", RuleSetBL.getRuleSetName(i(json.getAsJsonObject(), "d5")).getRulesetName());
                }
                break;
            }
            case "ADD_DRIVER_ACUM":
                driverAcums.put(i(json.getAsJsonObject(), "da1"), json.getAsJsonObject());
                break;
            case "ADD_HOS_CLIENT":
                for (Map.Entry<String, JsonElement> f : json.getAsJsonObject().entrySet()) {
                    if (carrier.has(f.getKey()) && !f.getKey().equals("hosClientId")) carrier.add(f.getKey(), f.getValue());
                }
                break;
            case "ADD_SHIPMENT":
                saveShipment(json.getAsJsonObject());
                break;
            case "CHECK_UPDATE_APP": {
                JsonObject r = new JsonObject();
                String session = sessions.get(hosDriverId);
                boolean elsewhere = session != null && !mobileId.isEmpty() && !mobileId.equals("null") && !session.equals(mobileId);
                r.addProperty("code", elsewhere ? FORCED_LOGOUT_UNAUTHORIZED : LOGIN_SUCCESS);
                r.addProperty("message", elsewhere ? "This driver has logged in on another device." : "");
                r.addProperty("minAppVersion", 0);
                out = r.toString();
                break;
            }
            case "LOGOUT":
            case "LOGOUT_DVIR":
                sessions.remove(hosDriverId);
                // A driver's logout carries its LOGOUT event, which joins the driver's record.
                if (json.isJsonObject() && json.getAsJsonObject().has("e20")) addEvent(json.getAsJsonObject(), hosDriverId);
                keep(motive, "HOSDriverId", String.valueOf(hosDriverId), "data", data);
                break;
            case "":
                code = 0;
                out = "Unknown motive " + motiveNumber;
                break;
            default:
                // Uploads the backend only keeps (IFTA mileage, app logs, dashboard, token, ...).
                keep(motive, "HOSDriverId", String.valueOf(hosDriverId), "MobileId", mobileId, "data", data);
        }
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("data", out);
        r.addProperty("transfers", hasPendingTransfers(hosDriverId) ? 1 : 0);
        return r.toString();
    }

    /** Keeps an event and returns its server id; an event sent again keeps the id it got. */
    private int addEvent(JsonObject e, int hosDriverId) {
        JsonObject held = heldEvent(e);
        int id = i(e, "e56") > 0 ? i(e, "e56") : held != null ? i(held, "e56") : ++nextId;
        if (held != null) events.remove(held);
        if (i(e, "e4") == 0) e.addProperty("e4", hosDriverId);
        e.addProperty("e56", id);
        events.add(e);
        events.sort(Comparator.comparingLong((JsonObject x) -> l(x, "e3")).thenComparingInt(x -> i(x, "e24")));
        return id;
    }

    /**
     * The events of the driver's answer to a carrier request (its data's eventList: the edits
     * accepted, the assignments, the requests rejected), as the phone now keeps them, replace the
     * held ones they stand for or join the record.
     */
    private void applyAnswer(JsonObject answer) {
        String data = str(answer, "data");
        JsonElement d = data.trim().isEmpty() ? null : JsonParser.parseString(data);
        if (d == null || !d.isJsonObject() || !d.getAsJsonObject().has("eventList")) return;
        for (JsonElement e : d.getAsJsonObject().getAsJsonArray("eventList")) addEvent(e.getAsJsonObject(), i(answer, "hosDriverId"));
    }

    /** The held event the sent one stands for: same server id, else same device and sequence. */
    private JsonObject heldEvent(JsonObject e) {
        for (JsonObject held : events) {
            if (i(e, "e56") > 0 ? i(held, "e56") == i(e, "e56")
                    : str(held, "e1").equals(str(e, "e1")) && i(held, "e24") == i(e, "e24") && l(held, "e3") == l(e, "e3")) {
                return held;
            }
        }
        return null;
    }

    private boolean hasPendingTransfers(int hosDriverId) {
        for (JsonObject t : hosTransfers) if (i(t, "hosDriverId") == hosDriverId && i(t, "status") == 0) return true;
        return false;
    }

    private JsonObject asset(int assetId) {
        for (JsonElement a : assets) if (i(a.getAsJsonObject(), "assetId") == assetId) return a.getAsJsonObject();
        return null;
    }

    /** Adds a new asset (server id given) or updates the one with the same id or number. */
    private JsonObject saveAsset(JsonObject sent) {
        JsonObject held = asset(i(sent, "assetId"));
        if (held == null) {
            for (JsonElement a : assets) {
                JsonObject x = a.getAsJsonObject();
                if (i(x, "type") == i(sent, "type") && str(x, "number").equalsIgnoreCase(str(sent, "number"))) held = x;
            }
        }
        if (held == null) {
            held = new JsonObject();
            held.addProperty("assetId", ++nextId);
            assets.add(held);
        }
        for (Map.Entry<String, JsonElement> f : sent.entrySet()) {
            if (!f.getKey().equals("assetId")) held.add(f.getKey(), f.getValue());
        }
        if (i(held, "hosClientId") == 0) held.addProperty("hosClientId", i(carrier, "hosClientId"));
        held.addProperty("timestamp", now());
        return held;
    }

    private String versionUpdate(JsonObject request, int hosDriverId) {
        int sub = i(request, "motive");
        String name = sub >= 0 && sub < SUB_MOTIVES.length ? SUB_MOTIVES[sub] : "";
        JsonObject r = new JsonObject();
        r.addProperty("motive", sub);
        switch (name) {
            case "DOWNLOAD_HOS_CLIENT":
                r.add("data", carrier);
                break;
            case "DOWNLOAD_MOA_INFO": {
                JsonObject d = new JsonObject();
                d.add("assets", assets);
                d.add("homeBases", homeBases);
                d.add("hosClient", carrier);
                JsonArray drivers = new JsonArray();
                for (JsonElement a : accounts) drivers.add(a.getAsJsonObject().getAsJsonObject("driver"));
                d.add("hosDrivers", drivers);
                r.add("data", d);
                break;
            }
            case "MISSING_ASSET_INFO": {
                JsonObject d = driversOfCmv(request.has("data") && request.get("data").isJsonObject()
                        ? request.getAsJsonObject("data") : new JsonObject(), hosDriverId, true);
                d.addProperty("forceAssetSelection", i(carrier, "forceAssetSelection"));
                d.add("assets", assets);
                r.add("data", d);
                break;
            }
            default:
                break;
        }
        return r.toString();
    }

    /**
     * The other drivers whose events name this vehicle (by asset id or tractor number), with the
     * time they last drove it, and with events also their events on it.
     */
    private JsonObject driversOfCmv(JsonObject vehicle, int hosDriverId, boolean withEvents) {
        int assetId = i(vehicle, "hosAssetId");
        String number = str(vehicle, "tractorNumber");
        Map<Integer, Long> lastDriving = new HashMap<>();
        JsonArray cmvEvents = new JsonArray();
        for (JsonObject e : events) {
            boolean onVehicle = (assetId > 0 && i(e, "e62") == assetId) || (!number.isEmpty() && number.equalsIgnoreCase(str(e, "e6")));
            if (!onVehicle || i(e, "e4") == hosDriverId) continue;
            long last = lastDriving.getOrDefault(i(e, "e4"), 0L);
            lastDriving.put(i(e, "e4"), "D".equals(str(e, "e20")) ? Math.max(last, l(e, "e3")) : last);
            if (withEvents) cmvEvents.add(e);
        }
        JsonArray drivers = new JsonArray();
        for (Map.Entry<Integer, Long> d : lastDriving.entrySet()) {
            JsonObject held = driver(d.getKey());
            JsonObject c = new JsonObject();
            c.addProperty("hosDriverId", d.getKey());
            c.addProperty("firstName", held != null ? str(held, "firstName") : "");
            c.addProperty("lastName", held != null ? str(held, "lastName") : "");
            c.addProperty("lastDrivingTime", d.getValue());
            drivers.add(c);
        }
        JsonObject r = new JsonObject();
        r.add("driversCMVList", drivers);
        r.add("eventCMVList", cmvEvents);
        return r;
    }

    /** Documents or receipts of the request's driver stored after its last update (all receipts). */
    private static JsonArray changedSince(List<JsonObject> list, JsonObject request, boolean allLive) {
        JsonArray out = new JsonArray();
        for (JsonObject d : list) {
            if (i(d, "HOSDriverId") != i(request, "HOSDriverId")) continue;
            if (allLive ? i(d, "delete") == 0 : l(d, "serverTimestamp") > l(request, "lastServerTimestampUpdate")) out.add(d);
        }
        return out;
    }

    private JsonArray shipmentsOf(int hosDriverId) {
        JsonArray out = new JsonArray();
        for (JsonElement s : shipments) {
            JsonObject o = s.getAsJsonObject();
            if (shipmentKey(o, "4") == hosDriverId || shipmentKey(o, "5") == hosDriverId) out.add(o);
        }
        return out;
    }

    /**
     * Keeps a shipment the app sends (added or edited): it replaces the held one of the same
     * driver and original timestamp (s19), which is how the app tells its shipments apart.
     */
    private void saveShipment(JsonObject sent) {
        for (int k = 0; k < shipments.size(); k++) {
            JsonObject held = shipments.get(k).getAsJsonObject();
            if (l(held, "s19") == l(sent, "s19") && shipmentKey(held, "4") == shipmentKey(sent, "4")) {
                shipments.set(k, sent);
                return;
            }
        }
        shipments.add(sent);
    }

    /** A shipment's header number (4 driver, 5 co-driver): "sN" as the server writes it, "eN" as the app does. */
    private static int shipmentKey(JsonObject shipment, String n) {
        return shipment.has("s" + n) ? i(shipment, "s" + n) : i(shipment, "e" + n);
    }
    //endregion

    //region Files, documents, DVIR
    private String fileUrl(String key) {
        if (!files.containsKey(key)) return "";
        return baseUrl + "/files/" + key.replace(" ", "%20");
    }

    byte[] file(String key) {
        synchronized (this) {
            return files.get(key);
        }
    }

    synchronized void putFile(String key, byte[] data) {
        files.put(key, data);
    }

    /** Keeps a document or fuel receipt; its picture (base64 in fileField) is served by URL. */
    private String uploadDocument(JsonObject doc, List<JsonObject> list, String idField, String fileField, String filePrefix, String answerIdField) {
        int id = i(doc, idField);
        JsonObject held = null;
        for (JsonObject d : list) if (id > 0 && i(d, idField) == id) held = d;
        if (held == null) {
            id = ++nextId;
        } else {
            list.remove(held);
        }
        String picture = str(doc, fileField);
        if (!picture.isEmpty()) files.put(filePrefix + id, decodeBase64(picture));
        doc.remove(fileField);
        long serverTimestamp = now();
        doc.addProperty(idField, id);
        doc.addProperty("serverTimestamp", serverTimestamp);
        doc.addProperty("delete", 0);
        list.add(doc);
        JsonObject r = new JsonObject();
        r.addProperty(answerIdField, id);
        r.addProperty("serverTimestamp", serverTimestamp);
        return r.toString();
    }

    /** 1 when the driver's document was deleted, 0 when there is none. */
    private int deleteDocument(List<JsonObject> list, String idField, int id, int hosDriverId, String filePrefix) {
        for (JsonObject d : list) {
            if (i(d, idField) == id && i(d, "HOSDriverId") == hosDriverId && i(d, "delete") == 0) {
                d.addProperty("delete", 1);
                d.addProperty("serverTimestamp", now());
                files.remove(filePrefix + id);
                return 1;
            }
        }
        return 0;
    }

    private int uploadDvirReport(JsonObject report) {
        int id = i(report, "DVIRReportId");
        if (id <= 0) id = ++nextId;
        final int reportId = id;
        dvirReports.removeIf(r -> i(r, "DVIRReportId") == reportId);
        String pdf = str(report, "File");
        if (!pdf.isEmpty() && !str(report, "PDFFileName").isEmpty()) files.put("dvir/" + str(report, "PDFFileName"), decodeBase64(pdf));
        report.remove("File");
        report.addProperty("DVIRReportId", id);
        dvirReports.add(report);
        return id;
    }

    private boolean uploadFullDvirReport(String base64, String pdfFileName, int dvirReportId) {
        if (base64.isEmpty() || pdfFileName.isEmpty()) return false;
        files.put("dvir/" + pdfFileName, decodeBase64(base64));
        for (JsonObject r : dvirReports) if (i(r, "DVIRReportId") == dvirReportId) r.addProperty("PDFFileNameFull", pdfFileName);
        return true;
    }

    private String lastDvirReport(int tractorId, String tractorNumber, int hosClientId) {
        JsonObject last = null;
        for (JsonObject r : dvirReports) {
            boolean tractor = (tractorId > 0 && i(r, "HOSAssetId") == tractorId) || str(r, "TractorNumber").equalsIgnoreCase(tractorNumber);
            if (tractor && (hosClientId == 0 || i(r, "HOSClientId") == hosClientId) && (last == null || l(r, "Timestamp") >= l(last, "Timestamp"))) last = r;
        }
        JsonArray data = new JsonArray();
        if (last != null) data.add(last);
        JsonObject out = new JsonObject();
        out.addProperty("code", 1);
        out.add("data", data);
        return out.toString();
    }

    private String updateAssetLink(int hosAssetId, String imeiCode, int hosDriverId) {
        JsonObject held = asset(hosAssetId);
        if (held == null) return "0";
        held.addProperty("ecmAddress", imeiCode);
        held.addProperty("linkedHOSDriverId", hosDriverId);
        return "1";
    }
    //endregion

    //region Exports, e-mail and FMCSA
    private String exportFile(int hosDriverId, String comment, LocalDate from, LocalDate to) {
        JsonObject driver = driver(hosDriverId);
        List<JsonObject> inRange = eventsBetween(hosDriverId, from, to);
        JsonObject r = new JsonObject();
        if (driver == null || inRange.isEmpty()) {
            r.addProperty("code", 0);
            r.addProperty("message", "There are no events to export for these dates.");
            return r.toString();
        }
        byte[] file = ExportFiles.eldOutputFile(driver, carrier, inRange, comment, from, to, zone(driver));
        String name = ExportFiles.fileName(driver, to);
        JsonObject data = new JsonObject();
        data.addProperty("FileName", name);
        data.addProperty("File", Base64.getEncoder().encodeToString(file));
        r.addProperty("code", 1);
        r.addProperty("message", "");
        r.add("data", data);
        return r.toString();
    }

    /** The Canadian print/display logs (REST, JSON answer under "d", PDF bytes as numbers). */
    synchronized String canadaPrintDisplayLogs(JsonObject request) {
        int hosDriverId = i(request, "HOSDriverId");
        DateTimeFormatter f = DateTimeFormatter.ofPattern("M/d/yyyy");
        LocalDate from = LocalDate.parse(str(request, "FromDate"), f);
        LocalDate to = LocalDate.parse(str(request, "EndDate"), f);
        JsonObject driver = driver(hosDriverId);
        List<JsonObject> inRange = eventsBetween(hosDriverId, from, to);
        JsonObject d = new JsonObject();
        JsonArray data = new JsonArray();
        if (driver != null && !inRange.isEmpty()) {
            byte[] pdf = ExportFiles.logsPdf(driver, carrier, inRange, str(request, "FileComment"), from, to, zone(driver));
            JsonObject file = new JsonObject();
            file.addProperty("FileName", ExportFiles.canadaPdfName(driver, from, to));
            JsonArray bytes = new JsonArray();
            for (byte b : pdf) bytes.add(b & 0xff);
            file.add("File", bytes);
            data.add(file);
        }
        d.addProperty("code", data.size() > 0 ? 1 : 0);
        d.add("data", data);
        JsonObject r = new JsonObject();
        r.add("d", d);
        return r.toString();
    }

    private List<JsonObject> eventsBetween(int hosDriverId, LocalDate from, LocalDate to) {
        ZoneId zone = zone(driver(hosDriverId));
        long start = from.atStartOfDay(zone).toEpochSecond();
        long end = to.plusDays(1).atStartOfDay(zone).toEpochSecond();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject e : events(hosDriverId)) if (l(e, "e3") >= start && l(e, "e3") < end) list.add(e);
        return list;
    }

    private String canadaExportEmail(JsonObject request) {
        JsonArray files = request.getAsJsonArray("files");
        String to = str(request, "destinations");
        JsonObject r = new JsonObject();
        JsonArray data = new JsonArray();
        if (files == null || files.size() == 0) {
            r.addProperty("code", 0);
            data.add("No files to send.");
        } else {
            // With no destination (the app's scheduled transfer) the files are kept as a transfer and no e-mail goes out.
            JsonObject mail = keep(to.trim().isEmpty() ? "CanadaEldTransfer" : "SendEldExportEmailToCanadaNew", "to", to, "HOSDriverId", String.valueOf(i(request, "HOSDriverId")),
                    "comment", str(request, "fileComment"));
            mail.add("files", files);
            r.addProperty("code", 1);
            for (String address : to.split("[,;]")) if (!address.trim().isEmpty()) data.add(address.trim());
        }
        r.add("data", data);
        return r.toString();
    }

    private String sendEmail(Soap s) {
        String to = s.get("Destinations");
        if (to.trim().isEmpty()) return "{\"result\":\"0\"}";
        keep("SendEmail", "to", to, "HOSClientId", s.get("HOSClientId"), "HOSDriverId", s.get("HOSDriverId"),
                "subject", s.get("Subject"), "body", s.get("Body"), "fileName", s.get("FileName"), "file", s.get("File").replaceAll("\\s", ""));
        return "{\"result\":\"1\"}";
    }

    /**
     * Forwards an ELD output file to the FMCSA (kept here): accepted with a submission id when it is
     * an ELD output file (header and end segments), else rejected with the reason.
     */
    private String fmcsaSubmission(String kind, JsonObject request) {
        JsonArray sent = request.getAsJsonArray("Files");
        StringBuilder errors = new StringBuilder();
        if (sent == null || sent.size() == 0) errors.append(error("No ELD output file was sent."));
        else for (JsonElement f : sent) {
            String text = new String(decodeBase64(str(f.getAsJsonObject(), "FileBase64")), StandardCharsets.UTF_8);
            if (!text.contains("ELD File Header Segment:") || !text.contains("End of File:")) {
                errors.append(error(str(f.getAsJsonObject(), "FileName") + " is not an ELD output file."));
            }
        }
        boolean accepted = errors.length() == 0;
        String submissionId = accepted ? UUID.randomUUID().toString() : "";
        JsonObject kept = keep(kind, "submissionId", submissionId, "status", accepted ? "Accepted" : "Rejected");
        kept.add("request", request);
        return "<SubmissionId>" + submissionId + "</SubmissionId>"
                + "<Status>" + (accepted ? "Accepted" : "Rejected") + "</Status>"
                + "<ValidationErrors>" + errors + "</ValidationErrors>";
    }

    private static String error(String message) {
        return "<ValidationError><Message>" + Soap.escape(message) + "</Message></ValidationError>";
    }
    //endregion

    //region REST
    synchronized String serverConfig(JsonObject request) {
        JsonObject r = new JsonObject();
        if (account(str(request, "Username")) == null) {
            r.addProperty("code", 0);
            r.addProperty("message", "The user name is not registered.");
            return r.toString();
        }
        JsonObject data = new JsonObject();
        data.addProperty("HOSAppURL", baseUrl);
        r.addProperty("code", 1);
        r.addProperty("message", "");
        r.add("data", data);
        return r.toString();
    }

    synchronized String changePassword(JsonObject request) {
        JsonObject account = account(str(request, "userName"));
        JsonObject r = new JsonObject();
        String license = account == null ? "" : str(account.getAsJsonObject("driver"), "licenseNumber");
        if (account == null || !license.equalsIgnoreCase(str(request, "driverLicense").trim())) {
            r.addProperty("code", 0);
            r.addProperty("message", "The user name and driver license do not match.");
        } else if (str(request, "password").trim().isEmpty()) {
            r.addProperty("code", 0);
            r.addProperty("message", "The new password is empty.");
        } else {
            account.addProperty("password", str(request, "password"));
            r.addProperty("code", 1);
            r.addProperty("message", "Your password was changed.");
        }
        return r.toString();
    }

    /** A device token for the driver, or null for an unknown driver. */
    synchronized String deviceToken(JsonObject request) {
        if (driver(i(request, "HOSDriverId")) == null) return null;
        String token = UUID.randomUUID().toString();
        deviceTokens.put(token, i(request, "HOSDriverId"));
        return "{\"token\":\"" + token + "\"}";
    }

    synchronized boolean knownToken(String token) {
        return token != null && deviceTokens.containsKey(token);
    }

    synchronized String shipmentTracking() {
        JsonObject r = new JsonObject();
        r.addProperty("carrierId", str(carrier, "carrierId"));
        r.addProperty("shipmentTracking", carrier.has("shipmentTracking") && carrier.get("shipmentTracking").getAsBoolean());
        r.addProperty("shipmentPartner", str(carrier, "shipmentPartner"));
        return r.toString();
    }

    synchronized String shipmentsByDriver(int hosDriverId) {
        return shipmentsOf(hosDriverId).toString();
    }

    synchronized String shipmentStatus(JsonObject request) {
        keep("UpdateShipmentStatus", "request", request.toString());
        return "{}";
    }

    synchronized String notification(JsonObject request) {
        keep("PostNotificationToPortal", "request", request.toString());
        JsonObject r = request.deepCopy();
        r.addProperty("message", "Notification received.");
        return r.toString();
    }
    //endregion

    //region Helpers
    /** Records something sent; pairs of name and value. */
    private JsonObject keep(String kind, String... pairs) {
        JsonObject r = new JsonObject();
        r.addProperty("kind", kind);
        r.addProperty("time", now());
        for (int k = 0; k + 1 < pairs.length; k += 2) r.addProperty(pairs[k], pairs[k + 1]);
        received.add(r);
        return r;
    }

    private static JsonArray single(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    private static JsonArray toArray(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(o);
        return a;
    }

    /** The driver's time zone, numbered as Driver.TimeZone reads the server's value. */
    static ZoneId zone(JsonObject driver) {
        String[] zones = {"US/Eastern", "US/Central", "US/Mountain", "US/Pacific", "US/Alaska", "US/Hawaii",
                "Canada/Atlantic", "US/Arizona", "Canada/Saskatchewan", "Canada/Newfoundland", "Canada/Yukon"};
        int index = 0;
        try {
            index = (int) Double.parseDouble(str(driver, "timeZone"));
        } catch (Exception ignored) {
        }
        return ZoneId.of(index >= 0 && index < zones.length ? zones[index] : zones[0]);
    }

    private static byte[] decodeBase64(String s) {
        return Base64.getMimeDecoder().decode(s);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static int i(JsonObject o, String key) {
        try {
            return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static long l(JsonObject o, String key) {
        try {
            return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String str(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : "";
    }

    private static String[] enumNames(String className, String... fallback) {
        try {
            Object[] constants = Class.forName(className).getEnumConstants();
            String[] names = new String[constants.length];
            for (int k = 0; k < constants.length; k++) names[k] = ((Enum<?>) constants[k]).name();
            return names;
        } catch (Throwable notOnClassPath) {
            return fallback;
        }
    }
    //endregion
}
