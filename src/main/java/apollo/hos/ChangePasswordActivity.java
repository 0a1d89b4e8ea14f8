/*
 * Collects a user name, driver license, new password and confirmation, checks them, and sends a
 * change-password request through a background task controller. Utils.isWithoutDonutsConfig()
 * picks the layout and widgets: the Donuts branch uses plain EditText fields with one shared error
 * TextView, and the Without Donuts branch uses TextInputLayout fields that show their own errors.
 * onCreate binds views in LoadingUI before LoadingEvent attaches click listeners, which read those
 * views. The controller reports back through onChangePasswordSuccess or onChangePasswordFailure.
 * Each callback hides the loading dialog and shows an alert, and the alert's OK button may close
 * the screen.
 */
package apollo.hos;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import interfaces.IDelegateChangePassword;

import modelClasses.requests.ChangePasswordRequest;
import modelClasses.responses.ChangePasswordResponse;

import services.ApolloLogger;
import services.FloatingSmallViewService;

import tasks.ChangePasswordTaskController;

import utils.ActivityTransitionHelper;
import utils.AlertDialogsUtils;
import utils.LocaleManager;
import utils.Utils;
import utils.WindowInsetsHelper;

import webServices.URLConnections;

public class ChangePasswordActivity extends AppCompatActivity implements IDelegateChangePassword {
    private static final String TAG = "ChangePasswordActivity";
    /**
     * Value placed in each ChangePasswordRequest; launchChangePassword builds the request from
     * this constant directly.
     */
    private static final int CHANGE_PASSWORD = 6;

    /**
     * Trimmed form values, written by a click listener just before launchChangePassword reads them
     * to build the request.
     */
    private String userName;
    private String password;
    private String driverLicense;
    private String passwordConfirm;

    // Donuts
    private Button btnChangePassword;
    /**
     * Bound only when the Donuts layout is in use and left null otherwise.
     */
    private EditText etUserName;
    private EditText etPassword;
    private EditText etDriverLicence;
    private EditText etPassConfirmation;
    private TextView tvLoginError;
    private TextView tvEnvironment;
    private TextView tvAppVersion;

