/*
 * Asks the server for the newest published version of one app and, when it is higher than the
 * running version, shows a dialog whose update button opens that app's page in a store.
 * checkForceUpdate first builds a lambda that captures context, currentVersion, platformsEnum and
 * appsEnum, then posts a request carrying the app's numeric id. The lambda and the platform are
 * handed to UygulamaWebMobilSurumCallback, so the dialog and all store handling run only when that
 * callback invokes the lambda with a version, after checkForceUpdate has returned.
 */
package com.quavatra.techlib.optimisations

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import androidx.annotation.Keep
import com.quavatra.techlib.api.APIService
import com.quavatra.techlib.api.UygulamaWebMobilSurumCallback
import com.quavatra.techlib.model.UpdateAppRequestModel
import com.quavatra.techlib.utils.AppUtils
import com.quavatra.techlib.utils.AppsEnum
import com.quavatra.techlib.utils.PlatformsEnum

object ForceUpdateChecker {
    @Keep
    fun checkForceUpdate(context: Context?, currentVersion: Int, platformsEnum: PlatformsEnum, appsEnum: AppsEnum) {
        // Receives a version number and compares it with the running one: with currentVersion 12,
        // a value of 12 or lower does nothing and 13 shows the dialog.
        val updateAppCallback: (Int) -> Unit = {
            if (it > currentVersion) {
                // The lambda passed last runs only when the user taps the update button, so the
                // store lookup below happens at tap time, not when the version arrives.
                AppUtils.showDialog(context,
                    "Uyarı", "Devam edebilmek için uygulamayı güncellemeniz gerekmektedir",
                    false,"Güncelle",
                    {
                        // Maps each app to its store package id. The when is exhaustive over
                        // AppsEnum, so a new enum value needs a branch here. OKYANUS_PUSULAM maps
                        // to an empty string, which leads to the error dialog below.
                        val packageName : String = when (appsEnum) {
                            AppsEnum.TECHPASS -> "com.tl.techpass"
                            AppsEnum.VIU -> "com.tl.okyanusiletisim"
                            AppsEnum.WORKTABLE -> "com.brimeren.worktable"
                            AppsEnum.OKYANUS_PUSULAM -> ""
                            AppsEnum.OKYANUS_AVANTAJ -> "com.tl.okyanusavantajkart"
                            AppsEnum.DIGITAL_AYNA->"com.brimeren.dijitalayna"
                            AppsEnum.ERA_INTRANET->"com.eraklj.intranet"
                        }

                        if (packageName.isNotBlank()){
                            // A platform other than GOOGLE or HUAWEI matches neither branch, so
                            // the tap opens nothing.
                            if (platformsEnum == PlatformsEnum.GOOGLE) {
                                if (context != null) {
                                    // The market scheme can be claimed by any installed store, so
                                    // the loop below narrows the intent to the Play Store package.
                                    val intent : Intent =  Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${packageName}"))
                                    val pm = context.packageManager
                                    val activities : List<ResolveInfo> = pm.queryIntentActivities(intent, 0)
                                    var marketFound = false


                                    // The first resolver whose package is com.android.vending
                                    // wins. Setting an explicit component keeps other stores from
                                    // handling the intent, and NEW_TASK is required because
                                    // context need not be an Activity.
                                    for (info in activities) {
                                        // check if Google Play is installed
                                        if (info.activityInfo.applicationInfo.packageName == "com.android.vending") {
                                            val activityInfo = info.activityInfo
                                            val componentName = ComponentName(
                                                activityInfo.applicationInfo.packageName,
                                                activityInfo.name
                                            )
                                            intent.addFlags(
                                                Intent.FLAG_ACTIVITY_NEW_TASK or
                                                        Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED or
                                                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            )
                                            intent.component = componentName
                                            context.startActivity(intent)
                                            marketFound = true
                                            break
                                        }
                                    }

                                    // When Play is not installed, the https URL of the same
                                    // listing is opened by whatever app handles it.
                                    if (!marketFound) {
                                        // Google Play is not Installed, start a browser
                                        val webIntent = Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                                        )
                                        context.startActivity(webIntent)
                                    }
                                }
                            }
                            else if (platformsEnum == PlatformsEnum.HUAWEI) {
                                if (context != null) {
                                    // This mirrors the Google path but has no fallback: if
                                    // com.huawei.appmarket does not resolve the appmarket link,
                                    // tapping the button does nothing.
                                    val intent : Intent =  Intent(Intent.ACTION_VIEW, Uri.parse("appmarket://details?id=${packageName}"))
                                    val pm = context.packageManager
                                    val activities : List<ResolveInfo> = pm.queryIntentActivities(intent, 0)
                                    var marketInfo : ResolveInfo? = null

                                    for (info in activities) {
                                        if (info.activityInfo.applicationInfo.packageName == "com.huawei.appmarket") {
                                            marketInfo = info
                                            break
                                        }
                                    }

                                    if (marketInfo != null) {
                                        val activityInfo = marketInfo.activityInfo
                                        val componentName = ComponentName(
                                            activityInfo.applicationInfo.packageName,
                                            activityInfo.name
                                        )
                                        intent.addFlags(
                                            Intent.FLAG_ACTIVITY_NEW_TASK or
                                                    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED or
                                                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        )
                                        intent.component = componentName
                                        context.startActivity(intent)
                                    }
                                }
                            }
                        }else{
                            // Reached only for an empty package name. When context is null, no
                            // message is shown.
                            if(context!=null) {
                                AppUtils.showDialog(
                                    context,
                                    "Hata", "Yönlendirme işlemi sırasında bir hata oluştu!"
                                )
                            }
                        }
                    })
            }
        }
        AppUtils.writeLog("TL_ApiRequests", "->checkForceUpdate()")
        // Numeric id sent in the request so the server knows which app's version to return. This
        // when is also exhaustive over AppsEnum, and OKYANUS_PUSULAM sends -1.
        val uygulamaId = when (appsEnum){
            AppsEnum.TECHPASS->5
            AppsEnum.VIU->34
            AppsEnum.WORKTABLE->55
            AppsEnum.OKYANUS_PUSULAM->-1
            AppsEnum.OKYANUS_AVANTAJ->53
            AppsEnum.DIGITAL_AYNA->54
            AppsEnum.ERA_INTRANET->56
        }
        val input =
            UpdateAppRequestModel("YOUR_API_KEY", uygulamaId)
        // The call is asynchronous: this method returns before any response arrives. The response
        // is a JSON array, and it is handed to the callback along with the platform and
        // updateAppCallback.
        APIService.postJsonRespJArray(
            "https://api.example/TechPassApi/MainPage/UygulamaWebMobilSurum",
            input.toParamsJson(),
            UygulamaWebMobilSurumCallback(platformsEnum, updateAppCallback)
        )
    }
}
