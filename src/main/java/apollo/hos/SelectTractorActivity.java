/*
 * Lets the user pick one tractor from the locally stored assets, or register a new one, and hands
 * the choice back to the caller as a result with code 301 and the extra "tractor_selected".
 * initCollection loads tractor-type assets into originalTractorList and fills filterTractorList,
 * the list that is shown. LoadingEvents binds filterTractorList to a TractorAdapter and wires the
 * All/Nearby toggle, pull-to-refresh, search box and save button. In Nearby mode the shown list is
 * rebuilt from Bluetooth results: each connected or discovered ECM address is matched against the
 * assets' ECM addresses. New tractors are entered in a dialog, validated, and sent through
 * ManageAssetTaskController, whose callbacks on this activity hide the loading dialog and then
 * either return the saved asset or reload both lists.
 */
package apollo.hos;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import apollo.hos.adapters.TractorAdapter;

import bussinessLogic.AssetBL;
import bussinessLogic.AssetSubtypeBL;
import bussinessLogic.CustomDVIRTemplateBL;

import com.google.gson.Gson;

import ecm.connection.BluetoothConnectionManager;
import ecm.connection.IBluetoothListener;

import interfaces.IDelegateManageAsset;
import interfaces.IUpdateItemTractor;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Asset;
import modelClasses.AssetSubtype;
import modelClasses.Driver;
import modelClasses.HosClient;
import modelClasses.VehicleProfile;
import modelClasses.dvir.CustomDVIRTemplate;
import modelClasses.fuelReceipt.FuelType;
import modelClasses.requests.DownloadAssetsRequest;
import modelClasses.requests.ManageAssetActionRequest;

import services.ApolloLogger;
import services.BluetoothService;

import tasks.ManageAssetTaskController;

import utils.AlertDialogsUtils;
import utils.Core;
import utils.HandlerCompat;
import utils.KeyValue;
import utils.KeyValueSpinner;
import utils.LocaleManager;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;
import utils.WindowInsetsHelper;

public class SelectTractorActivity extends MyActivity implements IUpdateItemTractor, IBluetoothListener, IDelegateManageAsset {
    /**
     * Tag used for ApolloLogger entries and as the prefix of the Crashlytics messages sent from
     * this activity.
     */
    private static final String TAG = "SelectTractorActivity";

    /**
     * Every tractor-type asset that initCollection loads. It is the source for All mode, for the
     * duplicate checks in the add dialog and for matching ECM addresses found over Bluetooth.
     */
    List<Asset> originalTractorList;
    /**
     * List passed to TractorAdapter in LoadingEvents. Handlers clear and refill this same instance
     * and then notify the adapter. initCollection adds the same Asset objects to both lists, so a
     * selected flag changed on one list's item shows in the other.
     */
    List<Asset> filterTractorList;
    /**
     * Holds either the asset built by CreateTractorNew or, while the add dialog validates, the
     * stored asset that clashes with the entered number, VIN or plate. A Continue tap in the
     * by-carrier prompt returns whatever it holds at that moment.
     */
    Asset tractorNew = null;
    TractorAdapter adapterTractor;
    RecyclerView rvTractorList;
    /**
     * Tractor the caller passed under "tractor_selected". It is used only to pre-mark the stored
     * asset with the same number and VIN as selected.
     */
    Asset tractorSelected;
    Button btnBack;
    Button btnSave;
    EditText etTractorSearch;
    ImageView ivTractorSearch;
    Button btnNearby, btnAll;
    LinearLayout llNearbyAndAll;
    /**
     * Devices checked by isInNearbyDeviceList. The field is null until the first
     * onDiscoveryStarted, which replaces it with a new empty list on every discovery start.
     */
    private List<BluetoothDevice> devices;
    /**
     * Validation flag of the add dialog. It is reset on each OK press and read again when Continue
     * is tapped in the invalid-VIN prompt.
     */
    boolean error = false;
    private SwipeRefreshLayout srTractorLayout;
    /**
     * The add-tractor dialog from ShowEditTractorView. ReturnVehicleActivity, onPause, onResume,
     * onDestroy and the exception handlers dismiss it when it is showing.
     */
    AlertDialog alertDialog;

    //METHODS
    private Asset CreateTractorNew(String tractorNumber, String tractorVIN, String tractorPlate,
                                   int tractorFuelType, String tractorState, int subtypeId, int idTemplate) {
        // Builds a local tractor asset with id -1, marked selected and not by carrier, from the
        // validated dialog fields. It then starts an add request through
        // ManageAssetTaskController, whose outcome arrives later in onAddAssetSuccess or
        // onFailure. The value returned is the adapter's selection set right away, so it is this
        // local object and not the stored result.
        HosClient hosClient = MySingleton.getInstance().getHosAppClient();
        Driver drv = MySingleton.getInstance().getActiveDriver();

        // Uses the active driver's client id when a driver is logged in. With no driver it falls
        // back to the app client, which must then be non-null or this line throws.
        int hosClientId = (drv != null ? drv.getHosClientId() : hosClient.getHosClientId());

        tractorNew = new Asset();
        tractorNew.setAssetId(-1);
        tractorNew.setHosClientId(hosClientId);
        tractorNew.setSelected(true);
        tractorNew.setType(Core.AssetType.ASSET_TRACTOR.ordinal());
        tractorNew.setNumber(tractorNumber);
        tractorNew.setVin(tractorVIN);
        tractorNew.setPlate(tractorPlate);
        tractorNew.setFuelType(tractorFuelType);
        tractorNew.setRegistrationState(tractorState);
        tractorNew.setSubtypeId(subtypeId);
        tractorNew.setDefaultCustomDVIRTemplateId(idTemplate);
        tractorNew.setByCarrier(false);
        // Home base id is 0 when there is no active driver or the driver has no home base.
        tractorNew.setHosHomeBaseId(drv != null && drv.getHomeBase() != null ? drv.getHomeBase().getHomeBaseId() : 0);

        // A driver with an account id above zero ties the asset to that account and clears the
        // client id set above to 0. For example, account 7 gives HosAccountId 7 and HosClientId 0.
        if (drv != null && drv.getHOSAccountId() > 0) {
            tractorNew.setHosClientId(0);
            tractorNew.setHosAccountId(drv.getHOSAccountId());
        }

        ManageAssetActionRequest saveAssetRequest = new ManageAssetActionRequest();
        // Action 1 is the add request. onFailure shows the add-asset toast only for request type
        // 1, while the list refresh in onOptionsItemSelected uses action 2.
        saveAssetRequest.setAction(1);
        saveAssetRequest.getAssetList().add(tractorNew);

        ManageAssetTaskController saveAssetTaskController = new ManageAssetTaskController();
        saveAssetTaskController.setListener(this);
        saveAssetTaskController.execute(saveAssetRequest);

        //Show wait dialog
        AlertDialogsUtils.HideLoadingDialog(this);
        // The hide call just before removes any loading dialog still showing, so only this
        // "adding" one is visible. onAddAssetSuccess and onFailure hide it when the task ends.
        AlertDialogsUtils.ShowLoadingDialog(this, getString(R.string.text_adding_assets), false);

        // The request list has just received tractorNew, so this marks that local asset as the
        // adapter's selection and returns what the adapter then reports as selected.
        if (!saveAssetRequest.getAssetList().isEmpty()) {
            adapterTractor.setTractorSelected(saveAssetRequest.getAssetList().get(0));
            return adapterTractor.getTractorSelected();
        }

        return null;
    }

