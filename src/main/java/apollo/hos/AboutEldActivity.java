/*
 * Shows a read-only information screen, filled once in onCreate from shared state. The version and
 * environment come from static helpers, and the mobile id and client come from MySingleton. The
 * ELD provider and identifier come from EldDataManager for the active driver. Nothing refreshes
 * afterwards, so the screen keeps the values as they stood when it opened.
 */
package apollo.hos;

import android.os.Bundle;
import android.widget.TextView;

import apollo.hos.eld.EldDataManager;

import modelClasses.ELDInformation;
import modelClasses.HosClient;

import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

import webServices.URLConnections;

/**
 * About this ELD: the app version and server environment, this device's mobile id, the carrier,
 * and the ELD's provider and identifier.
 */
public class AboutEldActivity extends MyActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_eld);
        setTitle(getString(R.string.a_about_eld));

        ((TextView) findViewById(R.id.tvAppVersion)).setText(Utils.GetVersionName());
        ((TextView) findViewById(R.id.tvEnvironment)).setText(URLConnections.GetEnvironment());
        ((TextView) findViewById(R.id.tvMobileId)).setText(MySingleton.getInstance().getMobileId());
        // When there is no client, the carrier name is left blank instead of being read from null.
        HosClient hosClient = MySingleton.getInstance().getHosAppClient();
        ((TextView) findViewById(R.id.tvCarrierName)).setText(hosClient != null ? hosClient.getCarrierName() : "");

        ELDInformation information = EldDataManager.getInstance().GetEldInformation(MySingleton.getInstance().getActiveDriver());
        ((TextView) findViewById(R.id.tvEldProvider)).setText(information.getEldProvider());
        ((TextView) findViewById(R.id.tvEldIdentifier)).setText(information.getEldIdentifier());
    }
}
