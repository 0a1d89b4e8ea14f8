/*
 * Lists diagnostic trouble code reports, each showing its id, name and start time. The FMI value
 * and description appear only when the FMI is zero or more. The start time is formatted in the
 * driver's time zone through one formatter shared by all rows. Row taps reach the adapter's own
 * onClick, which passes them to the listener set with setListener. setElements swaps the whole
 * list and rebinds every row.
 */
package helios.hos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.dtc.DTCCodeReport;

public class VsDTCCodesAdapter extends RecyclerView.Adapter<VsDTCCodesAdapter.DTCCodeViewHolder> implements View.OnClickListener {

    private List<DTCCodeReport> codes;
    private View.OnClickListener listener;
    /**
     * 12-hour clock with an AM/PM marker and zone name in parentheses; Locale.US keeps the marker
     * and zone text in English whatever the device language.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a (z)", Locale.US);

    public VsDTCCodesAdapter(List<DTCCodeReport> codes, Driver driver) {
        this.codes = codes;
        // The zone is set once here, so every row uses the driver's zone as it was when the
        // adapter was built.
        dateFormat.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));
    }

    @Override
    public int getItemCount() {
        return codes.size();
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(v);
        }
    }

    public void setElements(List<DTCCodeReport> codes) {
        // The new list replaces the old reference; notifyDataSetChanged rebinds all rows with no
        // per-item animations.
        this.codes = codes;
        notifyDataSetChanged();
    }


    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull DTCCodeViewHolder holder, int position) {
        DTCCodeReport dtc = codes.get(position);
        holder.bind(dtc);
    }

    @Override
    @NonNull
    public DTCCodeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vs_list_dtc_code, parent, false);
        root.setOnClickListener(this);
        return new DTCCodeViewHolder(root);
    }

    /**
     * Non-static so bind can reach the adapter's dateFormat.
     */
    public class DTCCodeViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvDTCCodeId;
        private final TextView tvDTCCodeName;
        private final TextView tvFMI;
        private final TextView tvFMIDesc;
        private final LinearLayout fmiLayout;
        private final LinearLayout fmiDescLayout;
        private final TextView tvStartDate;


        public DTCCodeViewHolder(View view) {
            super(view);
            tvDTCCodeId = view.findViewById(R.id.tvDTCCodeId);
            tvDTCCodeName = view.findViewById(R.id.tvDTCCodeName);
            tvFMI = view.findViewById(R.id.tvFMI);
            tvFMIDesc = view.findViewById(R.id.tvFMIDesc);
            fmiLayout = view.findViewById(R.id.FMILayout);
            fmiDescLayout = view.findViewById(R.id.FMIDescLayout);
            tvStartDate = view.findViewById(R.id.tvStartDate);
        }

        public void bind(DTCCodeReport dtcCode) {
            tvDTCCodeId.setText(dtcCode.getDtcCodeId());
            tvDTCCodeName.setText(dtcCode.getDtcCodeName());
            // The timestamp is read as milliseconds since the epoch; 0 in a UTC zone prints
            // "1970-01-01 12:00:00 AM (UTC)".
            String date = dateFormat.format(new Date(dtcCode.getTimestamp()));
            tvStartDate.setText(date);
            // A negative FMI means none. Both branches set visibility because holders are recycled
            // and could still show the previous row's FMI layouts.
            if (dtcCode.getFmi() > -1){
                fmiLayout.setVisibility(View.VISIBLE);
                fmiDescLayout.setVisibility(View.VISIBLE);
                tvFMI.setText(String.valueOf(dtcCode.getFmi()));
                tvFMIDesc.setText(dtcCode.getFmiDesc());
            } else {
                fmiLayout.setVisibility(View.GONE);
                fmiDescLayout.setVisibility(View.GONE);
            }
        }
    }
}
