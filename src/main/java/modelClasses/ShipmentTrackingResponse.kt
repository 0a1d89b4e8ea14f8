/*
 * Response that Gson fills from the carrierId, shipmentTracking and shipmentPartner keys;
 * shipmentTracking maps onto isShipmentTracking.
 */
package modelClasses

import com.google.gson.annotations.SerializedName

data class ShipmentTrackingResponse(
    @SerializedName("carrierId")
    var carrierId: String?,

    @SerializedName("shipmentTracking")
    var isShipmentTracking: Boolean = false,

    @SerializedName("shipmentPartner")
    var shipmentPartner: String?

)
