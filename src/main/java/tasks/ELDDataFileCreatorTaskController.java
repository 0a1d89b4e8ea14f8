package tasks;

import android.util.Base64;

import apollo.hos.R;

import apollo.hos.export.ExportDataManagerCanada;
import apollo.hos.export.ExportDataManagerUSA;

import interfaces.IDelegateELDDataFileCreatorTaskControl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import modelClasses.Driver;
import modelClasses.HosClient;
import modelClasses.csv.ELDDataFile;
import modelClasses.csv.ELDDataFileResponse;
import modelClasses.requests.FilesRequest;
import modelClasses.responses.ActionResponse;

import services.ApolloLogger;

import utils.FileResult;
import utils.MyApplication;
import utils.Utils;

import webServices.WebServiceControl;

/**
 * Async task Controller that makes the ELD output of a roadside inspection and takes it where the
 * request's type says. The response code is the type on success:
 * 1 local file, 2 copy to the FMCSA USB, 3 file for the FMCSA web service, 4 records PDF (print or
 * display), 5 file by email, 6 records PDF by email, 7 file to the agent's email, 8 records PDF to
 * the agent's email, 9 file for the FMCSA email.
 * On failure it is negative: -1 file not made, -2 no FMCSA USB, -3 no room on it, -4 copy failed,
 * -5 email not sent, -6 nothing to export (with the server's message).
 * The ELD output file is made by the carrier's server (US or Canadian format by the driver's rule
 * set); the records PDF is written on the device.
 */
public class ELDDataFileCreatorTaskController extends AsyncTaskExecutorService<ELDDataFile, Void, ELDDataFileResponse> {

    private static final String TAG = "ELDDataFileCreatorTaskController";

    private static final int ELD_DATA_FILE_EXPORT_LOCAL = 1;
    private static final int ELD_DATA_FILE_EXPORT_USB = 2;
    private static final int ELD_DATA_FILE_EXPORT_WS = 3;
    private static final int PRINT_DISPLAY_LOGS = 4;
    private static final int ELD_DATA_FILE_EXPORT_EMAIL = 5;
    private static final int PRINT_DISPLAY_LOGS_EMAIL = 6;
    private static final int ELD_DATA_FILE_EXPORT_EMAIL_AGENT = 7;
    private static final int PRINT_DISPLAY_EMAIL_AGENT = 8;
    private static final int ELD_DATA_FILE_EXPORT_FMCSA = 9;

    private static final int ERROR_GENERATING_FILE = -1;
    private static final int USB_NOT_DETECTED = -2;
    private static final int USB_NOT_SPACE = -3;
    private static final int ERROR_COPYING_FILE = -4;
    private static final int ERROR_SENDING_EMAIL = -5;
    private static final int NO_RECORDS = -6;

    /**
     * True while the last scheduled transfer of the ELD file failed; OneDayCheckWorker counts the
     * days it stays so.
     */
    public static boolean dataTransferFailed = false;

    private IDelegateELDDataFileCreatorTaskControl listener;

    public void setListener(IDelegateELDDataFileCreatorTaskControl listener) {
        this.listener = listener;
    }

