/*
 * Lists the students of the current user's branch as chat dialogs, filtered either by a class
 * picked in a spinner or by a name search. onViewCreated loads the branch's classes into the
 * spinner, and each selection calls initDialogs, which requests that class's students; the search
 * button requests students by name instead. Both responses go through fillOgrenciResponse, which
 * rebuilds dialogList and the shared adapter and sets the row click handler. Tapping a row opens a
 * chooser for calling or messaging the student or a parent, and scrolling the list slides the
 * filter card out of view and back.
 */
package com.brimeren.dijitalayna.fragments

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner

import androidx.appcompat.widget.SearchView
import androidx.cardview.widget.CardView
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.recyclerview.widget.LinearLayoutManager

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.bumptech.glide.Glide
import com.squareup.picasso.Picasso
import com.stfalcon.chatkit.commons.ImageLoader
import com.stfalcon.chatkit.dialogs.DialogsList
import com.stfalcon.chatkit.dialogs.DialogsListAdapter
import com.brimeren.dijitalayna.MainActivity
import com.brimeren.dijitalayna.R
import com.brimeren.dijitalayna.api.ApiRequests
import com.brimeren.dijitalayna.base.BaseFragment
import com.brimeren.dijitalayna.base.session.SessionManager
import com.brimeren.dijitalayna.base.session.UserType
import com.brimeren.dijitalayna.chat.ChatPerson
import com.brimeren.dijitalayna.chat.CustomDialogViewHolder
import com.brimeren.dijitalayna.chat.DefaultMessagesActivity
import com.brimeren.dijitalayna.chat.Dialog
import com.brimeren.dijitalayna.chat.MesajListe
import com.brimeren.dijitalayna.chat.Message
import com.brimeren.dijitalayna.chat.Telefon
import com.brimeren.dijitalayna.models.Sinif
import com.brimeren.dijitalayna.models.UserByFilter
import com.brimeren.dijitalayna.utils.MyRecyclerScroll
import com.quavatra.techlib.utils.AppUtils

class SubeOgrencilerFragment : BaseFragment() {
    override fun title(): String = "Öğrenciler"

    override fun layoutRes(): Int = R.layout.fragment_sube_ogrenciler

    override fun controller(): String = "-"

    /**
     * Created once in onViewCreated; fillOgrenciResponse clears and refills it on every response
     * instead of making a new one.
     */
    var dialogsListAdapter: DialogsListAdapter<Dialog>? = null

    private var imageLoader: ImageLoader? = null
    /**
     * Updated on every keystroke but only read when the search button is tapped; stays null until
     * the user first types, so an early tap does nothing.
     */
    var searchText: String? = null
    /**
     * Scratch list reused for every row in fillOgrenciResponse; after a fill it holds only the
     * last row's participants.
     */
    val pList = ArrayList<ChatPerson>()

    /**
     * Rows currently shown; onResume reloads only while this is empty.
     */
    val dialogList = ArrayList<Dialog>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onResume() {
        super.onResume()

        if (imageLoader == null) {
            initImageLoader()
        }
        showBar()
        // initDialogs reads the spinner's selected class, so before the class list has arrived it
        // sets up the list but sends no request.
        if (dialogList.isEmpty()) initDialogs()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initImageLoader()
        initSearch()

        // Must run after initImageLoader so the adapter gets a non-null loader for avatars.
        dialogsListAdapter =
            DialogsListAdapter(R.layout.chat_dialogogrenci, CustomDialogViewHolder::class.java, imageLoader)



        // With no current user, the safe call yields null and toString sends the text "null" as
        // the branch id.
        ApiRequests.siniflariGetir(
            SessionManager.currentUser?.idsube.toString(),
            requireActivity()
        ) { liste ->


            // the answer may come after the user has left the screen
            if (liste != null && this@SubeOgrencilerFragment.view != null) {
                val adapter = ArrayAdapter(
                    requireActivity(), R.layout.spinner_list_item,
                    liste
                )
                requireView().findViewById<Spinner>(R.id.spinner_sinif).setAdapter(adapter)
                // Spinner reports its initial selection as well as user picks, so the first
                // class's students load without a tap.
                requireView().findViewById<Spinner>(R.id.spinner_sinif).setOnItemSelectedListener(object :
                    AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {

                        initDialogs()

                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                })

            }


        }


    }

