package apollo.hos;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.adapters.DriverAdapter;
import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.controllers.PermissionController;
import bussinessLogic.currentStatus.CurrentStatusManager;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;

import dataAccess.MySQLClass;
import distance.OnPUComplete;
import ecm.data.IECMData;

import interfaces.DriverItemClick;
import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateLogoutTaskController;
import interfaces.IUpdateLocationSelected;
import interfaces.OnECMChangeListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.event.Event;
import modelClasses.event.EventTypeInfo;
import modelClasses.event.Header;
import services.ApolloLogger;
import utils.HandlerCompat;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;
import utils.WindowInsetsHelper;

@SuppressLint("InflateParams")
public class PrincipalActivity extends MyActivity implements NavigationView.OnNavigationItemSelectedListener, IDelegateLogoutTaskController, IUpdateLocationSelected, IDelegateAdjusterTaskControl, DriverItemClick, IECMData, OnECMChangeListener, OnChartGestureListener, OnPUComplete {

    /**
     * This is static, so it is shared by every instance of the activity.
     */
    private static long startOfDayInCurrentTimeZoneInSecs = 0;
    private Driver activeDriver = null, coDriver = null;
    private DriverAcum activeDriverAcum = null;
    private AlertDialog alertDialog = null;
    View viewDeferralInfo, viewTimeDeferredCollapse;
    private AlertDialog alertDialogDeferral = null;
    private CheckBox cbDeferral;
    private Handler handler;
    private int refreshTime = 60 * 1000; // 60 segundos, 1 minuto
    private Event lastDuty;

    private void ShowOffDutyTimeDeferred(final int deferredTimeInMins) {
        try {

            // The dialog is built on the UI thread because callers may run elsewhere. Exceptions
            // thrown inside run() are not caught by the surrounding try.
            PrincipalActivity.this.runOnUiThread(new Runnable() {
                public void run() {


                    ApolloLogger.getInstance().d("PrincipalActivity", "ShowOffDutyTimeDeferred deferredTimeInMins: " + deferredTimeInMins);
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View layout = inflater.inflate(R.layout.custom_off_duty_time_deferred, null, false);
                    final SeekBar seekBar = (SeekBar) layout.findViewById(R.id.seekBar);
                    final TextView tvHoursValue = (TextView) layout.findViewById(R.id.tvHoursValue);
                    final TextView tvHours = (TextView) layout.findViewById(R.id.tvHours);
                    final TextView tvError = (TextView) layout.findViewById(R.id.tvError);
                    tvError.setVisibility(View.INVISIBLE);
                    final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                    final Calendar calendar = Calendar.getInstance();
                    // The progress is set before the maximum is raised to 120, so the initial
                    // value is limited by whatever maximum the SeekBar has at this point.
                    seekBar.setProgress(deferredTimeInMins);
                    seekBar.setMax(120);

                    if ((double) deferredTimeInMins >= 60)
                        tvHours.setText(getString(R.string.hours));
                    else
                        tvHours.setText(getString(R.string.minutes));

                    // The minutes are shown as a clock-style duration in HH:mm. For example, 90
                    // minutes gives hours 1 and mins 30, which displays as "01:30", and 120 gives
                    // "02:00".
                    int hours = (int) (Double.valueOf(deferredTimeInMins) / 60);
                    int mins = 0;
                    if ((double) deferredTimeInMins < 60)
                        mins = deferredTimeInMins;
                    else
                        mins = ((int) (Double.valueOf(deferredTimeInMins) - (60 * hours)));
                    if (mins == 60)
                        mins = 0;


                    calendar.set(Calendar.HOUR_OF_DAY, hours);
                    calendar.set(Calendar.MINUTE, mins);

                    String time = sdf.format(calendar.getTime());
                    tvHoursValue.setText(time);

                    if (deferredTimeInMins == 0)
                        tvError.setVisibility(View.VISIBLE);

                    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            tvError.setVisibility(View.INVISIBLE);
                            if ((double) progress >= 60)
                                tvHours.setText(getString(R.string.hours));
                            else
                                tvHours.setText(getString(R.string.minutes));

                            // This is the same split as in the initial display, but minutes over
                            // an hour are taken as progress - 60. This matches hours * 60 only
                            // because the bar never goes past 120.
                            int hours = (int) (Double.valueOf(progress) / 60);
                            int mins = 0;
                            if ((double) progress < 60)
                                mins = progress;
                            else
                                mins = ((int) (Double.valueOf(progress) - (60)));
                            if (mins == 60)
                                mins = 0;

                            calendar.set(Calendar.HOUR_OF_DAY, hours);
                            calendar.set(Calendar.MINUTE, mins);

                            String time = sdf.format(calendar.getTime());
                            tvHoursValue.setText(time);

                            if (progress == 0)
                                tvError.setVisibility(View.VISIBLE);

                        }
                    });


                    // Any previous deferral dialog is closed so that only one stays open and the
                    // field always points to the visible one.
                    if (alertDialogDeferral != null && alertDialogDeferral.isShowing())
                        alertDialogDeferral.dismiss();

                    // The dialog cannot be dismissed with Back, so the driver must pick OK or
                    // Cancel, which keeps the checkbox state consistent.
                    alertDialogDeferral = new AlertDialog.Builder(PrincipalActivity.this)
                            .setView(layout)
                            .setTitle(getString(R.string.enter_deferred_time_information))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.ok), null)
                            .setNegativeButton(getString(R.string.cancel), null)
                            .create();

