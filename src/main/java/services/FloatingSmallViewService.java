/*
 * Shows the driver's duty status, connection icons and three hour gauges in a floating overlay
 * window drawn over other apps while the service runs. onCreate registers a receiver for the
 * "updateServiceView" broadcast, builds the window in initUI, fills it from MySingleton's
 * WidgetStatus through updateViewInfo, and only then sets the static running flag. Each later
 * broadcast repeats that fill. A tap without dragging expands the collapsed layout, the logo
 * collapses it again, and a drag moves the window. Tapping the status or the gauges opens
 * PrincipalActivity with the current status as the action and stops the service, and onDestroy
 * unregisters the receiver and removes the window.
 */
package services;

import android.animation.ObjectAnimator;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import apollo.hos.PrincipalActivity;
import apollo.hos.R;

import modelClasses.WidgetStatus;
import modelClasses.event.EventTypeWidget;

import utils.MySingleton;
import utils.Utils;

import utilsGraph.TimeFormatter;

public class FloatingSmallViewService extends Service {

    /**
     * Set true at the end of onCreate and false in onDestroy. It is static so callers can check
     * isRunning() without holding a reference to the service.
     */
    private static boolean isRunning;
    /**
     * Assigned in initUI; onDestroy uses it to remove the window, so it is valid only once initUI
     * has run.
     */
    private WindowManager mWindowManager;
    private View mFloatingView;
    private RelativeLayout rlCollapseView;
    private RelativeLayout rlExpandedView;
    private ImageView ivLogo;
    private ImageView ivBluetooth;
    private ImageView ivECM;
    private ImageView ivClose;
    private ImageView ivCurrentStatus;
    private TextView tvUntilHOSViolation;
    private TextView tvUserName;
    private TextView tvStatusCounter;
    private TextView tvCurrentStatus;
    private TextView tvDriveCounter;
    private TextView tvTotalDrive;
    private TextView tvShiftCounter;
    private TextView tvTotalShift;
    private TextView tvCycleCounter;
    private TextView tvTotalCycle;

    private ProgressBar progressWheelDrive;
    private ProgressBar progressWheelShift;
    private ProgressBar progressWheelCycle;
    /**
     * The last status matched by updateCurrentStatus. Its enum name becomes the intent action when
     * the user taps the status button or the gauges.
     */
    private EventTypeWidget eventTypeWidget;
    private LinearLayout llCurrentBtn;
    private LinearLayout llGraphContainer;

