/*
 * Sends the app's requests to its HOS web services and turns the replies into model objects, files
 * or status values. Most public methods build a SOAP envelope by string concatenation, post it
 * synchronously through callWebService to the address from GetUrlToConnect, and pass the reply to
 * WebServicesHelper.parseXML with the operation name. They then read that string as JSON, a number
 * or a boolean. ChangePassword, GetServerConfig and Logout instead enqueue OkHttp calls and answer
 * through callbacks. Static state links the methods: lastTimeOfUpload throttles
 * uploadAccumulatedAuditLogFiles, exportFileName records the Canada export name, and ExecuteJSON
 * with updateFailTransferService drives the TransferService retry counters.
 */
package webServices;

import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import apollo.hos.BuildConfig;
import apollo.hos.R;
import apollo.hos.eld.EldDataManager;
import apollo.hos.export.ExportDataManagerCanada;

import bussinessLogic.EventBL;
import bussinessLogic.ExecuteJsonResponse;

import com.google.gson.Gson;

import interfaces.IDelegateChangePassword;
import interfaces.IDelegateDocument;
import interfaces.IDelegateFuelReceipt;
import interfaces.IDelegateGetServerConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import modelClasses.Driver;
import modelClasses.ELDInformation;
import modelClasses.ExportELDData2DTO;
import modelClasses.ExportFileDTO;
import modelClasses.MobileAuditLog;
import modelClasses.ReportService;
import modelClasses.Transfer;
import modelClasses.document.Document;
import modelClasses.dvir.UploadDVIRReportRequest;
import modelClasses.fmcsa.FMCSAFileSenderRequest;
import modelClasses.fmcsa.FMCSAResponse;
import modelClasses.fuelReceipt.FuelReceipt;
import modelClasses.requests.AppLoginRequest;
import modelClasses.requests.ChangePasswordRequest;
import modelClasses.requests.DVIRReportsRequest;
import modelClasses.requests.DocumentActionRequest;
import modelClasses.requests.DocumentRequest;
import modelClasses.requests.ExportELDCanadaRequest;
import modelClasses.requests.FilesRequest;
import modelClasses.requests.FuelReceiptActionRequest;
import modelClasses.requests.FuelReceiptRequest;
import modelClasses.requests.UpdateAssetRequest;
import modelClasses.responses.ActionResponse;
import modelClasses.responses.ChangePasswordResponse;
import modelClasses.responses.DriverResponse;
import modelClasses.responses.EventsDataResponse;
import modelClasses.responses.EventsResponse;
import modelClasses.responses.LoginDataResponse;
import modelClasses.responses.LoginResponse;
import modelClasses.responses.LoginServerConfigResponse;
import modelClasses.responses.LoginSupportResponse;
import modelClasses.responses.ReportsActionResponse;
import modelClasses.responses.UpdateAssetResponse;
import modelClasses.responses.UploadDocumentResponse;
import modelClasses.responses.UploadFuelReceiptResponse;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import receivers.HosLinkUpdateReceiver;

import services.AmazonS3UploadService;
import services.ApolloLogger;
import services.TransferService;

import utils.Core;
import utils.FileResult;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/**
 * Every member is static, so no instance is needed. The static fields below are shared by all
 * callers and by the OkHttp callback threads that run the asynchronous methods.
 */
public class WebServiceControl {

    private static final String TAG = "WebServiceControl";

    private static final String NAMESPACE = "http://tempuri.org/";

    /**
     * SOAP operation names used by the three login methods. Each one is used twice: appended to
     * the namespace to form the SOAPAction header, and passed to WebServicesHelper.parseXML to
     * read the reply. Renaming one therefore changes both the request and the parsing.
     */
    private static final String SOAP_SERVICE_LOGIN = "LogInMOA2";
    private static final String SOAP_SERVICE_LOGIN_DVIR = "LogInForDVIRMOA";
    private static final String SOAP_SERVICE_LOGIN_SUPPORT = "LogInForAppSupportUser";

    /**
     * Operation used by ExecuteJSON to push one Transfer's JSON payload; its outcome drives the
     * TransferService retry counters.
     */
    private static final String SOAP_SERVICE_EXECUTE_JSON = "ExecuteJson";

    /**
     * Event and driver-data operations. GetEventsForHOSDriver and GetDataByHOSDriver use these
     * names both in the SOAPAction header and when reading the reply.
     */
    private static final String SOAP_SERVICE_GET_EVENTS_FOR_HOS_DRIVER = "GetEventsForHOSDriver";
    private static final String SOAP_SERVICE_GET_DATA_BY_HOS_DRIVER = "GetDataByHOSDriver";

    private static final String SOAP_SERVICE_SEND_DATA_FILE = "Submit";
    /**
     * Operation that answers with a download link for a DVIR report PDF. DownloadPDFFileUrl then
     * fetches the bytes from that link in a second request.
     */
    private static final String SOAP_SERVICE_DOWNLOAD_PDF_FILE = "DownloadDVIRReportFileUrl";

    /**
     * GetReports and Logout use these names. Logout parses its reply but does nothing with the
     * parsed value.
     */
    private static final String SOAP_SERVICE_GET_REPORTS = "GetLastDVIRReportByTractor";
    private static final String SOAP_SERVICE_LOGOUT = "Logout";

    /**
     * Operation queried by GetEventsByELD with the device's id sent as MobileId.
     */
    private static final String SOAP_SERVICE_GET_EVENTS_BY_ELD = "GetEventsByELD";
    private static final String SOAP_SERVICE_IS_NEW_VERSION_AVAILABLE = "IsNewVersionAvailable";

    /**
     * The FMCSA and Canada export operations answer with a JSON result holding a code, a file name
     * and Base64 file content. The export methods decode that content and save it to storage.
     */
    private static final String SOAP_SERVICE_GET_FILE_TO_SEND_TO_FMCSA = "GetFMCSAELDExportFile";
    private static final String SOAP_SERVICE_GET_FILE_TO_SEND_TO_CANADA = "GetCanadaELDExportFile";

    /**
     * Operation for SendEldExportEmailToCanadaWithFilesNew. Its reply is read with a DOM parser
     * that looks for this name plus the suffix Result, not through WebServicesHelper.parseXML.
     */
    private static final String SOAP_SERVICE_SEND_ELD_EXPORT_EMAIL_TO_CANADA = "SendEldExportEmailToCanadaNew";

    /**
     * Operation used by SendEmail, whose reply carries a JSON object with a result field.
     */
    private static final String SOAP_SERVICE_SEND_EMAIL = "SendEmail";

    /**
     * Operation for UploadDVIRReportWithDefectsSoup; the reply is parsed as an integer.
     */
    private static final String SOAP_DVIR_REPORT_WITH_DEFECTS = "UploadDVIRReportWithDefects3";

    /**
     * Used as the SOAP operation in UpdateAssetsLink. It is also the key under which the request
     * from the last successful call is saved with Utils.saveObject.
     */
    private static final String SOAP_SERVICE_UPDATE_ASSET_LINK = "UpdateAssetLink";

    /**
     * Audit-log operations. The first returns an upload link for a file path; the second registers
     * an uploaded log's metadata and answers with a boolean.
     */
    private static final String SOAP_SERVICE_GET_MOBILE_AUDIT_LOG_UPLOAD_URL = "GetMobileAuditLogUploadUrl";

    private static final String SOAP_SERVICE_ADD_MOBILE_AUDIT_LOG = "AddMobileAuditLog";
    /**
     * Driver document operations. Upload returns a JSON UploadDocumentResponse, the file-URL call
     * returns a link that is then downloaded, and delete returns a numeric code that is stored on
     * the request.
     */
    private static final String SOAP_SERVICE_UPLOAD_DRIVER_DOC = "UploadDriverDoc";
    private static final String SOAP_SERVICE_DOWNLOAD_DOCUMENT_FILE_URL = "GetDriverDocFileUrl";
    private static final String SOAP_SERVICE_DELETE_DOC = "DeleteDriverDoc";

    /**
     * Fuel receipt operations mirror the document ones. UploadFullDVIRReport2 carries a whole DVIR
     * PDF as Base64 and answers with a boolean.
     */
    private static final String SOAP_SERVICE_UPLOAD_FUEL_RECEIPT = "UploadDriverFuelReceipt";
    private static final String SOAP_SERVICE_DOWNLOAD_FUEL_RECEIPT_FILE_URL = "GetHOSFuelReceiptFileUrl";
    private static final String SOAP_SERVICE_DELETE_FUEL_RECEIPT = "DeleteDriverFuelReceipt";
    private static final String SOAP_SERVICE_UPLOAD_FULL_FILE = "UploadFullDVIRReport2";

    /**
     * Not a SOAP action. getCanadaELDPrintDisplayLogsPDF appends it as a path segment to a REST
     * base URL and posts JSON to it.
     */
    private static final String SOAP_SERVICE_GET_PDF_FILE_TO_SEND_TO_CANADA = "GenerateCanadaPrintDisplayLogs";


    /**
     * Formats the FromDate and EndDate fields of both export requests as a four-digit year, a
     * two-digit month and a two-digit day joined by hyphens, in the device's default locale.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Produces the six-character month, day and two-digit-year string that getCorrectedDate
     * splices into Canada PDF file names. The locale is fixed so the digits do not depend on the
     * device language.
     */
    private static final SimpleDateFormat canSdf = new SimpleDateFormat("MMddyy", Locale.US);

    /**
     * Endpoint file names that GetUrlToConnect appends to the services base URL. The HOSExternal
     * path is chosen when ShouldUseSubdomain is true.
     */
    public static final String HOS_WEB_SERVICE = "HOSWebService.asmx";
    public static final String HOSExternal_WEB_SERVICE = "HOSExternal/HOSWebService.asmx";

    /**
     * REST paths for the server-configuration lookup in GetServerConfig. The Backbone-prefixed
     * path is used when URLConnections.connectTo is QA or DEV, and the other path for every other
     * value.
     */
    private static final String WEB_SERVICE_GET_SERVER_CONFIG = "/ELDServerConfiguration/GetELDServerConfiguration2";
    private static final String WEB_SERVICE_BACKBONE_GET_SERVER_CONFIG = "/Backbone/ELDServerConfiguration/GetELDServerConfiguration2";

    /**
     * Epoch milliseconds of the last time the log folder was queued for upload. Because it starts
     * at zero, the first call to uploadAccumulatedAuditLogFiles always queues: the current time is
     * far more than 5000 ms past zero.
     */
    private static Long lastTimeOfUpload = 0L;
    /**
     * Set by getCanadaELDExportFile to the modified name of the Canada export file just before it
     * is written. It keeps that value even when the write then fails, and nothing in this class
     * clears it.
     */
    public static String exportFileName = "";
    /**
     * Posts the change-password request as JSON and returns at once. The outcome reaches the
     * listener later on an OkHttp callback thread, not on the calling thread. Being offline, and
     * errors while building the request, are reported synchronously through
     * onChangePasswordFailure before any request is made.
     */
    public static void ChangePassword(final ChangePasswordRequest changePasswordRequest, final IDelegateChangePassword listener) {
        //If there is no internet connection do nothing.
        if (!Utils.IsOnline()) {
            listener.onChangePasswordFailure(new Exception("No internet connection"));
            return;
        }

        try {
            ApolloLogger.getInstance().d(TAG, "Password change triggered");
            // onFailure only sees transport errors such as timeouts or refused connections.
            // onResponse runs for every HTTP status, so an error-page body is still handed to
            // Gson. It either fails parsing or yields an object that the listener must check.
            Callback callback = new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    listener.onChangePasswordFailure(e);
                    ApolloLogger.getInstance().e(TAG, "Url 14: " + GetUrlToConnect() + " Exception: ", e);
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) {
                    try {
                        // string() reads the whole body and closes it, so the body can be read
                        // only once.
                        String responseStr = response.body().string();
                        Gson gson = new Gson();
                        // Gson returns null for an empty body, so onChangePasswordSuccess can
                        // receive null. Malformed JSON instead throws and ends in
                        // onChangePasswordFailure.
                        ChangePasswordResponse changePasswordResponse = gson.fromJson(responseStr, ChangePasswordResponse.class);

                        listener.onChangePasswordSuccess(changePasswordResponse);
                        ApolloLogger.getInstance().d(TAG, "Url 14: " + GetUrlToConnect() + " response: " + response);

                        // A successful reply gives the throttled audit-log upload a chance to run.
                        uploadAccumulatedAuditLogFiles();
                    } catch (Exception e) {
                        listener.onChangePasswordFailure(e);
                        Utils.SendErrorToFirebaseCrashlytics("WebServiceControl.ChangePassword.onResponse: ", e.getMessage());
                        ApolloLogger.getInstance().e(TAG, "Url 14: " + GetUrlToConnect() + " Exception: ", e);
                    }
                }
            };

