/*
 * Lets a driver pick trailers from the locally stored assets and returns the choice to the calling
 * screen as a result with code 302, action "action_select_trailer" and a "trailer_selected" list
 * extra. onCreate binds the views, builds the trailer lists from AssetBL and attaches a
 * TrailerAdapter; trailers passed in under the same extra come back pre-selected. The search box
 * narrows what the adapter shows, and selection changes arrive back through IUpdateItemTrailer.
 * The menu opens a form that validates a new trailer and then either reuses a matching stored one
 * or sends an add request, or it asks for a fresh asset download. Both requests go through
 * ManageAssetTaskController, whose IDelegateManageAsset callbacks finish with a result or rebuild
 * the list. Selection state lives on the Asset objects themselves, which the full and filtered
 * lists share.
 */
package apollo.hos;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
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

import apollo.hos.adapters.TrailerAdapter;

import bussinessLogic.AssetBL;
import bussinessLogic.AssetSubtypeBL;
import bussinessLogic.CustomDVIRTemplateBL;

import interfaces.IDelegateManageAsset;
import interfaces.IUpdateItemTrailer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import modelClasses.Asset;
import modelClasses.AssetSubtype;
import modelClasses.Driver;
import modelClasses.HosClient;
import modelClasses.dvir.CustomDVIRTemplate;
import modelClasses.requests.DownloadAssetsRequest;
import modelClasses.requests.ManageAssetActionRequest;

import services.ApolloLogger;

import tasks.ManageAssetTaskController;

import utils.AlertDialogsUtils;
import utils.Core;
import utils.KeyValue;
import utils.KeyValueSpinner;
import utils.LocaleManager;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;
import utils.WindowInsetsHelper;

/**
 * Implements IUpdateItemTrailer to receive selection changes from its adapter, and
 * IDelegateManageAsset to receive the outcome of the add (action 1) and download (action 2)
 * requests it starts.
 */
public class SelectTrailerActivity extends MyActivity implements IUpdateItemTrailer, IDelegateManageAsset {
    private static final String TAG = "SelectTrailerActivity";
    RecyclerView rvTrailerList;
    Button btnBack, btnSave;
    ImageView ivTrailerSearch;
    EditText etTrailerSearch;
    /**
     * Lista de trailers
     **/
    List<Asset> originalTrailerList;
    /**
     * Lista para mostrar los trailers en el RecyclerView
     **/
    List<Asset> filterTrailerList;
    /**
     * Contiene la lista de los trailers seleccionados
     **/
    List<Asset> trailerListSelected;
    /**
     * El query que es a buscar por el usuario
     **/
    String filterTrailerQuery;
    /**
     * Built over filterTrailerList in initRecyclerView and replaced on every rebuild. The save
     * button and ReturnVehicleActivity read its selected count to decide whether to gather
     * selections.
     */
    TrailerAdapter adapterTrailer;
    /**
     * Number of selected trailers in originalTrailerList. It is recomputed in initRecyclerView and
     * OnChangedItemTrailer, so trailers hidden by a search still count.
     */
    Integer countTrailerSelected = 0;
    /**
     * Holds the add-trailer form dialog so that onPause, onDestroy and ReturnVehicleActivity can
     * dismiss it.
     */
    AlertDialog alertDialog;
    /**
     * Trailer produced by the form: either the stored asset the form matched or the one built by
     * CreateTrailerNew. The confirm dialog's Continue button reads it when clicked, not when the
     * dialog is built.
     */
    Asset trailerNew;
    /**
     * The add-asset menu item. It is null until onCreateOptionsMenu runs, and updateAddTrailerMenu
     * does nothing while it is null.
     */
    MenuItem addTrailerMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApolloLogger logger = ApolloLogger.getInstance();
        logger.d("SelectTrailerActivity", "onCreate");

        // Draws behind the system bars. The insets listener below pads the root view by the bar
        // sizes so the content stays clear of them.
        EdgeToEdge.enable(this);

        setContentView(R.layout.activity_trailer);
        View mainView = findViewById(R.id.trailer_relative_layout);
        ViewCompat.setOnApplyWindowInsetsListener(mainView, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        setTitle(getString(R.string.text_select_trailer_number));

        // Registers this screen in the shared singleton as the foreground activity. onResume and
        // onPause set the same two values again.
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);

        /* se configura los botones, recyclerview y search view */
        SelectTrailerActivity.this.setupView();

        /* Se crea y se llena la lista de trailers */
        SelectTrailerActivity.this.initCollection();

