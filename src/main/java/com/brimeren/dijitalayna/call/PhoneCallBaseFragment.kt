/*
 * Runs a phone call from a fragment and records its outcome through the API. onViewCreated creates
 * the CallManager, and onActivityCreated then fills the caller-number spinner, registers the
 * call-state listener and loads the call-status list. A call goes from the reason dialog to the
 * number confirmation, then to the READ_PHONE_STATE permission and startCall. When the call ends,
 * the listener opens the result dialog, which saves through aramaKaydet or CallManager.saveCall.
 * All steps share state through callManager's fields (fromPhone, toPhone, idCallReason and others)
 * and the two lists held here.
 */
package com.brimeren.dijitalayna.call

import android.Manifest
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AdapterView
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.fondesa.kpermissions.allGranted
import com.fondesa.kpermissions.extension.permissionsBuilder
import com.fondesa.kpermissions.extension.send
import com.brimeren.dijitalayna.MainActivity
import com.brimeren.dijitalayna.R
import com.brimeren.dijitalayna.api.ApiRequests
import com.brimeren.dijitalayna.base.BaseFragment
import com.brimeren.dijitalayna.base.session.SessionManager
import com.brimeren.dijitalayna.call.model.AramaDurum
import com.brimeren.dijitalayna.call.model.AramaSebep
import com.brimeren.dijitalayna.call.model.KullaniciTelefon
import com.quavatra.techlib.utils.AppUtils

/**
 * Subclasses provide saveState, whose Boolean result is passed to startCall when a call begins.
 */
abstract class PhoneCallBaseFragment : BaseFragment() {
    /**
     * Stays null until onViewCreated runs, so any earlier ?. call on it does nothing.
     */
    var callManager: CallManager? = null
    private val TAG = "DA_PhoneCallBaseFragment"
    /**
     * Holds the last result dialog, so the next call to AramaSonucDialogGoster can dismiss it
     * before opening a new one.
     */
    var mDialog: MaterialDialog? = null
    /**
     * Cleared and refilled from the API each time the reason dialog opens; the index picked in
     * that dialog is looked up in this list.
     */
    val aramaSebepDialogList = ArrayList<AramaSebep>()
    /**
     * Filled in onActivityCreated; until the response arrives, the result dialog's status spinner
     * has no items.
     */
    private val aramaDurumDialogList = ArrayList<AramaDurum>() //spinner için

