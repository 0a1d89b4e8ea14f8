/*
 * Lists the days still to certify as check boxes and certifies the ticked ones after a
 * confirmation dialog. dates holds the listed days and selectedDates the ticked subset. LoadData
 * refills both together, so each reload clears every tick. Certifying writes one event per ticked
 * day and queues it for transfer, then reloads from EventBL. The screen closes when no day
 * remains.
 */
package apollo.hos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.event.Event;

import utils.Core;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;
import utils.WindowInsetsHelper;

/**
 * The days of the active driver's logs that still need certifying (EventBL.getDatesForCertifying).
 * The driver ticks days and certifies them: each gets a certification event and its events get
 * their verified time. When no day is left the screen closes; the logout that sent the driver
 * here ("origin" "logout") is then done from the main screen.
 */
public class CertifyRecordListActivity extends MyActivity {

    private Driver activeDriver;
    private ListView lvCertifyRecords;
    private TextView tvEmpty;
    /**
     * Days are held in epoch seconds, which is why the row multiplies them by 1000L before
     * formatting.
     */
    private final List<Long> dates = new ArrayList<>();
    /**
     * The ticks are kept here rather than in the rows because ListView recycles row views. Each
     * row's check state is rebuilt from this list.
     */
    private final List<Long> selectedDates = new ArrayList<>();
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, yyyy-MM-dd", Locale.getDefault());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activeDriver = MySingleton.getInstance().getActiveDriver();
        if (activeDriver == null) {
            finish();
            return;
        }
        // The days start at midnight in the driver's time zone, so they are shown in it.
        dateFormat.setTimeZone(TimeZone.getTimeZone(activeDriver.TimeZone()));
        setContentView(R.layout.activity_certify_record_list);
        setTitle(getString(R.string.certify_log));
        lvCertifyRecords = findViewById(R.id.lvCertifyRecords);
        tvEmpty = findViewById(R.id.tvEmpty);
        Button btnCertify = findViewById(R.id.btnCertify);
        btnCertify.setOnClickListener(v -> confirmCertification());
        LoadData();
    }

    /**
     * Clearing selectedDates together with dates keeps ticks from pointing at days that are no
     * longer listed.
     */
    private void LoadData() {
        dates.clear();
        selectedDates.clear();
        // EventBL works out the days from the driver's accumulated totals and the driver itself;
        // this screen only displays what it returns.
        dates.addAll(EventBL.getDatesForCertifying(DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId()), activeDriver));
        lvCertifyRecords.setAdapter(new DatesAdapter());
        tvEmpty.setVisibility(dates.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void confirmCertification() {
        // An empty selection shows a warning instead, so the dialog only opens with at least one
        // day ticked.
        if (selectedDates.isEmpty()) {
            Utils.ShowDialog(this, getString(R.string.warning), getString(R.string.a_select_days));
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.certify_log))
                .setMessage(getString(R.string.hereby_certify_2))
                .setNegativeButton(getString(R.string.not_ready), (d, which) -> d.dismiss())
                .setPositiveButton(getString(R.string.text_certify), (d, which) -> {
                    d.dismiss();
                    certifySelected();
                })
                .create();
        WindowInsetsHelper.configureDialogWindow(dialog.getWindow());
        dialog.show();
    }

    private void certifySelected() {
        for (Long date : selectedDates) {
            Event certification = EventBL.buildCertificationsEvents(activeDriver, date, null);
            // A day is queued for transfer only when an event was built and AddEvent returned a
            // positive result. A null event or a result of 0 or less skips that day without a
            // message.
            if (certification != null && EventBL.AddEvent(certification) > 0) {
                EventBL.AddEventToTransfer(certification, Core.TransferMotive.ADD_EVENT.ordinal());
            }
        }
        // The reload asks EventBL again, so EventBL decides which days remain. If any remain, the
        // screen stays open with nothing ticked.
        LoadData();
        if (dates.isEmpty()) {
            finish();
        }
    }

    private class DatesAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return dates.size();
        }

        @Override
        public Long getItem(int position) {
            return dates.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            if (itemView == null) {
                itemView = LayoutInflater.from(CertifyRecordListActivity.this).inflate(R.layout.list_item_certify_record, parent, false);
            }
            Long date = getItem(position);
            CheckBox cbLogDate = itemView.findViewById(R.id.cbLogDate);
            cbLogDate.setText(dateFormat.format(new Date(date * 1000L)));
            // The old listener is removed before setChecked. Otherwise, restoring a recycled row's
            // state would fire the listener for the row's previous day and change that day's
            // selection.
            cbLogDate.setOnCheckedChangeListener(null);
            cbLogDate.setChecked(selectedDates.contains(date));
            cbLogDate.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    // The contains check keeps each day in the list only once. Because date is a
                    // Long, remove(date) resolves to remove(Object) and removes by value, not by
                    // index.
                    if (!selectedDates.contains(date)) {
                        selectedDates.add(date);
                    }
                } else {
                    selectedDates.remove(date);
                }
            });
            return itemView;
        }
    }
}
