/*
 * Drives the logbook screens of both UIs against one driver's log of yesterday, written straight
 * into the log before any screen opens. Each test starts the phone, logs in, writes or edits
 * statuses, opens a screen through the main menu or through Robolectric, and then checks the
 * totals, rows, graph points and stored events against that log. The main screen, the active
 * driver and yesterday's start in epoch seconds are held in fields that the helpers share. The
 * default time zone is also shared state: one test changes it, so stop puts it back after every
 * test.
 */
package apollo.hos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import bussinessLogic.EventBL;
import apollo.hos.fragments.LogBookFragment;
import helios.hos.ui.activity.VsAddEditStatusActivity;
import helios.hos.ui.activity.VsLogDetailsActivity;
import helios.hos.ui.activity.VsLogsActivity;
import helios.hos.ui.activity.VsMainActivity;
import helios.hos.ui.activity.VsRoadInspectionActivity;
import modelClasses.Driver;
import modelClasses.VehicleProfile;
import modelClasses.event.Event;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import tasks.LoginContinueTaskController;
import testsupport.LogHistory;
import testsupport.Phone;
import utils.MySingleton;
import utils.Utils;

/**
 * The logbook of yesterday's driving (first UI and Vs UI), an edit of one of its
 * statuses with the driver's reason (both UIs), and the certification of the day; in the Vs UI
 * also the roadside inspection's transfer of the logs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LogbookTest {
    /**
     * Read once when the class loads, before any test changes the default zone, so stop can
     * restore the zone the phone started with.
     */
    private static final TimeZone PHONE_ZONE = TimeZone.getDefault();
    /**
     * The screen the login opened; menu picks the menu handler from its class.
     */
    private Activity main;
    private Driver driver;
    /**
     * Epoch seconds, so it is multiplied by 1000 wherever a screen expects milliseconds, such as
     * VsLogsActivity.dates or EVENT_DATE.
     */
    private long yesterday;

    /** Logs the driver in, who drove yesterday: off since the evening before, on duty at 8, driving 9 to 17, off. */
    private void driveYesterday(boolean vsUi) throws Exception {
        // External storage must report as mounted before the phone starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Phone.start(vsUi);
        main = Phone.logIn(Phone.DRIVER, Phone.DRIVER_PASSWORD);
        driver = MySingleton.getInstance().getActiveDriver();
        yesterday = LogHistory.dayStart(driver, 1);
        // Off since ten hours before the day starts, so the whole day opens off duty: 0–8 off, 8–9
        // on, 9–17 driving and 17–24 off make 15h off, 1h on duty and 8h driving.
        LogHistory.status(driver, "OFF", yesterday - 10 * 3600);
        LogHistory.status(driver, "ON", yesterday + 8 * 3600);
        LogHistory.status(driver, "D", yesterday + 9 * 3600);
        LogHistory.status(driver, "OFF", yesterday + 17 * 3600);
    }

    @After
    public void stop() {
        Phone.stop();
        // Restores the zone that theDaysToCertifyShowTheDriversDates moves to Hawaii, so later
        // tests see the phone's own zone.
        TimeZone.setDefault(PHONE_ZONE);
    }

    /** Opens the main screen's menu item and returns the screen it opens. */
    private <T extends Activity> T menu(int item) {
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // The Vs UI and the first UI have different main screens, each with its own navigation
        // handler, so the menu item is passed to whichever one main is.
        if (main instanceof VsMainActivity) {
            ((VsMainActivity) main).onNavigationItemSelected(drawer.getMenu().findItem(item));
        } else {
            ((PrincipalActivity) main).onNavigationItemSelected(drawer.getMenu().findItem(item));
        }
        // The caller's variable type fixes T, so a wrong screen type fails with a
        // ClassCastException where the result is assigned.
        return Phone.next();
    }

    /** Draws the screen, as the phone does when it shows it; the log graphs load as they draw. */
    private static void draw(Activity screen) {
        View root = screen.getWindow().getDecorView();
        // The decor view must already have a non-zero size, since Bitmap.createBitmap rejects a
        // zero width or height.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        // Idles the phone so work posted while drawing, such as the graphs loading, finishes
        // before any asserts.
        Phone.idle(50);
    }

    private static String text(Activity screen, int id) {
        // Throws if the id is missing or its view is not a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static LogbookTabActivity yesterdayIn(LogbookTabActivity logbook) {
        // One click back assumes the logbook opens on today; drawing afterwards loads the previous
        // day's totals and graph.
        logbook.findViewById(R.id.ivPreviousDay).performClick();
        draw(logbook);
        return logbook;
    }

    @Test
    public void vsLogsListTheCycleAndShowTheDay() throws Exception {
        driveYesterday(true);
        VsLogsActivity logs = menu(R.id.LogbookMenu);
        RecyclerView days = logs.findViewById(R.id.rvLogs);
        // The 8 days of the USA 70 hour / 8 day cycle.
        assertEquals(8, days.getAdapter().getItemCount());
        // The dates list holds milliseconds, so yesterday's seconds are scaled to find its row.
        int position = VsLogsActivity.dates.indexOf(yesterday * 1000);
        days.scrollToPosition(position);
        // A RecyclerView only binds rows it has laid out, so it is scrolled and idled first;
        // otherwise findViewByPosition returns null.
        Phone.idle(50);
        days.getLayoutManager().findViewByPosition(position).findViewById(R.id.mcvDate).performClick();
        VsLogDetailsActivity day = Phone.next();
        draw(day);
        // 8h before the 8:00 start plus 7h after 17:00 give 15:00 off duty.
        assertEquals("15:00", text(day, R.id.tvTotalOff));
        assertEquals("08:00", text(day, R.id.tvTotalD));
        assertEquals("01:00", text(day, R.id.tvTotalON));
        RecyclerView events = day.findViewById(R.id.rvEvents);
        // The three statuses inside the day: ON at 8, D at 9 and OFF at 17; the OFF from the
        // evening before falls outside the day.
        assertEquals(3, events.getAdapter().getItemCount());

        // In the Vs UI: on duty at 8 was really the sleeper berth.
        events.scrollToPosition(0);
        Phone.idle(50);
        // Row 0 is the ON status at 8.
        events.getLayoutManager().findViewByPosition(0).findViewById(R.id.acivEdit).performClick();
        VsAddEditStatusActivity edit = Phone.next();
        Phone.click(edit, R.id.llSleeper);
        ((TextInputLayout) edit.findViewById(R.id.tilLocation)).getEditText().setText("Joliet, IL");
        ((TextInputLayout) edit.findViewById(R.id.tilRemark)).getEditText().setText("Slept in the berth");
        Phone.click(edit, R.id.mbSave);
        // The screen's texts are the failure message, so a rejected save shows why; the wait ends
        // when the edit screen finishes after saving.
        assertTrue(Phone.texts(edit), Phone.waitFor(edit::isFinishing, 30000));
        // Looks the event up by its timestamp, which is still 8:00, so the edit changed the status
        // in place rather than its time.
        Event edited = EventBL.GetEvent(driver.getHosDriverId(), yesterday + 8 * 3600);
        assertEquals("SB", edited.getNewDriverStatus());
        assertEquals("Slept in the berth", edited.getRemark());

        // In the Vs UI: at a roadside inspection the logs go to the FMCSA.
        Phone.sendData();
        VsRoadInspectionActivity inspection = menu(R.id.RoadInspectionMenu);
        Phone.click(inspection, R.id.mbTransferLogs);
        ((TextInputLayout) Phone.dialog(inspection).findViewById(R.id.tilFileComments)).getEditText().setText("Roadside check");
        // The comment was typed into the dialog on the line above, and that same dialog's Send
        // button is clicked here.
        Phone.dialog(inspection).findViewById(R.id.mbSend).performClick();
        assertTrue(Phone.texts(inspection), Phone.waitFor(() -> Phone.texts(inspection).contains("Accepted"), 30000));
        // The first request the backend got for ExportELDDataToFMCSA must carry the typed comment
        // as FileComment.
        assertEquals("Roadside check", Phone.backend().received("ExportELDDataToFMCSA").get(0).getAsJsonObject("request").get("FileComment").getAsString());
    }

    @Test
    public void aVsLogDayKeepsTheDayItsArrowShowsWhenTheScreenComesBack() throws Exception {
        driveYesterday(true);
        // The result is not used, but opening the logs screen fills the static
        // VsLogsActivity.dates that the next line reads.
        menu(R.id.LogbookMenu);
        // The position after yesterday's, so the details screen opens on today and its start arrow
        // moves back to yesterday.
        int today = VsLogsActivity.dates.indexOf(yesterday * 1000) + 1;
        ActivityController<VsLogDetailsActivity> screen = Robolectric.buildActivity(VsLogDetailsActivity.class,
                new Intent(main, VsLogDetailsActivity.class).putExtra("POSITION", today)).setup();
        VsLogDetailsActivity day = screen.get();
        day.findViewById(R.id.acivStartArrow).performClick();
        // Back from another screen, as after adding a status there: yesterday still shows.
        screen.pause().resume();
        Phone.idle(50);
        draw(day);
        // Only yesterday had 8h of driving, so this total proves the screen still shows yesterday.
        assertEquals("08:00", text(day, R.id.tvTotalD));
    }

    @Test
    public void aStatusAddedByADriverWithoutStatusesTakesTheTrailerOfTheVehicleProfile() throws Exception {
        Phone.start(false);
        main = Phone.logIn(Phone.DRIVER, Phone.DRIVER_PASSWORD);
        // Set after login, on the profile the edit screen reads when it is created.
        MySingleton.getInstance().getVehicleProfile().setTrailerNumber("TL-4052");
        // Without an event extra the screen adds a new status, and its trailer field starts from
        // the vehicle profile.
        EditLogActivity edit = Robolectric.buildActivity(EditLogActivity.class, new Intent(main, EditLogActivity.class)).setup().get();
        assertEquals("TL-4052", text(edit, R.id.etTrailerNumbers));
    }

    @Test
    public void aStatusAddedAfterThreeTrailersTheLastWithoutAPlateShowsThemAll() throws Exception {
        Phone.start(true);
        main = Phone.logIn(Phone.DRIVER, Phone.DRIVER_PASSWORD);
        driver = MySingleton.getInstance().getActiveDriver();
        VehicleProfile profile = MySingleton.getInstance().getVehicleProfile();
        profile.setTrailerNumber("TL-4052");
        profile.setTrailerNumber2("TL-4053");
        profile.setTrailerLicensePlate2("P-4053");
        profile.setTrailerNumber3("TL-4054");
        // The third trailer has an empty plate but still counts as a trailer.
        profile.setTrailerLicensePlate3("");
        yesterday = LogHistory.dayStart(driver, 1);
        LogHistory.status(driver, "ON", yesterday + 8 * 3600);
        // A new status at 10:00 yesterday, in milliseconds, two hours after the ON at 8.
        Intent add = new Intent(main, VsAddEditStatusActivity.class).putExtra("EVENT_DATE", (yesterday + 10 * 3600) * 1000L);
        VsAddEditStatusActivity screen = Robolectric.buildActivity(VsAddEditStatusActivity.class, add).setup().get();
        // The three trailer numbers are joined with " & ", whatever their plates.
        assertEquals("TL-4052 & TL-4053 & TL-4054", ((TextInputLayout) screen.findViewById(R.id.tilTrailerNumbers)).getEditText().getText().toString());
    }

    /** A status with one trailer, confirmed with that trailer and nothing else changed, is no edit. */
    @Test
    public void aStatusWithOneTrailerConfirmedUnchangedIsNotAnEdit() throws Exception {
        Phone.start(false);
        main = Phone.logIn(Phone.DRIVER, Phone.DRIVER_PASSWORD);
        driver = MySingleton.getInstance().getActiveDriver();
        VehicleProfile profile = MySingleton.getInstance().getVehicleProfile();
        profile.setTrailerNumber("TL-4052");
        profile.setTrailerLicensePlate("T 402 118");
        yesterday = LogHistory.dayStart(driver, 1);
        LogHistory.status(driver, "OFF", yesterday);
        LogHistory.status(driver, "ON", yesterday + 8 * 3600);
        LogHistory.status(driver, "OFF", yesterday + 9 * 3600);
        // The stored ON event at 8 is passed as the event to edit.
        Intent open = new Intent(main, EditLogActivity.class).putExtra("event", EventBL.GetEvent(driver.getHosDriverId(), yesterday + 8 * 3600));
        EditLogActivity edit = Robolectric.buildActivity(EditLogActivity.class, open).setup().get();
        // Only the trailer number shows here, not its plate.
        assertEquals("TL-4052", text(edit, R.id.etTrailerNumbers));
        // The driver confirms the status as it is, with its one trailer.
        edit.findViewById(R.id.btConfirmChanges).performClick();
        // Confirming with nothing changed saves nothing and only shows this toast.
        assertEquals(edit.getString(R.string.event_no_edited), ShadowToast.getTextOfLatestToast());
    }

    /** The phone keeps Hawaii time, the driver Central time: the days to certify are the driver's. */
    @Test
    public void theDaysToCertifyShowTheDriversDates() throws Exception {
        // Must be set before the phone starts, so every date the app formats uses Hawaii as the
        // phone's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("US/Hawaii"));
        driveYesterday(false);
        CertifyRecordListActivity certify = menu(R.id.CertifyLogMenu);
        ListView days = certify.findViewById(R.id.lvCertifyRecords);
        int row = -1;
        // The list items are day starts in seconds; the Long is unboxed, so the comparison is by
        // value. If no row matches, row stays −1 and getChildAt returns null.
        for (int i = 0; i < days.getCount(); i++) if ((Long) days.getItemAtPosition(i) == yesterday) row = i;
        // Yesterday is formatted in the driver's zone, so the assert fails if the list formats it
        // in the phone's Hawaii zone.
        String date = DateTimeFormatter.ofPattern("EEE, yyyy-MM-dd", Locale.getDefault())
                .format(Instant.ofEpochSecond(yesterday).atZone(ZoneId.of(driver.TimeZone())));
        // getChildAt counts the rows laid out on screen, which match the list positions only while
        // the list has not scrolled.
        assertEquals(date, ((CheckBox) days.getChildAt(row).findViewById(R.id.cbLogDate)).getText().toString());
    }

    @Test
    public void aRecreatedLogbookMovesToThePreviousDay() throws Exception {
        driveYesterday(false);
        NavigationView drawer = main.findViewById(R.id.nav_view);
        ((PrincipalActivity) main).onNavigationItemSelected(drawer.getMenu().findItem(R.id.LogbookMenu));
        // The logbook intent is taken directly instead of through menu, so a controller can be
        // built that can recreate the screen.
        Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<LogbookTabActivity> screen = Robolectric.buildActivity(LogbookTabActivity.class, opened).setup();
        // Lets the first instance finish loading before it is recreated.
        Phone.idle(300);
        // The phone turns: the screen is made again, and the arrow still moves the shown day.
        LogbookTabActivity logbook = yesterdayIn(screen.recreate().get());
        assertEquals("08:00", text(logbook, R.id.tvTotalD));
        assertEquals("01:00", text(logbook, R.id.tvTotalON));
    }

    @Test
    public void logbookShowsTheDayThenTheDriverEditsAStatusAndCertifiesTheDay() throws Exception {
        driveYesterday(false);
        // A login row at 7 lists above the statuses.
        EventBL.AddEvent(LoginContinueTaskController.createStatusChangeEvent(driver, yesterday + 7 * 3600, Utils.GetGPSLocation(), 0, 0, "", "LOG_IN", EventType.LOG_IN_OUT, 1, ""));
        // The login row at 7 does not change the duty totals checked below.
        LogbookTabActivity logbook = yesterdayIn(menu(R.id.LogbookMenu));
        assertEquals("15:00", text(logbook, R.id.tvTotalOff));
        assertEquals("00:00", text(logbook, R.id.tvTotalSB));
        assertEquals("08:00", text(logbook, R.id.tvTotalD));
        assertEquals("01:00", text(logbook, R.id.tvTotalON));
        // The four duty totals add up to the whole 24-hour day.
        assertEquals("24:00", text(logbook, R.id.tvHours));
        RecyclerView events = logbook.findViewById(R.id.recycler_view);
        // The login at 7 plus the three statuses; row 0 is the login.
        assertEquals(4, events.getAdapter().getItemCount());
        events.scrollToPosition(1);
        draw(logbook);
        View first = events.getLayoutManager().findViewByPosition(1);
        assertEquals("ON", ((TextView) first.findViewById(R.id.tvStatus)).getText().toString());
        // ON ran from 8:00 to 9:00, the start of driving.
        assertEquals("1h 00m", ((TextView) first.findViewById(R.id.tvTimeElapsed)).getText().toString());

        // The graph tab: the day's status line, in minutes from midnight, one row per status
        // (off duty at the top, on duty at the bottom).
        logbook.getmViewPager().setCurrentItem(1);
        Phone.idle(50);
        // The second fragment in the pager is the graph tab's LogBookFragment.
        LineChart graph = ((LogBookFragment) logbook.getSupportFragmentManager().getFragments().get(1)).getGraph();
        List<LineDataSet> sets = graph.getData().getDataSets();
        StringBuilder line = new StringBuilder();
        // Each point is written as x-minute:y-row from the last data set, which holds the status
        // line.
        for (Entry point : sets.get(sets.size() - 1).getYVals()) line.append(point.getXIndex()).append(':').append(point.getVal()).append(' ');
        // OFF sits at 3.5, D at 1.5 and ON at 0.5; the changes fall at 480 (8·60), 540 (9·60) and
        // 1020 (17·60), and the line ends at 1440, the end of the day.
        assertEquals("0:3.5 480:3.5 480:0.5 540:0.5 540:1.5 1020:1.5 1020:3.5 1440:3.5 ", line.toString());
        // Goes back to the list tab and redraws, so the list rows are laid out again before row 1
        // is clicked.
        logbook.getmViewPager().setCurrentItem(0);
        draw(logbook);

        events.getLayoutManager().findViewByPosition(1).findViewById(R.id.ivEditLog).performClick();
        // Peeking leaves the started intent in the queue, so Phone.next can still open it after
        // its event is checked.
        Intent editIntent = Shadows.shadowOf(logbook).peekNextStartedActivity();
        assertEquals(yesterday + 8 * 3600, ((Event) editIntent.getSerializableExtra("event")).getTimestamp());

        // On duty at 8 was really the sleeper berth.
        EditLogActivity edit = Phone.next();
        Spinner status = edit.findViewById(R.id.spStatus);
        // Selects SB by matching the spinner's items, so the test does not depend on SB's
        // position.
        for (int i = 0; i < status.getCount(); i++) if ("SB".equals(status.getItemAtPosition(i))) status.setSelection(i);
        // The location must have 5 to 60 letters and the reason for the edit at least 4.
        TextView location = edit.findViewById(R.id.etLocation), reason = edit.findViewById(R.id.etReasonTextArea);
        // Two letters, below the 5-letter minimum.
        location.setText("IL");
        reason.setText("Slept in the berth");
        edit.findViewById(R.id.btConfirmChanges).performClick();
        // Each rejected confirm must leave an error on its field and save nothing.
        assertEquals(edit.getString(R.string.field_between, 5, 60), location.getError().toString());
        location.setText("Joliet, IL");
        reason.setText("no");
        edit.findViewById(R.id.btConfirmChanges).performClick();
        assertEquals(edit.getString(R.string.remark_validation), reason.getError().toString());
        // Still ON after both rejected confirms, so neither one saved.
        assertEquals("ON", EventBL.GetNewDutyStatus(EventBL.GetEvent(driver.getHosDriverId(), yesterday + 8 * 3600)));
        reason.setText("Slept in the berth");
        edit.findViewById(R.id.btConfirmChanges).performClick();
        assertTrue(Phone.texts(edit), Phone.waitFor(edit::isFinishing, 30000));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(edit).getResultCode());
        // The logbook is handed the result by hand, as Robolectric does not pass it on by itself;
        // this is the refresh path after an edit.
        Shadows.shadowOf(logbook).receiveResult(editIntent, Activity.RESULT_OK, Shadows.shadowOf(edit).getResultIntent());
        draw(logbook);
        // The hour from 8 to 9 moved from ON to SB.
        assertEquals("01:00", text(logbook, R.id.tvTotalSB));
        assertEquals("00:00", text(logbook, R.id.tvTotalON));
        assertEquals("SB", ((TextView) events.getLayoutManager().findViewByPosition(1).findViewById(R.id.tvStatus)).getText().toString());

        // The edit reaches the carrier: the new status with the driver's reason, the old one inactive.
        Phone.sendData();
        // Stays null if the backend never got the matching event, so the asserts below fail on a
        // null.
        JsonObject sent = null, replaced = null;
        for (JsonObject e : Phone.backend().events(driver.getHosDriverId())) {
            // Keeps only the backend events whose e3 equals the edited status's time.
            if (e.get("e3").getAsLong() != yesterday + 8 * 3600) continue;
            if ("SB".equals(e.get("e20").getAsString())) sent = e;
            if ("ON".equals(e.get("e20").getAsString())) replaced = e;
        }
        // Compared by ordinal, so reordering the constants of EventOrigin or EventStatus changes
        // what these asserts expect.
        assertEquals(EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal(), sent.get("e26").getAsInt());
        assertEquals(EventStatus.ACTIVE.ordinal(), sent.get("e25").getAsInt());
        assertEquals("Slept in the berth", sent.get("e50").getAsString());
        assertEquals(EventStatus.INACTIVE_CHANGED.ordinal(), replaced.get("e25").getAsInt());

        // The reason is among the driver's annotations.
        AnnotationListActivity annotations = menu(R.id.AnnotationsMenu);
        // The screen's texts are passed as the failure message, so a failing check shows what was
        // on screen.
        String shown = Phone.texts(annotations);
        // Expects the status, the location and the reason next to each other, on separate lines of
        // the screen's texts.
        assertTrue(shown, shown.contains("SB\nJoliet, IL\nSlept in the berth"));

        // Certifying the day: the certification is stored and sent, and the day leaves the list.
        CertifyRecordListActivity certify = menu(R.id.CertifyLogMenu);
        ListView days = certify.findViewById(R.id.lvCertifyRecords);
        int row = -1;
        // Finds yesterday's row in the list, as in theDaysToCertifyShowTheDriversDates.
        for (int i = 0; i < days.getCount(); i++) if ((Long) days.getItemAtPosition(i) == yesterday) row = i;
        ((CheckBox) days.getChildAt(row).findViewById(R.id.cbLogDate)).setChecked(true);
        // The certify button opens a confirmation, and the button with the text_certify text is
        // clicked to confirm it.
        Phone.click(certify, R.id.btnCertify);
        Phone.click(certify, certify.getString(R.string.text_certify));
        // Yesterday must have left the list once it was certified.
        for (int i = 0; i < days.getCount(); i++) assertNotEquals(yesterday, (long) (Long) days.getItemAtPosition(i));
        Phone.sendData();
        JsonObject certification = null;
        // If several events are CERT, the last one the backend lists is kept.
        for (JsonObject e : Phone.backend().events(driver.getHosDriverId())) if ("CERT".equals(e.get("e20").getAsString())) certification = e;
        // The certification's e21 holds the certified day's start in seconds.
        assertEquals(yesterday, certification.get("e21").getAsLong());
    }
}
