/*
 * ListView adapter for UnidentifiedLog rows, each pairing a driving event with an on-duty event
 * and a nested list of movement events. getView formats both events' times in the driver's time
 * zone, fills the nested list through fillMove, and ties the row's two checkboxes to the item's
 * select flag. lvUnidentifiedLogsMov is one shared field reassigned on every getView, so fillMove
 * works on whichever row was bound last. getView therefore calls fillMove right after that
 * assignment.
 */
package apollo.hos.adapters;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import apollo.hos.R;

import bussinessLogic.EventBL;

import com.google.gson.Gson;

import helios.hos.adapters.VsMoveListAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.UnidentifiedLog;
import modelClasses.event.Event;

import services.ApolloLogger;

import utils.Utils;

public class UnidentifiedListAdapter extends BaseAdapter {

    private final static String TAG = "UnidentifiedListAdapter";
    private AppCompatActivity context;
    private List<UnidentifiedLog> items;
    /**
     * Uses a 12-hour clock with AM/PM and the zone name, set in the constructor to the driver's
     * zone so every time is shown in driver-local time.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Holds the nested list of the row most recently bound, not one list per row.
     */
    private ListView lvUnidentifiedLogsMov;
    private Driver driver;
    /**
     * Replaced with a new adapter each time fillMove gets a non-empty event list.
     */
    private VsMoveListAdapter adapter;

