/*
 * Receives OneSignal remote notifications and, only when both context and event are non-null,
 * passes them to NotificationMgr. It also passes a shared coroutine scope, an Intent that opens
 * LoginActivity, and the launcher icon resource.
 */
package com.brimeren.dijitalayna.firebase

import android.content.Context
import android.content.Intent
import android.util.Log
import com.onesignal.OSNotificationReceivedEvent
import com.onesignal.OneSignal
import com.brimeren.dijitalayna.R
import com.brimeren.dijitalayna.activities.LoginActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class NotificationServiceExtension  : OneSignal.OSRemoteNotificationReceivedHandler {
    private val TAG = "DA_NotfctnSrvceExtnsn"
    /**
     * Built on first access and reused for later notifications; SupervisorJob keeps one failed
     * child coroutine from cancelling the others on the Main dispatcher.
     */
    val scope by lazy { CoroutineScope(SupervisorJob() + Dispatchers.Main) }

    override fun remoteNotificationReceived(context: Context?, event: OSNotificationReceivedEvent?) {
        Log.i(TAG, "remoteNotificationReceived() $event")
        if (context != null && event != null)
            NotificationMgr.onNotificationReceived(
                scope, context, event, Intent(context, LoginActivity::class.java), R.mipmap.ic_launcher
            )
    }
}
