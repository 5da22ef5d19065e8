/*
 * Lists the user's notifications in a RecyclerView and marks one as read when it is tapped.
 * onViewCreated wires the list to the shared bildirimAdapter and then calls getBildirimList, whose
 * server callback rebuilds the adapter with one BildirimListItem per notification. Tapping a row
 * opens a detail dialog and asks the server to mark it read. That answer lowers the activity's
 * badge, flips the model's okundu flag and redraws the list, so bind shades the row.
 */
package com.brimeren.dijitalayna.fragments

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.brimeren.dijitalayna.MainActivity
import com.brimeren.dijitalayna.R
import com.brimeren.dijitalayna.api.ApiRequests
import com.brimeren.dijitalayna.base.BaseFragment
import com.brimeren.dijitalayna.interfaces.ItemClickListener
import com.brimeren.dijitalayna.models.Bildirim
import com.quavatra.techlib.utils.AppUtils
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item
import kotlinx.android.synthetic.main.fragment_bildirim.view.*
import kotlinx.android.synthetic.main.listitem_bildirimler.view.*

class BildirimFragment : BaseFragment() {

    // Fetches the notifications and replaces the adapter contents. A null result leaves the
    // current rows unchanged, while an empty list clears them all.
    private fun getBildirimList() {
        ApiRequests.bildirimGetir(requireActivity()) {
            if (it != null) {
                bildirimAdapter.clear()
                it.forEach { b ->
                    bildirimAdapter.add(
                        BildirimListItem(b) { o ->
                            val bildirim = o as Bildirim

                            // The dialog opens at once with the full text, without waiting for the
                            // read request below.
                            AppUtils.showDialog(requireActivity(), "Bildirim Detayı", bildirim.aciklama, false);
                            // Once the server marks it as read, update the badge and redraw the list
                            ApiRequests.bildirimOkunduOlarakIsaretle(bildirim.idbildirim, requireContext()) { result ->
                                (activity as? MainActivity)?.decreaseBildirimBadgeCount()
                                // The flag is changed on the same object the row holds, so the
                                // full redraw makes bind fade that row.
                                bildirim.okundu = true
                                bildirimAdapter.notifyDataSetChanged()
                            }
                        }
                    )
                    // the answer may come after the user has left the screen
                    view?.rcv_bildirim?.adapter = bildirimAdapter
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val manager = LinearLayoutManager(activity)
        requireView().rcv_bildirim.apply {
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            layoutManager = manager
            adapter = bildirimAdapter
        }

        activity?.let {
            // This vertical manager replaces the one set in the apply block above.
            requireView().rcv_bildirim.layoutManager = LinearLayoutManager(it, LinearLayoutManager.VERTICAL, false)
            // Loading starts only while the fragment is attached, since the request and its
            // callback rely on requireActivity.
            if (activity != null && isAdded) {
                getBildirimList()
            }
        }
    }

    override fun controller() = "-"
    override fun layoutRes() = R.layout.fragment_bildirim
    override fun title() = "Bildirimler"

    // Row for one notification. A click hands the model back through itemListener, and
    // getBildirimList casts it to Bildirim.
    class BildirimListItem(val Item: Bildirim, val itemListener: ItemClickListener) : Item() {
        override fun bind(viewHolder: GroupieViewHolder, position: Int) {
            // Both branches set the foreground, so a recycled view never keeps the shading of a
            // read row.
            if (Item.okundu)
                viewHolder.itemView.cv_mesajlar.foreground = ColorDrawable(Color.parseColor("#8AFFFFFF"))
            else
                viewHolder.itemView.cv_mesajlar.foreground = null

            viewHolder.itemView.mesaj.text = "${Item.kisaaciklama}"
            viewHolder.itemView.bildirim_tarih.text = "${Item.kayit_tarih}"

            viewHolder.itemView.setOnClickListener { itemListener.OnClick(Item) }
        }

        override fun getLayout(): Int {
            return R.layout.listitem_bildirimler
        }
    }

    // Created on first use in onViewCreated and kept for the fragment's lifetime, so each refresh
    // refills the same adapter.
    val bildirimAdapter by lazy {
        GroupAdapter<GroupieViewHolder>().apply {
            setHasStableIds(true)
        }
    }
}
