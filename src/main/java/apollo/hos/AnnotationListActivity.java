/*
 * Lists the active driver's events that carry a remark, read once in onCreate from EventBL. The
 * generic showList helper wraps the list in a BaseAdapter and fills each row through a lambda. One
 * date format is built in onCreate and shared by every row binding. With no active driver the
 * screen closes before any layout is set.
 */
package apollo.hos;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import bussinessLogic.EventBL;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BiConsumer;

import modelClasses.Driver;
import modelClasses.event.Event;

import utils.MyActivity;
import utils.MySingleton;

/**
 * The active driver's duty status events that carry a remark (annotation), newest first: when,
 * which status, where, and the remark.
 */
public class AnnotationListActivity extends MyActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
        // The return is needed because finish() only schedules the close, and the code below would
        // otherwise read the null driver.
        if (activeDriver == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_annotation_list);
        setTitle(getString(R.string.a_annotations));

        List<Event> events = EventBL.GetEventsWithRemark(activeDriver.getHosDriverId());
        // With "hh" and "a" the time is 12-hour with AM/PM, so 13:05:00 shows as 01:05:00 PM,
        // followed by the zone's short name in brackets.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a (z)", Locale.US);
        // Times appear in the driver's configured zone, not the device's.
        dateFormat.setTimeZone(TimeZone.getTimeZone(activeDriver.TimeZone()));

        // The event timestamp is multiplied by 1000L to give Date its milliseconds, and the result
        // is a long.
        showList(this, R.id.lvAnnotations, R.layout.list_item_annotation, events, (itemView, event) -> {
            ((TextView) itemView.findViewById(R.id.tvStartTime)).setText(dateFormat.format(new Date(event.getTimestamp() * 1000L)));
            ((TextView) itemView.findViewById(R.id.tvStatus)).setText(EventBL.GetNewDutyStatus(event));
            ((TextView) itemView.findViewById(R.id.tvLocation)).setText(event.getLocation());
            ((TextView) itemView.findViewById(R.id.tvRemark)).setText(event.getRemark());
        });
    }

    /**
     * Shows the items in the list view listId, each on a row of itemLayout filled by bind; the
     * screen's tvEmpty shows when there are none. NotificationListActivity lists the same way.
     */
    static <T> void showList(Activity activity, int listId, int itemLayout, List<T> items, BiConsumer<View, T> bind) {
        ListView listView = activity.findViewById(listId);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public T getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The position doubles as the id, so ids only stay tied to items while the list is
                // unchanged.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // ListView hands back recycled rows, and only missing ones are inflated. Because
                // bind runs on every call, it must set every view of the row, or values from
                // another item remain.
                View itemView = convertView;
                if (itemView == null) {
                    itemView = LayoutInflater.from(activity).inflate(itemLayout, parent, false);
                }
                bind.accept(itemView, getItem(position));
                return itemView;
            }
        });
        // The activity's layout must contain a view with id tvEmpty, since its visibility is set
        // without a check.
        activity.findViewById(R.id.tvEmpty).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
