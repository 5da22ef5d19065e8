/*
 * Shows a whole list of Devamsizlik records as one Groupie card. The card has a date label, a
 * count of records and a click target. The date is the given range when both bounds are set;
 * otherwise it is the first record's date. A click passes this item and the card view to the
 * caller's listener.
 */
package com.brimeren.dijitalayna.adapters

import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.brimeren.dijitalayna.R
import com.brimeren.dijitalayna.models.Devamsizlik
import com.brimeren.dijitalayna.utils.ApplicationUtils
import com.xwray.groupie.OnItemClickListener
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item

class DevamsizlikItem(
    val devamsizlikList: List<Devamsizlik>,
    var basTarih: String?,
    var bitTarih: String?,
    val itemClickListener: OnItemClickListener
) : Item() {

    override fun getLayout(): Int {
        return R.layout.cardview_devamsizlik
    }

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        // With an empty list the card stays unbound, because the fallback date below reads element
        // 0.
        if (devamsizlikList.isEmpty()) return
        // Each bound is reformatted from dd.MM.yyyy to dd/MM/yyyy. A null bound stays null, and
        // the card then shows the fallback date.
        val displayStartDate = basTarih?.let { ApplicationUtils.getDateAsString(ApplicationUtils.getDateAsValue(it, "dd.MM.yyyy"), "dd/MM/yyyy") }
        val displayEndDate = bitTarih?.let { ApplicationUtils.getDateAsString(ApplicationUtils.getDateAsValue(it, "dd.MM.yyyy"), "dd/MM/yyyy") }
        // Without a full range, fall back to the date of the first record
        val displayDate = if (displayStartDate != null && displayEndDate != null) "$displayStartDate - $displayEndDate" else {
            ApplicationUtils.getDateAsString(ApplicationUtils.getDateAsValue(devamsizlikList[0].tarih, null), "dd/MM/yyyy")
        }

        viewHolder.itemView.findViewById<TextView>(R.id.txt_bas_bit_tarih).text = displayDate

        // The count shown is the number of records. For example, a list of three records gives
        // "Eksik saat sayısı: 3".
        val text = "Eksik saat sayısı: ${devamsizlikList.size}"
        viewHolder.itemView.findViewById<TextView>(R.id.txt_yoklamaDurum).text = text

        viewHolder.itemView.findViewById<ImageView>(R.id.imgDvmType).setColorFilter(viewHolder.containerView.context.resources.getColor(R.color.material_red_700))

        viewHolder.itemView.findViewById<ConstraintLayout>(R.id.cl_devamsizlik).setOnClickListener {
            itemClickListener.onItemClick(this, viewHolder.itemView)
        }
    }
}
