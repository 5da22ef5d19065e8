/*
 * Fragment screen for picking users. It fills three spinners from API calls (permission group,
 * branch, class), lists the users that match all three, and offers a demo login dialog. Picking a
 * branch starts the class request. The list button reads all three current selections and only
 * sends the user request when each one has a value. The dialog path saves the entered number,
 * opens a different session through the API, moves the current user into the main user and
 * restarts the login activity in a new task.
 */
package com.brimeren.dijitalayna.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brimeren.dijitalayna.R
import com.brimeren.dijitalayna.activities.LoginActivity
import com.brimeren.dijitalayna.adapters.UserLoginAdapter
import com.brimeren.dijitalayna.api.ApiRequests
import com.brimeren.dijitalayna.base.BaseFragment
import com.brimeren.dijitalayna.base.session.SessionManager
import com.brimeren.dijitalayna.base.session.UserType
import com.brimeren.dijitalayna.models.Sinif
import com.brimeren.dijitalayna.models.Sube
import com.quavatra.techlib.utils.AppUtils

class KullaniciIleGirisFragment : BaseFragment() {
    private val TAG: String = "DA_KullaniciIleGirisFragment"
    override fun controller(): String {
        return "-"
    }

    override fun layoutRes(): Int {
        return R.layout.fragment_kullaniciilegiris_anasayfa
    }

    override fun title(): String {
        return "Kullanıcı İle Giriş"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each answer fills its list only while the view still exists: the user may have left.
        ApiRequests.yetkiGruplariGetir(requireActivity()) {
            if (it != null && this@KullaniciIleGirisFragment.view != null) {
                val types = arrayListOf<UserType>()
                it.forEach { t ->
                    if (UserType.contains(t.idYetkigrup)) {
                        types.add(t)
                    }
                }
                val arr = ArrayAdapter(
                    requireActivity(),
                    R.layout.spinner_list_item,
                    types
                )
                requireView().findViewById<Spinner>(R.id.spr_yetkiTips)?.adapter = arr
            }
        }
        ApiRequests.subeleriGetir(requireActivity()) {
            if (it != null && this@KullaniciIleGirisFragment.view != null) {
                val arr = ArrayAdapter(requireActivity(), R.layout.spinner_list_item, it)
                requireView().findViewById<Spinner>(R.id.spr_subes)?.adapter = arr
            }
        }
        // The listener is set right away, but the branch adapter arrives later. When that adapter
        // is set and its first item becomes selected, Android calls onItemSelected, so classes
        // load for the first branch with no user action.
        requireView().findViewById<Spinner>(R.id.spr_subes).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    p0: AdapterView<*>?,
                    p1: View?,
                    p2: Int,
                    p3: Long
                ) {
                    // The branch is read from the spinner's current selection rather than from the
                    // position argument. Each change of branch sends a new class request, and that
                    // request replaces the class adapter.
                    val subeId =
                        (requireView().findViewById<Spinner>(R.id.spr_subes).selectedItem as Sube).idSube
                    ApiRequests.siniflariGetir(subeId, requireActivity()) {
                        if (it != null && this@KullaniciIleGirisFragment.view != null) {
                            val arr = ArrayAdapter(activity!!, R.layout.spinner_list_item, it)
                            requireView().findViewById<Spinner>(R.id.spr_sinifs)?.adapter = arr
                        }
                    }
                }

