/*
 * Request body that Gson serializes under the exact JSON keys shown, carrying the driver's
 * position, client and driver ids, asset and the shipment ids being reported; omitted values
 * default to zero or null.
 */
package modelClasses

import com.google.gson.annotations.SerializedName

data class ShipmentStatusRequest(
    @SerializedName("hosClientId")
    var hosClientId: Int = 0,
    @SerializedName("latitude")
    var latitude: Double = 0.0,
    @SerializedName("longitude")
    var longitude: Double = 0.0,
    @SerializedName("shipmentIds")
    var shipmentIds: List<String>? = null,
    @SerializedName("driverId")
    var driverId: Int = 0,
    @SerializedName("assetId")
    var assetId: String? = null,
    @SerializedName("shipmentPartner")
    var shipmentPartner: String? =null
)
