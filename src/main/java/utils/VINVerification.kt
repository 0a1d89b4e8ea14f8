/*
 * Compares the VIN reported by the engine ECM with the VIN assigned to the vehicle in the shared
 * singleton. When the two differ while the truck is stopped and the driver is not in driving
 * status, it shows a non-cancelable dialog that offers to adopt the detected VIN. isVINMatches is
 * the entry point: it validates the detected VIN, re-applies a previously stored detected VIN,
 * checks the preconditions, then calls showVINMismatchDialogue. Accepting writes the VIN to
 * preferences, the singleton, the vehicle profile and the asset, then posts a portal notification,
 * and failures surface through showErrorPopup. The file-level dialog references and pop-up time
 * are cleared by resetVars.
 */
package utils

import android.app.Activity
import android.app.AlertDialog
import android.view.WindowManager

import apollo.hos.R

import bussinessLogic.AssetBL
import bussinessLogic.EventBL

import com.google.gson.JsonObject

import dataAccess.MySQLClass

import ecm.data.ECMDataManager

import modelClasses.requests.NotificationRequest
import modelClasses.responses.NotificationResponse

import services.ApolloLogger
import services.restNetwork.ApiCallback
import services.restNetwork.ApiController
import services.restNetwork.ApiService

private const val TAG = "VINVerification"

/**
 * Builds the dialog body: tractor number and plate (blank when the profile or field is null), a
 * blank line, then the localized assigned/detected sentence.
 */
private fun Activity.buildVinMismatchMessage(
    assigned: String,
    detected: String
): String {
    val vehicleProfile = MySingleton.getInstance().vehicleProfile
    val builder = StringBuilder()
    builder.append("""
        Tractor Number: ${vehicleProfile?.tractorNumber ?: ""}
        Tractor Plate: ${vehicleProfile?.tractorLicensePlate ?: ""}
        """.trimIndent())
    builder.append("\n\n")
    builder.append(getString(R.string.vin_assigned, assigned, detected))
    return builder.toString()
}
/**
 * Returns silently on every early exit, so the caller gets no result. A dialog appears only after
 * all validation and precondition checks pass.
 */
fun Activity.isVINMatches(vinConnected: String) {
    val detectedEcmVin = Utils.normalizeVin(vinConnected)
    // The ECM may report the localized "not available" text instead of a VIN, so that value is
    // treated the same as an empty string.
    if (detectedEcmVin.isEmpty() ||
        detectedEcmVin == getString(R.string.not_available)) {
        ApolloLogger.getInstance().d(
            this.TAG,
            "ECM VIN is empty or not available, skipping VIN match check"
        )
        return
    }
    if (Utils.containsInvalidVinCharacters(detectedEcmVin)) {
        ApolloLogger.getInstance().w(
            this.TAG,
            "ECM VIN contains invalid characters (I, O, Q): $detectedEcmVin - skipping VIN match check"
        )
        return
    }
    if (!Utils.isValidVinFormat(detectedEcmVin)) {
        ApolloLogger.getInstance().w(
            this.TAG,
            "ECM VIN has invalid format: $detectedEcmVin " +
                "(length=${detectedEcmVin.length}) - skipping VIN match check"
        )
        return
    }

    // DETECTED_VIN holds the last ECM VIN that reached the dialog. showVINMismatchDialogue writes
    // it before the driver answers, and writes it again on accept.
    val ignoredVin = Utils.normalizeVin(Utils.GetValue("DETECTED_VIN"))
    val selectedVin = Utils.normalizeVin(MySingleton.getInstance().vin)

    // If the stored VIN, the selected VIN and the ECM VIN all agree, the mismatch has already been
    // resolved and nothing else is done.
    if (ignoredVin.isNotEmpty()
        && ignoredVin == selectedVin && ignoredVin == detectedEcmVin) {
        return
    }
    // A stored detected VIN longer than one character overwrites the profile and singleton VIN.
    // This is why currentVin is re-read below instead of reusing selectedVin.
    if (MySingleton.getInstance().vehicleProfile != null &&
        ignoredVin.length > 1) {
        val vehicleProfile = MySingleton.getInstance().vehicleProfile
        vehicleProfile?.tractorVin = ignoredVin
        MySingleton.getInstance().vin = ignoredVin
    }
    // A driver is needed both for the duty-status lookup and for the notification fields sent
    // later.
    if (MySingleton.getInstance().activeDriver == null) {
        return
    }
    val lastDutyStatus =
        EventBL.GetLastActiveDutyStatus(
            MySingleton.getInstance().activeDriver,
            true
        )
    // The dialog is only shown while stopped and not in driving status
    if (!(ECMDataManager.getInstance().lastSpeed == 0.0 &&
        lastDutyStatus != null &&
        !lastDutyStatus.newDriverStatus.equals("D", true))) {
        return
    }

    // currentVin may differ from selectedVin because of the overwrite above. For example, if the
    // selected VIN was "A", the stored VIN is "B" and the ECM reports "B", then currentVin is "B"
    // and no dialog is shown.
    val currentTime = System.currentTimeMillis()
    val currentVin = Utils.normalizeVin(MySingleton.getInstance().vin)
    if (currentVin.isNotEmpty() && currentVin == detectedEcmVin) {
        return
    }
    lastVINMismatchPopUpTime = currentTime
    ApolloLogger.getInstance().d(
        this.TAG,
        "About to show VIN mismatch dialog saved: $selectedVin connected: $detectedEcmVin"
    )
    showVINMismatchDialogue(detectedEcmVin)
}
/**
 * Set just before the dialog is shown and reset to 0 on reset or on a failed show.
 */
