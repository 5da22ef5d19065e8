/*
 * Binds outgoing image messages with ChatKit's default holder, then decorates the time text view
 * according to the message status. Read, sent and sending statuses each put a different tick
 * drawable at the right of the time. Not-sent appends a red exclamation mark instead. A null or
 * other status leaves the time without a tick.
 */
package com.brimeren.dijitalayna.chat

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import com.stfalcon.chatkit.messages.MessageHolders
import com.brimeren.dijitalayna.R

class CustomOutComingImageMessageViewHolder(itemView: View) : MessageHolders.OutcomingImageMessageViewHolder<Message>(itemView){

    /**
     * This is the view with id messageTime; the status is shown as decoration on the time text.
     */
    private val messageStatus: TextView = itemView.findViewById(R.id.messageTime)

    override fun onBind(message: Message) {
        super.onBind(message)
        // A recycled row's tick is taken off first; only the statuses below set one again.
        messageStatus.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)

        if (message.status != null) {

            when (message.status) {
                MESSAGE_STATUS.READED -> {
                    // Rewrites the current time text as a plain string before the tick is set.
                    messageStatus.text = messageStatus.text.toString()
                    messageStatus.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        itemView.context.resources.getDrawable(R.drawable.blue_tick),
                        null
                    )
                }
                MESSAGE_STATUS.SENT -> {
                    messageStatus.text = messageStatus.text.toString()
                    messageStatus.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        itemView.context.resources.getDrawable(R.drawable.gray_tick),
                        null
                    )
                }
                MESSAGE_STATUS.SENDING -> {
                    messageStatus.text = messageStatus.text.toString()
                    messageStatus.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        itemView.context.resources.getDrawable(R.drawable.gray_tick_single),
                        null
                    )
                }

                // The mark is appended, then only its last character is coloured: "14:05" becomes
                // "14:05 !", length 7, and the red span covers index 6 to 7.
                MESSAGE_STATUS.NOTSENT -> {
                    messageStatus.text = messageStatus.text.toString() + " !"
                    val spannable = SpannableString(messageStatus.text)
                    spannable.setSpan(ForegroundColorSpan(Color.RED), messageStatus.text.length - 1, messageStatus.text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    // The SPANNABLE buffer type keeps the colour span on the displayed text.
                    messageStatus.setText(spannable, TextView.BufferType.SPANNABLE)
                }
                else -> {
                }
            }

        }
    }
}
