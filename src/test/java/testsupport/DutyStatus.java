package testsupport;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Shadows;

import apollo.hos.R;
import bussinessLogic.EventBL;
import modelClasses.event.Event;
import utils.MySingleton;

/**
 * The logged-in driver changes duty status from the main screen as the driver does: the status
 * button (old UI) or Change status and the status row (Vs UI), Ok to the change, the remark box
 * the status asks for, and the location and odometer typed in when the phone knows none.
 */
public final class DutyStatus {
    public static final String LOCATION = "Springfield, IL";

    private DutyStatus() {
    }

    /** The driver's current duty status event. */
    public static Event current() {
        return EventBL.GetLastActiveDutyStatus(MySingleton.getInstance().getActiveDriver(), true);
    }

    /** One change a second at most: events are stamped in seconds. */
    private static void nextSecond() {
        long stamped = current().getTimestamp();
        Phone.waitFor(() -> System.currentTimeMillis() / 1000 > stamped, 2000);
    }

    /**
     * Clicks the old main screen's status button and answers its dialogs (remarkId 0: none);
     * returns the texts of the dialogs answered.
     */
    public static List<String> change(Activity main, int button, int remarkId) {
        nextSecond();
        Phone.click(main, button);
        List<String> shown = new ArrayList<>();
        for (int step = 0; step < 6 && Phone.dialog(main) != null; step++) {
            Dialog dialog = Phone.dialog(main);
            shown.add(Phone.texts(main));
            EditText location = dialog.findViewById(R.id.etLocation);
            if (location != null) {
                location.setText(LOCATION);
                ((EditText) dialog.findViewById(R.id.etOdometer)).setText("1000");
                ((EditText) dialog.findViewById(R.id.etOdometerConfirmation)).setText("1000");
            }
            if (remarkId != 0 && dialog.findViewById(remarkId) != null) {
                dialog.findViewById(remarkId).performClick();
            }
            // The offer to certify the day before (its events are not certified yet) is put off.
            boolean certifyOffer = Phone.find(main, main.getString(R.string.hereby_certify_2)) != null;
            Phone.click(main, main.getString(certifyOffer ? R.string.not_ready : R.string.ok));
        }
        return shown;
    }

    /** From the Vs main screen: Change status, the status row, its dialogs, Save; back on the main screen. */
    public static void changeVs(Activity main, int row, int remarkId) {
        nextSecond();
        Phone.click(main, R.id.mbChangeStatus);
        Intent request = Phone.peekNext();
        Activity screen = Phone.next();
        Phone.click(screen, row);
        for (int step = 0; step < 4 && Phone.dialog(screen) != null; step++) {
            Dialog dialog = Phone.dialog(screen);
            if (remarkId != 0 && dialog.findViewById(remarkId) != null) {
                dialog.findViewById(remarkId).performClick();
            }
            Phone.click(screen, screen.getString(R.string.ok));
        }
        TextInputLayout location = screen.findViewById(R.id.tilLocation);
        if (location.getVisibility() == View.VISIBLE) {
            location.getEditText().setText(LOCATION);
            ((TextInputLayout) screen.findViewById(R.id.tilOdometer)).getEditText().setText("1000");
            ((TextInputLayout) screen.findViewById(R.id.tilOdometerConfirmation)).getEditText().setText("1000");
        }
        Phone.click(screen, R.id.mbSave);
        assertTrue(Phone.texts(screen), screen.isFinishing());
        Shadows.shadowOf(main).receiveResult(request, Shadows.shadowOf(screen).getResultCode(), Shadows.shadowOf(screen).getResultIntent());
        Phone.idle(300);
    }
}
