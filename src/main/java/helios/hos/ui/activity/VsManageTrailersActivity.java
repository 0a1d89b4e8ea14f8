/*
 * Lets the user pick which trailer assets to carry and hands the picks back to the calling
 * activity as its result. The list is rebuilt on every resume: InitCollection merges the incoming
 * or kept selection with the trailers from AssetBL, and LoadingEvents binds them to a new adapter
 * and wires Save and Back. The menu filters the list by text, opens VsAssetFormActivity to add a
 * trailer, and starts a ManageAssetTaskController download whose callbacks rebuild the list or
 * report errors. currentTrailers carries the selection across rebuilds, while trailers is what the
 * screen shows and what Save reads.
 */
package helios.hos.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;
import apollo.hos.utils.BundleHelper;

import bussinessLogic.AssetBL;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import helios.hos.adapters.VsTrailersAdapter;

import interfaces.IDelegateManageAsset;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import modelClasses.Asset;
import modelClasses.AssetSubtype;
import modelClasses.Driver;
import modelClasses.dvir.CustomDVIRTemplate;
import modelClasses.requests.DownloadAssetsRequest;
import modelClasses.requests.ManageAssetActionRequest;

import services.ApolloLogger;

import tasks.ManageAssetTaskController;

import utils.ActivityTransitionHelper;
import utils.Core;
import utils.LocaleManager;
import utils.MySingleton;
import utils.Utils;
import utils.WindowInsetsHelper;

/**
 * Receives ManageAssetTaskController results through IDelegateManageAsset; each of the three
 * result callbacks ends by hiding the loading dialog, whether or not its work succeeded.
 */
public class VsManageTrailersActivity extends AppCompatActivity implements IDelegateManageAsset {
    private static final String TAG = "VsManageTrailersActivity";

    private MaterialButton mbSave;
    private MaterialButton mbBack;

    private RecyclerView rvTrailers;

    private AlertDialog alertDialog;
    private AlertDialog loadingDialog;

    private VsTrailersAdapter vsTrailersAdapter;

    private CustomDVIRTemplate templateSelected;
    private AssetSubtype subtypeSelected;
    /**
     * Selection that outlives list rebuilds: it starts as the caller's "trailer_selected" list,
     * then gains trailers added through the form and the taps made before each rebuild.
     */
    private List<Asset> currentTrailers;
    /**
     * Trailers currently on screen, rebuilt by InitCollection; their selected flags are the only
     * thing Save reads.
     */
    private ArrayList<Asset> trailers;
    private Core.RegistrationState stateSelected;