                override fun onNothingSelected(p0: AdapterView<*>?) {

                }
            }
        requireView().findViewById<RecyclerView>(R.id.rcv_users).setHasFixedSize(true)
        // The layout manager is built from the base activity's application context, which is null
        // if baseActivity is null.
        requireView().findViewById<RecyclerView>(R.id.rcv_users).layoutManager =
            LinearLayoutManager(
                baseActivity?.applicationContext
            )

        requireView().findViewById<Button>(R.id.btn_listusers).setOnClickListener {
            // Safe casts give null when a spinner is missing, still empty because its request has
            // not returned, or holds an item of another type. Any such null leads to the warning
            // dialog below.
            val sinifTipId =
                (requireView().findViewById<Spinner>(R.id.spr_yetkiTips)?.selectedItem as? UserType)?.idYetkigrup
            val subeId =
                (requireView().findViewById<Spinner>(R.id.spr_subes)?.selectedItem as? Sube)?.idSube
            val sinifId =
                (requireView().findViewById<Spinner>(R.id.spr_sinifs)?.selectedItem as? Sinif)?.id_sinif

            if (sinifTipId == null || subeId == null || sinifId == null) {
                AppUtils.showDialog(
                    requireActivity(), "UYARI",
                    "Gerekli seçimleri yaptığınıza emin olunuz!", false, "Tamam"
                )
            } else {
                // The permission group id is sent as a string, after the branch and class ids. The
                // adapter is replaced on every press.
                ApiRequests.kullanicilariGetir(subeId, sinifId, sinifTipId.toString(), requireActivity()) {
                    if (it != null && this@KullaniciIleGirisFragment.view != null) {
                        requireView().findViewById<RecyclerView>(R.id.rcv_users).adapter =
                            UserLoginAdapter(it)
                    }
                }
            }

        }

        requireView().findViewById<Button>(R.id.btn_userloginWithTcNo).setOnClickListener {
            showTcNoGirisDialog()
        }
    }

    @SuppressLint("MissingInflatedId")
    fun showTcNoGirisDialog() {
        // If baseActivity is null, the builder is null and every builder call below does nothing.
        // The cast on the next line would then fail, though.
        val builder = baseActivity?.let { AlertDialog.Builder(it) }
        val inflater = baseActivity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.custom_dialog, null)
        builder?.setView(dialogView)
        // Get custom dialog components
        val dialogInput = dialogView.findViewById<EditText>(R.id.etNote_customdialog)
        // Limits typed input to 11 characters. Together with the trimmed length check below, only
        // input of 10 or 11 trimmed characters is accepted.
        dialogInput.filters = arrayOf(InputFilter.LengthFilter(11))
        // Fills in the last number saved, so a repeat demo login needs no typing.
        SessionManager.lastDemoTcNo?.let { dialogInput.setText(it) }
        builder?.setTitle("Demo Kullanıcı")
        builder?.setMessage("TC numarası giriniz")

        builder?.setPositiveButton(
            "Giriş Yap",
            DialogInterface.OnClickListener { dialogInterface: DialogInterface, i: Int ->

                val text = dialogInput.text.toString()
                // The check uses the trimmed text, but the untrimmed text is what gets saved and
                // sent. For example, " 1234567890" passes and is stored with its leading space.
                if (text.trim().length < 10) {
                    baseActivity?.apply {
                        AppUtils.showDialog(
                            this,
                            "Hata",
                            "Lütfen geçerli bir tcno girin.",
                            false,
                            "Tamam"
                        )
                    }
                    // Leaves the listener before the number is saved or the login request is sent.
                    return@OnClickListener
                }
                // Saved before the request, so the number is filled in next time even if the login
                // does not complete.
                SessionManager.putLastDemoTcNo(text)
                baseActivity?.apply {
                    ApiRequests.farkliOturumAc(this, text){
                        // The order matters: the current user is copied into mainUser before it is
                        // overwritten. Swapping these two lines would lose the original user.
                        SessionManager.mainUser = SessionManager.currentUser
                        SessionManager.currentUser = it
                        // CLEAR_TASK with NEW_TASK removes the existing activities and starts
                        // LoginActivity as the root of a new task, with the UserHasChanged extra
                        // set to true.
                        this@KullaniciIleGirisFragment.startActivity(Intent(baseActivity, LoginActivity::class.java).putExtra("UserHasChanged",true).setFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
                    }
                }
                // Runs right after the request is started; it does not wait for the session
                // answer.
                dialogInterface.dismiss()
            })
        builder?.setNegativeButton(
            "İptal",
            DialogInterface.OnClickListener { dialogInterface: DialogInterface, _: Int ->
                dialogInterface.dismiss()
            })
        val alert = builder?.create()
        alert?.show()
    }

    /**
     * ViewModels created through this fragment's default factory get no creation extras, such as
     * the arguments bundle or the application.
     */
    override val defaultViewModelCreationExtras: CreationExtras get() {
        return CreationExtras.Empty
    }
}