            // The stored URL_SERVER value selects the backend. When it is empty, a fixed fallback
            // host is used; the ChangePassword path is appended in both cases.
            String server = Utils.GetValue("URL_SERVER");
            String url = (server.isEmpty() ? "https://api-backend-gw3.hosprovider.example" : server) + "/HOSDriver/ChangePassword";
            String json = new Gson().toJson(changePasswordRequest);
            // If WebServicesHelper.GetClient returns null or the request cannot be built,
            // callWebServiceWithCallBack only logs the problem and the listener is never called.
            callWebServiceWithCallBack(url, json, callback);

        } catch (Exception e) {
            // Exceptions from serializing the request or building the URL land here and are
            // reported to the listener on the caller's thread.
            Utils.SendErrorToFirebaseCrashlytics("ChangePassword.ChangePassword: ",
                    e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Url 14: " + GetUrlToConnect() + " Exception: ", e);
            listener.onChangePasswordFailure(e);
        }
    }

    /**
     * Synchronous delete of a driver document. It returns the same request object with the
     * server's numeric code stored on it. It returns null when offline, when the request is null,
     * when the reply is unusable, or after an exception. The listener is called only from the
     * exception path, so callers also have to handle a plain null return.
     */
    public static DocumentActionRequest DeleteDriverDocument(DocumentActionRequest actionRequest, IDelegateDocument listener) {
        DocumentActionRequest result = null;

        //If there is no internet connection do nothing.
        if (!Utils.IsOnline())
            return result;

        // This check comes before the try, so the catch below can call actionRequest.getAction()
        // without a null check.
        if (actionRequest == null)
            return result;

        // Both ids in the envelope are inserted by string concatenation, so they appear as their
        // plain string forms inside the element content, with no escaping applied.
        try {

            // Create request body
            String requestBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                    "  <soap:Body>\n" +
                    "    <DeleteDriverDoc xmlns=\"http://tempuri.org/\">\n" +
                    "      <HOSDriverDocId>" + actionRequest.getHosDocumentId() + "</HOSDriverDocId>\n" +
                    "      <HOSDriverId>" + actionRequest.getHosDriverId() + "</HOSDriverId>\n" +
                    "    </DeleteDriverDoc>\n" +
                    "  </soap:Body>\n" +
                    "</soap:Envelope>";

            // Get response from web service call
            String SOAP_ACTION = "http://tempuri.org/" + SOAP_SERVICE_DELETE_DOC;
            // Blocks until the reply arrives. A null here covers both a client that could not be
            // created and a request that threw.
            Response response = callWebService(GetUrlToConnect(), requestBody, SOAP_ACTION);

            // If we got no usable response, log it and return
            if (response == null || !response.isSuccessful() || response.body() == null) {
                ApolloLogger.getInstance().d(TAG, "Url 16: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + "Null response");
                return result;
            }
            // Get the response string
            String responseStr = response.body().string();
            // An empty body is logged and treated like a missing reply; no listener call is made
            // on this path.
            if (responseStr == null || responseStr.isEmpty()) {
                ApolloLogger.getInstance().d(TAG, "Url 16: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + "Non Null useless response: " + responseStr);
                return result;
            }
            // The operation name tells WebServicesHelper.parseXML which result to read. A null or
            // empty string from it is treated as a failed call.
            String parsedRes = WebServicesHelper.parseXML(responseStr, SOAP_SERVICE_DELETE_DOC);

            if (parsedRes == null || parsedRes.isEmpty()) {
                ApolloLogger.getInstance().d(TAG, "Url 16: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + "Non Null useless response: " + responseStr);
                return result;
            }
            ApolloLogger.getInstance().d(TAG, "Url 16: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + responseStr);
            // The result must be a decimal integer. A reply of "1" stores 1 on the request, while
            // text such as "true" throws NumberFormatException; the catch then notifies the
            // listener and returns null.
            int responseCode = Integer.parseInt(parsedRes);
            // The caller's own object is modified and returned, so result and actionRequest are
            // the same instance after this point.
            actionRequest.setResponseCode(responseCode);
            result = actionRequest;
            uploadAccumulatedAuditLogFiles();

        } catch (Exception e) {
            // Only exceptions reach the listener. The wrapping Throwable keeps the original
            // exception as its cause, and getAction identifies which operation failed.
            listener.onFailure(new Throwable(e), actionRequest.getAction());
            ApolloLogger.getInstance().e(TAG, "Url 16: " + GetUrlToConnect() + " Exception: ", e);
        }

        return result;
    }

    /**
     * Fuel-receipt counterpart of DeleteDriverDocument, with the same return rules. On success it
     * returns the same request object with its response code set. Every failure returns null, and
     * the listener is called only when an exception is caught.
     */
    public static FuelReceiptActionRequest DeleteDriverFuelReceipt(FuelReceiptActionRequest actionRequest, IDelegateFuelReceipt listener) {
        FuelReceiptActionRequest result = null;

        //If there is no internet connection do nothing.
        if (!Utils.IsOnline())
            return result;

        // Rejecting null here, outside the try, keeps actionRequest non-null inside the catch
        // block.
        if (actionRequest == null)
            return result;

        try {

            // Create request body
            String requestBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                    "  <soap:Body>\n" +
                    "    <DeleteDriverFuelReceipt xmlns=\"http://tempuri.org/\">\n" +
                    "      <HOSFuelReceiptId>" + actionRequest.getHosFuelReceiptId() + "</HOSFuelReceiptId>\n" +
                    "      <HOSDriverId>" + actionRequest.getHosDriverId() + "</HOSDriverId>\n" +
                    "    </DeleteDriverFuelReceipt>\n" +
                    "  </soap:Body>\n" +
                    "</soap:Envelope>";

            // Get response from web service call
            String SOAP_ACTION = "http://tempuri.org/" + SOAP_SERVICE_DELETE_FUEL_RECEIPT;
            // A null Response, meaning the client could not be created or the request threw, is
            // handled the same way as an unsuccessful HTTP status.
            Response response = callWebService(GetUrlToConnect(), requestBody, SOAP_ACTION);

            // If we got no usable response, log it and return
            if (response == null || !response.isSuccessful() || response.body() == null) {
                ApolloLogger.getInstance().d(TAG, "Url 19: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + "Null response");
                return result;
            }
            // Get the response string
            String responseStr = response.body().string();
            if (responseStr == null || responseStr.isEmpty()) {
                ApolloLogger.getInstance().d(TAG, "Url 19: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + "Non Null useless response: " + responseStr);
                return result;
            }
            // The parsed text is the server's numeric code. An empty or missing value ends the
            // call with null and no listener notification.
            String parsedRes = WebServicesHelper.parseXML(responseStr, SOAP_SERVICE_DELETE_FUEL_RECEIPT);

            if (parsedRes == null || parsedRes.isEmpty()) {
                ApolloLogger.getInstance().d(TAG, "Url 19: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + "Non Null useless response: " + responseStr);
                return result;
            }
            ApolloLogger.getInstance().d(TAG, "Url 19: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + responseStr);
            // Any integer is stored without being judged here; for example, a parsed value of "0"
            // is stored as 0.
            int responseCode = Integer.parseInt(parsedRes);
            actionRequest.setResponseCode(responseCode);
            result = actionRequest;
            uploadAccumulatedAuditLogFiles();

        } catch (Exception e) {
            // Exceptions from building the body, reading the reply or parsing the code are
            // forwarded to the listener together with the request's action.
            listener.onFailure(new Throwable(e), actionRequest.getAction());
            ApolloLogger.getInstance().e(TAG, "Url 19: " + GetUrlToConnect() + " Exception: ", e);
        }

        return result;
    }

    /**
     * Two-step fetch of a driver document image. A SOAP call returns a file link, then
     * GetDataFileFromUrl downloads the bytes, which are stored on the request with setImage. It
     * returns the updated request. It returns null when offline, when the request is null, when
     * either step yields nothing, or after an exception. Only the exception path calls the
     * listener.
     */
    public static DocumentActionRequest DownloadDriverDocumentFileUrl(DocumentActionRequest actionRequest, IDelegateDocument listener) {
        //If there is no internet connection do nothing.
        try {
            // Unlike in the delete methods, these early checks sit inside the try block. A null
            // request still returns null before any request is built.
            if (!Utils.IsOnline())
                return null;

            if (actionRequest == null)
                return null;

            // Create request body
            String requestBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                    "  <soap:Body>\n" +
                    "    <GetDriverDocFileUrl xmlns=\"http://tempuri.org/\">\n" +
                    "      <HOSDriverId>" + actionRequest.getHosDriverId() + "</HOSDriverId>\n" +
                    "      <HOSDriverDocId>" + actionRequest.getHosDocumentId() + "</HOSDriverDocId>\n" +
                    "    </GetDriverDocFileUrl>\n" +
                    "  </soap:Body>\n" +
                    "</soap:Envelope>";

            // Get response from web service call
            String SOAP_ACTION = "http://tempuri.org/" + SOAP_SERVICE_DOWNLOAD_DOCUMENT_FILE_URL;
            Response response = callWebService(GetUrlToConnect(), requestBody, SOAP_ACTION);

            // If we got no usable response, log it and return
            if (response == null || !response.isSuccessful() || response.body() == null) {
                ApolloLogger.getInstance().d(TAG, "Url 17: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + "Null response");
                return null;
            }
            // Get the response string
            String responseStr = response.body().string();
            if (responseStr == null || responseStr.isEmpty()) {
                ApolloLogger.getInstance().d(TAG, "Url 17: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + "Non Null useless response: " + responseStr);
                return null;
            }
            // Here the parsed result is a link, not data. It is passed unchanged to
            // GetDataFileFromUrl, which follows only http and https links.
            String parsedRes = WebServicesHelper.parseXML(responseStr, SOAP_SERVICE_DOWNLOAD_DOCUMENT_FILE_URL);

            if (parsedRes == null || parsedRes.isEmpty()) {
                ApolloLogger.getInstance().d(TAG, "Url 17: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + "Non Null useless response: " + responseStr);
                return null;
            }

            // A second blocking request downloads the whole file into memory. A null array (bad
            // scheme, HTTP error or exception) and a zero-length array are both treated as
            // failure. The log line reuses the SOAP reply for context.
            byte[] data = GetDataFileFromUrl(parsedRes);
            if (data == null || data.length == 0) {
                ApolloLogger.getInstance().d(TAG, "Url 17: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + "Non Null useless response: " + responseStr);
                return null;
            }
            ApolloLogger.getInstance().d(TAG, "Url 17: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + responseStr);
            // The downloaded bytes are attached to the caller's request object, which is then
            // returned as the result.
            actionRequest.setImage(data);
            uploadAccumulatedAuditLogFiles();
            return actionRequest;

        } catch (Exception e) {
            // Exceptions from building the body, reading the reply or the download step are
            // forwarded to the listener along with the request's action.
            listener.onFailure(new Throwable(e), actionRequest.getAction());
            ApolloLogger.getInstance().e(TAG, "Url 17: " + GetUrlToConnect() + " Exception: ", e);
        }
        return null;
    }

    /**
     * Downloads a DVIR report PDF in two steps: a SOAP call for its link, then a GET for the
     * bytes. It writes the file into the app's HOS storage folder under pdfFileName. It returns
     * true only after the file has been written. Being offline, an empty download, a rejected file
     * name or any caught exception give false.
     */
    public static Boolean DownloadPDFFileUrl(int hosDriverId, String pdfFileName) {
        //If there is no internet connection do nothing.
        if (!Utils.IsOnline())
            return false;

        try {
            // Create request body
            String requestBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                    "  <soap:Body>\n" +
                    "    <DownloadDVIRReportFileUrl xmlns=\"http://tempuri.org/\">\n" +
                    "      <HOSDriverId>" + hosDriverId + "</HOSDriverId>\n" +
                    "      <PDFFileName>" + pdfFileName + "</PDFFileName>\n" +
                    "    </DownloadDVIRReportFileUrl>\n" +
                    "  </soap:Body>\n" +
                    "</soap:Envelope>";

            // Get response from web service call
            String SOAP_ACTION = "http://tempuri.org/" + SOAP_SERVICE_DOWNLOAD_PDF_FILE;
            Response response = callWebService(GetUrlToConnect(), requestBody, SOAP_ACTION);

            // If we got no usable response, log it and return
            if (response == null || !response.isSuccessful() || response.body() == null) {
                ApolloLogger.getInstance().d(TAG, "Url 10: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + "Null response");
                return null;
            }

            // The file URL is returned inside the SOAP response
            String responseStr = response.body().string();
            // A missing link makes GetDataFileFromUrl return null, so the method answers false.
            // Exceptions raised while parsing end in the catch, which also gives false.
            String parsedRes = WebServicesHelper.parseXML(responseStr, SOAP_SERVICE_DOWNLOAD_PDF_FILE);
            byte[] data = GetDataFileFromUrl(parsedRes);
            if (data == null || data.length == 0)
                return false;

            ApolloLogger.getInstance().d(TAG, "Url 10: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + response);

            // The storage folder is created on first use. If mkdirs fails, the thrown exception is
            // caught below and the method returns false without writing.
            File file = new File(Core.getStoragePathHosFolder());
            if (!file.exists()) {
                boolean created = file.mkdirs();
                if (!created) {
                    throw new Exception("Unable to create directory");
                }
            }
            // pdfFileName comes from the caller and is resolved against the folder.
            // isInsideDirectory compares canonical paths, so a name such as ../other.pdf, which
            // resolves into the folder's parent, is rejected with an IOException before anything
            // is written.
            File myFile = new File(file, pdfFileName);
            if (!isInsideDirectory(file, myFile)) {
                throw new IOException("Invalid file name: " + pdfFileName);
            }
            // try-with-resources closes the stream even if write throws. An existing file with the
            // same name is overwritten.
            try (FileOutputStream fos = new FileOutputStream(myFile)) {
                fos.write(data);
            }

            uploadAccumulatedAuditLogFiles();

            return true;

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("WebServiceControl.DownloadPDFFile: ",
                    e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Url 10: " + GetUrlToConnect() + " Exception: ", e);
        }

        return false;
    }

    /**
     * Sends one Transfer to the server and keeps the TransferService retry state in step with the
     * outcome. On success it parses the reply into an ExecuteJsonResponse and resets the failure
     * counter to -1 and the timer to 0. Being offline, getting no usable HTTP reply, or any
     * exception counts as a failure through updateFailTransferService. An empty body or an empty
     * parsed result returns null without touching the counters.
     */
    public static ExecuteJsonResponse ExecuteJSON(Transfer transferModel) {
        // The driver is looked up before the connectivity check because the failure path needs it:
        // updateFailTransferService skips the countdown for exempt drivers. A null driver is
        // accepted there and treated as not exempt.
        Driver driver = MySingleton.getInstance().getDriverByHosDriverId(transferModel.getHosDriverId());
        //Update transferService timer
        if (!Utils.IsOnline()) {
            updateFailTransferService(driver, transferModel);
            return null;
        }

        // DataJson in the envelope below goes through Html.escapeHtml, so characters such as < and
        // & in the JSON payload become entities instead of breaking the XML. The ids, version,
        // motive and timestamp are inserted as they are.
        try {

            // Create request body
            String requestBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                    "  <soap:Body>\n" +
                    "    <ExecuteJson xmlns=\"http://tempuri.org/\">\n" +
                    "      <MobileId>" + transferModel.getMobileId() + "</MobileId>\n" +
                    "      <HOSDriverId>" + transferModel.getHosDriverId() + "</HOSDriverId>\n" +
                    "      <Version>" + transferModel.getVersion() + "</Version>\n" +
                    "      <Motive>" + transferModel.getMotive() + "</Motive>\n" +
                    "      <Timestamp>" + transferModel.getTimestamp() + "</Timestamp>\n" +
                    "      <DataJson>" + Html.escapeHtml(transferModel.getData()) + "</DataJson>\n" +
                    "    </ExecuteJson>\n" +
                    "  </soap:Body>\n" +
                    "</soap:Envelope>";


            // Get response from web service call
            String SOAP_ACTION = "http://tempuri.org/" + SOAP_SERVICE_EXECUTE_JSON;
            Response response = callWebService(GetUrlToConnect(), requestBody, SOAP_ACTION);

            // If we got no usable response, log it and return
            if (response == null || !response.isSuccessful() || response.body() == null) {
                // Builds a short description of the HTTP status for the log. The text "null" is
                // kept when no Response object exists at all, for instance when the client could
                // not be created.
                String response1 = "null";
                if (response != null) {
                    response1 = String.format(Locale.getDefault(), "Response{code=%d, message='%s'}",
                            response.code(), response.message());
                }
                ApolloLogger.getInstance().d(TAG, String.format(Locale.getDefault(),
                        "Url 6: %s\nRequest body: %s\nResponse: %s",
                        GetUrlToConnect(), requestBody, response1));
                // A failed HTTP exchange advances the transfer retry state before the method
                // returns.
                updateFailTransferService(driver, transferModel);
                return null;
            }
            // Get the response string
            String responseStr = response.body().string();
            // An empty body returns null, but unlike a transport failure it does not call
            // updateFailTransferService, so the retry counters stay as they were.
            if (responseStr == null || responseStr.isEmpty()) {
                ApolloLogger.getInstance().d(TAG, "Url 6: " + GetUrlToConnect() + " Request body: "
                        + requestBody + " response: " + "Non Null useless response: " + new Gson().toJson(response));
                return null;
            }

            String parsedRes = WebServicesHelper.parseXML(responseStr, SOAP_SERVICE_EXECUTE_JSON);

            if (parsedRes == null || parsedRes.isEmpty()) {
                ApolloLogger.getInstance().d(TAG, "Url 6: " + GetUrlToConnect() + " Request body: "
                        + requestBody + " response: " + "Null response responseString: " + responseStr);
                return null;
            }

            // The parsed result is JSON. Gson returns null for blank input, which the next check
            // turns into a null return. Malformed JSON throws and is counted as a transfer failure
            // in the catch.
            ExecuteJsonResponse executeJsonResponse = new Gson()
                    .fromJson(parsedRes, ExecuteJsonResponse.class);
            if (executeJsonResponse == null) {
                ApolloLogger.getInstance().d(TAG, "Url 6: " + GetUrlToConnect() + " Request body: "
                        + requestBody + " response: Non Null useless response: " + responseStr);
                return null;
            }


            ApolloLogger.getInstance().d(TAG, "Url 6: " + GetUrlToConnect() + " Request body: "
                    + requestBody + " response: " + responseStr);
            uploadAccumulatedAuditLogFiles();
            // Success ends any failure streak: -1 is the counter's idle value in
            // updateFailTransferService, and the timer goes back to 0.
            TransferService.countTransferFail = -1;
            TransferService.transferServiceTime = 0;
            return executeJsonResponse;

        } catch (Exception e) {
            //Update transferService timer
            updateFailTransferService(driver, transferModel);
            // The call just before this one counted the exception as a transfer failure. The crash
            // report also carries the transfer's data payload.
            Utils.SendErrorToFirebaseCrashlytics("WebServiceControl.ExecuteJSON: Error ",
                    e.getMessage() + " Data: " + transferModel.getData());
            ApolloLogger.getInstance().e(TAG, "Url 6: " + GetUrlToConnect() + " Exception: ", e);
        }
        return null;
    }

    /**
     * Sends the driver record as JSON inside a SOAP element and parses the JSON result into a
     * LoginDataResponse. It returns null when offline, when the reply is unusable, or after an
     * exception.
     */
    public static LoginDataResponse GetDataByHOSDriver(DriverResponse driverResponse) {
        //If there is no internet connection do nothing.
        if (!Utils.IsOnline())
            return null;

        try {
            String bodyXml = "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><GetDataByHOSDriver xmlns=\"http://tempuri.org/\"><HOSDriver>";
            // The ConvertToJSON output is appended between the HOSDriver tags without XML
            // escaping. This envelope has no XML declaration, unlike the other envelopes in this
            // class.
            JSONObject json = driverResponse.ConvertToJSON();
            bodyXml += json.toString();
            bodyXml += "</HOSDriver></GetDataByHOSDriver></soap:Body></soap:Envelope>";

            // Get response from web service call
            String SOAP_ACTION = "http://tempuri.org/" + SOAP_SERVICE_GET_DATA_BY_HOS_DRIVER;
            Response response = callWebService(GetUrlToConnect(), bodyXml, SOAP_ACTION);

            // If we got no usable response, log it and return
            if (response == null || !response.isSuccessful() || response.body() == null) {
                ApolloLogger.getInstance().d(TAG, "Url 4: " + GetUrlToConnect() + " Request body: " + bodyXml + " response: " + "Null response");
                return null;
            }
            // Get the response string
            String responseStr = response.body().string();
            if (responseStr == null || responseStr.isEmpty()) {
                ApolloLogger.getInstance().d(TAG, "Url 4: " + GetUrlToConnect() + " Request body: " + bodyXml + " response: " + "Null response");
                return null;
            }
            String parsedRes = WebServicesHelper.parseXML(responseStr, SOAP_SERVICE_GET_DATA_BY_HOS_DRIVER);

            if (parsedRes == null || parsedRes.isEmpty()) {
                ApolloLogger.getInstance().d(TAG, "Url 4: " + GetUrlToConnect() + " Request body: " + bodyXml + " response: " + "Null response");
                return null;
            }

            ApolloLogger.getInstance().d(TAG, "Url 4: " + GetUrlToConnect() + " Request body: " + bodyXml + " response: " + responseStr);
            uploadAccumulatedAuditLogFiles();
            // Gson maps the parsed JSON onto LoginDataResponse. Malformed JSON throws and is
            // caught below, which gives null.
            return new Gson().fromJson(parsedRes, LoginDataResponse.class);

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("WebServiceControl.GetDataByHOSDriver: ",
                    e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Url 4: " + GetUrlToConnect() + " Exception: ", e);
        }

        return null;
    }

    /**
     * Plain GET download of a file link returned by one of the SOAP calls. The whole body is
     * loaded into a byte array, so a large file is held fully in memory. It returns null for an
     * empty or non-http(s) link, a missing client, an unsuccessful status or any exception.
     */
    private static byte[] GetDataFileFromUrl(String url) {
        // Nothing to download without a URL
        if (url == null || url.isEmpty())
            return null;

        // Only http and https links are followed. Anything else, such as a bare path or a
        // different scheme, is reported through the crash helper and yields null without a
        // request.
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            Utils.SendErrorToFirebaseCrashlytics("WebServiceControl.GetDataFileFromUrl: Invalid URL scheme", url);
            return null;
        }

        try {
            // Initialize okHttp client
            OkHttpClient okHttpClient = WebServicesHelper.GetClient(null);
            if (okHttpClient == null) {
                return null;
            }
            // Build request
            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();

            // Execute the request
            Response response = okHttpClient.newCall(request).execute();
            // A failed response is closed explicitly to release its connection. On success,
            // bytes() reads the body and closes it.
            if (response == null || !response.isSuccessful() || response.body() == null) {
                if (response != null) response.close();
                return null;
            }

            // Return the downloaded bytes
            return response.body().bytes();

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("WebServiceControl.GetDataFileFromUrl: ",
                    e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }

        return null;
    }

    /**
     * Fetches the events recorded for a device, identified by deviceId sent as MobileId, and
     * parses the JSON result into an EventsResponse. It returns null on any failure.
     */
    public static EventsResponse GetEventsByELD(String deviceId) {
        //If there is no internet connection do nothing.
        if (!Utils.IsOnline())
            return null;

        try {
            // This envelope uses CRLF line breaks, unlike the LF-only envelopes elsewhere.
            // deviceId is inserted without escaping.
            String bodyXML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\r\n  <soap:Body>\r\n    <GetEventsByELD xmlns=\"http://tempuri.org/\">\r\n      <MobileId>" + deviceId + "</MobileId>\r\n    </GetEventsByELD>\r\n  </soap:Body>\r\n</soap:Envelope>";

            // Get response from web service call
            String SOAP_ACTION = "http://tempuri.org/" + SOAP_SERVICE_GET_EVENTS_BY_ELD;
            Response response = callWebService(GetUrlToConnect(), bodyXML, SOAP_ACTION);

            // If we got no usable response, log it and return
            if (response == null || !response.isSuccessful() || response.body() == null) {
                ApolloLogger.getInstance().d(TAG, "Url 8: " + GetUrlToConnect() + " Request body: " + bodyXML + " response: " + "Null response");
                return null;
            }
            // Get the response string
            String responseStr = response.body().string();
            if (responseStr == null || responseStr.isEmpty()) {
                ApolloLogger.getInstance().d(TAG, "Url 8: " + GetUrlToConnect() + " Request body: " + bodyXML + " response: " + "Non Null useless response: " + responseStr);
                return null;
            }
            String parsedRes = WebServicesHelper.parseXML(responseStr, SOAP_SERVICE_GET_EVENTS_BY_ELD);

            if (parsedRes == null || parsedRes.isEmpty()) {
                ApolloLogger.getInstance().d(TAG, "Url 8: " + GetUrlToConnect() + " Request body: " + bodyXML + " response: " + "Non Null useless response: " + responseStr);
                return null;
            }

            ApolloLogger.getInstance().d(TAG, "Url 8: " + GetUrlToConnect() + " Request body: " + bodyXML + " response: " + responseStr);
            uploadAccumulatedAuditLogFiles();
            return new Gson().fromJson(parsedRes, EventsResponse.class);

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("WebServiceControl.GetEventsByELD: ",
                    e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Url 8: " + GetUrlToConnect() + " Exception: ", e);
        }

        return null;
    }

    /**
     * Requests events for a driver and rule set after a timestamp and returns them as an
     * EventsDataResponse. There is no connectivity check. When offline, callWebService fails and
     * returns null, and this method returns null after logging.
     */
    public static EventsDataResponse GetEventsForHOSDriver(int hosDriverId, int hosRuleSetId, long timeStamp, int lastHosHeaderIdDateUploaded) {
        try {
            // HOSHeaderId wraps a single value in an int child element, which is the shape of a
            // one-item integer array. lastHosHeaderIdDateUploaded is therefore sent as a list of
            // one.
            String bodyXml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><GetEventsForHOSDriver xmlns=\"http://tempuri.org/\"><HOSDriverId>"
                    + hosDriverId
                    + "</HOSDriverId>" + "<HOSRuleSetId>"
                    + hosRuleSetId + "</HOSRuleSetId>"
                    + "<Timestamp>"
                    + timeStamp
                    + "</Timestamp><HOSHeaderId><int>"
                    + lastHosHeaderIdDateUploaded
                    + "</int></HOSHeaderId></GetEventsForHOSDriver></soap:Body></soap:Envelope>";

            // Get response from web service call
            String SOAP_ACTION = "http://tempuri.org/" + SOAP_SERVICE_GET_EVENTS_FOR_HOS_DRIVER;
            Response response = callWebService(GetUrlToConnect(), bodyXml, SOAP_ACTION);

            // If we got no usable response, log it and return
            if (response == null || !response.isSuccessful() || response.body() == null) {
                ApolloLogger.getInstance().d(TAG, "Url 25: " + GetUrlToConnect() + " Request body: " + bodyXml + " response: " + "Null response");
                return null;
            }

            // Get the response string
            String responseStr = response.body().string();
            // OkHttp's string() does not return null, so only emptiness is checked here.
            if (responseStr.isEmpty()) {
                ApolloLogger.getInstance().d(TAG, "Url 25: " + GetUrlToConnect() + " Request body: " + bodyXml + " response: " + "Null response");
                return null;
            }

            String parsedRes = WebServicesHelper.parseXML(responseStr, SOAP_SERVICE_GET_EVENTS_FOR_HOS_DRIVER);

            if (parsedRes == null || parsedRes.isEmpty()) {
                ApolloLogger.getInstance().d(TAG, "Url 25: " + GetUrlToConnect() + " Request body: " + bodyXml + " response: " + "Null response");
                return null;
            }

            ApolloLogger.getInstance().d(TAG, "Url 25: " + GetUrlToConnect() + " Request body: " + bodyXml + " response: " + responseStr);
            // Return deserialized result
            uploadAccumulatedAuditLogFiles();
            return new Gson().fromJson(parsedRes, EventsDataResponse.class);

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("WebServiceControl.GetEventsForHOSDriver: ",
                    e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Url 25: " + GetUrlToConnect() + " Exception: ", e);
        }

        return null;
    }

    /**
     * Asks the server for an upload link for an audit-log file path and returns it as text. It
     * returns null when offline, for a blank path or for an unusable reply, and an empty string
     * when an exception is caught, so both values mean failure. Unlike most calls here, success
     * does not trigger uploadAccumulatedAuditLogFiles.
     */
    public static String GetMobileAuditLogUploadUrl(String filePath) {
        //If there is no internet connection do nothing.
        if (!Utils.IsOnline())
            return null;

        try {
            // Because of trim(), a path made only of spaces counts as blank and returns null
            // without sending a request.
            if (filePath == null || filePath.trim().length() == 0)
                return null;

            // Create request body
            String requestBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                    "  <soap:Body>\n" +
                    "    <GetMobileAuditLogUploadUrl xmlns=\"http://tempuri.org/\">\n" +
                    "      <FilePath>" + filePath + "</FilePath>\n" +
                    "    </GetMobileAuditLogUploadUrl>\n" +
                    "  </soap:Body>\n" +
                    "</soap:Envelope>";

            // Get response from web service call
            String SOAP_ACTION = "http://tempuri.org/" + SOAP_SERVICE_GET_MOBILE_AUDIT_LOG_UPLOAD_URL;
            Response response = callWebService(GetUrlToConnect(), requestBody, SOAP_ACTION);

            // If we got no usable response, log it and return
            if (response == null || !response.isSuccessful() || response.body() == null) {
                ApolloLogger.getInstance().d(TAG, "Url 22: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + "Null response");
                return null;
            }
            // Get the response string
            String responseStr = response.body().string();
            if (responseStr.isEmpty()) {
                ApolloLogger.getInstance().d(TAG, "Url 22: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + "Non Null useless response: " + responseStr);
                return null;
            }
            String parsedRes = WebServicesHelper.parseXML(responseStr, SOAP_SERVICE_GET_MOBILE_AUDIT_LOG_UPLOAD_URL);

            if (parsedRes == null || parsedRes.isEmpty()) {
                ApolloLogger.getInstance().d(TAG, "Url 22: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + "Non Null useless response: " + responseStr);
                return null;
            }

            ApolloLogger.getInstance().d(TAG, "Url 22: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + responseStr);

            // The parsed text is returned unchanged as the upload link.
            return parsedRes;

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("WebServiceControl.UploadDriverFuelReceipt: ",
                    e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Url 22: " + GetUrlToConnect() + " Exception: ", e);
        }

        return "";
    }

    /**
     * Loads the latest DVIR reports for a tractor and converts each item into a ReportService with
     * status 2. Being offline and every unusable-reply branch return null directly. Only a caught
     * exception falls through to the empty-list default at the end.
     */
    public static List<ReportService> GetReports(DVIRReportsRequest dvirReportsRequest) {
        List<ReportService> result = null;
        //If there is no internet connection do nothing.
        if (!Utils.IsOnline())
            return result;

        try {
            String requestBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                    "  <soap:Body>\n" +
                    "    <GetLastDVIRReportByTractor xmlns=\"http://tempuri.org/\">\n" +
                    "      <TractorId>" + dvirReportsRequest.getTractorId() + "</TractorId>\n" +
                    "      <TractorNumber>" + dvirReportsRequest.getTractorNumber() + "</TractorNumber>\n" +
                    "      <HOSClientId>" + dvirReportsRequest.getHOSClientId() + "</HOSClientId>\n" +
                    "    </GetLastDVIRReportByTractor>\n" +
                    "  </soap:Body>\n" +
                    "</soap:Envelope>";

            // Get response from web service call
            String SOAP_ACTION = "http://tempuri.org/" + SOAP_SERVICE_GET_REPORTS;
            Response response = callWebService(GetUrlToConnect(), requestBody, SOAP_ACTION);

            if (response == null || !response.isSuccessful() || response.body() == null) {
                ApolloLogger.getInstance().d(TAG, "Url 12: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + "Null response");
                return null;
            }
            // Get the response string
            String responseStr = response.body().string();
            if (responseStr == null || responseStr.isEmpty()) {
                ApolloLogger.getInstance().d(TAG, "Url 12: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + "Non Null useless response: " + responseStr);
                return null;
            }
            String parsedRes = WebServicesHelper.parseXML(responseStr, SOAP_SERVICE_GET_REPORTS);

            if (parsedRes == null || parsedRes.isEmpty()) {
                ApolloLogger.getInstance().d(TAG, "Url 12: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + "Non Null useless response: " + responseStr);
                return null;
            }

            ReportsActionResponse uploadDocument = new Gson().fromJson(parsedRes, ReportsActionResponse.class);

            // The reply must carry code 1 and a non-null data list. Any other code, for example 0,
            // is logged as a useless reply and returns null.
            if (uploadDocument == null || uploadDocument.getCode() != 1 || uploadDocument.getData() == null) {
                ApolloLogger.getInstance().d(TAG, "Url 12: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + "Non Null useless response: " + responseStr);
                return null;
            }

            List<ReportService> reports = new ArrayList<>();

            // Each server item is converted with convertReportServiceToReportRequest and given
            // status 2. An empty data list gives an empty list as the result.
            for (int i = 0; i < uploadDocument.getData().size(); i++) {
                ReportService resportservice = new ReportService();
                resportservice.convertReportServiceToReportRequest(uploadDocument.getData().get(i));
                resportservice.setStatus(2);
                reports.add(resportservice);
            }

            ApolloLogger.getInstance().d(TAG, "Url 12: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + responseStr);
            uploadAccumulatedAuditLogFiles();
            result = reports;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("WebServiceControl.GetDVIRReports: ",
                    e.getMessage());
        }
        // Reached after success or after an exception. In the exception case, result is still null
        // and becomes an empty list.
        if (result == null) {
            result = new ArrayList<>();
        }

        return result;
    }

    /**
     * Posts the login credentials, language and app version as JSON to the server-configuration
     * endpoint. The parsed LoginServerConfigResponse reaches the listener later on an OkHttp
     * callback thread. Being offline, and errors while building the request, call
     * onGetServerConfigFailure synchronously.
     */
    public static void GetServerConfig(AppLoginRequest appLoginRequest, final IDelegateGetServerConfig listener) {
        //If there is no internet connection do nothing.
        if (!Utils.IsOnline()) {
            listener.onGetServerConfigFailure(new Exception("No internet connection"));
            return;
        }

        try {
            final JSONObject requestBody = new JSONObject();
            requestBody.put("Username", appLoginRequest.getHOSUserName());
            requestBody.put("Password", appLoginRequest.getPassword());
            requestBody.put("Language", appLoginRequest.getLanguage());
            requestBody.put("AppVersion", appLoginRequest.getAppVersion());

            // URLConnections.GetServerURL gives the base URL, and connectTo decides the path. For
            // example, QA selects the Backbone path and any value other than QA or DEV selects the
            // plain one.
            String serverUrl = URLConnections.GetServerURL();
            String url;
            if (URLConnections.connectTo.equals("QA") || URLConnections.connectTo.equals("DEV")) {
                url = serverUrl + WEB_SERVICE_BACKBONE_GET_SERVER_CONFIG;
            } else {
                url = serverUrl + WEB_SERVICE_GET_SERVER_CONFIG;
            }
            Callback callback = new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    listener.onGetServerConfigFailure(e);
                    ApolloLogger.getInstance().e(TAG, "Url 13: " + GetUrlToConnect() + " Exception: ", e);
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) {
                    try {
                        // onResponse runs for any HTTP status, so a non-success reply that has a
                        // body is still parsed. Only a missing body is reported as Null response.
                        if (response.body() != null) {
                            // Get the response string
                            String responseStr = response.body().string();
                            Gson gson = new Gson();
                            // Return deserialized result
                            LoginServerConfigResponse configResponse =
                                    gson.fromJson(responseStr, LoginServerConfigResponse.class);
                            // The listener may receive null when the body is empty, since Gson
                            // returns null for empty input.
                            listener.onGetServerConfigSuccess(configResponse);
                            ApolloLogger.getInstance().d(TAG, "Url 13: " + GetUrlToConnect() + " response: " + response);
                        } else {
                            ApolloLogger.getInstance().d(TAG, "Url 13: " + GetUrlToConnect() + " response: " + "Null response");
                            listener.onGetServerConfigFailure(new Exception("Null response"));
                        }
                        // Runs after either branch, including the null-body failure.
                        uploadAccumulatedAuditLogFiles();
                    } catch (Exception e) {
                        Utils.SendErrorToFirebaseCrashlytics("WebServiceControl.GetServerConfig.onResponse: ",
                                e.getMessage());
                        ApolloLogger.getInstance().e(TAG, "Url 13: " + GetUrlToConnect() + " Exception: ", e);
                        listener.onGetServerConfigFailure(e);
                    }
                }
            };

            callWebServiceWithCallBack(url, requestBody.toString(), callback);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("WebServiceControl.GetServerConfig: ",
                    e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Url 13: " + GetUrlToConnect() + " Exception: ", e);
            listener.onGetServerConfigFailure(e);
        }
    }


    /**
     * Builds the SOAP endpoint by appending the service file name to
     * URLConnections.GetHOSServicesURL with no separator, so that base URL has to end with a slash
     * already. When ShouldUseSubdomain is true, the result is the base followed by
     * HOSExternal/HOSWebService.asmx; otherwise it is the base followed by HOSWebService.asmx.
     */
    public static String GetUrlToConnect() {
        String url = URLConnections.GetHOSServicesURL();
        if (ShouldUseSubdomain()) {
            url += WebServiceControl.HOSExternal_WEB_SERVICE;
        } else {
            url += WebServiceControl.HOS_WEB_SERVICE;
        }
        return url;
    }

    /**
     * Driver login through the LogInMOA2 operation, parsed into a LoginResponse. When offline it
     * returns a response with code 0 and the message from HosLinkUpdateReceiver.ValidateMessage.
     * An unusable reply gives null. An exception gives code 0 with the please_try_it_again text.
     * Callers need to handle null as well as a code-0 response.
     */
    public static LoginResponse LogInCanada(AppLoginRequest loginRequest) {
        LoginResponse result = new LoginResponse();

        //If there is no internet connection do nothing.
        if (!Utils.IsOnline()) {
            result.setMessage(HosLinkUpdateReceiver.ValidateMessage());
            result.setCode(0);
            return result;
        }

        // Only the user name and password go through escapeXml, so characters such as & or < in
        // them become entities. The other fields are inserted as their plain string forms.
        try {
            // Create request body
            String requestBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                    "  <soap:Body>\n" +
                    "    <LogInMOA2 xmlns=\"http://tempuri.org/\">\n" +
                    "      <HOSUserName>" + escapeXml(loginRequest.getHOSUserName()) + "</HOSUserName>\n" +
                    "      <Password>" + escapeXml(loginRequest.getPassword()) + "</Password>\n" +
                    "      <MobileId>" + loginRequest.getMobileId() + "</MobileId>\n" +
                    "      <AndroidSDKVersion>" + loginRequest.getAndroidSDKVersion() + "</AndroidSDKVersion>\n" +
                    "      <HOSHomeBaseId>" + loginRequest.getHOSHomeBaseId() + "</HOSHomeBaseId>\n" +
                    "      <DeviceToken>" + loginRequest.getDeviceToken() + "</DeviceToken>\n" +
                    "      <FirebaseSenderId>" + loginRequest.getFirebaseSenderId() + "</FirebaseSenderId>\n" +
                    "      <LastModifiedAssetTimestamp>" + loginRequest.getLastModifiedAssetTimestamp() + "</LastModifiedAssetTimestamp>\n" +
                    "      <HOSHomeBaseIdAsset>" + loginRequest.getHOSHomeBaseIdAsset() + "</HOSHomeBaseIdAsset>\n" +
                    "      <PackageName>" + loginRequest.getPackageName() + "</PackageName>\n" +
                    "      <AppVersion>" + loginRequest.getAppVersion() + "</AppVersion>\n" +
                    "      <Language>" + loginRequest.getLanguage() + "</Language>\n" +
                    "    </LogInMOA2>\n" +
                    "  </soap:Body>\n" +
                    "</soap:Envelope>";


            // Get response from web service call
            String SOAP_ACTION = "http://tempuri.org/" + SOAP_SERVICE_LOGIN;
            Response response = callWebService(GetUrlToConnect(), requestBody, SOAP_ACTION);

            // If we got no usable response, log it and return
            if (response == null || !response.isSuccessful() || response.body() == null) {
                ApolloLogger.getInstance().d(TAG, "Url 1: " + GetUrlToConnect() + " response: " + "Null response");
                return null;
            }
            // Get the response string
            String responseStr = response.body().string();
            if (responseStr == null || responseStr.isEmpty()) {
                ApolloLogger.getInstance().d(TAG, "Url 1: " + GetUrlToConnect() + " response: " + "Non Null useless response: " + responseStr);
                return null;
            }

            // parseXML is keyed on LogInMOA2. An empty parse result is treated like a missing
            // reply and returns null.
            String parsedRes = WebServicesHelper.parseXML(responseStr, SOAP_SERVICE_LOGIN);
            if (parsedRes == null || parsedRes.isEmpty()) {
                ApolloLogger.getInstance().d(TAG, "Url 1: " + GetUrlToConnect() + " response: " + "Non Null useless response: " + responseStr);
                return null;
            }

            // Return deserialized result
            ApolloLogger.getInstance().d(TAG, "Url 1: " + GetUrlToConnect() + " response: " + responseStr);
            uploadAccumulatedAuditLogFiles();
            // Gson fills a new LoginResponse from the parsed JSON. The result object built at the
            // top is returned only on the offline and exception paths.
            return new Gson().fromJson(parsedRes, LoginResponse.class);

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("WebServiceControl.LogInCanada: ",
                    e.getMessage());
            result.setMessage(MyApplication.GetAppContext()
                    .getString(R.string.please_try_it_again));
            result.setCode(0);
            ApolloLogger.getInstance().e(TAG, "Url 1: " + GetUrlToConnect() + " Exception: ", e);
        }

        return result;
    }

    /**
     * DVIR login through LogInForDVIRMOA, with the same request fields and the same three outcomes
     * as LogInCanada. It returns a code-0 response when offline or after an exception, null for an
     * unusable reply, and the parsed LoginResponse on success.
     */
    public static LoginResponse LogInDVIR(AppLoginRequest loginRequest) {
        LoginResponse result = new LoginResponse();

        //If there is no internet connection do nothing.
        if (!Utils.IsOnline()) {
            result.setMessage(HosLinkUpdateReceiver.ValidateMessage());
            result.setCode(0);
            return result;
        }

        // Credentials are escaped with escapeXml; the remaining fields are inserted unescaped.
        try {

            // Create request body
            String requestBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                    "  <soap:Body>\n" +
                    "    <LogInForDVIRMOA xmlns=\"http://tempuri.org/\">\n" +
                    "      <HOSUserName>" + escapeXml(loginRequest.getHOSUserName()) + "</HOSUserName>\n" +
                    "      <Password>" + escapeXml(loginRequest.getPassword()) + "</Password>\n" +
                    "      <MobileId>" + loginRequest.getMobileId() + "</MobileId>\n" +
                    "      <AndroidSDKVersion>" + loginRequest.getAndroidSDKVersion() + "</AndroidSDKVersion>\n" +
                    "      <HOSHomeBaseId>" + loginRequest.getHOSHomeBaseId() + "</HOSHomeBaseId>\n" +
                    "      <DeviceToken>" + loginRequest.getDeviceToken() + "</DeviceToken>\n" +
                    "      <FirebaseSenderId>" + loginRequest.getFirebaseSenderId() + "</FirebaseSenderId>\n" +
                    "      <LastModifiedAssetTimestamp>" + loginRequest.getLastModifiedAssetTimestamp() + "</LastModifiedAssetTimestamp>\n" +
                    "      <HOSHomeBaseIdAsset>" + loginRequest.getHOSHomeBaseIdAsset() + "</HOSHomeBaseIdAsset>\n" +
                    "      <PackageName>" + loginRequest.getPackageName() + "</PackageName>\n" +
                    "      <AppVersion>" + loginRequest.getAppVersion() + "</AppVersion>\n" +
                    "      <Language>" + loginRequest.getLanguage() + "</Language>\n" +
                    "    </LogInForDVIRMOA>\n" +
                    "  </soap:Body>\n" +
                    "</soap:Envelope>";


            // Get response from web service call
            String SOAP_ACTION = "http://tempuri.org/" + SOAP_SERVICE_LOGIN_DVIR;
            Response response = callWebService(GetUrlToConnect(), requestBody, SOAP_ACTION);

            // If we got no usable response, log it and return
            if (response == null || !response.isSuccessful() || response.body() == null) {
                ApolloLogger.getInstance().d(TAG, "Url 2: " + GetUrlToConnect() + " response: " + "Null response");
                return null;
            }
            // Get the response string
            String responseStr = response.body().string();
            if (responseStr == null || responseStr.isEmpty()) {
                ApolloLogger.getInstance().d(TAG, "Url 2: " + GetUrlToConnect() + " response: " + "Non Null useless response: " + responseStr);
                return null;
            }
            String parsedRes = WebServicesHelper.parseXML(responseStr, SOAP_SERVICE_LOGIN_DVIR);

            if (parsedRes == null || parsedRes.isEmpty()) {
                ApolloLogger.getInstance().d(TAG, "Url 2: " + GetUrlToConnect() + " response: " + "Non Null useless response: " + responseStr);
                return null;
            }


            ApolloLogger.getInstance().d(TAG, "Url 2: " + GetUrlToConnect() + " response: " + responseStr);
            uploadAccumulatedAuditLogFiles();
            return new Gson().fromJson(parsedRes, LoginResponse.class);

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("WebServiceControl.Authenticate: ",
                    e.getMessage());
            result.setMessage(MyApplication.GetAppContext()
                    .getString(R.string.please_try_it_again));
            result.setCode(0);
            ApolloLogger.getInstance().e(TAG, "Url 2: " + GetUrlToConnect() + " Exception: ", e);
        }
        return result;
    }

    /**
     * Support-user login that sends only the escaped credentials. When offline it returns a
     * LoginSupportResponse carrying only the ValidateMessage text, with no code set. An unusable
     * HTTP reply returns null, and an exception returns the please_try_it_again text.
     */
    public static LoginSupportResponse LogInForAppSupportUser(AppLoginRequest loginRequest) {
        LoginSupportResponse result = new LoginSupportResponse();
        //If there is no internet connection do nothing.
        if (!Utils.IsOnline()) {
            result.setMessage(HosLinkUpdateReceiver.ValidateMessage());
            return result;
        }

        try {
            // Create request body
            String requestBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                    "  <soap:Body>\n" +
                    "    <LogInForAppSupportUser xmlns=\"http://tempuri.org/\">\n" +
                    "      <SupportUserName>" + escapeXml(loginRequest.getHOSUserName()) + "</SupportUserName>\n" +
                    "      <SupportPassword>" + escapeXml(loginRequest.getPassword()) + "</SupportPassword>\n" +
                    "    </LogInForAppSupportUser>\n" +
                    "  </soap:Body>\n" +
                    "</soap:Envelope>";

            // Get response from web service call
            String SOAP_ACTION = "http://tempuri.org/" + SOAP_SERVICE_LOGIN_SUPPORT;
            Response response = callWebService(GetUrlToConnect(), requestBody, SOAP_ACTION);

            // If we got no usable response, log it and return
            if (response == null || !response.isSuccessful() || response.body() == null) {
                ApolloLogger.getInstance().d(TAG, "Url 3: " + GetUrlToConnect() + " response: " + "Null response");
                return null;
            }
            // Get the response string
            String responseStr = response.body().string();
            if (responseStr == null || responseStr.isEmpty()) {
                ApolloLogger.getInstance().d(TAG, "Url 3: " + GetUrlToConnect() + " response: " + "Non Null useless response: " + responseStr);
                return null;
            }
            // Gson returns null for a null or empty string, so a missing result element reaches
            // the caller as null.
            String parsedRes = WebServicesHelper.parseXML(responseStr, SOAP_SERVICE_LOGIN_SUPPORT);

            ApolloLogger.getInstance().d(TAG, "Url 3: " + GetUrlToConnect() + " response: " + responseStr);
            uploadAccumulatedAuditLogFiles();
            return new Gson().fromJson(parsedRes, LoginSupportResponse.class);

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("WebServiceControl.LogInForAppSupportUser: ",
                    e.getMessage());
            result.setMessage(MyApplication.GetAppContext()
                    .getString(R.string.please_try_it_again));
            ApolloLogger.getInstance().e(TAG, "Url 3: " + GetUrlToConnect() + " Exception: ", e);
        }
        return result;
    }

    /**
     * Fire-and-forget logout: it builds the envelope, hands it to callWebServiceAsync and returns
     * at once. Nothing is returned and no caller is notified. Results and errors only reach the
     * log and the crash helper.
     */
    public static void Logout(int hosDriverId, String mobileId) {
        //If there is no internet connection do nothing.
        if (!Utils.IsOnline())
            return;

        try {
            String bodyXML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                    "  <soap:Body>\n" +
                    "    <Logout xmlns=\"http://tempuri.org/\">\n" +
                    "      <HOSDriverId>" + hosDriverId + "</HOSDriverId>\n" +
                    "      <MobileId>" + mobileId + "</MobileId>\n" +
                    "    </Logout>\n" +
                    "  </soap:Body>\n" +
                    "</soap:Envelope>";

            // Get response from web service call
            String SOAP_ACTION = "http://tempuri.org/" + SOAP_SERVICE_LOGOUT;

            // Runs on an OkHttp thread after the call completes or fails. bodyXML is captured from
            // the enclosing method for the log lines.
            Callback callback = new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    Utils.SendErrorToFirebaseCrashlytics("WebServiceControl.Logout: ",
                            e.getMessage());
                    ApolloLogger.getInstance().e(TAG, "Url 5: " + GetUrlToConnect() + " Request body: " + bodyXML, e);
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    String responseString;
                    // Non-success statuses and missing bodies end silently, without logging.
                    if (!response.isSuccessful() || response.body() == null)
                        return;
                    responseString = response.body().string();
                    // The parsed value is not used. Only the log line and the audit-log upload
                    // follow.
                    WebServicesHelper.parseXML(responseString, SOAP_SERVICE_LOGOUT);
                    ApolloLogger.getInstance().d(TAG, "Url 5: " + GetUrlToConnect() + " Request body: " + bodyXML + " response: " + responseString);
                    uploadAccumulatedAuditLogFiles();

                }
            };

            // The request is built and enqueued on a new thread, so a failure there is logged by
            // that thread and never reaches this method's catch.
            callWebServiceAsync(GetUrlToConnect(), bodyXML, SOAP_ACTION, callback);

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("WebServiceControl.Logout: ",
                    e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Url 5: " + GetUrlToConnect() + " Exception: ", e);
        }
    }

    /**
     * Asks the server to email Canada ELD export files to driverEmail. It fills an
     * ExportELDCanadaRequest, serializes it with Gson into a SOAP element and enforces a size
     * limit. It then reads the result with a DOM parser into an ActionResponse. It returns null
     * when offline, for an unusable reply or after an exception, and a code-0 response with a
     * date-range message when the request is too large.
     */
    public static ActionResponse SendEldExportEmailToCanadaWithFilesNew(int hosClientId, int hosDriverId, String fileComment, String driverEmail, String carrierEmail, List<FilesRequest> files, Driver d, boolean isAllSelected, boolean isDailySelected) {
        //If there is no internet connection do nothing.
        if (!Utils.IsOnline())
            return null;

        try {

            // Build the export request
            ExportELDCanadaRequest param = new ExportELDCanadaRequest();
            // isAllSelected overrides isDailySelected. With all selected, both constructor flags
            // are true. Otherwise the call passes isDailySelected and false: daily selected gives
            // (true, false), and neither selected gives (false, false).
            if (isAllSelected) {
                param = new ExportELDCanadaRequest(true, true);

            } else {
                param = new ExportELDCanadaRequest(isDailySelected, isAllSelected);
            }
            param.setHOSClientId(hosClientId);
            param.setHOSDriverId(hosDriverId);
            param.setFileComment(fileComment);
            param.setDestinations(driverEmail);
            param.setHOSUserName(d.getHosUserName());
            param.setFiles(files);

            // The ELD identity comes from EldDataManager for the given driver. When no information
            // is found, both fields are sent as empty strings.
            ELDInformation eld = EldDataManager.getInstance().GetEldInformation(d);
            param.setELDIdentifier(eld != null ? eld.getEldIdentifier() : "");
            param.setELDCertificationId(eld != null ? eld.getEldCertification() : "");
            // The language comes from the global ELD in MySingleton, not from the driver passed
            // in.
            param.setLanguage(MySingleton.getInstance().getEld().getLanguage());

            // The Gson JSON, which includes the files list, is placed inside the Request element
            // without XML escaping.
            String bodyWebPart = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                    "  <soap:Body>\n" +
                    "    <SendEldExportEmailToCanadaNew xmlns=\"http://tempuri.org/\">\n" +
                    "      <Request>" +
                    new Gson().toJson(param).toString() +
                    "</Request>\n" +
                    "    </SendEldExportEmailToCanadaNew>\n" +
                    "  </soap:Body>\n" +
                    "</soap:Envelope>";

            // 15 * 1024 * 1024 is 15,728,640. The check counts String characters, not encoded
            // bytes. A longer body returns a code-0 ActionResponse whose data list holds the
            // date-range message, without contacting the server.
            int maxAllowedSize = 15 * 1024 * 1024;
            if (bodyWebPart.length() > maxAllowedSize) {
                ActionResponse<List<String>> actionResponse = new ActionResponse<>();
                actionResponse.setCode(0);
                List<String> listError = new ArrayList<>();
                listError.add("The selected date range is too large. Please try with a smaller date range.");
                actionResponse.setData(listError);
                return actionResponse;
            }

            // Get response from web service call
            String SOAP_ACTION = "http://tempuri.org/" + SOAP_SERVICE_SEND_ELD_EXPORT_EMAIL_TO_CANADA;
            Response response = callWebService(GetUrlToConnect(), bodyWebPart, SOAP_ACTION);


            // If we got no usable response, log it and return
            if (response == null || !response.isSuccessful() || response.body() == null) {
                // A 500 status is mapped to the same date-range message only when the body
                // exceeded 10 * 1024 * 1024 = 10,485,760 characters. For example, a
                // 12,000,000-character body that gets 500 returns the message, while a
                // 5,000,000-character body gets null like any other failure.
                if (response != null && response.code() == 500 && bodyWebPart.length() > 10 * 1024 * 1024) {
                    ActionResponse<List<String>> actionResponse = new ActionResponse<>();
                    actionResponse.setCode(0);
                    List<String> listError = new ArrayList<>();
                    listError.add("The selected date range is too large. Please try with a smaller date range.");
                    actionResponse.setData(listError);
                    return actionResponse;
                }

                ApolloLogger.getInstance().d(TAG, "Url 12: " + GetUrlToConnect() + " Request body: " + bodyWebPart + " response: " + "Null response");
                return null;
            }
            // Get the response string
            String responseStr = response.body().string();
            if (responseStr == null || responseStr.isEmpty()) {
                ApolloLogger.getInstance().d(TAG, "Url 12: " + GetUrlToConnect() + " Request body: " + bodyWebPart + " response: " + "Non Null useless response: " + responseStr);
                return null;
            }

            // The reply is read with a DOM parser, and the first element named
            // SendEldExportEmailToCanadaNewResult supplies the JSON text. If that element is
            // absent, item(0) is null, the resulting exception is caught below, and the method
            // returns null.
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = null;
            documentBuilder = documentBuilderFactory.newDocumentBuilder();
            org.w3c.dom.Document document = null;
            document = documentBuilder.parse(new InputSource(new StringReader(responseStr)));
            NodeList nodeList = document.getElementsByTagName(SOAP_SERVICE_SEND_ELD_EXPORT_EMAIL_TO_CANADA + "Result");
            String resultNodeValue = nodeList.item(0).getTextContent();

            ApolloLogger.getInstance().d(TAG, "Url 12: " + GetUrlToConnect() + " Request body: " + bodyWebPart + " response: " + responseStr);
            uploadAccumulatedAuditLogFiles();
            // Deserializing into the raw ActionResponse class leaves its generic data untyped.
            // Gson fills it with its default maps, lists, strings and doubles rather than a
            // specific model.
            return new Gson().fromJson(resultNodeValue, ActionResponse.class);

        } catch (Exception e) {
            ApolloLogger.getInstance().e(TAG, "Url 12: " + GetUrlToConnect() + " Exception: ", e);
            Utils.SendErrorToFirebaseCrashlytics("WebServiceControl.SendEldExportEmailToCanadaWithFilesNew: ",
                    e.getMessage());
        }

        return null;
    }

    /**
     * Sends an email with one Base64 attachment through the SendEmail operation and returns the
     * integer from the reply's result field. Every failure path, including offline and caught
     * exceptions, returns 0. A server result of 0 therefore looks the same as a failed call.
     */
    public static int SendEmail(int hosClientId, int hosDriverId, String subject, String body, String destinations, byte[] file, String fileName) {
        //If there is no internet connection do nothing.
        if (!Utils.IsOnline())
            return 0;

        // Subject, body and destinations are escaped with escapeXml; fileName is not.
        // Base64.DEFAULT inserts a line break every 76 characters, and those breaks end up inside
        // the File element.
        try {

            // Create request body
            String requestBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                    "  <soap:Body>\n" +
                    "    <SendEmail xmlns=\"http://tempuri.org/\">\n" +
                    "      <HOSClientId>" + hosClientId + "</HOSClientId>\n" +
                    "      <HOSDriverId>" + hosDriverId + "</HOSDriverId>\n" +
                    "      <Subject>" + escapeXml(subject) + "</Subject>\n" +
                    "      <Body>" + escapeXml(body) + "</Body>\n" +
                    "      <Destinations>" + escapeXml(destinations) + "</Destinations>\n" +
                    "      <File>" + Base64.encodeToString(file, Base64.DEFAULT) + "</File>\n" +
                    "      <FileName>" + fileName + "</FileName>\n" +
                    "    </SendEmail>\n" +
                    "  </soap:Body>\n" +
                    "</soap:Envelope>";

            // Get SendEmail from WebService
            String SOAP_ACTION = "http://tempuri.org/" + SOAP_SERVICE_SEND_EMAIL;
            Response response = callWebService(GetUrlToConnect(), requestBody, SOAP_ACTION);

            // If we got no usable response, log it and return
            if (response == null || !response.isSuccessful() || response.body() == null) {
                ApolloLogger.getInstance().d(TAG, "Url 11: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + "Null response");
                return 0;
            }
            // Get the response string
            String responseStr = response.body().string();
            // There is no empty-body check before parsing. An empty or missing result returns 0.
            String parsedRes = WebServicesHelper.parseXML(responseStr, SOAP_SERVICE_SEND_EMAIL);
            if (parsedRes == null || parsedRes.isEmpty()) {
                ApolloLogger.getInstance().d(TAG, "Url 11: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + "Non Null useless response: " + responseStr);
                return 0;
            }


            // The result element holds a JSON object. getString turns a numeric value into text,
            // so both {"result":"1"} and {"result":1} give 1. A missing key or non-numeric text
            // throws, and the catch returns 0.
            JSONObject response1 = new JSONObject(parsedRes);
            ApolloLogger.getInstance().d(TAG, "Url 11: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + responseStr);
            uploadAccumulatedAuditLogFiles();
            return Integer.parseInt(response1.getString("result"));
        } catch (Exception e) {
            ApolloLogger.getInstance().e(TAG, "Url 11: " + GetUrlToConnect() + " Exception: ", e);
        }

        return 0;
    }

    /**
     * True for the LD, DEV and QA targets, or when the flavor's HOS DNS name contains a particular
     * gateway host. In those cases GetUrlToConnect uses the HOSExternal endpoint; any other
     * combination uses the plain endpoint.
     */
    public static boolean ShouldUseSubdomain() {
        return URLConnections.connectTo.equals("LD") || URLConnections.connectTo.equals("DEV")
                || URLConnections.connectTo.equals("QA") || URLConnections.getDNSByFlavorHOS().contains("backend-gw.hosprovider.example");
    }

    /**
     * Links an asset to an IMEI code and a driver on the server. It always returns an
     * UpdateAssetResponse, so failure shows as a response whose result was never set, not as null.
     * There is no connectivity check: an offline call fails inside callWebService and the empty
     * response is returned.
     */
    public static UpdateAssetResponse UpdateAssetsLink(UpdateAssetRequest updateAssetRequest) {
        UpdateAssetResponse result = new UpdateAssetResponse();

        try {

            // Create request body
            String requestBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                    "  <soap:Body>\n" +
                    "    <UpdateAssetLink xmlns=\"http://tempuri.org/\">\n" +
                    "      <HOSAssetId>" + updateAssetRequest.getHOSAssetId() + "</HOSAssetId>\n" +
                    "      <ImeiCode>" + updateAssetRequest.getImeiCode() + "</ImeiCode>\n" +
                    "      <HOSDriverId>" + updateAssetRequest.getHOSDriverId() + "</HOSDriverId>\n" +
                    "    </UpdateAssetLink>\n" +
                    "  </soap:Body>\n" +
                    "</soap:Envelope>";


            // Get response from web service call
            String SOAP_ACTION = "http://tempuri.org/" + SOAP_SERVICE_UPDATE_ASSET_LINK;
            Response response = callWebService(GetUrlToConnect(), requestBody, SOAP_ACTION);

            // If we got no usable response, log it and return
            if (response == null || !response.isSuccessful() || response.body() == null) {
                ApolloLogger.getInstance().e(TAG, "onUpdateAssetsLink(): Failure | Url : " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + "Null response");
                return result;
            } else {
                // Success is logged as soon as the HTTP status is successful, before the body is
                // read or parsed.
                ApolloLogger.getInstance().d(TAG, "onUpdateAssetsLink(): Success");

                // The request is saved with Utils.saveObject under the operation name on every
                // successful HTTP reply, even if the body then turns out empty or unparseable.
                Utils.saveObject(MyApplication.GetAppContext(), SOAP_SERVICE_UPDATE_ASSET_LINK, updateAssetRequest);

                String strResult = response.body().string();
                if (!strResult.isEmpty()) {
                    // Any non-null parse result, including an empty string, is stored as
                    // UpdateAssetLinkResult.
                    String parsedRes = WebServicesHelper.parseXML(strResult, SOAP_SERVICE_UPDATE_ASSET_LINK);
                    if (parsedRes != null) {
                        result.setUpdateAssetLinkResult(parsedRes);
                    }
                }
                uploadAccumulatedAuditLogFiles();
                return result;
            }
        } catch (Exception e) {
            ApolloLogger.getInstance().e(TAG, "onUpdateAssetsLink(): Error - ", e);
            Utils.SendErrorToFirebaseCrashlytics("WebServiceControl.Authenticate: ",
                    e.getMessage());
            MyApplication.GetAppContext()
                    .getString(R.string.please_try_it_again);
            return result;
        }
    }

    /**
     * Registers the metadata of one audit-log upload and returns the server's boolean. It returns
     * null when offline, when log is null, for an unusable reply or after an exception, so callers
     * see three values: true, false or null. Success does not trigger
     * uploadAccumulatedAuditLogFiles.
     */
    public static Boolean UploadAuditLog(MobileAuditLog log) {
        //If there is no internet connection do nothing.
        if (!Utils.IsOnline())
            return null;
        if (log == null)
            return null;

        // The timestamp is unboxed with longValue inside this try, so a null timestamp throws and
        // the method returns null through the catch.
        try {
            // Create request body
            String requestBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                    "  <soap:Body>\n" +
                    "    <AddMobileAuditLog xmlns=\"http://tempuri.org/\">\n" +
                    "       <ImeiCode>" + log.getImeiCode() + "</ImeiCode>" +
                    "       <HOSDriverId>" + log.getHOSDriverId() + "</HOSDriverId>" +
                    "       <HOSAssetId>" + log.getHOSAssetId() + "</HOSAssetId>" +
                    "       <FileSize>" + log.getFileSize() + "</FileSize>" +
                    "       <FilePath>" + log.getFilePath() + "</FilePath>" +
                    "       <Timestamp>" + log.getTimeStamp().longValue() + "</Timestamp>" +
                    "    </AddMobileAuditLog>\n" +
                    "  </soap:Body>\n" +
                    "</soap:Envelope>";

            // Get response from web service call
            String SOAP_ACTION = "http://tempuri.org/" + SOAP_SERVICE_ADD_MOBILE_AUDIT_LOG;
            Response response = callWebService(GetUrlToConnect(), requestBody, SOAP_ACTION);

            // If we got no usable response, log it and return
            if (response == null || !response.isSuccessful() || response.body() == null) {
                ApolloLogger.getInstance().d(TAG, "Url 21: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + "Null response");
                return null;
            }
            // Get the response string
            String responseStr = response.body().string();
            if (responseStr == null || responseStr.isEmpty()) {
                ApolloLogger.getInstance().d(TAG, "Url 21: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + "Non Null useless response: " + responseStr);
                return null;
            }
            String parsedRes = WebServicesHelper.parseXML(responseStr, SOAP_SERVICE_ADD_MOBILE_AUDIT_LOG);

            if (parsedRes == null || parsedRes.isEmpty()) {
                ApolloLogger.getInstance().d(TAG, "Url 21: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + "Non Null useless response: " + responseStr);
                return null;
            }

            ApolloLogger.getInstance().d(TAG, "Url 21: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + responseStr);
            // Boolean.parseBoolean is true only for "true" in any letter case: "True" gives true,
            // while "1" or "yes" give false.
            return Boolean.parseBoolean(parsedRes);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("WebServiceControl.UploadDriverFuelReceipt: ",
                    e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Url 1: " + GetUrlToConnect() + " Exception: ", e);
        }

        return null;
    }

    /**
     * Uploads a DVIR report with defects. convertReportServiceToReportRequest combines the
     * ReportService with the raw data into an UploadDVIRReportRequest, which is sent as Gson JSON.
     * It returns the integer the server answers with. Being offline, unusable replies, non-numeric
     * text and exceptions all return 0.
     */
    public static int UploadDVIRReportWithDefectsSoup(byte[] data, ReportService reportService) {
        //If there is no internet connection do nothing.
        if (!Utils.IsOnline())
            return 0;

        try {
            Gson gson = new Gson();

            UploadDVIRReportRequest dvirReport = new UploadDVIRReportRequest();
            dvirReport.convertReportServiceToReportRequest(reportService, data);

            // Create request body
            String requestBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                    "  <soap:Body>\n" +
                    "    <UploadDVIRReportWithDefects3 xmlns=\"http://tempuri.org/\">\n" +
                    "      <Report>" + gson.toJson(dvirReport) + "</Report>\n" +
                    "    </UploadDVIRReportWithDefects3>\n" +
                    "  </soap:Body>\n" +
                    "</soap:Envelope>";

            // Get response from web service call
            String SOAP_ACTION = "http://tempuri.org/" + SOAP_DVIR_REPORT_WITH_DEFECTS;

            Response response = callWebService(GetUrlToConnect(), requestBody, SOAP_ACTION);

            // If we got no usable response, log it and return
            if (response == null || !response.isSuccessful() || response.body() == null) {
                ApolloLogger.getInstance().d(TAG, "Url 11: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + "Null response");
                return 0;
            }
            // Get the response string
            String responseStr = response.body().string();
            if (responseStr == null || responseStr.isEmpty()) {
                ApolloLogger.getInstance().d(TAG, "Url 11: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + "Non Null useless response: " + responseStr);
                return 0;
            }
            String parsedRes = WebServicesHelper.parseXML(responseStr, SOAP_DVIR_REPORT_WITH_DEFECTS);
            if (parsedRes == null || parsedRes.isEmpty()) {
                ApolloLogger.getInstance().d(TAG, "Url 11: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + "Non Null useless response: " + responseStr);
                return 0;
            }

            ApolloLogger.getInstance().d(TAG, "Url 11: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + responseStr);
            uploadAccumulatedAuditLogFiles();
            // Integer.parseInt accepts only an optional sign followed by decimal digits. A reply
            // of "42" gives 42, while "42.0" throws and the catch returns 0.
            return Integer.parseInt(parsedRes);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("WebServiceControl.UploadDVIRReportWithDefectsSoup: ",
                    e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Url 11: " + GetUrlToConnect() + " Exception: ", e);
        }

        return 0;
    }

    /**
     * Uploads a driver document, converted to a DocumentRequest and sent as Gson JSON, then parses
     * the JSON result into an UploadDocumentResponse. It returns null when offline, for a null
     * document, for an unusable reply or after an exception.
     */
    public static UploadDocumentResponse UploadDriverDocument(Document document) {
        //If there is no internet connection do nothing.
        if (!Utils.IsOnline())
            return null;

        if (document == null) {
            return null;
        }

        try {
            DocumentRequest documentRequest = new DocumentRequest();
            // convertToDocumentRequest fills the request from the document. The resulting JSON is
            // embedded in the Doc element without XML escaping.
            documentRequest.convertToDocumentRequest(document);

            // Create request body
            String requestBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                    "  <soap:Body>\n" +
                    "    <UploadDriverDoc xmlns=\"http://tempuri.org/\">\n" +
                    "      <Doc>" + new Gson().toJson(documentRequest) + "</Doc>\n" +
                    "    </UploadDriverDoc>\n" +
                    "  </soap:Body>\n" +
                    "</soap:Envelope>";

            // Get response from web service call
            String SOAP_ACTION = "http://tempuri.org/" + SOAP_SERVICE_UPLOAD_DRIVER_DOC;
            Response response = callWebService(GetUrlToConnect(), requestBody, SOAP_ACTION);

            // If we got no usable response, log it and return
            if (response == null || !response.isSuccessful() || response.body() == null) {
                ApolloLogger.getInstance().d(TAG, "Url 15: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + "Null response");
                return null;
            }
            // Get the response string
            String responseStr = response.body().string();
            if (responseStr == null || responseStr.isEmpty()) {
                ApolloLogger.getInstance().d(TAG, "Url 15: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + "Non Null useless response: " + responseStr);
                return null;
            }
            String parsedRes = WebServicesHelper.parseXML(responseStr, SOAP_SERVICE_UPLOAD_DRIVER_DOC);

            if (parsedRes == null || parsedRes.isEmpty()) {
                ApolloLogger.getInstance().d(TAG, "Url 15: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + "Non Null useless response: " + responseStr);
                return null;
            }

            ApolloLogger.getInstance().d(TAG, "Url 15: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + responseStr);
            uploadAccumulatedAuditLogFiles();
            return new Gson().fromJson(parsedRes, UploadDocumentResponse.class);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("WebServiceControl.UploadDriverDocument: ",
                    e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Url 15: " + GetUrlToConnect() + " Exception: ", e);
        }

        return null;
    }

    /**
     * Fuel-receipt counterpart of UploadDriverDocument. The receipt becomes a FuelReceiptRequest,
     * travels as JSON in the Doc element, and the result is parsed into an
     * UploadFuelReceiptResponse. Every failure returns null.
     */
    public static UploadFuelReceiptResponse UploadDriverFuelReceipt(FuelReceipt fuelReceipt) {
        //If there is no internet connection do nothing.
        if (!Utils.IsOnline())
            return null;

        if (fuelReceipt == null)
            return null;

        try {
            FuelReceiptRequest fuelRequest = new FuelReceiptRequest();
            fuelRequest.convertToFuelRequest(fuelReceipt);

            // Create request body
            String requestBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                    "  <soap:Body>\n" +
                    "    <UploadDriverFuelReceipt xmlns=\"http://tempuri.org/\">\n" +
                    "      <Doc>" + new Gson().toJson(fuelRequest) + "</Doc>\n" +
                    "    </UploadDriverFuelReceipt>\n" +
                    "  </soap:Body>\n" +
                    "</soap:Envelope>";

            // Get response from web service call
            String SOAP_ACTION = "http://tempuri.org/" + SOAP_SERVICE_UPLOAD_FUEL_RECEIPT;
            Response response = callWebService(GetUrlToConnect(), requestBody, SOAP_ACTION);

            // If we got no usable response, log it and return
            if (response == null || !response.isSuccessful() || response.body() == null) {
                ApolloLogger.getInstance().d(TAG, "Url 18: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + "Null response");
                return null;
            }
            // Get the response string
            String responseStr = response.body().string();
            if (responseStr == null || responseStr.isEmpty()) {
                ApolloLogger.getInstance().d(TAG, "Url 18: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + "Non Null useless response: " + responseStr);
                return null;
            }
            String parsedRes = WebServicesHelper.parseXML(responseStr, SOAP_SERVICE_UPLOAD_FUEL_RECEIPT);

            if (parsedRes == null || parsedRes.isEmpty()) {
                ApolloLogger.getInstance().d(TAG, "Url 18: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + "Non Null useless response: " + responseStr);
                return null;
            }

            ApolloLogger.getInstance().d(TAG, "Url 18: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + responseStr);
            uploadAccumulatedAuditLogFiles();
            return new Gson().fromJson(parsedRes, UploadFuelReceiptResponse.class);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("WebServiceControl.UploadDriverFuelReceipt: ",
                    e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Url 18: " + GetUrlToConnect() + " Exception: ", e);
        }

        return null;
    }

    /**
     * Uploads a complete DVIR PDF as Base64 together with its file name, report id and driver id,
     * and returns the server's boolean. Being offline, unusable replies and exceptions all return
     * false. Any reply other than "true" in some letter case also returns false.
     */
    public static boolean UploadFullFile(byte[] data, ReportService reportService) {
        //If there is no internet connection do nothing.
        if (!Utils.IsOnline())
            return false;

        // Base64.DEFAULT wraps the encoded file into 76-character lines. The PDF name is inserted
        // without escaping.
        try {

            // Create request body
            String requestBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                    "  <soap:Body>\n" +
                    "    <UploadFullDVIRReport2 xmlns=\"http://tempuri.org/\">\n" +
                    "      <File>" + Base64.encodeToString(data, Base64.DEFAULT) + "</File>\n" +
                    "      <PDFFileName>" + reportService.getFileNameFull() + "</PDFFileName>\n" +
                    "      <DVIRReportId>" + reportService.getHosDVIRReportId() + "</DVIRReportId>\n" +
                    "      <HOSDriverId>" + reportService.getHosDriverId() + "</HOSDriverId>\n" +
                    "    </UploadFullDVIRReport2>\n" +
                    "  </soap:Body>\n" +
                    "</soap:Envelope>";

            // Get response from web service call
            String SOAP_ACTION = "http://tempuri.org/" + SOAP_SERVICE_UPLOAD_FULL_FILE;
            Response response = callWebService(GetUrlToConnect(), requestBody, SOAP_ACTION);

            // If we got no usable response, log it and return
            if (response == null || !response.isSuccessful() || response.body() == null) {
                ApolloLogger.getInstance().d(TAG, "Url 10: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + "Null response");
                return false;
            }
            // Get the response string
            String responseStr = response.body().string();
            if (responseStr == null || responseStr.isEmpty()) {
                ApolloLogger.getInstance().d(TAG, "Url 10: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + "Non Null useless response: " + responseStr);
                return false;
            }
            String parsedRes = WebServicesHelper.parseXML(responseStr, SOAP_SERVICE_UPLOAD_FULL_FILE);
            if (parsedRes == null || parsedRes.isEmpty()) {
                ApolloLogger.getInstance().d(TAG, "Url 10: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + "Non Null useless response: " + responseStr);
                return false;
            }

            ApolloLogger.getInstance().d(TAG, "Url 10: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + responseStr);
            uploadAccumulatedAuditLogFiles();
            return Boolean.parseBoolean(parsedRes);
        } catch (Exception e) {
            ApolloLogger.getInstance().e(TAG, "Url 10: " + GetUrlToConnect() + " Exception: ", e);
        }

        return false;
    }

    /**
     * Shared synchronous SOAP POST. execute() blocks until the server replies, so this must not
     * run on the main thread. Non-2xx responses are returned as they are for the caller to
     * inspect, and the Response is handed back open; its body is released when read with string().
     * Any exception, including a client that cannot be built, returns null.
     */
    private static Response callWebService(String url, String bodyXML, String SOAP_ACTION) {
        try {
            ApolloLogger.getInstance().d(TAG, "callWebService: url:" + url + " SOAP_ACTION: " + SOAP_ACTION);
            // Initialize okHttp client
            OkHttpClient okHttpClient = WebServicesHelper.GetClient(null);
            if (okHttpClient == null) {
                return null;
            }

            // The media type carries charset=utf-8, so OkHttp encodes the string as UTF-8. The
            // same value is also set explicitly as a header below.
            RequestBody body = RequestBody.create(MediaType.parse("text/xml; charset=utf-8"), bodyXML);

            // SOAPAction names the operation. Every caller builds it as the namespace plus the
            // same operation name used in the body.
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .addHeader("Content-Type", "text/xml; charset=utf-8")
                    .addHeader("SOAPAction", SOAP_ACTION)
                    .build();

            // Execute the request
            return okHttpClient.newCall(request).execute();

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("WebServiceControl.callWebService: ",
                    e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
            return null;
        }
    }

    /**
     * Starts a new thread only to get the client and enqueue the call. That thread ends almost at
     * once, and the callback later runs on OkHttp's dispatcher thread. If GetClient returns null
     * or building the request throws, the callback is never invoked.
     */
    private static void callWebServiceAsync(String url, String bodyXML, String SOAP_ACTION, Callback callback) {

        Thread thread = new Thread(() -> {
            try {
                ApolloLogger.getInstance().d(TAG, "callWebService 3: url:" + url + " bodyXML: " + bodyXML);
                // Initialize okHttp client
                OkHttpClient okHttpClient = WebServicesHelper.GetClient(null);
                if (okHttpClient == null) {
                    return;
                }
                RequestBody body = RequestBody.create(MediaType.parse("text/xml; charset=utf-8"), bodyXML);

                Request request = new Request.Builder()
                        .url(url)
                        .post(body)
                        .addHeader("Content-Type", "text/xml; charset=utf-8")
                        .addHeader("Accept-Encoding", "gzip")
                        .addHeader("SOAPAction", SOAP_ACTION)
                        .build();

                // Execute the request
                okHttpClient.newCall(request).enqueue(callback);

            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("WebServiceControl.callWebServiceAsync: ",
                        e.getMessage());
                ApolloLogger.getInstance().e(TAG, "Exception", e);
            }
        });

        // Start the thread
        thread.start();
    }

    /**
     * Enqueues a JSON POST and returns without waiting; the callback runs on an OkHttp thread. The
     * body is sent as application/json with a separate Charset header. When GetClient returns null
     * or an exception occurs, the callback is never invoked and the failure is only logged.
     */
    private static void callWebServiceWithCallBack(String url, String bodyXml, Callback callback) {
        try {
            ApolloLogger.getInstance().d(TAG, "callWebService 2: url:" + url);
            // Initialize okHttp client
            OkHttpClient okHttpClient = WebServicesHelper.GetClient(null);
            if (okHttpClient == null) {
                return;
            }
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), bodyXml);

            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Charset", StandardCharsets.UTF_8.name())
                    .build();

            // Execute the request
            okHttpClient.newCall(request).enqueue(callback);

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("WebServiceControl.callWebServiceWithCallBack: ",
                    e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }


    /**
     * Builds the SendFMCSAEmail envelope. Only subject and body are escaped. body fills the Body
     * element, base64Issuer fills FileAttachment, filename fills FileName and data fills
     * P12FileName.
     */
    private static String constructSoapXml(String recipient, int clientId, String subject, String body, String base64Issuer, String filename, String data) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
                "<soap:Body>" +
                "<SendFMCSAEmail xmlns=\"http://tempuri.org/\">" +
                "<HOSClientId>" + clientId + "</HOSClientId>" +
                "<Subject>" + escapeXml(subject) + "</Subject>" +
                "<Body>" + escapeXml(body) + "</Body>" +
                "<FileAttachment>" + base64Issuer + "</FileAttachment>" +
                "<FileName>" + filename + "</FileName>" +
                "<P12FileName>" + data + "</P12FileName>" +
                "</SendFMCSAEmail>" +
                "</soap:Body>" +
                "</soap:Envelope>";
    }


    /**
     * Encodes the string's bytes in the platform default charset, which is UTF-8 on Android.
     * NO_WRAP means no line breaks are added; for example, "abc" becomes "YWJj".
     */
    public static String encodeToBase64(String jsonStr) {
        return Base64.encodeToString(jsonStr.getBytes(), Base64.NO_WRAP);
    }

    /**
     * Requests the Canada ELD export file for a date range, decodes the Base64 content and saves
     * it in the HOS storage folder under a name from
     * ExportDataManagerCanada.getCanadaModifiedFileName. It returns a FileResult that holds the
     * file, or a null file when the code is not 1 or writing fails, together with the fixed error
     * text. It returns null when offline, for an unusable reply or after an exception.
     */
    public static FileResult getCanadaELDExportFile(int hosClientId, int hosDriverId, String fileComment, Date date1, Date date2) {
        // This message is built before any request and returned in every FileResult, even when the
        // file was saved. The message alone does not indicate failure; a non-null file indicates
        // success.
        String errorMsg = MyApplication.GetAppContext().getString(R.string.no_events_to_export) + " Error Code 1001";

        //If there is no internet connection do nothing.
        if (!Utils.IsOnline())
            return null;

        // Only the comment is escaped. The dates are formatted with the shared sdf as
        // year-month-day.
        try {
            // Create request body
            String requestBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                    "  <soap:Body>\n" +
                    "    <" + SOAP_SERVICE_GET_FILE_TO_SEND_TO_CANADA + "  xmlns=\"http://tempuri.org/\">\n" +
                    "      <HOSClientId>" + hosClientId + "</HOSClientId>\n" +
                    "      <HOSDriverId>" + hosDriverId + "</HOSDriverId>\n" +
                    "      <Comment>" + escapeXml(fileComment) + "</Comment>\n" +
                    "      <FromDate>" + sdf.format(date1) + "</FromDate>\n" +
                    "      <EndDate>" + sdf.format(date2) + "</EndDate>\n" +
                    "    </" + SOAP_SERVICE_GET_FILE_TO_SEND_TO_CANADA + ">\n" +
                    "  </soap:Body>\n" +
                    "</soap:Envelope>";

            // Get response from web service call
            String SOAP_ACTION = "http://tempuri.org/" + SOAP_SERVICE_GET_FILE_TO_SEND_TO_CANADA;
            Response response = callWebService(GetUrlToConnect(), requestBody, SOAP_ACTION);

            // If we got no usable response, log it and return
            if (response == null || !response.isSuccessful() || response.body() == null) {
                ApolloLogger.getInstance().d(TAG, "Url 24: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + "Null response");
                return null;
            }

            String responseStr = response.body().string();
            if (responseStr.isEmpty()) {
                ApolloLogger.getInstance().d(TAG, "Url 24: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + "Non Null useless response: " + responseStr);
                return null;
            } else {
                ApolloLogger.getInstance().d(TAG, "Url 24: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + responseStr);

                File myFile = null; // Initialize outside the if block
                // A null result from parseXML skips the file step but still returns a FileResult
                // with a null file.
                String resultJson = WebServicesHelper.parseXML(responseStr, SOAP_SERVICE_GET_FILE_TO_SEND_TO_CANADA);

                if (resultJson != null) {
                    JSONObject jsonObject = new JSONObject(resultJson);
                    // Only code 1 leads to decoding. data must then contain FileName and File;
                    // otherwise getString throws a JSONException, which the outer catch turns into
                    // a null return.
                    int code = jsonObject.getInt("code");
                    if (code == 1) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String fileName = data.getString("FileName");
                        String fileBase64 = data.getString("File");
                        // Malformed Base64 makes Base64.decode throw IllegalArgumentException. The
                        // inner IOException catch does not handle it, so it reaches the outer
                        // catch and the method returns null.
                        byte[] pdfBytes = Base64.decode(fileBase64, Base64.DEFAULT);
                        try {
                            // Define the file path
                            File directory = new File(Core.getStoragePathHosFolder());

                            // Check if directory exists, if not, create it
                            if (!directory.exists()) {
                                boolean created = directory.mkdirs();
                                // A failed mkdirs is only logged. The following write then fails
                                // with an IOException, and the catch below leaves the file null.
                                if (!created) {
                                    ApolloLogger.getInstance().e(TAG, "Failed to create directory: " + directory.getAbsolutePath());
                                }
                            }
                            // The modified name is stored in the static exportFileName before the
                            // write, so it reflects this export even if writing fails.
                            exportFileName = ExportDataManagerCanada.getCanadaModifiedFileName(fileName);
                            // Save the file to the device
                            myFile = new File(directory, exportFileName);
                            // The server-supplied name is resolved against the folder and rejected
                            // with an IOException if it points outside it. The catch below then
                            // leaves myFile null.
                            if (!isInsideDirectory(directory, myFile)) {
                                throw new IOException("Invalid file name: " + exportFileName);
                            }
                            try (FileOutputStream fos = new FileOutputStream(myFile)) {
                                fos.write(pdfBytes);
                                ApolloLogger.getInstance().d(TAG, "File written successfully: " + myFile.getAbsolutePath());
                            }
                        } catch (IOException e) {
                            ApolloLogger.getInstance().e(TAG, "Error writing file: ", e);
                            myFile = null;
                        }
                    } else {
                        ApolloLogger.getInstance().e(TAG, "Failed to get the file. Code: " + code + ", Message: " + errorMsg);
                    }
                } else {
                    ApolloLogger.getInstance().e(TAG, "Error: JSON result tag not found in XML response");
                }
                uploadAccumulatedAuditLogFiles();
                // Reached for code 1, for other codes and for a missing result alike. Only a
                // written file makes the FileResult's file non-null.
                return new FileResult(myFile, errorMsg);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("WebServiceControl.GetCanadaELDExportFile: ",
                    e.getMessage() + " Error Code 1001");
            ApolloLogger.getInstance().e(TAG, "Url 24: " + GetUrlToConnect() + "Exception: " + " Error Code 1001", e);
        }

        return null;
    }

    /**
     * Generates the Canada print-display PDF through a JSON REST endpoint instead of SOAP. The
     * reply's d object carries a code and a data array; the first item holds the file name and the
     * PDF as an array of integers, which is written to storage. It returns null when offline or on
     * a non-success status, and a FileResult with a message after a timeout or other exception.
     * Otherwise the message is null, and the file is null unless the code is 1 with data.
     */
    public static FileResult getCanadaELDPrintDisplayLogsPDF(int hosClientId, int hosDriverId, String fileComment, Date date1, Date date2) {
        if (!Utils.IsOnline()) {
            return null;
        }

        // The client built below is separate from WebServicesHelper.GetClient and is rebuilt on
        // every call. Its 300-second read timeout is the five minutes mentioned in the timeout
        // catch.
        try {
            // Create OkHttp client with increased timeout
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(300, TimeUnit.SECONDS)  // 5 minutes for large data processing
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();

            // Create JSON request body
            JSONObject requestData = new JSONObject();
            // Most fields are fixed values. Only the client id, driver id, comment and the two
            // dates vary from call to call.
            requestData.put("HOSClientId", hosClientId);
            requestData.put("HOSDriverId", hosDriverId);
            requestData.put("TractorNumber", "");
            requestData.put("TimeZoneCode", 0);
            requestData.put("FileComment", fileComment);

            // M/d/yyyy drops leading zeros, so the seventh month and ninth day are written as 7/9
            // followed by the year.
            SimpleDateFormat dateFormat = new SimpleDateFormat("M/d/yyyy", Locale.US);
            requestData.put("FromDate", dateFormat.format(date1));
            requestData.put("EndDate", dateFormat.format(date2));

            requestData.put("Language", 2);
            requestData.put("LangCode", 2);
            requestData.put("Action", 1);
            requestData.put("Emails", "");
            requestData.put("HOSAssetId", -1);
            requestData.put("HOSBillingId", 1);

            RequestBody body = RequestBody.create(MediaType.parse("application/json"), requestData.toString());
            String baseUrl;
            // BuildConfig.SHOULD_CONNECT_TO_BACKBONE selects between the P1 and P2 bases: P2 when
            // the configured environment equals one specific host, P1 otherwise. Other builds use
            // P3. Utils.getBaseUrlForCanadaPDFFromBackend resolves these keys.
            if (BuildConfig.SHOULD_CONNECT_TO_BACKBONE) {
                baseUrl = URLConnections.ApolloConfigEnv1OrEnv2().equals("https://ldblncr1.hosprovider.example") ?
                        Utils.getBaseUrlForCanadaPDFFromBackend("P2") : Utils.getBaseUrlForCanadaPDFFromBackend("P1");
            } else {
                baseUrl = Utils.getBaseUrlForCanadaPDFFromBackend("P3");
            }

            String apiUrl = baseUrl + "/" + SOAP_SERVICE_GET_PDF_FILE_TO_SEND_TO_CANADA;

            Request request = new Request.Builder()
                    .url(apiUrl)
                    .addHeader("Accept", "application/json")
                    .addHeader("Content-Type", "application/json")
                    .post(body)
                    .build();

            // Blocking call bounded by the dedicated client's timeouts. A read that takes longer
            // than 300 seconds throws SocketTimeoutException, which has its own catch.
            Response response = client.newCall(request).execute();

            // A non-success status closes the response and returns null, without a FileResult or a
            // message.
            if (!response.isSuccessful()) {
                ApolloLogger.getInstance().e(TAG, "Failed response: " + response.code());
                response.close();
                return null;
            }

            String jsonResponse = response.body().string();
            // The reply is wrapped in a d object. A missing d or code throws JSONException, which
            // the generic catch turns into a FileResult with a Failed to generate PDF message.
            JSONObject d = new JSONObject(jsonResponse).getJSONObject("d");
            int code = d.getInt("code");

            File pdfFile = null;

            if (code == 1) {
                JSONArray dataArray = d.getJSONArray("data");
                if (dataArray.length() > 0) {
                    JSONObject fileObj = dataArray.getJSONObject(0);
                    String fileName = fileObj.getString("FileName");
                    JSONArray fileArray = fileObj.getJSONArray("File");

                    // Each JSON number is narrowed to a byte, so values above 127 wrap. For
                    // example, 37 stays 37 and 255 becomes -1, which has the same bit pattern as
                    // the unsigned value 255.
                    byte[] pdfBytes = new byte[fileArray.length()];
                    for (int i = 0; i < fileArray.length(); i++) {
                        pdfBytes[i] = (byte) fileArray.getInt(i);
                    }

                    File directory = new File(Core.getStoragePathHosFolder());
                    if (!directory.exists()) {
                        directory.mkdirs();
                    }

                    // getCorrectedDate replaces the date part of the name with today's date before
                    // ExportDataManagerCanada adjusts the name. The result is then checked against
                    // the folder, as in the other writers.
                    fileName = getCorrectedDate(fileName);
                    String fineName = ExportDataManagerCanada.getCanadaModifiedFileName(fileName);
                    ApolloLogger.getInstance().e(TAG, "Changed fileName after ExportDataManagerCanada.getCanadaModifiedFileName: " + fineName);
                    pdfFile = new File(directory, fineName);
                    if (!isInsideDirectory(directory, pdfFile)) {
                        throw new IOException("Invalid file name: " + fineName);
                    }

                    try (FileOutputStream fos = new FileOutputStream(pdfFile)) {
                        fos.write(pdfBytes);
                        ApolloLogger.getInstance().d(TAG, "PDF File written: " + pdfFile.getAbsolutePath());
                    }
                } else {
                    ApolloLogger.getInstance().e(TAG, "No data in response.");
                }
            } else {
                ApolloLogger.getInstance().e(TAG, "Server returned code: " + code);
            }
            // Return file result with null error message
            return new FileResult(pdfFile, null);

        } catch (SocketTimeoutException e) {
            Utils.SendErrorToFirebaseCrashlytics("WebServiceControl.GenerateCanadaPrintDisplayLogs: SocketTimeoutException",
                    e.getMessage());
            ApolloLogger.getInstance().e(TAG, "SocketTimeoutException: ", e);

            // The 5 in this message matches the 300-second read timeout of the client above.
            String errorMsg = "Request timed out after " + (5) +
                    " minutes. The date range is too large. Please try with a smaller date range or contact support.";
            return new FileResult(null, errorMsg);

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("WebServiceControl.GenerateCanadaPrintDisplayLogs: ",
                    e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception: ", e);

            // Any other failure, including JSON errors and a rejected file name, returns a
            // FileResult carrying the exception message.
            String errorMsg = "Failed to generate PDF: " + e.getMessage();
            return new FileResult(null, errorMsg);
        }
    }

    /**
     * Replaces the six characters at indexes 9 to 14 of the name with today's date in canSdf's
     * MMddyy form. Names that split into fewer than two parts on hyphens, such as names with no
     * hyphen, are returned unchanged. For example, ABCDEFGH-123456-Z becomes ABCDEFGH- followed by
     * the six date digits and then -Z. A hyphenated name shorter than 15 characters throws
     * StringIndexOutOfBoundsException, which the caller's generic catch reports as a failure.
     */
    private static String getCorrectedDate(String fileName) {
        // Split filename by "-"
        String[] parts = fileName.split("-");
        if (parts == null || parts.length < 2) {
            return fileName; // Return original if invalid format
        }

        // Format current date
        String newDateStr = canSdf.format(new java.util.Date());

        // Replace the date part
        return fileName.substring(0, 9) + newDateStr + fileName.substring(15);

    }

    /**
     * TextUtils.htmlEncode replaces <, >, &, the double quote and the apostrophe with entities, so
     * a&b becomes a&amp;b. A null input stays null, and string concatenation then writes the text
     * null into the element.
     */
    private static String escapeXml(String s) {
        return s == null ? null : TextUtils.htmlEncode(s);
    }

    /**
     * Both paths are made canonical, which resolves .. segments and symbolic links, and the target
     * must start with the folder path plus a separator. The separator keeps a sibling such as
     * /data/hos2/x from counting as inside /data/hos. getCanonicalPath may throw IOException,
     * which the callers handle like a rejected name.
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String base = directory.getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * FMCSA counterpart of getCanadaELDExportFile. It fetches the export for a date range, decodes
     * the Base64 content and writes it under the server-supplied file name without changing it.
     * The FileResult carries the server's message, or an empty string when the result element is
     * missing. It returns null when offline, for an unusable reply or after an exception.
     */
    public static FileResult getFMCSAELDExportFile(int hosClientId, int hosDriverId, String fileComment, Date date1, Date date2) {
        //If there is no internet connection do nothing.
        if (!Utils.IsOnline())
            return null;

        try {
            // Create request body
            String requestBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                    "  <soap:Body>\n" +
                    "    <GetFMCSAELDExportFile xmlns=\"http://tempuri.org/\">\n" +
                    "      <HOSClientId>" + hosClientId + "</HOSClientId>\n" +
                    "      <HOSDriverId>" + hosDriverId + "</HOSDriverId>\n" +
                    "      <Comment>" + escapeXml(fileComment) + "</Comment>\n" +
                    "      <FromDate>" + sdf.format(date1) + "</FromDate>\n" +
                    "      <EndDate>" + sdf.format(date2) + "</EndDate>\n" +
                    "    </GetFMCSAELDExportFile>\n" +
                    "  </soap:Body>\n" +
                    "</soap:Envelope>";

            // Get response from web service call
            String SOAP_ACTION = "http://tempuri.org/" + SOAP_SERVICE_GET_FILE_TO_SEND_TO_FMCSA;
            Response response = callWebService(GetUrlToConnect(), requestBody, SOAP_ACTION);

            // If we got no usable response, log it and return
            if (response == null || !response.isSuccessful() || response.body() == null) {
                ApolloLogger.getInstance().d(TAG, "Url 23: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + "Null response");
                return null;
            }

            String responseStr = response.body().string();
            if (responseStr.isEmpty()) {
                ApolloLogger.getInstance().d(TAG, "Url 23: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + "Non Null useless response: " + responseStr);
                return null;
            } else {
                ApolloLogger.getInstance().d(TAG, "Url 23: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + responseStr);

                File myFile = null; // Initialize outside the if block
                String message = "";
                String resultJson = WebServicesHelper.parseXML(responseStr, SOAP_SERVICE_GET_FILE_TO_SEND_TO_FMCSA);

                if (resultJson != null) {
                    JSONObject jsonObject = new JSONObject(resultJson);
                    int code = jsonObject.getInt("code");
                    // The message field is required: getString throws when the key is missing, so
                    // even a code-1 reply without it ends in the outer catch and returns null.
                    message = jsonObject.getString("message");
                    if (code == 1) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String fileName = data.getString("FileName");
                        String fileBase64 = data.getString("File");
                        byte[] pdfBytes = Base64.decode(fileBase64, Base64.DEFAULT);
                        try {
                            // Define the file path
                            File directory = new File(Core.getStoragePathHosFolder());

                            // Check if directory exists, if not, create it
                            if (!directory.exists()) {
                                boolean created = directory.mkdirs();
                                if (!created) {
                                    ApolloLogger.getInstance().e(TAG, "Failed to create directory: " + directory.getAbsolutePath());
                                }
                            }

                            // Save the file to the device
                            myFile = new File(directory, fileName);
                            // The same containment check as the other writers. A rejected name
                            // leaves myFile null through the catch below.
                            if (!isInsideDirectory(directory, myFile)) {
                                throw new IOException("Invalid file name: " + fileName);
                            }
                            try (FileOutputStream fos = new FileOutputStream(myFile)) {
                                fos.write(pdfBytes);
                                ApolloLogger.getInstance().d(TAG, "File written successfully: " + myFile.getAbsolutePath());
                            }
                        } catch (IOException e) {
                            ApolloLogger.getInstance().e(TAG, "Error writing file: ", e);
                            myFile = null;
                        }
                    } else {
                        ApolloLogger.getInstance().e(TAG, "Failed to get the file. Code: " + code + ", Message: " + message);
                    }
                } else {
                    ApolloLogger.getInstance().e(TAG, "Error: JSON result tag not found in XML response");
                }
                uploadAccumulatedAuditLogFiles();
                // Returned whether or not a file was written. The message is the server's text for
                // code 1 and for other codes alike.
                return new FileResult(myFile, message);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("WebServiceControl.getFMCSAELDExportFile: ",
                    e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Url 23: " + GetUrlToConnect() + " Exception: ", e);
        }

        return null;
    }

    /**
     * Submits ELD data to FMCSA through the ExportELDDataToFMCSA operation for the active driver.
     * The data string is Base64-encoded into a single ExportFileDTO. That DTO is wrapped with the
     * client, driver, user name, comment, ELD identity and language, and sent as Gson JSON. Every
     * failure returns a blank FMCSAResponse. Success returns one parsed from the whole reply, with
     * a timestamp in seconds.
     */
    public static FMCSAResponse sendELDDataFile(String fileName, String data, String fileComment) {

        //If there is no internet connection do nothing.
        if (!Utils.IsOnline()) {
            return new FMCSAResponse();
        }

        try {
            // getActiveDriver is called separately for each field. Without an active driver, the
            // resulting exception returns a blank response through the catch.
            int hosClientId = MySingleton.getInstance().getActiveDriver().getHosClientId();
            int hosDriverId = MySingleton.getInstance().getActiveDriver().getHosDriverId();
            String hosUserName = MySingleton.getInstance().getActiveDriver().getHosUserName();
            ExportELDData2DTO exportELDData2DTO = new ExportELDData2DTO();
            exportELDData2DTO.setHOSClientId(hosClientId);
            exportELDData2DTO.setHOSDriverId(hosDriverId);
            exportELDData2DTO.setHOSUserName(hosUserName);
            exportELDData2DTO.setFileComment(fileComment);

            List<ExportFileDTO> exportFileDTOList = new ArrayList<>();
            ExportFileDTO exportFileDTO = new ExportFileDTO();
            exportFileDTO.setFileName(fileName);

            // The byte list stays empty. The file content travels only in FileBase64, encoded with
            // NO_WRAP so it has no line breaks.
            List<Byte> listByte = new ArrayList<>();

            String jsonStr = data;
            String base64Json = encodeToBase64(jsonStr);

            exportFileDTO.setFile(listByte);
            exportFileDTO.setFileBase64(base64Json);

            exportFileDTOList.add(exportFileDTO);
            exportELDData2DTO.setFiles(exportFileDTOList);
            ELDInformation eld = EldDataManager.getInstance().GetEldInformation(MySingleton.getInstance().getActiveDriver());

            // The identifier and certification come from the model identifier and registration id,
            // with null turned into an empty string. When no ELD information exists, both are left
            // unset on the DTO.
            if (eld != null) {
                String eldIdentifier = eld.getModelIdentifier();
                String eldCertification = eld.getRegistrationId();

                eldIdentifier = eldIdentifier == null ? "" : eldIdentifier;
                eldCertification = eldCertification == null ? "" : eldCertification;

                exportELDData2DTO.setELDIdentifier(eldIdentifier);
                exportELDData2DTO.setELDCertificationId(eldCertification);
            }

            // The top-level File list is sent empty; the export content is carried by the Files
            // list.
            exportELDData2DTO.setFile(new ArrayList<>());
            exportELDData2DTO.setLanguage(MySingleton.getInstance().getEld().getLanguage());


            String json = new Gson().toJson(exportELDData2DTO);
            ApolloLogger.getInstance().d("EXPORT_ELD_DEBUG", " Final JSON Request: " + json);
            String requestBodyXml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                    "  <soap:Body>\n" +
                    "    <ExportELDDataToFMCSA xmlns=\"http://tempuri.org/\">\n" +
                    "      <Request>" + json + "</Request>\n" +
                    "    </ExportELDDataToFMCSA>\n" +
                    "  </soap:Body>\n" +
                    "</soap:Envelope>";

            // The operation name is written out here instead of being taken from a constant, so it
            // has to stay in step with the element name in the envelope above.
            String SOAP_ACTION = "http://tempuri.org/ExportELDDataToFMCSA";
            Response response = callWebService(GetUrlToConnect(), requestBodyXml, SOAP_ACTION);

            // If we got no usable response, log it and return
            if (response == null || !response.isSuccessful() || response.body() == null) {
                ApolloLogger.getInstance().d(TAG, "Url 9: " + GetUrlToConnect() + " Request body: " + requestBodyXml + " response: " + "Null response");
                return new FMCSAResponse();
            }

            // Get the response string
            String responseStr = response.body().string();
            if (responseStr.isEmpty()) {
                ApolloLogger.getInstance().d(TAG, "Url 9: " + GetUrlToConnect() + " Request body: " + requestBodyXml + " response: " + "Non Null useless response: " + responseStr);
                return new FMCSAResponse();
            }

            ApolloLogger.getInstance().d(TAG, "Url 9: " + GetUrlToConnect() + " Request body: " + requestBodyXml + " response: " + responseStr);
            uploadAccumulatedAuditLogFiles();
            FMCSAResponse myResponse = new FMCSAResponse();
            // FMCSAResponse.parseXML receives the whole SOAP reply, not a result extracted by
            // WebServicesHelper.
            myResponse.parseXML(responseStr);
            // Seconds since the epoch: 12,345,678 ms becomes 12,345 after integer division.
            myResponse.setTimestamp(System.currentTimeMillis() / 1000);
            return myResponse;
        } catch (Exception e) {
            ApolloLogger.getInstance().e(TAG, "Url 9: " + GetUrlToConnect() + " Exception: ", e);
            Utils.SendErrorToFirebaseCrashlytics("WebServiceControl.sendELDDataFile: ",
                    e.getMessage());
        }
        return new FMCSAResponse();
    }

    /**
     * Sends the FMCSA email through the SendFMCSAEmail operation, using HttpURLConnection directly
     * instead of OkHttp, with no connectivity check. The reply is read line by line into one
     * string, so line breaks are dropped before FMCSAResponse.parseXML runs. Any failure,
     * including an HTTP error status, returns the blank FMCSAResponse created first.
     */
    public static FMCSAResponse sendELDDataFileThroughWebInterfaceAndSmtpEmail(String fileName, String data, String fileComment, String subject, String recipient, FMCSAFileSenderRequest request) {

        FMCSAResponse response = new FMCSAResponse();
        try {

            String urlStr = GetUrlToConnect();
            URL url = new URL(urlStr);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");

            // Set headers
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", "http://tempuri.org/SendFMCSAEmail");
            // setDoOutput has to be set before getOutputStream so the connection can send the POST
            // body.
            connection.setDoOutput(true);

            // The active driver's client id is the only driver field used here. Without an active
            // driver this throws, and the blank response is returned.
            int hosClientId = MySingleton.getInstance().getActiveDriver().getHosClientId();
            // Create the SOAP XML body
            String soapXml = constructSoapXml(recipient,
                    hosClientId,
                    subject,
                    fileComment,
                    encodeToBase64(data),
                    fileName,
                    Utils.getFMCSAPrivateKeyName());
            // Send the request
            try (OutputStream os = connection.getOutputStream()) {
                // Encoded as UTF-8 to match the charset declared in the Content-Type header.
                byte[] input = soapXml.getBytes("UTF-8");
                os.write(input, 0, input.length);
            }

            // Get the response
            try (BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                // getInputStream throws for HTTP error statuses, so this block runs only for
                // successful replies.
                StringBuilder responseStr = new StringBuilder();
                String responseLine;
                while ((responseLine = br.readLine()) != null) {
                    responseStr.append(responseLine);
                }
                System.out.println("Response: " + responseStr);
                response.parseXML(responseStr.toString());
                response.setTimestamp(System.currentTimeMillis() / 1000);
                return response;
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("WebServiceControl.sendELDDataFile: ",
                    e.getMessage());
        }
        return response;
    }

    /**
     * Updates the TransferService retry state after a failed transfer. For an exempt driver
     * (exemption not 0) it only resets the counter to -1. For other drivers the timer is set to 5
     * and the counter counts down from 12. From -1, a streak starts at 11; values below 12
     * decrease by one; reaching 0 records a data-transfer diagnostic and resets the counter to -1.
     * Starting from idle, the twelfth failure in a row with no success in between triggers the
     * diagnostic.
     */
    public static void updateFailTransferService(Driver driver, Transfer transferModel) {
        try {
            // A null driver is treated as not exempt and goes through the countdown.
            if (driver != null && driver.getExemption() != 0) {
                TransferService.countTransferFail = -1;
                return;
            }
            // Set on every non-exempt failure; ExecuteJSON sets it back to 0 on success.
            TransferService.transferServiceTime = 5;
            if (TransferService.countTransferFail == -1) {
                // Starting a streak sets 12 and immediately counts this failure, leaving 11.
                TransferService.countTransferFail = 12;
                TransferService.countTransferFail--;
            } else if (TransferService.countTransferFail < 12) {
                TransferService.countTransferFail--;
            }

            // Only reaching exactly 0 fires the diagnostic. It receives the current time in
            // seconds and the value true.
            if (TransferService.countTransferFail == 0) {
                EventBL.checkDataTransferDiagnostic(System.currentTimeMillis() / 1000, true);
                TransferService.countTransferFail = -1;
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("WebServiceControl.updateFailTransferService : Error2 ",
                    e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Url 7: " + GetUrlToConnect() + " Exception: ", e);
        }
    }


    // Queues the log folder for upload at most once every 5 seconds
    private static void uploadAccumulatedAuditLogFiles() {
        // The timestamp is updated before queueing, so a failed queue attempt still suppresses
        // further attempts for five seconds. For example, after a queue at 10,000 ms, a call at
        // 14,000 ms does nothing and a call at 15,001 ms queues again.
        if (System.currentTimeMillis() - lastTimeOfUpload > 5000) {
            lastTimeOfUpload = System.currentTimeMillis();
            try {
                // Queues the logs subfolder of the HOS storage path. Any exception from the upload
                // service is swallowed, so it does not affect the web call that triggered it.
                AmazonS3UploadService.getInstance().queueLogFile(new File(Core.getStoragePathHosFolder() + "/logs"));
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Overload for fuel receipts. GetHOSFuelReceiptFileUrl returns a link for the receipt id; the
     * link is downloaded and the bytes are attached with setImage. Unlike the document version,
     * only the receipt id is sent and an empty download is accepted. A null download, being
     * offline, a null request, an unusable reply or an exception return null, and the listener is
     * called only for exceptions.
     */
    public static FuelReceiptActionRequest DownloadDriverDocumentFileUrl(FuelReceiptActionRequest actionRequest, IDelegateFuelReceipt listener) {
        //If there is no internet connection do nothing.
        if (!Utils.IsOnline())
            return null;

        if (actionRequest == null)
            return null;

        try {

            // Create request body
            String requestBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                    "  <soap:Body>\n" +
                    "    <GetHOSFuelReceiptFileUrl xmlns=\"http://tempuri.org/\">\n" +
                    "      <hosFuelReceiptId>" + actionRequest.getHosFuelReceiptId() + "</hosFuelReceiptId>\n" +
                    "    </GetHOSFuelReceiptFileUrl>\n" +
                    "  </soap:Body>\n" +
                    "</soap:Envelope>";

            // Get response from web service call
            String SOAP_ACTION = "http://tempuri.org/" + SOAP_SERVICE_DOWNLOAD_FUEL_RECEIPT_FILE_URL;
            Response response = callWebService(GetUrlToConnect(), requestBody, SOAP_ACTION);

            // If we got no usable response, log it and return
            if (response == null || !response.isSuccessful() || response.body() == null) {
                ApolloLogger.getInstance().d(TAG, "Url 20: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + "Null response");
                return null;
            }
            // Get the response string
            String responseStr = response.body().string();
            if (responseStr == null || responseStr.isEmpty()) {
                ApolloLogger.getInstance().d(TAG, "Url 20: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + "Non Null useless response: " + responseStr);
                return null;
            }
            String parsedRes = WebServicesHelper.parseXML(responseStr, SOAP_SERVICE_DOWNLOAD_FUEL_RECEIPT_FILE_URL);

            if (parsedRes == null || parsedRes.isEmpty()) {
                ApolloLogger.getInstance().d(TAG, "Url 20: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + "Non Null useless response: " + responseStr);
                return null;
            }

            byte[] data = GetDataFileFromUrl(parsedRes);
            if (data == null) {
                ApolloLogger.getInstance().d(TAG, "Url 20: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + "Non Null useless response: " + responseStr);
                return null;
            }
            ApolloLogger.getInstance().d(TAG, "Url 20: " + GetUrlToConnect() + " Request body: " + requestBody + " response: " + responseStr);
            actionRequest.setImage(data);
            uploadAccumulatedAuditLogFiles();
            return actionRequest;

        } catch (Exception e) {
            listener.onFailure(new Throwable(e), actionRequest.getAction());
            ApolloLogger.getInstance().e(TAG, "Url 20: " + GetUrlToConnect() + " Exception: ", e);
        }
        return null;
    }


}
