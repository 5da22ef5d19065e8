/*
 * Serializable record pairing a ChatMessage and its id with three ChatPerson lists.
 */
package com.brimeren.dijitalayna.chat

import java.io.Serializable

data class MesajDetay(val id:String,val kim:List<ChatPerson>,val kime:List<ChatPerson>,val kimicin:List<ChatPerson>,val mesaj: ChatMessage,val mesaj_id:String):Serializable
