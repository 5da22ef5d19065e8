/*
 * Chat participant handed to ChatKit as an IUser.
 */
package com.brimeren.dijitalayna.chat

import com.stfalcon.chatkit.commons.models.IUser

import java.io.Serializable

/**
 * JvmName renames the avatar property's getter so it does not clash with the getAvatar override.
 */
class ChatPerson(private val id : String, val tcNo : String, val ad : String, val soyad : String, @get:JvmName("getAvatar2") val avatar : String?) : IUser, Serializable {

    override fun getId(): String {
        return id
    }

    /**
     * Returns only the first name; toString adds the surname.
     */
    override fun getName(): String {
        return ad
    }

    override fun getAvatar(): String? {
        return avatar
    }

    override fun toString(): String {
        return ad + " " + soyad
    }
}
