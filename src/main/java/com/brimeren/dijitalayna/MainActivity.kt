/*
 * The app's main screen shows one fragment at a time in a container and routes menu codes,
 * notification taps and toolbar actions to it. onCreate first asks the server for the user's menu
 * through getUserMenu, which merges it with the stored default menu of the selected user type and
 * writes the result back to SessionManager. Only then does it open the home screen, or the screen
 * named by the notification that launched the activity. Menu codes go through changeScreen to
 * setFragmentToContainer, or to the QR login scanner. Two toolbar badges keep unread counts in
 * fields that the decrease methods lower and redraw on the UI thread.
 */
package com.brimeren.dijitalayna

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.badge.BadgeUtils
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import com.brimeren.dijitalayna.activities.QrScanner
import com.brimeren.dijitalayna.api.ApiRequests
import com.brimeren.dijitalayna.base.BaseApplication
import com.brimeren.dijitalayna.base.session.SessionManager
import com.brimeren.dijitalayna.base.session.UserType
import com.brimeren.dijitalayna.firebase.NotificationMgr
import com.brimeren.dijitalayna.fragments.AnasayfaFragment
import com.brimeren.dijitalayna.fragments.BildirimFragment
import com.brimeren.dijitalayna.fragments.CalendarFragment
import com.brimeren.dijitalayna.fragments.DersProgramFragment
import com.brimeren.dijitalayna.fragments.GecmisAramalarFragment
import com.brimeren.dijitalayna.fragments.KullaniciIleGirisFragment
import com.brimeren.dijitalayna.fragments.MessageFragment
import com.brimeren.dijitalayna.fragments.OgrenciOdevlerFragment
import com.brimeren.dijitalayna.fragments.OgrenciOgretmenFragment
import com.brimeren.dijitalayna.fragments.OgrenciSinavSonuclariFragment
import com.brimeren.dijitalayna.fragments.OgretmenOdevlerFragment
import com.brimeren.dijitalayna.fragments.OgretmenOgrencilerFragment
import com.brimeren.dijitalayna.fragments.ProfilFragment
import com.brimeren.dijitalayna.fragments.SubeOgrencilerFragment
import com.brimeren.dijitalayna.models.Menu
import com.brimeren.dijitalayna.utils.ApplicationUtils
import com.brimeren.dijitalayna.utils.UpdateChecker
import com.quavatra.techlib.optimisations.BatteryOptimisations
import com.quavatra.techlib.utils.AppUtils
import com.quavatra.techlib.utils.AppsEnum

class MainActivity : AppCompatActivity() {
    private val TAG = "DA_MainActivity"
    private lateinit var fm: FragmentManager

    private lateinit var viewModel: MainViewModel

    lateinit var bildirimBadge: BadgeDrawable
    /**
     * Last unread notification count shown on the badge; it starts at 0 and is lowered by one per
     * decreaseBildirimBadgeCount call, never below 0.
     */
    var bildirimLastBadgeCount: Int = 0

    lateinit var mesajBadge: BadgeDrawable
    var mesajLastBadgeCount: Int = 0

