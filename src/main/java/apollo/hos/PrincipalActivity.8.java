package apollo.hos;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import bussinessLogic.EventBL;
import bussinessLogic.GeoLocationBL;
import bussinessLogic.HOSNotificationBL;
import bussinessLogic.rulesets.EventManagerUtil;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import distance.OnPUComplete;
import ecm.data.IECMData;

import interfaces.DriverItemClick;
import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateLogoutTaskController;
import interfaces.IUpdateLocationSelected;
import interfaces.OnECMChangeListener;
import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.HosClient;
import modelClasses.VehicleProfile;
import modelClasses.event.Event;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import modelClasses.responses.CheckAppVersionResponse;
import services.ApolloLogger;
import services.TransferService;

import utils.AlertDialogsUtils;
import utils.Core;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;
import utils.WindowInsetsHelper;

/**
 * Acts as the listener for many callbacks. Dialog handles are kept in fields so that click
 * listeners created later can reach them.
 */
@SuppressLint("InflateParams")
public class PrincipalActivity extends MyActivity
        implements
        IDelegateLogoutTaskController,
        OnChartGestureListener,
        OnECMChangeListener,
        IDelegateAdjusterTaskControl,
        IUpdateLocationSelected,
        NavigationView.OnNavigationItemSelectedListener,
        DriverItemClick,
        IECMData, OnPUComplete {

    //region Variables
    ImageView ivSearchLocation;
    private EditText etLocation;
    private Spinner spCrossingBorderSpinner;
    private TextView informativeMessageForNoLocation;
    private LinearLayout warningMessage;

    /**
     * When null, the location fields in the odometer dialog stay hidden.
     */
    private Event newDuty;
    /**
     * ShowDVIR reads this without a null check.
     */
    private Event lastDuty;

    private AlertDialog versionAlertDialog;
    private Driver activeDriver = null;
    private DriverAcum activeDriverAcum = null;
    private Driver coDriver = null;
    // endregion

    private AlertDialog alertDialog;
    private AlertDialog alertDialogOdometer;
    private Button postiveButton;

    /**
     * When 3, a duty that already has a city skips the location input.
     */
    private int annotationCheck = 0;

    // region Cycles Records Certifications
    // Bloque principal para certificar logs diarios
    private void ShowCertifyingLog(Driver driver, DriverAcum driverAcum, long todayTime, long lastCertificationTime) {
        long timeStart = 0;
        if (driverAcum != null) {
            try {
                // Consultar eventos historicos y validar si se cumple la condicion despues del cambio de dia (00:00:00)
                timeStart = EventManagerUtil.GetStartDayInsideStatus(driver, driverAcum, todayTime, lastCertificationTime);
                if (newDuty != null) {
                    newDuty.getResetType();
                }

                // A value of 0 means there is no day boundary to certify. It is also the result
                // when driverAcum is null, because timeStart keeps its initial value.
                if (timeStart > 0) {
                    // Por reglas desde la fecha del evento hasta un dia menos
                    Date timeStampToBD = new Date(timeStart * 1000L);
                    Calendar ganerate = Calendar.getInstance();
                    ganerate.setTime(timeStampToBD);
                    // Obtiene el dia anterior a la fecha de inicio del evento historico
                    ganerate.add(Calendar.DATE, -1);

                    Date day = ganerate.getTime();

                    // Regla selecciona los eventos desde el dia -1 al 0 para certificar
                    List<Event> events = EventBL.GetEventsForCertifiying(activeDriver.getHosDriverId(), day.getTime() / 1000, timeStampToBD.getTime() / 1000);

                    // Regla si hay eventos no certificados, se debe certificar 24 horas antes
                    if (events.size() > 0) {
                        // Call the layout inflater
                        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
                        View messageDialogView = inflater.inflate(R.layout.custom_dialog, null, false);

                        // Referencias a las vistas del dialogo
                        TextView TVTitle = messageDialogView.findViewById(R.id.tvTitle);
                        TextView TVMessage = messageDialogView.findViewById(R.id.tvMessage);
                        Button notReadyBT = messageDialogView.findViewById(R.id.btAction2);
                        Button btnCertification24 = messageDialogView.findViewById(R.id.btAction3);
                        Button btnCertification = messageDialogView.findViewById(R.id.btAction4);

                        // Regla para saber si hay eventos sin certificar anteriores al dia a certificar
                        List<Event> eventsBefore = EventBL.GetEventsForCertifiying(activeDriver.getHosDriverId(), 0, day.getTime() / 1000);
                        if (eventsBefore.size() > 0) {
                            btnCertification.setVisibility(View.VISIBLE);
                        } else {
                            btnCertification.setVisibility(View.GONE);
                        }

                        TVTitle.setText(getString(R.string.warning));
                        TVMessage.setText(getString(R.string.hereby_certify_2));
                        notReadyBT.setText(getString(R.string.not_ready));
                        notReadyBT.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // The field is read at click time and holds the dialog built
                                // below, which is assigned before any click can occur.
                                alertDialog.dismiss();
                            }
                        });
                        btnCertification24.setText(getString(R.string.text_button_certification_24h));
                        btnCertification24.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                alertDialog.dismiss();
                                String mobileId = MySingleton.getInstance().getMobileId();
                                // Event timestamps are kept in epoch seconds.
                                long now = System.currentTimeMillis() / 1000;

                                HosClient client = MySingleton.getInstance().getHosAppClient();
                                // The client id comes from the active driver when present, else
                                // from the app client, else stays 0.
                                int hosClientId = 0;
                                if (activeDriver != null) {
                                    hosClientId = activeDriver.getHosClientId();
                                } else {
                                    if (client != null) {
                                        hosClientId = client.getHosClientId();
                                    }
                                }

                                Event newEvent = new Event();
                                newEvent.setMobileId(mobileId);
                                newEvent.setHosClientId(hosClientId);
                                newEvent.setTimestamp(now);
                                newEvent.setHosDriverId(activeDriver.getHosDriverId());
                                // With no co-driver, 0 is stored as the co-driver id.
                                newEvent.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());

                                EventBL.SetVehicleProfileInfo(newEvent, Boolean.FALSE);

                                newEvent.setCity("");
                                newEvent.setState("");
                                newEvent.setLatitude("");
                                newEvent.setLongitude("");
                                newEvent.setDistanceLastCoordinates(0);
                                newEvent.setVehicleMiles(0d);
                                newEvent.setElapsedEngineHours(0d);
                                newEvent.setType(Core.HeaderType.EVENT.ordinal());
                                newEvent.setOldDriverStatus("");
                                newEvent.setNewDriverStatus("CERT");

                                // The certification records the start of the certified window, in
                                // seconds, as its verified time.
                                newEvent.setVerifiedTime(day.getTime() / 1000);
                                newEvent.setClientData0(0);
                                newEvent.setClientData1(0);
                                newEvent.setEventSequenceId(EventBL.GetEventSequenceId(mobileId));

                                newEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
                                newEvent.setEventOrigin(EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
                                newEvent.setEventType(EventType.CERTIFICATION.ordinal());
                                // Incrementa el consecutivo desde el ultimo log
                                int eventCode = EventBL.GetLastNCertification(activeDriver.getHosDriverId(), day.getTime() / 1000, timeStampToBD.getTime() / 1000);
                                newEvent.setEventCode(eventCode + 1);

                                // This runs after the other fields are filled in, so it receives
                                // the event in its completed state.
                                newEvent.setDataCheckValue(Utils.CalculateDataCheckValue(newEvent, activeDriver));
                                newEvent.setExemption(Utils.isDriverUnderExemption(activeDriver));

                                // Actualiza el campo verifiedTime de los eventos a certificar
                                for (Event event : events) {
                                    event.setVerifiedTime(newEvent.getTimestamp());
                                    EventBL.UpdateEvent(event);
                                }

                                // Si el evento se guardo, se agrega a la transferencia
                                long eventID = EventBL.AddEvent(newEvent);

                                // Only an event stored with a positive id is queued for transfer.
                                if (eventID > 0) {
                                    EventBL.AddEventToTransfer(newEvent, Core.TransferMotive.ADD_EVENT.ordinal());
                                }
                            }
                        });

                        btnCertification.setText(getString(R.string.text_button_certification));
                        btnCertification.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                Intent i = new Intent(PrincipalActivity.this, CertifyRecordListActivity.class);
                                startActivity(i);
                            }
                        });

                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        // The dialog cannot be dismissed with Back, so the driver must pick one of
                        // the buttons. The full-certification button opens another screen without
                        // closing this dialog.
                        builder.setCancelable(false)
                                .setView(messageDialogView);
                        alertDialog = builder.create();
                        if (alertDialog.getWindow() != null) {
                            WindowInsetsHelper.configureDialogWindow(alertDialog.getWindow());
                        }
                        alertDialog.show();
                    }
                }
            } catch (Exception ex) {
                // All failures end here, and in that case no dialog is shown.
                Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.ShowCertifyingLog: ", ex.getMessage());
                ApolloLogger.getInstance().e("PrincipalActivity", "ShowCertifyingLog", ex);
            }
        }
    }
    // endregion
    // Alert para ver el mensaje de registrar el DVIR
    private void ShowDVIR(Event event) {
        try {
            String newDutyStatus;
            newDutyStatus = EventBL.GetNewDutyStatus(event);

            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            // Only driving ("D") and on-duty ("ON") statuses lead to DVIR checks.
            if (newDutyStatus.equals("D") || newDutyStatus.equals("ON")) {
                if (newDutyStatus.equals("D")
                        && vehicleProfile != null) {
                    HOSNotificationBL.ValidateDrivingDVIRNotification(activeDriver, event, activeDriverAcum, vehicleProfile);
                }
                // && binds tighter than ||, so the vehicle comparison runs only when a profile
                // exists. The DVIR alert appears when lastDuty has no timestamp, the event carries
                // a reset, or the tractor number/VIN differ from lastDuty's. lastDuty must be
                // non-null here, otherwise the catch below logs it and no alert appears.
                if (lastDuty.getTimestamp() == 0 || event.getResetType() > 0 || vehicleProfile != null && !EventBL.isSameVehicleProfileCMV(vehicleProfile.getTractorNumber(), vehicleProfile.getTractorVin(), lastDuty.getTractorNumber(), lastDuty.getTractorVin())) {
                    Dialog alertDialog = new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.alert))
                            .setMessage(getString(R.string.require_dvir))
                            .setCancelable(false)
                            // Add an OK button to the dialog
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    if (alertDialog.getWindow() != null) {
                        WindowInsetsHelper.configureDialogWindow(alertDialog.getWindow());
                    }
                    alertDialog.show();
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.ShowDVIR: ", ex.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "ShowDVIR", ex);
        }
    }



    private void ShowDeviceValidation() {
        try {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.alert))
                    .setMessage(Html.fromHtml(getString(R.string.text_not_device_for_canada)))
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            // Cancelling returns the crossing-border spinner to its first entry.
                            spCrossingBorderSpinner.setSelection(0);
                        }
                    })
                    .setPositiveButton(getString(R.string.scan_devices), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            Intent i = new Intent(PrincipalActivity.this, DeviceListActivity.class);
                            i.putExtra("origin", "principal");
                            startActivity(i);
                            // This activity is finished after the device list is opened, so it
                            // does not stay on the back stack.
                            finish();
                        }
                    }).show();
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.ShowDeviceValidation: ", ex.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "ShowDeviceValidation", ex);
        }
    }

    private void ShowLocationOdometer() {
        try {

            // All view inflation and dialog work is posted to the UI thread, so this method can be
            // called from any thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Call the layout inflater
                    LayoutInflater inflater = (LayoutInflater) PrincipalActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
                    View messageDialogView = inflater.inflate(R.layout.custom_location_odometer, null, false);

                    // Referencias a las vistas del dialogo
                    etLocation = messageDialogView.findViewById(R.id.etLocation);
                    ivSearchLocation = messageDialogView.findViewById(R.id.ivSearchLocation);
                    TextView tvLabel = messageDialogView.findViewById(R.id.textView1);
                    LinearLayout lyLocation = messageDialogView.findViewById(R.id.lyLocation);

                    LinearLayout llDashOdometer = messageDialogView.findViewById(R.id.llDashOdometer);
                    LinearLayout llDashOdometerConfirmation = messageDialogView.findViewById(R.id.llDashOdometerConfirmation);
                    warningMessage = messageDialogView.findViewById(R.id.warningMessage);
                    informativeMessageForNoLocation=messageDialogView.findViewById(R.id.LocationWarningMessage);
                    // Location fields are shown when there is a new duty and either
                    // annotationCheck is not 3 or the duty has no city. With no newDuty they stay
                    // hidden, and the dialog is then never shown.
                    if (newDuty != null && (annotationCheck != 3 || newDuty.getCity().length() <= 0)) {
                        etLocation.setVisibility(View.VISIBLE);
                        tvLabel.setVisibility(View.VISIBLE);
                        lyLocation.setVisibility(View.VISIBLE);
                        etLocation.clearFocus();

                        int totalLocation = 0;
                        // USA is the default when no driver is active. Otherwise the country
                        // follows the driver's rule set.
                        String countryCode = Core.CountryCode.USA.getValue();
                        if (activeDriver != null) {
                            countryCode = Core.CountryCode.getCountryCodeByRuleSetId(activeDriver.getRuleSet()).getValue();
                        }
                        totalLocation = GeoLocationBL.CountGeoLocationsByCountryCode(countryCode);

                        // Free typing is allowed only when no stored geolocations exist for that
                        // country. Otherwise the location must come from the search picker.
                        etLocation.setEnabled(totalLocation == 0);



                        ivSearchLocation.setVisibility(View.VISIBLE);
                    } else {
                        etLocation.setVisibility(View.GONE);
                        tvLabel.setVisibility(View.GONE);
                        lyLocation.setVisibility(View.GONE);
                    }

                    ivSearchLocation.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            etLocation.clearFocus();
                            AlertDialogsUtils.ShowLoadingDialog(PrincipalActivity.this, getString(R.string.text_loading_geolocations), true);
                            Utils.ShowLocationAlert(getString(R.string.text_hin_search_location), "", 0, 0, activeDriver, PrincipalActivity.this, PrincipalActivity.this);
                        }
                    });

                    EditText etOdometer = messageDialogView.findViewById(R.id.etOdometer);
                    EditText etOdometerConfirmation = messageDialogView.findViewById(R.id.etOdometerConfirmation);
                    VehicleProfile vehicleProfileUpdated;

                    // Obtiene el ultimo valor leido del odometro
                    Double tractorMileage = Utils.GetLastReadOdometer();

                    Double valueToShow;

                    // A positive reading has the profile's mile offset added. For example, 120,000
                    // read with an offset of 350 shows 120,350. Without a reading, the profile's
                    // visual mile is used.
                    if (tractorMileage > 0){
                        vehicleProfileUpdated = MySingleton.getInstance().getVehicleProfile();
                        tractorMileage += vehicleProfileUpdated.getOffsetVehicleMile();
                        valueToShow = tractorMileage;
                    } else {
                        valueToShow = MySingleton.getInstance().getVehicleProfile().getVisualVehicleMile();
                    }

                    // Codigo de unidad 2: kilometros
                    if (activeDriver != null && activeDriver.getDistanceUnitCode() == 2) {
                        valueToShow = Utils.ConvertMilesToKm(valueToShow);
                    }

                    setEditTextFilter(etOdometer);
                    setEditTextFilter(etOdometerConfirmation);

                    // Odometer fields are prefilled only while the ECM is connected. Otherwise the
                    // driver must type both values.
                    if (isECMConnected()) {
                        etOdometer.setText(valueToShow.toString());
                    } else {
                        etOdometer.setText("");
                    }

                    if (isECMConnected()) {
                        etOdometerConfirmation.setText(valueToShow.toString());
                    } else {
                        etOdometerConfirmation.setText("");
                    }

                    TextView visualOdometer = messageDialogView.findViewById(R.id.textView2);
                    TextView visualOdometerConfirmation = messageDialogView.findViewById(R.id.textView3);

                    // Codigo de unidad 1: millas
                    String unit;
                    // Unit code 1 labels miles, and every other code labels kilometers.
                    if (activeDriver.getDistanceUnitCode() == 1) {
                        unit = getString(R.string.miles);
                    } else {
                        unit = getString(R.string.kilometers);
                    }

                    visualOdometer.setText(getString(R.string.visual_odometer, unit));
                    visualOdometerConfirmation.setText(getString(R.string.visual_odometer_confirmation, unit));

                    // If the new duty already carries vehicle miles, the odometer entry rows are
                    // hidden entirely.
                    if (newDuty != null && newDuty.getVehicleMiles() > 0) {
                        llDashOdometer.setVisibility(View.GONE);
                        llDashOdometerConfirmation.setVisibility(View.GONE);
                        etOdometer.setVisibility(View.GONE);
                        visualOdometer.setVisibility(View.GONE);
                        etOdometerConfirmation.setVisibility(View.GONE);
                        visualOdometerConfirmation.setVisibility(View.GONE);
                    }

                    // Initialize the alert dialog using a builder class
                    alertDialogOdometer = new AlertDialog.Builder(PrincipalActivity.this)
                            .setView(messageDialogView)
                            .setTitle(getString(R.string.enter_missing_information))
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.ok), null)
                            .setNegativeButton(getString(R.string.cancel), null)
                            .create();

                    // The dialog is shown only when location input is needed. Otherwise the
                    // entered or prefilled odometer values are handled straight away.
                    if (etLocation.getVisibility() == View.VISIBLE) {
                        if (alertDialogOdometer.getWindow() != null) {
                            WindowInsetsHelper.configureDialogWindow(alertDialogOdometer.getWindow());
                        }
                        alertDialogOdometer.show();
                    } else {
                        // no posicionamiento / no location
                        handlePositiveCase(etOdometer, etOdometerConfirmation, llDashOdometer);
                    }

                    // getButton returns null until the dialog has been shown, so this listener is
                    // attached only on the path that called show(); on the direct
                    // handlePositiveCase path nothing is wired.
                    postiveButton = alertDialogOdometer.getButton(AlertDialog.BUTTON_POSITIVE);

                    if (postiveButton != null) {
                        // OK starts disabled whenever the location field is empty.
                        postiveButton.setEnabled(etLocation.getText().toString().length() > 0 ? true : false);

                        // Replacing the button's listener after show() bypasses the dialog's
                        // automatic dismiss, so OK leaves the dialog open unless
                        // handlePositiveCase closes it.
                        postiveButton.setOnClickListener(new View.OnClickListener() {

                            @SuppressLint("StringFormatMatches")
                            @Override
                            public void onClick(View view) {
                                handlePositiveCase(etOdometer, etOdometerConfirmation, llDashOdometer);
                            }
                        });
                    }
                }
            });

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.ShowLocationOdometer: ", ex.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "ShowLocationOdometer", ex);
        }
    }

    /**
     * Muestra mensajes de respuesta enviados desde el servidor
     */
    private void ShowMessageFromServer() {
        try {
            // Valida que no se encuentre en movimiento
            // ni que la configuracion sea de garmin, veosphere o DVIR
            if (!Utils.isVehicleInMotion(activeDriver, lastDuty) &&
                    !Utils.isVeosphereConfig() &&
                    !Utils.isGarminConfig()
                    && !Utils.isDVIRConfig()) {

                String jsonUpdateVersion = Utils.GetValue("UpdateAppData");

                if (jsonUpdateVersion != null && jsonUpdateVersion.length() > 0) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<CheckAppVersionResponse>() {
                    }.getType();

                    // The saved update response supplies the code and message kept in the
                    // singleton below.
                    CheckAppVersionResponse updateAppData = gson.fromJson(jsonUpdateVersion, type);
                    if (updateAppData != null) {
                        MySingleton.getInstance().setCodeLogin(updateAppData.getCode());
                        MySingleton.getInstance().setMessageFromServer(updateAppData.getMessage());
                        int currentVersionVode = Utils.GetVersionCode();

                        if (updateAppData.getCode().equals(Core.LoginCodeType.LOGIN_ERROR_REQUIRED_UPDATE.getCode())) {
                            // A required-update notice is dropped once the installed version code
                            // meets the server's minimum.
                            if (updateAppData.getMinAppVersion() <= currentVersionVode) {
                                clearMessageFromServer();
                            }
                        }
                    }
                }

                // Code 0 or an empty message means there is nothing to show, so any leftovers are
                // cleared.
                if (MySingleton.getInstance().getMessageFromServer() != null &&
                        MySingleton.getInstance().getMessageFromServer().length() > 0 &&
                        MySingleton.getInstance().getCodeLogin() != 0) {

                    // Opcional
                    if (MySingleton.getInstance().getCodeLogin().equals(Core.LoginCodeType.LOGIN_SUCCESS_OPTIONAL_UPDATE.getCode())) {
                        AlertDialog.Builder alertVersionControl = Utils.buildVersionControlDialog(MySingleton.getInstance().getMessageFromServer(), this, getString(R.string.next), true);
                        showAlertDialog(alertVersionControl, versionAlertDialog);

                        // Se debe limpiar despues de mostrar el mensaje
                        clearMessageFromServer();
                    } else {
                        // A required update is not cleared here, so it reappears on every call
                        // until the version check above clears it.
                        if (MySingleton.getInstance().getCodeLogin().equals(Core.LoginCodeType.LOGIN_ERROR_REQUIRED_UPDATE.getCode())) {
                            AlertDialog.Builder alertVersionControl = Utils.buildVersionControlDialog(MySingleton.getInstance().getMessageFromServer(), this, getString(R.string.next), false);
                            showAlertDialog(alertVersionControl, versionAlertDialog);

                        } else if (MySingleton.getInstance().getCodeLogin().equals(Core.LoginCodeType.FORCED_LOGOUT_UNAUTHORIZED.getCode())) {
                            // Forzar logout y volver a login cuando el servidor informa session terminada
                            ApolloLogger.getInstance().w("PrincipalActivity", "[FORCED_LOGOUT] Session terminated by server - Driver ID: " + activeDriver.getHosDriverId());
                            ApolloLogger.getInstance().w("PrincipalActivity", "[FORCED_LOGOUT] Server message: " + MySingleton.getInstance().getMessageFromServer());
                            ApolloLogger.getInstance().w("PrincipalActivity", "[FORCED_LOGOUT] Forcing logout and returning to login screen");
                            
                            // This logs the driver out with the server's message and returns to
                            // login. The message is cleared afterwards so the logout is not
                            // repeated.
                            TransferService.Logout(this, activeDriver.getHosDriverId(), "principal", MySingleton.getInstance().getMessageFromServer());
                            clearMessageFromServer();

                        } else if (MySingleton.getInstance().getCodeLogin().equals(Core.LoginCodeType.LOGIN_SUCCESS.getCode())) {
                            // Codes other than those handled here leave the stored message
                            // untouched.
                            Utils.ShowDialog(this, getString(R.string.alert), MySingleton.getInstance().getMessageFromServer());
                            clearMessageFromServer();
                        }
                    }
                } else {
                    clearMessageFromServer();
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.ShowMessageFromServer: ", ex.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "ShowMessageFromServer", ex);
        }
    }
}
