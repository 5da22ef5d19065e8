/*
 * Binds incoming text messages through ChatKit's default holder. For media type id 4 it then
 * replaces the bubble text with a fixed underlined label in the primary colour, and a tap on that
 * label opens the message text as a URI. Other messages keep the base binding unchanged.
 */
package com.brimeren.dijitalayna.chat

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

import com.stfalcon.chatkit.messages.MessageHolders
import com.brimeren.dijitalayna.R
import com.quavatra.techlib.utils.AppUtils

class CustomInComingTextMessageViewHolder(itemView: View) : MessageHolders.IncomingTextMessageViewHolder<Message>(itemView){
    override fun onBind(message: Message) {
        // Base binding runs first so that the label below overwrites the text it sets.
        super.onBind(message)

        if (message.idMedyaTur == 4) {
            val spannable = SpannableString("Bir döküman paylaşıldı.")
            // The span covers the whole label, from 0 to its length, so a tap anywhere on it
            // fires.
            spannable.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {

                    // ACTION_VIEW opens the URI in another app; with no app that can handle it
                    // the tap does nothing.
                    try {
                        itemView.context.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(message.text)
                            )
                        )
                    } catch (e: ActivityNotFoundException) {
                        AppUtils.writeEx("DA_ChatIncoming", "no app opens ${message.text}:", e)
                    }
                }

                // Styles the label as a link, with the primary colour and an underline.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = itemView.context.getResources().getColor(R.color.primary)
                    ds.isUnderlineText = true
                }
            }, 0, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)


            // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
            itemView.findViewById<TextView>(R.id.messageText).movementMethod =
                LinkMovementMethod.getInstance()

            itemView.findViewById<TextView>(R.id.messageText).text = spannable

        }

    }
}
