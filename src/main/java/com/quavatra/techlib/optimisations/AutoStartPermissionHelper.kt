/*
 * Prompts the user once to open the device maker's own auto-start or power-manager settings screen
 * for this app. getAutoStartPermission is the entry point. It returns early when the stored
 * AutoStartChecked flag is true or when none of the known settings packages are installed, and
 * otherwise calls showAutoStartPermissionDialog. That dialog's positive button picks a branch from
 * the lowercased Build.BRAND, confirms the settings package with isPackageExists, and tries one to
 * three explicit activity components in order through startIntent, which rethrows so a failure
 * falls through to the next candidate. The flag is written right after the dialog is shown,
 * whatever the user then does.
 */
package com.quavatra.techlib.optimisations

import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import androidx.annotation.Keep
import androidx.appcompat.app.AlertDialog
import com.quavatra.techlib.prefs.UpCatcher
import com.quavatra.techlib.utils.AppUtils
import com.quavatra.techlib.utils.AppsEnum
import java.util.Locale
import java.util.Objects

/**
 * Holds no fields; the only persisted state is the AutoStartChecked boolean in UpCatcher, so a
 * fresh instance per call, as BatteryOptimisations creates, behaves the same as a shared one.
 */
class AutoStartPermissionHelper {

    /**
     * Entry point. Once AutoStartChecked is true this does nothing, so the dialog appears at most
     * once per stored flag. On the first run it also needs a known settings package installed
     * before it shows a non-cancelable dialog.
     */
    @Keep
    fun getAutoStartPermission(context: Context, app: AppsEnum) {
        AppUtils.writeLog("TL_AutoStartPermHelpr", "->getAutoStartPermission()")

        // UpCatcher must be initialised before this call; otherwise requireNonNull throws
        // NullPointerException carrying the given message.
        val upCatcher = UpCatcher.instance
        Objects.requireNonNull(
            upCatcher, "UpCatcher Not yet initialized!"
        )
        // Defaults to false when the key was never written, so a first call goes on to the
        // availability check.
        val isAutoStartChecked = upCatcher.getBool("AutoStartChecked", false)

        if (isAutoStartChecked) {
            AppUtils.writeLog(
                "TL_AutoStartPermHelpr",
                "getAutoStartPermission() isAutoStartChecked true return"
            )
            return
        }
        AppUtils.writeLog(
            "TL_AutoStartPermHelpr",
            "getAutoStartPermission() isAutoStartChecked false"
        )

        // With no package from PACKAGES_TO_CHECK_FOR_PERMISSION installed there is no screen to
        // open, so this returns without a dialog and without writing the flag; the check repeats
        // on the next call.
        if (!isAutoStartPermissionAvailable(context)) {
            return
        }
        //Show dialog
        showAutoStartPermissionDialog(context, false, app)
    }

    /**
     * Scans the installed applications and returns true on the first whose package name is in
     * PACKAGES_TO_CHECK_FOR_PERMISSION; if nothing matches, including an empty result, it returns
     * false.
     */
    @Keep
    fun isAutoStartPermissionAvailable(context: Context): Boolean {
        val packageManager = context.packageManager
        for (applicationInfo in packageManager.getInstalledApplications(0)) {
            if (PACKAGES_TO_CHECK_FOR_PERMISSION.contains(applicationInfo.packageName)) {
                AppUtils.writeLog(
                    "TL_AutoStartPermHelpr",
                    "isAutoStartPermissionAvailable() return true"
                )
                return true
            }
        }
        AppUtils.writeLog("TL_AutoStartPermHelpr", "isAutoStartPermissionAvailable() return false")
        return false
    }

    /**
     * Linear scan for an exact, case-sensitive package-name match. Each brand branch calls it
     * first, so an absent package is only logged and no launch is attempted.
     */
    fun isPackageExists(context: Context, targetPackage: String): Boolean {
        for (applicationInfo in context.packageManager.getInstalledApplications(0)) {
            if (applicationInfo.packageName == targetPackage) {
                AppUtils.writeLog(
                    "TL_AutoStartPermHelpr",
                    "isPackageExists() targetPackage: $targetPackage return true "
                )
                return true
            }
        }
        AppUtils.writeLog(
            "TL_AutoStartPermHelpr",
            "isPackageExists() targetPackage: $targetPackage return false "
        )
        return false
    }

