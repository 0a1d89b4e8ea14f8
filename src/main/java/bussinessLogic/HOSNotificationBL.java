package bussinessLogic;

import apollo.hos.R;

import dataAccess.MySQLClass;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Notification;
import modelClasses.ReportService;
import modelClasses.VehicleProfile;
import modelClasses.event.Event;

import services.ApolloLogger;

import utils.MyApplication;
import utils.Utils;

/**
 * Notifications about the hours-of-service day kept in the driver's inbox.
 */
public class HOSNotificationBL {
    private static final String TAG = "HOSNotificationBL";

    /**
     * When the driver starts driving a tractor with no DVIR made for it since the start of the
     * shift, a notification tells the driver an inspection is missing.
     */
    public static void ValidateDrivingDVIRNotification(Driver driver, Event event, DriverAcum driverAcum, VehicleProfile vehicleProfile) {
        if (driver == null || event == null || vehicleProfile == null) {
            return;
        }
        try {
            long shiftStart = driverAcum != null ? driverAcum.getShiftStartTimestamp() : 0;
            ReportService report = MySQLClass.getInstance(MyApplication.GetAppContext())
                    .GetLastDVIRReportsByTractor(vehicleProfile.getTractorNumber(), shiftStart, event.getTimestamp());
            if (report == null) {
                Notification notification = new Notification(driver.getHosDriverId(), event.getTimestamp(),
                        MyApplication.GetAppContext().getString(R.string.alert),
                        MyApplication.GetAppContext().getString(R.string.invalid_dvir) + " " + vehicleProfile.getTractorNumber());
                NotificationBL.AddNotification(notification);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HOSNotificationBL.ValidateDrivingDVIRNotification: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }
}
