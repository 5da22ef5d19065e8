/*
 * Holds one conversation for chatkit's dialog list. The IDialog accessors expose the id, name,
 * photo, users, last message and unread count, while the extra public vars carry participants,
 * user type, lessons and phone numbers. It is Serializable, so every value it holds must also be
 * serializable for that to succeed.
 */
package com.brimeren.dijitalayna.chat

import com.stfalcon.chatkit.commons.models.IDialog
import java.io.Serializable

class Dialog (
    private val id: String,
    private val dialogName: String,
    private val dialogPhoto: String,
    private val users: ArrayList<ChatPerson>,
    private var lastMessage: Message?,
    private var unreadCount: Int,
    var kimIcin: String?,
    var kime: String,
    var kimIcinChatUser: ChatPerson,
    var messageAuthor: ChatPerson,
    var messageContact: ChatPerson,
    var kullaniciTipi:String,
    var dersler:String,
    var type:Int,
    var telefon:String?,
    var subeTelefon:String?,
    var veliTelefonlar: List<Telefon>?
) : IDialog<Message>, Serializable {

    override fun getId() = id


    override fun getDialogPhoto(): String {
        return  dialogPhoto
    }

    override fun getDialogName() = dialogName

    override fun getUsers() = users

    /**
     * This is null until a last message is given, either in the constructor or by setLastMessage.
     */
    override fun getLastMessage() = lastMessage

    override fun setLastMessage(lastMessage: Message) {
        this.lastMessage = lastMessage
    }

    override fun getUnreadCount() = unreadCount

    /**
     * This method is not part of IDialog, so only code holding a Dialog can change the unread
     * count.
     */
    fun setUnreadCount(unreadCount: Int) {
        this.unreadCount = unreadCount
    }

}
