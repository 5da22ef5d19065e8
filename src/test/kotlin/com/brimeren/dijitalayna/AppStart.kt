/*
 * Runs the login activity under Robolectric against a local SchoolServer and records what it
 * shows. The server address is set in ServerRedirect's property before the activity is built, so
 * the first requests already go there. The screen's texts are collected by walking the view tree.
 * The whole window is drawn into a bitmap, and the native graphics mode makes that a real picture.
 */
package com.brimeren.dijitalayna

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brimeren.dijitalayna.activities.LoginActivity
import com.quavatra.techlib.api.ServerRedirect
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import schoolserver.SchoolServer
import java.io.File

/**
 * The start (README): the app in its host, Robolectric, against the school server stand-in on 127.0.0.1.
 * It prints the texts of the first screen and saves a picture of it as target/start.png. Run on its own
 * with -Dtest=AppStart; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() = SchoolServer().use { server ->
        System.setProperty(ServerRedirect.PROPERTY, server.url)
        println("School server stand-in on ${server.url}")
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().visible().get()
        val root = activity.window.decorView
        // Walks the tree depth first in child order and skips any branch that is not visible. A
        // TextView with empty text gives its hint instead. One with neither gives an empty string,
        // which the blank filter below drops.
        fun texts(view: View): List<String> = when {
            view.visibility != View.VISIBLE -> emptyList()
            view is TextView -> listOf(view.text.ifEmpty { view.hint ?: "" }.toString())
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
        texts(root).filter { it.isNotBlank() }.forEach { println("  | $it") }
        // visible() attaches the window and lays it out, which gives the decor view the width and
        // height used for the bitmap.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture of the first screen: target/start.png")
    }
}
