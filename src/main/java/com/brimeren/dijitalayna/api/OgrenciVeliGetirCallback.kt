/*
 * Collapses the response's LISTE array into one ChatPerson built from a single entry's AD, SOYAD
 * and TCNO, with null as the fifth argument. An empty LISTE still yields a ChatPerson made of
 * empty strings rather than null.
 */
package com.brimeren.dijitalayna.api

import com.google.gson.JsonObject
import com.brimeren.dijitalayna.chat.ChatPerson
import com.quavatra.techlib.utils.AppUtils

/**
 * Delivers one ChatPerson, or null when the response is null or any field read throws.
 */
class OgrenciVeliGetirCallback (private val responseListener: (ChatPerson?) -> Unit) :(JsonObject?) -> Unit {
    override fun invoke(response: JsonObject?) {
        if(response == null) {
            responseListener(null)
        } else {
            try {
                // These stay empty strings when LISTE has no entries.
                var tcKimlikNoKime = ""
                var tcKimlikNoKimin = ""
                var adKimeKimden = ""
                var soyadKimeKimden = ""
                // A missing LISTE key gives null here. The size() call then throws, and the catch
                // logs the error and reports null.
                val liste = response.getAsJsonArray("LISTE")
                // The last entry of the list wins
                for (i in 0 until liste.size()) {
                    // Each field must be present and primitive, or asString throws and the result
                    // becomes null.
                    adKimeKimden = liste[i].asJsonObject["AD"].asString
                    soyadKimeKimden = liste[i].asJsonObject["SOYAD"].asString
                    tcKimlikNoKime = liste[i].asJsonObject["TCNO"].asString
                    // Both identity fields take the same TCNO value from the entry.
                    tcKimlikNoKimin = liste[i].asJsonObject["TCNO"].asString
                }

                // Because this call is inside the try, an exception from the listener itself is
                // caught, and the listener is then called a second time with null.
                responseListener(
                    ChatPerson(
                        tcKimlikNoKime,
                        tcKimlikNoKimin,
                        adKimeKimden,
                        soyadKimeKimden,
                        null
                    )
                )
            } catch (ex: Exception) {
                AppUtils.writeEx("DA_ApiRequests", "ogrenciVeliGetir() onResponse() ex:", ex)
                responseListener(null)
            }
        }
    }
}
