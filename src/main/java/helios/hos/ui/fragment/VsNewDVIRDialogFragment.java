/*
 * Shows a dialog for starting a new vehicle inspection report (DVIR) for the current vehicle
 * profile and its up to three trailers. configureDialogView reads the driver and assets from
 * MySingleton and AssetBL, fills the inspector, form-type and template dropdowns, and wires the
 * buttons. The dropdown listeners write the chosen values into fields, and the accept handler
 * later reads those fields. When the custom-template option is chosen, one template list is loaded
 * for each present asset, and the whole selection falls back to the United States template if any
 * asset has no usable template. Accept checks the inputs in order and then opens
 * VsDVIRInspectionActivity with the chosen ids as extras.
 */
package helios.hos.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import apollo.hos.R;

import bussinessLogic.AssetBL;
import bussinessLogic.CustomDVIRTemplateBL;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import helios.hos.ui.activity.VsDVIRInspectionActivity;
import helios.hos.ui.activity.VsVehicleProfileActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import modelClasses.Asset;
import modelClasses.Driver;
import modelClasses.dvir.CustomDVIRTemplate;
import modelClasses.dvir.DVIRFormTemplate;
import modelClasses.dvir.DVIRFormType;
import modelClasses.dvir.DVIRProgress;
import modelClasses.dvir.DVIReviewer;

import utils.ActivityTransitionHelper;
import utils.KeyValue;
import utils.LocaleManager;
import utils.MySingleton;
import utils.Utils;

/**
 * The fields below are shared state between the dropdown listeners, which write them, and the
 * accept handler, which reads them when the inspection is started.
 */
public class VsNewDVIRDialogFragment extends DialogFragment {
    public static final String TAG = "VsNewDVIRDialogFragment";
    /**
     * Read from MySingleton each time configureDialogView runs; it may be null, and the inspector
     * list and inspector name extra handle that case.
     */
    private Driver activeDriver;
    /**
     * Stays null when there is no active driver, which makes accept stop at the first error.
     */
    private KeyValue inspector;
    /**
     * Holds the selected form-type entry; its id is sent as the TypeOfForm extra.
     */
    private KeyValue inspectionType;
    private ArrayList<KeyValue> inspectors;
    /**
     * Built-in template in effect. CUSTOM_TEMPLATE only while every present asset has a usable
     * custom template; any other choice resets it to the chosen built-in template.
     */
    private DVIRFormTemplate dvirFormTemplate = DVIRFormTemplate.UNITED_STATES;
    /**
     * Custom template picked for the tractor, or null. While null, the tractor extra carries
     * dvirFormTemplate's code instead, and the same holds for the three trailer fields.
     */
    private CustomDVIRTemplate tractorTemplateSelected = null;
    private CustomDVIRTemplate trailer1TemplateSelected = null;
    private CustomDVIRTemplate trailer2TemplateSelected = null;
    private CustomDVIRTemplate trailer3TemplateSelected = null;
    /**
     * Used to inflate the view, build adapters, show toasts and start activities. It is cast to
     * Activity in several places, so it must be an Activity.
     */
    protected Context context;

    /**
     * Stores the given context up front; onAttach keeps it instead of replacing it with the host's
     * context.
     */
    public VsNewDVIRDialogFragment(Context context) {
        this.context = context;
    }

    /**
     * No-argument constructor for when the fragment is recreated; onAttach then supplies the
     * context.
     */
    public VsNewDVIRDialogFragment() {
    }

