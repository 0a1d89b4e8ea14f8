/*
 * Keeps locally stored shipments in step with the server and reports the driver's position for
 * shipments in transit. getShipmentTracking fetches the carrier's tracking settings, saves them as
 * JSON and starts a fifteen-minute loop on the main looper. Each run of that loop rereads the
 * saved settings and marks shipments whose pickup time has passed as "Position". If any shipment
 * is in that state and the vehicle is moving, it posts the last GPS fix. The shared handler and
 * runnable let stopLocationPoster end the loop, and getShipments merges newer server copies and
 * resets each shipment's alarm.
 */
package utils

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper

import bussinessLogic.EventBL
import bussinessLogic.ShipmentBL

import com.google.gson.Gson

import modelClasses.Driver
import modelClasses.Shipment
import modelClasses.ShipmentStatusRequest
import modelClasses.ShipmentStatusResponse
import modelClasses.ShipmentTrackingResponse

import receivers.ShipmentStatusReceiver

import scheduler.ShipmentScheduler

import services.ApolloLogger
import services.GPSService
import services.restNetwork.ApiCallback
import services.restNetwork.ApiController
import services.restNetwork.ApiService

object ShipmentUtils {

    /**
     * The single self-rescheduling task; it stays uninitialized until the poster first starts,
     * which stopLocationPoster checks for.
     */
    private lateinit var runnable: Runnable
    /**
     * Set in the same call that sets runnable and before it, so whenever runnable is initialized
     * this handler is too.
     */
    lateinit var handler: Handler
    /** The driver logged in now, read at each use (another driver may log in after a logout). */
    private val activeDriver: Driver get() = MySingleton.getInstance().activeDriver

    /**
     * Returns the number of every stored shipment of the active driver, whatever its status, so
     * postShipments reports all of them and not only those in "Position".
     */
    private fun getShipmentNumbers(): List<String> {
        val shipmentNumbers = mutableListOf<String>()
        val shipments = ShipmentBL.GetShipments(
            activeDriver.getHosDriverId(),
            "DESC"
        )
        for (shipment in shipments) {
            shipmentNumbers.add(shipment.shipmentNumber)
        }
        return shipmentNumbers
    }

    /**
     * An empty stored string gives null, so tracking counts as disabled until a response has been
     * saved; a saved null is stored as the text null, which Gson parses back to null.
     */
    private fun getShipmentTrackingResponse(): ShipmentTrackingResponse? {
        val gson = Gson()
        val shipmentTrackingResponseString = Utils.GetValue("shipmentTrackingResponse")
        var shipmentTrackingResponse: ShipmentTrackingResponse? = null

        if (shipmentTrackingResponseString.isNotEmpty()) {
            shipmentTrackingResponse = gson.fromJson(
                shipmentTrackingResponseString,
                ShipmentTrackingResponse::class.java
            )
        }

        return shipmentTrackingResponse
    }


    /**
     * Passes the last active duty status to Utils.isVehicleInMotion, so motion is judged for the
     * driver logged in at call time.
     */
    private fun isActiveDriverInMotion(): Boolean {
        val lastActiveDutyStatus =
            EventBL.GetLastActiveDutyStatus(activeDriver, true)
        return Utils.isVehicleInMotion(activeDriver, lastActiveDutyStatus)
    }

    /**
     * False both when nothing is saved and when the saved flag is off.
     */
    internal fun isShipmentTrackingEnabled(): Boolean {
        val shipmentTrackingResponse = getShipmentTrackingResponse()
        return shipmentTrackingResponse?.isShipmentTracking ?: false
    }


    /**
     * The local copy is looked up under the driver id, then under the co-driver id, by
     * originalTimeStamp. If neither finds it, the server copy is dropped rather than inserted. It
     * replaces the local copy only when strictly newer: lastModified 1700 against 1650 updates,
     * while 1650 against 1650 is ignored.
     */
    internal fun updateShipmentStatus(shipment: Shipment) {
        var originalShipment =
            ShipmentBL.GetShipmentById(shipment.hosDriverId, shipment.originalTimeStamp)
        if (originalShipment == null) {
            originalShipment =
                ShipmentBL.GetShipmentById(shipment.hosCoDriverId, shipment.originalTimeStamp)
        }
        if (originalShipment == null) {
            ApolloLogger.getInstance().e(getTAG(this), "originalShipment is null")
            return
        }
        //only update the shipment from server if it is newer that the current version
        if (shipment.lastModified > originalShipment.lastModified) {
            //need to copy over the headerId to keep records linked
            shipment.hosHeaderId = originalShipment.hosHeaderId
            //UPDATE SHIPMENT
            ShipmentBL.UpdateShipment(shipment)
            //update the UI
            val updateShipmentsIntent = Intent("updateShipmentView")
            // Limits the broadcast to receivers in this app's own package.
            updateShipmentsIntent.setPackage(MyApplication.GetAppContext().packageName)
            MyApplication.GetAppContext().sendBroadcast(updateShipmentsIntent)
        }
    }


