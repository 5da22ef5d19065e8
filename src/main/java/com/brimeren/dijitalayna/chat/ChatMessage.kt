/*
 * Java-serializable record of one chat message with an optional guid.
 */
package com.brimeren.dijitalayna.chat

import java.io.Serializable

data class ChatMessage(val icerik: String, val kye_tarih: String, val kye_saat: String, val okundu: Boolean, val idMedyaTur: Int, val guid :String?) :Serializable {

}
