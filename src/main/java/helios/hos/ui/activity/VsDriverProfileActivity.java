/*
 * Shows the active driver's profile and lets the driver change the rule set, the Canadian
 * jurisdiction, distance units, the 24-hour start time and the exemption, then stores the result
 * on the driver. On every resume the driver is read from MySingleton, and then three steps run in
 * a fixed order: Init builds the option lists, LoadingUI binds the views, and LoadingEvent fills
 * the views and wires the listeners. Each dropdown listener writes a selected* field and calls
 * checkIfExistSomeChange, which turns the save button on or off. Saving goes straight to
 * saveDriverProfile when the rule set and jurisdiction are unchanged. Otherwise ConfirmChangeCycle
 * opens a dialog that may ask for a location, and saveChanges then writes events, saves the
 * profile and starts an AdjusterTaskController.
 */
package helios.hos.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import apollo.hos.LoginActivity;
import apollo.hos.R;
import apollo.hos.utils.BundleHelper;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.ExemptionBL;
import bussinessLogic.HosClientBL;
import bussinessLogic.RuleSetBL;
import bussinessLogic.adverseConditions.AdverseConditionFactory;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import ecm.connection.BluetoothConnectionManager;
import ecm.connection.ConnectionManager;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IUpdateLocationSelected;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import modelClasses.Driver;
import modelClasses.HosClient;
import modelClasses.RuleSet;
import modelClasses.exemption.Exemption;
import modelClasses.exemption.ExemptionType;
import modelClasses.geolocation.GeoLocation;
import modelClasses.requests.AdjusterTaskParams;

import services.ApolloLogger;

import tasks.AdjusterTaskController;

import utils.ActivityTransitionHelper;
import utils.Core;
import utils.KeyValue;
import utils.LocaleManager;
import utils.MySingleton;
import utils.Utils;
import utils.WindowInsetsHelper;

/**
 * Implements the adjuster-task callback so the updating-logs dialog can be hidden when the task
 * finishes. Implements the location callbacks so a chosen place is written into the location field
 * of the confirmation dialog.
 */
public class VsDriverProfileActivity extends AppCompatActivity implements IDelegateAdjusterTaskControl, IUpdateLocationSelected {

    private static final String TAG = "VsDriverProfileActivity";
    private Driver activeDriver;
    private HosClient hosClient;
    private AutoCompleteTextView actvJurisdiction;
    private AutoCompleteTextView actvRuleSet;
    private AutoCompleteTextView actv24HrStartTime;
    private AutoCompleteTextView actvDistanceUnit;
    private AutoCompleteTextView actvExemptionReason;
    private MaterialCheckBox mcbExemption;
    private LinearLayoutCompat llExemptionReason;
    private TextInputLayout tilDriverName;
    private TextInputLayout tilHosId;
    private TextInputLayout tilCarrierName;
    private TextInputLayout tilCarrierId;
    private TextInputLayout tilHomeBase;
    private TextInputLayout tilTimeZone;
    private TextInputLayout tilLicenseNumber;
    private TextInputLayout tilLicenseState;
    private TextInputLayout tilOperatingMode;
    private TextInputLayout tilJurisdiction;
    private TextInputLayout tilExemptionReason;
    private TextInputLayout tilCustomExemptionReason;
    private TextInputLayout tilLocation;
    private MaterialButton mbSave;
    private List<RuleSet> ruleSets;
    /**
     * Null while the exemption box is unchecked. It is read at save time to get the exemption id
     * and, for non-custom entries, the short name.
     */
    private Exemption selectedExemption;
    private RuleSet selectedRuleSet;
    /**
     * Starts as USA or Canada South from updateJurisdictionStatus, and becomes the stored or
     * picked entry once setupJurisdiction runs.
     */
    private KeyValue selectedJurisdiction;
    private KeyValue selectedDistanceUnit;
    private KeyValue selected24HrStartTime;
    /**
     * Ids 0 and 1 map to the midnight and now labels. They are compared directly with the driver's
     * stored starting-24h value.
     */
    private ArrayList<KeyValue> starting24hTimeItems;
    /**
     * Ids 1 and 2 are miles/gallons and kilometers/liters. saveDriverProfile writes the same id
     * into both the distance and the fuel unit code.
     */
    private ArrayList<KeyValue> units;
    private ArrayList<KeyValue> canadaJurisdictions;
    private AlertDialog loadingDialog;
    /**
     * True when the custom-reason exemption type is chosen. Save then reads the free-text field
     * instead of the entry's short name, and a blank value there blocks saving.
     */
    boolean isCustom = false;
    /**
     * Working copy of the reason text. It holds the short name for normal entries, the typed or
     * stored text for custom ones, and is cleared when the box is unchecked.
     */
    private String exemptionReason = "";
    /**
     * Exemption choices for the rule set most recently passed to updateExemptionsByRuleSet. The
     * adapter renders its last entry differently from the rest.
     */
    private List<Exemption> exemptions = new ArrayList<>();
    /**
     * Set only in saveChanges. onPause detaches and cancels it.
     */
    private AdjusterTaskController task = null;


