/*
 * Shows a draggable overlay window above other apps that mirrors the active driver's duty status
 * and offers shortcuts into the app's screens. onCreate registers a receiver for the
 * "updateServiceView" broadcast, builds the overlay in initUI, then fills it through
 * updateViewInfo. Each later broadcast reruns updateViewInfo, which reads the WidgetStatus held by
 * MySingleton, sets texts, icons and button backgrounds, and rewires the click listeners. Every
 * status or menu click goes through onClickButton, which launches an activity and then stops the
 * service, and onDestroy takes the overlay down. The view fields are assigned only in initUI, so
 * every update method depends on initUI having run first.
 */
package services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apollo.hos.DeviceListActivity;
import apollo.hos.DiagnosticDashboardActivity;
import apollo.hos.LogbookTabActivity;
import apollo.hos.PrincipalActivity;
import apollo.hos.R;
import apollo.hos.ReportsActivity;
import apollo.hos.RoadInspectionActivity;

import modelClasses.WidgetStatus;
import modelClasses.event.EventTypeWidget;

import utils.MySingleton;
import utils.Utils;

/**
 * Unbound service whose lifetime is the overlay's lifetime: the close icon and every shortcut
 * click call stopSelf, and teardown happens in onDestroy.
 */
public class FloatingViewService extends Service {

    /**
     * Assigned in initUI and used to add the overlay, move it while dragging and remove it on
     * destroy.
     */
    private WindowManager mWindowManager;
    /**
     * Root of the inflated overlay; null until initUI runs, which is why onDestroy and
     * isViewCollapsed check it.
     */
    private View mFloatingView;
    /**
     * The collapsed and expanded containers are toggled as a pair: the logo click shows the
     * collapsed one and a tap on the root shows the expanded one.
     */
    private RelativeLayout rlCollapseView;
    private RelativeLayout rlExpandedView;
    private ImageView ivLogo, ivBluetooth, ivECM;
    private ImageView ivClose;

    private TextView tvUntilHOSViolation;
    private TextView tvUserName;
    private TextView tvStatusCounter;

    private Button btnOn;
    private Button btnD;
    private Button btnSB;
    private Button btnPS;
    private Button btnOff;
    private Button btnYM;
    private Button btnPU;

    private LinearLayout llLogBook;
    private LinearLayout llInspection;
    private LinearLayout llReports;
    private LinearLayout llDevices;


