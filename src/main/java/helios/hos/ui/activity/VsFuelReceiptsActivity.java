/*
 * Shows the active driver's fuel receipts in a searchable list, above a dashboard with fuel and
 * expense totals for one tractor or for all of them. onCreate loads the receipts into originalList
 * and filterList, builds per-tractor totals in vehicleFuelDataList, binds the list, and sets up
 * the tractor and currency choice dialogs, which rebuild the totals and refresh the dashboard. A
 * row tap or the add menu opens the add/edit screen for a result, and an OK result reloads
 * everything. A successful delete callback removes the receipt locally and refreshes the totals.
 */
package helios.hos.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;
import apollo.hos.utils.BundleHelper;

import bussinessLogic.FuelReceiptBL;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

import helios.hos.adapters.VsFuelReceiptAdapter;

import interfaces.IDelegateFuelReceipt;
import interfaces.IFuelReceiptItemClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import modelClasses.Driver;
import modelClasses.VehicleFuelData;
import modelClasses.VehicleProfile;
import modelClasses.fuelReceipt.FuelReceipt;
import modelClasses.requests.FuelReceiptActionRequest;
import modelClasses.requests.UpdateFuelReceiptActionRequest;

import services.ApolloLogger;

import utils.ActivityTransitionHelper;
import utils.Core;
import utils.MySingleton;
import utils.Utils;
import utils.WindowInsetsHelper;

/**
 * Gets row taps from the adapter through IFuelReceiptItemClick and fuel receipt action results
 * through IDelegateFuelReceipt.
 */
public class VsFuelReceiptsActivity extends AppCompatActivity implements IFuelReceiptItemClick, IDelegateFuelReceipt {

    private static final String TAG = "VsFuelReceiptsActivity";
    // region Class Elements
    private Driver activeDriver;
    // Recycler
    private RecyclerView rvFuelReceipts;
    /**
     * Adapter built over filterList; initRecyclerView replaces it whenever the lists are rebuilt.
     */
    private VsFuelReceiptAdapter adapter;
    /**
     * Given to the adapter at construction, so it must be rebuilt with the adapter when
     * initCollection replaces it.
     */
    private List<FuelReceipt> filterList;
    /**
     * Every receipt loaded for the driver; search and the totals always read from this list, never
     * from filterList.
     */
    private List<FuelReceipt> originalList;
    // Dash
    private MaterialCardView mvcTractor;
    private MaterialCardView mvcExpenses;
    private MaterialTextView mtvTractorNumber,
            mtvTractorFilter,
            mtvGasValue,
            mtvGasUnit,
            mtvExpensesValue,
            mtvCurrency;
    /**
     * Localized label used both as display text and as the tractor number of the synthetic totals
     * entry, so GetItemSelected(allVehicles) finds the all-vehicles totals.
     */
    private String allVehicles;

    /**
     * Currency code whose expense total the dashboard shows; changed only by the currency dialog.
     */
    private int currencySelected = Core.CurrencyUnit.USD.getCode();

    /**
     * Empty means all vehicles: fillDashInformation treats an empty or null value as allVehicles.
     */
    private String tractorSelected = "";
    /**
     * Rebuilt by fillVehicleData in this order: the current vehicle (when its tractor number is
     * non-empty), then each new tractor in receipt order, then the all-vehicles entry last.
     */
    private List<VehicleFuelData> vehicleFuelDataList;
    /**
     * Row index in the tractor dialog; -1 means nothing picked yet, and the dialog then checks row
     * 0.
     */
    private int posTractorSelected = - 1;
    /**
     * Row index in the currency dialog list, which skips UNKNOWN, so it is not an enum ordinal; -1
     * checks row 0.
     */
    private int posCurrencySelected = - 1;
    /**
     * Last dialog shown by either picker, kept so a successful delete can dismiss it.
     */
    private AlertDialog alertDialog;

    // endregion

    // region Local Methods

