/*
 * Sets an exact wake-up alarm that broadcasts a shipment-status intent to ShipmentStatusReceiver
 * at the pickup time, or at the start time when pickup is missing or zero. Scheduling again with
 * the same request code replaces the earlier alarm instead of adding a second one.
 */
package scheduler

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import java.util.Date
import kotlin.jvm.JvmStatic
import modelClasses.Shipment
import receivers.ShipmentStatusReceiver
import services.ApolloLogger
import utils.getTAG

object ShipmentScheduler {

    @JvmStatic
    fun scheduleShipment(context: Context, shipment: Shipment) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Extras are ignored when PendingIntents are matched, so only the action, the receiver
        // class and the request code tell alarms apart.
        val intent = Intent(context, ShipmentStatusReceiver::class.java).apply {
            action = "apollo.hos.SHIPMENT_STATUS_UPDATE"
            putExtra("shipmentHosDriverId", shipment.hosDriverId)
            putExtra("shipmentOriginalTimestamp", shipment.originalTimeStamp)
        }

        val requestCode: Int
        var shipmentTime: Long

        if (shipment.pickup != null && shipment.pickup.timestamp != 0L) {
            // Timestamps are in seconds, so multiplying by 1000 gives the epoch milliseconds that
            // AlarmManager expects; toInt() keeps only the low 32 bits of the summed code.
            requestCode = (shipment.hosHeaderId + shipment.pickup.timestamp).toInt()
            shipmentTime = shipment.pickup.timestamp * 1000
        } else {
            requestCode = (shipment.hosHeaderId + shipment.originalTimeStamp).toInt()
            shipmentTime = shipment.startTimeStamp * 1000
        }

        val alarmIntent = PendingIntent.getBroadcast(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val currentTime = System.currentTimeMillis()
        ApolloLogger.getInstance().d(getTAG(this), "pick-up time $shipmentTime")
        ApolloLogger.getInstance().d(getTAG(this), "currentTime $currentTime")

        // Kotlin division truncates toward zero, so a target 90061500 ms ahead logs 25 hours, 1
        // minute, 1 second and 500 milliseconds, while past times give zero or negative parts.
        val timeDifference = shipmentTime - currentTime
        val differenceInMilliseconds = timeDifference % 1000
        val differenceInSeconds = (timeDifference / 1000) % 60
        val differenceInMinutes = (timeDifference / (1000 * 60)) % 60
        val differenceInHours = timeDifference / (1000 * 60 * 60)

        ApolloLogger.getInstance().d(getTAG(this), "pick-up time $shipmentTime")

        ApolloLogger.getInstance().d(getTAG(this), "currentTime $currentTime")

        ApolloLogger.getInstance().d(getTAG(this), "Time difference: $differenceInHours hours, $differenceInMinutes minutes, $differenceInSeconds seconds, $differenceInMilliseconds milliseconds")

        val scheduledTime = System.currentTimeMillis() + 60000

        ApolloLogger.getInstance().d("Alarm Scheduled Time", "Alarm set for: ${Date(scheduledTime)}")

        // Less than a full second away: fire right away
        if (timeDifference / 1000 <= 0)
        {
            // The test uses whole seconds: a difference of 999 ms gives 0 and -1500 ms gives -1,
            // so both fire now instead of at shipmentTime.
            alarmManager.setExact(
                AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis(),
                alarmIntent
            )
        }else{
            alarmManager.setExact(
                AlarmManager.RTC_WAKEUP,
                shipmentTime,
                alarmIntent
            )
        }


    }
}
