/*
 * Lists the unidentified driving logs stored for this device and tractor so the logged-in driver
 * can assume them. LoadData either asks whether to review or skip, or moves on at once when there
 * are none. Assume asks for confirmation, collects the selected rows and hands them to
 * VsUnidentifiedListActivity.AssumeLogs with this activity as the callback. onAdjustedTask then
 * shows any violations before moving on. Once the screen is set up, each way out goes through
 * GoToNextActivity, which finishes this activity.
 */
package apollo.hos;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import apollo.hos.adapters.UnidentifiedListAdapter;

import bussinessLogic.EventBL;
import bussinessLogic.ViolationBL;

import helios.hos.ui.activity.VsUnidentifiedListActivity;

import interfaces.IDelegateAdjusterTaskControl;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Driver;
import modelClasses.UnidentifiedLog;
import modelClasses.Violation;

import services.ApolloLogger;

import utils.AlertDialogsUtils;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;
import utils.WindowInsetsHelper;

/**
 * Unidentified driving of this vehicle that the driver who just logged in may assume, for the
 * first UI (the Vs UI has VsUnidentifiedListActivity). Assuming moves the selected driving,
 * movement and on-duty events to the driver and recalculates; skipping or finishing goes on to the
 * carrier's proposed edits when there are any, else to the main screen.
 */
public class UnidentifiedListActivity extends MyActivity implements IDelegateAdjusterTaskControl {
    private static final String TAG = "UnidentifiedListActivity";
    private ListView unidentifiedListView;
    private UnidentifiedListAdapter adapter;
    private Button btnAssume;
    private Driver activeDriver;
    /**
     * Replaced on each LoadData; empty until the first load.
     */
    private List<UnidentifiedLog> unidentifiedLogs = new ArrayList<>();
    /**
     * Violations read after the last assume, used only to build the dialog text.
     */
    private List<Violation> violations = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activeDriver = MySingleton.getInstance().getActiveDriver();
        // Without a driver, login restarts in a cleared task so Back cannot return to this screen.
        if (activeDriver == null) {
            Intent i = new Intent(this, LoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
            return;
        }
        setContentView(R.layout.activity_unidentified_list);
        setTitle(R.string.unidentified_logs);
        unidentifiedListView = findViewById(R.id.lvUnidentifiedLogs);
        btnAssume = findViewById(R.id.btnAssume);
        // The Assume listener reads adapter only when clicked, by which time LoadData has set it.
        LoadingEvent();
        LoadData();
    }