    private VehicleFuelData GetItemSelected(String tractor) {
        // Linear search that returns the first entry whose tractor number equals the argument, or
        // null when there is none; an item with a null tractor number throws inside the loop, and
        // the catch logs it and returns null.
        VehicleFuelData data = null;

        try {
            for (VehicleFuelData item : vehicleFuelDataList) {
                if (item.getTractorNumber().equals(tractor)) {
                    data = item;
                    break;
                }
            }
        }
        catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("FuelReceiptActivity: GetItemSelected:", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }

        return data;
    }

    /**
     * Same first-match search, used by fillVehicleData to decide whether a receipt's tractor
     * already has an aggregate entry.
     */
    private VehicleFuelData IncludeInList(String tractor) {
        VehicleFuelData data = null;

        try {
            for (VehicleFuelData item : vehicleFuelDataList) {
                if (item.getTractorNumber().equals(tractor)) {
                    data = item;
                    break;
                }
            }
        }
        catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("FuelReceiptActivity: IncludeInList:", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }

        return data;
    }

    /**
     * Order matters: fillVehicleData needs originalList from initCollection, the dashboard reads
     * the totals it builds, and the tractor dialog copies tractor names from vehicleFuelDataList
     * once here, so later rebuilds do not change its rows.
     */
    private void LoadingEvents() {
        fillVehicleData(tractorSelected);
        initRecyclerView();
        fillDashInformation(tractorSelected, currencySelected);
        initDialogTractor();
        initDialogCurrency();
    }

    /**
     * Must run before initCollection and LoadingEvents, since those methods set text and listeners
     * on these views.
     */
    private void LoadingUI() {
        mvcTractor = findViewById(R.id.mvcTractor);
        mvcExpenses = findViewById(R.id.mvcExpenses);
        mtvTractorNumber = findViewById(R.id.mtvTractorNumber);
        mtvTractorFilter = findViewById(R.id.mtvTractorFilter);
        mtvGasValue = findViewById(R.id.mtvGasValue);
        mtvGasUnit = findViewById(R.id.mtvGasUnit);
        mtvExpensesValue = findViewById(R.id.mtvExpensesValue);
        mtvCurrency = findViewById(R.id.mtvCurrency);
        rvFuelReceipts = findViewById(R.id.rvFuelReceipts);
    }