    private void FinishDiscovery() {
        runOnUiThread(() -> {
        });
    }

    /**
     * Creates a new TractorAdapter over filterTractorList and attaches the UI handlers. It runs
     * from onCreate and again after a successful asset download, so it must come after
     * initCollection, which replaces both lists. Each run also replaces the adapter and re-applies
     * the start mode: Nearby when Bluetooth is configured and the client forces the ECM link, All
     * otherwise.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void LoadingEvents() {
        //region rvTractorList

        adapterTractor = new TractorAdapter(filterTractorList);
        // The adapter reports taps back through OnChangedItemTractor, which keeps at most one
        // asset selected.
        adapterTractor.setListener(this);

        rvTractorList.setAdapter(adapterTractor);

        //endregion

        //region Discovery Events

        if(Utils.isBluetoothConfig()){
            // The Nearby/All toggle is shown only when Bluetooth is configured. Without it the
            // screen stays in All mode.
            llNearbyAndAll.setVisibility(View.VISIBLE);
        }else{
            llNearbyAndAll.setVisibility(View.GONE);
        }

        // With a forced ECM link the screen opens in Nearby mode. The shown list is emptied, then
        // filled either at once from the connected device or later from discovery results through
        // onDeviceFound.
        if(Utils.isBluetoothConfig() && MySingleton.getInstance().getHosAppClient() != null && MySingleton.getInstance().getHosAppClient().getForceECMLinkConnection() == 1){

            // Drops whatever initCollection put in the shown list, so Nearby starts with only the
            // assets matched below.
            filterTractorList.clear();

            btnAll.setSelected(false);
            btnNearby.setSelected(true);

            // A device that is already connected is matched by its address straight away, and no
            // discovery is started.
            if(BluetoothConnectionManager.getInstance().isDeviceConnected()){
                onQueryTractorFounded(BluetoothConnectionManager.getDevice().getAddress());
            }else{
                // Starts discovery only when none is running. onDiscoveryStarted then shows the
                // spinner and sets the 20-second stop timer.
                if(!BluetoothConnectionManager.getInstance().isDiscovering()){
                    BluetoothConnectionManager.getInstance().startDiscovery();
                }

                // Shows the now empty list until onDeviceFound adds matches.
                adapterTractor.notifyDataSetChanged();
            }
        }else{
            btnNearby.setSelected(false);
            btnAll.setSelected(true);
        }

        // The new design lays tractors out in a two-column grid. Otherwise they appear in a single
        // vertical list.
        if(Utils.isNewDesignConfig()){
            GridLayoutManager layoutManager = new GridLayoutManager(SelectTractorActivity.this, 2);
            rvTractorList.setLayoutManager(layoutManager);
        }else{
            LinearLayoutManager layoutManager = new LinearLayoutManager(SelectTractorActivity.this);
            rvTractorList.setLayoutManager(layoutManager);
        }


        // All mode clears the search, stops any discovery, shows every loaded tractor again and
        // ends a refresh spinner left by discovery.
        btnAll.setOnClickListener(v -> {
            ApolloLogger.getInstance().d(TAG, "btnAll::onClick");
            // setText("") runs the search watcher synchronously while the old mode is still
            // selected. The clear-and-refill below then replaces whatever that run showed.
            etTractorSearch.setText("");

            btnNearby.setSelected(false);
            btnAll.setSelected(true);

            if(Utils.isBluetoothConfig() && BluetoothConnectionManager.getInstance().isDiscovering()){
                BluetoothConnectionManager.getInstance().cancelDiscovery();
            }

            // Refills the adapter's list in place from the full list instead of swapping in a new
            // list object.
            filterTractorList.clear();
            filterTractorList.addAll(originalTractorList);

            adapterTractor.notifyDataSetChanged();

            // Discovery may have left the spinner on. onDiscoveryStarted turns it on.
            if(srTractorLayout.isRefreshing()){
                srTractorLayout.setRefreshing(false);
            }
        });

        // Nearby mode empties the shown list and rebuilds it from the connected device or from a
        // new discovery.
        btnNearby.setOnClickListener(v -> {
            ApolloLogger.getInstance().d(TAG, "btnNearby::onClick");
            etTractorSearch.setText("");

            btnAll.setSelected(false);
            btnNearby.setSelected(true);

            filterTractorList.clear();

            // When a device is connected, onQueryTractorFounded appends the asset whose ECM
            // address matches it. If there is no match, the list stays empty.
            if(BluetoothConnectionManager.getInstance().isDeviceConnected()){
                onQueryTractorFounded(BluetoothConnectionManager.getDevice().getAddress());
            }else{
                // With no connected device and no Bluetooth config nothing is added, so Nearby
                // shows an empty list.
                if(Utils.isBluetoothConfig()){
                    if(!BluetoothConnectionManager.getInstance().isDiscovering()){
                        BluetoothConnectionManager.getInstance().startDiscovery();
                    }
                }
            }

            adapterTractor.notifyDataSetChanged();
        });

        //endregion

        //region srTractorLayout

        srTractorLayout.setOnRefreshListener(() -> {
            // Pull-to-refresh repeats the current mode. The search text is cleared first, for the
            // same reason as in the All handler.
            etTractorSearch.setText("");
            filterTractorList.clear();
            if(btnNearby.isSelected()){
                // With a connected device the result is immediate, so the spinner is stopped here.
                // In the discovery case it stays on until the 20-second timer from
                // onDiscoveryStarted turns it off.
                if(BluetoothConnectionManager.getInstance().isDeviceConnected()){
                    onQueryTractorFounded(BluetoothConnectionManager.getDevice().getAddress());
                    srTractorLayout.setRefreshing(false);
                }else {
                    if(Utils.isBluetoothConfig()){
                        if (!BluetoothConnectionManager.getInstance().isDiscovering()) {
                            BluetoothConnectionManager.getInstance().startDiscovery();
                        }
                    }
                }

                adapterTractor.notifyDataSetChanged();
            }else{
                // All mode simply restores the full list and stops the spinner at once.
                filterTractorList.addAll(originalTractorList);

                adapterTractor.notifyDataSetChanged();
                srTractorLayout.setRefreshing(false);
            }
        });

        //endregion

        //region etTractorSearch

        etTractorSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // An empty query shows the whole list again. The callers that clear the box
                // rebuild filterTractorList themselves afterwards.
                if(charSequence != null){
                    // The query is lowercased here, and filter() lowercases each field as well, so
                    // the search ignores case.
                    onQueryTractorSearchChanged(charSequence.toString().toLowerCase());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });
        etTractorSearch.clearFocus();

        //endregion

        //region btnBack

        btnBack.setOnClickListener(v -> finish());

        //endregion

        //region btnSave

        btnSave.setOnClickListener(v -> {
            // Save needs a selected tractor. It stores the tractor's VIN in the singleton, records
            // it as the last selected asset and returns it to the caller.
            ApolloLogger.getInstance().d(TAG, "btnSave::onClick");

            // With no selection the error appears on the search box, and the activity stays open
            // without setting a result.
            if(!adapterTractor.isSelected()){
                etTractorSearch.setError(getString(R.string.field_required));
                return;
            }

            Asset tractor = adapterTractor.getTractorSelected();
            // The VIN is stored before the result is set, so the singleton already holds it when
            // the caller resumes.
            MySingleton.getInstance().setVin(tractor.getVin());
            AssetBL.UpdateLastSelectedAsset(tractor.getAssetId());

            Utils.SaveKey("DETECTED_VIN", "");

            // Builds the same result as ReturnVehicleActivity: action "action_select_tractor", the
            // asset under "tractor_selected" and result code 301.
            Intent i = new Intent();
            i.setAction("action_select_tractor");
            Bundle extras = new Bundle();
            extras.putSerializable("tractor_selected", tractor);
            i.putExtras(extras);
            setResult(301, i);

            finish();
        });

        //endregion
    }

    /**
     * Binds the view fields. onCreate calls it before LoadingEvents, which uses every one of these
     * views.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void LoadingUI() {
        rvTractorList = findViewById(R.id.rvTractorList);
        btnBack = findViewById(R.id.btnBack);
        btnSave = findViewById(R.id.btnSave);
        etTractorSearch = findViewById(R.id.etTractorSearch);
        ivTractorSearch = findViewById(R.id.ivTractorSearch);
        btnNearby = findViewById(R.id.btnNearby);
        btnAll = findViewById(R.id.btnAll);
        llNearbyAndAll = findViewById(R.id.llNearbyAndAll);
        srTractorLayout = findViewById(R.id.srTractorLayout);
    }

    /**
     * Returns an asset the same way the save button does, but it does not update the singleton VIN
     * or the last-selected asset. It also dismisses the add dialog. It is used for the by-carrier
     * match and after a successful add.
     */
    private void ReturnVehicleActivity(Asset tractor){
        //Return current activity
        Intent i = new Intent();
        i.setAction("action_select_tractor");
        Bundle extras = new Bundle();
        extras.putSerializable("tractor_selected", tractor);
        i.putExtras(extras);
        setResult(301, i);

        if(alertDialog != null && alertDialog.isShowing()){
            alertDialog.dismiss();
        }

        finish();
    }

