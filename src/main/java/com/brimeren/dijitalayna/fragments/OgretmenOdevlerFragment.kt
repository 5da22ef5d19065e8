/*
 * Shows a teacher's homework list filtered by class, lesson, status and a date range, and lets the
 * user refresh it, open the filter panel or start adding homework. On view creation init wires the
 * list and spinners, then siniflariGetir loads classes, the class choice drives dersleriGetir, and
 * the first lesson load triggers OdevleriGetir; later loads run only from the filter button or a
 * pull to refresh. Fetched homework goes into odevList and, one OdevItem per entry in the same
 * order, into ogretmenodevAdapter, so a row's adapter position indexes odevList for the listener
 * classes. Classes are cached in a field that outlives the view, so a recreated view refills the
 * class spinner without a new class request.
 */
package com.brimeren.dijitalayna.fragments

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.github.florent37.expansionpanel.ExpansionLayout
import com.github.florent37.expansionpanel.viewgroup.ExpansionLayoutCollection
import com.google.android.material.button.MaterialButton
import com.brimeren.dijitalayna.R
import com.brimeren.dijitalayna.activities.OdevEditActivity
import com.brimeren.dijitalayna.api.ApiRequests
import com.brimeren.dijitalayna.base.BaseFragment
import com.brimeren.dijitalayna.interfaces.IListItemClickListener
import com.brimeren.dijitalayna.models.Ders
import com.brimeren.dijitalayna.models.Odev
import com.brimeren.dijitalayna.models.Sinif
import com.brimeren.dijitalayna.utils.ApplicationUtils
import com.brimeren.dijitalayna.utils.MyRecyclerScroll
import com.quavatra.techlib.utils.AppUtils
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item
import java.util.Calendar

class OgretmenOdevlerFragment : BaseFragment() {

    override fun controller(): String {
        return "-"
    }

    override fun layoutRes(): Int {
        return R.layout.fragment_ogretmen_odevler
    }

    override fun title(): String {
        return "Ödevler"
    }

    /**
     * Kept in the same order as the groups in ogretmenodevAdapter; OdevKontrolListener and
     * OdevSilListener index it with an adapter position, so the two must be changed together.
     */
    val odevList: MutableList<Odev> = mutableListOf()
    /**
     * Created with the fragment, not with the view, so a recreated view reattaches the rows
     * already loaded when initOdevRecyclerList sets it on the RecyclerView.
     */
    val ogretmenodevAdapter = GroupAdapter<GroupieViewHolder>()
    /**
     * Both calendars are set in initFilters, which must run before initBastarih, initBittarih or
     * OdevleriGetir read them; the date pickers refuse any choice that would put the start after
     * the end.
     */
    private lateinit var selectedBasTarihCalendar: Calendar
    private lateinit var selectedBitTarihCalendar: Calendar
    private var selectedDers: Ders? = null
    /**
     * Public because OdevKontrolListener reads it with !!; it is set only from a class spinner
     * item or the first fetched class, and keeps its last value when the spinner is empty.
     */
    var selectedSinif: Sinif? = null
    private lateinit var sinifListAdapter: MyArrayAdapter<Sinif>
    /**
     * Cache of fetched classes that outlives the view; the spinner adapter wraps a separate list,
     * and siniflariGetir copies this one into it.
     */
    private val sinifList: MutableList<Sinif> = mutableListOf()
    private lateinit var dersListAdapter: MyArrayAdapter<Ders>
    /**
     * Cleared by dersleriGetir on every lesson response, including a null or empty one, before
     * being refilled.
     */
    private val dersList: MutableList<Ders> = mutableListOf()
    private lateinit var kontrolListAdapter: MyArrayAdapter<String>
    private val REMOTE_FORMAT = "yyyy-MM-dd"
    /**
     * Lets only the first lesson load fetch homework automatically; later lesson loads, including
     * those of a recreated view, leave fetching to the filter button and pull to refresh.
     */
    var isFirstOpen = true

