/*
 * Fetches the homework of the selected student, or of the logged-in user when none is selected,
 * and lists it as expandable rows. Each OdevItem binds the header fields, picks a status colour
 * and icon by substring match on durum, and rebuilds one detail view inside the row's expansion
 * container. The detail view's file button calls back into the fragment, which joins the portal
 * host and the file path and opens the result with an ACTION_VIEW intent. Bind and unbind keep a
 * row's ExpansionLayout registered in the item's collection only while that row is bound.
 */
package com.brimeren.dijitalayna.fragments

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.viewmodel.CreationExtras
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.florent37.expansionpanel.ExpansionLayout
import com.github.florent37.expansionpanel.viewgroup.ExpansionLayoutCollection
import com.brimeren.dijitalayna.R
import com.brimeren.dijitalayna.api.ApiRequests
import com.brimeren.dijitalayna.base.BaseFragment
import com.brimeren.dijitalayna.base.session.SessionManager
import com.brimeren.dijitalayna.interfaces.IListItemClickListener
import com.brimeren.dijitalayna.models.Odev
import com.brimeren.dijitalayna.utils.ApplicationUtils
import com.quavatra.techlib.utils.AppUtils
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.Item

import kotlinx.android.synthetic.main.listitem_odevler.view.*

class OgrenciOdevlerFragment : BaseFragment() {

    val ogrenciodevAdapter = GroupAdapter<GroupieViewHolder>()

    // The listener is given to every detail view this item creates and receives the reduced Odev
    // built in bind.
    class OdevItem(val odev: Odev, val listItemClickListener: IListItemClickListener<Odev>) :
        Item<GroupieViewHolder>() {

        override fun getLayout(): Int {
            return R.layout.listitem_odevler
        }

        // Drops the layout when its view is detached, so the collection stops controlling a view
        // that another row may reuse.
        override fun unbind(holder: GroupieViewHolder) {
            super.unbind(holder)
            expansionsCollection.remove(holder.itemView.expansionLayoutOdevler);
        }

        // Each OdevItem holds its own collection, so openOnlyOne applies only among layouts added
        // to this instance.
        private val expansionsCollection: ExpansionLayoutCollection =
            ExpansionLayoutCollection();

        // Inflated without a parent, filled in and appended to the container; bind empties the
        // container first, so each full bind leaves exactly one detail view.
        fun addLayout(context: Context, itemView: View, odev_ic: Odev) {

            val v: View =
                View.inflate(
                    context, R.layout.listitem_odevler_ic, null
                )
            v.findViewById<TextView>(R.id.tv_odevaciklama).text =
                odev_ic.aciklama.toString()

            // An empty dosya hides the file button with INVISIBLE, which keeps its space in the
            // layout; any other value shows it.
            if(odev_ic.dosya == "")
            {
                v.findViewById<ImageView>(R.id.btn_odevdosya).visibility = View.INVISIBLE
            }else
                v.findViewById<ImageView>(R.id.btn_odevdosya).visibility = View.VISIBLE

            v.findViewById<ImageView>(R.id.btn_odevdosya).setOnClickListener {
                listItemClickListener.OnListItemClicked(odev_ic)

            }

            itemView.ll_expansion_ogrenciveli_container.addView(v)
        }

        override fun bind(viewHolder: GroupieViewHolder, position: Int) {

            val context = viewHolder.itemView.context
            val itemView = viewHolder.itemView
            val expansionLayoutOdevler: ExpansionLayout =
                viewHolder.itemView.expansionLayoutOdevler

            itemView.odevverilistarihi.text = ApplicationUtils.getDateAsText(odev.verilistarih)
            itemView.odevteslimtarihi.text = ApplicationUtils.getDateAsText(odev.teslimtarih)
            itemView.odevders.text = odev.dersad
            itemView.odevdurum.text = odev.durum
            itemView.txt_ogretmen_name.text = odev.adsoyad
            itemView.odevbaslik.text = odev.baslik

            // Checked in order with contains, so the first matching substring wins, and a durum
            // matching none of the three gets the odevyapildi colour and tamyapildi icon.
            if(odev.durum.contains("Kontrol edilmedi"))
            {
                itemView.odevdurum.setTextColor(itemView.resources.getColor(R.color.odevkontroledilmedi))
                itemView.odevimg.setImageDrawable(itemView.resources.getDrawable(R.drawable.kontroledilmedi))
            }
            else if(odev.durum.contains("Yapmadı"))
            {
                itemView.odevdurum.setTextColor(itemView.resources.getColor(R.color.odevyapilmadi))
                itemView.odevimg.setImageDrawable(itemView.resources.getDrawable(R.drawable.yapilmadi))
            }
            else if(odev.durum.contains("Eksik Yaptı"))
            {
                itemView.odevdurum.setTextColor(itemView.resources.getColor(R.color.odeveksikyapildi))
                itemView.odevimg.setImageDrawable(itemView.resources.getDrawable(R.drawable.eksikyapildi))
            }
            else
            {
                itemView.odevdurum.setTextColor(itemView.resources.getColor(R.color.odevyapildi))
                itemView.odevimg.setImageDrawable(itemView.resources.getDrawable(R.drawable.tamyapildi))
            }

            val baslik = odev.baslik
            // A null or empty title shows the dialog and returns after the header fields are set
            // but before the container is cleared or the expansion layout is reset.
            if (baslik == null || baslik.isEmpty()) {
                AppUtils.showDialog(context, "Hata", "  .....", false, "Tamam")
                return
            }
            itemView.ll_expansion_ogrenciveli_container.removeAllViews()

            // Only aciklama and dosya are copied, since addLayout and the file click read just
            // those two; the other fields are fixed filler values.
            val odevIc = Odev(
                1,
                "",
                "",
                "",
                "",
                "",
                "",
                odev.aciklama,
                odev.dosya,
                ""
            )
            addLayout(context, itemView, odevIc)

            // Every bind starts collapsed, so a recycled row does not keep another item's expanded
            // state.
            expansionLayoutOdevler.collapse(false);


            // re-register this layout with the collection
            expansionsCollection.remove(expansionLayoutOdevler);
            expansionsCollection.add(expansionLayoutOdevler);

            // only allow one layout of the collection to be expanded at a time
            expansionsCollection.openOnlyOne = true;
        }
    }