        /* Se inicializa el recycler view de trailer con la lista de trailers */
        SelectTrailerActivity.this.initRecyclerView();
    }

    /**
     * Re-registers this screen as the foreground activity every time it becomes visible again, for
     * example after another activity was on top.
     */
    @Override
    public void onResume() {
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);
        super.onResume();
    }

    /**
     * Binds the views and listeners that initRecyclerView and the search rely on, so it must run
     * before initRecyclerView in onCreate.
     */
    @SuppressLint("NonConstantResourceId")
    private void setupView() {
        rvTrailerList = findViewById(R.id.rvTrailerList);
        btnBack = findViewById(R.id.btnBack);
        btnSave = findViewById(R.id.btnSave);
        etTrailerSearch = findViewById(R.id.etTrailerSearch);
        ivTrailerSearch = findViewById(R.id.ivTrailerSearch);

        etTrailerSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // Both calls receive the lowercased text, and filter lowercases again. Mixed-case
                // input such as "AbC" therefore matches a stored "abc".
                SelectTrailerActivity.this.setFilterTrailerQuery(s.toString().toLowerCase());
                SelectTrailerActivity.this.onQueryTrailerSearchChanged(s.toString().toLowerCase());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        etTrailerSearch.clearFocus();

        // Back finishes without calling setResult, so the caller receives the default canceled
        // result and no trailer list.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApolloLogger.getInstance().d("SelectTrailerActivity", "btnBack::onClick");
                SelectTrailerActivity.this.finish();
            }
        });

        // Save gathers every selected trailer from the full list, not from the filtered view.
        // Selections hidden by the current search are still returned.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    List<Asset> trailerListSelected = new ArrayList<Asset>();
                    // When the adapter reports no selection, the result still carries the extra,
                    // holding an empty list.
                    if (SelectTrailerActivity.this.adapterTrailer.getCountTrailerSelected() > 0) {
                        for (Asset t : SelectTrailerActivity.this.originalTrailerList) {
                            if (t.isSelected()) {
                                trailerListSelected.add(t);
                            }
                        }
                    }

                    Intent intent = new Intent();
                    intent.setAction("action_select_trailer");
                    Bundle bundle = new Bundle();
                    // The ArrayList is cast to Serializable so it can travel in the bundle. It
                    // uses the same key that initCollection reads on entry, so the caller can pass
                    // the list back in next time.
                    bundle.putSerializable("trailer_selected", (Serializable) trailerListSelected);

                    intent.putExtras(bundle);
                    // Result code 302 with this action is the same pair that ReturnVehicleActivity
                    // sends for a newly added or reused trailer.
                    SelectTrailerActivity.this.setResult(302, intent);

                    SelectTrailerActivity.this.finish();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Crea y se llena la lista de trailers
     */
    private void initCollection() {
        try {
            Bundle _bundle = getIntent().getExtras();
            // Trailers passed in by the caller come back pre-selected. Without this extra, every
            // trailer starts unselected. A rebuild keeps the choices made on the shown list.
            if (originalTrailerList != null) {
                trailerListSelected = new ArrayList<Asset>();
                for (Asset t : originalTrailerList) {
                    if (t.isSelected()) {
                        trailerListSelected.add(t);
                    }
                }
            } else if (_bundle != null) {
                if (_bundle.containsKey("trailer_selected"))
                    trailerListSelected = (List<Asset>) _bundle.getSerializable("trailer_selected");
            }

            // Both lists are recreated on every call and receive the same Asset objects. A
            // selection flag set through one list is therefore seen through the other.
            originalTrailerList = new ArrayList<Asset>();
            filterTrailerList = new ArrayList<Asset>();

            Driver activeDriver = MySingleton.getInstance().getActiveDriver();
            HosClient hosAppClient = MySingleton.getInstance().getHosAppClient();
            // With no active driver and no support login, both lists stay empty and the screen
            // shows no trailers.
            if (activeDriver != null || MySingleton.getInstance().isLoginSupport()) {
                int hosClientId = 0;
                if (MySingleton.getInstance().isLoginSupport() && hosAppClient != null) {
                    hosClientId = hosAppClient.getHosClientId();
                } else if (activeDriver != null) {
                    hosClientId = activeDriver.getHosClientId();
                }

                /* Se obtiene la lista de activos guardados */
                List<Asset> assetList = AssetBL.GetAssets();
                /* se llena las listas para visualizarlo en el RecyclerView y se crea la lista para filtrar */
                if (assetList != null && assetList.size() > 0) {
                    for (Asset a : assetList) {
                        // Only assets whose type equals the ASSET_TRAILER ordinal are listed.
                        // Other stored asset types are skipped.
                        if (a.getType() == Core.AssetType.ASSET_TRAILER.ordinal()) {
                            if (trailerListSelected != null && trailerListSelected.size() > 0) {
                                /* se busca en la lista de los trailer seleccionados por el usuario si existe este trailer */
                                Asset _trailer1 = trailerListSelected.get(0);
                                Asset _trailer2 = null;
                                Asset _trailer3 = null;
                                // Only the first three entries of the incoming selection are
                                // compared. A fourth passed trailer would not mark any stored
                                // asset.
                                if (trailerListSelected.size() > 1)
                                    _trailer2 = trailerListSelected.get(1);
                                if (trailerListSelected.size() > 2)
                                    _trailer3 = trailerListSelected.get(2);

                                if (_trailer1 != null) {
                                    // A stored trailer counts as previously chosen only when both
                                    // number and VIN are equal. For example, number "T1" with VIN
                                    // "V1" matches a passed "T1"/"V1" but not a passed "T1"/"V2".
                                    if (_trailer1.getNumber().equals(a.getNumber()) && _trailer1.getVin().equals(a.getVin())) {
                                        a.setSelected(true);
                                    }
                                }
                                if (_trailer2 != null) {
                                    if (_trailer2.getNumber().equals(a.getNumber()) && _trailer2.getVin().equals(a.getVin())) {
                                        a.setSelected(true);
                                    }
                                }
                                if (_trailer3 != null) {
                                    if (_trailer3.getNumber().equals(a.getNumber()) && _trailer3.getVin().equals(a.getVin())) {
                                        a.setSelected(true);
                                    }
                                }
                            }

                            originalTrailerList.add(a);
                            filterTrailerList.add(a);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A failure keeps whatever was already added to the lists and is reported to
            // Crashlytics and the log.
            Utils.SendErrorToFirebaseCrashlytics("SelectTrailerActivity.initCollection:", e.getMessage());
            ApolloLogger.getInstance().e("SelectTrailerActivity", "initCollection", e);
        }
    }

    /**
     * Creates a new adapter on each call, so a rebuild after a download replaces the old one. The
     * selected count is taken from the full list so it includes trailers a search has hidden.
     */
    private void initRecyclerView() {
        adapterTrailer = new TrailerAdapter(filterTrailerList);
        adapterTrailer.setListener(this);

        countTrailerSelected = 0;
        for (Asset a : originalTrailerList) {
            if (a.isSelected())
                countTrailerSelected += 1;
        }

        RecyclerView.LayoutManager mLayoutManager;

        // The new design shows trailers in two columns; otherwise they appear as one vertical
        // list.
        if (Utils.isNewDesignConfig()) {
            mLayoutManager = new GridLayoutManager(this, 2);
            rvTrailerList.setLayoutManager(mLayoutManager);
        } else {
            mLayoutManager = new LinearLayoutManager(this);
            rvTrailerList.setLayoutManager(mLayoutManager);
        }

        adapterTrailer.setCountTrailerSelected(countTrailerSelected);
        rvTrailerList.setAdapter(adapterTrailer);

        // Called here too because the menu may already exist when this runs again after a
        // download.
        updateAddTrailerMenu();
    }

    /**
     * Hides the add item when a driver is active and either no app client is loaded or the
     * client's forceAssetSelection is non-zero. For example, a driver with forceAssetSelection 0
     * sees the item, and a support login without a driver always sees it.
     */
    private void updateAddTrailerMenu() {
        if (addTrailerMenu != null) {
            HosClient hosAppClient = MySingleton.getInstance().getHosAppClient();
            if (MySingleton.getInstance().getActiveDriver() != null &&
                    (hosAppClient == null || hosAppClient.getForceAssetSelection() != 0)) {
                addTrailerMenu.setVisible(false);
            } else {
                addTrailerMenu.setVisible(true);
            }
        }
    }

    /**
     * Copies the changed asset's flag onto every entry with the same asset id in both lists, then
     * recounts selections across the full list.
     */
    @Override
    public void OnChangedItemTrailer(Asset asset) {
        /* se actualiza la lista de trailers con el fin de poder usar las utilidades del search view */
        for (Asset aFilter : filterTrailerList) {
            if (aFilter.getAssetId().equals(asset.getAssetId())) {
                aFilter.setSelected(asset.isSelected());
            }
        }

        /* se actualiza el adaptador con la lista del search view y el flag selected */
        countTrailerSelected = 0;
        for (Asset aOrig : originalTrailerList) {
            if (aOrig.getAssetId().equals(asset.getAssetId())) {
                aOrig.setSelected(asset.isSelected());
            }
            if (aOrig.isSelected())
                countTrailerSelected += 1;
        }

        // Gives the adapter the filter list again so it redraws with the updated flags.
        adapterTrailer.setAssetList(filterTrailerList);
    }

    @Override
    public void OnFailSelectedItemTrailer() {
        Toast.makeText(this, getString(R.string.text_limit_trailer), Toast.LENGTH_LONG).show();
    }

    /**
     * super already handles back; the extra finish likewise leaves the result unset, so the caller
     * gets a canceled result.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Dismisses the add-trailer form when the activity leaves the foreground, so its window is not
     * left attached. Anything typed into the form is lost.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (alertDialog != null && alertDialog.isShowing())
                alertDialog.dismiss();

            MySingleton.getInstance().setFlagStartActivity(true);
            MySingleton.getInstance().setCurrentForegroundActivity(this);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("SelectTrailerActivity.onPause:", e.getMessage());
            ApolloLogger.getInstance().e("SelectTrailerActivity", "onPause", e);
        }
    }

    /**
     * An empty query shows a copy of the full list; any other text shows the subset that filter
     * returns. The null check covers text changes that arrive before initRecyclerView has built
     * the adapter.
     */
    public void onQueryTrailerSearchChanged(String newText) {
        List<Asset> filteredModelList = new ArrayList<Asset>();
        if (!newText.isEmpty()) {
            filteredModelList = this.filter(originalTrailerList, newText);
        } else {
            filteredModelList.addAll(originalTrailerList);
        }
        if (adapterTrailer != null)
            adapterTrailer.animateTo(filteredModelList);
    }

    /**
     * Keeps assets whose number, VIN, dash-free VIN or plate contains the lowercased text. For
     * example, VIN "1AB-234" matches the query "1ab2" only through its dash-free form, while "b-2"
     * matches the raw VIN. A null text becomes empty, which every string contains, so all assets
     * are kept.
     */
    public List<Asset> filter(List<Asset> assetList, String text) {
        text = text != null ? text.toLowerCase() : "";

        List<Asset> assetListRes = new ArrayList<>();

        if (!assetList.isEmpty()) {
            for (Asset a : assetList) {
                String number = a.getNumber().toLowerCase();
                String vin = a.getVin().toLowerCase();
                String plate = a.getPlate().toLowerCase();
                if (number.contains(text) || vin.contains(text) || vin.replace("-", "").contains(text) || plate.contains(text)) {
                    assetListRes.add(a);
                }
            }
        }

        return assetListRes;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_asset, menu);
        addTrailerMenu = menu.findItem(R.id.action_add_asset);
        // initRecyclerView applies the same rule again when it runs after the menu exists.
        updateAddTrailerMenu();
        return true;
    }

    /**
     * Always returns true, so the event counts as handled even when an exception was caught and
     * logged.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == R.id.action_add_asset) {
                ShowEditTractorView();
            } else if (item.getItemId() == R.id.action_update_asset) {
                // The download request names the driver's account, client and home base, using 0
                // for each when there is no driver or home base. It also sends the newest stored
                // asset's timestamp, or 0 when nothing is stored.
                Driver activeDriver = MySingleton.getInstance().getActiveDriver();
                Asset assetLast = AssetBL.GetLastAssets();

                DownloadAssetsRequest downloadAssetsRequest = new DownloadAssetsRequest();
                downloadAssetsRequest.setHosBillingId(0);
                downloadAssetsRequest.setHosAccountId((activeDriver != null) ? activeDriver.getHOSAccountId() : 0);
                downloadAssetsRequest.setHosClientId((activeDriver != null) ? activeDriver.getHosClientId() : 0);
                downloadAssetsRequest.setHosHomeBaseId((activeDriver != null && activeDriver.getHomeBase() != null) ? activeDriver.getHomeBase().getHomeBaseId() : 0);
                downloadAssetsRequest.setLastModifiedAssetTimestamp((assetLast != null) ? assetLast.getTimestamp() : 0L);

                ManageAssetActionRequest manageAssetActionRequest = new ManageAssetActionRequest();
                // Action 2 is the download. onFailure shows a message only for action 1, so a
                // failed download just hides the loading dialog.
                manageAssetActionRequest.setAction(2);
                manageAssetActionRequest.setDownloadAssetsRequest(downloadAssetsRequest);

                ManageAssetTaskController manageAssetTaskController = new ManageAssetTaskController();
                manageAssetTaskController.setListener(this);
                manageAssetTaskController.execute(manageAssetActionRequest);

                // Hiding first leaves a single loading dialog on screen. The delegate callbacks
                // hide it again when the task reports back.
                AlertDialogsUtils.HideLoadingDialog(this);
                AlertDialogsUtils.ShowLoadingDialog(this, getString(R.string.text_updating_list_assets), false);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("SelectTrailerActivity.onOptionsItemSelected:", e.getMessage());
            ApolloLogger.getInstance().e("SelectTrailerActivity", "onOptionsItemSelected", e);
        }
        return true;
    }

    /**
     * Builds and shows the add-trailer form on the UI thread. It reuses the tractor form layout
     * and swaps in the trailer image and labels.
     */
    @SuppressLint("SetTextI18n")
    private void ShowEditTractorView() {
        try {
            this.runOnUiThread(new Runnable() {
                @SuppressLint("InflateParams")
                @Override
                public void run() {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    View view = inflater.inflate(R.layout.custom_edit_tractor, null, false);

                    ImageView ivNumberLogo = view.findViewById(R.id.ivNumberLogo);
                    TextView tvLabelTractorNumber = view.findViewById(R.id.tvLabelTractorNumber);
                    EditText etTractorNumber = view.findViewById(R.id.etTractorNumber);
                    TextView tvLabelTractorVIN = view.findViewById(R.id.tvTractorVIN);
                    EditText etTractorVIN = view.findViewById(R.id.etTractorVIN);
                    TextView tvLabelTractorPlate = view.findViewById(R.id.tvTractorPlate);
                    EditText etTractorPlate = view.findViewById(R.id.etTractorPlate);
                    TextView tvLabelTractorState = view.findViewById(R.id.tvTractorState);
                    Spinner spTractorState = view.findViewById(R.id.spTractorState);
                    TextView tvLabelAssetSubtype = view.findViewById(R.id.tvAssetSubtype);
                    Spinner spAssetSubtype = view.findViewById(R.id.spAssetSubtype);
                    LinearLayout llFormTemplate = view.findViewById(R.id.llFormTemplate);
                    TextView tvFormTemplate = view.findViewById(R.id.tvFormTemplate);
                    Spinner spFormTemplate = view.findViewById(R.id.spFormTemplate);
                    final TextView tvMessage = view.findViewById(R.id.tvMessage);

                    etTractorNumber.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                            tvMessage.setText("");
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                        }
                    });

                    // Entry 0 of RegistrationStateCode becomes the "select" placeholder, so id 0
                    // means no state was chosen. The other entries show their enum names.
                    ArrayList<KeyValue> registrationStateList = new ArrayList<>();
                    for (Core.RegistrationStateCode rsc : Core.RegistrationStateCode.values()) {
                        if (rsc.ordinal() == 0) {
                            registrationStateList.add(new KeyValue(rsc.ordinal(), getString(R.string.text_select)));
                        } else {
                            registrationStateList.add(new KeyValue(rsc.ordinal(), rsc.name()));
                        }
                    }
                    spTractorState.setAdapter(new KeyValueSpinner(SelectTrailerActivity.this, registrationStateList));
                    // The reset to the placeholder is posted, so it runs after the current UI pass
                    // has set up the spinner.
                    spTractorState.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                spTractorState.setSelection(0);
                            } catch (Exception e) {
                                Utils.SendErrorToFirebaseCrashlytics("SelectTrailerActivity.spTractorState.post:", e.getMessage());
                                ApolloLogger.getInstance().e("SelectTrailerActivity", "spTractorState.post", e);
                            }
                        }
                    });

                    // Subtype id -1 marks the placeholder. The real entries are those
                    // AssetSubtypeBL returns for asset type 1 in the current language.
                    List<AssetSubtype> assetSubtypeList = new ArrayList<>();
                    AssetSubtype subtypeDefault = new AssetSubtype();
                    subtypeDefault.setSubtypeId(-1);
                    subtypeDefault.setSubtypeText(getString(R.string.text_select));
                    assetSubtypeList.add(subtypeDefault);
                    assetSubtypeList.addAll(AssetSubtypeBL.GetAllSubtypesByAssetTypeAndLang(1, LocaleManager.getLangId()));
                    spAssetSubtype.setAdapter(new ArrayAdapter<>(SelectTrailerActivity.this, android.R.layout.simple_spinner_dropdown_item, assetSubtypeList));
                    spAssetSubtype.post(() -> {
                        try {
                            spAssetSubtype.setSelection(0);
                        } catch (Exception e) {
                            Utils.SendErrorToFirebaseCrashlytics("SelectTrailerActivity.spAssetSubtype.post:", e.getMessage());
                            ApolloLogger.getInstance().e("SelectTrailerActivity", "spAssetSubtype.post", e);
                        }
                    });
                    spAssetSubtype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                            AssetSubtype assetSubtypeSelected = (AssetSubtype) adapterView.getItemAtPosition(position);

                            // Picking the placeholder hides and clears the template field, so a
                            // form template can only be chosen after a real subtype.
                            if (assetSubtypeSelected.getSubtypeId() == -1) {
                                llFormTemplate.setVisibility(View.GONE);
                                spFormTemplate.setAdapter(null);
                                return;
                            }

                            /* si existen plantillas de DVIR personalizado */
                            if (CustomDVIRTemplateBL.GetLastCustomDVIRTemplate() != null) {
                                // The template list also begins with a placeholder, with id -1.
                                CustomDVIRTemplate customDVIRTemplateDefault = new CustomDVIRTemplate();
                                customDVIRTemplateDefault.setTemplateId(-1);
                                customDVIRTemplateDefault.setTemplateName(getString(R.string.text_select));

                                List<CustomDVIRTemplate> customDVIRTemplateList = new ArrayList<>();
                                customDVIRTemplateList.add(customDVIRTemplateDefault);
                                customDVIRTemplateList.addAll(CustomDVIRTemplateBL.GetAllTemplatesByTypeAndSubtype(1, assetSubtypeSelected.getSubtypeId(), LocaleManager.getLangId()));

                                /* si no hay plantillas de formularios disponibles se debe de ocultar el campo del formulario */
                                if (customDVIRTemplateList.size() == 1) {
                                    llFormTemplate.setVisibility(View.GONE);
                                    spFormTemplate.setAdapter(null);
                                } else {
                                    spFormTemplate.setAdapter(new ArrayAdapter<>(SelectTrailerActivity.this, android.R.layout.simple_spinner_dropdown_item, customDVIRTemplateList));
                                    spFormTemplate.post(() -> {
                                        try {
                                            spFormTemplate.setSelection(0);
                                        } catch (Exception e) {
                                            Utils.SendErrorToFirebaseCrashlytics("SelectTrailerActivity.spFormTemplate.post:", e.getMessage());
                                            ApolloLogger.getInstance().e("SelectTrailerActivity", "spFormTemplate.post", e);
                                        }
                                    });
                                    llFormTemplate.setVisibility(View.VISIBLE);
                                }
                            } else {
                                llFormTemplate.setVisibility(View.GONE);
                                spFormTemplate.setAdapter(null);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                        }
                    });

                    ivNumberLogo.setImageResource(R.drawable.trailer_image_2);
                    tvLabelTractorNumber.setText(getString(R.string.trailer_number) + ":");
                    tvLabelTractorVIN.setText(getString(R.string.tct_info_trailer_vin) + ":");

                    tvLabelTractorPlate.setText(getString(R.string.tct_info_trailer_license_plate) + ":");
                    tvLabelTractorState.setText(getString(R.string.tct_info_trailer_registration) + ":");
                    tvLabelAssetSubtype.setText(getString(R.string.subtype) + ":");
                    tvFormTemplate.setText(getString(R.string.template_form) + ":");

                    // Both buttons get null listeners here. The positive one is replaced after
                    // show(), so a click runs validation without the dialog closing by itself and
                    // the field errors stay visible.
                    alertDialog = new AlertDialog.Builder(SelectTrailerActivity.this)
                            .setView(view)
                            .setTitle(getString(R.string.trailer_info))
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.ok), null)
                            .setNegativeButton(getString(R.string.cancel), null)
                            .create();
                    WindowInsetsHelper.configureDialogWindow(alertDialog.getWindow());
                    alertDialog.show();
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                boolean newValue = true;

                                String number = etTractorNumber.getText().toString().trim();
                                // The VIN goes through Utils.normalizeVin, while number and plate
                                // are only trimmed.
                                String vin = Utils.normalizeVin(etTractorVIN.getText().toString());
                                String plate = etTractorPlate.getText().toString().trim();
                                KeyValue keyValueState = (KeyValue) spTractorState.getSelectedItem();
                                String state = keyValueState.getValue();
                                // Subtype and template fall back to 0 when their spinner has
                                // nothing selected. The template spinner has no adapter while its
                                // field is hidden, so templateId is 0 then, and -1 when its
                                // placeholder is left selected.
                                int subtypeId = spAssetSubtype.getSelectedItem() != null ? ((AssetSubtype) spAssetSubtype.getSelectedItem()).getSubtypeId() : 0;
                                int templateId = spFormTemplate.getSelectedItem() != null ? ((CustomDVIRTemplate) spFormTemplate.getSelectedItem()).getTemplateId() : 0;

                                etTractorNumber.setError(null);
                                etTractorVIN.setError(null);
                                etTractorPlate.setError(null);
                                tvMessage.setText("");

                                // Rules: the number has 1 to 32 characters, the VIN at most 17
                                // after normalizing, and both state and subtype differ from their
                                // placeholders. Each failing field gets its own error, and the
                                // form message is set once after all checks.
                                if (number.length() == 0 || number.length() > 32) {
                                    newValue = false;
                                    etTractorNumber.setError(getString(R.string.field_between, 1, 32));
                                }

                                if (vin.length() > 17) {
                                    newValue = false;
                                    etTractorVIN.setError(getString(R.string.field_up_to, 17));
                                }

                                if (((KeyValue) spTractorState.getSelectedItem()).getId() == 0) {
                                    newValue = false;
                                    ((TextView) spTractorState.getSelectedView()).setError(getString(R.string.field_required));
                                }
                                if (((AssetSubtype) spAssetSubtype.getSelectedItem()).getSubtypeId() == -1) {
                                    newValue = false;
                                    ((TextView) spAssetSubtype.getSelectedView()).setError(getString(R.string.field_required));
                                }

                                if (newValue) {
                                    // findToValidateTrailer returns the first stored trailer that
                                    // shares the number, VIN or plate. With no match, a new
                                    // trailer is sent to the server.
                                    trailerNew = findToValidateTrailer(number, vin, plate);
                                    if (trailerNew == null) {
                                        CreateTrailerNew(number, vin, plate, state, subtypeId, templateId);
                                    } else {
                                        // A match on number, or on a non-empty VIN that is equal
                                        // after removing dashes, reuses the stored trailer after
                                        // confirmation. A match on plate alone only flags the
                                        // plate field, and nothing is returned.
                                        if (trailerNew.getNumber().equals(number)
                                                || (trailerNew.getVin() != null && !trailerNew.getVin().isEmpty() && trailerNew.getVin().replace("-", "").equals(vin.replace("-", "")))) {
                                            /* El trailer ya existe: se marca como By Carrier y seleccionado */
                                            trailerNew.setByCarrier(true);
                                            trailerNew.setSelected(true);

                                            // This local builder shadows the alertDialog field.
                                            // The field still points at the form, which
                                            // ReturnVehicleActivity dismisses after Continue.
                                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(SelectTrailerActivity.this);
                                            final Dialog dialog = alertDialog
                                                    .setCancelable(true)
                                                    .setTitle("")
                                                    .setMessage(getString(R.string.text_trailer_by_carrier))
                                                    .setPositiveButton(getString(R.string.continue_tag), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            dialog.dismiss();
                                                            ReturnVehicleActivity(trailerNew);
                                                        }
                                                    })
                                                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            dialog.dismiss();
                                                        }
                                                    }).create();
                                            WindowInsetsHelper.configureDialogWindow(dialog.getWindow());
                                            dialog.show();

                                        } else if (!plate.isEmpty() && plate.equals(trailerNew.getPlate())) {
                                            etTractorPlate.setError(getString(R.string.text_plate_error));
                                        }
                                    }
                                } else {
                                    // Any failed rule leaves the form open with this red message.
                                    tvMessage.setText(R.string.vehicle_profile_not_saved_info);
                                    tvMessage.setTextColor(Color.RED);
                                }
                            } catch (Exception e) {
                                // An exception while reading or validating the fields gives the
                                // same message, and the form stays open.
                                tvMessage.setText(R.string.vehicle_profile_not_saved_info);
                                tvMessage.setTextColor(Color.RED);
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("SelectTrailerActivity.ShowEditTractorView:", e.getMessage());
            ApolloLogger.getInstance().e("SelectTrailerActivity", "ShowEditTractorView", e);
        }
    }

    /**
     * Builds an unsaved trailer from the form values and sends it as an add request (action 1).
     * onAddAssetSuccess then returns it to the caller, and onFailure shows an error. The client id
     * comes from the active driver first, then the app client, then 0. A driver with account id 7
     * and client id 3 yields an asset with client 0 and account 7.
     */
    private void CreateTrailerNew(String number, String vin, String plate, String state, int subtypeId, int templateId) {
        HosClient hosAppClient = MySingleton.getInstance().getHosAppClient();
        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
        int hosClientId = activeDriver != null ? activeDriver.getHosClientId()
                : (hosAppClient != null ? hosAppClient.getHosClientId() : 0);

        trailerNew = new Asset();
        // The new asset starts with id -2, already selected and not by carrier.
        trailerNew.setAssetId(-2);
        trailerNew.setHosClientId(hosClientId);
        trailerNew.setSelected(true);
        trailerNew.setType(Core.AssetType.ASSET_TRAILER.ordinal());
        trailerNew.setNumber(number);
        trailerNew.setVin(vin);
        trailerNew.setPlate(plate);
        trailerNew.setRegistrationState(state);
        trailerNew.setSubtypeId(subtypeId);
        trailerNew.setDefaultCustomDVIRTemplateId(templateId);
        trailerNew.setByCarrier(false);
        trailerNew.setHosHomeBaseId(activeDriver != null && activeDriver.getHomeBase() != null ? activeDriver.getHomeBase().getHomeBaseId() : 0);

        if (activeDriver != null && activeDriver.getHOSAccountId() > 0) {
            trailerNew.setHosClientId(0);
            trailerNew.setHosAccountId(activeDriver.getHOSAccountId());
        }

        ManageAssetActionRequest manageAssetActionRequest = new ManageAssetActionRequest();
        manageAssetActionRequest.setAction(1);
        manageAssetActionRequest.getAssetList().add(trailerNew);

        ManageAssetTaskController manageAssetTaskController = new ManageAssetTaskController();
        manageAssetTaskController.setListener(this);
        manageAssetTaskController.execute(manageAssetActionRequest);

        // Only one loading dialog is shown; the delegate callbacks hide it.
        AlertDialogsUtils.HideLoadingDialog(this);
        AlertDialogsUtils.ShowLoadingDialog(this, getString(R.string.text_adding_assets), false);
    }

    /**
     * Returns a trailer to the caller with the same code 302 result that the save button sends.
     * For a by-carrier trailer it first gathers the trailers already selected in the full list,
     * and adds the given one only when fewer than two are selected. One selected gives a result of
     * two; two selected gives those two without the new one. Otherwise the result holds just the
     * given trailer.
     */
    private void ReturnVehicleActivity(Asset tractorRecent) {
        try {
            List<Asset> trailerListSelected = new ArrayList<Asset>();

            /* si esta activo el flag (By Carrier) y si el usuario selecciono algun trailer entonces le agregamos esos trailers */
            if (tractorRecent.isByCarrier()) {
                if (adapterTrailer.getCountTrailerSelected() > 0) {
                    for (Asset t : originalTrailerList) {
                        if (t.isSelected()) {
                            trailerListSelected.add(t);
                        }
                    }
                }
                if (trailerListSelected.size() < 2)
                    trailerListSelected.add(tractorRecent);
            } else {
                trailerListSelected.add(tractorRecent);
            }

            Intent intent = new Intent();
            intent.setAction("action_select_trailer");
            Bundle bundle = new Bundle();
            bundle.putSerializable("trailer_selected", (Serializable) trailerListSelected);

            intent.putExtras(bundle);

            setResult(302, intent);

            // Dismisses the form if it is still showing, before finishing.
            if (alertDialog != null && alertDialog.isShowing())
                alertDialog.dismiss();

            SelectTrailerActivity.this.finish();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("SelectTrailerActivity.ReturnVehicleActivity:", e.getMessage());
            ApolloLogger.getInstance().e("SelectTrailerActivity", "ReturnVehicleActivity", e);
        }
    }

    /**
     * Checks each stored trailer in list order and returns the first hit. Number compares trimmed
     * values. VIN compares with dashes stripped on both sides and is skipped when the stored VIN
     * is blank. Plate compares trimmed values and is skipped when the stored plate is empty. For
     * example, a stored VIN "1AB-2" matches a typed "1AB2". Returns null when nothing matches.
     */
    private Asset findToValidateTrailer(String number, String vin, String plate) {
        for (Asset asset : originalTrailerList) {
            if (asset.getNumber().trim().equals(number.trim())) {
                return asset;
            }
            if (!asset.getVin().trim().isEmpty()) {
                if (Utils.replaceCharacters(asset.getVin(), "-", "").equals(Utils.replaceCharacters(vin, "-", ""))) {
                    return asset;
                }
            }
            if (!asset.getPlate().isEmpty()) {
                if (asset.getPlate().trim().equals(plate.trim())) {
                    return asset;
                }
            }
        }
        return null;
    }

    /**
     * Stores the lowercased search text that the search watcher passes in.
     */
    public void setFilterTrailerQuery(String filterTrailerQuery) {
        this.filterTrailerQuery = filterTrailerQuery;
    }

    /**
     * Detaches the adapter and dismisses both dialogs, so none of them outlives the activity's
     * window.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (rvTrailerList != null)
            rvTrailerList.setAdapter(null);
        if (alertDialog != null && alertDialog.isShowing())
            alertDialog.dismiss();
        AlertDialogsUtils.HideLoadingDialog(this);
    }

    /**
     * Takes the first asset in the returned request as the created trailer and marks it by carrier
     * and selected. ReturnVehicleActivity therefore merges it with the existing selections before
     * finishing. The loading dialog is hidden whether or not an asset came back.
     */
    @Override
    public void onAddAssetSuccess(ManageAssetActionRequest manageAssetActionRequest) {
        try {
            if (manageAssetActionRequest != null) {
                if (manageAssetActionRequest.getAssetList() != null && manageAssetActionRequest.getAssetList().size() > 0) {
                    Asset tractorRecent = manageAssetActionRequest.getAssetList().get(0);
                    tractorRecent.setByCarrier(true);
                    tractorRecent.setSelected(true);
                    ReturnVehicleActivity(tractorRecent);
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("SelectTrailerActivity:onAddAssetSuccess::", e.getMessage());
            ApolloLogger.getInstance().e("SelectTrailerActivity", "SelectTrailerActivity:onAddAssetSuccess", e);
        }
        AlertDialogsUtils.HideLoadingDialog(this);
    }

    @Override
    public void onDownloadAssetSuccess(ManageAssetActionRequest manageAssetActionRequest) {
        // After a download, the lists and adapter are rebuilt. The selections made on the list
        // are applied again. A null request skips the rebuild but still hides the loading dialog.
        if (manageAssetActionRequest != null) {
            try {
                // initCollection must run first, because the new adapter is built from the lists
                // it creates.
                initCollection();
                initRecyclerView();
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("SelectTrailerActivity:onDownloadAssetSuccess::", e.getMessage());
                ApolloLogger.getInstance().e("SelectTrailerActivity", "SelectTrailerActivity:onDownloadAssetSuccess", e);
            }
        }
        AlertDialogsUtils.HideLoadingDialog(this);
    }

    /**
     * Only a failed add (action 1) shows a message. Every failure, of either action, hides the
     * loading dialog.
     */
    @Override
    public void onFailure(Throwable error, int action) {
        if (action == 1) {
            try {
                Toast.makeText(this, getString(R.string.text_error_add_asset), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("SelectTrailerActivity:onFailure::", e.getMessage());
                ApolloLogger.getInstance().e("SelectTrailerActivity", "SelectTrailerActivity:onFailure", e);
            }
        }
        AlertDialogsUtils.HideLoadingDialog(this);
    }
}
