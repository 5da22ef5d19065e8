/*
 * Removes one homework row locally, from odevList and the adapter at the same index, so the two
 * stay aligned.
 */
package com.brimeren.dijitalayna.fragments

import com.brimeren.dijitalayna.interfaces.IListItemClickListener

class OdevSilListener(val fragment : OgretmenOdevlerFragment): IListItemClickListener<Int> {
    override fun OnListItemClicked(position: Int) {

        fragment.odevList.removeAt(position)
        val group = fragment.ogretmenodevAdapter

        // throws IndexOutOfBoundsException when the position is not in the adapter
        group.removeGroupAtAdapterPosition(position)
        // Rebinds the shifted rows so each row's listener gets its new position.
        fragment.ogretmenodevAdapter.notifyItemRangeChanged(position, fragment.odevList.size)
    }

}
