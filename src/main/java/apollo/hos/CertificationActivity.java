/*
 * Shows, once in onCreate, how the ELD is registered for the active driver. The driver's rule set
 * picks the "registered with" text. One EldDataManager lookup fills every other field: provider,
 * device name, model, registration id, identifier, certification and authentication.
 */
package apollo.hos;

import android.os.Bundle;
import android.widget.TextView;

import apollo.hos.eld.EldDataManager;

import modelClasses.ELDInformation;

import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

/**
 * How this ELD is registered for the active driver's country: the FMCSA registration on US rule
 * sets, the Canadian certification on Canadian ones (EldDataManager, from the login's data).
 */
public class CertificationActivity extends MyActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certification);
        setTitle(getString(R.string.text_eld_certification));

        // With no active driver, canada is false and the FMCSA text is shown. The lookup below
        // then receives a null driver.
        boolean canada = MySingleton.getInstance().getActiveDriver() != null
                && Utils.isCanada(MySingleton.getInstance().getActiveDriver().getRuleSet());
        ((TextView) findViewById(R.id.tvRegisteredWith)).setText(canada ? R.string.text_registered_with_canada : R.string.text_registered_with_fmcsa);

        // Every field below comes from this one object, so they all describe the same ELD record.
        ELDInformation information = EldDataManager.getInstance().GetEldInformation(MySingleton.getInstance().getActiveDriver());
        ((TextView) findViewById(R.id.tvEldProvider)).setText(information.getEldProvider());
        ((TextView) findViewById(R.id.tvDeviceName)).setText(information.getDeviceName());
        ((TextView) findViewById(R.id.tvModelIdentifier)).setText(information.getModelIdentifier());
        ((TextView) findViewById(R.id.tvRegistrationId)).setText(information.getRegistrationId());
        ((TextView) findViewById(R.id.tvEldIdentifier)).setText(information.getEldIdentifier());
        ((TextView) findViewById(R.id.tvEldCertification)).setText(information.getEldCertification());
        ((TextView) findViewById(R.id.tvEldAuthentication)).setText(information.getEldAuthentication());
    }
}