    /**
     * Also called from onResume, so each call attaches another scroll listener to the same list.
     */
    fun initDialogs() {


        val layoutManager = LinearLayoutManager(baseActivity)
        requireView().findViewById<DialogsList>(R.id.dialogsListogrenciler).setLayoutManager(layoutManager)
        requireView().findViewById<DialogsList>(R.id.dialogsListogrenciler).addOnScrollListener(object :
            MyRecyclerScroll() {


            override fun show() {
                showBar()

            }

            override fun hide() {
                hideBar()


            }
        })
        // The safe cast gives null when nothing is selected, and then no request is sent.
        val selectedSinif=requireView().findViewById<Spinner>(R.id.spinner_sinif).selectedItem as? Sinif
        selectedSinif?.let { sinif ->
            sinif.id_sinif?.let {
                // id_sinif must be numeric; toInt throws NumberFormatException otherwise, and
                // nothing here catches it.
                ApiRequests.ogretmeninOgrencileriGetir2(it.toInt(), requireActivity())
                { liste -> fillOgrenciResponse(liste) }
            }

        }


    }
    private fun initImageLoader() {


        // Null, empty or "Default-None" URLs load the bundled placeholder through Glide; any other
        // URL goes through Picasso. fillOgrenciResponse sets every dialog photo to "Default-None",
        // so dialog avatars show the placeholder.
        imageLoader =
            ImageLoader { imageView, url, payload ->
                if (url == null || url.isEmpty() || url == "Default-None") {


                    Glide.with(this).load(R.drawable.ic_stat_name)
                        .into(imageView)

                } else {

                    Picasso.get().load(url).into(imageView)

                }
            }
    }

    private fun initSearch() {
        requireView().findViewById<SearchView>(R.id.search_ogrenci)
            .setOnQueryTextListener(
                object : SearchView.OnQueryTextListener {
                    // Returning false leaves submit to SearchView's default handling; the search
                    // itself only runs from the button.
                    override fun onQueryTextSubmit(query: String): Boolean = false

                    override fun onQueryTextChange(newText: String): Boolean {
                        searchText = newText
                        return true
                    }
                }
            )






        requireView().findViewById<Button>(R.id.btn_search).setOnClickListener {

            searchText?.let {
                if (SessionManager.currentUser?.idsube!= null) {
                    // The try only covers the synchronous part: a non-numeric branch id fails in
                    // toInt and is printed, while errors inside the later callback are not caught
                    // here.
                    try {

                        ApiRequests.ogrenciAdSoyadArama(
                            SessionManager.currentUser?.idsube!!.toInt(),
                            it,
                            requireActivity()
                        )
                        { liste ->
                            fillOgrenciResponse(liste)
                        }
                    }catch (exception:Exception)
                    {
                        exception.printStackTrace()
                    }
                }
            }
        }
    }

    override val defaultViewModelCreationExtras: CreationExtras get() {
        // The fragment hands view model factories no extras instead of the defaults.
        return CreationExtras.Empty
    }

