package apollo.hos;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.google.android.material.navigation.NavigationView;
import distance.OnPUComplete;
import ecm.data.IECMData;

import interfaces.DriverItemClick;
import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateLogoutTaskController;
import interfaces.IUpdateLocationSelected;
import interfaces.OnECMChangeListener;
import modelClasses.Driver;
import modelClasses.RuleSet;
import modelClasses.event.Event;
import modelClasses.viewObjects.RemarkONVO;
import modelClasses.viewObjects.RemarkPUVO;
import modelClasses.viewObjects.RemarkYMVO;
import services.ApolloLogger;
import utils.Core;
import utils.MyActivity;
import utils.Utils;
import utils.WindowInsetsHelper;

/**
 * Dialog layouts are inflated with a null parent because AlertDialog supplies the container.
 */
@SuppressLint("InflateParams")
public class PrincipalActivity extends MyActivity implements IDelegateLogoutTaskController,
		OnChartGestureListener, OnECMChangeListener,
		IDelegateAdjusterTaskControl, IUpdateLocationSelected,
		NavigationView.OnNavigationItemSelectedListener, DriverItemClick,
		IECMData, OnPUComplete {

	private AlertDialog remarkAlert;
	private Driver activeDriver = null;
	private Spinner spCrossingBorderSpinner;
	private int annotationCheck = 0;

	/**
	 * Shows the ON-DUTY remark dialog, pre-filled from the given event's remark when it is not
	 * null. On OK it validates the input, builds a RemarkONVO and passes it to setRemark.
	 */
	private void ShowAnnotationForON(Event previousDuty) {
		try {
			ApolloLogger.getInstance().d(PrincipalActivity.class.getSimpleName(),
					"ShowAnnotationForON");

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View viewInflated = inflater.inflate(R.layout.custom_list_onduty, null, false);

			CheckBox cbPreTi = viewInflated.findViewById(R.id.cbPreTi);
			CheckBox cbPostTi = viewInflated.findViewById(R.id.cbPostTi);
			final CheckBox cbFueling = viewInflated.findViewById(R.id.cbFueling);
			cbFueling.setVisibility(View.GONE);

			CheckBox cbLoading = viewInflated.findViewById(R.id.cbLoading);
			CheckBox cbUnloading = viewInflated.findViewById(R.id.cbUnloading);
			CheckBox cbHooking = viewInflated.findViewById(R.id.cbHooking);
			CheckBox cbDropping = viewInflated.findViewById(R.id.cbDropping);
			CheckBox cbRepairing = viewInflated.findViewById(R.id.cbRepairing);
			CheckBox cbDotInspection = viewInflated.findViewById(R.id.cbDotInspection);
			CheckBox cbWaitingTime = viewInflated.findViewById(R.id.cbWaitingTime);
			EditText etOther = viewInflated.findViewById(R.id.etOther);
			final EditText etFuelPurchased = viewInflated.findViewById(R.id.etFuelPurchased);
			final TextView tvGallons = viewInflated.findViewById(R.id.tvGallons);
			tvGallons.setVisibility(View.GONE);

			final TextView tvError = viewInflated.findViewById(R.id.tvError);

			CheckBox cbCrossingBorder = viewInflated.findViewById(R.id.cbCrossingBorder);
			// Kept in a field, so the OK handler reads the spinner of the most recent ON-duty
			// dialog.
			spCrossingBorderSpinner = viewInflated.findViewById(R.id.spCrossingBorderSpinner);
			loadRuleSetForAnnotationON(cbCrossingBorder);

			tvError.setVisibility(View.GONE);
			etFuelPurchased.setVisibility(View.GONE);
			cbFueling.setVisibility(View.GONE);
			tvGallons.setVisibility(View.GONE);
			cbWaitingTime.setVisibility(View.GONE);

			final CheckBox finalCbFueling = cbFueling;

			if (previousDuty != null) {
				// The amount filter and focus handling are installed only when a previous duty is
				// given.
				etFuelPurchased.setFilters(new InputFilter[]{
						new DigitsKeyListener(false, true) {
							int beforeDecimal = 3;
							int afterDecimal = 2;

							@Override
							public CharSequence filter(CharSequence source,
													   int start,
													   int end,
													   Spanned dest,
													   int dstart,
													   int dend) {

								// The check runs on the current text with the new input appended,
								// not on the edited result. For example, "12.3" + "4" gives two
								// decimals and passes, "12.34" + "5" is rejected, and "123" + "4"
								// with no point is rejected. Returning "" drops the input.
								String temp = etFuelPurchased.getText() + source.toString();
								// A lone "." in an empty field is turned into "0." so the amount
								// always starts with a digit.
								if (temp.equals(".")) {
									return "0.";
								} else if (temp.contains(".")) {
									int digitsAfterZero = temp.substring(temp.indexOf(".") + 1).length();
									if (digitsAfterZero > afterDecimal) {
										return "";
									}
								} else {
									if (temp.length() > beforeDecimal) {
										return "";
									}
								}

								// Input within the length limits still goes through
								// DigitsKeyListener(false, true), which accepts unsigned decimals
								// only.
								return super.filter(source, start, end, dest, dstart, dend);
							}
						}

				});

				// When focus leaves the amount field, the hidden fueling checkbox is set to match
				// whether an amount was entered.
				etFuelPurchased.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View view, boolean b) {
						if (!b) {
							if (etFuelPurchased.getText().toString().length() > 0) {
								finalCbFueling.setChecked(true);
							} else {
								finalCbFueling.setChecked(false);
							}
						}
					}
				});
				// Fuel unit code 2 labels the amount in liters. The value is converted back to
				// gallons on save.
				if (activeDriver.getFuelUnitCode() == 2)
					tvGallons.setText(getString(R.string.liters));
			}

			// Waiting time stays hidden except for asphalt, oversized and oilfield rule sets,
			// including oilfield Canada.
			if (Utils.isAsphalt(activeDriver.getRuleSet()) || Utils.isOversized(activeDriver.getRuleSet())
					|| Utils.isOilfield(activeDriver.getRuleSet()) || Utils.isOilfieldCanada(activeDriver.getRuleSet()))
				cbWaitingTime.setVisibility(View.VISIBLE);

			if (previousDuty != null) {
				if (previousDuty.getRemark().length() > 0) {
					// The saved remark is split back into its comma-joined parts, and each trimmed
					// part that exactly matches a checkbox label re-checks that box. Any other
					// part is appended to Other with ", ", so Other text that contains commas is
					// rebuilt as the same list.
					String[] remarks = previousDuty.getRemark().split(",");
					for (String remark : remarks) {
						String curr = remark.trim();

						if (curr.equals(getString(R.string.pre_ti)))
							cbPreTi.setChecked(true);
						else if (curr.equals(getString(R.string.post_ti)))
							cbPostTi.setChecked(true);
						else if (curr.equals(getString(R.string.loading)))
							cbLoading.setChecked(true);
						else if (curr.equals(getString(R.string.unloading)))
							cbUnloading.setChecked(true);
						else if (curr.equals(getString(R.string.hooking)))
							cbHooking.setChecked(true);
						else if (curr.equals(getString(R.string.dropping)))
							cbDropping.setChecked(true);
						else if (curr.equals(getString(R.string.repairing)))
							cbRepairing.setChecked(true);
						else if (curr.equals(getString(R.string.dot_inspection)))
							cbDotInspection.setChecked(true);
						else if (curr.equals(getString(R.string.waiting_time)))
							cbWaitingTime.setChecked(true);
						else if (curr.equals(getString(R.string.text_crossing_border))) {
							cbCrossingBorder.setChecked(true);
							spCrossingBorderSpinner.setVisibility(View.VISIBLE);
						} else {
							String otherComments = curr;
							if (etOther.getText().length() > 0)
								otherComments = etOther.getText() + ", " + otherComments;
							etOther.setText(otherComments);
						}
					}
				}
			}
			// Any remark dialog still showing is dismissed before the field is pointed at the new
			// one, so only one stays open.
			if (remarkAlert != null)
				if (remarkAlert.isShowing())
					remarkAlert.dismiss();

			remarkAlert = new AlertDialog.Builder(this)
					.setView(viewInflated)
					.setTitle(getString(R.string.remark_title, "ON-DUTY"))
					.setPositiveButton(getString(R.string.ok), null)
					.setNegativeButton(getString(R.string.cancel), null)
					.create();

			if (remarkAlert.getWindow() != null) {
				WindowInsetsHelper.configureDialogWindow(remarkAlert.getWindow());
			}

			remarkAlert.show();
			// The OK listener is attached after show() because getButton returns null before the
			// dialog is shown. Replacing the builder's null listener this way means the dialog
			// stays open whenever onClick returns early on a validation error.
			remarkAlert.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					RemarkONVO remark = new RemarkONVO();
					tvError.setText("");
					etFuelPurchased.setError(null);

					// Fueling is handled only when a previous duty exists. The fueling checkbox
					// stays hidden but is still checked in code from the amount field.
					if (previousDuty != null) {
						// If number of gallons is inserted but the check is off
						if (etFuelPurchased.getText().toString().length() > 0)
							cbFueling.setChecked(true);
					}

					// Parts are joined with ", " in a fixed order, and only labels that match
					// exactly can be re-checked when the remark is reopened.
					String comment = "";

					if (cbPreTi.isChecked()) {
						comment += getString(R.string.pre_ti);
						remark.setPreti(true);
					}

					if (cbPostTi.isChecked()) {
						if (comment.length() > 0)
							comment += ", ";
						comment += getString(R.string.post_ti);
						remark.setPostti(true);
					}

					if (previousDuty != null) {
						if (cbFueling.isChecked()) {
							if (comment.length() > 0)
								comment += ", ";
							comment += getString(R.string.fueling);
							remark.setFueling(true);
						}
					}

					if (cbLoading.isChecked()) {
						if (comment.length() > 0)
							comment += ", ";
						comment += getString(R.string.loading);
						remark.setLoading(true);
					}

					if (cbUnloading.isChecked()) {
						if (comment.length() > 0)
							comment += ", ";
						comment += getString(R.string.unloading);
						remark.setUnloading(true);
					}

					if (cbHooking.isChecked()) {
						if (comment.length() > 0)
							comment += ", ";
						comment += getString(R.string.hooking);
						remark.setHooking(true);
					}

					if (cbDropping.isChecked()) {
						if (comment.length() > 0)
							comment += ", ";
						comment += getString(R.string.dropping);
						remark.setDropping(true);
					}

					if (cbRepairing.isChecked()) {
						if (comment.length() > 0)
							comment += ", ";
						comment += getString(R.string.repairing);
						remark.setRepairing(true);
					}

					if (cbDotInspection.isChecked()) {
						if (comment.length() > 0)
							comment += ", ";
						comment += getString(R.string.dot_inspection);
						remark.setDotInspection(true);
					}

					if (cbWaitingTime.isChecked()) {
						if (comment.length() > 0)
							comment += ", ";
						comment += getString(R.string.waiting_time);
						remark.setWaitingTime(true);
					}

					if (etOther.getText().length() > 0) {
						if (comment.length() > 0)
							comment += ", ";
						comment += etOther.getText();
						remark.setOther(etOther.getText().toString());
					}

					// The border crossing is recorded only when the box is checked and the spinner
					// has a selection.
					RuleSet selected = (RuleSet) spCrossingBorderSpinner.getSelectedItem();

					if (selected != null && cbCrossingBorder.isChecked()) {
						if (comment.length() > 0)
							comment += ", ";
						comment += getString(R.string.text_crossing_border);

						// put remarkCrossingBorder
						remark.setCrossingBorder(true);
						// A rule set is attached only when it differs from the driver's current
						// one. The jurisdiction is set to USA only for non-Canada rule sets.
						if (activeDriver.getRuleSet() != selected.getRulesetId()) {
							remark.setRuleSet(selected);
							// only USA rulesets
							if (!Utils.isCanada(selected.getRulesetId()))
								remark.setJurisdictionCode(Core.JurisdictionCode.USA);
						} else
							remark.setRuleSet(null);
					}

					// Fueling checked with no amount shows a field error and keeps the dialog
					// open. Nothing has been stored yet at this point.
					if (previousDuty != null) {
						if (cbFueling.isChecked()) {
							if (etFuelPurchased.getText().toString().length() == 0) {
								etFuelPurchased.setError(getString(R.string.insert_fuel_gallons));
								return;
							}
						}
					}

					// A non-empty remark must be 4 to 60 characters including separators. For
					// example, a 3-character Other with no boxes checked is rejected. An empty
					// remark still passes here and is saved.
					if (comment.length() > 0) {
						if (comment.length() < 4 || comment.length() > 60) {
							tvError.setVisibility(View.VISIBLE);
							tvError.setText(getString(R.string.field_between, 4, 60));
							tvError.setTextColor(Color.RED);
							return;
						}
					}

					if (remarkAlert != null)
						if (remarkAlert.isShowing())
							remarkAlert.dismiss();

					// The stored amount is always in gallons. With fuel unit code 2 the entered
					// liters are converted first.
					if (cbFueling.isChecked()) {
						double galQuantity = Double.valueOf(etFuelPurchased.getText().toString());
						if (activeDriver.getFuelUnitCode() == 2)
							galQuantity = Utils.ConvertLitersToGallons(galQuantity);
						remark.setFuelGallonsAmount(galQuantity);
					}
					remark.setRemark(comment);
					setRemark(remark);
					// Counts each confirmed remark before the annotations dialog is shown again.
					annotationCheck++;
					showAnnotationsDialog();
				}
			});
		} catch (Exception ex) {
			// Any failure while building the dialog is reported and logged, and no dialog is
			// shown.
			Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.ShowAnnotationForON: ", ex.getMessage());
			ApolloLogger.getInstance().e(PrincipalActivity.class.getSimpleName(),
					"ShowAnnotationForON", ex);
		}
	}

	/**
	 * Shows the PU remark dialog, pre-filled from the given event's remark when it is not null. On
	 * OK a non-empty remark of 4 to 60 characters is saved as a RemarkPUVO.
	 */
	private void ShowAnnotationForPU(Event previousDutyRemark) {
		try {
			ApolloLogger.getInstance().d(PrincipalActivity.class.getSimpleName(),
					"ShowAnnotationForPU");

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			final View viewInflated = inflater.inflate(R.layout.custom_list_pu, null, false);

			final TextView tvError = viewInflated.findViewById(R.id.tvError);
			final CheckBox cbDriving = viewInflated.findViewById(R.id.cb_driving_bobtail);
			final CheckBox cbGoingWork = viewInflated.findViewById(R.id.cb_going_work_location);
			final CheckBox cbReturningHome = viewInflated.findViewById(R.id.cb_returning_home);
			final CheckBox cbGoingRestArea = viewInflated.findViewById(R.id.cb_going_rest_area);
			final EditText etOther = viewInflated.findViewById(R.id.etOther);

			tvError.setVisibility(View.GONE);

			if (previousDutyRemark != null) {
				if (previousDutyRemark.getRemark().length() > 0) {
					String[] remarks = previousDutyRemark.getRemark().split(",");
					for (String remark : remarks) {
						remark = remark.trim();

						if (remark.equals(getString(R.string.driving_bobtail)))
							cbDriving.setChecked(true);
						else if (remark.equals(getString(R.string.going_work_location)))
							cbGoingWork.setChecked(true);
						else if (remark.equals(getString(R.string.returning_home)))
							cbReturningHome.setChecked(true);
						else if (remark.equals(getString(R.string.going_rest_area)))
							cbGoingRestArea.setChecked(true);
						else {
							String otherComments = remark;
							if (etOther.getText().length() > 0)
								otherComments = etOther.getText() + ", " + otherComments;
							etOther.setText(otherComments);
						}
					}
				}
			}
			if (remarkAlert != null)
				if (remarkAlert.isShowing())
					remarkAlert.dismiss();

			remarkAlert = new AlertDialog.Builder(this)
					.setView(viewInflated)
					.setTitle(getString(R.string.remark_title, "PU"))
					.setPositiveButton(getString(R.string.ok), null)
					.setNegativeButton(getString(R.string.cancel), null)
					.create();

			if (remarkAlert.getWindow() != null) {
				WindowInsetsHelper.configureDialogWindow(remarkAlert.getWindow());
			}

			remarkAlert.show();
			// Keeps the soft keyboard hidden when the dialog opens, even though it contains a text
			// field.
			if (remarkAlert.getWindow() != null)
				remarkAlert.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			remarkAlert.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					RemarkPUVO remark = new RemarkPUVO();
					String comment = "";

					if (cbDriving.isChecked()) {
						remark.setDrivingBobtail(true);
						comment += getString(R.string.driving_bobtail);
					}

					if (cbGoingWork.isChecked()) {
						remark.setGoingWork(true);
						if (comment.length() > 0)
							comment += ", ";
						comment += getString(R.string.going_work_location);
					}

					if (cbReturningHome.isChecked()) {
						remark.setReturningHome(true);
						if (comment.length() > 0)
							comment += ", ";
						comment += getString(R.string.returning_home);
					}

					if (cbGoingRestArea.isChecked()) {
						remark.setGoingRest(true);
						if (comment.length() > 0)
							comment += ", ";
						comment += getString(R.string.going_rest_area);
					}

					if (etOther.getText().length() > 0) {
						if (comment.length() > 0)
							comment += ", ";
						comment += etOther.getText();
						remark.setOther(etOther.getText().toString());
					}

					// An empty remark leaves the dialog open
					if (comment.length() > 0) {
						// Too short or too long keeps the dialog open with the range shown in red.
						if (comment.length() < 4 || comment.length() > 60) {
							tvError.setVisibility(View.VISIBLE);
							tvError.setText(getString(R.string.field_between, 4, 60));
							tvError.setTextColor(Color.RED);
							return;
						}

						if (remarkAlert != null)
							if (remarkAlert.isShowing())
								remarkAlert.dismiss();

						remark.setRemark(comment);

						setRemark(remark);
						annotationCheck++;
						showAnnotationsDialog();
					}
				}
			});
		} catch (Exception ex) {
			Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.ShowAnnotationForPU: ", ex.getMessage());
			ApolloLogger.getInstance().e(PrincipalActivity.class.getSimpleName(),
					"ShowAnnotationForPU", ex);
		}
	}

	/**
	 * Shows the YM remark dialog, pre-filled from the given event's remark when it is not null. On
	 * OK a non-empty remark of 4 to 60 characters is saved as a RemarkYMVO.
	 */
	private void ShowAnnotationForYM(Event previousDutyRemark) {
		try {
			ApolloLogger.getInstance().d(PrincipalActivity.class.getSimpleName(),
					"ShowAnnotationForYM");

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			final View viewInflated = inflater.inflate(R.layout.custom_list_ym, null, false);

			final TextView tvError = viewInflated.findViewById(R.id.tvError);
			final CheckBox cbLoading = viewInflated.findViewById(R.id.cb_loading);
			final CheckBox cbUnloading = viewInflated.findViewById(R.id.cb_unloading);
			final CheckBox cbInsideYard = viewInflated.findViewById(R.id.cb_inside_yard);
			final EditText etOther = viewInflated.findViewById(R.id.etOther);

			tvError.setVisibility(View.GONE);

			if (previousDutyRemark != null) {
				if (previousDutyRemark.getRemark().length() > 0) {
					String[] remarks = previousDutyRemark.getRemark().split(",");
					for (String remark : remarks) {
						remark = remark.trim();

						if (remark.equals(getString(R.string.loading)))
							cbLoading.setChecked(true);
						else if (remark.equals(getString(R.string.unloading)))
							cbUnloading.setChecked(true);
						else if (remark.equals(getString(R.string.working_inside_yard)))
							cbInsideYard.setChecked(true);
						else {
							String otherComments = remark;
							if (etOther.getText().length() > 0)
								otherComments = etOther.getText() + ", " + otherComments;
							etOther.setText(otherComments);
						}
					}
				}
			}
			if (remarkAlert != null)
				if (remarkAlert.isShowing())
					remarkAlert.dismiss();

			remarkAlert = new AlertDialog.Builder(this)
					.setView(viewInflated)
					.setTitle(getString(R.string.remark_title, "YM"))
					.setPositiveButton(getString(R.string.ok), null)
					.setNegativeButton(getString(R.string.cancel), null)
					.create();

			if (remarkAlert.getWindow() != null) {
				WindowInsetsHelper.configureDialogWindow(remarkAlert.getWindow());
			}

			remarkAlert.show();
			if (remarkAlert.getWindow() != null)
				remarkAlert.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			remarkAlert.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					RemarkYMVO remark = new RemarkYMVO();
					String comment = "";

					if (cbLoading.isChecked()) {
						comment += getString(R.string.loading);
						remark.setLoading(true);
					}

					if (cbUnloading.isChecked()) {
						if (comment.length() > 0)
							comment += ", ";
						comment += getString(R.string.unloading);
						remark.setUnloading(true);
					}

					if (cbInsideYard.isChecked()) {
						if (comment.length() > 0)
							comment += ", ";
						comment += getString(R.string.working_inside_yard);
						remark.setWorkingYard(true);
					}

					if (etOther.getText().length() > 0) {
						if (comment.length() > 0)
							comment += ", ";
						comment += etOther.getText();
						remark.setOther(etOther.getText().toString());
					}

					// An empty remark leaves the dialog open
					if (comment.length() > 0) {
						// Too short or too long keeps the dialog open with the range shown in red.
						if (comment.length() < 4 || comment.length() > 60) {
							tvError.setVisibility(View.VISIBLE);
							tvError.setText(getString(R.string.field_between, 4, 60));
							tvError.setTextColor(Color.RED);
							return;
						}

						if (remarkAlert != null)
							if (remarkAlert.isShowing())
								remarkAlert.dismiss();

						remark.setRemark(comment);

						setRemark(remark);
						annotationCheck++;
						showAnnotationsDialog();
					}
				}
			});
		} catch (Exception ex) {
			Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.ShowAnnotationForYM: ", ex.getMessage());
			ApolloLogger.getInstance().e(PrincipalActivity.class.getSimpleName(),
					"ShowAnnotationForYM", ex);
		}
	}

}
