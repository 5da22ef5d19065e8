/*
 * Covers the login paths: a password login that ends on MainActivity, validation and refusal
 * messages on LoginActivity, the redirect of a TechPass user and the deep link that brings them
 * back with a session, and a stored user who is let straight in until the server no longer accepts
 * the session. SessionManager.currentUser and the stored USER object are the shared state that the
 * assertions read.
 */
package com.brimeren.dijitalayna

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.brimeren.dijitalayna.activities.LoginActivity
import com.brimeren.dijitalayna.api.ApiRequests
import com.brimeren.dijitalayna.base.BaseApplication
import com.brimeren.dijitalayna.base.session.SessionManager
import com.brimeren.dijitalayna.base.session.User
import com.quavatra.techlib.prefs.UpCatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginTest : AppTestSupport() {
    @Test
    fun aTeacherLogsInWithPasswordAndSeesTheirNameAndMenu() {
        val main = login("11111111110")

        // The menu adapter fills after the user's menu answer arrives, so the wait lasts until it
        // has items.
        val menu = await { main.findViewById<RecyclerView>(R.id.rv_menu)?.adapter?.takeIf { it.itemCount > 0 } }
        val toolbar = main.findViewById<Toolbar>(R.id.bToolbar)
        assertEquals("Ayşe Yılmaz / Öğretmen", "${toolbar.title} / ${toolbar.subtitle}")
        // Seven items: the teacher's six menu entries plus the QR entry.
        assertEquals(7, menu.itemCount) // the teacher's six and the QR entry
    }

    @Test
    fun aWrongPasswordOrAnEmptyFieldGetsTheCodesAnswer() {
        // The login screen is built directly here so that its own validation runs before any
        // session exists.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<Button>(R.id.signtext).performClick()
        // With an empty username the button stops at the username check.
        assertEquals("Geçersiz kullanıcı adı!", dialogText())

        login.findViewById<EditText>(R.id.edt_username).setText("11111111110")
        login.findViewById<Button>(R.id.signtext).performClick()
        // The first press with a valid username only reveals the password field; nothing is sent
        // until a password is typed.
        await { login.findViewById<EditText>(R.id.edt_password).visibility == View.VISIBLE }
        login.findViewById<Button>(R.id.signtext).performClick()
        assertEquals("Geçersiz şifre!", dialogText())

        // A refused login, with the server reachable, says so, logs out and keeps the login screen
        login.findViewById<EditText>(R.id.edt_password).setText("yanlis")
        login.findViewById<Button>(R.id.signtext).performClick()
        // The refusal arrives later, so the wait skips the empty-password message still shown as
        // the latest text.
        assertEquals("Giriş İşlemi Başarısız!", await { dialogText().takeIf { it != "Geçersiz şifre!" } })
        // A refused login leaves no current user and the login screen open.
        assertNull(SessionManager.currentUser)
        assertFalse(login.isFinishing)
    }

    @Test
    fun aTechPassUserIsSentToTechPassAndComesBackWithASession() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.edt_username).setText("22222222220")
        login.findViewById<Button>(R.id.signtext).performClick()
        // This user has no password step: the button starts an external view intent instead.
        val out = await { shadowOf(login).nextStartedActivity }
        // The outgoing URL carries a key parameter at the start and ends with the user's identity
        // number.
        assertTrue(out.dataString!!.startsWith("https://passapp.example/?U_ANAHTAR="))
        assertTrue(out.dataString!!.endsWith("&TCKIMLIKNO=22222222220"))

        // A deep link carrying OTURUM is taken as the TechPass return and opens MainActivity with
        // that user's session.
        val back = Intent(Intent.ACTION_VIEW, Uri.parse("dijitalayna://login?OTURUM=tp-oturum-1"))
        next(Robolectric.buildActivity(LoginActivity::class.java, back).setup().get(), MainActivity::class.java)
        assertEquals("22222222220", SessionManager.currentUser?.tcKimlikNo)

        // a link without a session is no TechPass return: the stored user opens the main screen
        val plain = Intent(Intent.ACTION_VIEW, Uri.parse("dijitalayna://login"))
        // Without OTURUM the link is handled like a plain start, and the user stored by the
        // previous step opens the main screen.
        next(Robolectric.buildActivity(LoginActivity::class.java, plain).setup().get(), MainActivity::class.java)
        assertEquals("22222222220", SessionManager.currentUser?.tcKimlikNo)
    }

    @Test
    fun aStoredUserOpensTheMainScreenAndAnEndedSessionLogsOut() {
        login("33333333330")
        // The logged-in user is kept in the APP_PREF preferences under USER and can be read back
        // as a User.
        val stored = UpCatcher(RuntimeEnvironment.getApplication(), "APP_PREF").getObject<Any>("USER", User::class.java) as User
        assertEquals("Ali", stored.ad)

        val main = next(Robolectric.buildActivity(LoginActivity::class.java).setup().get(), MainActivity::class.java)
        server.close()
        // A new server replaces the first, and the redirect property points requests to it, so the
        // session made at login is not carried over.
        server = schoolserver.SchoolServer()
        System.setProperty(com.quavatra.techlib.api.ServerRedirect.PROPERTY, server.url)
        var answered = false
        // Any request will do; the wait ends when its callback has run.
        ApiRequests.bildirimGetir(main) { answered = true }
        await { answered }
        assertNull(SessionManager.currentUser)
        // The relaunch starts from the application context, not from an activity, so it is read
        // from the application's shadow.
        val relaunch = shadowOf(BaseApplication.appContext as android.app.Application).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, relaunch.component?.className)
        // The logout extra tells LoginActivity it was started because the session ended.
        assertTrue(relaunch.getBooleanExtra("logout", false))
    }
}