    /**
     * Pickup timestamps are compared in seconds, so a pickup at 1000 counts as passed once
     * now/1000 reaches 1000. A zero timestamp means no pickup time and is skipped. Non-delivered
     * shipments already in "Position" are written again on every run.
     */
    internal fun updateShipmentStatuses() {
        val shipments = ShipmentBL.GetShipments(
            activeDriver.getHosDriverId(),
            "DESC"
        )
        for (shipment in shipments) {
            if (shipment.pickup.timestamp != 0L) {
                if (System.currentTimeMillis() / 1000 >= shipment.pickup.timestamp) {
                    // The second test ignores case, so "delivered" or "DELIVERED" also counts as
                    // delivered.
                    if (shipment.shipmentDeliveryStatus == "Delivered" || shipment.shipmentDeliveryStatus.equals(
                            "Delivered",
                            true
                        )
                    ) {
                        //shipment already marked delivered, don't do anything
                    } else {
                        //the shipment pickup time has passed and shipment has not been marked delivered, so it is in position
                        shipment.shipmentDeliveryStatus =
                            "Position"
                        ShipmentBL.UpdateShipment(shipment)
                    }
                }
            }
        }
    }


    /**
     * AlarmManager cancels only an alarm whose PendingIntent has the same request code and an
     * equal intent to this receiver, so shipmentIdInt must match the code used when the alarm was
     * set.
     */
    fun cancelShipmentAlarm(context: Context, shipmentIdInt: Int) {
        val alarmManager =
            context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val myIntent = Intent(context, ShipmentStatusReceiver::class.java)
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            shipmentIdInt,
            myIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        alarmManager.cancel(pendingIntent)
    }

    /**
     * Each successful settings fetch calls this again, and stopping first keeps repeated calls
     * from stacking parallel loops.
     */
    fun fifteenMinuteLocationPosterForProject44() {
        // Initialization; a loop already running is removed first so only one runs
        stopLocationPoster()
        // A fresh handler replaces the old one only after the old one's pending post was removed.
        handler = Handler(Looper.getMainLooper())

        // Define the code
        runnable = object : Runnable {
            override fun run() {
                // post the location for shipments in transit, then repeat in fifteen minutes
                if (isShipmentTrackingEnabled()) {
                    updateShipmentStatuses()
                    if (isAnyShipmentInTransit() && isActiveDriverInMotion()) {
                        postShipments()
                    }
                }
                // 15 * 60 * 1000 = 900000 ms. The repost happens even when tracking is off, so
                // only stopLocationPoster ends the loop.
                handler.postDelayed(this, 15 * 60 * 1000L)
            }
        }

        // Start the timer
        handler.post(runnable)
    }

    /**
     * A null response returns early without saving or starting the loop, so the previously saved
     * settings stay in effect. A failed call still starts the loop, which then runs on whatever
     * settings were saved before.
     */
    fun getShipmentTracking() {
        val apiController = ApiController.getInstance()
        val apiService = apiController.createService(ApiService::class.java)
        val deviceToken = Utils.GetValue("X-Device-Token")
        val hosClientId = MySingleton.getInstance().hosAppClient.hosClientId
        val call = apiService.getShipmentTracking(deviceToken, hosClientId)

        apiController.sendRequest(
            call,
            object : ApiCallback<ShipmentTrackingResponse> {
                override fun onSuccess(response: ShipmentTrackingResponse?) {
                    if (response != null) {
                        ApolloLogger.getInstance().d(
                            getTAG(this),
                            "getShipmentTracking:: successfully fetched shipments ${response.shipmentPartner}"
                        )
                    } else {
                        ApolloLogger.getInstance()
                            .d(
                                getTAG(this),
                                "getShipmentTracking:: successfully fetched shipments, but response is null"
                            )
                        return
                    }
                    // Saved before starting the loop because each run reads the settings back from
                    // storage, including the first.
                    saveShipmentTrackingResponse(response)
                    if (response.isShipmentTracking) {
                        fifteenMinuteLocationPosterForProject44()
                    }
                }

                override fun onError(e: Exception) {
                    ApolloLogger.getInstance().e(
                        getTAG(this),
                        "getShipmentTracking:: error getting shipments",
                        e
                    )
                    //start the timer even if the call fails
                    fifteenMinuteLocationPosterForProject44()
                }
            })
    }

