/*
 * Runs the Utils and Core helpers inside a plain Robolectric Application, with MyApplication's
 * static context pointed at that app before each test. Each test feeds fixed inputs and compares
 * exact outputs. The last test shows three alerts of one motive in a row and counts how many
 * dialogs are still showing.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.event.Event;

/**
 * The rules of the shared helpers the jobs rest on: stored settings, unit conversions, the date
 * and time helpers of the logs, ELD record values and the code tables.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilsTest {

    /**
     * Runs before every test: Robolectric builds a new application for each test, so the static
     * field must point at the current one and not at an earlier test's app.
     */
    @Before
    public void setUp() throws Exception {
        // Utils reaches the app through MyApplication's context, which the app's onCreate sets.
        Field context = MyApplication.class.getDeclaredField("context");
        // setAccessible lets the set below succeed whatever access the field declares.
        context.setAccessible(true);
        // The field is static, so the receiver passed to set is null.
        context.set(null, RuntimeEnvironment.getApplication());
    }

    @Test
    public void settingsRoundTrip() {
        // A key never stored reads back as the empty string, not null, and removing a key returns
        // it to that state.
        assertEquals("", Utils.GetValue("URL_HOS"));
        Utils.SaveKey("URL_HOS", "http://127.0.0.1:8080");
        assertEquals("http://127.0.0.1:8080", Utils.GetValue("URL_HOS"));
        Utils.RemoveValue("URL_HOS");
        assertEquals("", Utils.GetValue("URL_HOS"));
    }

    @Test
    public void configurationsTakeTheirDefaultsUntilStored() {
        // With neither key stored, BluetoothConfig defaults to true and WithoutDonutsConfig to
        // false; storing the strings "true" or "false" overrides each one.
        assertTrue(Utils.isBluetoothConfig());
        assertFalse(Utils.isWithoutDonutsConfig());
        Utils.SaveKey("WithoutDonutsConfig", "true");
        Utils.SaveKey("BluetoothConfig", "false");
        assertTrue(Utils.isWithoutDonutsConfig());
        assertFalse(Utils.isBluetoothConfig());
    }

    @Test
    public void unitConversions() {
        // 100 miles is 160.9344 km, so converting back must give 100 within 1e-9. The mph check
        // allows 1e-4 because 62.1371 is rounded.
        assertEquals(160.9344, Utils.ConvertMilesToKm(100), 1e-9);
        assertEquals(100.0, Utils.ConvertKmToMiles(160.9344), 1e-9);
        assertEquals(62.1371, Utils.ConvertKmhToMPH(100), 1e-4);
        // One US gallon is 3.785411784 litres, so 10 gallons is 37.85411784 litres.
        assertEquals(37.85411784, Utils.ConvertGallonsToLiters(10), 1e-9);
        assertEquals(10.0, Utils.ConvertLitersToGallons(37.85411784), 1e-9);
        // A value above the upper bound comes back as that bound: 7.5 clamped to 0..3 gives 3.
        assertEquals(3.0, Utils.Clamp(7.5, 0.0, 3.0), 0);
    }

    @Test
    public void elapsedTimesAreShownInHoursAndMinutes() {
        // The span is 18479 s, which is 5 h 7 min 59 s. The 59 seconds are dropped, not rounded
        // up, and the minutes are padded to two digits.
        assertEquals("5h 07m", Utils.FormatDateToString(1000, 1000 + 5 * 3600 + 7 * 60 + 59, "h ", "m"));
        // Swapping start and end gives the same text.
        assertEquals("5h 07m", Utils.FormatDateToString(1000 + 5 * 3600 + 7 * 60, 1000, "h ", "m"));
        // 86400 s makes one day, and the remaining 2 h 5 min follow the day count.
        assertEquals("1d 2h 05m", Utils.FormatDateWithDaysToString(0, 86400 + 2 * 3600 + 5 * 60, "d", "h", "m"));
        // Hours do not wrap at 24: 27 h 3 min 9 s stays 27:03:09.
        assertEquals("27:03:09", Utils.FormatSecondToString(27 * 3600 + 3 * 60 + 9));
        // The input here is fractional hours: 2.5 gives 2 hours 30 minutes.
        assertEquals("02:30", Utils.FormatTimeToString(2.5));
        // 4500 seconds is 75 minutes, which is 1 h 15 min.
        assertEquals("01:15", Utils.getInHHMMFormat(75 * 60));
        // Here the input counts minutes: 120 gives two hours.
        assertEquals("02:00", Utils.toHHMM(120));
    }

    @Test
    public void datesAreWrittenInTheGivenTimeZone() {
        TimeZone central = TimeZone.getTimeZone("US/Central");
        Date date = new Date(1714589110L * 1000);
        assertEquals("05/01/2024", Utils.formatDate(date, central));
        // US/Central is five hours behind the UTC string checked next, so 18:45:10 is written as
        // 13:45:10 local.
        assertEquals("20240501_134510", Utils.formatReport(date, central));
        assertEquals("2024-05-01T18:45:10Z", Utils.convertMillisToDateString(1714589110L * 1000));
        // The third value is checked against the range set by the first two: 150 falls between 100
        // and 200, and 201 falls past the end.
        assertTrue(Utils.isCurrentDay(100, 200, 150));
        assertFalse(Utils.isCurrentDay(100, 200, 201));
    }

    @Test
    public void dataCheckValueFollowsTheEldRule() {
        Driver driver = new Driver();
        driver.setTimeZone("1");
        driver.setHosUserName("jdoe");
        Event event = new Event();
        event.setEventType(1);
        event.setEventCode(3);
        event.setTimestamp(1714589110L);
        event.setVehicleMiles(1234.4);
        event.setElapsedEngineHours(567.25);
        event.setLatitude("41.88");
        event.setLongitude("-87.63");
        event.setTractorNumber("TRK7");
        // Characters of "1" "3" "050124" "134510" "1234" "567.3" "41.88" "-87.63" "TRK7" "jdoe"
        // sum to 436; the low byte 0xB4 rotated left three times is 0xA5, and 0xA5 ^ 0xC3 = 0x66.
        assertEquals("66", Utils.CalculateDataCheckValue(event, driver));
    }

    @Test
    public void hexAndDtcHelpers() {
        // Reverses the order of bytes, two hex digits at a time, not of single characters.
        assertEquals("D4C3B2A1", Utils.flipHEX("A1B2C3D4"));
        // Each byte becomes two uppercase digits, with 255 read unsigned as FF.
        assertEquals("0AFF", Utils.bytesToHex(new byte[]{10, (byte) 255}));
        assertTrue(Arrays.equals(new byte[]{10, (byte) 255}, Utils.hexStringToByteArray("0AFF")));
        assertEquals("VIN", Utils.hexToAscii("56494E"));
        assertEquals("1A", Utils.DecToHex(26));
        // SPN 100 (0x64), FMI 1, occurrence count 3.
        assertEquals("100", Utils.getSPNFromHexDTC("64000103"));
        assertEquals(1, Utils.getFMIFromHexDTC("64000103"));
        assertEquals(3, Utils.getCountFromHexDTC("64000103"));
        // A code shorter than the eight digits parsed above gives an empty SPN instead of an
        // exception.
        assertEquals("", Utils.getSPNFromHexDTC("6400"));
    }

    @Test
    public void vinRules() {
        // Normalizing upper-cases the letters, drops the hyphen and trims the trailing space.
        assertEquals("1M8GDM9AXKP042788", Utils.normalizeVin("1m8gdm9a-xkp042788 "));
        assertTrue(Utils.validateVin("1M8GDM9AXKP042788"));
        // The same VIN with its ninth character, the check digit, changed from X to 1 fails
        // validation.
        assertFalse(Utils.validateVin("1M8GDM9A1KP042788"));
        // The letter O is not allowed in a VIN, so the trailing O is flagged.
        assertTrue(Utils.containsInvalidVinCharacters("1M8GDM9AXKP04278O"));
        // Returns the last six characters.
        assertEquals("042788", Utils.getLastDigitVin("1M8GDM9AXKP042788"));
    }

    @Test
    public void ruleSetFamilies() {
        // Rule-set ids fall into families: 0 and 1 are US; 5, 6, 19, 20 and 30 are Canadian; 8 is
        // Mexican. Of the Canadian ids, 6 is Canada-only and 19 is not.
        assertTrue(Utils.isUSA(0) && Utils.isUSA(1));
        assertTrue(Utils.isCanada(5) && Utils.isCanada(6) && Utils.isCanada(19) && Utils.isCanada(20) && Utils.isCanada(30));
        assertTrue(Utils.isCanadaOnly(6));
        assertFalse(Utils.isCanadaOnly(19));
        assertTrue(Utils.isMexico(8));
        assertFalse(Utils.isCanada(8));
    }

    @Test
    public void eventsOutsideTheEldFileAreRemoved() {
        List<Event> events = new ArrayList<>();
        for (int type : new int[]{1, 7, 20, 24}) {
            Event event = new Event();
            event.setEventType(type);
            events.add(event);
        }
        // A separate copy, because RemoveEventNotExport shrinks the list it is given. Of types 1,
        // 7, 20 and 24, the plain export keeps two and the Canadian one keeps three.
        List<Event> canada = new ArrayList<>(events);
        Utils.RemoveEventNotExport(events, false);
        Utils.RemoveEventNotExport(canada, true);
        assertEquals(2, events.size());
        assertEquals(3, canada.size());
    }

    @Test
    public void codeTables() {
        // Each lookup maps a stored code back to its enum constant, and an unknown code such as Z
        // gives null.
        assertEquals(Core.DiagnosticCode.UNIDENTIFIED_DRIVING_RECORDS, Core.DiagnosticCode.getDiagnosticCodeByCode("5"));
        assertEquals(Core.MalfunctionCode.TIMING, Core.MalfunctionCode.getMalfunctionCodeByCode("T"));
        assertNull(Core.MalfunctionCode.getMalfunctionCodeByCode("Z"));
        assertEquals(Core.JurisdictionCoordinates.CANADA_NORTH, Core.JurisdictionCoordinates.getJurisdictionByCode(2));
        // The country follows the rule-set id: 5 is CA and 0 is US.
        assertEquals("CA", Core.CountryCode.getCountryCodeByRuleSetId(5).getValue());
        assertEquals("US", Core.CountryCode.getCountryCodeByRuleSetId(0).getValue());
        assertEquals(Core.CurrencyUnit.CAD, Core.CurrencyUnit.getCurrencyUnitByValue("CAD"));
    }

    @Test
    public void aNewAlertOfAMotiveReplacesTheOneShowing() {
        // The tracker is hooked to the application before the activity is set up, so it sees that
        // activity start.
        ForegroundActivityTracker.INSTANCE.init(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(Activity.class).setup();
        for (String body : new String[]{"Break due in 30 min", "Break due in 15 min", "Break due now"}) {
            Utils.ShowSystemAlert("Reminder", body, 60, Core.SystemAlertMotive.RESERVED.ordinal(), null, null);
            // Runs the work each alert posts before the next alert is shown, so each replacement
            // happens in order.
            shadowOf(Looper.getMainLooper()).idle();
        }
        int showing = 0;
        // getShownDialogs keeps every dialog ever shown, so only those still showing are counted.
        // A count of one means the first two alerts were dismissed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog.isShowing()) showing++;
        assertEquals(1, showing);
    }
}
