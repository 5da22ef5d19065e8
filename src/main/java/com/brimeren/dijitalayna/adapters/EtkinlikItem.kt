/*
 * Binds one TakvimEtkinlik to a Groupie card. The card shows the date range, the name in bold with
 * an optional description, a type icon tinted with the event's colour and labelled ETK, and edit
 * and delete buttons. The event's readOnly flag decides whether the buttons appear. Each button
 * passes this item and the card view to its own listener.
 */
package com.brimeren.dijitalayna.adapters

import android.graphics.Color
import android.text.Html
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.brimeren.dijitalayna.R
import com.brimeren.dijitalayna.models.TakvimEtkinlik
import com.brimeren.dijitalayna.utils.ApplicationUtils
import com.xwray.groupie.OnItemClickListener
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item

class EtkinlikItem(
    val etkinlik: TakvimEtkinlik,
    val editClickListener: OnItemClickListener,
    val deleteClickListener: OnItemClickListener
) : Item() {

    override fun getLayout(): Int {
        return R.layout.cardview_etkinlik
    }

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        // Both dates must be non-null here, or `!!` throws before anything is bound.
        val bastarih: String = etkinlik.basTarih!!
        val dateStart = ApplicationUtils.getDateAsString(ApplicationUtils.getDateAsValue(bastarih, null), "dd/MM/yyyy")
        val bittarih: String = etkinlik.bitTarih!!
        val dateEnd = ApplicationUtils.getDateAsString(ApplicationUtils.getDateAsValue(bittarih, null), "dd/MM/yyyy")

        viewHolder.itemView.findViewById<TextView>(R.id.etkinlik_date).text = "$dateStart - $dateEnd"

        // The description follows a dash after the bold name. For example, ad "A" and aciklama "B"
        // display as bold A followed by " - B".
        var name = "<b>${etkinlik.ad}</b>"
        val explanation = etkinlik.aciklama

        if (!explanation.isNullOrEmpty()) {
            name += " - $explanation"
        }

        viewHolder.itemView.findViewById<TextView>(R.id.etkinlik_name).text = Html.fromHtml(name)

        // renk must be a string that Color.parseColor accepts, such as "#RRGGBB", or the call
        // throws.
        viewHolder.itemView.findViewById<ImageView>(R.id.imgEtkinlipType).setColorFilter(Color.parseColor(etkinlik.renk))
        viewHolder.itemView.findViewById<TextView>(R.id.tvEtkinlikType).text = "ETK"

        // Read-only events cannot be edited or deleted
        if (etkinlik.readOnly.equals("1", false)) {
            // Only a readOnly value exactly equal to "1" reaches this branch. A null or any other
            // value leaves the buttons active.
            viewHolder.itemView.findViewById<ImageButton>(R.id.etkinlik_edit).visibility = View.GONE
            viewHolder.itemView.findViewById<ImageButton>(R.id.etkinlik_delete).visibility = View.GONE
        } else {
            // Visibility is set explicitly on this branch too. A reused view may still have the
            // buttons hidden from a read-only event.
            viewHolder.itemView.findViewById<ImageButton>(R.id.etkinlik_edit).visibility = View.VISIBLE
            viewHolder.itemView.findViewById<ImageButton>(R.id.etkinlik_edit).setOnClickListener {
                editClickListener.onItemClick(this, viewHolder.itemView)
            }

            viewHolder.itemView.findViewById<ImageButton>(R.id.etkinlik_delete).visibility = View.VISIBLE
            viewHolder.itemView.findViewById<ImageButton>(R.id.etkinlik_delete).setOnClickListener {
                deleteClickListener.onItemClick(this, viewHolder.itemView)
            }
        }
    }
}