    @Override
    public ELDDataFileResponse doInBackground(ELDDataFile eldDataFile) {
        if (eldDataFile == null)
            return null;

        int type = eldDataFile.getType();
        ELDDataFileResponse response = new ELDDataFileResponse();
        response.setFilesRequestList(new ArrayList<>());
        response.setMessageList(new ArrayList<>());
        try {
            Driver driver = eldDataFile.getDriver();
            boolean canada = Utils.isCanada(driver.getRuleSet());

            File file;
            if (type == PRINT_DISPLAY_LOGS || type == PRINT_DISPLAY_LOGS_EMAIL || type == PRINT_DISPLAY_EMAIL_AGENT) {
                file = canada ? ExportDataManagerCanada.getInstance().CreateELDRecordsPDF(eldDataFile)
                        : ExportDataManagerUSA.getInstance().CreateELDRecordsPDF(eldDataFile);
                if (file == null) {
                    return finish(response, eldDataFile, ERROR_GENERATING_FILE);
                }
            } else {
                FileResult fileResult = canada
                        ? WebServiceControl.getCanadaELDExportFile(eldDataFile.getHosClient().getHosClientId(), driver.getHosDriverId(), eldDataFile.getFileComment(), eldDataFile.getStartDate(), eldDataFile.getEndDate())
                        : WebServiceControl.getFMCSAELDExportFile(eldDataFile.getHosClient().getHosClientId(), driver.getHosDriverId(), eldDataFile.getFileComment(), eldDataFile.getStartDate(), eldDataFile.getEndDate());
                if (fileResult == null) {
                    return finish(response, eldDataFile, ERROR_GENERATING_FILE);
                }
                file = fileResult.getFile();
                if (file == null) {
                    if (fileResult.getMessage() != null && !fileResult.getMessage().isEmpty()) {
                        response.getMessageList().add(fileResult.getMessage());
                    }
                    return finish(response, eldDataFile, NO_RECORDS);
                }
            }
            response.getFilesRequestList().add(file);

            switch (type) {
                case ELD_DATA_FILE_EXPORT_USB:
                    return finish(response, eldDataFile, copyToUSB(file));
                case ELD_DATA_FILE_EXPORT_EMAIL:
                case PRINT_DISPLAY_LOGS_EMAIL:
                case ELD_DATA_FILE_EXPORT_EMAIL_AGENT:
                case PRINT_DISPLAY_EMAIL_AGENT:
                    return finish(response, eldDataFile, sendEmail(response, eldDataFile, file, canada));
                default:
                    return finish(response, eldDataFile, type);
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".doInBackground: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
            return finish(response, eldDataFile, ERROR_GENERATING_FILE);
        }
    }

    /**
     * Sets the response code; a scheduled transfer also records whether it failed.
     */
    private ELDDataFileResponse finish(ELDDataFileResponse response, ELDDataFile eldDataFile, int code) {
        response.setResponse(code);
        if (eldDataFile.isScheduledTransfer()) {
            dataTransferFailed = code < 0;
        }
        ApolloLogger.getInstance().d(TAG, "ELD data file type " + eldDataFile.getType() + " result " + code);
        return response;
    }

    /**
     * Copies the file into the FMCSA USB folder.
     */
    private int copyToUSB(File file) {
        String usbDir = Utils.getFMCSAUSBDir();
        if (usbDir == null || usbDir.isEmpty()) {
            return USB_NOT_DETECTED;
        }
        File dir = new File(usbDir);
        if (dir.getUsableSpace() < file.length()) {
            return USB_NOT_SPACE;
        }
        try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(new File(dir, file.getName()))) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (Exception ex) {
            ApolloLogger.getInstance().e(TAG, "copyToUSB", ex);
            return ERROR_COPYING_FILE;
        }
        return ELD_DATA_FILE_EXPORT_USB;
    }

    /**
     * Emails the file to the request's addresses (comma separated). Canadian output goes through
     * the Canadian export email, which answers with one message per address; the agent types list
     * those messages.
     */
    private int sendEmail(ELDDataFileResponse response, ELDDataFile eldDataFile, File file, boolean canada) throws Exception {
        int type = eldDataFile.getType();
        Driver driver = eldDataFile.getDriver();
        HosClient hosClient = eldDataFile.getHosClient();
        byte[] data = Files.readAllBytes(file.toPath());
        String email = eldDataFile.getEmail() == null ? "" : eldDataFile.getEmail().trim();

        if (canada) {
            FilesRequest filesRequest = new FilesRequest();
            filesRequest.setFileName(file.getName());
            filesRequest.setDataFile(Base64.encodeToString(data, Base64.DEFAULT));
            List<FilesRequest> files = new ArrayList<>();
            files.add(filesRequest);
            boolean daily = type == PRINT_DISPLAY_LOGS_EMAIL || type == PRINT_DISPLAY_EMAIL_AGENT;
            ActionResponse actionResponse = WebServiceControl.SendEldExportEmailToCanadaWithFilesNew(hosClient.getHosClientId(),
                    driver.getHosDriverId(), eldDataFile.getFileComment(), email, "", files, driver, false, daily);
            if (actionResponse == null) {
                return ERROR_SENDING_EMAIL;
            }
            if (actionResponse.getData() instanceof List) {
                for (Object message : (List<?>) actionResponse.getData()) {
                    response.getMessageList().add(String.valueOf(message));
                }
            }
            return actionResponse.getCode() == 1 ? type : ERROR_SENDING_EMAIL;
        }

        // One email per address, so each address gets its own result line.
        boolean allSent = true;
        for (String destination : email.split(",")) {
            destination = destination.trim();
            if (destination.isEmpty())
                continue;
            int sent = WebServiceControl.SendEmail(hosClient.getHosClientId(), driver.getHosDriverId(), file.getName(),
                    eldDataFile.getFileComment(), destination, data, file.getName());
            allSent &= sent == 1;
            response.getMessageList().add(destination + ": " + MyApplication.GetAppContext().getString(sent == 1 ? R.string.email_sent : R.string.error_sending_email));
        }
        if (type == ELD_DATA_FILE_EXPORT_EMAIL_AGENT || type == PRINT_DISPLAY_EMAIL_AGENT) {
            return type;
        }
        return allSent ? type : ERROR_SENDING_EMAIL;
    }

    @Override
    public void onPostExecute(ELDDataFileResponse response) {
        if (listener != null)
            listener.onResponse(response);
    }
}
