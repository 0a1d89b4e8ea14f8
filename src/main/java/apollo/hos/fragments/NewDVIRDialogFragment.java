/*
 * Offers a dialog for starting a vehicle inspection. It lets the driver pick a built-in form
 * template (US, Canadian schedules, Quebec lists, crane) or per-unit custom templates, plus an
 * inspector and a form type, then launches InspectionActivity with those choices as intent extras.
 * configureDialogView does all the work: it reads the current vehicle profile from the singleton
 * to find the tractor asset and up to three trailer assets, sets defaults, and wires listeners.
 * Either onCreateDialog or onCreateView calls it, depending on getShowsDialog. The custom-template
 * listener fills four spinners and writes the four selected-template fields and missingTemplate,
 * which the Continue handler later reads to validate and build the intent.
 */
package apollo.hos.fragments;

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
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import apollo.hos.InspectionActivity;
import apollo.hos.R;
import apollo.hos.VehicleProfileActivity;

import bussinessLogic.AssetBL;
import bussinessLogic.CustomDVIRTemplateBL;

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

import services.ApolloLogger;

import utils.KeyValue;
import utils.KeyValueSpinner;
import utils.LocaleManager;
import utils.MySingleton;
import utils.Utils;

public class NewDVIRDialogFragment extends DialogFragment {

    /**
     * Host used for inflation, adapters, toasts and intents; onCreateDialog and the change-profile
     * handler cast it to Activity, so it must be one. It comes from the first constructor or, when
     * still null, from onAttach.
     */
    protected Context context;
    /**
     * Used as the logger tag and as the prefix of the names sent with crash reports from the
     * spinner callbacks.
     */
    public static final String TAG = NewDVIRDialogFragment.class.getSimpleName();
    /**
     * Per-unit chosen template. The custom listener first sets these to the "Select" placeholder
     * or to the asset's default, and Continue then overwrites them with the spinner item or null.
     * Null makes Continue send the built-in form code for that unit instead of a template id.
     */
    private CustomDVIRTemplate tractorTemplateSelected = null;
    private CustomDVIRTemplate trailer1TemplateSelected = null;
    private CustomDVIRTemplate trailer2TemplateSelected = null;
    private CustomDVIRTemplate trailer3TemplateSelected = null;
    /**
     * Raised by the custom listener when a unit that is present has no usable template. Continue
     * refuses to go on while this is true and the custom option is checked. It is cleared at each
     * configureDialogView call and at the start of each listener run.
     */
    private boolean missingTemplate = false;


    /**
     * Takes the host directly so the field is set before onCreateDialog runs; onAttach then keeps
     * this value rather than replacing it.
     */
    public NewDVIRDialogFragment(Context context) {
        this.context = context;
    }

