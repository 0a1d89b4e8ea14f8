/*
 * Stand-in for the app's Amazon S3 upload of its log files: the S3 bucket can't be had here, so
 * each queued file is stored in a local bucket folder under the app's files dir
 * (files/s3-standin/logs/<path below the queued folder>), which is where it can be read back.
 * Written from the calls the app makes; only the called members exist.
 */
package services;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import utils.MyApplication;

/**
 * Uploads the app's log files. queueLogFile takes the logs folder; its files are uploaded one by
 * one in the background, keyed by their path below that folder, and each is deleted on the device
 * once stored.
 */
public class AmazonS3UploadService {

    private static final String TAG = "AmazonS3UploadService";
    private static final String BUCKET_FOLDER = "s3-standin";
    private static final String LOGS_PREFIX = "logs";

    private static AmazonS3UploadService instance;

    private final ExecutorService uploader = Executors.newSingleThreadExecutor();

    public static synchronized AmazonS3UploadService getInstance() {
        if (instance == null) {
            instance = new AmazonS3UploadService();
        }
        return instance;
    }

    /**
     * Queues every file in the folder (and its subfolders) for upload.
     */
    public void queueLogFile(final File logsFolder) {
        if (logsFolder == null || !logsFolder.exists())
            return;
        uploader.execute(() -> uploadFolder(logsFolder, logsFolder));
    }

    private void uploadFolder(File root, File folder) {
        File[] files = folder.listFiles();
        if (files == null)
            return;
        for (File file : files) {
            if (file.isDirectory()) {
                uploadFolder(root, file);
            } else {
                upload(root, file);
            }
        }
    }

    private void upload(File root, File file) {
        Context context = MyApplication.GetAppContext();
        String key = LOGS_PREFIX + "/" + root.toURI().relativize(file.toURI()).getPath();
        File stored = new File(new File(context.getFilesDir(), BUCKET_FOLDER), key);
        try {
            File parent = stored.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                throw new IOException("Cannot create " + parent);
            }
            Files.copy(file.toPath(), stored.toPath(), StandardCopyOption.REPLACE_EXISTING);
            if (!file.delete()) {
                ApolloLogger.getInstance().w(TAG, "Uploaded file not deleted: " + file);
            }
            ApolloLogger.getInstance().d(TAG, "Uploaded " + key);
        } catch (Exception e) {
            ApolloLogger.getInstance().e(TAG, "Upload of " + key + " failed", e);
        }
    }
}
