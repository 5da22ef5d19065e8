/*
 * Loads the URL passed under "mUrl" into a full-screen WebView. A loading dialog stays up until
 * the page finishes. Without extras the layout stays empty and no dialog appears.
 */
package com.brimeren.dijitalayna.activities

import android.app.ProgressDialog
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.brimeren.dijitalayna.R
import com.quavatra.techlib.utils.AppUtils

class WebViewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_web_view)

        val bundle = intent.extras

        if (bundle != null) {
            val mUrl = bundle.getString("mUrl")

            val dialog: ProgressDialog? =
                AppUtils.infiniteLoadingCircle(this, "Yükleniyor..", false)
            dialog?.show()

            findViewById<WebView>(R.id.wv_activity).webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String) {
                    AppUtils.hideLoadingCircle(dialog)
                }
            }

            // If the bundle lacks "mUrl", the !! operator throws here.
            findViewById<WebView>(R.id.wv_activity).loadUrl(mUrl!!)
            findViewById<WebView>(R.id.wv_activity).settings.javaScriptEnabled = true
        }
    }
}
