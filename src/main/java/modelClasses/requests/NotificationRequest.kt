package modelClasses.requests

/**
 * A notification posted to the carrier's portal: its type, when it happened (date text), the
 * carrier, driver, asset and device it comes from, and its content as JSON text.
 */
data class NotificationRequest(
    var type: Int = 0,
    var date: String = "",
    var hosClientId: Int = 0,
    var hosDriverId: Int = 0,
    var hosAssetId: Int = 0,
    var mobileId: String = "",
    var data: String = ""
)
