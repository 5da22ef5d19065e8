/*
 * Profile screen: it fills in the name, email and active role from SessionManager, shows one radio
 * button per role the logged-in user holds, and checks the active one. Picking another role stores
 * it in SessionManager and replaces the container with AnasayfaFragment through
 * navigateToAnasayfa. For the VELI role it also shows the selected student and a single-choice
 * dialog that changes SessionManager.selectedOgrenci. The rest of the setup wires the auto-start
 * permission button, the version label, two hidden click counters that show a device-id dialog,
 * and logout.
 */
package com.brimeren.dijitalayna.fragments

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.lifecycle.viewmodel.CreationExtras

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.brimeren.dijitalayna.MainActivity
import com.brimeren.dijitalayna.R
import com.brimeren.dijitalayna.activities.LoginActivity
import com.brimeren.dijitalayna.base.BaseApplication
import com.brimeren.dijitalayna.base.BaseFragment
import com.brimeren.dijitalayna.base.session.SessionManager
import com.brimeren.dijitalayna.base.session.UserType
import com.quavatra.techlib.optimisations.AutoStartPermissionHelper
import com.quavatra.techlib.utils.AppUtils
import com.quavatra.techlib.utils.AppsEnum

class ProfilFragment() : BaseFragment() {
    private val TAG = "DA_ProfilFragment"

    /**
     * The steps run in a fixed order: the role is written to SessionManager and the menu-refresh
     * flag is set before the new AnasayfaFragment is created and handed to MainActivity, so both
     * are in place when that fragment is shown.
     */
    private fun navigateToAnasayfa(context: Context, type: UserType){
        notifyForChanges(context, type)
        AnasayfaFragment.setRefreshMenu(true)
        (activity as MainActivity).setFragmentToContainer(
            AnasayfaFragment(),
            true
        )
    }

    /**
     * Returning CreationExtras.Empty means ViewModels built by this fragment's default factory get
     * no extras from it, such as its arguments Bundle.
     */
    override val defaultViewModelCreationExtras: CreationExtras get() {
        return CreationExtras.Empty
    }

    override fun title(): String {
        return "Profil"
    }

    override fun layoutRes(): Int {
        return R.layout.fragment_profil
    }

    override fun controller(): String {
        return "-"
    }

    /**
     * Saves kulTip as the active role, then reads the active role back through the context-based
     * getter. When that role is VELI, it resets the selected student to the first entry of
     * currentUser.veliogrenci. Switching to VELI therefore needs a logged-in user with at least
     * one student, because a null currentUser or an empty list throws here.
     */
    fun notifyForChanges(context:Context, kulTip:UserType){
        SessionManager.setSelectedUserType(kulTip)
        val selectedUserType = SessionManager.getSelectedUserType(context)
        if(selectedUserType!=null){
            if(selectedUserType.idYetkigrup== UserType.VELI) {
                SessionManager.selectedOgrenci = SessionManager.currentUser!!.veliogrenci[0]
            }
        }

    }

