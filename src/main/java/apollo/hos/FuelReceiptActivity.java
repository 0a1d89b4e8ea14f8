/*
 * Shows the active driver's fuel receipts and lets the user search them, add or edit one in a
 * dialog with a camera photo, and delete one through a background task. onCreate loads the
 * receipts from FuelReceiptBL into originalList and filterList. fillVehicleData then adds them up
 * per tractor into vehicleFuelDataList, and fillDashInformation shows one tractor's totals in the
 * dash; every save and delete runs that pair again. The search box passes filter results to the
 * adapter, which was built over filterList. The picker callbacks and onActivityResult work on
 * activity fields (startCalendar, tvDate, tvTime, fileNow, fileName, ivReceipt), so they act on
 * the dialog that was opened last.
 */
package apollo.hos;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.adapters.FuelReceiptViewAdapter;

import bussinessLogic.AssetBL;
import bussinessLogic.FuelReceiptBL;
import bussinessLogic.VehicleProfileBL;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import interfaces.IDelegateDatePicker;
import interfaces.IDelegateFuelReceipt;
import interfaces.IFuelReceiptItemClick;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import modelClasses.Asset;
import modelClasses.Driver;
import modelClasses.GPSLocation;
import modelClasses.PictureFile;
import modelClasses.VehicleFuelData;
import modelClasses.VehicleProfile;
import modelClasses.document.DocOrigin;
import modelClasses.document.DocUploadStatus;
import modelClasses.fuelReceipt.FuelReceipt;
import modelClasses.fuelReceipt.FuelType;
import modelClasses.requests.FuelReceiptActionRequest;
import modelClasses.requests.UpdateFuelReceiptActionRequest;

import services.ApolloLogger;

import tasks.FuelReceiptTaskController;

import utils.Core;
import utils.CustomDatePicker;
import utils.CustomTimePicker;
import utils.DialogHandler;
import utils.DisplayCompat;
import utils.KeyValue;
import utils.KeyValueSpinner;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;
import utils.WindowInsetsHelper;

/**
 * Receives list item clicks from FuelReceiptViewAdapter, picked dates and times from
 * CustomDatePicker and CustomTimePicker, and delete or failure results from
 * FuelReceiptTaskController.
 */
public class FuelReceiptActivity extends MyActivity implements IFuelReceiptItemClick, IDelegateDatePicker, IDelegateFuelReceipt
{
    private static final String TAG = "FuelReceiptActivity";
    /**
     * Passed to requestPermissions for the camera permission; onRequestPermissionsResult matches
     * it and then goes on with the capture.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Request code given to startActivityForResult when the external camera app is launched.
     */
    public static final int REQUEST_FOR_PICTURE = 402;

    /**
     * Root view used as the anchor for the Snackbar shown after a picture is captured.
     */
    private View parentLayout;

    /**
     * Every receipt loaded for the driver plus those added in this session. The search, the
     * per-tractor totals and the getXxxAmount helpers all read from this list.
     */
    List<FuelReceipt> originalList;
    /**
     * Adapter-backed list: initRecyclerView hands this exact list to the adapter. Save and delete
     * change it in place and then call notifyDataSetChanged.
     */
    List<FuelReceipt> filterList;
    /**
     * Per-tractor totals rebuilt by fillVehicleData. When a rebuild finishes, the current vehicle
     * (if any) comes first and the all-vehicles summary comes last. The tractor spinner is filled
     * from this list in onCreate only.
     */
    List<VehicleFuelData> vehicleFuelDataList;

    RecyclerView rvFuelList;
    EditText etSearch;
    ImageView ivSearch;
    FloatingActionButton fab;
    LinearLayout llGas, llOdometer, llExpenses;
    TextView tvTractorNumber, tvTractorSubtitle, tvGasValue, tvGasUnit, tvExpensesValue, tvExpensesUnit;
    Spinner spSelectTractor;
    Spinner spSelectCurrency;

    FuelReceiptViewAdapter adapter;

    AlertDialog alertDialog;

    /**
     * Name of the picture attached to the open dialog. It comes from the receipt in edit mode and
     * is replaced by getOutputMediaFile each time a capture starts.
     */
    String fileName = "";
    String filterQuery;
    /**
     * File name the edited receipt had when its dialog opened. Save compares it with fileName to
     * decide whether the image must be uploaded again.
     */
    String fileNameOld = "";

    /**
     * Last successfully captured picture together with the screen orientation used when it was
     * compressed.
     */
    PictureFile pictureFile;
    /**
     * File of the picture shown in the dialog. It is set to null whenever a dialog opens, so a new
     * receipt cannot be saved until a capture succeeds.
     */
    private File fileNow;
    /**
     * Snapshot taken before the camera opens. onActivityResult restores it when the capture is
     * cancelled or fails, so the dialog keeps its previous picture.
     */
    private File fileBeforeCapture;
    private String fileNameBeforeCapture = "";
    /**
     * content Uri from FileProvider that the camera app writes the full-size image into.
     */
    private Uri dir;

    /**
     * Date and time of the receipt in the dialog, kept in the driver's time zone. The pickers
     * change it, and save stores it as seconds since the epoch.
     */
    private Calendar startCalendar;
    private TimeZone timeZone;
    private SimpleDateFormat dateFormatter;
    private SimpleDateFormat timeFormatter;
    /**
     * Kept as fields because the picker callbacks update them after ShowEditFuelReceiptView has
     * returned.
     */
    TextView tvDate;
    TextView tvTime;

    Driver activeDriver;

    /**
     * Kept as a field so onActivityResult can load the newly captured picture into the dialog's
     * image view.
     */
    ImageView ivReceipt;

    /**
     * Localized label used both as the tractor number of the summary entry in vehicleFuelDataList
     * and as the grand-total key in getFuelAmount.
     */
    String allVehicles;
    /**
     * Tractor whose totals the dash shows. It starts as the current vehicle profile's tractor, or
     * empty when there is no profile.
     */
    String tractorSelected = "";
    /**
     * Currency code whose expense total the dash shows; the currency spinner changes it.
     */
    int currencySelected = Core.CurrencyUnit.USD.getCode();

