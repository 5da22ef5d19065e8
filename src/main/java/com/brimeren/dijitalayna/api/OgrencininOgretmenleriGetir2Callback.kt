/*
 * Walks the response's Liste array of classes and then each class's KULLANICILISTE entries,
 * producing one MesajListe per entry in server order. Each MesajListe pairs a one-element sender
 * list built from the KIME fields with a one-element recipient list built from the KIMICIN fields.
 * It adds the unread count, the last SONMESAJ message, the lesson name and the class's Sinif.
 * Reads use Gson's asString and asInt, which throw on missing keys, so one malformed entry sends
 * control to the catch.
 */
package com.brimeren.dijitalayna.api

import com.google.gson.JsonObject
import com.brimeren.dijitalayna.chat.ChatPerson
import com.brimeren.dijitalayna.chat.MesajListe
import com.brimeren.dijitalayna.chat.Sonmesaj
import com.brimeren.dijitalayna.chat.Telefon
import com.brimeren.dijitalayna.models.Sinif
import com.quavatra.techlib.utils.AppUtils

/**
 * Every KULLANICILISTE entry of every class in Liste becomes one MesajListe. The listener always
 * gets a list: it is empty on a null response or any read error, and never partial.
 */
class OgrencininOgretmenleriGetir2Callback(private val responseListener: (ArrayList<MesajListe>) -> Unit) :(JsonObject?) -> Unit {
    override fun invoke(response: JsonObject?) {
        if(response == null) {
            responseListener(ArrayList())
        } else {
            try {
                // Accumulates entries across all classes and is handed over only after both loops
                // finish.
                val ogretmenListesi = ArrayList<MesajListe>()

                // A missing Liste key gives null here, and the size() call below then throws into
                // the catch.
                val liste = response.getAsJsonArray("Liste")

                for (i in 0 until liste.size()) {
                    // One Sinif is shared by every entry built from this class's KULLANICILISTE.
                    val sinif = Sinif(
                        liste[i].asJsonObject["ID_SINIF"].asString,
                        liste[i].asJsonObject["AD"].asString
                    )

                    // An empty KULLANICILISTE adds nothing for this class. A missing one aborts
                    // the whole result.
                    val kullaniciListe = liste[i].asJsonObject.getAsJsonArray("KULLANICILISTE")
                    for (k in 0 until kullaniciListe.size()) {
                        // Fresh lists are made for each entry, so no two MesajListe share a sender
                        // or recipient list.
                        val kimden: MutableList<ChatPerson> = mutableListOf()
                        val kimeList: MutableList<ChatPerson> = mutableListOf()
                        // This placeholder is kept when SONMESAJ is empty.
                        var sonmesaj: Sonmesaj = Sonmesaj("","-","")

                        // asInt throws on a missing or non-numeric count, which drops the whole
                        // result.
                        val okunmamisSayi = kullaniciListe[k].asJsonObject["OKUNMAYANMESAJSAYISI"].asInt
                        // Example: TCKIMLIKNO_KIME "1", KIMEAD "A" and KIMESOYAD "B" give
                        // ChatPerson("-1", "1", "A", "B", "-1").
                        val tcKimlikNoKime = kullaniciListe[k].asJsonObject["TCKIMLIKNO_KIME"].asString
                        val adKime = kullaniciListe[k].asJsonObject["KIMEAD"].asString
                        val soyadKime = kullaniciListe[k].asJsonObject["KIMESOYAD"].asString
                        // The sender entry comes from the KIME fields, with "-1" filling the first
                        // and last ChatPerson arguments.
                        kimden.add(
                            ChatPerson(
                                "-1",
                                tcKimlikNoKime,
                                adKime,
                                soyadKime,
                                "-1"
                            )
                        )

                        val tcKimlikNoKimin = kullaniciListe[k].asJsonObject["TCKIMLIKNO_KIMICIN"].asString
                        val adKimin = kullaniciListe[k].asJsonObject["KIMICINAD"].asString
                        val soyadKimin = kullaniciListe[k].asJsonObject["KIMICINSOYAD"].asString
                        // The recipient entry comes from the KIMICIN fields.
                        kimeList.add(
                            ChatPerson(
                                "-1",
                                tcKimlikNoKimin,
                                adKimin,
                                soyadKimin,
                                "-1"
                            )
                        )

                        val dersAdi = kullaniciListe[k].asJsonObject["DERSAD"].asString

                        // A missing SONMESAJ throws at size() and drops the whole result.
                        val sonMesajList = kullaniciListe[k].asJsonObject.getAsJsonArray("SONMESAJ")

                        // The last entry of the list wins
                        for (s in 0 until sonMesajList.size()) {
                            // The message text is taken from the AD field of each SONMESAJ entry.
                            val mesaj = sonMesajList[s].asJsonObject["AD"].asString
                            val tarih = sonMesajList[s].asJsonObject["KYE_TARIH"].asString
                            val saat = sonMesajList[s].asJsonObject["KYE_SAAT"].asString
                            sonmesaj = Sonmesaj(mesaj, tarih, saat)
                        }


                        val urlList: MutableList<String> = mutableListOf()
                        // This holds only the lesson name. The URL and phone lists start empty.
                        val dersOrKonu: MutableList<String> = mutableListOf(dersAdi)
                        val telefonList: MutableList<Telefon> = mutableListOf()

                        // The arguments, in order, are the sender list, recipient list, unread
                        // count, last message, empty URL list, lesson-name list, the class's
                        // Sinif, two nulls and an empty phone list.
                        ogretmenListesi.add(MesajListe(
                            kimden,
                            kimeList,
                            okunmamisSayi,
                            sonmesaj,
                            urlList,
                            dersOrKonu,
                            sinif,
                            null,
                            null,
                            telefonList)
                        )
                    }
                }

                // Because this call sits inside the try, an exception from the listener itself is
                // caught and logged, and the listener is called again with an empty list.
                responseListener(ogretmenListesi)
            } catch (ex: Exception) {
                AppUtils.writeEx("DA_ApiRequests", "ogrencininOgretmenleriGetir2() onResponse() ex:", ex)
                responseListener(ArrayList())
            }
        }
    }
}
