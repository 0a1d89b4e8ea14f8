/*
 * Runs the DVIR dashboard screen. On each resume it loads the active driver's DVIR reports and
 * fills a bar chart with reports per day and a pie chart with reports per tractor number. Two card
 * buttons open the vehicle profile and the report list. The floating button either starts a new
 * inspection, resumes one in progress, or opens a review dialog. The logout menu posts a polling
 * runnable on the main handler that pushes pending reports and checks again every 5 seconds; when
 * none remain it runs LogoutTaskController, whose result comes back through the delegate
 * callbacks, with logoutWaitingTries, initialTasks and transferAmount shared across those steps.
 */
package apollo.hos;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import apollo.hos.fragments.NewDVIRDialogFragment;
import apollo.hos.fragments.ReviewDVIRDialogFragment;

import bussinessLogic.CustomDVIRTemplateBL;
import bussinessLogic.ReportBL;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import dataAccess.MySQLClass;

import interfaces.IDelegateLogoutTaskController;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import modelClasses.Driver;
import modelClasses.ReportService;
import modelClasses.dvir.CustomDVIRTemplate;
import modelClasses.dvir.DVIRFormTemplate;
import modelClasses.dvir.DVIRProgress;

import services.ApolloLogger;
import services.ReportTransferService;

import tasks.LogoutTaskController;

import utils.AlertDialogsUtils;
import utils.HandlerCompat;
import utils.MyActivity;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/**
 * Implements the logout delegate so LogoutTaskController can report its outcome through onLogout,
 * onLogoutFailure or onLogoutFailureByTransfers.
 */
