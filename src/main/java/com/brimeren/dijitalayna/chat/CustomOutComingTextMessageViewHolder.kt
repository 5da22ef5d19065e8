/*
 * Binds an outgoing chat text row in the chatkit message list. After the base binding, it
 * decorates the time TextView with a delivery tick or a red "!". For media type 4, it replaces the
 * message body with a tappable link line. Rows are recycled, so each onBind first clears the
 * decoration an earlier bind left and then applies only what this message needs.
 */
package com.brimeren.dijitalayna.chat

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.stfalcon.chatkit.messages.MessageHolders
import com.brimeren.dijitalayna.R
import com.quavatra.techlib.utils.AppUtils

class CustomOutComingTextMessageViewHolder(itemView: View) : MessageHolders.OutcomingTextMessageViewHolder<Message>(itemView) {

    /**
     * The tick drawable goes in the right-hand slot of this time view, which is the third argument
     * of setCompoundDrawablesWithIntrinsicBounds.
     */
    private val messageStatus: TextView = itemView.findViewById(R.id.messageTime)
    override fun onBind(message: Message) {
        super.onBind(message)
        // A recycled row's tick is taken off first; only the statuses below set one again.
        messageStatus.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        message.let {
            // A null status leaves the row with no tick and with the text the base binding set.
            it.status?.let { status ->
                when (status) {
                    MESSAGE_STATUS.READED -> {
                        // Copying the text as a plain String drops any spans it carries, such as
                        // the red mark from an earlier NOTSENT bind.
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

                    MESSAGE_STATUS.NOTSENT -> {
                        // For example, "12:30" becomes "12:30 !", which has length 7, so the span
                        // from index 6 to 7 colours only the "!" red.
                        messageStatus.text = messageStatus.text.toString() + " !"
                        println("msg " + messageStatus.text + " " + messageStatus.text.length)
                        val string: SpannableString = SpannableString(messageStatus.text)
                        string.setSpan(
                            ForegroundColorSpan(Color.RED),
                            messageStatus.text.length - 1,
                            messageStatus.text.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        // BufferType.SPANNABLE is passed so that the colour span is kept when the
                        // text is stored.
                        messageStatus.setText(string, TextView.BufferType.SPANNABLE)
                    }
                }
            }


        }

        // Only this media type replaces the body with a link; every other value keeps the text
        // from the base binding.
        if (message.idMedyaTur.equals(4)) {

            // A fixed label is shown in place of the body, and the body itself, message.text, is
            // used below as the link target.
            val string: SpannableString = SpannableString("Bir döküman paylaşıldı.")
            string.setSpan(object :
                ClickableSpan() {
                override fun onClick(view: View) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    // With ACTION_VIEW, the system chooses an app that can show the parsed URI.
                    intent.data = Uri.parse(message.text)
                    // with no app that can open the link the tap does nothing
                    try {
                        itemView.context.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        AppUtils.writeEx("DA_ChatOutgoing", "no app opens ${message.text}:", e)
                    }
                }

                // The link is drawn underlined in the app's primary colour instead of the default
                // link colour.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = itemView.context.resources.getColor(R.color.primary)
                    ds.isUnderlineText = true
                }
            }, 0, string.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Without LinkMovementMethod, taps never reach the ClickableSpan's onClick.
            itemView.findViewById<TextView>(R.id.messageText).movementMethod =
                LinkMovementMethod.getInstance()

            itemView.findViewById<TextView>(R.id.messageText).text =
                string
        }

    }
}
