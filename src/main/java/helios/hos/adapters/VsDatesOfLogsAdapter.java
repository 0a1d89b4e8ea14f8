/*
 * Lists log dates, given as epoch milliseconds, as a full weekday, month name, day and year. The
 * text uses the app's language and the driver's time zone. Tapping a date's card opens the log
 * details screen with that row's position. Each position gets its own view type, so rows never
 * share recycled holders.
 */
package helios.hos.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

import helios.hos.ui.activity.VsLogDetailsActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.Driver;

import utils.ActivityTransitionHelper;
import utils.LocaleManager;

// RECYCLERVIEW
public class VsDatesOfLogsAdapter extends RecyclerView.Adapter<VsDatesOfLogsAdapter.ViewHolder> {
    //CONTEXT
    private Context context;
    // ARRAY LIST
    private List<Long> dates;
    //DRIVER
    private Driver driver;
    // DATE FORMAT
    @SuppressLint("SimpleDateFormat")
    private DateFormat dateFormat = new SimpleDateFormat("EEEE, MMMM dd yyyy", new Locale(LocaleManager.getLanguage()));

    /**
     * fileNames holds the dates in milliseconds despite its name; the list is kept by reference.
     */
    public VsDatesOfLogsAdapter(List<Long> fileNames, Driver driver, Context context) {
        this.dates = fileNames;
        this.driver = driver;
        this.context = context;
        // Set before any binding so every row is rendered in the driver's zone rather than the
        // device's.
        dateFormat.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));
    }

    public Long getItem(int position) {
        return dates.get(position);
    }

    @Override
    public int getItemCount() {
        return dates.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift whenever the list order changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // A distinct type per position makes RecyclerView create a new holder for each row instead
        // of reusing one across positions.
        return position;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // DateFormat.format accepts the Long directly as milliseconds since the epoch.
        holder.getMtvLogDate().setText(dateFormat.format(dates.get(position)));

//Open the log details for this date
        holder.getMcvDate().setOnClickListener(view -> {
            // Only the list position is sent, not the date value; context must be an Activity for
            // the transition cast below.
            context.startActivity(new Intent(context, VsLogDetailsActivity.class).putExtra("POSITION", position));
            ActivityTransitionHelper.applyTransition((Activity) context, R.anim.pull_in_right, R.anim.push_out_left);
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vs_recyclerview_logbook_dates, parent, false);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        //VIEWS
        private final MaterialTextView mtvLogDate;
        private final MaterialCardView mcvDate;

        @SuppressLint("CutPasteId")
        public ViewHolder(View v) {
            super(v);
            mtvLogDate = v.findViewById(R.id.mtvLogDate);
            mcvDate = v.findViewById(R.id.mcvDate);
        }

        public MaterialCardView getMcvDate() {
            return mcvDate;
        }

        public MaterialTextView getMtvLogDate() {
            return mtvLogDate;
        }
    }
}
