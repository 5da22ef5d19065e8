/*
 * Groupie list item for one calendar header row: getLayout supplies the row layout, and bind
 * writes headerText into its TextView after choosing the text color from type, in that order on
 * every bind.
 */
package com.brimeren.dijitalayna.models

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.brimeren.dijitalayna.R
import com.google.android.material.color.MaterialColors
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item

/**
 * Type 1 is drawn red; any other type in the theme's primary text color, also on a recycled view.
 */
class CalendarRvHeaderItem(val headerText: String,val type: Int = 0) : Item() {

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        if (type == 1) {
            viewHolder.itemView.findViewById<TextView>(R.id.txt_calendarrvheader)
                .setTextColor(ContextCompat.getColor(viewHolder.itemView.context, R.color.material_red_700))
        } else {
            viewHolder.itemView.findViewById<TextView>(R.id.txt_calendarrvheader)
                .setTextColor(MaterialColors.getColor(viewHolder.itemView, android.R.attr.textColorPrimary))
        }
        viewHolder.itemView.findViewById<TextView>(R.id.txt_calendarrvheader).text = headerText
    }

    /**
     * Groupie also uses this layout id as the item's default view type, so every header shares one
     * recycling pool.
     */
    override fun getLayout() = R.layout.listitem_calendar_header

}
