package tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import services.ApolloLogger;

/**
 * Base of the task controllers: onPreExecute runs on the calling thread, doInBackground on a
 * worker thread, and onPostExecute on the main thread with the result. A cancelled task delivers
 * no result. Tasks run one after another on a single worker, so two tasks never write the same
 * data at once (for example two log adjustments of one driver).
 */
public abstract class AsyncTaskExecutorService<Params, Progress, Result> {

    private static final String TAG = "AsyncTaskExecutorService";
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled = false;
    private Future<?> future;

    public void onPreExecute() {
    }

    public abstract Result doInBackground(Params params);

    public void onPostExecute(Result result) {
    }

    /**
     * Runs the task. Only the first parameter is handed to doInBackground; with none it gets null.
     */
    @SafeVarargs
    public final void execute(Params... params) {
        final Params param = params != null && params.length > 0 ? params[0] : null;
        onPreExecute();
        future = executor.submit(() -> {
            Result result = null;
            try {
                if (!cancelled) {
                    result = doInBackground(param);
                }
            } catch (Throwable t) {
                ApolloLogger.getInstance().e(TAG, getClass().getSimpleName() + ".doInBackground", t);
            }
            final Result finalResult = result;
            postToMainThread(() -> {
                if (!cancelled) {
                    onPostExecute(finalResult);
                }
            });
        });
    }

    /**
     * Stops the result from being delivered. Work already running finishes, so no store is left
     * half written; work not started yet never runs.
     */
    public void cancel() {
        cancelled = true;
        if (future != null) {
            future.cancel(false);
        }
    }

    void postToMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