private var lastVINMismatchPopUpTime: Long = 0
private var vinMismatchAlertDialog: AlertDialog? = null
private var vinUpdateFailed: AlertDialog? = null

/**
 * Posts the accepted or ignored VIN to the portal. trueForAccept selects whether the detected VIN
 * goes under ECM_Detected_VIN or ECM_Ignored_VIN. The shown code calls this only with true.
 */
private fun Activity.postVinUpdateNotification(
    vinDetected: String,
    vinAssigned: String,
    trueForAccept: Boolean
) {
    try {
        val token = Utils.GetValue("X-Device-Token")
        val mobileId = MySingleton.getInstance().mobileId

        // Requests a new device token when none is stored. The token used below is still the value
        // read above, so a missing token means no request is sent on this call.
        if (token.isNullOrEmpty()) {
            Utils.getDeviceAuthenticationToken()
        }

        if (token.isNotEmpty() && mobileId.isNotEmpty()) {
            val vehicleProfile = MySingleton.getInstance().vehicleProfile
            // Uses 0 as the asset id when no vehicle profile is loaded.
            val assetId = vehicleProfile?.hosAssetId ?: 0

            val apiController = ApiController.getInstance()
            val apiService = apiController.createService(ApiService::class.java)
            apiController.sendRequest(
                apiService.postNotificationToPortal(
                    token, "application/json",
                    NotificationRequest(
                        2,
                        Utils.convertMillisToDateString(System.currentTimeMillis()),
                        MySingleton.getInstance().activeDriver.hosClientId,
                        MySingleton.getInstance().driverID.toInt(),
                        assetId,
                        mobileId,
                        JsonObject().run {
                            if (trueForAccept) {
                                addProperty("ECM_Detected_VIN", vinDetected)
                            } else {
                                addProperty("ECM_Ignored_VIN", vinDetected)
                            }
                            addProperty("Asset_VIN", vinAssigned)
                            addProperty(
                                "Plate",
                                MySingleton.getInstance().vehicleProfile?.tractorLicensePlate
                                    ?: ""
                            )
                            addProperty(
                                "Number",
                                MySingleton.getInstance().vehicleProfile?.tractorNumber
                                    ?: ""
                            )
                            // The extra data is sent as a JSON string, not as a nested object.
                            toString()
                        },
                    ),
                ),
                object : ApiCallback<NotificationResponse> {
                    override fun onError(e: Exception) {
                        ApolloLogger.getInstance().e(
                            this.TAG,
                            "postVinUpdateNotificationError(): Error - ", e
                        )
                        // Network failures are reported to the driver through the shared failure
                        // dialog.
                        showErrorPopup()
                    }

                    override fun onSuccess(response: NotificationResponse) {
                        try {
                            if (response.message.isNotEmpty()) {
                                ApolloLogger.getInstance().d(
                                    this.TAG,
                                    "postVinUpdateNotificationSuccess(): ${response.message}"
                                )
                            }
                        } catch (e: Exception) {
                            ApolloLogger.getInstance().e(
                                this.TAG,
                                "postVinUpdateNotificationSuccess(): Exception - ", e
                            )
                            showErrorPopup()
                        }
                    }
                }
            )
        }
    } catch (ex: Exception) {
        ApolloLogger.getInstance().e(
            this.TAG,
            "postVinUpdateNotificationError(): Error - ", ex
        )
        showErrorPopup()
    }
}

