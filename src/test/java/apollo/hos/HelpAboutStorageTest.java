/*
 * Drives the app under Robolectric from a logged-in main screen through its drawer. It checks the
 * about screen's version, mobile id, carrier and ELD registration, and the help page loaded in a
 * WebView, both as its own screen and inside the main screen. It also checks the storage settings
 * screen, which the drawer hides in this build, by opening that screen directly. Each test begins
 * with Phone.start, whose flag picks the main screen the login opens, and the shared tearDown
 * stops that session after it.
 */
package apollo.hos;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import testsupport.Phone;
import utils.MySingleton;
import utils.StorageSetting;
import utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Help, support and about (the support user's login is in LoginTest) and storage setting,
 * from the main screen's drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpAboutStorageTest {
    /**
     * The address every help check expects the WebView to have loaded last.
     */
    private static final String HELP_PAGE = "https://help.example";

    @After
    public void tearDown() {
        // Runs after every test, pass or fail, to stop the session its Phone.start began.
        Phone.stop();
    }

    @Test
    public void aboutShowsThisEldAndHelpOpensTheHelpPage() throws Exception {
        Phone.start(false);
        Activity main = Phone.logIn(Phone.DRIVER, Phone.DRIVER_PASSWORD);

        // The drawer item opens the about screen as a new activity, which Phone.next returns.
        Phone.menu(main, R.id.AboutEld);
        Activity about = Phone.next();
        assertEquals(Utils.GetVersionName(), text(about, R.id.tvAppVersion));
        assertEquals(MySingleton.getInstance().getMobileId(), text(about, R.id.tvMobileId));
        assertEquals("Prairie Line Freight", text(about, R.id.tvCarrierName));
        // The ELD's registration for the driver's country, as the login's certifications list it.
        assertEquals("PLBAND", text(about, R.id.tvEldIdentifier));

        Phone.menu(main, R.id.helpAndSupport);
        Activity help = Phone.next();
        // The shadow reports the URL this WebView last loaded, so no page has to be fetched.
        assertEquals(HELP_PAGE, Shadows.shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void theVsMainScreenShowsTheHelpPage() throws Exception {
        // Started with true, the help page shows in a WebView on the main screen itself rather
        // than in a new activity.
        Phone.start(true);
        Activity main = Phone.logIn(Phone.DRIVER, Phone.DRIVER_PASSWORD);

        Phone.menu(main, R.id.helpAndSupport);
        WebView page = main.findViewById(R.id.webView);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(HELP_PAGE, Shadows.shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void storageSettingsAreForTestingBuildsAndSetTheStorageCheck() throws Exception {
        Phone.start(false);
        Activity main = Phone.logIn(Phone.DRIVER, Phone.DRIVER_PASSWORD);
        NavigationView drawer = Phone.openDrawer(main);
        // This is not a testing build: the drawer does not offer the storage settings.
        assertFalse(drawer.getMenu().findItem(R.id.StorageSetting).isVisible());

        // A testing build opens them; the storage check then uses what is saved.
        Activity settings = Robolectric.buildActivity(StorageSettingActivity.class).setup().get();
        ((EditText) settings.findViewById(R.id.etStorageValue)).setText("2");
        ((Spinner) settings.findViewById(R.id.spStorageUnit)).setSelection(1);
        ((EditText) settings.findViewById(R.id.etCheckTimer)).setText("30");
        ((Spinner) settings.findViewById(R.id.spTimeUnit)).setSelection(1);
        // Saving 2 with unit position 1 (GB, as read back below) and 30 with time position 1 gives
        // the values checked next: 2 × 1024 × 1024 = 2,097,152 and 30 × 60 = 1800.
        Phone.click(settings, R.id.btnSave);

        assertEquals(2L * 1024 * 1024, StorageSetting.INSTANCE.getStorageValue());
        assertEquals(30L * 60, StorageSetting.INSTANCE.getStorageMalFunctionCheckTime());
        // A fresh instance of the screen must show the saved value and unit, so the save outlives
        // the activity that made it.
        Activity reopened = Robolectric.buildActivity(StorageSettingActivity.class).setup().get();
        assertEquals("2", text(reopened, R.id.etStorageValue));
        assertEquals("GB", ((Spinner) reopened.findViewById(R.id.spStorageUnit)).getSelectedItem());
    }

    /**
     * Returns a view's text as a String, and fails with a ClassCastException if the id is not a
     * TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
