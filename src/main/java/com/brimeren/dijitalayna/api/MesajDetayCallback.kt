/*
 * Builds one MesajDetay per element of the response's MesajDetay array. It collects the KIM, KIME
 * and KIMICIN people as ChatPerson lists and keeps the last MESAJ entry as the ChatMessage. Fields
 * are read with asString, asBoolean and asInt, and nested arrays are dereferenced with !!, so any
 * missing or mistyped field throws. The catch then logs the error and replaces the whole result
 * with an empty list.
 */
package com.brimeren.dijitalayna.api

import com.google.gson.JsonObject
import com.brimeren.dijitalayna.chat.ChatMessage
import com.brimeren.dijitalayna.chat.ChatPerson
import com.brimeren.dijitalayna.chat.MesajDetay
import com.quavatra.techlib.utils.AppUtils

/**
 * Parses server response into MesajDetay objects and returns via responseListener.
 */
internal class MesajDetayCallback(
    private val responseListener: (ArrayList<MesajDetay>?) -> Unit
) : (JsonObject?) -> Unit {

    /**
     * A null response yields an empty list. This handler never passes null to the listener.
     */
    override fun invoke(response: JsonObject?) {
        if (response == null) {
            responseListener(ArrayList<MesajDetay>())
            return
        }
        try {
            // Gson's getAsJsonArray gives null for an absent key, and the !! in the loop below
            // then throws into the catch. A value that is not an array throws a cast exception
            // here.
            val mesajDetaylars = response.getAsJsonArray("MesajDetay")
            // Entries are appended in server order, one per MesajDetay element.
            val mesajDetay = ArrayList<MesajDetay>()

            for (i in 0 until mesajDetaylars!!.size()) {
                val kims = ArrayList<ChatPerson>()
                val kimes = ArrayList<ChatPerson>()
                val kimicins = ArrayList<ChatPerson>()
                // Placeholder with media type -1, kept only when the MESAJ array is empty.
                var mesaj = ChatMessage("", "", "", false, -1, "")
                // Gson's asString also accepts a numeric ID_MESAJ and returns its text.
                val idMesaj = (mesajDetaylars[i] as JsonObject)["ID_MESAJ"].asString

                // KIM, KIME and KIMICIN are parsed identically into three separate lists. Each
                // must be present as an array of objects with TCNO, AD and SOYAD.
                val kim = (mesajDetaylars[i] as JsonObject).getAsJsonArray("KIM")

                for (j in 0 until kim!!.size()) {
                    val tc = (kim[j] as JsonObject)["TCNO"].asString
                    val ad = (kim[j] as JsonObject)["AD"].asString
                    val soyad = (kim[j] as JsonObject)["SOYAD"].asString
                    // TCNO fills both of the first two ChatPerson fields. The last field is always
                    // "-1".
                    val p = ChatPerson(tc, tc, ad, soyad, "-1")
                    kims.add(p)
                }

                val kime = (mesajDetaylars[i] as JsonObject).getAsJsonArray("KIME")

                for (j in 0 until kime!!.size()) {
                    val tc = (kime[j] as JsonObject)["TCNO"].asString
                    val ad = (kime[j] as JsonObject)["AD"].asString
                    val soyad = (kime[j] as JsonObject)["SOYAD"].asString
                    val p = ChatPerson(tc, tc, ad, soyad, "-1")
                    kimes.add(p)
                }

                val kimicin = (mesajDetaylars[i] as JsonObject).getAsJsonArray("KIMICIN")

                for (j in 0 until kimicin!!.size()) {
                    val tc = (kimicin[j] as JsonObject)["TCNO"].asString
                    val ad = (kimicin[j] as JsonObject)["AD"].asString
                    val soyad = (kimicin[j] as JsonObject)["SOYAD"].asString
                    val p = ChatPerson(tc, tc, ad, soyad, "-1")
                    kimicins.add(p)
                }

                // Each pass overwrites mesaj, so only the last MESAJ entry is kept.
                val mesajAl = (mesajDetaylars[i] as JsonObject).getAsJsonArray("MESAJ")
                // guid is declared outside the loop and is set only for media types 2, 3 and 4.
                // Other types reuse the GUID from an earlier entry, or "".
                var guid = ""
                for (j in 0 until mesajAl!!.size()) {
                    val m = (mesajAl[j] as JsonObject)["MESAJ"].asString
                    val tar = (mesajAl[j] as JsonObject)["KYE_TARIH"].asString
                    val saat = (mesajAl[j] as JsonObject)["KYE_SAAT"].asString
                    // Gson's asBoolean takes a JSON boolean as is and parses any other primitive
                    // as text, so only a "true"-like string gives true.
                    val okundu = (mesajAl[j] as JsonObject)["OKUNDU"].asBoolean
                    // asInt accepts a number or a numeric string. Anything else throws, and the
                    // whole response is dropped.
                    val medyaTur = (mesajAl[j] as JsonObject)["ID_MEDYATUR"].asInt
                    if (medyaTur == 2 || medyaTur == 3 || medyaTur == 4) {
                        guid = (mesajAl[j] as JsonObject)["GUID"].asString
                    }
                    // Example: entries of type 3 with a GUID and then type 1 leave a final
                    // ChatMessage of type 1 that carries the type-3 entry's GUID.
                    mesaj = ChatMessage(m, tar, saat, okundu, medyaTur, guid)
                }

                // first() throws when KIM is empty, so the catch below discards the whole
                // response.
                val m = MesajDetay(kims.first().id, kims, kimes, kimicins, mesaj, idMesaj)
                mesajDetay.add(m)
            }

            // The list is handed over only after every element parses. Because the call sits
            // inside the try, an exception from the listener itself is caught, and the listener is
            // called again with an empty list.
            responseListener(mesajDetay)
        } catch (ex: Exception) {
            AppUtils.writeEx("DA_ApiRequests", "getMesajlar() onResponse() ex:", ex)
            responseListener(ArrayList<MesajDetay>())
        }
    }
}