    /**
     * Removing the pending post ends the loop, because each run only continues by reposting
     * itself.
     */
    fun stopLocationPoster() {
        // A poster never started (tracking off for the carrier) has nothing to remove.
        if (::runnable.isInitialized) handler.removeCallbacks(runnable)
    }

    /**
     * Each server shipment is merged, then its alarm is cancelled and scheduled again, so a
     * repeated fetch replaces alarms instead of adding duplicates.
     */
    fun getShipments() {
        val apiController = ApiController.getInstance()
        val apiService = apiController.createService(ApiService::class.java)
        val deviceToken = Utils.GetValue("X-Device-Token")

        val call = apiService.getShipmentsByDriver(deviceToken, activeDriver.hosDriverId.toString())

        apiController.sendRequest(call, object : ApiCallback<List<Shipment>> {
            override fun onSuccess(response: List<Shipment>?) {
                ApolloLogger.getInstance().d(getTAG(this), "postShipments:: posted shipments successfully")
                if (response != null) {
                    for (shipment in response) {
                        // The server copy carries the local hosHeaderId only when this call found
                        // it newer and copied the id across, which affects the alarm id computed
                        // below.
                        updateShipmentStatus(shipment)
                        val context = MyApplication.GetAppContext()
                        if (shipment.pickup.timestamp != 0L) {
                            // The sum is narrowed with toInt() and must equal the request code
                            // used when the alarm was scheduled for cancel to match it.
                            cancelShipmentAlarm(context, (shipment.hosHeaderId + shipment.originalTimeStamp).toInt())
                            ShipmentScheduler.scheduleShipment(context, shipment)
                        } else {
                            //if alarm exists, delete it
                            cancelShipmentAlarm(context, (shipment.hosHeaderId + shipment.originalTimeStamp).toInt())
                            ShipmentScheduler.scheduleShipment(context, shipment)
                        }
                    }
                }
            }

            override fun onError(e: Exception) {
                ApolloLogger.getInstance().e(getTAG(this), "postShipments:: error posting shipments", e)
            }
        })
    }


    /**
     * Matches "Position" exactly and with case, the value updateShipmentStatuses writes.
     */
    fun isAnyShipmentInTransit(): Boolean {
        val shipments = ShipmentBL.GetShipments(
            activeDriver.getHosDriverId(),
            "DESC"
        )
        for (shipment in shipments) {
            if (shipment.shipmentDeliveryStatus == "Position") {
                return true
            }
        }
        return false
    }

    /**
     * Builds one status request for all stored shipments and sends it. The response is only
     * logged.
     */
    fun postShipments() {
        val apiController = ApiController.getInstance()
        val apiService = apiController.createService(ApiService::class.java)
        val hosClientId = MySingleton.getInstance().hosAppClient.hosClientId
        val driverId = activeDriver.getHosDriverId()
        val assetId = MySingleton.getInstance().vehicleProfile.hosAssetId
        val deviceToken = Utils.GetValue("X-Device-Token")
        val shipmentStatusRequest = ShipmentStatusRequest()

        shipmentStatusRequest.hosClientId = hosClientId
        val location = GPSService.getLastGPSLocation()
        // Without a GPS fix the request is still sent, with latitude and longitude left at the
        // request's defaults.
        if (location != null) {
            shipmentStatusRequest.latitude = location.latitude
            shipmentStatusRequest.longitude = location.longitude
        } else {
            ApolloLogger.getInstance().e(getTAG(this), "Location object is null")
        }
        shipmentStatusRequest.shipmentIds = getShipmentNumbers()
        shipmentStatusRequest.driverId = driverId
        shipmentStatusRequest.assetId = assetId.toString()
        val shipmentTrackingResponse = getShipmentTrackingResponse()
        // Null when no tracking settings have been saved.
        shipmentStatusRequest.shipmentPartner = shipmentTrackingResponse?.shipmentPartner

        val call = apiService.updateShipmentStatus(deviceToken, shipmentStatusRequest)

        apiController.sendRequest(call, object : ApiCallback<ShipmentStatusResponse> {
            override fun onSuccess(response: ShipmentStatusResponse?) {
                ApolloLogger.getInstance().d(getTAG(this), "postShipments:: posted shipments successfully")
            }

            override fun onError(e: Exception) {
                ApolloLogger.getInstance().e(getTAG(this), "postShipments:: error posting shipments", e)
            }
        })
    }

    /**
     * Stores under the same key that getShipmentTrackingResponse reads.
     */
    fun saveShipmentTrackingResponse(response: ShipmentTrackingResponse?) {
        val gson = Gson()
        val shipmentTrackingResponseString = gson.toJson(response)
        Utils.SaveKey("shipmentTrackingResponse", shipmentTrackingResponseString)
    }
}
