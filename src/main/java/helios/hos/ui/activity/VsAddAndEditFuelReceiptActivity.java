/*
 * Lets a driver record a new fuel purchase, or edit or delete an existing one, and requires a
 * camera photo of the receipt when the record is new. onCreate reads an optional serialized
 * FuelReceipt from the launching intent. Its presence selects edit mode, and the form is
 * pre-filled from it or from the vehicle profile and a GPS snapshot. The date and time pickers
 * both write into one shared calendar, which becomes the stored timestamp in seconds. Save
 * validates every field, converts liters to gallons, writes the receipt through FuelReceiptBL and
 * returns it as an activity result. Delete instead hands a request to an asynchronous task whose
 * listener is kept in a static field.
 */
package helios.hos.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import apollo.hos.R;
import apollo.hos.utils.BundleHelper;

import bussinessLogic.AssetBL;
import bussinessLogic.FuelReceiptBL;
import bussinessLogic.VehicleProfileBL;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import interfaces.IDelegateFuelReceipt;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

import modelClasses.Asset;
import modelClasses.Driver;
import modelClasses.GPSLocation;
import modelClasses.PictureFile;
import modelClasses.VehicleProfile;
import modelClasses.document.DocOrigin;
import modelClasses.document.DocUploadStatus;
import modelClasses.fuelReceipt.FuelReceipt;
import modelClasses.fuelReceipt.FuelType;
import modelClasses.requests.FuelReceiptActionRequest;

import services.ApolloLogger;

import tasks.FuelReceiptTaskController;

import utils.ActivityTransitionHelper;
import utils.Core.CurrencyUnit;
import utils.Core.GasUnit;
import utils.Core.RegistrationState;
import utils.DisplayCompat;
import utils.MySingleton;
import utils.Utils;
import utils.WindowInsetsHelper;

/**
 * The screen returns RESULT_OK with the receipt under "FUEL_RECEIPT" after a save or a delete, and
 * RESULT_CANCELED after Cancel or the up arrow. A plain system back sets no result, so the caller
 * gets Android's default of RESULT_CANCELED.
 */
public class VsAddAndEditFuelReceiptActivity extends AppCompatActivity {

    private static final String TAG = "VsAddAndEditFuelReceiptActivity";

    /**
     * Only the delete path sends this value back, as the "ACTION" extra. Add and update results
     * carry only the receipt.
     */
    private int action = 0;// 0-Add, 1-Update, 2-Delete

    /**
     * Null in add mode; otherwise it is the receipt being edited, read from the intent in
     * onCreate. The save handler changes this same object in place for updates.
     */
    private FuelReceipt fuelReceipt;

    /**
     * Taken from the singleton in InitUI. Its time zone drives all date formatting, and its ids
     * are stamped onto saved receipts and passed in when new photo file names are generated.
     */
    private Driver activeDriver;

    //images
    private File fileNow;
    /**
     * Backup of fileNow and fileName, taken just before the camera is launched so that a cancelled
     * capture can put the previous image back.
     */
    private File fileBefore;
    private String fileNameBefore = "";
    /**
     * Content URI for fileNow. It is handed to the camera app as EXTRA_OUTPUT, so the capture is
     * written straight into the app's private file rather than returned in the result intent.
     */
    private Uri dir;
    /**
     * Filled in onActivityResult with the captured file and the display orientation used when
     * compressing it.
     */
    private PictureFile pictureFile;
    /**
     * Type codes for getOutputMediaFile. The camera flow here requests only the image type, and
     * any value other than these two makes that method return null.
     */
    private static final int MEDIA_TYPE_IMAGE = 1;// request to save image
    private static final int MEDIA_TYPE_VIDEO = 2; // request to save a video
    /**
     * Name of the current receipt image. In edit mode it starts as the stored name,
     * getOutputMediaFile replaces it with a new name each time a photo is started, and save writes
     * it onto the receipt.
     */
    private String fileName = "";
    /**
     * The stored name at the start of an edit, and it is never changed afterwards. Comparing it
     * with fileName tells the save handler whether a new photo replaced the image. It stays empty
     * in add mode.
     */
    private String fileNameOld = "";

    /**
     * Location snapshot taken once in InitUI. It pre-fills city and state in add mode and supplies
     * latitude and longitude on every save, so the saved position is where the screen was opened,
     * not where Save was tapped.
     */
    private GPSLocation gpsLoc;
    private TimeZone timeZone;

    /**
     * The single source for the receipt's date and time. It is set to now or to the stored
     * timestamp, changed by both pickers and converted to seconds on save; the date and time
     * fields only show formatted views of it.
     */
    private Calendar startCalendar;
    /**
     * Month/day/year and a 12-hour clock with an AM/PM marker. Both get the driver's zone in
     * InitUI so that their text matches the calendar.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");

    /**
     * Each option list holds the enum's constants minus the first one. Each matching Selected
     * field holds the item last picked or preset, and a null selection fails validation on save.
     */
    private List<FuelType> fuelTypes;
    private FuelType fuelTypeSelected;
    private List<GasUnit> gasUnits;
    private GasUnit fuelUnitSelected;
    private List<CurrencyUnit> currencyUnits;
    private CurrencyUnit currencyUnitSelected;
    private List<RegistrationState> states;
    private RegistrationState stateSelected;

    //TextInputLayout
    private TextInputLayout tilFuelType;
    private TextInputLayout tilReferenceNumber;
    private TextInputLayout tilTotalFuel;
    private TextInputLayout tilFuelUnit;
    private TextInputLayout tilTotalCost;
    private TextInputLayout tilCurrency;
    private TextInputLayout tilTractorNumber;
    private TextInputLayout tilOdometer;
    private TextInputLayout tilDate;
    private TextInputLayout tilTime;
    private TextInputLayout tilAddress;
    private TextInputLayout tilCity;
    private TextInputLayout tilState;
    private TextInputLayout tilComments;

