/*
 * Runs the login screen and every route out of it into MainActivity. On creation it first asks
 * APIService.checkOturumFromDeepLink whether the incoming intent carries a session, and otherwise
 * falls back to a user SessionManager already holds or to an update check. Button presses go to
 * StartLoginProcess, which on the first press asks techPassKullaniciMi about the entered name and
 * then either deep-links out or reveals the password field, so a later press takes the
 * loginWithPassword path. Each successful path stores the user in SessionManager, logs a Firebase
 * Analytics select_content event and ends in openMainActivity.
 */
package com.brimeren.dijitalayna.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.google.firebase.analytics.FirebaseAnalytics
import com.brimeren.dijitalayna.MainActivity
import com.brimeren.dijitalayna.R
import com.brimeren.dijitalayna.api.ApiRequests
import com.brimeren.dijitalayna.base.BaseActivity
import com.brimeren.dijitalayna.base.BaseApplication
import com.brimeren.dijitalayna.base.session.SessionManager
import com.brimeren.dijitalayna.base.session.User
import com.brimeren.dijitalayna.utils.UpdateChecker
import com.quavatra.techlib.api.APIService
import com.quavatra.techlib.utils.AppUtils

class LoginActivity : BaseActivity() {

    companion object {
        private const val TAG = "DA_LoginActivity"
        /**
         * onCreate reads a logout boolean from the intent this screen starts with, and
         * openMainActivity reads a notification bundle from it.
         */
        fun GetStartIntent(context: Context) = Intent(context,LoginActivity::class.java)
    }

    /**
     * Logs the same select_content event as the password variant; only content_type LOGIN_OTO
     * tells them apart, and tcNo "123" gives item_id "id-123" and item_name "123".
     */
    internal fun SendAnalyticsLoginUserOto(tcNo: String){
        val bundle = Bundle().apply {
            this.putString("item_id", "id-$tcNo")
            this.putString("item_name", tcNo)
            this.putString("content_type", "LOGIN_OTO")
        }

        val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        firebaseAnalytics.logEvent("select_content", bundle)
    }

    /**
     * onCreate also calls this after a deep-link login, so those logins are counted as
     * LOGIN_USERPASS too.
     */
    internal fun SendAnalyticsLoginUserPassword(tcNo: String){
        val bundle = Bundle().apply {
            this.putString("item_id", "id-$tcNo")
            this.putString("item_name", tcNo)
            this.putString("content_type", "LOGIN_USERPASS")
        }

        val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        firebaseAnalytics.logEvent("select_content", bundle)
    }

     /**
      * Works in two stages keyed on whether the password field is visible: while it is hidden only
      * the username is checked remotely, and once it is shown the same button submits both fields.
      */
     fun StartLoginProcess() {
        // Both inputs are trimmed, so surrounding spaces never count toward the checks below.
        val kullaniciadi = findViewById<EditText>(R.id.edt_username)?.text.toString().trim()
        val sifre = findViewById<EditText>(R.id.edt_password)!!.text.toString().trim()

        // Names of zero or one character are rejected here: "a" stops with a dialog, while "ab"
        // goes on.
        if (kullaniciadi.length <= 1) {
            AppUtils.showDialog(this, "Hata", "Geçersiz kullanıcı adı!", false, "Tamam")
        } else {
            // The password field is only shown once the user turned out not to be a Techpass user
            if (findViewById<EditText>(R.id.edt_password)?.visibility == View.VISIBLE) {
                if (sifre.isEmpty()) {
                    AppUtils.showDialog(this, "Hata", "Geçersiz şifre!", false, "Tamam")
                } else {
                    // A null user from the callback takes the logoutUser branch instead of opening
                    // the main screen.
                    ApiRequests.loginWithPassword(kullaniciadi,sifre,this) { aktarUlasimUser ->
                        aktarUlasimUser?.let { user ->
                            SessionManager.setCurrentUser(user)
                            user.tcKimlikNo?.let {
                                SendAnalyticsLoginUserPassword(it)
                            }
                            openMainActivity()
                        } ?: run {
                            SessionManager.logoutUser(this)
                        }
                    }
                }
            } else {
                // Only an explicit true counts, so a false or null answer both reveal the password
                // field for the next press.
                ApiRequests.techPassKullaniciMi(kullaniciadi,this@LoginActivity) { isTechKullanici ->
                    if (isTechKullanici == true) {
                        findViewById<TextView>(R.id.tv_login_title)?.text = "Hoşgeldiniz"
                        findViewById<Button>(R.id.signtext)?.text = "Techpass İle Giriş Yap"
                        APIService.deepLinkToTechpass(BaseApplication.U_ANAHTAR_FROM_TECHPASS, kullaniciadi, this@LoginActivity)
                    } else {
                        findViewById<EditText>(R.id.edt_password)?.visibility = View.VISIBLE
                    }
                }
            }
        }
    }


    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be set before any findViewById call, including the toolbar and the click
        // listener below.
        setContentView(R.layout.activity_login)
        setSupportActionBar(findViewById<Toolbar>(R.id.bToolbar))
        findViewById<Button>(R.id.signtext)?.setOnClickListener{
            StartLoginProcess()
        }

