/*
 * Wraps MySQLClass calls on the driver's documents so that each one reports and logs its exception
 * and returns a fallback instead: 0 for an insert, null for a single lookup and an empty list for
 * a list. Documents carry two ids, the local row id and the server's document id, and each method
 * picks one of them, so callers must pass the matching kind. Downloads are not fetched here.
 * DownloadDocumentToTransfer only queues the request, and ManageDocument stores a document that
 * came back from the server.
 */
package bussinessLogic;

import com.google.gson.Gson;

import dataAccess.MySQLClass;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Transfer;
import modelClasses.document.Document;
import modelClasses.requests.DocumentUpdateRequest;

import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

/**
 * The driver's documents (table_document) through MySQLClass, and the request that downloads the
 * documents changed on the server. Errors are logged and give the fallback value.
 */
public class DocumentBL {
    private static final String TAG = "DocumentBL";

    /**
     * Fetches the MySQLClass instance with the application context on every call, so no database
     * handle is kept in a field.
     */
    private static MySQLClass db() {
        return MySQLClass.getInstance(MyApplication.GetAppContext());
    }

    /**
     * Returns the new local id, 0 or less when the insert failed.
     */
    public static int AddDocument(Document document) {
        try {
            return db().AddDocument(document);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DocumentBL.AddDocument: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
            // The exception is not rethrown, so this 0 is the caller's only sign that the insert
            // failed.
            return 0;
        }
    }

    /**
     * Keyed by the server's driver id, so every document of that driver goes at once.
     */
    public static void DeleteDocumentByDriverId(int hosDriverId) {
        try {
            db().DeleteDocumentByDriverId(hosDriverId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DocumentBL.DeleteDocumentByDriverId: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Deletes by the server's document id.
     */
    public static void DeleteDocumentById(int hosDocumentId) {
        try {
            db().DeleteDocument(hosDocumentId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DocumentBL.DeleteDocumentById: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Keyed by the local row id that AddDocument returns. For a server id, use DeleteDocumentById
     * instead.
     */
    public static void DeleteDocumentByLocalId(int localDocumentId) {
        try {
            db().DeleteDocumentByLocalId(localDocumentId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DocumentBL.DeleteDocumentByLocalId: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Queues the download of the driver's documents changed since the request's last server
     * timestamp. The answer is stored by TransferBL.processResponseFromDownload.
     */
    public static void DownloadDocumentToTransfer(DocumentUpdateRequest request) {
        try {
            Transfer transfer = new Transfer();
            transfer.setData(new Gson().toJson(request));
            transfer.setHosDriverId(request.getHOSDriverId());
            transfer.setMotive(Core.TransferMotive.DOWNLOAD_DRIVER_DOCUMENTS.ordinal());
            // The DOWNLOAD task separates this request from the upload transfers, which set only a
            // motive. Like the motive, it is stored as an enum position, so reordering
            // Core.TypeTaskTransfer changes the stored number.
            transfer.setTask(Core.TypeTaskTransfer.DOWNLOAD.ordinal());
            TransferBL.AddTransferToTransfer(transfer);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DocumentBL.DownloadDocumentToTransfer: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    public static Document GetDocumentByLocalId(int localDocumentId) {
        try {
            return db().GetDocumentByLocalId(localDocumentId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DocumentBL.GetDocumentByLocalId: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
            // Callers must check for null, because a failed read also gives null.
            return null;
        }
    }

    /**
     * All documents, newest first.
     */
    public static List<Document> GetDocuments() {
        try {
            return db().GetDocuments("DESC");
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DocumentBL.GetDocuments: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
            // An empty list on failure makes a read error look the same as having no documents.
            return new ArrayList<>();
        }
    }

    /**
     * The driver's documents, newest first.
     */
    public static List<Document> GetDocumentsByDriver(int hosDriverId) {
        try {
            return db().GetDocumentsByDriver(hosDriverId, "DESC");
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DocumentBL.GetDocumentsByDriver: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
            return new ArrayList<>();
        }
    }

    public static Document GetLastDocument() {
        try {
            return db().GetLastDocument();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DocumentBL.GetLastDocument: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
            // Null when the read throws. Which row counts as last is decided by MySQLClass.
            return null;
        }
    }

    /**
     * Upsert of a document that came from the server, keyed by its server id.
     */
    public static void ManageDocument(Document document) {
        try {
            // Looks up by the server's document id, not the local id. A document that is
            // downloaded again is therefore updated through the server-id update instead of being
            // added a second time.
            if (db().GetDocumentById(document.getHosDocumentId()) != null) {
                db().UpdateDocumentByHOSDocumentId(document);
            } else {
                // No stored copy has this server id, so the document is inserted as a new local
                // row. The returned local id is not used.
                db().AddDocument(document);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DocumentBL.ManageDocument: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Goes through MySQLClass's plain UpdateDocument. ManageDocument uses
     * UpdateDocumentByHOSDocumentId instead.
     */
    public static void UpdateDocument(Document document) {
        try {
            db().UpdateDocument(document);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DocumentBL.UpdateDocument: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }
}