                    if (alertDialogDeferral.getWindow() != null)
                        WindowInsetsHelper.configureDialogWindow(alertDialogDeferral.getWindow());

                    alertDialogDeferral.show();

                    // Buttons exist only after show(). -2 and -1 are the negative and positive
                    // button constants. Replacing their click listeners removes the automatic
                    // dismiss, so each handler closes the dialog itself.
                    Button btnCancel = alertDialogDeferral.getButton(-2);
                    btnCancel.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View v) {
                            // Cancelling restores the checkbox to unchecked, enabled and default
                            // label, and hides both deferral info views.
                            cbDeferral.setChecked(false);
                            cbDeferral.setEnabled(true);
                            CloseDeferralView();
                            if (viewDeferralInfo != null && viewDeferralInfo.isShown())
                                viewDeferralInfo.setVisibility(View.GONE);
                            if (viewTimeDeferredCollapse != null && viewTimeDeferredCollapse.isShown())
                                viewTimeDeferredCollapse.setVisibility(View.GONE);
                            if (alertDialogDeferral != null)
                                alertDialogDeferral.dismiss();

                            cbDeferral.setText(R.string.deferral);
                        }
                    });

                    Button btnOK = alertDialogDeferral.getButton(-1);
                    btnOK.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View v) {
                            // A value of zero minutes is treated as deferral day 1. The checkbox
                            // is locked checked with the day-1 label, and both deferral views are
                            // shown instead of confirming a time.
                            if (seekBar.getProgress() == 0) {
                                cbDeferral.setChecked(true);
                                cbDeferral.setEnabled(false);
                                cbDeferral.setText(R.string.deferral_day_1);
                                tvError.setVisibility(View.VISIBLE);
                                if (viewDeferralInfo != null && !viewDeferralInfo.isShown())
                                    viewDeferralInfo.setVisibility(View.VISIBLE);
                                if (viewTimeDeferredCollapse != null && !viewTimeDeferredCollapse.isShown())
                                    viewTimeDeferredCollapse.setVisibility(View.VISIBLE);
                                if (alertDialogDeferral != null)
                                    alertDialogDeferral.dismiss();
                            } else {

                                // Passes the raw minutes, the HH:mm text, the hours/minutes unit
                                // label and the day-1 remark, all read at the moment OK is
                                // pressed.
                                ConfirmDeferralTime(seekBar.getProgress(), tvHoursValue.getText().toString(), tvHours.getText().toString(), getString(R.string.text_remark_deferral_day, "1"));

                            }

                        }
                    });
                }
            });

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.ShowOffDutyTimeDeferred: ", e.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "ShowOffDutyTimeDeferred", e);
        }
    }

    private void ShowOptionsForInbox() {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.activity_inbox, null, false);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout)
                    .setCancelable(true);

            final AlertDialog alertDialog1 = builder.create();

            if (alertDialog1.getWindow() != null) {

                // A transparent window background lets the inflated layout's own background and
                // shape show.
                alertDialog1.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                WindowInsetsHelper.configureDialogWindow(alertDialog1.getWindow());
            }

            alertDialog1.show();

            LinearLayout carrierItem = (LinearLayout) layout.findViewById(R.id.item_container_carrier);
            LinearLayout shipmentItem = (LinearLayout) layout.findViewById(R.id.item_container_shipment);
            LinearLayout driverItem = (LinearLayout) layout.findViewById(R.id.item_container_driver);
            LinearLayout assetsItem = (LinearLayout) layout.findViewById(R.id.item_container_assets);

            carrierItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the carrier item opens a screen. The other items just close the dialog.
                    Intent carrierEditIntent = new Intent(PrincipalActivity.this, CarrierEditListActivity.class);
                    startActivity(carrierEditIntent);
                    alertDialog1.dismiss();
                }
            });

            shipmentItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog1.dismiss();
                }
            });

            driverItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog1.dismiss();
                }
            });

            assetsItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog1.dismiss();
                }
            });

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.ShowOptionsForInbox: ", e.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "ShowOptionsForInbox", e);
        }
    }

    private void ShowPermissionView(final String title, final String message) {
        try {
            PrincipalActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View layout = inflater.inflate(R.layout.view_alert_dialog, null, false);
                    TextView tvTitle = (TextView) layout.findViewById(R.id.tvTitle);
                    TextView tvMessage = (TextView) layout.findViewById(R.id.tvMessage);
                    Button btnOK = (Button) layout.findViewById(R.id.btnAgree);
                    ImageView ivClose = (ImageView) layout.findViewById(R.id.ivClose);
                    tvTitle.setText(title);
                    tvMessage.setText(message);

                    btnOK.setOnClickListener(new View.OnClickListener() {


                        @RequiresApi(api = Build.VERSION_CODES.Q)
                        @Override
                        public void onClick(View v) {
                            // Both buttons record the background-location key so the prompt is
                            // marked as handled. ACCESS_BACKGROUND_LOCATION exists only from API
                            // 29, hence the annotation.
                            Utils.SaveKey(Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                            if (alertDialog != null && alertDialog.isShowing())
                                alertDialog.dismiss();

                            PermissionController.GotoAppSettings(PrincipalActivity.this);
                        }
                    });

                    ivClose.setOnClickListener(new View.OnClickListener() {


                        @RequiresApi(api = Build.VERSION_CODES.Q)
                        @Override
                        public void onClick(View v) {
                            // Closing the dialog falls back to the regular permission request
                            // instead of opening the app settings.
                            askPermissions();
                            Utils.SaveKey(Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                            if (alertDialog != null && alertDialog.isShowing())
                                alertDialog.dismiss();
                        }
                    });

                    alertDialog = new AlertDialog.Builder(PrincipalActivity.this)
                            .setView(layout)
                            .setCancelable(false)
                            .create();

                    if (alertDialog.getWindow() != null) {
                        alertDialog.getWindow().setWindowAnimations(R.style.DialogAnimationUp);
                        WindowInsetsHelper.configureDialogWindow(alertDialog.getWindow());
                    }
                    alertDialog.show();

                    // The soft input mode is applied after show(), once the window is attached.
                    if (alertDialog.getWindow() != null)
                        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
            });

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.ShowEditView: ", e.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "ShowEditView", e);
        }
    }

    /**
     * Returns false when no on-duty or driving event with a header exists today, when duty started
     * more than 10 h after midnight, or when no deferral time is available. Otherwise it returns
     * true, after possibly offering the deferral dialog. activeDriverAcum must be set before this
     * is called.
     */
    private boolean ShowTheDeferralViewOrShowTheDayOfDeferral() {
        // This is cached in a static field on first use and reused for the rest of the process. It
        // is not recalculated when the calendar day changes.
        if (startOfDayInCurrentTimeZoneInSecs == 0)
            startOfDayInCurrentTimeZoneInSecs = Utils.getStartOfDayUtcMillisInCurrentTimeZone() / 1000;

        List<Event> events = EventBL.getEventsCollectedFromTime(startOfDayInCurrentTimeZoneInSecs, System.currentTimeMillis() / 1000, MySingleton.getInstance().getDriverID());


        long timestampStartOnDuty = -1;// it will have the timestamp of the first start duty assuming is on the same day as "day"
        ApolloLogger.getInstance().w("PrincipalActivity", "Notice 1 We are in Day 1 of the deferral");
        for (Event e : events) {
            if (e.getNewDriverStatus().equals(EventTypeInfo.DUTY_STATUS_ON.getShortName()) ||
                    e.getNewDriverStatus().equals(EventTypeInfo.DUTY_STATUS_D.getShortName())) {

                List<Header> headerData = MySQLClass.getInstance(getApplicationContext()).getHeaderForEvent(e);
                if (headerData == null || headerData.size() > 1)
                    ApolloLogger.getInstance().w("PrincipalActivity", "headerData is either null or has more than 1 element .. which is very strange");

                // without a header, keep looking at the following events
                if (headerData != null) {
                    // The loop stops at the first on-duty or driving event that has a header. Its
                    // header timestamp becomes the start of duty.
                    timestampStartOnDuty = headerData.get(0).getTimestamp();
                    break;
                }
            }

        }


        // no on-duty or driving event with a header found today
        if (timestampStartOnDuty == -1)
            return false;


        boolean returnValueToReturn = false;

        if ((timestampStartOnDuty - startOfDayInCurrentTimeZoneInSecs) > (10 * 3600))//more than 10 hrs it will return false
            return false;

        if (!isTimeAvailableForDeferral())
            return false;

        // A start strictly between 8 h and 10 h after midnight is day 2 of the deferral. A start
        // exactly at 8 h matches neither this branch nor the next one and falls through to the
        // reset check.
        if ((timestampStartOnDuty - startOfDayInCurrentTimeZoneInSecs) > (8 * 3600)) {
            returnValueToReturn = true;

            // The dialog is offered only when no deferred off-duty time has been recorded yet.
            if (activeDriverAcum.getOffDutyTimeDeferred() == 0) {

                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                //inflate the custom layout/view
                View layout = inflater.inflate(R.layout.custom_off_duty_time_deferred, null, false);
                // Minutes offered for the deferral are the day's duty seconds plus the seconds
                // left until the next midnight, minus 14 hours, converted to minutes. For example,
                // 5 h of duty (18000) with 10 h left in the day (36000) gives (54000 - 50400) / 60
                // = 60 minutes. Only the upper bound is clamped below; a sum under 14 h yields a
                // negative value.
                long minutesToOfferToDay2Deferral = (getTotalDutySecsOfTheDay() + ((startOfDayInCurrentTimeZoneInSecs + (3600 * 24)) - (System.currentTimeMillis() / 1000)) - (3600 * 14)) / 60;
                if (minutesToOfferToDay2Deferral > (2 * 60))//treat values, so the maximum to return for day 2 is 2 hrs
                    minutesToOfferToDay2Deferral = 2 * 60;


                ShowOffDutyTimeDeferred((int) minutesToOfferToDay2Deferral);//Show the deferral view for Day 2, you can defer up to 2 hrs total
            }
            return returnValueToReturn;
        }

        if ((timestampStartOnDuty - startOfDayInCurrentTimeZoneInSecs) < (8 * 3600)) {
            if (activeDriverAcum.getOffDutyTimeDeferred() == 0) {
                long totalDuty = getTotalDutySecsOfTheDay();

                long minutesToOfferToDay2Deferral = (totalDuty + ((startOfDayInCurrentTimeZoneInSecs + (3600 * 24)) - (System.currentTimeMillis() / 1000)) - (3600 * 14)) / 60;
                if (minutesToOfferToDay2Deferral > (2 * 60))//treat values, so the maximum to return for day 1 is 2 hrs
                    minutesToOfferToDay2Deferral = 2 * 60;
                ShowOffDutyTimeDeferred((int) minutesToOfferToDay2Deferral);//Show the deferral view for Day 1, you can defer up to 2 hrs total
            }
            return true;
        }


        // A probe OFF event at the current time lets the exemption be computed as if the shift
        // ended now.
        Event d = new Event();
        d.setTimestamp(System.currentTimeMillis() / 1000);
        d.setHosHeaderId(0);
        d.setNewDriverStatus("OFF");
        double amountExemption = EventBL.GetAmountExemption(lastDuty, d, activeDriver);

        double maxToCheckFor = CurrentStatusManager.GetOnDutyShift(activeDriverAcum, lastDuty, MySingleton.getInstance().getActiveDriver().getRuleSet(), activeDriver, amountExemption);
        // This is the number of seconds from now until the next local midnight.
        double nextDayFor = ((startOfDayInCurrentTimeZoneInSecs + (3600 * 24)) - (System.currentTimeMillis() / 1000));
        double diff = maxToCheckFor + nextDayFor;

        // reset the deferral when on-duty shift plus the rest of the day stays under 14 hrs
        if (diff < (14 * 3600)) {
            activeDriverAcum.setDeferralDay(0);
            activeDriverAcum.setOffDutyTimeDeferred(0);
            activeDriverAcum.setDeferralTimestamp(0);
            // The reset is saved locally and also queued for transfer.
            DriverAcumBL.UpdateDriverAcum(activeDriverAcum,"PrincipalActivity 2");
            DriverAcumBL.AddDriverAcumToTransfer(activeDriverAcum);
            ApolloLogger.getInstance().d("PrincipalActivity", "Transfer activeDriverAcum 2 activeDriverAcum: " + new Gson().toJson(activeDriverAcum));
        }

        return true;
    }

    private void ShowViewSwitchDrivers() {
        try {
            PrincipalActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    List<Driver> drivers = DriverBL.GetDrivers();
                    List<Driver> driversOrdered = new ArrayList<>();

                    activeDriver = MySingleton.getInstance().getActiveDriver();
                    coDriver = MySingleton.getInstance().getCoDriver();

                    if (activeDriver != null) {
                        for (int i = 0; i < drivers.size(); i++) {
                            if (drivers.get(i).getActive() == 1)
                                if (drivers.get(i).getHosDriverId() == activeDriver.getHosDriverId()) {
                                    // The active driver is placed first only if its record is
                                    // flagged active. It is removed from the source list, and the
                                    // loop breaks right away so the shifted indexes are never
                                    // read.
                                    driversOrdered.add(0, drivers.get(i));
                                    drivers.remove(i);
                                    break;
                                }
                        }
                    }

                    if (coDriver != null) {
                        for (int i = 0; i < drivers.size(); i++) {
                            if (drivers.get(i).getHosDriverId() == coDriver.getHosDriverId()) {
                                // Inserting at index 1 requires the active driver to already be at
                                // index 0. This loop also reads activeDriver without a null check,
                                // so it relies on the active driver being present.
                                driversOrdered.add(1, drivers.get(i));
                                continue;
                            }
                            if (drivers.get(i).getHosDriverId() != activeDriver.getHosDriverId())
                                driversOrdered.add(drivers.get(i));
                        }
                    }

                    if (drivers != null)
                        if (drivers.size() < 5) {
                            // placeholder entry with id -1 while fewer than 5 drivers exist
                            Driver d = new Driver();
                            d.setHosDriverId(-1);
                            driversOrdered.add(d);
                        }

                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    //inflate the custom layout/view
                    View layout = inflater.inflate(R.layout.view_alert_dialog_driver, null, false);
                    RecyclerView rvDrivers = (RecyclerView) layout.findViewById(R.id.rvDriverList);

                    DriverAdapter adapter = new DriverAdapter(driversOrdered);
                    adapter.setListener(PrincipalActivity.this);
                    // Drivers are laid out three per row, including the placeholder entry.
                    GridLayoutManager manager = new GridLayoutManager(PrincipalActivity.this, 3);

                    rvDrivers.setLayoutManager(manager);
                    rvDrivers.setAdapter(adapter);

                    if (alertDialog != null && alertDialog.isShowing())
                        alertDialog.dismiss();

                    alertDialog = new AlertDialog.Builder(PrincipalActivity.this)
                            .setView(layout)
                            .setTitle(getString(R.string.text_list_drivers))
                            .setCancelable(true)
                            .create();

                    if (alertDialog.getWindow() != null) {
                        alertDialog.getWindow().setWindowAnimations(R.style.DialogAnimationUp);
                        WindowInsetsHelper.configureDialogWindow(alertDialog.getWindow());
                    }

                    alertDialog.show();

                    if (alertDialog.getWindow() != null)
                        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
            });

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.ShowViewSwitchDrivers: ", e.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "ShowViewSwitchDrivers", e);
        }
    }

    private void StartUIHandler() {
        try {
            ApolloLogger.getInstance().d("PrincipalActivity", "In StartUIHandler");
            // Pending updates on the old handler are removed before it is replaced, so two
            // UpdateUI loops never run at once.
            if (handler != null)
                handler.removeCallbacks(UpdateUI);
            handler = HandlerCompat.createMainHandler();

            // The first refresh runs after refreshTime (60000 ms), not immediately.
            handler.postDelayed(UpdateUI, refreshTime);
        } catch (Exception e) {

        }
    }

    private void StopUIHandler() {
        try {

            ApolloLogger.getInstance().d("PrincipalActivity", "In StopUIHandler");
            if (handler != null)
                handler.removeCallbacks(UpdateUI);


            // Clearing the handler makes the next StartUIHandler create a fresh one.
            handler = null;

        } catch (Exception e) {

        }
    }

}
