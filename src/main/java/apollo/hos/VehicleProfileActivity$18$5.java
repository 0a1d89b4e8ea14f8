package apollo.hos;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import bussinessLogic.CustomDVIRTemplateBL;

import java.util.ArrayList;
import java.util.List;

import modelClasses.AssetSubtype;
import modelClasses.dvir.CustomDVIRTemplate;

import services.ApolloLogger;

import utils.LocaleManager;
import utils.Utils;

/**
 * Listens on the asset-subtype spinner and rebuilds the DVIR form-template spinner for the chosen
 * subtype and the current language.
 */
class VehicleProfileActivity$18$5
    implements android.widget.AdapterView.OnItemSelectedListener
{
    final VehicleProfileActivity$18 this$1;
    final LinearLayout val$llFormTemplate;
    final Spinner val$spFormTemplate;

    public VehicleProfileActivity$18$5(VehicleProfileActivity$18 outer, LinearLayout llFormTemplate, Spinner spFormTemplate)
    {
        this$1 = outer;
        val$llFormTemplate = llFormTemplate;
        val$spFormTemplate = spFormTemplate;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        AssetSubtype item = (AssetSubtype)parent.getItemAtPosition(position);
        // Subtype id -1 is the placeholder entry. No templates are offered for it, so the template
        // row is hidden and its adapter cleared.
        if(item.getSubtypeId().intValue() == -1)
        {
            val$llFormTemplate.setVisibility(8);
            val$spFormTemplate.setAdapter(null);
        } else
        if(CustomDVIRTemplateBL.GetLastCustomDVIRTemplate() != null)
        {
            // A select entry with template id -1 always goes first, so the list is never empty and
            // position 0 is never a real template.
            CustomDVIRTemplate selectTemplate = new CustomDVIRTemplate();
            selectTemplate.setTemplateId(Integer.valueOf(-1));
            selectTemplate.setTemplateName(this$1.this$0.getString(R.string.text_select));
            List list = new ArrayList();
            list.add(selectTemplate);
            // Any nonzero asset type is queried as type 1.
            int type = 0;
            if(this$1.val$type != 0)
                type = 1;
            list.addAll(CustomDVIRTemplateBL.GetAllTemplatesByTypeAndSubtype(type, item.getSubtypeId().intValue(), LocaleManager.getLangId().intValue()));
            // Only the placeholder is left, so no template matches this subtype and language. The
            // row is hidden as if no templates existed.
            if(list.size() == 1)
            {
                val$llFormTemplate.setVisibility(8);
                val$spFormTemplate.setAdapter(null);
            } else
            {
                ArrayAdapter adapter = new ArrayAdapter(this$1.this$0, 17367049, list);
                val$spFormTemplate.setAdapter(adapter);
                // Selection is reset to the placeholder after the new adapter is attached, posted
                // to the spinner's queue. Errors are logged and do not leave this listener.
                val$spFormTemplate.post(new Runnable() {

                    public void run()
                    {
                        try
                        {
                            val$spFormTemplate.setSelection(0);
                        }
                        catch(Exception e)
                        {
                            Utils.SendErrorToFirebaseCrashlytics("VehicleProfileActivity.ShowEditTractorView: ", e.getMessage());
                            ApolloLogger.getInstance().e("VehicleProfileActivity", "ShowEditTractorView", e);
                        }
                    }
                });
                val$llFormTemplate.setVisibility(0);
            }
        } else
        {
            // No template is stored at all, so the row stays hidden whatever subtype is chosen.
            val$llFormTemplate.setVisibility(8);
            val$spFormTemplate.setAdapter(null);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterview)
    {
    }
}
