/*
 * Base activity that other screens extend, which keeps the app-wide MySingleton pointed at
 * whichever of these activities was last created, resumed or paused. Before any resources load,
 * the activity is wrapped in the locale context. onCreate then applies the theme, the toolbar icon
 * and title, and the keep-screen-on flag. onStart registers a local broadcast receiver and onStop
 * removes it, so the two must stay paired. The remaining helpers set up a toolbar, drive a
 * SwipeRefreshLayout indicator, and reset the home-screen widget after logout.
 */
package utils;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import apollo.hos.PrincipalActivity;
import apollo.hos.R;
import apollo.hos.widget.AppWidget;

import modelClasses.WidgetStatus;

import services.ApolloLogger;
import services.FloatingSmallViewService;

public class MyActivity extends AppCompatActivity {
    private static final String TAG = "MyActivity";

    /**
     * Listens only for the "refreshViewECM" action; it is registered in onStart and unregistered
     * in onStop, so it receives nothing while the activity is stopped.
     */
    private BroadcastReceiver refreshViewECMReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "refreshViewECM".equals(intent.getAction())) {
                int hosDriverId = intent.getIntExtra("hosDriverId", 0);
                String isExpird = intent.getStringExtra("status");
            }
        }
    };

    /**
     * Reads the activity's own manifest label; a labelRes of 0 means the activity declares none,
     * so the current title is kept, and a lookup failure is ignored the same way.
     */
    private void resetTitle() {
        try {
            int labelRes = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).labelRes;
            if (labelRes != 0) {
                setTitle(labelRes);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // The context returned by LocaleManager.setLocale becomes this activity's base, so strings
        // and other resources the activity loads are resolved through it.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Utils.setViewAppTheme(this, R.style.AppTheme, R.style.AppThemeDayNight);

            ApolloLogger.getInstance().e(TAG, "onCreate");
            // Recording this activity on create, pause and resume means the singleton always holds
            // the most recent of these activities to pass through a lifecycle step.
            MySingleton.getInstance().setFlagStartActivity(true);
            MySingleton.getInstance().setCurrentForegroundActivity(this);

            // Compares exact class names, so only PrincipalActivity itself skips the icon and
            // title setup; a subclass of PrincipalActivity has a different name and still gets
            // them.
            if (!PrincipalActivity.class.getName().equals(getClass().getName())) {
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayShowHomeEnabled(true);
                    actionBar.setIcon(R.drawable.action_bar_icon);
                }

                resetTitle();
            }

            // The match is exact and case-sensitive, so any value other than "ON" clears the flag;
            // a null config throws on equals and lands in the catch below.
            if (MySingleton.getInstance().getScreenConfig().equals("ON")) {
                getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MyActivity.onCreate: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        MySingleton.getInstance().clearFlagStartActivity(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            MySingleton.getInstance().setFlagStartActivity(true);
            MySingleton.getInstance().setCurrentForegroundActivity(this);

            // Runs on every resume, and the floating view service is stopped each time;
            // stopService on a service that is not running simply has no effect.
            Utils.StartAlarmService();

            Intent serviceFloatingSmallView = new Intent(MyActivity.this, FloatingSmallViewService.class);
            stopService(serviceFloatingSmallView);

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MyActivity.onResume: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // From API 26 on, the flagged overload with RECEIVER_NOT_EXPORTED keeps other apps'
        // broadcasts out; older versions fall back to the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(refreshViewECMReceiver, new IntentFilter("refreshViewECM"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(refreshViewECMReceiver, new IntentFilter("refreshViewECM"));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Must match the registration in onStart, since unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(refreshViewECMReceiver);
    }

    public void setupToolBar(Toolbar toolbar) {
        // Setup toolbar
        setSupportActionBar(toolbar);
        // SRC_ATOP paints white only where the back drawable is opaque, keeping the arrow's shape
        // while changing its colour.
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.back);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        // Non-null here because setSupportActionBar was just given the toolbar.
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void startRefreshingIndicator(SwipeRefreshLayout swipeRefreshLayout) {
        // Disabling the layout stops the user from starting a second pull-to-refresh while the
        // indicator is shown; setRefreshing is posted so it runs after the current UI message has
        // finished.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    public void stopRefreshingIndicator(SwipeRefreshLayout swipeRefreshLayout) {
        // Re-enables the swipe gesture and hides the spinner, undoing startRefreshingIndicator.
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Does nothing unless a widget id has been stored; otherwise it clears the shared status,
     * stores it back, and redraws every widget section with the application context.
     */
    public static void updateWidgetLogout() {
        if (MySingleton.getInstance().getWidgetStatus().getmAppWidgetId() != AppWidgetManager.INVALID_APPWIDGET_ID) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(MyApplication.GetAppContext());

            WidgetStatus status = MySingleton.getInstance().getWidgetStatus();
            status.resetAll();

            MySingleton.getInstance().setWidgetStatus(status);

            AppWidget.updateButtonsBackground(MyApplication.GetAppContext(), appWidgetManager, status);
            AppWidget.updateTextTimeStatus(MyApplication.GetAppContext(), appWidgetManager, status);
            AppWidget.updateTextViolation(MyApplication.GetAppContext(), appWidgetManager, status);
            AppWidget.updateTextUserName(MyApplication.GetAppContext(), appWidgetManager, status);
            AppWidget.updateButtonsLogout(MyApplication.GetAppContext(), appWidgetManager, status.getmAppWidgetId());
        }
    }
}
