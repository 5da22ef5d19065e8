/*
 * Lists a teacher's students as chat-style conversations, filtered by a class chosen in a spinner.
 * Once the view exists the teacher's classes are requested and fill the spinner. Each class
 * selection, and a resume while the list is still empty, calls initDialogs, which fetches that
 * class's students and rebuilds the Dialog items in the adapter. Tapping a conversation offers
 * calling or messaging when phone data exists, and only messaging otherwise. The class card slides
 * out and back through the show and hide callbacks of the list's scroll listener.
 */
package com.brimeren.dijitalayna.fragments

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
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
import com.brimeren.dijitalayna.chat.Message
import com.brimeren.dijitalayna.chat.Telefon
import com.brimeren.dijitalayna.models.Sinif
import com.brimeren.dijitalayna.models.UserByFilter
import com.brimeren.dijitalayna.utils.MyRecyclerScroll
import com.quavatra.techlib.utils.AppUtils

class OgretmenOgrencilerFragment : BaseFragment() {


    /**
     * Registers this fragment for options-menu callbacks.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    /**
     * The loader is built only if missing. showBar puts the card back in case scrolling left it
     * hidden. Loading is retried only while dialogList is empty. If the class request has not
     * answered yet, the spinner has no selected item, so initDialogs returns without loading and
     * the spinner listener loads the list later.
     */
    override fun onResume() {
        super.onResume()
        if (imageLoader == null) {
            initImageLoader()
        }
        showBar()
        if (dialogList.isEmpty())
            initDialogs()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The loader must exist before the adapter is built, because the adapter takes the loader
        // reference at construction.
        initImageLoader()
        dialogsListAdapter = DialogsListAdapter(R.layout.chat_dialogogrenci, CustomDialogViewHolder::class.java, imageLoader)
        ApiRequests.ogretmenSinifGetir(requireActivity()) { sinifs ->
            // the answer may come after the user has left the screen
            if (sinifs == null || this@OgretmenOgrencilerFragment.view == null)
                return@ogretmenSinifGetir
            // ArrayAdapter shows each class through its toString, and initDialogs later reads the
            // selection back as a Sinif.
            val adapter = ArrayAdapter(baseActivity!!, R.layout.spinner_list_item, sinifs)
            requireView().findViewById<Spinner>(R.id.spinner_sinif).adapter = adapter
            // An Android Spinner reports its initial selection through this listener once it is
            // laid out, so this is also how the first class's students are loaded.
            requireView().findViewById<Spinner>(R.id.spinner_sinif).onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        adapterView: AdapterView<*>?,
                        view: View?,
                        i: Int,
                        l: Long
                    ) {
                        initDialogs()
                    }

                    override fun onNothingSelected(adapterView: AdapterView<*>?) {}
                }
        }
    }

    override fun layoutRes(): Int {
        return R.layout.fragment_ogretmen_ogrenciler
    }

    /**
     * Stays null until initImageLoader runs, and onResume checks it before building it.
     */
    private var imageLoader: ImageLoader? = null
    /**
     * ViewModels made through the default factory get an empty CreationExtras instead of the
     * fragment's usual default extras.
     */
    override val defaultViewModelCreationExtras: CreationExtras get() {
        return CreationExtras.Empty
    }

    /**
     * A scratch buffer refilled for every conversation during a load, so after loading it holds
     * only the last conversation's participants.
     */
    val pList = ArrayList<ChatPerson>()
    /**
     * Cleared and refilled by every load, and its emptiness is the signal onResume uses to decide
     * whether to load again.
     */
    val dialogList = ArrayList<Dialog>()
    override fun title(): String {
        return "Öğrencilerim"
    }

    override fun controller(): String {
        return "-"
    }

    // Slides the class selector card up out of view
    private fun hideBar() {
        // Moves the card up by its own height: a card 120 px tall ends at translationY -120. If
        // the card has not been measured yet, its height is 0 and nothing moves.
        requireView().findViewById<CardView>(R.id.ll_spinner_ogrenciler)
            .animate()
            .translationY(-requireView().findViewById<CardView>(R.id.ll_spinner_ogrenciler).height.toFloat())
            .setInterpolator(AccelerateInterpolator(2f))
            .start()
    }

    /**
     * Always returns the card to translationY 0 from wherever it is, decelerating, which mirrors
     * the accelerating exit in hideBar.
     */
    private fun showBar() {
        requireView().findViewById<CardView>(R.id.ll_spinner_ogrenciler)
            .animate()
            .translationY(0f)
            .setInterpolator(DecelerateInterpolator(2f))
            .start()
    }
    /**
     * Created in onViewCreated, but it is attached to the list only inside the load callback, so
     * every use here is a null-safe call.
     */
    var dialogsListAdapter:DialogsListAdapter<Dialog>? = null
    /**
     * The layout manager and scroll listener are reinstalled on every call, before the class
     * check. If no Sinif is selected, or its id is null, the method returns without any request.
     */
    internal fun initDialogs(){
        val layoutManager = LinearLayoutManager(baseActivity)
        requireView().findViewById<DialogsList>(R.id.dialogsListogrenciler).layoutManager = layoutManager
        // one scroll listener, however often the list is set up again
        requireView().findViewById<DialogsList>(R.id.dialogsListogrenciler).clearOnScrollListeners()
        requireView().findViewById<DialogsList>(R.id.dialogsListogrenciler).addOnScrollListener(
            object : MyRecyclerScroll() {
                override fun show() {
                    showBar()
                }

                override fun hide() {
                    hideBar()
                }
            }
        )
        val spinnerSeciliSinif =
            requireView().findViewById<Spinner>(R.id.spinner_sinif).selectedItem as? Sinif
        // The class id is a string, and toInt() throws if it is not numeric.
        val seciliSinifId = spinnerSeciliSinif?.id_sinif ?: return
        ApiRequests.ogretmeninOgrencileriGetir2(
            seciliSinifId.toInt(),
            requireActivity()
        ) { dialogViewModels ->
            dialogList.clear()
            // Both lists are emptied before rebuilding so that repeated selections do not
            // duplicate rows. This also happens when the response is null, which leaves the list
            // empty.
            dialogsListAdapter?.clear()

            // Without a logged-in user nothing is added and the adapter is not attached to the
            // list.
            if(SessionManager.currentUser != null) {
                val userData = SessionManager.currentUser!!
                // The logged-in teacher becomes the sending side, with tcKimlikNo passed for both
                // of the first two arguments.
                val person =  ChatPerson(userData.tcKimlikNo, userData.tcKimlikNo, userData.ad, userData.soyad, null)
                var dialogKimIcindenSiniflarTemsil: String? = ""

                if (dialogViewModels != null) {
                    for (dialogViewModel in dialogViewModels) {

                        // Each response item must have at least one kime entry, at least one
                        // kimicin entry and a non-null sinif, or the indexing and !! below throw.
                        val dialogKime = ChatPerson(
                            dialogViewModel.kime[0].tcNo,
                            dialogViewModel.kime[0].tcNo,
                            dialogViewModel.kime[0].ad,
                            dialogViewModel.kime[0].soyad,
                            null
                        )

                        // each conversation gets a copy of its own participants
                        pList.clear()
                        for (kisi in dialogViewModel.kime) {
                            pList.add(kisi)
                        }
                        var sonMesaj =
                            dialogViewModel.sonmesaj

                        // Every preview message has the fixed id "1". Its text is the last
                        // message's content, or null when there is none.
                        val message = Message(
                            "1",
                            dialogViewModel.kime[0],
                            sonMesaj?.icerik,
                            null,
                            null
                        )

                        if (dialogKimIcindenSiniflarTemsil != dialogViewModel.sinif!!.id_sinif) {
                            dialogKimIcindenSiniflarTemsil =
                                dialogViewModel.sinif!!.id_sinif
                        }

                        // Every dialog gets the fixed id "1". Its name comes from the last
                        // participant's toString. Its photo is "Default-None", which
                        // initImageLoader treats as no URL and replaces with the placeholder icon.
                        // The participants are a copy of pList.
                        dialogList.add(
                            Dialog(
                                "1",
                                pList.last().toString(),
                                "Default-None",
                                ArrayList(pList),
                                message,
                                dialogViewModel.okunmayanmesajsayisi.toInt(),
                                null,
                                dialogViewModel.kime[0].tcNo,
                                dialogViewModel.kimicin[0],
                                person,
                                dialogKime,
                                "",
                                dialogViewModel.sinif!!.id_sinif,
                                0,
                                dialogViewModel.telefon,
                                dialogViewModel.subeTelefon,
                                dialogViewModel.veliTelefonlar
                            )
                        )
                    }
                    // Without any phone number only messaging is offered
                    dialogsListAdapter?.onDialogClickListener = DialogsListAdapter.OnDialogClickListener<Dialog> { dialog ->
                        if (dialog.telefon == null && dialog.veliTelefonlar.isNullOrEmpty())
                            showMessageSelectDialog(dialog)
                        else showCallSelectDialog(dialog)
                    }
                    // The click listener is replaced on each load, before the new items are added.
                    dialogsListAdapter?.addItems(dialogList)
                }
                // Uses view? because the response may arrive after the view is gone, in which case
                // nothing is attached.
                view?.findViewById<DialogsList>(R.id.dialogsListogrenciler)?.setAdapter(
                    dialogsListAdapter
                )
            }
        }
    }
    /**
     * Item 0 leads to the phone picker and any other item leads to the message choice.
     */
    private fun showCallSelectDialog(dialog: Dialog) {
        MaterialDialog(
            requireActivity()
        )
            .show {
                listItems(
                    items = arrayListOf("Arama", "Mesaj"),
                    selection = { dialog1, index, text ->
                        if (index == 0) {
                            // The list always starts with the student's row, even when the
                            // student's phone is null. Parent phones follow in their given order,
                            // so a student with two parents gives three rows.
                            val all = ArrayList<Telefon>()
                            all.add(
                                Telefon(
                                    dialog.telefon,
                                    "${dialog.kimIcinChatUser.ad} ${dialog.kimIcinChatUser.soyad}",
                                    "Öğrenci"
                                )
                            )
                            dialog.veliTelefonlar?.forEach {
                                all.add(it)
                            }
                            if (all.isNotEmpty()) {
                                val phones = ArrayList<String>()
                                all.forEach {
                                    phones.add("${it.SAHIBI_ADSOYAD} (${it.SAHIBI_YAKINLIK})")
                                }
                                MaterialDialog(
                                    requireActivity()
                                )
                                    .show {
                                        // phones was built in the same order as all, so index maps
                                        // directly: index 1 picks the first parent's entry. A
                                        // blank number shows a warning instead. Otherwise
                                        // SingleCallFragment opens, but only if the host is a
                                        // MainActivity.
                                        listItems(
                                            items = phones,
                                            selection = { dialog1, index, text ->
                                                if (all[index].TELEFON.isNullOrBlank()) {
                                                    AppUtils.showDialog(
                                                        requireActivity(),
                                                        "Uyarı",
                                                        "Kayıtlı telefon numarası bulunamadı!",
                                                        false,
                                                        "Tamam"
                                                    )
                                                } else {
                                                    (activity as? MainActivity)?.setFragmentToContainer(
                                                        SingleCallFragment(
                                                            UserByFilter(
                                                                dialog.kime,
                                                                all[index].SAHIBI_ADSOYAD,
                                                                dialog.type,
                                                                dialog.kullaniciTipi,
                                                                all[index].TELEFON,
                                                                dialog.subeTelefon
                                                            )
                                                        ), true
                                                    )
                                                }
                                            }
                                        )
                                    }
                            }
                        } else showMessageSelectDialog(dialog)
                    }
                )
            }
    }

    /**
     * Index 0 opens the student chat with Secim 0. Any other index first fetches the student's
     * parent and then opens the parent chat.
     */
    internal fun showMessageSelectDialog(dialog: Dialog) {
        MaterialDialog(
            requireActivity()
        )
            .show {
                listItems(
                    items = arrayListOf("Öğrenci", "Veli"),
                    selection = { dialog1, index, text ->
                        if (index == 0)
                            baseActivity?.startActivity(
                                Intent(
                                    baseActivity,
                                    DefaultMessagesActivity::class.java
                                ).putExtra("Dialog", dialog).putExtra("Secim", 0).putExtra(
                                    "Authority", UserType.OGRETMEN
                                )
                            )
                        else {
                            // The parent is looked up by the student's tcNo.
                            ApiRequests.ogrenciVeliGetir(
                                dialog.kimIcinChatUser.tcNo,
                                requireActivity()
                            ) {
                                // If no parent comes back, nothing opens. Otherwise the parent
                                // record and its tcNo travel with the dialog, and Secim is set to
                                // 1.
                                if (it != null)
                                    requireActivity().startActivity(
                                        Intent(
                                            requireActivity(),
                                            DefaultMessagesActivity::class.java
                                        ).putExtra(
                                            "Dialog",
                                            dialog
                                        ).putExtra("VeliBilgiDialog", it).putExtra(
                                            "VeliTcNo",
                                            it.tcNo
                                        ).putExtra("Secim", 1).putExtra(
                                            "Authority", UserType.OGRETMEN
                                        )
                                    )
                            }
                        }
                    }
                )
            }
    }

    /**
     * A non-empty URL other than "Default-None" is loaded with Picasso. Anything else gets the
     * bundled icon through Glide, tied to this fragment's lifecycle. The payload is ignored.
     */
    private fun initImageLoader() {
        imageLoader = ImageLoader { imageView, url, payload ->
            if (!url.isNullOrEmpty() && url != "Default-None")
                Picasso.get().load(url).into(imageView, null)
            else
                Glide.with(this@OgretmenOgrencilerFragment).load(R.drawable.ic_stat_name).into(imageView!!)
        }
    }
}
