package modelClasses.responses

/**
 * The portal's answer to a posted notification.
 */
data class NotificationResponse(
    var message: String = ""
)