    /**
     * Fills context only when no constructor argument set it, so a context passed in first wins.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (this.context == null) {
            this.context = context;
        }
    }

    /**
     * Builds the dialog window by hand: inflates layout(), wires it through configureDialogView,
     * removes the title bar, and sets the view as the content.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        setStyle(STYLE_NORMAL, R.style.CustomAlertDialog);
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Casts context to Activity to get its inflater; a non-Activity context fails here with a
        // ClassCastException.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View view = inflater.inflate(layout(), null);
        configureDialogView(view);

        // Title removal is requested before setContentView, the order the window feature call
        // needs.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        return dialog;
    }

    /**
     * When the fragment runs as a dialog, the view is already built in onCreateDialog, so the
     * superclass is used. When embedded, the layout is inflated and wired here instead.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getShowsDialog()) {
            return super.onCreateView(inflater, container, savedInstanceState);
        } else {
            View view = inflater.inflate(layout(), null);
            return configureDialogView(view);
        }
    }

    /**
     * Loads the driver and assets, then, only if the tractor asset exists, fills every field and
     * attaches the listeners. With no tractor asset the inflated view is returned unwired, so its
     * buttons do nothing. Returns the same view it was given.
     */
    protected View configureDialogView(View view) {

        // Assigned to the field so that the inspector list, the Canadian rule-set check and the
        // InspectorName extra all see the same driver.
        activeDriver = MySingleton.getInstance().getActiveDriver();
        Asset tractorAsset = AssetBL.GetAssetsById(MySingleton.getInstance().getVehicleProfile().getHosAssetId());
        // Each of the three trailer lookups runs only when the first trailer number in the vehicle
        // profile is non-empty; otherwise all three stay null. The lookup matches on home base,
        // trailer number and VIN, with two empty strings for the other fields.
        Asset trailer1Asset = !MySingleton.getInstance().getVehicleProfile().getTrailerNumber().isEmpty() ? AssetBL.GetAssetsByFields(
                MySingleton.getInstance().getVehicleProfile().getHosHomeBaseId(),
                MySingleton.getInstance().getVehicleProfile().getTrailerNumber(),
                MySingleton.getInstance().getVehicleProfile().getTrailerVin(), "", "") : null;
        // Same lookup for the second trailer's number and VIN, under the same first-trailer
        // condition.
        Asset trailer2Asset = !MySingleton.getInstance().getVehicleProfile().getTrailerNumber().isEmpty() ? AssetBL.GetAssetsByFields(
                MySingleton.getInstance().getVehicleProfile().getHosHomeBaseId(),
                MySingleton.getInstance().getVehicleProfile().getTrailerNumber2(),
                MySingleton.getInstance().getVehicleProfile().getTrailerVin2(), "", "") : null;
        // Same lookup for the third trailer's number and VIN; a null result leaves trailer 3 out
        // of the custom-template checks and the accept checks.
        Asset trailer3Asset = !MySingleton.getInstance().getVehicleProfile().getTrailerNumber().isEmpty() ? AssetBL.GetAssetsByFields(
                MySingleton.getInstance().getVehicleProfile().getHosHomeBaseId(),
                MySingleton.getInstance().getVehicleProfile().getTrailerNumber3(),
                MySingleton.getInstance().getVehicleProfile().getTrailerVin3(), "", "") : null;

        // Every view lookup, default value and listener below exists only inside this branch.
        if (tractorAsset != null) {
            TextInputLayout tilTractorNumber = view.findViewById(R.id.tilTractorNumber);
            TextInputLayout tilInspector = view.findViewById(R.id.tilInspector);
            AutoCompleteTextView actvInspector = view.findViewById(R.id.actvInspector);
            TextInputLayout tilTypeForm = view.findViewById(R.id.tilTypeForm);
            AutoCompleteTextView actvTypeForm = view.findViewById(R.id.actvTypeForm);
            TextInputLayout tilTemplateForm = view.findViewById(R.id.tilTemplateForm);
            AutoCompleteTextView actvTemplateForm = view.findViewById(R.id.actvTemplateForm);
            TextInputLayout tilCustomTemplateVehicle = view.findViewById(R.id.tilCustomTemplateVehicle);
            AutoCompleteTextView actvCustomTemplateVehicle = view.findViewById(R.id.actvCustomTemplateVehicle);
            TextInputLayout tilCustomTemplateTrailer1 = view.findViewById(R.id.tilCustomTemplateTrailer1);
            AutoCompleteTextView actvCustomTemplateTrailer1 = view.findViewById(R.id.actvCustomTemplateTrailer1);
            TextInputLayout tilCustomTemplateTrailer2 = view.findViewById(R.id.tilCustomTemplateTrailer2);
            AutoCompleteTextView actvCustomTemplateTrailer2 = view.findViewById(R.id.actvCustomTemplateTrailer2);
            TextInputLayout tilCustomTemplateTrailer3 = view.findViewById(R.id.tilCustomTemplateTrailer3);
            AutoCompleteTextView actvCustomTemplateTrailer3 = view.findViewById(R.id.actvCustomTemplateTrailer3);
            MaterialButton mbChangeTractor = view.findViewById(R.id.mbChangeTractor);
            MaterialButton mbCancel = view.findViewById(R.id.mbCancel);
            MaterialButton mbAccept = view.findViewById(R.id.mbAccept);

            // requireNonNull throws if the tractor number layout has no inner EditText, instead of
            // failing later on a null.
            Objects.requireNonNull(tilTractorNumber.getEditText()).setText(tractorAsset.getNumber());

            //Inspector
            inspectors = new ArrayList<>();
            // A driver shows as first name, space, last name, keyed by the DRIVER reviewer code.
            if (activeDriver != null) {
                inspectors.add(new KeyValue(DVIReviewer.DRIVER.getCode(), activeDriver.getFirstName() + " " + activeDriver.getLastName()));
            }
            // The list holds at most the active driver. Item 0 is read right after, only when the
            // list has that entry.
            actvInspector.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, inspectors));
            if (!inspectors.isEmpty()) {
                actvInspector.setText(actvInspector.getAdapter().getItem(0).toString(), false);
                inspector = inspectors.get(0);
            }

