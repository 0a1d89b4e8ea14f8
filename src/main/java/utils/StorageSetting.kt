/*
 * Reads storage-check settings from saved key values and turns them into numbers. Unknown units or
 * missing values fall back to fixed defaults.
 */
package utils

object StorageSetting {
    private fun getStorageSelection() = Utils.GetValue("storageSelectionInGB").toIntOrNull()

    private fun getStorageUnit() = Utils.GetValue("storageSelectionInUnits").lowercase()

    private fun getTimeSelectionUnit() = Utils.GetValue("timeSelectionInUnits").lowercase()

    /**
     * Units compare lowercased: 2 with "h" gives 7200 and 2 with "mm" gives 120. An unparsable
     * number gives 0, and an unknown unit gives 60.
     */
    fun getStorageMalFunctionCheckTime(): Long {
        val timeSelectionNumber = Utils.GetValue("storageCheckTimer").toLongOrNull() ?: 0L
        val timeSelectionUnit = getTimeSelectionUnit()
        return when (timeSelectionUnit) {
            "h" -> timeSelectionNumber * 60 * 60
            "mm" -> timeSelectionNumber * 60
            "ss" -> timeSelectionNumber * 1
            else -> 60
        }
    }

    /**
     * Missing selection gives 1 and unknown unit gives 1024. Otherwise 2 "mb" gives 2048 and 2
     * "gb" gives 2097152.
     */
    fun getStorageValue(): Long {
        val storageSelection = getStorageSelection()

        if (storageSelection != null) {
            var value = storageSelection
            val unit = getStorageUnit()

            when (unit) {
                "mb" -> value
                "gb" -> value *= 1024
                else -> return 1024
            }
            return value * 1024L
        } else {
            return 1
        }
    }
}
