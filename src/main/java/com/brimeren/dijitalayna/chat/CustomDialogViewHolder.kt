/*
 * Binds a dialog list row in one of two layouts. When the dialog carries a kimIcin value, the row
 * becomes a header that shows that value, with the action icons and ChatKit's own views hidden and
 * the click listener cleared. Otherwise it is a person row that shows the name, the courses and
 * the message and call icons, and ChatKit's base binding runs last.
 */
package com.brimeren.dijitalayna.chat

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.stfalcon.chatkit.dialogs.DialogsListAdapter
import com.brimeren.dijitalayna.R

class CustomDialogViewHolder(itemView: View) : DialogsListAdapter.DialogViewHolder<Dialog>(itemView) {
    private val onlineView: TextView = itemView.findViewById(R.id.dialogTitle)
    private val personName: TextView = itemView.findViewById(R.id.txt_personName)
    private val dersName: TextView = itemView.findViewById(R.id.txt_dersName)
    private val mesaj: ImageView = itemView.findViewById(R.id.id_mesaj)
    private val call: ImageView = itemView.findViewById(R.id.id_call)

    override fun onBind(dialog: Dialog?) {
        // A null dialog also takes the else branch.
        if (dialog?.kimIcin != null) {
            onlineView.visibility = View.VISIBLE
            onlineView.text = dialog.kimIcin

            personName.text = dialog.dialogName
            dersName.text = dialog.dersler
            mesaj.visibility = View.GONE
            call.visibility = View.GONE

            tvName.visibility = View.GONE
            ivAvatar.visibility = View.GONE
            tvLastMessage.visibility = View.GONE
            tvBubble.visibility = View.GONE
            divider.visibility = View.GONE
            tvDate.visibility = View.GONE

            // super.onBind is skipped on this branch, so header rows get no base binding.
            onDialogClickListener = null
        }
        else {
            personName.text = dialog?.dialogName
            dersName.text = dialog?.dersler
            // a recycled header row had the action icons hidden
            mesaj.visibility = View.VISIBLE
            call.visibility = View.VISIBLE

            // The header title is hidden so that a row recycled from a header does not keep
            // showing it.
            onlineView.visibility = View.GONE
            tvName.visibility = View.GONE
            ivAvatar.visibility = View.GONE
            tvLastMessage.visibility = View.GONE
            tvBubble.visibility = View.GONE
            divider.visibility = View.GONE
            tvDate.visibility = View.GONE
            super.onBind(dialog)
        }
    }
}