        intent?.let {
            // A logout=true extra shows the notice and returns early, so neither the deep-link
            // check nor automatic login runs.
            if (it.getBooleanExtra("logout", false)) {
                AppUtils.showDialog(this@LoginActivity, "Uyarı", "Oturumunuz sonlandırıldığından dolayı giriş ekranına yönlendirildiniz.", false)
                return
            }
        }

        // On success the identity number from the check goes to loginWithTechpass; on failure the
        // screen falls back to whatever SessionManager already holds.
        val callback: (Boolean, String) -> Unit = { success, tcKN ->
            if (success) {
                AppUtils.writeLog(TAG, "onCreate() checkOturumFromDeepLink true")
                ApiRequests.loginWithTechpass(tcKN,this@LoginActivity) { aktarUlasimUser ->
                    aktarUlasimUser?.let { user ->
                        SessionManager.updateUser(user)
                        user.tcKimlikNo?.let {
                            SendAnalyticsLoginUserPassword(it)
                        }
                        openMainActivity()
                    } ?: run {
                        SessionManager.logoutUser(this@LoginActivity)
                        UpdateChecker.checkUpdate(this@LoginActivity)
                    }
                }
            } else {
                AppUtils.writeLog(TAG, "onCreate() checkOturumFromDeepLink false")
                // The current user wins if it has an identity number; otherwise the main user
                // needs one and changeUsers() must return true, and only when both fail does the
                // update check run with the form left in place.
                if (!SessionManager.currentUser?.tcKimlikNo.isNullOrEmpty()) {
                    findViewById<EditText>(R.id.edt_username)?.setText(SessionManager.currentUser?.tcKimlikNo)
                    SendAnalyticsLoginUserOto(SessionManager.currentUser!!.tcKimlikNo!!)
                    openMainActivity()
                } else if (!SessionManager.mainUser?.tcKimlikNo.isNullOrEmpty() && SessionManager.changeUsers()) {
                    findViewById<EditText>(R.id.edt_username)?.setText(SessionManager.currentUser?.tcKimlikNo)
                    SendAnalyticsLoginUserOto(SessionManager.currentUser!!.tcKimlikNo!!)
                    openMainActivity()
                } else {
                    UpdateChecker.checkUpdate(this@LoginActivity)
                }
            }
        }

        // All login outcomes of onCreate after the logout check go through the callback passed
        // here.
        APIService.checkOturumFromDeepLink(this.intent, callback)
    }

    /**
     * Reads SessionManager.currentUser, so it must run only after a login path has stored the
     * user.
     */
    fun openMainActivity(){
        BaseApplication.bannerInitialized = false
        // the stories are the logged-in user's: loaded for each login, the home screen shows them as they arrive
        (application as BaseApplication).initStoryCache()
        AppUtils.writeLog(TAG,"->openMainActivity() currUser: ${SessionManager.currentUser}")



        // With a non-empty veliogrenci list the first entry becomes selectedOgrenci; with a null
        // or empty list the previous selection stays and only a log line is written.
        if (SessionManager.currentUser?.veliogrenci.isNullOrEmpty()){
            AppUtils.writeLog(TAG, "openMainActivity() currentUser?.veliogrenci.isNullOrEmpty()")
        } else {
            SessionManager.selectedOgrenci = SessionManager.currentUser?.veliogrenci!![0]
        }

        val openerIntent = Intent(this@LoginActivity, MainActivity::class.java)
        // Non-null only when the notification bundle was passed on to MainActivity
        val notificationIntent = intent.getBundleExtra("notification")?.let {
            // A bundle without a "message" string is not forwarded, and the let then yields null,
            // just as when there is no bundle extra.
            if (it.getString("message") != null){
                AppUtils.writeLog(TAG,"openMainActivity() ->start MainActivity with notification bundle")
                openerIntent.putExtra("notification", it)
            } else {
                null
            }
        }
        if (notificationIntent == null){
            AppUtils.writeLog(TAG,"openMainActivity() intent null or Menu empty")
        }

        startActivity(openerIntent)
        // finish() takes the login screen off the back stack, so Back from MainActivity does not
        // return here.
        finish()
    }

}