    /**
     * Registered as a field initializer, so registration happens during construction, which the
     * Activity Result API requires before the activity reaches STARTED.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    ActivityResultLauncher<Intent> GeoLocationActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // Only an OK result is used. Its "LOCATION" extra replaces the location text only
                // when it is present and has a non-empty geographical name, so a cancelled pick
                // leaves any typed text alone.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    GeoLocation geoLocation = BundleHelper.getSerializableExtra(result.getData(), "LOCATION", GeoLocation.class);
                    if (geoLocation != null && geoLocation.getGeoGraphicalName().length() > 0) {
                        tilLocation.getEditText().setText(geoLocation.getGeoGraphicalName());
                    }
                }
                result.getResultCode();
            });


    /**
     * Wraps the base context with the app's stored locale so that every getString call on this
     * screen resolves in that language.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        Context localeContext = LocaleManager.setLocale(newBase);
        super.attachBaseContext(localeContext);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApolloLogger.getInstance().d(TAG, "onCreate");
        setContentView(R.layout.activity_vs_driver_profile);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.driver_profile);
        // Handles both the system back gesture and the toolbar arrow, because
        // onOptionsItemSelected forwards the arrow to this dispatcher.
        final OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // When the screen was opened from a jurisdiction or rule-set notification,
                // VsMainActivity is started before finishing, so closing the profile returns to
                // the main screen.
                if (getIntent() != null && getIntent().getAction() != null &&
                        (getIntent().getAction().equals("ACTION_JURISDICTION_NOTIFICATION") || getIntent().getAction().equals("ACTION_RULE_SET_NOTIFICATION"))){
                    startActivity(new Intent(VsDriverProfileActivity.this , VsMainActivity.class));
                }
                finish();
                ActivityTransitionHelper.applyCloseTransition(VsDriverProfileActivity.this, R.anim.pull_in_left, R.anim.push_out_right);
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Everything is rebuilt on each resume, including after coming back from the location picker.
     * Unsaved dropdown choices are therefore reset to the driver's stored values, while an open
     * confirmation dialog keeps the values it captured.
     */
    @Override
    public void onResume() {
        super.onResume();
        activeDriver = MySingleton.getInstance().getActiveDriver();
        // With no active driver, the task stack is cleared and the login screen is shown instead
        // of the profile.
        if (activeDriver == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            ActivityTransitionHelper.applyCloseTransition(this, R.anim.pull_in_left, R.anim.push_out_right);
        } else {
            // The order matters. Init fills the lists that LoadingEvent binds to adapters, and
            // LoadingUI must look up the views before LoadingEvent writes into them.
            Init();
            LoadingUI();
            LoadingEvent();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener is cleared before cancelling, so a late completion cannot call
        // onAdjustedTask on this paused activity.
        if (task != null) {
            task.setListener(null); // To avoid memory leak we must remove the activity listener.
            task.cancel();
        }
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar arrow goes through the dispatcher so it runs the same back callback,
            // including the notification redirect.
            case android.R.id.home:
                getOnBackPressedDispatcher().onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void Init() {
        hosClient = MySingleton.getInstance().getHosAppClient();
        // ruleSets is the only source for the rule-set dropdown. If the driver's stored id is not
        // in it, setupRuleSets leaves selectedRuleSet unset.
        ruleSets = RuleSetBL.getRuleSetsForDriver(activeDriver);
        // Loads the exemption list early. setupExemptionReason loads it again before the adapter
        // is built.
        updateExemptionsByRuleSet(activeDriver.getRuleSet());
        units = new ArrayList<>();
        units.add(new KeyValue(1, getString(R.string.miles) + "/" + getString(R.string.gallons)));
        units.add(new KeyValue(2, getString(R.string.kilometers) + "/" + getString(R.string.liters)));
        starting24hTimeItems = new ArrayList<>();
        starting24hTimeItems.add(new KeyValue(0, getString(R.string.midnight)));
        starting24hTimeItems.add(new KeyValue(1, getString(R.string.now)));
        canadaJurisdictions = new ArrayList<>();
        // Canada South comes first. updateJurisdictionStatus relies on index 0 as the default
        // label for a Canadian rule set.
        canadaJurisdictions.add(new KeyValue(Core.JurisdictionCoordinates.CANADA_SOUTH.getCode(), Core.JurisdictionCoordinates.CANADA_SOUTH.getValue()));
        canadaJurisdictions.add(new KeyValue(Core.JurisdictionCoordinates.CANADA_NORTH.getCode(), Core.JurisdictionCoordinates.CANADA_NORTH.getValue()));
    }

    private void LoadingEvent() {
        // Everything from here to the operating mode is display-only and is never read back at
        // save time.
        tilDriverName.getEditText().setText(String.format("%s %s", activeDriver.getFirstName(), activeDriver.getLastName()));
        tilHosId.getEditText().setText(activeDriver.getHosUserName());
        tilCarrierName.getEditText().setText(hosClient == null ? "" : hosClient.getCarrierName());
        tilCarrierId.getEditText().setText(hosClient == null ? "" : hosClient.getCarrierId());
        tilHomeBase.getEditText().setText(activeDriver.getHomeBase().getHomeBaseName());
        tilTimeZone.getEditText().setText(activeDriver.TimeZoneName());
        tilLicenseNumber.getEditText().setText(activeDriver.getLicenseNumber());
        // Only the hint wording changes for Canadian rule sets. The license state value itself is
        // shown unchanged.
        if(Utils.isCanada(activeDriver.getRuleSet())) {
            tilLicenseState.setHint(getString(R.string.license_state_canada));
        } else {
            tilLicenseState.setHint(getString(R.string.license_state));
        }
        tilLicenseState.getEditText().setText(activeDriver.getLicenseState());
        String operatingMode = "";
        // Mode 0 shows the ELD label and mode 1 the AOBRDS label. Any other value leaves the field
        // empty.
        switch (activeDriver.getEldOperatingMode()) {
            case 0:
                operatingMode = getString(R.string.eld);
                break;
            case 1:
                operatingMode = getString(R.string.aobrds);
                break;
        }
        tilOperatingMode.getEditText().setText(operatingMode);

        setupRuleSets(activeDriver.getRuleSet());

        // Puts in the default jurisdiction for the stored rule set first. setupJurisdiction then
        // overwrites it with the stored code when that code is in the Canadian list.
        updateJurisdictionStatus(activeDriver.getRuleSet());
        setupJurisdiction(activeDriver.getJurisdictionCode());

        setupDistanceUnit(activeDriver.getDistanceUnitCode());

        setupStarting24hTime(activeDriver.getStarting24hTime());

        // Runs before the checkbox listener is attached, so setting the stored checked state here
        // does not trigger the default-selection logic below.
        updateExemptionStatus(activeDriver.getExemption());
        mcbExemption.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Checking the box picks the first exemption in the current list as the default and
            // shows the reason row.
            if (isChecked) {
                selectedExemption = exemptions.get(0);
                actvExemptionReason.setText(selectedExemption.getShortName(), false);
                llExemptionReason.setVisibility(View.VISIBLE);
            } else {
                // Unchecking clears the selection and both reason fields. INVISIBLE hides the
                // reason row but keeps its space in the layout.
                selectedExemption = null;
                exemptionReason = "";
                actvExemptionReason.setText("",false);
                tilCustomExemptionReason.getEditText().setText(exemptionReason);
                tilCustomExemptionReason.setVisibility(View.GONE);
                llExemptionReason.setVisibility(View.INVISIBLE);
            }
            // Any check change leaves non-custom mode, because the default first entry and the
            // cleared state both use the dropdown and not the free-text field.
            isCustom = false;
            checkIfExistSomeChange();
        });
        // Runs after the checkbox setup so the stored exemption, if found, overrides the state
        // shown in the reason dropdown.
        setupExemptionReason(activeDriver.getRuleSet());
        mbSave.setOnClickListener(view -> {
            try {
                // Works out the reason to save: the trimmed free text in custom mode, otherwise
                // the selected entry's short name, or an empty string when none is selected.
                if(isCustom) {
                    exemptionReason = tilCustomExemptionReason.getEditText().getText().toString().trim();
                } else {
                    exemptionReason = selectedExemption == null ? "" : selectedExemption.getShortName();
                }
                // A blank custom reason blocks saving only when the exemption is checked and the
                // driver may change exemptions. The error is shown on the custom field.
                if(mcbExemption.isChecked() && activeDriver.getAllowExemptionSelection() == 1 && isCustom && exemptionReason.trim().isEmpty()) {
                    tilCustomExemptionReason.setError(getString(R.string.field_required));
                    return;
                }
                // The first four values are the driver's stored settings and the selected* values
                // are the user's picks. The two flags below compare them.
                int ruleSet = activeDriver.getRuleSet();
                int jurisdictionCode = activeDriver.getJurisdictionCode();
                int distanceUnitCode = activeDriver.getDistanceUnitCode();
                int starting24hTime = activeDriver.getStarting24hTime();
                int selectedRuleSetId = selectedRuleSet.getRulesetId();
                // A non-Canadian target rule set always gets the USA code, whatever jurisdiction
                // was last picked. For example, moving from a Canadian to a US rule set counts as
                // a jurisdiction change whenever the stored code was a Canadian one.
                int selectedJurisdictionId = Utils.isCanada(selectedRuleSet.getRulesetId()) ? selectedJurisdiction.getId() : Core.JurisdictionCoordinates.USA.getCode();
                int selectedDistanceUnitId = selectedDistanceUnit.getId();
                int selected24HrStartTimeId = selected24HrStartTime.getId();
                boolean cycleChanged = selectedRuleSetId != ruleSet;
                boolean jurisdictionChanged = selectedJurisdictionId != jurisdictionCode;
                int currentExemptionId = activeDriver.getExemption();
                String currentExemptionReason = activeDriver.getReasonExemption();
                // The id is 0 when the box is unchecked. That same 0 makes saveDriverProfile clear
                // the stored reason.
                int selectedExemptionId = mcbExemption.isChecked() && selectedExemption != null ? selectedExemption.getExemptionId() : 0;
                // Compares the stored exemption id and reason with the new ones. Any result other
                // than NONE is later handed to EventBL.handleExemptionTransition in saveChanges.
                ExemptionBL.ExemptionTransition transition = ExemptionBL.getExemptionTransition(currentExemptionId, currentExemptionReason, selectedExemptionId, exemptionReason);
                boolean shouldTransitionExemptionEvent = transition != ExemptionBL.ExemptionTransition.EXEMPTION_TRANSITION_NONE;
                // Requests only for rule set or jurisdiction changes
                if (cycleChanged || jurisdictionChanged) {
                    // A rule-set change needs enough off-duty time under EventBL's check. When
                    // that check fails, a notice is shown and nothing is saved.
                    if (cycleChanged && !EventBL.hasMinimumOffDutyTimeRequirementToChangeFromRuleSet(ruleSet, selectedRuleSetId, activeDriver.getHosDriverId())) {
                        ShowChangeCycleTimeOff();
                        return;
                    }
                    // Rule-set or jurisdiction changes go through the confirmation dialog. Saving
                    // and leaving the screen happen later in saveChanges, so this handler returns
                    // at once.
                    ConfirmChangeCycle(cycleChanged, ruleSet, selectedRuleSetId, jurisdictionChanged, selectedJurisdictionId, selectedDistanceUnitId, selected24HrStartTimeId,
                            selectedExemptionId,  shouldTransitionExemptionEvent, transition);
                    return;
                }
                // Reached only when cycleChanged is false, so the rule set is left as stored and
                // only units, start time, jurisdiction and exemption are written.
                saveDriverProfile(cycleChanged, selectedRuleSetId, ruleSet, selectedDistanceUnitId, selected24HrStartTimeId, selectedJurisdictionId, selectedExemptionId, exemptionReason);
                getOnBackPressedDispatcher().onBackPressed();
            } catch (Exception e) {
                Toast.makeText(this, R.string.driver_profile_not_saved, Toast.LENGTH_SHORT).show();
                Utils.SendErrorToFirebaseCrashlytics("VsDriverProfileActivity.mbSave.setOnClickListener", e.getMessage());
            }
        });

    }