    //AutoCompleteTextView
    private AutoCompleteTextView actvFuelType;
    private AutoCompleteTextView actvGasUnit;
    private AutoCompleteTextView actvCurrency;
    private AutoCompleteTextView actvState;

    //Image
    private AppCompatImageView acivReceipt;
    private LinearLayoutCompat llTakePicture;

    //Button
    private MaterialButton mbCancel;
    private MaterialButton mbDelete;
    private MaterialButton mbSave;

    /*
      Delegate
     */
    public static IDelegateFuelReceipt listener;

    /**
     * The delegate is static, so setting it affects every instance and it stays set after this
     * activity finishes. The delete handler passes whatever value is current at that moment to the
     * task controller.
     */
    public IDelegateFuelReceipt getDelegateFuelReceipt() {
        return listener;
    }

    /**
     * Writes the shared static field, so the most recent call wins for all instances.
     */
    public void setDelegateFuelReceipt(IDelegateFuelReceipt listener) {
        VsAddAndEditFuelReceiptActivity.listener = listener;
    }

    /**
     * The first code routes the camera permission answer to onRequestPermissionsResult. The second
     * tags the capture intent so that onActivityResult can restore the previous image when no
     * photo comes back.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    private static final int REQUEST_FOR_PICTURE = 402;

    /**
     * The driver's zone, not the device's, is applied to both formatters and to startCalendar.
     * Picker selections and displayed timestamps are therefore read in the driver's local time
     * even on a phone set to another zone.
     */
    private void InitUI() {
        //Get GPS location
        gpsLoc = Utils.GetGPSLocation();

        activeDriver = MySingleton.getInstance().getActiveDriver();

        timeZone = TimeZone.getTimeZone(activeDriver.TimeZone());//Get the time zone
        // Starts at the current instant, which is the default date and time for a new receipt.
        startCalendar = Calendar.getInstance();

        dateFormat.setTimeZone(timeZone);
        timeFormat.setTimeZone(timeZone);
        startCalendar.setTimeZone(timeZone);
    }

    /**
     * Fills the form for add or edit mode and registers the click handlers. It dereferences the
     * views bound by LoadingUI and the zone, calendar, driver and location set by InitUI.
     */
    private void LoadingEvents() {

        //-- get all Fuel Types list and initialize the spinner
        fuelTypes = new ArrayList<>(Arrays.asList(FuelType.values()));
        //Remove the first option
        fuelTypes.remove(0);
        //Set up spinner adapter
        ArrayAdapter<FuelType> fuelTypeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, fuelTypes);
        // Picking an item only stores it in fuelTypeSelected. Save never reads the dropdown text
        // back, so the Selected fields alone decide what is stored.
        actvFuelType.setAdapter(fuelTypeAdapter);
        actvFuelType.setOnItemClickListener((parent, view, position, id) -> fuelTypeSelected = (FuelType) parent.getItemAtPosition(position));

