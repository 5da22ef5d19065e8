package com.brimeren.dijitalayna.chat

import com.brimeren.dijitalayna.models.Sinif

/**
 * Unlike MesajDetay not Serializable; sonmesaj and sinif may be null.
 */
data class MesajListe (val kime:List<ChatPerson>,val kimicin:List<ChatPerson>,val okunmayanmesajsayisi:Long,val sonmesaj: Sonmesaj?,val kullaniciTip:ArrayList<String>,val dersler:ArrayList<String>,val sinif: Sinif?,val telefon:String?,val subeTelefon:String?,val veliTelefonlar: List<Telefon>)