    /**
     * Values passed to getOutputMediaFile to choose the .jpg or .mp4 extension.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ApolloLogger.getInstance().d(TAG, "onCreate");

        setContentView(R.layout.activity_fuel_receipt);
        setTitle(getString(R.string.title_activity_fuel_receipt));

        // Set the padding for the main container
        RelativeLayout mainContainer = findViewById(R.id.parent_layout);
        // Pads the root layout by the system bar and display cutout insets. Returning CONSUMED
        // stops the children from applying the same insets a second time.
        ViewCompat.setOnApplyWindowInsetsListener(mainContainer, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            ApolloLogger.getInstance().d(TAG, "DecorView insets - top: " + systemBars.top + ", bottom: " + systemBars.bottom);
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return WindowInsetsCompat.CONSUMED;
        });

        // Registers this screen as the foreground activity in the shared singleton; onResume does
        // the same again.
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);

        //init the date
        activeDriver = MySingleton.getInstance().getActiveDriver();
        // Both formatters and the calendar use the driver's time zone, so the date and time shown
        // match the timestamp that is saved.
        timeZone = TimeZone.getTimeZone(activeDriver.TimeZone());
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
        dateFormatter.setTimeZone(timeZone);
        timeFormatter = new SimpleDateFormat("HH:mm");
        timeFormatter.setTimeZone(timeZone);
        startCalendar = Calendar.getInstance();
        startCalendar.setTimeZone(timeZone);

        vehicleFuelDataList = new ArrayList<>();
        VehicleProfile vp = MySingleton.getInstance().getVehicleProfile();
        tractorSelected = vp != null ? vp.getTractorNumber() : "";
        allVehicles = getString(R.string.text_string_all_vehicles);
        // Order matters. setupView binds the views the later steps use. initCollection must fill
        // originalList before fillVehicleData adds it up. initRecyclerView needs filterList to
        // exist. The tractor spinner is built from the totals that fillVehicleData produces.
        setupView();
        initCollection();
        fillVehicleData(tractorSelected);
        initRecyclerView();
        fillDashInformation(tractorSelected, currencySelected);
        initSpinnerTractor();
        initSpinnerCurrency();
    }

    /**
     * Builds the dash currency spinner from every CurrencyUnit value. The first item works as a
     * neutral placeholder: picking any other item records its currency, puts the spinner back to
     * position 0 and refreshes the dash.
     */
    private void initSpinnerCurrency()
    {
        try
        {
            List<String> currencyArray = new ArrayList<>();

            // The UNKNOWN currency is shown with an empty label instead of its value.
            for(Core.CurrencyUnit cu: Core.CurrencyUnit.values())
                if(cu.getCode().equals(Core.CurrencyUnit.UNKNOWN.getCode()))
                    currencyArray.add("");
                else
                    currencyArray.add(cu.getValue());

            ArrayAdapter<String> spinnerAdapter2 = new ArrayAdapter<>(this, R.layout.custom_spinner_item, currencyArray);
            spinnerAdapter2.setDropDownViewResource(R.layout.custom_spinner_item);
            spSelectCurrency.setAdapter(spinnerAdapter2);

            // Posted so the selection is set after the spinner has been laid out with its new
            // adapter.
            spSelectCurrency.post(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        spSelectCurrency.setSelection(0);
                    }
                    catch (Exception e)
                    {
                        Utils.SendErrorToFirebaseCrashlytics("FuelReceiptActivity.initSpinnerCurrency: ", e.getMessage());
                        ApolloLogger.getInstance().e(TAG, "Exception", e);
                    }
                }
            });

            spSelectCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
                {
                    // Position 0 is ignored. This also swallows the selection event caused by the
                    // reset to 0 a few lines below, so the handler does not run twice.
                    if(position != 0)
                    {
                        String selected = (String)spSelectCurrency.getAdapter().getItem(position);

                        // Turns the label back into its currency code, because the dash and the
                        // expense maps are keyed by code.
                        currencySelected = Core.CurrencyUnit.getCurrencyUnitByValue(selected).getCode();

                        // Going back to the placeholder means the user can pick the same currency
                        // again later; a Spinner does not report a selection of the item that is
                        // already selected.
                        spSelectCurrency.setSelection(0);
                        fillVehicleData(tractorSelected);
                        fillDashInformation(tractorSelected, currencySelected);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView)
                {
                    // Do nothing.
                }
            });
        }
        catch (Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics("FuelReceiptActivity:initSpinnerTractor ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Builds the tractor spinner with a blank item at 0, followed by vehicleFuelDataList in order:
     * the current vehicle if there is one, the tractors in receipt order, and the all-vehicles
     * label last. The selection handling is the same one-shot placeholder pattern as the currency
     * spinner.
     */
    private void initSpinnerTractor()
    {
        try
        {
            List<String> trArray = new ArrayList<>();
            trArray.add(0, "");

            for (VehicleFuelData vfd : vehicleFuelDataList)
                trArray.add(vfd.getTractorNumber());

            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, R.layout.custom_spinner_item, trArray);
            spinnerAdapter.setDropDownViewResource(R.layout.custom_spinner_item);
            spSelectTractor.setAdapter(spinnerAdapter);

            spSelectTractor.post(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        spSelectTractor.setSelection(0);
                    }
                    catch (Exception e)
                    {
                        Utils.SendErrorToFirebaseCrashlytics("FuelReceiptActivity.initSpinnerTractor: ", e.getMessage());
                        ApolloLogger.getInstance().e(TAG, "Exception", e);
                    }
                }
            });

            spSelectTractor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
                {
                    if(position != 0)
                    {
                        // The label is the tractor number itself, or the allVehicles label, which
                        // fillDashInformation and GetItemSelected look up directly.
                        tractorSelected = (String)spSelectTractor.getAdapter().getItem(position);

                        spSelectTractor.setSelection(0);
                        fillVehicleData(tractorSelected);
                        fillDashInformation(tractorSelected, currencySelected);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView)
                {
                    // Do nothing.
                }
            });
        }
        catch (Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics("FuelReceiptActivity.initSpinnerTractor: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * An empty query gives a fresh copy of every receipt. Any other query goes through filter, and
     * the result is handed to the adapter's animateTo.
     */
    public void onQuerySearchChanged(String querySearch)
    {
        List<FuelReceipt> filteredModelList;

        if(!querySearch.isEmpty())
            filteredModelList = filter(originalList, querySearch);
        else
        {
            filteredModelList = new ArrayList<>();
            filteredModelList.addAll(originalList);
        }

        if(adapter != null)
            adapter.animateTo(filteredModelList);
    }

    /**
     * Fills both lists with the same receipt objects. Later indexOf, set and remove calls on
     * either list therefore find the instance that came from the other. If there is no driver or
     * no receipts, both lists stay empty but are not null.
     */
    private void initCollection()
    {
        try
        {
            originalList = new ArrayList<>();
            filterList = new ArrayList<>();

            // Reads the driver from the singleton again, so a missing driver leaves both lists
            // empty instead of failing.
            Driver activeDriver = MySingleton.getInstance().getActiveDriver();

            if(activeDriver != null)
            {
                List<FuelReceipt> list = FuelReceiptBL.GetFuelReceiptsByDriver(activeDriver.getHosDriverId());

                if(list != null && list.size() > 0)
                {
                    for (FuelReceipt receipt: list)
                    {
                        originalList.add(receipt);
                        filterList.add(receipt);
                    }
                }
            }
        }
        catch (Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics("FuelReceiptActivity:initCollection ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    private void setupView()
    {
        parentLayout = findViewById(R.id.parent_layout);
        rvFuelList = findViewById(R.id.rvFuelList);
        etSearch = findViewById(R.id.etSearch);
        ivSearch = findViewById(R.id.ivSearch);
        fab = findViewById(R.id.fab);
        spSelectTractor = findViewById(R.id.spSelectTractor);
        spSelectCurrency = findViewById(R.id.spSelectCurrency);

        llGas = findViewById(R.id.llGas);
        tvGasValue = findViewById(R.id.tvGasValue);
        tvGasUnit = findViewById(R.id.tvGasUnit);
        llOdometer = findViewById(R.id.llOdometer);
        tvTractorNumber = findViewById(R.id.tvTractorNumber);
        tvTractorSubtitle = findViewById(R.id.tvTractorSubTitle);
        llExpenses = findViewById(R.id.llExpenses);
        tvExpensesValue = findViewById(R.id.tvExpensesValue);
        tvExpensesUnit = findViewById(R.id.tvExpensesUnit);

        fab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ApolloLogger.getInstance().d(TAG, "fab::onClick");
                // Passing null opens the dialog in add mode.
                ShowEditFuelReceiptView(null);
            }
        });

        etSearch.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // The query is lowercased before it is stored and applied; filter lowercases the
                // receipt fields it compares against.
                setFilterQuery(s.toString().toLowerCase());
                onQuerySearchChanged(s.toString().toLowerCase());
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        etSearch.clearFocus();
    }

    /**
     * Builds and shows the add/edit dialog; a null fuelReceipt means add mode. Each spinner's
     * initial selection is posted so it runs once the spinner has its adapter and layout. Text
     * fields are filled from the receipt, or from the vehicle profile and GPS fix when adding.
     * Save validates every field and writes through FuelReceiptBL, and remove starts the delete
     * task. If building the dialog throws, it is dismissed.
     */
    private void ShowEditFuelReceiptView(final FuelReceipt fuelReceipt)
    {
        try
        {
            // Inflate the custom layout
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.custom_add_ifta_2, null, false);

            // The GPS fix is read once when the dialog opens. It supplies the default state and
            // city, and on save its latitude and longitude are stored even when an existing
            // receipt is edited.
            final GPSLocation loc = Utils.GetGPSLocation();

            LinearLayout llReceipt = dialogView.findViewById(R.id.llReceipt);
            LinearLayout receiptButtonLayout = dialogView.findViewById(R.id.receiptButtonLayout);
            final Spinner spFuelType = dialogView.findViewById(R.id.spFuelType);
            final EditText etReferenceNumber = dialogView.findViewById(R.id.etReferenceNumber);
            final EditText etGas = dialogView.findViewById(R.id.etGas);
            final EditText etExpense = dialogView.findViewById(R.id.etExpense);
            final EditText etTruckNumber = dialogView.findViewById(R.id.etTruckNumber);
            final EditText etOdometer = dialogView.findViewById(R.id.etOdometer);
            tvDate = dialogView.findViewById(R.id.tvDate);
            tvTime = dialogView.findViewById(R.id.tvTime);
            LinearLayout llDate = dialogView.findViewById(R.id.llDate);
            LinearLayout llTime = dialogView.findViewById(R.id.llTime);
            final EditText etAddress = dialogView.findViewById(R.id.etAddress);
            final EditText etCity = dialogView.findViewById(R.id.etCity);
            final Spinner spState = dialogView.findViewById(R.id.spState);
            final EditText etNotes = dialogView.findViewById(R.id.etNotes);
            final TextView tvError = dialogView.findViewById(R.id.tvError);

            ivReceipt = dialogView.findViewById(R.id.ivReceipt);

            final Spinner spGasUnit = dialogView.findViewById(R.id.spGasUnit);
            final Spinner spCurrencyUnit = dialogView.findViewById(R.id.spCurrencyUnit);

            Button btnBack = dialogView.findViewById(R.id.btnBack);
            Button btnRemove = dialogView.findViewById(R.id.btnRemove);
            Button btnSave = dialogView.findViewById(R.id.btnSave);

            // Clears any picture left from an earlier dialog. Edit mode sets it again from the
            // receipt further down.
            fileNow = null;
            tvError.setText("");

            final ArrayList<KeyValue> fuelTypeArray = new ArrayList<>();

            KeyValue keyValue;

            // Lists every FuelType. The first entry always shows UNKNOWN's label, and save rejects
            // any selected entry whose id is 0.
            for(FuelType fuelType: FuelType.values())
            {
                if(fuelType.ordinal() == 0)
                {
                    keyValue = new KeyValue(fuelType.getCode(), getString(FuelType.UNKNOWN.getResourceId()));
                    fuelTypeArray.add(keyValue);
                }
                else
                {
                    keyValue = new KeyValue(fuelType.getCode(), getString(fuelType.getResourceId()));
                    fuelTypeArray.add(keyValue);
                }
            }

            KeyValueSpinner fuelTypeAdapter = new KeyValueSpinner(this, fuelTypeArray);
            spFuelType.setAdapter(fuelTypeAdapter);

            // In edit mode the receipt's fuel type is selected by id. In add mode the vehicle
            // profile's fuel type is used directly as a position. The spinner is then disabled
            // whenever something other than the first entry is selected, so the user can only
            // choose when no type is known.
            spFuelType.post(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        KeyValueSpinner fuelTypeAdapter = (KeyValueSpinner) spFuelType.getAdapter();

                        if(fuelReceipt != null)
                        {
                            int position = fuelTypeAdapter.getIndexById(fuelReceipt.getFuelType());

                            if(position != -1)
                                spFuelType.setSelection(position);
                        }
                        else
                        {
                            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();

                            // The profile value is a position, not an id. With a profile fuel type
                            // of 2 and five entries, position 2 is selected and the spinner is
                            // then locked. A value of 4 or more falls back to 0.
                            if ((vehicleProfile != null) && (vehicleProfile.getFuelType() < fuelTypeArray.size() - 1))
                                spFuelType.setSelection(MySingleton.getInstance().getVehicleProfile().getFuelType());
                            else
                                spFuelType.setSelection(0);
                        }

                        if(spFuelType.getSelectedItemPosition() != 0)
                            spFuelType.setEnabled(false);
                        else
                            spFuelType.setEnabled(true);
                    }
                    catch (Exception e)
                    {
                        Utils.SendErrorToFirebaseCrashlytics("FuelReceiptActivity.ShowEditFuelReceiptView: ", e.getMessage());
                        ApolloLogger.getInstance().e(TAG, "Exception", e);
                    }
                }
            });

            // The first entry is a "State" placeholder that save rejects by id 0. The other
            // entries carry each registration state's full name and short name.
            final ArrayList<KeyValue> stateArray = new ArrayList<>();

            for(final Core.RegistrationState rg: Core.RegistrationState.values())
            {
                if(rg.ordinal() == 0)
                {
                    keyValue = new KeyValue(rg.getCode(), getString(R.string.state), getString(R.string.state));
                    stateArray.add(keyValue);
                }
                else
                {
                    keyValue = new KeyValue(rg.getCode(), rg.getFullName(), rg.getSmallName());
                    stateArray.add(keyValue);
                }
            }

            KeyValueSpinner stateAdapter = new KeyValueSpinner(this, stateArray);
            spState.setAdapter(stateAdapter);

            spState.post(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        KeyValueSpinner stateAdapter = (KeyValueSpinner) spState.getAdapter();

                        if(fuelReceipt != null)
                        {
                            // Receipts store the short state name, which is the value save takes
                            // from getValue2, so edit mode matches on that. Add mode matches the
                            // GPS state against the full name and skips a null, empty or "Unknown"
                            // state.
                            int position = stateAdapter.getIndexByValue2(fuelReceipt.getState());

                            if(position != -1)
                                spState.setSelection(position);
                        }
                        else
                        {
                            if(loc.getState() != null && loc.getState().length() > 0 && !loc.getState().equals("Unknown"))
                            {
                                int position = stateAdapter.getIndexByValue(loc.getState());

                                if(position != -1)
                                    spState.setSelection(position);
                            }
                            else
                                spState.setSelection(0);
                        }
                    }
                    catch (Exception e)
                    {
                        Utils.SendErrorToFirebaseCrashlytics("FuelReceiptActivity.ShowEditFuelReceiptView: ", e.getMessage());
                        ApolloLogger.getInstance().e(TAG, "Exception", e);
                    }
                }
            });

            // Gallons comes first and liters second, so selection positions 0 and 1 line up with
            // those two units.
            final ArrayList<KeyValue> gasUnitArray = new ArrayList<>();
            keyValue = new KeyValue(Core.GasUnit.GALLONS.getCode(), getString(R.string.gallons));
            gasUnitArray.add(keyValue);
            keyValue = new KeyValue(Core.GasUnit.LITERS.getCode(), getString(R.string.liters));
            gasUnitArray.add(keyValue);

            KeyValueSpinner gasUnitAdapter = new KeyValueSpinner(this, gasUnitArray);
            spGasUnit.setAdapter(gasUnitAdapter);

            spGasUnit.post(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        KeyValueSpinner gasUnitAdapter = (KeyValueSpinner) spGasUnit.getAdapter();

                        if(fuelReceipt != null)
                        {
                            int position = gasUnitAdapter.getIndexById(fuelReceipt.getGasUnit());

                            if(position != -1)
                                spGasUnit.setSelection(position);
                            else
                                spGasUnit.setSelection(activeDriver.getDistanceUnitCode() - 1);
                        }
                        else
                            spGasUnit.setSelection(activeDriver.getDistanceUnitCode() - 1);
                    }
                    catch (Exception e)
                    {
                        Utils.SendErrorToFirebaseCrashlytics("FuelReceiptActivity.ShowEditFuelReceiptView: ", e.getMessage());
                    }
                }
            });

            // The first CurrencyUnit value is left out, so add mode starts on the first real
            // currency.
            final ArrayList<KeyValue> currencyUnitArray = new ArrayList<>();

            for(final Core.CurrencyUnit rg: Core.CurrencyUnit.values())
            {
                if(rg.ordinal() > 0)
                {
                    keyValue = new KeyValue(rg.getCode(), rg.getValue());
                    currencyUnitArray.add(keyValue);
                }
            }

            KeyValueSpinner currencyUnitAdapter = new KeyValueSpinner(this, currencyUnitArray);
            spCurrencyUnit.setAdapter(currencyUnitAdapter);

            spCurrencyUnit.post(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        KeyValueSpinner currencyUnitAdapter = (KeyValueSpinner) spCurrencyUnit.getAdapter();

                        if(fuelReceipt != null)
                        {
                            int position = currencyUnitAdapter.getIndexById(fuelReceipt.getCurrencyUnit());

                            if(position != -1)
                                spCurrencyUnit.setSelection(position);
                        }
                        else
                            spCurrencyUnit.setSelection(0);
                    }
                    catch (Exception e)
                    {
                        Utils.SendErrorToFirebaseCrashlytics("FuelReceiptActivity.ShowEditFuelReceiptView: ", e.getMessage());
                    }
                }
            });

            // Nothing happens on a device without any camera. Without the camera permission, a
            // request is made first, and onRequestPermissionsResult starts the capture once it is
            // granted.
            receiptButtonLayout.setOnClickListener(v -> {
                ApolloLogger.getInstance().d(TAG, "llReceipt::onClick");
                // check if the device has a camera
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY))
                {
                    // check for camera permissions
                    if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                        TakePictureWithExternalCamera();
                    else
                        requestPermission();
                }
            });

            // Previews fileNow, which is still null in add mode until a capture succeeds.
            ivReceipt.setOnClickListener(v -> Utils.showingImagePreview(this,
                    fileNow, "Uploaded Fuel Receipt Preview", R.drawable.receip));

            if(fuelReceipt != null)
            {
                etReferenceNumber.setText(fuelReceipt.getReferenceNumber());
                etNotes.setText(fuelReceipt.getNotes());

                // Fuel is always stored in gallons and is only converted for display. A liters
                // receipt holding 10 gallons shows the converted liter amount in etGas, and save
                // converts it back.
                if(fuelReceipt.getGasUnit() == Core.GasUnit.LITERS.getCode())
                {
                    double liters = Utils.ConvertGallonsToLiters(fuelReceipt.getFuelPurchased());

                    etGas.setText(String.valueOf(liters));
                }
                else
                    etGas.setText(String.valueOf(fuelReceipt.getFuelPurchased()));

                etExpense.setText(String.valueOf(fuelReceipt.getFuelExpenses()));
                etTruckNumber.setText(fuelReceipt.getTractorNumber());
                etOdometer.setText(String.valueOf(fuelReceipt.getVehicleMiles()));

                // Timestamps are stored in seconds, so they are multiplied by 1000 to get
                // milliseconds. This also moves the shared calendar to the receipt's time, which
                // the pickers and save then build on.
                startCalendar.setTimeInMillis(fuelReceipt.getTimestamp() * 1000L);
                tvDate.setText(dateFormatter.format(startCalendar.getTime()));
                tvTime.setText(timeFormatter.format(startCalendar.getTime()));

                etAddress.setText(fuelReceipt.getAddress());
                etCity.setText(fuelReceipt.getCity());

                // Remove and save only appear for receipts marked editable that already have a
                // server id greater than 0. Otherwise the dialog is view-only.
                btnRemove.setVisibility((fuelReceipt.getCanEdit() == 1 && fuelReceipt.getHosFuelReceiptId() > 0) ? View.VISIBLE : View.GONE);
                btnSave.setVisibility((fuelReceipt.getCanEdit() == 1 && fuelReceipt.getHosFuelReceiptId() > 0) ? View.VISIBLE : View.GONE);

                try
                {
                    // An existing file path is used first. Otherwise the file is looked up by name
                    // in document storage, and the result (or an empty path) is written back onto
                    // the receipt object.
                    if(fuelReceipt.getFilePath() != null && fuelReceipt.getFilePath().length() > 0)
                        fileNow = new File(fuelReceipt.getFilePath());
                    else
                    {
                        fileNow = Utils.GetDocumentMediaFileStorage(fuelReceipt.getFileName(), false);

                        fuelReceipt.setFilePath(fileNow != null ? fileNow.getPath() : "");
                    }

                    // Both names start out equal, so saving without taking a new picture counts as
                    // the same file and the image is not uploaded again.
                    fileNameOld = fuelReceipt.getFileName();
                    fileName = fuelReceipt.getFileName();

                    if(fuelReceipt.getFilePath() != null && fuelReceipt.getFilePath().length() > 0)
                    {
                        // The path check protects fileNow: when the storage lookup returned null
                        // the path was set to empty, and this branch is skipped.
                        if(fileNow.exists())
                        {
                            PictureFile receiptPicture = new PictureFile();
                            receiptPicture.setFile(fileNow);
                            Glide.with(ivReceipt.getContext()).load(receiptPicture.getFile()).into(ivReceipt);
                        }
                        else
                            ivReceipt.setImageResource(R.drawable.receip);
                    }
                }
                catch (Exception e)
                {
                    Utils.SendErrorToFirebaseCrashlytics("FuelReceipt:ShowEditFuelReceiptView:Receipt", e.getMessage());
                    ivReceipt.setImageResource(R.drawable.receip);
                }
            }
            else
            {
                // Add mode: no remove button. The truck number and odometer come from the current
                // vehicle profile, and the date and time show whatever startCalendar currently
                // holds.
                btnRemove.setVisibility(View.GONE);

                VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();

                if(vehicleProfile != null)
                {
                    etTruckNumber.setText(vehicleProfile.getTractorNumber());
                    etOdometer.setText(String.valueOf(vehicleProfile.getVisualVehicleMile()));
                }

                tvDate.setText(dateFormatter.format(startCalendar.getTime()));
                tvTime.setText(timeFormatter.format(startCalendar.getTime()));

                // The city is prefilled from GPS only when the fix has a real city name, not when
                // it is empty or "Unknown".
                if(loc.getCity() != null && loc.getCity().length() > 0 && !loc.getCity().equals("Unknown"))
                    etCity.setText(loc.getCity());
            }

            llDate.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    ApolloLogger.getInstance().d(TAG, "llDate::onClick");
                    // The picked date comes back through eventDatePicked, which updates
                    // startCalendar and tvDate.
                    setStartDateEvent();
                }
            });

            llTime.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    setStartTimeEvent();
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setView(dialogView)
                    .setTitle(getString(R.string.text_fuel_info))
                    .setCancelable(true);

            alertDialog = builder.create();
            WindowInsetsHelper.configureDialogWindow(alertDialog.getWindow());

            alertDialog.show();

            Button btnSend = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            btnSend.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    ApolloLogger.getInstance().d(TAG, "alertDialog::onClick");
                    alertDialog.dismiss();
                }
            });

            btnBack.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    ApolloLogger.getInstance().d(TAG, "btnBack::onClick");

                    if(alertDialog != null && alertDialog.isShowing())
                        alertDialog.dismiss();
                }
            });

            // Asks for confirmation, then sends a delete request (action 1) to
            // FuelReceiptTaskController. The result comes back in onDeleteFuelReceiptSuccess or
            // onFailure, and those close the dialog on success.
            btnRemove.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ApolloLogger.getInstance().d(TAG, "btnRemove::onClick");

                    DialogHandler.showMessage(FuelReceiptActivity.this, getString(R.string.warning)
                            , getString(R.string.text_delete_fuel_receipt), true, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    if(fuelReceipt != null)
                                    {
                                        FuelReceiptTaskController controller = new FuelReceiptTaskController();
                                        controller.setListener(FuelReceiptActivity.this);

                                        FuelReceiptActionRequest request = new FuelReceiptActionRequest();
                                        request.setFuelReceiptItem(fuelReceipt);
                                        // onDeleteFuelReceiptSuccess only acts on responses whose
                                        // action is 1.
                                        request.setAction(1);
                                        request.setHosFuelReceiptId(fuelReceipt.getHosFuelReceiptId());
                                        request.setHosDriverId(fuelReceipt.getHosDriverId());

                                        controller.execute(request);
                                    }
                                    else
                                        dialog.dismiss();
                                }
                            }, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                }
                            });
                }
            });

            // Reads every field, clears old errors, then checks all fields without stopping at the
            // first problem, so every error is shown at once. Text field errors go on the fields
            // themselves; state, fuel type and image errors are collected line by line in tvError.
            // Nothing is written unless every check passes.
            btnSave.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ApolloLogger.getInstance().d(TAG, "btnSave::onClick");

                    KeyValue fuelType = (KeyValue) spFuelType.getSelectedItem();
                    KeyValue gasUnit = (KeyValue) spGasUnit.getSelectedItem();
                    KeyValue currencyUnit = (KeyValue) spCurrencyUnit.getSelectedItem();
                    String referenceNumber = etReferenceNumber.getText().toString().trim();
                    String gas = etGas.getText().toString().trim();
                    String expensesAmount = etExpense.getText().toString().trim();
                    String tractorNumber = etTruckNumber.getText().toString().trim();
                    String odometer = etOdometer.getText().toString().trim();
                    String address = etAddress.getText().toString().trim();
                    String city = etCity.getText().toString().trim();
                    KeyValue state = (KeyValue) spState.getSelectedItem();
                    String notes = etNotes.getText().toString().trim();

                    // True when the picture was not replaced since the dialog opened; this decides
                    // the update status chosen below.
                    boolean isTheSameFile = (fileNameOld != null && fileNameOld.equals(fileName));

                    double fuelOrdered = 0;
                    double expenses = 0;
                    double miles = 0;

                    boolean error = false;
                    String errorMessage = "";

                    etReferenceNumber.setError(null);
                    etGas.setError(null);
                    etExpense.setError(null);
                    etTruckNumber.setError(null);
                    etOdometer.setError(null);
                    etAddress.setError(null);
                    etCity.setError(null);
                    etNotes.setError(null);
                    tvError.setText("");

                    // Gas must parse as a number greater than zero. "0", "-3" and "abc" are all
                    // rejected, while "12.5" passes.
                    if (gas.length() == 0)
                    {
                        error = true;
                        etGas.setError(getString(R.string.field_required));
                    }
                    else
                    {
                        try
                        {
                            fuelOrdered = Double.parseDouble(gas);
                            if (fuelOrdered <= 0)
                            {
                                error = true;
                                etGas.setError(getString(R.string.error_not_valid_gas));
                            }
                        }
                        catch (Exception e)
                        {
                            error = true;
                            etGas.setError(getString(R.string.error_not_valid_gas));
                        }
                    }

                    if (expensesAmount.length() == 0)
                    {
                        error = true;
                        etExpense.setError(getString(R.string.field_required));
                    }
                    else
                    {
                        try
                        {
                            expenses = Double.parseDouble(expensesAmount);
                            if (expenses <= 0)
                            {
                                error = true;
                                etExpense.setError(getString(R.string.error_not_valid_expenses));
                            }
                        }
                        catch (Exception e)
                        {
                            error = true;
                            etExpense.setError(getString(R.string.error_not_valid_expenses));
                        }
                    }

                    // The odometer must parse to a value greater than zero.
                    if (odometer.length() == 0)
                    {
                        error = true;
                        etOdometer.setError(getString(R.string.field_required));
                    }
                    else
                    {
                        try
                        {
                            miles = Double.parseDouble(odometer);
                            if (miles <= 0)
                            {
                                error = true;
                                etOdometer.setError(getString(R.string.field_required));
                            }
                        }
                        catch (Exception e)
                        {
                            error = true;
                            etOdometer.setError(getString(R.string.field_required));
                        }
                    }

                    if (referenceNumber.length() == 0)
                    {
                        error = true;
                        etReferenceNumber.setError(getString(R.string.field_required));
                    }

                    if (tractorNumber.length() == 0)
                    {
                        error = true;
                        etTruckNumber.setError(getString(R.string.field_required));
                    }

                    if (address.length() == 0)
                    {
                        error = true;
                        etAddress.setError(getString(R.string.field_required));
                    }

                    if (city.length() == 0)
                    {
                        error = true;
                        etCity.setError(getString(R.string.field_required));
                    }

                    if (notes.length() == 0)
                    {
                        error = true;
                        etNotes.setError(getString(R.string.field_required));
                    }

                    // Id 0 is the "State" placeholder entry built above.
                    if(state != null && state.getId() == 0)
                    {
                        errorMessage += getString(R.string.field_required) + " (State)";
                        error = true;
                        tvError.setText(errorMessage);
                    }

                    if(fuelType != null && fuelType.getId() == 0)
                    {
                        if(errorMessage.length() > 0)
                            errorMessage += "\n" + getString(R.string.field_required) + " (" + getString(R.string.text_fuel_type) + ")";
                        else
                            errorMessage += getString(R.string.field_required) + " (" + getString(R.string.text_fuel_type) + ")";

                        error = true;
                        tvError.setText(errorMessage);
                    }

                    // A picture is required only for new receipts. Edited receipts keep their
                    // existing file.
                    if(fuelReceipt == null && fileNow == null)
                    {
                        if(errorMessage.length() > 0)
                            errorMessage += "\n" + getString(R.string.field_required) + " (" + getString(R.string.text_error_image_required) + ")";
                        else
                            errorMessage += getString(R.string.field_required) + " (" + getString(R.string.text_error_image_required) + ")";

                        error = true;
                        tvError.setText(errorMessage);
                    }

                    if (!error)
                    {
                        Driver coDriver = MySingleton.getInstance().getCoDriver();
                        MySingleton.getInstance().getHosAppClient();
                        VehicleProfile vehicle = MySingleton.getInstance().getVehicleProfile();

                        if(fuelReceipt == null)
                        {
                            // The new receipt is built from the validated fields. The timestamp is
                            // startCalendar in seconds, and hyphens are removed from the VIN, so
                            // "1AB-23" becomes "1AB23". Fuel entered in liters is converted to
                            // gallons before it is stored, and the gas unit defaults to 1 when no
                            // unit is selected.
                            FuelReceipt items = new FuelReceipt();
                            items.setStatus(DocUploadStatus.ADD_NEW_DOCUMENT.ordinal());
                            items.setMobileId(MySingleton.getInstance().getMobileId());
                            items.setTimestamp(startCalendar.getTimeInMillis() / 1000);
                            items.setHosAccountId((activeDriver != null) ? activeDriver.getHOSAccountId() : 0);
                            items.setHosClientId((activeDriver != null) ? activeDriver.getHosClientId() : 0);
                            items.setHosDriverId((activeDriver != null) ? activeDriver.getHosDriverId() : 0);
                            items.setHosCoDriverId((coDriver != null) ? coDriver.getHosDriverId() : 0);
                            items.setTractorNumber(tractorNumber);
                            items.setTractorVin((vehicle != null && vehicle.getTractorVin() != null) ?
                                    vehicle.getTractorVin().replace("-", "") : "");
                            items.setHosAssetId((vehicle != null) ? vehicle.getHosAssetId() : 0);
                            items.setVehicleMiles(miles);
                            items.setAddress(address);
                            items.setCity(city);
                            items.setState(state != null ? state.getValue2() : loc.getState());
                            items.setLatitude(loc.getLatitude());
                            items.setLongitude(loc.getLongitude());
                            items.setReferenceNumber(referenceNumber);
                            items.setFuelType(fuelType != null ? fuelType.getId() : FuelType.DIESEL.getCode());

                            if(gasUnit != null && gasUnit.getId() == Core.GasUnit.LITERS.getCode())
                                items.setFuelPurchased(Utils.ConvertLitersToGallons(fuelOrdered));
                            else
                                items.setFuelPurchased(fuelOrdered);

                            items.setFuelExpenses(expenses);
                            items.setReceipt("");
                            items.setNotes(notes);
                            items.setFileName(fileName);
                            items.setFilePath(fileNow != null ? fileNow.getPath() : "");
                            items.setOriginDocument(DocOrigin.CAMERA.ordinal());
                            items.setCanEdit(1);
                            items.setGasUnit(gasUnit != null ? gasUnit.getId() : 1);
                            items.setCurrencyUnit(currencyUnit != null ? currencyUnit.getId() : Core.CurrencyUnit.USD.getCode());

                            // When the vehicle profile has no fuel type (0), it takes this
                            // receipt's type. The profile is saved, and if it is linked to an
                            // asset, the asset is updated and its fuel type change is queued for
                            // transfer.
                            if(vehicle != null && vehicle.getFuelType() == 0)
                            {
                                vehicle.setFuelType(items.getFuelType());

                                VehicleProfileBL.AddVehicleProfile(vehicle);

                                if(vehicle.getHosAssetId() > 0)
                                {
                                    // update Asset object
                                    Asset assetObject = AssetBL.GetAssetsById(vehicle.getHosAssetId());

                                    if (assetObject != null)
                                    {
                                        assetObject.setFuelType(items.getFuelType());

                                        AssetBL.UpdateAsset(assetObject);

                                        AssetBL.UpdateAssetFuelTypeToTransfer(assetObject, activeDriver.getHosDriverId());
                                    }
                                }
                            }
                            // The local id returned by AddFuelReceipt is kept on the object,
                            // because deleting later goes through DeleteFuelReceiptByLocalId.
                            items.setLocalFuelReceiptId(FuelReceiptBL.AddFuelReceipt(items));

                            // The receipt is added to both lists; since the adapter holds
                            // filterList, the notify below makes it appear.
                            originalList.add(items);
                            filterList.add(items);
                        }
                        else
                        {
                            // The positions are looked up before the object is changed, because
                            // the same instance is stored in both lists.
                            int indexOriginal = originalList.indexOf(fuelReceipt);
                            int indexFilter = filterList.indexOf(fuelReceipt);

                            // An unchanged picture sends the update without re-uploading the
                            // image; a new picture sends a full update.
                            fuelReceipt.setStatus(isTheSameFile ? DocUploadStatus.UPDATE_DOCUMENT_WITHOUT_IMAGE.ordinal()
                                    : DocUploadStatus.UPDATE_DOCUMENT.ordinal());
                            fuelReceipt.setMobileId(MySingleton.getInstance().getMobileId());
                            fuelReceipt.setTimestamp(startCalendar.getTimeInMillis() / 1000);
                            fuelReceipt.setHosAccountId((activeDriver != null) ? activeDriver.getHOSAccountId() : 0);
                            fuelReceipt.setHosClientId((activeDriver != null) ? activeDriver.getHosClientId() : 0);
                            fuelReceipt.setHosDriverId((activeDriver != null) ? activeDriver.getHosDriverId() : 0);
                            fuelReceipt.setHosCoDriverId((coDriver != null) ? coDriver.getHosDriverId() : 0);
                            fuelReceipt.setTractorNumber(tractorNumber);
                            fuelReceipt.setTractorVin((vehicle != null && vehicle.getTractorVin() != null) ?
                                    vehicle.getTractorVin().replace("-", "") : "");
                            fuelReceipt.setHosAssetId((vehicle != null) ? vehicle.getHosAssetId() : 0);
                            fuelReceipt.setVehicleMiles(miles);
                            fuelReceipt.setAddress(address);
                            fuelReceipt.setCity(city);
                            fuelReceipt.setState(state != null ? state.getValue2() : loc.getState());
                            fuelReceipt.setLatitude(loc.getLatitude());
                            fuelReceipt.setLongitude(loc.getLongitude());
                            fuelReceipt.setReferenceNumber(referenceNumber);
                            fuelReceipt.setFuelType(fuelType != null ? fuelType.getId() : FuelType.DIESEL.getCode());

                            if(gasUnit != null && gasUnit.getId() == Core.GasUnit.LITERS.getCode())
                                fuelReceipt.setFuelPurchased(Utils.ConvertLitersToGallons(fuelOrdered));
                            else
                                fuelReceipt.setFuelPurchased(fuelOrdered);

                            fuelReceipt.setFuelExpenses(expenses);
                            fuelReceipt.setReceipt("");
                            fuelReceipt.setNotes(notes);
                            fuelReceipt.setFileName(fileName);
                            fuelReceipt.setFilePath(fileNow != null ? fileNow.getPath() : "");
                            fuelReceipt.setOriginDocument(DocOrigin.CAMERA.ordinal());
                            fuelReceipt.setCanEdit(1);
                            fuelReceipt.setGasUnit(gasUnit != null ? gasUnit.getId() : 1);
                            fuelReceipt.setCurrencyUnit(currencyUnit != null ? currencyUnit.getId() : Core.CurrencyUnit.USD.getCode());

                            if(vehicle != null && vehicle.getFuelType() == 0)
                            {
                                vehicle.setFuelType(fuelReceipt.getFuelType());

                                VehicleProfileBL.AddVehicleProfile(vehicle);

                                if(vehicle.getHosAssetId() > 0)
                                {
                                    // update Asset object
                                    Asset assetObject = AssetBL.GetAssetsById(vehicle.getHosAssetId());

                                    if (assetObject != null)
                                    {
                                        assetObject.setFuelType(fuelReceipt.getFuelType());

                                        AssetBL.UpdateAsset(assetObject);

                                        AssetBL.UpdateAssetFuelTypeToTransfer(assetObject, activeDriver.getHosDriverId());
                                    }
                                }
                            }
                            FuelReceiptBL.UpdateFuelReceipt(fuelReceipt);

                            if (indexOriginal >= 0)
                                originalList.set(indexOriginal, fuelReceipt);

                            if (indexFilter >= 0)
                                filterList.set(indexFilter, fuelReceipt);
                        }

                        // After the lists change, the adapter is refreshed and then the totals and
                        // dash are recomputed in the order they depend on each other.
                        adapter.notifyDataSetChanged();

                        fillVehicleData(tractorSelected);
                        fillDashInformation(tractorSelected, currencySelected);

                        if(alertDialog != null && alertDialog.isShowing())
                            alertDialog.dismiss();
                    }
                }
            });
        }
        catch (Exception e)
        {
            if(alertDialog != null && alertDialog.isShowing())
                alertDialog.dismiss();

            Utils.SendErrorToFirebaseCrashlytics("FuelReceiptActivity.ShowEditFuelReceiptView: ", e.getMessage());
        }
    }

    // this method updates values in the VehicleFuelData on the basis of the FuelReceipt List
    public void fillVehicleData(String tractorNumber)
    {
        // Rebuilds vehicleFuelDataList from scratch. The current vehicle is added first with zero
        // totals. Each receipt is then merged into its tractor's entry by exact tractor number:
        // fuel is summed, and expenses are summed separately for each currency code. A summary
        // entry holding the grand totals is added last. Example: T1 10 gal/50 USD, T1 5 gal/20 CAD
        // and T2 8 gal/30 USD give T1 15 gal {USD 50, CAD 20}, T2 8 gal {USD 30}, and all 23 gal
        // {USD 80, CAD 20}.
        try
        {
            vehicleFuelDataList.clear();

            VehicleFuelData vfd;
            VehicleProfile vp = MySingleton.getInstance().getVehicleProfile();
            // Also records the tractor as the one the dash shows.
            tractorSelected = tractorNumber;
            double total = 0;
            Map<Integer, Double> totalExpensesMap = new HashMap<>();

            if(vp != null && vp.getTractorNumber() != null && vp.getTractorNumber().length() > 0)
            {
                vfd = new VehicleFuelData();
                vfd.setHosAssetId(vp.getHosAssetId());
                vfd.setTractorNumber(vp.getTractorNumber());

                vehicleFuelDataList.add(vfd);
            }

            for(FuelReceipt fr: originalList)
            {
                // Looks the tractor up among the entries built so far. The first receipt for a
                // tractor that is not yet listed creates its entry.
                vfd = IncludeInList(fr.getTractorNumber());

                if(vfd == null)
                {
                    vfd = new VehicleFuelData();
                    vfd.setHosAssetId(fr.getHosAssetId());
                    vfd.setTractorNumber(fr.getTractorNumber());
                    vfd.setFuelPurchased(fr.getFuelPurchased());

                    vfd.getExpenseAmountMap().put(fr.getCurrencyUnit(), fr.getFuelExpenses());
                    vehicleFuelDataList.add(vfd);

                    total += fr.getFuelPurchased();

                    // The running per-currency grand total starts from 0 the first time a currency
                    // code is seen.
                    totalExpensesMap.put(fr.getCurrencyUnit(), (totalExpensesMap.containsKey(fr.getCurrencyUnit())
                            ? totalExpensesMap.get(fr.getCurrencyUnit()) : 0) + fr.getFuelExpenses());
                }
                else
                {
                    int index = vehicleFuelDataList.indexOf(vfd);
                    double totalVfd = vfd.getFuelPurchased() + fr.getFuelPurchased();
                    total += fr.getFuelPurchased();
                    vfd.setFuelPurchased(totalVfd);
                    vehicleFuelDataList.set(index, vfd);

                    // A currency seen for the first time for this tractor starts its own sum;
                    // otherwise the expense is added to the existing sum.
                    if(vfd.getExpenseAmountMap().containsKey(fr.getCurrencyUnit()))
                    {
                        totalVfd = vfd.getExpenseAmountMap().get(fr.getCurrencyUnit()) + fr.getFuelExpenses();
                        vfd.getExpenseAmountMap().put(fr.getCurrencyUnit(), totalVfd);
                    }
                    else
                        vfd.getExpenseAmountMap().put(fr.getCurrencyUnit(), fr.getFuelExpenses());

                    if(totalExpensesMap.containsKey(fr.getCurrencyUnit()))
                    {
                        totalVfd = totalExpensesMap.get(fr.getCurrencyUnit()) + fr.getFuelExpenses();
                        totalExpensesMap.put(fr.getCurrencyUnit(), totalVfd);
                    }
                    else
                        totalExpensesMap.put(fr.getCurrencyUnit(), fr.getFuelExpenses());
                }
            }

            // The summary entry uses hosAssetId -1 and the allVehicles label, so the spinner and
            // GetItemSelected can select it like any tractor.
            vfd = new VehicleFuelData();
            vfd.setHosAssetId(-1);
            vfd.setTractorNumber(allVehicles);
            vfd.setExpenseAmountMap(totalExpensesMap);
            vfd.setFuelPurchased(total);

            vehicleFuelDataList.add(vfd);
        }
        catch (Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics("FuelReceiptActivity: fillVehicleData:", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Changes the dash only when there is both an active driver and a vehicle profile. It also
     * leaves the values as they are when tractorNumber matches no entry in vehicleFuelDataList.
     */
    private void fillDashInformation(String tractorNumber, int currencyCode)
    {
        // Fill All information on the Dash when everything is refreshed
        try
        {
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();

            if(activeDriver != null && vehicleProfile != null)
            {
                tvTractorNumber.setText(String.valueOf(tractorNumber));

                // The subtitle tells the summary entry, the current vehicle and any other tractor
                // apart.
                if(tractorNumber.equals(allVehicles))
                    tvTractorSubtitle.setText("(All)");
                else if(vehicleProfile.getTractorNumber().equals(tractorNumber))
                    tvTractorSubtitle.setText("(Current)");
                else
                    tvTractorSubtitle.setText("(Other)");

                VehicleFuelData vfd = GetItemSelected(tractorNumber);

                if(vfd != null)
                {
                    String unit;
                    double fuel;

                    unit = getString(R.string.gallons);

                    // Totals are kept in gallons and converted only when the driver's fuel unit is
                    // liters.
                    fuel = vfd.getFuelPurchased();

                    // fuel unit code 2 means liters
                    if(activeDriver.getFuelUnitCode() == 2)
                    {
                        unit = getString(R.string.liters);
                        fuel = Utils.ConvertGallonsToLiters(fuel);
                    }

                    tvGasUnit.setText("(" + unit + ")");
                    tvGasValue.setText(String.valueOf(fuel));

                    // Only the expenses in the chosen currency are shown. With {USD 80, CAD 20}
                    // and CAD selected the dash shows 20.0, and a currency with no receipts shows
                    // 0.0.
                    Core.CurrencyUnit cu = Core.CurrencyUnit.getCurrencyUnitByCode(currencyCode);
                    String currencyValue = cu.getValue();
                    double totalExpenses = 0;

                    Map<Integer, Double> currencyMap = vfd.getExpenseAmountMap();

                    if(currencyMap != null && currencyMap.size() > 0 && currencyMap.containsKey(currencyCode))
                        totalExpenses = currencyMap.get(currencyCode);

                    tvExpensesUnit.setText("(" + currencyValue + ")");
                    tvExpensesValue.setText(String.valueOf(totalExpenses));
                }
            }
        }
        catch (Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics("FuelReceiptActivity: fillDashInformation:", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    private void initRecyclerView()
    {
        LinearLayoutManager layoutManagerLog = new LinearLayoutManager(this);
        DividerItemDecoration dividerItemDecorationLog = new DividerItemDecoration(this, layoutManagerLog.getOrientation());

        // The adapter gets the filterList instance itself, which is why the save and delete paths
        // change that list and then call notifyDataSetChanged.
        adapter = new FuelReceiptViewAdapter(filterList, MySingleton.getInstance().getActiveDriver());
        adapter.setListener(this);

        rvFuelList.setAdapter(adapter);
        rvFuelList.setLayoutManager(layoutManagerLog);
        rvFuelList.addItemDecoration(dividerItemDecorationLog);
    }

    @Override
    public void OnClickItemFuelReceipt(FuelReceipt fuelReceipt)
    {
        // Clicks are ignored while a dialog is showing, so only one receipt dialog is open at a
        // time.
        if(alertDialog != null && alertDialog.isShowing())
            return;

        ShowEditFuelReceiptView(fuelReceipt);
    }

    private void setStartDateEvent()
    {
        try
        {
            // The picker gets a copy of startCalendar, so the shared calendar changes only when
            // eventDatePicked applies the picked date.
            CustomDatePicker newFragment = new CustomDatePicker();

            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(startCalendar.getTimeInMillis());
            c.setTimeZone(timeZone);

            newFragment.initValues(c);
            newFragment.setObserver(this);
            newFragment.show(getSupportFragmentManager(), "datePicker");
        }
        catch (Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics("FuelReceiptActivity: setStartDateEvent:", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    private void setStartTimeEvent()
    {
        try
        {
            // Same copy-then-callback pattern as the date picker; the result arrives in
            // eventTimePicked.
            CustomTimePicker newFragment = new CustomTimePicker();

            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(startCalendar.getTimeInMillis());
            c.setTimeZone(timeZone);

            newFragment.initValues(c);
            newFragment.setObserver(this);
            newFragment.show(getSupportFragmentManager(), "timePicker");
        }
        catch (Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics("FuelReceiptActivity: setStartTimeEvent:", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Case-insensitive substring match on the tractor number, the stored gallon amount as text,
     * and the state. Example: query "10" matches tractor "T100" and also a receipt holding 10.5
     * gallons. A null query matches every receipt.
     */
    public List<FuelReceipt> filter(List<FuelReceipt> models, String query)
    {
        String filterPattern = query != null ? query.toLowerCase() : "";
        List<FuelReceipt> filteredModelList = new ArrayList<>();
        String tractorNumber, fuel, state;

        if (!models.isEmpty())
        {
            for (FuelReceipt model : models)
            {
                tractorNumber = model.getTractorNumber().toLowerCase();
                fuel = String.valueOf(model.getFuelPurchased());
                state = model.getState().toLowerCase();

                if (tractorNumber.contains(filterPattern) || fuel.contains(filterPattern) || state.contains(filterPattern))
                    filteredModelList.add(model);
            }
        }

        return filteredModelList;
    }

    /**
     * Applies the picked year, month and day to startCalendar and keeps its hour and minute, then
     * updates the date label of the open dialog.
     */
    @Override
    public void eventDatePicked(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth, String tag)
    {
        try
        {
            Calendar c = Calendar.getInstance();
            c.setTimeZone(timeZone);

            c.set(year, monthOfYear, dayOfMonth);
            c.set(Calendar.HOUR_OF_DAY, startCalendar.get(Calendar.HOUR_OF_DAY));
            c.set(Calendar.MINUTE, startCalendar.get(Calendar.MINUTE));

            startCalendar.set(year, monthOfYear, dayOfMonth);

            tvDate.setText(dateFormatter.format(startCalendar.getTime()));
        }
        catch (Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics("FuelReceiptActivity: eventDatePicked:", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Applies the picked hour and minute to startCalendar and keeps its date, then updates the
     * time label of the open dialog.
     */
    @Override
    public void eventTimePicked(TimePicker timePicker, int hour, int minute, String tag)
    {
        try
        {
            Calendar c = Calendar.getInstance();
            c.setTimeZone(timeZone);

            c.set(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH));
            c.set(Calendar.HOUR_OF_DAY, hour);
            c.set(Calendar.MINUTE, minute);

            startCalendar.set(Calendar.HOUR_OF_DAY, hour);
            startCalendar.set(Calendar.MINUTE, minute);

            tvTime.setText(timeFormatter.format(startCalendar.getTime()));
        }
        catch (Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics("FuelReceiptActivity: eventTimePicked:", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Remembers the current picture so a cancelled capture can restore it. It then creates a new
     * target file, which also replaces fileName, and has the camera app write the full-size photo
     * there through a FileProvider content Uri. Any failure shows the camera error toast.
     */
    private void TakePictureWithExternalCamera()
    {
        try
        {
            fileBeforeCapture = fileNow;
            fileNameBeforeCapture = fileName;
            fileNow = getOutputMediaFile(MEDIA_TYPE_IMAGE); // create a file to save the image

            // create new Intent
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The authority string must match a FileProvider declared for the app, otherwise
            // getUriForFile throws and the toast below is shown.
            dir = FileProvider.getUriForFile(this, "rd.HoursOfService.fileprovider", fileNow);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, dir); // set the image file name

            // start the image capture Intent
            startActivityForResult(intent, REQUEST_FOR_PICTURE);
        }
        catch (Exception e)
        {
            Toast.makeText(this, getString(R.string.error_camera_permission_denied), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        try
        {
            // On success the picture is compressed in place and previewed. On cancel or failure,
            // fileNow and fileName go back to what they were before the camera opened.
            if (resultCode == RESULT_OK && fileNow != null)
            {
                pictureFile = new PictureFile();
                pictureFile.setFile(fileNow);

                // The picture is compressed in place using the current screen orientation, and
                // that orientation is stored with it.
                int orientation = DisplayCompat.getOrientation(this);
                Utils.CompressBitmap(fileNow, orientation, this);
                pictureFile.setOrientation(orientation);

                if(ivReceipt != null)
                    Glide.with(ivReceipt.getContext()).load(pictureFile.getFile()).into(ivReceipt);

                Snackbar mSnackbar = Snackbar.make(parentLayout, getString(R.string.picture_saved), Snackbar.LENGTH_SHORT);
                mSnackbar.show();
            }
            else
            {
                fileNow = fileBeforeCapture;
                fileName = fileNameBeforeCapture;
            }
        }
        catch (Exception e)
        {
            Toast.makeText(this, getString(R.string.error_camera_permission_denied), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode)
        {
            case PERMISSION_REQUEST_CODE:
            {
                // A granted permission continues the capture the user asked for; a denial shows
                // the camera error toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    TakePictureWithExternalCamera();
                else
                    Toast.makeText(this, getString(R.string.error_camera_permission_denied), Toast.LENGTH_SHORT).show();
            }
            break;
        }
    }

    private void requestPermission()
    {
        // Only asks when the permission is not already granted.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.CAMERA }, PERMISSION_REQUEST_CODE);
    }

    /**
     * Create a File for saving an image or video
     */
    private File getOutputMediaFile(int type)
    {
        // Files go under an app-private "Pictures" folder, which is created when missing; if it
        // cannot be created, the method returns null.
        File mediaStorageDir = new File(this.getFilesDir(), "Pictures");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists())
        {
            if (!mediaStorageDir.mkdirs())
                return null;
        }

        // Create a media file name
        if (type == MEDIA_TYPE_IMAGE)
        {
            // Also updates the fileName field, so the dialog saves the name of the file just
            // created.
            fileName = Utils.getDocumentFileName(activeDriver, ".jpg");
            return new File(mediaStorageDir, fileName);
        }
        else if (type == MEDIA_TYPE_VIDEO)
        {
            fileName = Utils.getDocumentFileName(activeDriver, ".mp4");
            return new File(mediaStorageDir, fileName);
        }
        else
            return null;
    }

    @Override
    public void onDownloadFuelReceiptSuccess(FuelReceiptActionRequest request) {}

    @Override
    public void onDownloadAllFuelReceiptSuccess(UpdateFuelReceiptActionRequest request) {}

    /**
     * Sums stored gallons per tractor number across originalList and adds a grand total under the
     * allVehicles label. Example: T1 10 and 5, T2 8 gives {T1: 15, T2: 8, allVehicles: 23}. If
     * something throws, the map holds the sums made so far.
     */
    public Map<String, Double> getFuelAmount()
    {
        Map<String, Double> result = new HashMap<>();

        try
        {
            Iterator<FuelReceipt> iterator = originalList.iterator();

            double total = 0;

            while(iterator.hasNext())
            {
                FuelReceipt fuel = iterator.next();

                double tractorFuel = 0;

                if(result.containsKey(fuel.getTractorNumber()))
                    tractorFuel = result.get(fuel.getTractorNumber());

                tractorFuel = tractorFuel + fuel.getFuelPurchased();

                result.put(fuel.getTractorNumber(), tractorFuel);
                total += fuel.getFuelPurchased();
            }

            result.put(allVehicles, total);
        }
        catch (Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics("FuelReceiptActivity: getFuelAmount:", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }

        return result;
    }

    /**
     * Sums expenses per currency code and puts the plain sum of all amounts under key -1, whatever
     * their currencies. Example: 50 in code 1 and 20 in code 2 give {1: 50, 2: 20, -1: 70}.
     */
    public Map<Integer, Double> getExpensesAmount()
    {
        Map<Integer, Double> result = new HashMap<>();

        try
        {
            Iterator<FuelReceipt> iterator = originalList.iterator();

            double total = 0;

            while(iterator.hasNext())
            {
                FuelReceipt expenses = iterator.next();

                double currencyExpenses = 0;

                if(result.containsKey(expenses.getCurrencyUnit()))
                    currencyExpenses = result.get(expenses.getCurrencyUnit());

                currencyExpenses = currencyExpenses + expenses.getFuelExpenses();

                result.put(expenses.getCurrencyUnit(), currencyExpenses);
                total += expenses.getFuelExpenses();
            }

            result.put(-1, total);
        }
        catch (Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics("FuelReceiptActivity: getExpensesAmount:", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }

        return result;
    }

    /**
     * Walks originalList in order, tracking one tractor and its last odometer reading. A higher
     * reading on the same tractor adds the difference to that tractor's total. A different tractor
     * with a positive reading becomes the tracked one, and its total is set to 0. Fewer than two
     * receipts give an empty map.
     */
    public Map<String, Double> getOdometerAmount()
    {
        Map<String, Double> map = new HashMap<>();

        try
        {
            if(originalList != null && originalList.size() > 1)
            {
                double result = 0;

                String tractorNumber = originalList.get(0).getTractorNumber();
                double odometerNumber = originalList.get(0).getVehicleMiles();

                map.put(originalList.get(0).getTractorNumber(), result);

                for(int i = 1; i < originalList.size(); i++)
                {
                    FuelReceipt fr = originalList.get(i);

                    // Example: T1 1000, T1 1200, T1 1150, T2 500 gives {T1: 200, T2: 0}. The 1150
                    // reading is skipped because it is not higher than 1200, and a tractor that
                    // appears again later starts over at 0.
                    if(odometerNumber < fr.getVehicleMiles() && tractorNumber.equals(fr.getTractorNumber()))
                    {
                        double odometer = fr.getVehicleMiles() - odometerNumber;
                        result = (map.containsKey(tractorNumber)) ? map.get(tractorNumber) : 0;
                        result += odometer;

                        map.put(tractorNumber, result);

                        tractorNumber = fr.getTractorNumber();
                        odometerNumber = fr.getVehicleMiles();
                    }
                    else if(!tractorNumber.equals(fr.getTractorNumber()) && fr.getVehicleMiles() > 0)
                    {
                        tractorNumber = fr.getTractorNumber();
                        odometerNumber = fr.getVehicleMiles();
                        map.put(fr.getTractorNumber(), 0.0);
                    }
                }
            }
        }
        catch (Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics("FuelReceiptActivity: getOdometerAmount:", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }

        return map;
    }

    /**
     * Linear search of vehicleFuelDataList by exact tractor number; returns null when no entry
     * matches.
     */
    private VehicleFuelData IncludeInList(String tractorNumber)
    {
        VehicleFuelData result = null;

        try
        {
            for (VehicleFuelData vfd : vehicleFuelDataList)
                if (vfd.getTractorNumber().equals(tractorNumber))
                {
                    result = vfd;
                    break;
                }
        }
        catch (Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics("FuelReceiptActivity: IncludeInList:", e.getMessage());
        }

        return result;
    }

    /**
     * Same exact-match search as IncludeInList; fillDashInformation uses it to find the entry to
     * display, including the allVehicles summary.
     */
    private VehicleFuelData GetItemSelected(String tractorNumber)
    {
        VehicleFuelData result = null;

        try
        {
            for (VehicleFuelData vfd : vehicleFuelDataList)
                if (vfd.getTractorNumber().equals(tractorNumber))
                {
                    result = vfd;
                    break;
                }
        }
        catch (Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics("FuelReceiptActivity: GetItemSelected:", e.getMessage());
        }

        return result;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onResume()
    {
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);

        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Detaches the adapter so the RecyclerView stops holding it once the activity is
        // destroyed.
        if(rvFuelList != null)
            rvFuelList.setAdapter(null);
    }

    @Override
    public void onFailure(Throwable error, int type)
    {
        try
        {
            // Type 1 reports a failed removal, and types 2 and 3 a failed download; any other type
            // shows nothing.
            if(type == 1)
                Toast.makeText(this, getString(R.string.text_error_removing_the_document), Toast.LENGTH_LONG).show();
            else if(type == 2)
                Toast.makeText(this, getString(R.string.error_downloading_the_document), Toast.LENGTH_LONG).show();
            else if(type == 3)
                Toast.makeText(this, getString(R.string.error_downloading_the_document), Toast.LENGTH_LONG).show();
        }
        catch (Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics("FuelReceiptActivity::onFailure::", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    @Override
    public void onDeleteFuelReceiptSuccess(final FuelReceiptActionRequest request)
    {
        try
        {
            // Only a response code of 1 on a delete request (action 1) counts as success. The
            // local row is then deleted by its local id, the same object is removed from both
            // lists, and the totals and dash are rebuilt before the dialog closes.
            if(request != null && request.getResponseCode() == 1 && request.getAction() == 1)
            {
                FuelReceiptBL.DeleteFuelReceiptByLocalId(request.getFuelReceiptItem().getLocalFuelReceiptId());

                originalList.remove(request.getFuelReceiptItem());
                filterList.remove(request.getFuelReceiptItem());

                adapter.notifyDataSetChanged();

                fillVehicleData(tractorSelected);
                fillDashInformation(tractorSelected, currencySelected);

                if(alertDialog != null)
                    if(alertDialog.isShowing())
                        alertDialog.dismiss();
            }
            else
                Toast.makeText(this, getString(R.string.text_error_removing_the_document), Toast.LENGTH_LONG).show();
        }
        catch (Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics("FuelReceiptActivity::onDeleteFuelReceiptSuccess::", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    public void setFilterQuery(String filterQuery)
    {
        this.filterQuery = filterQuery;
    }
}
