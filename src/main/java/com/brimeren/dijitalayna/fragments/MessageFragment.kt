/*
 * Loads the user's incoming messages into a list and opens a chat screen when one is tapped.
 * onViewCreated attaches mesajAdapter to the recycler and then calls GetMesajlarList, whose
 * callback replaces every row with a MesajItem. Each MesajItem binds one Mesaj to its row and
 * forwards taps to the listener it was built with. That listener marks the message read, lowers
 * the activity's badge count, refreshes the list and builds the ChatPerson, Message and Dialog
 * objects handed to DefaultMessagesActivity.
 */
package com.brimeren.dijitalayna.fragments

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View

import androidx.lifecycle.viewmodel.CreationExtras
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.brimeren.dijitalayna.R
import com.brimeren.dijitalayna.MainActivity
import com.brimeren.dijitalayna.api.ApiRequests
import com.brimeren.dijitalayna.base.BaseFragment
import com.brimeren.dijitalayna.base.session.SessionManager
import com.brimeren.dijitalayna.base.session.UserType
import com.brimeren.dijitalayna.chat.ChatPerson
import com.brimeren.dijitalayna.chat.DefaultMessagesActivity
import com.brimeren.dijitalayna.chat.Dialog
import com.brimeren.dijitalayna.chat.Message
import com.brimeren.dijitalayna.interfaces.ItemClickListener
import com.brimeren.dijitalayna.models.Mesaj
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.Item

import kotlinx.android.synthetic.main.listitem_mesajlar.view.*

class MessageFragment : BaseFragment(){
    // Created with the fragment, so it outlives a recreated view. Stable ids are switched on here,
    // before any recycler registers as an observer, because RecyclerView rejects that change once
    // observers exist.
    val mesajAdapter = GroupAdapter<GroupieViewHolder>().apply {
        setHasStableIds(true)
    }

    // One message row. mItem is the same Mesaj object the tap listener receives, so setting okundu
    // there changes what the next bind shows.
    class MesajItem(var mItem: Mesaj, val itemListener: ItemClickListener) :
        Item<GroupieViewHolder>() {

        override fun getLayout(): Int {
            return R.layout.listitem_mesajlar
        }

        /**
         * Half of a grid's span count by integer division, so 4 spans give 2 and 3 spans give 1;
         * the linear layout manager used here never asks for it.
         */
        override fun getSpanSize(spanCount: Int, position: Int): Int {
            return spanCount / 2
        }

        override fun bind(viewHolder: GroupieViewHolder, position: Int) {

            // read messages are shown dimmed
            if (mItem.okundu)
                // Both branches assign the foreground because rows are recycled; without the null
                // branch an unread message could inherit a read row's overlay.
                viewHolder.itemView.cv_mesajlar.foreground = ColorDrawable(Color.parseColor("#8AFFFFFF"))
            else
                viewHolder.itemView.cv_mesajlar.foreground = null

            // Glide shows ic_stat_name until resimURL loads, and loading into the same view again
            // replaces the earlier request made for a recycled row.
            Glide
                .with(viewHolder.itemView.context)
                .load(mItem.resimURL)
                .placeholder(R.drawable.ic_stat_name)
                .into(viewHolder.itemView.mesaj_gonderenresim)



            viewHolder.itemView.mesaj_gonderen.text =
                mItem.gonderenad + " " + mItem.gonderensoyad

            viewHolder.itemView.mesaj.text = mItem.mesaj

            viewHolder.itemView.mesaj_tarih.text =
                mItem.tarih + "-" + mItem.saat

            // The listener is set again on every bind, so a recycled card reports the Mesaj it now
            // shows rather than the one it was first bound to.
            viewHolder.itemView.cv_mesajlar.setOnClickListener {
                itemListener.OnClick(mItem)
            }
        }

    }

