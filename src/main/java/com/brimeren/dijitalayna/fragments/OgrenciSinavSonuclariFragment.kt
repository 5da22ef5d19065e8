/*
 * Lists the exam results of the selected student, or of the current user when none is selected,
 * and opens a result screen for a tapped exam. onViewCreated sets up a linear RecyclerView and,
 * while the fragment is attached, asks the API for the exams. The callback clears the shared
 * Groupie adapter, adds one SinavListItem per exam and attaches the adapter to the list. Each item
 * shows the exam name and short name and, on click, starts SinavSonuclariActivity with the exam's
 * front and back image URLs.
 */
package com.brimeren.dijitalayna.fragments

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brimeren.dijitalayna.R
import com.brimeren.dijitalayna.activities.SinavSonuclariActivity
import com.brimeren.dijitalayna.api.ApiRequests
import com.brimeren.dijitalayna.base.BaseFragment
import com.brimeren.dijitalayna.base.session.SessionManager
import com.brimeren.dijitalayna.interfaces.ItemClickListener
import com.brimeren.dijitalayna.models.Sinav
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item

class OgrenciSinavSonuclariFragment : BaseFragment() {
    /**
     * One adapter lives as long as the fragment and is cleared before each refill, so repeated
     * loads replace the rows instead of adding duplicates.
     */
    val SinavAdapter = GroupAdapter<GroupieViewHolder>().apply {
        setHasStableIds(true)
    }

    private fun SinavSonuclariListele() {
        ApiRequests.ogrencininSinavlariGetir2(
            if (SessionManager.selectedOgrenci == null) {
                SessionManager.currentUser!!.idogrenci
            } else {
                SessionManager.selectedOgrenci!!.idogrenci
            }, requireActivity()
        ) {
            // A null result leaves the existing rows untouched.
            if (it != null) {
                SinavAdapter.clear()
                for (sinav in it) {
                    SinavAdapter.add(SinavListItem(
                        sinav, ItemClickListener { }
                    ))
                    // The adapter is attached inside the loop, so it is only set when at least one
                    // exam arrives, and only while the view still exists.
                    view?.findViewById<RecyclerView>(R.id.rcv_sinavsonuclarim)?.adapter = SinavAdapter
                }
            }
        }
    }

    /**
     * The listener runs before the result screen opens; this fragment passes an empty one, so a
     * click only starts the activity.
     */
    class SinavListItem(val sinavItem: Sinav, val itemListener: ItemClickListener) : Item() {

        /**
         * Takes half the grid's span count, for example 2 of 4 columns, so two exams sit per row
         * in a grid; a linear layout manager ignores it.
         */
        override fun getSpanSize(spanCount: Int, position: Int): Int {
            return spanCount / 2
        }

        override fun bind(viewHolder: GroupieViewHolder, position: Int) {
            viewHolder.itemView.findViewById<TextView>(R.id.sinavadi).text = sinavItem.ad
            viewHolder.itemView.findViewById<TextView>(R.id.sinavtur).text = sinavItem.kisaad
            val context = viewHolder.itemView.context
            viewHolder.itemView.findViewById<CardView>(R.id.cv_sinavsonuclarim).setOnClickListener() {
                itemListener.OnClick(sinavItem)
                // The front and back image URLs are the only data passed, under the keys
                // "OnYuzUrl" and "ArkaYuzUrl", which the result screen must read by the same
                // names.
                val intent = Intent(context!!, SinavSonuclariActivity::class.java)
                intent.putExtra("OnYuzUrl", sinavItem.onyuz)
                intent.putExtra("ArkaYuzUrl", sinavItem.arkayuz)
                context.startActivity(intent)
            }
        }

        override fun getLayout(): Int {
            return R.layout.listitem_sinavsonuclari
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.rcv_sinavsonuclarim).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(baseActivity?.applicationContext)
        }
        if (activity != null && activity != null && isAdded) {
            SinavSonuclariListele()
        }
    }

    override fun controller(): String {
        return "-"
    }

    override fun layoutRes(): Int {
        return R.layout.fragment_ogrenci_sinav_sonuclari
    }

    override fun title(): String {
        return "Sınav Sonuçlarım"
    }

}
