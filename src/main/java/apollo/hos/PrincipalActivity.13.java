package apollo.hos;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.TextView;
import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import distance.OnPUComplete;
import ecm.data.IECMData;

import interfaces.DriverItemClick;
import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateLogoutTaskController;
import interfaces.IUpdateLocationSelected;
import interfaces.OnECMChangeListener;
import java.util.List;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.event.Event;
import modelClasses.event.EventTypeInfo;
import services.ApolloLogger;
import utils.Core;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

@SuppressLint("InflateParams")
public class PrincipalActivity extends MyActivity implements NavigationView.OnNavigationItemSelectedListener, OnECMChangeListener, IDelegateLogoutTaskController,
		 IDelegateAdjusterTaskControl, IUpdateLocationSelected, DriverItemClick, IECMData, OnPUComplete, OnChartGestureListener{

	TextView tvOffDutyTime;

	private CheckBox cbDeferral;
	private static boolean deferralShowSecondDayNotice = true;
	private static boolean appRestarted = true;
	private static long startOfDayInCurrentTimeZoneInSecs;

	private Driver activeDriver = null;
	private DriverAcum activeDriverAcum = null;

	/**
	 * Runs only under the Canadian ruleset. It keeps its state in static fields, so that state
	 * outlives the activity instance. It saves the accum at most once, near the end, and any
	 * exception skips that save.
	 */
	private void deferralDayCheck()
	{
		try {

			if(!Utils.isRuleSetCanada())
			{
				ApolloLogger.getInstance().d("PrincipalActivity", "Non CCMTA ruleset. Not applicable. Returning.");
				return;
			}

			if(startOfDayInCurrentTimeZoneInSecs == 0) {
				startOfDayInCurrentTimeZoneInSecs = Utils.getStartOfDayUtcMillisInCurrentTimeZone() / 1000L;
			}

			activeDriverAcum = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());

			ApolloLogger.getInstance().d("PrincipalActivity", "In deferralDayCheck. activeDriverAcum: " + new Gson().toJson(activeDriverAcum));

			//Check if deferral is over more than 48 hours
			boolean activeDriverAcumChanged = false;
			// 2*86400 = 172800 s, which is 48 hours since the deferral was stamped. Only deferral
			// days 1 and 2 pass true to CloseAndCancelDeferral.
			if(((System.currentTimeMillis()/1000L) - activeDriverAcum.getDeferralTimestamp()) > 2*86400L)
			{
				ApolloLogger.getInstance().d("PrincipalActivity", "In deferralDayCheck. Resetting activeDriverAcum: " + new Gson().toJson(activeDriverAcum));

				if(activeDriverAcum.getDeferralDay() > 2)
				{
					CloseAndCancelDeferral(false);
				} else if(activeDriverAcum.getDeferralDay() > 0) {
					CloseAndCancelDeferral(true);
				} else {
					CloseAndCancelDeferral(false);
				}
				activeDriverAcumChanged = true;
			}

			// -1 means no deferral day was found, so the accum value is left as it is.
			int deferralDay = -1;

			//For detecting restart
			if(appRestarted) {

				// Cleared before the scan so the restart checks run once per process, not on every
				// call.
				appRestarted = false;

				ApolloLogger.getInstance().d("PrincipalActivity", "App restart detected. activeDriverAcum: " + new Gson().toJson(activeDriverAcum));

				long lBegin = Utils.getStartOfDayUtcMillisInCurrentTimeZone() / 1000L;
				// Resets the stored start of day to today so the day-change block below does not
				// fire in the same call.
				startOfDayInCurrentTimeZoneInSecs = lBegin;
				long lEnd = System.currentTimeMillis() / 1000L;
				List<Event> todayEvents = EventBL.getEventsCollectedFromTime(lBegin, lEnd, MySingleton.getInstance().getDriverID());

				for(Event e: todayEvents)
				{
					//Checking for day 1
					if (e.getEventCode() == EventTypeInfo.DEFERRAL_DAY_1.getEventCode().intValue() && e.getEventType() == EventTypeInfo.DEFERRAL_DAY_1.getEventType()) {
						ApolloLogger.getInstance().d("PrincipalActivity", "Found that deferral has been already set earlier today");

						// Only overrides when the accum disagrees. If the accum already says day
						// 1, deferralDay stays -1 and the restore below can still run.
						if (activeDriverAcum != null && activeDriverAcum.getDeferralDay() != 1) {
							deferralDay = 1;
						}
						break;
					}
				}

				if(deferralDay == -1) {
					if (activeDriverAcum != null) {
						//After a restart, restore the deferral day from the driver accum while its timestamp is still within range
						if (activeDriverAcum.getDeferralDay() == 1 && ((activeDriverAcum.getDeferralTimestamp() - startOfDayInCurrentTimeZoneInSecs) < 24 * 3600L)) {
							cbDeferral.setChecked(true);
							cbDeferral.setEnabled(false);
							cbDeferral.setText(R.string.deferral_day_1);
							deferralDay = 1;
						} else if (activeDriverAcum.getDeferralDay() == 2 && ((activeDriverAcum.getDeferralTimestamp() - startOfDayInCurrentTimeZoneInSecs) < 2 * 24 * 3600L)) {
							cbDeferral.setChecked(true);
							cbDeferral.setEnabled(false);
							cbDeferral.setText(R.string.deferral_day_2);
							deferralDay = 2;
						}
					}
				}

				// Window for the previous day, from its start up to today's start.
				lBegin = startOfDayInCurrentTimeZoneInSecs - 24*3600L;
				lEnd = startOfDayInCurrentTimeZoneInSecs;
				List<Event> previousDayEvents = EventBL.getEventsCollectedFromTime(lBegin, lEnd, MySingleton.getInstance().getDriverID());

				// A day-2 event from yesterday overrides whatever day was found from today's
				// events or the accum.
				for(Event e: previousDayEvents) {
					//Checking for day 2
					if (e.getEventCode() == EventTypeInfo.DEFERRAL_DAY_2.getEventCode().intValue() && e.getEventType() == EventTypeInfo.DEFERRAL_DAY_2.getEventType()) {
						ApolloLogger.getInstance().d("PrincipalActivity", "Found that deferral has been already set on previous day");
						if (activeDriverAcum != null && activeDriverAcum.getDeferralDay() != 2) {
							deferralDay = 2;
						}
						break;
					}
				}

				//No events today or on the previous day: a deferral day still held in the driver accum must be reset
				if(previousDayEvents.isEmpty() && todayEvents.isEmpty())
				{
					if(activeDriverAcum != null && activeDriverAcum.getDeferralDay() > 0)
					{
						CloseAndCancelDeferral(true);
						activeDriverAcumChanged = true;
					}
					deferralDay = -1;
				}

				updateTimesOfDeferral(activeDriverAcum.getOffDutyTimeDeferred());
			}

			ApolloLogger.getInstance().d("PrincipalActivity", "In deferralDayCheck Deferral day found: " + deferralDay);

			// Applied only when it differs from the accum. The deferral view opens only for a
			// positive day.
			if(deferralDay != -1 && deferralDay != activeDriverAcum.getDeferralDay()) {
				activeDriverAcum.setDeferralDay(deferralDay);

				if (activeDriverAcum.getDeferralDay() > 0) {
					ShowDeferralView();
				}

				activeDriverAcumChanged = true;
			}

			//Day change: a day 1 deferral moves on to day 2, otherwise the deferral is reset
			if(startOfDayInCurrentTimeZoneInSecs != Utils.getStartOfDayUtcMillisInCurrentTimeZone() / 1000L
					&& startOfDayInCurrentTimeZoneInSecs < Utils.getStartOfDayUtcMillisInCurrentTimeZone() / 1000L)
			{
				ApolloLogger.getInstance().d("PrincipalActivity", "! ! ! Day Change Detected ! ! !");

				// Storing the new start of day handles each day change once.
				startOfDayInCurrentTimeZoneInSecs = Utils.getStartOfDayUtcMillisInCurrentTimeZone() / 1000L;

				if(activeDriverAcum == null) {
					activeDriverAcum = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());
				}

				// A day 1 still inside 48 hours moves to day 2. A day 0 inside that window is
				// cancelled. Anything else is reset.
				if(activeDriverAcum.getDeferralDay() < 2 && ((System.currentTimeMillis()/1000L) - activeDriverAcum.getDeferralTimestamp()) <= 2*86400L) {

					if (activeDriverAcum.getDeferralDay() == 1) {
						ApolloLogger.getInstance().d("PrincipalActivity", "Deferral Day found == 1. Setting to Day 2.");
						cbDeferral.setChecked(true);
						cbDeferral.setText(R.string.deferral_day_2);
						cbDeferral.setEnabled(false);
						activeDriverAcum.setDeferralDay(2);

						tvOffDutyTime.setText(R.string.text_off_duty_time);

						// Deferred time is in minutes; 90 becomes "01:30".
						int h = (activeDriverAcum.getOffDutyTimeDeferred()) / 60;
						int m = (activeDriverAcum.getOffDutyTimeDeferred()) % 60;
						String time = String.format("%02d:%02d", h, m);

						// Shown once until the flag is set again by a reset or by the check on
						// available time.
						if (deferralShowSecondDayNotice == true) {

							//Deferred time plus ten hours, in minutes
							int selectedTime = (activeDriverAcum.getOffDutyTimeDeferred() + 600);
							// With 90 deferred minutes, 690 becomes "11:30".
							h = selectedTime / 60;
							m = selectedTime % 60;
							String time1 = String.format("%02d:%02d", h, m);

							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setTitle(String.format(getString(R.string.offdutyconfimationalert), time1))
									.setMessage(String.format(getString(R.string.offdutyconfimationalertmsg), time1))
									.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
							builder.create().show();

							AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
							builder1.setTitle(getString(R.string.alert))
									.setMessage(String.format(getString(R.string.text_confirm_deferred_time), time, "Hours"))
									.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
							builder1.create().show();

							deferralShowSecondDayNotice = false;

						}

						ShowDeferralView();

						// The day-2 event is queued for transfer only on this day change.
						Event event = addDeferralDay2Event(MySingleton.getInstance().getMobileId(), MySingleton.getInstance().getActiveDriver().getHosClientId());

						EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal());

						ApolloLogger.getInstance().d("PrincipalActivity", "In deferralDayCheck: case: activeDriverAcum.getDeferralDay() == 1 deferral day: " + activeDriverAcum.getDeferralDay()
								+ " deferred time: " + activeDriverAcum.getOffDutyTimeDeferred());
					} else {
						CloseAndCancelDeferral(true);
					}
				} else {

					ApolloLogger.getInstance().d("PrincipalActivity", "Deferral Day found >= 2. Resetting.");
					CloseAndCancelDeferral(true);

					ApolloLogger.getInstance().d("PrincipalActivity", "In deferralDayCheck: case: activeDriverAcum.getDeferralDay() >= 2 deferral day: " + activeDriverAcum.getDeferralDay()
							+ " deferred time: " + activeDriverAcum.getOffDutyTimeDeferred());

					deferralShowSecondDayNotice = true;
				}

				activeDriverAcumChanged = true;
			}

			// Day-2 times are refreshed on every call, not only when the accum changed.
			if (activeDriverAcum.getDeferralDay() == 2) {
				updateDay2DeferralTimes();
			}

			// Saves and queues the accum only when something above changed it.
			if(activeDriverAcumChanged)
			{
				DriverAcumBL.UpdateDriverAcum(activeDriverAcum, "PrincipalActivity 5");
				DriverAcumBL.AddDriverAcumToTransfer(activeDriverAcum);
				ApolloLogger.getInstance().d("PrincipalActivity", "Transfer activeDriverAcum 5 activeDriverAcum : "+ new Gson().toJson(activeDriverAcum)
						+ " deferralDayCheck: deferral day: " + activeDriverAcum.getDeferralDay()
						+ " deferred time: " + activeDriverAcum.getOffDutyTimeDeferred());
			}

			if(activeDriverAcum.getDeferralDay() == 0)
			{
				cbDeferral.setText(R.string.deferral);
				cbDeferral.setEnabled(true);
				cbDeferral.setChecked(false);
				// This runs after the save above, so the zero is stored only by a later save.
				activeDriverAcum.setOffDutyTimeDeferred(0);
				CloseDeferralView();
				CloseDeferralViewCollapse();
			}

			if(activeDriverAcum.getDeferralDay() == 0)
			{
				// Re-arms the second-day notice whenever no time is left to defer.
				if(isTimeAvailableForDeferral() == false) {
					cbDeferral.setEnabled(false);
					deferralShowSecondDayNotice = true;
				}

			}
		} catch (Exception ex) {
			// A null driver or accum also ends up here, logged and otherwise ignored.
			ApolloLogger.getInstance().e("PrincipalActivity", "Exception in deferralDayCheck", ex);
		}
	}
}
