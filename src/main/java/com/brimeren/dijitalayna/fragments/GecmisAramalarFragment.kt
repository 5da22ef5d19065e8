/*
 * Shows the call history returned by ApiRequests.kimAramisListe. onViewCreated attaches the
 * adapter and requests the records, and the callback replaces the adapter contents with one
 * GecmisAramaItem per record. Each item binds caller, callee, status and time into
 * listitem_aramagecmis and colours the status line by the call outcome.
 */
package com.brimeren.dijitalayna.fragments

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.brimeren.dijitalayna.R
import com.brimeren.dijitalayna.api.ApiRequests
import com.brimeren.dijitalayna.base.BaseFragment
import com.brimeren.dijitalayna.models.AramaVeli
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item
import kotlinx.android.synthetic.main.fragment_gecmis_aramalar.view.*
import kotlinx.android.synthetic.main.listitem_aramagecmis.view.*

class GecmisAramalarFragment : BaseFragment() {

    // Held by the fragment rather than the view, so it is cleared before each refill to avoid
    // duplicate rows.
    val gecmisAramaAdapter = GroupAdapter<GroupieViewHolder>()

    override fun controller() = "AramaKimAramis"
    override fun layoutRes() = R.layout.fragment_gecmis_aramalar
    override fun title() = "Geçmiş Aramalar"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val rv_gecmisaramalar = requireView().rv_gecmisaramalar
        rv_gecmisaramalar.setHasFixedSize(true)
        rv_gecmisaramalar.layoutManager = LinearLayoutManager(baseActivity?.applicationContext)
        rv_gecmisaramalar.adapter = gecmisAramaAdapter

        ApiRequests.kimAramisListe(activity) {
            // A null result keeps whatever rows are already shown.
            if (it != null) {
                gecmisAramaAdapter.clear()
                it.forEach { veli ->
                    gecmisAramaAdapter.add(GecmisAramaItem(veli))
                }
            }
        }
    }

    companion object {
        private val TAG = "DA_AramaFragment"
    }

    class GecmisAramaItem(val aramaVeli: AramaVeli) : Item() {
        override fun bind(viewHolder: GroupieViewHolder, position: Int) {
            val context = viewHolder.itemView.context

            viewHolder.itemView.tv_arayanadsoyad.text = aramaVeli.ARAYANADSOYAD
            // With ARANANADSOYAD X, kimIcinAdSoyad Y and ARAMADURUM Z, the line reads "X - Y / Z".
            viewHolder.itemView.tv_durumtext.text = "${aramaVeli.ARANANADSOYAD} - ${aramaVeli.kimIcinAdSoyad} / ${aramaVeli.ARAMADURUM}"
            viewHolder.itemView.tv_gecmisarama_tarih.text = "${aramaVeli.TARIH} ${aramaVeli.SAAT}"

            // This is an exact, case-sensitive match: only the status "Görüşüldü" turns green, and
            // every other value, including an empty one, turns red.
            if (aramaVeli.ARAMADURUM == "Görüşüldü") {
                viewHolder.itemView.tv_durumtext
                    .setTextColor(context.resources.getColor(R.color.md_green_400))
            } else {
                viewHolder.itemView.tv_durumtext
                    .setTextColor(context.resources.getColor(R.color.material_red_400))
            }
        }

        override fun getLayout(): Int {
            return R.layout.listitem_aramagecmis
        }
    }

}