    private fun showBar() {
        // Returns the filter card to its resting position; called on scroll-up and on every
        // resume.
        requireView().findViewById<CardView>(R.id.ll_spinner_ogrenciler).animate().translationY(0f)
            .setInterpolator(DecelerateInterpolator(2F)).start();
    }
    private fun hideBar() {
        // Moves the card up by its full height so it sits just above its resting place while the
        // list scrolls down.
        requireView().findViewById<CardView>(R.id.ll_spinner_ogrenciler).animate()
            .translationY(-requireView().findViewById<CardView>(R.id.ll_spinner_ogrenciler).height.toFloat())
            .setInterpolator(AccelerateInterpolator(2F)).start();
    }
    fun showMessageSelectDialog(dialog: Dialog) {
        MaterialDialog(requireActivity()).show {
            // Index 0 opens the chat with the student directly; any other index first fetches the
            // parent by the student's ID number.
            listItems(items = arrayListOf("Öğrenci", "Veli")) { dialog1, index, text ->

                if (index == 0) {
                    baseActivity?.startActivity(
                        Intent(
                            baseActivity,
                            DefaultMessagesActivity::class.java
                        )
                            .putExtra("Dialog", dialog)
                            .putExtra("Secim", 0)
                            .putExtra("Authority", UserType.OGRETMEN)
                    )
                } else {
                    ApiRequests.ogrenciVeliGetir(
                        dialog.kimIcinChatUser.tcNo,
                        requireActivity()
                    ) { gelenVeli ->
                        gelenVeli?.let { veli ->
                            requireActivity().startActivity(
                                Intent(
                                    requireActivity(),
                                    DefaultMessagesActivity::class.java
                                )
                                    .putExtra("Dialog", dialog)
                                    .putExtra("VeliBilgiDialog", veli)
                                    .putExtra("VeliTcNo", veli.tcNo)
                                    .putExtra("Secim", 1)
                                    .putExtra("Authority", UserType.OGRETMEN)
                            )
                        }

                    }
                }

            }

        }
    }
    private fun showCallSelectDialog(dialog: Dialog) {

        MaterialDialog(requireActivity()).show {
            listItems(items = arrayListOf("Arama", "Mesaj")) { dialog1, index, text ->
                if (index == 0) {
                    // The student entry is always added first, so this list is never empty and the
                    // isNotEmpty check below always passes.
                    val phoneList = ArrayList<Telefon>()

                    // The student's entry takes its number from dialog.telefon, which is filled
                    // from the response's telefon field in fillOgrenciResponse.
                    val okulTelefon = dialog.telefon
                    val ogrenci = Telefon(
                        okulTelefon,
                        "${dialog.kimIcinChatUser.ad} ${dialog.kimIcinChatUser.soyad}",
                        "Öğrenci"
                    )
                    phoneList.add(ogrenci)


                    dialog.veliTelefonlar?.forEach { telefon ->
                        phoneList.add(telefon)
                    }
                    if (phoneList.isNotEmpty()) {
                        var veliList = ArrayList<String>()

                        // Labels are built in the same order as phoneList, so the index picked in
                        // the next dialog addresses the matching phone entry.
                        phoneList.forEach { veli ->
                            veliList.add(veli.SAHIBI_ADSOYAD + " (${veli.SAHIBI_YAKINLIK})")
                        }
                        MaterialDialog(requireActivity()).show {
                            listItems(items = veliList) { dialog1, index, text ->

                                if (phoneList[index].TELEFON.isNullOrBlank()) {
                                    AppUtils.showDialog(
                                        requireActivity(),
                                        "Uyarı",
                                        "Kayıtlı telefon numarası bulunamadı!",
                                        false,
                                        "Tamam"
                                    )
                                    return@listItems
                                }
                                (activity as? MainActivity)?.setFragmentToContainer(
                                    SingleCallFragment(
                                        UserByFilter(
                                            dialog.kime,
                                            phoneList[index].SAHIBI_ADSOYAD,
                                            dialog.type,
                                            dialog.kullaniciTipi,
                                            phoneList[index].TELEFON,
                                            dialog.subeTelefon
                                        )
                                    ), true
                                )

                            }

                        }
                    }


                } else {
                    showMessageSelectDialog(dialog)
                }

            }

        }

    }
    fun fillOgrenciResponse(liste: java.util.ArrayList<MesajListe>?) {



        // Clearing comes before the checks, so a null response or a missing user still leaves an
        // empty list.
        dialogList.clear()
        dialogsListAdapter?.clear()

        // Without a logged-in user the adapter is not re-attached to the list, so the emptied rows
        // stay in place.
        if (SessionManager.currentUser == null) return

        val currentUser = ChatPerson(
            SessionManager.currentUser!!.tcKimlikNo,
            SessionManager.currentUser!!.tcKimlikNo,
            SessionManager.currentUser!!.ad,
            SessionManager.currentUser!!.soyad,
            null
        )
        liste?.let {
            var sinif = ""
            for (liste in it) {


                // Every row needs at least one entry in kime; an empty list throws
                // IndexOutOfBoundsException from kime[0].
                val kimIcinUser = ChatPerson(
                    liste.kime[0].tcNo,
                    liste.kime[0].tcNo,
                    liste.kime[0].ad,
                    liste.kime[0].soyad,
                    null
                )
                // each conversation gets a copy of its own participants
                pList.clear()
                liste.kime.forEach { person ->
                    pList.add(person)
                }
                // The preview text is the last message's content and may be null.
                val message = Message("1", liste.kime[0], liste.sonmesaj?.icerik, null, null)

                if (sinif != liste.sinif!!.id_sinif) {
                    sinif = liste.sinif!!.id_sinif
                }


                // ArrayList(pList) copies the participants because pList is cleared for the next
                // row; the title is the last participant's toString, the unread count must convert
                // with toInt, and sinif must be non-null or the !! throws.
                dialogList.add(
                    Dialog(
                        "1", pList.last().toString(),
                        "Default-None", ArrayList(pList),
                        message, liste.okunmayanmesajsayisi.toInt(), null,
                         liste.kime.get(0).tcNo, liste.kimicin.get(0), currentUser,kimIcinUser,"", liste.sinif!!.id_sinif, 0, liste.telefon, liste.subeTelefon, liste.veliTelefonlar



                    )
                )


            }

            // A row with neither a student number nor any parent numbers goes straight to the
            // message chooser; any number at all opens the call-or-message chooser.
            dialogsListAdapter?.onDialogClickListener= { dialog ->
                val veliTelefonlar=dialog.veliTelefonlar

                if (dialog.telefon == null && (veliTelefonlar == null || veliTelefonlar.isEmpty()))
                {
                    showMessageSelectDialog(dialog)
                }else{
                    showCallSelectDialog(dialog)
                }

            }
            // Rows are added only for a non-null response, after the click listener is set.
            dialogsListAdapter?.addItems(dialogList)
        }


        // the answer may come after the user has left the screen
        view?.findViewById<DialogsList>(R.id.dialogsListogrenciler)?.setAdapter(dialogsListAdapter)
    }
}
