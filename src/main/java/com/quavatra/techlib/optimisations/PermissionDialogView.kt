/*
 * Builds a scrollable help view for one app: a vertical LinearLayout that holds a blue explanatory
 * TextView above a WebView with JavaScript enabled, which loads that app's help page. Everything
 * is created in the init block, so the view is complete as soon as it is constructed.
 */
package com.quavatra.techlib.optimisations

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.quavatra.techlib.utils.AppsEnum

internal class PermissionDialogView(context: Context, val app:AppsEnum) : ScrollView(context) {
    /**
     * This is the ScrollView's only direct child, because a ScrollView accepts just one; any
     * further content must be added here.
     */
    val parentView: LinearLayout
    init {
        val lps = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        lps.setMargins(20, 0, 20, 0)
        parentView = LinearLayout(context).apply {
            layoutParams = lps
            orientation = LinearLayout.VERTICAL
            // It is attached to the ScrollView inside apply, so parentView is already in the
            // hierarchy before the text and web views are appended to it.
            this@PermissionDialogView.addView(this)
        }
        val infoText = TextView(getContext()).apply {
            text = "Bildirimleri alabilmek için ilgili yönergeleri yerine getirmek üzere ayarlar sayfasına yönlendirileceksiniz"
            textSize = 18f
            setTextColor(Color.parseColor("#027CE1"))
            val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            lp.setMargins(15, 20, 15, 10)
            parentView.addView(this)
        }
        val helpWebView = WebView(getContext()).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            settings.javaScriptEnabled = true
            // Exhaustive over AppsEnum, so each app loads one fixed page, and a new enum value
            // needs its own URL here.
            when(app){
                AppsEnum.VIU ->  this.loadUrl("http://help.example/helppage/viu.html")
                AppsEnum.WORKTABLE ->  this.loadUrl("http://help.example/helppage/worktable.html")
                AppsEnum.TECHPASS ->  this.loadUrl("http://help.example/helppage/techpass.html")
                AppsEnum.DIGITAL_AYNA ->  this.loadUrl("http://help.example/helppage/digitalayna.html")
                AppsEnum.ERA_INTRANET ->  this.loadUrl("http://help.example/helppage/eraintranet.html")
                AppsEnum.OKYANUS_PUSULAM ->  this.loadUrl("http://help.example/helppage/okyanuspusulam.html")
                AppsEnum.OKYANUS_AVANTAJ ->  this.loadUrl("http://help.example/helppage/okyanusavantaj.html")
            }
            settings.defaultZoom = WebSettings.ZoomDensity.FAR
            parentView.addView(this)
        }
    }

}
