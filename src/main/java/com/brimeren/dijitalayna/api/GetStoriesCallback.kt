/*
 * Turns a JSON response into stories for a listener by parsing its "Data" element with the
 * application's shared Gson instance.
 */
package com.brimeren.dijitalayna.api

import com.google.gson.JsonObject
import com.brimeren.dijitalayna.base.BaseApplication
import com.brimeren.dijitalayna.story.data.StoryModel
import com.quavatra.techlib.utils.AppUtils

internal class GetStoriesCallback(
    private val responseListener: (Array<StoryModel>) -> Unit
) : (JsonObject?) -> Unit {

    override fun invoke(json: JsonObject?) {
        json?.run {
            try {
                responseListener(
                    BaseApplication.upCatcher.gson.fromJson(
                        get("Data"),
                        Array<StoryModel>::class.java))
            } catch (ex: Exception) {
                AppUtils.writeEx("DA_ApiRequests","getStories() ex:",ex)
                // A parse failure is logged and answered with an empty array, the same reply a
                // null response gets at the elvis branch.
                responseListener(arrayOf())
            }
        } ?: responseListener(arrayOf())
    }
}
