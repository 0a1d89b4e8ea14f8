/*
 * Shows a driver's duty-status log events as rows with time, status label and colour, location,
 * remark and action icons. For each row, the neighbouring events are taken from the list or, at
 * either end, fetched through EventBL; these neighbours decide whether the row may be deleted.
 * Assign opens a remark dialog and edit opens VsAddEditStatusActivity. Delete asks for
 * confirmation, and both assign and delete report to the observer, which does the actual work. The
 * context passed in must be an Activity, and times are shown in the driver's time zone.
 */
package helios.hos.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import helios.hos.ui.activity.VsAddEditStatusActivity;

import interfaces.IDelegateLogListOnclick;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.event.Event;
import modelClasses.event.EventType;

import utils.ActivityTransitionHelper;
import utils.LocaleManager;
import utils.Utils;

public class VsLogEventsAdapter extends RecyclerView.Adapter<VsLogEventsAdapter.ViewHolder> {
    /**
     * A 12-hour clock with seconds and an AM/PM marker, localised by the app language. Its zone is
     * set once in the constructor.
     */
    @SuppressLint("SimpleDateFormat")
    private final DateFormat dateFormat = new SimpleDateFormat("hh:mm:ss a", new Locale(LocaleManager.getLanguage()));
    private Context context;
    private Driver driver;
    private List<Event> events;
    private List<Event> exemptionEvents;
    private IDelegateLogListOnclick observer;