public class DashboardDVIRActivity extends MyActivity implements
		IDelegateLogoutTaskController {

	private AlertDialog alertDialog;
	private LinearLayout llChartContainer;
	private BarChart mChart;
	private PieChart pChart;
	private View mLyLoadingReport;
	private View mLyOptionsReports;
	/**
	 * Taken from the singleton in onCreate and may be null, in which case onResume queries reports
	 * with driver id 0.
	 */
	Driver driver;
	/**
	 * Filled in onResume before the charts are built; both entry builders read it, so it must be
	 * set before setupChart and setupCharPie run.
	 */
	List<ReportService> reports;

	/**
	 * Counts polling rounds that still found pending reports; reset to 0 each time logout is
	 * chosen from the menu, and capped at 10 by the runnable.
	 */
	private int logoutWaitingTries = 0;
	/**
	 * Main-thread handler, so the polling runnable can touch dialogs and views directly; onDestroy
	 * clears every post queued on it.
	 */
	private final Handler handlerLogout = HandlerCompat.createMainHandler();
	private LogoutTaskController logoutTaskController;

	private static final String TAG = "DashboardDVIRActivity";
	public static final int PERMISSION_REQUEST_CODE = 1;
	private TextView buttonI;
	private FloatingActionButton fab;

	/**
	 * These four slots mirror the asset defect list of an in-progress inspection by index: 0 is
	 * the tractor, 1 to 3 the trailers; a slot stays null when the list is shorter.
	 */
	private CustomDVIRTemplate tractorTemplateSelected = null;
	private CustomDVIRTemplate trailer1TemplateSelected = null;
	private CustomDVIRTemplate trailer2TemplateSelected = null;
	private CustomDVIRTemplate trailer3TemplateSelected = null;

	private boolean missingTemplate = false;
	/**
	 * Number of pending reports seen on the first poll, used as the total for the progress dialog;
	 * it is 0 until a logout has been polled at least once.
	 */
	private int initialTasks = 0;
	/**
	 * Pending reports found by the current poll; reset to 0 at the start of every run.
	 */
	private int transferAmount = 0;

	/**
	 * Shows the logging-out dialog with initialTasks as both total and current count, then starts
	 * the controller with this activity as listener so the result arrives through the delegate
	 * callbacks.
	 */
	private void executeLogout() {
		ApolloLogger.getInstance().i(TAG, "Logout triggered from DashboardDVIRActivity");
		String loggingOutMsg = getString(R.string.logging_out);
		// If all tasks are saved locally, then show a dialog to logout
		AlertDialogsUtils.ShowProgressLoadingDialog(this, loggingOutMsg, false, initialTasks, initialTasks, handlerLogout, runnable);
		logoutTaskController = new LogoutTaskController();
		logoutTaskController.setListener(this);
		logoutTaskController.execute(2);
	}

	/**
	 * Holds the current polling step; assigned in the logout menu handler and handed to the
	 * progress dialog and the handler so the same instance is reposted.
	 */
	Runnable runnable;

	/**
	 * Builds one polling step of the logout flow: list pending reports, start a transfer if
	 * possible, update the dialog, then either log out, reschedule itself, or give up.
	 */
	private Runnable getRunnable() {

		return new Runnable() {
			@Override
			public void run() {
				// Once the logout-cancelled flag is set the step does nothing and does not repost
				// itself, which ends the polling.
				if (!MySingleton.getInstance().isLogoutCancelled()) {
					ApolloLogger.getInstance().i(TAG, "Starting logout runnable for DashboardDVIRActivity");
					transferAmount = 0;
					List<ReportService> reportServiceList = ReportBL.GetPendingReports();
					ApolloLogger.getInstance().i(TAG, "Pending reports: " + (reportServiceList != null ? reportServiceList.size() : 0));
					if (reportServiceList != null && !reportServiceList.isEmpty()) {
						for (ReportService reportService : reportServiceList) {
							// Reports limited to WiFi are switched to any network and saved, so
							// they can be sent during logout even without WiFi.
							if (reportService.getWifiOnly() == 1) {
								ApolloLogger.getInstance().d(TAG, "Updating DVIR report to allow non-WiFi transfer: " + reportService.getLocalDVIRReportId());
								reportService.setWifiOnly(0);
								ReportBL.updateDVIRReport(reportService);
							}
						}
						int amount = reportServiceList.size();
						ApolloLogger.getInstance().i(TAG, "Reports to transfer: " + amount + " isRunning(): " + ReportTransferService.isRunning() + " isIsSendingData(): " + ReportTransferService.isIsSendingData());
						// A transfer thread is started only when the service is running and not
						// already sending, which keeps the network work off the main thread and
						// avoids two sends at once.
						if (amount > 0 && ReportTransferService.isRunning() && !ReportTransferService.isIsSendingData()) {
							ApolloLogger.getInstance().i(TAG, "Starting new thread to send all data to server");
							Thread thread = new Thread(new Runnable() {
								@Override
								public void run() {
									ApolloLogger.getInstance().d(TAG, "Running ReportTransferService");
									ReportTransferService.runService();
								}
							});
							thread.start();
						}

						// Counts the reports listed as pending, not those sent; the next poll
						// reads the list again to see what is left.
						transferAmount += reportServiceList.size();
					}

					ApolloLogger.getInstance().i(TAG, "Total transfers pending: " + transferAmount);

					// Only the first poll records initialTasks, so later dialogs show progress
					// against that total; for example 4 pending at first and 1 later shows 1 of 4
					// remaining.
					if (logoutWaitingTries == 0) {
						initialTasks = transferAmount;
						AlertDialogsUtils.ShowProgressLoadingDialog(DashboardDVIRActivity.this, getString(R.string.data_to_transfer), false,
								initialTasks, transferAmount, handlerLogout, runnable);
					} else {
						AlertDialogsUtils.ShowProgressLoadingDialog(DashboardDVIRActivity.this, getString(R.string.data_to_transfer), false,
								initialTasks, transferAmount, handlerLogout, runnable);
					}
					// With nothing left to send the dialog is swapped for the logging-out dialog
					// and the controller runs; its callbacks take over from here and the step is
					// not reposted.
					if (transferAmount <= 0) {
						ApolloLogger.getInstance().i(TAG, "No pending transfers. Proceeding with logout.");
						AlertDialogsUtils.HideProgressLoadingDialog(DashboardDVIRActivity.this);
						ApolloLogger.getInstance().d(TAG, "Loading dialog dismissed");
						executeLogout();
						AlertDialogsUtils.ShowProgressLoadingDialog(DashboardDVIRActivity.this, getString(R.string.logging_out), false,
								initialTasks, 0, handlerLogout, runnable);
						ApolloLogger.getInstance().i(TAG, "Executed logout");
					} else {
						// keep waiting until data is saved
						logoutWaitingTries++;
						ApolloLogger.getInstance().i(TAG, "Transfers pending. Attempt: " + logoutWaitingTries);
						// Reposts itself after 5000 ms while fewer than 10 rounds found pending
						// data; the round that raises the count to 10 stops polling, so waiting
						// lasts about 45 seconds after the first check.
						if (logoutWaitingTries < 10) {
							ApolloLogger.getInstance().i(TAG, "Scheduling next attempt in 5 seconds");
							handlerLogout.postDelayed(this, 5000);
						} else {
							ApolloLogger.getInstance().w(TAG, "Max attempts reached. Cannot logout.");
							AlertDialogsUtils.HideProgressLoadingDialog(DashboardDVIRActivity.this);
							ApolloLogger.getInstance().d(TAG, "Loading dialog dismissed");
							Toast.makeText(DashboardDVIRActivity.this, getString(R.string.cannot_logout), Toast.LENGTH_LONG).show();
							ApolloLogger.getInstance().d(TAG, "Displayed 'cannot logout' toast message 1");

							// Testing builds record the current time under LAST_S3_SAVED and
							// upload the logs, so a blocked logout can be inspected afterwards.
							if (BuildConfig.IS_TESTING_BUILD) {
								try {
									long timeInMillis = new Date().getTime();
									utils.Utils.SaveKey("LAST_S3_SAVED", ""+timeInMillis);
									ApolloLogger.getInstance().d(TAG, "Triggered Upload Logs. Last update time: " + timeInMillis);
									MySQLClass.getInstance(DashboardDVIRActivity.this).uploadLogsToS3();
								} catch (IOException e) {
									ApolloLogger.getInstance().e(TAG, "Error uploading logs to S3", e);
								}
							}
						}
					}
				}

			}
		};
	}

	/**
	 * Binds views and click handlers only; report data and charts are loaded in onResume so they
	 * refresh each time the screen returns.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dvir_report);

		ApolloLogger.getInstance().d(TAG, "onCreate");
		setTitle(getString(R.string.title_activity_dashboard_dvir));
		this.driver = MySingleton.getInstance().getActiveDriver();
		this.mLyLoadingReport = findViewById(R.id.ly_loading_reports);
		this.mLyOptionsReports = findViewById(R.id.ly_options);
		fab = findViewById(R.id.fab);
		llChartContainer = findViewById(R.id.llchart1);
		mChart = findViewById(R.id.chart1);
		pChart = findViewById(R.id.chartPie);
		View CVInfo = findViewById(R.id.cv_info);
		View CVReports = findViewById(R.id.cv_reports);
		View CVInspection = findViewById(R.id.cv_inspection);

		// The three cards share one layout, so their title, subtitle and button views are looked
		// up inside each card rather than on the activity.
		TextView textViewTitleInfo = CVInfo.findViewById(R.id.title);
		textViewTitleInfo.setText(getString(R.string.text_reports));
		TextView textViewSubInfo = CVInfo.findViewById(R.id.subtitle);
		textViewSubInfo.setText(getString(R.string.text_lastest_reports));

		TextView textViewTitleReports = CVReports.findViewById(R.id.title);
		textViewTitleReports
				.setText(getString(R.string.text_vehicle_and_trailer_information));
		TextView textViewTitleInspection = CVInspection
				.findViewById(R.id.title);
		textViewTitleInspection
				.setText(getString(R.string.title_activity_new_inspection));

		TextView buttonR = CVReports.findViewById(R.id.button);
		buttonR.setText(getString(R.string.text_view));
		buttonR.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ApolloLogger.getInstance().d(TAG, "buttonR::onClick");
				Intent intent = new Intent(DashboardDVIRActivity.this,
						VehicleProfileActivity.class);
				startActivity(intent);
			}
		});

		buttonI = CVInspection.findViewById(R.id.button);
		buttonI.setText(getString(R.string.text_view));
		buttonI.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ApolloLogger.getInstance().d(TAG, "buttonI::onClick");
				Intent intent = new Intent(DashboardDVIRActivity.this,
						ReportsActivity.class);
				startActivity(intent);
			}
		});

		DashboardDVIRActivity activity = this;
		fab.setOnClickListener(view -> {
			ApolloLogger.getInstance().d(TAG, "fab::onClick");
			// Returns an inspection that is still pending, or null when there is none, which
			// decides which of the three branches below runs.
			ReportService inspectionOpen = ReportBL
					.ValidateNotExistPendingInspection();
			FragmentManager fm = getSupportFragmentManager();

			// No pending inspection opens the new-inspection dialog; an in-progress one resumes in
			// InspectionActivity; any other progress state opens the review dialog.
			if (inspectionOpen == null) {
				NewDVIRDialogFragment pickerDialog = new NewDVIRDialogFragment(activity);
				pickerDialog.show(fm, NewDVIRDialogFragment.TAG);
			} else if (inspectionOpen.getReportProgress().equals(DVIRProgress.IN_PROGRESS.getCode())) {
				// Cleared first so templates from an earlier click do not leak into this
				// inspection when its asset list is shorter.
				tractorTemplateSelected = null;
				trailer1TemplateSelected = null;
				trailer2TemplateSelected = null;
				trailer3TemplateSelected = null;
				// Each asset defect entry fills the slot with its index; entries past index 3 are
				// ignored.
				for (int i = 0; i < inspectionOpen.getListAssetDVIRDefect().getAssetDVIRDefects().size(); i++) {
					if (i == 0) {
						tractorTemplateSelected = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(inspectionOpen.getListAssetDVIRDefect().getAssetDVIRDefects().get(i).getTemplateId());
					} else if (i == 1) {
						trailer1TemplateSelected = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(inspectionOpen.getListAssetDVIRDefect().getAssetDVIRDefects().get(i).getTemplateId());
					} else if (i == 2) {
						trailer2TemplateSelected = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(inspectionOpen.getListAssetDVIRDefect().getAssetDVIRDefects().get(i).getTemplateId());
					} else if (i == 3) {
						trailer3TemplateSelected = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(inspectionOpen.getListAssetDVIRDefect().getAssetDVIRDefects().get(i).getTemplateId());
					}
				}

				DVIRFormTemplate dvirFormTemplate = DVIRFormTemplate.getDDVIRFormTemplateByName(inspectionOpen.getFormTemplate());

				Intent intent = new Intent(DashboardDVIRActivity.this,
					InspectionActivity.class);

				// A slot without a template falls back to the code of the inspection's form
				// template, so every extra always carries an id.
				intent.putExtra("TractorTemplateId", tractorTemplateSelected != null ? tractorTemplateSelected.getTemplateId() : dvirFormTemplate.getCode());
				intent.putExtra("Trailer1TemplateId", trailer1TemplateSelected != null ? trailer1TemplateSelected.getTemplateId() : dvirFormTemplate.getCode());
				intent.putExtra("Trailer2TemplateId", trailer2TemplateSelected != null ? trailer2TemplateSelected.getTemplateId() : dvirFormTemplate.getCode());
				intent.putExtra("Trailer3TemplateId", trailer3TemplateSelected != null ? trailer3TemplateSelected.getTemplateId() : dvirFormTemplate.getCode());
				intent.putExtra("TypeOfInspector", inspectionOpen.getLastInspector());
				intent.putExtra("TypeOfForm", inspectionOpen.getReportType());
				intent.putExtra("FormTemplateId", DVIRFormTemplate.getDDVIRFormTemplateByName(inspectionOpen.getFormTemplate()).getCode());
				intent.putExtra("DVIRReportId",
						inspectionOpen.getLocalDVIRReportId());
				intent.putExtra("ReportProgress", DVIRProgress.CERTIFIED_BY_DRIVER.getCode());
				startActivity(intent);
			} else {
				// Inspections past the in-progress state are passed as they are to the review
				// dialog.
				ReviewDVIRDialogFragment pickerDialog = new ReviewDVIRDialogFragment(activity, inspectionOpen);
				pickerDialog.show(fm, ReviewDVIRDialogFragment.TAG);
			}

		});
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_report, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops any queued polling step so it cannot run against a destroyed activity.
		handlerLogout.removeCallbacksAndMessages(null);

		if (alertDialog != null && alertDialog.isShowing())
			alertDialog.dismiss();

	}

	/**
	 * Successful logout: clears the logged-in flag, stops asset updates, and opens the login
	 * screen as a new task that replaces the back stack before finishing.
	 */
	@Override
	public void onLogout() {
		MySingleton.getInstance().setLoggedIn(false);
		Utils.toUpdateAssets(false);
		AlertDialogsUtils.HideProgressLoadingDialog(this);
		Intent intent = new Intent(DashboardDVIRActivity.this,
				LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	/**
	 * Restores the logged-in flag and asset updates that a logout attempt may have turned off,
	 * then tells the driver logout failed.
	 */
	@Override
	public void onLogoutFailure() {
		ApolloLogger.getInstance().w(TAG, "Logout failure in DashboardDVIRActivity");
		MySingleton.getInstance().setLoggedIn(true);
		ApolloLogger.getInstance().d(TAG, "Updated logged in status to true");
		Utils.toUpdateAssets(true);
		ApolloLogger.getInstance().d(TAG, "Set assets to be updated");
		AlertDialogsUtils.HideProgressLoadingDialog(this);
		ApolloLogger.getInstance().d(TAG, "Dismissed loading dialog");
		Toast.makeText(this, getString(R.string.cannot_logout), Toast.LENGTH_LONG).show();
		ApolloLogger.getInstance().d(TAG, "Displayed 'cannot logout' toast message 2");
	}

	/**
	 * Hides the dialog and shows the failure toast without changing the logged-in flag; testing
	 * builds also upload logs as in the polling timeout.
	 */
	@Override
	public void onLogoutFailureByTransfers(int batchAmount) {
		ApolloLogger.getInstance().w(TAG, "Logout failure in DashboardDVIRActivity");
		AlertDialogsUtils.HideProgressLoadingDialog(this);
		Toast.makeText(this, getString(R.string.cannot_logout), Toast.LENGTH_LONG).show();
		ApolloLogger.getInstance().d(TAG, "Displayed 'cannot logout' toast message 3");

		if (BuildConfig.IS_TESTING_BUILD) {
			try {
				long timeInMillis = new Date().getTime();
				utils.Utils.SaveKey("LAST_S3_SAVED", ""+timeInMillis);
				ApolloLogger.getInstance().d(TAG, "Saved last S3 update time: " + timeInMillis);
				ApolloLogger.getInstance().d(TAG, "Triggered Upload Logs");
				MySQLClass.getInstance(this).uploadLogsToS3();
			} catch (IOException e) {
				ApolloLogger.getInstance().e(TAG, "Error uploading logs to S3", e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Logout starts the report service, clears the cancel flag, resets the round counter, builds a
	 * fresh runnable and posts it at once; any exception goes to Crashlytics and the log, and the
	 * item is always reported as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		try {
			int id = item.getItemId();

			if (id == R.id.LogoutMenu) {
				utils.Utils.StartReportService();
				MySingleton.getInstance().setLogoutCancelled(false);
				String loggingOutMsg = getString(R.string.data_to_transfer_dvir);
				AlertDialogsUtils.ShowProgressLoadingDialog(this, loggingOutMsg, false, initialTasks, initialTasks, handlerLogout, runnable);
				this.logoutWaitingTries = 0;
				runnable = getRunnable();
				handlerLogout.postDelayed(runnable, 0);
			}
		} catch (Exception ex) {
			Utils.SendErrorToFirebaseCrashlytics(
					"DashboardDVIRActivity.onOptionsItemSelected: ", ex.getMessage());
			ApolloLogger.getInstance().e(TAG, "onOptionsItemSelected", ex);
		}
		return true;
	}

	/**
	 * Records this activity as foreground in the singleton and hides any progress dialog so it is
	 * not left over the next screen.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MySingleton.getInstance().setFlagStartActivity(true);
		MySingleton.getInstance().setCurrentForegroundActivity(this);
		AlertDialogsUtils.HideProgressLoadingDialog(this);
	}

	/**
	 * The logout item is shown only when Utils.isDVIRConfig() is true and hidden otherwise.
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {

		// show the logout option only if it is a DVIR config, otherwise hide it
		boolean isLogConfig = Utils.isDVIRConfig();

		if (menu != null) {
			int size = menu.size();
			for (int i = 0; i < size; i++) {
				MenuItem menuItem = menu.getItem(i);
				if (menuItem.getItemId() == R.id.LogoutMenu) {
					if (!isLogConfig)
						menuItem.setVisible(false);
					else
						menuItem.setVisible(true);
				}
			}
		}

		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first grant result is checked, because requestPermission asks for fine location
		// alone.
		if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0) {
			//Permission was granted successfully
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				utils.Utils.GetCurrentLocationDVIR();
			}
		}
	}

	/**
	 * Asks for fine location only when it is not already granted; the answer arrives in
	 * onRequestPermissionsResult.
	 */
	private void requestPermission(Context context) {
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.ACCESS_FINE_LOCATION }, PERMISSION_REQUEST_CODE);
		}
	}

	/**
	 * Clears the logout-cancelled flag, reloads reports for the driver and rebuilds both charts,
	 * then asks for the current location; super.onResume runs last.
	 */
	@Override
	public void onResume() {
		MySingleton.getInstance().setFlagStartActivity(true);
		MySingleton.getInstance().setCurrentForegroundActivity(this);
		MySingleton.getInstance().setLogoutCancelled(false);

		if (alertDialog != null && alertDialog.isShowing())
			alertDialog.dismiss();

		reports = ReportBL.GetDVIRReportsByDriverId(driver != null ? driver.getHosDriverId() : 0);

		setupChart();
		setupCharPie();

		GetLocationForDVIR();

		super.onResume();
	}

	/**
	 * Either fine or coarse permission is enough to fetch the location; otherwise fine location is
	 * requested, and any exception is dropped so the dashboard still opens.
	 */
	private void GetLocationForDVIR() {
		try {
			Context context = MyApplication.GetAppContext();

			if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				utils.Utils.GetCurrentLocationDVIR();
			} else {
				requestPermission(context);
			}
		} catch (Exception ignored) {

		}
	}

	@Override
	public void onStop() {
		super.onStop();
		AlertDialogsUtils.HideProgressLoadingDialog(this);
	}

	/**
	 * One slice per tractor number; label and entry share index i so each value matches its label,
	 * and slice order follows HashMap iteration, which is not fixed.
	 */
	private void setupCharPie() {
		Map<String, Integer> entries = getEntriesForPieChart();

		ArrayList<String> xVals = new ArrayList<>();
		ArrayList<Entry> yVals = new ArrayList<>();
		int i = 0;

		for (Map.Entry<String, Integer> entry : entries.entrySet()) {
			xVals.add(entry.getKey());
			yVals.add(new Entry(entry.getValue(), i));
			i = i+1;
		}

		PieDataSet barDataSet = new PieDataSet(yVals, "");
		barDataSet.setColors(ColorTemplate.VORDIPLOM_COLORS);
		barDataSet.setValueTextColor(ContextCompat.getColor(this, R.color.checkBoxColorTint));
		PieData data = new PieData(xVals, barDataSet);
		pChart.setData(data);
		pChart.setDescription("");
		pChart.animateY(2500);
	}

	private void setupChart() {
		llChartContainer.setVisibility(View.VISIBLE);
		mChart.setVisibility(View.VISIBLE);
		mLyLoadingReport.setVisibility(View.GONE);
		mLyOptionsReports.setVisibility(View.VISIBLE);

		// Counts are whole numbers, so axis values are floored to integers; 2.7 shows as 2.
		mChart.getAxisLeft().setValueFormatter(new ValueFormatter() {
			@Override
			public String getFormattedValue(float value) {
				return String.valueOf((int) Math.floor(value));
			}
		});

		mChart.getAxisRight().setValueFormatter(new ValueFormatter() {
			@Override
			public String getFormattedValue(float value) {
				return String.valueOf((int)Math.floor(value));
			}
		});

		// Two labels per axis keep the count axes sparse.
		mChart.getAxisLeft().setLabelCount(2);
		mChart.getAxisRight().setLabelCount(2);
		mChart.setDescription("");
		mChart.setPinchZoom(false);
		mChart.setDrawBarShadow(false);
		mChart.setDrawGridBackground(false);

		XAxis xl = mChart.getXAxis();
		xl.setPosition(XAxis.XAxisPosition.BOTTOM);
		xl.setSpaceBetweenLabels(0);
		xl.setDrawGridLines(false);
		xl.setTextSize(8);

		mChart.getAxisLeft().setDrawGridLines(false);
		// add a nice and smooth animation
		mChart.animateY(2500);

		Legend l = mChart.getLegend();
		l.setEnabled(false);

		Map<String, Integer> entries = getEntriesForChart();

		ArrayList<BarEntry> yVals1 = new ArrayList<>();
		List<String> xVals = new ArrayList<>();
		List dataSets = new ArrayList<>();

		int i = 0;
		for (Map.Entry<String, Integer> entry : entries.entrySet()) {
			// Each bar keeps its date key as entry data, with its position i matching the label
			// list.
			yVals1.add(new BarEntry(entry.getValue(), i, entry.getKey()));
			xVals.add(entry.getKey());
			i = i+1;
		}

		DataSet<BarEntry> set1 = new BarDataSet(yVals1, getString(R.string.text_data_set));
		set1.setColors(ColorTemplate.VORDIPLOM_COLORS);
		set1.setDrawValues(false);

		dataSets.add(set1);
		BarData data = new BarData(xVals, dataSets);
		mChart.setData(data);
		mChart.invalidate();
	}

	/**
	 * Counts reports per local calendar day: the timestamp is in seconds, so it is multiplied by
	 * 1000 for Date and formatted as yyyy-MM-dd; two reports 100 seconds apart on the same day
	 * give one key with value 2. An exception, including a null report list, returns whatever was
	 * counted so far.
	 */
	private Map<String, Integer> getEntriesForChart() {
		Map<String, Integer> entries = new HashMap<>();
		try {
			SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd");
			for (int i = 0; i < reports.size(); i++) {
				ReportService r = reports.get(i);

				Date date = new Date(r.getTimestamp() * 1000L);
				String formatted = targetFormat.format(date);

				if (!entries.containsKey(formatted)) {
					entries.put(formatted, 1);
				} else {
					int value = entries.get(formatted);
					entries.put(formatted, ++value);
				}
			}
		} catch (Exception ignored) {
		}
		return entries;
	}

	/**
	 * Counts reports per tractor number the same way as the daily counts; a null list yields an
	 * empty map through the caught exception.
	 */
	private Map<String, Integer> getEntriesForPieChart() {
		Map<String, Integer> entries = new HashMap<>();
		try {
			for (int i = 0; i < reports.size(); i++) {
				ReportService r = reports.get(i);

				String formatted = r.getTractorNumber();

				if (!entries.containsKey(formatted)) {
					entries.put(formatted, 1);
				} else {
					int value = entries.get(formatted);
					entries.put(formatted, ++value);
				}
			}
		} catch (Exception ignored) {
		}
		return entries;
	}

	/**
	 * Returns the first template whose id matches and whose active flag is 1, or null when none
	 * does; an inactive match is skipped.
	 */
	public CustomDVIRTemplate GetCustomDVIRTemplateById(List<CustomDVIRTemplate> data, int searchId) {
		for(CustomDVIRTemplate template: data) {
			if (template.getTemplateId() == searchId && template.getActive() == 1) {
				return template;
			}
		}

		return null;
	}

	/**
	 * Returns the index of the first template with the same id, or 0 when none matches, so no
	 * match looks the same as a match at the first position; templateSelected must not be null.
	 */
	private int GetPositionOfTemplate(CustomDVIRTemplate templateSelected, List<CustomDVIRTemplate> trailerTemplates) {
		int position = 0;
		for(int i= 0; i < trailerTemplates.size(); i++) {
			if (trailerTemplates.get(i).getTemplateId() == templateSelected.getTemplateId()) {
				position = i;
				break;
			}
		}
		return position;
	}

	@Override
	public void onCarrierEdit() {

	}

	/**
	 * Another driver logging in only closes any progress dialog on this screen.
	 */
	@Override
	public void onAnotherDriverLogged() {
		AlertDialogsUtils.HideProgressLoadingDialog(DashboardDVIRActivity.this);
	}
}