    /** The selected logs are assumed as the Vs UI assumes them. */
    public void AssumeUnidentifiedSelected(List<UnidentifiedLog> unidentifiedLogs, Driver activeDriver) {
        try {
            // The loading dialog is already open, shown by the Assume confirmation, and every
            // branch here or in onAdjustedTask closes it.
            if (unidentifiedLogs.size() > 0) {
                // The adjuster task's callback, onAdjustedTask, closes the loading dialog and
                // leaves the screen.
                VsUnidentifiedListActivity.AssumeLogs(unidentifiedLogs, activeDriver, this);
            } else {
                // Nothing selected: close the loading dialog before reloading the list
                HideLoadingDialog();
                // Reloading shows the review prompt again, or moves on when no logs remain.
                LoadData();
            }
        } catch (Exception e) {
            // On failure the driver stays on the list with the dialog closed and can try again.
            Utils.SendErrorToFirebaseCrashlytics("UnidentifiedListActivity.AssumeUnidentifiedSelected: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
            HideLoadingDialog();
        }
    }

    private void GoToNextActivity() {
        // The carrier's proposed edits for this driver come next when any exist; otherwise the
        // main screen follows.
        Intent i = EventBL.GetCarrierEditEvents(activeDriver.getHosDriverId()).size() > 0
                ? new Intent(this, CarrierEditListActivity.class) : new Intent(this, PrincipalActivity.class);
        startActivity(i);
        // Finishing keeps Back on the next screen from returning here.
        finish();
    }

    private void HideLoadingDialog() {
        AlertDialogsUtils.HideLoadingDialog(this);
    }

    public void LoadData() {
        String mobileId = MySingleton.getInstance().getMobileId();
        String tractorNumber = MySingleton.getInstance().getVehicleProfile().getTractorNumber();
        // Logs are matched by driver id, device id and tractor number.
        unidentifiedLogs = EventBL.GetUnidentifiedEventsLogsList(activeDriver.getHosDriverId(), mobileId, tractorNumber);
        // A new adapter on each load, so any earlier selections are lost.
        adapter = new UnidentifiedListAdapter(this, unidentifiedLogs, activeDriver);
        unidentifiedListView.setAdapter(adapter);
        if (unidentifiedLogs.size() > 0) {
            // Not cancelable, so the driver has to pick Skip or Review.
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage(getString(R.string.there_are_unidentified_logs))
                    .setNegativeButton(getString(R.string.skip), (d, which) -> {
                        d.dismiss();
                        GoToNextActivity();
                    })
                    .setPositiveButton(getString(R.string.review_logs), (d, which) -> d.dismiss())
                    .create();
            WindowInsetsHelper.configureDialogWindow(dialog.getWindow());
            dialog.show();
        } else {
            // With no logs the screen is left at once; called from onCreate, the driver never sees
            // the list.
            GoToNextActivity();
        }
    }

    /**
     * Assume asks for confirmation; Cancel leaves the logs unassumed and goes on.
     */
    public void LoadingEvent() {
        btnAssume.setOnClickListener(v -> {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(getString(R.string.warning))
                    .setMessage(getString(R.string.assuming_unidentified))
                    .setNegativeButton(getString(R.string.cancel), (d, which) -> {
                        d.dismiss();
                        GoToNextActivity();
                    })
                    .setPositiveButton(getString(R.string.i_am_sure), (d, which) -> {
                        d.dismiss();
                        // Not cancelable, so the driver cannot act again while the assume runs.
                        AlertDialogsUtils.ShowLoadingDialog(this, getString(R.string.loading), false);
                        List<UnidentifiedLog> selected = new ArrayList<>();
                        // Only rows whose select flag is set, in adapter order; an empty selection
                        // just reloads the list.
                        for (UnidentifiedLog item : adapter.getItems()) {
                            if (item.isSelect()) {
                                selected.add(item);
                            }
                        }
                        AssumeUnidentifiedSelected(selected, activeDriver);
                    })
                    .create();
            WindowInsetsHelper.configureDialogWindow(dialog.getWindow());
            dialog.show();
        });
    }

    @Override
    public void onAdjustedTask() {
        try {
            // Closed first, so the dialog is gone even if reading the violations throws.
            HideLoadingDialog();
            // Read after the adjuster task so they reflect the recalculated logs.
            violations = ViolationBL.GetViolations(activeDriver.getHosDriverId());
            StringBuilder lstViolations = new StringBuilder();
            for (Violation violation : violations) {
                lstViolations.append(violation.getViolation()).append("\n");
            }
            // Each violation text takes one line; any violation shows the dialog, and OK moves on.
            if (lstViolations.length() > 0) {
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setTitle(getString(R.string.violation))
                        .setMessage(lstViolations.toString())
                        .setPositiveButton(getString(android.R.string.ok), (d, which) -> {
                            d.dismiss();
                            GoToNextActivity();
                        })
                        .create();
                WindowInsetsHelper.configureDialogWindow(dialog.getWindow());
                dialog.show();
            } else {
                GoToNextActivity();
            }
        } catch (Exception e) {
            // On failure the screen stays without moving on; the loading dialog was already closed
            // above.
            Utils.SendErrorToFirebaseCrashlytics("UnidentifiedListActivity.onAdjustedTask:", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * super is not called, so the default Back handling never runs.
     */
    @Override
    public void onBackPressed() {
        // Back moves on to the next screen instead of returning to the previous one.
        GoToNextActivity();
    }
}
