package helios.hos.adapters;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import bussinessLogic.Constants;

import com.google.android.material.textview.MaterialTextView;

import ecm.connection.ConnectionManager;

import java.util.List;

import utils.Core;
import utils.MySingleton;
import utils.Utils;

/**
 * Shows discovered Bluetooth devices with their name, address and an icon chosen by device type.
 * When the ELD configuration forces the ECM link connection, the configured device address is kept
 * at the top as devices arrive. Each row's tag holds its device address, so the listener set with
 * setListener can map a tapped row back to a device. addDevice refreshes the whole list, while
 * clearDevices empties it without a refresh.
 */
public class VsDevicesListAdapter extends RecyclerView.Adapter<VsDevicesListAdapter.ViewHolder> implements View.OnClickListener {
    private List<BluetoothDevice> devices;
    private View.OnClickListener listener;

    /**
     * Read once when the adapter is created; later configuration changes do not affect this flag.
     */
    private final boolean isForceECMLinkConnection = MySingleton.getInstance().getEld().getForceECMLinkConnection() == Constants.FORCE_ECM_LINK_CONNECTION_ENABLED;
    private final String ecmAddress = MySingleton.getInstance().getEld().getDeviceAddress();

    public VsDevicesListAdapter(List<BluetoothDevice> elements) {
        devices = elements;

    }


    // Moves the configured ECM device to the top of the list
    private void orderByECMAddress() {
        String ecmAddress = MySingleton.getInstance().getEld().getDeviceAddress();
        // Only the first matching address is moved; for [A, B, C] with C configured the list
        // becomes [C, A, B].
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).getAddress().equals(ecmAddress)) {
                BluetoothDevice device = devices.get(i);
                devices.remove(i);
                devices.add(0, device);
                break;
            }
        }
    }

    public void addDevice(BluetoothDevice device) {
        if (!isForceECMLinkConnection) {
            devices.add(device);
        } else {
            String address = MySingleton.getInstance().getEld().getDeviceAddress();
            // In forced mode the configured device goes to index 0, and any other device goes
            // before the last element, or at 0 on an empty list. For [E, X], a new Y lands at 1,
            // giving [E, Y, X].
            int index = device.getAddress().equals(address) ? 0 : devices.size() > 0 ? devices.size() - 1 : 0;
            devices.add(index, device);
            // Re-sorting after the insert keeps the configured device at index 0 even if a later
            // insert pushed it down.
            orderByECMAddress();
        }
        notifyDataSetChanged();
    }


    public void clearDevices() {
        // No notify call here, so the list keeps showing the old rows until the next addDevice
        // refreshes it.
        devices.clear();
    }

    public BluetoothDevice getItem(int position) {
        return devices.get(position);
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // A distinct view type per position stops holders from being reused across rows.
        return position;
    }

    @Override
    public void onClick(View view) {
        if (listener != null) listener.onClick(view);
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    @SuppressLint({"ResourceAsColor", "SimpleDateFormat", "SetTextI18n"})
    public void onBindViewHolder(ViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        BluetoothDevice device = devices.get(position);

        holder.bind(device);

        // The address tag is how the forwarded click view identifies its device, since the
        // listener receives only the row view.
        holder.itemView.setTag(device.getAddress());

    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vs_recyclerview_device, parent, false);

        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        //VIEWS
        private final View llContainerItem;
        private final MaterialTextView mtName;
        private final MaterialTextView mtAddress;
        private final AppCompatImageView acivDevice;

        @SuppressLint("CutPasteId")
        public ViewHolder(View v) {
            super(v);
            llContainerItem = v.findViewById(R.id.llContainerItem);
            mtName = v.findViewById(R.id.mtName);
            mtAddress = v.findViewById(R.id.mtAddress);
            acivDevice = v.findViewById(R.id.acivDevice);
        }


        public void bind(BluetoothDevice device) {

            // Devices with a null or empty name are shown as "Unknown".
            String deviceName = device.getName() != null && device.getName().length() > 0 ? device.getName() : "Unknown";

            mtName.setText(deviceName);
            mtAddress.setText(device.getAddress());

            // The icon type is looked up from the raw name, which may be null, not from the
            // "Unknown" fallback.
            Core.BTDeviceType deviceType = ConnectionManager.getInstance().getDeviceType(device.getName());
            acivDevice.setImageResource(Utils.getDeviceImageFromDevice(deviceType));
        }


    }
}
