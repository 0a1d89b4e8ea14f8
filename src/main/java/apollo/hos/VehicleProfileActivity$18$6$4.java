package apollo.hos;

import android.content.DialogInterface;

import modelClasses.Asset;

/**
 * Continue button of the invalid-VIN prompt. It saves the tractor with the values captured when
 * the prompt was opened, not with the current field contents.
 */
class VehicleProfileActivity$18$6$4
    implements android.content.DialogInterface.OnClickListener
{
    final VehicleProfileActivity$18$6 this$2;
    final String val$tractorNumber;
    final String val$tractorVin;
    final String val$tractorPlate;
    final int val$tractorFuelType;
    final String val$tractorState;
    final int val$assetSubtypeId;
    final int val$formTemplateId;

    public VehicleProfileActivity$18$6$4(VehicleProfileActivity$18$6 outer, String tractorNumber, String tractorVin,
            String tractorPlate, int tractorFuelType, String tractorState, int assetSubtypeId, int formTemplateId)
    {
        this$2 = outer;
        val$tractorNumber = tractorNumber;
        val$tractorVin = tractorVin;
        val$tractorPlate = tractorPlate;
        val$tractorFuelType = tractorFuelType;
        val$tractorState = tractorState;
        val$assetSubtypeId = assetSubtypeId;
        val$formTemplateId = formTemplateId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        VehicleProfileActivity activity = this$2.this$1.this$0;
        // The shared error flag is read again at click time. If it is set, nothing is saved and
        // the not-saved message is shown instead.
        if(!activity.error)
        {
            Asset asset = this$2.this$1.val$asset;
            // Asset id -1 is passed when no asset is being edited, matching the direct save path.
            activity.CreateTractorSelected(val$tractorNumber, val$tractorVin, val$tractorPlate, val$tractorFuelType, val$tractorState, val$assetSubtypeId, val$formTemplateId, asset != null ? asset.getAssetId().intValue() : -1);
            if(activity.alertDialogOdometer.isShowing())
                activity.alertDialogOdometer.dismiss();
        } else
        {
            this$2.val$tvMessage.setText(R.string.vehicle_profile_not_saved_info);
            this$2.val$tvMessage.setTextColor(-65536);
        }
    }
}
