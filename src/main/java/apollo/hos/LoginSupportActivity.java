/*
 * Validates the two fields, sends the support login on a single background thread, and handles the
 * reply back on the UI thread. On success it marks the session as a support login in MySingleton
 * and stores the returned client if there is one. It then opens the vehicle profile screen that
 * the configuration selects and closes itself. Failures keep this screen open and show the error
 * in red.
 */
package apollo.hos;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import helios.hos.ui.activity.VsVehicleProfileActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import modelClasses.requests.AppLoginRequest;
import modelClasses.responses.LoginSupportResponse;

import services.ApolloLogger;

import utils.AlertDialogsUtils;
import utils.Core;
import utils.LocaleManager;
import utils.MySingleton;
import utils.Utils;

import webServices.WebServiceControl;

/**
 * Login of an app support user (LogInForAppSupportUser). A support user sets up the vehicle and
 * its ELD without a driver: on success the vehicle profile opens with origin "support", and saving
 * it returns to the login screen.
 */
public class LoginSupportActivity extends AppCompatActivity {
    private static final String TAG = "LoginSupportActivity";

    private EditText etUserName;
    private EditText etPassword;
    private TextView tvLoginError;
    /**
     * A single thread runs the requests one after another, so repeated taps queue up rather than
     * run side by side.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with the app's chosen locale, so strings load in that language.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView, so the views are inflated
        // with it.
        Utils.setViewAppTheme(this, R.style.AppTheme_NotActionBar, R.style.AppThemeDayNight_NotActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_support);

        etUserName = findViewById(R.id.etUser);
        etPassword = findViewById(R.id.etPass);
        tvLoginError = findViewById(R.id.tvLoginError);
        Button btnLogin = findViewById(R.id.btnLogin);

        btnLogin.setOnClickListener(v -> {
            ApolloLogger.getInstance().d(TAG, "btnLogin::onClick");
            // Both fields are trimmed, so input made only of spaces counts as empty, and
            // surrounding spaces are not sent.
            String userName = etUserName.getText().toString().trim();
            String password = etPassword.getText().toString().trim();
            tvLoginError.setText("");
            if (userName.isEmpty() || password.isEmpty()) {
                showError(getString(R.string.fill_all_fields));
                return;
            }
            Utils.hideKeyboard(this);
            AppLoginRequest request = new AppLoginRequest();
            request.setHOSUserName(userName);
            request.setPassword(password);
            AlertDialogsUtils.ShowLoadingDialog(this, getString(R.string.authenticating_user), false);
            executor.execute(() -> {
                // The network call runs off the main thread, and its result is posted back to the
                // UI thread.
                LoginSupportResponse response = WebServiceControl.LogInForAppSupportUser(request);
                runOnUiThread(() -> onLoginResponse(response));
            });
        });
    }

    private void onLoginResponse(LoginSupportResponse response) {
        AlertDialogsUtils.HideLoadingDialog(this);
        // A null response shows the server configuration error. Any code other than LOGIN_SUCCESS
        // shows the server's own message.
        if (response == null) {
            showError(getString(R.string.text_error_config_server));
            return;
        }
        if (response.getCode() != Core.LoginCodeType.LOGIN_SUCCESS.getCode()) {
            showError(response.getMessage());
            return;
        }
        MySingleton.getInstance().setLoginSupport(true);
        // A response without a client leaves any client already stored in MySingleton unchanged.
        if (response.getHosClient() != null) {
            MySingleton.getInstance().setHosAppClient(response.getHosClient());
        }
        // The configuration picks one of two vehicle profile screens, and both receive origin
        // "support".
        Intent intent = new Intent(this, Utils.isWithoutDonutsConfig() ? VsVehicleProfileActivity.class : VehicleProfileActivity.class);
        intent.putExtra("origin", "support");
        startActivity(intent);
        finish();
    }

    private void showError(String message) {
        tvLoginError.setText(message);
        tvLoginError.setTextColor(Color.RED);
    }

    @Override
    public void onBackPressed() {
        // The login screen finishes itself when it opens this one from the old layout.
        if (isTaskRoot()) {
            // When this is the only activity in its task, a login screen is started before
            // finishing, so pressing back does not leave the app.
            startActivity(new Intent(this, LoginActivity.class));
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AlertDialogsUtils.HideLoadingDialog(this);
        // shutdown accepts no new requests but lets one already queued or running finish.
        executor.shutdown();
    }
}
