package apollo.hos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Instrumentation;
import android.appwidget.AppWidgetManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import apollo.hos.widget.AppWidget;

import bussinessLogic.DriverBL;
import modelClasses.Driver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import services.FloatingSmallViewService;

import testsupport.HomeScreenWidgets;
import testsupport.Phone;
import testsupport.Session;

import utils.MySingleton;

/**
 * From the start on the first UI: the small status window shown over other apps while
 * the app is in the background, and the home-screen widget that shows the driver's status and
 * changes it.
 */
@RunWith(RobolectricTestRunner.class)
public class OverlayWidgetTest {

    @After
    public void tearDown() {
        Session.stop();
    }

    private static int driverId() {
        return MySingleton.getInstance().getActiveDriver().getHosDriverId();
    }

    @Test
    public void theStatusWindowShowsOverOtherAppsWhileTheAppIsInTheBackground() throws Exception {
        Session.start();
        Activity main = Phone.logIn(Phone.DRIVER, Phone.DRIVER_PASSWORD);
        Phone.runServices();
        ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(WindowManager.class));
        int shown = windows.getViews().size();

        // The driver goes to the home screen: the main screen is paused and stopped.
        Instrumentation phone = InstrumentationRegistry.getInstrumentation();
        phone.callActivityOnPause(main);
        phone.callActivityOnStop(main);
        Session.pass(1);
        assertTrue(FloatingSmallViewService.isRunning());
        assertEquals(shown + 1, windows.getViews().size());
        View overlay = windows.getViews().get(windows.getViews().size() - 1);
        assertEquals(Phone.DRIVER, ((TextView) overlay.findViewById(R.id.tvUserName)).getText().toString());
        assertEquals(main.getString(R.string.off_duty2), ((TextView) overlay.findViewById(R.id.tvCurrentStatus)).getText().toString());

        // Back in the app, the window goes.
        phone.callActivityOnRestart(main);
        phone.callActivityOnStart(main);
        phone.callActivityOnResume(main);
        Session.pass(1);
        assertFalse(FloatingSmallViewService.isRunning());
        assertEquals(shown, windows.getViews().size());
    }

    @Test
    @Config(shadows = HomeScreenWidgets.class)
    public void theWidgetShowsTheStatusAndItsButtonsChangeIt() throws Exception {
        Session.start();
        Phone.logIn(Phone.DRIVER, Phone.DRIVER_PASSWORD);
        Phone.runServices();

        // The driver places the widget on the home screen.
        int widgetId = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
                .createWidget(AppWidget.class, R.layout.app_widget);
        View widget = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(widgetId);
        assertEquals(Phone.DRIVER, ((TextView) widget.findViewById(R.id.tvUserName)).getText().toString());
        assertEquals(R.drawable.selectedcircle, shadowOf(widget.findViewById(R.id.btnOff).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.unselected, shadowOf(widget.findViewById(R.id.btnOn).getBackground()).getCreatedFromResId());

        // On duty from the widget: the main screen opens and asks as for its own button.
        Phone.idle(1000);
        widget.findViewById(R.id.btnOn).performClick();
        Activity main = Phone.next();
        for (int step = 0; step < 4 && Phone.dialog(main) != null; step++) {
            EditText odometer = Phone.dialog(main).findViewById(R.id.etOdometer);
            if (odometer != null) {
                odometer.setText("100000");
                ((EditText) Phone.dialog(main).findViewById(R.id.etOdometerConfirmation)).setText("100000");
            }
            Phone.click(main, main.getString(R.string.ok));
        }
        assertEquals("ON", DriverBL.GetNewDutyStatus(driverId()));
        assertEquals(R.drawable.selected, shadowOf(widget.findViewById(R.id.btnOn).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.unselectedcircle, shadowOf(widget.findViewById(R.id.btnOff).getBackground()).getCreatedFromResId());

        // The main screen's clocks reach the widget: the time in status and the next violation.
        assertTrue(Phone.waitFor(() -> !((TextView) widget.findViewById(R.id.tvStatusCounter)).getText().toString().isEmpty()
                && !((TextView) widget.findViewById(R.id.tvUntilHOSViolation)).getText().toString().isEmpty(), 20000));
    }

    @Test
    public void theMainScreenOpenedFromANotificationStillAsksForAPermissionTakenBack() throws Exception {
        Session.start();
        Phone.logIn(Phone.DRIVER, Phone.DRIVER_PASSWORD);
        Phone.runServices();
        Application app = RuntimeEnvironment.getApplication();
        // A driver under the Canadian rule set, whose profile still says the United States.
        Driver driver = MySingleton.getInstance().getActiveDriver();
        driver.setRuleSet(5);
        DriverBL.UpdateDriver(driver);
        // The driver has since taken the app's Bluetooth permission back.
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);

        // In Windsor, Ontario the app asks to change the jurisdiction; the driver taps Change profile.
        Session.fixAt(42.3010, -83.0300);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertTrue(Phone.waitFor(() -> shadowOf(notifications).getNotification(7) != null, 10000));
        shadowOf(notifications).getNotification(7).actions[0].actionIntent.send();
        Phone.idle(300);
        Activity main = Phone.next();
        assertNotNull(Phone.texts(main), Phone.find(main, "Bluetooth Permission Required"));
    }
}