/**
 * Dismisses any visible dialogs and forgets them so that the next activity starts from a clean
 * state.
 */
fun resetVars() {
    lastVINMismatchPopUpTime = 0
    vinMismatchAlertDialog?.takeIf { it.isShowing }?.dismiss()
    vinMismatchAlertDialog = null
    vinUpdateFailed?.takeIf { it.isShowing }?.dismiss()
    vinUpdateFailed = null
}

/**
 * Prefers the singleton VIN. Otherwise it falls back to the profile's stored VIN, dropping
 * everything up to the first '-' when the value starts with one. For example, "-ABC" becomes
 * "ABC".
 */
private fun resolveAssignedVin(): String {
    val selectedVin = Utils.normalizeVin(MySingleton.getInstance().vin)
    if (selectedVin.isNotEmpty()) { return selectedVin }

    val vehicleProfile = MySingleton.getInstance().vehicleProfile
    val storedVin = vehicleProfile?.tractorVin ?: ""
    return if (storedVin.startsWith("-")) {
        Utils.normalizeVin(storedVin.substringAfter("-"))
    } else {
        Utils.normalizeVin(storedVin)
    }
}

/**
 * Replaces any earlier failure dialog reference with a new one each time it is called. Earlier
 * instances that are still showing are not dismissed here.
 */
fun Activity.showErrorPopup() {
    val builder = AlertDialog.Builder(this)
    builder.setMessage(getString(R.string.vin_update_failure))
    builder.setPositiveButton(getString(R.string.next)) { dialog, _ ->
        dialog.dismiss()
    }
    vinUpdateFailed = builder.create()
    vinUpdateFailed?.setCanceledOnTouchOutside(true)

    vinUpdateFailed?.takeIf { !it.isShowing }?.let { dialog ->
        WindowInsetsHelper.configureDialogWindow(dialog.window)
        dialog.show()
    }
}

/**
 * Saves the detected VIN before showing the dialog, so later calls can tell this VIN has already
 * been raised.
 */
private fun Activity.showVINMismatchDialogue(vinDetected: String) {
    try {
        val detectedVin = Utils.normalizeVin(vinDetected)
        Utils.SaveKey("DETECTED_VIN", detectedVin)

        // Only one mismatch dialog is kept; an older one is dismissed before a new one is built.
        vinMismatchAlertDialog?.dismiss()
        vinMismatchAlertDialog = null

        val assignedVin = resolveAssignedVin()

        val message = buildVinMismatchMessage(assignedVin, detectedVin)

        // The dialog is non-cancelable and has only a positive button, so the only way to close it
        // is to adopt the detected VIN.
        vinMismatchAlertDialog = AlertDialog.Builder(this)
            .setTitle(getString(R.string.vin_mismatch))
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(getString(R.string.choose_detected_vin)) {
                    dialogInterface,
                    _ ->
                Utils.SaveKey("DETECTED_VIN", detectedVin)
                MySingleton.getInstance().vin = detectedVin
                // Order matters: the singleton VIN is set before the database update and the
                // portal post, and assignedVin still holds the value from before the change for
                // the notification.
                updateVehicleVinInDatabase(detectedVin)
                postVinUpdateNotification(
                    detectedVin, assignedVin, true
                )
                dialogInterface.dismiss()
            }
            .create()
        WindowInsetsHelper.configureDialogWindow(vinMismatchAlertDialog?.window)
        vinMismatchAlertDialog?.show()
    } catch (e: WindowManager.BadTokenException) {
        ApolloLogger.getInstance().e(
            this.TAG,
            "Window token issue",
            e
        )
        lastVINMismatchPopUpTime = 0
    } catch (e: Exception) {
        ApolloLogger.getInstance().e(
            this.TAG,
            "Unexpected error in showVINMismatchDialogue",
            e
        )
        lastVINMismatchPopUpTime = 0
    }
}

/**
 * Persists the VIN to both the vehicle profile and its asset record. Nothing is written when no
 * profile is loaded.
 */
private fun Activity.updateVehicleVinInDatabase(vin: String) {
    val vehicleVin = Utils.normalizeVin(vin)
    val vehicleProfile = MySingleton.getInstance().vehicleProfile
    vehicleProfile?.apply {
        tractorVin = vehicleVin
        val mySQLObj = MySQLClass.getInstance(this@updateVehicleVinInDatabase)
        mySQLObj.UpdateVehicleProfile(this)

        val asset = AssetBL.GetAssetsById(this.hosAssetId)
        asset.vin = vehicleVin
        mySQLObj.UpdateAsset(asset)
    }
}
