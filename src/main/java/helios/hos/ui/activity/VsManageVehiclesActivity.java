/*
 * Lets the driver pick a tractor from the locally stored assets and returns it to the caller under
 * the "tractor_selected" extra with RESULT_OK. Each onResume rebuilds originalTractorList (every
 * tractor) and filterTractorList (the rows shown) from AssetBL, then binds a fresh adapter. When
 * Bluetooth config and forced ECM link connection are both on, the screen opens in Nearby mode. In
 * that mode, rows come from the connected device or from devices reported by discovery, matched to
 * an asset's ECM address. The activity listens to BluetoothConnectionManager only between onStart
 * and onStop, and ManageAssetTaskController reports back through the IDelegateManageAsset
 * callbacks, which rebuild the list or return a newly created asset.
 */
package helios.hos.ui.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import apollo.hos.R;
import apollo.hos.utils.BundleHelper;

import bussinessLogic.AssetBL;
import bussinessLogic.Constants;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import ecm.connection.BluetoothConnectionManager;
import ecm.connection.IBluetoothListener;

import helios.hos.adapters.VsVehiclesAdapter;

import interfaces.IDelegateManageAsset;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import modelClasses.Asset;
import modelClasses.Driver;
import modelClasses.HosClient;
import modelClasses.requests.DownloadAssetsRequest;
import modelClasses.requests.ManageAssetActionRequest;

import services.ApolloLogger;

import tasks.ManageAssetTaskController;

import utils.ActivityTransitionHelper;
import utils.Core;
import utils.HandlerCompat;
import utils.LocaleManager;
import utils.MySingleton;
import utils.Utils;
import utils.WindowInsetsHelper;

public class VsManageVehiclesActivity extends AppCompatActivity implements IBluetoothListener, IDelegateManageAsset {

    private static final String TAG = "VsManageVehiclesActivity";
    /**
     * originalTractorList keeps every tractor loaded by InitCollection. filterTractorList is the
     * subset handed to the adapter and is refilled by the All and Nearby buttons, pull to refresh
     * and device matches. InitCollection replaces both with new lists on every call.
     */
    private List<Asset> originalTractorList, filterTractorList;
    /**
     * Read by isInNearbyDeviceList and reset to an empty list when discovery starts; while it is
     * null the nearby check returns false for every asset.
     */
    private List<BluetoothDevice> devices;
    /**
     * loadingDialog is created by ShowLoadingDialog and closed by HideLoadingDialog; alertDialog
     * is dismissed on pause, on destroy and before returning a result whenever it is showing.
     */
    private AlertDialog alertDialog, loadingDialog;
    /**
     * Seeded from the incoming "tractor_selected" extra only while still null, overwritten by a
     * successful asset form result, and used by Save as the fallback when no row is marked
     * selected.
     */
    private Asset tractorSelected;
    private RecyclerView rvTractorList;
    private LinearLayoutCompat llNearbyAndAll;
    private MaterialButton mbNearby, mbAll, mbBack, mbSave;
    private SwipeRefreshLayout srTractorLayout;
    private VsVehiclesAdapter vsVehiclesAdapter;
    private SearchView searchView;
    private MenuItem searchViewItem;

    @Override
    public void attachBaseContext(Context context) {
        // The locale is applied before super so every resource this activity loads resolves in the
        // configured language.
        context = LocaleManager.setLocale(context);
        super.attachBaseContext(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ApolloLogger.getInstance().d(TAG, "onCreate");

        setContentView(R.layout.activity_vs_manage_vehicles);

        // requireNonNull fails at creation if the theme provides no action bar, instead of failing
        // later at an arbitrary call.
        ActionBar actionBar = Objects.requireNonNull(getSupportActionBar());
        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.manage_tractors);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.vs_menu_manage_vehicles, menu);

        HosClient hosClient = MySingleton.getInstance().getHosAppClient();
        Driver driver = MySingleton.getInstance().getActiveDriver();
        // The add item is shown when there is no active driver, or when a client exists and forces
        // neither asset selection nor ECM link connection. Otherwise the item keeps the visibility
        // set in the menu resource; for example, an active driver with a null client leaves it as
        // defined there.
        if (driver == null || (hosClient != null && hosClient.getForceAssetSelection() == 0 && hosClient.getForceECMLinkConnection() == 0)) {
            menu.findItem(R.id.addVehicle).setVisible(true);
        }