    /**
     * Refreshes every view from the shared widget status on each broadcast whose action is
     * "updateServiceView"; the action check ignores any other intent delivered here.
     */
    private BroadcastReceiver refreshViewReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null && "updateServiceView".equals(intent.getAction())) {
                updateViewInfo();
            }
        }
    };


    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Below API 26 the two-argument overload is used. From API 26 the flags overload marks the
        // receiver exported, so broadcasts sent from other apps also match the filter.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            registerReceiver(refreshViewReceiver, new IntentFilter("updateServiceView"));
        else
            registerReceiver(refreshViewReceiver, new IntentFilter("updateServiceView"), RECEIVER_EXPORTED);

        // initUI must assign the view fields before updateViewInfo writes into them, and the
        // running flag is set only after the window exists and has been filled.
        initUI();
        updateViewInfo();
        isRunning = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate so that no refresh broadcast reaches the service
        // after it stops.
        unregisterReceiver(refreshViewReceiver);

        // The null check covers a destroy in which initUI never created the window.
        if (mFloatingView != null) mWindowManager.removeView(mFloatingView);
        isRunning = false;
    }

    public static boolean isRunning() {
        return isRunning;
    }

    private void initUI() {

        // Inflated with no parent because the view becomes the root of its own window through the
        // WindowManager below.
        mFloatingView = LayoutInflater.from(this).inflate(R.layout.layout_floating_widget_small, null);

        WindowManager.LayoutParams params;

        // From API 26 overlay windows must use TYPE_APPLICATION_OVERLAY, and older releases use
        // TYPE_PHONE. FLAG_NOT_FOCUSABLE leaves key input with the app underneath, and TRANSLUCENT
        // lets the layout's transparent areas show through.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT
            );
        else
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT
            );

        // With CENTER_HORIZONTAL, x is an offset from the horizontal centre, so 0 centres the
        // widget; y = 100 places it 100 px below the top edge.
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        params.x = 0;
        params.y = 100;

        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        // The same params object is later changed by the touch listener and passed back to
        // updateViewLayout to move the window.
        mWindowManager.addView(mFloatingView, params);

        rlCollapseView = mFloatingView.findViewById(R.id.collapse_view);
        rlExpandedView = mFloatingView.findViewById(R.id.expanded_container);

        ivLogo = mFloatingView.findViewById(R.id.logo);
        ivBluetooth = mFloatingView.findViewById(R.id.ivBluetooth);
        ivECM = mFloatingView.findViewById(R.id.ivECM);
        ivClose = mFloatingView.findViewById(R.id.close_btn);
        ivCurrentStatus = mFloatingView.findViewById(R.id.ivCurrentStatus);
        tvUntilHOSViolation = mFloatingView.findViewById(R.id.tvUntilHOSViolatio);
        tvUserName = mFloatingView.findViewById(R.id.tvUserName);
        tvStatusCounter = mFloatingView.findViewById(R.id.tvStatusCounter);
        tvCurrentStatus = mFloatingView.findViewById(R.id.tvCurrentStatus);
        tvDriveCounter = mFloatingView.findViewById(R.id.tvDriveCounter);
        tvTotalDrive = mFloatingView.findViewById(R.id.tvTotalDrive);
        tvShiftCounter = mFloatingView.findViewById(R.id.tvShiftCounter);
        tvTotalShift = mFloatingView.findViewById(R.id.tvTotalShift);
        tvCycleCounter = mFloatingView.findViewById(R.id.tvCycleCounter);
        tvTotalCycle = mFloatingView.findViewById(R.id.tvTotalCycle);

        progressWheelDrive = mFloatingView.findViewById(R.id.progressWheelDrive);
        progressWheelShift = mFloatingView.findViewById(R.id.progressWheelShift);
        progressWheelCycle = mFloatingView.findViewById(R.id.progressWheelCycle);

        llCurrentBtn = mFloatingView.findViewById(R.id.llCurrentBtn);
        llGraphContainer = mFloatingView.findViewById(R.id.llGraphContainer);


        // The status button and the graph container open the main activity in the same way.
        llCurrentBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // eventTypeWidget is set only when updateCurrentStatus matches a status, so the
                // action is left unset while it is null.
                onClickButton(PrincipalActivity.class, eventTypeWidget != null ? eventTypeWidget.name() : null);
            }
        });

        llGraphContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onClickButton(PrincipalActivity.class, eventTypeWidget != null ? eventTypeWidget.name() : null);
            }
        });

        // stopSelf leads to onDestroy, which removes the window and unregisters the receiver.
        ivClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stopSelf();
            }
        });

        // Tapping the logo switches back to the collapsed layout; the root touch listener below
        // makes the opposite switch.
        ivLogo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rlCollapseView.setVisibility(View.VISIBLE);
                rlExpandedView.setVisibility(View.GONE);
            }
        });

        // The touch listener captures this final alias and changes its x and y, so the window's
        // position lives in this one params object across gestures.
        final WindowManager.LayoutParams finalParams = params;
        mFloatingView.findViewById(R.id.root_container).setOnTouchListener(new View.OnTouchListener() {

            // The window position and raw screen touch point recorded at ACTION_DOWN. Each move is
            // computed from them rather than added up event by event.
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Returning true for ACTION_DOWN makes the listener receive the rest of the
                    // gesture, including MOVE and UP.
                    case MotionEvent.ACTION_DOWN:
                        initialX = finalParams.x;
                        initialY = finalParams.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        // A gesture that travelled under 10 px on both axes counts as a tap. For
                        // example, down at (200, 300) and up at (205, 306) gives diffs of 5 and 6,
                        // so a collapsed view expands; an up at (230, 300) is a drag and leaves
                        // the layout as it is.
                        int diffX = (int) (event.getRawX() - initialTouchX);
                        int diffY = (int) (event.getRawY() - initialTouchY);

                        if (Math.abs(diffX) < 10 && Math.abs(diffY) < 10) {
                            if (isViewCollapsed()) {
                                //When user clicks on the image view of the collapsed layout,
                                //visibility of the collapsed layout will be changed to "View.GONE"
                                //and expanded view will become visible.
                                rlCollapseView.setVisibility(View.GONE);
                                rlExpandedView.setVisibility(View.VISIBLE);
                            }
                        }
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // The new position is the start position plus the finger's total travel.
                        // For example, start x 0 and a touch moving from 200 to 260 raw gives x =
                        // 60.
                        finalParams.x = initialX + (int) (event.getRawX() - initialTouchX);
                        finalParams.y = initialY + (int) (event.getRawY() - initialTouchY);
                        mWindowManager.updateViewLayout(mFloatingView, finalParams);
                        return true;
                }
                return false;
            }
        });
    }

    /**
     * A missing floating view counts as collapsed. Otherwise it reads the visibility of
     * collapse_view by its id rather than through the field.
     */
    private boolean isViewCollapsed() {
        return mFloatingView == null || mFloatingView.findViewById(R.id.collapse_view).getVisibility() == View.VISIBLE;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because a service has no activity task to start into. The
     * action is the status name or null, and the "Launcher_Widget" extra marks the launch as
     * coming from this widget.
     */
    private void onClickButton(Class<?> c, String action) {
        Intent intent = new Intent(this, c);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(action);
        intent.putExtra("Launcher_Widget", true);
        // Uses request code 0 with FLAG_IMMUTABLE. If send throws CanceledException, the exception
        // is only logged.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            ApolloLogger.getInstance().e(FloatingSmallViewService.class.getSimpleName(), "Exception", e);
        }
        // The service stops after the launch attempt whether or not send succeeded, so the overlay
        // closes once the app is asked to open.
        stopSelf();
    }

    /**
     * Refreshes only when the singleton exists and has an active driver; otherwise the views keep
     * whatever they showed before.
     */
    private void updateViewInfo() {
        try {
            MySingleton mMySingleton = MySingleton.getInstance();

            if (mMySingleton != null && mMySingleton.getActiveDriver() != null) {

                WidgetStatus widgetStatus = mMySingleton.getWidgetStatus();

                updateTextViolation(widgetStatus.getNextViolation());
                updateTextUserName(widgetStatus.getUserName());
                updateTextTimeStatus(widgetStatus.getTimeStatus());
                updateECMImage(widgetStatus.isActiveECM());
                updateBluetoothImage(widgetStatus.isActiveBluetooth());
                // If any step throws, the remaining updates are skipped, and the exception goes to
                // Crashlytics and to the local logger.
                updateCurrentStatus(widgetStatus);
                updateProgressBar(widgetStatus);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("FloatingSmallViewService:updateViewInfo", e.getMessage());
            ApolloLogger.getInstance().e("FloatingSmallViewService", "Exception", e);
        }
    }

    public void updateTextViolation(String hos) {

        tvUntilHOSViolation.setText(hos);
    }

    public void updateTextUserName(String userName) {

        tvUserName.setText(userName);
    }

    public void updateTextTimeStatus(String time) {

        tvStatusCounter.setText(time);
    }

    /**
     * True shows the green connected icon, and false shows the red disabled one. A null Boolean
     * throws while unboxing, and updateViewInfo then catches it.
     */
    public void updateBluetoothImage(Boolean isBeaconEnabled) {

        if (isBeaconEnabled == true) ivBluetooth.setImageResource(R.drawable.ic_bluetooth_connected_green_24dp);
        else ivBluetooth.setImageResource(R.drawable.ic_bluetooth_disabled_red_24dp);
    }

    public void updateECMImage(Boolean isActiveECM) {

        if (isActiveECM == true) ivECM.setImageResource(R.drawable.ic_ecm_enabled_green_24dp);
        else ivECM.setImageResource(R.drawable.ic_ecm_disabled_red_24dp);
    }

    /**
     * Each gauge shows its formatted current hours, its total with an "H" suffix (11 becomes
     * "11H") and a coloured ring. Drive and shift turn yellow at max-2 and red at max-1. Cycle
     * uses max-12 and max-6, so a cycle maximum of 70 is yellow from 58 up to just below 64, and
     * red from 64.
     */
    public void updateProgressBar(WidgetStatus widgetStatus) {

        if (widgetStatus != null) {
            try {
                TimeFormatter tf = new TimeFormatter();
                String time = tf.getFormattedValue((float) widgetStatus.getCurrentAmountDriving());
                tvDriveCounter.setText(time);
                tvTotalDrive.setText(String.valueOf(widgetStatus.getDrivingShiftHoursAmount()) + "H");
                InitGraph(progressWheelDrive, widgetStatus.getCurrentAmountDriving(), widgetStatus.getDrivingShiftHoursAmount(), widgetStatus.getDrivingShiftHoursAmount() - 2, widgetStatus.getDrivingShiftHoursAmount() -1, false);

                time = tf.getFormattedValue((float) widgetStatus.getCurrentAmountShift());
                tvShiftCounter.setText(time);
                tvTotalShift.setText(String.valueOf(widgetStatus.getOnDutyShiftHoursAmount()) + "H");
                InitGraph(progressWheelShift, widgetStatus.getCurrentAmountShift(), widgetStatus.getOnDutyShiftHoursAmount(), widgetStatus.getOnDutyShiftHoursAmount() - 2, widgetStatus.getOnDutyShiftHoursAmount() - 1, false);

                time = tf.getFormattedValue((float) widgetStatus.getCurrentAmountCycle());
                tvCycleCounter.setText(time);
                tvTotalCycle.setText(String.valueOf(widgetStatus.getCycleHoursAmount()) + "H");
                InitGraph(progressWheelCycle, widgetStatus.getCurrentAmountCycle(), widgetStatus.getCycleHoursAmount(), widgetStatus.getCycleHoursAmount() - 12, widgetStatus.getCycleHoursAmount() - 6, false);
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("FloatingSmallViewService: updateProgressBar", e.getMessage());
                ApolloLogger.getInstance().e("FloatingSmallViewService", "Exception", e);
            }
        }
    }

    /**
     * Checks ON, D, OFF, YM, PU, PS and SB in that order and applies the first that is true. If
     * none is true, the text, the icon and eventTypeWidget keep their previous values.
     */
    public void updateCurrentStatus(WidgetStatus widgetStatus) {

        if (widgetStatus != null) {
            try {
                if (widgetStatus.isON()) {
                    tvCurrentStatus.setText(R.string.on_duty);
                    ivCurrentStatus.setImageResource(R.drawable.on_duty);
                    eventTypeWidget = EventTypeWidget.ON;
                } else if (widgetStatus.isD()) {
                    tvCurrentStatus.setText(R.string.driving);
                    ivCurrentStatus.setImageResource(R.drawable.driving);
                    eventTypeWidget = EventTypeWidget.D;
                } else if (widgetStatus.isOFF()) {
                    tvCurrentStatus.setText(R.string.off_duty2);
                    ivCurrentStatus.setImageResource(R.drawable.off_duty);
                    eventTypeWidget = EventTypeWidget.OFF;
                } else if (widgetStatus.isYM()) {
                    tvCurrentStatus.setText(R.string.YM);
                    ivCurrentStatus.setImageResource(R.drawable.ym);
                    eventTypeWidget = EventTypeWidget.YM;
                } else if (widgetStatus.isPU()) {
                    tvCurrentStatus.setText(R.string.PU);
                    ivCurrentStatus.setImageResource(R.drawable.pu);
                    eventTypeWidget = EventTypeWidget.PU;
                } else if (widgetStatus.isPS()) {
                    tvCurrentStatus.setText(R.string.passenger);
                    ivCurrentStatus.setImageResource(R.drawable.seat_normal);
                    eventTypeWidget = EventTypeWidget.PS;
                } else if (widgetStatus.isSB()) {
                    tvCurrentStatus.setText(R.string.sleeper);
                    ivCurrentStatus.setImageResource(R.drawable.hotel);
                    eventTypeWidget = EventTypeWidget.SB;
                }
            }catch (Exception e){
                Utils.SendErrorToFirebaseCrashlytics("FloatingSmallViewService: updateCurrentStatus", e.getMessage());
                ApolloLogger.getInstance().e("FloatingSmallViewService", "Exception", e);
            }
        }
    }

    /**
     * The ring is green below limit1, yellow from limit1 up to just below limit2, and red at
     * limit2 or above. For example, with a drive maximum of 11, data 9.5 is yellow and 10 is red.
     * With disabled set, data and max become 0, so the ring stays green and the else branch below
     * runs. Then secondaryProgress animates from 0 over 2000 ms with deceleration.
     */
    private void InitGraph(ProgressBar graph, double data, int max, double limit1, double limit2, boolean disabled) {

        ObjectAnimator anim;
        try {
            Drawable d = ResourcesCompat.getDrawable(getResources(), R.drawable.circular_progress_bar_green, null);
            if (disabled) {
                data = 0;
                max = 0;
            } else if (data >= limit1 && data < limit2) {
                d = ResourcesCompat.getDrawable(getResources(), R.drawable.circular_progress_bar_yellow, null);
            } else if (data >= limit2) {
                d = ResourcesCompat.getDrawable(getResources(), R.drawable.circular_progress_bar_red, null);
            }

            graph.setProgressDrawable(d);

            // Below the maximum, the target is scaled through getCurrentProgress using the bar's
            // current progress. At or above the maximum, the target is the bar's current progress
            // itself.
            if (data < max) {
                anim = ObjectAnimator.ofInt(graph, "secondaryProgress", 0, getCurrentProgress(data, max, graph.getProgress(), graph.getMax()));
            } else {
                anim = ObjectAnimator.ofInt(graph, "secondaryProgress", 0, graph.getProgress());
            }

            anim.setDuration(2000);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.start();
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("FloatingSmallViewService: InitGraph", ex.getMessage());
            ApolloLogger.getInstance().e("FloatingSmallViewService", "Exception", ex);
        }
    }

    /**
     * Casts current to int before multiplying by min, then divides by max using integer division.
     * For example, current 5.7, min 100 and max 11 gives 5 * 100 = 500, and 500 / 11 = 45.
     */
    public int getCurrentProgress(double current, int max, int min, int actualMax) {
        return ((int) current * min) / max;
    }
}