    /**
     * Replaces the exemption list for the given rule set and rebuilds the adapter. If the driver's
     * stored exemption id is in the new list, it is selected again with its stored reason and
     * custom flag.
     */
    private void setupExemptionReason(int selectedRuleSetId) {
        updateExemptionsByRuleSet(selectedRuleSetId);
        actvExemptionReason.setAdapter(setReasonsAdapter());
        for (int i = 0; i < exemptions.size(); i++) {
            if (exemptions.get(i).getExemptionId() == activeDriver.getExemption()) {
                selectedExemption = exemptions.get(i);
                isCustom = activeDriver.getExemption() == ExemptionType.CUSTOM_REASON_EXEMPTION.getExemptionId();
                // The stored reason is copied as is. The empty check yields "" in both branches,
                // so it does not change the result.
                exemptionReason = activeDriver.getReasonExemption().isEmpty() ? "" : activeDriver.getReasonExemption();
                updateExemptionReason(i, exemptionReason, isCustom);
                break;
            }
        }

        // Choosing the custom entry fills the free-text field with the driver's stored reason. Any
        // other entry uses its own short name as the reason.
        actvExemptionReason.setOnItemClickListener((parent, view, position, id) -> {
            selectedExemption = (Exemption) parent.getItemAtPosition(position);
            boolean isCustomSelected = selectedExemption.getExemptionId() == ExemptionType.CUSTOM_REASON_EXEMPTION.getExemptionId();
            exemptionReason = isCustomSelected? (activeDriver.getReasonExemption().isEmpty() ? "" : activeDriver.getReasonExemption()) : selectedExemption.getShortName();
            updateExemptionReason(position, exemptionReason, isCustomSelected);

            checkIfExistSomeChange();
        });
    }