    /**
     * Shows SessionManager.selectedOgrenci through its toString(). requireView() throws when the
     * fragment has no view, so this must run while the view exists, as it does in onViewCreated
     * and in the dialog callback.
     */
    fun ogrencidegistir(){
        val tvSecilenOgrenci = requireView().findViewById<TextView>(R.id.secilenogrenci)
        tvSecilenOgrenci.setText(SessionManager.selectedOgrenci.toString())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tvAdsoyad = requireView().findViewById<TextView>(R.id.id_adsoyad)
        // If currentUser is null, toString() on the null reference gives the text "null", while
        // the email line below simply gets a null text.
        tvAdsoyad.text = SessionManager.currentUser.toString()
        val tvMail = requireView().findViewById<TextView>(R.id.id_mail)
        tvMail.text = SessionManager.currentUser?.email
        val tvYetki = requireView().findViewById<TextView>(R.id.id_yetki)
        val selectedUserType = SessionManager.getSelectedUserType(requireContext())

        tvYetki.text = selectedUserType.yetkiad
        // Reveals a radio for each role entry the user holds. Roles missing from yetkiler keep the
        // visibility set in the layout, and group ids outside these seven cases are ignored
        // because the when has no else branch.
        if(SessionManager.currentUser?.yetkiler.isNullOrEmpty().not()) {
            SessionManager.currentUser?.yetkiler!!.forEach {
                when (it.idYetkigrup) {
                    UserType.OGRETMEN -> {
                        requireView().findViewById<RadioButton>(R.id.rdb_ogretmen).visibility =
                            View.VISIBLE
                    }

                    UserType.EGITIMDANISMANI -> {
                        requireView().findViewById<RadioButton>(R.id.rdb_egitimdanismani).visibility =
                            View.VISIBLE
                    }

                    UserType.REHBEROGRETMEN -> {
                        requireView().findViewById<RadioButton>(R.id.rdb_rehberogretmen).visibility =
                            View.VISIBLE
                    }

                    UserType.OGRENCI -> {
                        requireView().findViewById<RadioButton>(R.id.rdb_ogrenci).visibility =
                            View.VISIBLE

                    }

                    UserType.VELI -> {
                        requireView().findViewById<RadioButton>(R.id.rdb_veli).visibility =
                            View.VISIBLE

                    }

                    UserType.GENELYONETICI -> {
                        requireView().findViewById<RadioButton>(R.id.rdb_genelyonetici).visibility =
                            View.VISIBLE

                    }

                    UserType.SUBEMUDURU -> {
                        requireView().findViewById<RadioButton>(R.id.rdb_subemuduru).visibility =
                            View.VISIBLE

                    }
                }
            }
        }
        // Checks the radio for the active role so the screen opens with the current choice marked;
        // it reads the same getter as the role label above.
        when(SessionManager.getSelectedUserType(requireContext()).idYetkigrup){
            UserType.OGRETMEN ->{
                requireView().findViewById<RadioButton>(R.id.rdb_ogretmen).isChecked = true
            }
            UserType.EGITIMDANISMANI ->{
                requireView().findViewById<RadioButton>(R.id.rdb_egitimdanismani).isChecked = true
            }
            UserType.REHBEROGRETMEN ->{
                requireView().findViewById<RadioButton>(R.id.rdb_rehberogretmen).isChecked = true
            }
            UserType.OGRENCI ->{
                requireView().findViewById<RadioButton>(R.id.rdb_ogrenci).isChecked = true
            }
            UserType.VELI ->{
                requireView().findViewById<RadioButton>(R.id.rdb_veli).isChecked = true
            }
            UserType.GENELYONETICI ->{
                requireView().findViewById<RadioButton>(R.id.rdb_genelyonetici).isChecked = true
            }
            UserType.SUBEMUDURU ->{
                requireView().findViewById<RadioButton>(R.id.rdb_subemuduru).isChecked = true
            }
        }
        // Each radio looks up the user's role entry that has its group id. singleOrNull yields
        // null when there is no match or more than one match, and then the click changes nothing.
        // Otherwise the role is applied and the screen moves to AnasayfaFragment.
        requireView().findViewById<RadioButton>(R.id.rdb_ogretmen).setOnClickListener {
            SessionManager.currentUser?.yetkiler?.singleOrNull { it.idYetkigrup == UserType.OGRETMEN }
                ?.let { ob -> navigateToAnasayfa(view.context, ob) }
        }
        requireView().findViewById<RadioButton>(R.id.rdb_genelyonetici).setOnClickListener {
            SessionManager.currentUser?.yetkiler?.singleOrNull { it.idYetkigrup == UserType.GENELYONETICI }
                ?.let { ob -> navigateToAnasayfa(view.context, ob) }
        }
        requireView().findViewById<RadioButton>(R.id.rdb_ogrenci).setOnClickListener {
            SessionManager.currentUser?.yetkiler?.singleOrNull { it.idYetkigrup == UserType.OGRENCI }
                ?.let { ob -> navigateToAnasayfa(view.context, ob) }
        }
        requireView().findViewById<RadioButton>(R.id.rdb_veli).setOnClickListener {
            SessionManager.currentUser?.yetkiler?.singleOrNull { it.idYetkigrup == UserType.VELI }
                ?.let { ob -> navigateToAnasayfa(view.context, ob) }
        }
        requireView().findViewById<RadioButton>(R.id.rdb_subemuduru).setOnClickListener {
            SessionManager.currentUser?.yetkiler?.singleOrNull { it.idYetkigrup == UserType.SUBEMUDURU }
                ?.let { ob -> navigateToAnasayfa(view.context, ob) }
        }
        requireView().findViewById<RadioButton>(R.id.rdb_rehberogretmen).setOnClickListener {
            SessionManager.currentUser?.yetkiler?.singleOrNull { it.idYetkigrup == UserType.REHBEROGRETMEN }
                ?.let { ob -> navigateToAnasayfa(view.context, ob) }
        }
        requireView().findViewById<RadioButton>(R.id.rdb_egitimdanismani).setOnClickListener {
            SessionManager.currentUser?.yetkiler?.singleOrNull { it.idYetkigrup == UserType.EGITIMDANISMANI }
                ?.let { ob -> navigateToAnasayfa(view.context, ob) }
        }
        // The student section appears only while the active role is VELI. The label is filled once
        // here and again after each pick in the dialog.
        if(SessionManager.getSelectedUserType(requireContext()).idYetkigrup == UserType.VELI) {
            requireView().findViewById<LinearLayout>(R.id.veliogrencileri).visibility =
                View.VISIBLE
            ogrencidegistir()
            requireView().findViewById<Button>(R.id.ogrencilerim).setOnClickListener {

                // Names are added in veliogrenci order, so the index the dialog returns maps
                // straight back to the same student entry.
                val ogrencilist = mutableListOf<String>()
                SessionManager.currentUser!!.veliogrenci.forEach {
                    ogrencilist.add("${it.ad} ${it.soyad}")
                }
                //dialog
                MaterialDialog(view.context).show {
                    listItemsSingleChoice(
                        items = ogrencilist
                    ) { dialog, index, text ->
                        SessionManager.selectedOgrenci =
                            SessionManager.currentUser!!.veliogrenci[index]
                        ogrencidegistir()
                    }
                }
            }
        }
        //arkaplanda calis
            val autoStartPermissionHelper = AutoStartPermissionHelper()
            // The permission button is wired only when the helper reports an auto-start setting
            // for this device; otherwise it is hidden. The AppsEnum value passed follows
            // BaseApplication.isDigitalAyna(), the same switch used for the version prefix.
            if (autoStartPermissionHelper.isAutoStartPermissionAvailable(requireActivity())) {
                val btnNotifyMain = requireView().findViewById<Button>(R.id.btn_notify_main)
                btnNotifyMain?.setOnClickListener { view2 ->
                    if (BaseApplication.isDigitalAyna()) {
                        autoStartPermissionHelper.showAutoStartPermissionDialog(requireActivity(),true, AppsEnum.DIGITAL_AYNA)
                    } else {
                        autoStartPermissionHelper.showAutoStartPermissionDialog(requireActivity(),true, AppsEnum.ERA_INTRANET)
                    }
                }
            } else {
                val btnNotifyMain = requireView().findViewById<Button>(R.id.btn_notify_main)
                btnNotifyMain?.visibility = View.GONE
            }

        // The label shows this prefix followed by AppUtils.getAppVersion. If that call throws
        // NameNotFoundException, the error is logged and the label is hidden.
        val versionPrefix = if (BaseApplication.isDigitalAyna()) "Digital Ayna v" else "Era Intranet v"
        try {
            val tvVersionInfo = requireView().findViewById<TextView>(R.id.tv_versionInfo)
            tvVersionInfo?.let {
                tvVersionInfo.text = versionPrefix + AppUtils.getAppVersion(requireContext().applicationContext);
            }
        } catch (e: PackageManager.NameNotFoundException) {
            AppUtils.writeEx(TAG, "onViewCreated() ex: ", e)
            val tvVersionInfo = requireView().findViewById<TextView>(R.id.tv_versionInfo)
            tvVersionInfo?.visibility = View.GONE
        }
        // The counter lives in the listener's closure, so it keeps its value across clicks for
        // this view. Trace: clicks 1 to 5 raise it from 0 to 5. On click 6 it is above 4, so it
        // resets to 0, the dialog shows, and the increment leaves it at 1. After that, a dialog
        // comes every fifth click. The dialog appears only when getDeviceId returns non-null, and
        // it also shows the user's tcKimlikNo.
        var countVersionInfoClick = 0
        //Sürüm bilgisine 5 kez tıklanınca aygıt numarasını göster
        val tvVersionInfo2 = requireView().findViewById<TextView>(R.id.tv_versionInfo)
        tvVersionInfo2?.setOnClickListener(View.OnClickListener {
            if (countVersionInfoClick > 4) {
                countVersionInfoClick = 0;

                try {
                    val deviceId = AppUtils.getDeviceId(requireContext().applicationContext)
                    deviceId?.run {
                        AppUtils.showDialog(requireActivity(), "INFO", "d: $deviceId\nt: " + SessionManager.currentUser?.tcKimlikNo);
                    }
                } catch (ex: java.lang.Exception) {
                    AppUtils.writeEx(TAG, "onViewCreated() versionInfo ex: ", ex)
                }
            }
            countVersionInfoClick++
        })
        // Clears the session, then starts LoginActivity with CLEAR_TASK and NEW_TASK. The existing
        // task, including this screen, is cleared, so Back cannot return to it.
        requireView().findViewById<Button>(R.id.btncikis).setOnClickListener {
            SessionManager.logoutUser(view.context)
        startActivity(
            LoginActivity.GetStartIntent(view.context)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        )
        }
            try {
                // Uses the same click-count pattern as the version label, on the session label
                // id_oturum, with its own counter. Exceptions inside a click are logged or dropped
                // rather than thrown.
                var countOturumClick: Int = 0
                view.findViewById<TextView>(R.id.id_oturum)?.setOnClickListener(View.OnClickListener {
                    try {
                        if (countOturumClick > 4) {
                            countOturumClick = 0
                            try {
                                val deviceId = AppUtils.getDeviceId(requireContext().applicationContext)
                                deviceId?.run {
                                    AppUtils.showDialog(requireActivity(), "INFO", "d: $deviceId\nt: " + SessionManager.currentUser?.tcKimlikNo, null)
                                }
                            } catch (ex: java.lang.Exception) {
                                // The message is logged only when it is non-null, but the stack
                                // trace is printed in every case.
                                val message = ex.message
                                if (message != null) {
                                    Log.e(TAG, "onCreate() deviceId ex: $message")
                                }
                                ex.printStackTrace()
                            }
                        }
                        countOturumClick++
                    } catch (ex: java.lang.Exception) {
                    }
                })
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }


    }
}
