/*
 * Builds an ELD data file for the active driver's recent days and passes it to an
 * ELDDataFileCreatorTaskController, which reports back through this object's onResponse. execute
 * reads the client, vehicle profile and driver from MySingleton, works out a date range in the
 * driver's time zone, and starts the task. onResponse only logs the returned messages, and only
 * for response code 7.
 */
package apollo.hos.schedule

import android.content.Context

import bussinessLogic.DriverBL

import com.github.mikephil.charting.charts.LineChart

import interfaces.IDelegateELDDataFileCreatorTaskControl

import java.util.Calendar
import java.util.GregorianCalendar
import java.util.TimeZone

import modelClasses.csv.ELDDataFile
import modelClasses.csv.ELDDataFileResponse
import modelClasses.Driver
import modelClasses.HosClient
import modelClasses.VehicleProfile

import services.ApolloLogger

import tasks.ELDDataFileCreatorTaskController

import utils.MySingleton
import utils.getTAG

class EmailSender : IDelegateELDDataFileCreatorTaskControl {
    fun execute(context: Context, fileComment: String) {
        val task = ELDDataFileCreatorTaskController()
        task.setListener(this)

        // If any of these three is null the method returns quietly: the task already exists and
        // has its listener, but it is never executed.
        val client: HosClient = MySingleton.getInstance().hosAppClient ?: return
        val vp: VehicleProfile = MySingleton.getInstance().vehicleProfile ?: return
        val driver: Driver = MySingleton.getInstance().activeDriver ?: return

        val unidentDriver = DriverBL.GetDriverUnidentified(client, driver, vp)

        val timeZoneContainer = TimeZone.getTimeZone(driver.TimeZone())
        val toCalendar: Calendar = GregorianCalendar(timeZoneContainer)
        toCalendar.set(Calendar.HOUR_OF_DAY, 23)
        toCalendar.set(Calendar.MINUTE, 59)
        toCalendar.set(Calendar.SECOND, 59)

        // Rule sets 5 and 6 look back 14 days; every other rule set looks back 7.
        val dayCount: Int = when {
            driver.ruleSet == 5 || driver.ruleSet == 6 -> 14
            else -> 7
        }

        val fromCalendar: Calendar = GregorianCalendar(timeZoneContainer)
        fromCalendar.time = toCalendar.time
        // Example: if toCalendar is day 20 at 23:59:59 and dayCount is 7, this gives day 13, and
        // the lines below reset it to 00:00:00, so the range spans 8 calendar days.
        fromCalendar.add(Calendar.DAY_OF_MONTH, -dayCount)

        fromCalendar.set(Calendar.HOUR_OF_DAY, 0)
        fromCalendar.set(Calendar.MINUTE, 0)
        fromCalendar.set(Calendar.SECOND, 0)

        val LChartG = LineChart(context)
        val LChartP = LineChart(context)

        val eldDataFile = ELDDataFile(
            7,
            client,
            driver,
            unidentDriver,
            fileComment,
            fromCalendar.time,
            toCalendar.time,
            LChartG,
            LChartP,
            0.0,
            false,
            "",
            true
        )

        task.execute(eldDataFile)
    }

    override fun onResponse(eldDataFileResponse: ELDDataFileResponse?) {
        if (eldDataFileResponse != null) {
            if (eldDataFileResponse.response == 7) {
                var str = ""
                for (element in eldDataFileResponse.messageList) {
                    // Each pass puts the text gathered so far and the next message on separate
                    // lines, and trimIndent drops the literal's blank first and last lines.
                    str = """
                                $str
                                $element
                                """.trimIndent()
                }
                ApolloLogger.getInstance().d(getTAG(this), str)
            }
        }
    }
}