    /**
     * One recycled row per homework, showing dates, lesson, status and title, with an expandable
     * description panel when the homework has a description. Each item owns its own
     * ExpansionLayoutCollection, so openOnlyOne only covers layouts registered with that item. The
     * menu button reports the bind position to controlItemClick.
     */
    class OdevItem(
        val odev: Odev,
        val listItemClickListener: IListItemClickListener<Odev>,
        val deleteItemClick: IListItemClickListener<Int>,
        val controlItemClick: IListItemClickListener<Int>
    ) : Item() {
        private val expansionsCollection = ExpansionLayoutCollection()

        override fun getLayout(): Int =
            R.layout.listitem_ogretmen_odevler


        /**
         * Inflates one description block into the row's container; only aciklama and dosya of
         * odev_ic are read, and the whole object goes to the file listener when its button is
         * tapped.
         */
        fun addLayout(context: Context, itemView: View, odev_ic: Odev) {
            val view: View = View.inflate(context, R.layout.listitem_odevler_ic, null)
            view.findViewById<TextView>(R.id.tv_odevaciklama).text = odev_ic.aciklama
            // An empty dosya hides the file button with INVISIBLE, which keeps its space in the
            // layout instead of removing it.
            if (odev_ic.dosya == "") {
                view.findViewById<ImageView>(R.id.btn_odevdosya).visibility = View.INVISIBLE
            } else {
                view.findViewById<ImageView>(R.id.btn_odevdosya).visibility = View.VISIBLE
            }
            view.findViewById<ImageView>(R.id.btn_odevdosya).setOnClickListener {
                listItemClickListener.OnListItemClicked(odev_ic)
            }
            itemView.findViewById<LinearLayout>(R.id.ll_expansion_ogrenciveli_container).addView(view)
        }

        override fun bind(viewHolder: GroupieViewHolder, i: Int) {
            val context = viewHolder.itemView.context
            val layout = viewHolder.itemView.findViewById<ExpansionLayout>(R.id.expansionLayoutOdevler)
            viewHolder.itemView.findViewById<TextView>(R.id.odevverilistarihi).text = ApplicationUtils.getDateAsText(odev.verilistarih)
            viewHolder.itemView.findViewById<TextView>(R.id.odevteslimtarihi).text = ApplicationUtils.getDateAsText(odev.teslimtarih)
            viewHolder.itemView.findViewById<TextView>(R.id.odevders).text = odev.dersad
            viewHolder.itemView.findViewById<TextView>(R.id.odevdurum).text = odev.durum
            viewHolder.itemView.findViewById<TextView>(R.id.odevbaslik).text = odev.baslik

            // Matches by substring: a status such as "Kontrol edildi" gets the checked colour and
            // icon, while "Kontrol edilmedi" does not contain "edildi" and falls to the else
            // branch, as does any other text.
            if (odev.durum.contains("edildi")) {
                viewHolder.itemView.findViewById<TextView>(R.id.odevdurum).setTextColor(viewHolder.itemView.resources.getColor(R.color.odevyapildi))
                viewHolder.itemView.findViewById<ImageView>(R.id.imgVw_odevDurum).setImageDrawable(viewHolder.itemView.resources.getDrawable(R.drawable.tamyapildi))
            } else {
                viewHolder.itemView.findViewById<TextView>(R.id.odevdurum).setTextColor(viewHolder.itemView.resources.getColor(R.color.odevkontroledilmedi))
                viewHolder.itemView.findViewById<ImageView>(R.id.imgVw_odevDurum).setImageDrawable(viewHolder.itemView.resources.getDrawable(R.drawable.kontroledilmedi))
            }

            val imageButton = viewHolder.itemView.findViewById<ImageButton>(R.id.imgbtn_menu)
            imageButton.setOnClickListener { view ->
                ApplicationUtils.writeLog("DA_OOF", "imgbtn_menu.OnClick")
                // i is the position this row was bound at and stays in the listener until the row
                // is bound again, which is why deleting a row rebinds the rows after it.
                controlItemClick.OnListItemClicked(i)
            }
            // Rows are recycled, so without this each bind would append another description
            // block, and a row without one would keep the previous homework's.
            viewHolder.itemView.findViewById<LinearLayout>(R.id.ll_expansion_ogrenciveli_container).removeAllViews()
            // Collapses without animation so a recycled row does not open still expanded from the
            // previous homework.
            layout.collapse(false)
            if (odev.aciklama.isNotEmpty()) {
                // A placeholder Odev carries only the description and file path, the two fields
                // addLayout reads.
                addLayout(context, viewHolder.itemView, Odev(1, "", "", "", "", "", "", odev.aciklama, odev.dosya, ""))
                // Removing before adding stops the same layout from being registered twice when
                // this item is bound again.
                expansionsCollection.remove(layout)
                expansionsCollection.add(layout)
                expansionsCollection.openOnlyOne = true
            }
        }

        override fun unbind(viewHolder: GroupieViewHolder) {
            super.unbind(viewHolder)
            // Unregisters the layout so the collection does not keep a view that may next be bound
            // to another item.
            expansionsCollection.remove(viewHolder.itemView.findViewById(R.id.expansionLayoutOdevler))
        }
    }

