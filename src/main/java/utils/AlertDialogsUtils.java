/*
 * Builds and tracks two dialogs, keeping each in a static field so a later call can replace,
 * update or dismiss it. Every public method posts its work through runOnUiThread, so it can be
 * called from any thread, and the shared fields are only read or written inside those posted
 * blocks. The loading dialog is rebuilt on every show. The progress dialog is built once while it
 * is showing, and after that only its text and bar change. Errors while building or dismissing are
 * logged, not thrown.
 */
package utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import apollo.hos.R;

import services.ApolloLogger;

/**
 * The app's waiting dialogs: a loading dialog with a message, and a progress dialog counting the
 * transfers still to be sent (for example before a logout). One of each is shown at a time.
 */
public class AlertDialogsUtils {
    private static final String TAG = "AlertDialogsUtils";

    /**
     * Null after HideLoadingDialog; otherwise the last dialog created, which may already have been
     * dismissed or cancelled.
     */
    private static AlertDialog loadingDialog;
    private static AlertDialog progressDialog;
    /**
     * The bar and text belong to the current progress dialog's layout and are reassigned each time
     * a new one is built, so updates reach the dialog on screen.
     */
    private static ProgressBar progressBar;
    private static TextView progressText;

    private static LinearLayout createLayout(Activity activity) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // Converts 24 dp to pixels. For example, a density of 2.0 gives 48 px on each side.
        int padding = Math.round(24 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        return layout;
    }

    /** Shows the loading dialog with the message, replacing the one already shown. */
    public static void ShowLoadingDialog(Activity activity, String message, boolean cancelable) {
        activity.runOnUiThread(() -> {
            try {
                // Skips the work for an activity that is closing, so no dialog is attached to it.
                if (activity.isFinishing()) {
                    return;
                }
                // Drops the previous loading dialog before the field is overwritten, so no earlier
                // dialog stays on screen.
                dismiss(loadingDialog);
                LinearLayout layout = createLayout(activity);
                layout.addView(new ProgressBar(activity));
                TextView text = new TextView(activity);
                text.setText(message);
                // Indents the message by the layout's left padding to space it from the spinner.
                text.setPadding(layout.getPaddingLeft(), 0, 0, 0);
                layout.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                loadingDialog = new AlertDialog.Builder(activity)
                        .setView(layout)
                        .setCancelable(cancelable)
                        .create();
                // configureDialogWindow is only called when the dialog has a window.
                if (loadingDialog.getWindow() != null) {
                    WindowInsetsHelper.configureDialogWindow(loadingDialog.getWindow());
                }
                loadingDialog.show();
            } catch (Exception e) {
                ApolloLogger.getInstance().e(TAG, "ShowLoadingDialog", e);
            }
        });
    }

    /**
     * Clears the field so the next show starts fresh. It does nothing when no dialog is showing,
     * because dismiss checks for null and hidden dialogs.
     */
    public static void HideLoadingDialog(Activity activity) {
        activity.runOnUiThread(() -> {
            dismiss(loadingDialog);
            loadingDialog = null;
        });
    }

    /**
     * Shows how many of the tasks are done (total minus pending). A repeated call updates the
     * dialog already shown. Cancel stops the runnable the handler would run next and marks the
     * logout as cancelled.
     */
    public static void ShowProgressLoadingDialog(Activity activity, String message, boolean cancelable, int totalTasks,
                                                 int pendingTasks, Handler handler, Runnable runnable) {
        activity.runOnUiThread(() -> {
            try {
                if (activity.isFinishing()) {
                    return;
                }
                // Negative counts are treated as 0. For example, total 10 and pending 3 give done
                // 7, and pending 12 gives done 0 rather than -2.
                int total = Math.max(totalTasks, 0);
                int done = Math.max(total - Math.max(pendingTasks, 0), 0);
                // A dialog is built only when none is showing. Otherwise the existing one is
                // reused, so the cancelable flag, handler and runnable of later calls do not reach
                // its Cancel button.
                if (progressDialog == null || !progressDialog.isShowing()) {
                    LinearLayout layout = createLayout(activity);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    progressText = new TextView(activity);
                    progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
                    layout.addView(progressText);
                    layout.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    progressDialog = new AlertDialog.Builder(activity)
                            .setView(layout)
                            .setCancelable(cancelable)
                            .setNegativeButton(R.string.cancel, (dialog, which) -> {
                                if (handler != null && runnable != null) {
                                    handler.removeCallbacks(runnable);
                                }
                                // The logout is marked cancelled even when there was no handler or
                                // runnable to remove.
                                MySingleton.getInstance().setLogoutCancelled(true);
                                dialog.dismiss();
                            })
                            .create();
                    if (progressDialog.getWindow() != null) {
                        WindowInsetsHelper.configureDialogWindow(progressDialog.getWindow());
                    }
                    progressDialog.show();
                }
                // With total 10 and done 7 this shows, for example, "Sending (7/10)". A total of 0
                // shows the message alone.
                progressText.setText(total > 0 ? message + " (" + done + "/" + total + ")" : message);
                // A total of 0 gives an indeterminate bar. The max is raised to at least 1, so the
                // bar never gets a max of 0.
                progressBar.setIndeterminate(total == 0);
                progressBar.setMax(Math.max(total, 1));
                progressBar.setProgress(done);
            } catch (Exception e) {
                ApolloLogger.getInstance().e(TAG, "ShowProgressLoadingDialog", e);
            }
        });
    }

    /**
     * Clears only the dialog field; progressBar and progressText keep pointing at the old views
     * until the next dialog is built.
     */
    public static void HideProgressLoadingDialog(Activity activity) {
        activity.runOnUiThread(() -> {
            dismiss(progressDialog);
            progressDialog = null;
        });
    }

    /**
     * Does nothing for a null or hidden dialog, and logs any exception from dismissing instead of
     * passing it to the caller.
     */
    private static void dismiss(AlertDialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            ApolloLogger.getInstance().e(TAG, "dismiss", e);
        }
    }
}