            //Types of forms
            ArrayList<KeyValue> typeFormArray = new ArrayList<>();
            // Order matters: index 0 is the default shown and stored, and index 1 is shown and
            // stored for Canadian rule sets.
            typeFormArray.add(new KeyValue(DVIRFormType.PRE_TRIP.getCode(), DVIRFormType.PRE_TRIP.getValue()));
            typeFormArray.add(new KeyValue(DVIRFormType.POST_TRIP.getCode(), DVIRFormType.POST_TRIP.getValue()));
            typeFormArray.add(new KeyValue(DVIRFormType.AD_HOC.getCode(), DVIRFormType.AD_HOC.getValue()));
            actvTypeForm.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, typeFormArray));
            // The false second argument sets the text without filtering, so the dropdown does not
            // pop open when the default is written.
            actvTypeForm.setText(actvTypeForm.getAdapter().getItem(0).toString(), false);
            inspectionType = typeFormArray.get(0);
            // Only a tap changes inspectionType. Setting the text in code, as the Canadian branch
            // below does, also assigns the field itself.
            actvTypeForm.setOnItemClickListener((parent, itemView, position, id) -> inspectionType = (KeyValue) parent.getItemAtPosition(position));

            //Template of forms
            ArrayList<KeyValue> templateFormArray = new ArrayList<>();
            // Order fixes the default: item 0 is the United States template, which is the fallback
            // shown and stored whenever the custom choice is undone.
            templateFormArray.add(new KeyValue(DVIRFormTemplate.UNITED_STATES.getCode(), getString(R.string.item_dvir_name_eu)));
            templateFormArray.add(new KeyValue(DVIRFormTemplate.CANADA_SCHEDULE_1.getCode(), getString(R.string.item_dvir_name_canada)));
            templateFormArray.add(new KeyValue(DVIRFormTemplate.CANADA_SCHEDULE_1_WITHOUT_CTPAT.getCode(), getString(R.string.item_dvir_name_canada_without_ctpat)));
            templateFormArray.add(new KeyValue(DVIRFormTemplate.CANADA_SCHEDULE_2.getCode(), getString(R.string.item_dvir_name_canada_2)));
            templateFormArray.add(new KeyValue(DVIRFormTemplate.CANADA_SCHEDULE_3.getCode(), getString(R.string.item_dvir_name_canada_3)));
            templateFormArray.add(new KeyValue(DVIRFormTemplate.CANADA_QUEBEC_LIST_1.getCode(), getString(R.string.item_dvir_quebec_lista1)));
            templateFormArray.add(new KeyValue(DVIRFormTemplate.CANADA_QUEBEC_LIST_2.getCode(), getString(R.string.item_dvir_quebec_lista2)));
            templateFormArray.add(new KeyValue(DVIRFormTemplate.CANADA_QUEBEC_LIST_3.getCode(), getString(R.string.item_dvir_quebec_lista3)));
            // The crane template is offered only under the SkyLab configuration.
            if (Utils.isSkyLabConfig())
                templateFormArray.add(new KeyValue(DVIRFormTemplate.CRANE.getCode(), getString(R.string.item_dvir_name_crane)));
            // The custom option is listed only when at least one custom template exists in
            // storage; the per-asset lists are checked later, when it is chosen.
            if (CustomDVIRTemplateBL.GetLastCustomDVIRTemplate() != null)
                templateFormArray.add(new KeyValue(DVIRFormTemplate.CUSTOM_TEMPLATE.getCode(), getString(R.string.item_dvir_custom_template)));

            actvTemplateForm.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, templateFormArray));
            actvTemplateForm.setText(actvTemplateForm.getAdapter().getItem(0).toString(), false);
            // Matches the text shown at item 0, so accepting without touching this dropdown uses
            // the United States template.
            dvirFormTemplate = DVIRFormTemplate.UNITED_STATES;

            // Runs on each template choice. For the custom option it rebuilds four asset dropdowns
            // and checks that each present asset can be served; for any other option it hides them
            // and clears every custom selection.
            actvTemplateForm.setOnItemClickListener((parent, itemView, position, id) -> {
                KeyValue keyValue = (KeyValue) parent.getItemAtPosition(position);
                boolean trailer1OK = false;
                boolean trailer2OK = false;
                boolean trailer3OK = false;
                boolean tractorOK = false;
                // The four flags start false on every choice, so nothing from a previous choice
                // carries over.
                if (keyValue.getId() == DVIRFormTemplate.CUSTOM_TEMPLATE.getCode()) {
                    dvirFormTemplate = DVIRFormTemplate.CUSTOM_TEMPLATE;
                    // The tractor list is fetched with type 0 for the tractor's subtype and the
                    // current language; the trailer lists below use type 1.
                    List<CustomDVIRTemplate> customDVIRTemplatesArray = CustomDVIRTemplateBL.GetAllTemplatesByTypeAndSubtype(0, tractorAsset.getSubtypeId(), LocaleManager.getLangId());

                    // An empty list leaves tractorOK false, which later undoes the whole custom
                    // choice.
                    if (customDVIRTemplatesArray.size() > 0) {
                        tractorTemplateSelected = null;
                        actvCustomTemplateVehicle.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, customDVIRTemplatesArray));
                        actvCustomTemplateVehicle.setOnItemClickListener((parentCustom, itemView1, position1, id1) -> tractorTemplateSelected = (CustomDVIRTemplate) parentCustom.getItemAtPosition(position1));

                        // A positive default id must match an active template in the list.
                        // Example: default 7 with template 7 inactive gives null, tractorOK stays
                        // false, and the custom choice is undone. A default of 0 or less needs no
                        // match, and the driver picks from the list.
                        if (tractorAsset.getDefaultCustomDVIRTemplateId() > 0) {
                            tractorTemplateSelected = GetCustomDVIRTemplateById(customDVIRTemplatesArray,tractorAsset.getDefaultCustomDVIRTemplateId());
                            if (tractorTemplateSelected != null) {
                                // The second argument is the AutoCompleteTextView filter flag,
                                // true only when the asset's restricted flag equals 1.
                                actvCustomTemplateVehicle.setText(tractorTemplateSelected.getTemplateName(), tractorAsset.getIsCustomDVIRRestricted() == 1);
                                tractorOK = true;
                            }
                        }
                        else
                            tractorOK = true;

                        // The field is shown only when the list had entries, even if the default
                        // check failed; the check below may hide it again.
                        tilCustomTemplateVehicle.setVisibility(View.VISIBLE);
                    } else {
                        tilCustomTemplateVehicle.setVisibility(View.GONE);
                    }

                    // Trailer 1 repeats the tractor steps with its own list, default and
                    // restricted flag. An absent trailer keeps its field hidden and is not
                    // checked.
                    if (trailer1Asset != null) {
                        customDVIRTemplatesArray = CustomDVIRTemplateBL.GetAllTemplatesByTypeAndSubtype(1, trailer1Asset.getSubtypeId(), LocaleManager.getLangId());

                        if (customDVIRTemplatesArray.size() > 0) {
                            trailer1TemplateSelected = null;
                            actvCustomTemplateTrailer1.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, customDVIRTemplatesArray));
                            actvCustomTemplateTrailer1.setOnItemClickListener((parentCustom, itemView1, position1, id1) -> trailer1TemplateSelected = (CustomDVIRTemplate) parentCustom.getItemAtPosition(position1));

                            if (trailer1Asset.getDefaultCustomDVIRTemplateId() > 0) {
                                trailer1TemplateSelected = GetCustomDVIRTemplateById(customDVIRTemplatesArray,trailer1Asset.getDefaultCustomDVIRTemplateId());

                                if (trailer1TemplateSelected != null) {
                                    actvCustomTemplateTrailer1.setText(trailer1TemplateSelected.getTemplateName(), trailer1Asset.getIsCustomDVIRRestricted() == 1);
                                    trailer1OK = true;
                                }
                            }
                            else
                                trailer1OK = true;

                            tilCustomTemplateTrailer1.setVisibility(View.VISIBLE);
                        } else {
                            tilCustomTemplateTrailer1.setVisibility(View.GONE);
                        }
                    } else
                        tilCustomTemplateTrailer1.setVisibility(View.GONE);

                    // Trailer 2 follows the same steps as trailer 1, with its own field and
                    // selection.
                    if (trailer2Asset != null) {
                        customDVIRTemplatesArray = CustomDVIRTemplateBL.GetAllTemplatesByTypeAndSubtype(1, trailer2Asset.getSubtypeId(), LocaleManager.getLangId());

                        if (customDVIRTemplatesArray.size() > 0) {
                            trailer2TemplateSelected = null;
                            actvCustomTemplateTrailer2.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, customDVIRTemplatesArray));
                            actvCustomTemplateTrailer2.setOnItemClickListener((parentCustom, itemView1, position1, id1) -> trailer2TemplateSelected = (CustomDVIRTemplate) parentCustom.getItemAtPosition(position1));

                            if (trailer2Asset.getDefaultCustomDVIRTemplateId() > 0) {
                                trailer2TemplateSelected = GetCustomDVIRTemplateById(customDVIRTemplatesArray, trailer2Asset.getDefaultCustomDVIRTemplateId());

                                if (trailer2TemplateSelected != null) {
                                    actvCustomTemplateTrailer2.setText(trailer2TemplateSelected.getTemplateName(), trailer2Asset.getIsCustomDVIRRestricted() == 1);
                                    trailer2OK = true;
                                }
                            }
                            else
                                trailer2OK = true;

                            tilCustomTemplateTrailer2.setVisibility(View.VISIBLE);
                        } else {
                            tilCustomTemplateTrailer2.setVisibility(View.GONE);
                        }
                    } else
                        tilCustomTemplateTrailer2.setVisibility(View.GONE);

                    // Trailer 3 follows the same steps, with its own field and selection.
                    if (trailer3Asset != null) {
                        customDVIRTemplatesArray = CustomDVIRTemplateBL.GetAllTemplatesByTypeAndSubtype(1, trailer3Asset.getSubtypeId(), LocaleManager.getLangId());

                        if (customDVIRTemplatesArray.size() > 0) {
                            trailer3TemplateSelected = null;
                            actvCustomTemplateTrailer3.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, customDVIRTemplatesArray));
                            actvCustomTemplateTrailer3.setOnItemClickListener((parentCustom, itemView1, position1, id1) -> trailer3TemplateSelected = (CustomDVIRTemplate) parentCustom.getItemAtPosition(position1));

                            if (trailer3Asset.getDefaultCustomDVIRTemplateId() > 0) {
                                trailer3TemplateSelected = GetCustomDVIRTemplateById(customDVIRTemplatesArray, trailer3Asset.getDefaultCustomDVIRTemplateId());

                                if (trailer3TemplateSelected != null) {
                                    actvCustomTemplateTrailer3.setText(trailer3TemplateSelected.getTemplateName(), trailer3Asset.getIsCustomDVIRRestricted() == 1);
                                    trailer3OK = true;
                                }
                            }
                            else
                                trailer3OK = true;

                            tilCustomTemplateTrailer3.setVisibility(View.VISIBLE);
                        } else {
                            tilCustomTemplateTrailer3.setVisibility(View.GONE);
                        }
                    } else
                        tilCustomTemplateTrailer3.setVisibility(View.GONE);

                    // Trailer flags count only for trailers that exist. Example: tractor OK,
                    // trailer 1 present with an empty list, trailers 2 and 3 absent, so this
                    // condition is true through trailer 1.
                    if ((!tractorOK)
                            || (trailer1Asset != null && !trailer1OK)
                            || (trailer2Asset != null && !trailer2OK)
                            || (trailer3Asset != null && !trailer3OK)) {
                        tilCustomTemplateVehicle.setVisibility(View.GONE);
                        tilCustomTemplateTrailer1.setVisibility(View.GONE);
                        tilCustomTemplateTrailer2.setVisibility(View.GONE);
                        tilCustomTemplateTrailer3.setVisibility(View.GONE);
                        // Only the first failing asset in tractor, trailer 1, 2, 3 order gets a
                        // toast, even if several fail.
                        if(!tractorOK)
                            Toast.makeText(context,R.string.missing_custom_template_for_tractor,Toast.LENGTH_LONG).show();
                        else if(trailer1Asset != null && !trailer1OK)
                            Toast.makeText(context,R.string.missing_custom_template_for_trailer_1,Toast.LENGTH_LONG).show();
                        else if(trailer2Asset != null && !trailer2OK)
                            Toast.makeText(context,R.string.missing_custom_template_for_trailer_2,Toast.LENGTH_LONG).show();
                        else if(trailer3Asset != null && !trailer3OK)
                            Toast.makeText(context,R.string.missing_custom_template_for_trailer_3,Toast.LENGTH_LONG).show();
                        // Restores both the shown text and the stored template to the United
                        // States default, so the field and dvirFormTemplate agree.
                        actvTemplateForm.setText(actvTemplateForm.getAdapter().getItem(0).toString(), false);
                        dvirFormTemplate = DVIRFormTemplate.UNITED_STATES;
                        tractorTemplateSelected = null;
                        trailer1TemplateSelected = null;
                        trailer2TemplateSelected = null;
                        trailer3TemplateSelected = null;
                    }
                } else {
                    // A built-in choice hides all custom fields and drops any custom selection, so
                    // the extras fall back to the built-in code.
                    tilCustomTemplateVehicle.setVisibility(View.GONE);
                    tilCustomTemplateTrailer1.setVisibility(View.GONE);
                    tilCustomTemplateTrailer2.setVisibility(View.GONE);
                    tilCustomTemplateTrailer3.setVisibility(View.GONE);
                    // Maps the chosen entry's code back to its enum value, which the accept
                    // handler sends as FormTemplateId.
                    dvirFormTemplate = DVIRFormTemplate.getDDVIRFormTemplate(keyValue.getId());
                    tractorTemplateSelected = null;
                    trailer1TemplateSelected = null;
                    trailer2TemplateSelected = null;
                    trailer3TemplateSelected = null;
                }
            });

            // Canadian rule sets start on index 1 and store it. Otherwise index 0 is shown again;
            // inspectionType already holds that entry from above.
            if (activeDriver == null || !Utils.isCanada(activeDriver.getRuleSet())) {
                actvTypeForm.setText(actvTypeForm.getAdapter().getItem(0).toString(), false);
            } else {
                actvTypeForm.setText(actvTypeForm.getAdapter().getItem(1).toString(), false);
                inspectionType = typeFormArray.get(1);
            }

            // Opens the vehicle profile screen with origin set to newDVIR, leaving this dialog
            // open.
            mbChangeTractor.setOnClickListener(v -> {
                Bundle b = new Bundle();
                b.putString("origin", "newDVIR");
                startActivity(new Intent(context, VsVehicleProfileActivity.class).putExtras(b));
                ActivityTransitionHelper.applyTransition((Activity) context, R.anim.pull_in_right, R.anim.push_out_left);
            });
            // requireNonNull throws if the fragment is not showing as a dialog.
            mbCancel.setOnClickListener(v -> Objects.requireNonNull(getDialog()).dismiss());

            // Errors are cleared first so only the current failure shows. The checks run in order
            // and only the first failing one sets an error; the activity starts only when all
            // pass.
            mbAccept.setOnClickListener(v -> {
                tilInspector.setError(null);
                tilTypeForm.setError(null);
                tilCustomTemplateVehicle.setError(null);
                tilCustomTemplateTrailer1.setError(null);
                tilCustomTemplateTrailer2.setError(null);
                tilCustomTemplateTrailer3.setError(null);

                // A null inspector or an empty form type puts an error on the inspector field.
                if (inspector == null || actvTypeForm.getText().toString().isEmpty()) {
                    tilInspector.setError(getString(R.string.select_inspection_type));
                } else if (actvTemplateForm.getText().toString().isEmpty()) {
                    tilTypeForm.setError(getString(R.string.text_select_type_form));
                } else if (dvirFormTemplate == DVIRFormTemplate.CUSTOM_TEMPLATE && actvCustomTemplateVehicle.getText().toString().isEmpty()) {
                    tilCustomTemplateVehicle.setError(getString(R.string.select_template_for_vehicle));
                } else if (dvirFormTemplate == DVIRFormTemplate.CUSTOM_TEMPLATE && trailer1Asset != null && actvCustomTemplateTrailer1.getText().toString().isEmpty()) {
                    tilCustomTemplateTrailer1.setError(getString(R.string.select_template_for_trailer) + "1");
                } else if (dvirFormTemplate == DVIRFormTemplate.CUSTOM_TEMPLATE && trailer2Asset != null && actvCustomTemplateTrailer2.getText().toString().isEmpty()) {
                    tilCustomTemplateTrailer2.setError(getString(R.string.select_template_for_trailer) + "2");
                } else if (dvirFormTemplate == DVIRFormTemplate.CUSTOM_TEMPLATE && trailer3Asset != null && actvCustomTemplateTrailer3.getText().toString().isEmpty()) {
                    tilCustomTemplateTrailer3.setError(getString(R.string.select_template_for_trailer) + "3");
                } else {
                    // Reaching here means any custom choice has text in every present asset's
                    // field.
                    Intent i = new Intent(context, VsDVIRInspectionActivity.class);
                    // A chosen custom template sends its own id; otherwise the built-in code goes
                    // to every asset slot. Example: with the United States template and no custom
                    // picks, all four slots and FormTemplateId carry the same code. Trailer slots
                    // are filled even when that trailer is absent.
                    i.putExtra("TractorTemplateId", tractorTemplateSelected != null ? tractorTemplateSelected.getTemplateId(): dvirFormTemplate.getCode());
                    i.putExtra("Trailer1TemplateId", trailer1TemplateSelected != null ? trailer1TemplateSelected.getTemplateId(): dvirFormTemplate.getCode());
                    i.putExtra("Trailer2TemplateId", trailer2TemplateSelected != null ? trailer2TemplateSelected.getTemplateId(): dvirFormTemplate.getCode());
                    i.putExtra("Trailer3TemplateId", trailer3TemplateSelected != null ? trailer3TemplateSelected.getTemplateId(): dvirFormTemplate.getCode());
                    i.putExtra("FormTemplateId", dvirFormTemplate.getCode());
                    i.putExtra("TypeOfInspector", inspector.getId());
                    i.putExtra("TypeOfForm", inspectionType.getId());
                    // Without an active driver the name is empty, though accept cannot get this
                    // far without an inspector.
                    i.putExtra("InspectorName", activeDriver != null ? activeDriver.getFirstName() + " " + activeDriver.getLastName() : "");
                    // Every new report starts with the certified-by-driver progress code.
                    i.putExtra("ReportProgress", DVIRProgress.CERTIFIED_BY_DRIVER.getCode());
                    startActivity(i);
                    // The dialog is dismissed after the activity starts, and then the slide
                    // transition is applied to the host Activity.
                    Objects.requireNonNull(getDialog()).dismiss();
                    ActivityTransitionHelper.applyTransition((Activity) context, R.anim.pull_in_right, R.anim.push_out_left);
                }
            });
        }
        return view;
    }

    /**
     * Linear scan that returns the first template whose id matches and whose active flag equals 1.
     * It returns null when there is no match or the match is inactive; with duplicates, the first
     * active one in list order wins.
     */
    public CustomDVIRTemplate GetCustomDVIRTemplateById(final List<CustomDVIRTemplate> templates, final int templateId) {

        for (final CustomDVIRTemplate templateInfo : templates) {
            if (templateInfo.getTemplateId() == templateId && templateInfo.getActive() == 1)
                return templateInfo;
        }

        return null;
    }

    /** The dialog's layout, which configureDialogView wires. */
    protected int layout() {
        return R.layout.dialog_vs_new_dvir;
    }

    /**
     * Passes straight through to DialogFragment.show with the same manager and tag.
     */
    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        super.show(manager, tag);
    }
}