    /**
     * The API call below takes adsoyadAranan before telefonArayan and subeTel after gorusmeNot, so
     * the arguments are passed in a different order than they are received here.
     */
    fun AramaKaydet(
        telefonArayan: String,
        adsoyadAranan: String,
        telefonAranan: String,
        tcKimIcin: String,
        guid: String,
        idAramadurum: String,
        idAramaSebep: String,
        subeTel: String,
        gorusmeNot: String
    ) {
        ApiRequests.aramaKaydet(
            adsoyadAranan,
            telefonArayan,
            telefonAranan,
            tcKimIcin,
            guid,
            idAramadurum,
            idAramaSebep,
            gorusmeNot,
            subeTel,
            baseActivity,
            "Arama sonucu kaydediliyor",
            "Arama sonucu kaydedilirken beklenmedik bir hata oluştu!"
        ) { onAramaSonuc ->
            if (onAramaSonuc != null) {
                // If the fragment has lost its activity when the response arrives, the lambda
                // returns without a toast; a null result shows nothing either.
                Toast.makeText(baseActivity ?: return@aramaKaydet, "Arama başarıyla kaydedildi.", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * ogrenciTC is only passed through to the reason-list request.
     */
    fun AramaSebebiDialogGoster(ogrenciTC: String) {
        ApiRequests.aramaSebepListele(ogrenciTC, baseActivity) { result ->
            aramaSebepDialogList.clear()
            if (result != null) {
                // With a null result the list stays empty, and the dialog still opens with no
                // items.
                aramaSebepDialogList.addAll(result.toList())
            }
            activity
                ?.let { it1 -> MaterialDialog(it1) }
                ?.title(text = "Arama sebebiniz nedir ?")
                ?.listItems(items = aramaSebepDialogList.map { it.ad }) { dialog, index, text ->
                    callManager?.idCallReason = aramaSebepDialogList[index].idAramaSebep
                    TelefonSecimDialogGöster()
                }
                ?.show()
        }
    }

    /**
     * Called from onCallEnd with the finished call's guid and reason id.
     */
    fun AramaSonucDialogGoster(guid: String, idAramaSebep: String) {
        AppUtils.writeLog(TAG, "->AramaSonucDialogGoster(guid " + guid + ", idAramaSebep: " + idAramaSebep + ")")
        val activity = activity
        if (activity == null) {
            AppUtils.writeEx(TAG, "activity is null!!", null)
            return
        }
        try {
            if (mDialog != null) {
                mDialog!!.dismiss()
                AppUtils.writeLog(TAG, "mDialog.dismiss()")
            }
        } catch (ex: Exception) {
            AppUtils.writeEx(TAG, "mDialog.dismiss() ex:", ex)
        }
        // This local shadows the field; the field is updated only after show() succeeds.
        val mDialog = MaterialDialog(activity)
        val v = mDialog.getLayoutInflater().inflate(R.layout.layout_aramasonuc, null)
        val aramaDurum = v.findViewById<Spinner>(R.id.spinner_aramadurum)
        val etAramaSonuc = v.findViewById<EditText>(R.id.et_aramasonuc)
        // Stays empty until the status spinner reports a selection, and that empty value is what
        // Kaydet sends if nothing is selected.
        var idAramaDurum = "" //aarmaDurum spinnerından seçilen değeri tutmak için
        // With no baseActivity the adapter is null and the spinner stays blank.
        val dataAdapter = baseActivity?.let { ArrayAdapter(it, R.layout.mylistitem, aramaDurumDialogList) }
        aramaDurum?.adapter = dataAdapter
        aramaDurum?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>, view: View?, i: Int, l: Long) {
                val secilenDurum = adapterView.getItemAtPosition(i) as AramaDurum
                idAramaDurum = "" + secilenDurum.idaramadurum
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }
        mDialog.title(text = "Arama Sonuç")
            .config["md.custom_view_no_vertical_padding"] = false
        mDialog.view.contentLayout.addCustomView(null, v, false, false)
        val selectedUserType = SessionManager.getSelectedUserType(baseActivity!!)
        // yetki grubu 100 olan kullanıcılar için "Kaydet ve Randevu Ekle" butonu
        if (selectedUserType != null && selectedUserType.idYetkigrup == 100) {
            // Unlike Kaydet, this button sends the fixed status "2" instead of the spinner choice
            // and passes no reason id; on success it switches the main activity to screen "030".
            mDialog.neutralButton(text = "Kaydet ve Randevu Ekle") {
                if (callManager?.fromPhone.isNullOrEmpty() || callManager?.toPhone.isNullOrEmpty()) {
                    Toast.makeText(activity, "Lütfen telefon numaranızdan ve öğrenci seçimi yaptığınızdan emin olun.", Toast.LENGTH_LONG).show()
                    return@neutralButton
                }
                callManager?.saveCall(guid, "2", etAramaSonuc.text.toString()) { _ ->
                    Toast.makeText(activity, "Arama başarıyla kaydedildi.", Toast.LENGTH_LONG).show()
                    if (baseActivity != null) {
                        AppUtils.writeLog(TAG, "AramaSonucDialogGoster() ->changeScreen()")
                        (baseActivity as MainActivity).changeScreen("030")
                    }
                }
            }
        }
        mDialog.positiveButton(text = "Kaydet") { dialog ->
            if (callManager?.fromPhone.isNullOrEmpty() || callManager?.toPhone.isNullOrEmpty()) {
                Toast.makeText(activity, "Lütfen telefon numaranızdan ve öğrenci seçimi yaptığınızdan emin olun.", Toast.LENGTH_LONG).show()
                return@positiveButton
            }
            // toName, toTcNo and subePhone are forced non-null, so they must already be set on
            // callManager when Kaydet is pressed.
            AramaKaydet(callManager?.fromPhone!!, callManager?.toName!!, callManager?.toPhone!!, callManager?.toTcNo!!, guid, idAramaDurum, idAramaSebep, callManager?.subePhone!!, etAramaSonuc.text.toString())
        }
        // The dialog can't be dismissed with back or an outside touch, so the user has to pick a
        // button.
        mDialog.cancelable(false)
        mDialog.show()
        this.mDialog = mDialog
    }

    /**
     * Fills the caller-number spinner; choosing an entry is the step in this class that sets
     * callManager.fromPhone.
     */
    fun GetKullaniciTelefon() {
        ApiRequests.personelTelefonListele(baseActivity) { result ->
            val activity = activity
            // Shows the warning when there is no number list; a fragment no longer attached shows
            // nothing.
            if (result == null || activity == null) {
                AppUtils.showDialog(
                    activity,
                    "Uyarı",
                    "Kullanıcınıza ait telefon numarası bulunmamaktadır.",
                    false,
                    "Tamam"
                )
                return@personelTelefonListele
            }
            // requireView below throws if the response comes after the fragment's view is
            // destroyed.
            val kullaniciTelefonAdapter = ArrayAdapter(activity, R.layout.listitem_spinner_arama, result)
            val kullaniciTelefonSpinner = requireView().findViewById<Spinner>(R.id.spinner_kullaniciTelefon_arama)
            kullaniciTelefonSpinner?.adapter = kullaniciTelefonAdapter
            val spinItemSelectedListener: AdapterView.OnItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(adapterView: AdapterView<*>, view: View?, i: Int, l: Long) {
                    val secilenTelefon = adapterView.getItemAtPosition(i) as KullaniciTelefon
                    callManager?.fromPhone = secilenTelefon.telefon
                }

                override fun onNothingSelected(adapterView: AdapterView<*>) {}
            }
            kullaniciTelefonSpinner?.onItemSelectedListener = spinItemSelectedListener
        }
    }

    /**
     * The call is only started after the user confirms the number and grants READ_PHONE_STATE; if
     * the permission is denied, nothing happens.
     */
    fun TelefonSecimDialogGöster() {
        val activityTmp = baseActivity
        if (activityTmp == null) {
            return
        }
        // fromPhone is still null if the spinner never reported a selection, for example when the
        // number list did not load.
        if (callManager?.fromPhone == null) {
            AppUtils.showDialog(activityTmp, "Hata", "Sistemde tanımlı telefon numaranız yoktur!", false, "Tamam") { }
            return
        }
        MaterialDialog(activityTmp).show {
            title(text = callManager?.fromPhone + " geçerli numaranız mı?")
            message(text = "Lütfen seçili telefon numaranızın bu cihazda kullandığınız numara olduğundan emin olun.")
            positiveButton(text = "Ara") { _ ->
                val request = permissionsBuilder(Manifest.permission.READ_PHONE_STATE).build()
                request.send { result ->
                    if (result.allGranted()) {
                        // saveState() is evaluated at the moment the call starts.
                        callManager?.startCall(saveState())
                    }
                }
            }
            negativeButton(text = "Vazgeç") {}
        }
    }

    abstract fun saveState(): Boolean
    override fun controller(): String {
        return "Arama"
    }

    /**
     * onActivityCreated runs after onViewCreated, so callManager already exists when the receiver
     * is registered here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        AppUtils.writeLog(TAG, "->onActivityCreated()")
        GetKullaniciTelefon();
        callManager?.registerReceiver(callStateListener());
        // The status list loads in parallel with the number list; neither request waits for the
        // other.
        ApiRequests.aramaDurumListele(baseActivity) { result ->
            aramaDurumDialogList.clear()
            if (result != null) {
                aramaDurumDialogList.addAll(result.toList())
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        AppUtils.writeLog(TAG, "->onDestroy()")
        // Unregisters the receiver that was registered in onActivityCreated.
        callManager?.unregisterReceiver(activity)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppUtils.writeLog(TAG, "->onViewCreated()")
        callManager = CallManager(requireActivity())
    }

    /**
     * Each call builds a new listener object; onCallEnd passes the call's guid and reason id
     * directly to the result dialog.
     */
    fun callStateListener(): CallManager.CallStateListener = object : CallManager.CallStateListener {
        override fun onCallEnd(guid: String, idCallReason: String) {
            AramaSonucDialogGoster(guid, idCallReason)
        }

        override fun onError(reason: String) {
            // If the fragment is detached, the error is dropped without showing a dialog.
            activity?.let { AppUtils.showDialog(it, "Hata", reason, false, "Tamam") }
        }
    }
}
