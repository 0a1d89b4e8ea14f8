/*
 * Looks a shipment up by driver id and original timestamp, moves it to "Position" unless it is
 * already delivered, saves it, and then broadcasts "updateShipmentView" within this app so open
 * shipment screens reload.
 */
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import bussinessLogic.ShipmentBL;

import modelClasses.Shipment;

import services.ApolloLogger;

/**
 * Fires at a shipment's pickup time (ShipmentScheduler): a shipment not yet delivered is now in
 * transit ("Position"), is stored so, and the shipment screens are told to refresh.
 */
public class ShipmentStatusReceiver extends BroadcastReceiver {

    private static final String TAG = "ShipmentStatusReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !"apollo.hos.SHIPMENT_STATUS_UPDATE".equals(intent.getAction()))
            return;
        // Missing extras fall back to 0, and those zeros are still passed to the lookup.
        int hosDriverId = intent.getIntExtra("shipmentHosDriverId", 0);
        long originalTimestamp = intent.getLongExtra("shipmentOriginalTimestamp", 0L);

        Shipment shipment = ShipmentBL.GetShipmentById(hosDriverId, originalTimestamp);
        if (shipment == null) {
            ApolloLogger.getInstance().d(TAG, "Shipment " + hosDriverId + "/" + originalTimestamp + " not found");
            return;
        }
        // The comparison ignores case, so "DELIVERED" also stops here; a null status does not
        // match and moves on to "Position".
        if ("Delivered".equalsIgnoreCase(shipment.getShipmentDeliveryStatus())) {
            return;
        }
        shipment.setShipmentDeliveryStatus("Position");
        // Saved before the refresh broadcast, so screens that reload on it read the new status.
        ShipmentBL.UpdateShipment(shipment);
        ApolloLogger.getInstance().d(TAG, "Shipment " + shipment.getShipmentNumber() + " in transit");

        Intent updateShipmentsIntent = new Intent("updateShipmentView");
        // Setting the package keeps the broadcast inside this app's own receivers.
        updateShipmentsIntent.setPackage(context.getPackageName());
        context.sendBroadcast(updateShipmentsIntent);
    }
}