    @SuppressLint("SetTextI18n")
    private void fillDashInformation(String tractorNumber, int currencyCode) {
        try {
            VehicleProfile currentVehicle = MySingleton.getInstance().getVehicleProfile();

            if (activeDriver != null && currentVehicle != null) {
                if (tractorNumber == null || tractorNumber.length() == 0) {
                    tractorNumber = allVehicles;
                }

                mtvTractorNumber.setText(tractorNumber);

                // Labels the filter as All for the totals entry, Current when it matches the
                // profile's tractor, and Other for any other tractor.
                if (tractorNumber.equals(allVehicles)) {
                    mtvTractorFilter.setText("(All)");
                } else if (currentVehicle.getTractorNumber().equals(tractorNumber)) {
                    mtvTractorFilter.setText("(Current)");
                } else {
                    mtvTractorFilter.setText("(Other)");
                }

                // When no entry matches, the gas and expense fields keep whatever text they showed
                // before.
                VehicleFuelData itemSelected = GetItemSelected(tractorNumber);

                if (itemSelected != null) {
                    String gasUnit = getString(R.string.gallons);
                    double fuelPurchased = itemSelected.getFuelPurchased();

                    // Fuel unit code 2 means liters
                    if (activeDriver.getFuelUnitCode() == 2) {
                        gasUnit = getString(R.string.liters);
                        fuelPurchased = Utils.ConvertGallonsToLiters(fuelPurchased);
                    }

                    mtvGasUnit.setText("(" + gasUnit + ")");
                    mtvGasValue.setText(String.valueOf(fuelPurchased));

                    String currencyName = Core.CurrencyUnit.getCurrencyUnitByCode(currencyCode).getValue();
                    Map<Integer, Double> mapValues = itemSelected.getExpenseAmountMap();
                    double value = 0;
                    // A missing currency leaves the value at 0, and the containsKey check also
                    // avoids unboxing a null Double.
                    if (mapValues != null && mapValues.size() > 0 && mapValues.containsKey(currencyCode)) {
                        value = mapValues.get(currencyCode);
                    }

                    mtvCurrency.setText("(" + currencyName + ")");
                    mtvExpensesValue.setText(String.valueOf(value));
                }
            }
        }
        catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("FuelReceiptActivity: fillDashInformation:", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    private void initCollection() {
        // Creates new list objects on each call, so an adapter bound to the old filterList no
        // longer sees changes; callers rebind with initRecyclerView afterwards.
        try {
            // List of fuel receipts
            originalList = new ArrayList<>();
            filterList = new ArrayList<>();

            // A null driver or a failing query is caught below and leaves both lists empty,
            // because they are created first.
            List<FuelReceipt> fuelReceiptList = FuelReceiptBL.GetFuelReceiptsByDriver(activeDriver.getHosDriverId());

            for (FuelReceipt rec : fuelReceiptList) {
                originalList.add(rec);
                filterList.add(rec);
            }
        }
        catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("VsFuelReceiptsActivity: initCollection:", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }

    }

    private void initDialogCurrency() {
        try {
            List<String> items = new ArrayList<>();

            // UNKNOWN is left out, so a picked row's text is mapped back to its code by value
            // rather than by position.
            for (Core.CurrencyUnit currencyUnit : Core.CurrencyUnit.values()) {

                if (currencyUnit.getCode().equals(Core.CurrencyUnit.UNKNOWN.getCode())) {
                    continue;
                }

                items.add(currencyUnit.getValue());
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<>(VsFuelReceiptsActivity.this, android.R.layout.simple_list_item_single_choice, items);

            // The builder is created on each click so the checked row reflects the latest
            // posCurrencySelected.
            mvcExpenses.setOnClickListener(v -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(VsFuelReceiptsActivity.this, R.style.CustomAlertDialog);
                builder
                        .setTitle(getString(R.string.select_currency))
                        .setSingleChoiceItems(adapter, posCurrencySelected == -1 ? 0 : posCurrencySelected, (dialog, which) -> {
                            String selected = adapter.getItem(which);
                            int currencyCode = Core.CurrencyUnit.getCurrencyUnitByValue(selected).getCode();
                            currencySelected = currencyCode;
                            posCurrencySelected = which;
                            // Rebuilds the totals from originalList before the dashboard reads
                            // them for the new currency.
                            fillVehicleData(tractorSelected);
                            fillDashInformation(tractorSelected, currencySelected);
                            dialog.dismiss();
                        });

                alertDialog = builder.create();
                WindowInsetsHelper.configureDialogWindow(alertDialog.getWindow());
                alertDialog.show();
            });
        }
        catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("VsFuelReceiptsActivity:initDialogCurrency ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    private void initDialogTractor() {
        try {
            List<String> items = new ArrayList<>();

            // Includes the all-vehicles entry as the last row, so the user can switch back to the
            // totals.
            for (VehicleFuelData fuelData : vehicleFuelDataList) {
                items.add(fuelData.getTractorNumber());
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<>(VsFuelReceiptsActivity.this, android.R.layout.simple_list_item_single_choice, items);

            mvcTractor.setOnClickListener(v -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(VsFuelReceiptsActivity.this, R.style.CustomAlertDialog);
                builder
                        .setTitle(getString(R.string.select_tractor))
                        .setSingleChoiceItems(adapter, posTractorSelected == - 1 ? 0 : posTractorSelected, (dialog, which) -> {
                            // Picking the last row stores the allVehicles label, which
                            // fillDashInformation shows as All.
                            tractorSelected = adapter.getItem(which);
                            posTractorSelected = which;
                            fillVehicleData(tractorSelected);
                            fillDashInformation(tractorSelected, currencySelected);

                            dialog.dismiss();
                        });

                alertDialog = builder.create();
                WindowInsetsHelper.configureDialogWindow(alertDialog.getWindow());
                alertDialog.show();
            });
        }
        catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("VsFuelReceiptsActivity:initDialogTractor ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    private void initRecyclerView() {
        // A new adapter over the current filterList; the listener routes row taps to
        // OnClickItemFuelReceipt.
        adapter = new VsFuelReceiptAdapter(filterList, activeDriver);
        adapter.setListener(this);
        rvFuelReceipts.setAdapter(adapter);
        rvFuelReceipts.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * A null receipt opens the screen in add mode; a non-null one opens it to edit that receipt.
     */
    private void openAddOrEditFuelReceiptActivityForResult(FuelReceipt fuelReceiptItem) {
        VsAddAndEditFuelReceiptActivity edit = new VsAddAndEditFuelReceiptActivity();
        edit.setDelegateFuelReceipt(VsFuelReceiptsActivity.this);
        Intent intent = new Intent(VsFuelReceiptsActivity.this, VsAddAndEditFuelReceiptActivity.class);
        // The receipt is sent under the same key the result callback reads back.
        intent.putExtra("FUEL_RECEIPT", fuelReceiptItem);
        // Launch activity
        activityResultLauncher.launch(intent);
        ActivityTransitionHelper.applyTransition(VsFuelReceiptsActivity.this, R.anim.pull_in_right, R.anim.push_out_left);

    }

    // endregion

    // region Activity Lifecycle Methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // activeDriver, vehicleFuelDataList and allVehicles must be set before LoadingEvents,
        // because fillVehicleData clears the list and names the totals entry with the label.
        super.onCreate(savedInstanceState);
        ApolloLogger.getInstance().d(TAG, "onCreate");
        setContentView(R.layout.activity_vs_fuel_receipts);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.title_activity_fuel_receipt));
        // Registers this screen in the shared singleton as the foreground activity; onPause and
        // onResume repeat this.
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);
        activeDriver = MySingleton.getInstance().getActiveDriver();
        vehicleFuelDataList = new ArrayList<>();
        allVehicles = getString(R.string.text_string_all_vehicles);
        LoadingUI();
        initCollection();
        LoadingEvents();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.vs_menu_fuel_receipts, menu);
        // Reads the adapter back from the RecyclerView so search calls reach the adapter that is
        // currently bound.
        final MenuItem searchItem = menu.findItem(R.id.svSearchMenu);
        rvFuelReceipts = findViewById(R.id.rvFuelReceipts);
        adapter = (VsFuelReceiptAdapter) rvFuelReceipts.getAdapter();

        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to SearchView's default handling; filtering
                // happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (newText != null) {
                    // The query is lowercased here, and filter lowercases it again, so matching
                    // ignores case either way.
                    onQuerySearchChanged(newText.toLowerCase());
                }
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up navigation returns RESULT_CANCELED with an empty intent before closing.
            setResult(RESULT_CANCELED, new Intent());
            finish();
            ActivityTransitionHelper.applyCloseTransition(VsFuelReceiptsActivity.this, R.anim.pull_in_left, R.anim.push_out_right);
        } else if (item.getItemId() == R.id.add_fuel_receipt) {
            // The add action passes null, which opens the edit screen in add mode.
            openAddOrEditFuelReceiptActivityForResult(null);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        ActivityTransitionHelper.applyCloseTransition(VsFuelReceiptsActivity.this, R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public void onResume() {
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the adapter so the RecyclerView no longer holds it after the activity is
        // destroyed.
        if (rvFuelReceipts != null) {
            rvFuelReceipts.setAdapter(null);
        }
        MySingleton.getInstance().clearFlagStartActivity(this);
    }

    // endregion

    // region Public Methods

    @SuppressLint("NotifyDataSetChanged")
    public void fillVehicleData(String tractor) {
        try {
            // Cleared first, so each call rebuilds the totals from scratch and receipts are never
            // counted twice.
            vehicleFuelDataList.clear();

            // Create item for the current vehicle
            VehicleProfile currentProfile = MySingleton.getInstance().getVehicleProfile();
            // Also stores the argument as the selection, so every caller that passes a tractor
            // changes tractorSelected.
            tractorSelected = tractor;

            if (currentProfile != null) {
                if ((currentProfile.getTractorNumber() != null) && (currentProfile.getTractorNumber().length() > 0)) {
                    // The current vehicle is listed even with no receipts, so its tractor can be
                    // picked with zero totals.
                    VehicleFuelData currentItem = new VehicleFuelData();
                    currentItem.setHosAssetId(currentProfile.getHosAssetId());
                    currentItem.setTractorNumber(currentProfile.getTractorNumber());
                    vehicleFuelDataList.add(currentItem);
                }
            }

            double totalGallons = 0;

            Map<Integer, Double> totalExpenses = new HashMap<>();

            for (FuelReceipt fuelReceipt : originalList) {
                // Check if exists in the list
                VehicleFuelData vehicleFuelData = IncludeInList(fuelReceipt.getTractorNumber());

                if (vehicleFuelData == null) {
                    VehicleFuelData item = new VehicleFuelData();
                    item.setHosAssetId(fuelReceipt.getHosAssetId());
                    item.setTractorNumber(fuelReceipt.getTractorNumber());
                    item.setFuelPurchased(fuelReceipt.getFuelPurchased());

                    // Set currency
                    item.getExpenseAmountMap().put(fuelReceipt.getCurrencyUnit(), fuelReceipt.getFuelExpenses());
                    vehicleFuelDataList.add(item);

                    totalGallons += fuelReceipt.getFuelPurchased();
                    totalExpenses.put(fuelReceipt.getCurrencyUnit(), fuelReceipt.getFuelExpenses());
                } else {
                    int position = vehicleFuelDataList.indexOf(vehicleFuelData);
                    double newGallons = vehicleFuelData.getFuelPurchased() + fuelReceipt.getFuelPurchased();
                    totalGallons += fuelReceipt.getFuelPurchased();
                    vehicleFuelData.setFuelPurchased(newGallons);
                    vehicleFuelDataList.set(position, vehicleFuelData);

                    double newExpenses;
                    if (vehicleFuelData.getExpenseAmountMap().containsKey(fuelReceipt.getCurrencyUnit())) {
                        newExpenses = vehicleFuelData.getExpenseAmountMap().get(fuelReceipt.getCurrencyUnit()) + fuelReceipt.getFuelExpenses();
                        vehicleFuelData.getExpenseAmountMap().put(fuelReceipt.getCurrencyUnit(), newExpenses);
                    } else {
                        vehicleFuelData.getExpenseAmountMap().put(fuelReceipt.getCurrencyUnit(), fuelReceipt.getFuelExpenses());
                    }

                    // expenses
                    if (totalExpenses.containsKey(fuelReceipt.getCurrencyUnit())) {
                        newExpenses = totalExpenses.get(fuelReceipt.getCurrencyUnit()) + fuelReceipt.getFuelExpenses();
                        totalExpenses.put(fuelReceipt.getCurrencyUnit(), newExpenses);
                    } else {
                        totalExpenses.put(fuelReceipt.getCurrencyUnit(), fuelReceipt.getFuelExpenses());
                    }
                }
            }

            // Add the item for All
            VehicleFuelData item = new VehicleFuelData();
            // Asset id -1 marks the synthetic all-vehicles entry.
            item.setHosAssetId(- 1);
            item.setTractorNumber(allVehicles);
            item.setExpenseAmountMap(totalExpenses);
            item.setFuelPurchased(totalGallons);
            vehicleFuelDataList.add(item);

        }
        catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("FuelReceiptActivity: fillVehicleData:", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    public List<FuelReceipt> filter(List<FuelReceipt> models, String query) {
        // A null query becomes an empty string, which every field contains, so all receipts match.
        query = query != null ? query.toLowerCase() : "";

        final List<FuelReceipt> filteredModelList = new ArrayList<>();

        if (! models.isEmpty()) {
            for (FuelReceipt model : models) {
                final String tractorNumber = model.getTractorNumber().toLowerCase();
                final String gallons = String.valueOf(model.getFuelPurchased());
                final String state = model.getState().toLowerCase();

                // Fuel purchased is compared as text, so the query "12" matches a receipt of 12.5
                // gallons.
                if (tractorNumber.contains(query) || gallons.contains(query) || state.contains(query)) {
                    filteredModelList.add(model);
                }
            }
        }
        return filteredModelList;
    }

    public void onQuerySearchChanged(String query) {
        // An empty query restores a copy of the full list; otherwise the filtered list is handed
        // to the adapter.
        List<FuelReceipt> filteredModelList = new ArrayList<>();

        if (! query.isEmpty()) {
            filteredModelList = filter(originalList, query);
        } else {
            filteredModelList.addAll(originalList);
        }

        if (adapter != null) {
            adapter.animateTo(filteredModelList);
        }
    }

    @Override
    public void OnClickItemFuelReceipt(FuelReceipt fuelReceiptItem) {
        openAddOrEditFuelReceiptActivityForResult(fuelReceiptItem);
    }

    // endregion

    @SuppressLint("UseCompatLoadingForDrawables")
    ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // Any result other than OK, such as back from the edit screen, leaves the lists
                // and the dashboard unchanged.
                if (result.getResultCode() == RESULT_OK) {
                    Intent data = result.getData();
                    // The edit screen returns the saved receipt under the same key that was sent.
                    // The lists are read again with it, and the dashboard then switches to that
                    // receipt's tractor.
                    FuelReceipt fuelReceipt = BundleHelper.getSerializableExtra(data, "FUEL_RECEIPT", FuelReceipt.class);
                    tractorSelected = fuelReceipt.getTractorNumber();
                    // initCollection replaces both lists, so the adapter must be rebuilt over the
                    // new filterList before it is notified.
                    initCollection();
                    initRecyclerView();
                    adapter.notifyDataSetChanged();
                    // The totals must be rebuilt before fillDashInformation reads them for the
                    // saved receipt's tractor.
                    fillVehicleData(tractorSelected);
                    fillDashInformation(tractorSelected, currencySelected);
                }
            }
    );

    // region interface
    @Override
    public void onDownloadFuelReceiptSuccess(FuelReceiptActionRequest request) {

    }

    @Override
    public void onDownloadAllFuelReceiptSuccess(UpdateFuelReceiptActionRequest request) {

    }

    @Override
    public void onDeleteFuelReceiptSuccess(FuelReceiptActionRequest request) {
        try {
            // Counts as a success only when the response code is 1 and the action is 1; anything
            // else, or a null request, shows the removal error.
            if (request != null && request.getResponseCode() == 1 && request.getAction() == 1) {
                // Update instances
                FuelReceiptBL.DeleteFuelReceiptByLocalId(request.getFuelReceiptItem().getLocalFuelReceiptId());
                // Removal uses the receipt object from the request, so it only works if that
                // receipt equals an entry in the lists.
                originalList.remove(request.getFuelReceiptItem());
                filterList.remove(request.getFuelReceiptItem());
                adapter.notifyDataSetChanged();
                // Rebuilds the totals and the dashboard for the current selection, so the deleted
                // amounts drop out of the totals.
                fillVehicleData(tractorSelected);
                fillDashInformation(tractorSelected, currencySelected);

                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }

            } else {
                Toast.makeText(VsFuelReceiptsActivity.this, getString(R.string.text_error_removing_the_document), Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("FuelReceiptActivity::onDeleteFuelReceiptSuccess::", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    @Override
    public void onFailure(Throwable t, int action) {
        try {
            // Action 1 is a delete failure; actions 2 and 3 show the download error, and any other
            // action shows nothing.
            if (action == 1) {
                Toast.makeText(VsFuelReceiptsActivity.this, getString(R.string.text_error_removing_the_document), Toast.LENGTH_LONG).show();
            }
            else if (action == 2) {
                Toast.makeText(VsFuelReceiptsActivity.this, getString(R.string.error_downloading_the_document), Toast.LENGTH_LONG).show();
            }
            else if (action == 3) {
                Toast.makeText(VsFuelReceiptsActivity.this, getString(R.string.error_downloading_the_document), Toast.LENGTH_LONG).show();
            }

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("FuelReceiptActivity::onFailure::", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    // endregion

}
