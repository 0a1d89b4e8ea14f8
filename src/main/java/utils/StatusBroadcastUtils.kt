package utils

import android.content.Intent

/**
 * Tells the open screens that a malfunction or data diagnostic changed. The broadcasts stay inside
 * the app (package set), with the actions and extras the main screen's receivers listen for.
 */
object StatusBroadcastUtils {

    fun sendMalfunctionBroadcast(malfunctionType: String, isActive: Boolean) {
        val context = MyApplication.GetAppContext() ?: return
        val intent = Intent("malfunctionReceiver")
        intent.setPackage(context.packageName)
        intent.putExtra("malfunctionType", malfunctionType)
        intent.putExtra("isMalfunctionActive", isActive)
        context.sendBroadcast(intent)
    }

    fun sendDiagnosticBroadcast(diagnosticType: String, isActive: Boolean) {
        val context = MyApplication.GetAppContext() ?: return
        val intent = Intent("diagnosticReceiver")
        intent.setPackage(context.packageName)
        intent.putExtra("diagnosticType", diagnosticType)
        intent.putExtra("isDiagnosticActive", isActive)
        context.sendBroadcast(intent)
    }
}