    /**
     * Builds and shows the add-tractor dialog. It is called from the options menu on the UI
     * thread, where runOnUiThread runs the body at once, so exceptions thrown while building the
     * dialog reach the outer catch.
     */
    private void ShowEditTractorView() {
        try{
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflated with no parent view, because the layout becomes the dialog's
                    // content through setView below.
                    View dialogView = layoutInflater.inflate(R.layout.custom_edit_tractor, null, false);

                    //region Definition

                    ImageView ivNumberLogo = dialogView.findViewById(R.id.ivNumberLogo);
                    TextView tvLabelTractorNumber = dialogView.findViewById(R.id.tvLabelTractorNumber);
                    final EditText etTractorNumber = dialogView.findViewById(R.id.etTractorNumber);
                    TextView tvTractorVin = dialogView.findViewById(R.id.tvTractorVIN);
                    final EditText etTractorVIN = dialogView.findViewById(R.id.etTractorVIN);
                    TextView tvTractorPlate = dialogView.findViewById(R.id.tvTractorPlate);
                    final EditText etTractorPlate = dialogView.findViewById(R.id.etTractorPlate);
                    TextView tvTractorState = dialogView.findViewById(R.id.tvTractorState);
                    final Spinner spTractorState = dialogView.findViewById(R.id.spTractorState);
                    TextView tvAssetSubtype = dialogView.findViewById(R.id.tvAssetSubtype);
                    final Spinner spAssetSubtype = dialogView.findViewById(R.id.spAssetSubtype);
                    final LinearLayout llFormTemplate = dialogView.findViewById(R.id.llFormTemplate);
                    TextView tvFormTemplate = dialogView.findViewById(R.id.tvFormTemplate);
                    final Spinner spFormTemplate = dialogView.findViewById(R.id.spFormTemplate);
                    final TextView tvMessage = dialogView.findViewById(R.id.tvMessage);

                    LinearLayout llFuelType = dialogView.findViewById(R.id.llFuelType);
                    TextView tvFuelType = dialogView.findViewById(R.id.tvFuelType);
                    final Spinner spFuelType = dialogView.findViewById(R.id.spFuelType);

                    // The fuel type row is always shown in this dialog.
                    llFuelType.setVisibility(View.VISIBLE);

                    //endregion

                    //region tvMessage

                    etTractorNumber.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int after, int count) {}

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Typing a tractor number clears the message line that a failed save
                            // wrote.
                            tvMessage.setText("");
                        }