    public UnidentifiedListAdapter(AppCompatActivity context, List<UnidentifiedLog> items, Driver driver) {

        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a (z)", Locale.US);
        this.context = context;
        this.items = items;
        // driver must be non-null here. TimeZone.getTimeZone falls back to GMT for an ID it does
        // not recognize.
        this.dateFormat.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));
        this.driver = driver;
    }

    /**
     * Fills the nested list found in the row that last went through getView. An empty event list
     * clears that list's adapter. Exceptions are logged and reported, not
     * rethrown.
     */
    @SuppressLint("ResourceAsColor")
    public void fillMove(List<Event> events, Event onDutyEvent) {
        try {
            if (lvUnidentifiedLogsMov != null) {
                // The divider is set before the events are checked, so a null events list still
                // changes the divider, and the resulting exception leaves the old adapter in
                // place.
                lvUnidentifiedLogsMov.setDivider(new ColorDrawable(ContextCompat.getColor(context, R.color.listDivider)));
                lvUnidentifiedLogsMov.setDividerHeight(1);
                if (events.size() > 0) {
                    adapter = new VsMoveListAdapter(context, events, driver, onDutyEvent);
                    lvUnidentifiedLogsMov.setAdapter(adapter);
                } else {
                    lvUnidentifiedLogsMov.setAdapter(null);
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("UnidentifiedListAdapter.fillMove:", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "fillMove", e);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public UnidentifiedLog getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Uses the position as the id, so ids do not stay with an item when the list changes.
        return i;
    }

    public List<UnidentifiedLog> getItems() {
        return items;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View itemView = view;

        // Reuses the recycled row when one is given, otherwise inflates with attachToRoot false so
        // the ListView attaches it.
        if (itemView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            itemView = inflater.inflate(R.layout.list_item_unidentified, parent, false);
        }
        // Even positions (0, 2, …) get one ripple and odd positions the other. This runs before
        // the items check, so every returned row gets a background.
        if (position % 2 == 0)
            itemView.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.ripple));
        else


            itemView.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.ripple_different_color));

        // For a null list or a position past the end, the row is returned with only its background
        // set.
        if (items != null && position < items.size()) {

            UnidentifiedLog item = this.getItem(position);
            Event event = item.getDrivingEvent();
            Event onDuty = item.getOnDutyEvent();
            ApolloLogger.getInstance().d(TAG, "View getView drivingEvent: " + (event != null ? new Gson().toJson(event) : "null") +
                    " onDutyEvent: " + (onDuty != null ? new Gson().toJson(onDuty) : "null"));

            CheckBox cbRow = itemView.findViewById(R.id.cbRow);
            TextView tvStatus = itemView.findViewById(R.id.tvStatus);
            TextView tvStartTime = itemView.findViewById(R.id.tvStartTime);
            TextView tvEndTime = itemView.findViewById(R.id.tvEndTime);
            TextView tvTimeElapsed = itemView.findViewById(R.id.tvTimeElapsed);
            LinearLayout llBackgroundStatus = itemView.findViewById(R.id.llBackgroundStatus);

            CheckBox onDutycbRow = itemView.findViewById(R.id.onDutyCbRow);
            TextView tvOnDutyStatus = itemView.findViewById(R.id.tvOnDutyStatus);
            TextView tvonDutyStartTime = itemView.findViewById(R.id.tvOnDutyStartTime);
            TextView tvOnDutyEndTime = itemView.findViewById(R.id.tvOnDutyEndTime);
            TextView tvOnDutyElapsed = itemView.findViewById(R.id.tvOnDutyTimeElapsed);
            LinearLayout llOnDutyBackground = itemView.findViewById(R.id.llOnDutyBackgroundStatus);

            lvUnidentifiedLogsMov = itemView.findViewById(R.id.lvUnidentifiedLogsMov);

            llBackgroundStatus.setBackgroundColor(Color.rgb(159, 221, 109));
            llOnDutyBackground.setBackgroundColor(Color.rgb(244, 218, 154));

            // Empty defaults ensure a recycled row never keeps the previous item's text when an
            // event is missing.
            String drivingStatus = "";
            String drivingStartTime = "";
            String drivingEndTime = "";
            String drivingElapsed = "";

            String onDutyStatus = "";
            String onDutyStartTime = "";
            String onDutyEndTime = "";
            String onDutyElapsed = "";

            // Both events are required. If either is missing, all eight text fields are left
            // blank.
            if (event != null && onDuty != null) {
                drivingStatus = EventBL.GetNewDutyStatus(event);
                // Timestamps are in seconds; multiplying by 1000L gives the milliseconds Date
                // expects as a long.
                drivingStartTime = dateFormat.format(new Date(event.getTimestamp() * 1000L));
                // The driving period ends at the on-duty event's start time.
                drivingEndTime = dateFormat.format(new Date(onDuty.getTimestamp() * 1000L));
                drivingElapsed = Utils.FormatDateToString(onDuty.getTimestamp(), event.getTimestamp(), "h ", "m");

                onDutyStatus = EventBL.GetNewDutyStatus(onDuty);
                onDutyStartTime = dateFormat.format(new Date(onDuty.getTimestamp() * 1000L));
                // The on-duty period has no end in this row, so the end is a fixed text and its
                // elapsed time is computed from the same timestamp on both sides.
                onDutyEndTime = "Not Available";
                onDutyElapsed = Utils.FormatDateToString(onDuty.getTimestamp(), onDuty.getTimestamp(), "h ", "m");
            }

            // Must follow the lvUnidentifiedLogsMov assignment above so the movement events land
            // in this row's nested list.
            fillMove(item.getMovementEvents(), onDuty);
            tvStatus.setText(drivingStatus);
            tvStartTime.setText(drivingStartTime);
            tvEndTime.setText(drivingEndTime);
            tvTimeElapsed.setText(drivingElapsed);

            tvOnDutyStatus.setText(onDutyStatus);
            tvonDutyStartTime.setText(onDutyStartTime);
            tvOnDutyEndTime.setText(onDutyEndTime);
            tvOnDutyElapsed.setText(onDutyElapsed);


            // Set from the model on every bind because recycled checkboxes keep their old state.
            cbRow.setChecked(item.isSelect());
            // The on-duty box mirrors the driving box and is disabled, so it changes only through
            // the driving box or a row tap.
            onDutycbRow.setChecked(cbRow.isChecked());
            onDutycbRow.setEnabled(false);

            cbRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        // The CheckBox has already toggled itself before onClick runs, so its new
                        // state is copied into the item.
                        item.setSelect(((CheckBox) view).isChecked());
                        onDutycbRow.setChecked(cbRow.isChecked());
                    } catch (Exception e) {
                        Utils.SendErrorToFirebaseCrashlytics("UnidentifiedListAdapter.getView: ", e.getMessage());
                        ApolloLogger.getInstance().e(TAG, "getView", e);
                    }
                }
            });


            itemView.setClickable(true);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // A row tap flips the model flag and then pushes it to both boxes, keeping
                        // the row tap and the checkbox in step.
                        item.setSelect(!item.isSelect());
                        cbRow.setChecked(item.isSelect());
                        onDutycbRow.setChecked(cbRow.isChecked());

                    } catch (Exception e) {
                        Utils.SendErrorToFirebaseCrashlytics("UnidentifiedListAdapter.getView:", e.getMessage());
                        ApolloLogger.getInstance().e(TAG, "getView", e);
                    }

                }
            });

        }



        return itemView;
    }

    /**
     * No notifyDataSetChanged is called here, so the ListView shows the new items only after the
     * caller notifies it.
     */
    public void setItems(List<UnidentifiedLog> items) {
        this.items = items;
    }

}
