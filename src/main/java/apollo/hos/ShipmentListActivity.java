package apollo.hos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import apollo.hos.adapters.ShipmentListAdapter;

import bussinessLogic.ShipmentBL;

import java.util.List;

import modelClasses.Driver;
import modelClasses.Shipment;

import utils.MyActivity;
import utils.MySingleton;
import utils.ShipmentUtils;

/**
 * The active driver's shipments, newest first. A row opens the shipment; each row can be marked
 * as delivered in place.
 */
public class ShipmentListActivity extends MyActivity {

    private ListView lvShipments;
    private TextView tvEmpty;
    private Driver activeDriver;

    private final BroadcastReceiver updateShipmentViewReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LoadData();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activeDriver = MySingleton.getInstance().getActiveDriver();
        if (activeDriver == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_shipment_list);
        setTitle(getString(R.string.a_shipments));
        lvShipments = findViewById(R.id.lvShipments);
        tvEmpty = findViewById(R.id.tvEmpty);
        LoadData();
        // The server's statuses of the shipments, and the alarms of their pickup times.
        ShipmentUtils.INSTANCE.getShipments();
    }

    private void LoadData() {
        List<Shipment> shipments = ShipmentBL.GetShipments(activeDriver.getHosDriverId(), "DESC");
        lvShipments.setAdapter(new ShipmentListAdapter(this, shipments, activeDriver));
        tvEmpty.setVisibility(shipments.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A pickup alarm or the server changed a shipment's status while the list shows.
        ContextCompat.registerReceiver(this, updateShipmentViewReceiver, new IntentFilter("updateShipmentView"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(updateShipmentViewReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The shipment screen may have marked the shipment as delivered.
        if (requestCode == 1) {
            LoadData();
        }
    }
}
