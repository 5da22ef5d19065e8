/*
 * Handles one upload response by parsing a Dokuman array, tagging its first entry with ID_MEDYATUR
 * from params, adding it to the shared list and counting the response.
 */
package com.brimeren.dijitalayna.api

import android.content.Context
import com.google.gson.JsonObject
import com.brimeren.dijitalayna.chat.model.Dokuman
import kotlin.jvm.internal.Ref

internal class UploadFilesDokumanListener(
    private val context: Context?,
    private val uploadCount: Ref.IntRef,
    private val params: HashMap<String, Any?>,
    private val responseList: MutableList<Dokuman>
) : (JsonObject?) -> Unit {
    override fun invoke(response: JsonObject?) {
        val retVal = ApiRequests.getObjectList(response, "Dokuman", Array<Dokuman>::class.java, context, null)

        (retVal as? Array<Dokuman?>)
            ?.get(0)
            ?.also {
                // A missing key becomes the string "null", which toInt rejects with
                // NumberFormatException.
                this.params["ID_MEDYATUR"].toString().toInt().also { idMedyaTur ->
                    it.idMedyaTur = idMedyaTur
                }
                this.responseList.add(it)
            }

        // Counted even when nothing was added, so it tracks responses rather than documents.
        uploadCount.element++
    }
}
