package apollo.hos;

import android.widget.Spinner;

import java.util.ArrayList;

import modelClasses.Asset;
import modelClasses.fuelReceipt.FuelType;

import services.ApolloLogger;

import utils.KeyValue;
import utils.Utils;

/**
 * Preselects the fuel-type spinner from the asset being edited. Any exception is logged here and
 * is not passed on.
 */
class VehicleProfileActivity$18$3 implements Runnable
{
    final VehicleProfileActivity$18 this$1;
    final ArrayList val$itemsFuelType;
    final Spinner val$spFuelType;

    public VehicleProfileActivity$18$3(VehicleProfileActivity$18 outer, ArrayList itemsFuelType, Spinner spFuelType)
    {
        this$1 = outer;
        val$itemsFuelType = itemsFuelType;
        val$spFuelType = spFuelType;
    }

    @Override
    public void run()
    {
        try
        {
            Asset asset = this$1.val$asset;
            if(asset != null)
            {
                FuelType fuelTypeSelected = FuelType.getFuelTypeByCode(asset.getFuelType());
                if(fuelTypeSelected != null)
                {
                    // Falls back to position 0 when no item matches, so the item ids must equal
                    // FuelType ordinals for a match to be found.
                    int pos = 0;
                    for(int i = 0; i < val$itemsFuelType.size(); i++)
                        if(((KeyValue)val$itemsFuelType.get(i)).getId() == fuelTypeSelected.ordinal())
                        {
                            pos = i;
                            break;
                        }

                    val$spFuelType.setSelection(pos);
                } else
                {
                    // A fuel code with no matching FuelType, or no asset at all, leaves the first
                    // entry selected.
                    val$spFuelType.setSelection(0);
                }
            } else
            {
                val$spFuelType.setSelection(0);
            }
        }
        catch(Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("VehicleProfileActivity.ShowEditTractorView: ", ex.getMessage());
            ApolloLogger.getInstance().e("VehicleProfileActivity", "ShowEditTractorView", ex);
        }
    }
}
