package apollo.hos;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import modelClasses.AssetSubtype;
import modelClasses.dvir.CustomDVIRTemplate;

import services.ApolloLogger;

import utils.Core;
import utils.KeyValue;
import utils.Utils;
import utils.WindowInsetsHelper;

/**
 * Save handler of the edit-vehicle dialog. It reads the form and clears old errors. Then it
 * validates and either asks for confirmation or creates the tractor or trailer.
 */
class VehicleProfileActivity$18$6
    implements android.view.View.OnClickListener
{

    final VehicleProfileActivity$18 this$1;
    final EditText val$etTractorNumber;
    final EditText val$etTractorPlate;
    final Spinner val$spAssetSubtype;
    final Spinner val$spFormTemplate;
    final Spinner val$spFuelType;
    final Spinner val$spTractorState;
    final TextView val$tvMessage;

    public VehicleProfileActivity$18$6(VehicleProfileActivity$18 outer, EditText etTractorNumber, EditText etTractorPlate,
            Spinner spFuelType, Spinner spTractorState, Spinner spAssetSubtype, Spinner spFormTemplate, TextView tvMessage)
    {
        this$1 = outer;
        val$etTractorNumber = etTractorNumber;
        val$etTractorPlate = etTractorPlate;
        val$spFuelType = spFuelType;
        val$spTractorState = spTractorState;
        val$spAssetSubtype = spAssetSubtype;
        val$spFormTemplate = spFormTemplate;
        val$tvMessage = tvMessage;
    }

    @Override
    public void onClick(View v)
    {
        ApolloLogger.getInstance().d("VehicleProfileActivity", "alertDialogOdometer::onClick");
        try
        {
            VehicleProfileActivity activity = this$1.this$0;
            String tractorNumber = val$etTractorNumber.getText().toString().trim();
            // The VIN is normalized before any length or lookup check, so the 17-character rule
            // applies to the normalized form.
            final String vin = Utils.normalizeVin(activity.etTractorVIN.getText().toString());
            final String tractorPlate = val$etTractorPlate.getText().toString().trim();
            // Casts assume the spinners have a selection. A null here throws, and the catch at the
            // end shows the not-saved message.
            final int fuelTypeId = ((KeyValue)val$spFuelType.getSelectedItem()).getId();
            final String tractorRegistrationState = ((KeyValue)val$spTractorState.getSelectedItem()).getValue();
            // Subtype and template default to 0 when their spinner has no selection, e.g. after
            // the template adapter was set to null.
            int idSubtype = 0;
            if(val$spAssetSubtype.getSelectedItem() != null)
                idSubtype = ((AssetSubtype)val$spAssetSubtype.getSelectedItem()).getSubtypeId();
            int idFormTemplate = 0;
            if(val$spFormTemplate.getSelectedItem() != null)
                idFormTemplate = ((CustomDVIRTemplate)val$spFormTemplate.getSelectedItem()).getTemplateId();
            // Clears the error state left by a previous click, because every check below can only
            // set it to true.
            activity.error = false;
            activity.tvConfirmation.setText("");
            val$etTractorNumber.setError(null);
            activity.etTractorVIN.setError(null);
            val$etTractorPlate.setError(null);
            val$tvMessage.setText("");
            if(this$1.val$type == Core.AssetType.ASSET_TRACTOR.ordinal())
            {
                activity.assetNew = activity.findToValidateTractor(tractorNumber, vin, tractorPlate);
                if(activity.assetNew != null)
                {
                    // VINs are compared with dashes removed. A match on number or VIN offers to
                    // reuse the existing asset, which is marked by-carrier and selected before the
                    // prompt opens.
                    if(activity.assetNew.getNumber().equals(tractorNumber) || activity.assetNew.getVin().replace("-", "").equals(vin.replace("-","")))
                    {
                        activity.assetNew.setByCarrier(true);
                        activity.assetNew.setSelected(true);
                        AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
                        builder.setCancelable(true).setTitle("").setMessage(activity.getString(R.string.text_tractor_by_carrier)).setPositiveButton(activity.getString(R.string.continue_tag),
                                new VehicleProfileActivity$18$6$2(this, tractorNumber, vin, tractorPlate, fuelTypeId, tractorRegistrationState, idSubtype, idFormTemplate))
                                .setNegativeButton(activity.getString(R.string.cancel), new VehicleProfileActivity$18$6$1(this));
                        Dialog d = builder.create();
                        if(d.getWindow() != null)
                            WindowInsetsHelper.configureDialogWindow(d.getWindow());
                        d.show();
                    } else
                    if(tractorPlate.equals(activity.assetNew.getPlate()))
                        val$etTractorPlate.setError(activity.getString(R.string.text_plate_error));
                } else
                {
                    // Tractor rules: number of 1 to 10 characters, VIN of exactly 17, state and
                    // subtype chosen, and fuel type only when type is 0. Every check runs, so all
                    // bad fields are marked at once.
                    if(tractorNumber.length() == 0 || tractorNumber.length() > 10)
                    {
                        val$etTractorNumber.setError(activity.getString(R.string.field_between, new Object[] {
                            Integer.valueOf(1), Integer.valueOf(10)
                        }));
                        activity.error = true;
                    }
                    if(vin.length() != 17)
                    {
                        activity.etTractorVIN.setError(activity.getString(R.string.vin_length_required));
                        activity.error = true;
                    }
                    if(this$1.val$type == 0 && ((KeyValue)val$spFuelType.getSelectedItem()).getId() == 0)
                    {
                        ((TextView)val$spFuelType.getSelectedView()).setError(activity.getString(R.string.field_required));
                        activity.error = true;
                    }
                    if(((KeyValue)val$spTractorState.getSelectedItem()).getId() == 0)
                    {
                        ((TextView)val$spTractorState.getSelectedView()).setError(activity.getString(R.string.field_required));
                        activity.error = true;
                    }
                    // An empty subtype spinner makes this cast throw, which ends in the catch
                    // below.
                    if(((AssetSubtype)val$spAssetSubtype.getSelectedItem()).getSubtypeId() == -1)
                    {
                        ((TextView)val$spAssetSubtype.getSelectedView()).setError(activity.getString(R.string.field_required));
                        activity.error = true;
                    }
                    // A VIN that fails validateVin is not a hard error. If every other check
                    // passed, the user may confirm and save anyway.
                    if(!Utils.validateVin(vin) && !activity.error)
                    {
                        AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
                        builder.setCancelable(false).setTitle("").setMessage(activity.getString(R.string.invalid_vin)).setPositiveButton(activity.getString(R.string.continue_tag),
                                new VehicleProfileActivity$18$6$4(this, tractorNumber, vin, tractorPlate, fuelTypeId, tractorRegistrationState, idSubtype, idFormTemplate))
                                .setNegativeButton(activity.getString(R.string.cancel), new VehicleProfileActivity$18$6$3(this));
                        Dialog d = builder.create();
                        if(d.getWindow() != null)
                            WindowInsetsHelper.configureDialogWindow(d.getWindow());
                        d.show();
                    } else
                    if(activity.error)
                    {
                        val$tvMessage.setText(R.string.vehicle_profile_not_saved_info);
                        val$tvMessage.setTextColor(-65536);
                    } else
                    {
                        // Asset id -1 is passed when val$asset is null.
                        activity.CreateTractorSelected(tractorNumber, vin, tractorPlate, fuelTypeId, tractorRegistrationState, idSubtype, idFormTemplate, this$1.val$asset != null ? this$1.val$asset.getAssetId().intValue() : -1);
                        if(activity.alertDialogOdometer.isShowing())
                            activity.alertDialogOdometer.dismiss();
                    }
                }
            } else
            {
                // Trailer lookup also takes the registration state. Any match asks whether to
                // reuse the existing trailer.
                activity.assetNew = activity.findTrailer(tractorNumber, vin, tractorPlate, tractorRegistrationState);
                if(activity.assetNew != null)
                {
                    activity.assetNew.setByCarrier(true);
                    activity.assetNew.setSelected(true);
                    AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
                    builder.setCancelable(true).setTitle("").setMessage(activity.getString(R.string.text_trailer_by_carrier)).setPositiveButton(activity.getString(R.string.continue_tag),
                            new VehicleProfileActivity$18$6$6(this, tractorNumber, vin, tractorPlate, tractorRegistrationState, idSubtype, idFormTemplate))
                            .setNegativeButton(activity.getString(R.string.cancel), new VehicleProfileActivity$18$6$5(this));
                    Dialog d = builder.create();
                    if(d.getWindow() != null)
                        WindowInsetsHelper.configureDialogWindow(d.getWindow());
                    d.show();
                } else
                {
                    // Trailer rules are looser: number of 1 to 32 characters, and a VIN of up to
                    // 17 that may also be empty.
                    if(tractorNumber.length() == 0 || tractorNumber.length() > 32)
                    {
                        val$etTractorNumber.setError(activity.getString(R.string.field_between, new Object[] {
                            Integer.valueOf(1), Integer.valueOf(32)
                        }));
                        activity.error = true;
                    }
                    if(vin.length() > 17)
                    {
                        activity.etTractorVIN.setError(activity.getString(R.string.field_up_to, new Object[] {
                            Integer.valueOf(17)
                        }));
                        activity.error = true;
                    }
                    if(activity.error)
                    {
                        val$tvMessage.setText(R.string.vehicle_profile_not_saved_info);
                        val$tvMessage.setTextColor(-65536);
                        // Returning here keeps the odometer dialog open so the fields can be
                        // corrected.
                        return;
                    } else
                    if(this$1.val$asset != null)
                    {
                        // CreateTrailerSelected1 is used when exactly one trailer is selected or
                        // path is 1. Otherwise it is 2 when two are selected or path is 2, else 3.
                        // The last argument is 1 here because val$asset is set.
                        if((activity.trailerListSelected == null || activity.trailerListSelected.size() != 1) && this$1.val$path != 1)
                        {
                            if(((activity.trailerListSelected != null) && activity.trailerListSelected.size() == 2) || this$1.val$path == 2)
                                activity.CreateTrailerSelected2(tractorNumber, vin, tractorPlate, tractorRegistrationState, idSubtype, idFormTemplate, 1);
                            else
                                activity.CreateTrailerSelected3(tractorNumber, vin, tractorPlate, tractorRegistrationState, idSubtype, idFormTemplate, 1);
                        } else
                        {
                            activity.CreateTrailerSelected1(tractorNumber, vin, tractorPlate, tractorRegistrationState, idSubtype, idFormTemplate, 1);
                        }
                    } else
                    if((activity.trailerListSelected == null || activity.trailerListSelected.size() != 1) && this$1.val$path != 1)
                    {
                        if(((activity.trailerListSelected != null) && activity.trailerListSelected.size() == 2) || this$1.val$path == 2)
                            activity.CreateTrailerSelected2(tractorNumber, vin, tractorPlate, tractorRegistrationState, idSubtype, idFormTemplate, 0);
                        else
                            activity.CreateTrailerSelected3(tractorNumber, vin, tractorPlate, tractorRegistrationState, idSubtype, idFormTemplate, 0);
                    } else
                    {
                        activity.CreateTrailerSelected1(tractorNumber, vin, tractorPlate, tractorRegistrationState, idSubtype, idFormTemplate, 0);
                    }
                    // The odometer dialog closes only after a create call returns without
                    // throwing.
                    if(activity.alertDialogOdometer.isShowing())
                        activity.alertDialogOdometer.dismiss();
                }
            }
        }
        catch(Exception ex)
        {
            // Any exception while reading or saving is shown as the not-saved message and is not
            // logged.
            val$tvMessage.setText(R.string.vehicle_profile_not_saved_info);
            val$tvMessage.setTextColor(-65536);
        }
    }
}
