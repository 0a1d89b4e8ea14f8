package apollo.hos;

import android.widget.Spinner;

import modelClasses.Asset;

import services.ApolloLogger;

import utils.Core;
import utils.Utils;

/**
 * Preselects the registration-state spinner from the asset being edited. Any exception is logged
 * here and is not passed on.
 */
class VehicleProfileActivity$18$4 implements Runnable
{
    final VehicleProfileActivity$18 this$1;
    final Spinner val$spTractorState;

    public VehicleProfileActivity$18$4(VehicleProfileActivity$18 outer, Spinner spTractorState)
    {
        this$1 = outer;
        val$spTractorState = spTractorState;
    }

    @Override
    public void run()
    {
        try
        {
            Asset asset = this$1.val$asset;
            if(asset != null)
            {
                // valueOf throws on a null or unknown state name. The catch below logs it and
                // leaves the spinner's selection as it was.
                Core.RegistrationStateCode regStateSelected = Core.RegistrationStateCode.valueOf(asset.getRegistrationState());
                if(regStateSelected != null)
                {
                    // The search starts at 1, so position 0 is reached only as the default.
                    // Spinner positions must follow the enum's declaration order.
                    int pos = 0;
                    for(int i = 1; i < Core.RegistrationStateCode.values().length; i++)
                        if(Core.RegistrationStateCode.values()[i].equals(regStateSelected))
                        {
                            pos = i;
                            break;
                        }

                    val$spTractorState.setSelection(pos);
                } else
                {
                    val$spTractorState.setSelection(0);
                }
            } else
            {
                val$spTractorState.setSelection(0);
            }
        }
        catch(Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("VehicleProfileActivity.ShowEditTractorView: ", ex.getMessage());
            ApolloLogger.getInstance().e("VehicleProfileActivity", "ShowEditTractorView", ex);
        }
    }
}