    /**
     * Shows [AlertDialog] to make user able to activate auto start permission
     */
    @Keep
    fun showAutoStartPermissionDialog(context: Context, cancelable: Boolean?, app: AppsEnum) {
        // The builder starts non-cancelable; only a non-null cancelable argument changes that
        // below.
        val alertDialog =
            AlertDialog.Builder(context).setCancelable(false)

        // The custom view built from app is the whole dialog body; the builder adds only the
        // buttons.
        val permissionDialogView = PermissionDialogView(context, app)

        alertDialog.setView(permissionDialogView)

        // A null argument keeps the dialog non-cancelable, and false does the same. True makes it
        // cancelable and adds a Cancel button whose empty listener just lets the dialog dismiss.
        // getAutoStartPermission always passes false.
        cancelable?.let {
            alertDialog.setCancelable(it)
            if (it) {
                alertDialog.setNegativeButton(
                    android.R.string.cancel,
                    DialogInterface.OnClickListener { _, _ -> })
            }
        }
        // The positive button lowercases Build.BRAND with a fixed locale rather than the device
        // default, then runs at most one branch. For a brand with no branch, a tap only dismisses
        // the dialog.
        alertDialog.setPositiveButton("Git",
            DialogInterface.OnClickListener { _, _ ->

                val manufacturer = Build.BRAND.lowercase(Locale.forLanguageTag("en_US"))

                // Every branch follows one pattern: confirm the settings package, try the first
                // component, and on an exception try the next. Reaching the end logs "return
                // true"; the last failure logs its exception and returns from the listener.
                if (manufacturer == "asus") {
                    if (isPackageExists(context, "com.asus.mobilemanager")) {
                        try {
                            startIntent(
                                context,
                                "com.asus.mobilemanager",
                                "com.asus.mobilemanager.powersaver.PowerSaverSettings"
                            )
                        } catch (e: Exception) {
                            AppUtils.writeEx("TL_AutoStartPermHelpr", "autoStartAsus() return false ex:", e)
                            try {
                                startIntent(
                                    context,
                                    "com.asus.mobilemanager",
                                    "com.asus.mobilemanager.autostart.AutoStartActivity"
                                )
                            } catch (e1: Exception) {
                                AppUtils.writeEx("TL_AutoStartPermHelpr", "autoStartAsus() return2 false ex:", e1)
                                // return@OnClickListener leaves only the click handler and skips
                                // the success log; the dialog and the stored flag are unaffected.
                                return@OnClickListener
                            }
                        }
                        AppUtils.writeLog("TL_AutoStartPermHelpr", "autoStartAsus() return true")
                    } else {
                        AppUtils.writeLog("TL_AutoStartPermHelpr", "autoStartAsus() return false")
                    }
                } else if (manufacturer == "xiaomi" || manufacturer == "redmi") {
                    // This branch has a single candidate, so any exception from startIntent ends
                    // the handler.
                    if (isPackageExists(context, "com.miui.securitycenter")) {
                        try {
                            startIntent(
                                context,
                                "com.miui.securitycenter",
                                "com.miui.permcenter.autostart.AutoStartManagementActivity"
                            )
                        } catch (e: Exception) {
                            AppUtils.writeEx("TL_AutoStartPermHelpr", "autoStartXiaomi() return false ex:", e)
                            return@OnClickListener
                        }
                        AppUtils.writeLog("TL_AutoStartPermHelpr", "autoStartXiaomi() return true")
                    } else {
                        AppUtils.writeLog("TL_AutoStartPermHelpr", "autoStartXiaomi() return false")
                    }
                } else if (manufacturer == "letv") {
                    if (isPackageExists(context, "com.letv.android.letvsafe")) {
                        try {
                            startIntent(
                                context,
                                "com.letv.android.letvsafe",
                                "com.letv.android.letvsafe.AutobootManageActivity"
                            )
                        } catch (e: Exception) {
                            AppUtils.writeEx("TL_AutoStartPermHelpr", "autoStartLetv() return false ex:", e)
                            return@OnClickListener
                        }
                        AppUtils.writeLog("TL_AutoStartPermHelpr", "autoStartLetv() return true")
                    } else {
                        AppUtils.writeLog("TL_AutoStartPermHelpr", "autoStartLetv() return false")
                    }
                } else if (manufacturer == "honor") {
                    // Uses the same package and first activity as the next branch, but has no
                    // second fallback.
                    if (isPackageExists(context, "com.huawei.systemmanager")) {
                        try {
                            startIntent(
                                context,
                                "com.huawei.systemmanager",
                                "com.huawei.systemmanager.optimize.process.ProtectActivity"
                            )
                        } catch (e: Exception) {
                            AppUtils.writeEx("TL_AutoStartPermHelpr", "autoStartHonor() return false ex:", e)
                            return@OnClickListener
                        }
                        AppUtils.writeLog("TL_AutoStartPermHelpr", "autoStartHonor() return true")
                    } else {
                        AppUtils.writeLog("TL_AutoStartPermHelpr", "autoStartHonor() return false")
                    }
                } else if (manufacturer == "huawei") {
                    if (isPackageExists(context, "com.huawei.systemmanager")) {
                        try {
                            startIntent(
                                context,
                                "com.huawei.systemmanager",
                                "com.huawei.systemmanager.optimize.process.ProtectActivity"
                            )
                        } catch (e: Exception) {
                            AppUtils.writeEx("TL_AutoStartPermHelpr", "autoStartHuawei() return false ex:", e)
                            try {
                                startIntent(
                                    context,
                                    "com.huawei.systemmanager",
                                    "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"
                                )
                            } catch (e1: Exception) {
                                AppUtils.writeEx("TL_AutoStartPermHelpr", "autoStartHuawei() return2 false ex:", e1)
                                return@OnClickListener
                            }
                        }
                        AppUtils.writeLog("TL_AutoStartPermHelpr", "autoStartHuawei() return true")
                    } else {
                        AppUtils.writeLog("TL_AutoStartPermHelpr", "autoStartHuawei() return false")
                    }
                } else if (manufacturer == "oppo") {
                    // Either package enables the branch, yet the three attempts always run in the
                    // same order across both packages. With only the second package installed, the
                    // first attempt throws and control falls to the second.
                    if (isPackageExists(context, "com.coloros.safecenter") || isPackageExists(
                            context, "com.oppo.safe"
                        )
                    ) {
                        try {
                            startIntent(
                                context,
                                "com.coloros.safecenter",
                                "com.coloros.safecenter.permission.startup.StartupAppListActivity"
                            )
                        } catch (e: Exception) {
                            AppUtils.writeEx("TL_AutoStartPermHelpr", "autoStartOppo() return false ex:", e)
                            try {
                                startIntent(
                                    context,
                                    "com.oppo.safe",
                                    "com.oppo.safe.permission.startup.StartupAppListActivity"
                                )
                            } catch (e1: Exception) {
                                AppUtils.writeEx("TL_AutoStartPermHelpr", "autoStartOppo() return2 false ex:", e1)
                                try {
                                    startIntent(
                                        context,
                                        "com.coloros.safecenter",
                                        "com.coloros.safecenter.startupapp.StartupAppListActivity"
                                    )
                                } catch (e2: Exception) {
                                    AppUtils.writeEx("TL_AutoStartPermHelpr", "autoStartOppo() return3 false ex:", e)
                                    return@OnClickListener
                                }
                            }
                        }
                        AppUtils.writeLog("TL_AutoStartPermHelpr", "autoStartOppo() return true")
                    } else {
                        AppUtils.writeLog("TL_AutoStartPermHelpr", "autoStartOppo() return false")
                    }
                } else if (manufacturer == "vivo") {
                    // Same shape as the branch above: either package qualifies, and the three
                    // candidates are tried in fixed order.
                    if (isPackageExists(context, "com.iqoo.secure") || isPackageExists(
                            context, "com.vivo.permissionmanager"
                        )
                    ) {
                        try {
                            startIntent(
                                context,
                                "com.iqoo.secure",
                                "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"
                            )
                        } catch (e: Exception) {
                            AppUtils.writeEx("TL_AutoStartPermHelpr", "autoStartVivo() return false ex:", e)
                            try {
                                startIntent(
                                    context,
                                    "com.vivo.permissionmanager",
                                    "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"
                                )
                            } catch (e1: Exception) {
                                AppUtils.writeEx("TL_AutoStartPermHelpr", "autoStartVivo() return2 false ex:", e1)
                                try {
                                    startIntent(
                                        context,
                                        "com.iqoo.secure",
                                        "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager"
                                    )
                                } catch (e2: Exception) {
                                    AppUtils.writeEx("TL_AutoStartPermHelpr", "autoStartVivo() return3 false ex:", e)
                                    return@OnClickListener
                                }
                            }
                        }
                        AppUtils.writeLog("TL_AutoStartPermHelpr", "autoStartVivo() return true")
                    } else {
                        AppUtils.writeLog("TL_AutoStartPermHelpr", "autoStartVivo() return false")
                    }
                } else if (manufacturer == "nokia") {
                    if (isPackageExists(context, "com.evenwell.powersaving.g3")) {
                        try {
                            startIntent(
                                context,
                                "com.evenwell.powersaving.g3",
                                "com.evenwell.powersaving.g3.exception.PowerSaverExceptionActivity"
                            )
                        } catch (e: Exception) {
                            AppUtils.writeEx("TL_AutoStartPermHelpr", "autoStartNokia() return false ex:", e)
                            return@OnClickListener
                        }
                        AppUtils.writeLog("TL_AutoStartPermHelpr", "autoStartNokia() return true")
                    } else {
                        AppUtils.writeLog("TL_AutoStartPermHelpr", "autoStartNokia() return false")
                    }
                } else if (manufacturer == "samsung") {
                    // PACKAGE_SAMSUNG_MAIN is read here at tap time, so its API-level check runs
                    // again on each tap.
                    if (isPackageExists(context, PACKAGE_SAMSUNG_MAIN)) {
                        try {
                            startIntent(
                                context,
                                PACKAGE_SAMSUNG_MAIN,
                                "com.samsung.android.sm.ui.battery.BatteryActivity"
                            )
                        } catch (e: Exception) {
                            AppUtils.writeEx("TL_AutoStartPermHelpr", "autoStartSamsung() return false ex:", e)
                            try {
                                startIntent(
                                    context,
                                    PACKAGE_SAMSUNG_MAIN,
                                    "com.samsung.android.sm.battery.ui.BatteryActivity"
                                )
                            } catch (e1: Exception) {
                                AppUtils.writeEx("TL_AutoStartPermHelpr", "autoStartSamsung() return false ex1:", e1)
                                return@OnClickListener
                            }
                        }
                        AppUtils.writeLog("TL_AutoStartPermHelpr", "autoStartSamsung() return true")
                    } else {
                        AppUtils.writeLog("TL_AutoStartPermHelpr", "autoStartSamsung() return false")
                    }
                } else if (manufacturer == "oneplus") {
                    if (isPackageExists(context, "com.oneplus.security")) {
                        try {
                            startIntent(
                                context,
                                "com.oneplus.security",
                                "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity"
                            )
                        } catch (e: Exception) {
                            AppUtils.writeEx("TL_AutoStartPermHelpr", "autoStartOnePlus() return false ex:", e)
                            return@OnClickListener
                        }
                        AppUtils.writeLog("TL_AutoStartPermHelpr", "autoStartOnePlus() return true")
                    } else {
                        AppUtils.writeLog("TL_AutoStartPermHelpr", "autoStartOnePlus() return false")
                    }
                }
            })
        // show() returns at once, so the code after it runs while the dialog is still on screen,
        // before any button is pressed.
        alertDialog.create().also { permissionDialog ->
            permissionDialog.show()
        }

        // Remember that the auto start dialog was shown
        val upCatcher = UpCatcher.instance
        Objects.requireNonNull(
            upCatcher, "UpCatcher Not yet initialized!"
        )
        // Written as soon as the dialog is shown, not when a settings screen opens, so later
        // getAutoStartPermission calls return early even if every launch attempt failed. Calling
        // this method directly skips the flag check but still sets the flag.
        upCatcher.putBool("AutoStartChecked", true)
    }