    // Returning Empty means view models from the default factory receive no fragment arguments or
    // saved-state data through extras.
    override val defaultViewModelCreationExtras: CreationExtras get() = CreationExtras.Empty
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val rcv_ogrenciodevlerliste: RecyclerView =
            requireView().findViewById(R.id.rcv_ogrenciodevlerliste)
        rcv_ogrenciodevlerliste.setHasFixedSize(true)
        // The manager is built from the application context reached through baseActivity.
        rcv_ogrenciodevlerliste.layoutManager = LinearLayoutManager(baseActivity?.applicationContext)
        rcv_ogrenciodevlerliste.adapter = ogrenciodevAdapter

        // gets all the assignments for the student
        ApiRequests.ogrenciOdevGetir(
            if (SessionManager.selectedOgrenci == null)
                SessionManager.currentUser!!.idogrenci
            else
                SessionManager.selectedOgrenci!!.idogrenci,
            requireActivity()
        ) { response ->
            if (response != null) {
                // the adapter outlives a recreated view: its rows are replaced, not appended to
                ogrenciodevAdapter.clear()
                // Rows are added in the order the response lists them.
                for (odev in response) {
                    ogrenciodevAdapter.add(
                        OdevItem(
                            odev,
                            object : IListItemClickListener<Odev> {

                                // The link is the fixed portal host followed directly by dosya, so
                                // a dosya of "/a.pdf" yields the host plus "/a.pdf".
                                override fun OnListItemClicked(listItem: Odev) {
                                    // open the file URL in an external viewer
                                    val dosyaurl =
                                        "https://www.school-portal.example" + listItem.dosya
                                    // Logs the built link under the DA_OgrenciOdevler tag before
                                    // launching the viewer.
                                    ApplicationUtils.writeLog(
                                        "DA_OgrenciOdevler",
                                        "->dosyaurl: $dosyaurl"
                                    )
                                    val myIntent = Intent(Intent.ACTION_VIEW, Uri.parse(dosyaurl))
                                    // Throws ActivityNotFoundException if no installed app handles
                                    // the view intent.
                                    startActivity(myIntent)
                                }
                            }
                        )
                    )
                }
            }
        }


    }

    // Must contain rcv_ogrenciodevlerliste, which onViewCreated finds through requireView.
    override fun layoutRes(): Int = R.layout.fragment_ogrenci_odevler

    override fun title(): String = "Ödevler"

    override fun controller(): String = "-"
}
