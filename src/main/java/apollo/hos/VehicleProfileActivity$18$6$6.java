package apollo.hos;

import android.content.DialogInterface;

/**
 * Continue button of the existing-trailer prompt. It creates the trailer entry from the values
 * captured when the prompt was opened.
 */
class VehicleProfileActivity$18$6$6
    implements android.content.DialogInterface.OnClickListener
{
    final VehicleProfileActivity$18$6 this$2;
    final String val$tractorNumber;
    final String val$tractorVin;
    final String val$tractorPlate;
    final String val$tractorState;
    final int val$assetSubtypeId;
    final int val$formTemplateId;

    public VehicleProfileActivity$18$6$6(VehicleProfileActivity$18$6 outer, String tractorNumber, String tractorVin,
            String tractorPlate, String tractorState, int assetSubtypeId, int formTemplateId)
    {
        this$2 = outer;
        val$tractorNumber = tractorNumber;
        val$tractorVin = tractorVin;
        val$tractorPlate = tractorPlate;
        val$tractorState = tractorState;
        val$assetSubtypeId = assetSubtypeId;
        val$formTemplateId = formTemplateId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        VehicleProfileActivity activity = this$2.this$1.this$0;
        // Chooses among CreateTrailerSelected1, 2 and 3 from the selected-trailer count and path.
        // Two selected, or path 2, gives 2. The last argument is 1 when val$asset is set, 0
        // otherwise.
        int path = this$2.this$1.val$path;
        if(this$2.this$1.val$asset != null)
        {
            if((activity.trailerListSelected == null || activity.trailerListSelected.size() != 1) && path != 1)
            {
                if(((activity.trailerListSelected != null) && activity.trailerListSelected.size() == 2) || path == 2)
                    activity.CreateTrailerSelected2(val$tractorNumber, val$tractorVin, val$tractorPlate, val$tractorState, val$assetSubtypeId, val$formTemplateId, 1);
                else
                    activity.CreateTrailerSelected3(val$tractorNumber, val$tractorVin, val$tractorPlate, val$tractorState, val$assetSubtypeId, val$formTemplateId, 1);
            } else
            {
                activity.CreateTrailerSelected1(val$tractorNumber, val$tractorVin, val$tractorPlate, val$tractorState, val$assetSubtypeId, val$formTemplateId, 1);
            }
        } else
        if((activity.trailerListSelected == null || activity.trailerListSelected.size() != 1) && path != 0)
        {
            if(((activity.trailerListSelected != null) && activity.trailerListSelected.size() == 2) || path == 2)
                activity.CreateTrailerSelected2(val$tractorNumber, val$tractorVin, val$tractorPlate, val$tractorState, val$assetSubtypeId, val$formTemplateId, 0);
            else
                activity.CreateTrailerSelected3(val$tractorNumber, val$tractorVin, val$tractorPlate, val$tractorState, val$assetSubtypeId, val$formTemplateId, 0);
        } else
        {
            activity.CreateTrailerSelected1(val$tractorNumber, val$tractorVin, val$tractorPlate, val$tractorState, val$assetSubtypeId, val$formTemplateId, 0);
        }
        // The odometer dialog is closed after whichever create call ran.
        if(activity.alertDialogOdometer.isShowing())
            activity.alertDialogOdometer.dismiss();
    }
}