    public VsLogEventsAdapter(Driver driver, List<Event> events, List<Event> exemptionEvents, Context context) {
        this.driver = driver;
        this.events = events;
        this.exemptionEvents = exemptionEvents;
        this.context = context;

        // Every row's time is rendered in this driver's zone, not the device's zone.
        dateFormat.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));
    }

    /**
     * Maps a duty-status code to its label. Any code not listed falls back to the off-duty label.
     */
    private String getStatus(String duty) {
        switch (duty) {
            case "D":
                return context.getString(R.string.driving);
            case "SB":
                return context.getString(R.string.sleeper);
            case "ON":
                return context.getString(R.string.on_duty);
            case "OFF":
                return context.getString(R.string.off_duty);
            case "PU":
                return context.getString(R.string.pu);
            case "ON-WT":
                return context.getString(R.string.waiting_time);
            case "YM":
                return context.getString(R.string.yard_moves);
            case "PS":
                return context.getString(R.string.passenger);
            default:
                return context.getString(R.string.off_duty);
        }
    }

    public Event getItem(int i) {
        return events.get(i);
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    /**
     * The id is the row index, so an event keeps the same id only while it stays at the same
     * index.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position gets its own view type, so a holder is only ever reused for the row at the
     * same index.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Swaps the list without notifying; the caller must trigger the refresh for the change to
     * show.
     */
    public void setEvents(List<Event> events) {
        this.events = events;
    }

    public void setObserver(IDelegateLogListOnclick observer) {
        this.observer = observer;
    }

    /**
     * The click lambdas capture this bind-time position and event, so a list changed later without
     * a rebind would report stale positions.
     */
    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        Event event = this.events.get(position);
        String newDutyStatus = EventBL.GetNewDutyStatus(event);
        Event before;

        // The first row has no previous row in the list, so its predecessor is looked up by driver
        // id and timestamp.
        if (position == 0)
            before = EventBL.GetBefore(event.getHosDriverId(), event.getTimestamp());
        else
            before = this.events.get(position - 1);

        EventBL.GetNewDutyStatus(before);

        Event after;
        // Likewise, the last row's successor comes from EventBL rather than the list.
        if (position < (this.events.size() - 1)) {
            after = this.events.get(position + 1);
        } else {
            after = EventBL.GetAfter(event.getHosDriverId(), event.getTimestamp());
        }

        EventBL.GetNewDutyStatus(after);

        // Timestamps are in seconds and Date takes milliseconds, so 90 seconds becomes 90000 ms.
        holder.getMtvTime().setText(dateFormat.format(new Date(event.getTimestamp() * 1000L)));
        holder.getMtvStatus().setText(getStatus(event.getNewDriverStatus()));

        // A status not listed here leaves the background the layout gives it.
        switch (event.getNewDriverStatus()) {
            case "D": {
                holder.getMtvStatus().setBackgroundColor(Color.parseColor("#FFA726"));
            }
            break;
            case "ON": {
                holder.getMtvStatus().setBackgroundColor(Color.parseColor("#FFD180"));
            }
            break;
            case "PS": {
                holder.getMtvStatus().setBackgroundColor(Color.parseColor("#82B1FF"));
            }
            break;
            case "PU": {
                holder.getMtvStatus().setBackgroundColor(Color.parseColor("#82B1FF"));
            }
            break;
            case "SB": {
                holder.getMtvStatus().setBackgroundColor(Color.parseColor("#1976D2"));
            }
            break;
            case "YM": {
                holder.getMtvStatus().setBackgroundColor(Color.parseColor("#82B1FF"));
            }
            break;
            case "OFF": {
                holder.getMtvStatus().setBackgroundColor(Color.parseColor("#82B1FF"));
            }
            break;
            case "ON-WT": {
                holder.getMtvStatus().setBackgroundColor(Color.parseColor("#82B1FF"));
            }
            break;
        }
        holder.getMtvLocation().setText(event.getLocation());
        holder.getMtvRemark().setText(event.getRemark());

        // Assign is offered only for automatic driving events that carry a co-driver id above
        // zero.
        if (EventBL.isEventDrivingAutomatic(event) && event.getHosCoDriverId() > 0) {
            holder.getAcivAssign().setVisibility(View.VISIBLE);

            // In this flavour the icon is hidden again when DriverBL.isDriverLoggedInThisELD
            // returns 0 for the co-driver.
            if (Utils.isFlavorAllowToUseAllPermission()) {
                if (DriverBL.isDriverLoggedInThisELD(event.getHosCoDriverId(), -1) == 0)
                    holder.getAcivAssign().setVisibility(View.GONE);
            }
        }

        // Both icons are reset to visible first; each later check can only hide them.
        holder.getAcivEdit().setVisibility(View.VISIBLE);
        holder.getAcivDelete().setVisibility(View.VISIBLE);

        // Deletion is refused for events before exemption mode, and when EventBL rejects removal
        // given the event's neighbours.
        if (EventBL.isEventBeforeExemptionMode(event))
            holder.getAcivDelete().setVisibility(View.GONE);

        if (!EventBL.canRemoveEvent(before, event, after))
            holder.getAcivDelete().setVisibility(View.GONE);

        // For this allowed-conditions event with code 0, the label becomes EventBL's duty status
        // with "-CLR" appended, and the row cannot be edited or deleted.
        if (event.getEventType() == EventType.ALLOWED_CONDITIONS.getCode() && event.getEventCode() == 0) {
            holder.getMtvStatus().setText(newDutyStatus + "-CLR");
            holder.getAcivEdit().setVisibility(View.GONE);
            holder.getAcivDelete().setVisibility(View.GONE);
        }

        // The co-driver is looked up on every click. Without an observer the click does nothing
        // further.
        holder.getAcivAssign().setOnClickListener(view -> {
            Driver coDriver = DriverBL.GetCoDriver(event);
            if (observer != null) {
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dailogView = layoutInflater.inflate(R.layout.dialog_vs_remark_dvir, null, false);

                MaterialTextView mtvTitle = dailogView.findViewById(R.id.titleRemarkDialog);
                TextInputLayout tilRemark = dailogView.findViewById(R.id.tilRemark);
                MaterialButton mbSave = dailogView.findViewById(R.id.mbSave);
                MaterialButton mbCancel = dailogView.findViewById(R.id.mbCancel);

                // Pre-fills the current remark and puts the cursor at its end. The layout must
                // contain an edit text, or requireNonNull throws.
                Objects.requireNonNull(tilRemark.getEditText()).setText(event.getRemark());

                tilRemark.getEditText().setSelection(tilRemark.getEditText().getText().length());

                String title = "";

                // The title format receives the last name and then the first name. An empty or
                // null first name switches to the generic title.
                if (coDriver.getFirstName() != null && coDriver.getFirstName().length() > 0)
                    title = String.format(context.getString(R.string.title_assing_log), coDriver.getLastName(), coDriver.getFirstName());
                else
                    title = context.getString(R.string.title_assing_log_2);
                mtvTitle.setText(title);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.CustomAlertDialog);
                // Not cancelable, so only Save or Cancel closes the dialog.
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setView(dailogView);
                final AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

                mbCancel.setOnClickListener(view1 -> alertDialog.dismiss());

                mbSave.setOnClickListener(v -> {
                    String val = tilRemark.getEditText().getText().toString().trim();

                    // Length is checked after trimming and must be 4 to 60 characters. "ok  "
                    // trims to 2 and shows the error, leaving the dialog open.
                    if (val.length() >= 4 && val.length() <= 60) {
                        observer.eventOnAssignClick(position, event, coDriver, val);
                        alertDialog.dismiss();
                    } else {
                        tilRemark.setError(context.getString(R.string.remark_validation));
                    }
                });
            }

        });

        // Passes the event as an extra. The cast requires the constructor's context to be an
        // Activity.
        holder.getAcivEdit().setOnClickListener(view -> {
            context.startActivity(new Intent(context, VsAddEditStatusActivity.class).putExtra("EVENT", event));
            ActivityTransitionHelper.applyTransition((Activity) context, R.anim.pull_in_right, R.anim.push_out_left);
        });

        holder.getAcivDelete().setOnClickListener(view -> {
            if (observer != null) {
                AlertDialog.Builder confirmDialog = new AlertDialog.Builder(context, R.style.CustomAlertDialog);
                confirmDialog.setTitle(context.getString(R.string.delete_log));
                confirmDialog.setMessage(context.getString(R.string.delete_log_content));
                confirmDialog.setCancelable(false);

                // Only reports the position; the observer must remove the event and refresh the
                // list.
                confirmDialog.setPositiveButton(context.getString(R.string.delete), (dialog, which) -> observer.eventOnRemoveClick(position));

                confirmDialog.setNegativeButton(context.getString(R.string.cancel), (dialog, which) -> dialog.cancel());
                confirmDialog.show();
            }
        });

        // Runs last, so for OFF events this result replaces every earlier show or hide decision on
        // the delete icon.
        if (event.getNewDriverStatus().equalsIgnoreCase("OFF")) {
            if (EventBL.ValidateOFFEventIsBeforeExemptionMode(driver, event, exemptionEvents))
                holder.getAcivDelete().setVisibility(View.GONE);
            else
                holder.getAcivDelete().setVisibility(View.VISIBLE);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View row = inflater.inflate(R.layout.item_vs_recyclerview_log_events, parent, false);

        return new ViewHolder(row);
    }

    /**
     * Static and view-only: it looks up each child once and exposes it through getters, while all
     * binding happens in the adapter.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final MaterialTextView mtvTime;
        private final MaterialTextView mtvStatus;
        private final MaterialTextView mtvLocation;
        private final MaterialTextView mtvRemark;
        private final LinearLayoutCompat llContainer;
        private final AppCompatImageView acivAssign;
        private final AppCompatImageView acivEdit;
        private final AppCompatImageView acivDelete;

        @SuppressLint("CutPasteId")
        public ViewHolder(View itemView) {
            super(itemView);

            llContainer = itemView.findViewById(R.id.llContainer);
            mtvTime = itemView.findViewById(R.id.mtvTime);
            mtvStatus = itemView.findViewById(R.id.mtvStatus);
            mtvLocation = itemView.findViewById(R.id.mtvLocation);
            mtvRemark = itemView.findViewById(R.id.mtvRemark);

            acivAssign = itemView.findViewById(R.id.acivAssign);
            acivEdit = itemView.findViewById(R.id.acivEdit);
            acivDelete = itemView.findViewById(R.id.acivDelete);
        }

        public AppCompatImageView getAcivAssign() {
            return acivAssign;
        }

        public AppCompatImageView getAcivDelete() {
            return acivDelete;
        }

        public AppCompatImageView getAcivEdit() {
            return acivEdit;
        }

        public LinearLayoutCompat getLlContainer() {
            return llContainer;
        }

        public MaterialTextView getMtvLocation() {
            return mtvLocation;
        }

        public MaterialTextView getMtvRemark() {
            return mtvRemark;
        }

        public MaterialTextView getMtvStatus() {
            return mtvStatus;
        }

        public MaterialTextView getMtvTime() {
            return mtvTime;
        }
    }
}