    /**
     * Does nothing when no loading dialog was created or it is already closed, so every callback
     * and onDestroy can call it without checks.
     */
    private void HideLoadingDialog() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) loadingDialog.dismiss();
        }
    }

    /**
     * Returns just the given asset, in a one-element list under "Trailers", not the whole
     * selection that Save sends under "trailer_selected", so the caller must read that key to get
     * it.
     */
    private void ReturnVehicleActivity(Asset asset) {
        List<Asset> assets = new ArrayList<>();
        assets.add(asset);
        Intent data = new Intent();
        data.putExtra("Trailers", (ArrayList<Asset>)assets);
        setResult(RESULT_OK, data);

        if (alertDialog != null) {
            if (alertDialog.isShowing()) alertDialog.dismiss();
        }

        finish();
        ActivityTransitionHelper.applyCloseTransition(this, R.anim.pull_in_left, R.anim.push_out_right);
    }

    private void ShowLoadingDialog(String message) {
        // Inflated with a null parent because the dialog supplies its own window as the container.
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View inflatedView = inflater.inflate(R.layout.dialog_vs_loading, null, false);

        MaterialTextView mtvMessage = inflatedView.findViewById(R.id.mtvMessage);
        mtvMessage.setText(message);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        // The dialog cannot be cancelled, so only HideLoadingDialog closes it, and it is called
        // from each task callback and at destroy. Every call replaces loadingDialog.
        builder.setView(inflatedView).setCancelable(false);
        loadingDialog = builder.create();
        WindowInsetsHelper.configureDialogWindow(loadingDialog.getWindow());

        loadingDialog.show();
    }

    @Override
    public void attachBaseContext(Context base) {
           super.attachBaseContext(LocaleManager.setLocale(base));
    }

    /**
     * Registered as a field initializer so it exists before the activity starts, as
     * registerForActivityResult requires. A trailer returned under "TRAILER" joins
     * currentTrailers, and the onResume that follows the result merges it into the rebuilt list.
     */
    ActivityResultLauncher<Intent> activityResultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        if (result.getResultCode() == RESULT_OK) {
                            Asset asset =
                                    BundleHelper.getSerializableExtra(
                                            result.getData(),
                                            "TRAILER",
                                            Asset.class);
                            if (asset != null) {
                                currentTrailers.add(asset);
                            }
                        }

                        int resultCode = result.getResultCode();
                    });

    public void InitCollection() {
        if (currentTrailers == null) {
            // First build only: the caller's selection is the starting point.
            currentTrailers = BundleHelper.getSerializableArrayListExtra(getIntent(), "trailer_selected");
        } else if (trailers != null) {
            // The taps on the list shown so far replace the kept selection of its trailers, so
            // unsaved changes survive the rebuild. A trailer the form added is not on it yet.
            for (Asset trailer : trailers) {
                // Example: kept [A, C], shown A unselected and B selected, gives [C, B]; C was not
                // on screen, so it is left as it was.
                currentTrailers.removeIf(assetSelected -> assetSelected.getNumber().equalsIgnoreCase(trailer.getNumber()) && assetSelected.getVin().equalsIgnoreCase(trailer.getVin()));
                if (trailer.isSelected()) currentTrailers.add(trailer);
            }
        }

        trailers = new ArrayList<>();
        // Only assets whose type equals the trailer ordinal are kept; every other asset type is
        // skipped.
        List<Asset> assets = AssetBL.GetAssets();

        for (Asset asset : assets) {
            // type 1 = trailer
            if (asset.getType() == Core.AssetType.ASSET_TRAILER.ordinal()) {
                for (Asset assetSelected : currentTrailers) {
                    // Matching ignores case on both number and VIN, so a kept "t-10" with VIN
                    // "abc" marks the stored "T-10" with VIN "ABC" as selected.
                    if (assetSelected.getNumber().equalsIgnoreCase(asset.getNumber()) && assetSelected.getVin().equalsIgnoreCase(asset.getVin())) {
                        // Only ever sets the flag to true; a stored trailer with no match keeps
                        // whatever flag its object already carries.
                        asset.setSelected(true);
                        break;
                    }
                }
                trailers.add(asset);
            }
        }
    }

    public void LoadingEvents() {
        // A new adapter is created on every call. Save reads the full list behind it, so
        // trailers hidden by the search are returned too.
        VsTrailersAdapter trailersAdapter = new VsTrailersAdapter(trailers);
        vsTrailersAdapter = trailersAdapter;
        // The layout manager and adapter are reset on every rebuild, which also drops any scroll
        // position.
        rvTrailers.setHasFixedSize(true);
        rvTrailers.setLayoutManager(new LinearLayoutManager(this));
        rvTrailers.setAdapter(trailersAdapter);

        // Both click listeners are replaced on each call, so repeated rebuilds still leave one
        // handler per button.
        mbBack.setOnClickListener(view -> {
            setResult(RESULT_CANCELED, new Intent());
            finish();
            ActivityTransitionHelper.applyCloseTransition(this, R.anim.pull_in_left, R.anim.push_out_right);
        });

        mbSave.setOnClickListener(view -> {
            Intent backToMainIntent = new Intent();
            List<Asset> selectedTrailers = new ArrayList<>();
            // Walks the full list in its order and returns only the selected entries; an empty
            // selection still returns RESULT_OK with an empty list.
            for (int i = 0; i < trailers.size(); i++) {
                if (trailers.get(i).isSelected()) {
                    selectedTrailers.add(trailers.get(i));
                }
            }
            backToMainIntent.putExtra("trailer_selected", (ArrayList<Asset>) selectedTrailers);
            setResult(RESULT_OK, backToMainIntent);
            finish();
            ActivityTransitionHelper.applyCloseTransition(this, R.anim.pull_in_left, R.anim.push_out_right);
        });
    }

    public void LoadingUI() {
        rvTrailers = findViewById(R.id.rvTrailers);
        mbSave = findViewById(R.id.mbSave);
        mbBack = findViewById(R.id.mbBack);
    }

    @Override
    public void onAddAssetSuccess(ManageAssetActionRequest manageAssetActionRequest) {
        try {
            // Only the first asset of the response is used; a null or empty list returns nothing
            // and leaves the screen open.
            if (manageAssetActionRequest != null) {
                if (manageAssetActionRequest.getAssetList() != null) {
                    if (manageAssetActionRequest.getAssetList().size() > 0) {
                        Asset updatedAsset = manageAssetActionRequest.getAssetList().get(0);
                        // Flagged as by-carrier and selected before it goes back to the caller.
                        updatedAsset.setByCarrier(true);
                        updatedAsset.setSelected(true);
                        ReturnVehicleActivity(updatedAsset);
                    }
                }
            }
        } catch (Exception ex) {
            utils.Utils.SendErrorToFirebaseCrashlytics(TAG + ":onAddAssetSuccess::", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }

        // Runs even after ReturnVehicleActivity has called finish, so the dialog closes on both
        // the success and the exception path.
        HideLoadingDialog();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        setResult(RESULT_CANCELED, new Intent());
        finish();
        ActivityTransitionHelper.applyCloseTransition(this, R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApolloLogger.getInstance().d(TAG, "onCreate");

        setContentView(R.layout.activity_vs_manage_trailers);
        // Throws at once if the theme provides no action bar, rather than failing later at the
        // up-button call.
        ActionBar actionBar = Objects.requireNonNull(getSupportActionBar());
        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.manage_trailers);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.vs_menu_manage_trailers, menu);

        MenuItem addTrailer = menu.findItem(R.id.addTrailer);
        addTrailer.setVisible(true);

        MenuItem searchTrailerMenuItem = menu.findItem(R.id.svSearchTrailer);
        this.rvTrailers = findViewById(R.id.rvTrailers);
        // Cached when the menu is built. LoadingEvents replaces it whenever it creates a new
        // adapter.
        this.vsTrailersAdapter = (VsTrailersAdapter) rvTrailers.getAdapter();
        SearchView searchView = (SearchView) searchTrailerMenuItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false hands submit to the SearchView's default handling; filtering is
                // done as the text changes instead.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // A change seen before the view or adapter is cached only looks it up and does not
                // filter; filtering starts with the next change.
                if (rvTrailers == null) {
                    rvTrailers = findViewById(R.id.rvTrailers);
                } else {
                    if (vsTrailersAdapter == null) {
                        vsTrailersAdapter = (VsTrailersAdapter) rvTrailers.getAdapter();
                    } else {
                        vsTrailersAdapter.getFilter().filter(s);
                    }
                }
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @SuppressLint("NonConstantResourceId")
    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
        } else if (itemId == R.id.addTrailer) {
            // The result comes back through activityResultLauncher; the slide transition is
            // applied right after launching.
            Intent addAssetIntent = new Intent(this, VsAssetFormActivity.class);
            addAssetIntent.putExtra("action", 1);
            addAssetIntent.putExtra("type", 1);
            activityResultLauncher.launch(addAssetIntent);
            ActivityTransitionHelper.applyTransition(this, R.anim.pull_in_right, R.anim.push_out_left);
        } else if (itemId == R.id.action_update_asset) {
            Driver driver = MySingleton.getInstance().getActiveDriver();
            Asset asset = AssetBL.GetLastAssets();
            DownloadAssetsRequest downloadAssetsRequest = new DownloadAssetsRequest();
            downloadAssetsRequest.setHosBillingId(0);
            // A missing driver or home base falls back to 0 for each id, so the request can always
            // be built.
            downloadAssetsRequest.setHosAccountId(driver != null ? driver.getHOSAccountId() : 0);
            downloadAssetsRequest.setHosClientId(driver != null ? driver.getHosClientId() : 0);
            downloadAssetsRequest.setHosHomeBaseId(driver != null && driver.getHomeBase() != null ? driver.getHomeBase().getHomeBaseId() : 0);
            // The stored asset from GetLastAssets supplies the last-modified timestamp, or 0L when
            // there is none.
            downloadAssetsRequest.setLastModifiedAssetTimestamp(asset != null ? asset.getTimestamp() : 0L);
            ManageAssetActionRequest manageAssetActionRequest = new ManageAssetActionRequest();
            // action 2 = download assets
            manageAssetActionRequest.setAction(2);
            manageAssetActionRequest.setDownloadAssetsRequest(downloadAssetsRequest);

            ManageAssetTaskController manageAssetTaskController = new ManageAssetTaskController();
            manageAssetTaskController.setListener(this);
            // The listener must be set before execute so the result reaches this activity's
            // callbacks.
            manageAssetTaskController.execute(manageAssetActionRequest);

            // Shown after the task starts; only onDownloadAssetSuccess, onFailure or onDestroy
            // closes it.
            ShowLoadingDialog(getString(R.string.text_updating_list_assets));
        }
        // Super is called for every item, including those handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDownloadAssetSuccess(ManageAssetActionRequest manageAssetActionRequest) {
        // A null request skips the rebuild, but the dialog below still closes.
        if (manageAssetActionRequest != null) {
            try {
                // Rebuilds from the refreshed store while InitCollection keeps the current taps;
                // the views are still bound, so LoadingUI is not repeated.
                InitCollection();
                LoadingEvents();
            } catch (Exception ex) {
                utils.Utils.SendErrorToFirebaseCrashlytics(TAG + ":onDownloadAssetSuccess::", ex.getMessage());
                ApolloLogger.getInstance().e(TAG, "Exception", ex);
            }
        }

        HideLoadingDialog();
    }

    @Override
    public void onFailure(Throwable t, int action) {
        // action 1 = add asset
        if (action == 1) {
            try {
                Toast.makeText(this, getString(R.string.text_error_add_asset), Toast.LENGTH_LONG).show();
            } catch (Exception ex) {
                utils.Utils.SendErrorToFirebaseCrashlytics(TAG + ":onFailure::", ex.getMessage());
                ApolloLogger.getInstance().e(TAG, "Exception", ex);
            }
        }

        HideLoadingDialog();
    }

    @Override
    public void onResume() {
        super.onResume();

        // InitCollection and LoadingUI must both run before LoadingEvents, which needs the list
        // and the views they set.
        InitCollection();
        LoadingUI();
        LoadingEvents();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the loading dialog from outliving the activity's window.
        HideLoadingDialog();
    }
}
