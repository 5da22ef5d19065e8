/*
 * Decides whether to ask the system to exempt this app from battery optimisation, then passes on
 * to AutoStartPermissionHelper.getAutoStartPermission. checkBatteryOptimisation builds a settings
 * intent only when the stored BATTERYOPTIMISATIONCHECKED flag is false, the API level is 23 or
 * higher, REQUEST_IGNORE_BATTERY_OPTIMIZATIONS is granted and PowerManager reports the app is not
 * yet exempt. With an intent, a dialog from AppUtils.showDialog asks first, and its button sets
 * the flag, opens the settings screen and then runs the auto-start prompt. Without an intent, the
 * auto-start prompt runs directly.
 */
package com.quavatra.techlib.optimisations

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import com.quavatra.techlib.prefs.UpCatcher
import com.quavatra.techlib.utils.AppUtils
import com.quavatra.techlib.utils.AppsEnum
import java.util.Objects

/**
 * Holds no fields; the once-only state is the BATTERYOPTIMISATIONCHECKED boolean kept in
 * UpCatcher.
 */
class BatteryOptimisations {

    /**
     * Only NOT_IGNORED leads to an intent; the when below maps the other three values to null.
     */
    private enum class IgnoreBatteryOptimizationStatus {
        NOT_APPLICABLE,  //Not applicable for sdk < 23
        NOT_FOUND,  //PowerManager not found
        ALREADY_IGNORED, NOT_IGNORED
    }

    @Keep
    fun checkBatteryOptimisation(context: Context, app: AppsEnum) {
        AppUtils.writeLog("TL_BatteryOptimisations", "->checkBatteryOptimisation()")
        val packageName = context.packageName
        var intent: Intent? = null
        val upCatcher = UpCatcher.instance
        Objects.requireNonNull(
            upCatcher, "UpCatcher Not yet initialized!"
        )
        // Defaults to false and becomes true only in the dialog button handler, so a prompt that
        // is never confirmed is offered again on the next call.
        val batteryOptimisationChecked =
            upCatcher.getBool("BATTERYOPTIMISATIONCHECKED", false)
        if (batteryOptimisationChecked) {
            AppUtils.writeLog(
                "TL_BatteryOptimisations",
                "prepareIntentForWhiteListingOfBatteryOptimization() BATTERYOPTIMISATIONCHECKED true return null"
            )
        } else {
            AppUtils.writeLog(
                "TL_BatteryOptimisations",
                "prepareIntentForWhiteListingOfBatteryOptimization() BATTERYOPTIMISATIONCHECKED false"
            )
            // PowerManager.isIgnoringBatteryOptimizations and the request action exist only from
            // API 23, so older levels leave intent null.
            if (Build.VERSION.SDK_INT < 23) {
                AppUtils.writeLog(
                    "TL_BatteryOptimisations",
                    "prepareIntentForWhiteListingOfBatteryOptimization() SDK_INT < 23 return null"
                )
            } else {
                // Without this permission, intent stays null and only the auto-start step runs.
                if (ContextCompat.checkSelfPermission(
                        context, Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    AppUtils.writeLog(
                        "TL_BatteryOptimisations",
                        "prepareIntentForWhiteListingOfBatteryOptimization() REQUEST_IGNORE_BATTERY_OPTIMIZATIONS PERMISSION_DENIED"
                    )
                } else {
                    val result = if (Build.VERSION.SDK_INT < 23) {
                        IgnoreBatteryOptimizationStatus.NOT_APPLICABLE
                    } else {
                        // A null system service yields NOT_FOUND, and so no intent, rather than a
                        // crash.
                        val powerManager =
                            context.getSystemService(Context.POWER_SERVICE) as PowerManager?
                        if (powerManager == null) {
                            IgnoreBatteryOptimizationStatus.NOT_FOUND
                        } else {
                            if (powerManager.isIgnoringBatteryOptimizations(packageName)) IgnoreBatteryOptimizationStatus.ALREADY_IGNORED else IgnoreBatteryOptimizationStatus.NOT_IGNORED
                        }
                    }
                    intent = when (result) {
                        IgnoreBatteryOptimizationStatus.NOT_APPLICABLE -> null
                        IgnoreBatteryOptimizationStatus.NOT_FOUND -> null
                        IgnoreBatteryOptimizationStatus.ALREADY_IGNORED -> null
                        // The request action takes a package: URI naming this app; for a package
                        // named a.b the data is "package:a.b".
                        IgnoreBatteryOptimizationStatus.NOT_IGNORED -> Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).setData(
                            Uri.parse("package:$packageName")
                        )
                    }

                    if (intent == null) {
                        AppUtils.writeLog(
                            "TL_BatteryOptimisations",
                            "prepareIntentForWhiteListingOfBatteryOptimization() return intent null"
                        )
                    } else {
                        AppUtils.writeLog(
                            "TL_BatteryOptimisations",
                            "prepareIntentForWhiteListingOfBatteryOptimization() return intent not null"
                        )
                    }
                }
            }
        }


        // A val copy lets the null check smart-cast and gives the button lambda a non-null value
        // to capture; intent itself is a var.
        val intentBatteryOpt: Intent? = intent

        if (intentBatteryOpt != null) {
            val bDialog = AppUtils.showDialog(context,
                "Pil Optimizasyonu İzni",
                "Bildirimleri alabilmeniz için pil optimizasyonlarına izin vermeniz gerekmektedir",
                false,
                "Tamam",
                { _ ->
                    val upCatch = UpCatcher.instance
                    Objects.requireNonNull(
                        upCatch, "UpCatcher Not yet initialized!"
                    )
                    // The flag is stored before startActivity, so it is set even when the settings
                    // screen cannot be started.
                    upCatch.putBool("BATTERYOPTIMISATIONCHECKED", true)
                    context.startActivity(intentBatteryOpt)
                    AutoStartPermissionHelper().getAutoStartPermission(context, app)
                })

            // When showDialog returns null the auto-start prompt runs right away. When a dialog is
            // returned, its button starts the auto-start prompt.
            if (bDialog == null) {
                val autoStartPermissionHelper = AutoStartPermissionHelper()
                autoStartPermissionHelper.getAutoStartPermission(context, app)
            }
        } else {
            // No intent here means the flag was already set, the API level is old, the permission
            // is missing, the service is absent or the app is already exempt. The auto-start
            // prompt then runs at once and applies its own once-only check.
            val autoStartPermissionHelper = AutoStartPermissionHelper()
            autoStartPermissionHelper.getAutoStartPermission(context, app)
        }
    }
}
