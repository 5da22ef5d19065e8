package com.brimeren.dijitalayna.models

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.brimeren.dijitalayna.R
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item

/**
 * Only type 1 sets a color (red); any other type leaves the TextView's existing text color
 * unchanged.
 */
class CalendarRvHeaderItem(val headerText: String,val type: Int = 0) : Item() {

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        if (type == 1) {
            viewHolder.itemView.findViewById<TextView>(R.id.txt_calendarrvheader)
                .setTextColor(ContextCompat.getColor(viewHolder.itemView.context, R.color.material_red_700))
        }
        viewHolder.itemView.findViewById<TextView>(R.id.txt_calendarrvheader).text = headerText
    }

    override fun getLayout() = R.layout.listitem_calendar_header

}