    /**
     * No-argument form for when the fragment is created without a host; context is then filled in
     * by onAttach.
     */
    public NewDVIRDialogFragment() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Only fills the field when the constructor did not, so a host given explicitly wins over
        // the attach context.
        if (this.context == null) {
            this.context = context;
        }
    }

    /**
     * Linear scan that returns the first template whose id matches and whose active flag is 1, or
     * null when none does. An inactive match is skipped, so an asset whose default template is
     * inactive ends up treated by the caller as having no usable template.
     */
    public CustomDVIRTemplate GetCustomDVIRTemplateById(List<CustomDVIRTemplate> templates, int templateId) {
        CustomDVIRTemplate result = null;
        for (CustomDVIRTemplate item : templates) {
            if(item.getTemplateId() == templateId && item.getActive() == 1) {
                result = item;
                break;
            }
        }

        return  result;
    }

    /**
     * Returns the index of the first entry with the same id as templateSelected, or 0 when none
     * matches; templateSelected must be non-null since it is dereferenced on every step. In the
     * lists built here index 0 is the "Select" placeholder, so no match falls back to it. Example:
     * [Select(-1), A(5), B(9)] searched for id 9 gives 2.
     */
    private int GetPositionOfTemplate(CustomDVIRTemplate templateSelected, List<CustomDVIRTemplate> templates) {
        int result = 0;

        for(int i = 0; i < templates.size(); i++){
            if(templates.get(i).getTemplateId() == templateSelected.getTemplateId()) {
                result = i;
                break;
            }
        }

        return result;
    }

    /**
     * Configures the inflated view in place and returns that same view. Assets are resolved once
     * here and captured by the listeners, so a profile change after the dialog opens is not seen
     * until it is rebuilt.
     */
    protected View configureDialogView(View v) {
        Spinner spInspector = v.findViewById(R.id.spInspector);
        Spinner spTypeForm = v.findViewById(R.id.spTypeForm);
        RadioButton rbDvirEu = v.findViewById(R.id.rb_dvir_eu);
        RadioButton rbDvirCanada1 = v.findViewById(R.id.rb_dvir_canada1);
        RadioButton rbCanadaS12 = v.findViewById(R.id.rb_dvir_canada_without_ctpat);
        RadioButton rbCanadaS2 = v.findViewById(R.id.rb_dvir_canada_shcedule_2);
        RadioButton rbCanadaS3 = v.findViewById(R.id.rb_dvir_canada_shcedule_3);
        RadioButton rbCanadaQuebec = v.findViewById(R.id.rb_dvir_canada2);
        RadioButton rbDvirCranes = v.findViewById(R.id.rb_dvir_crane);
        RadioButton rbDvirCustom = v.findViewById(R.id.rb_dvir_custom_template);
        LinearLayout llQuebecOptions = v.findViewById(R.id.llQuebecOptions);
        LinearLayout llCustomOptionsLayout = v.findViewById(R.id.llCustomOptions);
        RadioButton rbDvirList1 = v.findViewById(R.id.rb_dvir_list_1);
        RadioButton rbDvirList2 = v.findViewById(R.id.rb_dvir_list_2);
        RadioButton rbDvirList3 = v.findViewById(R.id.rb_dvir_list_3);
        LinearLayout llVehicleTemplate = v.findViewById(R.id.llVehicleTemplate);
        LinearLayout llTrailer1Template = v.findViewById(R.id.llTrailer1Template);
        LinearLayout llTrailer2Template = v.findViewById(R.id.llTrailer2Template);
        LinearLayout llTrailer3Template = v.findViewById(R.id.llTrailer3Template);
        Spinner spVehicleTemplate = v.findViewById(R.id.spVehicleTemplate);
        Spinner spTrailer1Template = v.findViewById(R.id.spTrailer1Template);
        Spinner spTrailer2Template = v.findViewById(R.id.spTrailer2Template);
        Spinner spTrailer3Template = v.findViewById(R.id.spTrailer3Template);
        Button btnCancel = v.findViewById(R.id.btnCancel);
        Button btnChangeProfile = v.findViewById(R.id.btnChangeProfile);
        Button btnContinue = v.findViewById(R.id.btnContinue);

        // The tractor is looked up only for a positive HOS asset id; otherwise it is null, its
        // template list stays empty and the custom option reports the tractor as missing.
        int assetId = MySingleton.getInstance().getVehicleProfile().getHosAssetId();
        Asset tractorSelected = assetId > 0 ? AssetBL.GetAssetsById(MySingleton.getInstance().getVehicleProfile().getHosAssetId()) : null;
        // Trailers are found by home base, number and VIN. All three lookups run only when the
        // first trailer number is non-empty, so getTrailerNumber must not return null; otherwise
        // all three stay null and no trailer rows are shown.
        Asset trailer1Selected = !MySingleton.getInstance().getVehicleProfile().getTrailerNumber().isEmpty() ?
                AssetBL.GetAssetsByFields(
                        MySingleton.getInstance().getVehicleProfile().getHosHomeBaseId(),
                        MySingleton.getInstance().getVehicleProfile().getTrailerNumber(),MySingleton.getInstance().getVehicleProfile().getTrailerVin(), "", "") : null;
        Asset trailer2Selected = !MySingleton.getInstance().getVehicleProfile().getTrailerNumber().isEmpty() ?
                AssetBL.GetAssetsByFields(
                        MySingleton.getInstance().getVehicleProfile().getHosHomeBaseId(),
                        MySingleton.getInstance().getVehicleProfile().getTrailerNumber2(),MySingleton.getInstance().getVehicleProfile().getTrailerVin2(), "", "") : null;
        Asset trailer3Selected = !MySingleton.getInstance().getVehicleProfile().getTrailerNumber().isEmpty() ?
                AssetBL.GetAssetsByFields(
                        MySingleton.getInstance().getVehicleProfile().getHosHomeBaseId(),
                        MySingleton.getInstance().getVehicleProfile().getTrailerNumber3(),MySingleton.getInstance().getVehicleProfile().getTrailerVin3(), "", "") : null;

        // Reset for the fresh view so a flag left from an earlier configuration cannot block
        // Continue.
        missingTemplate = false;

        // Checking Quebec makes list 1 the default and reveals the list choices; unchecking hides
        // them. Continue reads the list buttons only while Quebec is checked.
        rbCanadaQuebec.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    rbDvirList1.setChecked(true);
                    llQuebecOptions.setVisibility(View.VISIBLE);
                }
                else {
                    llQuebecOptions.setVisibility(View.GONE);
                }
            }
        });

        // Built once and attached to the custom radio. On check it rebuilds every unit's template
        // spinner, preselects defaults and decides whether any unit lacks a template. Unchecking
        // only hides the options; the fields keep their values until Continue reassigns them.
        CompoundButton.OnCheckedChangeListener rbDvirCustomOnCheckedChageListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Cleared first so a unit reported missing on an earlier check does not stay
                // flagged once the data has changed.
                missingTemplate = false;

                if(isChecked) {
                    boolean tractorTemplate = false;
                    boolean trailer1Template = false;
                    boolean trailer2Template = false;
                    boolean trailer3Template = false;

                    // Calling setChecked(true) on a button already checked does not fire the
                    // listener again, so this does not recurse.
                    rbDvirCustom.setChecked(true);
                    llCustomOptionsLayout.setVisibility(View.VISIBLE);
                    // One shared placeholder with id -1, inserted at position 0 of every list.
                    // Continue treats position 0 as "nothing chosen" for units that are not
                    // restricted.
                    CustomDVIRTemplate templateSelect = new CustomDVIRTemplate();
                    templateSelect.setTemplateId(-1);
                    templateSelect.setTemplateName(getString(R.string.select));

                    // Tractors are queried with type 0 and trailers with type 1, each by the
                    // asset's subtype and the current language. A missing tractor yields an empty
                    // list.
                    List<CustomDVIRTemplate> vehicleTemplates = tractorSelected != null ? CustomDVIRTemplateBL.GetAllTemplatesByTypeAndSubtype(0, tractorSelected.getSubtypeId(), LocaleManager.getLangId()) : new ArrayList<>();

                    // A non-empty list marks the unit as having a template. That holds unless the
                    // asset names a default that the active-only lookup below cannot find, which
                    // turns the flag back to false.
                    if(vehicleTemplates.size() > 0) {
                        vehicleTemplates.add(0, templateSelect);
                        tractorTemplateSelected = templateSelect;
                        spVehicleTemplate.setAdapter(new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, vehicleTemplates));
                        tractorTemplate = true;

                        // With a default id, the selection becomes that template, or null when it
                        // is missing or inactive. A restriction flag of 1 disables the spinner so
                        // the driver cannot move off the default.
                        if (tractorSelected.getDefaultCustomDVIRTemplateId() > 0) {
                            tractorTemplateSelected = GetCustomDVIRTemplateById(vehicleTemplates, tractorSelected.getDefaultCustomDVIRTemplateId());
                            spVehicleTemplate.setEnabled(tractorSelected.getIsCustomDVIRRestricted() == 1 ? false : true);
                            if (tractorTemplateSelected == null) {
                                tractorTemplate = false;
                            }
                            else {
                                tractorTemplate = true;
                                // Points the spinner at the default; if the id were absent the
                                // helper's 0 would leave the placeholder shown.
                                spVehicleTemplate.setSelection(GetPositionOfTemplate(tractorTemplateSelected, vehicleTemplates));
                            }
                        }
                        llVehicleTemplate.setVisibility(View.VISIBLE);
                    }
                    else {
                        llVehicleTemplate.setVisibility(View.GONE);
                    }
                    // Same steps as the tractor, with trailer type 1. A trailer with no asset is
                    // skipped and never counts as missing, unlike the tractor.
                    if(trailer1Selected != null) {
                        List<CustomDVIRTemplate> trailer1Templates = CustomDVIRTemplateBL.GetAllTemplatesByTypeAndSubtype(1, trailer1Selected.getSubtypeId(), LocaleManager.getLangId());

                        if(trailer1Templates.size() > 0) {
                            trailer1Templates.add(0, templateSelect);
                            trailer1TemplateSelected = templateSelect;
                            spTrailer1Template.setAdapter(new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, trailer1Templates));
                            trailer1Template = true;

                            if (trailer1Selected.getDefaultCustomDVIRTemplateId() > 0) {
                                trailer1TemplateSelected = GetCustomDVIRTemplateById(trailer1Templates, trailer1Selected.getDefaultCustomDVIRTemplateId());
                                spTrailer1Template.setEnabled(trailer1Selected.getIsCustomDVIRRestricted() == 1 ? false : true);
                                if (trailer1TemplateSelected == null) {
                                    trailer1Template = false;
                                }
                                else {
                                    trailer1Template = true;
                                    spTrailer1Template.setSelection(GetPositionOfTemplate(trailer1TemplateSelected, trailer1Templates));
                                }
                            }
                            llTrailer1Template.setVisibility(View.VISIBLE);
                        }
                        else {
                            llTrailer1Template.setVisibility(View.GONE);
                        }
                    }
                    else {
                        llTrailer1Template.setVisibility(View.GONE);
                    }
                    if(trailer2Selected != null) {
                        List<CustomDVIRTemplate> trailer2Templates = CustomDVIRTemplateBL.GetAllTemplatesByTypeAndSubtype(1, trailer2Selected.getSubtypeId(), LocaleManager.getLangId());

                        if(trailer2Templates.size() > 0) {
                            trailer2Templates.add(0, templateSelect);
                            trailer2TemplateSelected = templateSelect;
                            spTrailer2Template.setAdapter(new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, trailer2Templates));
                            trailer2Template = true;

                            if (trailer2Selected.getDefaultCustomDVIRTemplateId() > 0) {
                                trailer2TemplateSelected = GetCustomDVIRTemplateById(trailer2Templates, trailer2Selected.getDefaultCustomDVIRTemplateId());
                                spTrailer2Template.setEnabled(trailer2Selected.getIsCustomDVIRRestricted() == 1 ? false : true);
                                if (trailer2TemplateSelected == null) {
                                    trailer2Template = false;
                                }
                                else {
                                    trailer2Template = true;
                                    spTrailer2Template.setSelection(GetPositionOfTemplate(trailer2TemplateSelected, trailer2Templates));
                                }
                            }
                            llTrailer2Template.setVisibility(View.VISIBLE);
                        }
                        else {
                            llTrailer2Template.setVisibility(View.GONE);
                        }
                    }
                    else {
                        llTrailer2Template.setVisibility(View.GONE);
                    }
                    if(trailer3Selected != null) {
                        List<CustomDVIRTemplate> trailer3Templates = CustomDVIRTemplateBL.GetAllTemplatesByTypeAndSubtype(1, trailer3Selected.getSubtypeId(), LocaleManager.getLangId());

                        if(trailer3Templates.size() > 0) {
                            trailer3Templates.add(0, templateSelect);
                            trailer3TemplateSelected = templateSelect;
                            spTrailer3Template.setAdapter(new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, trailer3Templates));
                            trailer3Template = true;

                            if (trailer3Selected.getDefaultCustomDVIRTemplateId() > 0) {
                                trailer3TemplateSelected = GetCustomDVIRTemplateById(trailer3Templates, trailer3Selected.getDefaultCustomDVIRTemplateId());
                                spTrailer3Template.setEnabled(trailer3Selected.getIsCustomDVIRRestricted() == 1 ? false : true);
                                if (trailer3TemplateSelected == null) {
                                    trailer3Template = false;
                                }
                                else {
                                    trailer3Template = true;
                                    spTrailer3Template.setSelection(GetPositionOfTemplate(trailer3TemplateSelected, trailer3Templates));
                                }
                            }
                            llTrailer3Template.setVisibility(View.VISIBLE);
                        }
                        else {
                            llTrailer3Template.setVisibility(View.GONE);
                        }
                    }
                    else {
                        llTrailer3Template.setVisibility(View.GONE);
                    }
                    // If any present unit lacks a template, all four rows are hidden and only the
                    // first missing unit is reported, checked in the order tractor, trailer 1, 2,
                    // 3. Example: tractor fine, no trailer 1 asset, trailer 2 present with an
                    // empty list gives the trailer 2 message and sets missingTemplate.
                    if (
                            tractorTemplate == false
                                    || (trailer1Selected != null && trailer1Template == false)
                                    || (trailer2Selected != null && trailer2Template == false)
                                    || (trailer3Selected != null && trailer3Template == false)) {

                        llVehicleTemplate.setVisibility(View.GONE);
                        llTrailer1Template.setVisibility(View.GONE);
                        llTrailer2Template.setVisibility(View.GONE);
                        llTrailer3Template.setVisibility(View.GONE);

                        if ( tractorTemplate == false ) {
                            missingTemplate = true;
                            Toast.makeText(context, getString(R.string.missing_custom_template_for_tractor), Toast.LENGTH_LONG).show();
                        }
                        else if (trailer1Selected != null && trailer1Template == false) {
                            missingTemplate = true;
                            Toast.makeText(context, getString(R.string.missing_custom_template_for_trailer_1), Toast.LENGTH_LONG).show();
                        }
                        else if (trailer2Selected != null && trailer2Template == false) {
                            missingTemplate = true;
                            Toast.makeText(context, getString(R.string.missing_custom_template_for_trailer_2), Toast.LENGTH_LONG).show();
                        }
                        else if (trailer3Selected != null && trailer3Template == false) {
                            missingTemplate = true;
                            Toast.makeText(context, getString(R.string.missing_custom_template_for_trailer_3), Toast.LENGTH_LONG).show();
                        }
                    }
                }
                else {
                    llCustomOptionsLayout.setVisibility(View.GONE);
                }
            }
        };
        // Attached before any radio is set, so the default selection below goes through the normal
        // listeners.
        rbDvirCustom.setOnCheckedChangeListener(rbDvirCustomOnCheckedChageListener);

        // The custom option is offered only when GetLastCustomDVIRTemplate returns a template;
        // otherwise the button is gone and Continue never sees it checked.
        if ( CustomDVIRTemplateBL.GetLastCustomDVIRTemplate() != null ) {
            rbDvirCustom.setVisibility(View.VISIBLE);
        } else {
            rbDvirCustom.setVisibility(View.GONE);
        }

        // Canada schedule 1 is the default only with an active driver on a Canadian rule set.
        // Having no driver, or any other rule set, gives the US form.
        if ( MySingleton.getInstance().getActiveDriver() == null || !Utils.isCanada(MySingleton.getInstance().getActiveDriver().getRuleSet()) ) {
            rbDvirEu.setChecked(true);
        } else {
            rbDvirCanada1.setChecked(true);
        }

        // The crane form is shown only under the configuration Utils.isSkyLabConfig reports.
        if ( Utils.isSkyLabConfig() ) {
            rbDvirCranes.setVisibility(View.VISIBLE);
        } else {
            rbDvirCranes.setVisibility(View.GONE);
        }

        Driver driver = MySingleton.getInstance().getActiveDriver();
        // The inspector list holds only the active driver under the DRIVER code, and is empty
        // without a driver. In that case Continue finds no selected inspector and stops.
        List<KeyValue> inspectors = new ArrayList<>();
        if(driver != null) {
            inspectors.add(new KeyValue(DVIReviewer.DRIVER.getCode(), driver.getFirstName() + " " + driver.getLastName()) );
        }

        KeyValueSpinner keyValueSpinner = new KeyValueSpinner(context, inspectors);
        spInspector.setAdapter(keyValueSpinner);
        // Selection is posted so it runs after the adapter is in place and the spinner is laid
        // out. Any exception is sent to Crashlytics and the app logger instead of being thrown on
        // the UI thread.
        spInspector.post(new Runnable(){
            @Override
            public void run() {
                try {
                    int index = ((KeyValueSpinner) spInspector.getAdapter()).getIndexById(DVIReviewer.DRIVER.getCode());
                    if(index != -1) {
                        spInspector.setSelection(index);
                    }
                } catch (Exception e) {
                    String name = TAG + ".spInspector.post: ";
                    Utils.SendErrorToFirebaseCrashlytics(name, e.getMessage() );
                    ApolloLogger.getInstance().e(TAG, "Exception", e);
                }
            }
        });

        // Three form types, in pre-trip, post-trip, ad hoc order; pre-trip is preselected by the
        // posted lookup below.
        List<KeyValue> typeForms = new ArrayList<>();
        typeForms.add( new KeyValue( DVIRFormType.PRE_TRIP.getCode(), DVIRFormType.PRE_TRIP.getValue() ));
        typeForms.add( new KeyValue( DVIRFormType.POST_TRIP.getCode(), DVIRFormType.POST_TRIP.getValue() ));
        typeForms.add( new KeyValue( DVIRFormType.AD_HOC.getCode(), DVIRFormType.AD_HOC.getValue() ));

        KeyValueSpinner keyValueSpinner2 = new KeyValueSpinner(context, typeForms);
        spTypeForm.setAdapter(keyValueSpinner2);
        spTypeForm.post(new Runnable(){
            @Override
            public void run() {
                try {
                    int index = ((KeyValueSpinner) spTypeForm.getAdapter()).getIndexById(DVIRFormType.PRE_TRIP.getCode());
                    if(index != -1) {
                        spTypeForm.setSelection(index);
                    }
                } catch (Exception e) {
                    String name = TAG + ".spTypeForm.post: ";
                    Utils.SendErrorToFirebaseCrashlytics(name, e.getMessage() );
                    ApolloLogger.getInstance().e(TAG, "Exception", e);
                }
            }
        });

        btnCancel.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getDialog is non-null only when the fragment is shown as a dialog.
                getDialog().dismiss();
            }
        });

        // Leaves the DVIR screen entirely: closes the dialog, opens the vehicle profile with
        // origin "dvir_reports" and finishes the host activity, which again needs context to be an
        // Activity.
        btnChangeProfile.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
                Intent intent = new Intent(context, VehicleProfileActivity.class);
                intent.putExtra("origin", "dvir_reports");
                startActivity(intent);
                ((Activity)context).finish();
            }
        });

        btnContinue.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts at the US form and applies each checked radio in turn, so a later match
                // overrides an earlier one and custom, checked last, wins. With nothing checked
                // the US form is used. Under Quebec, a list button that is not checked leaves the
                // value from the earlier checks.
                DVIRFormTemplate templateForm = DVIRFormTemplate.UNITED_STATES;
                if(rbDvirEu != null && rbDvirEu.isChecked()) {
                    templateForm = DVIRFormTemplate.UNITED_STATES;
                }
                if(rbDvirCanada1 != null && rbDvirCanada1.isChecked()) {
                    templateForm = DVIRFormTemplate.CANADA_SCHEDULE_1;
                }
                if(rbCanadaS12 != null && rbCanadaS12.isChecked()) {
                    templateForm = DVIRFormTemplate.CANADA_SCHEDULE_1_WITHOUT_CTPAT;
                }
                if(rbCanadaS2 != null && rbCanadaS2.isChecked()) {
                    templateForm = DVIRFormTemplate.CANADA_SCHEDULE_2;
                }
                if(rbCanadaS3 != null && rbCanadaS3.isChecked()) {
                    templateForm = DVIRFormTemplate.CANADA_SCHEDULE_3;
                }
                if(rbCanadaQuebec != null && rbCanadaQuebec.isChecked()) {
                    if(rbDvirList1 != null && rbDvirList1.isChecked()) {
                        templateForm = DVIRFormTemplate.CANADA_QUEBEC_LIST_1;
                    }
                    if(rbDvirList2 != null && rbDvirList2.isChecked()) {
                        templateForm = DVIRFormTemplate.CANADA_QUEBEC_LIST_2;
                    }
                    if(rbDvirList3 != null && rbDvirList3.isChecked()) {
                        templateForm = DVIRFormTemplate.CANADA_QUEBEC_LIST_3;
                    }
                }
                if(rbDvirCranes != null && rbDvirCranes.isChecked()) {
                    templateForm = DVIRFormTemplate.CRANE;
                }
                if (rbDvirCustom != null && rbDvirCustom.isChecked()) {
                    templateForm = DVIRFormTemplate.CUSTOM_TEMPLATE;
                }
                KeyValue formSelected = (KeyValue) spTypeForm.getSelectedItem();
                KeyValue inspectorSelected = (KeyValue) spInspector.getSelectedItem();

                // Fails only when the inspector spinner is empty, which happens when there was no
                // active driver.
                if (inspectorSelected == null) {
                    Toast.makeText(context, getString(R.string.select_inspection_type), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The custom checks stop at the first failure, in this order: the missing-template
                // flag, then the tractor, then trailers 1 to 3 left on the placeholder. Restricted
                // units skip the placeholder check because their spinner is locked. Trailer
                // messages append the unit number, e.g. "...2".
                boolean customTemplateChecked = rbDvirCustom.isChecked();
                if ( customTemplateChecked && missingTemplate) {
                    Toast.makeText(context, getString(R.string.select_other_template_form), Toast.LENGTH_SHORT).show();
                    return;
                }
                else if ( customTemplateChecked && (tractorSelected.getIsCustomDVIRRestricted() == 0 && spVehicleTemplate.getSelectedItemPosition() == 0)) {
                    Toast.makeText(context, getString(R.string.select_template_for_vehicle), Toast.LENGTH_SHORT).show();
                    return;
                }
                else if ( customTemplateChecked && (trailer1Selected != null && trailer1Selected.getIsCustomDVIRRestricted() == 0 && spTrailer1Template.getSelectedItemPosition() == 0)) {
                    Toast.makeText(context, getString(R.string.select_template_for_trailer) + "1", Toast.LENGTH_SHORT).show();
                    return;
                }
                else if ( customTemplateChecked && (trailer2Selected != null && trailer2Selected.getIsCustomDVIRRestricted() == 0 && spTrailer2Template.getSelectedItemPosition() == 0)) {
                    Toast.makeText(context, getString(R.string.select_template_for_trailer) + "2", Toast.LENGTH_SHORT).show();
                    return;
                }
                else if ( customTemplateChecked && (trailer3Selected != null && trailer3Selected.getIsCustomDVIRRestricted() == 0 && spTrailer3Template.getSelectedItemPosition() == 0)) {
                    Toast.makeText(context, getString(R.string.select_template_for_trailer) + "3", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Each unit resolves to null when custom is not checked, or when its spinner is at
                // or before the placeholder and the unit is not restricted; otherwise the
                // spinner's current item is taken. Position -1 covers a spinner with no adapter or
                // no selection.
                if (customTemplateChecked && spVehicleTemplate.getSelectedItemPosition() <= 0 && (tractorSelected == null || tractorSelected.getIsCustomDVIRRestricted() != 1) ) {
                    tractorTemplateSelected = null;
                }
                else if ( customTemplateChecked ) {
                    tractorTemplateSelected = (CustomDVIRTemplate) spVehicleTemplate.getSelectedItem();
                }
                else {
                    tractorTemplateSelected = null;
                }
                // A missing trailer asset always resolves to null here, whatever its spinner
                // shows.
                if ( customTemplateChecked && (trailer1Selected == null || spTrailer1Template.getSelectedItemPosition() <=0) && ( trailer1Selected == null || trailer1Selected.getIsCustomDVIRRestricted() != 1) ) {
                    trailer1TemplateSelected = null;
                }
                else if ( customTemplateChecked ) {
                    trailer1TemplateSelected = (CustomDVIRTemplate) spTrailer1Template.getSelectedItem();
                }
                else {
                    trailer1TemplateSelected = null;
                }
                if (customTemplateChecked && (trailer2Selected == null || spTrailer2Template.getSelectedItemPosition() <=0) && ( trailer2Selected == null || trailer2Selected.getIsCustomDVIRRestricted() != 1 )  ) {
                    trailer2TemplateSelected = null;
                }
                else if ( customTemplateChecked ) {
                    trailer2TemplateSelected = (CustomDVIRTemplate) spTrailer2Template.getSelectedItem();
                }
                else {
                    trailer2TemplateSelected = null;
                }
                if (customTemplateChecked && (trailer3Selected == null || spTrailer3Template.getSelectedItemPosition() <=0) && (trailer3Selected == null || trailer3Selected.getIsCustomDVIRRestricted() != 1 ) ) {
                    trailer3TemplateSelected = null;
                }
                else if ( customTemplateChecked ) {
                    trailer3TemplateSelected = (CustomDVIRTemplate) spTrailer3Template.getSelectedItem();
                }
                else {
                    trailer3TemplateSelected = null;
                }

                // Each unit's extra carries its chosen template id, or else the built-in form's
                // code. Example: US form with custom unchecked puts the US code in all four
                // template extras and in FormTemplateId.
                Intent i = new Intent( context, InspectionActivity.class );
                i.putExtra("TractorTemplateId", tractorTemplateSelected != null ? tractorTemplateSelected.getTemplateId() : templateForm.getCode());
                i.putExtra("Trailer1TemplateId", trailer1TemplateSelected != null ? trailer1TemplateSelected.getTemplateId() : templateForm.getCode());
                i.putExtra("Trailer2TemplateId", trailer2TemplateSelected != null ? trailer2TemplateSelected.getTemplateId() : templateForm.getCode());
                i.putExtra("Trailer3TemplateId", trailer3TemplateSelected != null ? trailer3TemplateSelected.getTemplateId() : templateForm.getCode());
                i.putExtra("TypeOfInspector", inspectorSelected.getId() );
                i.putExtra("TypeOfForm", formSelected.getId() );
                i.putExtra("FormTemplateId", templateForm.getCode() );
                // The report starts as certified by the driver, and the inspector name is the
                // driver's full name, or empty without a driver.
                i.putExtra("InspectorName", (driver != null) ? driver.getFirstName() + " " + driver.getLastName() : "");
                i.putExtra("ReportProgress", DVIRProgress.CERTIFIED_BY_DRIVER.getCode() );
                startActivity(i);
                // requireNonNull turns a missing dialog into an immediate NullPointerException
                // rather than a later one.
                Objects.requireNonNull(getDialog()).dismiss();
            }
        });

        return  v;
    }

    /**
     * Inflates through the host activity's inflater with no parent, configures the view and
     * installs it as untitled dialog content. Because onCreateView defers to super in dialog mode,
     * the view is configured once per creation.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        View v = ((Activity) context).getLayoutInflater().inflate(layout(), null);
        v = configureDialogView( v);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(v);

        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // In dialog mode the content comes from onCreateDialog, so this defers to the default.
        // When embedded, the layout is inflated and configured here instead.
        if (getShowsDialog()) {
            return super.onCreateView(inflater, container, savedInstanceState);
        } else {
            View v = inflater.inflate(layout(), null);
            v = configureDialogView( v);

            return v;
        }
    }

    /** The dialog's layout, which configureDialogView wires. */
    protected int layout() {
        // Both creation paths inflate this id, so any override must supply a layout holding every
        // view id configureDialogView looks up.
        return R.layout.custom_list_dvir_new;
    }

    /**
     * Only delegates to the framework's show; the tag given is the one the fragment is registered
     * under.
     */
    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        super.show(manager, tag);
    }
}