    /**
     * Reads the current class, lesson, status and dates and requests matching homework; nothing is
     * requested while either class or lesson is still null. The response replaces both odevList
     * and the adapter contents, and a null or empty response leaves the list empty.
     */
    private fun OdevleriGetir() {
        // A spinner with no item returns null, so the previous selection is kept.
        selectedSinif = requireView().findViewById<Spinner>(R.id.spinner_sinif).selectedItem as? Sinif ?: selectedSinif
        selectedDers = requireView().findViewById<Spinner>(R.id.spinner_ders).selectedItem as? Ders ?: selectedDers
        var kontrolStr = requireView().findViewById<Spinner>(R.id.spinner_kontrol).selectedItem.toString()
        // Index 1 of getDateWithName is the form sent to the API, while the date fields show index
        // 2.
        var selectedBasTarihStr = ApplicationUtils.getDateWithName(selectedBasTarihCalendar.time)[1]
        var selectedBitTarihStr = ApplicationUtils.getDateWithName(selectedBitTarihCalendar.time)[1]
        if(selectedSinif != null && selectedDers != null) {
            // "Hepsi" means no status filter and is sent as an empty string.
            if(kontrolStr == "Hepsi") kontrolStr = ""
            ApiRequests.ogretmenOdevGetirWithFilter(selectedSinif!!.id_sinif.toInt(), selectedBasTarihStr, selectedBitTarihStr, selectedDers!!.id_ders, kontrolStr, requireActivity()) {
                // Both are cleared first so a new response replaces the previous rows instead of
                // appending to them.
                odevList.clear()
                ogretmenodevAdapter.clear()
                if (it?.size != 0 && it != null) {
                    odevList.addAll(it!!)
                        for (i in 0 until odevList.size) {
                            // Each entry gets one group in the same order, keeping adapter
                            // position equal to odevList index; with three homeworks, positions 0
                            // to 2 map to odevList[0] to odevList[2].
                            ogretmenodevAdapter.add(
                                OdevItem(
                                    odevList[i],
                                    OdevDosyaListener(this),
                                    OdevSilListener(this),
                                    OdevKontrolListener(this)
                                )
                            )
                        }
                }
            }
        }
    }