    /**
     * Registered as a property initializer because activity result launchers must be registered
     * before the activity is started. Contents are null when the scan is cancelled, and then
     * nothing is sent.
     */
    private val loginQrScanLauncher = registerForActivityResult(ScanContract()) { result ->
        if (result.contents != null) {
            val qrCode = result.contents

            // The scanned text is sent to the server, and `success == true` counts both false and
            // null as a failed login.
            ApiRequests.qrDogrula(this, qrCode) { success ->
                if (success == true) {
                    AppUtils.showDialog(this, "Bilgi", "Giriş işlemi başarılı", false, "Tamam")
                } else {
                    AppUtils.showDialog(this, "Hata", "Giriş işlemi başarısız", false, "Tamam")
                }
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ApplicationUtils.writeLog(TAG, "->onCreate()")

        setContentView(R.layout.activity_main)

        // Scoped to this activity, so the same ViewModel survives configuration changes.
        viewModel = ViewModelProvider(this)[MainViewModel::class.java]

        observeLiveData()

        // Runs only when a user with a tcKimlikNo is in the session; the result is only logged and
        // does not block startup.
        SessionManager.getCurrentUser()?.tcKimlikNo?.let { tcKimlikNo ->
            NotificationMgr.updateOneSignalUniqueId(tcKimlikNo) { success, error ->
                Log.i(TAG, "updateOneSignalUniqueId() success: $success, error: $error");
            }
        }

        // Set before initToolbar and before the options menu is inflated, so the badge methods can
        // find the menu item views on this toolbar.
        setSupportActionBar(findViewById<Toolbar>(R.id.bToolbar))
        initToolbar()

        fm = supportFragmentManager;

        val selectedUserType = SessionManager.getSelectedUserType(this);

        // Without a selected user type, onCreate stops after the dialog, so no menu is loaded, no
        // fragment is shown and no badges are created.
        if(selectedUserType == null) {
            AppUtils.showDialog(this, "Hata", "Kullanıcınıza ait menu bulunmamaktadır.", false, "Tamam")
            return;
        }

        version = applicationContext.packageManager.getPackageInfo(packageName, 0).versionName

        // The first screen is chosen only after the menu request finishes, whether it succeeded or
        // not. A null code from the launch intent opens "001" (AnasayfaFragment); any other code
        // is checked against the user's menu first.
        getUserMenu {
            NotificationMgr.notifyClickIntentCheck(intent) { menuCode ->
                if(menuCode == null) {
                    changeScreen("001")
                } else {
                    changeScreenFromNotification(menuCode)
                }
            }
        }

        // The badges are created only here, so the update and decrease badge methods must not run
        // unless this branch ran first.
        if(BaseApplication.isDigitalAyna()) {
            getBildirimCount()
            getMesajCount()
        }
    }

    /** The home toolbar: the user's name and role, the profile logo, and a tap that opens the profile. */
    fun initToolbar() {
        // The title is whatever the current user's toString returns.
        findViewById<Toolbar>(R.id.bToolbar).title = SessionManager.getCurrentUser().toString()

        // A failure while reading the selected type's yetkiad is only logged, so the logo and
        // click listener below are still set.
        try {
            findViewById<Toolbar>(R.id.bToolbar).subtitle = SessionManager.getSelectedUserType(this).yetkiad
        } catch (e: Exception) {
            AppUtils.writeEx(TAG, "onCreate() Toolbar.subtitle ex:", e)
        }
        findViewById<Toolbar>(R.id.bToolbar).setLogo(R.drawable.ic_stat_profil)

        // A tap anywhere on the toolbar opens ProfilFragment and adds it to the back stack.
        findViewById<Toolbar>(R.id.bToolbar).setOnClickListener {
            view: View -> setFragmentToContainer(ProfilFragment(), true)
        }
    }

    private fun observeLiveData() {
    }

    override fun onCreateOptionsMenu(menu: android.view.Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Returns true for every item, including ids this method does not handle.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            R.id.menu_message -> {
                setFragmentToContainer(MessageFragment(), true)
            }
            R.id.menu_notification -> {
                setFragmentToContainer(BildirimFragment(), true)
            }
        }

        return true
    }

    override fun onResume() {
        AppUtils.writeLog(TAG, "->onResume() registerForegroundNotifications()")

        // The handler is registered on each resume. The dialog gets a "Git" button only when the
        // notification carries a menu id, and pressing it routes through the same menu check used
        // for launch intents.
        NotificationMgr.registerForegroundNotifications(this, { message, menuId, parametre ->
            AppUtils.writeLog(TAG, "registerForegroundNotifications() onReceived() message: $message, menuId: $menuId, parametre: $parametre")

            AppUtils.showDialog(this, "Bildirim", message, menuId != null, menuId?.let { "Git" }) { action ->
                if(action) {
                    if (menuId != null) {
                        changeScreenFromNotification(menuId)
                    }
                }
            }
        })

        super.onResume()

        // The update check and the battery optimisation check both run on every resume, not just
        // on first start.
        UpdateChecker.checkUpdate(this)

        // The app variant picks which app enum the battery optimisation check is done for.
        val batteryOptimisations = BatteryOptimisations()
        if(BaseApplication.isDigitalAyna()) {
            batteryOptimisations.checkBatteryOptimisation(this, AppsEnum.DIGITAL_AYNA)
        } else {
            batteryOptimisations.checkBatteryOptimisation(this, AppsEnum.ERA_INTRANET)
        }
    }

    override fun onStart() {
        super.onStart()

        AppUtils.writeLog(TAG, "->onStart()")

        NotificationMgr.onStart(this)
    }

    override fun onPause() {
        // NotificationMgr is told about pause and stop before super runs, and about start after
        // super in onStart.
        NotificationMgr.onPause(this)

        super.onPause()

        AppUtils.writeLog(TAG, "->onPause()")
    }

    override fun onStop() {
        NotificationMgr.onStop(this)

        super.onStop()

        AppUtils.writeLog(TAG, "->onStop()")
    }

    /**
     * Linear scan of back stack entry names; setFragmentToContainer names each entry after the
     * fragment's class name, so this matches any instance of the same class.
     */
    private fun isFragmentInBackstack(fragmentManager: FragmentManager, fragmentTagName: String): Boolean {
        for (fragmentIndex in 0 until fragmentManager.backStackEntryCount) {
            if (fragmentTagName == fragmentManager.getBackStackEntryAt(fragmentIndex).getName()) {
                return true
            }
        }

        return false
    }

    /**
     * The toolbar up arrow behaves exactly like the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    private lateinit var version: String

    /**
     * A code is opened only if it appears among the current user's menuItems; otherwise, or when
     * there is no user, BildirimFragment ("100") opens instead. For example, a notification for
     * "099002" opens BildirimFragment when the user has no menu item with that code.
     */
    fun changeScreenFromNotification(menuCode: String) {
        val currentUser = SessionManager.getCurrentUser()

        var menuAvailable = false;
        for (menu in currentUser?.menuItems ?: emptyList()) {
            if(menuCode == menu.menuCode) {
                menuAvailable = true;
            }
        }

        AppUtils.writeLog(TAG, "changeScreenFromNotification() ->changeScreen()")

        if(menuAvailable) {
            changeScreen(menuCode);
        } else {
            changeScreen("100");
        }
    }

    /**
     * Maps a menu code to a screen. "099001" and "099008" open the same fragment, and any code not
     * listed, null included, only shows a long toast.
     */
    fun changeScreen(menuCode: String?) {
        ApplicationUtils.writeLog(TAG, "->changeScreen(menuKod: $menuCode)")

        val selectedUserType = SessionManager.getSelectedUserType(this)
        when(menuCode) {
            "001" -> {
                setFragmentToContainer(AnasayfaFragment(), true)
            }
            "100" -> {
                setFragmentToContainer(BildirimFragment(), true)
            }
            "099001", "099008" -> {
                setFragmentToContainer(DersProgramFragment(), true)
            }
            "099002" -> {
                setFragmentToContainer(OgretmenOdevlerFragment(), true)
            }
            "099003" -> {
                setFragmentToContainer(CalendarFragment(), true)
            }
            "099006" -> {
                setFragmentToContainer(OgrenciOgretmenFragment(), true)
            }
            "099007" -> {
                setFragmentToContainer(OgrenciSinavSonuclariFragment(), true)
            }
            "099009" -> {
                setFragmentToContainer(OgrenciOdevlerFragment(), true)
            }
            "099010" -> {
                setFragmentToContainer(OgretmenOgrencilerFragment(), true)
            }
            "099011" -> {
                setFragmentToContainer(KullaniciIleGirisFragment(), true)
            }
            "099012" -> {
                setFragmentToContainer(GecmisAramalarFragment(), true)
            }
            "099013" -> {
                setFragmentToContainer(SubeOgrencilerFragment(), true)
            }
            "999999" -> {
                // This code opens the camera scanner instead of a fragment; its result arrives in
                // loginQrScanLauncher.
                openQrCodeLogin()
            }
            else -> {
                Toast.makeText(this, "Bu sayfa görüntülenememektedir. Uygulamanın yeni bir versiyonu ile bu sayfa kullanılabilir olacaktır.", Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun openQrCodeLogin() {
        // Without a usable camera, a dialog is shown and no scan starts.
        if(ApplicationUtils.isCameraAvailable(this)) {
            val options = ScanOptions()
            options.setDesiredBarcodeFormats(ScanOptions.QR_CODE);

            // These extras are put into the capture intent for the scanner activity to read.
            options.addExtra("PROMPT_MESSAGE", "Web sayfasındaki qr kodu dikdörtgenin içine yerleştiriniz")
            options.addExtra("SCAN_CAMERA_ID", 0)
            options.addExtra("BEEP_ENABLED", false)
            options.addExtra("SCAN_ORIENTATION_LOCKED", true)
            options.addExtra("BARCODE_IMAGE_ENABLED", true)
            // The scan runs in the app's own QrScanner activity instead of the library's default
            // one.
            options.setCaptureActivity(QrScanner::class.java)
            loginQrScanLauncher.launch(options)
        } else {
            AppUtils.showDialog(this, "Hata", "Cihazınızda arka kamera kullanılamıyor!", false, "Tamam")
        }
    }

    /**
     * Merges the server menu with the selected type's default menu. With server [A, B, C] and
     * default [B, D], menuList becomes [A, C, QR login, (a QR item in non-DigitalAyna builds), B,
     * D]. Duplicates are then dropped, so defaults come last and each item appears once, judged by
     * Menu equality.
     */
    fun getUserMenu(isCompleted: () -> Unit) {
        AppUtils.writeLog(TAG, "->getUserMenu()")

        ApiRequests.menuGetir(this) { menu ->
            val currentUser = SessionManager.getCurrentUser()
            val defaultMenu = SessionManager.getSelectedUserType(this).menu
            val menuList: MutableList<Menu> = ArrayList();

            if(menu != null) {
                // Keeps only server items that are missing from the stored default menu. If the
                // selected type has no default menu, every server item is kept.
                for (menuItem in menu) {
                    if (defaultMenu == null || !defaultMenu.contains(menuItem)) {
                        menuList.add(menuItem)
                    }
                }

                // The QR login item is added whenever the server returned a menu, in every app
                // variant.
                menuList.add(Menu(999999, "QR İle Giriş", "999999"));
                // Outside DigitalAyna, a second QR item is added: YEMEKCI users get code "999997"
                // and every other group gets "999998".
                if (!BaseApplication.isDigitalAyna()) {
                    if(SessionManager.getSelectedUserType(this).idYetkigrup == UserType.YEMEKCI) {
                        menuList.add(Menu(999997, "QR Okut", "999997"));
                    } else {
                        menuList.add(Menu(999998, "QR Üret", "999998"));
                    }
                }

                if (defaultMenu != null) {
                    menuList.addAll(defaultMenu)
                }
                // Remove duplicates while keeping the order
                val combineList: List<Menu> = LinkedHashSet(menuList).toList();

                // The merged list replaces the selected type's menu in the session, if a type is
                // selected.
                SessionManager.getSelectedUserType()?.menu = combineList;

                // Finds the user's permission entry whose group id matches the selected type, so
                // the stored user carries the merged menu too. Without a break in the loop, the
                // last matching index wins.
                if(currentUser?.yetkiler != null) {
                    var userTypeIndex = -1;
                    val userTypeCount = currentUser.yetkiler!!.size;
                    for (index in 0..<userTypeCount) {
                        val userTypeId = currentUser.yetkiler!![index].idYetkigrup

                        val selectedType = SessionManager.getSelectedUserType()
                        if (selectedType != null) {
                            if (userTypeId == selectedType.idYetkigrup) {
                                userTypeIndex = index;
                            }
                        }
                    }
                    if(userTypeIndex != -1) {
                        currentUser.yetkiler!![userTypeIndex].menu = combineList;
                    }
                }
            }

            // The user is saved even when the server returned no menu, and in that case it is
            // unchanged.
            SessionManager.setCurrentUser(currentUser)

            // The callback always runs, including after a failed request, so startup always goes
            // on to choose a first screen.
            isCompleted();
        }
    }

    /**
     * Three cases: an already added instance is shown; a fragment of the same class found in the
     * back stack is brought back by popping to its entry; otherwise the container is replaced.
     */
    fun setFragmentToContainer(fragment: Fragment, addToBackstack: Boolean) {
        val fragmentTagName = fragment.javaClass.name

        val fragmentManager = supportFragmentManager
        if (fragment.isAdded) { // if the fragment is already in container
            val ft = fragmentManager.beginTransaction()
            ft.show(fragment)
        } else if (isFragmentInBackstack(fragmentManager, fragmentTagName)) {
            // Flag 0 pops the entries above the named one but keeps that entry, so its fragment
            // ends up on top.
            fragmentManager.popBackStackImmediate(fragmentTagName, 0)
            println("isbackstack $fragmentTagName")
        } else { // fragment needs to be added to frame container
            println("is NOTTT backstack $fragmentTagName")
            val ft = fragmentManager.beginTransaction()
            ft.replace(R.id.container_body, fragment)
            // Add the transaction to the back stack if needed.
            if (addToBackstack) {
                val fragments = supportFragmentManager.fragments
                // When the container is empty, the first fragment is not added to the back stack,
                // so pressing back from the first screen does not pop to an empty container.
                if (fragments.isNotEmpty()) {
                    ft.addToBackStack(fragmentTagName)
                }
            }
            // Commit the transaction
            ft.commitAllowingStateLoss()
        }
    }

    private fun getBildirimCount() {
        // The badge is created before the request, so the update methods always have a badge
        // object. A null count leaves it unattached.
        bildirimBadge = BadgeDrawable.create(this)
        ApiRequests.okunmayanBildirimSayisi(this) { bildirimSayisi ->
            if(bildirimSayisi != null) {
                this.bildirimLastBadgeCount = bildirimSayisi
                updateBildirimBadgeCount(this.bildirimLastBadgeCount)
            }
        }
    }

    private fun getMesajCount() {
        mesajBadge = BadgeDrawable.create(this)
        ApiRequests.okunmayanMesajSayisi(this) { mesajSayisi ->
            if(mesajSayisi != null) {
                this.mesajLastBadgeCount = mesajSayisi
                updateMesajBadgeCount(this.mesajLastBadgeCount)
            }
        }
    }

    /**
     * Suppresses the opt-in lint check on BadgeUtils' experimental attach and detach calls.
     */
    @SuppressLint("UnsafeOptInUsageError")
    fun updateBildirimBadgeCount(bildirimSayisi: Int) {
        // Server callbacks may arrive off the main thread, so view work is posted to the UI
        // thread. A count of 3 attaches a badge showing 3, and a count of 0 detaches it.
        runOnUiThread {
            bildirimBadge.number = bildirimSayisi
            if (bildirimSayisi > 0) {
                BadgeUtils.attachBadgeDrawable(bildirimBadge, findViewById<Toolbar>(R.id.bToolbar), R.id.menu_notification)
            } else {
                BadgeUtils.detachBadgeDrawable(bildirimBadge, findViewById<Toolbar>(R.id.bToolbar), R.id.menu_notification);
            }
        }
    }

    @SuppressLint("UnsafeOptInUsageError")
    fun updateMesajBadgeCount(mesajSayisi: Int) {
        runOnUiThread {
            mesajBadge.number = mesajSayisi
            if (mesajSayisi > 0) {
                BadgeUtils.attachBadgeDrawable(mesajBadge, findViewById<Toolbar>(R.id.bToolbar), R.id.menu_message)
            } else {
                BadgeUtils.detachBadgeDrawable(mesajBadge, findViewById<Toolbar>(R.id.bToolbar), R.id.menu_message);
            }
        }
    }

    /**
     * At 0 the count stays 0, but the badge is still redrawn, which detaches it.
     */
    fun decreaseBildirimBadgeCount() {
        if(bildirimLastBadgeCount > 0) {
            bildirimLastBadgeCount -= 1;
        }

        updateBildirimBadgeCount(bildirimLastBadgeCount)
    }

    fun decreaseMesajBadgeCount() {
        if(mesajLastBadgeCount > 0) {
            mesajLastBadgeCount -= 1;
        }

        updateMesajBadgeCount(mesajLastBadgeCount)
    }

    companion object {
        /**
         * Lives in the companion object, so the list is shared by all instances and survives
         * activity recreation within the process.
         */
        var bannerImageUris : MutableList<String> = mutableListOf(
            "https://cdn.school-portal.example/Upload/feae9b4e-ebbb-68f8-6ed5-ae56c26f576f-banner-03.jpg"
        );
    }
}