    /**
     * Builds an explicit intent for packageName/className and starts it from context.
     * startActivity throws when the component is missing or cannot be launched, for example
     * ActivityNotFoundException or SecurityException. The intent has no flags, so a context that
     * is not an Activity can also cause a throw.
     */
    @Throws(Exception::class)
    fun startIntent(context: Context, packageName: String, className: String) {
        try {
            val intent = Intent()
            intent.setComponent(ComponentName(packageName, className))
            context.startActivity(intent)

            AppUtils.writeLog(
                "TL_AutoStartPermHelpr",
                "->startIntent() put isAutoStartChecked: true"
            )
        } catch (e: Exception) {
            e.printStackTrace()
            // Rethrowing is what lets each brand branch chain its fallbacks; without it, every
            // first attempt would look successful and no later candidate would be tried.
            throw e
        }
    }

    companion object {
        /**
         * Recomputed on every read. API levels above 24 give the first package and 24 or lower
         * give the second; for example, SDK_INT 24 yields "com.samsung.android.sm".
         */
        internal val PACKAGE_SAMSUNG_MAIN: String
            get() {
                return if (Build.VERSION.SDK_INT > 24) "com.samsung.android.lool" else "com.samsung.android.sm"
            }

        @JvmField
        val PACKAGES_TO_CHECK_FOR_PERMISSION: List<String> = listOf(
            "com.asus.mobilemanager",
            "com.miui.securitycenter",
            "com.letv.android.letvsafe",
            "com.huawei.systemmanager",
            "com.coloros.safecenter",
            "com.oppo.safe",
            "com.iqoo.secure",
            "com.vivo.permissionmanager",
            "com.evenwell.powersaving.g3",
            "com.huawei.systemmanager",
            PACKAGE_SAMSUNG_MAIN,
            "com.oneplus.security"
        )
    }
}