    /**
     * Shows the short name at the given position in the dropdown and puts the reason into the
     * custom field. The field is visible and focused only for custom entries, and isCustom is kept
     * in step with what is shown.
     */
    private void updateExemptionReason(int position, String newExemptionReason, boolean isCustomSelected) {
        actvExemptionReason.setText(exemptions.get(position).getShortName(), false);
        tilCustomExemptionReason.getEditText().setText(newExemptionReason);
        tilCustomExemptionReason.setVisibility(isCustomSelected ? View.VISIBLE : View.GONE);
        tilCustomExemptionReason.requestFocus(isCustomSelected ? View.FOCUS_DOWN : View.FOCUS_UP);
        isCustom = isCustomSelected;
    }

    /**
     * Any exemption id of 1 or more counts as exempt. A missing stored reason is shown as the none
     * remark.
     */
    private void updateExemptionStatus(int exemption) {
        if(exemption >= 1) {
            String exemptionReason = !activeDriver.getReasonExemption().isEmpty() ? activeDriver.getReasonExemption() : getString(R.string.text_remark_none);
            mcbExemption.setChecked(true);
            tilExemptionReason.getEditText().setText(exemptionReason);
            llExemptionReason.setVisibility(View.VISIBLE);
        } else {
            mcbExemption.setChecked(false);
            tilExemptionReason.getEditText().setText("");
            llExemptionReason.setVisibility(View.INVISIBLE);
        }
        // The exemption checkbox and reason field are editable only when the driver's
        // allow-exemption-selection flag is exactly 1.
        if(activeDriver.getAllowExemptionSelection() == 1) {
            mcbExemption.setEnabled(true);
            tilExemptionReason.setEnabled(true);
        } else {
            mcbExemption.setEnabled(false);
            tilExemptionReason.setEnabled(false);
        }
    }

