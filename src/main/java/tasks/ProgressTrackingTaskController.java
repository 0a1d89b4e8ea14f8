/*
 * Subclasses call publishProgress from their background work. Each call records the stage's timing
 * on the calling thread, then posts the report to the listener on the main thread. The start times
 * are kept in one map guarded by its own lock. clearStageTiming empties the map, so the next run
 * times its stages afresh.
 */
package tasks;

import interfaces.ILoginProgressListener;

import java.util.HashMap;
import java.util.Map;

import modelClasses.LoginProgress;
import modelClasses.LoginStage;

import services.ApolloLogger;

/**
 * A task that reports its progress by stage to an ILoginProgressListener on the main thread, and
 * logs how long each stage took from its first report to the report that completes it.
 */
public abstract class ProgressTrackingTaskController<Params, Progress, Result> extends AsyncTaskExecutorService<Params, Progress, Result> {

    private static final String TAG = "ProgressTrackingTaskController";

    private ILoginProgressListener progressListener;
    private final Map<LoginStage, Long> stageStartTimes = new HashMap<>();

    public void setProgressListener(ILoginProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void publishProgress(final LoginProgress progress) {
        if (progress == null) {
            return;
        }
        trackStageTiming(progress);
        // The listener is read only when the posted block runs, so it reaches whichever listener
        // is set at that moment.
        postToMainThread(() -> {
            if (progressListener != null) {
                progressListener.onProgressUpdate(progress);
            }
        });
    }

    public void clearStageTiming() {
        synchronized (stageStartTimes) {
            stageStartTimes.clear();
        }
    }

    private void trackStageTiming(LoginProgress progress) {
        LoginStage stage = progress.getStage();
        if (stage == null) {
            return;
        }
        long now = System.currentTimeMillis();
        synchronized (stageStartTimes) {
            // Only the first report of a stage sets its start. For example, reports at 1000 ms and
            // 1400 ms log "completed in 400ms".
            if (!stageStartTimes.containsKey(stage)) {
                stageStartTimes.put(stage, now);
            }
            // A stage counts as complete when processed items reach the total, as in 1 of 1. A
            // total of 0 or an indeterminate report never logs. A repeated completing report logs
            // again from the same start.
            if (!progress.isIndeterminate() && progress.getTotalItems() > 0 && progress.getProcessedItems() >= progress.getTotalItems()) {
                long start = stageStartTimes.get(stage);
                ApolloLogger.getInstance().d(TAG, "Stage " + stage + " completed in " + (now - start) + "ms");
            }
        }
    }
}