                        @Override
                        public void afterTextChanged(Editable s) {}
                    });

                    //endregion

                    //region spFuelType

                    List<KeyValue> listItem = new ArrayList<>();

                    // One entry per FuelType, keyed by its code. The first enum value is shown as
                    // the "select" prompt, and validation later treats a selected id of 0 as no
                    // choice.
                    for (FuelType fuelType : FuelType.values()){

                        if(fuelType.ordinal() == 0){
                            listItem.add(new KeyValue(fuelType.getCode(), getString(R.string.text_select)));
                        }else{
                            listItem.add(new KeyValue(fuelType.getCode(), getString(fuelType.getResourceId())));
                        }
                    }

                    spFuelType.setAdapter(new KeyValueSpinner(SelectTractorActivity.this, listItem));
                    // The selection is reset to the first entry in a posted runnable after the
                    // adapter is attached. A failure there is only logged.
                    spFuelType.post(new Runnable() {
                        @Override public void run() {
                            try{
                                spFuelType.setSelection(0);
                            }catch (Exception ex){
                                Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowEditTractorView: " , ex.getMessage());
                                ApolloLogger.getInstance().e(TAG, "ShowEditTractorView", ex);
                            }
                        }//run
                    });

                    //endregion

                    //region spTractorState

                    List<KeyValue> listItemRegistrationState = new ArrayList<>();
                    // Registration states are keyed by ordinal and shown by enum name. Ordinal 0
                    // becomes the "select" prompt, and validation rejects id 0.
                    for (Core.RegistrationStateCode registrationStateCode : Core.RegistrationStateCode.values()){
                        if(registrationStateCode.ordinal() == 0){
                            listItemRegistrationState.add(new KeyValue(registrationStateCode.ordinal(), getString(R.string.text_select)));
                        }else{
                            listItemRegistrationState.add(new KeyValue(registrationStateCode.ordinal(), registrationStateCode.name()));
                        }
                    }

                    spTractorState.setAdapter(new KeyValueSpinner(SelectTractorActivity.this, listItemRegistrationState));
                    spTractorState.post(new Runnable() {
                        @Override public void run() {
                            try{
                                spTractorState.setSelection(0);
                            }catch (Exception ex){
                                Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowEditTractorView: " , ex.getMessage());
                                ApolloLogger.getInstance().e(TAG, "ShowEditTractorView", ex);
                            }
                        }//run
                    });

                    //endregion

                    //region spAssetSubtype

                    List<AssetSubtype> listItemSubtype = new ArrayList<>();
                    // Placeholder subtype with id -1. Validation rejects it, and onItemSelected
                    // hides the template row while it is chosen.
                    AssetSubtype assetSubtypeDefault = new AssetSubtype();
                    assetSubtypeDefault.setSubtypeId(-1);
                    assetSubtypeDefault.setSubtypeText(getString(R.string.text_select));
                    listItemSubtype.add(assetSubtypeDefault);
                    // Adds the stored subtypes for asset type 0 in the current language after the
                    // placeholder.
                    listItemSubtype.addAll(AssetSubtypeBL.GetAllSubtypesByAssetTypeAndLang(0, LocaleManager.getLangId()));

                    ArrayAdapter<AssetSubtype> adapterSubtype = new ArrayAdapter<>(SelectTractorActivity.this,
                            android.R.layout.simple_spinner_dropdown_item, listItemSubtype);
                    spAssetSubtype.setAdapter(adapterSubtype);
                    spAssetSubtype.post(()->{
                        try{
                            spAssetSubtype.setSelection(0);
                        }catch (Exception ex){
                            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowEditTractorView: " , ex.getMessage());
                            ApolloLogger.getInstance().e(TAG, "ShowEditTractorView", ex);
                        }
                    });
                    // Each subtype choice rebuilds the form template spinner for that subtype, or
                    // hides it.
                    spAssetSubtype.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                            AssetSubtype assetSubtype = (AssetSubtype) parent.getItemAtPosition(position);

                            if(assetSubtype.getSubtypeId() == -1){
                                llFormTemplate.setVisibility(View.GONE);
                                spFormTemplate.setAdapter(null);
                            }else{
                                // Templates are offered only when at least one custom DVIR
                                // template is stored and this subtype has at least one matching
                                // template.
                                if(CustomDVIRTemplateBL.GetLastCustomDVIRTemplate() != null){
                                    CustomDVIRTemplate customDVIRTemplate = new CustomDVIRTemplate();
                                    customDVIRTemplate.setTemplateId(-1);
                                    customDVIRTemplate.setTemplateName(getString(R.string.text_select));

                                    List<CustomDVIRTemplate> listItemTemplate = new ArrayList<>();
                                    listItemTemplate.add(customDVIRTemplate);
                                    listItemTemplate.addAll(CustomDVIRTemplateBL.GetAllTemplatesByTypeAndSubtype(0,
                                            assetSubtype.getSubtypeId(), LocaleManager.getLangId()));

                                    // A size of 1 means only the placeholder was added. The row is
                                    // hidden and the adapter removed, so getSelectedItem returns
                                    // null and the saved template id becomes 0.
                                    if(listItemTemplate.size() == 1){
                                        llFormTemplate.setVisibility(View.GONE);
                                        spFormTemplate.setAdapter(null);
                                    }else{
                                        ArrayAdapter<CustomDVIRTemplate> adapterTemplate = new ArrayAdapter<>(SelectTractorActivity.this,
                                                android.R.layout.simple_spinner_dropdown_item, listItemTemplate);
                                        spFormTemplate.setAdapter(adapterTemplate);
                                        spFormTemplate.post(()->{
                                            try{
                                                spFormTemplate.setSelection(0);
                                            }catch (Exception ex){
                                                Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowEditTractorView: " , ex.getMessage());
                                                ApolloLogger.getInstance().e(TAG, "ShowEditTractorView", ex);
                                            }
                                        });

                                        llFormTemplate.setVisibility(View.VISIBLE);
                                    }
                                }else{
                                    llFormTemplate.setVisibility(View.GONE);
                                    spFormTemplate.setAdapter(null);
                                }
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {}
                    });

                    //endregion

                    //region Configure UI

                    ivNumberLogo.setImageResource(R.drawable.baseline_local_shipping_black);
                    tvLabelTractorNumber.setText(getString(R.string.tractor_number) + ":");
                    tvTractorVin.setText(getString(R.string.tractor_vin) + ":");
                    tvTractorPlate.setText(getString(R.string.tct_info_tractor_license_plate) + ":");
                    tvFuelType.setText(getString(R.string.text_fuel_type) + ":");
                    tvTractorState.setText(getString(R.string.tct_info_tractor_registration)  + ":");
                    tvAssetSubtype.setText(getString(R.string.subtype)  + ":");
                    tvFormTemplate.setText(getString(R.string.template_form)  + ":");

                    //endregion

                    //region alertDialogBuilder

                    alertDialog = new AlertDialog.Builder(SelectTractorActivity.this)
                        .setView(dialogView)
                        .setTitle(getString(R.string.tractor_info))
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.ok), null)
                        .setNegativeButton(getString(R.string.cancel), null)
                        .create();

                    // The window is set up through WindowInsetsHelper before the dialog is shown.
                    WindowInsetsHelper.configureDialogWindow(alertDialog.getWindow());
                    alertDialog.show();

                    //endregion

                    //region btnYes:onClick

                    // Replace the positive button's click listener so the dialog is not dismissed automatically
                    Button btnYes = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

                    // The checks run in order: first a clash with an existing asset, then the
                    // field rules, then the VIN format. The dialog stays open on any failure, and
                    // only ReturnVehicleActivity, the catch below or lifecycle callbacks close it.
                    btnYes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ApolloLogger.getInstance().d(TAG, "alertDialog::onClick");

                            try{
                                String tractorNumber = etTractorNumber.getText().toString().trim();
                                // The VIN goes through Utils.normalizeVin, while number and plate
                                // are only trimmed. The length check below applies to the
                                // normalized value.
                                String tractorVIN = Utils.normalizeVin(etTractorVIN.getText().toString());
                                String tractorPlate = etTractorPlate.getText().toString().trim();
                                int tractorFuelType = ((KeyValue)spFuelType.getSelectedItem()).getId();
                                // The state is passed on as its display text, the enum name, and
                                // not as its ordinal. The placeholder text never reaches the save
                                // because validation rejects id 0 first.
                                String tractorState = ((KeyValue)spTractorState.getSelectedItem()).getValue();
                                // A spinner with no selected item gives 0. For templates this
                                // happens whenever the subtype has no templates and the adapter
                                // was removed.
                                int subtypeId = spAssetSubtype.getSelectedItem() != null
                                        ? ((AssetSubtype)spAssetSubtype.getSelectedItem()).getSubtypeId() : 0;
                                int idTemplate = spFormTemplate.getSelectedItem() != null
                                        ? ((CustomDVIRTemplate)spFormTemplate.getSelectedItem()).getTemplateId() : 0;

                                // Clears the previous press's flag, field errors and message so
                                // that each press validates from scratch.
                                error = false;
                                etTractorNumber.setError(null);
                                etTractorVIN.setError(null);
                                etTractorPlate.setError(null);
                                tvMessage.setText("");

                                // Looks for a clash in the full list, not only the shown one, so a
                                // tractor hidden by search or Nearby mode still counts.
                                tractorNew = findToValidateTractor(tractorNumber, tractorVIN, tractorPlate);
                                if(tractorNew != null){
                                    // A number match, or a VIN match with dashes ignored, offers
                                    // to use the stored asset instead of adding a new one. For
                                    // example, "AB-12" matches a stored "AB12". On Continue that
                                    // asset is returned, marked by carrier and selected.
                                    if(tractorNew.getNumber().equals(tractorNumber) ||
                                            tractorNew.getVin().replace("-", "").equals(tractorVIN.replace("-", ""))){
                                        tractorNew.setByCarrier(true);
                                        tractorNew.setSelected(true);

                                        AlertDialog.Builder builder = new AlertDialog.Builder(SelectTractorActivity.this);
                                        builder.setCancelable(true).setTitle("").setMessage(getString(R.string.text_tractor_by_carrier))
                                                .setPositiveButton(getString(R.string.continue_tag), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        dialog.dismiss();

                                                        ReturnVehicleActivity(tractorNew);
                                                    }
                                                })
                                                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        dialog.dismiss();
                                                    }
                                                });

                                        Dialog dialog = builder.create();
                                        WindowInsetsHelper.configureDialogWindow(dialog.getWindow());
                                        dialog.show();

                                        return;
                                    }

                                    // A clash found only on the plate marks the plate field and
                                    // saves nothing. An empty plate entry never gets this error.
                                    if(!tractorPlate.trim().isEmpty() && tractorPlate.equals(tractorNew.getPlate())){
                                        etTractorPlate.setError(getString(R.string.text_plate_error));
                                    }

                                    // Any clash reported by findToValidateTractor ends the press
                                    // here without saving.
                                    return;
                                }

                                // The tractor number must be 1 to 10 characters after trimming.
                                // For example, "TRK-000001" (10) passes and "TRK-0000001" (11)
                                // fails.
                                if(tractorNumber.length() == 0 || tractorNumber.length() > 10){
                                    etTractorNumber.setError(getString(R.string.field_between, 1, 10));
                                    error = true;
                                }

                                // The VIN length must be exactly 17. Its format is checked
                                // separately below, only after all field checks pass.
                                if(tractorVIN.length() != 17){
                                    etTractorVIN.setError(getString(R.string.vin_length_required));
                                    error = true;
                                }

                                // Spinner errors are shown on the selected row's view, which is
                                // cast to TextView.
                                if(((KeyValue)spFuelType.getSelectedItem()).getId() == 0){
                                    TextView errorText = (TextView)spFuelType.getSelectedView();
                                    errorText.setError(getString(R.string.field_required));
                                    error = true;
                                }

                                if(((KeyValue)spTractorState.getSelectedItem()).getId() == 0){
                                    TextView errorText = (TextView)spTractorState.getSelectedView();
                                    errorText.setError(getString(R.string.field_required));
                                    error = true;
                                }

                                // Subtype id -1 is the placeholder added when the dialog was
                                // built.
                                if(((AssetSubtype)spAssetSubtype.getSelectedItem()).getSubtypeId() == -1){
                                    TextView errorText = (TextView)spAssetSubtype.getSelectedView();
                                    errorText.setError(getString(R.string.field_required));
                                    error = true;
                                }

                                // When every field passes but Utils.validateVin rejects the VIN,
                                // the user must confirm before the save. The prompt uses the
                                // use_ecm_vin text when BluetoothService holds a non-empty last
                                // VIN, and invalid_vin otherwise. Both Continue buttons run the
                                // same save.
                                if(!Utils.validateVin(tractorVIN) && !error){
                                    AlertDialog.Builder builder = new AlertDialog.Builder(SelectTractorActivity.this);

                                    // Both null checks guard the chained call, because either the
                                    // holder or its value may be null.
                                    if(BluetoothService.getLastVINValue() != null && BluetoothService.getLastVINValue().getValue() != null &&
                                            !BluetoothService.getLastVINValue().getValue().isEmpty()){
                                        builder.setCancelable(true).setTitle("").setMessage(getString(R.string.use_ecm_vin))
                                                .setPositiveButton(getString(R.string.continue_tag), new DialogInterface.OnClickListener() {
                                                    @Override public void onClick(DialogInterface dialog, int whichButton) {
                                                        dialog.dismiss();

                                                        // The flag is read when Continue is tapped, not when
                                                        // the prompt was built.
                                                        if(!error){
                                                            CreateTractorNew(tractorNumber, tractorVIN, tractorPlate, tractorFuelType,
                                                                    tractorState, subtypeId, idTemplate);

                                                            setCurrentVehicleProfileToNewTractor(tractorNumber, tractorVIN, tractorPlate, tractorFuelType,
                                                                    tractorState, subtypeId, idTemplate);
                                                        } else {
                                                            tvMessage.setText(R.string.vehicle_profile_not_saved_info);
                                                            tvMessage.setTextColor(Color.RED);
                                                        }
                                                    }
                                                })
                                                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                                    @Override public void onClick(DialogInterface dialog, int whichButton) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                    }else{
                                        builder.setCancelable(true).setTitle("").setMessage(getString(R.string.invalid_vin))
                                                .setPositiveButton(getString(R.string.continue_tag), new DialogInterface.OnClickListener() {
                                                    @Override public void onClick(DialogInterface dialog, int whichButton) {
                                                        dialog.dismiss();

                                                        if(!error){
                                                            CreateTractorNew(tractorNumber, tractorVIN, tractorPlate, tractorFuelType,
                                                                    tractorState, subtypeId, idTemplate);

                                                            setCurrentVehicleProfileToNewTractor(tractorNumber, tractorVIN, tractorPlate, tractorFuelType,
                                                                    tractorState, subtypeId, idTemplate);
                                                        } else {
                                                            tvMessage.setText(R.string.vehicle_profile_not_saved_info);
                                                            tvMessage.setTextColor(Color.RED);
                                                        }
                                                    }
                                                })
                                                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                                    @Override public void onClick(DialogInterface dialog, int whichButton) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                    }

                                    Dialog dialog = builder.create();
                                    WindowInsetsHelper.configureDialogWindow(dialog.getWindow());
                                    dialog.show();
                                }else{
                                    // With a valid VIN the save runs without a prompt.
                                    // CreateTractorNew sends the add request, and the vehicle
                                    // profile is then set locally before the server replies.
                                    if(!error){
                                        CreateTractorNew(tractorNumber, tractorVIN, tractorPlate, tractorFuelType,
                                                tractorState, subtypeId, idTemplate);

                                        setCurrentVehicleProfileToNewTractor(tractorNumber, tractorVIN, tractorPlate, tractorFuelType,
                                                tractorState, subtypeId, idTemplate);
                                    } else {
                                        tvMessage.setText(R.string.vehicle_profile_not_saved_info);
                                        tvMessage.setTextColor(Color.RED);
                                    }
                                }
                            }catch (Exception ex){
                                // Any exception while reading or validating the fields closes the
                                // add dialog and sets the not-saved message.
                                if(alertDialog != null && alertDialog.isShowing()){
                                    alertDialog.dismiss();
                                }

                                tvMessage.setText(R.string.vehicle_profile_not_saved_info);
                                tvMessage.setTextColor(Color.RED);
                            }

                        }
                    });

                    //endregion
                }
            });
        }catch (Exception ex){
            // Failures while building the dialog are sent to Crashlytics and logged.
            if(alertDialog != null && alertDialog.isShowing()){
                alertDialog.dismiss();
            }

            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowEditTractorView: " , ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "ShowEditTractorView", ex);
        }
    }

    /**
     * Appends to the shown list the first stored asset whose ECM address equals the given address,
     * ignoring case. A null address or an empty full list adds nothing. Nothing checks whether the
     * asset is already shown, so calling again with the same address appends it a second time.
     */
    private void filterNearbyTractors(final String ecmAddress) {
        if(ecmAddress != null && originalTractorList != null && !originalTractorList.isEmpty()) {
            for(Asset item : originalTractorList){
                if(item.getEcmAddress() != null && item.getEcmAddress().equalsIgnoreCase(ecmAddress)){
                    filterTractorList.add(item);
                    // Stops at the first match, so one address adds at most one asset.
                    break;
                }
            }
        }
    }

    /**
     * Returns the first stored asset whose trimmed number equals the entry, or whose non-empty VIN
     * equals the entry with dashes removed on both sides, or whose non-empty plate equals the
     * trimmed plate. It returns null when none match. For example, an entered VIN "AB-12" matches
     * a stored "AB12".
     */
    private Asset findToValidateTractor(String tractorNumber, String tractorVIN, String tractorPlate){
        for(Asset item : originalTractorList){
            if(item.getNumber().trim().equals(tractorNumber.trim()) ||
                    (!item.getVin().trim().isEmpty() && Utils.replaceCharacters(item.getVin(), "-", "")
                            .equals(Utils.replaceCharacters(tractorVIN, "-", ""))) ||
                    (!item.getPlate().isEmpty() && item.getPlate().trim().equals(tractorPlate.trim()))){
                return item;
            }
        }

        return null;
    }

    /**
     * Rebuilds both lists from storage, keeping only assets whose type is the tractor ordinal.
     * Exceptions are only logged, so the lists can stay partly filled.
     */
    private void initCollection() {
        try{
            Bundle extras = getIntent().getExtras();
            if(extras != null && extras.containsKey("tractor_selected")) {
                tractorSelected = (Asset) extras.getSerializable("tractor_selected");
            }

            // Fresh list objects are created on each call. LoadingEvents must run afterwards to
            // give the adapter the new filterTractorList, as onCreate and onDownloadAssetSuccess
            // both do.
            originalTractorList = new ArrayList<>();
            filterTractorList = new ArrayList<>();

            // With no active driver and outside login support, both lists stay empty.
            if(MySingleton.getInstance().getActiveDriver() != null || MySingleton.getInstance().isLoginSupport()) {
                List<Asset> tractorList = AssetBL.GetAssets();
                if(tractorList != null && tractorList.size() > 0) {
                    //Verify if force ECM Link Connection is activated
                    if(MySingleton.getInstance().getHosAppClient() != null && MySingleton.getInstance().getHosAppClient().getForceECMLinkConnection() == 1){
                        for(Asset item : tractorList){
                            if(item.getType() == Core.AssetType.ASSET_TRACTOR.ordinal()) {
                                // The passed-in tractor is matched by exact number and VIN
                                // equality, with no trimming or dash removal.
                                if(tractorSelected != null && tractorSelected.getNumber().equals(item.getNumber()) &&
                                        tractorSelected.getVin().equals(item.getVin())){
                                    item.setSelected(true);
                                }

                                originalTractorList.add(item);
                                if(Utils.isBluetoothConfig()){
                                    if(isInNearbyDeviceList(item)) {
                                        filterTractorList.add(item);
                                    }
                                }else{
                                    filterTractorList.add(item);
                                }
                            }
                        }

                    }else {
                        for(Asset item : tractorList){
                            if(item.getType() == Core.AssetType.ASSET_TRACTOR.ordinal()) {
                                if(tractorSelected != null && tractorSelected.getNumber().equals(item.getNumber()) &&
                                        tractorSelected.getVin().equals(item.getVin())){
                                    item.setSelected(true);
                                }

                                originalTractorList.add(item);
                                filterTractorList.add(item);
                            }
                        }
                    }
                }
            }
        }catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".initCollection: " , ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "initCollection", ex);
        }
    }

    /**
     * Compares the asset's ECM address with each recorded device address exactly, so case matters
     * here, unlike in filterNearbyTractors.
     */
    private boolean isInNearbyDeviceList(Asset asset) {
        if(devices != null) {
            for (BluetoothDevice btDevice : devices) {
                if (btDevice.getAddress().equals(asset.getEcmAddress())) {
                    return true;
                }
            }
        }

        return false;
    }

    // Builds a vehicle profile for the new tractor and sets it as the current one
    private void setCurrentVehicleProfileToNewTractor(String tractorNumber, String tractorVIN, String tractorPlate, int tractorFuelType,
                                                      String tractorState, int subtypeId, int idTemplate){
        VehicleProfile vp = new VehicleProfile();
        vp.setTractorNumber(tractorNumber);
        // The condition reduces to a non-empty VIN that fails validateVin. Such a VIN loses its
        // dashes and gets one leading dash: "AB-12" becomes "-AB12". An empty VIN stays empty.
        if((tractorVIN.isEmpty() || !Utils.validateVin(tractorVIN))&& !tractorVIN.isEmpty()){
            tractorVIN = tractorVIN.replace("-","");
            tractorVIN = "-"+tractorVIN;
        }
        vp.setTractorVin(tractorVIN);
        vp.setTractorLicensePlate(tractorPlate);
        vp.setFuelType(tractorFuelType);
        vp.setHosAssetSubTypeId(subtypeId);
        vp.setDefaultCustomDVIRTemplateId(idTemplate);

        // The singleton VIN receives the same value as the profile, including the dash prefix.
        MySingleton.getInstance().setVin(tractorVIN);
        Utils.SaveKey("DETECTED_VIN", "");

        MySingleton.getInstance().setVehicleProfile(vp);
    }

    //INTERFACES
    @Override
    public void OnChangedItemTractor(Asset tractor) {
        // Keeps at most one asset selected. The tapped asset takes the selected state the adapter
        // reported, and every other asset in both lists is cleared. Both lists are updated because
        // an asset in the full list may not be shown right now.
        for(Asset item : filterTractorList){
            if(item.getAssetId().equals(tractor.getAssetId())){
                item.setSelected(tractor.isSelected());
            }else{
                item.setSelected(false);
            }
        }

        for(Asset item : originalTractorList){
            if(item.getAssetId().equals(tractor.getAssetId())){
                item.setSelected(tractor.isSelected());
            }else{
                item.setSelected(false);
            }
        }

        adapterTractor.setAssetList(filterTractorList);
    }

    /**
     * Case-insensitive substring search over number, VIN, VIN without dashes, and plate. For
     * example, the query "b12" matches the VIN "AB-12" only through the dash-free form "ab12". A
     * null or empty query matches every asset, because every string contains "".
     */
    public List<Asset> filter(List<Asset> originalTractorList, String tractorSearch) {
        List<Asset> filteredList = new ArrayList<>();
        String searchQuery = (tractorSearch != null ? tractorSearch.toLowerCase() : "");

        // An empty input list gives an empty result. Number, VIN and plate must be non-null for
        // each asset.
        if(!originalTractorList.isEmpty()) {
            for(Asset item : originalTractorList) {
                String number = item.getNumber().toLowerCase();
                String vin = item.getVin().toLowerCase();
                String plate = item.getPlate().toLowerCase();

                if(number.contains(searchQuery) || vin.contains(searchQuery) || vin.replace("-", "").contains(searchQuery) || plate.contains(searchQuery)) {
                    filteredList.add(item);
                }
            }
        }

        return filteredList;
    }

    @Override
    public void onAdapterStateChanged(int status) {
        // When the adapter is off or turning off, the GATT connection is closed. Other states are
        // ignored.
        switch(status){
            case BluetoothAdapter.STATE_OFF:
            case BluetoothAdapter.STATE_TURNING_OFF:
                BluetoothConnectionManager.closeGattBluetooth();
                break;
        }
    }

    @Override
    public void onDeviceFound(final BluetoothDevice device) {
        // The work runs on the UI thread because it changes the shown list and notifies the
        // adapter.
        SelectTractorActivity.this.runOnUiThread(() -> {
            try{
                // Devices without a name are skipped, because the device type is derived from the
                // name.
                if(device == null || device.getName() == null) {
                    return;
                }

                ApolloLogger.getInstance().d("SelectTractorActivity", "In onDeviceFound for device: " + new Gson().toJson(device));
                Core.BTDeviceType btDeviceType = BluetoothConnectionManager.getInstance().getDeviceType(device.getName());
                // A device is skipped only when the Canada rule set applies, Canada use is
                // allowed, and its type is not allowed there. For example, true, true and a
                // disallowed type skip it, while any false among the first two accepts it.
                if(!Utils.isRuleSetCanada() || !Utils.isAllowToUseCanada() || Utils.isDeviceAllowToUseCanada(btDeviceType)){
                    onQueryTractorFounded(device.getAddress());
                }else{
                    // The last logged value is negated, so it reads true when the device type is
                    // not allowed.
                    ApolloLogger.getInstance().d("SelectTractorActivity", "Cant use this device as one of the params is false: "+
                            Utils.isRuleSetCanada() + " " + Utils.isAllowToUseCanada() + " " + !Utils.isDeviceAllowToUseCanada(btDeviceType));
                    return;
                }
            } catch (Exception ex){
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".onDeviceFound: " , ex.getMessage());
                ApolloLogger.getInstance().e(TAG, "onDeviceFound", ex);
            }
        });
    }

    @Override
    public void onNameChanged(BluetoothDevice device, String name) {}

    @Override
    public void onDeviceBonded(BluetoothDevice device) {
        ApolloLogger.getInstance().i("BT", "onDeviceBonded: " + device.getAddress());
    }

    @Override
    public void onDeviceUnbonded(BluetoothDevice device) {
        ApolloLogger.getInstance().i("BT", "onDeviceUnbonded: " + device.getAddress());
    }

    @Override
    public void onDeviceConnected(BluetoothDevice device) {
        Utils.toUpdateAssets(true);
        ApolloLogger.getInstance().i("BT", "onDeviceConnected: " + device.getAddress());
    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice device) {
        Utils.toUpdateAssets(true);
        ApolloLogger.getInstance().i("BT", "onDeviceDisconnected: " + device.getAddress());
        // On disconnect the GATT connection is closed after logging.
        BluetoothConnectionManager.closeGattBluetooth();
    }

    @Override
    public void onDiscoveryStarted() {
        // Each discovery start shows the spinner and resets the device list.
        if(srTractorLayout != null) {
            srTractorLayout.setRefreshing(true);
        }

        devices = new ArrayList<>();

        // After 20000 ms (20 seconds), discovery is cancelled if it is still running and the
        // spinner is stopped. This is the only place that ends the spinner for refreshes that
        // started a discovery.
        HandlerCompat.createMainHandler().postDelayed(() -> {
            if(Utils.isBluetoothConfig() && BluetoothConnectionManager.getInstance().isDiscovering()) {
                BluetoothConnectionManager.getInstance().cancelDiscovery();
            }

            if(srTractorLayout.isRefreshing()){
                srTractorLayout.setRefreshing(false);
            }
        }, 20000);
    }

    @Override
    public void onDiscoveryFinished() {
        FinishDiscovery();
    }

    /**
     * Called with a connected or discovered device address. It adds the matching asset, then
     * animates the adapter to the shown list only when that list is non-empty. If the list is
     * empty, the adapter is not touched, so callers notify it themselves.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void onQueryTractorFounded(String macTractor) {
        ApolloLogger.getInstance().d(TAG, "Tractor found: " + macTractor);
        // An empty address skips the matching but still refreshes the adapter below.
        if(!macTractor.isEmpty()) {
            filterNearbyTractors(macTractor);
        }

        if(adapterTractor != null && filterTractorList != null && !filterTractorList.isEmpty()) {
            adapterTractor.animateTo(filterTractorList);
            adapterTractor.notifyDataSetChanged();
        }
    }

    /**
     * All mode searches the full list; Nearby mode searches only the nearby results. The result is
     * shown through animateTo, which narrows the adapter's list, filterTractorList, in place. So
     * clearing the query restores All mode from the full list, but not Nearby mode.
     */
    public void onQueryTractorSearchChanged(final String queryDriverSearch) {
        List<Asset> filteredList = new ArrayList<>();
        // For example, in Nearby mode with shown list [A] and query "x" that A does not match,
        // animateTo([]) empties the shown list. A later empty query then copies that empty list
        // back.
        if(!queryDriverSearch.isEmpty()){
            if(btnAll.isSelected()) {
                filteredList = filter(originalTractorList, queryDriverSearch);
            }else{
                filteredList = filter(filterTractorList, queryDriverSearch);
            }
        }else{
            if(btnAll.isSelected()) {
                filteredList.addAll(originalTractorList);
            } else{
                filteredList.addAll(filterTractorList);
            }
        }

        // The adapter is null only before LoadingEvents has run.
        if(adapterTractor != null){
            adapterTractor.animateTo(filteredList);
        }
    }

    @Override
    public void onDownloadAssetSuccess(ManageAssetActionRequest request) {
        // After a successful download, both lists and the adapter are rebuilt from storage. A null
        // request only hides the loading dialog.
        if(request != null) {
            try {
                //Recall init collections
                initCollection();
                // Must follow initCollection so the new adapter wraps the new filterTractorList
                // and the start mode is applied again.
                LoadingEvents();
            } catch (Exception ex){
                Utils.SendErrorToFirebaseCrashlytics(TAG + ":onDownloadAssetSuccess::" , ex.getMessage());
                ApolloLogger.getInstance().e(TAG, "SelectTractorActivity:onDownloadAssetSuccess", ex);
            }
        }

        // The loading dialog is hidden whether the reload succeeded, failed or was skipped.
        AlertDialogsUtils.HideLoadingDialog(this);
    }

    @Override
    public void onAddAssetSuccess(ManageAssetActionRequest request) {
        // The first asset of the response is returned to the caller, marked by carrier and
        // selected, which finishes the activity. An empty or null response only hides the loading
        // dialog, and the screen stays open.
        try {
            //Set Tractor new as current Tractor
            if(request != null && request.getAssetList() != null && request.getAssetList().size() > 0) {
                Asset assetNew = request.getAssetList().get(0);
                assetNew.setByCarrier(true);
                assetNew.setSelected(true);

                ReturnVehicleActivity(assetNew);
            }
        } catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ":onAddAssetSuccess::" , ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "SelectTractorActivity:onAddAssetSuccess", ex);
        }

        AlertDialogsUtils.HideLoadingDialog(this);
    }

    @Override
    public void onFailure(Throwable throwable, int requestType) {
        // Only add requests (type 1) show an error toast. A failed list refresh only hides the
        // loading dialog.
        if(requestType == 1) {
            try {
                Toast.makeText(this, getString(R.string.text_error_add_asset), Toast.LENGTH_LONG).show();
            } catch (Exception ex){
                Utils.SendErrorToFirebaseCrashlytics(TAG + ":onFailure::" , ex.getMessage());
                ApolloLogger.getInstance().e(TAG, "SelectTractorActivity:onFailure", ex);
            }
        }

        AlertDialogsUtils.HideLoadingDialog(this);
    }

    //ANDROID OVERRIDES
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The add item is made visible when no driver is active, or when the client forces neither
        // asset selection nor the ECM link. If a driver is active and the app client is null, the
        // item keeps its visibility from the menu resource.
        HosClient hosClient = MySingleton.getInstance().getHosAppClient();
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_asset, menu);

        if(MySingleton.getInstance().getActiveDriver() == null ||
                (hosClient != null && hosClient.getForceAssetSelection() == 0 && hosClient.getForceECMLinkConnection() == 0)) {
            MenuItem itemAddAsset = menu.findItem(R.id.action_add_asset);
            itemAddAsset.setVisible(true);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try{
            // Add opens the new-tractor dialog. Update sends a download request built from the
            // driver's account, client and home base ids (0 without a driver) and the timestamp of
            // AssetBL.GetLastAssets(), or 0 when no asset is stored.
            if (item.getItemId() == R.id.action_add_asset) {
                ShowEditTractorView();
            } else if (item.getItemId() == R.id.action_update_asset) {
                Driver driver = MySingleton.getInstance().getActiveDriver();
                Asset lastAsset = AssetBL.GetLastAssets();

                DownloadAssetsRequest downloadAssetsRequest = new DownloadAssetsRequest();
                downloadAssetsRequest.setHosBillingId(0);
                downloadAssetsRequest.setHosAccountId((driver != null ? driver.getHOSAccountId() : 0));
                downloadAssetsRequest.setHosClientId((driver != null ? driver.getHosClientId() : 0));
                downloadAssetsRequest.setHosHomeBaseId((driver != null && driver.getHomeBase() != null ? driver.getHomeBase().getHomeBaseId() : 0));
                downloadAssetsRequest.setLastModifiedAssetTimestamp((lastAsset != null ? lastAsset.getTimestamp() : 0L));

                ManageAssetActionRequest manageAssetActionRequest = new ManageAssetActionRequest();
                // Action 2 is the download. Its result arrives in onDownloadAssetSuccess or
                // onFailure.
                manageAssetActionRequest.setAction(2);
                manageAssetActionRequest.setDownloadAssetsRequest(downloadAssetsRequest);

                ManageAssetTaskController manageAssetTaskController = new ManageAssetTaskController();
                manageAssetTaskController.setListener(this);
                manageAssetTaskController.execute(manageAssetActionRequest);

                AlertDialogsUtils.HideLoadingDialog(this);
                AlertDialogsUtils.ShowLoadingDialog(this, getString(R.string.text_updating_list_assets), false);
            }
        } catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".onOptionsItemSelected: " , ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "onOptionsItemSelected", ex);
        }

        // Returns true for every item, including ones not handled above.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

        try{
            // Pausing closes the add dialog, so entered values are lost. The singleton is then
            // told that this activity is the foreground one.
            if(alertDialog != null && alertDialog.isShowing()){
                alertDialog.dismiss();
            }

            MySingleton.getInstance().setFlagStartActivity(true);
            MySingleton.getInstance().setCurrentForegroundActivity(this);
        } catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".onPause: " , ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "onPause", ex);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);

        // Any add dialog still showing is closed on resume. When Bluetooth is configured and the
        // adapter is off, it is switched on.
        if(alertDialog != null && alertDialog.isShowing()){
            alertDialog.dismiss();
        }

        if(Utils.isBluetoothConfig() && !BluetoothConnectionManager.getInstance().isAdapterEnabled()){
            BluetoothConnectionManager.getInstance().enableAdapter();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Listener registration here is paired with removal in onStop, so discovery callbacks are
        // wired only while the activity is started.
        if(Utils.isBluetoothConfig()){
            BluetoothConnectionManager.getInstance().addListener(this);
        }
    }

    @Override
    public void onStop() {
        // Discovery is cancelled and the listener removed before super.onStop.
        if(Utils.isBluetoothConfig()){
            BluetoothConnectionManager.getInstance().cancelDiscovery();
            BluetoothConnectionManager.getInstance().removeListener(this);
        }

        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detaches the adapter from the RecyclerView.
        if(rvTractorList != null) {
            rvTractorList.setAdapter(null);
        }

        if(alertDialog != null && alertDialog.isShowing()){
            alertDialog.dismiss();
        }
        AlertDialogsUtils.HideLoadingDialog(this);
    }

    @Override
    public void onBackPressed() {
        // No result is set on this path, so the caller receives Activity's default
        // RESULT_CANCELED.
        super.onBackPressed();

        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ApolloLogger.getInstance().d(TAG, "onCreate");

        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_tractor);
        // Edge-to-edge drawing is enabled, so the refresh layout is padded by the system bar
        // insets to keep content clear of them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.srTractorLayout), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        this.setTitle(getString(R.string.text_select_tractor));

        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);

        // The order matters: initCollection fills the lists, LoadingUI binds the views, and
        // LoadingEvents needs both.
        initCollection();
        LoadingUI();
        LoadingEvents();
    }
}
