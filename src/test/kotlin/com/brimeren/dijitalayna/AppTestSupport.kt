/*
 * Base class for the Robolectric tests. Each test gets its own SchoolServer, reached through
 * ServerRedirect, and a cleared session. Work the app posts only runs when a helper idles the main
 * looper, so await() and letAnswersArrive() are what let server answers reach the screens. login()
 * and next() build activities in turn, the way the system would.
 */
package com.brimeren.dijitalayna

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.brimeren.dijitalayna.activities.LoginActivity
import com.brimeren.dijitalayna.fragments.AnasayfaFragment
import com.brimeren.dijitalayna.fragments.DersProgramFragment
import com.brimeren.dijitalayna.base.session.SessionManager
import com.quavatra.techlib.api.ServerRedirect
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import schoolserver.SchoolServer
import java.time.Duration

/** Each test runs the app against a fresh school server stand-in on 127.0.0.1, with no one logged in. */
abstract class AppTestSupport {
    lateinit var server: SchoolServer

    /** What would end the app on a device: an exception that reaches the main thread's handler. */
    private val crashes = java.util.concurrent.CopyOnWriteArrayList<Throwable>()

    @Before
    fun startServer() {
        // The handler is set before any app code runs, so every exception that reaches it during
        // the test is collected.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes.add(e) }
        server = SchoolServer()
        System.setProperty(ServerRedirect.PROPERTY, server.url)
        // SessionManager is used statically, so its values would carry over from one test to the
        // next unless they are cleared here.
        SessionManager.setMainUser(null)
        SessionManager.setCurrentUser(null)
        SessionManager.setSelectedUserType(null)
        // what a new process of the app starts without
        SessionManager.selectedOgrenci = null
        DersProgramFragment.selectedDateFromCalendar = null
    }

    @After
    fun stopServer() {
        server.close()
        // Clearing the property means a later test that starts no server sends requests to the
        // addresses the app's code uses.
        System.clearProperty(ServerRedirect.PROPERTY)
        Thread.currentThread().setUncaughtExceptionHandler(null)
        // Rethrowing after cleanup fails the test even when all of its assertions passed.
        crashes.firstOrNull()?.let { throw it }
    }

    /** Runs the main looper until value() gives something other than null or false. */
    fun <T> await(timeoutMs: Long = 10_000, value: () -> T?): T {
        // Real time bounds the wait, while idle() runs the looper tasks that are due. For example,
        // a check that keeps returning false loops for 10 seconds and then fails.
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            // takeIf turns false into null, so a yes-or-no check can be passed as well as a
            // lookup. Any other value, including 0 or an empty list, is returned at once.
            value()?.takeIf { it != false }?.let { return it }
            // The short sleep gives the server and network threads time to answer before the
            // looper is idled again.
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    /** Runs the main looper, its clock moving on, for about half a second: time for the server's answers to arrive. */
    fun letAnswersArrive() = repeat(25) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(20) }

    /** Logs in with a seed user's TC number and password 1234 through the login screen and opens the main screen. */
    fun login(tcNo: String): MainActivity {
        SessionManager.setCurrentUser(null) // no stored user to log in automatically
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.edt_username).setText(tcNo)
        // The first click sends the TC number alone. The password field only becomes visible after
        // that, which the next line waits for.
        login.findViewById<Button>(R.id.signtext).performClick()
        await { login.findViewById<EditText>(R.id.edt_password).visibility == View.VISIBLE }
        login.findViewById<EditText>(R.id.edt_password).setText("1234")
        login.findViewById<Button>(R.id.signtext).performClick()
        // Robolectric only records the intent that startActivity sends, so next() has to build
        // MainActivity from it.
        val main = next(login, MainActivity::class.java)
        await { main.supportFragmentManager.findFragmentById(R.id.container_body) is AnasayfaFragment }
        return main
    }

    /** The text of the message dialog shown last. */
    fun dialogText(): String = await {
        // Only AlertDialogs that are still showing count, and the last one found wins. The wait
        // goes on until one of them has a message view.
        ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().filter { it.isShowing }.mapNotNull { it.findViewById<TextView>(android.R.id.message)?.text?.toString() }.lastOrNull()
    }

    /** The system's hold on each activity that next() started, to make it anew as after rotation. */
    val controllers = HashMap<Activity, ActivityController<*>>()

    /** Starts the activity that the given one started last, as the system would. */
    fun <A : Activity> next(from: Activity, type: Class<A>): A {
        // intents for other apps (a picker, a file to view) started earlier are passed over
        val intent: Intent = await { generateSequence { shadowOf(from).nextStartedActivity }.firstOrNull { it.component != null } }
        // On a mismatch the error names the component that was actually started.
        check(intent.component?.className == type.name) { "started ${intent.component}" }
        // setup() runs create, start and resume with the recorded intent, so the extras the caller
        // put in reach the new activity.
        return Robolectric.buildActivity(type, intent).setup().also { controllers[it.get()] = it }.get()
    }
}
