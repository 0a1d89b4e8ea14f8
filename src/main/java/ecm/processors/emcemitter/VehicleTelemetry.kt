/*
 * Holds one vehicle reading and parses it from a comma-separated text message of key:value pairs.
 * The running state is derived from rpm. fromMessage turns missing or unparsable fields into
 * defaults, and returns null only if an exception escapes parsing.
 */
package ecm.processors.emcemitter

import android.util.Log

import utils.getTAG

/**
 * VehicleTelemetry holds vehicle data and parses it from telemetry messages
 */
data class VehicleTelemetry(
    val timestamp: Long,
    val vin: String,
    val odometer: Double,
    val rpm: Int,
    val engineHours: Double,
    val speed: Int,
    val units: UnitSystem = UnitSystem.METRIC // default unit system
) {
    enum class UnitSystem { METRIC, IMPERIAL }

    enum class VehicleState { OFF, RUNNING }

    /**
     * An rpm of 0 or below counts as OFF.
     */
    val state: VehicleState
        get() = if (rpm > 0) VehicleState.RUNNING else VehicleState.OFF

    companion object {
        /**
         * Example: "TS:1000, VIN:ABC, Speed:60 mph, RPM:800" gives timestamp 1000, speed 60, rpm
         * 800, METRIC units and state RUNNING. Keys are case-sensitive, pairs with an empty key
         * are dropped, and when a key repeats, toMap keeps the last value.
         */
        fun fromMessage(message: String): VehicleTelemetry? = try {
            Log.d(getTAG(this), "Parsing telemetry message: $message")

            // Parse the pairs
            val pairs = message.split(",")
                .mapNotNull { pair ->
                    val parts = pair.split(":", limit = 2)
                    // Splitting at the first colon only means a value may itself contain colons; a
                    // pair with no colon is logged and skipped.
                    if (parts.size == 2) {
                        parts[0].trim() to parts[1].trim()
                    } else {
                        Log.w(getTAG(this), "Invalid pair format: $pair")
                        null
                    }
                }
                .toMap()
                .filterKeys { it.isNotEmpty() }

            Log.d(getTAG(this), "Parsed pairs: $pairs")

            // Parse speed with unit handling
            val speedStr = pairs["Speed"] ?: "0"
            val speed = when {
                // The unit suffix is only removed, not converted, and it does not set units; a
                // decimal speed such as "60.5" fails toIntOrNull and becomes 0.
                speedStr.contains("km/h") -> speedStr.replace("km/h", "").trim().toIntOrNull() ?: 0
                speedStr.contains("mph") -> speedStr.replace("mph", "").trim().toIntOrNull() ?: 0
                else -> speedStr.toIntOrNull() ?: 0
            }

            // Parse units with case-insensitive handling
            val unitsStr = pairs["Units"] ?: "Metric"
            // Matching is case-insensitive, so "IMPERIAL" and "Imperial" both select IMPERIAL.
            val units = when (unitsStr.lowercase()) {
                "metric" -> {
                    UnitSystem.METRIC
            }
                "imperial" -> {
                    UnitSystem.IMPERIAL
            }
                else -> {
                    Log.w(getTAG(this), "Unknown unit system: $unitsStr, defaulting to METRIC")
                    UnitSystem.METRIC
                }
            }


            // Parse the remaining values, falling back to defaults
            val timestamp = pairs["TS"]?.toLongOrNull() ?: System.currentTimeMillis()
            // Without a TS key the timestamp is the current time, so parsing the same message
            // twice can give different timestamps.
            val vin = pairs["VIN"] ?: ""
            val odometer = pairs["ODO"]?.toDoubleOrNull() ?: 0.0
            val rpm = pairs["RPM"]?.toIntOrNull() ?: 0
            val engineHours = pairs["EH"]?.toDoubleOrNull() ?: 0.0

            val telemetry = VehicleTelemetry(
                timestamp = timestamp,
                vin = vin,
                odometer = odometer,
                rpm = rpm,
                engineHours = engineHours,
                speed = speed,
                units = units
            )

            Log.d(getTAG(this), "Successfully parsed telemetry: $telemetry")
            telemetry

        } catch (e: Exception) {
            // Any exception here is logged and becomes null, so callers get null and never see the
            // exception.
            Log.e(getTAG(this), "Failed to parse telemetry message: $message", e)
            null
        }
    }
}