    // Asks for the incoming messages; a null response leaves the current rows untouched, and any
    // list replaces them in response order.
    private fun GetMesajlarList() {


        ApiRequests.gelenMesajlariGetir(requireActivity()) { response ->
            if(response!=null) {

                // Clearing first keeps repeated loads, such as after a recreated view, from
                // stacking duplicate rows.
                mesajAdapter.clear()
                for (mesaj in response) {
                    mesajAdapter.add(
                        MesajItem(mesaj,
                            itemListener = ItemClickListener {
                                (requireActivity() as? MainActivity)?.decreaseMesajBadgeCount()
                                (it as Mesaj).okundu = true
                                // Rebinds every row so the tapped one picks up okundu = true and
                                // gets its overlay.
                                mesajAdapter.notifyDataSetChanged()
                                // The chat screen is opened only while the fragment still has a
                                // base activity and a context.
                                val me= baseActivity != null && context != null
                                if (me) {
                                    // The logged-in user, whose tcKimlikNo fills both id fields;
                                    // currentUser!! throws if the session holds no user.
                                    val sender = ChatPerson(
                                        SessionManager.currentUser!!.tcKimlikNo,
                                        SessionManager.currentUser!!.tcKimlikNo,
                                        SessionManager.currentUser!!.ad,
                                        SessionManager.currentUser!!.soyad,
                                        null
                                    )
                                    // The message's sender, with tcgonderenk as text in both id
                                    // fields.
                                    val person = ChatPerson(
                                        mesaj.tcgonderenk.toString(),
                                        mesaj.tcgonderenk.toString(),
                                        mesaj.gonderenad,
                                        mesaj.gonderensoyad,
                                        null
                                    )
                                    val people = ArrayList<ChatPerson>()
                                    val people1 = ArrayList<ChatPerson>()
                                    val members = ArrayList<ChatPerson>()
                                    var dialogs = ArrayList<Dialog>()

                                    people.add(
                                        ChatPerson(
                                            "-1",
                                            mesaj.tckime.toString(),
                                            mesaj.kimead.toString(),
                                            mesaj.kimesoyad.toString(),
                                            "-1"
                                        )
                                    )
                                    people1.add(
                                        ChatPerson(
                                            "-1",
                                            mesaj.tckimicin.toString(),
                                            mesaj.kimicinad.toString(),
                                            mesaj.kimicinsoyad.toString(),
                                            "-1"
                                        )
                                    )

                                    // The dialog's placeholder last message is attributed to the
                                    // tckime entry built above.
                                    val message =
                                        Message("1", people[0], "", null, null)

                                    dialogs.add(
                                        Dialog(
                                            "1", mesaj.kimead, "Default-None",
                                            members, message,
                                            0, "",
                                            mesaj.tcgonderenk.toString(),
                                            people1[0],
                                            sender,
                                            person,
                                            "",
                                            "",
                                            0,
                                            null,
                                            null,
                                            null
                                        )
                                    )
                                    val dialog: Dialog = dialogs[0]

                                    // Starts the chat with the Dialog, Secim 0 and the OGRETMEN
                                    // user type as extras; the putExtra overload taking Dialog
                                    // compiles only because Dialog is Parcelable or Serializable.
                                    requireActivity().startActivity(
                                        Intent(
                                            requireActivity(), DefaultMessagesActivity::class.java
                                        ).putExtra("Dialog", dialog).putExtra("Secim", 0)
                                            .putExtra("Authority", UserType.OGRETMEN)
                                    )

                                }
                            })
                    )
                }
            }

        }
    }

    // View models made through the default factory get no creation extras, so neither arguments
    // nor a saved-state handle reach them this way.
    override val defaultViewModelCreationExtras: CreationExtras get() = CreationExtras.Empty
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // requireView works here because onViewCreated runs after the view has been created.
        val rcv_mesajlar: RecyclerView = requireView().findViewById(R.id.rcv_mesajlar)

        val cardview = LinearLayoutManager(activity)
        rcv_mesajlar.setHasFixedSize(true)
        rcv_mesajlar.isNestedScrollingEnabled = false
        rcv_mesajlar.layoutManager = cardview

        rcv_mesajlar.adapter = mesajAdapter


        if (activity != null) {
            // Replaces the manager assigned above with an explicitly vertical, non-reversed one
            // before loading starts.
            val layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)
            requireView().findViewById<RecyclerView>(R.id.rcv_mesajlar).layoutManager = layoutManager

            // GetMesajlarList calls requireActivity at once, which throws unless the fragment is
            // attached.
            if (activity != null && isAdded)
                GetMesajlarList()
        }

    }

    // Must contain rcv_mesajlar, which onViewCreated finds by id.
    override fun layoutRes(): Int = R.layout.fragment_message

    override fun title(): String = "Mesajlar"

    override fun controller(): String = "-"
}
