/*
 * Shows two web pages, a front and a back, in one WebView, switched by two tabs. Both URLs come
 * from the intent, and setup happens only when both are present. Each load shows a loading dialog
 * and installs a new WebViewClient that hides that dialog when the page finishes.
 */
package com.brimeren.dijitalayna.activities

import android.app.ProgressDialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.tabs.TabLayout
import com.brimeren.dijitalayna.R
import com.quavatra.techlib.utils.AppUtils

class SinavSonuclariActivity : AppCompatActivity() {

    private fun GetirArkayuzKarne(url:String) {
        // A new dialog is created on every tab switch. The client set below captures this dialog,
        // so only the page loaded now closes it.
        val dialog: ProgressDialog? =
            AppUtils.infiniteLoadingCircle(this, "Yükleniyor.", false)
        dialog?.show()

        findViewById<WebView>(R.id.webview_sinavsonucliste).webViewClient = object :
            WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                AppUtils.hideLoadingCircle(dialog)
            }
        }
        findViewById<WebView>(R.id.webview_sinavsonucliste).loadUrl(
            url)
        // JavaScript is switched on after loadUrl is called. Once the first tab switch has run,
        // later loads already have it enabled.
        findViewById<WebView>(R.id.webview_sinavsonucliste).settings.javaScriptEnabled = true
    }

    /**
     * This does the same work as GetirArkayuzKarne; the two differ only in which URL the caller
     * passes.
     */
    private fun GetirOnyuzKarne(url: String) {
        val dialog: ProgressDialog? =
            AppUtils.infiniteLoadingCircle(this, "Yükleniyor.", false)
        dialog?.show()

        findViewById<WebView>(R.id.webview_sinavsonucliste).webViewClient = object :
            WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                AppUtils.hideLoadingCircle(dialog)
            }
        }

        findViewById<WebView>(R.id.webview_sinavsonucliste).loadUrl(url)
        findViewById<WebView>(R.id.webview_sinavsonucliste).settings.javaScriptEnabled = true

    }
    private fun initTabs(onyuzUrl:String, arkayuzUrl:String){
        val onyuzTabView =
            LayoutInflater.from(this).inflate(R.layout.custom_tabs_text, null)
        val arkayuzTabView =
            LayoutInflater.from(this).inflate(R.layout.custom_tabs_text, null)
        findViewById<TabLayout>(R.id.tabs_onarka).addTab(
            findViewById<TabLayout>(R.id.tabs_onarka).newTab().setText("Ön Yüz").setCustomView(onyuzTabView)
        )
        findViewById<TabLayout>(R.id.tabs_onarka).addTab(
            findViewById<TabLayout>(R.id.tabs_onarka).newTab().setText("Arka Yüz")
                .setCustomView(arkayuzTabView)
        )
        // The listener is added after both tabs exist, so the first tab's automatic selection
        // loads nothing; onCreate loads the front page itself.
        findViewById<TabLayout>(R.id.tabs_onarka).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {


            override fun onTabSelected(tab: TabLayout.Tab) {
                Log.d("dev_ID_GUN", tab.position.toString())
                // Position 0 is "Ön Yüz" and 1 is "Arka Yüz", matching the order in which the tabs
                // were added. Reselecting a tab does not reload it.
                when (tab.position) {
                    0 -> GetirOnyuzKarne(onyuzUrl)
                    1 -> GetirArkayuzKarne(arkayuzUrl)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
    }
    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_sinav_sonuclari)

        val onyuzUrl = intent.getStringExtra("OnYuzUrl")
        val arkayuzUrl = intent.getStringExtra("ArkaYuzUrl")

        if(onyuzUrl!=null&&arkayuzUrl!=null){
            initTabs(onyuzUrl,arkayuzUrl)

            // The first load is triggered here because selecting the first tab during setup fires
            // no load.
            GetirOnyuzKarne(onyuzUrl)
        }
    }
}
