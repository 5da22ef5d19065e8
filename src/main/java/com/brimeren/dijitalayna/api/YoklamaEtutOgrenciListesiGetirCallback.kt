/*
 * Parses the LISTE array of a response into Yoklama records and hands the finished list to
 * responseListener. Each record wraps an Ogrenci built from the entry's fields.
 */
package com.brimeren.dijitalayna.api

import com.google.gson.JsonObject
import com.brimeren.dijitalayna.models.Ogrenci
import com.brimeren.dijitalayna.models.Yoklama

class YoklamaEtutOgrenciListesiGetirCallback(private val responseListener: (ArrayList<Yoklama>?) -> Unit) : Function1<JsonObject?, Unit> {

    override fun invoke(data: JsonObject?) {

        // Null data or a missing LISTE gives the listener null, while an empty array gives an
        // empty list, so a caller can tell a failed response from one with no rows.
        val list = data?.getAsJsonArray("LISTE")

        if(list != null) {
            if(list.size() > 0) {
                val studentList = ArrayList<Yoklama>()

                for(i in 0 until list.size()) {
                    // Every entry must be a JSON object holding all the fields read below, or the
                    // cast or accessor call throws.
                    val studentJson = list.get(i) as JsonObject
                    val tcno = studentJson.get("OGRENCI_TCNO").asString
                    val id_ogrenci = studentJson.get("ID_OGRENCI").asString
                    val id_satislar = studentJson.get("ID_SATISLAR").asString
                    val ogrenci_adsoyad = studentJson.get("OGRENCI_ADSOYAD").asString
                    val id_etutetkinlik = studentJson.get("ID_ETUTETKINLIK").asInt
                    val id_ders = studentJson.get("ID_DERS").asString

                    val ogrenci = Ogrenci(tcno, null, null, id_ogrenci, id_satislar, ogrenci_adsoyad, id_etutetkinlik, id_ders)

                    // The flag is inverted: DERSE_KATILDI true stores 0, and false stores 1.
                    val devamDurum = if(studentJson.get("DERSE_KATILDI").asBoolean) 0 else 1
                    val id_etut_tip = studentJson.get("ETUT_TIP_ID").asInt

                    val yoklama = Yoklama(ogrenci, devamDurum, id_etut_tip)

                    studentList.add(yoklama)
                }

                responseListener(studentList)
            } else {
                responseListener(ArrayList())
            }
        } else {
            responseListener(null)
        }
    }
}
