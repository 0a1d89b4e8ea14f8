package apollo.hos;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import bussinessLogic.AssetBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.HosClientBL;
import distance.ShortHaulComplianceChecker;
import helios.hos.ui.activity.VsMainActivity;
import modelClasses.Asset;
import modelClasses.Driver;
import modelClasses.event.Event;
import receivers.HosLinkReceiver;
import services.AlarmService;
import testsupport.Phone;
import testsupport.Session;
import utils.MySingleton;
import utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Start and log in: the launcher's login screen of each UI, and the stand-in's driver logged
 * in from it through the server configuration, LogInMOA2 and the data download to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @After
    public void tearDown() {
        Phone.stop();
    }

    @Test
    public void eachUiStartsOnItsLoginScreenAndANewPhoneAsksToBeConfigured() throws Exception {
        Phone.start(false);
        LoginActivity old = Phone.openLogin();
        assertEquals(View.VISIBLE, old.findViewById(R.id.etUser).getVisibility());
        assertEquals(View.VISIBLE, old.findViewById(R.id.btnLogin).getVisibility());
        assertNotNull(Phone.find(old, old.getString(R.string.eld_not_configured)));

        Utils.SaveKey("WithoutDonutsConfig", "true");
        LoginActivity vs = Phone.openLogin();
        assertEquals(View.VISIBLE, vs.findViewById(R.id.tilUsername).getVisibility());
        assertEquals(View.VISIBLE, vs.findViewById(R.id.mbLogin).getVisibility());
    }

    @Test
    public void driverLogsInToTheMainScreenWithTheCarrierDataStored() throws Exception {
        String backend = Phone.start(false);
        Activity main = Phone.logIn(Phone.DRIVER, Phone.DRIVER_PASSWORD);

        assertTrue(main instanceof PrincipalActivity);
        assertNotNull(Phone.texts(main), Phone.find(main, "Julia Morales"));
        // The server configuration pointed the web services at the carrier's server.
        assertEquals(backend, Utils.GetValue("URL_HOS"));
        Driver driver = DriverBL.GetActiveDriver();
        assertEquals(Phone.DRIVER_ID, driver.getHosDriverId());
        assertEquals(1, driver.getLogged());
        assertEquals("Prairie Line Freight", HosClientBL.GetHosClientById(driver.getHosClientId()).getCarrierName());
        List<String> assets = new ArrayList<>();
        for (Asset asset : AssetBL.GetAssets()) assets.add(asset.getNumber());
        assertTrue(assets.toString(), assets.contains("TR-118") && assets.contains("TL-4052"));
        assertEquals(Phone.TRACTOR, MySingleton.getInstance().getVehicleProfile().getTractorNumber());
        List<String> statuses = new ArrayList<>();
        for (Event event : EventBL.GetAllEventByTimestamp(Phone.DRIVER_ID, 0, Long.MAX_VALUE)) statuses.add(event.getNewDriverStatus());
        assertTrue(statuses.toString(), statuses.contains("LOG_IN"));
    }

    @Test
    public void aRequiredUpdateShowsOneNoticeEachTimeTheMainScreenComesBack() throws Exception {
        Phone.start(false);
        Activity main = Phone.logIn(Phone.DRIVER, Phone.DRIVER_PASSWORD);
        // The server's answer to the app's version check, as the app keeps it: this version must
        // be updated.
        Utils.SaveKey("UpdateAppData", "{\"code\":3,\"message\":\"Update the app to go on\",\"minAppVersion\":" + (Utils.GetVersionCode() + 1) + "}");

        // The driver switches to another app and back, twice.
        Instrumentation phone = InstrumentationRegistry.getInstrumentation();
        for (int i = 0; i < 2; i++) {
            phone.callActivityOnPause(main);
            phone.callActivityOnResume(main);
            Phone.idle(100);
        }
        int notices = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && message != null && "Update the app to go on".equals(message.getText().toString())) notices++;
        }
        assertEquals(1, notices);
    }

    @Test
    public void aCompanionAppLogsTheDriverInToTheVsMainScreenOfANewPhone() throws Exception {
        // An asphalt paving driver, whom the login puts on short haul.
        Session.start("ruleSet", "13");
        Utils.SaveKey("WithoutDonutsConfig", "true");
        // The companion app's link: the login screen takes the credentials, configures the phone
        // as an ELD and logs in. The link names a language other than the phone's, so the screen
        // restarts in it and the restarted screen logs in.
        new HosLinkReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent("ACTION_LOGIN_DRIVER")
                .putExtra("user", Phone.DRIVER).putExtra("password", Phone.DRIVER_PASSWORD).putExtra("language", "es"));
        assertTrue(Phone.<LoginActivity>next().isFinishing());
        Activity main = Phone.toMainScreen(Phone.next());

        assertTrue(main instanceof VsMainActivity);
        assertNotNull(Phone.texts(main), Phone.find(main, "Julia Morales"));
        // The restarted screen alone logged in: no second login opened another vehicle profile.
        assertNull(Phone.peekNext());
        // The login screen opened on a phone not yet an ELD, so the main screen starts the app's
        // service loop.
        assertTrue(Phone.runs(AlarmService.class));
        // The main screen watches the short haul's 14 hours.
        assertTrue(ReflectionHelpers.getField(ShortHaulComplianceChecker.getInstance(), "monitoring"));
    }

    @Test
    public void anUnknownUserAndAWrongPasswordAreRefusedWithTheServersMessage() throws Exception {
        Phone.start(false);
        LoginActivity login = Phone.openLogin();
        // The server configuration knows no such user.
        Phone.typeCredentials(login, "jmorales2", Phone.DRIVER_PASSWORD);
        Phone.clickLogin(login);
        Phone.click(login, login.getString(R.string.configure));
        TextView error = login.findViewById(R.id.tvLoginError);
        assertTrue(Phone.waitFor(() -> error.getText().length() > 0, 10000));
        assertEquals("The user name is not registered.", error.getText().toString());
        assertEquals("", Utils.GetValue("URL_HOS"));

        Phone.configureEld(login, Phone.DRIVER, Phone.DRIVER_PASSWORD);
        Phone.typeCredentials(login, Phone.DRIVER, "Haul2023!");
        Phone.clickLogin(login);

        assertTrue(Phone.waitFor(() -> error.getText().length() > 0, 10000));
        assertEquals("Invalid username or password.", error.getText().toString());
        assertNull(Phone.peekNext());
        assertTrue(DriverBL.GetDrivers().isEmpty());
    }

    @Test
    public void aCoDriverLogsInBesideTheDriverFromTheMainScreen() throws Exception {
        Phone.start(false);
        Activity main = Phone.logIn(Phone.DRIVER, Phone.DRIVER_PASSWORD);
        Phone.click(main, R.id.btnDriver);
        Activity coDriverLogin = Phone.next();
        assertTrue(coDriverLogin instanceof CoDriverActivity);

        // The driver already logged in is not taken as the co-driver.
        login(coDriverLogin, Phone.DRIVER, Phone.DRIVER_PASSWORD);
        assertEquals(coDriverLogin.getString(R.string.driver_already_logged_in, Phone.DRIVER),
                ((TextView) coDriverLogin.findViewById(R.id.tvLoginError)).getText().toString());

        login(coDriverLogin, Phone.CO_DRIVER, Phone.CO_DRIVER_PASSWORD);
        assertTrue(Phone.waitFor(coDriverLogin::isFinishing, 20000));
        assertEquals(Phone.DRIVER_ID, MySingleton.getInstance().getActiveDriver().getHosDriverId());
        assertEquals(Phone.CO_DRIVER_ID, MySingleton.getInstance().getCoDriver().getHosDriverId());
        assertEquals(2, DriverBL.GetDrivers().size());
        List<String> statuses = new ArrayList<>();
        for (Event event : EventBL.GetAllEventByTimestamp(Phone.CO_DRIVER_ID, 0, Long.MAX_VALUE)) statuses.add(event.getNewDriverStatus());
        assertTrue(statuses.toString(), statuses.contains("LOG_IN"));
    }

    @Test
    public void aSupportUserLogsInToSetUpTheVehicle() throws Exception {
        Phone.start(false);
        LoginActivity login = Phone.openLogin();
        Phone.configureEld(login, Phone.DRIVER, Phone.DRIVER_PASSWORD);
        Phone.click(login, R.id.btnSupport);
        Activity support = Phone.next();
        assertTrue(support instanceof LoginSupportActivity);

        login(support, "support.desk", "Assist2023!");
        TextView error = support.findViewById(R.id.tvLoginError);
        assertTrue(Phone.waitFor(() -> error.getText().length() > 0, 10000));
        assertEquals("Invalid username or password.", error.getText().toString());

        login(support, "support.desk", "Assist2024!");
        assertTrue(Phone.texts(support), Phone.waitFor(() -> Phone.peekNext() != null, 10000));
        Activity vehicleProfile = Phone.next();
        assertTrue(vehicleProfile instanceof VehicleProfileActivity);
        assertEquals("support", vehicleProfile.getIntent().getStringExtra("origin"));
        assertTrue(MySingleton.getInstance().isLoginSupport());
        assertEquals("Prairie Line Freight", MySingleton.getInstance().getHosAppClient().getCarrierName());
    }

    /** Types the credentials on a screen with the old login fields and clicks its Login button. */
    private static void login(Activity screen, String user, String password) {
        ((EditText) screen.findViewById(R.id.etUser)).setText(user);
        ((EditText) screen.findViewById(R.id.etPass)).setText(password);
        Phone.click(screen, R.id.btnLogin);
    }
}
