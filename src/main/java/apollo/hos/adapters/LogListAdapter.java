/*
 * Binds a list of driver log events to list rows, one row per event, through the BaseAdapter
 * contract: the list view calls getCount and getView, and getView fills each row. Each row's end
 * time, elapsed time and driven distance come from the next duty-status or allowed-condition
 * event, taken from the list or from EventBL when the list has none. The row's neighbours also
 * decide which edit, annotation, remove and assign buttons are visible. Button clicks go to the
 * observer given through setObserver, and a double tap opens a dialog with the event's raw record
 * fields. Times are printed with one shared formatter whose time zone the constructor sets from
 * the driver.
 */
package apollo.hos.adapters;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import apollo.hos.R;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.rulesets.EventManagerUtil;

import interfaces.IDelegateLogListOnclick;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.event.Event;
import modelClasses.event.EventType;

import utils.MySingleton;
import utils.Utils;
import utils.WindowInsetsHelper;

public class LogListAdapter extends BaseAdapter {
    private static final String TAG = "LogListAdapter";
    private List<Event> duties;
    private Context context;
    /**
     * Prints a 12-hour clock with an AM/PM marker and the zone name. It uses the device's default
     * time zone unless the constructor is given a driver.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a (z)", Locale.US);
    private IDelegateLogListOnclick observer;
    private Driver driver;
    private DriverAcum driverAcum;

    /**
     * With a null driver the formatter keeps the default zone, driverAcum stays null, and getView
     * never rewrites the distance headings from the driver's unit.
     */
    public LogListAdapter(Context context, List<Event> duties, Driver driver) {
        this.context = context;
        this.duties = duties;
        this.driver = driver;
        if (driver != null) {
            dateFormat.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));
            driverAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
        }
    }

    /**
     * A null list counts as zero rows, so the list view never asks getView for a row in that case.
     */
    @Override
    public int getCount() {
        int s = 0;
        if (duties != null) {
            s = duties.size();
        }
        return s;
    }

    /**
     * There is no bounds check; the list view only passes positions below getCount.
     */
    @Override
    public Object getItem(int position) {
        return duties.get(position);
    }

    /**
     * The id is just the position, so ids change when setDuties swaps the list or items shift.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    @SuppressLint({"SimpleDateFormat", "ClickableViewAccessibility"})
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_log, parent, false);
        }

        RelativeLayout itemLayout = (RelativeLayout) convertView.findViewById(R.id.logs_item_relative_layout);

        TextView tvStatus = convertView.findViewById(R.id.tvStatus);
        TextView tvStartTime = convertView.findViewById(R.id.tvStartTime);
        TextView tvEndTime = convertView.findViewById(R.id.tvEndTime);
        TextView tvTimeElapsed = convertView.findViewById(R.id.tvTimeElapsed);
        TextView tvLocation = convertView.findViewById(R.id.tvLocation);
        TextView tvOdometer = convertView.findViewById(R.id.tvOdometer);
        TextView tvRemark = convertView.findViewById(R.id.tvRemark);
        TextView tvDrivenMilesTitle = convertView.findViewById(R.id.textView6);
        TextView tvDrivenMiles = convertView.findViewById(R.id.tvDrivenMiles);
        TextView tvCertified = convertView.findViewById(R.id.tvCertified);

        ImageButton ivEditLog = convertView.findViewById(R.id.ivEditLog);
        ImageButton ivAddAnnotation = convertView.findViewById(R.id.ivAddAnnotation);
        ImageButton ivRemoveLog = convertView.findViewById(R.id.ivRemoveLog);
        ImageButton ivAssignLog = convertView.findViewById(R.id.ivAssignLog);

        LinearLayout llBackgroundStatus = convertView.findViewById(R.id.llBackgroundStatus);

        ImageView ivErrorSystem = convertView.findViewById(R.id.ivErrorSystem);

        // The assign button starts hidden on every bind and is shown below only for automatically
        // recorded driving that has a co-driver.
        ivAssignLog.setVisibility(View.INVISIBLE);
        if (driver != null) {
            // Unit code 2 selects kilometers; every other code, including 0, falls back to miles.
            if (driver.getDistanceUnitCode() == 2) {
                tvDrivenMilesTitle.setText(
                        context.getString(R.string.driven_distance, context.getString(R.string.kilometers)));
            } else {
                tvDrivenMilesTitle.setText(
                        context.getString(R.string.driven_distance, context.getString(R.string.miles)));
            }
        }

        // A null entry skips all binding, and the inflated or recycled view is returned as it is.
        Event event = duties.get(position);
        if (event != null) {
            String status = EventBL.GetNewDutyStatus(event);
            // Timestamps are in seconds, and Date needs milliseconds, so 3600 becomes 3,600,000
            // ms.
            String startTime = dateFormat.format(new Date(event.getTimestamp() * 1000L));
            String endTime;
            String elapsed;

            // These are reset to visible first because the rules below only hide them.
            ivRemoveLog.setVisibility(View.VISIBLE);
            ivEditLog.setVisibility(View.VISIBLE);
            tvDrivenMilesTitle.setVisibility(View.VISIBLE);
            tvDrivenMiles.setVisibility(View.VISIBLE);

            Event beforeEvent;
            // The previous event is used only by canRemoveEvent. The first row has no predecessor
            // in the list, so it is looked up by driver and timestamp; other rows take the
            // previous entry whatever its type.
            if (position == 0) {
                beforeEvent = EventBL.GetBefore(event.getHosDriverId(), event.getTimestamp());
            } else {
                beforeEvent = duties.get(position - 1);
            }

            // Finds the event that ends this one by scanning forward for the first duty-status or
            // allowed-condition entry and skipping other types. For example, with [D, IGN_ON, OFF]
            // and position 0, index 1 is skipped and OFF at index 2 is chosen.
            Event afterEvent = null;
            if (position < duties.size() - 1) {
                for (int i = position + 1; i < duties.size(); i++) {
                    int eventType = duties.get(i).getEventType();
                    if (eventType == EventType.DUTY_STATUS.getCode() || eventType == EventType.ALLOWED_CONDITIONS.getCode()) {
                        afterEvent = duties.get(i);
                        break;
                    }
                }
            }
            // If no such entry follows in the list, which is always true for the last row, the
            // next event is fetched by driver and timestamp.
            if (afterEvent == null) {
                afterEvent = EventBL.GetAfter(event.getHosDriverId(), event.getTimestamp());
            }

            // End time, elapsed time and driven distance are shown only for duty-status or
            // allowed-condition rows that have a following event; otherwise they are blank and
            // hidden.
            if (afterEvent != null && (event.getEventType() == EventType.DUTY_STATUS.getCode() ||
                    event.getEventType() == EventType.ALLOWED_CONDITIONS.getCode())) {
                endTime = dateFormat.format(new Date(afterEvent.getTimestamp() * 1000L));
                elapsed = Utils.FormatDateToString(event.getTimestamp(), afterEvent.getTimestamp(), "h ", "m");

                // The distance driven during this status is read from the following event, not
                // this one. It is shown only for D, PU and YM with a positive value.
                if (("D".equals(status) || "PU".equals(status) || "YM".equals(status))
                        && afterEvent.getDrivenMiles() > 0) {
                    double drivenMiles = afterEvent.getDrivenMiles();
                    if (driver != null && driver.getDistanceUnitCode() == 2) {
                        drivenMiles = Utils.ConvertMilesToKm(drivenMiles);
                        tvDrivenMilesTitle.setText(
                                context.getString(R.string.driven_distance, context.getString(R.string.kilometers)));
                    } else {
                        tvDrivenMilesTitle.setText(
                                context.getString(R.string.driven_distance, context.getString(R.string.miles)));
                    }
                    tvDrivenMilesTitle.setVisibility(View.VISIBLE);
                    // The cast truncates, so 12.9 is shown as "12".
                    tvDrivenMiles.setText(String.valueOf((int) drivenMiles));
                    tvDrivenMiles.setVisibility(View.VISIBLE);
                } else {
                    tvDrivenMilesTitle.setVisibility(View.GONE);
                    tvDrivenMiles.setVisibility(View.GONE);
                }
            } else {
                endTime = "";
                elapsed = "";
                tvDrivenMilesTitle.setVisibility(View.GONE);
                tvDrivenMiles.setVisibility(View.GONE);
            }

            tvStatus.setText(status);
            tvStartTime.setText(startTime);
            tvEndTime.setText(endTime);
            tvTimeElapsed.setText(elapsed);
            tvLocation.setText(event.getLocation());
            // A single space is shown when there is no positive odometer reading. The kilometer
            // value is printed unrounded via String.valueOf.
            String odometer = " ";
            if (event.getVehicleMiles() > 0) {
                if (driver != null && driver.getDistanceUnitCode() == 2) {
                    odometer = String.valueOf(Utils.ConvertMilesToKm(event.getVehicleMiles()));
                } else {
                    odometer = String.valueOf(event.getVehicleMiles());
                }
            }
            tvOdometer.setText(odometer);

            // Assigning is offered only for automatic driving events with a co-driver id above
            // zero. It is hidden again when the flavor check passes and isDriverLoggedInThisELD
            // returns 0 for that co-driver.
            if (EventBL.isEventDrivingAutomatic(event) && event.getHosCoDriverId() > 0) {
                ivAssignLog.setVisibility(View.VISIBLE);

                if (Utils.isFlavorAllowToUseAllPermission()
                        && DriverBL.isDriverLoggedInThisELD(event.getHosCoDriverId(), -1) == 0) {
                    ivAssignLog.setVisibility(View.INVISIBLE);
                }
            }

            // Removal is hidden for events before exemption mode, and again below when
            // canRemoveEvent rejects the event given its neighbours; nothing later shows it again.
            if (EventBL.isEventBeforeExemptionMode(event)) {
                ivRemoveLog.setVisibility(View.INVISIBLE);
            }

            if (!EventBL.canRemoveEvent(beforeEvent, event, afterEvent)) {
                ivRemoveLog.setVisibility(View.INVISIBLE);
            }

            // An allowed-condition event with code 0 is shown as a clear: "-CLR" is added to the
            // status, and the end time is overwritten with the start time.
            if (event.getEventType() == EventType.ALLOWED_CONDITIONS.getCode() && event.getEventCode() == 0) {
                status += "-CLR";
                tvStatus.setText(status);
                tvEndTime.setText(startTime);
                ivEditLog.setVisibility(View.INVISIBLE);
                ivAddAnnotation.setVisibility(View.INVISIBLE);
                ivRemoveLog.setVisibility(View.INVISIBLE);
            }

            // Rows whose status is in this list are read-only. This check runs after the cleared
            // allowed-condition rule, so its else branch decides edit and annotation visibility
            // even for those rows.
            String[] except = {"MOV", "LOG_IN", "LOGOUT", "IGN_ON", "IGN_OFF", "DIAG", "DEF", "CYC", "ZON"};
            if (Arrays.asList(except).contains(event.getNewDriverStatus())) {
                ivEditLog.setVisibility(View.INVISIBLE);
                ivAddAnnotation.setVisibility(View.INVISIBLE);
                ivRemoveLog.setVisibility(View.INVISIBLE);
            } else {
                ivAddAnnotation.setVisibility(View.VISIBLE);
                ivEditLog.setVisibility(View.VISIBLE);
            }

            // The error icon marks automatic driving events whose clientData1 equals 1.
            if (EventBL.isEventDrivingAutomatic(event) && event.getClientData1() == 1) {
                ivErrorSystem.setVisibility(View.VISIBLE);
            } else {
                ivErrorSystem.setVisibility(View.GONE);
            }

            // These branches compare with the enum ordinals rather than getCode. Duty codes
            // outside 1–4 set no background here.
            if (event.getEventType() == EventType.DUTY_STATUS.ordinal()) {
                switch (event.getEventCode()) {
                    case 1:
                        llBackgroundStatus.setBackgroundColor(Color.rgb(141, 191, 225)); // Off Duty
                        break;
                    case 2:
                        llBackgroundStatus.setBackgroundColor(Color.rgb(29, 119, 191)); // Sleeper Berth
                        break;
                    case 3:
                        llBackgroundStatus.setBackgroundColor(Color.rgb(251, 177, 47)); // Driving
                        break;
                    case 4:
                        llBackgroundStatus.setBackgroundColor(Color.rgb(244, 218, 154)); // On Duty Not Driving
                        break;
                }

            } else if (event.getEventType() == EventType.ALLOWED_CONDITIONS.ordinal()) {
                llBackgroundStatus.setBackgroundColor(Color.rgb(214, 209, 164)); // AC
            } else if (event.getEventType() == EventType.INTERMEDIATE_LOG.ordinal()){
                llBackgroundStatus.setBackgroundColor(Color.rgb(94, 180, 191)); // Intermediate log
            } else {
                llBackgroundStatus.setBackgroundColor(Color.rgb(211, 211, 211)); // other events
            }

            // The listeners below capture this copy of the event and the row position, because
            // they run long after getView returns.
            final Event finalEvent = event;

            // Listeners are replaced on every bind so a recycled row never calls back with an old
            // position.
            ivEditLog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (observer != null) {
                        observer.eventOnClickEditLog(position);
                    }
                }
            });

            ivAssignLog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The co-driver is looked up when the button is pressed, not when the row is
                    // bound.
                    Driver coDriver = DriverBL.GetCoDriver(finalEvent);
                    if (observer != null) {
                        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View view = layoutInflater.inflate(R.layout.custom_remark, null, false);
                        final EditText etTextAreaReason = view.findViewById(R.id.etReasonTextArea);
                        if(MySingleton.getInstance().isNightModeEnabled()){
                            etTextAreaReason.setBackgroundColor(Color.TRANSPARENT);
                        }
                        etTextAreaReason.setText(finalEvent.getRemark());
                        // Puts the cursor after the pre-filled remark.
                        etTextAreaReason.setSelection(etTextAreaReason.getText().length());
                        String title;
                        // Without a first name, the generic title is used instead of the
                        // name-based one.
                        if (coDriver.getFirstName() != null && coDriver.getFirstName().length() > 0) {
                            title = String.format(context.getString(R.string.title_assing_log), coDriver.getLastName(), coDriver.getFirstName());
                        } else {
                            title = String.format(context.getString(R.string.title_assing_log_2));
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(title);
                        builder.setMessage(context.getString(R.string.text_assign_log_content));
                        builder.setCancelable(false);
                        builder.setView(view);
                        // The positive button is given no listener here and gets one after show().
                        // getButton only returns the button once the dialog is shown, and a
                        // builder listener would close the dialog even on invalid input.
                        builder.setPositiveButton(context.getString(R.string.ok), null);
                        builder.setNegativeButton(context.getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        final AlertDialog dialog = builder.create();
                        WindowInsetsHelper.configureDialogWindow(dialog.getWindow());
                        dialog.show();
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View button) {
                                String reason = etTextAreaReason.getText().toString().trim();
                                // The trimmed reason must be 4 to 60 characters. "abc" has 3, so
                                // the dialog stays open with an error; only a valid reason reaches
                                // the observer and closes the dialog.
                                if (reason.length() < 4 || reason.length() > 60) {
                                    etTextAreaReason.setError(context.getString(R.string.remark_validation));
                                } else {
                                    observer.eventOnAssignClick(position, finalEvent, coDriver, reason);
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                }
            });

            // Deletion needs a confirmation dialog. The Delete button passes only the row position
            // to the observer, and the dialog closes by itself after either button.
            ivRemoveLog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (observer != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(context.getString(R.string.delete_log));
                        builder.setMessage(context.getString(R.string.delete_log_content));
                        builder.setCancelable(false);
                        builder.setPositiveButton(context.getString(R.string.delete),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        observer.eventOnRemoveClick(position);

                                    }
                                });
                        builder.setNegativeButton(context.getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        Dialog dialog = builder.create();
                        WindowInsetsHelper.configureDialogWindow(dialog.getWindow());
                        dialog.show();
                    }
                }
            });

            // Double tap on the row shows the event's raw record details
            itemLayout.setOnTouchListener(new View.OnTouchListener() {
                // Each row's listener owns its own detector, so taps on different rows are not
                // mixed into one double tap.
                private GestureDetector gestureDetector = new GestureDetector(itemLayout.getContext(),
                        new GestureDetector.SimpleOnGestureListener() {
                            @Override
                            public boolean onDoubleTap(MotionEvent e) {
                                // The dialog lists the record fields one per line. Date, time, UTC
                                // offset, deferral status and cycle days are formatted through
                                // Utils and EventManagerUtil rather than printed raw.
                                String offset = Utils.getUtcOffsetAsHhmm();
                                StringBuilder description = new StringBuilder();
                                description.append("Event Sequence ID Number: " + finalEvent.getEventSequenceId() + "\n");
                                description.append("Event Record Status: " + finalEvent.getEventStatus() + "\n");
                                description.append("Event Record Origin: " + finalEvent.getEventOrigin() + "\n");
                                description.append("Event Type: " + finalEvent.getEventType() + "\n");
                                description.append("Event Code: " + finalEvent.getEventCode() + "\n");

                                description.append("Event Date: " + Utils.formatDate(finalEvent.getTimestamp()) + "\n");
                                description.append("Event Time: " + Utils.formatTimeForEventTime(finalEvent.getTimestamp()) + "\n");
                                description.append("Time Zone Offset from UTC: " + offset + "\n");
                                description.append("Latitude: " + finalEvent.getLatitude() + "\n");
                                description.append("Longitude: " + finalEvent.getLongitude() + "\n");
                                description.append("Distance Since Last Valid Coordinates: " + finalEvent.getDistanceLastCoordinates() + "\n");
                                description.append("Driver's Location Description: " + finalEvent.getDriverLocationDesc() + "\n");
                                description.append("Event Comment / Annotation: " + finalEvent.getRemark() + "\n");
                                description.append("Off-duty Time Deferral Status: " + Utils.getOffDutyTimeDeferralStatus(finalEvent.getRemark()) + "\n");
                                description.append("Off-duty Time Deferred: " + Utils.toHHMM(finalEvent.getOffDutyTimeDeferred()) + "\n");
                                description.append("Operating Zone: " + finalEvent.getJurisdictionCode() + "\n");
                                description.append("Cycle Used: " + EventManagerUtil.getDaysCycle(finalEvent.getHosRuleSetId()));

                                Dialog dialog = new AlertDialog.Builder(itemLayout.getContext())
                                        .setTitle("Event: " + finalEvent.getNewDriverStatus())
                                        .setMessage(description.toString())
                                        .setPositiveButton("OK", null)
                                        .create();
                                WindowInsetsHelper.configureDialogWindow(dialog.getWindow());
                                dialog.show();

                                // SimpleOnGestureListener's default returns false, so the double
                                // tap is not reported as consumed.
                                return super.onDoubleTap(e);
                            }
                        });

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Returning true for every touch keeps the detector receiving the whole
                    // gesture; returning false on the first press would stop later events and the
                    // second tap from arriving. It also means the row layout takes all its
                    // touches.
                    gestureDetector.onTouchEvent(motionEvent);
                    return true;
                }
            });

            ivAddAnnotation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (observer != null) {
                        observer.eventOnClickAddAnnotation(position);
                    }
                }
            });
            // Certified reads "Yes" once the event has a positive verified time. Other event types
            // clear both fields so recycled text does not remain.
            if (event.getEventType() == EventType.DUTY_STATUS.getCode() ||
                    event.getEventType() == EventType.ALLOWED_CONDITIONS.getCode()) {
                tvCertified.setText(event.getVerifiedTime() > 0 ? "Yes" : "No");
                tvRemark.setText(event.getRemark());
            } else {
                tvCertified.setText("");
                tvRemark.setText("");
            }

        }

        return convertView;
    }

    /**
     * Only the reference is swapped. The list view redraws once notifyDataSetChanged is called,
     * and the neighbour searches in getView then use the new list.
     */
    public void setDuties(List<Event> newDuties) {
        this.duties = newDuties;
    }


    /**
     * While the observer is null, edit, annotation, assign and remove presses do nothing.
     */
    public void setObserver(IDelegateLogListOnclick observer) {
        this.observer = observer;
    }

}