    /**
     * Requests the lessons for the class currently shown in the class spinner, refills the lesson
     * spinner and selects its first lesson. Nothing happens when the spinner holds no Sinif or its
     * id is null. On the first successful load it also fetches homework.
     */
    private fun dersleriGetir() {
        requireView().findViewById<Spinner>(R.id.spinner_sinif).selectedItem.let { rawSinif ->
            if(rawSinif is Sinif) {
                rawSinif.id_sinif?.let {sinif_id ->
                    ApiRequests.ogretmenDersListesiGetir(sinif_id.toInt(), requireContext()) {
                        dersList.clear()
                        // The view != null check skips the spinner update when the view was
                        // destroyed before the response, since requireView would throw then;
                        // dersList is cleared either way.
                        if (it!= null && it.size != 0 && view != null) {
                            dersList.addAll(it)
                            // A new class always resets the lesson to the first one returned, so
                            // OdevleriGetir filters by that lesson until the user picks another.
                            selectedDers = dersList.first()
                            dersListAdapter.updateItems(dersList.toTypedArray())
                            val adapter = requireView().findViewById<Spinner>(R.id.spinner_ders).adapter as? MyArrayAdapter<Ders>
                            if (adapter != null) {
                                val pos = adapter.getPosition(selectedDers)
                                requireView().findViewById<Spinner>(R.id.spinner_ders).onItemSelectedListener = null
                                requireView().findViewById<Spinner>(R.id.spinner_ders).setSelection(pos)
                                requireView().findViewById<Spinner>(R.id.spinner_ders).onItemSelectedListener = sprDersOnItemSelectedListener()

                                if(isFirstOpen){
                                    OdevleriGetir()
                                    isFirstOpen = false
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Slides the filter card up and the add button down, each by its own height, so both move off
     * their laid-out positions; showBars moves them back to zero.
     */
    private fun hideBars() {
        requireView().findViewById<CardView>(R.id.ll_spinner).animate()
            .translationY((-requireView().findViewById<CardView>(R.id.ll_spinner).height.toFloat())).setInterpolator(
                AccelerateInterpolator(2f)
            ).start()
        requireView().findViewById<MaterialButton>(R.id.btn_odevEkle).animate()
            .translationY(requireView().findViewById<MaterialButton>(R.id.btn_odevEkle).height.toFloat()).setInterpolator(
                AccelerateInterpolator(2f)
            ).start()
    }

    // initial date filter
    private fun initBastarih() {
        // Shows the stored start date and opens a date picker preset to it. It runs on every
        // filter-panel open, resetting the text to the stored calendar.
        var etxt_basTarih = requireView().findViewById<EditText>(R.id.etxt_bastarih)
        etxt_basTarih.setText(ApplicationUtils.getDateWithName(selectedBasTarihCalendar.time)[2])
        requireView().findViewById<EditText>(R.id.etxt_bastarih).setOnClickListener { view ->
            val year = selectedBasTarihCalendar.get(Calendar.YEAR)
            val month = selectedBasTarihCalendar.get(Calendar.MONTH)
            val day = selectedBasTarihCalendar.get(Calendar.DAY_OF_MONTH)
            DatePickerDialog(view.context, { _, y, m, d ->
                val newCal = Calendar.getInstance()
                // DatePicker months are zero-based like Calendar.MONTH, so m goes into set
                // unchanged; set changes only the date, so the new calendar keeps the current time
                // of day.
                newCal.set(y, m, d)
                // Equal times are allowed; only a start strictly after the end is refused with a
                // dialog, and the stored start stays unchanged.
                if (newCal.timeInMillis > selectedBitTarihCalendar.timeInMillis) {
                    AppUtils.showDialog(view.context, "Uyarı", "Başlangıç tarihi bitiş tarihinden sonra olamaz!", false, "Tamam")
                } else {
                    requireView().findViewById<EditText>(R.id.etxt_bastarih).setText(ApplicationUtils.getDateWithName(newCal.time)[2])
                    // The new date is only stored; homework is fetched with it when the filter
                    // button is pressed.
                    selectedBasTarihCalendar = newCal
                }
            }, year, month, day).show()
        }
    }

    // initial date filter for bittarih
    private fun initBittarih() {
        // Mirror of initBastarih for the end date: a picked end earlier than the start is refused,
        // and an accepted one is only stored until the next fetch.
        var etxt_bitTarih = requireView().findViewById<EditText>(R.id.etxt_bittarih)
        etxt_bitTarih.setText(ApplicationUtils.getDateWithName(selectedBitTarihCalendar.time)[2])
        requireView().findViewById<EditText>(R.id.etxt_bittarih).setOnClickListener() { view ->
            val year = selectedBitTarihCalendar.get(Calendar.YEAR)
            val month = selectedBitTarihCalendar.get(Calendar.MONTH)
            val day = selectedBitTarihCalendar.get(Calendar.DAY_OF_MONTH)
            DatePickerDialog(view.context, { _, y, m, d ->
                val newCal = Calendar.getInstance()
                newCal.set(y, m, d)
                if (selectedBasTarihCalendar.timeInMillis > newCal.timeInMillis) {
                    AppUtils.showDialog(view.context, "Uyarı", "Bitiş tarihi başlangıç tarihinden önce olamaz!", false, "Tamam")
                } else {
                    requireView().findViewById<EditText>(R.id.etxt_bittarih).setText(ApplicationUtils.getDateWithName(newCal.time)[2])
                    selectedBitTarihCalendar = newCal
                }
            }, year, month, day).show()
        }
    }

    /**
     * Hides the filter panel and sets the default range from one month before now to one month
     * after. initSpinners runs last, so the spinner adapters exist before siniflariGetir uses
     * them.
     */
    private fun initFilters() {
        requireView().findViewById<LinearLayoutCompat>(R.id.ll_filtreler).visibility = View.GONE
        selectedBasTarihCalendar = Calendar.getInstance()
        selectedBasTarihCalendar.add(Calendar.MONTH, -1)
        selectedBitTarihCalendar = Calendar.getInstance()
        selectedBitTarihCalendar.add(Calendar.MONTH, +1)
        initSpinners()
    }

    // initialize homework list
    private fun initOdevRecyclerList() {
        // Attaches the fragment-owned adapter and a MyRecyclerScroll whose hide and show callbacks
        // slide the filter card and add button out and back.
        requireView().findViewById<RecyclerView>(R.id.rcv_odevlerliste).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.rcv_odevlerliste).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rcv_odevlerliste).adapter = ogretmenodevAdapter
        requireView().findViewById<RecyclerView>(R.id.rcv_odevlerliste).addOnScrollListener(object : MyRecyclerScroll() {
            override fun hide() {
                hideBars()
            }

            override fun show() {
                showBars()
            }
        })
    }

    /**
     * Creates fresh spinner adapters for this view. The class and lesson adapters wrap new local
     * lists, not the sinifList and dersList fields, so updateItems copies the fields' contents
     * into them. Choosing a class reloads lessons, while the status spinner's listener ignores
     * changes, so its value is read only when OdevleriGetir runs.
     */
    private fun initSpinners() {
        val sinifList = mutableListOf<Sinif>()
        sinifListAdapter = MyArrayAdapter(requireActivity(), sinifList)
        val dersList = mutableListOf<Ders>()
        dersListAdapter = MyArrayAdapter(requireActivity(), dersList)
        // The "Hepsi" text must match the check in OdevleriGetir, which sends it as an empty
        // status filter.
        val kontrolList: MutableList<String> = mutableListOf("Hepsi", "Kontrol edilebilir", "Kontrol edildi", "Kontrol edilmedi")
        kontrolListAdapter = MyArrayAdapter(requireActivity(), kontrolList)
        requireView().findViewById<Spinner>(R.id.spinner_sinif).adapter = sinifListAdapter
        requireView().findViewById<Spinner>(R.id.spinner_ders).adapter = dersListAdapter
        requireView().findViewById<Spinner>(R.id.spinner_kontrol).adapter = kontrolListAdapter
        // clicked sinif listener
        requireView().findViewById<Spinner>(R.id.spinner_sinif).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Stores the choice before dersleriGetir, which reads the spinner itself and then
                // resets the lesson to the first one of the new class.
                selectedSinif = requireView().findViewById<Spinner>(R.id.spinner_sinif).selectedItem as? Sinif ?: selectedSinif
                dersleriGetir()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
        // clicked ders listener
        requireView().findViewById<Spinner>(R.id.spinner_ders).onItemSelectedListener = sprDersOnItemSelectedListener()
        // clicked kontrol listener
        requireView().findViewById<Spinner>(R.id.spinner_kontrol).onItemSelectedListener = KontrolSpinnerListener()
    }

    private fun initSwipeRefreshLayout() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.srl_ogr_odev).setOnRefreshListener {
            OdevleriGetir()
            // isRefreshing is cleared as soon as OdevleriGetir returns, not when its callback
            // delivers the rows.
            requireView().findViewById<SwipeRefreshLayout>(R.id.srl_ogr_odev).isRefreshing = false
        }
    }

    /**
     * Brings the filter panel in line with stored state: it restores or requests the classes,
     * shows the stored dates and reselects the status, then wires the panel buttons. It runs once
     * from init and again each time the panel is opened. Applying fetches homework and hides the
     * panel; closing only hides it and leaves the list as it was.
     */
    private fun odevleriFiltrele() {
        siniflariGetir()
        initBastarih()
        initBittarih()
        spinnerKontrolInit()
        requireView().findViewById<MaterialButton>(R.id.btn_filter).setOnClickListener() {
            OdevleriGetir()
            requireView().findViewById<LinearLayoutCompat>(R.id.ll_filtreler).visibility = View.GONE
        }
        requireView().findViewById<MaterialButton>(R.id.btn_kapat).setOnClickListener() {
            requireView().findViewById<LinearLayoutCompat>(R.id.ll_filtreler).visibility = View.GONE
        }
    }

    private fun showBars() {
        requireView().findViewById<CardView>(R.id.ll_spinner).animate()
            .translationY(0f).setInterpolator(
                DecelerateInterpolator(2f)
            ).start()
        requireView().findViewById<MaterialButton>(R.id.btn_odevEkle).animate()
            .translationY(0f).setInterpolator(
                DecelerateInterpolator(2f)
            ).start()
    }

    /**
     * With cached classes and a selected class, it restores the class spinner from the cache and
     * loads that class's lessons without requesting classes. Otherwise it requests the classes,
     * caches them, selects the first and calls itself again, which then takes the cached path. On
     * first open the cache is empty, so the request fills it, selectedSinif becomes the first
     * class and the second call selects position 0.
     */
    private fun siniflariGetir() {
        if (sinifList.isNotEmpty()) {
            // Copies the cache into this view's adapter, which starts empty after initSpinners.
            sinifListAdapter.updateItems(sinifList.toTypedArray())
            val sinif = selectedSinif
            if (sinif != null) {
                val adapter = requireView().findViewById<Spinner>(R.id.spinner_sinif).adapter as? MyArrayAdapter<Sinif>
                if (adapter != null) {
                    val pos = adapter.getPosition(sinif)
                    requireView().findViewById<Spinner>(R.id.spinner_sinif).setSelection(pos)
                    dersleriGetir()
                    return
                }
                // Reached only when the spinner's adapter is not a MyArrayAdapter; execution then
                // falls through to a new request.
                print("seçili sınıf bulunamadı")
            }
        }
        ApiRequests.ogretmenSiniflariGetir(requireActivity()) {
            sinifList.clear()
            // A null or empty response leaves the cache empty and the spinner unchanged.
            if (it == null || it.size == 0) return@ogretmenSiniflariGetir

            sinifList.addAll(it!!)
            selectedSinif = sinifList.first()
            // a screen left before the answer shows the kept classes when it comes back
            if (view != null) siniflariGetir()
        }
    }

    /**
     * Looks up the position of the status text already selected and selects that position again;
     * on a fresh view that is "Hepsi" at position 0.
     */
    private fun spinnerKontrolInit() {
        val selectedStr = requireView().findViewById<Spinner>(R.id.spinner_kontrol).selectedItem as? String
        if (selectedStr != null) {
            val adapter = requireView().findViewById<Spinner>(R.id.spinner_kontrol).adapter as? MyArrayAdapter<String>
            if (adapter != null) {
                val pos = adapter.getPosition(selectedStr)
                requireView().findViewById<Spinner>(R.id.spinner_kontrol).setSelection(pos)
            }
        }
    }

    /**
     * Builds the lesson spinner listener, which only stores the picked lesson; homework is not
     * fetched again until the filter button or a pull to refresh.
     */
    private fun sprDersOnItemSelectedListener(): AdapterView.OnItemSelectedListener {
        return object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                selectedDers = requireView().findViewById<Spinner>(R.id.spinner_ders).selectedItem as? Ders ?: selectedDers
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
    }

    /**
     * Order matters: initFilters creates the calendars and spinner adapters that odevleriFiltrele
     * and its helpers read, so it must run before the final odevleriFiltrele call.
     */
    fun init() {
        initSwipeRefreshLayout()
        // initialize homework list
        initOdevRecyclerList()
        // initial date filter
        initFilters()
        // Opening the panel reruns odevleriFiltrele, so the panel shows the stored class, dates
        // and status.
        requireView().findViewById<MaterialButton>(R.id.btn_Filtrele).setOnClickListener() {
            requireView().findViewById<LinearLayoutCompat>(R.id.ll_filtreler).visibility = View.VISIBLE
            odevleriFiltrele()
        }
        requireView().findViewById<MaterialButton>(R.id.btn_odevEkle).setOnClickListener {
            startActivity(Intent(requireView().findViewById<MaterialButton>(R.id.btn_odevEkle).context, OdevEditActivity::class.java))
        }
        odevleriFiltrele()

    }
    /**
     * updateItems edits the same list object passed to the ArrayAdapter constructor and then calls
     * notifyDataSetChanged; each row shows the item's toString(), and getPosition finds items by
     * equals.
     */
    class MyArrayAdapter<T>(context: Context, list: MutableList<T>) : ArrayAdapter<T>(context, R.layout.spinner_list_item, list) {
        var list = list
        fun updateItems(newList: Array<T>) {
            list.clear()
            list.addAll(newList)
            notifyDataSetChanged()
        }
    }

    override fun onResume() {
        super.onResume()
        // Shows the bars again in case scrolling had slid them away before the screen was left.
        showBars()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

}
