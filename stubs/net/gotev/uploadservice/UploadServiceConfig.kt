// Stand-in for net.gotev:uploadservice 4.x (not served in that version): the settings that techlib's UploadService sets.
package net.gotev.uploadservice

import net.gotev.uploadservice.okhttp.OkHttpStack

/**
 * Nothing here reads namespace or defaultNotificationChannel, while the library uses both.
 */
object UploadServiceConfig {
    var namespace: String? = null
    var defaultNotificationChannel: String? = null
    var httpStack: OkHttpStack? = null
}
