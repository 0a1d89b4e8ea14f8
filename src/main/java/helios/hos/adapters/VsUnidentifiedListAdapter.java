/*
 * Binds unidentified driving records to list rows showing the driving event's status, start and
 * end times in the driver's time zone, elapsed time, a selection checkbox and a nested list of
 * movement events. getView reuses or inflates a row, stores the row's nested ListView in a shared
 * field, then calls fillMove, which attaches a movement adapter to that field. Selection lives on
 * each UnidentifiedLog, so getItems returns the list carrying the user's choices.
 */
package helios.hos.adapters;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.UnidentifiedLog;
import modelClasses.event.Event;

import services.ApolloLogger;

import utils.LocaleManager;
import utils.Utils;

public class VsUnidentifiedListAdapter extends BaseAdapter {

    private VsMoveListAdapter adapter;
    private List<UnidentifiedLog> items;
    private AppCompatActivity context;
    private Driver driver;
    /**
     * Shared by every row; the pattern prints a 12-hour clock with an AM/PM marker and the zone
     * name, in the language LocaleManager reports, and its time zone is set only in the
     * constructor.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a (z)", new Locale(LocaleManager.getLanguage()));
    /**
     * Holds the nested list of the row bound most recently by getView; fillMove reads it, so it
     * must be set before fillMove runs.
     */
    private ListView lvUnidentifiedLogsMov;

    public VsUnidentifiedListAdapter(AppCompatActivity context, List<UnidentifiedLog> items, Driver driver) {
        this.context = context;
        this.items = items;
        dateFormat.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));
        this.driver = driver;
    }

    /**
     * Gives the current nested list a one-pixel divider and a VsMoveListAdapter over events, with
     * eventOD passed through; before any row is bound nothing happens, and any exception is sent
     * to Crashlytics and the log instead of propagating.
     */
    @SuppressLint("ResourceAsColor")
    public void fillMove(List<Event> events, Event eventOD) {
        try {
            if (lvUnidentifiedLogsMov != null) {
                lvUnidentifiedLogsMov.setDivider(new ColorDrawable(ContextCompat.getColor(context, R.color.listDivider)));
                lvUnidentifiedLogsMov.setDividerHeight(1);
                // With no movement events the nested list's adapter is cleared.
                if (events.size() > 0) {
                    adapter = new VsMoveListAdapter(context, events, driver, eventOD);
                    lvUnidentifiedLogsMov.setAdapter(adapter);
                } else {
                    lvUnidentifiedLogsMov.setAdapter(null);
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("VsUnidentifiedListAdapter.fillMove: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public UnidentifiedLog getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<UnidentifiedLog> getItems() {
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        //Set Layout
        if (rowView == null) {
            rowView = context.getLayoutInflater().inflate(
                    R.layout.item_vs_list_unidentified, parent, false);
        }
        //Set pairity of rows
        if (position % 2 == 0) {
            // Even positions get the ripple background and odd ones the alternate, e.g. 0 gets
            // ripple and 3 gets ripple_different_color; it is set on every bind because a reused
            // view keeps its old background.
            rowView.setBackground(ContextCompat.getDrawable(rowView.getContext(), R.drawable.ripple));
        } else {
            rowView.setBackground(ContextCompat.getDrawable(rowView.getContext(), R.drawable.ripple_different_color));
        }
        // Out-of-range positions return the row with only its background set.
        if (items == null || position >= items.size())
            return rowView;

        final UnidentifiedLog item = getItem(position);

        final CheckBox cbMark = rowView.findViewById(R.id.cbRow);
        TextView tvStatus = rowView.findViewById(R.id.tvStatus);
        TextView tvStartTime = rowView.findViewById(R.id.tvStartTime);
        TextView tvEndTime = rowView.findViewById(R.id.tvEndTime);
        TextView tvTimeElapsed = rowView.findViewById(R.id.tvTimeElapsed);
        LinearLayout llBackgroundStatus = rowView.findViewById(R.id.llBackgroundStatus);
        lvUnidentifiedLogsMov = rowView.findViewById(R.id.lvUnidentifiedLogsMov);

        llBackgroundStatus.setBackgroundColor(Color.rgb(159, 221, 109));
        // Timestamps are multiplied by 1000 to turn seconds into the milliseconds Date expects,
        // e.g. 1,000 s becomes 1,000,000 ms, and the L suffix keeps the product in long
        // arithmetic; the driving event is the start and the on-duty event the end.
        String startTime = dateFormat.format(new Date(item.getDrivingEvent().getTimestamp() * 1000L));
        String endTime = dateFormat.format(new Date(item.getOnDutyEvent().getTimestamp() * 1000L));
        String timeElapsed = Utils.FormatDateToString(item.getOnDutyEvent().getTimestamp(), item.getDrivingEvent().getTimestamp(), "h ", "m");

        // Runs after the shared field points at this row's nested list, so the movement events
        // land in this row.
        fillMove(item.getMovementEvents(), item.getOnDutyEvent());
        tvStatus.setText(EventBL.GetNewDutyStatus(item.getDrivingEvent()));
        tvStartTime.setText(startTime);
        tvEndTime.setText(endTime);
        tvTimeElapsed.setText(timeElapsed);
        cbMark.setChecked(item.isSelect());

        // Each bind installs new listeners, replacing those set for the view's previous item, so a
        // reused row never writes to an old UnidentifiedLog.
        cbMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    item.setSelect(((CheckBox) v).isChecked());
                } catch (Exception ex) {
                    Utils.SendErrorToFirebaseCrashlytics("VsUnidentifiedListAdapter.getView: ", ex.getMessage());
                }
            }
        });

        rowView.setClickable(true);
        // Tapping anywhere on the row toggles the stored selection, then mirrors it onto the
        // checkbox so both stay in step.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    //select or unselect
                    item.setSelect(!item.isSelect());
                    //set checkbox state
                    cbMark.setChecked(item.isSelect());
                } catch (Exception ex) {
                    Utils.SendErrorToFirebaseCrashlytics("VsUnidentifiedListAdapter.getView: ", ex.getMessage());
                }
            }
        });
        return rowView;
    }
}