    /**
     * Ignores null intents and any action other than "updateServiceView"; a matching broadcast
     * redraws the whole overlay from the current singleton state.
     */
    private BroadcastReceiver refreshViewReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if ("updateServiceView".equals(intent.getAction())) {
                    updateViewInfo();
                }
            }
        }
    };

    /**
     * Inflates the overlay, attaches it to the window manager, caches every child view and
     * installs the close, collapse and drag/tap handlers.
     */
    private void initUI() {
        LayoutInflater inflater = LayoutInflater.from(this);
        mFloatingView = inflater.inflate(R.layout.layout_floating_widget, null);
        WindowManager.LayoutParams params;
        // Check the OS Version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT
            );

        } else {
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT
            );
        }
        // Starts centered horizontally, 100 px below the top; x and y are offsets from this
        // gravity anchor, and the drag handler changes them later.
        params.gravity = Gravity.CENTER | Gravity.TOP;
        params.x = 0;
        params.y = 100;

        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mWindowManager.addView(mFloatingView, params);

        rlCollapseView = mFloatingView.findViewById(R.id.collapse_view);
        rlExpandedView = mFloatingView.findViewById(R.id.expanded_container);
        ivLogo = mFloatingView.findViewById(R.id.logo);
        ivBluetooth = mFloatingView.findViewById(R.id.ivBluetooth);
        ivECM = mFloatingView.findViewById(R.id.ivECM);

        ivClose = mFloatingView.findViewById(R.id.close_btn);
        btnOn = mFloatingView.findViewById(R.id.btnOn);
        btnD = mFloatingView.findViewById(R.id.btnD);
        btnSB = mFloatingView.findViewById(R.id.btnSB);
        btnPS = mFloatingView.findViewById(R.id.btnPS);
        btnOff = mFloatingView.findViewById(R.id.btnOff);
        btnYM = mFloatingView.findViewById(R.id.btnYM);
        btnPU = mFloatingView.findViewById(R.id.btnPU);

        llLogBook = mFloatingView.findViewById(R.id.llLogBook);
        llInspection = mFloatingView.findViewById(R.id.llInspection);
        llReports = mFloatingView.findViewById(R.id.llReports);
        llDevices = mFloatingView.findViewById(R.id.llDevices);

        tvUntilHOSViolation = mFloatingView.findViewById(R.id.tvUntilHOSViolatio);
        tvUserName = mFloatingView.findViewById(R.id.tvUserName);
        tvStatusCounter = mFloatingView.findViewById(R.id.tvStatusCounter);

        // Stopping the service leads to onDestroy, which removes the overlay and unregisters the
        // receiver.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopSelf();
            }
        });

        ivLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rlCollapseView.setVisibility(View.VISIBLE);
                rlExpandedView.setVisibility(View.GONE);
            }
        });

        // One handler on the root covers both dragging and tapping: ACTION_DOWN records the start,
        // ACTION_MOVE repositions the window, and ACTION_UP decides whether the gesture was a tap.
        mFloatingView.findViewById(R.id.root_container).setOnTouchListener(new View.OnTouchListener() {
            // Window position and finger position at ACTION_DOWN; every later event measures its
            // movement from these values.
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        initialX = params.x;
                        initialY = params.y;
                        // Raw coordinates are screen-based, so they stay stable while the window
                        // moves under the finger, unlike view-relative coordinates.
                        initialTouchX = motionEvent.getRawX();
                        initialTouchY = motionEvent.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        int Xdiff = (int) (motionEvent.getRawX() - initialTouchX);
                        int Ydiff = (int) (motionEvent.getRawY() - initialTouchY);
                        // A tap is movement under 10 px on both axes. For example, down at
                        // (200,300) and up at (206,295) gives diffs 6 and -5, so the overlay
                        // expands if it is collapsed. Up at (215,300) gives Xdiff 15, which counts
                        // as a drag and leaves the view as it was.
                        if (Math.abs(Xdiff) < 10 && Math.abs(Ydiff) < 10) {
                            if (isViewCollapsed()) {
                                rlCollapseView.setVisibility(View.GONE);
                                rlExpandedView.setVisibility(View.VISIBLE);
                            }
                        }
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // New position is the start position plus the finger delta: from (0,100)
                        // with the finger moved +40,-20 the window goes to (40,80), applied at
                        // once by updateViewLayout.
                        params.x = initialX + ((int) (motionEvent.getRawX() - initialTouchX));
                        params.y = initialY + ((int) (motionEvent.getRawY() - initialTouchY));
                        mWindowManager.updateViewLayout(mFloatingView, params);
                        return true;
                }
                // Other actions, such as cancel, are not consumed.
                return false;
            }
        });
    }

    /**
     * True when the overlay does not exist yet or its collapsed container is visible; the tap
     * handler expands only in that case.
     */
    private boolean isViewCollapsed() {
        return mFloatingView == null || mFloatingView.findViewById(R.id.collapse_view).getVisibility() == View.VISIBLE;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is used only in its started form.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // From API 26 the three-argument overload is used with the exported flag, so the
        // "updateServiceView" broadcast is delivered from any sender.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(refreshViewReceiver, new IntentFilter("updateServiceView"), Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(refreshViewReceiver, new IntentFilter("updateServiceView"));
        }
        // initUI must come before updateViewInfo because the update methods dereference the view
        // fields it assigns.
        initUI();
        updateViewInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; the overlay is removed only if initUI created
        // it.
        unregisterReceiver(refreshViewReceiver);
        if (mFloatingView != null) {
            mWindowManager.removeView(mFloatingView);
        }
    }

    /**
     * Wires the four menu entries to their own screens, but only when there is an active driver
     * and the status is not D; in every other case the listeners stay as they were. Logbook sends
     * code "1", inspection "3" and reports "4". Devices sends "5" to the device list when
     * Bluetooth is configured and "6" to the diagnostic dashboard otherwise.
     */
    public void registerMenuIntent() {

        Bundle bundle = new Bundle();
        bundle.putBoolean("Launcher_Widget", true);

        MySingleton singleton = MySingleton.getInstance();

        if (singleton != null && singleton.getActiveDriver() != null) {

            if (!singleton.getWidgetStatus().isD()) {
                llLogBook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onClickButton(LogbookTabActivity.class, "1");
                    }
                });


                llInspection.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onClickButton(RoadInspectionActivity.class, "3");
                    }
                });

                llReports.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onClickButton(ReportsActivity.class, "4");
                    }
                });

                if (Utils.isBluetoothConfig()) {
                    llDevices.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onClickButton(DeviceListActivity.class, "5");
                        }
                    });
                } else {
                    llDevices.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onClickButton(DiagnosticDashboardActivity.class, "6");
                        }
                    });
                }
            }
        }
    }


    /**
     * Builds an explicit intent for the activity with the choice code as its action and the
     * "Launcher_Widget" extra. NEW_TASK is required because the start comes from a service, not an
     * activity. Because the action is part of intent equality, each code gets its own
     * PendingIntent even though the request code is always 0. A cancelled send is only logged, and
     * the service stops either way, so the overlay closes after every choice.
     */
    private void onClickButton(Class<?> activity, String extra) {
        Intent intent = new Intent(this, activity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(extra);
        intent.putExtra("Launcher_Widget", true);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            ApolloLogger.getInstance().e(FloatingViewService.class.getSimpleName(), "Exception", e);
        }
        stopSelf();
    }

    /**
     * Points each status button at the given activity with the EventTypeWidget constant's name as
     * the action; every refresh replaces the previous listeners.
     */
    private void updateButtons(Class<?> activity) {
        btnOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickButton(activity, EventTypeWidget.ON.name());
            }
        });

        btnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickButton(activity, EventTypeWidget.OFF.name());
            }
        });

        btnD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickButton(activity, EventTypeWidget.D.name());
            }
        });

        btnPU.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickButton(activity, EventTypeWidget.PU.name());
            }
        });

        btnYM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickButton(activity, EventTypeWidget.YM.name());
            }
        });

        btnSB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickButton(activity, EventTypeWidget.SB.name());
            }
        });

        btnPS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickButton(activity, EventTypeWidget.PS.name());
            }
        });
    }

    /**
     * Routes all four menu entries to one activity with the same codes as registerMenuIntent,
     * except that devices always sends "5"; it is used while D is selected, so the menu goes to
     * PrincipalActivity.
     */
    private void updateMenuButtons(Class<?> activity) {
        llLogBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickButton(activity, "1");
            }
        });


        llInspection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickButton(activity, "3");
            }
        });

        llReports.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickButton(activity, "4");
            }
        });

        llDevices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickButton(activity, "5");
            }
        });
    }

    /**
     * With no singleton or no active driver nothing changes. Any exception thrown inside,
     * including one from a null status or null flag, is reported to Crashlytics and logged, not
     * rethrown, so a broadcast cannot crash the service.
     */
    private void updateViewInfo() {
        try {
            MySingleton singleton = MySingleton.getInstance();
            if (singleton != null && singleton.getActiveDriver() != null) {
                updateTextViolation(singleton.getWidgetStatus().getNextViolation());
                updateTextUserName(singleton.getWidgetStatus().getUserName());
                updateTextTimeStatus(singleton.getWidgetStatus().getTimeStatus());
                // Besides backgrounds, this call also settles menu routing through the D state, so
                // it has to run before registerMenuIntent below.
                updateButtonsBackground(MySingleton.getInstance().getWidgetStatus());

                // When D is not selected this rewires the same per-screen listeners again; when D
                // is selected it does nothing, so the PrincipalActivity routing set by
                // updateButtonsBackground stays in place.
                registerMenuIntent();
                updateButtons(PrincipalActivity.class);
                updateECMImage(singleton.getWidgetStatus().isActiveECM());
                updateBluetoothImage(singleton.getWidgetStatus().isActiveBluetooth());
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("FloatingViewService:updateViewInfo", e.getMessage());
            ApolloLogger.getInstance().e("FloatingViewService", "Exception", e);
        }
    }

    /**
     * Update status ecm Image
     *
     * @param ecm
     */
    public void updateECMImage(Boolean ecm) {

        // The Boolean is unboxed, so null throws here; under updateViewInfo that exception ends in
        // its catch.
        if (ecm) {
            ivECM.setImageResource(R.drawable.ic_ecm_enabled_green_24dp);
        } else {
            ivECM.setImageResource(R.drawable.ic_ecm_disabled_red_24dp);
        }
    }


    /**
     * Update status bluetooth Image
     *
     * @param bluetooth
     */
    public void updateBluetoothImage(Boolean bluetooth) {
        if (bluetooth) {
            ivBluetooth.setImageResource(R.drawable.ic_bluetooth_connected_green_24dp);
        } else {
            ivBluetooth.setImageResource(R.drawable.ic_bluetooth_disabled_red_24dp);
        }
    }

    /**
     * Update status buttons
     *
     * @param widgetStatus
     */
    public void updateButtonsBackground(WidgetStatus widgetStatus) {
        // ON, OFF and SB have only selected or unselected looks, and OFF uses the circle
        // drawables.
        if (widgetStatus.isON())
            btnOn.setBackgroundResource(R.drawable.selected);
        else
            btnOn.setBackgroundResource(R.drawable.unselected);

        if (widgetStatus.isOFF()) {
            btnOff.setBackgroundResource(R.drawable.selectedcircle);
        } else {
            btnOff.setBackgroundResource(R.drawable.unselectedcircle);
        }

        if (widgetStatus.isSB())
            btnSB.setBackgroundResource(R.drawable.selected);
        else
            btnSB.setBackgroundResource(R.drawable.unselected);

        // YM, PU, PS and D have three looks: when not enabled they show the disabled drawable
        // whatever their selection; otherwise they show selected or unselected.
        if (widgetStatus.isEnableYM()) {
            if (widgetStatus.isYM()) {
                btnYM.setBackgroundResource(R.drawable.selected);
            } else {
                btnYM.setBackgroundResource(R.drawable.unselected);
            }
        } else {
            btnYM.setBackgroundResource(R.drawable.enable_false);
        }

        updatePUButton(widgetStatus);

        if (widgetStatus.isEnablePS()) {
            if (widgetStatus.isPS()) {
                btnPS.setBackgroundResource(R.drawable.selected);
            } else {
                btnPS.setBackgroundResource(R.drawable.unselected);
            }
        } else {
            btnPS.setBackgroundResource(R.drawable.enable_false);
        }

        // D also chooses the menu routing: enabled and selected sends every menu entry to
        // PrincipalActivity. Otherwise registerMenuIntent restores the per-screen targets, and
        // since it re-checks isD itself, it wires nothing while D is set.
        if (widgetStatus.isEnableD()) {
            if (widgetStatus.isD()) {
                btnD.setBackgroundResource(R.drawable.selected);
                updateMenuButtons(PrincipalActivity.class);
            } else {
                btnD.setBackgroundResource(R.drawable.unselected);
                registerMenuIntent();
            }
        } else {
            btnD.setBackgroundResource(R.drawable.enable_false);
            registerMenuIntent();
        }
    }

    public void updatePUButton(WidgetStatus widgetStatus) {
        if (widgetStatus.isEnablePU()) {
            if (widgetStatus.isPU()) {
                btnPU.setBackgroundResource(R.drawable.selected);
            } else {
                btnPU.setBackgroundResource(R.drawable.unselected);
            }
        } else {
            btnPU.setBackgroundResource(R.drawable.enable_false);
        }
    }

    /**
     * Update text status time
     *
     * @param status
     */
    public void updateTextTimeStatus(String status) {
        // Shown exactly as given; any formatting of the time text comes from WidgetStatus.
        tvStatusCounter.setText(status);
    }

    public void updateTextUserName(String userName) {
        tvUserName.setText(userName);
    }

    public void updateTextViolation(String nextViolation) {
        tvUntilHOSViolation.setText(nextViolation);
    }

}
