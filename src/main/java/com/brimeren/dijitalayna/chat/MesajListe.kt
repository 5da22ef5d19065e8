/*
 * Data for one conversation-list entry: person lists, unread count, optional last message, class
 * and phone numbers, with field-wise equality.
 */
package com.brimeren.dijitalayna.chat

import com.brimeren.dijitalayna.models.Sinif

data class MesajListe (val kime:List<ChatPerson>,val kimicin:List<ChatPerson>,val okunmayanmesajsayisi:Int,val sonmesaj: Sonmesaj?,val kullaniciTip:List<String>,val dersler:List<String>,val sinif: Sinif?,val telefon:String?,val subeTelefon:String?,val veliTelefonlar: List<Telefon>)
