/*
 * Turns a JSON array of version entries into one platform's remote version number and hands it to
 * the callback; the class is itself a function value taking that array.
 */
package com.quavatra.techlib.api

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.quavatra.techlib.model.UpdateAppResponseModel
import com.quavatra.techlib.utils.AppUtils
import com.quavatra.techlib.utils.PlatformsEnum

// Reads the first version entry and passes the version number for the given platform.
class UygulamaWebMobilSurumCallback internal constructor(
    private val platformsEnum: PlatformsEnum,
    private val remoteVersion: (Int) -> Unit
) :
    Function1<JsonArray, Unit> {
    override fun invoke(versions: JsonArray) {
        try {
            // The array is serialized back to text and parsed by Gson into UpdateAppResponseModel
            // entries, of which only the first is read.
            val versionList = Gson().fromJson(
                versions.toString(),
                Array<UpdateAppResponseModel>::class.java
            )

            val versionStr = when (platformsEnum) {
                PlatformsEnum.GOOGLE -> {
                    versionList.first().GOOGLE
                }
                PlatformsEnum.HUAWEI -> {
                    versionList.first().HUAWEI
                }
                PlatformsEnum.APPLE -> {
                    versionList.first().APPLE
                }
            }

            // toInt turns "42" into 42; an empty array, a missing field or non-numeric text throws
            // instead, which is only logged below, so remoteVersion is not called.
            remoteVersion.invoke(versionStr.toInt())

        } catch (e: Exception) {
            AppUtils.writeEx("TL_ApiRequests", "getJsonArray() ex2:", e)
        }

    }
}
