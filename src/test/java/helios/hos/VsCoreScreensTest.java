package helios.hos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import apollo.hos.R;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;

import helios.hos.ui.activity.VsAddEditStatusActivity;
import helios.hos.ui.activity.VsChangeStatusActivity;
import helios.hos.ui.activity.VsDriverProfileActivity;
import helios.hos.ui.activity.VsGeolocationActivity;
import helios.hos.ui.activity.VsLogDetailsActivity;
import helios.hos.ui.activity.VsLogsActivity;
import helios.hos.ui.activity.VsMainActivity;
import helios.hos.ui.activity.VsShipmentsActivity;
import helios.hos.ui.activity.VsTimeRemainingActivity;

import java.lang.reflect.Field;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.VehicleProfile;
import modelClasses.event.Event;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import utils.MyApplication;
import utils.MySingleton;

/**
 * The Vs UI core screens under Robolectric: each opens with its layout for a logged-in driver, and
 * the main screen's status change goes from off duty to on duty through the change status screen
 * (confirmation, on-duty remark, location and odometer), then its pages and drawer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VsCoreScreensTest {
    private static final int DRIVER_ID = 4711;
    private Driver driver;

    @Before
    public void setUp() throws Exception {
        Field context = MyApplication.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());

        driver = new Driver();
        driver.setHosDriverId(DRIVER_ID);
        driver.setFirstName("Jo");
        driver.setLastName("Morales");
        driver.setRuleSet(1);
        driver.setActive(1);
        DriverBL.AddDriver(driver);
        MySingleton.getInstance().setActiveDriver(driver);

        VehicleProfile vehicleProfile = new VehicleProfile();
        vehicleProfile.setTractorNumber("T-100");
        MySingleton.getInstance().setVehicleProfile(vehicleProfile);

        DriverAcum acum = new DriverAcum();
        acum.setHosDriverId(DRIVER_ID);
        DriverAcumBL.AddDriverAcum(acum);

        Event off = new Event();
        off.setHosDriverId(DRIVER_ID);
        off.setHosRuleSetId(1);
        off.setEventType(1);
        off.setEventCode(1);
        off.setEventStatus(1);
        off.setNewDriverStatus("OFF");
        off.setTimestamp(System.currentTimeMillis() / 1000 - 7200);
        EventBL.AddEvent(off);
    }

    @Test
    public void screensOpenWithTheirLayouts() {
        // VsLogsActivity lists the days; VsLogDetailsActivity shows the first of them.
        Class<?>[] screens = {VsMainActivity.class, VsChangeStatusActivity.class, VsAddEditStatusActivity.class,
                VsLogsActivity.class, VsLogDetailsActivity.class, VsTimeRemainingActivity.class, VsDriverProfileActivity.class,
                VsGeolocationActivity.class, VsShipmentsActivity.class};
        for (Class<?> screen : screens) {
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<? extends Activity>) screen).setup().get();
            assertFalse(screen.getSimpleName(), activity.isFinishing());
            assertNotNull(screen.getSimpleName(), activity.findViewById(android.R.id.content));
        }
    }

    @Test
    public void changeStatusFromMainScreen() {
        assertEquals("OFF", EventBL.GetNewDutyStatus(EventBL.GetLastActiveDutyStatus(driver, true)));

        VsMainActivity main = Robolectric.buildActivity(VsMainActivity.class).setup().get();
        assertEquals("OFF", ((TextView) main.findViewById(R.id.mtvHomeCurrentStatus)).getText().toString());
        main.findViewById(R.id.mbChangeStatus).performClick();
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(VsChangeStatusActivity.class.getName(), next.getComponent().getClassName());

        VsChangeStatusActivity changeStatus = Robolectric.buildActivity(VsChangeStatusActivity.class, next).setup().get();
        changeStatus.findViewById(R.id.llOnDuty).performClick();
        ShadowLooper.idleMainLooper();
        // Confirm on duty.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The on-duty remark.
        AlertDialog remark = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) remark.findViewById(R.id.cbPreTi)).setChecked(true);
        remark.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // No GPS city and no odometer reading: both are asked for.
        TextInputLayout location = changeStatus.findViewById(R.id.tilLocation);
        assertEquals(View.VISIBLE, location.getVisibility());
        location.getEditText().setText("Springfield, IL");
        ((TextInputLayout) changeStatus.findViewById(R.id.tilOdometer)).getEditText().setText("1000");
        ((TextInputLayout) changeStatus.findViewById(R.id.tilOdometerConfirmation)).getEditText().setText("1000");
        changeStatus.findViewById(R.id.mbSave).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(changeStatus.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(changeStatus).getResultCode());
        Event last = EventBL.GetLastActiveDutyStatus(driver, true);
        assertEquals("ON", EventBL.GetNewDutyStatus(last));

        Shadows.shadowOf(main).receiveResult(next, Shadows.shadowOf(changeStatus).getResultCode(), Shadows.shadowOf(changeStatus).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals("ON", ((TextView) main.findViewById(R.id.mtvHomeCurrentStatus)).getText().toString());

        // Violations page, then Back to the home panel.
        NavigationView navigationView = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(navigationView.getMenu().findItem(R.id.ViolationMenu));
        assertNotNull(main.findViewById(R.id.lvViolations));
        assertNotNull(VsMainActivity.uiRefreshPage);
        main.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(View.VISIBLE, main.findViewById(R.id.svHome).getVisibility());
        assertNull(VsMainActivity.uiRefreshPage);

        main.onNavigationItemSelected(navigationView.getMenu().findItem(R.id.ShipmensMenu));
        assertEquals(VsShipmentsActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
