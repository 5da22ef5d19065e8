/*
 * Parses the LISTE array of a response into Yoklama records built from each entry's TCNO, AD,
 * SOYAD, OGRNO and ID_SATISLAR, then passes the list to responseListener.
 */
package com.brimeren.dijitalayna.api

import com.google.gson.JsonObject
import com.brimeren.dijitalayna.models.Ogrenci
import com.brimeren.dijitalayna.models.Yoklama

class YoklamaSinifOgrenciListesiGetirCallback(private val responseListener: (ArrayList<Yoklama>?) -> Unit) : Function1<JsonObject?, Unit> {

    override fun invoke(data: JsonObject?) {

        // Null data or no LISTE gives null, and an empty array gives an empty list.
        val list = data?.getAsJsonArray("LISTE")

        if(list != null) {
            if(list.size() > 0) {
                val studentList = ArrayList<Yoklama>()

                for(i in 0 until list.size()) {
                    val studentJson = list.get(i) as JsonObject
                    val tcno = studentJson.get("TCNO").asString
                    val ad = studentJson.get("AD").asString
                    val soyad = studentJson.get("SOYAD").asString
                    val ogrno = studentJson.get("OGRNO").asString
                    val id_satislar = studentJson.get("ID_SATISLAR").asString

                    val ogrenci = Ogrenci(tcno, ad, soyad, ogrno, id_satislar)
                    // TUR is stored as given, and -1 fills the third argument, where
                    // YoklamaEtutOgrenciListesiGetirCallback passes ETUT_TIP_ID.
                    val yoklama = Yoklama(ogrenci, studentJson.get("TUR").asInt, -1)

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
