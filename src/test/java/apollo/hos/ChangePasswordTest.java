/*
 * Drives the change-password screen, reached from the login screen, on both UIs; start(false)
 * gives the first UI's screens and start(true) the Vs ones, as the other tests here use them. The
 * first test tries three submissions in order: a confirmation that differs, a license that is one
 * digit off, and then the right one. It then checks that the server accepts the new password and
 * refuses the old one. The second test checks how the Vs screen shows the mismatch error, and that
 * it then succeeds.
 */
package apollo.hos;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Change password, from the login screen: the new password must be typed twice alike and the
 * driver's license must match the account; then the driver logs in with the new password only.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {
    private static final String NEW_PASSWORD = "Freight2025!";

    @After
    public void tearDown() {
        // Tears the phone down after each test, so each test begins from its own Phone.start.
        Phone.stop();
    }

    @Test
    public void theDriverChangesThePasswordAndLogsInWithTheNewOne() throws Exception {
        Phone.start(false);
        LoginActivity login = Phone.openLogin();
        Phone.click(login, R.id.btnChangePassword);
        Activity change = Phone.next();
        assertTrue(change instanceof ChangePasswordActivity);

        // The confirmation differs from NEW_PASSWORD only in its last character; the error text is
        // read at once, with no wait.
        fill(change, "M6254817", NEW_PASSWORD, "Freight2025?");
        assertEquals(change.getString(R.string.text_dont_match), ((TextView) change.findViewById(R.id.tvLoginError)).getText().toString());

        // The license is one digit off the account's (M6254817 works at the third try), so the
        // server's mismatch message appears and must be dismissed with OK before the next
        // submission.
        fill(change, "M6254818", NEW_PASSWORD, NEW_PASSWORD);
        assertTrue(Phone.texts(change), Phone.waitFor(() -> Phone.find(change, "The user name and driver license do not match.") != null, 10000));
        Phone.click(change, change.getString(R.string.ok));

        fill(change, "M6254817", NEW_PASSWORD, NEW_PASSWORD);
        assertTrue(Phone.texts(change), Phone.waitFor(() -> Phone.find(change, change.getString(R.string.text_change_successfully)) != null, 10000));
        Phone.click(change, change.getString(R.string.ok));
        // A successful change finishes this screen, and the test goes back to the login screen it
        // came from.
        assertTrue(change.isFinishing());

        // The server takes the new password (configuring the phone logs in with it) ...
        Phone.configureEld(login, Phone.DRIVER, NEW_PASSWORD);
        // ... and refuses the old one.
        Phone.typeCredentials(login, Phone.DRIVER, Phone.DRIVER_PASSWORD);
        Phone.clickLogin(login);
        TextView error = login.findViewById(R.id.tvLoginError);
        // waitFor only waits for any text to appear, so the next line is what pins down the
        // server's exact refusal.
        assertTrue(Phone.waitFor(() -> error.getText().length() > 0, 10000));
        assertEquals("Invalid username or password.", error.getText().toString());
    }

    @Test
    public void theVsScreenChangesThePasswordFromForgotMyPassword() throws Exception {
        // Here the screen opens from the forgot-my-password text, which is found by its string
        // rather than by id.
        Phone.start(true);
        LoginActivity login = Phone.openLogin();
        Phone.click(login, login.getString(R.string.forgot_my_password));
        Activity change = Phone.next();
        assertTrue(change instanceof ChangePasswordActivity);

        TextInputLayout confirmation = change.findViewById(R.id.tilConfirmPassword);
        type(change, R.id.tilUsername, Phone.DRIVER);
        type(change, R.id.tilLicense, "M6254817");
        type(change, R.id.tilPassword, NEW_PASSWORD);
        type(change, R.id.tilConfirmPassword, "Freight2025?");
        Phone.click(change, R.id.mbChangePassword);
        // The Vs screen puts the mismatch on the confirmation field's TextInputLayout error;
        // String.valueOf turns an absent error into "null", so the check fails instead of
        // throwing.
        assertEquals(change.getString(R.string.text_dont_match), String.valueOf(confirmation.getError()));

        type(change, R.id.tilConfirmPassword, NEW_PASSWORD);
        Phone.click(change, R.id.mbChangePassword);
        assertTrue(Phone.texts(change), Phone.waitFor(() -> Phone.find(change, change.getString(R.string.text_change_successfully)) != null, 10000));
    }

    /**
     * The Vs fields are TextInputLayouts, so the text goes to their inner EditText, unlike the
     * plain EditTexts that fill sets.
     */
    private static void type(Activity screen, int field, String text) {
        ((TextInputLayout) screen.findViewById(field)).getEditText().setText(text);
    }

    /** Types the driver's user name, the license and the new password twice, and clicks Change. */
    private static void fill(Activity change, String license, String password, String confirmation) {
        ((EditText) change.findViewById(R.id.etUser)).setText(Phone.DRIVER);
        ((EditText) change.findViewById(R.id.etDriverLicence)).setText(license);
        ((EditText) change.findViewById(R.id.etPass)).setText(password);
        ((EditText) change.findViewById(R.id.etPassConfirmation)).setText(confirmation);
        Phone.click(change, R.id.btnChangePassword);
    }
}
