/*
 * Shows a student's teachers as a chat dialog list and opens a conversation screen when one is
 * tapped. onViewCreated picks the student id, builds the image loader, starts the teacher request
 * and builds the DialogsListAdapter, and onResume asks again while no dialogs are held. The
 * request callback empties the shared dialogList and adapter, turns each response entry into a
 * Dialog, sets the click handler and adds all dialogs at once. A responseWaiting flag keeps a
 * second request from starting while one is pending.
 */
package com.brimeren.dijitalayna.fragments

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.squareup.picasso.Picasso
import com.stfalcon.chatkit.commons.ImageLoader
import com.stfalcon.chatkit.dialogs.DialogsList
import com.stfalcon.chatkit.dialogs.DialogsListAdapter
import com.brimeren.dijitalayna.R
import com.brimeren.dijitalayna.api.ApiRequests
import com.brimeren.dijitalayna.base.BaseFragment
import com.brimeren.dijitalayna.base.session.SessionManager
import com.brimeren.dijitalayna.base.session.UserType
import com.brimeren.dijitalayna.chat.ChatPerson
import com.brimeren.dijitalayna.chat.CustomDialogViewHolder
import com.brimeren.dijitalayna.chat.DefaultMessagesActivity
import com.brimeren.dijitalayna.chat.Dialog
import com.brimeren.dijitalayna.chat.Message

class OgrenciOgretmenFragment : BaseFragment() {
    /**
     * Set in onViewCreated, which runs before onResume, so onResume can read it without an
     * uninitialized error.
     */
    lateinit var idOgr: String

    /**
     * Scratch list reused for every response entry; it is refilled per entry and copied into each
     * Dialog.
     */
    val pList = ArrayList<ChatPerson>()
    val dialogList = ArrayList<Dialog>()
    private var imageLoader: ImageLoader? = null
    /**
     * True from sending the request until its callback runs. For example, onViewCreated starts a
     * request and onResume then finds dialogList still empty, but this flag makes the second
     * initDialogs return at once.
     */
    var responseWaiting = false
    var dialogsListAdapter: DialogsListAdapter<Dialog>? = null
    private fun initDialogs(ogrenciID: String) {
        if (responseWaiting) return

        val layoutManager = LinearLayoutManager(baseActivity)
        requireView().findViewById<DialogsList>(R.id.dialogsListOgretmenlerim).layoutManager = layoutManager

        responseWaiting = true
        ApiRequests.ogrencininOgretmenleriGetir2(ogrenciID, requireActivity()) { responseOgretmenlerimList ->
            responseWaiting = false
            dialogList.clear()
            dialogsListAdapter?.clear()
            // Reattaches the cleared adapter before any items are added, so an empty response
            // still leaves an empty list on screen.
            requireView().findViewById<DialogsList>(R.id.dialogsListOgretmenlerim).setAdapter(dialogsListAdapter)

            // The current user's own ChatPerson is stored as the user side of every Dialog built
            // below; the callback expects a logged-in user here.
            val currentUser = SessionManager.currentUser!!
            val user = ChatPerson(currentUser.tcKimlikNo, currentUser.tcKimlikNo, currentUser.ad, currentUser.soyad, null)
            if (responseOgretmenlerimList == null) return@ogrencininOgretmenleriGetir2
            var yeniMesajlar = ""
            responseOgretmenlerimList.forEach {

                // Built from the first recipient only, so an entry with several recipients shows
                // the first one as the teacher.
                val ogretmen = ChatPerson(
                        (it.kime[0] as ChatPerson).tcNo,
                        (it.kime[0] as ChatPerson).tcNo,
                        (it.kime[0] as ChatPerson).ad,
                        (it.kime[0] as ChatPerson).soyad,
                        null
                )
                // each conversation gets a copy of its own participants
                pList.clear()
                for (eklenen in it.kime) {
                    pList.add(eklenen)
                }

                //                Kime kisi parametresi list degiskeni olusturuldugu icin kisiyi onun icinde veriyoruz.
                var sonMessages = Message("1", it.kime[0] as ChatPerson, (it.sonmesaj)?.icerik, null, null)

                if (yeniMesajlar != it.sinif!!.id_sinif) {
                    if (!it.sinif!!.ad.contains("Yeni Mesajlar")) {
                    }
                    yeniMesajlar = it.sinif!!.id_sinif
                }
                // The dialog name is the text form of the last participant, the photo is
                // "Default-None" so the image loader shows the placeholder, and the unread count,
                // first recipient's tcNo, first kimicin person and first lesson come from the
                // entry.
                dialogList.add(
                        Dialog("1", "${pList.last()}",
                                "Default-None", ArrayList(pList), sonMessages, it.okunmayanmesajsayisi.toInt(),
                                null, "${(it.kime[0] as ChatPerson).tcNo}", it.kimicin[0] as ChatPerson, user, ogretmen, "",
                                it.dersler[0] as String, 0, null, null, null)
                )

            }
            // Every tapped dialog opens DefaultMessagesActivity with the whole Dialog, choice 0
            // and teacher authority.
            dialogsListAdapter?.onDialogClickListener = { dialog ->
//             Start a new activity
                baseActivity?.startActivity(
                    Intent(baseActivity, DefaultMessagesActivity::class.java)
                            .putExtra("Dialog", dialog)
                            .putExtra("Secim", 0)
                            .putExtra("Authority", UserType.OGRETMEN)
                )
            }

            dialogsListAdapter?.addItems(dialogList)
        }
    }

    private fun initImageLoader() {
        // Null, empty, "Default-None" and "-1" URLs get the placeholder drawable, and any other
        // URL is loaded with Picasso; the payload is not used.
        imageLoader = ImageLoader { imageView, url, payload ->
            if (!url.isNullOrEmpty() && url != "Default-None" && url != "-1") {
                Picasso.get().load(url).into(imageView, null)
            } else {
                imageView?.setImageResource(R.drawable.ic_stat_name)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (imageLoader == null) {
            initImageLoader()
        }
        // Only an empty list triggers a reload, so returning to this screen after the teachers
        // were loaded sends no new request.
        if (dialogList.isEmpty()) {
            initDialogs(idOgr)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initImageLoader()
        // A selected student takes priority, which lets a parent-type session view a chosen child;
        // otherwise the logged-in user's own student id is used.
        idOgr = if (SessionManager.selectedOgrenci == null) SessionManager.currentUser!!.idogrenci
        else SessionManager.selectedOgrenci!!.idogrenci

        initDialogs(idOgr)

        dialogsListAdapter = DialogsListAdapter<Dialog>(
                R.layout.chat_dialogogretmen, CustomDialogViewHolder::class.java, imageLoader)
    }

    override fun controller(): String {
        return "-"
    }

    override fun layoutRes(): Int {
        return R.layout.fragment_ogrenci_ogretmen
    }

    override fun title(): String {
        return "Öğretmenlerim"
    }


}
