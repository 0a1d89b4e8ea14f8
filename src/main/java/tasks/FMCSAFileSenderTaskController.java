package tasks;

import interfaces.IDelegateFMCSAFileSenderTaskControl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import modelClasses.fmcsa.FMCSAFileSenderRequest;
import modelClasses.fmcsa.FMCSAFileSenderResponse;
import modelClasses.fmcsa.FMCSAResponse;

import services.ApolloLogger;

import webServices.WebServiceControl;

/**
 * Async task Controller that sends an ELD output file to the FMCSA: through the web service
 * (response code 3) or through the FMCSA email (response code 9). Code -1 means the file could not
 * be read and -5 that the FMCSA gave no answer.
 */
public class FMCSAFileSenderTaskController extends AsyncTaskExecutorService<FMCSAFileSenderRequest, Void, FMCSAFileSenderResponse> {

    private static final String TAG = "FMCSAFileSenderTaskController";

    private static final int ELD_DATA_FILE_EXPORT_WS = 3;
    private static final int ELD_DATA_FILE_EXPORT_FMCSA = 9;
    private static final int ERROR_GENERATING_FILE = -1;
    private static final int ERROR_SENDING_FILE = -5;

    private IDelegateFMCSAFileSenderTaskControl listener;

    public void setListener(IDelegateFMCSAFileSenderTaskControl listener) {
        this.listener = listener;
    }

    @Override
    public FMCSAFileSenderResponse doInBackground(FMCSAFileSenderRequest request) {
        if (request == null)
            return null;

        FMCSAFileSenderResponse response = new FMCSAFileSenderResponse();
        response.setIsWebServiceControl(request.getIsWebServiceControl());
        response.setFileComment(request.getFileComment());

        File file = request.getFile();
        String data;
        try {
            data = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ApolloLogger.getInstance().e(TAG, "Reading ELD data file", ex);
            response.setResponse(ERROR_GENERATING_FILE);
            return response;
        }
        response.setFileName(file.getName());
        response.setFileData(data);

        FMCSAResponse fmcsaResponse;
        if (request.getIsWebServiceControl()) {
            fmcsaResponse = WebServiceControl.sendELDDataFile(file.getName(), data, request.getFileComment());
        } else {
            fmcsaResponse = WebServiceControl.sendELDDataFileThroughWebInterfaceAndSmtpEmail(file.getName(), data,
                    request.getFileComment(), request.getSubject(), request.getEmail(), request);
        }

        // An answer without submission and without status is the empty one the WS gives when the
        // FMCSA could not be reached.
        if (fmcsaResponse == null || ((fmcsaResponse.getSubmissionId() == null || fmcsaResponse.getSubmissionId().isEmpty()) && fmcsaResponse.getStatus() == null)) {
            response.setResponse(ERROR_SENDING_FILE);
            return response;
        }
        response.setFmcsaResponse(fmcsaResponse);
        response.setResponse(request.getIsWebServiceControl() ? ELD_DATA_FILE_EXPORT_WS : ELD_DATA_FILE_EXPORT_FMCSA);
        return response;
    }

    @Override
    public void onPostExecute(FMCSAFileSenderResponse response) {
        if (listener != null)
            listener.onResponse(response);
    }
}