    // Without Donuts
    private TextInputLayout tilUserName;
    /**
     * Bound only in the Without Donuts layout and left null in the Donuts layout.
     */
    private TextInputLayout tilLicense;
    private TextInputLayout tilNewPassword;
    private TextInputLayout tilConfirmPassword;
    private MaterialButton mbChangePassword;
    private AppCompatTextView actvEnvironment;
    private AppCompatTextView actvAppVersion;

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with the locale from LocaleManager, so strings read later in this
        // activity resolve in that language.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    public void onBackPressed() {
        // Both branches finish the activity, but only the Without Donuts branch also plays the
        // slide-out transition. A successful change reaches this method through the alert's OK
        // button.
        super.onBackPressed();
        if (Utils.isWithoutDonutsConfig()) {
            finish();
            ActivityTransitionHelper.applyCloseTransition(this, R.anim.pull_in_left, R.anim.push_out_right);
        } else finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it is in place when the window and layout are
        // inflated.
        Utils.setViewAppTheme(this, R.style.AppTheme_NotActionBar, R.style.AppThemeDayNight_NotActionBar);
        super.onCreate(savedInstanceState);
        ApolloLogger.getInstance().d(TAG, "onCreate");
        if (!Utils.isWithoutDonutsConfig()) {
            setContentView(R.layout.activity_change_password);
            WindowInsetsHelper.setDecorFitsSystemWindows(getWindow(), true);
        } else {
            setContentView(R.layout.activity_vs_change_password);
            WindowInsetsHelper.setDecorFitsSystemWindows(getWindow(), true);
            android.view.Window changePassWindow = getWindow();
            // The Without Donuts layout draws behind the status bar, and this flag is needed for
            // the transparent status bar color below to take effect.
            changePassWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            WindowInsetsHelper.setStatusBarColor(changePassWindow,
                    ContextCompat.getColor(this, android.R.color.transparent));
        }
        // LoadingUI must run first because the listeners in LoadingEvent are attached to buttons
        // that LoadingUI looks up; the other order would dereference null fields.
        LoadingUI();
        LoadingEvent();
    }

    @SuppressLint("SetTextI18n")
    private void LoadingUI() {
        if (!Utils.isWithoutDonutsConfig()) {
            btnChangePassword = (Button) findViewById(R.id.btnChangePassword);
            tvLoginError = (TextView) findViewById(R.id.tvLoginError);
            etUserName = (EditText) findViewById(R.id.etUser);
            etPassword = (EditText) findViewById(R.id.etPass);
            // Local layouts wrapping the password fields, used only to tint their visibility
            // toggles.
            TextInputLayout etNewPassword = (TextInputLayout) findViewById(R.id.ti_password);
            TextInputLayout etConfirmNewPassword = (TextInputLayout) findViewById(R.id.ti_password_new);
            etPassConfirmation = (EditText) findViewById(R.id.etPassConfirmation);
            etDriverLicence = (EditText) findViewById(R.id.etDriverLicence);
            tvEnvironment = findViewById(R.id.tv_env);
            tvAppVersion = findViewById(R.id.tv_app_version);
            tvEnvironment.setText(URLConnections.GetEnvironment());
            // Label is the lowercased version_initial string followed by the version name, so a
            // prefix "V" and name "2.1" give "v2.1".
            tvAppVersion.setText(getString(R.string.version_initial).toLowerCase() + Utils.GetVersionName());
            Utils.passwordToggleColor(this, etNewPassword);
            Utils.passwordToggleColor(this, etConfirmNewPassword);
        } else {
            tilUserName = findViewById(R.id.tilUsername);
            tilLicense = findViewById(R.id.tilLicense);
            tilNewPassword = findViewById(R.id.tilPassword);
            tilConfirmPassword = findViewById(R.id.tilConfirmPassword);
            mbChangePassword = findViewById(R.id.mbChangePassword);
            actvEnvironment = findViewById(R.id.actvEnv);
            actvAppVersion = findViewById(R.id.actvAppVersion);
            actvEnvironment.setText(URLConnections.GetEnvironment());
            actvAppVersion.setText(getString(R.string.version_initial).toLowerCase() + Utils.GetVersionName());
        }
    }

    private void LoadingEvent() {
        if (!Utils.isWithoutDonutsConfig()) {
            btnChangePassword.setOnClickListener(view -> {
                ApolloLogger.getInstance().d(TAG, "btnChangePassword::onClick");
                // Clears any earlier message so what is shown reflects only this attempt.
                tvLoginError.setText("");
                userName = etUserName.getText().toString().trim();
                password = etPassword.getText().toString().trim();
                passwordConfirm = etPassConfirmation.getText().toString().trim();
                driverLicense = etDriverLicence.getText().toString().trim();

                // All four fields are checked together and share one message. Text made only of
                // spaces counts as empty because the values were trimmed.
                if (userName.length() == 0 || driverLicense.length() == 0 || password.length() == 0 || passwordConfirm.length() == 0) {
                    tvLoginError.setText(R.string.fill_all_fields);
                    tvLoginError.setTextColor(Color.RED);
                } else {
                    // Comparison is on trimmed, case-sensitive text: "abc " and "abc" match, while
                    // "Abc" and "abc" do not.
                    if (!password.equals(passwordConfirm)) {
                        tvLoginError.setText(getString(R.string.text_dont_match));
                        tvLoginError.setTextColor(Color.RED);
                        return;
                    }
                    launchChangePassword(CHANGE_PASSWORD, getString(R.string.text_changing_password));
                }
            });
        } else {
            mbChangePassword.setOnClickListener(view -> {
                ApolloLogger.getInstance().d(TAG, "mbChangePassword::onClick");
                userName = tilUserName.getEditText().getText().toString().trim();
                driverLicense = tilLicense.getEditText().getText().toString().trim();
                password = tilNewPassword.getEditText().getText().toString().trim();
                passwordConfirm = tilConfirmPassword.getEditText().getText().toString().trim();
                // Fields are checked in the order user name, license, new password, confirmation.
                // The first empty one gets the error, and the remaining fields are not checked on
                // this click.
                if (userName.isEmpty()) {
                    tilUserName.setError(getString(R.string.fill_all_fields));
                    return;
                }
                if (driverLicense.isEmpty()) {
                    tilLicense.setError(getString(R.string.fill_all_fields));
                    return;
                }
                if (password.isEmpty()) {
                    tilNewPassword.setError(getString(R.string.fill_all_fields));
                    return;
                }
                if (passwordConfirm.isEmpty()) {
                    tilConfirmPassword.setError(getString(R.string.fill_all_fields));
                    return;
                }
                if (!password.equals(passwordConfirm)) {
                    tilConfirmPassword.setError(getString(R.string.text_dont_match));
                    return;
                }
                launchChangePassword(CHANGE_PASSWORD, getString(R.string.text_changing_password));
            });
        }
    }

    private void launchChangePassword(int requestCode, String message) {
        // The request carries the current app language alongside the trimmed credentials.
        ChangePasswordRequest changePasswordRequest = new ChangePasswordRequest(CHANGE_PASSWORD, userName, password, driverLicense, LocaleManager.getLanguage());
        ChangePasswordTaskController controller = new ChangePasswordTaskController();
        // Registering this activity routes the task's result to onChangePasswordSuccess or
        // onChangePasswordFailure.
        controller.setListener(this);
        controller.execute(changePasswordRequest);
        // The loading dialog is non-cancelable and is hidden by either callback, or by onPause or
        // onDestroy.
        AlertDialogsUtils.ShowLoadingDialog(this, message, false);
    }

    @Override
    public void onChangePasswordSuccess(ChangePasswordResponse response) {
        try {
            AlertDialogsUtils.HideLoadingDialog(this);
            // A null response gets the same server-configuration message as a failed request.
            if (response != null) {
                // Code 1 means success, and passing false makes OK close the screen. Any other
                // code shows the server's message and keeps the form open so the user can retry.
                if (response.getCode() == 1)
                    ShowDialog(false, getString(R.string.text_change_successfully));
                else ShowDialog(true, response.getMessage());

            } else ShowDialog(true, getString(R.string.text_error_config_server));
        } catch (Exception e) {
            // Errors are reported to Crashlytics and logged instead of rethrown, so a failing
            // dialog does not crash the activity.
            Utils.SendErrorToFirebaseCrashlytics("ChangePasswordActivity.onChangePasswordSuccess", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    @Override
    public void onChangePasswordFailure(Throwable t) {
        // Hidden outside the try so the loading dialog is dismissed even if showing the alert
        // throws.
        AlertDialogsUtils.HideLoadingDialog(this);
        try {
            ShowDialog(true, getString(R.string.text_error_config_server));
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ChangePasswordActivity.onChangePasswordFailure", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Passing true keeps the screen open after OK, and passing false calls onBackPressed to close
     * it. The dialog is built inside runOnUiThread, so this method can be called from a background
     * thread.
     */
    public void ShowDialog(boolean backPressed, String message) {
        try {
            runOnUiThread(() -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(ChangePasswordActivity.this);
                builder.setTitle(getString(R.string.alert))
                        .setCancelable(false)
                        .setMessage(message)
                        .setPositiveButton(R.string.ok, (dialog, which) -> {
                            dialog.dismiss();
                            // Only the success path passes false, so only a completed change
                            // leaves the screen.
                            if (!backPressed) onBackPressed();
                        });
                Dialog dialog = builder.create();
                // The window is configured before show so the settings apply when the dialog first
                // appears.
                utils.WindowInsetsHelper.configureDialogWindow(dialog.getWindow());
                dialog.show();
            });
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ChangePasswordActivity.showMessage", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides any loading dialog still tied to this activity when it is destroyed mid-request.
        AlertDialogsUtils.HideLoadingDialog(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hiding on pause as well keeps the loading dialog from staying attached while the
        // activity is in the background.
        AlertDialogsUtils.HideLoadingDialog(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Intent intent = new Intent(this, FloatingSmallViewService.class);
        // Stops the floating small view service each time this screen returns to the foreground.
        stopService(intent);

    }

}