        //-- get all GAS Units list and initialize the spinner
        gasUnits = new ArrayList<>(Arrays.asList(GasUnit.values()));
        //Remove the first option
        gasUnits.remove(0);
        //Set up spinner adapter
        ArrayAdapter<GasUnit> gasUnitAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, gasUnits);
        actvGasUnit.setAdapter(gasUnitAdapter);
        actvGasUnit.setOnItemClickListener((parent, view, position, id) -> fuelUnitSelected = (GasUnit) parent.getItemAtPosition(position));

        //-- get all Currency Units list and initialize the spinner
        currencyUnits = new ArrayList<>(Arrays.asList(CurrencyUnit.values()));
        //Remove the first option
        currencyUnits.remove(0);
        //Set up spinner adapter
        ArrayAdapter<CurrencyUnit> currencyAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, currencyUnits);
        actvCurrency.setAdapter(currencyAdapter);
        actvCurrency.setOnItemClickListener((parent, view, position, id) -> currencyUnitSelected = (CurrencyUnit) parent.getItemAtPosition(position));

        //-- get all State list and initialize the spinner
        states = new ArrayList<>(Arrays.asList(RegistrationState.values()));
        //Remove the first option
        states.remove(0);
        //Set up spinner adapter
        ArrayAdapter<RegistrationState> stateAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, states);
        actvState.setAdapter(stateAdapter);
        actvState.setOnItemClickListener((parent, view, position, id) -> stateSelected = (RegistrationState) parent.getItemAtPosition(position));

        //Default value for fuel Unit, currency and state
        fuelUnitSelected = gasUnits.get(0);
        // Each default is the first remaining item of its list, which is the enum's second
        // constant. For example, constants [A, B, C] become the list [B, C], and B is preselected.
        // Fuel type has no default, so it stays null until it is chosen or matched.
        currencyUnitSelected = currencyUnits.get(0);
        stateSelected = states.get(0);

        //Set Text to AutocompleteTextView with default Value
        actvGasUnit.setText(fuelUnitSelected.toString(), false);
        // Passing false to setText keeps the dropdown from filtering and popping up while the text
        // is set from code.
        actvCurrency.setText(currencyUnitSelected.toString(), false);
        actvState.setText(stateSelected.toString(), false);

        //Get Vehicle Profile
        VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();

        //if the fuel receipt is null, then it is for a new record
        if (fuelReceipt != null) {//Edit

            // Edit mode: the form is filled from the stored receipt.
            action = 1;

            //Fuel type
            for (FuelType fType : fuelTypes) {
                // Enum codes are matched against the stored int. If none matches, the field keeps
                // its text and the selection stays null, which save then rejects.
                if (fType.getCode() == fuelReceipt.getFuelType()) {
                    fuelTypeSelected = fType;
                    actvFuelType.setText(fuelTypeSelected.toString(), false);
                    // Once a fuel type is matched here the field is locked, so the fuel type can
                    // no longer be changed for this receipt.
                    tilFuelType.setEnabled(false);//Disable option
                    break;
                }
            }

            // When a vehicle profile exists, its fuel type is applied after the receipt's. A
            // matching profile value therefore wins over the one stored on the receipt.
            if(vehicleProfile != null){
                for (FuelType fType : fuelTypes) {
                    if (fType.getCode() == vehicleProfile.getFuelType()) {
                        fuelTypeSelected = fType;
                        actvFuelType.setText(fuelTypeSelected.toString(), false);
                        tilFuelType.setEnabled(false);//Disable option
                        break;
                    }
                }
            }

            //Fuel unit
            for (GasUnit fUnit : gasUnits) {
                // If no unit matches the stored code, the default first unit chosen above stays
                // selected.
                if (fUnit.getCode() == fuelReceipt.getGasUnit()) {
                    fuelUnitSelected = fUnit;
                    actvGasUnit.setText(fuelUnitSelected.toString(), false);
                    break;
                }
            }

            //Currency unit
            for (CurrencyUnit cUnit : currencyUnits) {
                // If no currency matches the stored code, the default first currency stays
                // selected.
                if (cUnit.getCode() == fuelReceipt.getCurrencyUnit()) {
                    currencyUnitSelected = cUnit;
                    actvCurrency.setText(currencyUnitSelected.toString(), false);
                    break;
                }
            }

            // Here states are matched by short name, the same form that save writes. The add path
            // matches GPS states by full name instead.
            for (RegistrationState state: states){
                if(state.getSmallName().equals(fuelReceipt.getState())){
                    stateSelected = state;
                    actvState.setText(stateSelected.toString(), false);
                    break;
                }
            }

            //Reference Number
            tilReferenceNumber.getEditText().setText(fuelReceipt.getReferenceNumber());

            // Fuel amounts are kept in gallons on the receipt. When the receipt's unit is liters,
            // the value is converted back for display and save converts it to gallons again, so
            // the field shows the amount in the receipt's own unit.
            if(fuelReceipt.getGasUnit() == GasUnit.LITERS.getCode()){
                double fuelLiters = Utils.ConvertGallonsToLiters(fuelReceipt.getFuelPurchased());
                tilTotalFuel.getEditText().setText(String.valueOf(fuelLiters));
            }else{
                tilTotalFuel.getEditText().setText(String.valueOf(fuelReceipt.getFuelPurchased()));
            }

            //Fuel expenses
            tilTotalCost.getEditText().setText(String.valueOf(fuelReceipt.getFuelExpenses()));

            //Tractor number
            tilTractorNumber.getEditText().setText(fuelReceipt.getTractorNumber());
            // The tractor number is locked while editing. Save still reads the field, so the
            // stored value is written back unchanged.
            tilTractorNumber.setEnabled(false);//Disable option

            //Odometer
            tilOdometer.getEditText().setText(String.valueOf(fuelReceipt.getVehicleMiles()));

            //Timestamp
            startCalendar.setTimeInMillis(fuelReceipt.getTimestamp() * 1000L);
            // The stored timestamp is in seconds and was multiplied by 1000L, in long arithmetic,
            // to get the milliseconds Calendar expects; for example, 90 becomes 90000. Save
            // divides by 1000, which drops any sub-second part.
            tilDate.getEditText().setText(dateFormat.format(startCalendar.getTime()));
            tilTime.getEditText().setText(timeFormat.format(startCalendar.getTime()));

            //Address
            tilAddress.getEditText().setText(fuelReceipt.getAddress());

            //City
            tilCity.getEditText().setText(fuelReceipt.getCity());

            //Notes
            tilComments.getEditText().setText(fuelReceipt.getNotes());

            // Delete is offered only in edit mode. The add branch hides it.
            mbDelete.setVisibility(View.VISIBLE);

            //Show image
            try {
                // An existing receipt image is looked up by its stored file name among the app's
                // private folders, where photos from this screen and downloaded receipts are saved.
                fileNow = Utils.GetDocumentMediaFileStorage(fuelReceipt.getFileName(), false);
                // fileNameOld and fileName start equal, so a save without a new photo is marked as
                // an update without image.
                fileNameOld = fuelReceipt.getFileName();
                fileName = fuelReceipt.getFileName();

                // The path is set to where the file is found, replacing any stored path.
                fuelReceipt.setFilePath(fileNow != null ? fileNow.getPath() : "");
                // Only a found file yields a nonempty path, so nothing is loaded when the lookup
                // returned null. A path whose file no longer exists shows the placeholder
                // drawable.
                if (fuelReceipt.getFilePath() != null && fuelReceipt.getFilePath().length() > 0) {
                    if (fileNow.exists()) {
                        PictureFile picture = new PictureFile();
                        picture.setFile(fileNow);
                        Glide.with(acivReceipt.getContext())
                                .load(picture.getFile())
                                .into(acivReceipt);
                    } else {
                        acivReceipt.setImageResource(R.drawable.receip);
                    }
                }
            } catch (Exception ex) {
                // A failure while locating or loading the image is reported with a fixed tag and
                // replaced by the placeholder, so the edit form still opens.
                Utils.SendErrorToFirebaseCrashlytics("FuelReceipt:ShowEditFuelReceiptView:Receipt", ex.getMessage());
                acivReceipt.setImageResource(R.drawable.receip);
            }

        } else {//Add

            // Add mode: the form is pre-filled from the vehicle profile, the current time and the
            // GPS snapshot.
            action = 0;

            mbDelete.setVisibility(View.GONE);

            //It fills out some fields with available data on VehicleProfile
            if (vehicleProfile != null) {

                //Tractor number
                tilTractorNumber.getEditText().setText(vehicleProfile.getTractorNumber());

                // New receipts start with the profile's visual odometer reading, which the driver
                // can change. Edit mode shows the value stored on the receipt instead.
                tilOdometer.getEditText().setText(String.valueOf(vehicleProfile.getVisualVehicleMile()));

                //Fuel type
                for (FuelType fType : fuelTypes) {
                    // When the profile's fuel type matches an option, the field is filled and
                    // locked. With no match it stays empty and editable, and the driver must pick
                    // one.
                    if (fType.getCode() == vehicleProfile.getFuelType()) {
                        fuelTypeSelected = fType;
                        actvFuelType.setText(fuelTypeSelected.toString(), false);
                        tilFuelType.setEnabled(false);//Disable option
                        break;
                    }
                }

                if(fuelTypeSelected == null){
                    for (FuelType fType : fuelTypes) {
                        if (fType.getCode() == vehicleProfile.getFuelType()) {
                            fuelTypeSelected = fType;
                            actvFuelType.setText(fuelTypeSelected.toString(), false);
                            tilFuelType.setEnabled(false);//Disable option
                            break;
                        }
                    }
                }
            }

            //Timestamp
            tilDate.getEditText().setText(dateFormat.format(startCalendar.getTime()));
            // New receipts default to the current date and time in the driver's zone.
            tilTime.getEditText().setText(timeFormat.format(startCalendar.getTime()));


            //Load the current location registered GPS
            if(gpsLoc.getCity() != null && gpsLoc.getCity().length() > 0 && !gpsLoc.getCity().equals("Unknown")){
                tilCity.getEditText().setText(gpsLoc.getCity());
            }

            if(gpsLoc.getState() != null && gpsLoc.getState().length() > 0 && !gpsLoc.getState().equals("Unknown")){
                //State
                for (RegistrationState state: states){
                    // GPS reports the full state name, which is compared with each state's full
                    // name. With no match, stateSelected keeps its default and that default's text
                    // is set again.
                    if(state.getFullName().equals(gpsLoc.getState())){
                        stateSelected = state;
                        break;
                    }
                }
                actvState.setText(stateSelected.toString(), false);
            }
        }


        //Start TIME: Click on the control to select the date
        tilDate.getEditText().setOnClickListener(view -> {
            // DatePickerDialog months are zero-based like Calendar's, so the picked values pass
            // straight into set without adjustment.
            DatePickerDialog mDatePicker = new DatePickerDialog(this, (view1, selectedyear, selectedmonth, selectedday) -> {
                Calendar mcurrentDate = Calendar.getInstance();
                mcurrentDate.setTimeZone(timeZone);

                mcurrentDate.set(selectedyear, selectedmonth, selectedday);
                mcurrentDate.set(Calendar.HOUR_OF_DAY, startCalendar.get(Calendar.HOUR_OF_DAY));
                mcurrentDate.set(Calendar.MINUTE, startCalendar.get(Calendar.MINUTE));

                // set(year, month, day) changes only the date fields, so the time chosen earlier
                // on startCalendar is kept.
                startCalendar.set(selectedyear, selectedmonth, selectedday);

                tilDate.getEditText().setText(dateFormat.format(startCalendar.getTime()));
            }, startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH));
            mDatePicker.show();
        });

        //Start TIME: Click on the control to select the time
        tilTime.getEditText().setOnClickListener(view -> {
            // The final false argument shows a 12-hour clock, matching the hh:mm a format of the
            // field.
            TimePickerDialog mTimePicker = new TimePickerDialog(this, (timePicker, i, i1) -> {
                Calendar mcurrentTime = Calendar.getInstance();
                mcurrentTime.setTimeZone(timeZone);

                mcurrentTime.set(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH));
                mcurrentTime.set(Calendar.HOUR_OF_DAY, i);
                mcurrentTime.set(Calendar.MINUTE, i1);

                // Only hour and minute change. Seconds left over from the initial instant stay in
                // the calendar and reach the saved timestamp.
                startCalendar.set(Calendar.HOUR_OF_DAY, i);
                startCalendar.set(Calendar.MINUTE, i1);

                tilTime.getEditText().setText(timeFormat.format(startCalendar.getTime()));
            }, startCalendar.get(Calendar.HOUR_OF_DAY), startCalendar.get(Calendar.MINUTE), false);
            mTimePicker.show();
        });

        // Without any camera the tap does nothing. With permission the capture starts at once;
        // otherwise it starts from onRequestPermissionsResult once permission is granted.
        llTakePicture.setOnClickListener(view -> {
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                if (ContextCompat.checkSelfPermission(VsAddAndEditFuelReceiptActivity.this,
                        Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {//Permission is granted
                    TakePictureWithExternalCamera();
                } else {//Permission is not granted
                    requestPermission();
                }
            }
        });

        // The result is set before the back dispatch because the registered back callback calls
        // finish, which delivers whatever result is set at that moment.
        mbCancel.setOnClickListener(view -> {
            //setup the action
            setResult(Activity.RESULT_CANCELED, new Intent());
            getOnBackPressedDispatcher().onBackPressed();
        });

        // Deleting needs a Yes in a confirmation dialog. No only closes the dialog and leaves the
        // form as it is.
        mbDelete.setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
            builder.setTitle(R.string.warning);
            builder.setMessage(getString(R.string.text_delete_fuel_receipt));
            builder.setPositiveButton(R.string.yes, (alertDialog, which) -> {

                // The button is hidden for new receipts, so this is reached with an existing
                // receipt. If it is somehow null, the dialog just closes.
                if (fuelReceipt != null) {
                    //Delete Fuel Receipt
                    FuelReceiptTaskController frTask = new FuelReceiptTaskController();
                    // The controller reports its outcome through the shared static delegate, not
                    // to this activity, which finishes right after execute returns.
                    frTask.setListener(listener);

                    FuelReceiptActionRequest req = new FuelReceiptActionRequest();
                    req.setFuelReceiptItem(fuelReceipt);
                    req.setAction(1);//Delete action
                    req.setHosFuelReceiptId(fuelReceipt.getHosFuelReceiptId());
                    req.setHosDriverId(fuelReceipt.getHosDriverId());
                    // The result set next carries RESULT_OK, ACTION 2 and the receipt. It is the
                    // only result from this screen that includes ACTION.
                    frTask.execute(req);

                    //setup the action
                    action = 2;

                    //setup the action
                    setResult(Activity.RESULT_OK, new Intent().putExtra("ACTION", action).putExtra("FUEL_RECEIPT", fuelReceipt));
                    getOnBackPressedDispatcher().onBackPressed();
                } else {
                    alertDialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.no, (alertDialog, which) -> alertDialog.dismiss());
            AlertDialog alert = builder.create();
            // The dialog window is configured after create and before show, while the window
            // exists but is not yet displayed.
            WindowInsetsHelper.configureDialogWindow(alert.getWindow());
            alert.show();
        });

        // Every field is checked before anything is saved, and each check sets or clears its own
        // error. One tap therefore marks all problems at once, and the receipt is written only
        // when none fail.
        mbSave.setOnClickListener(view -> {
            boolean isInvalid = false;

            // Inputs are trimmed, so entries made only of whitespace count as empty.
            String txtReferenceNumber = tilReferenceNumber.getEditText().getText().toString().trim();
            String txtTractorNumber = tilTractorNumber.getEditText().getText().toString().trim();
            String txtOdometer = tilOdometer.getEditText().getText().toString().trim();
            String txtTotalFuel = tilTotalFuel.getEditText().getText().toString().trim();
            String txtTotalCost = tilTotalCost.getEditText().getText().toString().trim();
            String txtDate = tilDate.getEditText().getText().toString().trim();
            String txtTime = tilTime.getEditText().getText().toString().trim();
            String txtAddress = tilAddress.getEditText().getText().toString().trim();
            String txtCity = tilCity.getEditText().getText().toString().trim();
            String txtComments = tilComments.getEditText().getText().toString().trim();

            // Reference Number
            if (txtReferenceNumber.length() == 0) { /* empty Reference Number */
                isInvalid = true;
                tilReferenceNumber.setError(getString(R.string.field_required));
            } else {
                tilReferenceNumber.setError(null);
            }

            // Fuel Type
            if (fuelTypeSelected == null) { /* empty type */
                isInvalid = true;
                tilFuelType.setError(getString(R.string.field_required));
            } else {
                tilFuelType.setError(null);
            }

            // Tractor number
            if (txtTractorNumber.length() == 0) { /* empty Tractor number */
                isInvalid = true;
                tilTractorNumber.setError(getString(R.string.field_required));
            } else {
                tilTractorNumber.setError(null);
            }

            // Numeric fields must parse and be greater than zero. For example, "0", "-5" and "abc"
            // all get the odometer error, while an empty field gets the required-field error.
            double dOdometer;

            // Odometer
            if (txtOdometer.length() == 0) { /* empty Odometer */
                isInvalid = true;
                dOdometer = 0.0;
                tilOdometer.setError(getString(R.string.field_required));
            } else {
                try {
                    dOdometer = Double.parseDouble(txtOdometer);
                    if (dOdometer <= 0.0) {
                        isInvalid = true;
                        tilOdometer.setError(getString(R.string.error_not_valid_odometer));
                    } else {
                        tilOdometer.setError(null);
                    }
                } catch (Exception x) {//Error odometer
                    dOdometer = 0.0;
                    isInvalid = true;
                    tilOdometer.setError(getString(R.string.error_not_valid_odometer));
                }
            }

            double dTotalFuel;

            // Total Fuel
            if (txtTotalFuel.length() == 0) { /* empty total fuel */
                isInvalid = true;
                dTotalFuel = 0.0;
                tilTotalFuel.setError(getString(R.string.field_required));
            } else {
                try {
                    dTotalFuel = Double.parseDouble(txtTotalFuel);
                    if (dTotalFuel <= 0.0) {
                        isInvalid = true;
                        tilTotalFuel.setError(getString(R.string.error_not_valid_gas));
                    } else {
                        tilTotalFuel.setError(null);
                    }
                } catch (Exception x) {//Error total fuel
                    dTotalFuel = 0.0;
                    isInvalid = true;
                    tilTotalFuel.setError(getString(R.string.error_not_valid_gas));
                }
            }

            // Total cost starts at 0.0 because its empty branch, unlike those for odometer and
            // fuel, does not assign it.
            double dTotalCost = 0.0;

            // GAS UNIT
            if (fuelUnitSelected == null) { /* empty gas unit */
                isInvalid = true;
                tilFuelUnit.setError(getString(R.string.field_required));
            } else {
                tilFuelUnit.setError(null);
            }

            // Total Cost
            if (txtTotalCost.length() <= 0) { /* empty total Cost */
                isInvalid = true;
                tilTotalCost.setError(getString(R.string.field_required));
            } else {
                try {
                    dTotalCost = Double.parseDouble(txtTotalCost);
                    if (dTotalCost <= 0.0) {
                        isInvalid = true;
                        tilTotalCost.setError(getString(R.string.field_required));
                    } else {
                        tilTotalCost.setError(null);
                    }
                } catch (Exception x) {//Error total cost
                    dTotalCost = 0.0;
                    isInvalid = true;
                    tilTotalCost.setError(getString(R.string.error_not_valid_expenses));
                }
            }

            // Currency unit
            if (currencyUnitSelected == null) { /* empty currency unit */
                isInvalid = true;
                tilCurrency.setError(getString(R.string.field_required));
            } else {
                tilCurrency.setError(null);
            }

            // Date
            if (txtDate.length() == 0) { /* empty date */
                isInvalid = true;
                tilDate.setError(getString(R.string.field_required));
            } else {
                tilDate.setError(null);
            }

            // Time
            if (txtTime.length() == 0) { /* empty time */
                isInvalid = true;
                tilTime.setError(getString(R.string.field_required));
            } else {
                tilTime.setError(null);
            }

            // Address
            if (txtAddress.length() == 0) { /* empty address */
                isInvalid = true;
                tilAddress.setError(getString(R.string.field_required));
            } else {
                tilAddress.setError(null);
            }

            // City
            if (txtCity.length() == 0) { /* empty city */
                isInvalid = true;
                tilCity.setError(getString(R.string.field_required));
            } else {
                tilCity.setError(null);
            }

            // State
            if (stateSelected == null) { /* empty state */
                isInvalid = true;
                tilState.setError(getString(R.string.field_required));
            } else {
                tilState.setError(null);
            }

            // Notes
            if (txtComments == null) { /* empty comments */
                isInvalid = true;
                tilComments.setError(getString(R.string.field_required));
            } else {
                tilComments.setError(null);
            }

            //Validate image is required if it is for a new Fuel Receipt
            if (fuelReceipt == null && fileNow == null) {
                isInvalid = true;

                //Display message
                Toast.makeText(this, getString(R.string.text_error_image_required), Toast.LENGTH_SHORT).show();
            }

            // Example: an edit opened with "a.jpg" and no new photo gives true, so the status
            // becomes UPDATE_DOCUMENT_WITHOUT_IMAGE. After a new capture, fileName holds the newly
            // generated name, so the result is false and the status is UPDATE_DOCUMENT.
            boolean isSameFile = fileNameOld != null && fileNameOld.equals(fileName);

            if (!isInvalid) {//There is not error

                // The co-driver is optional. Its driver id, or 0 when there is none, is stamped on
                // the receipt.
                Driver activeCoDriver = MySingleton.getInstance().getCoDriver();
                MySingleton.getInstance().getHosAppClient();

                if (fuelReceipt == null) {//Add record

                    // This local variable shadows the field, which stays null. The new record
                    // reaches the caller only through the result intent.
                    FuelReceipt fuelReceipt = new FuelReceipt();
                    // Enum ordinals are stored for status and origin, so reordering the
                    // DocUploadStatus or DocOrigin constants would change the saved values.
                    fuelReceipt.setStatus(DocUploadStatus.ADD_NEW_DOCUMENT.ordinal());
                    fuelReceipt.setMobileId(MySingleton.getInstance().getMobileId());
                    // Milliseconds are divided by 1000 to give the seconds the receipt stores, the
                    // inverse of the edit-mode load.
                    fuelReceipt.setTimestamp(startCalendar.getTimeInMillis() / 1000);
                    fuelReceipt.setHosAccountId(activeDriver != null ? activeDriver.getHOSAccountId() : 0);
                    fuelReceipt.setHosClientId(activeDriver != null ? activeDriver.getHosClientId() : 0);
                    fuelReceipt.setHosDriverId(activeDriver != null ? activeDriver.getHosDriverId() : 0);
                    fuelReceipt.setHosCoDriverId(activeCoDriver != null ? activeCoDriver.getHosDriverId() : 0);
                    fuelReceipt.setTractorNumber(txtTractorNumber);
                    fuelReceipt.setTractorVin(vehicleProfile != null ? vehicleProfile.getTractorVin() : "");
                    fuelReceipt.setHosAssetId(vehicleProfile != null ? vehicleProfile.getHosAssetId() : 0);
                    fuelReceipt.setVehicleMiles(dOdometer);
                    fuelReceipt.setAddress(txtAddress);
                    fuelReceipt.setCity(txtCity);
                    // Validation has already rejected a null state, so the selected state's short
                    // name is what gets stored here.
                    fuelReceipt.setState(stateSelected != null ? stateSelected.getSmallName() : gpsLoc.getState());
                    // The coordinates come from the snapshot taken when the screen opened.
                    fuelReceipt.setLatitude(gpsLoc.getLatitude());
                    fuelReceipt.setLongitude(gpsLoc.getLongitude());
                    fuelReceipt.setReferenceNumber(txtReferenceNumber);
                    // Validation has already required a fuel type, so the selected one is what
                    // gets stored here.
                    FuelType fuel = fuelTypeSelected != null ? fuelTypeSelected : FuelType.DIESEL;
                    fuelReceipt.setFuelType(fuel.getCode());

                    // Entered liters are converted to gallons before storing, so the amount this
                    // screen writes is in gallons, while GasUnit records the unit the driver typed
                    // it in.
                    if(fuelUnitSelected != null && fuelUnitSelected.getCode() == GasUnit.LITERS.getCode()){
                        dTotalFuel = Utils.ConvertLitersToGallons(dTotalFuel);
                    }
                    fuelReceipt.setFuelPurchased(dTotalFuel);
                    fuelReceipt.setFuelExpenses(dTotalCost);
                    fuelReceipt.setReceipt("");
                    fuelReceipt.setNotes(txtComments);
                    fuelReceipt.setFileName(fileName);
                    fuelReceipt.setFilePath(fileNow != null ? fileNow.getPath() : "");
                    fuelReceipt.setOriginDocument(DocOrigin.CAMERA.ordinal());
                    fuelReceipt.setCanEdit(1);//True
                    fuelReceipt.setGasUnit(fuelUnitSelected != null ? fuelUnitSelected.getCode() : 1);//TODO check the default value
                    fuelReceipt.setCurrencyUnit((currencyUnitSelected != null ? currencyUnitSelected : CurrencyUnit.USD).getCode());//TODO check the default value

                    //Save the fuel type on the vehicle profile and asset if it has none
                    if(vehicleProfile != null && vehicleProfile.getFuelType() == 0){
                        vehicleProfile.setFuelType(fuelReceipt.getFuelType());
                        VehicleProfileBL.AddVehicleProfile(vehicleProfile);

                        if(vehicleProfile.getHosAssetId() > 0){
                            Asset asset = AssetBL.GetAssetsById(vehicleProfile.getHosAssetId());
                            if(asset != null){
                                asset.setFuelType(fuelReceipt.getFuelType());
                                AssetBL.UpdateAsset(asset);
                                AssetBL.UpdateAssetFuelTypeToTransfer(asset, activeDriver.getHosDriverId());//Transfer
                            }
                        }
                    }

                    //Add
                    fuelReceipt.setLocalFuelReceiptId(FuelReceiptBL.AddFuelReceipt(fuelReceipt));

                    // The returned receipt already carries the local id produced by
                    // AddFuelReceipt.
                    Intent intent = new Intent()
                            .putExtra("FUEL_RECEIPT", fuelReceipt);
                    //setup the action
                    setResult(Activity.RESULT_OK, intent);

                } else {//Update

                    //if the file name was not changed, update without the image
                    fuelReceipt.setStatus((isSameFile ? DocUploadStatus.UPDATE_DOCUMENT_WITHOUT_IMAGE : DocUploadStatus.UPDATE_DOCUMENT).ordinal());
                    // The update path writes the same fields as the add path onto the existing
                    // object. That includes owner ids from the current driver and the GPS position
                    // from this session, which replace what the receipt held before.
                    fuelReceipt.setMobileId(MySingleton.getInstance().getMobileId());
                    fuelReceipt.setTimestamp(startCalendar.getTimeInMillis() / 1000);
                    fuelReceipt.setHosAccountId(activeDriver != null ? activeDriver.getHOSAccountId() : 0);
                    fuelReceipt.setHosClientId(activeDriver != null ? activeDriver.getHosClientId() : 0);
                    fuelReceipt.setHosDriverId(activeDriver != null ? activeDriver.getHosDriverId() : 0);
                    fuelReceipt.setHosCoDriverId(activeCoDriver != null ? activeCoDriver.getHosDriverId() : 0);
                    fuelReceipt.setTractorNumber(txtTractorNumber);
                    fuelReceipt.setTractorVin(vehicleProfile != null ? vehicleProfile.getTractorVin() : "");
                    fuelReceipt.setHosAssetId(vehicleProfile != null ? vehicleProfile.getHosAssetId() : 0);
                    fuelReceipt.setVehicleMiles(dOdometer);
                    fuelReceipt.setAddress(txtAddress);
                    fuelReceipt.setCity(txtCity);
                    fuelReceipt.setState(stateSelected != null ? stateSelected.getSmallName() : gpsLoc.getState());
                    fuelReceipt.setLatitude(gpsLoc.getLatitude());
                    fuelReceipt.setLongitude(gpsLoc.getLongitude());
                    fuelReceipt.setReferenceNumber(txtReferenceNumber);
                    FuelType fuelType = fuelTypeSelected != null ? fuelTypeSelected : FuelType.DIESEL;
                    fuelReceipt.setFuelType(fuelType.getCode());

                    if(fuelUnitSelected != null && fuelUnitSelected.getCode() == GasUnit.LITERS.getCode()){
                        dTotalFuel = Utils.ConvertLitersToGallons(dTotalFuel);
                    }
                    fuelReceipt.setFuelPurchased(dTotalFuel);
                    fuelReceipt.setFuelExpenses(dTotalCost);
                    fuelReceipt.setReceipt("");
                    fuelReceipt.setNotes(txtComments);
                    fuelReceipt.setFileName(fileName);
                    fuelReceipt.setFilePath(fileNow != null ? fileNow.getPath() : "");
                    fuelReceipt.setOriginDocument(DocOrigin.CAMERA.ordinal());
                    fuelReceipt.setCanEdit(1);//True
                    fuelReceipt.setGasUnit(fuelUnitSelected != null ? fuelUnitSelected.getCode() : 1);//TODO check the default value
                    fuelReceipt.setCurrencyUnit((currencyUnitSelected != null ? currencyUnitSelected : CurrencyUnit.USD).getCode());//TODO check the default value

                    //Save the fuel type on the vehicle profile and asset if it has none
                    if(vehicleProfile != null && vehicleProfile.getFuelType() == 0){
                        vehicleProfile.setFuelType(fuelReceipt.getFuelType());
                        VehicleProfileBL.AddVehicleProfile(vehicleProfile);

                        if(vehicleProfile.getHosAssetId() > 0){
                            Asset asset = AssetBL.GetAssetsById(vehicleProfile.getHosAssetId());
                            if(asset != null){
                                asset.setFuelType(fuelReceipt.getFuelType());
                                AssetBL.UpdateAsset(asset);
                                AssetBL.UpdateAssetFuelTypeToTransfer(asset, activeDriver.getHosDriverId());//Transfer
                            }
                        }
                    }

                    // The existing record is updated and the result carries the same object, which
                    // keeps the local id it arrived with.
                    FuelReceiptBL.UpdateFuelReceipt(fuelReceipt);

                    Intent intent = new Intent()
                            .putExtra("FUEL_RECEIPT", fuelReceipt);
                    //setup the action
                    setResult(Activity.RESULT_OK, intent);
                }

                // Reached only when validation passed. On failure the screen stays open with the
                // errors shown.
                getOnBackPressedDispatcher().onBackPressed();
            }
        });

    }

    /**
     * Binds every view field from the layout; each later step reads these fields.
     */
    private void LoadingUI() {
        //TextInputLayout
        tilFuelType = findViewById(R.id.tilFuelType);
        tilReferenceNumber = findViewById(R.id.tilReferenceNumber);
        tilTotalFuel = findViewById(R.id.tilTotalFuel);
        tilFuelUnit = findViewById(R.id.tilFuelUnit);
        tilTotalCost = findViewById(R.id.tilTotalCost);
        tilCurrency = findViewById(R.id.tilCurrency);
        tilTractorNumber = findViewById(R.id.tilTractorNumber);
        tilOdometer = findViewById(R.id.tilOdometer);
        tilDate = findViewById(R.id.tilDate);
        tilTime = findViewById(R.id.tilTime);
        tilAddress = findViewById(R.id.tilAddress);
        tilCity = findViewById(R.id.tilCity);
        tilState = findViewById(R.id.tilState);
        tilComments = findViewById(R.id.tilComments);

        //AutoCompleteTextView
        actvFuelType = findViewById(R.id.actvFuelType);
        actvGasUnit = findViewById(R.id.actvFuelUnit);
        actvCurrency = findViewById(R.id.actvCurrency);
        actvState = findViewById(R.id.actvState);

        //Image
        acivReceipt = findViewById(R.id.acivReceipt);
        llTakePicture = findViewById(R.id.llTakePicture);

        //Button
        mbCancel = findViewById(R.id.mbCancel);
        mbDelete = findViewById(R.id.mbDelete);
        mbSave = findViewById(R.id.mbSave);
    }

    /*
      Create the file for storing an image or video record
     */
    private File getOutputMediaFile(int type) {
        // To be safe, it is necessary to verify the existence and creation of
        // the directory for storing the images
        File mediaStorageDir = new File(getFilesDir(), "Pictures");

        // The folder lives in internal storage under getFilesDir, so no storage permission is
        // involved. If it cannot be created, null is returned before any name is generated.
        if (!mediaStorageDir.exists()) {
            // if you cannot create directory
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        File mediaFile = null;
        if (type == MEDIA_TYPE_IMAGE) {
            //Get File Name
            fileName = Utils.getDocumentFileName(activeDriver, ".jpg");
            mediaFile = new File(mediaStorageDir, fileName);
        } else if (type == MEDIA_TYPE_VIDEO) {
            fileName = Utils.getDocumentFileName(activeDriver, ".mp4");
            mediaFile = new File(mediaStorageDir, fileName);
        } else {
            return null;
        }
        return mediaFile;
    }

    /*
      Take a picture with the external camera intent.
     */
    private void TakePictureWithExternalCamera() {
        // The current file and name are saved first because getOutputMediaFile overwrites
        // fileName, and fileNow is replaced before the camera has returned anything.
        try {
            fileBefore = fileNow;
            fileNameBefore = fileName;
            fileNow = getOutputMediaFile(MEDIA_TYPE_IMAGE);

            // FileProvider maps the private file to a content URI that the camera app can write
            // to. The authority string must match a FileProvider authority registered by the app,
            // or getUriForFile throws and the toast below is shown.
            dir = FileProvider.getUriForFile(this, "rd.HoursOfService.fileprovider", fileNow);

            Intent goToCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            goToCamera.putExtra(MediaStore.EXTRA_OUTPUT, dir);
            // The outcome arrives in onActivityResult tagged with REQUEST_FOR_PICTURE.
            startActivityForResult(goToCamera, REQUEST_FOR_PICTURE);
        } catch (Exception ex) {
            Toast.makeText(this, getString(R.string.error_camera_permission_denied), Toast.LENGTH_SHORT).show();
        }
    }

    /*
      Request permission to the camera.
     */
    private void requestPermission() {
        // Verification of permissions, the SDK's new versions
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives later in onRequestPermissionsResult under
            // PERMISSION_REQUEST_CODE.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the result code is checked here, so any OK result processes whatever fileNow points
        // to. The capture was written into that file through EXTRA_OUTPUT, so the data intent is
        // not read.
        if (resultCode == Activity.RESULT_OK) {//The user successfully took the photo

            try {
                if (fileNow != null) {

                    // CompressBitmap is given the captured file and the current display
                    // orientation, and the same orientation is recorded on pictureFile.
                    pictureFile = new PictureFile();
                    pictureFile.setFile(fileNow);

                    //Get orientation of the image
                    int iOrientation = DisplayCompat.getOrientation(this);

                    //Compress the file
                    Utils.CompressBitmap(fileNow, iOrientation, this);

                    pictureFile.setOrientation(iOrientation);

                    if (acivReceipt != null) {
                        //Refresh image
                        Glide.with(acivReceipt.getContext())
                                .load(pictureFile.getFile())
                                .into(acivReceipt);
                    }

                    //Display message
                    Toast.makeText(this, getString(R.string.picture_saved), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                Toast.makeText(this, getString(R.string.error_camera_permission_denied), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_FOR_PICTURE) {//No photo was taken, keep the previous image
            fileNow = fileBefore;
            fileName = fileNameBefore;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApolloLogger.getInstance().d(TAG, "onCreate");

        setContentView(R.layout.activity_vs_add_and_edit_fuel_receipt);

        // requireNonNull makes a theme without an action bar fail immediately here instead of
        // later.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);//back button

        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);

        // A serialized receipt under "FUEL_RECEIPT" selects edit mode. Without extras, fuelReceipt
        // stays null and the screen adds a new receipt.
        if(getIntent().getExtras() != null){
            fuelReceipt = BundleHelper.getSerializable(getIntent().getExtras(),
                    "FUEL_RECEIPT", FuelReceipt.class);
        }

        if (fuelReceipt == null) {
            setTitle(getString(R.string.add_fuel_receipt));
        } else {
            setTitle(getString(R.string.edit_fuel_receipt));
        }

        // Order matters: InitUI sets the zone and calendar, LoadingUI binds the views, and
        // LoadingEvents uses both.
        InitUI();

        LoadingUI();

        LoadingEvents();



        // System back, Cancel, the up arrow and the end of save and delete all reach this
        // callback. finish runs first, and then the close animation is applied.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
                ActivityTransitionHelper.applyCloseTransition(
                    VsAddAndEditFuelReceiptActivity.this,
                    R.anim.pull_in_left,
                    R.anim.push_out_right
                );
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The up arrow counts as a cancel and sets RESULT_CANCELED before the shared back
            // handling runs.
            case android.R.id.home:
                setResult(Activity.RESULT_CANCELED, new Intent());
                // call on back pressed
                getOnBackPressedDispatcher().onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the camera request code is handled. A denied or dismissed prompt shows the camera
        // error toast, and no photo is started.
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // If the request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    TakePictureWithExternalCamera();//take a picture
                } else {
                    Toast.makeText(this, getString(R.string.error_camera_permission_denied), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
