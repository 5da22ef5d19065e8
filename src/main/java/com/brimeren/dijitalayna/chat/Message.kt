package com.brimeren.dijitalayna.chat

import com.stfalcon.chatkit.commons.models.IMessage
import com.stfalcon.chatkit.commons.models.MessageContentType
import java.io.Serializable
import java.util.Date

/**
 * Chat message model for ChatKit. Because it is Serializable, the ChatPerson, image, document and
 * voice it holds are Serializable too.
 */
class Message(private val id: String, private val chatPerson: ChatPerson, text: String?, createdAt: Date?, status: MESSAGE_STATUS?) : IMessage, MessageContentType.Image, MessageContentType, Serializable {
    override fun getId(): String {
        return id
    }

    override fun getText(): String? {
        return text
    }

    fun setText(text: String) {
        this.text = text
    }

    /**
     * This backing field is declared after its getter. Kotlin runs property initializers in
     * declaration order, and the getter reads it only after construction.
     */
    private var text = text
    override fun getCreatedAt(): Date? {
        return createdAt
    }

    fun setCreatedAt(createdAt: Date?) {
        this.createdAt = createdAt
    }

    private var createdAt: Date? = createdAt
    override fun getUser(): ChatPerson? {
        return chatPerson
    }

    /**
     * Status is nullable and may be changed after construction.
     */
    var status: MESSAGE_STATUS? = status

    /*
     * Required by `MessageContentType.Image`: returns the url of the remote image,
     * or null when the message carries no image.
     */
    override fun getImageUrl(): String? {
        return image?.url
    }

    private var doc: Doc? = null
    /*
     * Holds the URL of the remote image returned by `getImageUrl()`.
     */
    private var image: Image? = null

    fun setImage(image: Image) {
        this.image = image
    }

    var voice: Voice? = null
    var idMedyaTur = 1

    /*
     * Stores the URL of a remote image.
     */
    class Image(
        internal val url: String
    ) : Serializable


    /*
     * Stores a drawable resource for a document message.
     */
    internal class Doc(
        internal val drawable: Int
    ) : Serializable

    /*
     * Stores the URL and duration of a voice message.
     */
    class Voice internal constructor(val url: String, val duration: Int) : Serializable


}
