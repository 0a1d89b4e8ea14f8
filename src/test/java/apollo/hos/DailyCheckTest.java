package apollo.hos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import bussinessLogic.EventBL;
import modelClasses.event.Event;
import modelClasses.event.EventStatus;
import tasks.ELDDataFileCreatorTaskController;
import testsupport.Phone;
import testsupport.Session;
import utils.Core;
import utils.MySingleton;
import utils.Utils;

/**
 * Daily check: the main screen (the Vs UI's here) schedules OneDayCheckWorker with WorkManager;
 * its run drops the unidentified driving records older than the driver's rule set keeps (14 days
 * under a Canadian rule set) and keeps the newer ones, and sends a Canadian driver's weekly ELD
 * data transfer.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyCheckTest {
    private static final long DAY = 86400;

    @After
    public void tearDown() {
        Session.stop();
    }

    /** Driving recorded by this ELD with no driver logged in, at the given time. */
    private static Event unidentifiedDriving(long timestamp) {
        Event event = new Event();
        event.setMobileId(MySingleton.getInstance().getMobileId());
        event.setHosDriverId(0);
        event.setTimestamp(timestamp);
        event.setType(Core.HeaderType.EVENT.ordinal());
        event.setEventStatus(EventStatus.ACTIVE.ordinal());
        event.setEventType(1);
        event.setEventCode(3);
        event.setNewDriverStatus("D");
        EventBL.AddEvent(event);
        return event;
    }

    private static List<WorkInfo> dailyCheck() throws Exception {
        return WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosForUniqueWork("oneDayCheckWorker").get();
    }

    @Test
    public void dailyCheckDropsUnidentifiedDrivingOlderThanTheRuleSetKeepsAndTransfersTheWeek() throws Exception {
        // WorkManager.initialize (in Phone.start) hands back the instance an earlier test of this
        // JVM made, with that test's database and app; this test needs the new phone's own.
        Field made = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
        made.setAccessible(true);
        made.set(null, null);
        Session.start("ruleSet", "5");
        Utils.SaveKey("WithoutDonutsConfig", "true");
        long now = System.currentTimeMillis() / 1000;
        // Older than the 14 days kept, younger than the 15 days the login itself drops.
        Event old = unidentifiedDriving(now - 29 * DAY / 2);
        Event recent = unidentifiedDriving(now - 10 * DAY);
        // As after a failed transfer: the weekly one must clear it.
        ELDDataFileCreatorTaskController.dataTransferFailed = true;
        assertNotNull(EventBL.Exist(old));

        // The server makes the week's file from the records the app uploaded: the login's go up
        // (TransferService) before the main screen starts the check.
        LoginActivity login = Phone.openLogin();
        Phone.configureEld(login, Phone.DRIVER, Phone.DRIVER_PASSWORD);
        Phone.typeCredentials(login, Phone.DRIVER, Phone.DRIVER_PASSWORD);
        Phone.clickLogin(login);
        assertTrue(Phone.waitFor(() -> !Phone.backend().events(Phone.DRIVER_ID).isEmpty(), 60000));
        Phone.toMainScreen(login);
        assertEquals(1, dailyCheck().size());
        assertTrue(Phone.waitFor(() -> EventBL.Exist(old) == null, 20000));
        // Done for today, due again tomorrow.
        assertEquals(WorkInfo.State.ENQUEUED, dailyCheck().get(0).getState());
        assertNotNull(EventBL.Exist(recent));

        // The week's ELD file goes to the carrier's server, with no address to mail it to.
        assertTrue(Phone.waitFor(() -> !ELDDataFileCreatorTaskController.dataTransferFailed, 30000));
        assertEquals(1, Phone.backend().received("CanadaEldTransfer").size());
    }
}
