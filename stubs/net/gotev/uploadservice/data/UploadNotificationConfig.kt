// Stand-in for net.gotev:uploadservice 4.x: what an upload's notification shows in each state.
package net.gotev.uploadservice.data

import android.app.PendingIntent
import android.graphics.Bitmap

/**
 * An empty class here; the library's action carries an icon, a title and a PendingIntent.
 */
class UploadNotificationAction

class UploadNotificationStatusConfig(
    val title: String,
    val message: String,
    val iconResourceID: Int,
    val iconColorInt: Int,
    val largeIcon: Bitmap?,
    val clickIntent: PendingIntent?,
    val actions: ArrayList<UploadNotificationAction>,
    val clearOnAction: Boolean,
    val autoClear: Boolean = false
)

class UploadNotificationConfig(
    val notificationChannelId: String,
    val isRingToneEnabled: Boolean,
    val progress: UploadNotificationStatusConfig,
    val success: UploadNotificationStatusConfig,
    val error: UploadNotificationStatusConfig,
    val cancelled: UploadNotificationStatusConfig
)
