/*
 * Builds the form for adding or editing an Etkinlik record with a name, a description, start and
 * end dates and a colour, and sends it through ApiRequests. onViewCreated wires up the save
 * button, the colour picker and the two date pickers. If CalendarFragment.preparedEtkinlik is set,
 * it fills the form from that record, keeps its id and then clears the shared value. The pickers
 * store the chosen Calendars and hex colour in fields, and each date picker refuses a pick that
 * would put the start after the end. Saving checks that no field is empty and asks for
 * confirmation. It then updates or adds depending on CalendarFragment.isEditMode, and after a true
 * response it clears the form and pops the back stack.
 */
package com.brimeren.dijitalayna.fragments

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.widget.EditText
import com.flask.colorpicker.ColorPickerView
import com.flask.colorpicker.builder.ColorPickerDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.brimeren.dijitalayna.R
import com.brimeren.dijitalayna.api.ApiRequests
import com.brimeren.dijitalayna.base.BaseFragment
import com.brimeren.dijitalayna.utils.ApplicationUtils
import com.quavatra.techlib.utils.AppUtils
import java.util.Calendar

@SuppressLint("UseSwitchCompatOrMaterialCode")
class EtkinlikOlusturFragment : BaseFragment(), View.OnLongClickListener,
    View.OnClickListener {
    /**
     * Read once, when the fragment instance is created; its year, month and day seed the picker
     * defaults below.
     */
    private val c = Calendar.getInstance()
    /**
     * These picker start values are shared by both date pickers. A picker overwrites them from its
     * own selected date when it has one; otherwise it opens on whatever they last held, which can
     * be the date the other picker last loaded.
     */
    private var mYear = c.get(Calendar.YEAR)
    private var mMonth = c.get(Calendar.MONTH)
    private var mDay = c.get(Calendar.DAY_OF_MONTH)
    /**
     * These are the selected start and end days. Each picker checks its pick against the other
     * one's value, and a null value means no check is made.
     */
    private var selectedBasTarih: Calendar? = null
    private var selectedBitTarih: Calendar? = null
    /**
     * Set only from a prefilled record in onViewCreated. The update path dereferences it with !!,
     * so edit mode without a prefill throws NullPointerException.
     */
    private var currentEtkinlikId: Int? = null
    /**
     * Holds the colour as #RRGGBB text, set by the picker or the prefill. formValidate refuses a
     * null or empty value.
     */
    private var selectedColor: String? = null

    override fun title(): String {
        return "Etkinlik Oluştur"
    }

    override fun layoutRes(): Int {
        return R.layout.fragment_etkinlik_olustur
    }

    override fun onClick(v: View) {
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Clears only the shared prepared record and the four text fields. selectedColor, the selected
     * dates and currentEtkinlikId keep their values.
     */
    fun ResetFormData(){
        CalendarFragment.preparedEtkinlik = null
        requireView().findViewById<EditText>(R.id.etxt_etkinlikAdi).setText("")
        requireView().findViewById<EditText>(R.id.etxt_etkinlikAciklama).setText("")
        requireView().findViewById<EditText>(R.id.etxt_bastarih).setText("")
        requireView().findViewById<EditText>(R.id.etxt_bittarih).setText("")
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    }

    /**
     * Takes an ARGB int, such as the one the picker's OK button passes.
     */
    private fun changeBtnBackgroundColor(hexColor:Int){
        requireView().findViewById<View>(R.id.btn_selectColor).setBackgroundColor(hexColor)
    }

    /**
     * Returns false at the first empty text field, checked in the order name, description, start,
     * end, and then for a missing colour. Only emptiness is tested, so whitespace-only text passes
     * and the date text is never parsed.
     */
    private fun formValidate():Boolean{

        requireView().findViewById<EditText>(R.id.etxt_etkinlikAdi).text.let {
            if(it == null || it.isEmpty()){
                return false
            }
        }

        requireView().findViewById<EditText>(R.id.etxt_etkinlikAciklama).text.let {
            if(it == null || it.isEmpty()){
                return false
            }
        }

        requireView().findViewById<EditText>(R.id.etxt_bastarih).text.let {
            if(it == null || it.isEmpty()){
                return false
            }
        }
        requireView().findViewById<EditText>(R.id.etxt_bittarih).text.let {
            if(it == null || it.isEmpty()){
                return false
            }
        }

        selectedColor.let {
            if(it.isNullOrEmpty()){
                return false
            }
        }
        return true
    }

    private fun hexToIntColor(hexColor: String): Int {
        val alpha = Integer.parseInt(hexColor.substring(0, 2), 16) shl 24
        val red = Integer.parseInt(hexColor.substring(2), 16)
        return alpha + red
    }

    /**
     * Masks off the alpha byte and prints the RGB part as six upper-case hex digits. For example,
     * 0xFF2492B6 becomes 0x2492B6 and then "#2492B6". Zero-padding keeps dark colours six digits
     * long, so 0xFF0000FF gives "#0000FF".
     */
    private fun intToHexColor(colorInt: Int): String {
        return String.format("#%06X", colorInt and 0xFFFFFF)
    }

    private fun saveEtkinlik(){
        // Both branches read the field values only inside the confirmation callback, so the text
        // present when the user confirms is what gets sent.
        if(formValidate()){
            if(CalendarFragment.isEditMode){
                AppUtils.showDialog(requireActivity(),"Uyarı","Etkinlik güncellenecektir, devam etmek istiyor musunuz?",true,"Tamam",{
                    if(it){
                        ApiRequests.etkinlikGuncelle(
                            idEtkinlik = this.currentEtkinlikId!!,
                            ad = requireView().findViewById<EditText>(R.id.etxt_etkinlikAdi).text.toString(),
                            aciklama = requireView().findViewById<EditText>(R.id.etxt_etkinlikAciklama).text.toString(),
                            basTarih = requireView().findViewById<EditText>(R.id.etxt_bastarih).text.toString(),
                            bitTarih = requireView().findViewById<EditText>(R.id.etxt_bittarih).text.toString(),
                            renk = this.selectedColor!!,
                            context = requireActivity(),
                            responseListener = {
                                if(it != null && it){
                                    // Reached only when the response is true. A false or null
                                    // response shows no message and leaves the form filled.
                                    AppUtils.showDialog(requireActivity(),"Bilgi","Güncelleme başarılı.",false,"Tamam",{
                                        ResetFormData()
                                        // The pop is posted to the UI thread whichever thread runs
                                        // the dialog callback, and activity?. turns it into a
                                        // no-op once the fragment is detached.
                                        activity?.runOnUiThread {
                                            activity?.supportFragmentManager?.popBackStack()
                                        }
                                    })
                                }
                            }
                        )
                    }
                })
            }
            else{
                AppUtils.showDialog(requireActivity(),"Uyarı","Etkinlik kayıt edilecek, devam etmek istiyor musunuz?",true,"Tamam",{
                    if(it){
                        // Same flow as the update branch but with no id, so a new record is
                        // requested.
                        ApiRequests.etkinlikEkle(
                            ad = requireView().findViewById<EditText>(R.id.etxt_etkinlikAdi).text.toString(),
                            aciklama = requireView().findViewById<EditText>(R.id.etxt_etkinlikAciklama).text.toString(),
                            basTarih = requireView().findViewById<EditText>(R.id.etxt_bastarih).text.toString(),
                            bitTarih = requireView().findViewById<EditText>(R.id.etxt_bittarih).text.toString(),
                            renk = this.selectedColor!!,
                            context = requireActivity(),
                            responseListener = {
                                if(it != null && it){
                                    AppUtils.showDialog(requireActivity(),"Bilgi","Kayıt başarılı.",false,"Tamam",{
                                        ResetFormData()
                                        activity?.runOnUiThread {
                                            activity?.supportFragmentManager?.popBackStack()
                                        }
                                    })
                                }
                            }
                        )
                    }
                })
            }

        }
        else{
            // Shown for any failed check in formValidate, without naming which field was empty.
            AppUtils.showDialog(requireActivity(),"Uyarı","Tüm alanları doldurduğunuza emin olunuz!",false,"Tamam")
        }
    }


    override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(rootView, savedInstanceState)
        // The save button only starts saveEtkinlik; validation and confirmation happen there.
        requireView().findViewById<FloatingActionButton>(R.id.fab_etkinlikolustur)?.let {
            it.setOnClickListener{
                saveEtkinlik()
            }
        }

        var colorPickerTitle = "Renk Seçiniz"
        var colorCancel = "İptal"
        var colorOk = "Tamam"

        requireView().findViewById<View>(R.id.btn_selectColor)?.let {
            it.setOnClickListener {
                // The picker starts on the default colour when nothing is chosen, but that default
                // is not written to selectedColor. Cancel keeps the colour chosen before.
                val previousColor = selectedColor
                // Each pick on the wheel is written to selectedColor at once as #RRGGBB, so OK
                // only repaints the button with the ARGB int the picker hands over.
                ColorPickerDialogBuilder
                    .with(context)
                    .setTitle(colorPickerTitle)
                    .initialColor(Color.parseColor(selectedColor ?: "#2492b6"))
                    .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                    .noSliders()
                    .density(12)
                    .setOnColorSelectedListener { selectedColor = intToHexColor(it) }
                    .setPositiveButton(colorOk) { _,i,_ ->
                        changeBtnBackgroundColor(i)
                    }
                    .setNegativeButton(colorCancel) { _,_ ->
                        selectedColor = previousColor
                    }
                    .build()
                    .show()
            }
        }

        // Runs only when another screen has stored a record to edit. The raw date text is shown as
        // stored, while the parsed Calendars feed the picker checks.
        CalendarFragment.preparedEtkinlik?.let {
            currentEtkinlikId = it.id
            requireView().findViewById<EditText>(R.id.etxt_bastarih).setText(it.basTarih)
            requireView().findViewById<EditText>(R.id.etxt_bittarih).setText(it.bitTarih)

            // Dash separation is tried first; if it does not give exactly three parts, slash
            // separation is used instead.
            var splittedBasTarih = it.basTarih!!.split("-")
            if(splittedBasTarih.size != 3){
                splittedBasTarih = it.basTarih!!.split("/")
            }
            // Parts are taken in year, month (1-based, so one less for Calendar), day order. A non-numeric part throws
            // NumberFormatException, and fewer than three parts after the fallback throws
            // IndexOutOfBoundsException.
            val basTarih = Calendar.getInstance().apply {
                set(splittedBasTarih[0].toInt(),splittedBasTarih[1].toInt() - 1,splittedBasTarih[2].toInt())
            }
            selectedBasTarih = basTarih

            var splittedBitTarih = it.bitTarih!!.split("-")
            if(splittedBitTarih.size != 3){
                splittedBitTarih = it.bitTarih!!.split("/")
            }
            val bitTarih = Calendar.getInstance().apply {
                set(splittedBitTarih[0].toInt(),splittedBitTarih[1].toInt() - 1,splittedBitTarih[2].toInt())
            }
            selectedBitTarih = bitTarih

            requireView().findViewById<EditText>(R.id.etxt_etkinlikAdi).setText(it.ad)
            requireView().findViewById<EditText>(R.id.etxt_etkinlikAciklama).setText(it.aciklama)
            // A record without a colour gets the same default the picker starts from, so
            // formValidate passes for it.
            selectedColor = it.renk ?: "#2492b6"
            requireView().findViewById<View>(R.id.btn_selectColor).setBackgroundColor(Color.parseColor(selectedColor!!))

            // The record is consumed once: a later onViewCreated finds null and opens an empty
            // form, while this instance keeps currentEtkinlikId.
            CalendarFragment.preparedEtkinlik = null
        }

        // Opens a picker on the current start, or on the shared defaults, and checks the pick
        // against the end date.
        requireView().findViewById<EditText>(R.id.etxt_bastarih).setOnClickListener {
            selectedBasTarih?.let {
                mYear = it.get(Calendar.YEAR)
                mMonth = it.get(Calendar.MONTH)
                mDay = it.get(Calendar.DAY_OF_MONTH)
            }

            val datePickerDialog = DatePickerDialog(
                it.context,
                { view, year, monthOfYear, dayOfMonth ->
                    val newDate = Calendar.getInstance()
                    // DatePickerDialog months are zero-based like Calendar's, so monthOfYear is
                    // passed on unchanged.
                    newDate.set(year, monthOfYear, dayOfMonth)

                    selectedBitTarih?.let {bit ->
                        val prandevuGun = ApplicationUtils.getDateAsString(bit.time, "yyyyMMdd")
                        // Eight-digit yyyyMMdd strings all have the same length, so they sort in
                        // the same order as the days themselves and a plain string comparison is
                        // enough.
                        val newRandevuGun = ApplicationUtils.getDateAsString(newDate.time, "yyyyMMdd")
                        // Compares the days alone, whatever time of day each Calendar was created
                        // with, so a start on the end's day is taken. A start after the end is
                        // rejected, and both the field and selectedBasTarih stay unchanged.
                        if (newRandevuGun > prandevuGun) {
                            AppUtils.showDialog(it.context,"Uyarı","Başlangıç tarihi bitiş tarihinden sonra olamaz!",false,"Tamam")
                        }
                        else { // tarihler uygun ise
                            // The field shows the second element returned by getDateWithName, not
                            // the yyyyMMdd form.
                            var date = ApplicationUtils.getDateWithName(newDate.time)
                            requireView().findViewById<EditText>(R.id.etxt_bastarih).setText(date[1])
                            selectedBasTarih = newDate
                        }
                    } ?: run {
                        // With no end date chosen yet, any start is accepted without a check.
                        var date = ApplicationUtils.getDateWithName(newDate.time)
                        requireView().findViewById<EditText>(R.id.etxt_bastarih).setText(date[1])
                        selectedBasTarih = newDate
                    }

                }, mYear, mMonth, mDay
            )
            datePickerDialog.show()
        }

        // Mirrors the start field and checks the pick against the start date.
        requireView().findViewById<EditText>(R.id.etxt_bittarih).setOnClickListener {
            selectedBitTarih?.let {
                mYear = it.get(Calendar.YEAR)
                mMonth = it.get(Calendar.MONTH)
                mDay = it.get(Calendar.DAY_OF_MONTH)
            }

            val datePickerDialog = DatePickerDialog(
                it.context,
                { view, year, monthOfYear, dayOfMonth ->
                    val newDate = Calendar.getInstance()
                    // Only the date parts are replaced; the time of day stays as
                    // Calendar.getInstance created it.
                    newDate.set(year, monthOfYear, dayOfMonth)

                    selectedBasTarih?.let {bas ->
                        val pbasGun = ApplicationUtils.getDateAsString(bas.time, "yyyyMMdd")
                        val nbasGun = ApplicationUtils.getDateAsString(newDate.time, "yyyyMMdd")
                        // Mirrors the start picker: an end before the current start's day is
                        // rejected, and the previous end date is kept.
                        if (pbasGun > nbasGun) {
                            AppUtils.showDialog(it.context,"Uyarı","Bitiş tarihi başlangıç tarihinden önce olamaz!",false,"Tamam")
                        }
                        else { // tarihler uygun ise
                            var date = ApplicationUtils.getDateWithName(newDate.time)
                            requireView().findViewById<EditText>(R.id.etxt_bittarih).setText(date[1])
                            selectedBitTarih = newDate
                        }
                    } ?: run {
                        // With no start date chosen yet, any end is accepted without a check.
                        var date = ApplicationUtils.getDateWithName(newDate.time)
                        requireView().findViewById<EditText>(R.id.etxt_bittarih).setText(date[1])
                        selectedBitTarih = newDate
                    }

                }, mYear, mMonth, mDay
            )
            datePickerDialog.show()
        }
    }

    /**
     * Returning true reports every long click as handled.
     */
    override fun onLongClick(v: View): Boolean {
        return true
    }

    override fun controller(): String {
        return "Etkinlik"
    }
}