    /**
     * Uses a two-line row. getView reads the exemptions field and not the list captured at
     * construction, so the adapter must be rebuilt whenever that field is replaced, which
     * setupExemptionReason does.
     */
    private ArrayAdapter<Exemption> setReasonsAdapter() {
        return new ArrayAdapter<Exemption>(this, android.R.layout.simple_list_item_2, android.R.id.text1, exemptions) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView text1 = view.findViewById(android.R.id.text1);
                TextView text2 = view.findViewById(android.R.id.text2);
                // Every entry except the last shows a bold short name over its description. The
                // last entry shows only its short name, on the second line.
                if (position < exemptions.size() - 1) {
                    text1.setTextColor(ContextCompat.getColor(VsDriverProfileActivity.this, R.color.textColor));
                    text1.setTypeface(Typeface.DEFAULT_BOLD);
                    text1.setText(exemptions.get(position).getShortName());
                    text2.setText(exemptions.get(position).getDescription());
                } else {
                    text1.setText("");
                    text2.setText(exemptions.get(position).getShortName());
                }
                return view;
            }
        };
    }

    /**
     * For non-Canadian rule sets, the jurisdiction becomes USA and the picker is hidden. Canadian
     * rule sets default to Canada South. Alberta and Ontario lock the picker at that default,
     * while other Canadian sets leave it editable.
     */
    private void updateJurisdictionStatus(int ruleSetId) {
        if (!Utils.isCanada(ruleSetId)) {
            selectedJurisdiction = new KeyValue(Core.JurisdictionCoordinates.USA.getCode(), Core.JurisdictionCoordinates.USA.getValue());
            tilJurisdiction.setVisibility(View.GONE);
        } else {
            selectedJurisdiction = new KeyValue(Core.JurisdictionCoordinates.CANADA_SOUTH.getCode(), Core.JurisdictionCoordinates.CANADA_SOUTH.getValue());
            actvJurisdiction.setText(canadaJurisdictions.get(0).getValue(), false);
            if (Utils.isAlberta(ruleSetId) || Utils.isOntarioCanada(ruleSetId)) {
                tilJurisdiction.setEnabled(false);
            } else {
                tilJurisdiction.setEnabled(true);
            }
            tilJurisdiction.setVisibility(View.VISIBLE);
        }
    }

    private void setupJurisdiction(final int jurisdictionCode) {
        // If no entry matches the stored code, selectedJurisdiction keeps its previous value,
        // which updateJurisdictionStatus sets before this runs.
        actvJurisdiction.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, canadaJurisdictions));
        for (int i = 0; i < canadaJurisdictions.size(); i++) {
            if (canadaJurisdictions.get(i).getId() == jurisdictionCode) {
                selectedJurisdiction = canadaJurisdictions.get(i);
                actvJurisdiction.setText(selectedJurisdiction.getValue(), false);
                break;
            }
        }
        actvJurisdiction.setOnItemClickListener((parent, view, position, rowId) -> {
            selectedJurisdiction = (KeyValue) actvJurisdiction.getAdapter().getItem(position);
            checkIfExistSomeChange();
        });
        // Checks the driver's stored rule set and not the current pick. A US driver therefore
        // keeps USA and a hidden picker even if the stored code was Canadian.
        if (!Utils.isCanada(activeDriver.getRuleSet())) {
            selectedJurisdiction = new KeyValue(Core.JurisdictionCoordinates.USA.getCode(), Core.JurisdictionCoordinates.USA.getValue());
            tilJurisdiction.setVisibility(View.GONE);
        }
    }

    /**
     * Selects the entry whose id equals the stored rule set and then reacts to picks. The device
     * check, the jurisdiction refresh and the exemption handling run in that order.
     */
    private void setupRuleSets(int ruleSet) {
        actvRuleSet.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, ruleSets));
        for (int i = 0; i < ruleSets.size(); i++) {
            if (ruleSets.get(i).getRulesetId() == ruleSet) {
                selectedRuleSet = ruleSets.get(i);
                actvRuleSet.setText(selectedRuleSet.getRulesetName(), false);
                break;
            }
        }
        actvRuleSet.setOnItemClickListener((parent, view, position, rowId) -> {
            // The selection is stored before the device check. If that check fails, the dialog's
            // cancel path has to put the stored rule set back.
            selectedRuleSet = (RuleSet) actvRuleSet.getAdapter().getItem(position);

            BluetoothDevice bluetoothDevice = BluetoothConnectionManager.getInstance().getDevice();
            if(bluetoothDevice != null) {
                Core.BTDeviceType deviceType = ConnectionManager.getInstance().getDeviceType(bluetoothDevice.getName());
                // Applies only with a connected Bluetooth device and Canada use switched on. A
                // Canadian pick on a device type not approved for Canada stops here, before the
                // jurisdiction or exemptions change.
                if(Utils.isAllowToUseCanada() && Utils.isCanada(selectedRuleSet.getRulesetId()) && !Utils.isDeviceAllowToUseCanada(deviceType)){
                    ShowDeviceValidation();
                    return;
                }
            }

            updateJurisdictionStatus(selectedRuleSet.getRulesetId());

            // Picking the stored rule set again restores the stored exemption state and returns
            // without recomputing the save button.
            if (selectedRuleSet.getRulesetId() == activeDriver.getRuleSet()) {
                checkIsSelectTheCurrentRuleSet();
                return;
            } else if (activeDriver.getExemption() >= 1 && (Utils.isOntarioCanada(activeDriver.getRuleSet()) || Utils.isOntarioCanada(selectedRuleSet.getRulesetId()))){
                showRemoveExemptionConfirmation(selectedRuleSet.getRulesetId());
            } else {
                // For other changes, only the exemption list is swapped for the new rule set, and
                // the stored exemption is kept if it exists there.
                setupExemptionReason(selectedRuleSet.getRulesetId());
            }
            checkIfExistSomeChange();
        });
    }

    /**
     * The result depends on the Context as well as the rule set, and it replaces the list
     * reference; it is not merged into the old list.
     */
    private void updateExemptionsByRuleSet(int selectedRuleSetId) {
        exemptions = ExemptionBL.getExemptionList(this, selectedRuleSetId);
    }

    /**
     * Cancel puts the rule set and jurisdiction back to the stored ones. Continue
     * unchecks the exemption, which runs the checkbox listener and clears the reason, then loads
     * the new rule set's exemptions with index 0 shown in non-custom mode.
     */
    private void showRemoveExemptionConfirmation(final int ruleSetId) {
        try {
            String msg = getString(R.string.text_remove_exemption_alert) + '\n' +
                    getString(R.string.text_remove_exemption) +
                    " \"" + activeDriver.getReasonExemption() + "\", " + getString(R.string.text_alert_exemption);
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.alert))
                    .setMessage(msg)
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                        dialog.dismiss();
                        try {
                            // Looks up the stored rule set again. When the lookup returns null,
                            // only the save-button state is recomputed.
                            RuleSet ruleSetName = RuleSetBL.getRuleSetName(activeDriver.getRuleSet());
                            if (ruleSetName != null) {
                                selectedRuleSet = ruleSetName;
                                actvRuleSet.setText(ruleSetName.getRulesetName(), false);
                                updateJurisdictionStatus(ruleSetName.getRulesetId());
                                // Runs after updateJurisdictionStatus so the stored jurisdiction
                                // code overrides the rule-set default.
                                setupJurisdiction(activeDriver.getJurisdictionCode());
                            }
                            checkIfExistSomeChange();
                        } catch (Exception ex) {
                            Utils.SendErrorToFirebaseCrashlytics("VsDriverProfileActivity.spRuleSet.post: ", ex.getMessage());
                        }
                    })
                    .setPositiveButton(getString(R.string.text_continue), (dialog, which) -> {
                        dialog.dismiss();
                        mcbExemption.setChecked(false);
                        setupExemptionReason(ruleSetId);
                        // Runs last so that index 0 in non-custom mode is what shows, whatever
                        // setupExemptionReason matched.
                        updateExemptionReason(0, "", false);
                    })
                    .show();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VsDriverProfileActivity.showRemoveExemptionConfirmation: ", e.getMessage());
        }
    }

    /**
     * Status comes before reasons because setChecked may fire the checkbox listener and pick entry
     * 0. setupExemptionReason then puts the stored exemption back over it.
     */
    private void checkIsSelectTheCurrentRuleSet(){
        updateExemptionStatus(activeDriver.getExemption());
        setupExemptionReason(activeDriver.getRuleSet());
    }

    /**
     * If no unit matches the stored code, selectedDistanceUnit keeps its earlier value (null on
     * first load) and the dropdown text is not set.
     */
    private void setupDistanceUnit(final int distanceUnitCode) {
        actvDistanceUnit.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, units));
        for (int i = 0; i < units.size(); i++) {
            if (units.get(i).getId() == distanceUnitCode) {
                selectedDistanceUnit = units.get(i);
                actvDistanceUnit.setText(selectedDistanceUnit.getValue(), false);
                break;
            }
        }
        actvDistanceUnit.setOnItemClickListener((parent, view, position, id) -> {
            selectedDistanceUnit = (KeyValue) actvDistanceUnit.getAdapter().getItem(position);
            checkIfExistSomeChange();
        });
    }

    /**
     * Works like the distance-unit setup: match the stored id to an entry, show its label, then
     * track picks and refresh the save button.
     */
    private void setupStarting24hTime(final int starting24hTime) {
        actv24HrStartTime.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, starting24hTimeItems));
        for (int i = 0; i < starting24hTimeItems.size(); i++) {
            if (starting24hTimeItems.get(i).getId() == starting24hTime) {
                selected24HrStartTime = starting24hTimeItems.get(i);
                actv24HrStartTime.setText(selected24HrStartTime.getValue(), false);
                break;
            }
        }
        actv24HrStartTime.setOnItemClickListener((parent, view, position, id) -> {
            selected24HrStartTime = (KeyValue) actv24HrStartTime.getAdapter().getItem(position);
            checkIfExistSomeChange();
        });
    }

    /**
     * Binds every screen view except tilLocation. That field belongs to the confirmation dialog
     * and is bound in ConfirmChangeCycle.
     */
    private void LoadingUI() {
        tilDriverName = findViewById(R.id.tilDriverName);
        tilHosId = findViewById(R.id.tilHosId);
        tilCarrierName = findViewById(R.id.tilCarrierName);
        tilCarrierId = findViewById(R.id.tilCarrierId);
        tilHomeBase = findViewById(R.id.tilHomeBase);
        tilTimeZone = findViewById(R.id.tilTimeZone);
        tilLicenseNumber = findViewById(R.id.tilLicenseNumber);
        tilLicenseState = findViewById(R.id.tilLicenseState);
        actvRuleSet = findViewById(R.id.actvRuleSet);
        tilJurisdiction = findViewById(R.id.tilJurisdiction);
        actvJurisdiction = findViewById(R.id.actvJurisdiction);
        actvDistanceUnit = findViewById(R.id.actvDistanceUnit);
        tilOperatingMode = findViewById(R.id.tilOperatingMode);
        actv24HrStartTime = findViewById(R.id.actv24HrStartTime);
        mcbExemption = findViewById(R.id.mcbExemption);
        llExemptionReason = findViewById(R.id.llExemptionReason);
        tilExemptionReason = findViewById(R.id.tilExemptionReason);
        actvExemptionReason = findViewById(R.id.actvExemptionReason);
        tilCustomExemptionReason = findViewById(R.id.tilCustomExemptionReason);
        mbSave = findViewById(R.id.mbSave);
    }

    /**
     * Each call builds and shows a new non-cancellable dialog and replaces loadingDialog.
     * HideLoadingDialog can only dismiss the most recent one.
     */
    private void ShowLoadingDialog(String title) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View mProgressView = inflater.inflate(R.layout.dialog_vs_loading, null);
        alertDialogBuilder.setView(mProgressView);
        alertDialogBuilder.setCancelable(false);
        MaterialTextView mtvMessage = mProgressView.findViewById(R.id.mtvMessage);
        mtvMessage.setText(title);
        loadingDialog = alertDialogBuilder.create();
        WindowInsetsHelper.configureDialogWindow(loadingDialog.getWindow());
        loadingDialog.show();
    }

    private void HideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Shown when the off-duty requirement blocks a rule-set change. OK writes the current
     * selection's name back into the dropdown, and the profile is not saved.
     */
    private void ShowChangeCycleTimeOff() {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
            alert.setTitle(getString(R.string.alert))
                    .setMessage(getString(R.string.text_change_cycle_error))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                        actvRuleSet.setText(selectedRuleSet.getRulesetName(), false);
                        dialog.dismiss();
                    });
            alert.show();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VsDriverProfileActivity.ShowChangeCycleTimeOff", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Cancel puts the selection and dropdown text back to the stored rule set by searching the
     * adapter. Scan opens the device list with origin "principal" and closes this screen.
     */
    private void ShowDeviceValidation(){
            try {
                new AlertDialog.Builder(this, R.style.CustomAlertDialog)
                        .setTitle(getString(R.string.alert))
                        .setMessage(Html.fromHtml(getString(R.string.text_not_device_for_canada), Html.FROM_HTML_MODE_LEGACY))
                        .setCancelable(false)
                        .setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                            dialog.dismiss();
                            for(int i = 0; i < actvRuleSet.getAdapter().getCount(); i++){
                                if(((RuleSet)actvRuleSet.getAdapter().getItem(i)).getRulesetId() == activeDriver.getRuleSet()){
                                    selectedRuleSet = (RuleSet)actvRuleSet.getAdapter().getItem(i);
                                    actvRuleSet.setText(((RuleSet)actvRuleSet.getAdapter().getItem(i)).getRulesetName(), false);
                                    break;
                                }
                            }
                        })
                        .setPositiveButton(getString(R.string.scan_devices), (dialog, which) -> {
                            dialog.dismiss();
                            Intent intent = new Intent(this, VsDevicesListActivity.class);
                            intent.putExtra("origin", "principal");
                            startActivity(intent);
                            finish();
                            ActivityTransitionHelper.applyTransition(this, R.anim.pull_in_right, R.anim.push_out_left);
                        })
                        .show();
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("VsDriverProfileActivity.ShowDeviceValidation", e.getMessage());
                ApolloLogger.getInstance().e("", "Exception", e);
            }
    }

    /**
     * Builds the confirmation dialog for rule-set and jurisdiction changes. It shows the target
     * rule set's limits and asks for a location when none is known. Its save button passes all the
     * captured values to saveChanges.
     */
    private void ConfirmChangeCycle(final boolean cycleChanged,
                                    final int ruleSet,
                                    final int selectedRuleSetId,
                                    final boolean jurisdictionChanged,
                                    int selectedJurisdictionId,
                                    final int selectedDistanceUnitId,
                                    final int selected24HrStartTimeId,
                                    final int selectedExemptionId,
                                    boolean shouldEnqueueExemptionTransitionEvent,
                                    ExemptionBL.ExemptionTransition exemptionTransition){
        try {
            // Resets the selection to USA when the resolved code is USA, so the jurisdiction
            // confirmation text below names USA and not a leftover Canadian pick.
            if (selectedJurisdictionId == Core.JurisdictionCoordinates.USA.getCode())
                selectedJurisdiction = new KeyValue(Core.JurisdictionCoordinates.USA.getCode(), Core.JurisdictionCoordinates.USA.getValue());
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View mProgressView = inflater.inflate(R.layout.dialog_vs_cycle_change, null, false);

            MaterialCheckBox mcbCycleChange = mProgressView.findViewById(R.id.mcbCycleChange);
            MaterialCheckBox mcbJurisdictionChange = mProgressView.findViewById(R.id.mcbJurisdictionChange);
            MaterialTextView mtvDriving = mProgressView.findViewById(R.id.mtvDriving);
            MaterialTextView mtvOnDuty = mProgressView.findViewById(R.id.mtvOnDuty);
            MaterialTextView mtvOnCycle = mProgressView.findViewById(R.id.mtvOnCycle);
            MaterialTextView mtvMissingLocation = mProgressView.findViewById(R.id.mtvMissingLocation);
            LinearLayoutCompat llCycleColumn = mProgressView.findViewById(R.id.llCycleColumn);
            // tilLocation points to this dialog's field from now on. The activity-result callback
            // and OnLocationSelected write into it.
            tilLocation = mProgressView.findViewById(R.id.tilLocation);
            MaterialButton mbCancel = mProgressView.findViewById(R.id.mbCancel);
            // This local save button belongs to the dialog layout and hides the screen's mbSave
            // field inside this method.
            MaterialButton mbSave = mProgressView.findViewById(R.id.mbSave);

            // The hour limits shown come from the target rule set and jurisdiction, and the
            // on-duty figure also depends on whether short haul is enabled (flag equal to 1). Each
            // is shown with an H suffix, for example 13 becomes "13H".
            int drivingShiftHours = EventManagerUtil.getDrivingShiftHoursAmount(selectedRuleSetId, selectedJurisdictionId, false);
            int onDutyShiftHours = EventManagerUtil.getOnDutyShiftHoursAmount(selectedRuleSetId, selectedJurisdictionId, false, activeDriver.getShortHaulEnabled() == 1);

            mtvDriving.setText(String.format("%sH", drivingShiftHours));
            mtvOnDuty.setText(String.format("%sH", onDutyShiftHours));

            // Oilfield Canada, Alberta and Mexico targets hide the cycle column, and no cycle
            // hours are computed for them.
            if (Utils.isOilfieldCanada(selectedRuleSetId) || Utils.isAlberta(selectedRuleSetId) || Utils.isMexico(selectedRuleSetId)) {
                llCycleColumn.setVisibility(View.GONE);
            } else {
                int onDutyCycleHours = EventManagerUtil.getOnDutyCycleHoursAmount(selectedRuleSetId, selectedJurisdictionId);
                mtvOnCycle.setText(String.format("%sH", onDutyCycleHours));
                llCycleColumn.setVisibility(View.VISIBLE);
            }

            if (cycleChanged) {
                mcbCycleChange.setText(getString(R.string.confirm_changes_cycle_set, selectedRuleSet.getRulesetName()));
                mcbCycleChange.setVisibility(View.VISIBLE);
            } else {
                mcbCycleChange.setVisibility(View.GONE);
            }

            if (jurisdictionChanged) {
                mcbJurisdictionChange.setText(getString(R.string.confirm_changes_jurisdiction, selectedJurisdiction.getValue()));
                mcbJurisdictionChange.setVisibility(View.VISIBLE);
            } else {
                mcbJurisdictionChange.setVisibility(View.GONE);
            }

            // An empty current geolocation means the user must supply a location before
            // confirming. The location field is shown only in that case.
            boolean missingLocation = Utils.getGeoLocation().isEmpty();
            if (missingLocation) {
                mtvMissingLocation.setVisibility(View.VISIBLE);
                tilLocation.setVisibility(View.VISIBLE);
            } else {
                mtvMissingLocation.setVisibility(View.GONE);
                tilLocation.setVisibility(View.GONE);
            }
            // A Canadian target with no location makes the field non-typeable, so only the picker
            // can fill it. Otherwise the field accepts plain text.
            if(missingLocation && Utils.isCanada(selectedRuleSetId)) {
                Objects.requireNonNull(tilLocation.getEditText()).setInputType(InputType.TYPE_NULL);
                tilLocation.setEndIconMode(TextInputLayout.END_ICON_NONE);
            } else {
                Objects.requireNonNull(tilLocation.getEditText()).setInputType(InputType.TYPE_CLASS_TEXT);
                tilLocation.setEndIconMode(TextInputLayout.END_ICON_CUSTOM);
            }
            tilLocation.getEditText().clearFocus();

            // This runs after the block above and decides the end icon. A stored Canadian rule set
            // disables typing and shows the picker icon, while any other stored rule set removes
            // the icon.
            if(Utils.isCanada(activeDriver.getRuleSet())) {
                Objects.requireNonNull(tilLocation.getEditText()).setKeyListener(null);
                tilLocation.setEndIconMode(TextInputLayout.END_ICON_CUSTOM);
            } else {
                tilLocation.setEndIconMode(TextInputLayout.END_ICON_NONE);
            }
            // Both the field and its end icon show a loading dialog, then open the geolocation
            // screen. openGeoLocationActivityForResult hides that dialog right after launching.
            tilLocation.setOnClickListener(view -> {
                tilLocation.setError(null);
                tilLocation.clearFocus();
                ShowLoadingDialog(getString(R.string.loading));
                openGeoLocationActivityForResult();
            });

            tilLocation.setEndIconOnClickListener(view -> {
                tilLocation.setError(null);
                tilLocation.getEditText().clearFocus();
                ShowLoadingDialog(getString(R.string.text_loading_geolocations));
                openGeoLocationActivityForResult();
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
            builder.setCancelable(false).setView(mProgressView).setCancelable(false);
            AlertDialog alert = builder.create();
            mbCancel.setOnClickListener(view -> {
                if (alert != null && alert.isShowing()) {
                    alert.dismiss();
                }
            });
            // Reads the location text at click time, while the other values were fixed when the
            // dialog was built.
            mbSave.setOnClickListener(view -> saveChanges(missingLocation, tilLocation.getEditText().getText().toString().trim(), cycleChanged, ruleSet, selectedRuleSetId, jurisdictionChanged, selectedJurisdictionId,
                    selectedDistanceUnitId, selected24HrStartTimeId, shouldEnqueueExemptionTransitionEvent, exemptionTransition, selectedExemptionId, exemptionReason, alert));

            alert.show();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VsDriverProfileActivity.ConfirmChangeCycle", e.getMessage());
        }
    }

    /**
     * Checks the location, writes the needed events, saves the profile, starts the log adjustment,
     * then closes the dialog and leaves the screen. Nothing is written when the location check
     * fails.
     */
    private void saveChanges(boolean missingLocation, String location, boolean cycleChanged,
                             int ruleSet, int selectedRuleSetId, boolean jurisdictionChanged,
                             int selectedJurisdictionId, int selectedDistanceUnitId, int selected24HrStartTimeId,
                             boolean shouldEnqueueExemptionTransitionEvent, ExemptionBL.ExemptionTransition exemptionTransition, int selectedExemptionId,
                             String exemptionReason, AlertDialog alert) {

        // Checked only when a location was required. It must be 3 to 60 characters after trimming,
        // so "AB" (2) is rejected with the range error and the dialog stays open.
        if(missingLocation && (location.length() < 3 || location.length() > 60)) {
            tilLocation.setError(getString(R.string.field_between, 3, 60));
            return;
        }

        // The location passed on is empty whenever a current geolocation already exists.
        location = missingLocation ? tilLocation.getEditText().getText().toString().trim() : "";

        // A change-cycle event is created only when both the old and the new rule set are
        // Canadian. A jurisdiction event is created for any jurisdiction change.
        if (cycleChanged && Utils.isCanada(ruleSet) && Utils.isCanada(selectedRuleSetId)) {
            EventBL.createChangeCycleEvent(this, selectedRuleSetId, location);
        }

        if(jurisdictionChanged){
            EventBL.createJurisdictionEvent(this, selectedJurisdictionId, selectedRuleSetId, location);
        }

        if(shouldEnqueueExemptionTransitionEvent){
            EventBL.handleExemptionTransition(exemptionTransition, selectedExemptionId);
        }

        ShowLoadingDialog(getString(R.string.updating_logs));

        // Must run before the task parameters are built. activeDriver.getRuleSet() below then
        // returns the new rule set when the cycle changed.
        saveDriverProfile(cycleChanged, selectedRuleSetId, ruleSet, selectedDistanceUnitId, selected24HrStartTimeId, selectedJurisdictionId, selectedExemptionId, exemptionReason);

        task = new AdjusterTaskController();
        task.setListener(this);
        // The adjustment starts from a timestamp that EventManagerUtil.GetDaysCycleTimestamp
        // derives from the driver's accumulators and the now-current rule set.
        AdjusterTaskParams param = new AdjusterTaskParams(activeDriver, EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId()), activeDriver.getRuleSet()));
        task.execute(param);
        HideLoadingDialog();
        if (alert != null && alert.isShowing()) {
            alert.dismiss();
        }
        getOnBackPressedDispatcher().onBackPressed();
    }

    /**
     * Writes the chosen settings onto the shared active driver, updates it and queues it for
     * transfer. The rule set, its name, the adverse-condition reset and the rule-set timestamp
     * change only when cycleChanged is true.
     */
    private void saveDriverProfile(boolean cycleChanged,
                                   int selectedRuleSetId,
                                   int ruleSet,
                                   int selectedDistanceUnitId,
                                   int selected24HrStartTimeId,
                                   int selectedJurisdictionId,
                                   int selectedExemptionId,
                                   String exemptionReason) {
        if (cycleChanged) {
            activeDriver.setRuleSet(selectedRuleSetId);
            RuleSet newRuleSet = RuleSetBL.getRuleSetName(selectedRuleSetId);
            // If the new rule set cannot be looked up, the name falls back to the dropdown's
            // current text.
            activeDriver.setRuleSetName(newRuleSet != null ? newRuleSet.getRulesetName() : actvRuleSet.getText().toString());
            if(AdverseConditionFactory.shouldResetAdverseConditionsGoingToRuleSet(selectedRuleSetId, ruleSet)) {
                activeDriver.setAdverseConditions(0);
            }
            // Stored in whole seconds: milliseconds divided by 1000, so 1,700,000,123,456 ms
            // becomes 1,700,000,123.
            activeDriver.setRuleSetTimestamp(System.currentTimeMillis() / 1000L);
        }
        activeDriver.setJurisdictionCode(selectedJurisdictionId);
        activeDriver.setStarting24hTime(selected24HrStartTimeId);
        activeDriver.setDistanceUnitCode(selectedDistanceUnitId);
        // The fuel unit is written with the same id as the distance unit, so choosing 2
        // (kilometers/liters) also sets fuel to 2.
        activeDriver.setFuelUnitCode(selectedDistanceUnitId);
        activeDriver.setExemption(selectedExemptionId);
        // With no exemption (id 0), the stored reason is cleared whatever text was entered.
        activeDriver.setReasonExemption(selectedExemptionId > 0 ? exemptionReason : "");
        // A Canadian rule set marks the driver as Canada-enabled. The client flag is switched on,
        // queued and stored only when it was 0, so later saves do not queue it again.
        if(Utils.isCanada(activeDriver.getRuleSet())) {
            activeDriver.setCanadaEnabled(1);
            HosClient hosClient = MySingleton.getInstance().getHosAppClient();
            if (hosClient!= null && hosClient.getCanadaEnabled() == 0) {
                hosClient.setCanadaEnabled(1);
                HosClientBL.AddHosClientToTransfer(hosClient, activeDriver);
                MySingleton.getInstance().setHosAppClient(hosClient);
                HosClientBL.ManageHosClient(hosClient);
            }
        }
        DriverBL.UpdateDriver(activeDriver);
        DriverBL.AddDriverToTransfer(activeDriver);
    }

    /**
     * Enables the save button as soon as the rule set, distance unit, start time or jurisdiction
     * differs from the stored value. If not, and the selected exemption matches the stored id, the
     * button is enabled only when the reason text differs. Every other case, including no selected
     * exemption, reaches the final branch and enables it.
     */
    private void checkIfExistSomeChange() {
        if (selectedRuleSet != null && selectedRuleSet.getRulesetId() != activeDriver.getRuleSet()) {
            mbSave.setTextColor(ContextCompat.getColor(this, R.color.saveTextColor));
            mbSave.setEnabled(true);
        } else if (selectedDistanceUnit != null && selectedDistanceUnit.getId() != activeDriver.getDistanceUnitCode()) {
            mbSave.setTextColor(ContextCompat.getColor(this, R.color.saveTextColor));
            mbSave.setEnabled(true);
        } else if (selected24HrStartTime != null && selected24HrStartTime.getId() != activeDriver.getStarting24hTime()) {
            mbSave.setTextColor(ContextCompat.getColor(this, R.color.saveTextColor));
            mbSave.setEnabled(true);
        } else if (selectedJurisdiction != null && selectedJurisdiction.getId() != activeDriver.getJurisdictionCode()) {
            mbSave.setTextColor(ContextCompat.getColor(this, R.color.saveTextColor));
            mbSave.setEnabled(true);
        } else if (selectedExemption != null && selectedExemption.getExemptionId() == activeDriver.getExemption()) {
            if (exemptionReason != null && !exemptionReason.equals(activeDriver.getReasonExemption())) {
                mbSave.setTextColor(ContextCompat.getColor(this, R.color.saveTextColor));
                mbSave.setEnabled(true);
            } else {
                mbSave.setTextColor(ContextCompat.getColor(this, R.color.statusDisabledTextColor));
                mbSave.setEnabled(false);
            }
        } else {
            mbSave.setTextColor(ContextCompat.getColor(this, R.color.saveTextColor));
            mbSave.setEnabled(true);
        }
    }

    /**
     * Called when the adjuster task finishes, and hides whatever loading dialog is current.
     */
    @Override
    public void onAdjustedTask() {
        HideLoadingDialog();
    }

    /**
     * Writes the location's description into the confirmation dialog's field. It does nothing if
     * that dialog has never been built.
     */
    @Override
    public void OnLocationSelected(GeoLocation geoLocation) {
        CloseGeolocationDialog();
        if (geoLocation != null && tilLocation != null) {
            tilLocation.getEditText().setText(geoLocation.GetDescription());
        }
    }

    @Override
    public void CancelLocationSelected() {
        CloseGeolocationDialog();
    }

    public void CloseGeolocationDialog(){
        HideLoadingDialog();
    }

    /**
     * Starts the geolocation screen through the registered launcher, whose result handler fills
     * tilLocation. The loading dialog shown by the caller is dismissed right after the launch.
     */
    public void openGeoLocationActivityForResult() {
        Intent intent = new Intent(this, VsGeolocationActivity.class);
        GeoLocationActivityResultLauncher.launch(intent);
        HideLoadingDialog();
        ActivityTransitionHelper.applyTransition(this, R.anim.pull_in_right, R.anim.push_out_left);
    }

    public static final int DEFAULT_ZERO = 0;
}
