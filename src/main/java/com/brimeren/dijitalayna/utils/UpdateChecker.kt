/*
 * Makes one call to techlib's ForceUpdateChecker with the activity, this build's version code and
 * the platform and app identifiers.
 */
package com.brimeren.dijitalayna.utils

import android.app.Activity
import com.brimeren.dijitalayna.BuildConfig
import com.quavatra.techlib.optimisations.ForceUpdateChecker
import com.quavatra.techlib.utils.AppsEnum
import com.quavatra.techlib.utils.PlatformsEnum

/** The forced-update check of techlib for this app on Google Play. */
object UpdateChecker {
    fun checkUpdate(activity: Activity) {
        ForceUpdateChecker.checkForceUpdate(activity, BuildConfig.VERSION_CODE, PlatformsEnum.GOOGLE, AppsEnum.DIGITAL_AYNA)
    }
}