        searchViewItem = menu.findItem(R.id.svSearchVehicle);
        searchView = (SearchView) searchViewItem.getActionView();
        // Query changes filter whichever adapter is current; LoadingEvents creates it during
        // onResume. The All, Nearby and refresh handlers collapse this view before swapping
        // adapters, so old query text is not left applied. Returning false on submit leaves the
        // SearchView default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                vsVehiclesAdapter.getFilter().filter(newText);
                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home cancels with an empty intent, and the close transition is applied right after
            // finish.
            setResult(RESULT_CANCELED, new Intent());
            finish();
            ActivityTransitionHelper.applyCloseTransition(this, R.anim.pull_in_left, R.anim.push_out_right);
        } else if (item.getItemId() == R.id.addVehicle) {
            // The form's result is handled by activityResultLauncher, which only updates
            // tractorSelected; the list itself is reloaded by the following onResume.
            Intent intent = new Intent(this, VsAssetFormActivity.class);
            intent.putExtra("action", 1);
            intent.putExtra("type", 0);
            activityResultLauncher.launch(intent);
            ActivityTransitionHelper.applyTransition(this, R.anim.pull_in_right, R.anim.push_out_left);
        } else if (item.getItemId() == R.id.action_update_asset) {
            // Every id falls back to 0 when there is no active driver or home base. The last
            // stored asset's timestamp, or 0L when the store is empty, is sent as the last
            // modified mark. The task reports to onDownloadAssetSuccess or onFailure, and both
            // hide the loading dialog shown below.
            Driver driver = MySingleton.getInstance().getActiveDriver();
            Asset lastAsset = AssetBL.GetLastAssets();

            DownloadAssetsRequest downloadAssetRequest = new DownloadAssetsRequest();
            downloadAssetRequest.setHosBillingId(0);
            downloadAssetRequest.setHosAccountId(driver != null ? driver.getHOSAccountId() : 0);
            downloadAssetRequest.setHosClientId(driver != null ? driver.getHosClientId() : 0);
            downloadAssetRequest.setHosHomeBaseId(driver != null && driver.getHomeBase() != null ? driver.getHomeBase().getHomeBaseId() : 0);
            downloadAssetRequest.setLastModifiedAssetTimestamp(lastAsset != null ? lastAsset.getTimestamp() : 0L);

            ManageAssetActionRequest manageAssetActionRequest = new ManageAssetActionRequest();
            manageAssetActionRequest.setAction(2);
            manageAssetActionRequest.setDownloadAssetsRequest(downloadAssetRequest);

            ManageAssetTaskController task = new ManageAssetTaskController();
            task.setListener(this);
            task.execute(manageAssetActionRequest);

            ShowLoadingDialog(getString(R.string.text_updating_list_assets));
        }

        // Every item, handled or not, is still passed to super.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with removal in onStop, so Bluetooth callbacks reach this screen
        // only while it is started.
        BluetoothConnectionManager.getInstance().addListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, including the return from the asset form. The lists must exist and
        // the views must be bound before LoadingEvents builds the adapter from filterTractorList.
        InitCollection();
        LoadingUI();
        LoadingEvents();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (null != alertDialog && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != rvTractorList) {
            // Detaching the adapter lets the RecyclerView release its rows when the activity is
            // destroyed.
            rvTractorList.setAdapter(null);
        }
        if (null != alertDialog && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        HideLoadingDialog();
        MySingleton.getInstance().clearFlagStartActivity(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        ActivityTransitionHelper.applyCloseTransition(this, R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public void onStop() {
        // Discovery is cancelled and the listener removed before super, so no discovery results
        // arrive after the screen stops.
        BluetoothConnectionManager.getInstance().cancelDiscovery();
        BluetoothConnectionManager.getInstance().removeListener(this);
        super.onStop();
    }

    @Override
    public void onDiscoveryStarted() {

        // The spinner and the cleared list show that the nearby rows are being rebuilt from new
        // discovery results. The delayed task caps a scan at 20000 ms: it cancels discovery if
        // still running and stops the spinner, which also ends a refresh that started discovery.
        if (null != srTractorLayout) {
            srTractorLayout.setRefreshing(true);
        }

        devices = new ArrayList<>();
        filterTractorList.clear();
        HandlerCompat.createMainHandler().postDelayed(() -> {
            if (BluetoothConnectionManager.getInstance().isDiscovering()) {
                BluetoothConnectionManager.getInstance().cancelDiscovery();
            }
            if (srTractorLayout.isRefreshing()) {
                srTractorLayout.setRefreshing(false);
            }
        }, 20000);
    }

    @Override
    public void onDiscoveryFinished() {
        FinishDiscovery();
    }

    /*
     * Evento que se dispara cuando se pierde la conexión con el dispositivo BT.
     * */
    @Override
    public void onDeviceDisconnected(BluetoothDevice device) {
        // Both connection changes mark the assets for update through Utils.toUpdateAssets(true); a
        // disconnect also closes the GATT connection.
        Utils.toUpdateAssets(true);

        ApolloLogger.getInstance().i("BT", "onDeviceDisconnected: " + device.getAddress());
        BluetoothConnectionManager.closeGattBluetooth();
    }

    /*
     * Evento que se dispara cuando se conecta exitosamente el dispositivo BT.
     * */
    @Override
    public void onDeviceConnected(BluetoothDevice device) {
        Utils.toUpdateAssets(true);

        ApolloLogger.getInstance().i("BT", "onDeviceConnected: " + device.getAddress());
    }

    /*
     * Evento que se dispara cuando se vincula el dispositivo BT.
     * */
    @Override
    public void onDeviceBonded(BluetoothDevice device) {

        ApolloLogger.getInstance().i("BT", "onDeviceBonded: " + device.getAddress());
    }

    /*
     * Evento que se dispara cuando se desvincula el dispositivo BT.
     * */
    @Override
    public void onDeviceUnbonded(BluetoothDevice device) {

        ApolloLogger.getInstance().i("BT", "onDeviceUnbonded: " + device.getAddress());
    }

    @Override
    public void onAdapterStateChanged(int newState) {
        // Both off states close GATT; every other adapter state is ignored.
        switch (newState) {
            case BluetoothAdapter.STATE_OFF:
            case BluetoothAdapter.STATE_TURNING_OFF:
                // close gatt bluetooth so we can ensure disconnect ALL gatt connections.
                BluetoothConnectionManager.closeGattBluetooth();
                break;
            default:
                break;
        }
    }

    /*
     * Evento que se dispara cuando se detecta un nuevo TC.
     * */
    @Override
    public void onDeviceFound(BluetoothDevice device) {
        // Work is moved to the UI thread because it changes the lists and the adapter. Devices
        // without a name are ignored. Under the Canada rule set, when Canada use is allowed,
        // device types not permitted for Canada are dropped before matching; any exception is
        // reported and logged instead of propagating.
        this.runOnUiThread(() -> {
            try {
                if (device != null && device.getName() != null) {
                    Core.BTDeviceType btDeviceType = BluetoothConnectionManager.getInstance().getDeviceType(device.getName());
                    if (Utils.isRuleSetCanada() && Utils.isAllowToUseCanada() && !Utils.isDeviceAllowToUseCanada(btDeviceType)) {
                        return;
                    }
                    onQueryTractorFounded(device.getAddress());
                }
            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics("VsManageVehiclesActivity.onDeviceFound: ", ex.getMessage());
                ApolloLogger.getInstance().e(TAG, "Exception", ex);
            }
        });
    }

    /*
     * Evento que se dispara cuando se cambio el nombre del dispositivo.
     * */
    @Override
    public void onNameChanged(BluetoothDevice device, String name) {

    }

    /**
     * The MAC is matched against originalTractorList and at most one asset is appended per call;
     * the list is not checked for an existing entry. An empty address skips matching, and the
     * adapter is updated only when the filtered list is non-empty. A null address would throw on
     * isEmpty.
     */
    public void onQueryTractorFounded(String macAddress) {

        if (!macAddress.isEmpty()) {
            filterNearbyTractors(macAddress);
        }
        if (vsVehiclesAdapter != null && filterTractorList != null && !filterTractorList.isEmpty()) {
            vsVehiclesAdapter.setFilteredVehicles(filterTractorList);
        }
    }

    private void FinishDiscovery() {
        this.runOnUiThread(() -> {
        });
    }

    /**
     * Reads the intent extra only while tractorSelected is null, so a tractor chosen in the asset
     * form survives the reload on the next resume. Only ASSET_TRACTOR assets are kept, and the one
     * whose number and VIN both equal tractorSelected's is marked selected. An exception from any
     * asset stops the loop, leaving the lists partly filled, and is reported and logged.
     */
    private void InitCollection() {
        try {

            if (null == tractorSelected) {
                Bundle extras = getIntent().getExtras();
                if (null != extras && extras.containsKey("tractor_selected")) {
                    tractorSelected = BundleHelper.getSerializable(extras, "tractor_selected", Asset.class);
                }
            }

            originalTractorList = new ArrayList<>();
            filterTractorList = new ArrayList<>();

            // The early returns leave both lists empty rather than null, so LoadingEvents can
            // still bind an adapter showing no rows.
            if (MySingleton.getInstance().getActiveDriver() == null && !MySingleton.getInstance().isLoginSupport()) {
                return;
            }

            List<Asset> tractorList = AssetBL.GetAssets();
            if (tractorList == null || tractorList.size() <= 0) {
                return;
            }

            if (MySingleton.getInstance().getHosAppClient() != null && MySingleton.getInstance().getHosAppClient().getForceECMLinkConnection() == Constants.FORCE_ECM_LINK_CONNECTION_ENABLED) {
                for (Asset item : tractorList) {
                    if (item.getType() == Core.AssetType.ASSET_TRACTOR.ordinal()) {
                        if (null != tractorSelected && tractorSelected.getNumber().equals(item.getNumber()) && tractorSelected.getVin().equals(item.getVin())) {
                            item.setSelected(true);
                        }
                        originalTractorList.add(item);
                        // In forced ECM mode with Bluetooth config, an asset enters the shown list
                        // only if its ECM address matches a device in devices. Before any
                        // discovery that list is null, so nothing is added here and LoadingEvents
                        // fills the nearby rows instead.
                        if (Utils.isBluetoothConfig()) {
                            if (isInNearbyDeviceList(item)) {
                                filterTractorList.add(item);
                            }
                        } else {
                            filterTractorList.add(item);
                        }
                    }
                }
            } else {
                for (Asset item : tractorList) {
                    if (item.getType() == Core.AssetType.ASSET_TRACTOR.ordinal()) {
                        if (null != tractorSelected && tractorSelected.getNumber().equals(item.getNumber()) && tractorSelected.getVin().equals(item.getVin())) {
                            item.setSelected(true);
                        }
                        originalTractorList.add(item);
                        filterTractorList.add(item);
                    }
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("VsManageVehiclesActivity.InitCollection: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    private void LoadingUI() {
        llNearbyAndAll = findViewById(R.id.llNearbyAndAll);
        mbNearby = findViewById(R.id.mbNearby);
        mbAll = findViewById(R.id.mbAll);
        srTractorLayout = findViewById(R.id.srTractorLayout);
        rvTractorList = findViewById(R.id.rvVehicles);
        mbBack = findViewById(R.id.mbBack);
        mbSave = findViewById(R.id.mbSave);

        // The Nearby and All toggle is only offered when Bluetooth config is on.
        if (Utils.isBluetoothConfig()) {
            llNearbyAndAll.setVisibility(View.VISIBLE);
        } else {
            llNearbyAndAll.setVisibility(View.GONE);
        }
    }

    /**
     * Binds a new adapter on every call, then picks the mode. Nearby applies when Bluetooth config
     * and forced ECM link are both on: a connected device's tractor is shown directly, otherwise
     * discovery starts if idle and the list is emptied until matches arrive. Every other case
     * selects All and keeps the list from InitCollection. Click listeners are set again on each
     * call, replacing the previous ones.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void LoadingEvents() {

        rvTractorList.setHasFixedSize(true);
        rvTractorList.setLayoutManager(new LinearLayoutManager(this));
        vsVehiclesAdapter = new VsVehiclesAdapter(filterTractorList);
        rvTractorList.setAdapter(vsVehiclesAdapter);
        if (srTractorLayout.isRefreshing()) {
            srTractorLayout.setRefreshing(false);
        }

        if (Utils.isBluetoothConfig() && MySingleton.getInstance().getHosAppClient() != null && MySingleton.getInstance().getHosAppClient().getForceECMLinkConnection() == Constants.FORCE_ECM_LINK_CONNECTION_ENABLED) {
            mbAll.setSelected(false);
            mbNearby.setSelected(true);

            if (BluetoothConnectionManager.getInstance().isDeviceConnected()) {
                onQueryTractorFounded(BluetoothConnectionManager.getInstance().getDevice().getAddress());
            } else {
                if (!BluetoothConnectionManager.getInstance().isDiscovering()) {
                    BluetoothConnectionManager.getInstance().startDiscovery();
                }
                filterTractorList.clear();
                vsVehiclesAdapter.notifyDataSetChanged();
            }
        } else {
            mbNearby.setSelected(false);
            mbAll.setSelected(true);
            vsVehiclesAdapter.notifyDataSetChanged();
        }

        mbAll.setOnClickListener(v -> {
            // All copies every loaded tractor back into the shown list and cancels any running
            // scan, since nearby results are no longer wanted.
            searchView.onActionViewCollapsed();
            searchViewItem.collapseActionView();

            mbNearby.setSelected(false);
            mbAll.setSelected(true);

            if (BluetoothConnectionManager.getInstance().isDiscovering()) {
                BluetoothConnectionManager.getInstance().cancelDiscovery();
            }

            filterTractorList.clear();
            filterTractorList.addAll(originalTractorList);
            vsVehiclesAdapter = new VsVehiclesAdapter(filterTractorList);
            rvTractorList.setAdapter(vsVehiclesAdapter);
            if (srTractorLayout.isRefreshing()) {
                srTractorLayout.setRefreshing(false);
            }
        });

        mbNearby.setOnClickListener(v -> {
            // Nearby empties the list first; with a connected device its tractor is added at once,
            // otherwise discovery starts if idle. Later matches arrive through onDeviceFound.
            searchView.onActionViewCollapsed();
            searchViewItem.collapseActionView();

            mbAll.setSelected(false);
            mbNearby.setSelected(true);

            filterTractorList.clear();
            if (BluetoothConnectionManager.getInstance().isDeviceConnected()) {
                onQueryTractorFounded(BluetoothConnectionManager.getInstance().getDevice().getAddress());
            } else {
                if (!BluetoothConnectionManager.getInstance().isDiscovering()) {
                    BluetoothConnectionManager.getInstance().startDiscovery();
                }
            }
            vsVehiclesAdapter = new VsVehiclesAdapter(filterTractorList);
            rvTractorList.setAdapter(vsVehiclesAdapter);
        });

        // In All mode the refresh reloads the full copy and stops the spinner at once. In Nearby
        // mode a connected device is matched and the spinner stopped. Otherwise discovery starts
        // if idle, and the spinner stays on until the 20000 ms timer set in onDiscoveryStarted.
        srTractorLayout.setOnRefreshListener(() -> {

            searchView.onActionViewCollapsed();
            searchViewItem.collapseActionView();

            filterTractorList.clear();
            if (mbAll.isSelected()) {
                filterTractorList.addAll(originalTractorList);
                if (srTractorLayout.isRefreshing()) {
                    srTractorLayout.setRefreshing(false);
                }
            } else {
                if (BluetoothConnectionManager.getInstance().isDeviceConnected()) {
                    onQueryTractorFounded(BluetoothConnectionManager.getInstance().getDevice().getAddress());
                    srTractorLayout.setRefreshing(false);
                } else {
                    if (!BluetoothConnectionManager.getInstance().isDiscovering()) {
                        BluetoothConnectionManager.getInstance().startDiscovery();
                    }
                }
            }
            vsVehiclesAdapter = new VsVehiclesAdapter(filterTractorList);
            rvTractorList.setAdapter(vsVehiclesAdapter);
        });

        mbBack.setOnClickListener(v -> {
            setResult(RESULT_CANCELED, new Intent());
            finish();
            ActivityTransitionHelper.applyCloseTransition(this, R.anim.pull_in_left, R.anim.push_out_right);
        });

        // Save returns the first row the adapter reports as selected. For example, with three rows
        // where the second is selected, that asset is returned and the loop stops. With none
        // selected, it falls back to tractorSelected from the intent or the asset form, and with
        // neither it shows a toast and stays open.
        mbSave.setOnClickListener(v -> {
            Intent intent = new Intent();
            vsVehiclesAdapter = (VsVehiclesAdapter) rvTractorList.getAdapter();
            if (vsVehiclesAdapter != null && vsVehiclesAdapter.getItemCount() > 0) {
                for (int i = 0; i < vsVehiclesAdapter.getItemCount(); i++) {
                    if (vsVehiclesAdapter.getItem(i).isSelected()) {
                        tractorSelected = vsVehiclesAdapter.getItem(i);
                        ReturnVehicleActivity(tractorSelected);
                        return;
                    }
                }
            }
            if (null == tractorSelected) {
                Toast.makeText(this, getString(R.string.you_must_select_a_tractor), Toast.LENGTH_SHORT).show();
                return;
            }

            intent.putExtra("tractor_selected", tractorSelected);
            setResult(RESULT_OK, intent);
            finish();
            ActivityTransitionHelper.applyCloseTransition(this, R.anim.pull_in_left, R.anim.push_out_right);
        });
    }

    /**
     * Matching ignores case and stops at the first asset with that ECM address; nothing happens
     * when no tractors are loaded.
     */
    private void filterNearbyTractors(String macAddress) {
        if (macAddress != null && !originalTractorList.isEmpty()) {
            for (Asset asset : originalTractorList) {
                if (asset.getEcmAddress() != null && asset.getEcmAddress().equalsIgnoreCase(macAddress)) {
                    filterTractorList.add(asset);
                    break;
                }
            }
        }
    }

    /**
     * Unlike filterNearbyTractors, this comparison is case-sensitive, so "aa:bb" does not match
     * "AA:BB".
     */
    private boolean isInNearbyDeviceList(Asset asset) {
        boolean isInDeviceNearbyList = false;

        if (devices != null) {
            for (BluetoothDevice device : devices) {
                if (device.getAddress().equals(asset.getEcmAddress())) {
                    isInDeviceNearbyList = true;
                    break;
                }
            }
        }
        return isInDeviceNearbyList;
    }

    /**
     * The loading path and the Save path both close the screen here with RESULT_OK and the chosen
     * asset under "tractor_selected".
     */
    private void ReturnVehicleActivity(Asset tractor) {
        Intent intent = new Intent();
        intent.putExtra("tractor_selected", tractor);
        setResult(RESULT_OK, intent);

        if (null != alertDialog && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        finish();
        ActivityTransitionHelper.applyCloseTransition(this, R.anim.pull_in_left, R.anim.push_out_right);
    }

    /**
     * Registered as a field initializer so registration happens before the activity starts, as
     * registerForActivityResult requires. Only RESULT_OK changes tractorSelected, read under the
     * "TRACTOR" key; the next onResume then marks the matching row selected.
     */
    ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            (ActivityResult result) -> {
                int resultCode = result.getResultCode();
                if (resultCode == RESULT_OK) {
                    // Obtenemos el tractor seleccionado
                    tractorSelected = BundleHelper.getSerializableExtra(result.getData(), "TRACTOR", Asset.class);
                }
            }
    );

    @Override
    public void onFailure(Throwable e, int action) {
        try {
            // Only action 1 shows a toast, so a failed download (action 2) just hides the loading
            // dialog.
            if (action == 1) {
                Toast.makeText(this, getString(R.string.text_error_add_asset), Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("VsManageVehiclesActivity:onFailure::", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }

        //Ocultamos el Dialog
        HideLoadingDialog();
    }

    @Override
    public void onAddAssetSuccess(ManageAssetActionRequest manageAssetActionRequest) {
        try {
            if (manageAssetActionRequest != null) {
                if (manageAssetActionRequest.getAssetList() != null && manageAssetActionRequest.getAssetList().size() > 0) {
                    Asset createdAsset = manageAssetActionRequest.getAssetList().get(0);
                    createdAsset.setByCarrier(true);
                    createdAsset.setSelected(true);
                    ReturnVehicleActivity(createdAsset);
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("VsManageVehiclesActivity:onAddAssetSuccess::", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }

        //Ocultamos el Dialog
        HideLoadingDialog();
    }

    @Override
    public void onDownloadAssetSuccess(ManageAssetActionRequest manageAssetActionRequest) {
        try {
            if (manageAssetActionRequest != null) {
                // Reloads the lists and binds a new adapter from the updated store; LoadingUI is
                // not repeated because the views are already bound.
                InitCollection();
                LoadingEvents();
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("VsManageVehiclesActivity:onDownloadAssetSuccess::", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }

        //Ocultamos el Dialog
        HideLoadingDialog();
    }

    /**
     * The dialog is not cancelable, so it stays up until a task callback or onDestroy calls
     * HideLoadingDialog. Each call builds a new dialog and keeps only the latest in loadingDialog.
     */
    private void ShowLoadingDialog(String message) {
        //Creamos el DialogBuilder y mostramos
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with a null parent because the dialog supplies its own container.
        @SuppressLint("InflateParams")
        View dialogLayout = inflater.inflate(R.layout.dialog_vs_loading, null, false);
        MaterialTextView mtvMessage = dialogLayout.findViewById(R.id.mtvMessage);
        mtvMessage.setText(message);

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        alertBuilder.setView(dialogLayout).setCancelable(false);
        loadingDialog = alertBuilder.create();

        WindowInsetsHelper.configureDialogWindow(loadingDialog.getWindow());
        loadingDialog.show();
    }

    private void HideLoadingDialog() {
        // Does nothing when no dialog was created or it is already closed.
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
